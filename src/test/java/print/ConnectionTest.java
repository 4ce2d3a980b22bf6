/*
 * Checks opening, using and closing Wi-Fi, Bluetooth and USB connections, and the codes PortOpen
 * gives for bad or unreachable addresses. It also covers raw writes and reads, hex formatting and
 * table printing. The Bluetooth and USB tests run on Robolectric shadows whose streams the test
 * reads and feeds directly.
 */
package print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.esc.PrinterHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.UUID;

import print.model.Table;

public class ConnectionTest extends PrinterTest {

    @Test
    public void wifiConnectionWritesUntilClosedAndTakesAHandedInSocket() throws Exception {
        assertTrue(Print.IsOpened());
        assertNotNull(Print.getSocket());
        assertEquals(0, Print.PrintText("Wi-Fi"));
        assertTrue(Print.PortClose());
        assertFalse(Print.IsOpened());
        // After closing, a write gives -1, a read gives an empty array and a second PortClose
        // gives false.
        assertEquals(-1, Print.WriteData(bytes(0x0A)));
        assertEquals(0, Print.ReadData(10).length);
        assertFalse(Print.PortClose());

        Socket socket = new Socket("127.0.0.1", printer.port());
        // setSocket adopts a socket opened elsewhere. StandInPrinter serves the new connection as
        // well and appends to the same received buffer, so the expected bytes join the text from
        // both connections.
        Print.setSocket(socket);
        assertEquals(socket, Print.getSocket());
        assertEquals(0, Print.PrintText("!"));
        assertReceived("Wi-Fi!".getBytes("US-ASCII"));
    }

    @Test
    public void portOpenAnswersMalformedAndUnreachable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // -2 marks an address string that Print cannot parse: no port, no host, a non-numeric
        // port, or a Bluetooth address that is too short.
        assertEquals(-2, Print.PortOpen(context, "127.0.0.1"));
        assertEquals(-2, Print.PortOpen(context, ",9100"));
        assertEquals(-2, Print.PortOpen(context, "127.0.0.1,port"));
        assertEquals(-2, Print.portOpenBT(context, "00:11:22"));
        // Binding port 0 and then closing gives a port number that almost surely has no listener,
        // so connecting fails and PortOpen gives -1.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(-1, Print.PortOpen(context, "127.0.0.1," + closed.getLocalPort()));
        assertFalse(Print.IsOpened());
    }

    @Test
    public void bluetoothConnectionWritesAndReads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        String address = "00:11:22:33:AA:BB";
        assertEquals(0, Print.portOpenBT(RuntimeEnvironment.getApplication(), address));
        // The test relies on this call returning the socket Print opened. Its shadow's sink then
        // holds what Print wrote, and its feeder supplies what ReadData returns.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        assertEquals(0, Print.PrintText("BT"));
        byte[] sent = new byte[2];
        shadowOf(socket).getOutputStreamSink().read(sent);
        assertArrayEquals("BT".getBytes("US-ASCII"), sent);
        shadowOf(socket).getInputStreamFeeder().write(0x12);
        assertArrayEquals(bytes(0x12), Print.ReadData(1000));
    }

    @Test
    public void usbConnectionWritesToTheBulkOutEndpoint() throws Exception {
        // Interface class 7 is the USB printer class. Endpoint 0x81 has the IN direction bit set
        // and 0x01 is OUT, and both are bulk.
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "maker", "printer",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        Context context = RuntimeEnvironment.getApplication();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, false);
        // Without permission for the device, PortOpen gives -1; granting permission in the shadow
        // lets the same device open.
        assertEquals(-1, Print.PortOpen(context, device));

        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        assertEquals(0, Print.PortOpen(context, device));
        assertEquals(0, Print.PrintText("USB"));
        // Print keeps the USB connection in PrinterHelper's static usbConnection field. The test
        // reads it by reflection to reach the shadow's outgoing data.
        UsbDeviceConnection connection = ReflectionHelpers.getStaticField(PrinterHelper.class, "usbConnection");
        InputStream sent = shadowOf(connection).getOutgoingDataStream();
        byte[] data = new byte[3];
        sent.read(data);
        assertArrayEquals("USB".getBytes("US-ASCII"), data);
        assertTrue(Print.PortClose());
    }

    @Test
    public void rawDataIsWrittenAndTheAnswerRead() throws Exception {
        assertEquals(0, Print.WriteData(bytes(0x10, 0x04, 0x01)));
        // StandInPrinter answers the three-byte status query with 0x12, which setByteToHex renders
        // as "12". A second read with nothing pending gives an empty array.
        byte[] answer = Print.ReadData(2000);
        assertEquals("12", Print.setByteToHex(answer));
        assertEquals(0, Print.ReadData(100).length);
        // Bytes are rendered unsigned (0xFF as FF) as uppercase two-digit hex, separated by single
        // spaces.
        assertEquals("06 43 FF", Print.setByteToHex(bytes(0x06, 0x43, 0xFF)));
    }

    @Test
    public void tablePrintsPaddedAndCutCells() throws Exception {
        // With widths 6 and 4, 苹果 takes 4 columns plus 2 spaces, Bananas is cut to Banana, 3.50
        // fills its 4 columns, and 西瓜西瓜 keeps 西瓜西. The lines go out GBK-encoded.
        Table table = new Table(6, 4);
        table.addRow("苹果", "12");
        table.addRow("Bananas", "3.50");
        table.addRow("西瓜西瓜", "1");
        Print.printTable(table);
        assertReceived("苹果  12  \nBanana3.50\n西瓜西1   \n".getBytes(Charset.forName("GBK")));
    }
}

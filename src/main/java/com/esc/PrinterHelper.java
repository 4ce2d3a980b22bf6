/*
 * Keeps one printer connection in static fields, opened over Bluetooth RFCOMM, a TCP socket or USB
 * bulk endpoints, and builds ESC/POS byte sequences that all go out through WriteData. Each
 * PortOpen closes any earlier port first, so only one transport is live at a time. WriteData uses
 * the USB connection when there is one, and otherwise the stream pair stored by the Bluetooth or
 * socket path. Replies are gathered by ReadData, and query pairs one write with a two-second read
 * for status and NV queries. The USB open needs the constructor to have stored a Context first.
 */
package com.esc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import print.Print;

/**
 * 打印机端口与ESC/POS指令
 */
public class PrinterHelper {
    /**
     * Charset name used by encode for text, QR and PDF417 data; the empty default selects GBK, and
     * an unknown name makes encode throw UnsupportedEncodingException.
     */
    public static String LanguageEncode = "";

    private static final String TAG = "PrinterHelper";
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when a Bluetooth port is
     * opened.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Largest slice per USB bulk transfer; WriteData splits bigger buffers, e.g. 40000 bytes go
     * out as 16384, 16384 and 7232.
     */
    private static final int USB_BLOCK = 16384;

    /**
     * Shared by all instances and set only by the constructor; PortOpen(UsbDevice) reads it to
     * reach the USB service, so an instance must be built before that call.
     */
    private static Context context;
    private static Socket wifiSocket;
    private static BluetoothSocket btSocket;
    /**
     * Streams of whichever socket is open; IsOpened and the non-USB paths of WriteData and
     * ReadData test these, so PortClose nulls them together with the sockets.
     */
    private static InputStream inputStream;
    private static OutputStream outputStream;
    /**
     * Non-null only while a USB device is open with its interface claimed; it takes priority over
     * the streams in WriteData and ReadData.
     */
    private static UsbDeviceConnection usbConnection;
    private static UsbInterface usbInterface;
    private static UsbEndpoint usbOut;
    /**
     * Bulk IN endpoint, which stays null when the chosen interface has only an OUT endpoint;
     * ReadData then returns an empty array for USB.
     */
    private static UsbEndpoint usbIn;

    /**
     * Stores the context in the shared static field, so a later instance replaces it for every
     * caller.
     */
    public PrinterHelper(Context context, String name) {
        PrinterHelper.context = context;
    }

    /**
     * 打开端口
     *
     * @param params "Bluetooth,蓝牙地址" 或 "IP,端口"
     * @return 0连接成功; -1 连接失败; -2 参数有误
     */
    public static int PortOpen(String params) {
        // Splits on the first comma only, so "printer,9100" gives host "printer" and value "9100";
        // null or a string without a comma returns -2 before any port is closed.
        int comma = params == null ? -1 : params.indexOf(',');
        if (comma < 0) {
            return -2;
        }
        String host = params.substring(0, comma).trim();
        String value = params.substring(comma + 1).trim();
        // The current port is closed only once a comma is found, so the later -2 results for a bad
        // Bluetooth address or port leave nothing open.
        PortClose();
        // The prefix must equal "Bluetooth" exactly after trimming, case included; any other
        // prefix is taken as a host name or IP.
        if (host.equals("Bluetooth")) {
            if (!BluetoothAdapter.checkBluetoothAddress(value)) {
                return -2;
            }
            try {
                // connect blocks until the RFCOMM link is up or throws; the catch closes the
                // half-built socket through PortClose and reports -1.
                btSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(value).createRfcommSocketToServiceRecord(SPP_UUID);
                btSocket.connect();
                inputStream = btSocket.getInputStream();
                outputStream = btSocket.getOutputStream();
                return 0;
            } catch (Exception ex) {
                logcat("PortOpen Bluetooth:" + ex.getMessage());
                PortClose();
                return -1;
            }
        }
        int port;
        try {
            // A non-numeric port returns -2, not -1, so callers can tell bad input from a failed
            // connection.
            port = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return -2;
        }
        // Port 0 passes this range check; an empty host is rejected here.
        if (host.length() == 0 || port < 0 || port > 65535) {
            return -2;
        }
        try {
            Socket socket = new Socket();
            // Connect waits at most 5000 ms; the socket and its streams are stored through setWifi
            // only after a successful connect.
            socket.connect(new InetSocketAddress(host, port), 5000);
            setWifi(socket);
            return 0;
        } catch (Exception ex) {
            logcat("PortOpen WiFi:" + ex.getMessage());
            return -1;
        }
    }

    /**
     * 打开USB端口
     *
     * @param device USB设备
     * @return 0连接成功; -1 连接失败; -2 参数有误
     */
    public static int PortOpen(UsbDevice device) {
        if (device == null) {
            return -2;
        }
        // Closing first guarantees usbOut is null, which the interface loop below relies on to
        // stop at the first match.
        PortClose();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // No permission is requested here; unless permission was granted earlier the method
        // returns -1.
        if (!manager.hasPermission(device)) {
            return -1;
        }
        // Scans interfaces in order and stops at the first one with a bulk OUT endpoint; within
        // that interface the last bulk OUT and bulk IN endpoints found are kept, and non-bulk
        // endpoints are skipped.
        for (int i = 0; i < device.getInterfaceCount() && usbOut == null; i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint endpoint = intf.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = endpoint;
                } else {
                    in = endpoint;
                }
            }
            if (out != null) {
                usbInterface = intf;
                usbOut = out;
                usbIn = in;
            }
        }
        if (usbOut == null) {
            return -1;
        }
        usbConnection = manager.openDevice(device);
        // Claiming with force true detaches a kernel driver that holds the interface; on failure
        // PortClose closes the connection and clears the chosen endpoints.
        if (usbConnection == null || !usbConnection.claimInterface(usbInterface, true)) {
            PortClose();
            return -1;
        }
        return 0;
    }

    /**
     * 关闭端口
     *
     * @return 关闭了端口true; 无端口false
     */
    public static boolean PortClose() {
        // Returns true when any transport was open. Socket close errors are only logged, and every
        // field is nulled below either way, so the port always counts as closed afterwards.
        boolean closed = false;
        try {
            if (wifiSocket != null) {
                wifiSocket.close();
                closed = true;
            }
            if (btSocket != null) {
                btSocket.close();
                closed = true;
            }
        } catch (Exception ex) {
            logcat("PortClose:" + ex.getMessage());
        }
        if (usbConnection != null) {
            // The claimed interface is released before the connection is closed.
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            closed = true;
        }
        wifiSocket = null;
        btSocket = null;
        inputStream = null;
        outputStream = null;
        usbConnection = null;
        usbInterface = null;
        usbOut = null;
        usbIn = null;
        return closed;
    }

    public static boolean IsOpened() {
        // Only checks that a stream or USB connection is held; it does not probe whether the
        // printer is still reachable.
        return outputStream != null || usbConnection != null;
    }

    public Socket getWifiSocket() {
        return wifiSocket;
    }

    /**
     * Adopts a socket connected elsewhere after closing any current port; if fetching its streams
     * fails the port is closed again, leaving nothing open.
     */
    public void setWifiSocket(Socket socket) {
        PortClose();
        try {
            setWifi(socket);
        } catch (Exception ex) {
            logcat("setWifiSocket:" + ex.getMessage());
            PortClose();
        }
    }

    /**
     * The socket is stored before its streams are fetched, so a failure partway leaves wifiSocket
     * set; setWifiSocket clears it through PortClose.
     */
    private static void setWifi(Socket socket) throws Exception {
        wifiSocket = socket;
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    /**
     * 写入数据
     *
     * @return 0成功; -1 无连接或写入失败
     */
    public static int WriteData(byte[] data) {
        // A null array fails on either path inside the try and comes back as -1.
        try {
            if (usbConnection != null) {
                // Each slice is sent with a 3000 ms timeout; a negative result from any slice
                // returns -1 with the earlier slices already sent.
                for (int pos = 0; pos < data.length; pos += USB_BLOCK) {
                    int length = Math.min(USB_BLOCK, data.length - pos);
                    if (usbConnection.bulkTransfer(usbOut, data, pos, length, 3000) < 0) {
                        return -1;
                    }
                }
                return 0;
            }
            if (outputStream == null) {
                return -1;
            }
            // The whole buffer is written in one call and flushed at once.
            outputStream.write(data);
            outputStream.flush();
            return 0;
        } catch (Exception ex) {
            logcat("WriteData:" + ex.getMessage());
            return -1;
        }
    }

    /**
     * 读取超时内到达的数据
     *
     * @param timeout 毫秒
     * @return 读取到的数据, 无数据为空数组
     */
    public static byte[] ReadData(int timeout) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // USB reads a single bulk transfer of up to 1024 bytes, waiting up to timeout ms; a
        // missing IN endpoint or a non-positive result gives an empty array.
        if (usbConnection != null) {
            if (usbIn != null) {
                int length = usbConnection.bulkTransfer(usbIn, buffer, buffer.length, timeout);
                if (length > 0) {
                    data.write(buffer, 0, length);
                }
            }
            return data.toByteArray();
        }
        // With no port open the stream is null, the loop is skipped and an empty array comes back
        // at once; otherwise available() is polled every 5 ms, so the call does not block on a
        // silent peer.
        InputStream in = inputStream;
        long end = System.currentTimeMillis() + timeout;
        try {
            while (in != null && System.currentTimeMillis() < end) {
                int available = in.available();
                if (available > 0) {
                    // Each arrival moves the deadline to 30 ms from now; e.g. with timeout 2000
                    // and a reply that ends at 100 ms, the method returns at about 130 ms.
                    int length = in.read(buffer, 0, Math.min(available, buffer.length));
                    data.write(buffer, 0, length);
                    // 数据到达后稍等剩余部分
                    end = System.currentTimeMillis() + 30;
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag and returns whatever arrived before the interrupt.
            Thread.currentThread().interrupt();
        }
        return data.toByteArray();
    }

    /**
     * Sends a command and gathers the reply for up to 2000 ms; a failed write also gives an empty
     * array, so callers cannot tell it from no reply.
     */
    private static byte[] query(byte[] command) throws Exception {
        if (WriteData(command) == -1) {
            return new byte[0];
        }
        return ReadData(2000);
    }

    /**
     * Space-separated two-digit uppercase hex, e.g. bytes 0x12 and 0xAB give "12 AB"; an empty
     * array gives an empty string.
     */
    public static String bytetohex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if (hex.length() > 0) {
                hex.append(' ');
            }
            hex.append(Utilitys.byteToHex(b));
        }
        return hex.toString();
    }

    public static void logcat(String message) {
        Log.d(TAG, message);
    }

    private static byte[] encode(String text) throws Exception {
        return text.getBytes(LanguageEncode.length() == 0 ? "GBK" : LanguageEncode);
    }

    /**
     * Writes each value as two bytes, low first, keeping only bits 0 to 15; e.g. lowHigh(300, 2)
     * gives 2C 01 02 00.
     */
    private static byte[] lowHigh(int... values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            bytes[i * 2] = (byte) values[i];
            bytes[i * 2 + 1] = (byte) (values[i] >> 8);
        }
        return bytes;
    }

    // 文本与排版

    public static int PrintText(String text) throws Exception {
        // Null or empty text returns -2 without writing anything.
        if (text == null || text.length() == 0) {
            return -2;
        }
        return WriteData(encode(text));
    }

    /**
     * @param size  字符大小, 宽高各放大 size+1 倍
     * @param font  字体
     * @param style 下划线 0 无, 1 一点, 2 两点
     */
    public static int PrintText(String text, int size, int font, int style) throws Exception {
        if (text == null || text.length() == 0) {
            return -2;
        }
        // Size, font and underline are set, the text follows, and all three are reset to 0 in the
        // same write, so they apply only to this text. size fills both nibbles of one byte, e.g.
        // size 2 gives 0x22.
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1D, 0x21, (byte) (size << 4 | size), 0x1B, 0x4D, (byte) font, 0x1B, 0x2D, (byte) style},
                encode(text), new byte[]{0x1D, 0x21, 0, 0x1B, 0x4D, 0, 0x1B, 0x2D, 0}));
    }

    public static int PrintAndLineFeed() {
        return WriteData(new byte[]{0x0A});
    }

    public static int PrintAndFeed(int n) {
        return WriteData(new byte[]{0x1B, 0x4A, (byte) n});
    }

    public static int PrintAndReverseFeed(int n) {
        return WriteData(new byte[]{0x1B, 0x4B, (byte) n});
    }

    public static int PrintAndFeedNLine(byte n) {
        return WriteData(new byte[]{0x1B, 0x64, n});
    }

    public static int PrintAndReverseFeedNLine(int n) {
        return WriteData(new byte[]{0x1B, 0x65, (byte) n});
    }

    public static int SetDefaultTextLineSpace() {
        return WriteData(new byte[]{0x1B, 0x32});
    }

    public static int SetTextLineSpace(byte n) {
        return WriteData(new byte[]{0x1B, 0x33, n});
    }

    public static int SelectCharacterFont(byte n) {
        return WriteData(new byte[]{0x1B, 0x4D, n});
    }

    public static int SelectCNCharacterFont(int n) {
        return WriteData(new byte[]{0x1C, 0x28, 0x41, 0x02, 0x00, 0x30, (byte) n});
    }

    public static int SetCharacterSet(byte n) {
        return WriteData(new byte[]{0x1B, 0x52, n});
    }

    public static int setCodePage(int n) {
        return WriteData(new byte[]{0x1B, 0x74, (byte) n});
    }

    public static int SetJustification(int n) {
        return WriteData(new byte[]{0x1B, 0x61, (byte) n});
    }

    public static int SetLeftMargin(int n) {
        // The margin is sent as two bytes, low first, e.g. 20 gives 14 00.
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1D, 0x4C}, lowHigh(n)));
    }

    public static int SetCharacterSize(byte n) {
        return WriteData(new byte[]{0x1D, 0x21, n});
    }

    // 打印机控制

    public static int Initialize() {
        return WriteData(new byte[]{0x1B, 0x40});
    }

    public static int SetPrintDensity(byte n) {
        return WriteData(new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, n});
    }

    public static int SetPrintSpeed(byte n) {
        return WriteData(new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, 0x32, n});
    }

    public static int setPrintResolution(int x, int y) {
        return WriteData(new byte[]{0x1D, 0x50, (byte) x, (byte) y});
    }

    public static int CutPaper(int m) {
        return WriteData(new byte[]{0x1D, 0x56, (byte) m});
    }

    public static int CutPaper(int m, int n) {
        return WriteData(new byte[]{0x1D, 0x56, (byte) m, (byte) n});
    }

    public static int OpenCashdrawer(int m) {
        // Only m varies between calls; the trailing bytes 25 and 250 are the same every time.
        return WriteData(new byte[]{0x1B, 0x70, (byte) m, 25, (byte) 250});
    }

    public static int BeepBuzzer(byte times, byte duration, byte interval) {
        return WriteData(new byte[]{0x1B, 0x42, times, duration, interval});
    }

    public static int GotoNextLabel() {
        return WriteData(new byte[]{0x1D, 0x0C});
    }

    // 条码

    public static int PrintBarCode(int format, String data) throws Exception {
        if (data == null || data.length() == 0) {
            return -2;
        }
        // For CODE128, data not starting with '{' gets a "{B" prefix, so "20261215" is sent as
        // "{B20261215", ten bytes; data already starting with '{' is passed unchanged.
        if (format == Print.BC_CODE128 && data.charAt(0) != '{') {
            // CODE128 需指定字符集
            data = "{B" + data;
        }
        // Characters outside US-ASCII become '?', and the length goes out as one byte, so it holds
        // only the low 8 bits of the byte count.
        byte[] bytes = data.getBytes("US-ASCII");
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1D, 0x6B, (byte) format, (byte) bytes.length}, bytes));
    }

    public static int PrintBarCode(int format, String data, int dotsLine, int dots, int alignment, int textAlign) throws Exception {
        if (data == null || data.length() == 0) {
            return -2;
        }
        // The alignment, dotsLine, dots and textAlign settings go out as a separate write before
        // the barcode; if that write fails the barcode is not sent.
        if (WriteData(new byte[]{0x1B, 0x61, (byte) alignment, 0x1D, 0x77, (byte) dotsLine, 0x1D, 0x68, (byte) dots, 0x1D, 0x48, (byte) textAlign}) == -1) {
            return -1;
        }
        return PrintBarCode(format, data);
    }

    public static int PrintQRCode(String data) throws Exception {
        // Uses a fixed dots of 6 and error 0 and sends no justification, so whatever alignment was
        // set before applies.
        return qrCode(data, 6, 0);
    }

    public static int PrintQRCode(String data, int dots, int error, int alignment) throws Exception {
        if (data == null || data.length() == 0) {
            return -2;
        }
        if (SetJustification(alignment) == -1) {
            return -1;
        }
        return qrCode(data, dots, error);
    }

    /**
     * Builds one buffer of five sub-commands in a fixed order: model, module size, error level as
     * 0x30 + error (error 1 gives 0x31), the data store, then the print request.
     */
    private static int qrCode(String data, int dots, int error) throws Exception {
        if (data == null || data.length() == 0) {
            return -2;
        }
        // Data goes through encode, so non-ASCII text uses LanguageEncode or GBK.
        byte[] bytes = encode(data);
        // The store length counts the three bytes 31 50 30 plus the data, e.g. 29 data bytes give
        // 32, sent as 20 00.
        return WriteData(Utilitys.mergeBytes(
                new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) dots},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + error)},
                new byte[]{0x1D, 0x28, 0x6B}, lowHigh(bytes.length + 3), new byte[]{0x31, 0x50, 0x30}, bytes,
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}));
    }

    /**
     * PDF417, n1 码制系列由打印机固定, 标准指令不含此项
     */
    public static int PrintPDF417(String code, byte n1, byte n2, byte n3, byte n4, byte n5, byte n6, byte n7) throws Exception {
        if (code == null || code.length() == 0) {
            return -2;
        }
        // Parameters go out in the order n5, n6, n2, n3, then n4 as 0x30 + n4, then n7; the store
        // length is the data length plus 3, as in qrCode.
        byte[] bytes = encode(code);
        return WriteData(Utilitys.mergeBytes(
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, n5},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, n6},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, n2},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, n3},
                new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, (byte) (0x30 + n4)},
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x46, n7},
                new byte[]{0x1D, 0x28, 0x6B}, lowHigh(bytes.length + 3), new byte[]{0x30, 0x50, 0x30}, bytes,
                new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30}));
    }

    // 页模式

    public static int SelectPageMode() {
        return WriteData(new byte[]{0x1B, 0x4C});
    }

    public static int SetPageModePrintArea(int x, int y, int width, int height) {
        // All four values are sent as two-byte low-first pairs, eight bytes after the two command
        // bytes.
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1B, 0x57}, lowHigh(x, y, width, height)));
    }

    public static int SetPageModePrintDirection(int n) {
        return WriteData(new byte[]{0x1B, 0x54, (byte) n});
    }

    public static int SetPageModeAbsolutePosition(int nL, int nH) {
        // nL and nH are sent as given, so the caller splits the position, e.g. 300 dots is nL 44
        // and nH 1.
        return WriteData(new byte[]{0x1B, 0x24, (byte) nL, (byte) nH});
    }

    public static int PrintDataInPageMode() {
        return WriteData(new byte[]{0x1B, 0x0C});
    }

    public static int ClearPageModePrintAreaData() {
        return WriteData(new byte[]{0x18});
    }

    public static int PrintAndReturnStandardMode() {
        return WriteData(new byte[]{0x0C});
    }

    public static int PrintPageLine(int xStart, int yStart, int xStop, int yStop, int thickness) {
        return drawInPageMode(0x30, xStart, yStart, xStop, yStop, thickness);
    }

    public static int PrintPageRectangle(int x, int y, int dotsX, int dotsY, int thickness) {
        return drawInPageMode(0x31, x, y, dotsX, dotsY, thickness);
    }

    /**
     * Shared by line and rectangle, which differ only in fn; the fixed length 0x0A 0x00 counts fn,
     * four two-byte coordinates and thickness, 1 + 8 + 1 = 10.
     */
    private static int drawInPageMode(int fn, int x1, int y1, int x2, int y2, int thickness) {
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1D, 0x28, 0x51, 0x0A, 0x00, (byte) fn},
                lowHigh(x1, y1, x2, y2), new byte[]{(byte) thickness}));
    }

    // 状态

    public static byte[] GetRealTimeStatus(byte n) throws Exception {
        // Returns the raw reply bytes, or an empty array when the write fails or nothing arrives
        // within 2000 ms.
        return query(new byte[]{0x10, 0x04, n});
    }

    public static byte[] GetTransmitStatus(int n) throws Exception {
        return query(new byte[]{0x1D, 0x72, (byte) n});
    }

    // 磁卡读卡, 参数为磁道位: 1道1, 2道2, 3道4

    public static int Set1TrackCardReaderMode() {
        return WriteData(new byte[]{0x1C, 0x72, 1});
    }

    public static int Set2TrackCardReaderMode() {
        return WriteData(new byte[]{0x1C, 0x72, 2});
    }

    public static int Set12TrackCardReaderMode() {
        return WriteData(new byte[]{0x1C, 0x72, 3});
    }

    public static int Set123TrackCardReaderMode() {
        // 7 is the sum of track bits 1, 2 and 4, just as 3 in the method above covers tracks 1 and
        // 2.
        return WriteData(new byte[]{0x1C, 0x72, 7});
    }

    public static int Set3TrackCardReaderMode() {
        return WriteData(new byte[]{0x1C, 0x72, 4});
    }

    public static int CancelTrackCardReaderMode() {
        return WriteData(new byte[]{0x1C, 0x72, 0});
    }

    // 图片

    /**
     * 位图转点阵, 暗点为true
     *
     * @param left 左侧空白点数
     */
    private static boolean[][] toDots(Bitmap bitmap, int left, int min, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row has left extra columns that stay false, shifting the image right by left dots.
        boolean[][] dots = new boolean[height][width + left];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);
                // Gray uses 30, 59 and 11 percent weights, e.g. pure red gives 255 * 30 / 100 =
                // 76. A dot is dark only when alpha is above 127 and gray lies within min..max
                // inclusive, so transparent pixels never print.
                int gray = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
                dots[y][x + left] = Color.alpha(color) > 127 && gray >= min && gray <= max;
            }
        }
        return dots;
    }

    /**
     * 点阵转光栅数据, 每行 (宽+7)/8 字节, 高位在左
     */
    private static byte[] toRaster(boolean[][] dots) {
        // Every row is assumed as long as row 0; a width of 10 gives 2 bytes per row with the last
        // 6 bits zero, and dot x sets bit 7 - x % 8 of byte x / 8.
        int widthBytes = (dots[0].length + 7) / 8;
        byte[] raster = new byte[widthBytes * dots.length];
        for (int y = 0; y < dots.length; y++) {
            for (int x = 0; x < dots[y].length; x++) {
                if (dots[y][x]) {
                    raster[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }

    /**
     * 打印图片
     *
     * @param xtmin 灰度下限, 灰度在 xtmin 与 ytmax 之间的点打印
     * @param ytmax 灰度上限
     * @param mode  0/1 8点单/倍密度, 2/3 24点单/倍密度
     */
    public static int PrintImage(String path, byte xtmin, byte ytmax, int mode) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return -2;
        }
        // The signed byte limits are read through & 0xff, so (byte) 200 means gray 200.
        boolean[][] dots = toDots(bitmap, 0, xtmin & 0xff, ytmax & 0xff);
        // Modes 0 and 1 use 8-dot stripes with one byte per column, modes 2 and 3 use 24-dot
        // stripes with three bytes per column; e.g. a 100-dot-high image in mode 2 takes 5
        // stripes.
        int stripe = mode < 2 ? 8 : 24;
        int width = dots[0].length;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // These are the same bytes SetTextLineSpace(stripe) sends, and the closing 1B 32 matches
        // SetDefaultTextLineSpace, so the spacing is restored after the image.
        data.write(new byte[]{0x1B, 0x33, (byte) stripe});
        for (int top = 0; top < dots.length; top += stripe) {
            // Modes 2 and 3 become 32 and 33 in the command; modes 0 and 1 are sent as they are.
            data.write(new byte[]{0x1B, 0x2A, (byte) (mode < 2 ? mode : mode + 30)});
            data.write(lowHigh(width));
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < stripe; k += 8) {
                    int column = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k + bit;
                        // Rows below the image bottom are zero bits in the last stripe; the top
                        // dot of each byte is bit 7.
                        if (y < dots.length && dots[y][x]) {
                            column |= 0x80 >> bit;
                        }
                    }
                    data.write(column);
                }
            }
            data.write(0x0A);
        }
        data.write(new byte[]{0x1B, 0x32});
        return WriteData(data.toByteArray());
    }

    private static Bitmap rotate(Bitmap bitmap, int rotate) {
        // Only 1 and 2 rotate, by -90 and 90 degrees, and a rotation swaps width and height; any
        // other value returns the same bitmap.
        if (rotate != 1 && rotate != 2) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate == 1 ? -90 : 90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 光栅打印位图
     *
     * @param dotsMode 0 倍宽, 1 倍高
     * @param left     左侧空白点数
     * @param rotate   0 不旋转, 1 向左90度, 2 向右90度
     */
    public static int PrintBitmap(Bitmap bitmap, byte dotsMode, byte left, int rotate) throws Exception {
        if (bitmap == null) {
            return -2;
        }
        // Dark means gray 0 to 127 with alpha above 127; the left blank columns widen every row
        // before raster conversion.
        boolean[][] dots = toDots(rotate(bitmap, rotate), left, 0, 127);
        // dotsMode 0 or 1 is sent as 1 or 2; bytes per row and row count follow, two bytes each,
        // low first, e.g. 384 by 200 dots gives 30 00 C8 00.
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1D, 0x76, 0x30, (byte) (dotsMode + 1)},
                lowHigh((dots[0].length + 7) / 8, dots.length), toRaster(dots)));
    }

    /**
     * LZO1X 压缩光栅打印: GS v 1 m xL xH 行字节数 行数 压缩长度(4字节) 数据
     */
    public static int PrintBitmapLZO(Bitmap bitmap, int x, int dotsMode) throws Exception {
        if (bitmap == null) {
            return -2;
        }
        boolean[][] dots = toDots(bitmap, 0, 0, 127);
        byte[] raster = toRaster(dots);
        LzoCompressor compressor = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
        // The output buffer is the raster size plus the overhead the compressor reports for this
        // input; length starts as that capacity and holds the compressed size after compress.
        byte[] compressed = new byte[raster.length + compressor.getCompressionOverhead(raster.length)];
        lzo_uintp length = new lzo_uintp(compressed.length);
        compressor.compress(raster, 0, raster.length, compressed, 0, length);
        // x, bytes per row, rows and the compressed size go out as 16-bit low-first fields, with
        // the size split into low and high words, e.g. 70000 bytes gives 70 11 01 00; copyOf trims
        // the buffer to that size.
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1D, 0x76, 0x31, (byte) (dotsMode + 1)},
                lowHigh(x, (dots[0].length + 7) / 8, dots.length, length.value, length.value >> 16),
                Arrays.copyOf(compressed, length.value)));
    }

    /**
     * Sends the file bytes unchanged; a read error and a failed write both return false.
     */
    public static boolean PrintBinaryFile(String path) {
        try {
            return WriteData(Files.readAllBytes(new File(path).toPath())) == 0;
        } catch (Exception ex) {
            logcat("PrintBinaryFile:" + ex.getMessage());
            return false;
        }
    }

    // NV 存储图片, GS ( L

    private static byte[] keyCode(String path) {
        // Derives a two-byte key from the path's hashCode, each byte in 0x21..0x7E; the same path
        // string always gives the same key, so define, print and delete calls must use identical
        // paths.
        int hash = path.hashCode() & 0x7fffffff;
        return new byte[]{(byte) (0x21 + hash % 94), (byte) (0x21 + hash / 94 % 94)};
    }

    private static byte[] nvCommand(int fn, byte[]... params) {
        byte[] body = Utilitys.mergeBytes(params);
        // The two-byte length counts the 0x30 and fn bytes plus the body, e.g. fn 0x30 with no
        // params gives length 2.
        return Utilitys.mergeBytes(new byte[]{0x1D, 0x28, 0x4C}, lowHigh(body.length + 2), new byte[]{0x30, (byte) fn}, body);
    }

    /**
     * 读取应答 头(2字节) 数据 NUL 中的数据
     */
    private static byte[] nvQuery(byte[] command) throws Exception {
        Print.cleanRead();
        byte[] answer = query(command);
        // A reply is accepted only if it has at least three bytes and ends with 0; the first two
        // bytes are dropped, so a reply h1 h2 '1' '2' 0 yields "12".
        if (answer.length < 3 || answer[answer.length - 1] != 0) {
            return null;
        }
        return Arrays.copyOfRange(answer, 2, answer.length - 1);
    }

    public static int DefineNVImage(String[] paths, Handler handler) throws Exception {
        // Images are stored in order under their keyCode; the first undecodable path returns -2
        // with the earlier images already sent, and handler gets a message with what = i after
        // each successful write.
        for (int i = 0; i < paths.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(paths[i]);
            if (bitmap == null) {
                return -2;
            }
            boolean[][] dots = toDots(bitmap, 0, 0, 127);
            // The body is 0x30, the two key bytes, 1, width and height in dots (two bytes each,
            // low first), 0x31, then the raster, whose rows are padded to whole bytes.
            if (WriteData(nvCommand(0x43, new byte[]{0x30}, keyCode(paths[i]), new byte[]{1},
                    lowHigh(dots[0].length, dots.length), new byte[]{0x31}, toRaster(dots))) == -1) {
                return -1;
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(i));
            }
        }
        return 0;
    }

    public static int RefreshImageList(List<byte[]> list) throws Exception {
        // The reply data is read as consecutive two-byte keys; the list is cleared only after a
        // valid reply, and an odd trailing byte is ignored.
        byte[] keys = nvQuery(nvCommand(0x40, new byte[]{0x4B, 0x43}));
        if (keys == null) {
            return -1;
        }
        list.clear();
        for (int i = 0; i + 1 < keys.length; i += 2) {
            list.add(new byte[]{keys[i], keys[i + 1]});
        }
        return 0;
    }

    public static int QueryNVStoreCapacity(int[] capacity) throws Exception {
        return queryNumber(0x30, capacity);
    }

    public static int QueryNVStoreRemainingCapacity(int[] remaining) throws Exception {
        return queryNumber(0x33, remaining);
    }

    private static int queryNumber(int fn, int[] result) throws Exception {
        byte[] number = nvQuery(nvCommand(fn));
        if (number == null) {
            return -1;
        }
        // The reply data must be ASCII decimal digits, e.g. "4096" gives 4096, or
        // NumberFormatException is thrown; the value goes into result[0], so callers pass an array
        // of at least one element.
        result[0] = Integer.parseInt(new String(number, "US-ASCII"));
        return 0;
    }

    /**
     * @param position 打印位置, 按 ESC a 对齐
     */
    public static int PrintNVImage(String path, int position) {
        // Alignment and print go out in one write; the image is picked by keyCode(path), so path
        // must match the string given to DefineNVImage.
        return WriteData(Utilitys.mergeBytes(new byte[]{0x1B, 0x61, (byte) position},
                nvCommand(0x45, keyCode(path), new byte[]{1, 1})));
    }

    public static int DeleteSpecifiedNVImage(String path) {
        return WriteData(nvCommand(0x42, keyCode(path)));
    }

    public static int DeleteAllNVImage() {
        return WriteData(nvCommand(0x41, new byte[]{0x43, 0x4C, 0x52}));
    }
}

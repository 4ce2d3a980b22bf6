/*
 * Checks the bytes Print sends for text, layout, printer control, barcodes, page mode, status
 * reads and the card reader, and the error codes it gives for empty data or a closed port. Each
 * test talks to a fresh StandInPrinter from PrinterTest and compares everything that printer
 * received. Each call must therefore produce exactly its listed bytes, in this order.
 */
package print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class CommandsTest extends PrinterTest {

    @Test
    public void textAndLayoutCommands() throws Exception {
        Print.LanguageEncode = "";
        // The expected bytes place the text's GBK encoding between three setting commands and the
        // same three commands with 0 after it.
        Print.PrintText("价格", 1, 1, 1);
        Print.SetCharacterSet((byte) 15);
        Print.setCodePage(16);
        Print.SelectCharacterFont((byte) 1);
        Print.SetCharacterSize(0x11);
        Print.SetJustification(1);
        // The margin goes out as two bytes, low byte first: 300 = 0x012C, which gives 0x2C, 0x01
        // in the expected data.
        Print.SetLeftMargin(300);
        Print.SetTextLineSpace((byte) 40);
        Print.SetDefaultTextLineSpace();
        Print.PrintAndLineFeed();
        Print.PrintAndFeed(10);
        Print.PrintAndReverseFeed(5);
        Print.PrintAndFeedNLine((byte) 3);
        Print.PrintAndReverseFeedNLine(2);
        Print.printSiYuanText(42, "A");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(bytes(0x1D, 0x21, 0x11, 0x1B, 0x4D, 1, 0x1B, 0x2D, 1));
        expected.write("价格".getBytes(Charset.forName("GBK")));
        expected.write(bytes(0x1D, 0x21, 0, 0x1B, 0x4D, 0, 0x1B, 0x2D, 0,
                0x1B, 0x52, 15, 0x1B, 0x74, 16, 0x1B, 0x4D, 1, 0x1D, 0x21, 0x11, 0x1B, 0x61, 1, 0x1D, 0x4C, 0x2C, 0x01,
                0x1B, 0x33, 40, 0x1B, 0x32, 0x0A, 0x1B, 0x4A, 10, 0x1B, 0x4B, 5, 0x1B, 0x64, 3, 0x1B, 0x65, 2,
                0x1B, 0x4D, 0x33, 0x1C, 0x28, 0x41, 0x02, 0x00, 0x30, 0x33, 'A', '\r', '\n'));
        assertReceived(expected.toByteArray());
    }

    @Test
    public void printerControlCommands() throws Exception {
        Print.Initialize();
        Print.SetPrintDensity((byte) 3);
        Print.SetPrintSpeed((byte) 2);
        Print.setPrintResolution(203, 203);
        Print.CutPaper(Print.PARTIAL_CUT);
        // With a feed count, the cut is expected as a mode byte followed by that count (65, 5);
        // the one-argument form sends the mode byte alone (1).
        Print.CutPaper(Print.FULL_CUT_FEED, 5);
        Print.OpenCashdrawer(0);
        Print.BeepBuzzer((byte) 2, (byte) 3, (byte) 4);
        Print.GotoNextLabel();
        Print.printSelf();
        assertReceived(bytes(0x1B, 0x40, 0x1D, 0x28, 0x4B, 2, 0, 0x31, 3, 0x1D, 0x28, 0x4B, 2, 0, 0x32, 2,
                0x1D, 0x50, 203, 203, 0x1D, 0x56, 1, 0x1D, 0x56, 65, 5, 0x1B, 0x70, 0, 25, 250,
                0x1B, 0x42, 2, 3, 4, 0x1D, 0x0C, 0x1D, 0x28, 0x41, 2, 0, 0, 2));
        assertTrue(printer.shown().contains("cut"));
    }

    @Test
    public void barcodeQrAndPdf417() throws Exception {
        // The expected data carries the length, 13, right before the ASCII digits. StandInPrinter
        // reads that byte to find where the command ends and then shows the barcode.
        assertEquals(0, Print.PrintBarCode(Print.BC_EAN13, "6901234567892"));
        assertEquals(0, Print.PrintBarCode(Print.BC_CODE128, "A1", 2, 80, 1, 2));
        assertEquals(0, Print.PrintQRCode("QR", 4, 1, 2));
        assertEquals(0, Print.PrintPDF417("P", (byte) 0, (byte) 3, (byte) 3, (byte) 1, (byte) 2, (byte) 4, (byte) 0));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(bytes(0x1D, 0x6B, 67, 13));
        expected.write("6901234567892".getBytes("US-ASCII"));
        expected.write(bytes(0x1B, 0x61, 1, 0x1D, 0x77, 2, 0x1D, 0x68, 80, 0x1D, 0x48, 2, 0x1D, 0x6B, 73, 4, '{', 'B', 'A', '1',
                0x1B, 0x61, 2, 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31, 0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, 'Q', 'R',
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30,
                0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x41, 2, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x42, 4,
                0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x43, 3, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x44, 3,
                0x1D, 0x28, 0x6B, 4, 0, 0x30, 0x45, 0x30, 0x31, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x46, 0,
                0x1D, 0x28, 0x6B, 4, 0, 0x30, 0x50, 0x30, 'P', 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x51, 0x30));
        assertReceived(expected.toByteArray());
        // StandInPrinter shows "QR code: " only for a store block whose bytes 5 and 6 are 0x31 and
        // 0x50. Here that block's length, 5, is 3 header bytes plus the two data characters.
        assertTrue(printer.shown().contains("QR code: QR"));
    }

    @Test
    public void emptyDataIsRefused() throws Exception {
        // Empty or null data gives ERROR_PARAMETER for every call kind. After PortClose, even
        // valid text gives ERROR_NO_CONNECT.
        assertEquals(Print.ERROR_PARAMETER, Print.PrintText(""));
        assertEquals(Print.ERROR_PARAMETER, Print.PrintText(null, 0, 0, 0));
        assertEquals(Print.ERROR_PARAMETER, Print.PrintBarCode(Print.BC_CODE39, ""));
        assertEquals(Print.ERROR_PARAMETER, Print.PrintQRCode(""));
        assertEquals(Print.ERROR_PARAMETER, Print.PrintPDF417("", (byte) 0, (byte) 3, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        Print.PortClose();
        assertEquals(Print.ERROR_NO_CONNECT, Print.PrintText("x"));
    }

    @Test
    public void pageModeCommands() throws Exception {
        Print.SelectPageMode();
        // Each area value goes out as two bytes, low byte first: 384 becomes 0x80, 0x01 and 300
        // becomes 0x2C, 0x01.
        Print.SetPageModePrintArea(0, 0, 384, 300);
        Print.SetPageModePrintDirection(1);
        Print.SetPageModeAbsolutePosition(10, 1);
        // The four coordinates follow as little-endian pairs, then the width byte. The length 10
        // after 0x51 counts one selector byte, eight coordinate bytes and that width byte.
        Print.PrintPageRectangle(10, 20, 100, 50, 2);
        Print.PrintPageLine(0, 0, 384, 0, 1);
        Print.PrintDataInPageMode();
        Print.ClearPageModePrintAreaData();
        Print.PrintAndReturnStandardMode();
        assertReceived(bytes(0x1B, 0x4C, 0x1B, 0x57, 0, 0, 0, 0, 0x80, 1, 0x2C, 1, 0x1B, 0x54, 1, 0x1B, 0x24, 10, 1,
                0x1D, 0x28, 0x51, 10, 0, 0x31, 10, 0, 20, 0, 100, 0, 50, 0, 2,
                0x1D, 0x28, 0x51, 10, 0, 0x30, 0, 0, 0, 0, 0x80, 1, 0, 0, 1, 0x1B, 0x0C, 0x18, 0x0C));
    }

    @Test
    public void statusIsReadBack() throws Exception {
        // StandInPrinter answers every real-time status query with 0x12 and every transmit status
        // query with 0x00, whatever n is.
        assertArrayEquals(bytes(0x12), Print.GetRealTimeStatus((byte) 4));
        assertArrayEquals(bytes(0x00), Print.GetTransmitStatus(1));
        Print.PortClose();
        assertEquals(0, Print.GetRealTimeStatus((byte) 1).length);
    }

    @Test
    public void cardSwipeReachesTheReader() throws Exception {
        start("--card", ";6221234567890=2512?");
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(2);
        // The result arrives on a CardReader callback, not as a return value, so the test waits on
        // the queue for up to five seconds.
        Print.setTrackCardReaderMode(3, reader(results), 3000);
        assertEquals(";6221234567890=2512?", new String((byte[]) results.poll(5, TimeUnit.SECONDS), "US-ASCII"));
        assertTrue(Print.CancelTrackCardReaderMode());
        assertReceived(bytes(0x1C, 0x72, 3, 0x1C, 0x72, 0));
    }

    @Test
    public void noCardFailsWithTimeout() throws Exception {
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(2);
        // With no card configured, nothing is answered. After the 300 ms timeout, Failure gets
        // code 2, and the expected bytes show the reader being switched off without a call to
        // CancelTrackCardReaderMode.
        Print.setTrackCardReaderMode(1, reader(results), 300);
        assertEquals(2, results.poll(5, TimeUnit.SECONDS));
        assertReceived(bytes(0x1C, 0x72, 1, 0x1C, 0x72, 0));
    }

    /**
     * Puts failure codes and track data into one queue, so a test can poll for whichever callback
     * comes and tell the two apart by type.
     */
    private static Print.CardReader reader(final BlockingQueue<Object> results) {
        return new Print.CardReader() {
            @Override
            public void Failure(int errorCode) {
                results.add(errorCode);
            }

            @Override
            public void Succeed(byte[] data) {
                results.add(data);
            }
        };
    }
}

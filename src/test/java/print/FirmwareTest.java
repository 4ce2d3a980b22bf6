/*
 * Checks file download and YMODEM firmware upgrade against StandInPrinter: whole transfers, blocks
 * refused and sent again, wrong or missing answers, and a peer that never replies. Listener
 * records both callback kinds into lists that start empty for each test. A transfer counts as
 * complete when StandInPrinter shows the reassembled file's length and CRC-32.
 */
package print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import print.listener.DownloadListener;
import print.listener.UpgradeListener;

public class FirmwareTest extends PrinterTest {
    private final List<Integer> progress = new ArrayList<Integer>();
    private final List<String> failures = new ArrayList<String>();

    private class Listener implements DownloadListener, UpgradeListener {
        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void failure(String message) {
            failures.add(message);
        }
    }

    /**
     * Seeding Random with the length gives the same content for the same size on every run.
     */
    private static byte[] file(int length) {
        byte[] file = new byte[length];
        new Random(length).nextBytes(file);
        return file;
    }

    private static String crc32(byte[] file) {
        CRC32 crc = new CRC32();
        crc.update(file);
        // Uses the same eight uppercase hex digits as StandInPrinter's description of the file it
        // received.
        return String.format("%08X", crc.getValue());
    }

    @Test
    public void fileIsDownloadedWhole() throws Exception {
        byte[] file = file(2500);
        Print.enterDownLoadMode();
        assertArrayEquals("OK".getBytes("US-ASCII"), Print.ReadData(2000));
        Print.downloadfile(file, "bin", new Listener());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(3, progress.size());
        assertTrue(failures.isEmpty());
        assertTrue(printer.shown().contains("download complete: 2500 bytes, CRC-32 " + crc32(file)));
    }

    @Test
    public void firmwareIsUpgradedOverYmodem() throws Exception {
        byte[] file = file(300);
        Print.enterYMode();
        assertArrayEquals(new byte[]{0x43}, Print.ReadData(2000));
        Print.enterYModeTest();
        Print.upgradePrinter(file, "fw.bin", new Listener());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(failures.isEmpty());
        assertTrue(printer.shown().contains("upgrade complete: fw.bin, 300 bytes, CRC-32 " + crc32(file)));
    }

    @Test
    public void blockRefusedTwiceIsSentAThirdTime() throws Exception {
        start("--refuse", "2");
        byte[] file = file(2500);
        // There is no enterDownLoadMode call here, and StandInPrinter accepts download blocks only
        // after a download request. The completion event therefore shows that downloadfile sends
        // that request itself.
        Print.downloadfile(file, "bin", new Listener());
        assertTrue(printer.shown().contains("download complete: 2500 bytes, CRC-32 " + crc32(file)));
        // A fresh printer restarts the refusal count, so the upgrade also has its first two blocks
        // refused.
        start("--refuse", "2");
        file = file(300);
        Print.enterYMode();
        Print.ReadData(2000);
        Print.upgradePrinter(file, "fw.bin", new Listener());
        assertTrue(printer.shown().contains("upgrade complete: fw.bin, 300 bytes, CRC-32 " + crc32(file)));
        // Refused blocks add no progress entries, and both transfers report 33, 66, 100 into the
        // same list.
        assertEquals(Arrays.asList(33, 66, 100, 33, 66, 100), progress);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void wrongAnswersFailTheTransfer() throws Exception {
        // The download request is answered NO instead of OK, and the upgrade's end-of-transmission
        // byte gets no acknowledgement.
        start("--download", "NO", "--eot", "silent");
        Print.downloadfile(file(2500), "bin", new Listener());
        assertEquals(1, failures.size());
        Print.enterYMode();
        Print.ReadData(2000);
        // 打印机不再应答时升级不应一直等待
        Thread upgrade = new Thread(() -> Print.upgradePrinter(file(300), "fw.bin", new Listener()));
        upgrade.setDaemon(true);
        upgrade.start();
        // The daemon thread and the 20-second join keep a hanging upgrade from stalling the run.
        // The failure count then shows that the upgrade gave up.
        upgrade.join(20000);
        assertEquals(2, failures.size());
        // The download failed before any progress was reported, and the upgrade reached two steps
        // but never 100.
        assertEquals(Arrays.asList(33, 66), progress);
    }

    @Test
    public void silentPrinterFailsTheUpgrade() throws Exception {
        // This server never accepts, but its backlog of 1 lets the connection complete, so Print
        // connects to a peer that never answers.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        assertEquals(0, Print.PortOpen(RuntimeEnvironment.getApplication(), "127.0.0.1," + silent.getLocalPort()));
        Print.upgradePrinter(file(300), "fw.bin", new Listener());
        assertEquals(1, failures.size());
        assertTrue(progress.isEmpty());
        silent.close();
    }
}

/*
 * Checks how Print turns images into dot data: column bands, raster, LZO-compressed raster and raw
 * file passthrough. It also checks that unreadable files are refused and that images can be
 * stored, listed, printed and deleted. The images are tiny known patterns, so each expected byte
 * traces to a pixel.
 */
package print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends PrinterTest {

    /**
     * 2x9 图片, (0,0) 与 (1,8) 为黑点
     */
    private static String png(String name) throws Exception {
        BufferedImage image = new BufferedImage(2, 9, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 9; y++) {
            image.setRGB(0, y, y == 0 ? 0 : 0xFFFFFF);
            image.setRGB(1, y, y == 8 ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile(name, ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    @Test
    public void imagesArePrintedAsTheirDots() throws Exception {
        String path = png("dots");
        assertEquals(0, Print.PrintImage(path, (byte) 0, (byte) 127, 0));
        assertEquals(0, Print.PrintImage(path, (byte) 0, (byte) 127, 2));
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 0, Color.WHITE);
        assertEquals(0, Print.PrintBitmap(bitmap, 0, 1));
        assertTrue(Print.PrintBinaryFile(path));
        // Mode 0 sends two 8-dot bands of one byte per column, with 0x80, 0 for pixel (0,0) and 0,
        // 0x80 for pixel (1,8). Mode 2 sends one 24-dot band of three bytes per column, which fits
        // StandInPrinter's length count of 5 + 2 × 3.
        byte[] head = bytes(0x1B, 0x33, 8, 0x1B, 0x2A, 0, 2, 0, 0x80, 0, 0x0A, 0x1B, 0x2A, 0, 2, 0, 0, 0x80, 0x0A, 0x1B, 0x32,
                0x1B, 0x33, 24, 0x1B, 0x2A, 32, 2, 0, 0x80, 0, 0, 0, 0x80, 0, 0x0A, 0x1B, 0x32,
                0x1D, 0x76, 0x30, 1, 1, 0, 2, 0, 0, 0x80);
        byte[] file = Files.readAllBytes(new File(path).toPath());
        byte[] expected = Arrays.copyOf(head, head.length + file.length);
        System.arraycopy(file, 0, expected, head.length, file.length);
        assertReceived(expected);

        assertEquals(0, Print.PrintBitmapLZO(bitmap, 8, 1));
        // The status answer comes only after StandInPrinter has read everything sent before the
        // query, so the LZO command is complete. The query's own three bytes are then cut off the
        // end.
        Print.GetRealTimeStatus((byte) 1);
        byte[] lzo = Arrays.copyOfRange(printer.received(), expected.length, printer.received().length - 3);
        // Bytes 4 and 5 carry the 8 passed to PrintBitmapLZO, followed by width 1 and height 1,
        // each low byte first.
        assertArrayEquals(bytes(0x1D, 0x76, 0x31, 2, 8, 0, 1, 0, 1, 0), Arrays.copyOf(lzo, 10));
        byte[] raster = new byte[1];
        // The compressed length sits in bytes 10 to 13, so the LZO stream starts at 14. It must
        // decompress to the single row byte 0x80: the black pixel in the top bit.
        LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, null)
                .decompress(lzo, 14, lzo.length - 14, raster, 0, new lzo_uintp(raster.length));
        assertArrayEquals(bytes(0x80), raster);
    }

    @Test
    public void unreadableImagesAreRefused() throws Exception {
        File text = File.createTempFile("text", ".png");
        Files.write(text.toPath(), "no image".getBytes("US-ASCII"));
        // A .png file holding text is refused with ERROR_PARAMETER both for printing and for
        // storing; a missing file makes PrintBinaryFile return false.
        assertEquals(Print.ERROR_PARAMETER, Print.PrintImage(text.getPath(), (byte) 0, (byte) 127, 0));
        assertEquals(Print.ERROR_PARAMETER, Print.DefineNVImage(new String[]{text.getPath()}, null));
        assertFalse(Print.PrintBinaryFile(text.getPath() + ".missing"));
    }

    @Test
    public void storedImagesAreDefinedListedPrintedAndDeleted() throws Exception {
        String[] paths = {png("first"), png("second")};
        final List<Integer> defined = new ArrayList<Integer>();
        // Running the main looper delivers Print's messages, whose what values must be 0 and 1.
        Handler handler = new Handler(Looper.getMainLooper(), message -> defined.add(message.what));
        assertEquals(0, Print.DefineNVImage(paths, handler));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1), defined);

        int[] capacity = new int[1];
        int[] remaining = new int[1];
        List<byte[]> keys = new ArrayList<byte[]>();
        assertEquals(0, Print.QueryNVStoreCapacity(capacity));
        assertEquals(0, Print.QueryNVStoreRemainingCapacity(remaining));
        // StandInPrinter counts each image as its parameter block minus 11 header bytes, and the
        // test expects that to be 9 for a 2x9 image.
        assertEquals(capacity[0] - 2 * 9, remaining[0]);
        assertEquals(0, Print.RefreshImageList(keys));
        assertEquals(2, keys.size());

        // StandInPrinter lists keys in definition order, so this key belongs to paths[0]. Deleting
        // by path then removes it, which shows that Print maps each path to its key.
        String key = new String(keys.get(0), "ISO-8859-1");
        assertEquals(0, Print.PrintNVImage(paths[0], 1));
        assertEquals(0, Print.DeleteSpecifiedNVImage(paths[0]));
        Print.RefreshImageList(keys);
        assertEquals(1, keys.size());
        Print.QueryNVStoreRemainingCapacity(remaining);
        assertEquals(capacity[0] - 9, remaining[0]);
        assertTrue(printer.shown().contains("print NV image " + key));
        assertTrue(printer.shown().contains("NV image " + key + " deleted"));

        assertEquals(0, Print.DeleteAllNVImage());
        Print.RefreshImageList(keys);
        assertEquals(0, keys.size());
    }
}

package printer;

import imaging.MonoBitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/** Test helpers: byte literals, the output of a job in one mode, and bitmaps drawn from a rule. */
final class Bytes {
    private Bytes() {
    }

    /**
     * Each value keeps only its low byte, so 255 and 0xC1 can be written without casts.
     */
    static byte[] of(int... values) {
        byte[] bytes = new byte[values.length];
        for (int index = 0; index < values.length; index++) {
            bytes[index] = (byte) values[index];
        }
        return bytes;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    static byte[] repeat(int value, int count) {
        byte[] bytes = new byte[count];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /**
     * Helpers that build expected bytes from int literals and run a job on a fresh
     * PrinterCommandSet of the given mode. They compare the joined output and build MonoBitmaps
     * from a pixel predicate. Each run has its own builder, so tests share no state.
     */
    static byte[] run(int mode, Consumer<PrinterCommandSet> job) {
        PrinterCommandSet printer = new PrinterCommandSet(mode);
        job.accept(printer);
        return printer.toByteArray();
    }

    static void expect(int mode, byte[] expected, Consumer<PrinterCommandSet> job) {
        assertArrayEquals(expected, run(mode, job));
    }

    static MonoBitmap bitmap(int width, int height, BiPredicate<Integer, Integer> dark) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Opaque black and opaque white fall on opposite sides of both MonoBitmap
                // thresholds, so the bitmap matches the predicate exactly.
                image.setRGB(x, y, dark.test(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return new MonoBitmap(image);
    }

    /** 8 dots wide: a dark band of rows 0-7, a blank band of 304 rows, a dark band of rows 312-319. */
    static MonoBitmap bandsAroundBlank() {
        // The 304 blank rows exceed one 255-dot feed, which makes printImage split the gap.
        return bitmap(8, 320, (x, y) -> y < 8 || y >= 312);
    }
}

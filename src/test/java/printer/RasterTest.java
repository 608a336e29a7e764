/*
 * Checks mode 3 output by parsing its raster lines and raster feeds back into pixel rows. Barcodes
 * are decoded with ZXing, so each test checks what would print rather than the encoder's exact
 * bytes. Alignment is checked through the column of the first dark dot.
 */
package printer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static printer.Bytes.bitmap;
import static printer.Bytes.expect;
import static printer.Bytes.of;
import static printer.Bytes.run;

/** Star raster mode (mode 3). */
class RasterTest {
    /**
     * White border added on every side, so the reader sees a quiet zone around the bars.
     */
    private static final int MARGIN = 40;

    /** The rows that the raster lines and raster feeds of a stream print, each 1024 dots wide. */
    private static List<boolean[]> rows(byte[] stream) {
        List<boolean[]> rows = new ArrayList<>();
        int index = 0;
        while (index < stream.length) {
            // A raster line starts with 98, then a little-endian byte count, then that many bytes
            // with the leftmost dot in the high bit. Anything else is read as an 8-byte ESC * r Y
            // feed, with the digits at offsets 4 to 6.
            if (stream[index] == 98) {
                int count = (stream[index + 1] & 255) + (stream[index + 2] & 255) * 256;
                // Rows are 1024 dots wide, which holds lines up to 128 bytes.
                boolean[] row = new boolean[1024];
                for (int x = 0; x < count * 8; x++) {
                    row[x] = (stream[index + 3 + x / 8] >> 7 - x % 8 & 1) != 0;
                }
                rows.add(row);
                index += 3 + count;
            } else {
                int feed = Integer.parseInt(new String(stream, index + 4, 3, StandardCharsets.US_ASCII));
                for (int row = 0; row < feed; row++) {
                    rows.add(new boolean[1024]);
                }
                index += 8;
            }
        }
        return rows;
    }

    private static Result decode(List<boolean[]> rows) throws Exception {
        int width = 1024 + 2 * MARGIN;
        int[] pixels = new int[width * (rows.size() + 2 * MARGIN)];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < 1024; x++) {
                if (rows.get(y)[x]) {
                    pixels[(y + MARGIN) * width + x + MARGIN] = 0xFF000000;
                }
            }
        }
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, rows.size() + 2 * MARGIN, pixels))));
    }

    private static int firstDark(boolean[] row) {
        int x = 0;
        // The row must contain a dark dot; an all-light row runs past the end and throws.
        while (!row[x]) {
            x++;
        }
        return x;
    }

    private static byte[] barcode(String data, BarcodeType type, boolean showText, int alignment) {
        // Every test here uses Mode2, so modules are 3 dots and bars are 40 dots high.
        return run(3, printer -> printer.printAlignedBarcode(data.getBytes(StandardCharsets.US_ASCII), type, BarcodeMode.Mode2,
                40, showText, alignment));
    }

    @Test
    void code128IsPrintedAsRasterLines() throws Exception {
        List<boolean[]> rows = rows(barcode("{B12345678", BarcodeType.Code128, false, 1));
        // Without text the picture is exactly the 40-dot bar height. The stripped "{B" does not
        // appear in the decoded text.
        assertEquals(40, rows.size());
        Result result = decode(rows);
        assertEquals(BarcodeFormat.CODE_128, result.getBarcodeFormat());
        assertEquals("12345678", result.getText());
    }

    @Test
    void jan13ModulesTextAndCentering() throws Exception {
        List<boolean[]> left = rows(barcode("4901234567894", BarcodeType.JAN13, true, 1));
        Result result = decode(left);
        assertEquals(BarcodeFormat.EAN_13, result.getBarcodeFormat());
        assertEquals("4901234567894", result.getText());
        boolean[] guard = left.get(0);
        // The start guard at 3 dots per module is three dark, three light, three dark, and column
        // 9 is light.
        assertArrayEquals(new boolean[]{true, true, true, false, false, false, true, true, true, false},
                Arrays.copyOf(guard, 10));
        // With showText the text band adds rows below the 40 bar rows.
        assertTrue(left.size() > 40);
        List<boolean[]> centered = rows(barcode("4901234567894", BarcodeType.JAN13, false, 2));
        assertEquals(40, centered.size());
        // 95 modules × 3 dots = 285 dots, so the centered symbol starts at 145 and the
        // right-aligned one at 291.
        assertEquals((StarCommands.PAPER_WIDTH_DOTS - 95 * 3) / 2, firstDark(centered.get(0)));
        assertEquals(StarCommands.PAPER_WIDTH_DOTS - 95 * 3,
                firstDark(rows(barcode("4901234567894", BarcodeType.JAN13, false, 3)).get(0)));
    }

    @Test
    void rejectedBarcodeAppendsNothing() {
        // Refused data yields an empty stream, not a raster barcode with no bars.
        assertArrayEquals(new byte[0], barcode("49ABC", BarcodeType.JAN13, true, 2));
        assertArrayEquals(new byte[0], run(3, printer -> printer.printBarcode(of(65), BarcodeType.ITF, BarcodeMode.Mode1, 40, false)));
    }

    @Test
    void imageBlankRowsBecomeRasterFeeds() {
        // The 150 blank rows between two single-row lines become raster feeds of 100 and then 50
        // dots.
        expect(3, of(98, 1, 0, 255, 27, 42, 114, 89, 49, 48, 48, 0, 27, 42, 114, 89, 48, 53, 48, 0, 98, 1, 0, 255),
                printer -> printer.printImage(bitmap(8, 152, (x, y) -> y == 0 || y == 151), 0, false, false));
    }

    @Test
    void rasterSession() {
        // The text bytes 65 and 10 never appear in the stream. It holds ESC * r A, feeds of 040
        // and 255, and BEL for drawer 1. Each cut gives ESC * r E and ESC * r F with the same
        // digits (8, then 13), followed by ESC FF NUL. The stream ends with ESC * r B.
        expect(3, of(27, 42, 114, 65, 27, 42, 114, 89, 48, 52, 48, 0, 27, 42, 114, 89, 50, 53, 53, 0, 7,
                27, 42, 114, 69, 56, 0, 27, 42, 114, 70, 56, 0, 27, 12, 0,
                27, 42, 114, 69, 49, 51, 0, 27, 42, 114, 70, 49, 51, 0, 27, 12, 0, 27, 42, 114, 66), printer -> {
                    printer.initialize();
                    printer.addBytes(of(65, 10));
                    printer.feedDots(40);
                    printer.setCharacterSpacing(300);
                    printer.openCashDrawer(CashDrawerPin.No1);
                    printer.cut(CutType.FullCut);
                    printer.cut(CutType.PartialCutWithFeed);
                    printer.finish();
                });
    }
}

/*
 * Checks the exact command bytes each printer call emits in a given mode. Each test passes expect
 * a mode number, the wanted byte sequence and a lambda that drives the printer, while run returns
 * the bytes so they can be compared directly with assertArrayEquals. The expected arrays are built
 * with of, cat and repeat, and the test images with bitmap and bandsAroundBlank. Loops over
 * several modes assert that those modes emit identical output.
 */
package printer;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static printer.Bytes.bandsAroundBlank;
import static printer.Bytes.bitmap;
import static printer.Bytes.cat;
import static printer.Bytes.expect;
import static printer.Bytes.of;
import static printer.Bytes.repeat;
import static printer.Bytes.run;

/** Star line mode (modes 2 and 4) and StarPRNT (mode 5 and the others). */
class StarTest {
    @Test
    void initializeAndText() {
        // ESC @ comes first, the added bytes pass through unchanged, and finish adds nothing in
        // mode 4.
        expect(4, of(27, 64, 65, 10), printer -> {
            printer.initialize();
            printer.addBytes(of(65, 10));
            printer.finish();
        });
    }

    @Test
    void alignmentEmphasisUnderlineReverse() {
        // Alignment 3 is expected as ESC GS a 2, and the out-of-range 7 as 0.
        expect(4, of(27, 29, 97, 2, 27, 29, 97, 0, 27, 69, 27, 70, 27, 45, 1, 27, 45, 0, 27, 52, 27, 53), printer -> {
            printer.setAlignment(3);
            printer.setAlignment(7);
            printer.setEmphasis(true);
            printer.setEmphasis(false);
            printer.setUnderline(true);
            printer.setUnderline(false);
            printer.setReverse(true);
            printer.setReverse(false);
        });
    }

    @Test
    void mode2InlineCommandsAreTheStarCommands() {
        for (int mode : new int[]{2, 4}) {
            // The same sequence is expected in mode 2 and mode 4, so none of these setters may
            // branch between the two.
            expect(mode, of(27, 32, 7, 27, 115, 0, 18, 27, 116, 0, 9, 27, 29, 116, 32, 27, 29, 116, 128, 27, 77, 27, 80,
                    27, 87, 1, 27, 104, 0, 27, 120, 1, 27, 121, 255, 27, 121, 0), printer -> {
                        printer.setCharacterSpacing(9);
                        printer.setCodePage(CodePage.CP1252);
                        printer.setCodePage(CodePage.UTF8);
                        printer.setFont(FontType.A);
                        printer.setFont(FontType.B);
                        printer.setCharacterScale(3, 0);
                        printer.setLineSpacingDots(300);
                        printer.setLineSpacingDots(-4);
                    });
        }
    }

    @Test
    void lineSpacingCountryAndFeeds() {
        // Values are clamped to the byte range of each command: feedLines 200 gives 127 and -1
        // gives 0, while feedDots 999 gives 255.
        expect(4, of(27, 122, 0, 27, 122, 1, 27, 82, 64, 27, 82, 7, 27, 97, 127, 27, 97, 0, 27, 73, 40, 27, 73, 255),
                printer -> {
                    printer.setLineSpacing(LineSpacing.Dot24);
                    printer.setLineSpacing(LineSpacing.Dot32);
                    printer.setCountryCode(CountryCode.Legal);
                    printer.setCountryCode(CountryCode.Spain);
                    printer.feedLines(200);
                    printer.feedLines(-1);
                    printer.feedDots(40);
                    printer.feedDots(999);
                });
    }

    @Test
    void tabsSetAndCleared() {
        for (int mode : new int[]{2, 4}) {
            // The -3 position is expected as 1, and the list ends with 0, so an empty array leaves
            // only ESC D 0, which clears the tabs.
            expect(mode, of(27, 68, 8, 1, 0, 27, 68, 0), printer -> {
                printer.setTabPositions(new int[]{8, -3});
                printer.setTabPositions(new int[0]);
            });
        }
    }

    @Test
    void cutEachType() {
        // The expected codes 0 to 3 follow the declaration order of CutType.values().
        expect(4, of(27, 100, 0, 27, 100, 1, 27, 100, 2, 27, 100, 3), printer -> {
            for (CutType type : CutType.values()) {
                printer.cut(type);
            }
        });
    }

    @Test
    void cashDrawer() {
        expect(4, of(7, 26), printer -> {
            printer.openCashDrawer(CashDrawerPin.No1);
            printer.openCashDrawer(CashDrawerPin.No2);
        });
    }

    @Test
    void barcode() {
        byte[] data = "490123456789".getBytes(StandardCharsets.US_ASCII);
        // In ESC b the parameters are the type (JAN13 3, Code128 6), the text flag (true 2, false
        // 1), the mode, and a height clamped to 1..255 (0 gives 1, 400 gives 255); each barcode
        // ends with 30.
        expect(4, cat(of(27, 29, 97, 1, 27, 98, 3, 2, 2, 1), data, of(30, 27, 98, 6, 1, 3, 255), data, of(30)), printer -> {
            printer.printAlignedBarcode(data, BarcodeType.JAN13, BarcodeMode.Mode2, 0, true, 2);
            printer.printBarcode(data, BarcodeType.Code128, BarcodeMode.ExtMode3, 400, false);
        });
        // Mode 2 emits nothing for barcodes except the alignment prefix of the aligned call.
        expect(2, of(27, 29, 97, 1), printer -> {
            printer.printBarcode(data, BarcodeType.JAN13, BarcodeMode.Mode2, 50, true);
            printer.printAlignedBarcode(data, BarcodeType.JAN13, BarcodeMode.Mode2, 50, true, 2);
        });
    }

    @Test
    void endPageAndStoredImage() {
        for (int mode : new int[]{4, 5}) {
            // endPage 3 is a bare form feed (12); the stored-image count 300 is clamped to 255 and
            // 0 is raised to 1.
            expect(mode, of(27, 29, 80, 54, 27, 29, 80, 55, 12, 27, 28, 112, 255, 1, 27, 28, 112, 1, 3), printer -> {
                printer.endPage(1);
                printer.endPage(2);
                printer.endPage(3);
                printer.printStoredImage(CharacterSize.DoubleWidth, 300);
                printer.printStoredImage(CharacterSize.DoubleWidthDoubleHeight, 0);
            });
        }
    }

    @Test
    void imageFeedsSplitAt255() {
        byte[] line8 = cat(of(27, 75, 8, 0), repeat(255, 8), of(27, 74, 8));
        // The blank gap between the bands is fed as 255 + 49 = 304 dots, split so that no ESC J
        // exceeds 255.
        expect(2, cat(line8, of(27, 74, 255, 27, 74, 49), line8), printer -> printer.printImage(bandsAroundBlank(), 0, false, false));
        // Each column takes three bytes and only the first is set, so 8 columns give 24 bytes.
        byte[] columns = new byte[24];
        for (int index = 0; index < columns.length; index += 3) {
            columns[index] = (byte) 255;
        }
        // The 24-dot advance after the band plus 255 + 33 spans the same 312 dots as mode 2's 8 +
        // 304.
        expect(4, cat(of(27, 88, 8, 0), columns, of(27, 73, 24, 27, 73, 255, 27, 73, 33, 27, 88, 8, 0), columns, of(27, 73, 8)),
                printer -> printer.printImage(bandsAroundBlank(), 0, false, false));
        byte[] block = cat(of(27, 29, 83, 1, 1, 0, 8, 0, 0), repeat(255, 8));
        expect(5, cat(block, of(27, 73, 255, 27, 73, 49), block), printer -> printer.printImage(bandsAroundBlank(), 0, false, false));
        // Mode 6 uses 2 instead of 1 after ESC GS S, and its payload is shorter than the plain
        // block's.
        byte[] packed = of(27, 29, 83, 2, 1, 0, 8, 0, 2, 0, 0, 0, 0, 249, 255);
        expect(6, cat(packed, of(27, 73, 255, 27, 73, 49), packed), printer -> printer.printImage(bandsAroundBlank(), 0, false, false));
    }

    @Test
    void uncompressibleImageKeepsThePlainBlock() {
        // Even columns of the left half give 0xAA per row and odd columns of the right half give
        // 0x55, a pattern that mode 6 still sends in the 1 form.
        byte[] rows = new byte[16];
        for (int index = 0; index < 16; index += 2) {
            rows[index] = (byte) 0xAA;
            rows[index + 1] = 0x55;
        }
        expect(6, cat(of(27, 29, 83, 1, 2, 0, 8, 0, 0), rows),
                printer -> printer.printImage(bitmap(16, 8, (x, y) -> x < 8 ? x % 2 == 0 : x % 2 == 1), 0, false, false));
    }

    @Test
    void imageOffset() {
        // ESC GS A takes the offset low byte first: 44 + 1 × 256 = 300.
        expect(4, of(27, 29, 65, 44, 1, 27, 88, 1, 0, 128, 0, 0, 27, 73, 1),
                printer -> printer.printImage(bitmap(1, 1, (x, y) -> true), 300, false, false));
        // Mode 2 caps the same 300 offset at 255, with a high byte of 0.
        assertArrayEquals(of(27, 29, 65, 255, 0, 27, 75, 1, 0, 128, 27, 74, 1),
                run(2, printer -> printer.printImage(bitmap(1, 1, (x, y) -> true), 300, false, false)));
    }
}

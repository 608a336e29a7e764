/*
 * Pins the exact bytes modes 0 and 1 write for each builder call, including how numeric arguments
 * are clamped and which calls mode 1 writes as nothing. It also fixes how images, barcodes and
 * Code128 data are laid out. Every expectation is one fresh job's complete output.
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

/** Modes 0 (ESC/POS) and 1 (ESC/POS with page mode). */
class EscPosTest {
    @Test
    void initializeAndText() {
        // The text ends the stream, so finish adds nothing in mode 0. initialize writes ESC @, FS
        // . and ESC t 0, while in mode 1 it writes only ESC @.
        expect(0, of(27, 64, 28, 46, 27, 116, 0, 65, 10), printer -> {
            printer.initialize();
            printer.addBytes(of(65, 10));
            printer.finish();
        });
        expect(1, of(27, 64), PrinterCommandSet::initialize);
    }

    @Test
    void alignment() {
        // Alignments 1, 2 and 3 become n = 0, 1 and 2 through justification.
        expect(0, of(27, 97, 0, 27, 97, 1, 27, 97, 2), printer -> {
            printer.setAlignment(1);
            printer.setAlignment(2);
            printer.setAlignment(3);
        });
    }

    @Test
    void styles() {
        // Mode 0 writes underline both as ESC - and as FS -, each with 50. Scale 2 by 3 packs as
        // 18, while 0 by 9 clamps to 1 and 8 and packs as 7.
        expect(0, of(27, 69, 1, 27, 69, 0, 27, 45, 50, 28, 45, 50, 29, 66, 1, 29, 33, 18, 29, 33, 7), printer -> {
            printer.setEmphasis(true);
            printer.setEmphasis(false);
            printer.setUnderline(true);
            printer.setReverse(true);
            printer.setCharacterScale(2, 3);
            printer.setCharacterScale(0, 9);
        });
        expect(1, of(27, 45, 48), printer -> printer.setUnderline(false));
    }

    @Test
    void spacing() {
        // Character spacing 300 is clamped to 255. setLineSpacingDots(200) is written as 127 in
        // mode 0, and -1 becomes 0 in mode 1.
        expect(0, of(27, 32, 255, 27, 51, 24, 27, 51, 32, 27, 51, 127), printer -> {
            printer.setCharacterSpacing(300);
            printer.setLineSpacing(LineSpacing.Dot24);
            printer.setLineSpacing(LineSpacing.Dot32);
            printer.setLineSpacingDots(200);
        });
        expect(1, of(27, 51, 0), printer -> printer.setLineSpacingDots(-1));
    }

    @Test
    void fontCodePageAndCountry() {
        // Mode 0 writes FontType.B as ESC M 1, CP852 as 18, Blank as 255 and Korea as its ordinal,
        // 13. Mode 1 writes nothing for the font, 13 for CP737 and 0 for Denmark.
        expect(0, of(27, 77, 1, 27, 116, 18, 27, 116, 255, 27, 82, 13), printer -> {
            printer.setFont(FontType.B);
            printer.setCodePage(CodePage.CP852);
            printer.setCodePage(CodePage.Blank);
            printer.setCountryCode(CountryCode.Korea);
        });
        expect(1, of(27, 116, 13, 27, 82, 0), printer -> {
            printer.setFont(FontType.B);
            printer.setCodePage(CodePage.CP737);
            printer.setCountryCode(CountryCode.Denmark);
        });
    }

    @Test
    void tabsSetAndCleared() {
        // Stops 8, 16 and 400 become 8, 16 and 255, followed by a terminating 0. An empty array
        // still writes ESC D 0. Mode 1 writes nothing for tabs.
        expect(0, of(27, 68, 8, 16, 255, 0, 27, 68, 0), printer -> {
            printer.setTabPositions(new int[]{8, 16, 400});
            printer.setTabPositions(new int[0]);
        });
        assertArrayEquals(new byte[0], run(1, printer -> printer.setTabPositions(new int[]{8})));
    }

    @Test
    void feeds() {
        // Line feeds of 999 clamp to 255, and a dot feed of -5 becomes ESC J 0. Mode 1 clamps the
        // same way: -1 gives 0 and 256 gives 255.
        expect(0, of(27, 100, 3, 27, 100, 255, 27, 74, 0), printer -> {
            printer.feedLines(3);
            printer.feedLines(999);
            printer.feedDots(-5);
        });
        expect(1, of(27, 100, 0, 27, 74, 255), printer -> {
            printer.feedLines(-1);
            printer.feedDots(256);
        });
    }

    @Test
    void barcode() {
        byte[] data = "CODE39".getBytes(StandardCharsets.US_ASCII);
        // Mode 0 writes ESC a 1 for center first, then GS H 50 for the text. Next come GS h 255
        // (clamped from 300) and GS w 3 for Mode2. Last is GS k 69 with the length 6 before the
        // data. Mode 1 sends height 0 as 1 and ExtMode7 as width 7, and ends with LF.
        expect(0, cat(of(27, 97, 1, 29, 72, 50, 29, 104, 255, 29, 119, 3, 29, 107, 69, 6), data),
                printer -> printer.printAlignedBarcode(data, BarcodeType.Code39, BarcodeMode.Mode2, 300, true, 2));
        expect(1, cat(of(29, 72, 0, 29, 104, 1, 29, 119, 7, 29, 107, 69, 6), data, of(10)),
                printer -> printer.printBarcode(data, BarcodeType.Code39, BarcodeMode.ExtMode7, 0, false));
    }

    @Test
    void code128IsReencodedInMode1() {
        // The prefixes vanish from the output. The code set C bytes 12 and 34 come out as the
        // digits 49 to 52. The byte after "{S" passes through unchanged, and "{1" becomes 0xC1.
        // The 10 is the re-encoded length.
        byte[] data = cat("{BAB{C".getBytes(StandardCharsets.US_ASCII), of(12, 34),
                "{Bx{S".getBytes(StandardCharsets.US_ASCII), of(13), "y{1".getBytes(StandardCharsets.US_ASCII));
        expect(1, of(29, 72, 1, 29, 104, 50, 29, 119, 2, 29, 107, 73, 10, 65, 66, 49, 50, 51, 52, 120, 13, 121, 0xC1, 10),
                printer -> printer.printBarcode(data, BarcodeType.Code128, BarcodeMode.Mode1, 50, true));
    }

    @Test
    void code128RejectedInMode1() {
        // An unknown set letter, or a code set C byte of 100, drops the whole GS k command. Only
        // the setup bytes and the trailing LF remain.
        byte[] setup = of(29, 72, 1, 29, 104, 50, 29, 119, 2);
        expect(1, cat(setup, of(10)), printer -> printer.printBarcode("{X123".getBytes(StandardCharsets.US_ASCII),
                BarcodeType.Code128, BarcodeMode.Mode1, 50, true));
        expect(1, cat(setup, of(10)), printer -> printer.printBarcode(cat("{C".getBytes(StandardCharsets.US_ASCII), of(100)),
                BarcodeType.Code128, BarcodeMode.Mode1, 50, true));
    }

    @Test
    void storedImage() {
        // In mode 0 the index is clamped to 1..255 and the size byte is 48 plus the ordinal, so
        // DoubleHeight gives 50. Mode 1 writes index 3 as ESC f 2 followed by LF.
        expect(0, of(28, 112, 1, 50, 28, 112, 255, 48), printer -> {
            printer.printStoredImage(CharacterSize.DoubleHeight, 0);
            printer.printStoredImage(CharacterSize.Normal, 300);
        });
        expect(1, of(27, 102, 2, 10), printer -> printer.printStoredImage(CharacterSize.Normal, 3));
    }

    @Test
    void cut() {
        // Both mode-0 cuts start with LF. FullCutWithFeed uses GS V 65 0 and PartialCut uses GS V
        // 49 0. In mode 1 both cuts end in GS V 48, and the feeding cut starts with ESC d 4.
        expect(0, of(10, 29, 86, 65, 0, 10, 29, 86, 49, 0), printer -> {
            printer.cut(CutType.FullCutWithFeed);
            printer.cut(CutType.PartialCut);
        });
        expect(1, of(27, 100, 4, 29, 86, 48, 10, 29, 86, 48), printer -> {
            printer.cut(CutType.PartialCutWithFeed);
            printer.cut(CutType.FullCut);
        });
    }

    @Test
    void cashDrawer() {
        // Pin No1 gives ESC p 48 and No2 gives ESC p 49, both with timing bytes 100 and 100. Mode
        // 1 writes nothing.
        expect(0, of(27, 112, 48, 100, 100, 27, 112, 49, 100, 100), printer -> {
            printer.openCashDrawer(CashDrawerPin.No1);
            printer.openCashDrawer(CashDrawerPin.No2);
        });
        assertArrayEquals(new byte[0], run(1, printer -> printer.openCashDrawer(CashDrawerPin.No1)));
    }

    @Test
    void endPageByKind() {
        // Mode 0 writes kind 1 as ESC FF, kind 2 as FF and kind 3 as GS FF. Mode 1 writes nothing.
        expect(0, of(27, 12, 12, 29, 12), printer -> {
            printer.endPage(1);
            printer.endPage(2);
            printer.endPage(3);
        });
        assertArrayEquals(new byte[0], run(1, printer -> printer.endPage(1)));
    }

    @Test
    void imageFeedsSplitAt255() {
        // Each dark band is GS v 0 at normal size, 1 byte wide and 8 rows high, with eight bytes
        // of 255. The gap is fed as 255 and then 49, since 255 + 49 = 304.
        byte[] band = cat(of(29, 118, 48, 0, 1, 0, 8, 0), repeat(255, 8));
        expect(0, cat(band, of(27, 74, 255, 27, 74, 49), band), printer -> printer.printImage(bandsAroundBlank(), 0, false, false));
    }

    @Test
    void imageBandEndsAtItsLastDarkRow() {
        // Row 3 is blank, so the band is 3 rows high and the trailing row becomes a 1-dot feed.
        // Modes 5 and 6 use ESC GS S with ESC I 1 for the same image.
        expect(0, of(29, 118, 48, 0, 1, 0, 3, 0, 255, 255, 255, 27, 74, 1),
                printer -> printer.printImage(bitmap(8, 4, (x, y) -> y < 3), 0, false, false));
        expect(5, of(27, 29, 83, 1, 1, 0, 3, 0, 0, 255, 255, 255, 27, 73, 1),
                printer -> printer.printImage(bitmap(8, 4, (x, y) -> y < 3), 0, false, false));
        expect(6, of(27, 29, 83, 1, 1, 0, 3, 0, 0, 255, 255, 255, 27, 73, 1),
                printer -> printer.printImage(bitmap(8, 4, (x, y) -> y < 3), 0, false, false));
    }

    @Test
    void imageOffsetAndTrim() {
        // Only column 0 is dark, so trimming shrinks 24 dots to one byte, 128. Offset 300 is sent
        // as ESC $ 44 1, since 44 + 1 × 256 = 300.
        expect(0, of(27, 36, 44, 1, 29, 118, 48, 0, 1, 0, 1, 0, 128),
                printer -> printer.printImage(bitmap(24, 1, (x, y) -> x == 0), 300, false, true));
    }

    @Test
    void imageInPageMode() {
        // Mode 1 wraps the image in ESC L, an ESC W area 8 wide and 2 high, ESC X data and FF. The
        // all-dark and top-row-only images differ only in the ESC X form and its two data bytes.
        expect(1, of(27, 76, 27, 87, 0, 0, 0, 0, 8, 0, 2, 0, 27, 88, 51, 1, 2, 0xC2, 255, 27, 88, 50, 2, 12),
                printer -> printer.printImage(bitmap(8, 2, (x, y) -> true), 0, false, false));
        expect(1, of(27, 76, 27, 87, 0, 0, 0, 0, 8, 0, 2, 0, 27, 88, 52, 1, 2, 255, 0, 27, 88, 50, 2, 12),
                printer -> printer.printImage(bitmap(8, 2, (x, y) -> y == 0), 0, false, false));
    }
}

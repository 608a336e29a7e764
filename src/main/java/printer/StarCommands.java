/*
 * Builds Star printer commands, each appended to a list the caller supplies; no helper keeps
 * state. Several settings are not encoded here but run through starLine on a fresh mode-2
 * PrinterCommandSet. That builder's whole output is appended as one entry, so the other Star modes
 * repeat line mode's bytes for those settings. Raster barcodes take a separate path: ZXing encodes
 * the symbol and it is drawn into a one-bit image, with the text beneath when requested. A fresh
 * mode-3 PrinterCommandSet then turns that image into raster lines, offset within the 576-dot
 * width.
 */
package printer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import imaging.MonoBitmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

import static printer.EscPosCommands.clamp;
import static printer.EscPosCommands.justification;

/**
 * Star command helpers of PrinterCommandSet: line mode (modes 2 and 4), StarPRNT (mode 5 and others) and raster mode
 * (mode 3). Each appends its command to the list it is given.
 */
final class StarCommands {
    /** The printable width of 80 mm paper, in dots: center and right place raster barcodes within it. */
    static final int PAPER_WIDTH_DOTS = 576;

    /** ZXing's symbology for each BarcodeType, in its order. */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.UPC_E, BarcodeFormat.UPC_A, BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13, BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR};

    private StarCommands() {
    }

    /** Appends, as one command, what Star line mode (PrinterCommandSet mode 2) writes for the job. */
    static void starLine(ArrayList<byte[]> list, Consumer<PrinterCommandSet> job) {
        // A new mode-2 builder is used for each call, so only this job's commands are copied. They
        // are added as one entry even when they hold several commands.
        PrinterCommandSet starLine = new PrinterCommandSet(2);
        job.accept(starLine);
        list.add(starLine.toByteArray());
    }

    /** ESC GS a n. */
    static void setAlignment(ArrayList<byte[]> list, int alignment) {
        // Star prefixes this command with ESC GS, but the n byte uses the same mapping as ESC/POS.
        list.add(new byte[]{27, 29, 97, justification(alignment)});
    }

    /** Character spacing as mode 2 writes it. */
    static void setCharacterSpacing(ArrayList<byte[]> list, int spacing) {
        starLine(list, starLine -> starLine.setCharacterSpacing(spacing));
    }

    /** ESC E selects, ESC F cancels emphasized printing. */
    static void setEmphasis(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, (byte) (enabled ? 69 : 70)});
    }

    /** ESC GS t n, with mode 2's code page table. */
    static void setCodePage(ArrayList<byte[]> list, CodePage codePage) {
        starLine(list, starLine -> starLine.setCodePage(codePage));
    }

    /** ESC d n; n 0 full cut, 1 partial cut, 2 feed and full cut, 3 feed and partial cut, as CutType orders them. */
    static void cut(ArrayList<byte[]> list, CutType cutType) {
        // The byte is CutType's raw ordinal, so reordering the enum changes the bytes sent.
        list.add(new byte[]{27, 100, (byte) cutType.ordinal()});
    }

    /** BEL drives drawer 1, SUB drawer 2. */
    static void openCashDrawer(ArrayList<byte[]> list, CashDrawerPin cashDrawerPin) {
        list.add(new byte[]{(byte) (cashDrawerPin == CashDrawerPin.No1 ? 7 : 26)});
    }

    /**
     * ESC b n1 n2 n3 n4 data RS. n1 the type in BarcodeType's order; n2 2 with the characters under the bars,
     * 1 without (both feed after); n3 the mode, ModeN and ExtModeN as N; n4 the height in dots.
     */
    static void printBarcode(ArrayList<byte[]> list, byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height,
            boolean showText) {
        // The expression ordinal % 9 + 1 folds ExtModeN onto N: ExtMode7 has ordinal 15, and 15 %
        // 9 + 1 = 7. A height of 0 is sent as 1. The type byte is the raw ordinal, so UPCE sends
        // 0.
        list.add(new byte[]{27, 98, (byte) type.ordinal(), (byte) (showText ? 2 : 1), (byte) (barcodeMode.ordinal() % 9 + 1),
                (byte) clamp(height, 1, 255)});
        // The data has no length byte; RS (30) ends it. The caller's array is stored by reference,
        // so changing it before toByteArray changes the output.
        list.add(data);
        list.add(new byte[]{30});
    }

    /** Page end: 1 ESC GS P 6 prints the page, 2 ESC GS P 7 prints it and leaves page mode, else FF. */
    static void endPage(ArrayList<byte[]> list, int pageEnd) {
        // Any kind other than 1 or 2, including 0 and 3, falls through to form feed.
        switch (pageEnd) {
            case 1:
                list.add(new byte[]{27, 29, 80, 54});
                return;
            case 2:
                list.add(new byte[]{27, 29, 80, 55});
                return;
            default:
                list.add(new byte[]{12});
        }
    }

    /** Stored logo: ESC FS p n m, m the CharacterSize ordinal. */
    static void printStoredImage(ArrayList<byte[]> list, CharacterSize characterSize, int index) {
        // An index of 0 is sent as 1. The size byte is the ordinal, from 0 to 3.
        list.add(new byte[]{27, 28, 112, (byte) clamp(index, 1, 255), (byte) characterSize.ordinal()});
    }

    /** ESC a n, feed n lines (n up to 127). */
    static void feedLines(ArrayList<byte[]> list, int lines) {
        // Counts above 127 are sent as 127, and negative counts as 0.
        list.add(new byte[]{27, 97, (byte) clamp(lines, 0, 127)});
    }

    /** Character scale as mode 2 writes it. */
    static void setCharacterScale(ArrayList<byte[]> list, int widthScale, int heightScale) {
        starLine(list, starLine -> starLine.setCharacterScale(widthScale, heightScale));
    }

    /** ESC z n, n 0 for 3 mm (24 dots), 1 for 4 mm (32 dots). */
    static void setLineSpacing(ArrayList<byte[]> list, LineSpacing lineSpacing) {
        // Only the two fixed steps exist here. Any other dot amount goes through
        // setLineSpacingDots.
        list.add(new byte[]{27, 122, (byte) (lineSpacing == LineSpacing.Dot24 ? 0 : 1)});
    }

    /** ESC 4 selects, ESC 5 cancels white/black reverse. */
    static void setReverse(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, (byte) (enabled ? 52 : 53)});
    }

    /** Line spacing in dots as mode 2 writes it. */
    static void setLineSpacingDots(ArrayList<byte[]> list, int dots) {
        starLine(list, starLine -> starLine.setLineSpacingDots(dots));
    }

    /** Font as mode 2 writes it. */
    static void setFont(ArrayList<byte[]> list, FontType fontType) {
        starLine(list, starLine -> starLine.setFont(fontType));
    }

    /** ESC R n, n the CountryCode ordinal, 64 for Legal. */
    static void setCountryCode(ArrayList<byte[]> list, CountryCode countryCode) {
        // Legal's ordinal is 15 but it is sent as 64. Every other code sends its position, so USA
        // sends 0.
        list.add(new byte[]{27, 82, (byte) (countryCode == CountryCode.Legal ? 64 : countryCode.ordinal())});
    }

    /** ESC - n. */
    static void setUnderline(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, 45, (byte) (enabled ? 1 : 0)});
    }

    /** Tab stops as mode 2 writes them. */
    static void setTabPositions(ArrayList<byte[]> list, int[] positions) {
        starLine(list, starLine -> starLine.setTabPositions(positions));
    }

    /** ESC I n, feed n dots. */
    static void feedDots(ArrayList<byte[]> list, int dots) {
        // n is a single byte, so the count is held to 0..255.
        list.add(new byte[]{27, 73, (byte) clamp(dots, 0, 255)});
    }

    /** Raster mode: ESC * r Y n NUL, n in three ASCII digits, as mode 3's printImage writes it. */
    static void feedRasterDots(ArrayList<byte[]> list, int dots) {
        // The amount is sent as three ASCII digits, so it must stay below 1000, and clamping to
        // 255 guarantees that. For example, 40 is sent as 48, 52, 48 and 255 as 50, 53, 53, each
        // followed by NUL.
        int amount = clamp(dots, 0, 255);
        list.add(new byte[]{27, 42, 114, 89, (byte) (amount / 100 + 48), (byte) (amount / 10 % 10 + 48),
                (byte) (amount % 10 + 48), 0});
    }

    /**
     * Raster mode: the barcode drawn as a picture and appended as mode 3's raster lines, with the data as text
     * under the bars when showText is set. Alignment 2 centers it, 3 right-aligns it on the paper width. Data that
     * the symbology rejects appends nothing.
     */
    static void printRasterBarcode(ArrayList<byte[]> list, byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height,
            boolean showText, int alignment) {
        // ISO-8859-1 maps each byte to the char with the same value, so no byte is lost or merged.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        // A leading "{" followed by A, B or C (123, then 65 to 67) is dropped before encoding, so
        // "{B12345678" is encoded as "12345678". Only this first prefix is removed.
        if (type == BarcodeType.Code128 && data.length > 1 && data[0] == 123 && data[1] >= 65 && data[1] <= 67) {
            text = text.substring(2);
        }
        BitMatrix bars;
        try {
            // Width 0 and height 1 ask for the writer's minimum size, one column per module. A
            // margin of 0 removes the quiet zone, so column 0 is the first module.
            bars = new MultiFormatWriter().encode(text, FORMATS[type.ordinal()], 0, 1, Map.of(EncodeHintType.MARGIN, 0));
        } catch (WriterException | IllegalArgumentException rejected) {
            return;
        }
        int ordinal = barcodeMode.ordinal();
        // Plain modes cycle through module widths 2, 3 and 4, so Mode2 (ordinal 1) gives 3 dots
        // and Mode4 (ordinal 3) gives 2. Extended modes use ordinal - 8, from 1 dot for ExtMode1
        // to 9 for ExtMode9.
        int module = ordinal < 9 ? ordinal % 3 + 2 : ordinal - 8;
        int barHeight = clamp(height, 1, 255);
        int width = bars.getWidth() * module;
        // A throwaway 1-by-1 image supplies the default font's metrics, so the text band can be
        // sized before the real image exists.
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY).createGraphics().getFontMetrics();
        // Two blank rows separate the bars from the text. Without showText the image is exactly
        // the bar height.
        int textHeight = showText ? 2 + metrics.getHeight() : 0;
        BufferedImage image = new BufferedImage(width, barHeight + textHeight, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        // A new binary image starts as pixel index 0, which is black, so it is painted white
        // before the bars are drawn.
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                // Each dark module becomes a rectangle module dots wide and barHeight tall.
                graphics.fillRect(x * module, 0, module, barHeight);
            }
        }
        if (showText) {
            // The text is centered under the bars. Text wider than the symbol gets a negative x,
            // and its edges are clipped.
            graphics.drawString(text, (width - metrics.stringWidth(text)) / 2, barHeight + 2 + metrics.getAscent());
        }
        graphics.dispose();
        // A JAN13 symbol in Mode2 is 95 modules × 3 dots = 285 dots wide. Centering then gives
        // (576 - 285) / 2 = 145, and right alignment gives 291.
        int offset = alignment == 2 ? (PAPER_WIDTH_DOTS - width) / 2 : alignment == 3 ? PAPER_WIDTH_DOTS - width : 0;
        PrinterCommandSet raster = new PrinterCommandSet(3);
        raster.printImage(new MonoBitmap(image), offset, false, false);
        list.add(raster.toByteArray());
    }
}

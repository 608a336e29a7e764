package com.google.crypto.tink.shaded.protobuf;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import imaging.MonoBitmap;
import printer.BarcodeMode;
import printer.BarcodeType;
import printer.CashDrawerPin;
import printer.CharacterSize;
import printer.CodePage;
import printer.CutType;
import printer.PrinterCommandSet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Command helpers of PrinterCommandSet: alignment, spacing, emphasis, code page, cut, drawer, barcodes,
 * page end and stored images. Each appends its command to the list it is given.
 */
public final class p0_2 {
    /** The printable width of 80 mm paper, in dots: center and right place raster barcodes within it. */
    static final int PAPER_WIDTH_DOTS = 576;

    /** ZXing's symbology for each BarcodeType, in its order. */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.UPC_E, BarcodeFormat.UPC_A, BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13, BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR};

    private p0_2() {
    }

    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Alignment 1 left, 2 center, 3 right as the command's n: 0, 1, 2 (left for any other value). */
    static byte justification(int alignment) {
        return (byte) (alignment == 2 || alignment == 3 ? alignment - 1 : 0);
    }

    /** Appends, as one command, what Star line mode (PrinterCommandSet mode 2) writes for the job. */
    static void starLine(ArrayList<byte[]> list, Consumer<PrinterCommandSet> job) {
        PrinterCommandSet starLine = new PrinterCommandSet(2);
        job.accept(starLine);
        list.add(starLine.toByteArray());
    }

    /** ESC/POS: ESC a n. */
    public static void g(ArrayList<byte[]> list, int alignment) {
        list.add(new byte[]{27, 97, justification(alignment)});
    }

    /** ESC/POS: ESC SP n, right-side character spacing in dots. */
    public static void i(ArrayList<byte[]> list, int spacing) {
        list.add(new byte[]{27, 32, (byte) clamp(spacing, 0, 255)});
    }

    /** ESC/POS: ESC E n. */
    public static void j(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, 69, (byte) (enabled ? 1 : 0)});
    }

    /** Star: ESC GS a n. */
    public static void q(ArrayList<byte[]> list, int alignment) {
        list.add(new byte[]{27, 29, 97, justification(alignment)});
    }

    /** Star: character spacing as mode 2 writes it. */
    public static void r(ArrayList<byte[]> list, int spacing) {
        starLine(list, starLine -> starLine.setCharacterSpacing(spacing));
    }

    /** Star: ESC E selects, ESC F cancels emphasized printing. */
    public static void s(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, (byte) (enabled ? 69 : 70)});
    }

    /** Star: ESC GS t n, with mode 2's code page table. */
    public static void w(ArrayList<byte[]> list, CodePage codePage) {
        starLine(list, starLine -> starLine.setCodePage(codePage));
    }

    /** Star: ESC d n; n 0 full cut, 1 partial cut, 2 feed and full cut, 3 feed and partial cut, as CutType orders them. */
    public static void x(ArrayList<byte[]> list, CutType cutType) {
        list.add(new byte[]{27, 100, (byte) cutType.ordinal()});
    }

    /** Star: BEL drives drawer 1, SUB drawer 2. */
    public static void z(ArrayList<byte[]> list, CashDrawerPin cashDrawerPin) {
        list.add(new byte[]{(byte) (cashDrawerPin == CashDrawerPin.No1 ? 7 : 26)});
    }

    /**
     * Star: ESC b n1 n2 n3 n4 data RS. n1 the type in BarcodeType's order; n2 2 with the characters under the bars,
     * 1 without (both feed after); n3 the mode, ModeN and ExtModeN as N; n4 the height in dots.
     */
    public static void A(ArrayList<byte[]> list, byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText) {
        list.add(new byte[]{27, 98, (byte) type.ordinal(), (byte) (showText ? 2 : 1), (byte) (barcodeMode.ordinal() % 9 + 1),
                (byte) clamp(height, 1, 255)});
        list.add(data);
        list.add(new byte[]{30});
    }

    /** Star line mode page end: 1 ESC GS P 6 prints the page, 2 ESC GS P 7 prints it and leaves page mode, else FF. */
    public static void v(ArrayList<byte[]> list, int pageEnd) {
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

    /** StarPRNT page end: the same commands as Star line mode. */
    public static void P(ArrayList<byte[]> list, int pageEnd) {
        v(list, pageEnd);
    }

    /** Star line mode stored logo: ESC FS p n m, m the CharacterSize ordinal. */
    public static void y(ArrayList<byte[]> list, CharacterSize characterSize, int index) {
        list.add(new byte[]{27, 28, 112, (byte) clamp(index, 1, 255), (byte) characterSize.ordinal()});
    }

    /** StarPRNT stored logo: the same command as Star line mode. */
    public static void Q(ArrayList<byte[]> list, CharacterSize characterSize, int index) {
        y(list, characterSize, index);
    }

    /**
     * Star raster mode: the barcode drawn as a picture and appended as mode 3's raster lines, with the data as text
     * under the bars when showText is set. Alignment 2 centers it, 3 right-aligns it on the paper width. Data that
     * the symbology rejects appends nothing.
     */
    public static void k(ArrayList<byte[]> list, byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText,
            int alignment) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (type == BarcodeType.Code128 && data.length > 1 && data[0] == 123 && data[1] >= 65 && data[1] <= 67) {
            text = text.substring(2);
        }
        BitMatrix bars;
        try {
            bars = new MultiFormatWriter().encode(text, FORMATS[type.ordinal()], 0, 1, Map.of(EncodeHintType.MARGIN, 0));
        } catch (WriterException | IllegalArgumentException rejected) {
            return;
        }
        int ordinal = barcodeMode.ordinal();
        int module = ordinal < 9 ? ordinal % 3 + 2 : ordinal - 8;
        int barHeight = clamp(height, 1, 255);
        int width = bars.getWidth() * module;
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY).createGraphics().getFontMetrics();
        int textHeight = showText ? 2 + metrics.getHeight() : 0;
        BufferedImage image = new BufferedImage(width, barHeight + textHeight, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                graphics.fillRect(x * module, 0, module, barHeight);
            }
        }
        if (showText) {
            graphics.drawString(text, (width - metrics.stringWidth(text)) / 2, barHeight + 2 + metrics.getAscent());
        }
        graphics.dispose();
        int offset = alignment == 2 ? (PAPER_WIDTH_DOTS - width) / 2 : alignment == 3 ? PAPER_WIDTH_DOTS - width : 0;
        PrinterCommandSet raster = new PrinterCommandSet(3);
        raster.printImage(new MonoBitmap(image), offset, false, false);
        list.add(raster.toByteArray());
    }
}

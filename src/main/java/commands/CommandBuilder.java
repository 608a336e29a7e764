/*
 * Accumulates printer commands as separate byte arrays in call order and joins them on request.
 * Subclasses implement the abstract operations, and each one appends one or more arrays to the
 * shared commands list. toByteArray concatenates those arrays with no separators, so the final
 * stream is exactly the calls' outputs in sequence. Receipt calls initialize first and finish last
 * before taking the bytes.
 */
package commands;

import imaging.MonoBitmap;
import printer.BarcodeMode;
import printer.BarcodeType;
import printer.CashDrawerPin;
import printer.CharacterSize;
import printer.CodePage;
import printer.CountryCode;
import printer.CutType;
import printer.FontType;
import printer.LineSpacing;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Collects printer commands, one {@code byte[]} each, in the order they are asked for.
 */
public abstract class CommandBuilder {
    /**
     * Subclasses append to this list, and its order is the output order. Each entry is written
     * whole, so an empty array adds no bytes.
     */
    protected final ArrayList<byte[]> commands = new ArrayList<>();

    /** Returns every command appended so far, joined into the byte stream that goes to the printer. */
    public final byte[] toByteArray() {
        // The list is not cleared here. A second call returns the same bytes plus anything
        // appended in between.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] command : commands) {
            out.writeBytes(command);
        }
        return out.toByteArray();
    }

    public abstract void initialize();

    public abstract void finish();

    public abstract void addBytes(byte[] data);

    public abstract void printImage(MonoBitmap bitmap, int offset, boolean forceOffset, boolean trimRight);

    public abstract void printBarcode(byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText);

    /**
     * In mode 0 the alignment is written as ESC a before the barcode. In mode 3 it positions a
     * drawn barcode on the paper width.
     */
    public abstract void printAlignedBarcode(byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText, int alignment);

    public abstract void printStoredImage(CharacterSize characterSize, int index);

    /**
     * Alignment ints follow one convention in both command families: 1 is left, 2 is center, 3 is
     * right, and any other value is treated as left.
     */
    public abstract void setAlignment(int alignment);

    public abstract void setLineSpacing(LineSpacing lineSpacing);

    public abstract void setLineSpacingDots(int dots);

    public abstract void setCharacterSpacing(int spacing);

    public abstract void setCharacterScale(int widthScale, int heightScale);

    public abstract void setCodePage(CodePage codePage);

    public abstract void setCountryCode(CountryCode countryCode);

    public abstract void setEmphasis(boolean enabled);

    public abstract void setUnderline(boolean enabled);

    public abstract void setReverse(boolean enabled);

    public abstract void setFont(FontType fontType);

    public abstract void setTabPositions(int[] positions);

    public abstract void feedLines(int lines);

    public abstract void feedDots(int dots);

    public abstract void cut(CutType cutType);

    public abstract void openCashDrawer(CashDrawerPin cashDrawerPin);

    public abstract void endPage(int pageEnd);
}

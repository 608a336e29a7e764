/*
 * Turns printing requests into byte arrays appended to the inherited commands list, with the byte
 * layout chosen by the integer mode fixed at construction. The requests cover alignment, fonts,
 * feeds, cuts, code pages, barcodes and monochrome bitmaps. Every public method switches on mode.
 * Some cases build the bytes inline from lookup tables and clamped values, others pass the same
 * list to static helpers on EscPosCommands or StarCommands, and some append nothing. Nothing is
 * sent from here, so the order of calls is the order of bytes in the list. Bitmaps are packed
 * eight dots per byte, blank rows become feed commands, and right-hand blank bytes can be trimmed
 * or the data compressed.
 */
package printer;

import commands.CommandBuilder;
import enums.EnumOrdinals;
import imaging.MonoBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Appends printer command bytes to the inherited command list, in the dialect selected by {@link #mode}.
 */
public final class PrinterCommandSet extends CommandBuilder {
    /**
     * Chooses the byte layout for every public method. Values 0 to 5 have their own switch cases
     * in each method, and any other value takes that method's default branch. Because the field is
     * final, one instance produces one layout for its whole life.
     */
    public final int mode;

    /**
     * The mode is stored as given, with no range check, so an unexpected value routes through the
     * default case of each method rather than failing here.
     */
    public PrinterCommandSet(int mode) {
        super();
        this.mode = mode;
    }

    private final void writeBytes(byte[] data) {
    }

    private final void writeAlignment(int alignment) {
    }

    private final void writeSpacing(LineSpacing lineSpacing) {
    }

    private final void writeBarcode(byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText) {
    }

    private final void writePageEnd(int pageEnd) {
    }

    private final void writeCharacterSpacing(int spacing) {
    }

    private final void writeCodePage(CodePage codePage) {
    }

    private final void writeEmphasis(boolean enabled) {
    }

    private final void writeFont(FontType fontType) {
    }

    private final void writeFontStyle(FontType fontType) {
    }

    private final void writeTabPositions(int[] positions) {
    }

    private final void writeTabStops(int[] positions) {
    }

    private final void writeCountryCode(CountryCode countryCode) {
    }

    private final void writeReverse(boolean enabled) {
    }

    private final void writeFeedLines(int lines) {
    }

    private final void writeLineSpacingDots(int dots) {
    }

    private final void writeStoredImage(CharacterSize characterSize, int index) {
    }

    private final void writeCharacterScale(int widthScale, int heightScale) {
    }

    private final void writeCashDrawer(CashDrawerPin cashDrawerPin) {
    }

    private final void writeUnderline(boolean enabled) {
    }

    private final void writeNewLine() {
    }

    private final void writeReset() {
    }

    private final void writeFlush() {
    }

    private final void writeEnd() {
    }

    private final void writeInitialize() {
    }

    private final void writeFinish() {
    }

    /**
     * Only mode 3 appends a closing sequence here. Modes 0 to 2 break out of the switch and every
     * other mode returns from the default case, so for them finishing adds no bytes to the list.
     */
    @Override
    public final void finish() {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                {
                    commands.add(new byte[]{27, 42, 114, 66});
                    break;
                }
            default:
                return;
        }
    }

    /**
     * Appends the commands that print the bitmap, starting {@code offset} dots from the left.
     * Blank rows are collected and emitted as feeds.
     */
    @Override
    public final void printImage(MonoBitmap bitmap, int offset, boolean forceOffset, boolean trimRight) {
        // Starts at the 1024 ceiling, so an offset above 1024 leaves it there: offset 1500 gives
        // 1024, while offset 40 gives 40. Modes 0, 1, 4, 5 and the default read this value. Modes
        // 2 and 3 clamp offset itself instead.
        int clampedOffset = 1024;
        switch (mode) {
            case 0:
                {
                    // Local alias of the inherited list. Every command for this image is appended
                    // to it in print order, so the feeds, position commands and raster blocks
                    // interleave exactly as they are added below.
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    // Width is capped at 1024 dots, and any pixels to the right of that are not
                    // read. Height is not capped, since rows are emitted block by block.
                    if (width > 1024) {
                        width = 1024;
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset <= 1024) {
                        clampedOffset = offset;
                    }
                    // Counts blank pixel rows that have not been sent yet. They are flushed as
                    // feed commands just before the next printed block, or after the loop. A run
                    // of empty rows therefore costs a few feed commands instead of zero-filled
                    // raster data.
                    int skippedRows = 0;
                    // Each pass builds one block of up to 8 rows starting at row. After a block is
                    // sent, row is moved to the block's last consumed row, so the loop's row++
                    // lands on the first row not yet handled.
                    for (int row = 0; row < height; row++) {
                        // Bytes per row, rounded up to whole bytes: width 20 gives (20 + 7) / 8 =
                        // 3, and the last 4 bits of each row are padding.
                        int bytesPerLine = (width + 7) / 8;
                        // Room for an 8-byte header plus 8 full rows. The row count in bytes 6 and
                        // 7 starts at 8 and is rewritten once the real number of kept rows is
                        // known.
                        byte[] block = new byte[bytesPerLine * 8 + 8];
                        block[0] = 29;
                        block[1] = 118;
                        block[2] = 48;
                        block[3] = 0;
                        // Bytes per row are stored as a little-endian 16-bit count, low byte
                        // first: 130 becomes 130, 0 and 300 becomes 44, 1.
                        block[4] = (byte) (bytesPerLine % 256);
                        block[5] = (byte) (bytesPerLine / 256);
                        block[6] = 8;
                        block[7] = 0;
                        // Rows left in the bitmap, capped at 8, so the last block of an image
                        // whose height is not a multiple of 8 takes only the rows that remain.
                        int lines = height - row;
                        if (lines >= 8) {
                            lines = 8;
                        }
                        int pos = 8;
                        // lastByte is the rightmost non-blank byte index over all rows of the
                        // block, and lineLastByte is the same for the current row only. -1 means
                        // no dark pixel has been seen.
                        int lastByte = -1;
                        int lineLastByte = -1;
                        for (int line = 0; line < lines; line++) {
                            int x = 0;
                            lineLastByte = -1;
                            // Packs eight horizontal pixels per byte, with the leftmost pixel in
                            // the highest bit. The last byte of a row also queries x positions
                            // past width, up to the next multiple of 8.
                            while (x < width) {
                                byte bits = 0;
                                for (int bit = 0; bit < 8; bit++) {
                                    bits <<= 1;
                                    if (bitmap.isDark(x + bit, row + line)) {
                                        bits |= 1;
                                    }
                                }
                                if (bits != 0) {
                                    // Converts the pixel column to a byte index within the row: x
                                    // = 24 gives byte 3.
                                    lineLastByte = x / 8;
                                    if (lastByte < lineLastByte) {
                                        lastByte = lineLastByte;
                                    }
                                }
                                block[pos] = bits;
                                x += 8;
                                pos++;
                            }
                            // A row with no dark pixels ends the block early. The row count drops
                            // to the rows already packed and pos steps back over the blank row's
                            // bytes, so the block carries only its leading non-blank rows.
                            if (lineLastByte == -1) {
                                lines = line;
                                pos -= bytesPerLine;
                                break;
                            }
                        }
                        // lastByte is still -1 only when the block's first row is blank, because a
                        // later blank row stops the loop after earlier rows have already set it.
                        // That case falls to the else branch, which counts one skipped row.
                        if (lastByte != -1) {
                            // Narrows every row in the block to the widest non-blank extent found
                            // in any of them, lastByte + 1 bytes, and rewrites the per-row byte
                            // count in the header. Nothing changes when the rows already end in a
                            // non-blank byte.
                            if (trimRight) {
                                int usedBytes = lastByte + 1;
                                if (usedBytes < bytesPerLine) {
                                    block[4] = (byte) (usedBytes % 256);
                                    block[5] = (byte) (usedBytes / 256);
                                    // lastByte now marks where the next compacted line goes
                                    lastByte += 9;
                                    // source walks the original row starts, beginning with the
                                    // second row at 8 + bytesPerLine, while the destination starts
                                    // at 8 + usedBytes. The first row stays in place. Example with
                                    // bytesPerLine 4 and usedBytes 2: row 1 moves from 12 to 10,
                                    // and row 2 from 16 to 12.
                                    int source = bytesPerLine + 8;
                                    for (int line = 1; line < lines; line++) {
                                        System.arraycopy(block, source, block, lastByte, usedBytes);
                                        lastByte += usedBytes;
                                        source += bytesPerLine;
                                    }
                                    // The new data length is usedBytes per row times the rows
                                    // kept, after the 8 header bytes: 2 bytes by 3 rows gives pos
                                    // 14.
                                    pos = usedBytes * lines + 8;
                                }
                            }
                            // Stores the real row count, which is below 8 for a final short block
                            // or for a block cut short by a blank row.
                            block[6] = (byte) (lines % 256);
                            block[7] = (byte) (lines / 256);
                            // Sends the pending blank rows before this block, at most 255 per feed
                            // command: 600 skipped rows give feeds of 255, 255 and 90.
                            while (skippedRows != 0) {
                                byte[] feed = {27, 74, (byte) 255};
                                if (skippedRows > 255) {
                                    skippedRows -= 255;
                                } else {
                                    feed[2] = (byte) skippedRows;
                                    skippedRows = 0;
                                }
                                list.add(feed);
                            }
                            // The horizontal position is sent before every printed block when it
                            // is nonzero or forceOffset is set, as low byte then high byte: 300
                            // becomes 44, 1.
                            if (clampedOffset != 0 || forceOffset) {
                                list.add(new byte[]{27, 36, (byte) (clampedOffset % 256), (byte) (clampedOffset / 256)});
                            }
                            // Only the used prefix of the buffer is sent, header included, so
                            // trimmed or shortened blocks carry no stale bytes.
                            list.add(Arrays.copyOfRange(block, 0, pos));
                            // lines-- followed by row += lines puts row on the block's last row.
                            // When the block stopped at a blank row, that row is counted as
                            // skipped and stepped over too, so it is neither printed nor read
                            // again.
                            lines--;
                            row += lines;
                            if (lineLastByte == -1) {
                                skippedRows++;
                                row++;
                            }
                        } else {
                            skippedRows++;
                        }
                    }
                    // Blank rows at the bottom of the image are still sent as feeds, so the paper
                    // advances the full image height even when the last rows are empty.
                    while (skippedRows != 0) {
                        byte[] feed = {27, 74, (byte) 255};
                        if (skippedRows > 255) {
                            skippedRows -= 255;
                        } else {
                            feed[2] = (byte) skippedRows;
                            skippedRows = 0;
                        }
                        list.add(feed);
                    }
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    if (width > 1024) {
                        width = 1024;
                    }
                    // Rounds the width up to whole bytes: width 20 becomes 27, and 27 / 8 * 8
                    // gives 24 dots.
                    width += 7;
                    int paddedWidth = width / 8 * 8;
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset <= 1024) {
                        clampedOffset = offset;
                    }
                    // One header command is sent before any band. It carries the clamped offset,
                    // two zero bytes, the padded width and the full bitmap height, each 16-bit
                    // value written low byte first.
                    list.add(new byte[]{27, 76, 27, 87, (byte) (clampedOffset % 256), (byte) (clampedOffset / 256), 0, 0,
                            (byte) (paddedWidth % 256), (byte) (paddedWidth / 256), (byte) (height % 256),
                            (byte) (height / 256)});
                    // Processes bands of up to 24 rows. Each band is packed at the full padded
                    // width, optionally compressed, and followed by its own data and closing
                    // commands. This mode does not read trimRight and does not skip blank rows.
                    for (int row = 0; row < height; row += 24) {
                        int bytesPerLine = paddedWidth / 8;
                        byte[] band = new byte[bytesPerLine * 24];
                        int lines = height - row;
                        if (lines >= 24) {
                            lines = 24;
                        }
                        int length = 0;
                        for (int line = 0; line < lines; line++) {
                            int y = row + line;
                            if (y < height) {
                                int x = 0;
                                // Eight pixels per byte, leftmost in the high bit. After the loop,
                                // length equals bytesPerLine times the band's row count.
                                while (x < paddedWidth) {
                                    byte bits = 0;
                                    for (int bit = 0; bit < 8; bit++) {
                                        bits <<= 1;
                                        if (bitmap.isDark(x + bit, y)) {
                                            bits |= 1;
                                        }
                                    }
                                    band[length] = bits;
                                    x += 8;
                                    length++;
                                }
                            }
                        }
                        // Run-length compression: 0xC0|n repeats the next byte, 0x80|n copies n literal bytes
                        ArrayList packed = new ArrayList<>();
                        // A run of equal bytes becomes a header with the count in its low six bits
                        // over 0xC0, followed by the value. Counts run from 2 to 58: five zero
                        // bytes become 0xC5, 0x00.
                        int remaining = length;
                        int index = 0;
                        while (remaining != 0) {
                            // A single leftover byte is written as a literal of length one: header
                            // -127, which is 0x81, then the byte.
                            if (remaining < 2) {
                                byte value = band[index];
                                packed.add(Byte.valueOf((byte) -127));
                                packed.add(Byte.valueOf(value));
                                index++;
                                remaining--;
                                continue;
                            }
                            byte value = band[index];
                            int next = index + 1;
                            if (value == band[next]) {
                                index += 2;
                                remaining -= 2;
                                int count = 2;
                                while (remaining > 0 && count < 58 && value == band[index]) {
                                    count++;
                                    index++;
                                    remaining--;
                                }
                                packed.add(Byte.valueOf((byte) (count | 0xc0)));
                                packed.add(Byte.valueOf(value));
                                continue;
                            }
                            remaining--;
                            int count = 1;
                            for (; remaining > 0 && count < 58; remaining--) {
                                if (remaining > 1) {
                                    byte following = band[next];
                                    break;
                                }
                                count++;
                                next++;
                            }
                            // A literal header is count over 0x80, followed by the count bytes
                            // copied from index onward. index then jumps to next, the first byte
                            // not yet written.
                            packed.add(Byte.valueOf((byte) (count | 0x80)));
                            byte[] literal = Arrays.copyOfRange(band, index, count + index);
                            for (byte literalByte : literal) {
                                packed.add(Byte.valueOf(literalByte));
                            }
                            index = next;
                        }
                        // If compression produced more bytes than the raw band, packed is dropped
                        // and the raw band is sent instead.
                        if (packed.size() > length) {
                            packed = null;
                        }
                        // With forceOffset a zero position command precedes each band. The clamped
                        // offset itself went out once, in the header before the loop.
                        if (forceOffset) {
                            byte zero = (byte) 0;
                            list.add(new byte[]{27, 36, zero, zero});
                        }
                        // bytesPerLine is at most 1024 / 8 = 128 because width is capped, so it
                        // fits in one unsigned byte.
                        byte lineBytes = (byte) bytesPerLine;
                        // The third byte of the band command tells compressed data (51) from raw
                        // data (52). Both forms carry the bytes per row and the band's row count.
                        if (packed != null) {
                            list.add(new byte[]{27, 88, 51, lineBytes, (byte) lines});
                            byte[] packedBytes = new byte[packed.size()];
                            for (int i = 0; i < packed.size(); i++) {
                                packedBytes[i] = (Byte) packed.get(i);
                            }
                            list.add(packedBytes);
                        } else {
                            list.add(new byte[]{27, 88, 52, lineBytes, (byte) lines});
                            list.add(Arrays.copyOf(band, length));
                        }
                        byte lineCount = (byte) lines;
                        // Each band is closed by a command carrying its row count, and a single 12
                        // byte follows the last band.
                        list.add(new byte[]{27, 88, 50, lineCount});
                    }
                    list.add(new byte[]{12});
                    return;
                }
            case 2:
                {
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    // This mode writes counts as single bytes, so width and offset are both capped
                    // at 255.
                    if (width > 255) {
                        width = 255;
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset > 255) {
                        offset = 255;
                    }
                    int skippedRows = 0;
                    // Column-major bands of 8 rows: each data byte holds 8 vertically stacked
                    // pixels of one column, with the top pixel in the high bit.
                    for (int row = 0; row < height; row += 8) {
                        // Four header bytes, with block[2] holding the column count, followed by
                        // one byte per column.
                        byte[] block = new byte[width + 4];
                        block[0] = 27;
                        block[1] = 75;
                        block[2] = (byte) width;
                        block[3] = 0;
                        int lines = height - row;
                        if (lines >= 8) {
                            lines = 8;
                        }
                        int pos = 4;
                        int x = 0;
                        int lastColumn = -1;
                        while (x < width) {
                            byte bits = 0;
                            // Only the rows that exist in this band are read, so a short final
                            // band never queries rows below the bitmap.
                            for (int bit = 0; bit < lines; bit++) {
                                bits <<= 1;
                                if (bitmap.isDark(x, row + bit)) {
                                    bits |= 1;
                                }
                            }
                            // In a short final band the packed bits are shifted up so the top
                            // pixel still sits in the high bit: 3 rows with bits 101 become
                            // 10100000.
                            if (lines < 8) {
                                bits <<= 8 - lines;
                            }
                            // lastColumn is the rightmost column with any dark pixel, or -1 if the
                            // band is empty.
                            if (bits != 0) {
                                lastColumn = x;
                            }
                            block[pos] = bits;
                            x++;
                            pos++;
                        }
                        // A band with no dark pixel is not sent. Instead 8 is added to
                        // skippedRows.
                        if (lastColumn != -1) {
                            if (trimRight) {
                                int usedColumns = lastColumn + 1;
                                // Trimming keeps columns 0 to lastColumn: lastColumn 99 gives 100
                                // columns and pos 104, which is the 4 header bytes plus the data.
                                if (usedColumns < width) {
                                    block[2] = (byte) usedColumns;
                                    pos = lastColumn + 5;
                                }
                            }
                            while (skippedRows != 0) {
                                byte[] feed = {27, 74, (byte) 255};
                                if (skippedRows > 255) {
                                    skippedRows -= 255;
                                } else {
                                    feed[2] = (byte) skippedRows;
                                    skippedRows = 0;
                                }
                                list.add(feed);
                            }
                            // Uses the offset clamped above. Because it is at most 255, the high
                            // byte written here is 0.
                            if (offset != 0 || forceOffset) {
                                list.add(new byte[]{27, 29, 65, (byte) (offset % 256), (byte) (offset / 256)});
                            }
                            list.add(Arrays.copyOfRange(block, 0, pos));
                            // Each printed band is followed by a feed of exactly its row count, so
                            // successive bands sit one band height apart.
                            list.add(new byte[]{27, 74, (byte) lines});
                        } else {
                            skippedRows += 8;
                        }
                    }
                    while (skippedRows != 0) {
                        byte[] feed = {27, 74, (byte) 255};
                        if (skippedRows > 255) {
                            skippedRows -= 255;
                        } else {
                            feed[2] = (byte) skippedRows;
                            skippedRows = 0;
                        }
                        list.add(feed);
                    }
                    return;
                }
            case 3:
                {
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    if (width > 1024) {
                        width = 1024;
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    // Offset is clamped to 0..1024, and width is shortened so offset plus width
                    // stays within 1024 dots: offset 100 with width 1000 leaves width 924.
                    if (offset > 1024) {
                        offset = 1024;
                    }
                    if (offset + width > 1024) {
                        width = 1024 - offset;
                    }
                    int skippedRows = 0;
                    // Emits one command per pixel row. The offset is encoded as leading zero bits
                    // inside the row data rather than as a separate position command.
                    for (int row = 0; row < height; row++) {
                        // The row length covers both offset and image: offset 100 plus width 900
                        // gives (1000 + 7) / 8 = 125 bytes.
                        int lineBytes = (offset + width + 7) / 8;
                        // Three header bytes: a fixed command byte, then the data byte count, low
                        // byte first.
                        byte[] line = new byte[lineBytes + 3];
                        line[0] = 98;
                        line[1] = (byte) (lineBytes % 256);
                        line[2] = (byte) (lineBytes / 256);
                        int padded = 0;
                        int pos = 3;
                        // Writes one zero byte per started 8 dots of offset: offset 12 writes 2
                        // bytes, so the image begins inside the second one.
                        while (padded < offset) {
                            line[pos] = 0;
                            padded += 8;
                            pos++;
                        }
                        // Example: with offset 12, shift is 4. The first 4 image pixels go into
                        // the low 4 bits of byte pos - 1, and whole bytes then start at image
                        // pixel 4.
                        int shift = offset % 8;
                        int column;
                        int lastByte;
                        if (shift != 0) {
                            // the first pixels fill the low bits of the last padding byte
                            column = 8 - shift;
                            int partial = pos - 1;
                            byte bits = 0;
                            for (int bit = 0; bit < column; bit++) {
                                bits <<= 1;
                                if (bitmap.isDark(bit, row)) {
                                    bits |= 1;
                                }
                            }
                            // lastByte holds an array index into line, counting the 3 header
                            // bytes, not a pixel position.
                            if (bits != 0) {
                                lastByte = partial;
                            } else {
                                lastByte = -1;
                            }
                            line[partial] = bits;
                        } else {
                            lastByte = -1;
                            column = 0;
                        }
                        // The remaining pixels are packed eight per byte from column onward.
                        // lastByte is updated to the array index of every non-zero byte, so it
                        // ends at the rightmost one.
                        while (column < width) {
                            byte bits = 0;
                            for (int bit = 0; bit < 8; bit++) {
                                bits <<= 1;
                                if (bitmap.isDark(column + bit, row)) {
                                    bits |= 1;
                                }
                            }
                            if (bits != 0) {
                                lastByte = pos;
                            }
                            line[pos] = bits;
                            column += 8;
                            pos++;
                        }
                        // A row with no dark pixels produces no output and only increments
                        // skippedRows.
                        if (lastByte != -1) {
                            // Cuts the row after its last non-zero byte. The data then runs from
                            // index 3 to lastByte, which is lastByte - 2 bytes: a last non-zero
                            // byte at index 10 gives a count of 8.
                            if (trimRight) {
                                pos = lastByte + 1;
                                lastByte -= 2;
                                line[1] = (byte) (lastByte % 256);
                                line[2] = (byte) (lastByte / 256);
                            }
                            // Pending blank rows become feed commands with the count written as
                            // three ASCII digits in bytes 4 to 6. The template already holds
                            // "100", so a full chunk of 100 goes out unchanged: 250 rows give 100,
                            // 100 and then 050.
                            while (skippedRows != 0) {
                                byte[] feed = {27, 42, 114, 89, 49, 48, 48, 0};
                                if (skippedRows >= 100) {
                                    skippedRows -= 100;
                                } else {
                                    feed[4] = (byte) (skippedRows / 100 + 48);
                                    int rest = skippedRows % 100;
                                    feed[5] = (byte) (rest / 10 + 48);
                                    feed[6] = (byte) (rest % 10 + 48);
                                    skippedRows = 0;
                                }
                                list.add(feed);
                            }
                            // Sends only the used bytes of the row, header included.
                            list.add(Arrays.copyOfRange(line, 0, pos));
                        } else {
                            skippedRows++;
                        }
                    }
                    while (skippedRows != 0) {
                        byte[] feed = {27, 42, 114, 89, 49, 48, 48, 0};
                        if (skippedRows >= 100) {
                            skippedRows -= 100;
                        } else {
                            feed[4] = (byte) (skippedRows / 100 + 48);
                            int rest = skippedRows % 100;
                            feed[5] = (byte) (rest / 10 + 48);
                            feed[6] = (byte) (rest % 10 + 48);
                            skippedRows = 0;
                        }
                        list.add(feed);
                    }
                    return;
                }
            case 4:
                {
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    if (width > 1024) {
                        width = 1024;
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset <= 1024) {
                        clampedOffset = offset;
                    }
                    int skippedRows = 0;
                    for (int row = 0; row < height; row++) {
                        // Three data bytes per column, enough for a 24-row band, after a 4-byte
                        // header whose column count is written low byte first.
                        byte[] block = new byte[width * 3 + 4];
                        block[0] = 27;
                        block[1] = 88;
                        block[2] = (byte) (width % 256);
                        block[3] = (byte) (width / 256);
                        // Bands here are up to 24 rows tall.
                        int lines = height - row;
                        if (lines >= 24) {
                            lines = 24;
                        }
                        // Scans the band's first row from the right for its last dark pixel. If
                        // that row is blank, the band is skipped as one row, so leading blank rows
                        // are consumed one at a time.
                        int lastColumn = width - 1;
                        while (true) {
                            if (lastColumn < 0) {
                                lastColumn = -1;
                                break;
                            }
                            if (bitmap.isDark(lastColumn, row)) {
                                break;
                            }
                            lastColumn--;
                        }
                        if (lastColumn == -1) {
                            skippedRows++;
                        } else {
                            int pos = 4;
                            // Column-major packing. For each column, byteCount = (lines + 7) / 8
                            // bytes of vertically stacked pixels are written, then pos moves to
                            // the next 3-byte slot.
                            for (int x = 0; x < width; x++) {
                                int byteCount = (lines + 7) / 8;
                                int part = 0;
                                while (part < byteCount) {
                                    int lastPart = byteCount - 1;
                                    int bitCount;
                                    // Sets the bit count of the last part from the band height: 20
                                    // rows give byteCount 3 and a last part of 20 - 16 = 4 bits,
                                    // while 24 rows give 8.
                                    if (part == lastPart && lines / 8 != 0) {
                                        bitCount = lines - lastPart * 8;
                                    } else {
                                        bitCount = 8;
                                    }
                                    byte bits = 0;
                                    for (int bit = 0; bit < bitCount; bit++) {
                                        bits <<= 1;
                                        // Reads rows downward from the band top, part 1 starting 8
                                        // rows below it, with the top pixel shifted into the
                                        // highest bit.
                                        if (bitmap.isDark(x, part * 8 + row + bit)) {
                                            bits |= 1;
                                        }
                                    }
                                    // Left-aligns a partial part so its top pixel lands in the
                                    // high bit: the 4 bits 1011 become 10110000.
                                    byte aligned = (byte) (bits << 8 - bitCount);
                                    // Widens lastColumn to the rightmost column with a dark pixel
                                    // in any row of the band, not just the first row.
                                    if (aligned != 0 && lastColumn < x) {
                                        lastColumn = x;
                                    }
                                    block[pos] = aligned;
                                    part++;
                                    pos++;
                                }
                                // Skips the unused bytes of the 3-byte slot: with byteCount 3
                                // nothing is skipped, and with byteCount 2 one zero byte stays in
                                // the slot.
                                pos += 3 - byteCount;
                            }
                            // The pre-increment turns lastColumn into a column count. Trimming
                            // rewrites the header count and cuts pos to the 4 header bytes plus 3
                            // bytes per kept column: 50 columns give pos 154.
                            if (trimRight && ++lastColumn < width) {
                                block[2] = (byte) (lastColumn % 256);
                                block[3] = (byte) (lastColumn / 256);
                                int dataLength = lastColumn * 3;
                                System.arraycopy(block, 4, block, 4, dataLength);
                                pos = dataLength + 4;
                            }
                            // Pending blank rows are flushed in chunks of at most 255 before the
                            // band, using this mode's feed command.
                            while (skippedRows != 0) {
                                byte[] feed = {27, 73, (byte) 255};
                                if (skippedRows > 255) {
                                    skippedRows -= 255;
                                } else {
                                    feed[2] = (byte) skippedRows;
                                    skippedRows = 0;
                                }
                                list.add(feed);
                            }
                            // The position command goes before each printed band, with the clamped
                            // offset written low byte first.
                            if (clampedOffset != 0 || forceOffset) {
                                list.add(new byte[]{27, 29, 65, (byte) (clampedOffset % 256), (byte) (clampedOffset / 256)});
                            }
                            list.add(Arrays.copyOfRange(block, 0, pos));
                            // Each printed band is followed by a feed of its row count, and row
                            // then moves to the band's last row. Unlike modes 0 and 5, blank rows
                            // inside a band are printed as part of it.
                            list.add(new byte[]{27, 73, (byte) lines});
                            lines--;
                            row += lines;
                        }
                    }
                    while (skippedRows != 0) {
                        byte[] feed = {27, 73, (byte) 255};
                        if (skippedRows > 255) {
                            skippedRows -= 255;
                        } else {
                            feed[2] = (byte) skippedRows;
                            skippedRows = 0;
                        }
                        list.add(feed);
                    }
                    return;
                }
            case 5:
                {
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    if (width > 1024) {
                        width = 1024;
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset <= 1024) {
                        clampedOffset = offset;
                    }
                    int skippedRows = 0;
                    for (int row = 0; row < height; row++) {
                        int bytesPerLine = (width + 7) / 8;
                        // Same row-major layout as mode 0, but with a 9-byte header: byte count at
                        // 4 and 5, row count at 6 and 7, and a zero at 8. The data therefore
                        // starts at index 9.
                        byte[] block = new byte[bytesPerLine * 8 + 9];
                        block[0] = 27;
                        block[1] = 29;
                        block[2] = 83;
                        block[3] = 1;
                        block[4] = (byte) (bytesPerLine % 256);
                        block[5] = (byte) (bytesPerLine / 256);
                        block[6] = 8;
                        block[7] = 0;
                        block[8] = 0;
                        int lines = height - row;
                        if (lines >= 8) {
                            lines = 8;
                        }
                        int pos = 9;
                        int lastByte = -1;
                        int lineLastByte = -1;
                        // Packs rows exactly as mode 0 does, ending the block at the first blank
                        // row and stepping pos back over that row's bytes.
                        for (int line = 0; line < lines; line++) {
                            lineLastByte = -1;
                            int x = 0;
                            while (x < width) {
                                byte bits = 0;
                                for (int bit = 0; bit < 8; bit++) {
                                    bits <<= 1;
                                    if (bitmap.isDark(x + bit, row + line)) {
                                        bits |= 1;
                                    }
                                }
                                if (bits != 0) {
                                    lineLastByte = x / 8;
                                    if (lastByte < lineLastByte) {
                                        lastByte = lineLastByte;
                                    }
                                }
                                block[pos] = bits;
                                x += 8;
                                pos++;
                            }
                            if (lineLastByte == -1) {
                                lines = line;
                                pos -= bytesPerLine;
                                break;
                            }
                        }
                        if (lastByte != -1) {
                            if (trimRight) {
                                int usedBytes = lastByte + 1;
                                if (usedBytes < bytesPerLine) {
                                    block[4] = (byte) (usedBytes % 256);
                                    block[5] = (byte) (usedBytes / 256);
                                    // lastByte now marks where the next compacted line goes
                                    lastByte += 10;
                                    // Same in-place compaction as mode 0, shifted by one header
                                    // byte: the destination starts at 9 + usedBytes and the source
                                    // at 9 + bytesPerLine.
                                    int source = bytesPerLine + 9;
                                    for (int line = 1; line < lines; line++) {
                                        System.arraycopy(block, source, block, lastByte, usedBytes);
                                        lastByte += usedBytes;
                                        source += bytesPerLine;
                                    }
                                    // Example: 3 kept rows of 2 bytes give pos 2 * 3 + 9 = 15.
                                    pos = usedBytes * lines + 9;
                                }
                            }
                            block[6] = (byte) (lines % 256);
                            block[7] = (byte) (lines / 256);
                            // Blank rows are flushed in chunks of at most 255, using the same feed
                            // command as mode 4.
                            while (skippedRows != 0) {
                                byte[] feed = {27, 73, (byte) 255};
                                if (255 < skippedRows) {
                                    skippedRows -= 255;
                                } else {
                                    feed[2] = (byte) skippedRows;
                                    skippedRows = 0;
                                }
                                list.add(feed);
                            }
                            // The position command goes before each block when the offset is
                            // nonzero or forced, with the same layout as in mode 4.
                            if (clampedOffset != 0 || forceOffset) {
                                list.add(new byte[]{27, 29, 65, (byte) (clampedOffset % 256), (byte) (clampedOffset / 256)});
                            }
                            list.add(Arrays.copyOfRange(block, 0, pos));
                            // Same row advance as mode 0: row lands on the block's last row, and a
                            // blank row that ended the block is counted and stepped over.
                            lines--;
                            row += lines;
                            if (lineLastByte == -1) {
                                skippedRows++;
                                row++;
                            }
                        } else {
                            skippedRows++;
                        }
                    }
                    while (skippedRows != 0) {
                        byte[] feed = {27, 73, (byte) 255};
                        if (255 < skippedRows) {
                            skippedRows -= 255;
                        } else {
                            feed[2] = (byte) skippedRows;
                            skippedRows = 0;
                        }
                        list.add(feed);
                    }
                    return;
                }
            default:
                {
                    ArrayList<byte[]> list = commands;
                    int width = bitmap.width;
                    int height = bitmap.height;
                    if (width > 1024) {
                        width = 1024;
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset <= 1024) {
                        clampedOffset = offset;
                    }
                    int skippedRows = 0;
                    for (int row = 0; row < height; row++) {
                        int bytesPerLine = (width + 7) / 8;
                        // Builds the same 9-byte-header blocks as mode 5. The difference is that
                        // each block may be sent compressed when that is shorter.
                        byte[] block = new byte[bytesPerLine * 8 + 9];
                        block[0] = 27;
                        block[1] = 29;
                        block[2] = 83;
                        block[3] = 1;
                        block[4] = (byte) (bytesPerLine % 256);
                        block[5] = (byte) (bytesPerLine / 256);
                        block[6] = 8;
                        block[7] = 0;
                        block[8] = 0;
                        int lines = height - row;
                        if (lines >= 8) {
                            lines = 8;
                        }
                        int pos = 9;
                        int lastByte = -1;
                        int lineLastByte = -1;
                        for (int line = 0; line < lines; line++) {
                            int x = 0;
                            lineLastByte = -1;
                            while (x < width) {
                                byte bits = 0;
                                for (int bit = 0; bit < 8; bit++) {
                                    bits <<= 1;
                                    if (bitmap.isDark(x + bit, row + line)) {
                                        bits |= 1;
                                    }
                                }
                                if (bits != 0) {
                                    lineLastByte = x / 8;
                                    if (lastByte < lineLastByte) {
                                        lastByte = lineLastByte;
                                    }
                                }
                                block[pos] = bits;
                                x += 8;
                                pos++;
                            }
                            if (lineLastByte == -1) {
                                lines = line;
                                pos -= bytesPerLine;
                                break;
                            }
                        }
                        if (lastByte != -1) {
                            if (trimRight) {
                                int usedBytes = lastByte + 1;
                                if (usedBytes < bytesPerLine) {
                                    block[4] = (byte) (usedBytes % 256);
                                    block[5] = (byte) (usedBytes / 256);
                                    // lastByte now marks where the next compacted line goes
                                    lastByte += 10;
                                    int source = bytesPerLine + 9;
                                    for (int line = 1; line < lines; line++) {
                                        System.arraycopy(block, source, block, lastByte, usedBytes);
                                        lastByte += usedBytes;
                                        source += bytesPerLine;
                                    }
                                    pos = usedBytes * lines + 9;
                                }
                            }
                            block[6] = (byte) (lines % 256);
                            block[7] = (byte) (lines / 256);
                            // PackBits-style compression of the raster data
                            ArrayList packed = new ArrayList<>();
                            // Compresses only the data after the 9-byte header. packed collects
                            // byte arrays, either a header and value pair or a header followed by
                            // a literal slice, and packedLength counts their total bytes.
                            int remaining = pos - 9;
                            int index = 9;
                            int packedLength = 0;
                            while (remaining != 0) {
                                // A single leftover byte becomes a literal run of one: header 0,
                                // then the byte.
                                if (remaining < 2) {
                                    packed.add(new byte[]{0, block[index]});
                                    packedLength += 2;
                                    index++;
                                    remaining--;
                                    continue;
                                }
                                byte value = block[index];
                                int next = index + 1;
                                // Two equal bytes start a repeat run of 2 to 128 copies. Its
                                // header is 1 - count, a negative byte: 3 copies give -2 and 128
                                // give -127.
                                if (value == block[next]) {
                                    index += 2;
                                    remaining -= 2;
                                    int count = 2;
                                    while (remaining != 0 && count < 128 && value == block[index]) {
                                        count++;
                                        index++;
                                        remaining--;
                                    }
                                    byte header = (byte) (1 - count);
                                    packed.add(new byte[]{header, value});
                                    packedLength += 2;
                                    continue;
                                }
                                remaining--;
                                int count = 1;
                                // A literal run grows while the next two bytes differ, or while
                                // only one byte remains, up to 128 bytes. Its header is count - 1.
                                // Example: A B C C packs as 1, A, B, then -1, C.
                                while (remaining != 0 && count < 128 && (1 >= remaining || block[next] != block[next + 1])) {
                                    count++;
                                    next++;
                                    remaining--;
                                }
                                byte header = (byte) (count - 1);
                                packed.add(new byte[]{header});
                                packed.add(Arrays.copyOfRange(block, index, index + count));
                                // The extra count adds the literal's header byte to packedLength.
                                count++;
                                packedLength += count;
                                index = next;
                            }
                            while (skippedRows != 0) {
                                byte[] feed = {27, 73, (byte) 255};
                                if (255 < skippedRows) {
                                    skippedRows -= 255;
                                } else {
                                    feed[2] = (byte) skippedRows;
                                    skippedRows = 0;
                                }
                                list.add(feed);
                            }
                            if (clampedOffset != 0 || forceOffset) {
                                list.add(new byte[]{27, 29, 65, (byte) (clampedOffset % 256), (byte) (clampedOffset / 256)});
                            }
                            // Raw data is kept unless compression saves space. pos is 9 header
                            // bytes plus the raw data, and the compressed form costs packedLength
                            // plus a 13-byte preamble. Example: pos 809 against packedLength 200
                            // gives 809 >= 213, so the compressed form is sent.
                            if (pos < packedLength + 13) {
                                list.add(Arrays.copyOfRange(block, 0, pos));
                            } else {
                                // The compressed form is a 4-byte command, then bytes 4 to 7 of
                                // the raw header (bytes per row and row count), then the
                                // compressed length low byte first with three zero bytes, then
                                // every packed piece in order.
                                list.add(new byte[]{27, 29, 83, 2});
                                list.add(Arrays.copyOfRange(block, 4, 8));
                                list.add(new byte[]{(byte) (packedLength % 256), (byte) (packedLength / 256), 0, 0, 0});
                                list.addAll(packed);
                            }
                            // Same row advance as mode 0, written as a single step.
                            row += lines - 1;
                            if (lineLastByte == -1) {
                                skippedRows++;
                                row++;
                            }
                        } else {
                            skippedRows++;
                        }
                    }
                    while (skippedRows != 0) {
                        byte[] feed = {27, 73, (byte) 255};
                        if (255 < skippedRows) {
                            skippedRows -= 255;
                        } else {
                            feed[2] = (byte) skippedRows;
                            skippedRows = 0;
                        }
                        list.add(feed);
                    }
                    return;
                }
        }
    }

    @Override
    public final void addBytes(byte[] data) {
        // Every mode except 3 appends data as one unchanged entry, and mode 3 drops it. The array
        // is stored by reference, so changing it after this call changes what the list holds.
        switch (mode) {
            case 0:
                {
                    commands.add(data);
                    return;
                }
            case 1:
                {
                    commands.add(data);
                    return;
                }
            case 2:
                {
                    commands.add(data);
                    return;
                }
            case 3:
                break;
            case 4:
                {
                    commands.add(data);
                    break;
                }
            case 5:
                {
                    commands.add(data);
                    return;
                }
            default:
                {
                    commands.add(data);
                    return;
                }
        }
    }

    @Override
    public final void setAlignment(int alignment) {
        // Modes 0 and 1 use EscPosCommands, mode 3 appends nothing, and the remaining modes use
        // StarCommands. The alignment value is passed on without checks.
        switch (mode) {
            case 0:
                EscPosCommands.setAlignment(commands, alignment);
                return;
            case 1:
                EscPosCommands.setAlignment(commands, alignment);
                return;
            case 2:
                StarCommands.setAlignment(commands, alignment);
                return;
            case 3:
                break;
            case 4:
                StarCommands.setAlignment(commands, alignment);
                break;
            case 5:
                StarCommands.setAlignment(commands, alignment);
                return;
            default:
                StarCommands.setAlignment(commands, alignment);
                return;
        }
    }

    @Override
    public final void setLineSpacing(LineSpacing lineSpacing) {
        // Routed the same way as setAlignment: EscPosCommands for modes 0 and 1, nothing for mode
        // 3, and StarCommands otherwise.
        switch (mode) {
            case 0:
                EscPosCommands.setLineSpacing(commands, lineSpacing);
                return;
            case 1:
                EscPosCommands.setLineSpacing(commands, lineSpacing);
                return;
            case 2:
                StarCommands.setLineSpacing(commands, lineSpacing);
                return;
            case 3:
                break;
            case 4:
                StarCommands.setLineSpacing(commands, lineSpacing);
                break;
            case 5:
                StarCommands.setLineSpacing(commands, lineSpacing);
                return;
            default:
                StarCommands.setLineSpacing(commands, lineSpacing);
                return;
        }
    }

    @Override
    public final void printBarcode(byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText) {
        // Upper bound for the one-byte barcode height in modes 0 and 1.
        int maxValue = 255;
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // The lookup tables are rebuilt on every call. A barcode type, mode or flag
                    // missing from a table makes get return null, and the Byte unboxing then
                    // throws NullPointerException before anything is appended.
                    HashMap types = new HashMap<>();
                    types.put(BarcodeType.UPCE, (byte) 66);
                    types.put(BarcodeType.UPCA, (byte) 65);
                    types.put(BarcodeType.JAN8, (byte) 68);
                    types.put(BarcodeType.JAN13, (byte) 67);
                    types.put(BarcodeType.Code39, (byte) 69);
                    types.put(BarcodeType.ITF, (byte) 70);
                    types.put(BarcodeType.Code128, (byte) 73);
                    types.put(BarcodeType.Code93, (byte) 72);
                    types.put(BarcodeType.NW7, (byte) 71);
                    // Maps each barcode mode to the width byte. Mode1, Mode4 and Mode7 share 2,
                    // and in this mode ExtMode7 to ExtMode9 all map to 1.
                    HashMap widths = new HashMap<>();
                    widths.put(BarcodeMode.Mode1, (byte) 2);
                    widths.put(BarcodeMode.Mode2, (byte) 3);
                    widths.put(BarcodeMode.Mode3, (byte) 4);
                    widths.put(BarcodeMode.Mode4, (byte) 2);
                    widths.put(BarcodeMode.Mode5, (byte) 3);
                    widths.put(BarcodeMode.Mode6, (byte) 4);
                    widths.put(BarcodeMode.Mode7, (byte) 2);
                    widths.put(BarcodeMode.Mode8, (byte) 3);
                    widths.put(BarcodeMode.Mode9, (byte) 4);
                    widths.put(BarcodeMode.ExtMode1, (byte) 1);
                    widths.put(BarcodeMode.ExtMode2, (byte) 2);
                    widths.put(BarcodeMode.ExtMode3, (byte) 3);
                    widths.put(BarcodeMode.ExtMode4, (byte) 4);
                    widths.put(BarcodeMode.ExtMode5, (byte) 5);
                    widths.put(BarcodeMode.ExtMode6, (byte) 6);
                    widths.put(BarcodeMode.ExtMode7, (byte) 1);
                    widths.put(BarcodeMode.ExtMode8, (byte) 1);
                    widths.put(BarcodeMode.ExtMode9, (byte) 1);
                    HashMap textPositions = new HashMap<>();
                    textPositions.put(Boolean.FALSE, (byte) 48);
                    textPositions.put(Boolean.TRUE, (byte) 50);
                    // Height travels as one byte, so it is clamped to 1..255: 0 becomes 1 and 400
                    // becomes 255.
                    if (height < 1) {
                        height = 1;
                    }
                    int clampedHeight = height <= 255 ? height : maxValue;
                    // One array carries the text setting, the height, the width and the barcode
                    // header, whose last byte is the data length. The data follows as a separate
                    // entry.
                    list.add(new byte[]{29, 72, ((Byte) textPositions.get(Boolean.valueOf(showText))).byteValue(), 29, 104,
                            (byte) clampedHeight, 29, 119, ((Byte) widths.get(barcodeMode)).byteValue(), 29, 107,
                            ((Byte) types.get(type)).byteValue(), (byte) data.length});
                    list.add(data);
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    HashMap types = new HashMap<>();
                    types.put(BarcodeType.UPCE, (byte) 66);
                    types.put(BarcodeType.UPCA, (byte) 65);
                    types.put(BarcodeType.JAN8, (byte) 68);
                    types.put(BarcodeType.JAN13, (byte) 67);
                    types.put(BarcodeType.Code39, (byte) 69);
                    types.put(BarcodeType.ITF, (byte) 70);
                    types.put(BarcodeType.Code128, (byte) 73);
                    types.put(BarcodeType.Code93, (byte) 72);
                    types.put(BarcodeType.NW7, (byte) 71);
                    HashMap widths = new HashMap<>();
                    widths.put(BarcodeMode.Mode1, (byte) 2);
                    widths.put(BarcodeMode.Mode2, (byte) 3);
                    widths.put(BarcodeMode.Mode3, (byte) 4);
                    widths.put(BarcodeMode.Mode4, (byte) 2);
                    widths.put(BarcodeMode.Mode5, (byte) 3);
                    widths.put(BarcodeMode.Mode6, (byte) 4);
                    widths.put(BarcodeMode.Mode7, (byte) 2);
                    widths.put(BarcodeMode.Mode8, (byte) 3);
                    widths.put(BarcodeMode.Mode9, (byte) 4);
                    widths.put(BarcodeMode.ExtMode1, (byte) 1);
                    widths.put(BarcodeMode.ExtMode2, (byte) 2);
                    widths.put(BarcodeMode.ExtMode3, (byte) 3);
                    widths.put(BarcodeMode.ExtMode4, (byte) 4);
                    widths.put(BarcodeMode.ExtMode5, (byte) 5);
                    widths.put(BarcodeMode.ExtMode6, (byte) 6);
                    // Unlike mode 0, ExtMode7 and ExtMode8 map to widths 7 and 8 here.
                    widths.put(BarcodeMode.ExtMode7, (byte) 7);
                    widths.put(BarcodeMode.ExtMode8, (byte) 8);
                    widths.put(BarcodeMode.ExtMode9, (byte) 1);
                    HashMap textPositions = new HashMap<>();
                    // The text setting is 0 or 1 here, rather than the 48 and 50 used by mode 0.
                    textPositions.put(Boolean.FALSE, (byte) 0);
                    textPositions.put(Boolean.TRUE, (byte) 1);
                    if (height < 1) {
                        height = 1;
                    }
                    int clampedHeight = height <= 255 ? height : maxValue;
                    // The settings go out first, and the barcode header follows only once the data
                    // has been accepted.
                    list.add(new byte[]{29, 72, ((Byte) textPositions.get(Boolean.valueOf(showText))).byteValue(), 29, 104,
                            (byte) clampedHeight, 29, 119, ((Byte) widths.get(barcodeMode)).byteValue()});
                    // Code128 data is parsed and re-encoded before sending. Every other type is
                    // sent exactly as given.
                    if (type == BarcodeType.Code128) {
                        int length = data.length;
                        // encoded stays null when the data is rejected. Then no barcode header or
                        // data is added, only the settings already sent and the trailing 10 byte.
                        byte[] encoded = null;
                        // Reads the "{A", "{B" or "{C" start code and the brace escapes that follow it;
                        // leaving this block early means the data is rejected.
                        invalid: {
                            // Data shorter than 2 bytes, or not starting with 123, is rejected at
                            // once.
                            if (length > 1 && data[0] == 123) {
                                int codeSet;
                                // The second byte picks the starting code set: 65 gives 1, 66
                                // gives 2 and 67 gives 3. Any other byte rejects the data.
                                switch (data[1]) {
                                    case 65:
                                        codeSet = 1;
                                        break;
                                    case 66:
                                        codeSet = 2;
                                        break;
                                    case 67:
                                        codeSet = 3;
                                        break;
                                    default:
                                        break invalid;
                                }
                                // Collects the output bytes. The two start bytes are not copied,
                                // and parsing begins at index 2.
                                ArrayList encodedBytes = new ArrayList<>();
                                int index = 2;
                                // index and count move together. A brace escape bumps both once
                                // more, so the escape and its command byte are consumed as a pair.
                                for (int count = 2; count < data.length; count++) {
                                    byte current = data[index];
                                    // Leaving skip appends nothing for this byte, which is used
                                    // after a code-set switch. Leaving add appends value, and
                                    // leaving addCode appends code by way of value. Leaving
                                    // invalid abandons the whole payload.
                                    skip: {
                                        Byte value;
                                        add: {
                                            byte code;
                                            addCode: {
                                                // A 123 byte starts an escape whose next byte is the
                                                // command. An escape as the last byte of data
                                                // rejects the payload.
                                                if (current == 123) {
                                                    index++;
                                                    count++;
                                                    if (data.length <= count) {
                                                        break invalid;
                                                    }
                                                    byte command = data[index];
                                                    int setCase = Code128Switch.cases[EnumOrdinals.ordinal(codeSet)];
                                                    functionFour: {
                                                        codeA: switch (setCase) {
                                                            case 1:
                                                                if (command == 83) {
                                                                    break invalid;
                                                                }
                                                                codeSet = 2;
                                                                break;
                                                            default:
                                                                selectA: {
                                                                    switch (setCase) {
                                                                        case 2:
                                                                            if (command == 83) {
                                                                                break invalid;
                                                                            }
                                                                            codeSet = 1;
                                                                            break;
                                                                        default:
                                                                            switch (setCase) {
                                                                                case 3:
                                                                                    break;
                                                                                default:
                                                                                    switch (setCase) {
                                                                                        // In this branch, 49 emits -63, 65 switches to code
                                                                                        // set 1, 66 switches to 2, and any other command
                                                                                        // rejects the data.
                                                                                        case 4:
                                                                                            if (command != 49) {
                                                                                                if (command != 65) {
                                                                                                    if (command != 66) {
                                                                                                        break invalid;
                                                                                                    }
                                                                                                    codeSet = 2;
                                                                                                    break skip;
                                                                                                }
                                                                                                break selectA;
                                                                                            }
                                                                                            code = -63;
                                                                                            break addCode;
                                                                                        default:
                                                                                            break codeA;
                                                                                    }
                                                                            }
                                                                            break;
                                                                    }
                                                                    // Commands handled here: 65 switches to code set 1,
                                                                    // 67 to 3, and 83 to 4. A second 123 emits a literal
                                                                    // 123, 49 to 51 emit -63 to -61, and 52 emits -60.
                                                                    // Anything else rejects the data, and switches emit
                                                                    // nothing.
                                                                    if (command != 65) {
                                                                        if (command != 67) {
                                                                            if (command != 83) {
                                                                                if (command != 123) {
                                                                                    switch (command) {
                                                                                        case 49:
                                                                                            code = -63;
                                                                                            break;
                                                                                        case 50:
                                                                                            code = -62;
                                                                                            break;
                                                                                        case 51:
                                                                                            code = -61;
                                                                                            break;
                                                                                        case 52:
                                                                                            break functionFour;
                                                                                        default:
                                                                                            break invalid;
                                                                                    }
                                                                                    break addCode;
                                                                                }
                                                                                value = (byte) 123;
                                                                                break add;
                                                                            }
                                                                            codeSet = 4;
                                                                            break skip;
                                                                        }
                                                                        codeSet = 3;
                                                                        break skip;
                                                                    }
                                                                }
                                                                codeSet = 1;
                                                                break skip;
                                                        }
                                                        // Reached from the first branch or from sets not
                                                        // matched above: 66 selects code set 2, 67 selects 3
                                                        // and 83 selects 5. 49 to 52 emit -63 to -60, and
                                                        // others reject.
                                                        if (command == 66) {
                                                            codeSet = 2;
                                                            break skip;
                                                        }
                                                        if (command == 67) {
                                                            codeSet = 3;
                                                            break skip;
                                                        }
                                                        if (command == 83) {
                                                            codeSet = 5;
                                                            break skip;
                                                        }
                                                        switch (command) {
                                                            case 49:
                                                                code = -63;
                                                                break addCode;
                                                            case 50:
                                                                code = -62;
                                                                break addCode;
                                                            case 51:
                                                                code = -61;
                                                                break addCode;
                                                            case 52:
                                                                break;
                                                            default:
                                                                break invalid;
                                                        }
                                                    }
                                                    code = -60;
                                                } else {
                                                    // An ordinary byte is checked against the current
                                                    // set's range, and a value outside it rejects the
                                                    // whole payload.
                                                    switch (Code128Switch.cases[EnumOrdinals.ordinal(codeSet)]) {
                                                        case 1:
                                                            codeSet = 2;
                                                            break;
                                                        case 2:
                                                            codeSet = 1;
                                                            // falls through
                                                        case 3:
                                                            // Printable range 32 to 126, copied unchanged.
                                                            if (current >= 32 && current <= 126) {
                                                                code = data[index];
                                                                break addCode;
                                                            }
                                                            break invalid;
                                                        case 4:
                                                            // Values 0 to 99 are written as two ASCII digits: 47
                                                            // becomes 52, 55.
                                                            if (current >= 0 && current <= 99) {
                                                                encodedBytes.add(Byte.valueOf((byte) (current / 10 + 48)));
                                                                code = (byte) (current % 10 + 48);
                                                                break addCode;
                                                            }
                                                            break invalid;
                                                        default:
                                                            break;
                                                    }
                                                    // Reached for the remaining sets, where only values
                                                    // 0 to 95 are accepted and copied unchanged.
                                                    if (current < 0 || current > 95) {
                                                        break invalid;
                                                    }
                                                    code = data[index];
                                                }
                                            }
                                            value = code;
                                        }
                                        encodedBytes.add(value);
                                    }
                                    index++;
                                }
                                // Unboxes the collected bytes into a plain array. The header
                                // length below is the re-encoded length, not the input length.
                                encoded = new byte[encodedBytes.size()];
                                for (int i = 0; i < encodedBytes.size(); i++) {
                                    encoded[i] = (Byte) encodedBytes.get(i);
                                }
                            }
                        }
                        if (encoded != null) {
                            list.add(new byte[]{29, 107, ((Byte) types.get(type)).byteValue(), (byte) encoded.length});
                            list.add(encoded);
                        }
                    } else {
                        list.add(new byte[]{29, 107, ((Byte) types.get(type)).byteValue(), (byte) data.length});
                        list.add(data);
                    }
                    // In this mode a 10 byte follows every barcode request, whether or not the
                    // data was accepted.
                    list.add(new byte[]{10});
                    return;
                }
            // Mode 2 appends nothing for a barcode, and mode 3 draws it as a raster barcode with
            // alignment 0.
            case 2:
                break;
            case 3:
                StarCommands.printRasterBarcode(commands, data, type, barcodeMode, height, showText, 0);
                break;
            case 4:
                StarCommands.printBarcode(commands, data, type, barcodeMode, height, showText);
                return;
            case 5:
                StarCommands.printBarcode(commands, data, type, barcodeMode, height, showText);
                return;
            default:
                StarCommands.printBarcode(commands, data, type, barcodeMode, height, showText);
                return;
        }
    }

    @Override
    public final void printAlignedBarcode(byte[] data, BarcodeType type, BarcodeMode barcodeMode, int height, boolean showText, int alignment) {
        // Most modes send the alignment command and then the barcode. Mode 3 passes alignment into
        // the raster barcode instead, and mode 2 stops after the alignment because its
        // printBarcode case appends nothing.
        switch (mode) {
            case 0:
                setAlignment(alignment);
                printBarcode(data, type, barcodeMode, height, showText);
                return;
            case 1:
                setAlignment(alignment);
                printBarcode(data, type, barcodeMode, height, showText);
                return;
            case 2:
                setAlignment(alignment);
                return;
            case 3:
                StarCommands.printRasterBarcode(commands, data, type, barcodeMode, height, showText, alignment);
                return;
            case 4:
                setAlignment(alignment);
                printBarcode(data, type, barcodeMode, height, showText);
                return;
            case 5:
                setAlignment(alignment);
                printBarcode(data, type, barcodeMode, height, showText);
                return;
            default:
                setAlignment(alignment);
                printBarcode(data, type, barcodeMode, height, showText);
                return;
        }
    }

    @Override
    public final void endPage(int pageEnd) {
        // Mode 0 builds the bytes inline, modes 1 and 3 append nothing, and the others delegate to
        // StarCommands. Mode 4 falls through to mode 3's return only after delegating.
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // pageEnd goes through EnumOrdinals.ordinal and PageEndSwitch.cases. Results 1
                    // and 2 pick the two shorter sequences, and any other result picks the third.
                    switch (PageEndSwitch.cases[EnumOrdinals.ordinal(pageEnd)]) {
                        case 1:
                            {
                                list.add(new byte[]{27, 12});
                                break;
                            }
                        case 2:
                            {
                                list.add(new byte[]{12});
                                break;
                            }
                        default:
                            {
                                list.add(new byte[]{29, 12});
                                break;
                            }
                    }
                    return;
                }
            case 1:
                break;
            case 2:
                StarCommands.endPage(commands, pageEnd);
                break;
            case 4:
                StarCommands.endPage(commands, pageEnd);
                // falls through
            case 3:
                return;
            case 5:
                StarCommands.endPage(commands, pageEnd);
                return;
            default:
                StarCommands.endPage(commands, pageEnd);
                return;
        }
    }

    @Override
    public final void setCharacterSpacing(int spacing) {
        // Modes 0 and 1 use EscPosCommands, mode 2 builds its bytes inline, and mode 3 turns the
        // spacing into StarCommands.feedRasterDots, the same call feedDots uses for that mode.
        switch (mode) {
            case 0:
                EscPosCommands.setCharacterSpacing(commands, spacing);
                return;
            case 1:
                EscPosCommands.setCharacterSpacing(commands, spacing);
                return;
            case 2:
                {
                    ArrayList<byte[]> list = commands;
                    // Clamped to 0..7. pitch = 2 * clamped + 4 ranges from 4 to 18, and its half
                    // is sent too: spacing 3 gives 3, pitch 10 and 5, while spacing 12 gives 7, 18
                    // and 9.
                    Integer clamped = spacing;
                    if (spacing < 0) {
                        clamped = 0;
                    }
                    if (clamped.intValue() > 7) {
                        clamped = 7;
                    }
                    int clampedValue = clamped;
                    int pitch = clamped.intValue() * 2 + 4;
                    list.add(new byte[]{27, 32, (byte) clampedValue, 27, 115, 0, (byte) pitch, 27, 116, 0, (byte) (pitch / 2)});
                    return;
                }
            case 3:
                StarCommands.feedRasterDots(commands, spacing);
                return;
            case 4:
                StarCommands.setCharacterSpacing(commands, spacing);
                return;
            case 5:
                StarCommands.setCharacterSpacing(commands, spacing);
                return;
            default:
                StarCommands.setCharacterSpacing(commands, spacing);
                return;
        }
    }

    @Override
    public final void setCodePage(CodePage codePage) {
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // The table is rebuilt on every call, and a code page without an entry makes
                    // the unboxing throw NullPointerException. Many pages share 0, the value CP437
                    // uses, and Blank maps to -1, sent as the byte 0xFF.
                    HashMap map = new HashMap<>();
                    map.put(CodePage.CP437, (byte) 0);
                    map.put(CodePage.CP737, (byte) 0);
                    map.put(CodePage.CP772, (byte) 0);
                    map.put(CodePage.CP774, (byte) 0);
                    map.put(CodePage.CP851, (byte) 0);
                    map.put(CodePage.CP852, (byte) 18);
                    map.put(CodePage.CP855, (byte) 0);
                    map.put(CodePage.CP857, (byte) 0);
                    map.put(CodePage.CP858, (byte) 19);
                    map.put(CodePage.CP860, (byte) 3);
                    map.put(CodePage.CP861, (byte) 0);
                    map.put(CodePage.CP862, (byte) 0);
                    map.put(CodePage.CP863, (byte) 4);
                    map.put(CodePage.CP864, (byte) 0);
                    map.put(CodePage.CP865, (byte) 5);
                    map.put(CodePage.CP866, (byte) 17);
                    map.put(CodePage.CP869, (byte) 0);
                    map.put(CodePage.CP874, (byte) 0);
                    map.put(CodePage.CP928, (byte) 0);
                    map.put(CodePage.CP932, (byte) 1);
                    map.put(CodePage.CP998, (byte) 0);
                    map.put(CodePage.CP999, (byte) 16);
                    map.put(CodePage.CP1001, (byte) 0);
                    map.put(CodePage.CP1250, (byte) 0);
                    map.put(CodePage.CP1251, (byte) 0);
                    map.put(CodePage.CP1252, (byte) 16);
                    map.put(CodePage.CP2001, (byte) 0);
                    map.put(CodePage.CP3001, (byte) 0);
                    map.put(CodePage.CP3002, (byte) 0);
                    map.put(CodePage.CP3011, (byte) 0);
                    map.put(CodePage.CP3012, (byte) 0);
                    map.put(CodePage.CP3021, (byte) 0);
                    map.put(CodePage.CP3041, (byte) 0);
                    map.put(CodePage.CP3840, (byte) 0);
                    map.put(CodePage.CP3841, (byte) 0);
                    map.put(CodePage.CP3843, (byte) 0);
                    map.put(CodePage.CP3844, (byte) 0);
                    map.put(CodePage.CP3845, (byte) 0);
                    map.put(CodePage.CP3846, (byte) 0);
                    map.put(CodePage.CP3847, (byte) 0);
                    map.put(CodePage.CP3848, (byte) 0);
                    map.put(CodePage.UTF8, (byte) 0);
                    map.put(CodePage.Blank, (byte) -1);
                    list.add(new byte[]{27, 116, ((Byte) map.get(codePage)).byteValue()});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    // Same command layout as mode 0 but a different table. CP999 and CP1252 share
                    // 17, and Blank maps to 0 here.
                    HashMap map = new HashMap<>();
                    map.put(CodePage.CP437, (byte) 0);
                    map.put(CodePage.CP737, (byte) 13);
                    map.put(CodePage.CP772, (byte) 14);
                    map.put(CodePage.CP774, (byte) 15);
                    map.put(CodePage.CP851, (byte) 0);
                    map.put(CodePage.CP852, (byte) 6);
                    map.put(CodePage.CP855, (byte) 9);
                    map.put(CodePage.CP857, (byte) 10);
                    map.put(CodePage.CP858, (byte) 2);
                    map.put(CodePage.CP860, (byte) 3);
                    map.put(CodePage.CP861, (byte) 7);
                    map.put(CodePage.CP862, (byte) 11);
                    map.put(CodePage.CP863, (byte) 4);
                    map.put(CodePage.CP864, (byte) 12);
                    map.put(CodePage.CP865, (byte) 5);
                    map.put(CodePage.CP866, (byte) 8);
                    map.put(CodePage.CP869, (byte) 0);
                    map.put(CodePage.CP874, (byte) 16);
                    map.put(CodePage.CP928, (byte) 0);
                    map.put(CodePage.CP932, (byte) 1);
                    map.put(CodePage.CP998, (byte) 0);
                    map.put(CodePage.CP999, (byte) 17);
                    map.put(CodePage.CP1001, (byte) 0);
                    map.put(CodePage.CP1250, (byte) 0);
                    map.put(CodePage.CP1251, (byte) 0);
                    map.put(CodePage.CP1252, (byte) 17);
                    map.put(CodePage.CP2001, (byte) 0);
                    map.put(CodePage.CP3001, (byte) 0);
                    map.put(CodePage.CP3002, (byte) 0);
                    map.put(CodePage.CP3011, (byte) 0);
                    map.put(CodePage.CP3012, (byte) 0);
                    map.put(CodePage.CP3021, (byte) 0);
                    map.put(CodePage.CP3041, (byte) 0);
                    map.put(CodePage.CP3840, (byte) 0);
                    map.put(CodePage.CP3841, (byte) 0);
                    map.put(CodePage.CP3843, (byte) 0);
                    map.put(CodePage.CP3844, (byte) 0);
                    map.put(CodePage.CP3845, (byte) 0);
                    map.put(CodePage.CP3846, (byte) 0);
                    map.put(CodePage.CP3847, (byte) 0);
                    map.put(CodePage.CP3848, (byte) 0);
                    map.put(CodePage.UTF8, (byte) 0);
                    map.put(CodePage.Blank, (byte) 0);
                    list.add(new byte[]{27, 116, ((Byte) map.get(codePage)).byteValue()});
                    return;
                }
            case 2:
                {
                    // Uses a 4-byte command instead of 3. UTF8 maps to Byte.MIN_VALUE, sent as
                    // 0x80, the only entry above 127 in this table.
                    ArrayList<byte[]> list = commands;
                    HashMap map = new HashMap<>();
                    map.put(CodePage.CP437, (byte) 1);
                    map.put(CodePage.CP737, (byte) 15);
                    map.put(CodePage.CP772, (byte) 19);
                    map.put(CodePage.CP774, (byte) 20);
                    map.put(CodePage.CP851, (byte) 16);
                    map.put(CodePage.CP852, (byte) 5);
                    map.put(CodePage.CP855, (byte) 11);
                    map.put(CodePage.CP857, (byte) 12);
                    map.put(CodePage.CP858, (byte) 4);
                    map.put(CodePage.CP860, (byte) 6);
                    map.put(CodePage.CP861, (byte) 7);
                    map.put(CodePage.CP862, (byte) 13);
                    map.put(CodePage.CP863, (byte) 8);
                    map.put(CodePage.CP864, (byte) 14);
                    map.put(CodePage.CP865, (byte) 9);
                    map.put(CodePage.CP866, (byte) 10);
                    map.put(CodePage.CP869, (byte) 17);
                    map.put(CodePage.CP874, (byte) 21);
                    map.put(CodePage.CP928, (byte) 18);
                    map.put(CodePage.CP932, (byte) 2);
                    map.put(CodePage.CP998, (byte) 0);
                    map.put(CodePage.CP999, (byte) 32);
                    map.put(CodePage.CP1001, (byte) 72);
                    map.put(CodePage.CP1250, (byte) 33);
                    map.put(CodePage.CP1251, (byte) 34);
                    map.put(CodePage.CP1252, (byte) 32);
                    map.put(CodePage.CP2001, (byte) 73);
                    map.put(CodePage.CP3001, (byte) 74);
                    map.put(CodePage.CP3002, (byte) 75);
                    map.put(CodePage.CP3011, (byte) 76);
                    map.put(CodePage.CP3012, (byte) 77);
                    map.put(CodePage.CP3021, (byte) 78);
                    map.put(CodePage.CP3041, (byte) 79);
                    map.put(CodePage.CP3840, (byte) 64);
                    map.put(CodePage.CP3841, (byte) 65);
                    map.put(CodePage.CP3843, (byte) 66);
                    map.put(CodePage.CP3844, (byte) 67);
                    map.put(CodePage.CP3845, (byte) 68);
                    map.put(CodePage.CP3846, (byte) 69);
                    map.put(CodePage.CP3847, (byte) 70);
                    map.put(CodePage.CP3848, (byte) 71);
                    map.put(CodePage.UTF8, Byte.MIN_VALUE);
                    map.put(CodePage.Blank, (byte) 0);
                    list.add(new byte[]{27, 29, 116, ((Byte) map.get(codePage)).byteValue()});
                    return;
                }
            // Mode 3 appends nothing. Mode 4 delegates and then breaks out, and modes 5 and above
            // delegate and return.
            case 3:
                break;
            case 4:
                StarCommands.setCodePage(commands, codePage);
                break;
            case 5:
                StarCommands.setCodePage(commands, codePage);
                return;
            default:
                StarCommands.setCodePage(commands, codePage);
                return;
        }
    }

    @Override
    public final void cut(CutType cutType) {
        // The cut bytes are built inline for modes 0, 1 and 3, and the other modes delegate to
        // StarCommands.
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    HashMap map = new HashMap<>();
                    map.put(CutType.FullCut, (byte) 48);
                    map.put(CutType.PartialCut, (byte) 49);
                    map.put(CutType.FullCutWithFeed, (byte) 65);
                    map.put(CutType.PartialCutWithFeed, (byte) 66);
                    // A 10 byte leads, followed by a 4-byte command whose third byte is the cut
                    // type and whose fourth is 0.
                    list.add(new byte[]{10, 29, 86, ((Byte) map.get(cutType)).byteValue(), 0});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    // This mode only varies the leading feed. The two with-feed types send a fixed
                    // three-byte feed first, the others a single 10 byte, and the cut command
                    // itself is the same for every type.
                    switch (cutType) {
                        case PartialCutWithFeed:
                        case FullCutWithFeed:
                            {
                                list.add(new byte[]{27, 100, 4});
                                break;
                            }
                        default:
                            {
                                list.add(new byte[]{10});
                                break;
                            }
                    }
                    list.add(new byte[]{29, 86, 48});
                    return;
                }
            case 2:
                StarCommands.cut(commands, cutType);
                return;
            case 3:
                {
                    ArrayList<byte[]> list = commands;
                    // The parameter is one or two bytes per cut type. The same array from the map
                    // is added twice, by reference, once after each of two 4-byte commands, each
                    // followed by a 0 terminator, with a closing sequence at the end.
                    HashMap<CutType, byte[]> map = new HashMap<>();
                    map.put(CutType.FullCut, new byte[]{56});
                    map.put(CutType.PartialCut, new byte[]{49, 50});
                    map.put(CutType.FullCutWithFeed, new byte[]{57});
                    map.put(CutType.PartialCutWithFeed, new byte[]{49, 51});
                    list.add(new byte[]{27, 42, 114, 69});
                    list.add(map.get(cutType));
                    list.add(new byte[]{0});
                    list.add(new byte[]{27, 42, 114, 70});
                    list.add(map.get(cutType));
                    list.add(new byte[]{0, 27, 12, 0});
                    return;
                }
            case 4:
                StarCommands.cut(commands, cutType);
                return;
            case 5:
                StarCommands.cut(commands, cutType);
                return;
            default:
                StarCommands.cut(commands, cutType);
                return;
        }
    }

    @Override
    public final void setEmphasis(boolean enabled) {
        // Routed like setAlignment: EscPosCommands for modes 0 and 1, nothing for mode 3, and
        // StarCommands otherwise.
        switch (mode) {
            case 0:
                EscPosCommands.setEmphasis(commands, enabled);
                return;
            case 1:
                EscPosCommands.setEmphasis(commands, enabled);
                return;
            case 2:
                StarCommands.setEmphasis(commands, enabled);
                return;
            case 3:
                break;
            case 4:
                StarCommands.setEmphasis(commands, enabled);
                break;
            case 5:
                StarCommands.setEmphasis(commands, enabled);
                return;
            default:
                StarCommands.setEmphasis(commands, enabled);
                return;
        }
    }

    @Override
    public final void setFont(FontType fontType) {
        // Modes 1 and 3 append nothing. Mode 4 delegates and then falls through to mode 3's
        // return.
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // Font A and font B select parameter 0 and 1 of a 3-byte command. Any other
                    // font value has no entry and fails on unboxing.
                    HashMap map = new HashMap<>();
                    map.put(FontType.A, (byte) 0);
                    map.put(FontType.B, (byte) 1);
                    list.add(new byte[]{27, 77, ((Byte) map.get(fontType)).byteValue()});
                    return;
                }
            case 1:
                break;
            case 2:
                {
                    ArrayList<byte[]> list = commands;
                    // Here the font is encoded in the command byte itself, giving a 2-byte
                    // command.
                    HashMap map = new HashMap<>();
                    map.put(FontType.A, (byte) 77);
                    map.put(FontType.B, (byte) 80);
                    list.add(new byte[]{27, ((Byte) map.get(fontType)).byteValue()});
                    break;
                }
            case 4:
                StarCommands.setFont(commands, fontType);
                // falls through
            case 3:
                return;
            case 5:
                StarCommands.setFont(commands, fontType);
                return;
            default:
                StarCommands.setFont(commands, fontType);
                return;
        }
    }

    @Override
    public final void setTabPositions(int[] positions) {
        // Modes 0 and 2 emit identical bytes, modes 1 and 3 append nothing, and the rest delegate
        // to StarCommands.
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // An empty array sends the command with a single 0 terminator. Otherwise the
                    // stops come from EscPosCommands.tabStops, with 32 passed unchanged, and are
                    // framed by the command bytes and a 0.
                    if (positions.length == 0) {
                        list.add(new byte[]{27, 68, 0});
                    } else {
                        byte[] tabs = EscPosCommands.tabStops(positions, 32);
                        list.add(new byte[]{27, 68});
                        list.add(tabs);
                        list.add(new byte[]{0});
                    }
                    return;
                }
            case 1:
                break;
            case 2:
                {
                    ArrayList<byte[]> list = commands;
                    if (positions.length == 0) {
                        list.add(new byte[]{27, 68, 0});
                        break;
                    }
                    byte[] tabs = EscPosCommands.tabStops(positions, 32);
                    list.add(new byte[]{27, 68});
                    list.add(tabs);
                    list.add(new byte[]{0});
                    break;
                }
            case 4:
                StarCommands.setTabPositions(commands, positions);
                // falls through
            case 3:
                return;
            case 5:
                StarCommands.setTabPositions(commands, positions);
                return;
            default:
                StarCommands.setTabPositions(commands, positions);
                return;
        }
    }

    @Override
    public final void setCountryCode(CountryCode countryCode) {
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // Maps each country to a one-byte parameter from 0 to 13. Ireland and Legal
                    // share 0 with USA.
                    HashMap map = new HashMap<>();
                    map.put(CountryCode.USA, (byte) 0);
                    map.put(CountryCode.France, (byte) 1);
                    map.put(CountryCode.Germany, (byte) 2);
                    map.put(CountryCode.UK, (byte) 3);
                    map.put(CountryCode.Denmark, (byte) 4);
                    map.put(CountryCode.Sweden, (byte) 5);
                    map.put(CountryCode.Italy, (byte) 6);
                    map.put(CountryCode.Spain, (byte) 7);
                    map.put(CountryCode.Japan, (byte) 8);
                    map.put(CountryCode.Norway, (byte) 9);
                    map.put(CountryCode.Denmark2, (byte) 10);
                    map.put(CountryCode.Spain2, (byte) 11);
                    map.put(CountryCode.LatinAmerica, (byte) 12);
                    map.put(CountryCode.Korea, (byte) 13);
                    map.put(CountryCode.Ireland, (byte) 0);
                    map.put(CountryCode.Legal, (byte) 0);
                    list.add(new byte[]{27, 82, ((Byte) map.get(countryCode)).byteValue()});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    // Fewer distinct values than mode 0: Denmark, Spain2, LatinAmerica, Korea,
                    // Ireland and Legal all send 0.
                    HashMap map = new HashMap<>();
                    map.put(CountryCode.USA, (byte) 0);
                    map.put(CountryCode.France, (byte) 1);
                    map.put(CountryCode.Germany, (byte) 2);
                    map.put(CountryCode.UK, (byte) 3);
                    map.put(CountryCode.Denmark, (byte) 0);
                    map.put(CountryCode.Sweden, (byte) 5);
                    map.put(CountryCode.Italy, (byte) 6);
                    map.put(CountryCode.Spain, (byte) 7);
                    map.put(CountryCode.Japan, (byte) 8);
                    map.put(CountryCode.Norway, (byte) 9);
                    map.put(CountryCode.Denmark2, (byte) 10);
                    map.put(CountryCode.Spain2, (byte) 0);
                    map.put(CountryCode.LatinAmerica, (byte) 0);
                    map.put(CountryCode.Korea, (byte) 0);
                    map.put(CountryCode.Ireland, (byte) 0);
                    map.put(CountryCode.Legal, (byte) 0);
                    list.add(new byte[]{27, 82, ((Byte) map.get(countryCode)).byteValue()});
                    return;
                }
            case 2:
                StarCommands.setCountryCode(commands, countryCode);
                return;
            case 3:
                break;
            case 4:
                StarCommands.setCountryCode(commands, countryCode);
                break;
            case 5:
                StarCommands.setCountryCode(commands, countryCode);
                return;
            default:
                StarCommands.setCountryCode(commands, countryCode);
                return;
        }
    }

    @Override
    public final void setReverse(boolean enabled) {
        // Routed like setAlignment: EscPosCommands for modes 0 and 1, nothing for mode 3, and
        // StarCommands otherwise.
        switch (mode) {
            case 0:
                EscPosCommands.setReverse(commands, enabled);
                return;
            case 1:
                EscPosCommands.setReverse(commands, enabled);
                return;
            case 2:
                StarCommands.setReverse(commands, enabled);
                return;
            case 3:
                break;
            case 4:
                StarCommands.setReverse(commands, enabled);
                break;
            case 5:
                StarCommands.setReverse(commands, enabled);
                return;
            default:
                StarCommands.setReverse(commands, enabled);
                return;
        }
    }

    @Override
    public final void feedLines(int lines) {
        // Upper bound for the one-byte line count in modes 0 and 1.
        int maxValue = 255;
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    if (lines < 0) {
                        lines = 0;
                    }
                    // Clamped to 0..255: -3 sends 0 and 300 sends 255.
                    byte count = (byte) (lines <= 255 ? lines : maxValue);
                    list.add(new byte[]{27, 100, count});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    if (lines < 0) {
                        lines = 0;
                    }
                    byte count = (byte) (lines <= 255 ? lines : maxValue);
                    list.add(new byte[]{27, 100, count});
                    return;
                }
            case 2:
                StarCommands.feedLines(commands, lines);
                return;
            case 3:
                break;
            case 4:
                StarCommands.feedLines(commands, lines);
                break;
            case 5:
                StarCommands.feedLines(commands, lines);
                return;
            default:
                StarCommands.feedLines(commands, lines);
                return;
        }
    }

    @Override
    public final void setLineSpacingDots(int dots) {
        // Modes 0 and 1 cap the dot spacing at 127, while mode 2 below allows up to 255.
        int maxValue = 127;
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    if (dots < 0) {
                        dots = 0;
                    }
                    // Example: 200 dots are sent as 127, and -5 as 0.
                    byte spacing = (byte) (dots <= 127 ? dots : maxValue);
                    list.add(new byte[]{27, 51, spacing});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    if (dots < 0) {
                        dots = 0;
                    }
                    byte spacing = (byte) (dots <= 127 ? dots : maxValue);
                    list.add(new byte[]{27, 51, spacing});
                    return;
                }
            case 2:
                {
                    ArrayList<byte[]> list = commands;
                    if (dots < 0) {
                        dots = 0;
                    }
                    // A different command with a full unsigned byte range: 300 is sent as 255.
                    byte spacing = (byte) (dots > 255 ? 255 : dots);
                    list.add(new byte[]{27, 121, spacing});
                    return;
                }
            case 3:
                break;
            case 4:
                StarCommands.setLineSpacingDots(commands, dots);
                break;
            case 5:
                StarCommands.setLineSpacingDots(commands, dots);
                return;
            default:
                StarCommands.setLineSpacingDots(commands, dots);
                return;
        }
    }

    @Override
    public final void printStoredImage(CharacterSize characterSize, int index) {
        // Upper bound for the one-byte image number.
        int maxValue = 255;
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // Index is clamped to 1..255 and sent as is, together with the size code from
                    // the table.
                    HashMap map = new HashMap<>();
                    map.put(CharacterSize.Normal, (byte) 48);
                    map.put(CharacterSize.DoubleWidth, (byte) 49);
                    map.put(CharacterSize.DoubleHeight, (byte) 50);
                    map.put(CharacterSize.DoubleWidthDoubleHeight, (byte) 51);
                    if (index < 1) {
                        index = 1;
                    }
                    byte number = (byte) (index <= 255 ? index : maxValue);
                    list.add(new byte[]{28, 112, number, ((Byte) map.get(characterSize)).byteValue()});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    // Index is clamped to 1..255 and then lowered by one, so it is sent
                    // zero-based: 5 becomes 4 and 300 becomes 254. characterSize is ignored, and a
                    // 10 byte follows.
                    if (index < 1) {
                        index = 1;
                    }
                    if (index <= 255) {
                        maxValue = index;
                    }
                    maxValue--;
                    byte number = (byte) maxValue;
                    list.add(new byte[]{27, 102, number, 10});
                    return;
                }
            case 2:
                StarCommands.printStoredImage(commands, characterSize, index);
                return;
            case 3:
                break;
            case 4:
                StarCommands.printStoredImage(commands, characterSize, index);
                break;
            case 5:
                StarCommands.printStoredImage(commands, characterSize, index);
                return;
            default:
                StarCommands.printStoredImage(commands, characterSize, index);
                return;
        }
    }

    @Override
    public final void setCharacterScale(int widthScale, int heightScale) {
        switch (mode) {
            case 0:
                EscPosCommands.setCharacterScale(commands, widthScale, heightScale);
                return;
            case 1:
                EscPosCommands.setCharacterScale(commands, widthScale, heightScale);
                return;
            case 2:
                {
                    ArrayList<byte[]> list = commands;
                    // Each scale is clamped to 1..2 and then lowered by one, giving 0 or 1 for
                    // normal or double. A third command gets 1 only when the height is normal.
                    // Example: width 3 and height 1 send 1, 0 and then 1.
                    if (widthScale < 1) {
                        widthScale = 1;
                    }
                    if (widthScale > 2) {
                        widthScale = 2;
                    }
                    if (heightScale < 1) {
                        heightScale = 1;
                    }
                    if (heightScale > 2) {
                        heightScale = 2;
                    }
                    widthScale--;
                    heightScale--;
                    byte doubleWidth = (byte) widthScale;
                    byte doubleHeight = (byte) heightScale;
                    list.add(new byte[]{27, 87, doubleWidth, 27, 104, doubleHeight});
                    byte normalHeight = (byte) (heightScale == 0 ? 1 : 0);
                    list.add(new byte[]{27, 120, normalHeight});
                    return;
                }
            case 3:
                break;
            case 4:
                StarCommands.setCharacterScale(commands, widthScale, heightScale);
                break;
            case 5:
                StarCommands.setCharacterScale(commands, widthScale, heightScale);
                return;
            default:
                StarCommands.setCharacterScale(commands, widthScale, heightScale);
                return;
        }
    }

    @Override
    public final void openCashDrawer(CashDrawerPin cashDrawerPin) {
        // Mode 0 builds the pulse command inline, mode 1 appends nothing, and every other mode
        // delegates to StarCommands, including mode 3.
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    HashMap map = new HashMap<>();
                    map.put(CashDrawerPin.No1, (byte) 48);
                    map.put(CashDrawerPin.No2, (byte) 49);
                    // Pin No1 or No2 becomes 48 or 49, followed by two 100 bytes. Another pin
                    // value has no entry and fails on unboxing.
                    byte pin = (Byte) map.get(cashDrawerPin);
                    byte pulse = (byte) 100;
                    list.add(new byte[]{27, 112, pin, pulse, pulse});
                    return;
                }
            case 1:
                break;
            case 2:
                StarCommands.openCashDrawer(commands, cashDrawerPin);
                break;
            case 3:
                StarCommands.openCashDrawer(commands, cashDrawerPin);
                return;
            case 4:
                StarCommands.openCashDrawer(commands, cashDrawerPin);
                return;
            case 5:
                StarCommands.openCashDrawer(commands, cashDrawerPin);
                return;
            default:
                StarCommands.openCashDrawer(commands, cashDrawerPin);
                return;
        }
    }

    @Override
    public final void setUnderline(boolean enabled) {
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    // On is sent as 50 and off as 48. Mode 0 repeats the setting in a second
                    // command with a different first byte, and mode 1 sends only the first.
                    HashMap map = new HashMap<>();
                    map.put(Boolean.FALSE, (byte) 48);
                    map.put(Boolean.TRUE, (byte) 50);
                    list.add(new byte[]{27, 45, ((Byte) map.get(Boolean.valueOf(enabled))).byteValue()});
                    list.add(new byte[]{28, 45, ((Byte) map.get(Boolean.valueOf(enabled))).byteValue()});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    HashMap map = new HashMap<>();
                    map.put(Boolean.FALSE, (byte) 48);
                    map.put(Boolean.TRUE, (byte) 50);
                    list.add(new byte[]{27, 45, ((Byte) map.get(Boolean.valueOf(enabled))).byteValue()});
                    return;
                }
            case 2:
                StarCommands.setUnderline(commands, enabled);
                return;
            case 3:
                break;
            case 4:
                StarCommands.setUnderline(commands, enabled);
                break;
            case 5:
                StarCommands.setUnderline(commands, enabled);
                return;
            default:
                StarCommands.setUnderline(commands, enabled);
                return;
        }
    }

    @Override
    public final void feedDots(int dots) {
        // Upper bound for the one-byte dot feed in modes 0 and 1.
        int maxValue = 255;
        switch (mode) {
            case 0:
                {
                    ArrayList<byte[]> list = commands;
                    if (dots < 0) {
                        dots = 0;
                    }
                    // Clamped to 0..255: 400 dots are fed as 255 and a negative value as 0.
                    byte amount = (byte) (dots <= 255 ? dots : maxValue);
                    list.add(new byte[]{27, 74, amount});
                    return;
                }
            case 1:
                {
                    ArrayList<byte[]> list = commands;
                    if (dots < 0) {
                        dots = 0;
                    }
                    byte amount = (byte) (dots <= 255 ? dots : maxValue);
                    list.add(new byte[]{27, 74, amount});
                    return;
                }
            case 2:
                StarCommands.feedDots(commands, dots);
                return;
            // Mode 3 uses the raster feed helper, the same one setCharacterSpacing calls for that
            // mode.
            case 3:
                StarCommands.feedRasterDots(commands, dots);
                return;
            case 4:
                StarCommands.feedDots(commands, dots);
                return;
            case 5:
                StarCommands.feedDots(commands, dots);
                return;
            default:
                StarCommands.feedDots(commands, dots);
                return;
        }
    }

    @Override
    public final void initialize() {
        ArrayList<byte[]> list = commands;
        // Most modes append the single two-byte command 27, 64, while mode 3 uses its own 4-byte
        // sequence.
        switch (mode) {
            case 0:
                {
                    list.add(new byte[]{27, 64});
                    // Mode 0 adds two more commands. The last one uses the same layout as
                    // setCodePage for mode 0 and selects table 0.
                    list.add(new byte[]{28, 46});
                    list.add(new byte[]{27, 116, 0});
                    return;
                }
            case 1:
                {
                    list.add(new byte[]{27, 64});
                    return;
                }
            case 2:
                {
                    list.add(new byte[]{27, 64});
                    return;
                }
            case 3:
                {
                    list.add(new byte[]{27, 42, 114, 65});
                    return;
                }
            case 4:
                {
                    list.add(new byte[]{27, 64});
                    return;
                }
            case 5:
                {
                    list.add(new byte[]{27, 64});
                    return;
                }
            default:
                {
                    list.add(new byte[]{27, 64});
                    return;
                }
        }
    }
}

/*
 * Builds fixed ESC/POS byte commands. Numeric arguments are clamped into each command's one-byte
 * range rather than rejected. StarCommands reuses clamp and justification, so both command
 * families treat alignment and out-of-range values alike.
 */
package printer;

import java.util.ArrayList;

/**
 * ESC/POS command helpers of PrinterCommandSet (modes 0 and 1). Each appends its command to the list it is given.
 */
final class EscPosCommands {
    private EscPosCommands() {
    }

    /**
     * Bounds value to [min, max]. When min exceeds max the result is always min.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Alignment 1 left, 2 center, 3 right as the command's n: 0, 1, 2 (left for any other value). */
    static byte justification(int alignment) {
        // For example, 3 gives 2, while 0 or 4 gives 0.
        return (byte) (alignment == 2 || alignment == 3 ? alignment - 1 : 0);
    }

    /** ESC a n. */
    static void setAlignment(ArrayList<byte[]> list, int alignment) {
        list.add(new byte[]{27, 97, justification(alignment)});
    }

    /** ESC SP n, right-side character spacing in dots. */
    static void setCharacterSpacing(ArrayList<byte[]> list, int spacing) {
        list.add(new byte[]{27, 32, (byte) clamp(spacing, 0, 255)});
    }

    /** ESC E n. */
    static void setEmphasis(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, 69, (byte) (enabled ? 1 : 0)});
    }

    /** GS ! n, width and height each 1..8 times. */
    static void setCharacterScale(ArrayList<byte[]> list, int widthScale, int heightScale) {
        // Each scale is stored minus one. A 2-by-3 scale becomes 1 and 2, packed into the byte
        // 0x12 (18). A 0-by-9 scale clamps to 1 and 8 and packs as 7.
        int width = clamp(widthScale, 1, 8) - 1;
        int height = clamp(heightScale, 1, 8) - 1;
        list.add(new byte[]{29, 33, (byte) (width << 4 | height)});
    }

    /** ESC 3 n with n 24 or 32 dots. */
    static void setLineSpacing(ArrayList<byte[]> list, LineSpacing lineSpacing) {
        list.add(new byte[]{27, 51, (byte) (lineSpacing == LineSpacing.Dot24 ? 24 : 32)});
    }

    /** GS B n, white/black reverse. */
    static void setReverse(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{29, 66, (byte) (enabled ? 1 : 0)});
    }

    /** The tab stops of ESC D, at most {@code max} of them, each 1..255. */
    static byte[] tabStops(int[] positions, int max) {
        // Positions beyond max are dropped silently. An empty input yields an empty array, and the
        // mode-0 test shows ESC D followed by only its trailing 0.
        byte[] tabs = new byte[Math.min(positions.length, max)];
        for (int index = 0; index < tabs.length; index++) {
            // Below 1 becomes 1 and above 255 becomes 255, so the test's 400 is sent as 255.
            tabs[index] = (byte) clamp(positions[index], 1, 255);
        }
        return tabs;
    }
}

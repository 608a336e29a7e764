package com.google.crypto.tink.shaded.protobuf;

import printer.CountryCode;
import printer.FontType;
import printer.LineSpacing;

import java.util.ArrayList;

/**
 * Command helpers of PrinterCommandSet: scale, line spacing, reverse, tabs, font, country code, underline and feeds.
 * Each appends its command to the list it is given.
 */
public final class q0_2 {
    private q0_2() {
    }

    /** ESC/POS: GS ! n, width and height each 1..8 times. */
    public static void a(ArrayList<byte[]> list, int widthScale, int heightScale) {
        int width = p0_2.clamp(widthScale, 1, 8) - 1;
        int height = p0_2.clamp(heightScale, 1, 8) - 1;
        list.add(new byte[]{29, 33, (byte) (width << 4 | height)});
    }

    /** ESC/POS: ESC 3 n with n 24 or 32 dots. */
    public static void b(ArrayList<byte[]> list, LineSpacing lineSpacing) {
        list.add(new byte[]{27, 51, (byte) (lineSpacing == LineSpacing.Dot24 ? 24 : 32)});
    }

    /** ESC/POS: GS B n, white/black reverse. */
    public static void c(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{29, 66, (byte) (enabled ? 1 : 0)});
    }

    /** The tab stops of ESC D, at most {@code max} of them, each 1..255. */
    public static byte[] d(int[] positions, int max) {
        byte[] tabs = new byte[Math.min(positions.length, max)];
        for (int index = 0; index < tabs.length; index++) {
            tabs[index] = (byte) p0_2.clamp(positions[index], 1, 255);
        }
        return tabs;
    }

    /** Star: ESC a n, feed n lines (n up to 127). */
    public static void f(ArrayList<byte[]> list, int lines) {
        list.add(new byte[]{27, 97, (byte) p0_2.clamp(lines, 0, 127)});
    }

    /** Star: character scale as mode 2 writes it. */
    public static void g(ArrayList<byte[]> list, int widthScale, int heightScale) {
        p0_2.starLine(list, starLine -> starLine.setCharacterScale(widthScale, heightScale));
    }

    /** Star: ESC z n, n 0 for 3 mm (24 dots), 1 for 4 mm (32 dots). */
    public static void h(ArrayList<byte[]> list, LineSpacing lineSpacing) {
        list.add(new byte[]{27, 122, (byte) (lineSpacing == LineSpacing.Dot24 ? 0 : 1)});
    }

    /** Star: ESC 4 selects, ESC 5 cancels white/black reverse. */
    public static void i(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, (byte) (enabled ? 52 : 53)});
    }

    /** Star: line spacing in dots as mode 2 writes it. */
    public static void j(ArrayList<byte[]> list, int dots) {
        p0_2.starLine(list, starLine -> starLine.setLineSpacingDots(dots));
    }

    /** Star: font as mode 2 writes it. */
    public static void k(ArrayList<byte[]> list, FontType fontType) {
        p0_2.starLine(list, starLine -> starLine.setFont(fontType));
    }

    /** Star: ESC R n, n the CountryCode ordinal, 64 for Legal. */
    public static void l(ArrayList<byte[]> list, CountryCode countryCode) {
        list.add(new byte[]{27, 82, (byte) (countryCode == CountryCode.Legal ? 64 : countryCode.ordinal())});
    }

    /** Star: ESC - n. */
    public static void m(ArrayList<byte[]> list, boolean enabled) {
        list.add(new byte[]{27, 45, (byte) (enabled ? 1 : 0)});
    }

    /** Star: tab stops as mode 2 writes them. */
    public static void n(ArrayList<byte[]> list, int[] positions) {
        p0_2.starLine(list, starLine -> starLine.setTabPositions(positions));
    }

    /** Star: ESC I n, feed n dots. */
    public static void o(ArrayList<byte[]> list, int dots) {
        list.add(new byte[]{27, 73, (byte) p0_2.clamp(dots, 0, 255)});
    }

    /** Star raster: ESC * r Y n NUL, n in three ASCII digits, as mode 3's printImage writes it. */
    public static void x(ArrayList<byte[]> list, int dots) {
        int amount = p0_2.clamp(dots, 0, 255);
        list.add(new byte[]{27, 42, 114, 89, (byte) (amount / 100 + 48), (byte) (amount / 10 % 10 + 48),
                (byte) (amount % 10 + 48), 0});
    }
}

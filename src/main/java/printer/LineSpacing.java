/*
 * Fixed line-feed steps. ESC/POS writes 24 or 32 dots, Star writes 0 or 1.
 */
package printer;

/** The fixed line feed amounts: 24 dots (3 mm) and 32 dots (4 mm). */
public enum LineSpacing {
    Dot24, Dot32
}

/*
 * The two character fonts. Mode 0 sends B as ESC M 1.
 */
package printer;

public enum FontType {
    A, B
}

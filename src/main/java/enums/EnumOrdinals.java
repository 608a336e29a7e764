/*
 * Maps one-based int kinds back to zero-based ordinals, so the value 0 gives -1.
 */
package enums;

/** Kinds passed as ints hold ordinal + 1, 0 standing for none. */
public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}

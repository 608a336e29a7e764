/*
 * Case table indexed by code-set ordinal, used when Code128 data is re-encoded.
 */
package printer;

/**
 * The Code128 re-encoding's branch for each code set ordinal: A (default), B, C, shift to A, shift to B.
 */
final class Code128Switch {
    static final int[] cases = {0, 3, 4, 1, 2};

    private Code128Switch() {
    }
}

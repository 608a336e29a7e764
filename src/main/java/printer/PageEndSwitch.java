/*
 * Case table indexed by page-end kind ordinal, used by mode 0's endPage.
 */
package printer;

/**
 * The mode-0 endPage branch for each page-end kind ordinal: print page, print page and exit, form feed (default).
 */
final class PageEndSwitch {
    static final int[] cases = {1, 2, 0};

    private PageEndSwitch() {
    }
}

/*
 * Barcode symbologies. Their order is Star's type byte and the index into ZXing's formats.
 */
package printer;

public enum BarcodeType {
    UPCE, UPCA, JAN8, JAN13, Code39, ITF, Code128, Code93, NW7
}

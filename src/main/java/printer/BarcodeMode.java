/*
 * Nine plain and nine extended barcode modes. Star maps ModeN and ExtModeN both to N.
 */
package printer;

public enum BarcodeMode {
    Mode1, Mode2, Mode3, Mode4, Mode5, Mode6, Mode7, Mode8, Mode9,
    ExtMode1, ExtMode2, ExtMode3, ExtMode4, ExtMode5, ExtMode6, ExtMode7, ExtMode8, ExtMode9
}

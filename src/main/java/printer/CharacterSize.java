/*
 * Stored-image sizes. Star sends the ordinal directly as the size byte.
 */
package printer;

public enum CharacterSize {
    Normal, DoubleWidth, DoubleHeight, DoubleWidthDoubleHeight
}

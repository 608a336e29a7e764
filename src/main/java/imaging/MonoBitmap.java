/*
 * Reduces an image to a row-major array of dark flags once, at construction, so printers can query
 * pixels by coordinate without handling colour.
 */
package imaging;

import java.awt.image.BufferedImage;

/**
 * A one-bit picture: each pixel is dark (printed) or light.
 */
public final class MonoBitmap {
    public final int width;
    public final int height;
    private final boolean[] dark;

    /** A pixel is dark when it is mostly opaque and its luminance is below middle gray. */
    public MonoBitmap(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        dark = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                // Integer weights out of 1000. Pure red gives 299 * 255 / 1000 = 76, which is
                // dark. Pure white gives 255, which is light.
                int luminance = (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255) + 114 * (argb & 255)) / 1000;
                // Alpha below 128 counts as light whatever the colour, so transparent areas never
                // print.
                dark[y * width + x] = (argb >>> 24) >= 128 && luminance < 128;
            }
        }
    }

    /** False outside the bitmap, so that rows are padded with light pixels. */
    public boolean isDark(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && dark[y * width + x];
    }
}

/*
 * Command-line example that builds a fixed receipt with PrinterCommandSet in the mode named by the
 * first argument. It prints a centered, emphasized heading and left-aligned item lines, then an
 * optional bitmap. It adds a centered Code128 barcode, feeds and cuts, and writes the joined bytes
 * to the output path.
 */
package example;

import imaging.MonoBitmap;
import printer.BarcodeMode;
import printer.BarcodeType;
import printer.CutType;
import printer.PrinterCommandSet;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds a small receipt in the command set of the given mode and writes the bytes to a file.
 * Usage: Receipt &lt;mode&gt; &lt;output file&gt; [image.png]
 */
public final class Receipt {
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: Receipt <mode> <output file> [image.png]");
            System.exit(2);
        }
        // A non-numeric mode makes parseInt throw NumberFormatException before anything is
        // written.
        PrinterCommandSet printer = new PrinterCommandSet(Integer.parseInt(args[0]));
        printer.initialize();
        printer.setAlignment(2);
        printer.setEmphasis(true);
        printer.addBytes("SAMPLE STORE\n".getBytes(StandardCharsets.US_ASCII));
        printer.setEmphasis(false);
        printer.setAlignment(1);
        printer.addBytes("Coffee            2.50\nBagel             1.75\nTotal             4.25\n".getBytes(StandardCharsets.US_ASCII));
        if (args.length > 2) {
            BufferedImage image = ImageIO.read(new File(args[2]));
            // ImageIO.read returns null when no installed reader accepts the file.
            if (image == null) {
                throw new IOException("not an image: " + args[2]);
            }
            printer.printImage(new MonoBitmap(image), 0, false, false);
        }
        // The leading "{B" is a code-set prefix. Raster mode strips these two bytes before
        // encoding, so only "12345678" is drawn.
        printer.printAlignedBarcode("{B12345678".getBytes(StandardCharsets.US_ASCII), BarcodeType.Code128, BarcodeMode.Mode2, 80,
                true, 2);
        printer.feedLines(3);
        printer.cut(CutType.PartialCutWithFeed);
        printer.finish();
        Files.write(Path.of(args[1]), printer.toByteArray());
    }
}

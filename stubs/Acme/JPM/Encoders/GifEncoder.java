// Stand-in for the third-party ACME Labs class Acme.JPM.Encoders.GifEncoder, which no
// Maven Central artifact provides. The encoding itself is handed to the JDK's own GIF writer
// (javax.imageio); only the constructor (Image, OutputStream) and encode() are kept.
package Acme.JPM.Encoders;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder extends ImageEncoder {

    public GifEncoder(Image img, OutputStream out) {
        super(img, out);
    }

    public void encode() throws IOException {
        BufferedImage img = toBitmaskAlpha(toBufferedImage(image));
        if (!ImageIO.write(img, "gif", out)) {
            throw new IOException("No GIF image writer available");
        }
        out.flush();
    }

    /**
     * GIF has one transparent colour, and the JDK writer takes every pixel that is not fully
     * opaque for it, which drops antialiased lines whole. Pixels at least half opaque become
     * opaque, the others transparent.
     */
    private static BufferedImage toBitmaskAlpha(BufferedImage img) {
        if (!img.getColorModel().hasAlpha()) {
            return img;
        }
        BufferedImage bi = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int argb = img.getRGB(x, y);
                bi.setRGB(x, y, (argb >>> 24) >= 0x80 ? argb | 0xff000000 : 0);
            }
        }
        return bi;
    }

    /**
     * A BufferedImage is written as it is; any other Image is first drawn into an ARGB buffer.
     */
    private static BufferedImage toBufferedImage(Image img) throws IOException {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        if (w <= 0 || h <= 0) {
            throw new IOException("Image size is not known");
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }
}

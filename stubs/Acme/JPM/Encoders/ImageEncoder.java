// Stand-in for the third-party ACME Labs class Acme.JPM.Encoders.ImageEncoder, which no
// Maven Central artifact provides. It keeps only the members this code base calls: the
// constructor taking the image and the target stream, and encode().
package Acme.JPM.Encoders;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageEncoder {

    protected Image image;

    protected OutputStream out;

    public ImageEncoder(Image img, OutputStream out) {
        this.image = img;
        this.out = out;
    }

    /**
     * Writes the whole image to the output stream. The stream is not closed.
     */
    public abstract void encode() throws IOException;
}

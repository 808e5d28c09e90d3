/*
 * Extends the display-element contract with image geometry as doubles (width, height, horizontal
 * and vertical spacing), a source URL, and the raw image bytes, whose retrieval can fail with a
 * CharismaException.
 */
package charisma.web.fileformat;

import charisma.sys.exception.CharismaException;

public interface Image extends DispElem {

    public abstract byte[] getData() throws CharismaException;

    public abstract double getHSpace();

    public abstract double getHeight();

    public abstract String getImgURL();

    public abstract double getVSpace();

    public abstract double getWidth();

    public abstract void setHSpace(double hSpace);

    public abstract void setHeight(double height);

    public abstract void setImgURL(String imgURL);

    public abstract void setVSpace(double vSpace);

    public abstract void setWidth(double width);
}

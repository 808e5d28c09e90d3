package charisma.web.fileformat;

import charisma.sys.exception.CharismaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Image element whose bytes are read from imgURL on first use and then cached. Its display size is
 * the image size plus the spacing on both sides.
 */
public class ImageImpl implements Image {

    private double width = 10.0f;

    private double height = 10.0f;

    private String imgURL = "";

    private String align = "left";

    private String verticalAlign = "middle";

    private double hSpace = 0.0f;

    private double vSpace = 0.0f;

    private int appendType = APPEND_TYPE_START;

    /**
     * Stays null until a load succeeds. A failed load leaves it null, so the next getData call
     * tries again.
     */
    private byte[] data = null;

    /**
     *
     * Constructor
     *
     */
    public ImageImpl() {
    }

    /**
     *
     * Loads the image data from the image URL.<br>
     *
     * @throws CharismaException if the URL is malformed or cannot be read
     *
     */
    private synchronized void loadData() throws CharismaException {

        // already loaded
        if (data != null) {
            // Checked again under the lock: another thread may have loaded the data between the
            // unlocked test in getData and entering this method.
            return;
        }

        try {
            InputStream in = (new URL(imgURL)).openStream();
            // available() only sizes the buffer. The loop below reads to the end of the stream
            // whatever it returns.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(
                    in.available());
            int size = 0;
            // Reads one byte per call. -1 marks the end of the stream.
            while ((size = in.read()) != -1) {
                bout.write(size);
            }
            in.close();
            // data is assigned only after the whole stream is read, so a failure partway through
            // leaves it null.
            data = bout.toByteArray();

        } catch (MalformedURLException e) {
            // A malformed URL and a read failure map to different error codes.
            throw new CharismaException(
                    7, "", e);
        } catch (IOException e) {
            throw new CharismaException(
                    6, "", e);
        }
    }

    /**
     * getAlign
     *
     * @return String
     */
    public String getAlign() {
        return align;
    }

    /**
     * getAppendType
     *
     * @return int
     */
    public int getAppendType() {
        return appendType;
    }

    /**
     * getData
     *
     * @return byte[]
     * @throws CharismaException if the image data cannot be loaded
     */
    public byte[] getData() throws CharismaException {

        // Once data is cached, this test skips the synchronized load.
        if (data == null) {
            loadData();
        }
        return data;
    }

    /**
     * getDispHeight
     *
     * @return double
     */
    public double getDispHeight() {
        // vSpace is added above and below: height 10 with vSpace 3 gives 16.
        return height + vSpace * 2.0f;
    }

    /**
     * getDispHeight
     *
     * @param stdWidth double
     * @return double
     */
    public double getDispHeight(final double stdWidth) {
        // The standard width has no effect on an image, so this gives the same value as
        // getDispHeight().
        return height + vSpace * 2.0f;
    }

    /**
     * getDispWidth
     *
     * @return double
     */
    public double getDispWidth() {
        // hSpace is added left and right: width 10 with hSpace 2 gives 14.
        return width + hSpace * 2.0f;
    }

    /**
     * getHSpace
     *
     * @return double
     */
    public double getHSpace() {
        return hSpace;
    }

    /**
     * getHeight
     *
     * @return double
     */
    public double getHeight() {
        return height;
    }

    /**
     * getImgURL
     *
     * @return String
     */
    public String getImgURL() {
        return imgURL;
    }

    /**
     * getVSpace
     *
     * @return double
     */
    public double getVSpace() {
        return vSpace;
    }

    /**
     * getVerticalAlign
     *
     * @return String
     */
    public String getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * getWidth
     *
     * @return double
     */
    public double getWidth() {
        return width;
    }

    /**
     * setAlign
     *
     * @param align String
     */
    public void setAlign(final String align) {
        if (align != null && align.trim().length() > 0) {
            this.align = align;
        }
    }

    /**
     * setAppendType
     *
     * @param appendType int
     */
    public void setAppendType(final int appendType) {
        this.appendType = appendType;
    }

    /**
     * setHSpace
     *
     * @param hSpace double
     */
    public void setHSpace(final double hSpace) {
        this.hSpace = hSpace;
    }

    /**
     * setHeight
     *
     * @param height double
     */
    public void setHeight(final double height) {
        this.height = height;
    }

    /**
     * setImgURL
     *
     * @param imgURL String
     */
    public void setImgURL(final String imgURL) {
        // Cached data is not cleared here. Once it is loaded, getData returns the same bytes
        // whatever URL is set afterwards.
        this.imgURL = imgURL;
    }

    /**
     * setVSpace
     *
     * @param vSpace double
     */
    public void setVSpace(final double vSpace) {
        this.vSpace = vSpace;
    }

    /**
     * setVerticalAlign
     *
     * @param verticalAlign String
     */
    public void setVerticalAlign(final String verticalAlign) {
        if (verticalAlign != null && verticalAlign.trim().length() > 0) {
            this.verticalAlign = verticalAlign;
        }
    }

    /**
     * setWidth
     *
     * @param width double
     */
    public void setWidth(final double width) {
        this.width = width;
    }
}

/*
 * Adapts a plain OutputStream to the ServletOutputStream type by forwarding every written byte,
 * every flush and every close to the wrapped stream, so closing this stream also closes the
 * wrapped one.
 */
package charisma;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

public class DelegatingServletOutputStream extends ServletOutputStream {

    private final OutputStream out;

    public DelegatingServletOutputStream(OutputStream out) {
        this.out = out;
    }
    
    public void close() throws IOException {
        super.close();
        this.out.close();
    }
    
    public void flush() throws IOException {
        super.flush();
        this.out.flush();
    }

    public void write(int b) throws IOException {
        this.out.write(b);
    }

}

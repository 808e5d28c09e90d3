/*
 * Exposes an InputStream as a ServletInputStream: single-byte reads go straight to the wrapped
 * stream, and close closes the base stream first, then the wrapped one.
 */
package charisma;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

public class WrappedServletInputStream extends ServletInputStream {
	private final InputStream stream;

	public WrappedServletInputStream(InputStream iStream) {
		stream = iStream;
	}

	public InputStream getStream() {
		return stream;
	}

	public void close() throws IOException {
		super.close();
		stream.close();
	}

	public int read() throws IOException {
		return stream.read();
	}
}

package com.obnero.apkmanager.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Encodes binary data read from a stream into text, one line of atoms at a
 * time.
 * 
 */
public abstract class StreamEncoder {

	/**
	 * Number of input bytes encoded per line.
	 */
	protected abstract int bytesPerLine();

	/**
	 * Called at the start of each line with the number of bytes in it. Does
	 * nothing by default.
	 * 
	 * @param outStream
	 *            the OutputStream on which to print the encoded bytes
	 * @param size
	 *            the number of bytes in this line
	 */
	protected void encodeLine(OutputStream outStream, int size) {
	}

	/**
	 * Ends a line of encoded bytes. The default method does this with a
	 * "println" on the PrintStream.
	 * 
	 * @param outStream
	 *            the OutputStream which receives the encoded byte that should
	 *            end the line
	 */
	protected void endLine(OutputStream outStream) {
		out.println();
	}

	/** Number of input bytes per atom of encoded output */
	protected abstract int bytesPerAtom();

	/**
	 * Method is used to encode a small number of bytes to an OutputStream
	 * 
	 * @param outStream
	 *            the OutputStream on which to write the encoded bytes
	 * @param buffer
	 *            the buffer to be encoded
	 * @param offset
	 *            the offset in the buffer from which to start encoding
	 * @param length
	 *            the number of bytes to encode
	 */
	protected abstract void encodeAtom(OutputStream outStream, byte buffer[],
			int offset, int length) throws IOException;

	/**
	 * Print the end of this encoders output onto the stream. For this base
	 * class, it does nothing.
	 * 
	 * @param outStream
	 *            the OutputStream to receive the output
	 */
	protected void endEncoding(OutputStream outStream) {
		// nothing
	}

	/** Stream that points to the output stream. */
	protected PrintStream out;

	/**
	 * Reads bytes to be encoded into the buffer until it is full or the
	 * stream ends.
	 * 
	 * @param inStream
	 *            InputStream to read from
	 * @return the number of bytes actually read
	 */
	protected int readBlock(InputStream inStream, byte buffer[])
			throws IOException {
		// Reads one byte at a time, so a count below buffer.length is returned only at end of
		// stream.
		int i;
		for (i = 0; i < buffer.length; i++) {
			int k = inStream.read();
			// End of stream returns the count so far, which is zero when no bytes were left.
			if (k == -1)
				return i;
			buffer[i] = (byte) k;
		}
		return buffer.length;
	}

	/**
	 * Sets the stream to which the encoded text is to be sent and encode on it.
	 * 
	 * @param inStream
	 *            InputStream for reading to be encoded bytes
	 * @param outStream
	 *            OutputStream on which encoded text is sent
	 */
	public void encode(InputStream inStream, OutputStream outStream)
			throws IOException {
		int j;
		int numOfBytes;
		// The buffer holds exactly one line of input, so each pass of the loop encodes one line.
		byte lineBuffer[] = new byte[bytesPerLine()];

		setOutput(outStream);
		while (true) {
			numOfBytes = readBlock(inStream, lineBuffer);
			// Empty input ends here with no encodeLine call. So does input whose length is an
			// exact multiple of bytesPerLine, once its last full line has been ended.
			if (numOfBytes == 0) {
				break;
			}

			encodeLine(outStream, numOfBytes);
			for (j = 0; j < numOfBytes; j += bytesPerAtom()) {
				// Full atoms are encoded while they fit, and the last atom gets the remainder. For
				// example, with 3 bytes per atom and 7 bytes read, atoms start at 0, 3 and 6 with
				// lengths 3, 3 and 1.
				if (bytesPerAtom() + j <= numOfBytes) {
					encodeAtom(outStream, lineBuffer, j, bytesPerAtom());
				} else {
					encodeAtom(outStream, lineBuffer, j, numOfBytes - j);
				}
			}

			// A short line is always the last one, so it gets no endLine. A full line gets
			// endLine, and then the next block is read.
			if (numOfBytes < bytesPerLine()) {
				break;
			} else {
				endLine(outStream);
			}
		}

		endEncoding(outStream);
	}

	/**
	 * Set up the output stream. Called once at the beginning of encoding.
	 * 
	 * @param outStream
	 *            OutputStream to set up
	 */
	protected void setOutput(OutputStream outStream) {
		// This is set once per encode call. endLine writes through this field, so it must be set
		// before any line is ended.
		this.out = new PrintStream(outStream);
	}

	/**
	 * Encodes the given bytes and returns the encoded text as an ISO-8859-1
	 * string.
	 * 
	 * @param buf
	 *            the buffer to be encoded
	 */
	public String encodeToString(byte[] buf) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayInputStream inStream = new ByteArrayInputStream(buf);
		try {
			encode(inStream, outStream);
			// ISO-8859-1 maps every byte to exactly one char, so no output byte is lost in the
			// conversion.
			return (outStream.toString("8859_1"));
		} catch (Exception e) {
			// Any failure, including an IOException from encode, becomes an Error, so callers
			// never handle a checked exception.
			throw new Error("StreamEncoder.encode internal error");
		}
	}
}

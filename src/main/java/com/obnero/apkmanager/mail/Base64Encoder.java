/*
 * Encodes bytes as Base64 text by supplying the atom size, the line size and the per-atom step to
 * the StreamEncoder base class, which passes it the input in pieces. Each encodeAtom call writes
 * exactly four characters.
 */
package com.obnero.apkmanager.mail;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 (RFC 2045): each atom of three bytes becomes four characters, a short last atom is padded
 * with '='; 57 bytes, that is 76 characters, make a line.
 */
public class Base64Encoder extends StreamEncoder {
	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	@Override
	protected int bytesPerAtom() {
		return 3;
	}

	@Override
	protected int bytesPerLine() {
		return 57;
	}

	@Override
	protected void encodeAtom(OutputStream outStream, byte[] buffer, int offset, int length)
			throws IOException {
		// Masking with 0xff turns signed bytes into 0..255, and the missing bytes of a short last
		// atom count as 0. Example: 'M','a' (77, 97) with length 2 give indexes 19, 22 and 4, that
		// is "TWE", then '=' for the absent third byte.
		int b0 = buffer[offset] & 0xff;
		int b1 = length > 1 ? buffer[offset + 1] & 0xff : 0;
		int b2 = length > 2 ? buffer[offset + 2] & 0xff : 0;
		outStream.write(ALPHABET[b0 >>> 2]);
		outStream.write(ALPHABET[((b0 << 4) | (b1 >>> 4)) & 0x3f]);
		// Length 1 pads both of the last two characters, and length 2 pads only the last one.
		outStream.write(length > 1 ? ALPHABET[((b1 << 2) | (b2 >>> 6)) & 0x3f] : '=');
		outStream.write(length > 2 ? ALPHABET[b2 & 0x3f] : '=');
	}
}

/*
 * buffer returns the live array, which a later write may replace when it grows, so read it after
 * writing ends.
 */
package streams;

import java.io.ByteArrayOutputStream;

/** A byte stream whose internal buffer can be read without a copy. */
public final class BufferExposingStream extends ByteArrayOutputStream {
    public BufferExposingStream(int size) {
        super(size);
    }

    // The internal buffer; only the first size() bytes are written data.
    public byte[] buffer() {
        return buf;
    }
}

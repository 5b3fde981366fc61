/*
 * Abstract callback with fail and loaded for font metadata loading, plus static helpers that read
 * and build DNS messages in wire format; the helpers share no state with the callback.
 */
package workmodel;

import filter.policy.Question;

/**
 * Font metadata load callback (fail / loaded), and the DNS wire-format helpers the VPN's
 * query task uses.
 */
public abstract class Helpers {

    /** The font metadata could not be loaded. */
    public abstract void fail(Throwable th);

    /** The font metadata finished loading. */
    public abstract void loaded(Object metadata);

    /** Big-endian unsigned 16-bit value at offset. */
    public static int readUnsignedShort(int offset, byte[] b) {
        // Masking with 255 undoes sign extension; e.g. bytes 0x01 0x02 give 258, and 0xFF 0xFF
        // give 65535.
        return ((b[offset] & 255) << 8) | (b[offset + 1] & 255);
    }

    /**
     * Offset just past the DNS name starting at offset (a compression pointer ends the name
     * after its two bytes), or null when the name runs past the end or uses a reserved label type.
     */
    public static Integer skipName(int offset, byte[] b) {
        int i = offset;
        while (i < b.length) {
            int len = b[i] & 255;
            if (len == 0) {
                return i + 1;
            }
            // The top two bits of a length byte give its kind: 00 is a plain label, 11 a two-byte
            // compression pointer, and anything else gives null.
            int type = len & 192;
            if (type == 192) {
                return i + 2 <= b.length ? Integer.valueOf(i + 2) : null;
            }
            if (type != 0) {
                return null;
            }
            // E.g. 3 'w' 'w' 'w' 0 from offset 0 steps to index 4, finds the zero byte and returns
            // 5.
            i += len + 1;
        }
        return null;
    }

    /**
     * Reply header for query (same id, QR and RA set, RD copied, the given rcode, one question,
     * answerCount answers) followed by the query's question section.
     */
    public static byte[] buildHeader(byte[] query, Question q, int rcode, int answerCount) {
        // Bytes 4 and 8 to 11 stay zero, so the question count is exactly 1 and the authority and
        // additional counts are zero; questionEnd must be at least 12 and within query.
        byte[] out = new byte[q.questionEnd];
        System.arraycopy(query, 12, out, 12, q.questionEnd - 12);
        out[0] = query[0];
        out[1] = query[1];
        // Opcode, AA and TC stay clear; only the RD bit comes from the query.
        out[2] = (byte) (0x80 | (query[2] & 0x01));
        out[3] = (byte) (0x80 | (rcode & 0x0F));
        out[5] = 1;
        // answerCount is written big-endian, and only its low 16 bits are kept.
        out[6] = (byte) (answerCount >> 8);
        out[7] = (byte) answerCount;
        return out;
    }
}

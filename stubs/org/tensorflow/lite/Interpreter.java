// Stand-in engine for TensorFlow Lite's Interpreter: the served library has only Android native
// libraries, which don't load on this JVM, and the app's model asset can't be had either. This
// plain engine runs a tiny per-pixel model format of its own (little-endian):
//   bytes 0-3  magic "RSEG"
//   int32      class count N
//   N x 3      float32 prototype colour (red, green, blue, each 0-1) of each class
// Input is a float buffer of interleaved RGB pixels (0-1); for each pixel the output holds N floats,
// the score of class j being the negative Euclidean distance of the pixel's colour to prototype j.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Interpreter {
    private final float[] prototypes;

    public Interpreter(ByteBuffer model, Options options) {
        ByteBuffer in = model.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        in.rewind();
        if (in.remaining() < 8 || in.get() != 'R' || in.get() != 'S' || in.get() != 'E' || in.get() != 'G') {
            throw new IllegalArgumentException("Not a model in the RSEG format");
        }
        int classes = in.getInt();
        if (classes <= 0 || in.remaining() < classes * 3 * 4) {
            throw new IllegalArgumentException("Truncated model: " + classes + " classes");
        }
        prototypes = new float[classes * 3];
        in.asFloatBuffer().get(prototypes);
    }

    /** Reads input (a ByteBuffer of floats) from its start and writes the scores into output. */
    public void run(Object input, Object output) {
        // Only ByteBuffers are accepted: any other input or output, such as the arrays the real
        // Interpreter also takes, fails this cast, and no tensor shapes are checked.
        ByteBuffer inBytes = (ByteBuffer) input;
        FloatBuffer in = inBytes.duplicate().order(inBytes.order()).rewind().asFloatBuffer();
        ByteBuffer out = (ByteBuffer) output;
        int classes = prototypes.length / 3;
        int pixels = in.remaining() / 3;
        if (out.remaining() < pixels * classes * 4) {
            throw new IllegalArgumentException("Output buffer too small for " + pixels + " pixels");
        }
        for (int i = 0; i < pixels; i++) {
            float r = in.get(), g = in.get(), b = in.get();
            for (int j = 0; j < classes; j++) {
                float dr = r - prototypes[j * 3], dg = g - prototypes[j * 3 + 1], db = b - prototypes[j * 3 + 2];
                // Like the real engine, writing advances the output buffer's position.
                out.putFloat((float) -Math.sqrt(dr * dr + dg * dg + db * db));
            }
        }
    }

    public static final class Options {
        /** Kept for the caller; the stand-in runs on the calling thread. */
        public int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }
}

/*
 * Wraps a byte mask that holds one class per pixel, and measures how much of it one SkinType
 * covers.
 */
package app.segmentation;

import app.filter.SkinType;

/** The class of each pixel of the 256x256 image that the classifier saw, row by row. */
public final class ImageClassificationResult {
    public final byte[] mask;

    public ImageClassificationResult(byte[] mask) {
        this.mask = mask;
    }

    /** The share of pixels of the given class, from 0 to 1. */
    public double fraction(SkinType type) {
        // Counts matching bytes and divides by the mask length. For example, 16384 FACE_SKIN
        // pixels of 65536 give 0.25. An empty mask gives 0.0/0, which is NaN.
        int count = 0;
        for (byte value : mask) {
            if (value == type.getValue()) {
                count++;
            }
        }
        return (double) count / mask.length;
    }
}

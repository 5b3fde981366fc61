/*
 * Maps the segmentation's byte class values to entries. byValue is built once from entries, and a
 * byte outside 0..5 gives null.
 */
package app.filter

/** The six classes that the segmentation model gives each pixel, by their class value. */
enum class SkinType(val value: Byte) {
    BACKGROUND(0), HAIR(1), BODY_SKIN(2), FACE_SKIN(3), CLOTHES(4), OTHER(5);

    companion object {
        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        val byValue: Map<Byte, SkinType> = entries.associateBy { it.value }
    }
}

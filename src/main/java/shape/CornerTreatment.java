package shape;

/**
 * Base type of the card shape's corner treatments; the shape drawable tells them apart by class.
 */
public abstract class CornerTreatment {
}

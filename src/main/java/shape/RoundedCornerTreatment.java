package shape;

/**
 * A corner drawn as a quarter circle of the corner size.
 */
public final class RoundedCornerTreatment extends CornerTreatment {
}

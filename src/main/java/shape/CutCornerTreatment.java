package shape;

/**
 * A corner cut off by a straight line from corner size along one edge to corner size along the
 * other.
 */
public final class CutCornerTreatment extends CornerTreatment {
}

package shape;

import app.worker.core.RestrictionsSource;

/**
 * A corner cut off by a straight line from corner size along one edge to corner size along the
 * other.
 */
public final class CutCornerTreatment extends RestrictionsSource {
}

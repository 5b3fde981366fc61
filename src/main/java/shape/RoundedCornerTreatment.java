package shape;

import app.worker.core.RestrictionsSource;

/**
 * A corner drawn as a quarter circle of the corner size.
 */
public final class RoundedCornerTreatment extends RestrictionsSource {
}

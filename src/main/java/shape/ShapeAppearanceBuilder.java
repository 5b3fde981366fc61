package shape;

import app.worker.core.RestrictionsSource;

/**
 * Builds a shape appearance; starts with four rounded corners of size 0.
 */
public final class ShapeAppearanceBuilder {
    public RestrictionsSource topLeft = new RoundedCornerTreatment();
    public RestrictionsSource topRight = new RoundedCornerTreatment();
    public RestrictionsSource bottomRight = new RoundedCornerTreatment();
    public RestrictionsSource bottomLeft = new RoundedCornerTreatment();
    public AbsoluteCornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    public AbsoluteCornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    public AbsoluteCornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    public AbsoluteCornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

    public WorkTracker build() {
        return new WorkTracker(this);
    }
}

/*
 * build copies the field references into a new ShapeAppearanceModel, so changing the builder
 * afterwards leaves built models untouched; each new builder gets its own treatment and size
 * objects.
 */
package shape;

/**
 * Builds a shape appearance; starts with four rounded corners of size 0.
 */
public final class ShapeAppearanceBuilder {
    public CornerTreatment topLeft = new RoundedCornerTreatment();
    public CornerTreatment topRight = new RoundedCornerTreatment();
    public CornerTreatment bottomRight = new RoundedCornerTreatment();
    public CornerTreatment bottomLeft = new RoundedCornerTreatment();
    public AbsoluteCornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    public AbsoluteCornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    public AbsoluteCornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    public AbsoluteCornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

    public ShapeAppearanceModel build() {
        return new ShapeAppearanceModel(this);
    }
}

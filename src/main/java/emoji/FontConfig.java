/*
 * Holds the MetadataLoader that the emoji setup uses.
 */
package emoji;

/**
 * Emoji setup backed by a downloadable font; loader fetches it.
 */
public final class FontConfig {
    public final MetadataLoader loader;

    public FontConfig(MetadataLoader loader) {
        this.loader = loader;
    }
}

/*
 * Implementations report through LoadCallback, whose loaded or fail also shuts its executor down.
 */
package emoji;

/**
 * Loads emoji font metadata and reports to the callback.
 */
public interface MetadataLoader {
    void load(LoadCallback callback);
}

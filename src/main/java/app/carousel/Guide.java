package app.carousel;

/**
 * One guide line of the carousel debug decoration.
 */
public final class Guide {
}

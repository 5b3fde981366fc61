package shape;

/** Options of the image classifier; ImageClassifier.defaultOptions holds the defaults, none are set. */
public final class ClassifierOptions {
}

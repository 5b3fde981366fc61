package text;

import app.worker.core.RestrictionsSource;

import kotlin.jvm.functions.Function1;

/** Turns a domain into one link tile of the browser home page. */
public final class TileTransform implements Function1<Object, CharSequence> {
    // kind 1 is the home page tile, the only kind there is.
    public TileTransform(int kind) {
    }

    @Override
    public CharSequence invoke(Object domain) {
        // An argument that is not a String throws ClassCastException here.
        String escaped = RestrictionsSource.escapeHtml((String) domain);
        return "<a href=\"https://" + escaped + "\">" + escaped + "</a>";
    }
}

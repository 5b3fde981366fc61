/*
 * Reads a set of layout values once from the given context's theme and display metrics and keeps
 * them in final fields, so each instance is a fixed snapshot of those values.
 */
package app.metrics;

import ai.raltanor.R;

import app.worker.core.RestrictionsSource;

import support.ThemeAttributes;

import android.content.Context;

public final class LayoutConfig {
    /**
     * Math.round turns 5.1000000000000005 into the nearest long, 5, which is then cast to int.
     */
    public static final int ROUND_VALUE = (int) Math.round(5.1000000000000005);
    public final boolean compact;
    public final int topInset;
    public final int bottomInset;
    public final int sideInset;
    public final float density;

    public LayoutConfig(Context context) {
        this.compact = RestrictionsSource.resolveBoolean(context, R.attr.compactLayout, false);
        this.topInset = ThemeAttributes.resolveInt(context, R.attr.topInset, 0);
        this.bottomInset = ThemeAttributes.resolveInt(context, R.attr.bottomInset, 0);
        this.sideInset = ThemeAttributes.resolveInt(context, R.attr.sideInset, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}

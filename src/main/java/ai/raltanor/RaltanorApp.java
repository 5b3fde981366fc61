/*
 * Application object that holds one ComponentHolder, built from a ComponentProvider constructed
 * with 3 and this application.
 */
package ai.raltanor;

import android.app.Application;

import lambdas.ComponentProvider;

import holders.ComponentHolder;

public final class RaltanorApp extends Application {
    public final ComponentHolder container = new ComponentHolder(new ComponentProvider(3, this));
}

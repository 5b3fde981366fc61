package ai.raltanor;

import android.app.Application;

import lambdas.ComponentProvider;

import z1.f_2;

public final class RaltanorApp extends Application {
    /**
     * Application-wide container, created once with the Application object.
     */
    public final f_2 container = new f_2(new ComponentProvider(3, this));
}

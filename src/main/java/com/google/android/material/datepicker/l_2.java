package com.google.android.material.datepicker;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** A click listener that runs an action (kind 1: the setup step card's button). */
public final class l_2 implements View.OnClickListener {
    public final int a;
    public final Function0 b;

    public l_2(int kind, Function0 action) {
        this.a = kind;
        this.b = action;
    }

    @Override
    public final void onClick(View view) {
        b.invoke();
    }
}

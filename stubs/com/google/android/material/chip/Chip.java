// Stand-in for Material Components' Chip: a CheckBox with the chip drawable, the close icon and
// its click listener, and only the members this app's chip helpers call.
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import chip.ui.f_2;

public class Chip extends CheckBox {
    /** Bounds given to virtual views other than the chip's close icon. */
    public static final Rect x = new Rect();
    /** The chip drawable; its text F follows the chip's text. */
    public f_2 e;
    public View.OnClickListener h;
    public Drawable closeIcon;
    public CharSequence closeIconContentDescription;

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor sets the text before this class's fields are set.
        if (e == null) e = new f_2();
        e.F = text;
        super.setText(text, type);
    }

    /** Whether a close icon is set. */
    public boolean c() {
        return closeIcon != null;
    }

    public CharSequence getCloseIconContentDescription() {
        return closeIconContentDescription;
    }

    /** The close icon's square at the end of the chip. */
    public static Rect a(Chip chip) {
        int height = chip.getHeight();
        return new Rect(chip.getWidth() - height, 0, chip.getWidth(), height);
    }
}

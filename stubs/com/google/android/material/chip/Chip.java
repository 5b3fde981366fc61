// Stand-in for Material Components' Chip: a CheckBox with the chip drawable, the close icon and
// its click listener, and only the members this app's chip helpers call.
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import chip.ui.ChipDrawable;

public class Chip extends CheckBox {
    /** Bounds given to virtual views other than the chip's close icon. */
    public static final Rect EMPTY_BOUNDS = new Rect();
    /** The chip drawable; its text follows the chip's text. */
    public ChipDrawable chipDrawable;
    public View.OnClickListener onCloseIconClickListener;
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
        if (chipDrawable == null) chipDrawable = new ChipDrawable();
        chipDrawable.text = text;
        super.setText(text, type);
    }

    /** Whether a close icon is set. */
    public boolean hasCloseIcon() {
        return closeIcon != null;
    }

    public CharSequence getCloseIconContentDescription() {
        return closeIconContentDescription;
    }

    /** The close icon's square at the end of the chip. */
    public static Rect closeIconBounds(Chip chip) {
        // Always a square as tall as the chip at its right end, whatever the layout direction,
        // whereas the real Chip takes the close icon's touch area from its ChipDrawable.
        int height = chip.getHeight();
        return new Rect(chip.getWidth() - height, 0, chip.getWidth(), height);
    }
}

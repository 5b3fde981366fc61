// Stand-in for Material Components' MaterialCardView: a card view with only the members that
// this app and its card helper call.
package com.google.android.material.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cardcompat.CardView;

public class MaterialCardView extends CardView {
    public boolean checked;

    public MaterialCardView(Context context) {
        super(context);
    }

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundInternal(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
    }

    public float getCardViewRadius() {
        return getRadius();
    }
}

// Stand-in for Material Components' resource ids: only the id the card helper uses.
package com.google.android.material;

public final class R {
    public static final class id {
        /** Layer id of the checked icon in a card's foreground. */
        public static final int mtrl_card_checked_layer_id = 0x7f0901f0;
    }
}

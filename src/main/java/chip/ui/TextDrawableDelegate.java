/*
 * Single-method interface; ChipDrawable implements it by measuring its text.
 */
package chip.ui;

/**
 * A drawable that shows text; onTextSizeChange re-measures it after the text or its font changed.
 */
public interface TextDrawableDelegate {
    void onTextSizeChange();
}

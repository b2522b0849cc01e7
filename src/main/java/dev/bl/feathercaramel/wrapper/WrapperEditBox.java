/*
 * Binds the abstract wrapper to one class_342: origin starts as the box's value when the wrapper
 * is built, and cursor, text and insert calls go straight to the box.
 */
package dev.bl.feathercaramel.wrapper;

import net.minecraft.class_342;

/**
 * WrapperEditBox — the IME wrapper of one edit box.
 */
public class WrapperEditBox extends AbstractIMEWrapper {

    private final class_342 editBox;

    /** Set just before the wrapper's own setValue on the box; the box's mixin clears it. */
    public boolean valueChanged;

    public WrapperEditBox(class_342 editBox) {
        super(editBox.method_1882());
        this.editBox = editBox;
    }

    @Override
    protected int getCursorPos() {
        return editBox.method_1881();
    }

    @Override
    protected void setText(String text) {
        valueChanged = true;
        editBox.method_1852(text);
    }

    @Override
    protected void insert(String text) {
        editBox.method_1867(text);
    }
}

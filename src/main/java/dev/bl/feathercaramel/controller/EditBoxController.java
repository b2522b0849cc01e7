/*
 * Declares the accessor, added to edit boxes by mixin, that returns each box's WrapperEditBox.
 */
package dev.bl.feathercaramel.controller;

import dev.bl.feathercaramel.wrapper.WrapperEditBox;

/**
 * EditBoxController — implemented by every edit box through its mixin, so that code holding a box
 * reaches the box's IME wrapper by casting it.
 */
public interface EditBoxController {
    WrapperEditBox featherCaramel$wrapper();
}

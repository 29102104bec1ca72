/*
 * Callbacks a screen implements to react to edits in PIN boxes.
 */
package com.solmetro.gd.ui.base_ui;

/**
 * The screen behind a chain of PIN boxes, told of each change in them.
 */
public interface PinBoxController {

    void notifyTextChanged();

    void notifyTextChanging();
}

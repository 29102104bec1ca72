/*
 * Holds a list of strings for a UI_BLOCK screen and builds a StringListView that reads them
 * through getItems.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.StringListView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StringListBlock extends ComponentUI {
    private List<String> items;

    public StringListBlock(long nativeHandle, String[] items) {
        super(UiScreen.UI_BLOCK, nativeHandle);
        // Copies the array into a new list sized to match, so later changes to the array do not
        // reach the items; a null array throws here on length.
        this.items = new ArrayList<String>(items.length);
        Collections.addAll(this.items, items);
    }

    @Override
    public final BaseView createView(Context context, UiController uiController) {
        return new StringListView(context, uiController, this);
    }

    public final List<String> getItems() {
        // Returns the internal list itself, not a copy, so changes made through it are seen by the
        // view.
        return items;
    }
}

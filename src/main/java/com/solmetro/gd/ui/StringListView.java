/*
 * Shows the UI's title and items, one line per row in the platform's simple list row, with an OK
 * button that sends the OK message. Tapping a row sends nothing; only the button reports back.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.ui.data.StringListBlock;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * A titled list of lines from the native side.
 */
public final class StringListView extends BaseView {

    public StringListView(Context context, UiController controller, StringListBlock ui) {
        super(context, controller, ui, R.layout.bbd_dialog_list);
        setText(R.id.title, ui.getTitle());
        ListView list = findViewById(R.id.items_list);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ui.getItems()));
        bindButton(R.id.gd_ok_button, UiMessage.MSG_UI_OK);
    }
}

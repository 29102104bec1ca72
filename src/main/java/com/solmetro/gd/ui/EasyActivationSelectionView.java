/*
 * Lists the applications that can activate this one and sends the user's pick to the controller as
 * an activation request. The nested groups are flattened, in order, into one list, and a row's
 * position indexes that list. The only other button, activation with an access key, sends its
 * message with a close-selection payload.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrobex.security.mtd.messages.ActivationMsg;
import com.garrobex.security.mtd.messages.CloseEasyActSelectionMsg;
import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;
import com.solmetro.gd.ndkproxy.ui.data.EasyActivationSelectionUI;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

import java.util.ArrayList;
import java.util.List;

/**
 * Easy activation: the applications on the device that can activate this one, group after group.
 * The user picks one to ask it, or activates with an access key instead.
 */
public final class EasyActivationSelectionView extends BaseView {

    public EasyActivationSelectionView(Context context, UiController controller, final EasyActivationSelectionUI ui) {
        super(context, controller, ui, R.layout.bbd_activation_delegate_view);
        setText(R.id.title, ui.getTitle());
        setText(R.id.info_text, ui.getMessage());
        // These are parallel lists: applications.get(i) is the entry shown as names.get(i). For
        // groups [[A, B], [C]] the rows are A, B and C, and tapping row 2 picks C.
        final List<GDEActivationManager.Application> applications = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (List<GDEActivationManager.Application> group : ui.getApplicationGroups()) {
            for (GDEActivationManager.Application application : group) {
                applications.add(application);
                names.add(application.getName());
            }
        }
        ListView list = findViewById(R.id.items_list);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                GDEActivationManager.Application application = applications.get(position);
                // The UI records the chosen address before the request is sent, so the selection
                // is already set when the controller handles the message.
                ui.setSelection(application.getAddress());
                send(UiMessage.MSG_UI_ACTIVATION_REQUEST, new ActivationMsg(application.getAddress(), application.getName()));
            }
        });
        bindButton(R.id.COM_GOOD_GD_ADDITIONAL_BUTTON, UiMessage.MSG_UI_SETUP_WITH_ACCESS_KEY);
    }

    @Override
    protected void onButton(UiMessage message) {
        // Every button on this screen, not only the access-key one, sends a
        // CloseEasyActSelectionMsg(true) payload; the base class's null payload is never used
        // here.
        send(message, new CloseEasyActSelectionMsg(true));
    }
}

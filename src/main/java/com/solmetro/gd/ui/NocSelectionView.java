/*
 * Lists the servers from the UI, keeps the title of the last one tapped and sends that title when
 * the user confirms. OK starts disabled and is enabled by the first tap, so confirming cannot send
 * before a pick. Cancel sends its message with no payload, and a later tap replaces the pick.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.R;
import com.solmetro.gd.ndkproxy.enterprise.GDENocServer;
import com.solmetro.gd.ndkproxy.ui.data.NocSelectionUI;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The choice of the server to activate with: the user picks one of the list, which the label then
 * names, and confirms it.
 */
public final class NocSelectionView extends BaseView {

    private final View okButton;
    /**
     * Title of the tapped server: null until the first tap, and the payload of the confirm
     * message.
     */
    private String selected;

    public NocSelectionView(Context context, UiController controller, NocSelectionUI ui) {
        super(context, controller, ui, R.layout.gde_noc_selection_view);
        setText(R.id.title, ui.getTitle());
        final GDENocServer[] servers = ui.getNocServers();
        ListView list = findViewById(R.id.items_list);
        list.setAdapter(new ArrayAdapter<GDENocServer>(context, R.layout.gde_noc_selection_list_item, servers) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Rows are recycled: a new row is inflated only when none is passed in, and both
                // texts are always rewritten for the position.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.gde_noc_selection_list_item, parent, false);
                }
                ((TextView) row.findViewById(R.id.title)).setText(servers[position].getTitle());
                ((TextView) row.findViewById(R.id.details)).setText(servers[position].getDetails());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                selected = servers[position].getTitle();
                setText(R.id.gd_selected_noc_label, selected);
                // okButton is read when the tap happens, after the constructor has assigned it
                // below.
                okButton.setEnabled(true);
            }
        });
        okButton = bindButton(R.id.COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_OK_BUTTON, UiMessage.MSG_CLIENT_SET_NOC_SELECTED);
        okButton.setEnabled(false);
        bindButton(R.id.COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_CANCEL_BUTTON, UiMessage.MSG_UI_CANCEL);
    }

    @Override
    protected void onButton(UiMessage message) {
        // This replaces the base behaviour for both buttons: confirm carries the pick and cancel
        // carries null.
        send(message, message == UiMessage.MSG_CLIENT_SET_NOC_SELECTED ? selected : null);
    }
}

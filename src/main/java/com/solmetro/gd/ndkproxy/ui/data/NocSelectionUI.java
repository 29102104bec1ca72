package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.enterprise.GDENocServer;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.NocSelectionView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The NOC selection screen.
 *
 */
public class NocSelectionUI extends ComponentUI
{
    public NocSelectionUI(long handle)
    {
        super(UiScreen.UI_NOC_SELECTION, handle);
    }

    @Override
    public final BaseView createView(Context context, UiController uiController)
    {
        return new NocSelectionView(context, uiController, this);
    }

    @Override
    public final void onMessage(UiMessage message, Object data)
    {
        // Only the NOC selection message is handled here; everything else falls through to
        // ComponentUI.
        switch (message)
        {
            case MSG_CLIENT_SET_NOC_SELECTED:
                // The cast expects a String payload. A null is forwarded to native unchanged, and
                // any other type throws ClassCastException.
                selectNoc((String) data);
                break;
            default:
                super.onMessage(message, data);
        }
    }

    /**
     * The servers the user may choose from.
     */
    public final GDENocServer[] getNocServers()
    {
        return _getNocServers(getNativeHandle());
    }

    /**
     * Called when a NOC is selected.
     *
     * @param noc String representing the selected NOC.
     */
    private void selectNoc(String noc)
    {
        // The handle tells the native layer which screen the selection belongs to.
        _selectNoc(getNativeHandle(), noc);
    }

    /**
     * Passes the selected NOC to the native layer.
     *
     * @param uniHandle unique handle for current UI screen
     * @param noc NOC to set
     */
    private static native void _selectNoc(long uniHandle, String noc);

    private static native GDENocServer[] _getNocServers(long uniHandle);
}

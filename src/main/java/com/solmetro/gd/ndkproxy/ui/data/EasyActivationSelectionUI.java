/*
 * Backs the easy-activation selection screen. Messages from the view are routed to one of three
 * places: activation delegation, provisioning, or native access-key setup. It also keeps a list of
 * application groups for the view. Between onActive and onDestroyed it is registered as the
 * activation manager's applications listener. onActive and refresh both reload the groups from the
 * manager, and refresh also dispatches a UI update. The selection string is only held here for the
 * view to set and read.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.messages.ActivationMsg;
import com.garrobex.security.mtd.messages.CloseEasyActSelectionMsg;
import com.garrobex.security.mtd.messages.ProvisionMsg;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEProvisionManager;
import com.solmetro.gd.ndkproxy.ui.GDActivationDelegate;
import com.solmetro.gd.ndkproxy.ui.UiRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.EasyActivationSelectionView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

import java.util.List;

public class EasyActivationSelectionUI extends ComponentUI implements
        GDEActivationManager.ApplicationsListener
{
    /**
     * Null until setSelection is called; only getSelection reads it.
     */
    private String selection = null;
    /**
     * Loaded at construction so getApplicationGroups has a value before the first onActive. onActive
     * and refresh reload it.
     */
    private List<List<GDEActivationManager.Application>> applicationGroups =
            GDEActivationManager.getInstance().getApplicationGroups();
    
    public EasyActivationSelectionUI(long uiHandle)
    {
        super(UiScreen.UI_ACTIVATION_DELEGATION_SELECTION, uiHandle);
    }

    @Override
    public final BaseView createView(Context context, UiController cntrl)
    {
        return new EasyActivationSelectionView(context, cntrl, this);
    }

    @Override
    public final void onMessage(UiMessage message, Object data)
    {
        // Logs every incoming message before dispatch, including ones later passed to the base
        // class.
        GDLog.log(16, "EasyActivationSelectionUI.onMessage IN: "
                + message + "\n");
        switch (message)
        {
            case MSG_UI_ACTIVATION_REQUEST:
                // Data of any other type is dropped here and not forwarded to the base class.
                if (data instanceof ActivationMsg)
                {
                    GDActivationDelegate.requestActivation(
                            (ActivationMsg) data);
                }
                break;
            case MSG_UI_START_PROVISIONING:
                if (data instanceof ProvisionMsg)
                {
                    ProvisionMsg provision = (ProvisionMsg) data;
                    // The username and password are passed on together with this screen's native
                    // handle.
                    GDEProvisionManager.getInstance().startProvision(getNativeHandle(),
                            provision.username, provision.password);
                    return;
                }
                break;
            case MSG_UI_SETUP_WITH_ACCESS_KEY:
                if (data instanceof CloseEasyActSelectionMsg)
                {
                    // The flag from the message becomes the second argument of the native
                    // setupWithAccessKey call.
                    boolean close = ((CloseEasyActSelectionMsg) data).getCloseRequested();
                    setupWithAccessKey(getNativeHandle(), close);
                    return;
                }
                break;
            // Only message kinds not listed above reach the base class; a listed kind with the
            // wrong data type stops at its own break.
            default:
                super.onMessage(message, data);
                return;
        }
    }

    @Override
    public final void onActive()
    {
        super.onActive();
        // Registering here and clearing in onDestroyed keeps this screen as the manager's listener
        // from activation until destruction.
        GDEActivationManager.getInstance().setListener (this);
        applicationGroups = GDEActivationManager.getInstance().getApplicationGroups();
    }

    public final String getSelection()
    {
        return selection;
    }

    public final void setSelection(String selection)
    {
        this.selection = selection;
    }

    public final List<List<GDEActivationManager.Application>> getApplicationGroups()
    {
        return applicationGroups;
    }

    @Override
    public final void onDestroyed()
    {
        super.onDestroyed();
        // Sets the listener to null outright, replacing whatever listener the manager holds at
        // that moment.
        GDEActivationManager.getInstance().setListener(null);
    }

    @Override
    public final void refresh()
    {
        // Reloading before the dispatch means a view that reads getApplicationGroups while
        // handling the update sees the new list.
        applicationGroups = GDEActivationManager.getInstance().getApplicationGroups();
        // The UI is looked up by this screen's handle when dispatched, so listeners get whatever
        // UiRegistry holds for it now.
        StateDispatcher.dispatchUiUpdate(null, UiRegistry.getInstance().getUi(getNativeHandle()));
    }
    
    
     /**
     * Sets up the application with an access key.
     *
     * @param uniHandle Unique handle for the UI screen delivered from the native library.
     * @param isClick   Flag forwarded from the received message.
     */
    private native void setupWithAccessKey(long uniHandle, boolean isClick);
}

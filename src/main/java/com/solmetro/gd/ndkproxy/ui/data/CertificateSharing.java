/*
 * Keeps the state behind the certificate-sharing screen and builds its view. Sharing counts as
 * valid only when the constructor receives both a non-null id and a non-null secret;
 * invalidateSharing can later clear that, and accept sets a flag nothing here resets. setChain
 * keeps a SharedStoreStatus in its own field instead of passing it to the inherited chain. That
 * field's presence is what hasBiometricUnlock reports and what getSharedStoreHandle reads.
 * Destroying the screen unregisters the shared-store handler's callback.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.garrobex.security.mtd.state.SharedStoreStatus;
import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.ui.ComponentUI;
import com.solmetro.gd.ndkproxy.ui.GDIdentitySharedStoreHandler;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.CertificateSharingView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public final class CertificateSharing extends ComponentUI {

    private boolean accepted;

    private SharedStoreStatus sharedStoreStatus;

    private boolean sharingValid = false;

    private String sharingId;
    private String sharingSecret;

    public CertificateSharing(long handle, String sharingId, String sharingSecret) {
        super(UiScreen.UI_CERTIFICATESHARING, handle);
        this.sharingId = sharingId;
        this.sharingSecret = sharingSecret;

        // For example, an id with a null secret leaves sharingValid false, and no other member
        // here sets it to true.
        if ((sharingId != null) && (sharingSecret != null)) {
            sharingValid = true;
        }
    }

    @Override
    public final BaseView createView(Context context, UiController controller) {
        return new CertificateSharingView(context, controller, this);
    }

    @Override
    public final void setChain(StatusResult chain) {
        // Any other status type goes to the inherited chain handling and leaves sharedStoreStatus
        // unchanged.
        if (chain instanceof SharedStoreStatus) {
            this.sharedStoreStatus = (SharedStoreStatus) chain;
        } else {
            super.setChain(chain);
        }
    }

    @Override
    public final void onDestroyed() {
        super.onDestroyed();
        GDIdentitySharedStoreHandler.getInstance().unregisterCallback();
    }

    public final boolean hasBiometricUnlock() {
        return sharedStoreStatus != null;
    }

    public final String getSharingId() {
        return sharingId;
    }

    public final String getSharingSecret() {
        return sharingSecret;
    }

    public final void accept() {
        accepted = true;
    }

    public final boolean isAccepted() {
        return accepted;
    }

    public final boolean isSharingValid() {
        return sharingValid;
    }

    public final void invalidateSharing() {
        sharingValid = false;
    }

    /**
     * Call only after hasBiometricUnlock returns true, since sharedStoreStatus stays null until
     * setChain receives a SharedStoreStatus.
     */
    public final GDIdentitySharedStoreHandler.StoreState getSharedStoreHandle() {
        return sharedStoreStatus.getState();
    }
}

/*
 * Adapts the inter-device session interface onto the InterDeviceManager singleton fetched at
 * construction. The two listener setters each accept one listener per instance and forward it to
 * the manager. The other methods pass their arguments straight through, some after a log line.
 */
package com.garrobex.security.mtd.bridge;

import com.solmetro.gt.icc.IccInterDeviceSession;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccMessage;
import com.solmetro.gt.icc.IccPeerSession;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.interdevice_icc.ValidationCallback;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 *  Forwards inter-device session calls to the inter-device manager.
 */

public class ContainerPromptDelegate implements IccInterDeviceSession {

    private static final String logTag = ContainerPromptDelegate.class.getSimpleName();

    private InterDeviceManager interDeviceManager;
    /**
     * authListener and containerListener are package-visible and start null; once either holds a
     * non-null value, a second call to its setter is refused.
     */
    IccMessage authListener;
    IccPeerSession containerListener;
    public ContainerPromptDelegate()
    {
        interDeviceManager = InterDeviceManager.getInstance();
    }

    @Override
    public final void sendRequest(IccPeerSession containerListener) throws IccGeneralException{
        // A second container listener throws and leaves the first registered; passing null keeps
        // the slot open for a later call.
        if(this.containerListener!=null) throw new IccGeneralException();
        this.containerListener = containerListener;
        this.interDeviceManager.setMainContainer(this.containerListener);
    }
    @Override
    public final void sendMessage(IccMessage nodeListener) throws IccGeneralException{

        // Same one-time rule as sendRequest, applied to the node listener.
        if(this.authListener!=null) throw new IccGeneralException();
        this.authListener = nodeListener;
        this.interDeviceManager.setNodeListener(this.authListener);
        
    }
    @Override
    public final void sendData(String containerId, String promptMessage){
        GTLog.logTagged(16, logTag, "promptUserStartSubContainerAuth appName ()=" + containerId + "PromptMessage = " + promptMessage + "\n");
        interDeviceManager.sendPromptStartSubContainer(containerId, promptMessage);
    }
    @Override
    public final void sendControl(String appSendingList, String updateString){
        GTLog.logTagged(16, logTag, "sendUpdatePolicy to specific device\n");
        interDeviceManager.sendUpdatePolicy2(appSendingList, updateString);
    }
    @Override
    public final void connect(){
        GTLog.logTagged(16, logTag, "onContainerAuthorized ()\n");
        // Takes no arguments; it only tells the manager that a container was authorized.
        interDeviceManager.onContainerAuthorized();
    }
    @Override
    public final void onValidationResult(String containerId, ValidationCallback.ValidationResult result) {
        // Same forwarding as InterdeviceForwarder, to the same singleton.
        interDeviceManager.userValidationCodeResponse2(containerId, result);
    }
}

package com.garrobex.security.mtd.bridge;

import android.content.ComponentName;
import android.content.Intent;

import com.garrobex.security.mtd.gms.StringHolder;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccConnectionSetter;
import com.solmetro.gt.icc.IccDispatcher;
import com.solmetro.gt.icc.IccEventSink;
import com.solmetro.gt.icc.IccFlags;
import com.solmetro.gt.icc.IccHandlerRegistry;
import com.solmetro.gt.icc.IccHandlerSetter;
import com.solmetro.gt.icc.IccInterDeviceSession;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccManagerListener;
import com.solmetro.gt.icc.IccManagerState;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccProcessor;
import com.solmetro.gt.icc.IccRequest;
import com.solmetro.gt.icc.IccRequestSender;
import com.solmetro.gt.icc.IccSecurityHandler;
import com.solmetro.gt.icc.IccSender;
import com.solmetro.gt.icc.IccSender2;
import com.solmetro.gt.icc.IccVersionListener;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.ndkproxy.icc.IccActivity;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * ICC controller that hands out the ICC clients and servers and queues incoming intents until the ICC manager is
 * ready to process them.
 */
public final class IccControllerImpl implements ServiceMonitor, IccManager {
    private static final String TAG = IccControllerImpl.class.getSimpleName();

    /**
     * Creates the controller and starts creating the ICC manager in the background.
     */
    public IccControllerImpl(IccVersionListener application) {
        // The byte argument only selects the private constructor. Its value is never read.
        this(application, (byte) 0);
    }

    private IccControllerImpl(IccVersionListener application, byte dummy) {

        GTLog.logTagged(16, TAG, " ICCControllerImpl() IN\n");
        serviceContext = application;
        // LinkedHashMap keeps keys in first-insertion order, so queued intents are handed over in
        // that order. Putting an existing key again replaces the value but keeps the key's
        // original position.
        queuedIntents = new LinkedHashMap<String, QueuedIntent>();
        // A HashSet holds each listener once, so adding the same listener twice before the manager
        // is ready hands it over only once.
        pendingListeners = new HashSet<IccManagerListener>();
        containerState = new IccManagerState();
        // The value stays 0 until an intent is queued before the manager is ready. onServiceReady
        // passes it on and resets it to 0.
        containerState.setState(0);

        // The ICC manager is created on its own thread so that construction returns immediately.

        GTLog.logTagged(16, TAG, " ICCControllerImpl() starting creator thread...\n");
        (new Thread(new IccManagerCreateTask())).start();

        GTLog.logTagged(16, TAG, " ICCControllerImpl() OUT\n");
    }

    /**
     * This task is used to asynchronously construct the IccManager.
     */
    final class IccManagerCreateTask implements Runnable {

        /**
         * Default constructor.
         */
        public IccManagerCreateTask() { }

        /**
         * Creates the ICC manager and hands it to the controller.
         */
        @Override
        public final void run() {
            GTLog.logTagged(16, TAG, " IccManagerCreateTask().run() IN\n");
            // This runs on the creator thread. Every later use of the manager happens after
            // onServiceReady has published it under both the monitor and the lock.
            com.solmetro.gt.ndkproxy.icc.IccManager mgr = com.solmetro.gt.ndkproxy.icc.IccManager.createInstance(serviceContext);
            GTLog.logTagged(16, TAG, " IccManagerCreateTask().run() IccManager.getInstance() returned\n");
            // onServiceReady is synchronized, so this call waits for any synchronized method
            // already running on the controller.
            onServiceReady(mgr);
            GTLog.logTagged(16, TAG, " IccManagerCreateTask().run() OUT\n");
        }
    }

    /**
     * This is a class used to store details of an intent queued up for processing.
     */
    final class QueuedIntent {
        /** The Intent pending processing. */
        public Intent intent;

        /** The associated flags for the intent pending processing or null if none. */
        public IccFlags flags;

        /** The associated ComponentName for the intent pending processing or null if none. */
        public ComponentName componentName;
    }

    /**
     * The object passed to the ICC manager factory when the manager is created.
     */
    private IccVersionListener serviceContext = null;

    /**
     * This boolean indicates if the IccManager create has completed and it is ready for use.
     */
    private boolean serviceReady = false;

    /** The state kept until the ICC manager is ready. */
    private IccManagerState containerState;

    /**
     * The ICC manager, set once it has been created.
     */
    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager = null;

    /**
     * The inter-device manager, set once the ICC manager is ready.
     */
    private InterDeviceManager interDeviceManager = null;

    /**
     * The cached activation delegation client. It receives the ICC manager once that is ready.
     */
    private com.garrobex.security.mtd.bridge.ActivationDelegationClient activationDelegationClient = null;

    /**
     * The cached activation delegation server. It receives the ICC manager once that is ready.
     */
    private com.garrobex.security.mtd.bridge.ActivationDelegationServer2 activationDelegationServer = null;

    /**
     * The cached certificate signing request client. It receives the ICC manager once that is ready.
     */
    private com.garrobex.security.mtd.bridge.CsrClient csrClient = null;

    /**
     * The cached certificate signing request server. It receives the ICC manager once that is ready.
     */
    private com.garrobex.security.mtd.bridge.CsrServerImpl csrServer = null;

    /**
     * The cached reauth client. It receives the ICC manager once that is ready.
     */
    private com.garrobex.security.mtd.bridge.ReauthClient reauthClient = null;

    /**
     * The cached reauth server. It receives the ICC manager once that is ready.
     */
    private com.garrobex.security.mtd.bridge.ActivationDelegationServer reauthServer = null;

    /**
     * Lazily created forwarder over the ICC and inter-device managers.
     */
    private IccRequestSender deviceRequestSender = null;

    /**
     * Lazily created forwarder over the ICC and inter-device managers.
     */
    private IccDispatcher interDeviceClient = null;

    /**
     * The cached inter-device container control.
     */
    private ContainerPromptDelegate containerControl = null;

    /**
     * Not assigned by this class.
     */
    private InterdeviceForwarder iccSettings = null;

    /**
     * The side channel created when the ICC manager becomes ready.
     */
    private SideChannelSender securityCheck = null;

    /**
     * The identifier passed on to the ICC manager.
     */
    private String pendingIdentifier = null;

    /**
     * Guards the setup of the ICC manager and the inter-device manager.
     */
    private java.util.concurrent.locks.Lock lock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Signalled when the ICC manager has been set.
     */
    private java.util.concurrent.locks.Condition iccReadyCondition = lock.newCondition();

    /**
     * Signalled when the inter-device manager has been set.
     */
    private java.util.concurrent.locks.Condition interDeviceReadyCondition = lock.newCondition();

    /**
     * Intents queued for later processing, keyed by their source.
     */
    private LinkedHashMap<String, QueuedIntent> queuedIntents;

    /**
     * This is a set of listeners that are waiting to be added to the ICC manager.
     */
    private Set<IccManagerListener> pendingListeners;

    /**
     * This indicates if incoming intents are held in queuedIntents instead of being processed.
     */
    private boolean queueLocked = false;

    /**
     * This is a cached hash of the last Intent we have processed.
     */
    private int lastIntentHash;

    /**
     * Returns the auth delegation client, creating it on first use.
     */
    @Override
    public final synchronized IccSender2 getSession() {
        // The client is static, so every controller returns the same object. Each controller that
        // becomes ready passes its own ICC manager to it.
        GTLog.logTagged(16, TAG, " getAuthDelegationClient() IN\n");
        if (IccControllerImpl.authDelegationClient == null) {
            IccControllerImpl.authDelegationClient = new AuthDelegationClient();

            // When the manager is not set yet, onServiceReady hands it over later. Callers can
            // receive the client before it has a manager.
            if (this.iccManager != null) {
                IccControllerImpl.authDelegationClient.setIccManager3(iccManager);
            }
        }

        GTLog.logTagged(16, TAG, " getAuthDelegationClient() OUT\n");
        return IccControllerImpl.authDelegationClient;
    }

    /**
     * Returns the auth delegation server, creating it on first use.
     */
    @Override
    public final synchronized IccHandlerRegistry getRegistry() {
        GTLog.logTagged(16, TAG, " getAuthDelegationServer() IN\n");
        // This is static and shared like the client above. A server created by any controller
        // receives the manager from each controller that becomes ready.
        if (IccControllerImpl.authDelegationServer == null) {
            IccControllerImpl.authDelegationServer = new AuthDelegationServer();

            if (this.iccManager != null) {
                IccControllerImpl.authDelegationServer.setIccManager5(iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getAuthDelegationServer() OUT\n");
        return IccControllerImpl.authDelegationServer;
    }

    /**
     * Returns the activation delegation client, creating it on first use.
     */
    @Override
    synchronized public final IccEventSink getEventSink() {
        GTLog.logTagged(16, TAG, " getActivationDelegationClient() IN\n");
        if (activationDelegationClient == null) {
            activationDelegationClient = new ActivationDelegationClient();

            // Components created before the manager exists get it from onServiceReady. Those
            // created afterwards get it here, so both paths are needed.
            if (this.iccManager != null) {
                activationDelegationClient.setIccManager6(this.iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getActivationDelegationClient() OUT\n");
        return activationDelegationClient;
    }

    /**
     * Returns the activation delegation server, creating it on first use.
     */
    @Override
    synchronized public final IccHandlerSetter getHandlerSetter() {
        GTLog.logTagged(16, TAG, " getActivationDelegationServer() IN\n");
        if (activationDelegationServer == null) {
            activationDelegationServer = new ActivationDelegationServer2();
            if (this.iccManager != null) {
                activationDelegationServer.setIccManager(iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getActivationDelegationServer() OUT\n");
        return activationDelegationServer;
    }

    /**
     * Returns the certificate signing request client, creating it on first use.
     */
    @Override
    public final synchronized IccProcessor getServiceControl() {
        GTLog.logTagged(16, TAG, " getCertificateSigningRequestClient() IN\n");
        if (csrClient == null) {
            csrClient = new CsrClient();

            if (this.iccManager != null) {
                csrClient.setIccManager(iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getCertificateSigningRequestClient() OUT\n");
        return csrClient;
    }

    /**
     * Returns the certificate signing request server, creating it on first use.
     */
    @Override
    public final synchronized IccSecurityHandler getSecurityHandler() {
        GTLog.logTagged(16, TAG, " getCertificateSigningRequestServer() IN\n");
        if (csrServer == null) {
            csrServer = new CsrServerImpl();

            if (this.iccManager != null) {
                csrServer.setIccManager7(iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getCertificateSigningRequestServer() OUT\n");
        return csrServer;
    }

    /**
     * Returns the reauth client, creating it on first use.
     */
    @Override
    public final synchronized IccSender getSender() {
        GTLog.logTagged(16, TAG, " getReauthClient() IN\n");
        if (reauthClient == null) {
            reauthClient = new ReauthClient();

            if (this.iccManager != null) {
                reauthClient.setIccManager2(iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getReauthClient() OUT\n");
        return reauthClient;
    }

    /**
     * Returns the reauth server, creating it on first use.
     */
    @Override
    public final synchronized IccConnectionSetter getConnectionSetter() {
        GTLog.logTagged(16, TAG, " getReauthServer() IN\n");
        if (reauthServer == null) {
            reauthServer = new ActivationDelegationServer();

            if (this.iccManager != null) {
                reauthServer.setIccManager4(iccManager);
            }
        }
        GTLog.logTagged(16, TAG, " getReauthServer() OUT\n");
        return reauthServer;
    }

    /**
     * Waits for the ICC and inter-device managers, then returns the request forwarder over both.
     */
    @Override
    public final IccRequestSender getRequestSender() {
        // Both waits must finish before the forwarder is built, because it takes both managers in
        // its constructor. The inter-device manager is set after the ICC manager, so this order
        // matches the order in which they become available.
        waitForIccManager();
        waitForInterDeviceManager();

        // The forwarder is created once and reused on later calls.
        if (deviceRequestSender == null) {
            deviceRequestSender = new AuthRequestForwarder(iccManager, interDeviceManager);
        }

        return deviceRequestSender;
    }

    /**
     * Waits for the ICC and inter-device managers, then returns the request forwarder over both.
     */
    @Override
    public final IccDispatcher getRemoteAccess() {
        // This waits in the same order as getRequestSender, because the forwarder takes both managers.
        waitForIccManager();
        waitForInterDeviceManager();
        if (interDeviceClient == null) {
            interDeviceClient = new IccRequestForwarder(iccManager, interDeviceManager);
        }

        return interDeviceClient;
    }

    /**
     * Returns the inter-device container control, creating it on first use.
     */
    @Override
    public final IccInterDeviceSession getInterDeviceSession() {
        GTLog.logTagged(16, TAG, " getInterDeviceContainerControl() IN\n");

        if (this.containerControl == null) {
            containerControl = new ContainerPromptDelegate();
        }

        GTLog.logTagged(16, TAG, " getInterDeviceContainerControl() OUT\n");
        return containerControl;
    }

    /**
     * Blocks until onServiceReady has set the ICC manager. Callers must not hold the controller's
     * monitor, because onServiceReady needs that monitor before it can set the manager and signal.
     */
    private void waitForIccManager() {
        GTLog.logTagged(16, TAG, "waitFor() _iccMan IN\n");
        // The lock must be held to await. await releases it, so onServiceReady can take the lock
        // and signal.
        lock.lock();
        try {
            // The loop re-checks after every wake-up, so a spurious wake-up does not end the wait.
            // If the manager is already set, no wait happens at all.
            while (iccManager == null) {
                GTLog.logTagged(16, TAG, "waitFor waiting _iccMan\n");
                iccReadyCondition.await();
            }
        } catch (InterruptedException ie) {
            // An interrupt ends the wait.
        } finally {
            lock.unlock();
        }

        GTLog.logTagged(16, TAG, "waitFor() _iccMan OUT\n");
    }

    /**
     * Blocks until onServiceReady has set the inter-device manager. The same rule applies: do not
     * call it while holding the controller's monitor.
     */
    private void waitForInterDeviceManager() {
        GTLog.logTagged(16, TAG, "waitFor() _interDeviceMan IN\n");
        lock.lock();
        try {
            while (interDeviceManager == null) {
                GTLog.logTagged(16, TAG, "waitFor waiting _interDeviceMan\n");
                interDeviceReadyCondition.await();
            }
        } catch (InterruptedException ie) {
            // An interrupt ends the wait.
        } finally {
            lock.unlock();
        }

        GTLog.logTagged(16, TAG, "waitFor() _interDeviceMan OUT\n");
    }

    /**
     * Waits for the ICC manager, then checks the given identifier through the side channel.
     *
     * @param featureIdentifier The identifier to check.
     * @return The result of the side channel check.
     */
    @Override
    public final boolean hasFeature(String featureIdentifier) {
        // Waiting first means the check runs only after onServiceReady has created and registered
        // the side channel.
        waitForIccManager();
        if (SideChannelSender.getSideChannelTarget(featureIdentifier).isInstalled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shuts down ICC and clears the request queue.
     */
    @Override
    synchronized public final void shutdown() {
        GTLog.logTagged(16, TAG, " shutDownICC() IN\n");
        // This needs the ICC manager. iccManager is null until onServiceReady has run.
        if (iccManager != null) {
            iccManager.shutDownIcc();
        }
        // Shutting down unlocks the queue and drops every queued intent without handing it over.
        queueLocked = false;
        queuedIntents.clear();
        GTLog.logTagged(16, TAG, " shutDownICC() OUT\n");
    }

    /**
     * Unlocks the queue and processes the queued requests unless the ICC manager is still busy.
     */
    @Override
    synchronized public final void reset() {
        GTLog.logTagged(16, TAG, " processPendingRequests() IN\n");

        // The queue is unlocked before anything else, so intents received from now on are no
        // longer held because of an earlier lock.
        queueLocked = false;

        // Before the manager is ready, getState returns the locally kept state.
        IccManagerState currentState = this.getState();
        // In states 2 and 3 the queue is left as it is. It is emptied later by start or by another
        // call to this method.
        if ((currentState.getState() == 2) ||
            (currentState.getState() == 3)) {
            GTLog.logTagged(16, TAG, "+ processPendingRequests() IccMan still processing ICC so defer pending processing\n");
        } else {
            GTLog.logTagged(16, TAG, "+ processPendingRequests() IccMan not procesing ICC so process queue immidiately\n");
            processIccRequestQueue2();
        }

        GTLog.logTagged(16, TAG, "- processPendingRequests()\n");

        GTLog.logTagged(16, TAG, " processPendingRequests() OUT\n");
    }

    /**
     * Hands every queued intent to the ICC manager and empties the queue.
     */
    private void processIccRequestQueue2() {
        // Entries are handed over in insertion order. Each one is removed through the iterator
        // only after the manager call returns, so if a call throws, that entry and the ones after
        // it stay queued.
        if (iccManager == null) {
            return;
        }
        Iterator<Map.Entry<String, QueuedIntent>> itr = queuedIntents.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, QueuedIntent> entry = itr.next();
            entry.getKey();
            QueuedIntent intent = entry.getValue();
            GTLog.logTagged(16, TAG, " processIccRequestQueue() processing queued intent: " + intent.toString() + "\n");
            iccManager.processIncomingIntent(intent.intent, intent.flags, intent.componentName);
            itr.remove();
        }
    }

    /**
     * Stores the identifier and passes it to the ICC manager if it is already available.
     *
     * @param featureIdentifier The identifier to pass on.
     */
    @Override
    public final void disableFeature(String featureIdentifier) {
        // The value is kept so onServiceReady can pass it on if the manager does not exist yet. A
        // later call overwrites it.
        pendingIdentifier = featureIdentifier;

        com.solmetro.gt.ndkproxy.icc.IccManager manager = this.iccManager;
        if (manager != null) {
            manager.setAuthDelegate(pendingIdentifier);
        }
    }

    /**
     * Adds a listener to the state of the ICCs.
     *
     * @param listener The listener to add.
     */
    @Override
    public final synchronized void addListener(IccManagerListener listener) {
        // Before the manager is ready, the listener waits in pendingListeners. It is handed over
        // in onServiceReady and meanwhile receives local state changes from launchChecked.
        if (serviceReady) {
            iccManager.addStateListener(listener);
        } else {
            pendingListeners.add(listener);
        }
    }

    /**
     * Removes a listener to the state of the ICCs.
     *
     * @param listener The listener to remove.
     */
    @Override
    public final void removeListener(IccManagerListener listener) {
        // Before the manager is ready this does nothing. A listener added earlier stays in
        // pendingListeners.
        if (serviceReady) {
            iccManager.removeStateListener(listener);
        }
    }

    /**
     * Gets the connection state of the ICC Manager.
     *
     * @return The state of the ICC Manager.
     */
    @Override
    public final IccManagerState getState() {
        if (serviceReady) {
            return iccManager.getManagerState();
        }

        return containerState;
    }

    /**
     * Passes an intent response to the ICC manager once it is ready.
     *
     * @param intent The intent response.
     * @param componentname The caller, or null if none existed.
     */
    @Override
    synchronized public final void launch(Intent intent, ComponentName componentname) {
        GTLog.logTagged(16, TAG, " onReceivedIntentResponse() IN\n");
        // Responses that arrive before the manager is ready are not queued. They are dropped.
        if (serviceReady) {
            iccManager.processIncomingIntent(intent, componentname);
        }
        GTLog.logTagged(16, TAG, " onReceivedIntentResponse() OUT\n");
    }

    /**
     * Receives an intent from a source.
     *
     * @param intent The intent that was received.
     * @param flag The associated flag.
     * @param calleridentity          The identity of the incoming ICC request.
     * @return true if the intent was queued or already seen, and false otherwise.
     */
    @Override
    synchronized public final boolean launchWithFlag(Intent intent, boolean flag, ComponentName calleridentity) {
        // The single flag is wrapped so both overloads share one path.
        IccFlags iccflags = new IccFlags();
        iccflags.setReadOnly(flag);
        return launchChecked(intent, iccflags, calleridentity);
    }

    /**
     * Receives an intent from a source.
     *
     * @param intent              The intent that was received.
     * @param flags               The associated flags.
     * @param componentName       The identity of the incoming ICC request.
     * @return true if the intent was queued or already seen, and false otherwise.
     */
    @Override
    synchronized public final boolean launchChecked(Intent intent, IccFlags flags, ComponentName componentName) {
        GTLog.logTagged(16, TAG, " onReceivedIntent() IN\n");

        IccFlags iccFlags = flags;

        // A null flags object is replaced with a new one, so the calls on iccFlags below never see
        // null.
        if (iccFlags == null) {
            iccFlags = new IccFlags();

            GTLog.logTagged(13, TAG, " onReceivedIntent() - containerState is null\n");
        }

        boolean result = false;
        // Only the most recently received intent is remembered. The same Intent object delivered
        // twice in a row is reported as handled without being processed again, but A, B, A
        // processes A twice. Two different objects with equal contents both count as new.
        int newIntentHash = System.identityHashCode(intent);

        if (lastIntentHash != newIntentHash) {
            GTLog.logTagged(16, TAG, " onReceivedIntent() - new intent\n");

            lastIntentHash = System.identityHashCode(intent);

            // Get the key that will be used to determine if this intent is in queuedIntents.
            String key = null;
            // Example: a ComponentName with package a.b and class a.b.Main prints as
            // ComponentInfo{a.b/a.b.Main}. The text before the last slash gives the key
            // ComponentInfo{a.b}, so every component of one package shares a key. A newer queued
            // intent from that package replaces the older one.
            if (componentName != null) {
                key = componentName.toString();
            }
            // toString never returns null, so the extra is read only when there is no component
            // name.
            if (key == null) {
                key = intent.getExtras().getString(Intent.EXTRA_CC);
            } else {
                key = key.substring(0, key.lastIndexOf("/"));
            }

            // Peek ahead to see if this is an authorize operation.
            IccMessageType command = null;
            boolean isAuthorize = false;
            // command stays null when this check fails. In that case none of the command-specific
            // branches below apply, and the state reported is 1.
            if (IccIntents.isSchemeValid(intent)) {
                command = IccIntents.getCommandType(intent.getData());
                if (command == IccMessageType.CON_REQ) {
                    isAuthorize = IccControllerImpl.isAuthorizeRequest(intent);
                }
            }

            boolean pendingOperation = ((command == IccMessageType.CON_REQ) && !isAuthorize) || (command == IccMessageType.STREAM_PUSH);

            // Decide whether to process this intent now or queue it for later.
            boolean queueForLater = queueLocked;
            // EnumSet.contains(null) is false, so an intent without a command never takes the
            // immediate path.
            boolean immediateDelivery = EnumSet.of(IccMessageType.ACT_REQ, IccMessageType.ACT_RESP, IccMessageType.CSR_REQ, IccMessageType.CSR_RESP, IccMessageType.REAUTH_REQ, IccMessageType.REAUTH_RESP).contains(command);

            // These commands skip the queue even while it is locked. Otherwise a set flag queues
            // this intent and locks the queue for later intents too. With neither, the current
            // lock state decides.
            if (immediateDelivery || (pendingOperation && (com.solmetro.gt.ndkproxy.icc.IccManager.getStateErrorCode(iccFlags) != 0))) {
                queueForLater = false;
            } else if (iccFlags.isReadOnly() == true) {
                queueForLater = true;
                queueLocked = true;
            }

            if (queueForLater == true) {
                GTLog.logTagged(14, TAG, " onReceivedIntent() saving for later processing because of lock\n");

                // This is reached when the queue was already locked by an earlier intent and this
                // intent's own flag is not set.
                if (!iccFlags.isReadOnly()) {
                    GTLog.logTagged(13, TAG, " onReceivedIntent() Intent being queued but GD is not locked\n");
                }

                QueuedIntent intentPair = new QueuedIntent();
                intentPair.intent = intent;
                intentPair.flags = iccFlags;
                intentPair.componentName = componentName;

                // An earlier intent under the same key is replaced here. result becomes true only
                // when the key is new, or in the matching-connection case below.
                QueuedIntent oldValue = queuedIntents.put(key, intentPair);
                GTLog.logTagged(14, TAG, " New ICC Queue Size = " + queuedIntents.size() + "\n");

                if (oldValue == null) {
                    result = true;
                } else {
                    GTLog.logTagged(16, TAG, "onReceivedIntent() already saved\n");

                    Intent prevIntent = oldValue.intent;
                    IccMessageType prevCommand = IccIntents.isSchemeValid(prevIntent) ? IccIntents.getCommandType(prevIntent.getData()) : null;

                    if ((command == IccMessageType.CON_REQ) && (prevCommand == IccMessageType.CON_REQ) && IccControllerImpl.isSameConnectionRequest(prevIntent, intentPair.intent)) {
                        // The put above has already stored the new intent. Removing and putting
                        // again returns it and then null, which moves the key to the end of the
                        // queue order and makes the result true.
                        oldValue = queuedIntents.remove(key);

                        if (oldValue == null) {
                            GTLog.logTagged(12, TAG, "onReceivedIntent() could not save as pre-exists\n");
                        } else {
                            oldValue = queuedIntents.put(key, intentPair);
                            if (oldValue == null) {
                                GTLog.logTagged(16, TAG, "onReceivedIntent() saved for later\n");
                                result = true;
                            } else {
                                GTLog.logTagged(12, TAG, "onReceivedIntent() could not save\n");
                            }
                        }
                    }
                }
            } else {
                // The queue is not locked, but there is no manager yet. The intent is stored under
                // its key and silently replaces an earlier one. onServiceReady hands it over
                // unless the queue has been locked by then.
                if (serviceReady == false) {
                    GTLog.logTagged(16, TAG, " onReceivedIntent() saving for later processing\n");

                    QueuedIntent intentPair = new QueuedIntent();
                    intentPair.intent = intent;
                    intentPair.componentName = componentName;
                    intentPair.flags = iccFlags;

                    queuedIntents.put(key, intentPair);
                    result = true;
                } else {
                    GTLog.logTagged(16, TAG, " onReceivedIntent() processing right away\n");
                    // Intents handed over right away leave result false, so no state is reported
                    // for them.
                    iccManager.processIncomingIntent(intent, iccFlags, componentName);
                }
            }

            // Queued intents report a state: FRONT gives 6, STREAM_PUSH gives 7, CON_REQ gives 8
            // when authorizing and 9 otherwise, and every other command gives 1.
            if (result == true) {
                // Report the state that matches the queued intent.
                int newState = 1;
                if (command == IccMessageType.FRONT) {
                    newState = 6;
                } else if (command == IccMessageType.STREAM_PUSH) {
                    newState = 7;
                } else if (command == IccMessageType.CON_REQ) {
                    newState = isAuthorize ? 8 : 9;
                }

                if (serviceReady) {
                    iccManager.setManagerState(newState);
                } else {
                    // Before the manager is ready, the state is kept locally and pushed to the
                    // listeners waiting for it. onServiceReady passes it to the manager later.
                    containerState.setState(newState);

                    for (IccManagerListener listener : pendingListeners) {
                        listener.onStateChanged(containerState);
                    }
                }
            }

            GTLog.logTagged(16, TAG, " onReceivedIntent() OUT res=" + result + "\n");
            return result;
        }

        GTLog.logTagged(16, TAG, " onReceivedIntent() - previously processed intent\n");
        GTLog.logTagged(16, TAG, " onReceivedIntent() OUT 1\n");
        // A repeated intent is reported as handled, without touching the queue, the lock or the
        // state.
        result = true;

        return result;
    }

    private static boolean isSameConnectionRequest(Intent intent1, Intent intent2) {
        IccRequest ev1 = IccIntents.parseReceivedIntent(intent1, null);
        IccRequest ev2 = IccIntents.parseReceivedIntent(intent2, null);

        // && stops at the first false test, so each containsKey check runs before the matching
        // get. The authorize value must equal Boolean true; a String "true" does not match.
        boolean same = ev1.targetAppId.equals(ev2.targetAppId) &&
                       ev1.senderPackage.equals(ev2.senderPackage) &&
                       ev1.senderActivity.equals(ev2.senderActivity) &&
                       ev1.annotations.containsKey("serverPublic") &&
                       ev2.annotations.containsKey("serverPublic") &&
                       ev1.annotations.containsKey("authorize") &&
                       ev2.annotations.containsKey("authorize") &&
                       ev1.annotations.get("authorize").equals(true) &&
                       ev2.annotations.get("authorize").equals(true) &&
                       (ev1.annotations.get("serverPublic") != null) &&
                       (ev2.annotations.get("serverPublic") != null);

        return same;
    }

    private static boolean isAuthorizeRequest(Intent intent) {
        Boolean val = null;

        IccRequest ev = IccIntents.parseReceivedIntent(intent, null);
        if (ev != null) {
            // The cast throws ClassCastException for a value that is not a Boolean. A missing key
            // or a null parse result gives false.
            val = (Boolean) ev.annotations.get("authorize");
        }

        boolean isAuthorize = (val != null) ? val : false;
        return isAuthorize;
    }

    /**
     * This method is called by the IccManagerCreateTask once the ICC manager has been created. Pending listeners,
     * state and components are handed to it, and queued work is processed unless the queue is locked.
     *
     * @param iccManager The ICC manager that will be used through out this object's lifecycle.
     */
    synchronized public final void onServiceReady(com.solmetro.gt.ndkproxy.icc.IccManager iccManager) {
        GTLog.logTagged(16, TAG, "serviceReady() IN\n");

        // The method holds the monitor first and then the lock, and waiters take only the lock.
        // Taking them in the opposite order anywhere else can deadlock.
        lock.lock();
        try  {
            this.iccManager = iccManager;
            // The stored identifier is passed on even when disableFeature(String) was never called, in which
            // case it is null.
            this.iccManager.setAuthDelegate(pendingIdentifier);
            this.iccManager.setStateMonitor(this);
            serviceReady = true;
            securityCheck = new SideChannelSender();
            // Signalling before the work below is complete does no harm. Waiters can resume only
            // after the lock is released at the end of this method, when the inter-device manager
            // and the listeners are set too.
            iccReadyCondition.signalAll();
            this.iccManager.setSideChannel(securityCheck);
            this.iccManager.setFeatureSetProvider(new FeatureSet());

            for (IccManagerListener listener : pendingListeners) {
                this.iccManager.addStateListener(listener);
            }

            pendingListeners.clear();
            // The state recorded by intents queued before this point moves to the manager. From
            // now on getState reads the manager, not containerState.
            this.iccManager.setManagerState(containerState.getState());
            containerState.setState(0);

            if (authDelegationServer != null) {
                authDelegationServer.setIccManager5(this.iccManager);
            }

            if (authDelegationClient != null) {
                authDelegationClient.setIccManager3(this.iccManager);
            }

            if (activationDelegationServer != null) {
                activationDelegationServer.setIccManager(this.iccManager);
            }

            if (activationDelegationClient != null) {
                activationDelegationClient.setIccManager6(this.iccManager);
            }

            if (csrServer != null) {
                csrServer.setIccManager7(this.iccManager);
            }

            if (csrClient != null) {
                csrClient.setIccManager(this.iccManager);
            }

            if (reauthClient != null) {
                reauthClient.setIccManager2(this.iccManager);
            }

            if (reauthServer != null) {
                reauthServer.setIccManager4(this.iccManager);
            }

            // This is the only place the inter-device manager is set. waitForInterDeviceManager
            // depends on the signal below.
            this.interDeviceManager = InterDeviceManager.getInstance();
            iccManager.setInterDeviceManager(this.interDeviceManager);
            this.interDeviceManager.setup2(this.iccManager, securityCheck);
            interDeviceReadyCondition.signalAll();
            IccActivity.setController(this);

            // We need to resume any pending work.
            if (queueLocked == false) {
                // The monitor is re-entrant, so this synchronized call proceeds on the same
                // thread. getState now reads the manager's state, and in states 2 and 3 the queue stays
                // as it is.
                this.reset();
            } else {
                // A locked queue keeps its intents until reset is called.
                GTLog.logTagged(16, TAG, " serviceReady() - queue is locked. size=" + queuedIntents.size() + "\n");
            }
        } finally {
            lock.unlock();
        }

        GTLog.logTagged(16, TAG, "serviceReady() OUT\n");
    }

    /**
     * checks to see if the ICC Request queue is empty or not.
     * @return true is the queue is empty and false otherwise.
     */
    @Override
    synchronized public final boolean isRunning() {
        GTLog.logTagged(16, TAG, "isIccRequestQueueEmpty() IN\n");
        boolean result = false;

        int size = queuedIntents.size();

        GTLog.logTagged(16, TAG, "isIccRequestQueueEmpty() Queue size =" + size + "\n");
        result = (size == 0 ? true : false);
        GTLog.logTagged(16, TAG, "isIccRequestQueueEmpty() OUT\n");
        return result;
    }

    /**
     * @return true if the ICC request queue is locked.
     */
    @Override
    synchronized public final boolean isSuspended() {
        GTLog.logTagged(16, TAG, "isIccRequestQueueLocked() - queue locked = " + queueLocked + "\n");
        return queueLocked;
    }

    /**
     * processes the Pending Request Queue
     */
    @Override
    synchronized public final void start() {
        GTLog.logTagged(16, TAG, "processQueue() Queue IN\n");
        // This hands the queue over regardless of the lock and of the manager state.
        processIccRequestQueue2();
        GTLog.logTagged(16, TAG, "processQueue() Queue OUT\n");
        return;
    }

    /**
     * Queues an intent for later processing, without flags.
     *
     * @param intent The intent to queue.
     * @param componentName The caller, or null if none existed.
     */
    @Override
    synchronized public final void handleIntent(Intent intent, ComponentName componentName){
        String key = null;

        GTLog.logTagged(16, TAG, " onReceivedIntent() queing for later processing\n");

        // This uses the same key rule as launchChecked, so it replaces an entry from the same
        // package.
        if (componentName != null) {
            key = componentName.toString();
        }
        if (key == null) {
            key = intent.getExtras().getString(Intent.EXTRA_CC);
        } else {
            key = key.substring(0, key.lastIndexOf("/"));
        }

        // flags stays null, and processIccRequestQueue2 passes that null to the manager. The lock,
        // the state and the last-intent check are not touched.
        QueuedIntent intentPair = new QueuedIntent();
        intentPair.intent = intent;
        intentPair.componentName = componentName;

        queuedIntents.put(key, intentPair);

    }

    /**
     * The feature set that auth delegation sends to a peer and takes from the delegate's reply.
     */
    private static final class FeatureSet implements StringHolder {
        private String value = "";

        @Override
        public synchronized String getValue() {
            return value;
        }

        @Override
        public synchronized void setValue(String value) {
            this.value = value;
        }
    }

    /**
    * The cached auth delegation server, shared by all instances.
    */
    private static com.garrobex.security.mtd.bridge.AuthDelegationServer authDelegationServer = null;

    /**
    * The cached auth delegation client, shared by all instances.
    */
    private static com.garrobex.security.mtd.bridge.AuthDelegationClient authDelegationClient = null;
}

/*
 * Singleton that turns lifecycle, focus and device-lock events reported by a detector backend into
 * numbered Messages for a service Messenger. The backend calls back into this object through the
 * three listener interfaces it implements, and each callback passes a message to sendToService.
 * While no messenger is set, messages queue in pendingMessages. setServiceMessenger later sends
 * only the newest queued message, first replaying a pending foreground message if there is one. A
 * delivered foreground or background message empties the queue.
 */
package com.garrobex.security.mtd.background;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.garrobex.security.mtd.activity.ActivityChecker;
import com.garrobex.security.mtd.activity.AllowAllActivityChecker;
import com.garrobex.security.mtd.fallback.FallbackDetectorBackend;
import com.solmetro.gd.utils.LifecycleCallback;
import com.solmetro.gd.utils.MessageUtils;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Iterator;
import java.util.LinkedList;

public final class BackgroundDetector implements BackgroundListener, DeviceStateListener, FocusListener {

    /**
     * Created by the first getInstance call; a checker passed to any later call is ignored.
     */
    private static BackgroundDetector instance;

    /**
     * Messages held back while serviceMessenger was null, oldest first; emptied when a foreground
     * or background message is delivered.
     */
    private LinkedList<Message> pendingMessages = new LinkedList<>();
    /**
     * Lets startDetection hand the backend a callback only on its first call.
     */
    private boolean initPending = true;

    private DetectorBackend detector;
    private Messenger serviceMessenger;

    public static synchronized BackgroundDetector getInstance() {
        if (BackgroundDetector.instance == null) {
            BackgroundDetector.instance = new BackgroundDetector();
            instance.setupDetector(new AllowAllActivityChecker());
        }

        return instance;
    }

    public static synchronized BackgroundDetector getInstance(ActivityChecker activityChecker) {
        if (BackgroundDetector.instance == null) {
            BackgroundDetector.instance = new BackgroundDetector();
            instance.setupDetector(activityChecker);
        }

        return instance;
    }

    private BackgroundDetector() {
    }

    /**
     * Tries the primary backend and keeps the fallback whatever its initialize returns; this
     * object is then registered as all three listeners.
     */
    private void setupDetector(ActivityChecker activityChecker) {
        this.detector = new PrimaryDetectorBackend();
        if (!detector.initialize(activityChecker)) {
            this.detector = new FallbackDetectorBackend();
            detector.initialize(activityChecker);
        }

        detector.register(this, this, this);
    }

    /**
     * Only the newest queued message is taken, and older ones stay queued for
     * hasPendingForeground. Example: the queue [1090, 1091, 1094] gives up 1094 and leaves [1090,
     * 1091]; 1091 is found first from the newest end, so onForegroundEntering sends 1091 and
     * clears the queue, and 1094 is dropped. With [1090, 1094], nothing is replayed and 1094 is
     * sent.
     */
    public final void setServiceMessenger(Messenger serviceMessenger) {
        Message message;

        this.serviceMessenger = serviceMessenger;

        boolean deviceLock = false;
        // Take the most recent message queued while no messenger was available
        synchronized (this) {
            if (this.pendingMessages != null && this.pendingMessages.size() > 0) {
                message = this.pendingMessages.getLast();
                this.pendingMessages.removeLast();

            } else {
                message = null;
            }
        }

        if (message != null) {
            GTLog.logTagged(16, "BgDetector", "setServiceMessenger " + message);

            // A taken 1091 is already the foreground message, so it needs no replay.
            if (message.what != 1091
                    && this.hasPendingForeground()) {

                this.onForegroundEntering();
                deviceLock = true;
            }

            // The taken message is always sent, except for the device-locked code after such a
            // replay.
            if (!deviceLock || message.what != 1094) {
                sendToService(message);
            }
        }
    }

    /**
     * Clears the queue only when the message is delivered; with no messenger, the message is
     * queued instead.
     */
    @Override
    public final void onForegroundEntering() {
        GTLog.logTagged(16, "BgDetector", "onForegroundEntering");
        Message message = MessageUtils.obtain(1091);
        if (sendToService(message)) {
            GTLog.logTagged(16, "BgDetector", "onForegroundEntering sent");
            clearPendingMessages();
        }
    }

    @Override
    public final void onFocused() {
        GTLog.logTagged(16, "BgDetector", "onFocused");
        Message message = MessageUtils.obtain(1093);
        sendToService(message);
    }

    @Override
    public final void onFocusLost() {
        GTLog.logTagged(16, "BgDetector", "onFocusLost");
        Message message = MessageUtils.obtain(1092);
        sendToService(message);
    }

    @Override
    public final void onBackgroundEntering() {
        GTLog.logTagged(16, "BgDetector", "onBackgroundEntering");
        Message message = MessageUtils.obtain(1090);
        if (sendToService(message)) {
            clearPendingMessages();
        }
    }

    @Override
    public final void onDeviceLocked() {
        Message message = MessageUtils.obtain(1094);
        sendToService(message);
    }

    /**
     * Replays a pending foreground message ahead of the unlock code 1095; with no messenger, both
     * messages are only queued.
     */
    @Override
    public final void onDeviceUnlocked() {
        if (this.hasPendingForeground()) {
            this.onForegroundEntering();
        }

        Message message = MessageUtils.obtain(1095);
        sendToService(message);
    }

    private synchronized void clearPendingMessages() {
        if (this.pendingMessages != null && this.pendingMessages.size() > 0) {
            this.pendingMessages.clear();
        }
    }

    // Newest first: true if a foreground message was queued after the last background one
    private synchronized boolean hasPendingForeground() {
        if (this.pendingMessages == null || this.pendingMessages.size() == 0) {
            return false;
        }

        // Codes other than 1090 and 1091 are skipped; reaching the oldest message without finding
        // either gives false.
        Iterator iterator = this.pendingMessages.descendingIterator();

        boolean result;
        while (true) {
            if (!iterator.hasNext()) {
                result = false;
                break;
            }

            Message message = (Message) iterator.next();
            if (message.what == 1090) {
                result = false;
                break;
            }
            if (message.what == 1091) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns true when the message is delivered and false when it is queued; a RemoteException is
     * rethrown unchecked.
     */
    private boolean sendToService(Message message) {
        Messenger messenger = this.serviceMessenger;
        if (messenger != null) {
            try {
                messenger.send(message);
                return true;
            } catch (RemoteException e) {
                throw new RuntimeException("BBDAppBackgroundDetector.sendMessageToServer: ", e);
            }

        } else {
            this.pendingMessages.add(message);
            return false;
        }
    }

    /**
     * Later calls are ignored, so the backend keeps the first callback.
     */
    public final void startDetection(LifecycleCallback callback) {
        if (this.initPending) {
            this.detector.setCallback(callback);
            this.initPending = false;
        }
    }

    /**
     * Forwards the message to whichever backend setupDetector chose.
     */
    public final void dispatchMessage(Message message) {
        this.detector.handleMessage(message);
    }
}

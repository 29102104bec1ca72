/*
 * Delivers one state change to a listener: it captures the listener and the IccManagerState at
 * construction and, when run, calls onStateChanged only if IccManager's checkStateListener accepts
 * that listener at that moment.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.icc.IccManagerListener;
import com.solmetro.gt.icc.IccManagerState;
import com.solmetro.gt.ndkproxy.util.GTLog;

final class IccManagerStateUpdateTask implements Runnable {

    IccManagerState state;
    IccManagerListener manager;

    IccManagerStateUpdateTask(IccManagerListener manager, IccManagerState state) {

        this.state = state;
        this.manager = manager;
    }

    public final void run() {

        GTLog.logTagged(16, "IccManagerStateUpdateTask", "run() IN\n");

        if (IccManager.getInstance().checkStateListener(manager))
            this.manager.onStateChanged(state);

        GTLog.logTagged(16, "IccManagerStateUpdateTask", "run() OUT\n");
    }
}

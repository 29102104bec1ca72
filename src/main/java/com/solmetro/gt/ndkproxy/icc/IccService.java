/*
 * Runs submitted tasks on a single background HandlerThread. startService creates the thread once
 * and sets initialized under this instance's monitor with notifyAll. It then wraps an
 * IncomingHandler bound to the thread's Looper in a Messenger and posts a GTInitTask as the first
 * message, so initialization runs on that thread. Later messages whose obj is a Runnable run there
 * in arrival order.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solmetro.gt.ndkproxy.util.GTLog;

final class IccService
{

    private static final String TAG = IccService.class.getSimpleName();
    
    // Handler to receive jobs.
    Messenger messenger = null;
    
    // thread for processing requests from other apps
    private HandlerThread handlerThread = null;
    
    private boolean initialized = false;
    
    final static class IncomingHandler extends Handler
    {

        public IncomingHandler( Looper looper )
        {
            super(looper);
        }

        @Override
        public final void handleMessage( Message msg )
        {
            GTLog.logTagged(16, TAG, "GTICCService.IncomingHandler.handleMessage: " + msg + "\n");
            // Messages without a Runnable in obj are logged and otherwise ignored.
            if ((msg.obj != null) && (msg.obj instanceof Runnable))
            {
                Runnable task = (Runnable) msg.obj;
                task.run();
            }
        }
        
    }
    
    final void startService()
    {
        GTLog.logTagged(16, TAG, "blackStart() IN\n");
        
        if (handlerThread == null)
        {
            // Making sure that multi-threaded GT may access thread state safely
            synchronized (this)
            {
                if (initialized)
                {
                    GTLog.logTagged(16, TAG, "******* GT ICC Service: initialization for the second time is not allowed!\n");
                    return;
                }
            }
            
            GTLog.logTagged(16, TAG, "blackStart() - starting handler thread\n");
            
            handlerThread = new HandlerThread("GT IccManager Service", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            
            // getLooper blocks until the started thread has prepared its Looper, so the handler
            // below never gets a null Looper.
            final Looper threadLooper = handlerThread.getLooper();
            
            synchronized (this)
            {
                initialized = true;
                // Wakes any thread waiting on this instance's monitor for initialization to be
                // marked.
                notifyAll();
            }

            messenger = new Messenger(new IncomingHandler(threadLooper));
            
            // The init task is run on the service thread via a message
            try
            {
                final Message m = Message.obtain();
                m.obj = new GTInitTask();
                // The init message is the first one queued, so GTInitTask runs before any task
                // sent later through messenger. A RemoteException is rethrown unchecked.
                messenger.send(m);
                
            }
            catch (RemoteException e)
            {
                throw new RuntimeException("RemoteException during service thread initialization: ", e);
            }
        }
        else
        {
            GTLog.logTagged(16, TAG, "******* GT ICC Service: service thread already started, no action\n");
        }
        
        GTLog.logTagged(16,  TAG, "blackStart() OUT\n");
    }
}

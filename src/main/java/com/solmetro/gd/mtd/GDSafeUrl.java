package com.solmetro.gd.mtd;

import com.solmetro.gd.ndkproxy.mtd.GDSafeUrlImpl;

/**
 * Utility class for safe URLs checking.
 */
public final class GDSafeUrl {
    
    /**
     * Native proxy that performs the check.
     */
    private GDSafeUrlImpl impl = null;
    
    private boolean       checkResult = false;        
    private boolean       answered = false;
    private Object        lock = new Object();
    
    /**
     * Constructor of the class.
     */
    public GDSafeUrl() {
        impl = new GDSafeUrlImpl(this);
    }
    
    /**
     * Checks the given URL.
     * <p>
     * <b>Note:</b> This method waits for the result from {@link #onCheckUrlResponse(boolean)} method.
     * @param url : String  : The URL to be checked.
     * @return             : boolean : the result of checking.
     */
    public final synchronized boolean checkUrl(String url) {
        synchronized (lock) {
            // Called while holding lock, so a response from another thread cannot set checkResult
            // or notify until wait() below releases the lock; an answer given at once, on this
            // thread, is already there and is not waited for.
            answered = false;
            impl.checkUrl(url);
            
            // An interrupt does not end the wait; the interrupt flag is restored once the answer arrives.
            boolean interrupted = false;
            while (!answered) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return checkResult;
    }

    /**
     * This method receives result of the request made by {@link #checkUrl(String)} method.
     * @param result: boolean  : the result of the request.
     */
    public final void onCheckUrlResponse(boolean result) {
        synchronized (lock) {
            checkResult = result;        
            answered = true;
            lock.notify();
        }
    }
}

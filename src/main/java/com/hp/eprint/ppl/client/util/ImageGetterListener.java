package com.hp.eprint.ppl.client.util;

import android.graphics.Bitmap;

/**
 * Image getter listener.
 */
public interface ImageGetterListener {

    /**
     * OnCompleted method.
     */
    public void onComplete(Bitmap bmp);

    /**
     * Checked before onComplete. If it returns false, the result is dropped for this listener.
     */
    public boolean isValid();
}

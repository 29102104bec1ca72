/*
 * Fetches one remote image per instance and hands it as a Bitmap to an ImageGetterListener, first
 * trying the disk cache entry named after the URL's hash code. Two singleton queues share the
 * work. ListenerQueue records every pending request and marks only the first for a given URL as
 * downloading, so later requests for that URL wait for its result. ImageGetterQueue caps URL-based
 * downloads at four and parks the rest. A finished AsyncTask passes its bitmap to
 * ListenerQueue.sendResult, which notifies every matching listener whose isValid returns true,
 * drops their entries and starts the next parked getter.
 */
package com.hp.eprint.ppl.client.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.operations.service.ServiceGraphicRetrievalOperation;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class ImageGetter {

    /* Current situation */
    private static final int SITUATION_DOWNLOADING = 1;
    /**
     * Given to a request whose URL already has a downloading entry; such a request starts no task
     * of its own and is served by that download's result.
     */
    private static final int SITUATION_WAITING = SITUATION_DOWNLOADING + 1;

    /**
     * Disk cache entry keyed by the decimal string of the URL's hashCode, the same key
     * ImageLoader.getBitmapCache uses; URLs with equal hash codes share one entry.
     */
    private Cache cache;
    /** URL */
    private String mUrl;
    /** listener for download operation */
    private ImageGetterListener mImageGetterListenner;
    /**
     * Non-null only for requests built from an operation; startDownload uses it to choose the
     * download path.
     */
    private ServiceGraphicRetrievalOperation mOp;

    /** Constructor. */
    public ImageGetter(String url, ImageGetterListener listenner) {
        String id = String.valueOf(url.hashCode());
        cache = ApplicationData.getInstance().createCache(id);
        Bitmap bmp = null;
        File f = cache.getFile();
        Log.d(Constants.LOG_TAG, "ImageGetter URL " + f.getAbsolutePath() + " (" + url + ")");
        if (cache.hasData()) {
            Log.d(Constants.LOG_TAG, "ImageGetter URL " + f.getAbsolutePath() + " cached already");
            bmp = Util.decodeFile(f);
            // A cached file that fails to decode counts as a miss and falls through to a fresh
            // download.
            if (bmp != null) {
                final boolean retVal = listenner.isValid();
                if (retVal) {
                    listenner.onComplete(bmp);
                }
                // On a usable hit the request never enters either queue, so the listener runs
                // synchronously on the caller's thread, before the constructor returns.
                return;
            }
        }

        setUrl(url);
        setImageGetterListenner(listenner);
        setOp(null);
        // Only the first pending request for a URL, compared ignoring case, gets
        // SITUATION_DOWNLOADING and may start a task; the entry is recorded in ListenerQueue
        // either way.
        if (ListenerQueue.getInstance().add(this) == SITUATION_DOWNLOADING) {
            // false means a free slot was taken and the download starts now; true means it is
            // parked until a running download finishes.
            if (ImageGetterQueue.getInstance().pushBack(this) == false) {
                // there was no one or threads less than maximum
                startDownload();
            }
        } else {
            // we've already started this search, just put a priority for it
            ImageGetterQueue.getInstance().moveBack(this);
        }
    }

    /**
     * Clears parked getters and listener entries; tasks already running still call sendResult,
     * which then notifies nobody and, with nothing parked, just releases a slot.
     */
    public static void stopProcessing() {
        ImageGetterQueue.getInstance().removeAllElements();
        ListenerQueue.getInstance().removeAllElements();
    }

    /**
     * Constructor.
     */
    public ImageGetter(ServiceGraphicRetrievalOperation op, ImageGetterListener listenner) {
        String id = String.valueOf(op.getUrl().hashCode());
        cache = ApplicationData.getInstance().createCache(id);
        Bitmap bmp = null;
        File f = cache.getFile();
        Log.d(Constants.LOG_TAG, "ImageGetter OP " + f.getAbsolutePath() + " (" + op.getUrl() + ")");
        if (cache.hasData()) {
            Log.d(Constants.LOG_TAG, "ImageGetter OP " + f.getAbsolutePath() + " cached already");
            bmp = Util.decodeFile(f);
            if (bmp != null) {
                final boolean retVal = listenner.isValid();
                if (retVal) {
                    listenner.onComplete(bmp);
                }
                return;
            }
        }

        setUrl(op.getUrl());
        setImageGetterListenner(listenner);
        setOp(op);
        // Operation requests bypass ImageGetterQueue: the first one for a URL starts at once,
        // whatever the slot count, and later ones only wait.
        if (ListenerQueue.getInstance().add(this) == SITUATION_DOWNLOADING) {
            startDownload();
        }
    }

    /**
     * Util.getBitmap runs in the background, and the result, possibly null, reaches
     * ListenerQueue.sendResult on the main thread, where AsyncTask delivers onPostExecute.
     */
    private void startDownload(final ImageGetterListener listenner, final String url) {
        class DownloadImage extends AsyncTask<Void, Void, Bitmap> {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = Util.getBitmap(url);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {

                ListenerQueue.getInstance().sendResult(bmp, ImageGetter.this.mUrl);

            }
        }

        new DownloadImage().execute();

    }

    /**
     * Reached from the constructors and from sendResult for a parked getter; mOp decides whether
     * the operation or the stored URL is fetched.
     */
    public void startDownload() {
        if (getOp() != null) {
            Log.d(Constants.LOG_TAG, "ImageGetter::startDownload opt " + getOp().getUrl());
            startDownload(getImageGetterListenner(), getOp());
        } else {
            Log.d(Constants.LOG_TAG, "ImageGetter::startDownload url " + getUrl());
            startDownload(getImageGetterListenner(), getUrl());
        }
    }

    private void startDownload(final ImageGetterListener listenner,
            final ServiceGraphicRetrievalOperation op) {
        class DownloadImage extends AsyncTask<Void, Void, Bitmap> {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = Util.getBitmap(op);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {

                ListenerQueue.getInstance().sendResult(bmp, op.getUrl());

            }
        }

        new DownloadImage().execute();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public ImageGetterListener getImageGetterListenner() {
        return mImageGetterListenner;
    }

    public void setImageGetterListenner(ImageGetterListener imageGetterListenner) {
        this.mImageGetterListenner = imageGetterListenner;
    }

    public ServiceGraphicRetrievalOperation getOp() {
        return mOp;
    }

    public void setOp(ServiceGraphicRetrievalOperation mOp) {
        this.mOp = mOp;
    }

    /**
     * Holds URL requests that found no free slot, plus the number of slots in use; every method
     * synchronizes on the single instance.
     */
    static class ImageGetterQueue {
        private static ImageGetterQueue mInstance = null;
        private static Vector<ImageGetter> mImageGetterVector = null;

        private static int threads = 0;

        private ImageGetterQueue() {
            mImageGetterVector = new Vector<ImageGetter>();
            threads = 0;
        }

        public static synchronized ImageGetterQueue getInstance() {

            if (mInstance == null) {
                mInstance = new ImageGetterQueue();
            }

            return mInstance;
        }

        /**
         * Takes a free download slot, or queues the entry when all slots are busy.
         * 
         * @param imageGetter
         * @return true if the entry was queued
         */
        public synchronized boolean pushBack(ImageGetter imageGetter) {
            Log.d(Constants.LOG_TAG, "ImageGetter.ImageGetterQueue::pushBack");
            boolean retVal = false;
            // At most four concurrent URL downloads; with threads at 4 a fifth request is stored
            // and true is returned.
            if (threads < 4) {
                ++threads;
            } else {
                retVal = true;
                mImageGetterVector.add(imageGetter);
            }
            Log.d(Constants.LOG_TAG, "ImageGetter.ImageGetterQueue::pushBack threads:" + threads
                    + " pushed:" + retVal);
            return retVal;
        }

        /**
         * Moves entry to the end of queue
         * 
         * @param imageGetter what to move
         */
        public synchronized void moveBack(ImageGetter imageGetter) {
            Log.d(Constants.LOG_TAG, "ImageGetter.ImageGetterQueue::moveBack");

            ImageGetter getterToRemove = null;
            // Finds the first parked getter for the same URL; unlike ListenerQueue, this match is
            // case-sensitive.
            for (ImageGetter getter : mImageGetterVector) {
                if (TextUtils.equals(getter.getUrl(), imageGetter.getUrl())) {
                    getterToRemove = getter;
                    break;
                }
            }

            // Re-adding at the end makes it the next getter popBack returns; a URL that is not
            // parked, for example one already downloading, leaves the queue unchanged.
            if (getterToRemove != null) {
                mImageGetterVector.remove(getterToRemove);
                mImageGetterVector.add(getterToRemove);
            }
        }

        /**
         * Takes from the end, so parked work runs newest first.
         */
        public synchronized ImageGetter popBack() {
            Log.d(Constants.LOG_TAG, "ImageGetter.ImageGetterQueue::popBack");
            ImageGetter imageGetter = null;
            final int index = mImageGetterVector.size() - 1;
            if (index >= 0) {
                imageGetter = mImageGetterVector.get(index);
                mImageGetterVector.remove(index);
            }
            if (imageGetter == null) {
                // With nothing parked, the finished download's slot goes idle and the count drops;
                // a returned getter inherits the slot instead. Example: four running and one
                // parked, one finishes, the parked one is returned and threads stays 4; the next
                // finish finds none and threads falls to 3.
                threads = threads > 0 ? --threads : 0;
            }

            Log.d(Constants.LOG_TAG,
                    "ImageGetter.ImageGetterQueue::popBack threads:" + threads);

            return imageGetter;
        }

        /**
         * Clears parked getters only; the slot count falls as running downloads finish.
         */
        public synchronized void removeAllElements() {
            mImageGetterVector.removeAllElements();
        }
    }

    /**
     * Listeners queue.
     */
    static class ListenerQueue {

        private static ListenerQueue mInstance = null;
        private static Vector<ListenerEntry> mObjs = null;

        private ListenerQueue() {
            mObjs = new Vector<ListenerEntry>();

        }

        public static synchronized ListenerQueue getInstance() {
            if (mInstance == null) {
                mInstance = new ListenerQueue();
            }

            return mInstance;
        }

        /**
         * Appends the getter's entry and returns SITUATION_WAITING if a downloading entry has the
         * same URL ignoring case, otherwise SITUATION_DOWNLOADING.
         */
        public synchronized int add(ImageGetter imageGetter) {
            int retVal = SITUATION_DOWNLOADING;

            Iterator<ListenerEntry> iter = mObjs.iterator();
            while (iter.hasNext() == true) {
                ListenerEntry entry = iter.next();
                if (entry != null && entry.getSituation() == SITUATION_DOWNLOADING
                        && entry.getImageGetter() != null
                        && entry.getImageGetter().getUrl() != null) {
                    if (entry.getImageGetter().getUrl().equalsIgnoreCase(imageGetter.getUrl())) {
                        retVal = SITUATION_WAITING;
                        break;
                    }
                }
            }
            ListenerEntry entry = new ListenerEntry(imageGetter, retVal);
            mObjs.add(entry);
            return retVal;
        }

        /**
         * A null bitmap from a failed download is still passed to each valid listener.
         */
        public synchronized void sendResult(Bitmap bmp, String url) {
            for (int i = 0; i < mObjs.size(); i++) {
                ListenerEntry entry = mObjs.get(i);
                if ((entry.getSituation() == SITUATION_WAITING
                        || entry.getSituation() == SITUATION_DOWNLOADING)
                        && entry.getImageGetter().getUrl() != null) {
                    if (entry.getImageGetter().getUrl().equalsIgnoreCase(url)) {
                        final boolean retVal = entry.getImageGetter().getImageGetterListenner()
                                .isValid();
                        if (retVal) {
                            entry.getImageGetter().getImageGetterListenner().onComplete(bmp);
                        }
                        // Removal shifts later entries down, so i steps back to examine the entry
                        // now at this index.
                        mObjs.remove(i);
                        i--;
                    }
                }
            }
            // One parked getter, if any, starts in the freed slot, even when no entry matched.
            ImageGetter getter = ImageGetterQueue.getInstance().popBack();
            if (getter != null) {
                getter.startDownload();
            }
        }

        public synchronized void removeAllElements() {
            mObjs.removeAllElements();
        }

        /**
         * Single listener entry.
         */
        class ListenerEntry {

            private ImageGetter mImageGetter;

            private int mSituation;

            /** Constructor. */
            public ListenerEntry(ImageGetter imageGetter, int situation) {
                setImageGetter(imageGetter);
                setSituation(situation);
            }

            public ImageGetter getImageGetter() {
                return mImageGetter;
            }

            private void setImageGetter(ImageGetter imageGetter) {
                this.mImageGetter = imageGetter;
            }

            public int getSituation() {
                return mSituation;
            }

            public void setSituation(int situation) {
                this.mSituation = situation;
            }

        }
    }

}

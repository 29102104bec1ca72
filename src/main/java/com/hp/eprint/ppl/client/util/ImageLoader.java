/*
 * Shows remote images in ImageViews, layered over drawables the caller supplies. A singleton keeps
 * decoded bitmaps in memory by URL, seeded with a few bundled resources. A hit is shown at once; a
 * miss shows a stub on top of the layers and pushes a request onto a stack served by one
 * background thread. That thread fetches, caches and posts a BitmapDisplayer to the view's
 * Activity, which applies the bitmap only if the view's latest request is still the one it
 * carries. init must run before getInstance returns anything but null.
 */
package com.hp.eprint.ppl.client.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.operations.service.ServiceGraphicRetrievalOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoader {
    private static ImageLoader instance = null;
    /**
     * Keyed by URL string, or by resource id text for bundled images; every access locks on this
     * map.
     */
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    /**
     * Latest drawable list requested per view; weak keys let views be collected, and a newer
     * request replaces the list so an older result is ignored.
     */
    private final Map<ImageView, List<Drawable>> pendingViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, List<Drawable>>());
    private final PhotosLoader loaderThread = new PhotosLoader();
    /**
     * Used LIFO: the most recent request is fetched first.
     */
    private final Stack<OperationContainer> operationQueue = new Stack<OperationContainer>();
    private final Context context;
    private final int mStubImageId;

    private ImageLoader(Context context) {
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.context = context;
        mStubImageId = R.drawable.list_icon;
        loadLocalImages();
    }

    /**
     * Only the first call creates the loader; later contexts are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Stores three bundled drawables under Integer.toString(id), so displayImage with that string
     * as url shows them without a fetch; each must be a BitmapDrawable or the cast throws.
     */
    private void loadLocalImages() {
        for (int id : new int[] {
                R.drawable.notification_icon,
                R.drawable.list_icon,
                R.drawable.services_all
        }) {
            Drawable d = context.getResources().getDrawable(id);
            cache.put(Integer.toString(id), ((BitmapDrawable) d).getBitmap());
        }
    }

    public void displayImage(String url, ImageView imageView) {
        if (url == null || imageView == null) {
            Log.e(Constants.LOG_TAG, "ImageLoader::displayImage url or imageView is null");
        } else {
            displayImage(url, imageView, new ArrayList<Drawable>());
        }
    }

    public void displayImage(String url, ImageView imageView, List<Drawable> list) {
        // A null url clears any pending request for the view and shows the caller's layers with
        // the stub on top.
        Bitmap bitmap = url == null ? null : getCached(url);
        if (url == null) {
            pendingViews.remove(imageView);
            setImageView(imageView, list);
        } else if (bitmap != null) {
            pendingViews.remove(imageView);
            list.add(new BitmapDrawable(bitmap));
            // The caller's list is modified: the bitmap is appended as the top layer.
            imageView.setImageDrawable(new LayerDrawable(list.toArray(new Drawable[list.size()])));
        } else {
            queueOperation(url, imageView, list);
            setImageView(imageView, list);
        }
    }

    public void displayImage(ServiceGraphicRetrievalOperation op, ImageView imageView) {
        displayImage(op, imageView, new ArrayList<Drawable>());
    }

    public void displayImage(
            ServiceGraphicRetrievalOperation op,
            ImageView imageView,
            List<Drawable> list) {
        // Keyed by op.getUrl(), the same key the loader thread stores under, so URL and operation
        // requests for one address share entries.
        Bitmap bitmap = getCached(op.getUrl());
        if (bitmap != null) {
            pendingViews.remove(imageView);
            list.add(new BitmapDrawable(bitmap));
            imageView.setImageDrawable(new LayerDrawable(list.toArray(new Drawable[list.size()])));
        } else {
            queueOperation(op, imageView, list);
            setImageView(imageView, list);
        }
    }

    private Bitmap getCached(String url) {
        synchronized (cache) {
            return cache.get(url);
        }
    }

    /**
     * The stub goes in the extra last slot, so it is drawn on top; the list itself is left
     * unchanged.
     */
    private void setImageView(ImageView imageView, List<Drawable> list) {
        Drawable[] d = new Drawable[list.size() + 1];
        list.toArray(d);
        d[list.size()] = context.getResources().getDrawable(mStubImageId);
        imageView.setImageDrawable(new LayerDrawable(d));
    }

    private void queueOperation(
            ServiceGraphicRetrievalOperation op,
            ImageView imageView,
            List<Drawable> list) {
        startOperation(new OperationContainer(op, imageView, list));
    }

    private void queueOperation(String url, ImageView imageView, List<Drawable> list) {
        startOperation(new OperationContainer(url, imageView, list));
    }

    private void startOperation(OperationContainer oc) {
        // Registered before queuing so the displayer's identity check treats this list as current.
        pendingViews.put(oc.imageView, oc.drawableList);
        synchronized (operationQueue) {
            operationQueue.push(oc);
            operationQueue.notifyAll();
        }
        // Started on the first request only; a Thread runs once, so after stopThread ends it, it
        // is not started again.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        }
    }

    /**
     * Reads ImageGetter's disk cache file for the URL and returns Util.decodeFile's result; the
     * memory cache is untouched.
     */
    public Bitmap getBitmapCache(String url) {
        if (url == null) {
            Log.e(Constants.LOG_TAG, "ImageLoader::getBitmap url is null");
            return null;
        }
        String id = String.valueOf(url.hashCode());
        Cache cache = ApplicationData.getInstance().createCache(id);
        return Util.decodeFile(cache.getFile());
    }

    private Bitmap getBitmap(OperationContainer oc) {
        if (oc.op != null) {
            return Util.getBitmap(oc.op.getUrl());
        } else {
            return Util.getBitmap(oc.url);
        }
    }

    public void putCache(String url, Bitmap bmp) {
        if (url == null || bmp == null) {
            Log.e(Constants.LOG_TAG, "ImageLoader::putCache url or bmp is null");
        } else {
            synchronized (cache) {
                cache.put(url, bmp);
            }
        }

    }

    /**
     * Interrupts the worker, waking it from wait or stopping it at its next check; requests still
     * on the stack stay unprocessed.
     */
    public void stopThread() {
        loaderThread.interrupt();

    }

    /**
     * Clears the image cache used internally to improve performance.
     */
    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        List<Drawable> drawableList;

        public BitmapDisplayer(
                Bitmap bitmap,
                ImageView imageView,
                List<Drawable> list) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.drawableList = list;
        }

        @Override
        public synchronized void run() {
            // Identity check: if the view got a newer request or was cleared, this result is stale
            // and dropped.
            if (pendingViews.get(imageView) != drawableList) {
                return;
            }
            Drawable dr;
            if (bitmap != null) {
                dr = new BitmapDrawable(bitmap);
            } else {
                dr = context.getResources().getDrawable(mStubImageId);
            }
            drawableList.add(dr);
            Drawable layerDr = new LayerDrawable(drawableList.toArray(new Drawable[drawableList
                    .size()]));
            imageView.setImageDrawable(layerDr);
        }
    }

    class PhotosLoader extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // thread waits until there are some images to load
                    if (operationQueue.size() == 0) {
                        // wait needs the stack's monitor; the emptiness test above runs outside
                        // the lock, so the size is checked again after waking.
                        synchronized (operationQueue) {
                            operationQueue.wait();
                        }
                    }

                    // If the loader thread gets interrupted it exits its run()
                    // method and allows itself
                    // to be garbage collected. This interruption should
                    // typically occur when the activity is
                    // destroyed.
                    if (operationQueue.size() != 0) {
                        OperationContainer oc = null;
                        synchronized (operationQueue) {
                            oc = operationQueue.pop();
                        }
                        // Fetching runs here, off the UI thread; a null result caches nothing and
                        // leaves the stub showing.
                        Bitmap bmp = getBitmap(oc);
                        if (bmp != null) {
                            String url;
                            if (oc.op != null) {
                                url = oc.op.getUrl();
                            } else {
                                url = oc.url;
                            }
                            synchronized (cache) {
                                cache.put(url, bmp);
                            }
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, oc.imageView,
                                    oc.drawableList);
                            // The view's context must be an Activity, or this cast throws and ends
                            // the thread.
                            Activity a = (Activity) oc.imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // Clears the interrupt flag as it tests it; an interrupt arriving during wait
                    // instead throws into the catch.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                Log.e(Constants.LOG_TAG,
                        "ImageLoader::decodeFile - InterruptedException: " + e.getMessage());

            }
        }
    }

    /**
     * Exactly one of op and url is set, depending on the constructor used.
     */
    private class OperationContainer {

        public ServiceGraphicRetrievalOperation op;
        public ImageView imageView;
        public List<Drawable> drawableList;
        public String url;

        public OperationContainer(
                ServiceGraphicRetrievalOperation op,
                ImageView imageView,
                List<Drawable> list) {
            this.op = op;
            this.imageView = imageView;
            this.drawableList = list;
        }

        public OperationContainer(String url, ImageView imageView, List<Drawable> list) {
            this.url = url;
            this.imageView = imageView;
            this.drawableList = list;
        }
    }
}

/*
 * Deletes files older than three days from the "/cache" folder each time the service receives an
 * intent; the work runs on IntentService's worker thread. The folder is opened through the
 * imported file library's File class, which lists plain java.io.File entries, and each entry's
 * lastModified is compared with the current time. spaceUsed sums the sizes of the same folder's
 * files and logs its plain and encrypted paths.
 */
package com.hp.eprint.ppl.client.services;

import android.app.IntentService;
import android.content.Intent;

import com.solmetro.gd.file.GDFileSystem;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.File;
import java.util.Date;

public class CacheService extends IntentService{

    private final String CACHE_PATH = "/cache";
    /**
     * DAY is 86,400,000 ms, so TIME_LIMIT is 259,200,000 ms.
     */
    private final long DAY = 24 * 60 * 60 * 1000;
    private final long TIME_LIMIT = 3 * DAY;

    public CacheService(){
        super("CacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any intent triggers a cleanup; its contents are ignored.
        cleanOlderEntries();
    }

    private void cleanOlderEntries(){
        long now = new Date().getTime();

        com.solmetro.gd.file.File dir = new com.solmetro.gd.file.File(CACHE_PATH);

        File[] files = dir.listFiles();
        // A null listing ends the run with nothing deleted.
        if (files == null) {
            return;
        }

        for (int i = 0, f_length = files.length; i < f_length; i++) {
            Log.v(Constants.LOG_TAG,"[CacheService]" + i + " file: " + files[i].getName() + " bytes: " + files[i].length() + " time: " + files[i].lastModified());

            // A file changed four days ago gives 345,600,000 > 259,200,000 and is deleted; one
            // exactly three days old is kept because the test is strict. delete()'s result is
            // ignored, so a file left behind is checked again on the next run.
            if (now - files[i].lastModified() > TIME_LIMIT) {
                Log.v(Constants.LOG_TAG, "[CacheService] file: " + files[i].getName() + " deleted");
                files[i].delete();
            }
        }
    }

    /**
     * Adds each listed file's length to an int total and logs the folder name with its absolute
     * and encrypted paths.
     */
    private int spaceUsed(){
        Log.v(Constants.LOG_TAG, "[CacheService] Counting cached files...");

        int count = 0;

        com.solmetro.gd.file.File dir = new com.solmetro.gd.file.File(CACHE_PATH);

        Log.v(Constants.LOG_TAG, "[CacheService] Name: "+ dir.getName() + " AbsolutePath: " + dir.getAbsolutePath());
        Log.v(Constants.LOG_TAG, "[CacheService] EncryptedPath: " + GDFileSystem.getAbsoluteEncryptedPath(dir.getName()));

        File[] files = dir.listFiles();

        for (int i = 0, f_length = files.length; i < f_length; i++) {
            Log.v(Constants.LOG_TAG,"[CacheService]" + i + " file: " + files[i].getName() + " " + files[i].length());
            count += files[i].length();
        }
        Log.v(Constants.LOG_TAG, "[CacheService] count " + count);

        return count;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(Constants.LOG_TAG, "Starting service CacheService");
        // IntentService queues the intent and later passes it to onHandleIntent on its worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }
}

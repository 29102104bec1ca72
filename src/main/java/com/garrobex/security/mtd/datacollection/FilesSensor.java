/*
 * Walks a fixed list of root directories plus the app cache directory and builds a map from
 * absolute path to an entry holding path, missing-permission bits and length. updateSnapshot
 * compares each walk with the previous one to fill the added, removed and changed maps, and
 * onFinish pushes those through the reporter and clears them. The first non-empty snapshot is
 * pushed in full once. Files directly under a "cacerts" directory, and files anywhere below
 * /data/dalvik-cache, are also collected per scan and pushed on their own keys. onStart runs scan
 * and then onFinish on a FilesTask, through the inherited SensorAsyncTask.
 */
package com.garrobex.security.mtd.datacollection;

import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.security.mtd.logging.ExceptionLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sensor that scans a fixed set of root directories and reports added, removed and
 * changed files. Files in "cacerts" and dalvik-cache directories are reported separately.
 */

final class FilesSensor extends PollingSensor {

    /**
     * Static, so the full first snapshot is pushed at most once per process. It is only cleared
     * once a non-empty snapshot has been pushed, so an empty first snapshot is retried on the next
     * finish.
     */
    private static boolean initialSync = true;

    // Snapshot of folders and files from the last scan
    private HashMap<String, HashMap<String, Object>> previousFiles;

    // Added, removed and changed files since the last scan
    private HashMap<String, HashMap<String, Object>> addedFiles;
    /**
     * Rebuilt by each updateSnapshot and set to null by onFinish once they have been pushed.
     */
    private HashMap<String, HashMap<String, Object>> removedFiles;
    private HashMap<String, HashMap<String, Object>> changedFiles;

    // Files in "cacerts" and dalvik-cache directories are kept separately
    private HashMap<String, HashMap<String, Object>> certFiles;
    /**
     * Recreated at the start of each scan and filled by scanDirectory, so they only hold the
     * current walk.
     */
    private HashMap<String, HashMap<String, Object>> dalvikFiles;

    /**
     * Null until start2 runs; the null check in the scan loop then skips it instead of failing.
     */
    public String cacheDir;

    private static FilesSensor instance = null;

    static FilesSensor getInstance() {
        if (instance == null) {
            instance = new FilesSensor();
        }
        return instance;
    }

    private FilesSensor() {
        sensorId = ReportKeys.SensorType.FILES_SENSOR.getId();
    }

    @Override
    final void start2(Context context, DataCollectionService service) throws Exception {
        ExceptionLogger.logError(new Throwable(), "DCF", "");
        super.start2(context, service);
        cacheDir = context.getCacheDir().getAbsolutePath();
    }

    @Override
    public final void scan() {
        ExceptionLogger.logError(new Throwable(), "DCF", "");
        super.scan();

        HashMap<String, HashMap<String, Object>> scannedFiles = new HashMap<>();
        certFiles = new HashMap<>();
        dalvikFiles = new HashMap<>();

        // "/" is also listed, so the walk from it visits the other roots again; because the map is
        // keyed by absolute path, the repeated visits overwrite the same entries rather than
        // duplicating them.
        String[] fileLocations = {"/acct", "/cache", "/charger", "/config", "/data", "/dev", "/dsp",
                "/firmware", "/mnt", "/nvram", "/oem", "/persist", "/proc", "/res", "/root",
                "/sbin", "/storage", "/system", "/vendor", "/", cacheDir};
        for (String file : fileLocations) {
            // Checked before each root so that a cancelled task stops without calling
            // updateSnapshot, leaving the previous snapshot unchanged.
            if (task != null && task.isCancelled()) {
                return;
            }
            if (file != null) {
                File root = new File(file);

                // One bit per missing permission: read 4, write 2, execute 1
                int permArr = 0;
                // Example: a root that is readable, not writable and executable gets 2; one with
                // no access at all gets 7.
                if (!root.canRead()) {
                    permArr = permArr + 4;
                }
                if (!root.canWrite()) {
                    permArr = permArr + 2;
                }
                if (!root.canExecute()) {
                    permArr = permArr + 1;
                }

                // The size and the permission bits are the only values updateSnapshot compares, so
                // modification time and content changes that keep the length go unnoticed.
                long length = root.length();
                HashMap<String, Object> filesMap = new HashMap<>();
                filesMap.put(ReportKeys.filePathKey, root.getAbsolutePath());
                filesMap.put(ReportKeys.filePermissionsKey, permArr);
                filesMap.put(ReportKeys.fileSizeKey, length);

                scannedFiles.put(root.getAbsolutePath(), filesMap);
                scanDirectory(root, scannedFiles);
            }
        }
        // Only reached after a full walk; an early return on cancellation skips it.
        updateSnapshot(scannedFiles);
    }

    @Override
    public final void onFinish() {
        ExceptionLogger.logError(new Throwable(), "DCF", "");

        if (prepared) {
            // On the first prepared finish previousFiles is the baseline stored by updateSnapshot,
            // so the whole tree is sent once before any diffs.
            if (initialSync && !previousFiles.isEmpty()) {
                ExceptionLogger.logError(new Throwable(), "DCF", "");
                reporter.pushArray(
                        currentTimestamp,
                        ReportKeys.filesKey,
                        previousFiles.values().toArray()
                );
                initialSync = false;
            }

            if (!addedFiles.isEmpty()) {
                reporter.pushArray(currentTimestamp, ReportKeys.filesAddedKey, addedFiles.values() .toArray());
            }

            if (!removedFiles.isEmpty()) {
                reporter.pushArray(currentTimestamp, ReportKeys.filesRemovedKey, removedFiles.values().toArray());
            }

            if (!changedFiles.isEmpty()) {
                reporter.pushArray(currentTimestamp, ReportKeys.filesUpdatedKey, changedFiles.values().toArray());
            }

            addedFiles = null;
            removedFiles = null;
            changedFiles = null;
        }

        // Pushed whether or not the sensor is prepared, unlike the diff maps above.
        if (certFiles != null && !certFiles.isEmpty()) {
            reporter.pushArray(
                    currentTimestamp,
                    ReportKeys.caCertsKey,
                    certFiles.values().toArray()
            );
        }

        if (dalvikFiles != null && !dalvikFiles.isEmpty()) {
            reporter.pushArray(
                    currentTimestamp,
                    ReportKeys.dalvikCacheFilesKey,
                    dalvikFiles.values().toArray()
            );
        }

        certFiles = null;
        dalvikFiles = null;

        // Advanced even when nothing was pushed because the sensor was not prepared.
        lastTimestamp = currentTimestamp;
    }

    private void updateSnapshot(HashMap<String, HashMap<String, Object>> scannedFiles) {
        ExceptionLogger.logError(new Throwable(), "DCF", "");

        addedFiles = new HashMap<>();
        removedFiles = new HashMap<>();
        changedFiles = new HashMap<>();

        // The first call only stores the baseline and leaves the three diff maps empty, so nothing
        // counts as added on the first scan.
        if (previousFiles == null) {
            previousFiles = scannedFiles;
        } else {
            for (Map.Entry<String, HashMap<String, Object>> entry : scannedFiles.entrySet()) {
                String key = entry.getKey();
                HashMap<String, Object> value = entry.getValue();

                // The casts match the Integer and Long values put in scan and scanDirectory; an
                // entry built another way would throw ClassCastException here.
                int permissions = (Integer) value.get(ReportKeys.filePermissionsKey);
                long size = (Long) value.get(ReportKeys.fileSizeKey);

                if (!previousFiles.containsKey(key)) {
                    addedFiles.put(key, value);
                } else if (previousFiles.get(key) != null) {
                    int prevPermissions = (Integer) previousFiles.get(key).get(ReportKeys.filePermissionsKey);
                    long prevSize = (Long) previousFiles.get(key).get(ReportKeys.fileSizeKey);

                    // Example: a file whose size goes from 1024 to 2048 with the same bits is put
                    // in changedFiles with the new values.
                    if (prevPermissions != permissions || prevSize != size) {
                        changedFiles.put(key, value);
                    }
                }
            }
            // A path seen last time but absent now is removed; this includes paths under
            // directories that have become unreadable, since those are no longer listed.
            for (Map.Entry<String, HashMap<String, Object>> entry : previousFiles.entrySet()) {
                String key = entry.getKey();
                HashMap<String, Object> value = entry.getValue();
                if (!scannedFiles.containsKey(key)) {
                    removedFiles.put(key, value);
                }
            }
            previousFiles = scannedFiles;
        }
    }

    @Override
    public final void onStart() {
        ExceptionLogger.logError(new Throwable(), "DCF", "");
        // A running task is left alone, so overlapping calls do not start a second walk.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // A finished AsyncTask cannot be executed again, so a new task is made; a pending one is
        // reused.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new FilesTask(this);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void scanDirectory(File root, HashMap<String, HashMap<String, Object>> files) {
        // listFiles gives null for non-directories and for directories that cannot be listed,
        // ending the recursion there.
        File[] entries = root.listFiles();
        if (entries == null) {
            return;
        }

        for (File entry : entries) {
            if (task != null && task.isCancelled()) {
                return;
            }

            int permArr = 0;
            if (!entry.canRead()) {
                permArr = permArr + 4;
            }
            if (!entry.canWrite()) {
                permArr = permArr + 2;
            }
            if (!entry.canExecute()) {
                permArr = permArr + 1;
            }

            long length = entry.length();
            HashMap<String, Object> filesMap = new HashMap<>();

            // A directory that cannot be listed fails this test and is not a file either, so it
            // gets no entry at all.
            if (entry.isDirectory() && entry.listFiles() != null) {
                filesMap.put(ReportKeys.filePathKey, entry.getAbsolutePath());
                filesMap.put(ReportKeys.filePermissionsKey, permArr);
                filesMap.put(ReportKeys.fileSizeKey, length);

                files.put(entry.getAbsolutePath(), filesMap);
                // Linked directories are recorded but not entered, since a link may lead back up.
                if (!isSymlink(entry)) {
                    scanDirectory(entry, files);
                }
            } else if (entry.isFile()) {
                filesMap.put(ReportKeys.filePathKey, entry.getAbsolutePath());
                filesMap.put(ReportKeys.filePermissionsKey, permArr);
                filesMap.put(ReportKeys.fileSizeKey, length);

                files.put(entry.getAbsolutePath(), filesMap);

                // Tests the name of the directory being listed, so only files directly in a
                // "cacerts" directory match; the same entry object is shared with the main map.
                if (root.getName().contains("cacerts")) {
                    certFiles.put(entry.getAbsolutePath(), filesMap);
                }

                // A prefix test on the parent's path, so files in subdirectories of
                // /data/dalvik-cache match as well.
                if (root.getAbsolutePath().startsWith("/data/dalvik-cache")) {
                    dalvikFiles.put(entry.getAbsolutePath(), filesMap);
                }
            }
        }
    }

    /**
     * Resolves the parent canonically and reattaches the entry's own name, so only the last path
     * element can make the two paths differ. Example: for /sdcard pointing to
     * /storage/self/primary, canon is /sdcard while its canonical file is the target, giving true.
     * An IOException makes the entry count as a plain directory, which is then entered.
     */
    private static boolean isSymlink(File file) {
        try {
            File canon = new File(file.getParentFile().getCanonicalFile(), file.getName());
            return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * AsyncTask that runs a scan of the files sensor.
     */
    private static class FilesTask extends SensorAsyncTask {
        private final String tag = FilesTask.class.getSimpleName();

        private FilesTask(SensorCallback listener) {
            super(listener);
        }
    }
}

/*
 * Sends app logging to android.util.Log only when the log boolean resource is true, and also
 * appends messages to a text file on external storage when saved settings ask for it. Both flags
 * and the file name are fixed when the class is first loaded, using ApplicationData, so that must
 * be ready before the first logging call.
 */
package com.hp.eprint.ppl.client.util;

import android.os.Environment;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Wrapper for android.util.Log to be able to disable logging through a resource setting.
 */
public class Log {
    /**
     * Read once at class load; changing it later has no effect in this process.
     */
    private final static boolean LOG = ApplicationData.getInstance().getApplicationContext()
            .getResources().getBoolean(R.bool.log);
    /**
     * False when no settings exist yet at class load.
     */
    private final static boolean LOG_FILE = ApplicationData.getInstance().getApplicationSettings() == null ? false
            : ApplicationData.getInstance().getApplicationSettings().isSaveLogsFile();
    private static final String appPackageName = ApplicationData.getInstance().getPackageName()
            .replace(".", "_");
    /**
     * One file per process: LOG_, then the package name with dots as underscores, then the load
     * time in milliseconds; package a.b.c at time 1000 gives LOG_a_b_c1000.txt.
     */
    private static final String logFileName = "LOG_" + appPackageName
            + Long.toString(new Date().getTime()) + ".txt";

    /**
     * Info messages go to logcat only, never to the file.
     */
    public static void i(String tag, String msg) {
        if (LOG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static Boolean isLogging() {
        return LOG;
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            android.util.Log.e(tag, msg);
            // File output happens only when console logging is also on.
            if (LOG_FILE) {
                writeToFile(msg);
            }
        }
    }

    public static void e(String tag, String msg, Exception ex) {
        if (LOG) {
            android.util.Log.e(tag, msg, ex);
            if (LOG_FILE) {
                writeToFile(msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            if (LOG_FILE) {
                writeToFile(msg);
            }
            // The file gets the whole message; logcat gets pieces from Util.splitString with a 950
            // limit, each prefixed with its position, so three pieces print as 1/3:, 2/3: and
            // 3/3:.
            ArrayList<String> list = splitString(msg);
            int totalNumberOfLines = list.size();
            int iter = 1;
            for (String line : list) {
                android.util.Log.d(tag, String.format("%d/%d: %s", iter, totalNumberOfLines, line));
                iter++;
            }

        }
    }

    /**
     * With an exception, debug output is neither split nor written to the file.
     */
    public static void d(String tag, String msg, Exception ex) {
        if (LOG) {
            android.util.Log.d(tag, msg, ex);
        }
    }

    public static void v(String tag, String msg) {
        if (LOG) {
            if (LOG_FILE) {
                writeToFile(msg);
            }

            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Exception ex) {
        if (LOG) {
            if (LOG_FILE) {
                writeToFile(msg);
            }

            android.util.Log.v(tag, msg, ex);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG) {
            android.util.Log.w(tag, msg);
            if (LOG_FILE) {
                writeToFile(msg);
            }
        }
    }

    public static void w(String tag, String msg, Exception ex) {
        if (LOG) {
            if (LOG_FILE) {
                writeToFile(msg);
            }
            android.util.Log.w(tag, msg, ex);
        }
    }

    private static ArrayList<String> splitString(String input) {
        final int MAX_STRING_LENGTH = 950;
        ArrayList<String> list = Util.splitString(input, MAX_STRING_LENGTH);
        return list;
    }

    /**
     * Opens, appends one line and closes the file on every call; the message is skipped when
     * external storage is not writable, and IOExceptions are ignored.
     */
    private static void writeToFile(String message) {
        if (LOG) {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {
                File file = new File(sdCard, logFileName);
                BufferedWriter out;
                try {
                    out = new BufferedWriter(new FileWriter(file, true));
                    out.append(message);
                    out.newLine();
                    out.close();
                } catch (IOException e) {
                }

            }
        }
    }
}

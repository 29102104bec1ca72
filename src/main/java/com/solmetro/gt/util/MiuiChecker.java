package com.solmetro.gt.util;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to help detect whether the platform is MIUI
 */
public final class MiuiChecker
{
    /**
     * Created on the first getInstance call.
     */
    private static MiuiChecker instance = null;

    /**
     * Tells if platform is MIUI Android, detected by searching the system properties
     */
    private boolean miui = false;

    /**
     * {@code true} if it was already detected if this platform if MIUI or not
     */
    private boolean miuiChecked = false;

    private MiuiChecker()
    {

    }

    /**
     * Get single instance of class
     */
    public static MiuiChecker getInstance()
    {
        if (instance == null)
        {
            instance = new MiuiChecker();
        }

        return instance;
    }


    /**
     * Tells if platform is MIUI Android
     */
    public final boolean isMiui()
    {
        // The detection result is cached, so later calls don't run getprop again.
        if (!miuiChecked)
        {
            miui = detectMiui();
            miuiChecked = true;
        }
        return miui;
    }

    /**
     * Queries the MIUI version system properties to find out if it is MIUI platform or not.
     *
     * @return {@code true} in case platform detected as MIUI
     */
    private static boolean detectMiui()
    {

        Map<String, String> properties = getProperties();

        boolean isMiui = false;

        // A non-empty value for either property marks MIUI. Both properties are checked, so both
        // get logged when present.
        String check = properties.get("ro.miui.ui.version.code");

        if (check != null && !check.equals(""))
        {
            isMiui = true;
            GTLog.logMessage(14, "OSCheckUtils:isMiuiROM  ro.miui.ui.version.code returned = " + check + "\n");
        }

        check = properties.get("ro.miui.ui.version.name");

        if (check != null && !check.equals(""))
        {
            isMiui = true;
            GTLog.logMessage(14, "OSCheckUtils:isMiuiROM  ro.miui.ui.version.name returned = " + check + "\n");
        }

        return isMiui;
    }

    /**
     * Method to get System properties 
     */
    public static Map<String, String> getProperties()
    {
        boolean error = false;

        final Runtime runtime = Runtime.getRuntime();
        final Map<String, String> properties = new HashMap<String, String>();
        // Matches lines such as "[ro.a]: [x]" and captures "ro.a" and "x". Because .+ needs at
        // least one character, a property with an empty value "[]" is left out of the map.
        final Pattern propPattern = Pattern.compile("\\[(.+)\\]: \\[(.+)\\]");

        BufferedReader bufferedReader = null;
        Process process = null;

        try
        {
            // This only changes the policy when called on the main thread.
            StrictModeHelper.getInstance().permitDiskReads2();

            process = runtime.exec("getprop");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                Matcher matcher = propPattern.matcher(line);
                if (matcher.find())
                {
                    MatchResult result = matcher.toMatchResult();
                    properties.put(result.group(1), result.group(2));
                }
            }

            // The output is read to end of stream before waitFor, so the child is never blocked on
            // a full pipe while this thread waits.
            bufferedReader.close();

            process.waitFor();

            StrictModeHelper.getInstance().restoreThreadPolicy();
        }
        catch (IOException e)
        {
            // On an error, returns whatever was parsed so far, possibly nothing. An empty map
            // makes detectMiui report false.
            GTLog.logMessage(13, "Error accessing getprop, continue with detection" + e.toString() + "\n");
            error = true;
        }
        catch (InterruptedException e)
        {
            GTLog.logMessage(13, "Error waiting for runtime proc to exit." + e.toString() + "\n");
            error = true;
        }
        finally
        {
            closeQuietly("BufferedReader", bufferedReader);

            if (process != null)
            {
                closeQuietly("InputStream", process.getInputStream());
                closeQuietly("OutputStream", process.getOutputStream());
                closeQuietly("ErrorStream", process.getErrorStream());
            }
            else if (process != null && error)
            {
                process.destroy();
            }
        }

        return properties;
    }

    /**
     * Method tries to close {@link Closeable} object(s) quietly, i.e. without throwing exception.
     * Any exception caught will be written to the log.
     *
     * @param closeableName String used in log message to identify objects of this type
     * @param closeables Objects implementing {@link Closeable} interface to be closed
     */
    private static void closeQuietly(String closeableName, Closeable... closeables)
    {
        try
        {
            // The first close that throws stops the loop, so later closeables in the same call
            // stay open. Callers here pass one at a time.
            for (int i = 0, n = closeables.length ; i < n; ++i)
            {
                Closeable c = closeables[i];
                if (c != null)
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
            GTLog.logMessage(13, "cannot close " + closeableName + e.toString() + "\n");
        }
    }

}

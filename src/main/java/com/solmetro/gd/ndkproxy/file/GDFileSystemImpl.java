/*
 * Exposes native encrypted-path lookup, log export and upload, and a backup listing as static
 * methods, and opens the package's file streams by name. Path lookup and both log operations call
 * native code only while holding NativeExecutionHandler.lock, so they are serialized with other
 * code locked on that object. The stream openers and backupList take no lock.
 */
package com.solmetro.gd.ndkproxy.file;

import android.content.Context;

import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.ndkproxy.NativeExecutionHandler;
import com.solmetro.gd.utils.DelegatingContextHolder;

import java.io.FileNotFoundException;

public final class GDFileSystemImpl
{
    public static String getEncryptedAbsolutePath(String fileName)
    {
        synchronized (NativeExecutionHandler.lock) {
            return NDK_getAbsoluteEncryptedPath(fileName);
        }
    }
    
    public static void exportLogs() {
        synchronized (NativeExecutionHandler.lock) {
            // The holder is reset first, so the files directory below comes from the context it
            // gives after the reset.
            DelegatingContextHolder.getInstance().reset();
            String path = DelegatingContextHolder.getInstance().getContext().getFilesDir().getPath().toString(); 
            System.out.println("##" + path);
            // The native export is given the app's internal files directory path as its
            // destination.
            NDK_exportLogFileToDataFolder(DelegatingContextHolder.getInstance().getContext().getFilesDir().getPath().toString());
        }
    }
    
    public static void uploadLogs() {
        synchronized (NativeExecutionHandler.lock) {
            NDK_uploadLogs();
        }
    }
    
    public static FileInputStream openInputStream(String name) throws FileNotFoundException
    {
        return new FileInputStream(name);
    }

    // The stream is opened for appending only when mode is MODE_APPEND.
    public static FileOutputStream openOutputStream(String name, int mode) throws FileNotFoundException
    {
        return new FileOutputStream(name, mode == Context.MODE_APPEND);
    }

    //-----------------------------------------------	
    // Native functions
    //-----------------------------------------------
    private static native String NDK_getAbsoluteEncryptedPath(String fileName);
    private static native void NDK_exportLogFileToDataFolder(String fileName);    
    private static native void NDK_uploadLogs();
    private static native String[] NDK_backupList(String[] types);

    /**
     * Calling with no types passes an empty array to the native call.
     */
    public static String[] backupList(String... types) {
        return NDK_backupList(types);
    }

}

package com.hp.eprint.ppl.client.core.persistence;

import android.content.Context;

import com.solmetro.gd.apache.http.util.ByteArrayBuffer;
import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.file.GDFileSystem;
import com.hp.eprint.ppl.client.core.serialization.SerializationHelper;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Keeps one XML-serialized object per class in the GD file system, in a file named after the
 * class's simple name.
 */
public class PersistenceManager {

    private final String PREFIX ="files";

    Context context ;

    public PersistenceManager(Context ctx){
        this.context = ctx;
        // Relative "files" directory, created when missing.
        File rootPath = new File(PREFIX);
        if(!rootPath.exists()){
            Log.v(Constants.LOG_TAG, "[PersistenceManager] created /files dir at "+rootPath.getAbsolutePath());
            rootPath.mkdir();
        }
    }

    /**
     * Persist data into a file with the Class name + _conf_file.
     */
    public <T> void persistData(Class<? extends T> type, T data) {

        Log.d(Constants.LOG_TAG, "[PersistenceManager]persistData ");
        String filename = type.getName();
        // Example: a.b.Settings becomes "Settings_conf_file". Classes with the same simple name in
        // different packages share one file.
        filename = filename.substring(filename.lastIndexOf('.') + 1) + "_conf_file";
        Log.v(Constants.LOG_TAG, "[PersistenceManager]persistData filename: "+filename);

        FileOutputStream fos = null;
        try {
            // Null data, or data that fails to serialize, writes nothing and leaves any earlier
            // file as it was.
            byte[] bytes = data != null ? SerializationHelper.Serialize(data) : null;
            if(filename != null && bytes != null){
                fos = GDFileSystem.openFileOutput(filename,0);
                fos.write(bytes);
            }
        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Error on file handler. ex:"+e.getMessage());
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                Log.e(Constants.LOG_TAG, "Error closing stream. ex:"+e.getMessage());
            }
        }

    }

    /**
     * Retrieve the content of a file saved based on the class type name into the specified object type.
     */
    public <T> T retrieveData(Class<? extends T> type){
        FileInputStream fis = null;
        T data = null;
        String filename = type.getName();
        filename = filename.substring(filename.lastIndexOf('.') + 1) + "_conf_file";
        Log.v(Constants.LOG_TAG, "[PersistenceManager]retrieveData filename: "+filename);
        try {
            // A missing file is the normal case before the first save. It is logged at debug level
            // and null is returned.
            fis = GDFileSystem.openFileInput(filename);
            if(fis != null) {
                int nRead;
                byte[] data1 = new byte[1024];
                ByteArrayBuffer buffer = new ByteArrayBuffer(1024);

                // Reads the whole file into memory, since Deserialize takes a byte array.
                while ((nRead = fis.read(data1, 0, data1.length)) != -1) {
                    buffer.append(data1, 0, nRead);
                }
                data = SerializationHelper.Deserialize(type, buffer.toByteArray());
            }
        }catch (FileNotFoundException fe){
            Log.d(Constants.LOG_TAG,"[PersistenceManager] File: "+filename+" not found.");
        } catch (Exception e){
            Log.e(Constants.LOG_TAG,"[PersistenceManager] Error reading file. ex:"+e.getMessage());
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                Log.e(Constants.LOG_TAG,"[PersistenceManager] Error closing file. ex:"+e.getMessage());
            }
        }
        // Null when the file is missing, reading fails or deserialization fails.
        return data;
    }


    /**
     * Erase a file named after the Class name saved in the device.
     */
    public <T> boolean eraseData(Class<? extends T> type){
        String filename = type.getName();
        filename = filename.substring(filename.lastIndexOf('.') + 1) + "_conf_file";
        // Same file name rule as persistData, in the same GD file system. Returns whether it was deleted.
        return new File(filename).delete();
    }
}

/*
 * Keeps one string value mirrored in two files on external storage, so either copy can restore the
 * other. initPaths must run first: it builds both static paths from the external storage root and
 * creates the directory and empty files. saveToSdCard writes the same bytes to both files.
 * readPassword returns the primary copy, or the secondary when the primary is empty, and rewrites
 * both with what it found so a lost copy is restored. storageAvailable asks for storage permission
 * through the shared game activity, but its result only reports whether storage is mounted.
 */
package main.org.cocos2dx.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import main.org.cocos2dx.lua.MINIGamebase;

public class PasswordStorage {
    /**
     * These paths stay null until initPaths runs; saveToSdCard checks directoryPath for that case.
     */
    private static String directoryPath = null;
    private static String primaryFilePath = null;
    private static String secondaryFilePath = null;
    private static String reservedPath = null;
    private static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Names are joined without separators, so the directory arguments must carry their own
     * slashes, e.g. root /storage/emulated/0 plus "/app/" plus "pw.txt" gives
     * /storage/emulated/0/app/pw.txt. Only the primary directory is created here.
     */
    public static void initPaths(String primaryDir,String secondaryDir,String primaryFileName,String secondaryFileName)
    {
        // Called only to trigger the permission request; its result is ignored, so the paths are
        // still built when storage is unmounted, with an empty root.
        storageAvailable();
        directoryPath = externalRoot()+primaryDir;
        primaryFilePath = directoryPath+primaryFileName;
        secondaryFilePath = externalRoot()+secondaryDir+secondaryFileName;
        File subDirPath = new File(directoryPath);
        if(!subDirPath.exists()){
            boolean flag = subDirPath.mkdirs();
            Log.i("sdpath", flag+" dir.mkdirs()");
        }
        File primaryFile = new File(primaryFilePath);
        if(!primaryFile.exists())
        {
            try {
                // A failure is only logged; the later save and read calls try to create the file
                // again.
                primaryFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File secondaryFile = new File(secondaryFilePath);
        if(!secondaryFile.exists())
        {
            try {
                secondaryFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a random type 4 UUID as a 36-character hyphenated string.
     */
    public static String generateUuid(){
        return UUID.randomUUID().toString();
    }

    public static void saveToSdCard(String password){
        // Does nothing when storage is not mounted or initPaths has not run.
        if(storageAvailable() && directoryPath!= null)
        {
            try{
                File subDirPath = new File(directoryPath);
                if(!subDirPath.exists()){
                    subDirPath.mkdirs();
                }
                File primaryFile = new File(primaryFilePath);
                if(!primaryFile.exists())
                {
                    try {
                        primaryFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try{
                    FileOutputStream os = new FileOutputStream(primaryFile);
                    // FileOutputStream truncates the old content; getBytes uses the default
                    // charset, which readPassword also uses to decode.
                    os.write(password.getBytes());
                    os.close();
                }
                catch (Throwable t){
                    t.printStackTrace();
                }

                // Written in its own try block, so a failure on the primary file still leaves the
                // secondary updated.
                File secondaryFile = new File(secondaryFilePath);
                if(!secondaryFile.exists())
                {
                    try {
                        secondaryFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try{
                    FileOutputStream os = new FileOutputStream(secondaryFile);
                    os.write(password.getBytes());
                    os.close();
                }
                catch (Throwable t){
                    t.printStackTrace();
                }
            }
            catch (Throwable t){
                t.printStackTrace();
                Log.i("savePasswordToSdCard", "i am error");
            }

        }
    }

    /**
     * Returns "" when storage is unavailable, a missing file cannot be created, or any read fails.
     */
    public static String readPassword()
    {
        String password = "";
        if(!storageAvailable()){
            return  password;
        }

        try{
            File subDirPath = new File(directoryPath);
            if(!subDirPath.exists()){
                // mkdir creates only the last path segment, unlike the mkdirs used elsewhere.
                subDirPath.mkdir();
            }
            File primaryFile = new File(primaryFilePath);
            if(!primaryFile.exists())
            {
                try {
                    primaryFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return  password;
                }
            }

            File secondaryFile = new File(secondaryFilePath);
            if(!secondaryFile.exists())
            {
                try {
                    secondaryFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return  password;
                }
            }

            // Reads the whole file into memory in 1024-byte chunks.
            FileInputStream fin = new FileInputStream(primaryFile);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = fin.read(buffer)) != -1) {
                baos.write(buffer,0,len);
            }
            fin.close();
            baos.close();
            byte[] primaryArray = baos.toByteArray();
            password = new String(primaryArray);
            // Fallback case: primary "" and secondary "abc" returns "abc", and both files are
            // rewritten with "abc".
            if(password.isEmpty()){
                fin = new FileInputStream(secondaryFile);
                buffer = new byte[1024];
                baos = new ByteArrayOutputStream();
                len = 0;
                while ((len = fin.read(buffer)) != -1) {
                    baos.write(buffer,0,len);
                }
                fin.close();
                baos.close();
                byte[] secondaryArray = baos.toByteArray();
                password = new String(secondaryArray);
                if(!password.isEmpty())
                {
                    // Re-saving refills the empty primary copy from the secondary.
                    saveToSdCard(password);
                    return new String(secondaryArray);
                }else{
                    return "";
                }
            }else{
                // Also overwrites the secondary with the primary's value, so the primary wins when
                // the two differ.
                saveToSdCard(password);
                return new String(primaryArray);
            }
        }
        catch (Throwable t){
            t.printStackTrace();
            password = "";
        }

        return password;
    }

    public static boolean storageAvailable(){
        //检测权限
        try {
            // requestPermissions is asynchronous (request code 1) and is not waited on, so this
            // call can return true while permission is still missing.
            if (ActivityCompat.checkSelfPermission(MINIGamebase.gameActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MINIGamebase.gameActivity,storagePermissions,1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports only whether external storage is mounted, not whether permission was granted.
        return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String externalRoot()
    {
        // Gives "" when storage is not mounted, which makes the built paths relative.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)?Environment.getExternalStorageDirectory().getAbsolutePath():"";
    }
}

package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static void closeStream(Closeable stream) {
        if(stream != null){
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies until read() returns a non-positive count. An IOException stops the copy after
     * printing its trace and is thrown on. Neither stream is closed here, so the caller must close
     * both.
     */
    public static void transfer(InputStream in, OutputStream out) throws IOException {
        if (in != null && out != null) {
            byte[] buff = new byte[8192];
            try {
                int readSize = in.read(buff);
                while (readSize > 0) {

                    out.write(buff, 0, readSize);
                    readSize = in.read(buff);
                }

            } catch (IOException e) {
                
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * A null or empty path throws IllegalArgumentException. A missing source file or a destination
     * that cannot be opened only prints a trace; a read or write error midway is thrown. Whichever
     * streams were opened are closed in finally.
     */
    public static void copyFile(String oriFile, String destFile) throws IOException {
        if (TextUtils.isEmpty(oriFile) || TextUtils.isEmpty(destFile)) {
            throw new IllegalArgumentException(" param is not legal!!! oriFile:" + oriFile + ";destFile:" + destFile);
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(oriFile);
            out = new FileOutputStream(destFile);
            transfer(in, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            closeStream(in);
            closeStream(out);
        }

    }
    
    /**
     * Copies the contents of fromFile into toFile, not fromFile itself, and recurses into each
     * subdirectory. It returns at once when listFiles() is null or empty, which covers a
     * non-directory, an unreadable directory or an empty one. A read or write error midway is
     * thrown.
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
        File[] currentFiles;
        currentFiles = fromFile.listFiles();
        if(currentFiles == null || currentFiles.length == 0)
            return;
        
        for (int i = 0; i < currentFiles.length; i++) {
            File f = currentFiles[i];
            String srcFileName = f.getName();
            File destFile = new File(toFile,srcFileName);
            // Existing targets are left in place, so an existing file is overwritten by the byte
            // copy below.
            if(!destFile.exists()){
                if(f.isDirectory()){
                    destFile.mkdirs();
                }else{
                    try {
                        destFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(f.isDirectory()){
                copyFile(f, destFile);
            }else{
                copyFile(f.getAbsolutePath(), destFile.getAbsolutePath());
            }
        }
    }

    /**
     * Copies the app's whole data directory, the parent of the files dir, to wddx/dumpDatas in
     * the app's own external files dir, not the shared external storage root. Any exception, a
     * read or write error midway included, makes it return false.
     */
    public static boolean dumpDatas(Context ctx) {
        boolean success = false;
        try {
            final File filesDir = ctx.getFilesDir();
            final File dataDir=filesDir.getParentFile();
            final File externalStorageDir = ctx.getExternalFilesDir(null);
            if (externalStorageDir == null) {
                return false;// external storage not mounted
            }
            final File backupDir = new File(externalStorageDir, "wddx");
            final File destDir = new File(backupDir, "dumpDatas");
            // File.delete() removes a directory only when it is empty, so older contents can
            // remain and are overwritten file by file.
            if(destDir.exists()){
            	destDir.delete();
            }
            destDir.mkdirs();//创建备份目录
            copyFile(dataDir, destDir);
        
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    
}

package com.dravefen.commonlib.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dravefen.commonlib.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{

    /**
     * The Uri is set only after the bytes are written, so a failure while compressing or writing
     * leaves null as the result. A failure while closing the streams happens after that, so the
     * Uri is still returned.
     */
    public static Uri saveImageBitmap(Bitmap saveBitmap)
    {
        Uri uri = null;
        if (sdcardWriteable())
        {
            ByteArrayOutputStream baos = null;
            FileOutputStream fos = null;
            
            try {
                
                File dir = new File(Config.FILE_SDCARD_DIR);
                // A plain file at the directory's path would stop mkdirs, so it is removed first.
                if (dir.isFile()) {
                    dir.delete();
                }
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
                String filename = "share.png";
                File file = new File(dir, filename);
                // The old image is deleted so the new bytes fully replace it.
                if (file.exists() && file.isFile()){
                    file.delete();
                }
                
                baos = new ByteArrayOutputStream();
                // The whole PNG is compressed into memory first and then written to the file in
                // one call. PNG is lossless, so the quality value of 100 has no effect.
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bfile = baos.toByteArray();

                fos = new FileOutputStream(file);
                fos.write(bfile);
                uri = Uri.parse("file://"+ file.getAbsolutePath());
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other be closed.
                try {
                    if (baos != null)
                    {
                        baos.close();
                        baos = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                try {
                    if (fos != null)
                    {
                        fos.close();
                        fos = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;

    }

    private static boolean sdcardWriteable()
    {
        // Writing is allowed only when the state is exactly MEDIA_MOUNTED.
        String sdcardVolumn = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdcardVolumn)
            && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcardVolumn);
    }

}

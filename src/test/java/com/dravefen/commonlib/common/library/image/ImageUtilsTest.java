/*
 * Robolectric tests for two ImageUtils helpers: decoding a stream toward a requested size, and
 * drawing a drawable into a bitmap. Native graphics mode is on so that bitmaps hold real pixels.
 */
package com.dravefen.commonlib.common.library.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void decodeBitmapFromStreamScalesAFileStream() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 8×8 PNG in the app cache gives the decoder a real file stream, and a 4×4 request
        // should bring the width from 8 down to 4.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FileInputStream in = new FileInputStream(file);
        Bitmap bitmap = ImageUtils.decodeBitmapFromStream(RuntimeEnvironment.getApplication(), in,
                new ImageReqData(null, 4, 4));
        in.close();
        assertEquals(4, bitmap.getWidth());
    }

    @Test
    public void getBitmapFromDrawableDrawsASolidColourWithoutASize() {
        // A ColorDrawable reports no intrinsic size, so this checks that a null size still yields
        // a bitmap with the colour at its first pixel.
        Bitmap bitmap = ImageUtils.getBitmapFromDrawable(RuntimeEnvironment.getApplication(),
                new ColorDrawable(Color.RED), null);
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }
}

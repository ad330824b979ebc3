/*
 * Crops a bitmap to a circle with a colored ring. The result is a square whose side is the shorter
 * source side plus 4. The whole source is drawn into a circle inset by 2 pixels on each side, and
 * a 2-pixel ring in the given color resource is stroked over its edge.
 */
package com.fenvavio.highschool.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.easemob.chatuidemo.DemoApplication;
import com.fenvavio.highschool.R;

public class ImageUtils {

  public static Bitmap getCircleBitmap(Bitmap bitmap, int color) {
    Bitmap output = null;
    if (bitmap != null) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      // For a 200x150 source the output is 154x154, and dst is (2,2,152,152), a circle 150 wide.
      // Because the whole source rect is mapped into that square, a non-square picture is squeezed
      // rather than cropped.
      output = Bitmap.createBitmap((width > height ? height : width) + 4,
          (width > height ? height : width) + 4, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(output);

      final Paint paint = new Paint();
      final Rect src = new Rect(0, 0, width, height);
      final int borderSize = 2;
      final RectF dst = new RectF(borderSize, borderSize, output.getWidth()
          - borderSize, output.getHeight() - borderSize);
      paint.setAntiAlias(true);

      canvas.drawARGB(0, 0, 0, 0);
      canvas.drawOval(dst, paint);

      // With SRC_IN, the bitmap is kept only where the oval was drawn, which cuts away the
      // corners.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

      canvas.drawBitmap(bitmap, src, dst, paint);

      paint.setXfermode(null);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(borderSize);
      // The color is looked up as a resource id, so callers must pass an R.color value, not a
      // color literal.
      paint.setColor(DemoApplication.getInstance().getResources()
          .getColor(color));
      canvas.drawOval(dst, paint);
    }
    return output;
  }
  
  public static Bitmap getCircleBitmap(Bitmap bitmap) {
    return getCircleBitmap(bitmap, R.color.avatar_circle_color);
  }
}

package com.dravefen.commonlib.common.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;

public class ImageUtils {
    
    /**
     * Static helpers only; no instances.
     */
    private ImageUtils() {
    };
    
    /**
     * @return 如果满足API版本是Froyo(2.2)或以上返回true，否则false
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * @return 如果满足API版本是Gingerbread(2.3)或以上返回true，否则false
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * @return 如果满足API版本是Honeycomb(3.0)或以上返回true，否则false
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return 如果满足API版本是Honeycomb的带MR1版本(3.1)或以上返回true，否则false
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * @return 如果满足API版本是JellyBean(4.1)或以上返回true，否则false
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
    /**
     * Used only by the DEBUG drawing in scaleBitmap; sColorIndex is shared static state across
     * calls.
     */
    static int[] sColors = new int[] {Color.RED, Color.GREEN, Color.BLUE};
    static int sColorIndex = 0;
    
    /**
     * 根据原始图片数据，计算缩放比。采用原图与显示大小比例较小者。<br>
     * imageHeight/reqHeight==4 表示原始图片的高是目标图显示高的4倍<br>
     * return:int 不小于1
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Choose the smaller ratio
        final int size = Math.min(height / reqHeight, width / reqWidth);
        // reqWidth and reqHeight must be positive. Example: a 1200x800 source and a 300x400 target
        // give min(800/400, 1200/300) = min(2, 4) = 2. Integer division yields 0 when the source
        // is smaller than the target, so the result is clamped to 1.
        return Math.max(size, 1); // min value for inSampleSize is 1.
        
    }

    /**
     * Samples and scales only when the request has both sizes positive; otherwise decodes at full
     * size. Returns null for a null descriptor.
     */
    public static Bitmap decodeBitmapFromDescriptor(Context ctx,
    		FileDescriptor descriptor, ImageReqData req) {
    	Bitmap bitmap = null;
    	if (descriptor != null) {
    		int width = -1, height = -1;
    		if (req != null) {
    			width = req.mWidth;
    			height = req.mHeight;
    		}
    		if (width > 0 && height > 0) {
    			// First decode with inJustDecodeBounds=true to check dimensions
    			final BitmapFactory.Options options = new BitmapFactory.Options();
    			// The bounds-only pass fills outWidth and outHeight without allocating pixels, so
    			// the sample size can be chosen before the real decode.
    			options.inJustDecodeBounds = true;
    			BitmapFactory.decodeFileDescriptor(descriptor, null, options);

    			// Calculate inSampleSize
    			if (options.outWidth != width || options.outHeight != height) {
    				// Sampling shrinks only by whole factors; scaleBitmap then brings the result
    				// to the exact target size and scale type.
    				options.inSampleSize = ImageUtils.calculateInSampleSize(
    						options, width, height);
        			// Decode bitmap with inSampleSize set
        			options.inJustDecodeBounds = false;
        			Bitmap decodeBitmap = BitmapFactory.decodeFileDescriptor(
        					descriptor, null, options);
    				bitmap = ImageUtils.scaleBitmap(ctx, decodeBitmap, width,
    						height, req.mScaleType);
    				// scaleBitmap returns its input unchanged when sizes already match, so only a
    				// distinct intermediate bitmap is recycled.
    				if (decodeBitmap != null && decodeBitmap != bitmap) {
    					decodeBitmap.recycle();
    				}
    			} else {
    				// The source already has the exact target size, so no options are needed.
    				bitmap = BitmapFactory.decodeFileDescriptor(descriptor);
    			}
    		} else {
    			bitmap = BitmapFactory.decodeFileDescriptor(descriptor);
    		}
    	}
    	return bitmap;
    }
    
    /**
     * Decode a bitmap from an input stream and scale it to the requested width
     * and height.
     * 
     * @param ctx
     *            The context used to get resources.
     * @param stream
     *            The input stream of bitmap.
     * @param req
     *            The request holding the requested width, height and scale type.
     * @return The decoded bitmap, or null on failure.
     */
    public static Bitmap decodeBitmapFromStream(Context ctx,
                                                InputStream stream,
                                                ImageReqData req) {
        // A null stream gives null. Exceptions are printed rather than thrown.
        Bitmap bitmap = null;
        if (stream == null) {
            return bitmap;
        }

        try {
            int width = -1, height = -1;
            if (req != null) {
                width = req.mWidth;
                height = req.mHeight;
            }
            // If requested width and height are requested, then we must do the
            // calculation.
            if (width > 0 && height > 0) {
                // The bounds pass reads the stream, so it is marked here and reset before the
                // real decode; a stream without mark support is buffered first.
                if (!stream.markSupported()) {
                    stream = new BufferedInputStream(stream);
                }
                stream.mark(Integer.MAX_VALUE);
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, options);
                stream.reset();

                // Calculate inSampleSize
                if (options.outWidth != width || options.outHeight != height) {
                    options.inSampleSize = ImageUtils.calculateInSampleSize(
                            options, width, height);

                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;
                    Bitmap decodeBitmap = BitmapFactory.decodeStream(stream,
                            null, options);
                    Log.e("ImageWorker",
                          "decodeBitmapFromStream - bitmap = "
                                  + decodeBitmap);
                    bitmap = ImageUtils.scaleBitmap(ctx, decodeBitmap, width,
                            height, req.mScaleType);
                    // Recycle only when scaleBitmap produced a new bitmap, because the same
                    // instance may be returned.
                    if (decodeBitmap != null && decodeBitmap != bitmap) {
                        decodeBitmap.recycle();
                    }
                } else {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } else {
                bitmap = BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Static synchronized, so file decodes from different threads run one at a time on the
     * ImageUtils class lock.
     */
    public static synchronized Bitmap decodeBitmapFromFile(Context ctx,
    		String path, ImageReqData req) {
    	Bitmap bitmap = null;
    	if (path == null) {
    		return bitmap;
    	}
    	int width = -1, height = -1;
    	if (req != null) {
    		width = req.mWidth;
    		height = req.mHeight;
    	}
    	// If requested width and height are requested, then we must do the
    	// calculation.
    	if (width > 0 && height > 0) {
    		// First decode with inJustDecodeBounds=true to check dimensions
    		final BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(path, options);

    		// Calculate inSampleSize
    		options.inSampleSize = ImageUtils.calculateInSampleSize(options,
    				width, height);
    		if (options.outWidth != width || options.outHeight != height) {
    			// Decode bitmap with inSampleSize set
    			options.inJustDecodeBounds = false;
    			Bitmap decodeBitmap = BitmapFactory.decodeFile(path, options);
    			bitmap = ImageUtils.scaleBitmap(ctx, decodeBitmap, width, height, req.mScaleType);
				if (decodeBitmap != null && decodeBitmap != bitmap) {
					decodeBitmap.recycle();
				}
    		} else {
    			bitmap = BitmapFactory.decodeFile(path);
    		}
    	} else {
    		bitmap = BitmapFactory.decodeFile(path);
    	}
    	
	    return bitmap;
    }

	/**
	 * 将Drawable转化为Bitmap
	 */
	public static Bitmap getBitmapFromDrawable(Context ctx, Drawable drawable, ImageReqData req) {
		Bitmap bitmap = null;
		if (drawable == null) {
			return bitmap;
		}
		
		int width = -1, height = -1;
		if (req != null) {
			width = req.mWidth;
			height = req.mHeight;
		}
		// 默认图片缩放处理
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Rescales only when both dimensions differ from the request. createScaledBitmap
			// stretches to exactly width x height and does not use mScaleType.
			if (bitmap != null && width > 0 && height > 0
					&& bitmap.getWidth() != width
					&& bitmap.getHeight() != height) {
				return Bitmap.createScaledBitmap(bitmap, width,
						height, false);
			}
		}
		
		// try get bitmap from drawable
		if (drawable instanceof BitmapDrawable) {
			// Reached when there is no request size or one dimension already matches; the
			// drawable's own bitmap is returned.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Some drawables have no intrinsic width - e.g. solid colours; they are drawn at 1x1
		if (width <= 0) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}
		if (width <= 0 || height <= 0) {
			width = 1;
			height = 1;
		}

		 drawable.setBounds(0, 0, width, height);

		// Opaque drawables get RGB_565 (2 bytes per pixel) instead of
		// ARGB_8888 (4).
		boolean opaque = drawable.getOpacity() == PixelFormat.OPAQUE;
		bitmap = Bitmap.createBitmap(width, height,
				opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.draw(canvas);
		return bitmap;
	}
    
    /**
     * Convert a drawable to a bitmap.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap. Other drawables are drawn into a new bitmap at
        // their bounds size, or at intrinsic size when the bounds are empty.
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getBounds().width();
            int height = drawable.getBounds().height();
            // Some drawables have no intrinsic width - e.g. solid colours; they are drawn at 1x1
            if (width <= 0) {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                if (width <= 0 || height <= 0) {
                    width = 1;
                    height = 1;
                }
                // The bounds are changed so draw fills the new bitmap, and they stay changed after
                // return.
                drawable.setBounds(0, 0, width, height);
            }

            boolean opaque = drawable.getOpacity() == PixelFormat.OPAQUE;
            bitmap = Bitmap.createBitmap(width, height,
                    opaque ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
        }
        return bitmap;
    }
    
    /**
     * BOTH stretches to the target. LONG_SIDE keeps the aspect ratio and matches the source's
     * longer side to the matching target side. SHORT_SIDE keeps the aspect ratio and matches the
     * shorter side, so the other side may overflow and be clipped.
     */
    public static final int SCALE_BOTH_TO_TARGET = 1;
    public static final int SCALE_LONG_SIDE_TO_TARGET = 2;
    public static final int SCALE_SHORT_SIDE_TO_TARGET = 3;
    
    /**
     * The output is always toWidth x toHeight ARGB_8888. The icon is drawn centred at the computed
     * size, and uncovered areas stay transparent.
     */
    public static Bitmap scaleBitmap(Context ctx, Drawable icon, int toWidth,
    		int toHeight, int scaleType) {
        int width = toWidth;
        int height = toHeight;
        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            // Setting the intrinsic size to the target makes the aspect math below keep the target
            // size.
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        } else if (icon instanceof BitmapDrawable) {
            // Ensure the bitmap has a density.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(ctx.getResources()
                        .getDisplayMetrics());
            }
        }
		int sourceWidth = icon.getIntrinsicWidth();
		int sourceHeight = icon.getIntrinsicHeight();

		// A non-positive intrinsic size, such as from colour drawables, skips the aspect math and
		// stretches the icon to the target.
		if (sourceWidth > 0 && sourceHeight > 0) {
			if(scaleType == SCALE_LONG_SIDE_TO_TARGET) {
				float ratio = (float) sourceWidth / sourceHeight;
				if (sourceWidth >= sourceHeight) {
					// Example: a 200x100 source into 100x100 gives ratio 2 and height 50, drawn
					// with top 25.
					height = (int) (width / ratio);
				} else {
					width = (int) (height * ratio);
				}
			} else if (scaleType == SCALE_SHORT_SIDE_TO_TARGET) {
				if (sourceWidth > sourceHeight) {
					// Example: a 200x100 source into 100x100 gives ratio 1 and width 200, so left
					// is -50 and 50 px is clipped on each side.
					float ratio = (float) sourceHeight / height;
					width = (int) (sourceWidth / ratio);
				} else {
					float ratio = (float) sourceWidth / width;
					height = (int) (sourceHeight / ratio);
				}
			}
        }
        // Create an empty bitmap of the target size
        final Bitmap bitmap = Bitmap.createBitmap(toWidth, toHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // Center the icon
        final int left = (toWidth - width) / 2;
        final int top = (toHeight - height) / 2;
        if(ImageConfig.DEBUG) {
        	Log.i("ImageWorker", "left = " + left + "   top = " + top);
    		Log.i("ImageWorker", "width = " + width + "   height = "+ height);
    		// DEBUG only: fills each result with the next colour in sColors and outlines the drawn
    		// area.
    		canvas.drawColor(sColors[sColorIndex]);
    		++sColorIndex;
    		if(sColorIndex >= sColors.length) {
    			sColorIndex = 0;
    		}
    		Paint linePaint = new Paint();
    		linePaint.setColor(0xFFCCCC00);
        	canvas.drawRect(left, top, left + width, top + height, linePaint);
    	}
        // The caller's drawable keeps its original bounds after drawing.
        Rect oldBounds = new Rect();
        oldBounds.set(icon.getBounds());
        icon.setBounds(left, top, left + width, top + height);
        icon.draw(canvas);
        icon.setBounds(oldBounds); // Restore the bounds
        return bitmap;
    }

    public static Bitmap scaleBitmap(Context ctx, Bitmap bitmap, int width,
                                    int height, int scaleType) {
        // A failed decode gives null, which is passed on.
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Returns the same instance when no scaling is needed; callers compare identity before
        // recycling.
        if (bitmapWidth == width && bitmapHeight == height) {
            return bitmap;
        }

        // create a scaled bitmap
        Drawable bd = new BitmapDrawable(ctx.getResources(), bitmap);
        return scaleBitmap(ctx, bd, width, height, scaleType);
    }
}

// Stand-in (stubs/sdk) for the Weibo SDK's image content.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}
}

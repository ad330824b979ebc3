package com.fenvavio.highschool.article.json;

import android.content.Context;
import android.text.TextUtils;

import com.fenvavio.highschool.article.model.ImagesModle;
import com.fenvavio.highschool.article.model.NewModle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a category feed: a JSON array of articles {id, title, digest, imgsrc, content_imgsrc},
 * where content_imgsrc lists the article's pictures, separated by commas.
 */
public class NewListJson {
	private static NewListJson sInstance;

	public static synchronized NewListJson instance(Context context) {
		if (sInstance == null) {
			sInstance = new NewListJson();
		}
		return sInstance;
	}

	/**
	 * Never null: a missing or unreadable feed gives an empty list.
	 */
	public List<NewModle> readJsonNewModles(String json) {
		List<NewModle> list = new ArrayList<NewModle>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				NewModle modle = new NewModle();
				modle.setDocid(obj.optString("id"));
				modle.setTitle(obj.optString("title"));
				modle.setDigest(obj.optString("digest"));
				modle.setImgsrc(obj.optString("imgsrc"));
				ImagesModle images = new ImagesModle();
				for (String img : obj.optString("content_imgsrc").split(",")) {
					if (!TextUtils.isEmpty(img.trim())) {
						images.getImgList().add(img.trim());
					}
				}
				modle.setImagesModle(images);
				list.add(modle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}

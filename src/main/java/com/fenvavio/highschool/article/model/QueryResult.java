/*
 * Holds one article record read from JSON. extractFromJson returns an instance only for a non-null
 * object with a positive id and category_id. equals and hashCode both use id alone, so two results
 * with the same id count as the same entry in a set or map, whatever their other fields hold.
 */
package com.fenvavio.highschool.article.model;

import org.json.JSONObject;

public class QueryResult {
	public long id;
	public long category_id;
	
	public String content_imgsrc;
	public String digest;
	public String tag;
	public String source;
	public String title;
	public String imgsrc;
	
	public long ptime;

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves, which stays
		// consistent with equals comparing only id.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QueryResult other = (QueryResult) obj;
		if (id != other.id)
			return false;
		return true;
	}


	
	public static QueryResult extractFromJson(JSONObject obj) {
		QueryResult result = null;
		try {
			if (obj != null) {

				long id = obj.optLong("id");
				long categoryId = obj.optLong("category_id");
				

				// optLong gives 0 for a missing or unparsable key, so such objects return null, as
				// a null input does.
				if (id > 0 && categoryId > 0) {
					result = new QueryResult();
					result.id = id;
					result.category_id = categoryId;
					
					result.content_imgsrc = obj.optString("content_imgsrc");
					result.digest = obj.optString("digest");
					result.tag = obj.optString("tag");
					result.source = obj.optString("source");
					result.title = obj.optString("title");
					result.imgsrc= obj.optString("imgsrc");
					
					result.ptime = obj.optLong("ptime");
					
				}
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	
}

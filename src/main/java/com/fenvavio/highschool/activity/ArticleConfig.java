package com.fenvavio.highschool.activity;

/**
 * Addresses of the article server. A category feed is the same JSON array that the search
 * (/v1/articles?q=) returns, filtered by category_id and paged by start and limit.
 */
public class ArticleConfig {
	public static final String ARTICLE_HOST = "http://www.school-app.example:2740";

	public static String getCategoryUrl(String categoryId, int start, int count) {
		return ARTICLE_HOST + "/v1/articles?category_id=" + categoryId + "&start=" + start + "&limit=" + count;
	}

	/**
	 * The page of one article, shown by ArticleDetailActivity.
	 */
	public static String getArticlePageUrl(String docid) {
		return ARTICLE_HOST + "/v1/articles/" + docid + "/page";
	}
}

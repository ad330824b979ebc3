package com.fenvavio.highschool.article.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a picture article, shown by ArticleImageDetailActivity.
 */
public class ImagesModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private List<String> imgList = new ArrayList<String>();

	public List<String> getImgList() {
		return imgList;
	}
}

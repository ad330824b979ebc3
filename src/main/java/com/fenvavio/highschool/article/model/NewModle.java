/*
 * Holds one article read from a category feed: its id, title, digest, list picture and body
 * pictures. Each has a plain getter and setter with no checks, so any of them may be null or
 * empty, as the reader left it.
 */
package com.fenvavio.highschool.article.model;

/**
 * One article of a category feed.
 */
public class NewModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private String docid;
	private String title;
	private String digest;
	private String imgsrc;
	private ImagesModle imagesModle;

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public ImagesModle getImagesModle() {
		return imagesModle;
	}

	public void setImagesModle(ImagesModle imagesModle) {
		this.imagesModle = imagesModle;
	}
}

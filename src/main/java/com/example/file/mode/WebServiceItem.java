/*
 * Holds an image URL, a link URL and a title. The constructor sets all three together and the
 * setters change them one at a time. It has no other logic.
 */
package com.example.file.mode;

public final class WebServiceItem {

	private String img_url;

	private String img_linkurl;

	private String img_titlename;

	public WebServiceItem(String img_url, String img_linkurl,
			String img_titlename) {
		this.img_url = img_url;
		this.img_linkurl = img_linkurl;
		this.img_titlename = img_titlename;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_linkurl() {
		return img_linkurl;
	}

	public void setImg_linkurl(String img_linkurl) {
		this.img_linkurl = img_linkurl;
	}

	public String getImg_titlename() {
		return img_titlename;
	}

	public void setImg_titlename(String img_titlename) {
		this.img_titlename = img_titlename;
	}

}

package com.zallelin.CarouselFigure;

/**
 * 轮播图信息: one carousel image, its address and a short text.
 */
public class CarouselInfo {
	private String url;
	private String content;

	public CarouselInfo() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

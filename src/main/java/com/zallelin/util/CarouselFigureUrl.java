package com.zallelin.util;

/**
 * 轮播图地址: the home banner images, on the server set in URL_Path when this class loads.
 */
public class CarouselFigureUrl {

	public static String[] imageUrls = {
			URL_Path.IP_PortNumber + "Public/uploads/banner/banner1.png",
			URL_Path.IP_PortNumber + "Public/uploads/banner/banner2.png",
			URL_Path.IP_PortNumber + "Public/uploads/banner/banner3.png" };
}

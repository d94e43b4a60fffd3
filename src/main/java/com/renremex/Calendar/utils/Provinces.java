package com.renremex.Calendar.utils;

/**
 * The provinces of the city picker; the municipalities come first, under 直辖市.
 */
public class Provinces {
	public static final String[] provinces = { "直辖市", "西藏", "青海", "四川", "甘肃", "云南", "河北", "山西",
			"内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南",
			"广东", "广西", "海南", "贵州", "陕西", "宁夏", "新疆", "特别行政区", "台湾" };
}

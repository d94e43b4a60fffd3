/*
 * Reads a weather response held as a list of strings by fixed positions: place at 1, update time
 * at 3, summary texts at 4 and 5, and five forecast days from 7 onward. The list needs at least 32
 * entries. The weekday comes from the device clock at construction, not from the data, and
 * everything is parsed once in the constructor and only read by the getters.
 */
package com.renremex.Calendar.bean;

import java.util.Calendar;
import java.util.List;

public class Weather {
	public String[] weekStr = new String[] {
			"周日", "周一", "周二",
			"周三", "周四", "周五", "周六"
	};
	private String name = "";//地点
	private String update = "";//时间
	private String week = "";
	private String averageQiwen = "";//气温
	private String averageFenli = "";//风力
	private String averageshidu = "";
	private String kongqizhiliang = "";
	private String ziwaixian = "";
	Calendar mCalendar = Calendar.getInstance();
	Day today;
	Day day1;
	Day day2;
	Day day3;
	Day day4;
	
	public Weather(List<String> mList){
		this.name = mList.get(1);
		this.update = mList.get(3);
		// Taken from the device clock, so it is the local weekday when the object is built.
		int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
		this.week = weekStr[dayOfWeek-1];
		System.out.println("dayofweek为："+dayOfWeek+"+++++++++week为："+this.week);
		String entry = mList.get(4);
		// Each piece keeps its own label and ends one character before the next label, which drops
		// one separator; if a label is missing, indexOf gives -1 and substring throws.
		averageQiwen = entry.substring(entry.indexOf("气温："),entry.indexOf("风向/风力：")-1);
		averageFenli = entry.substring(entry.indexOf("风向/风力："),entry.indexOf("湿度：")-1);
		averageshidu = entry.substring(entry.indexOf("湿度："));
		entry = mList.get(5);
		// This end index has no -1, so any separator before "紫外线强度" stays in kongqizhiliang.
		kongqizhiliang = entry.substring(entry.indexOf("空气质量"), entry.indexOf("紫外线强度"));
		ziwaixian = entry.substring(entry.indexOf("紫外线强度"));
		// Each day uses a block of five entries: offsets 0, 1, 2 and 4 become date-and-weather,
		// temperature, wind and icon, and offset 3 is skipped; today starts at 7, and each later
		// day starts five entries on.
		today = new Day(mList.get(7),mList.get(8),mList.get(9),mList.get(11));
		day1 = new Day(mList.get(12),mList.get(13),mList.get(14),mList.get(16));
		day2 = new Day(mList.get(17),mList.get(18),mList.get(19),mList.get(21));
		day3 = new Day(mList.get(22),mList.get(23),mList.get(24),mList.get(26));
		day4 = new Day(mList.get(27),mList.get(28),mList.get(29),mList.get(31));
	}
	
	public String getPlaceName(){
		return this.name;
	}
	public String getUpdate(){
		return this.update;
	}
	public String getWeek(){
		return this.week;
	}
	public String getAverageQiwen(){
		return this.averageQiwen;
	}
	public String getAverageFenli(){
		return this.averageFenli;
	}
	public String getAverageshidu(){
		return this.averageshidu;
	}
	public String getKongqizhiliang(){
		return this.kongqizhiliang;
	}
	public String getZiwaixian(){
		return this.ziwaixian;
	}
	public Day getToday(){
		return this.today;
	}
	public Day getDay1(){
		return this.day1;
	}
	public Day getDay2(){
		return this.day2;
	}
	public Day getDay3(){
		return this.day3;
	}
	public Day getDay4(){
		return this.day4;
	}
}

/*
 * Builds one forecast day from four raw values: the first value is split at a space into a date
 * and a weather text, the second is kept as the temperature, the third is cut before "转" for wind,
 * and the fourth is an icon file name later mapped to a drawable id. The weekday is worked out
 * once, in the constructor, by parsing the date with the current year.
 */
package com.renremex.Calendar.bean;

import com.renremex.Calendar.activity.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Day {
	private String date = "";
	private String tianqi = "";
	private String qiwen = "";
	private String fenli = "";
	private String pic2 = "";
	private Calendar mCalendar = Calendar.getInstance();
	public String[] weekStr = new String[] {
			"周日", "周一", "周二",
			"周三", "周四", "周五", "周六"
	};
	private String week = "";
	
	public Day(Object day, Object tianqi, Object fenli, Object pic){
		// The value must contain a space, or reading mString[1] throws; for "5月3日 晴", date is
		// "5月3日" and tianqi is "晴".
		String[] mString = day.toString().split(" ");
		this.date = mString[0];
		this.tianqi = mString[1];
		this.qiwen = tianqi.toString();
		// Only the text before the first "转" is kept; without "转" the whole text is used.
		if(fenli.toString().indexOf("转") != -1)/*比如"<3转<4"*/
			this.fenli = fenli.toString().substring(0,fenli.toString().indexOf("转"));
		else this.fenli = fenli.toString();
		this.pic2 = pic.toString();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日");		
		// The current year is prefixed; a date in a month more than half a year before the
		// current one belongs to the next year, so a forecast that crosses New Year keeps its
		// weekdays.
		int month = mCalendar.get(Calendar.MONTH);
		String simpleDate = mCalendar.get(Calendar.YEAR)+"年"+this.date;
		try {
			/**就是Calendar不是按字符串的格式来解析的吗？用SimpleDateFormat就可以按照字符串的格式来解析啊，只需要设定formatter的原型就行了*/  
			mCalendar.setTime(formatter.parse(simpleDate));/**这里解析还是可以用Calendar，因为多了formatter的限定*/
			// Months are zero-based: with the current month December (11) and a parsed January
			// (0), 0 < 5, so the year moves forward by one.
			if (mCalendar.get(Calendar.MONTH) < month - 6) {
				mCalendar.add(Calendar.YEAR, 1);
			}
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekStr,
			// which starts at 周日.
			week = weekStr[mCalendar.get(Calendar.DAY_OF_WEEK)-1];/**用这种方式来获得week*/
		} catch (ParseException e) {
			// On a parse failure week stays "".
			System.out.println("Day中转换week失败");
		}
	}
	
	public String getWeek(){
		return week;
	}
	public String getDate(){
		return date;
	}
	public String getTianqi(){
		return tianqi;
	}
	public String getQiwen(){
		return qiwen;
	}
	public String getFenli(){
		return fenli;
	}
	public int getPic2(){
		// The name is the text before the character ahead of "gif", prefixed with "w", so "1.gif"
		// gives "w1"; without "gif" the substring call throws outside the try.
		String drawableName = "w" + pic2.substring(0,pic2.indexOf("gif")-1);
		int resId = 0;
		try {
			Field field = R.drawable.class.getDeclaredField(drawableName);
			// The field is static, so the object argument is ignored; a missing field leaves resId
			// at 0.
			resId = field.getInt(this);
		} catch (Exception e) {
		}
		return resId;
	}
}

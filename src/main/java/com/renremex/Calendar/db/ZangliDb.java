/*
 * Stores the chosen city name and the province and city list indexes in the private preferences
 * file "city_db". The getters return "北京" or 0 when nothing has been saved. Each save writes one
 * key with commit and ignores its result.
 */
package com.renremex.Calendar.db;

import android.content.Context;
import android.content.SharedPreferences;

public class ZangliDb {

	private SharedPreferences spf;
	
	public ZangliDb(Context con) {
		spf = con.getSharedPreferences("city_db", Context.MODE_PRIVATE);
	}
	
	/**
	 * SharePreference获取值
	 * @return 值
	 */
	public String getDefaultCity(){
		return spf.getString("cityname","北京");
	}
	/**
	 * 创建SharePreference存储得&第一次提交：提交名字：cityname提交值：cityname
	 * @param cityname 提交的值
	 */
	public void saveDefaultCity(String cityname){
		//commit()方法在写完该代码后就会立即执行，会阻塞进程，apply()方法将最新内存写入SP后执行异步提交，不占用进程
		spf.edit().putString("cityname",cityname).commit();
	}
	/**
	 * The indexes are stored apart from the city name, and nothing here keeps the two consistent.
	 */
	public int getProvincesIndex(){
		return spf.getInt("provincesIndex",0);
	}
	public int getCityIndex(){
		return spf.getInt("cityIndex",0);
	}
	public void saveProvincesIndex(int i){
		//commit()方法在写完该代码后就会立即执行，会阻塞进程，apply()方法将最新内存写入SP后执行异步提交，不占用进程
		spf.edit().putInt("provincesIndex",i).commit();
	}
	public void saveCityIndex(int i){
		//commit()方法在写完该代码后就会立即执行，会阻塞进程，apply()方法将最新内存写入SP后执行异步提交，不占用进程
		spf.edit().putInt("cityIndex",i).commit();
	}
}

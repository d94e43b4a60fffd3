/*
 * Stores and reads text files on external storage and parses cached records shaped like
 * "anyType{string=...; string=...; }" into lists. The constructor prepares a cache directory and
 * seeds a default record file. writeFile and readFile move whole strings in and out of files, and
 * string2list splits a record's text into its values.
 */
package com.renremex.Calendar.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 存取文件的工具类
 */
public class DiskCacheUtil {
	String fileUrl = "";
	/**
	 * Folder for the seeded default record file; it is used regardless of the fileUrl passed in.
	 */
	private static  String fileUrldef = "/sdcard/ZangliCalendar/cache/";
	
	@SuppressWarnings("static-access")
	public DiskCacheUtil(Context mContext,String fileUrl){
		this.fileUrl = fileUrl;
		// Folders are created and the default file seeded only when external storage is mounted;
		// otherwise a toast appears and nothing is written.
		boolean flag = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (flag) {
			System.out.println("DiskCacheUtilstatic执行了----------------");
			File filejia = new File(fileUrl);
			// Creates the parent first so the target folder can then be created inside it.
			if (filejia.getParentFile().exists() != true) {
				filejia.getParentFile().mkdir();
				filejia.mkdir();
			} else if (filejia.exists() != true) {
				filejia.mkdir();
			}
			
			File defFile = new File(fileUrldef+"北京.txt");
			// Seeds the default record only when the file is absent, so an existing file is never
			// overwritten.
			if(!defFile.exists()){
				String data = "anyType{string=直辖市 北京; string=北京; string=792; string=2012/02/26 11:35:15; " +
						"string=今日天气实况：气温：12℃；风向/风力：东南风 4级；湿度：50%; string=空气质量：良；紫外线强度：弱; " +
						"string=穿衣指数：建议着夹衣或西服套装加薄羊毛衫等春秋服装。; string=3月21日 多云转阵雨; string=8℃/15℃; string=东南风4-5级; " +
						"string=1.gif; string=3.gif; string=3月22日 中雨; string=6℃/10℃; string=东北风4-5级; string=8.gif; string=8.gif; " +
						"string=3月23日 阴转晴; string=2℃/12℃; string=西北风4-5级转3-4级; string=2.gif; string=0.gif; " +
						"string=3月24日 晴; string=4℃/16℃; string=北风3-4级转南风微风; string=0.gif; string=0.gif; " +
						"string=3月25日 晴; string=5℃/18℃; string=南风3-4级转西南风3-4级; string=0.gif; string=0.gif; }";
				writeFile(data, fileUrldef+"北京.txt");
			}
		}else{
			Toast.makeText(mContext, "未找到SD卡！", Toast.LENGTH_LONG).show();
		}
	}
	
	
	public  static boolean writeFile(String data, String url) {
		File file = new File(url);
		boolean flag = false;
		// FileWriter without append replaces earlier content; the data is trimmed before it is
		// written.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			bw.write(data.trim());
			bw.flush();
			flag = true;
			System.out.println("写入成功！");
		} catch (IOException e) {
			System.out.println("写入失败！！！");
			flag = false;
		}
		return flag;
	}

	public static String readFile(String url) {
		StringBuffer sb = new StringBuffer();
		File file = new File(url);
		System.out.println("文件存在："+file.exists());
		// Lines are joined without separators. Any failure, including a missing file, returns an
		// empty string.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String result = "";
			while ((result = br.readLine()) != null) {
				sb.append(result);
			}
		} catch (Exception e) {
			System.out.println("在DiskCacheUtil中读取失败！！！");
			return "";
		}

		return sb.toString();
	}

	public static List<String> string2list(String data) {
		List<String> mList = new ArrayList<String>();
		int startIndex = data.indexOf("string");
		int endIndex = data.lastIndexOf(";");
		// For "anyType{string=a; string=b; }" this keeps "string=a; string=b", which splits into
		// "string=a" and " string=b", giving [a, b].
		data = data.substring(startIndex, endIndex);
		String[] strs = data.split(";");
		for (int i = 0; i < strs.length; i++) {
			// first entry is "string=...", the rest are " string=..."
			if (i == 0) {
				strs[i] = strs[i].substring(7);
			} else {
				strs[i] = strs[i].substring(8);
			}
			mList.add(strs[i]);
		}
		return mList;
	}
}

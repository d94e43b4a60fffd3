/*
 * Shows a forecast for one city: today plus four days. The data always comes from a cache file
 * named after the city under /sdcard/ZangliCalendar/cache/. A refresh runs a SOAP request on a
 * background thread, writes the reply to that file and posts WRITE_OK. The handler on the main
 * thread then re-reads the file through initMsg, and updateWeatherMsg fills the views and posts
 * REFRESH_WEATHER_OK to close the wait dialog. cityname is shared state: the city spinner writes
 * it, the dialog's OK button stores it as the default, and the download thread reads it.
 */
package com.renremex.Calendar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gfan.sdk.statitistics.GFAgent;
import com.renremex.Calendar.R;
import com.renremex.Calendar.bean.Day;
import com.renremex.Calendar.bean.Weather;
import com.renremex.Calendar.db.ZangliDb;
import com.renremex.Calendar.utils.Cities;
import com.renremex.Calendar.utils.DiskCacheUtil;
import com.renremex.Calendar.utils.FlingUtil;
import com.renremex.Calendar.utils.Provinces;
import com.renremex.Calendar.utils.UpdateManager;
import com.renremex.Calendar.utils.WebServiceUtil;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 * 类名：WeatherSearch 类的功能描述：查询天气类
 */
public class WeatherSearch extends Activity implements View.OnTouchListener {

	/**
	 * Message codes for mhand: WRITE_OK carries the city name as obj, REFRESH_WEATHER_FAIL carries
	 * the text shown in the toast, and REFRESH_WEATHER_OK carries nothing.
	 */
	private static final int WRITE_OK = 1;
	private static final int REFRESH_WEATHER_OK = 2;
	private static final int REFRESH_WEATHER_FAIL = 3;
	private Activity activity;
	/**
	 * Screen size in pixels, read once in onCreate and used only to size the detail popup.
	 */
	private int width;
	private int height;

	private TextView date_day1; // 第一天日期
	private TextView date_day2; // 第二天日期
	private TextView date_day3; // 第三天日期
	private TextView date_day4; // 第四天日期

	private TextView week_day1; // 第一天周
	private TextView week_day2; // 第二天周
	private TextView week_day3; // 第三天周
	private TextView week_day4; // 第四天周

	private TextView fenli_day1; // 第一天风力
	private TextView fenli_day2; // 第二天风力
	private TextView fenli_day3; // 第三天风力
	private TextView fenli_day4; // 第四天风力
	// 天气
	private TextView todaytianqi; // 当天天气
	// 风力
	private TextView todayfenli; // 当天风力
	// 湿度
	private TextView todayshidu; // 当天湿度
	private TextView averageqiwen; // 平均气温

	private TextView qiwen_day1; // 第一天周气温文字
	private TextView qiwen_day2; // 第二天周气温文字
	private TextView qiwen_day3; // 第三天周气温文字
	private TextView qiwen_day4; // 第四天周气温文字
	private ImageView iv_day1; // 第一天天气图片
	private ImageView iv_day2; // 第二天天气图片
	private ImageView iv_day3; // 第三天天气图片
	private ImageView iv_day4; // 第四天天气图片
	private TextView placename; // 天气地区
	private TextView todayqiwen; // 现在气温
	private ImageView todaytitleiv; // 当天天气主图片
	private RelativeLayout todayLayout = null; // 当天UI背景
	private RelativeLayout include_day1; // 第一天布局
	private RelativeLayout include_day2; // 第二天布局
	private RelativeLayout include_day3; // 第三天布局
	private RelativeLayout include_day4; // 第四天布局
	/**
	 * City whose forecast the download thread fetches and whose cache a failed refresh re-reads.
	 * onCreate overwrites it with the stored default, and every city spinner selection overwrites
	 * it again.
	 */
	private String cityname = "北京"; // 城市名称
	private Spinner provines_spinner; // 省
	private Spinner cities_spinner; // 市县
	private String defaultcityname = ""; // 默认的城市
	private FlingUtil mFlingUtil;
	private float afterup, predown;

	/**
	 * Stays null until a cache file parses; onClickUp checks it before opening a popup, so taps
	 * before any data only show a toast.
	 */
	private Weather mWeather = null; // 缓存解析的天气类

	private DiskCacheUtil mdc = null;
	private PopupWindow mp = null;
	private ProgressDialog waitDialog = null;
	private UpdateManager mUpdateManager;
	private AlertDialog SelectCityDilog = null;
	private Thread myThread = null;
	private int remindNum = 0; // 提醒检查软件更新
	private boolean isRefresh = false; // true为手动刷新
	int failcount = 0;

	/** Set in onDestroy: a download still running then finds no screen to show its result on. */
	private boolean destroyed = false;

	/**
	 * Runs on the main thread, so every view change and dialog dismissal caused by the download
	 * thread passes through here.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case WRITE_OK:
				System.out.println("下载更新(写入本地)成功+++++++++++++++++++");
				// 移除等待框: a cache that shows nothing sends no REFRESH_WEATHER_OK
				if (null != waitDialog) {
					waitDialog.dismiss();
				}
				// The download thread has just written the cache file of the city in msg.obj.
				// Re-reading that same file is the only path by which fresh data reaches the screen.
				initMsg("/sdcard/ZangliCalendar/cache/" + msg.obj + ".txt");
				break;
			case REFRESH_WEATHER_OK:
				System.out.println("++++++++++++刷新天气(读取本地)成功+++++++++++++");
				// 移除等待框
				if (null != waitDialog) {
					System.out.println("等待结束，成功取消等待对话框----------------");
					waitDialog.dismiss();
				}
				// 提示刷新成功
				if (isRefresh) {
					Toast.makeText(WeatherSearch.this, "刷新成功！", 5000).show();
				}

				// 开启程序成功后调用检测更新,3次检测一次
				if (UpdateManager.getAlwayRemind() && remindNum % 3 == 0) {
					mUpdateManager.checkUpdate();
				}
				remindNum++;
				break;
			case REFRESH_WEATHER_FAIL:
				System.out.println("++++++++++++刷新天气(读取本地)失败+++++++++++++");
				// 提示刷新失败
				Toast.makeText(WeatherSearch.this, msg.obj.toString(), 5000)
						.show();
				// 移除等待框
				if (null != waitDialog) {
					System.out.println("等待结束，失败取消等待对话框----------------");
					waitDialog.dismiss();
				}
				// 读取本地缓存数据; showing it is no successful refresh
				isRefresh = false;
				// If this city has no usable cache either, initMsg falls through to the city
				// dialog again.
				initMsg("/sdcard/ZangliCalendar/cache/" + cityname + ".txt");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		width = this.getResources().getDisplayMetrics().widthPixels;
		height = this.getResources().getDisplayMetrics().heightPixels;
		System.out.println("宽为：" + width + "   高为：" + height);
		com.waps.AppConnect.getInstance(this);
		System.out.println("进入WeatherSearch中+++++++++++++++++++++++++++++++++++++++");
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, // 设置窗口的FLAG
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (null == activity) {
			activity = this;
		}
		mFlingUtil = new FlingUtil(ZangliActivity.class, activity, ZangliActivity.class);
		findView();
		mdc = new DiskCacheUtil(this, "/sdcard/ZangliCalendar/cache/");

		defaultcityname = new ZangliDb(this).getDefaultCity();
		// Starting cityname at the stored default lets the refresh menu item fetch that city
		// without opening the dialog first.
		cityname = defaultcityname;
		mUpdateManager = new UpdateManager(this);
		// 读取用户选择城市的当天天气信息
		initMsg("/sdcard/ZangliCalendar/cache/" + defaultcityname + ".txt");
		setMyOnClickListener();

		// 推送服务
		String a_title = com.waps.AppConnect.getInstance(this).getConfig(
				"a_title");
		String a_content = com.waps.AppConnect.getInstance(this).getConfig(
				"a_content");
		String a_url = com.waps.AppConnect.getInstance(this).getConfig("a_url");
		com.waps.AppConnect.getInstance(this).pushMessage(a_title, a_content,
				a_url);
	}

	/*
	 * 读取本地缓存的天气数据并显示
	 */
	private void initMsg(String strUrl) {
		// 读缓存
		String read = DiskCacheUtil.readFile(strUrl);
		System.out.println("读进来缓存长度为：" + read.length());
		// Text of 300 characters or fewer counts as no data and opens the city dialog. Longer text
		// must also split into more than 31 entries before Weather parses it; text longer than 300
		// that yields 31 or fewer entries changes nothing on screen and opens no dialog.
		if (read.length() > 300) {
			System.out.println("读进来数据了+++++++++++++++++++");
			List<String> mList = DiskCacheUtil.string2list(read);
			if (mList.size() > 31) {
				// 解析缓存字符串
				mWeather = new Weather(mList);
				// 显示
				updateWeatherMsg(mWeather);
			}
		} else {
			System.out.println("没有数据读进来++++++++++++++++++++");
			// 选择城市对话框
			showSelectCityDilog("请选择城市！");
		}
	}

	/**
	 * 开启新线程更新数据到本地
	 */
	private void downMsg() {
		showWaitDialog();
		// The SOAP request runs off the main thread. The wait dialog shown just before stays up
		// until the handler receives WRITE_OK or REFRESH_WEATHER_FAIL.
		myThread = new Thread(mydownRunnable);
		myThread.start();
	}

	/**
	 * 显示等待框
	 */
	private void showWaitDialog() {
		// Kept in a field so the handler can dismiss it when the download ends in WRITE_OK or
		// REFRESH_WEATHER_FAIL.
		waitDialog = new ProgressDialog(this);
		waitDialog.setTitle("正在刷新......");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setIndeterminate(false);
		waitDialog.show();
	}

	/**
	 * 选择城市对话框
	 */
	private void showSelectCityDilog(String title) {
		// The spinners are rebuilt for each dialog, so the spinner fields always point at the
		// newest dialog's views, and both listeners act on those.
		RelativeLayout mydialog = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.mydialog, null);
		provines_spinner = (Spinner) mydialog.findViewById(R.id.provinces);
		cities_spinner = (Spinner) mydialog.findViewById(R.id.cities);

		ArrayAdapter<String> provinesAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Provinces.provinces);
		provinesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provines_spinner.setAdapter(provinesAdapter);
		// Restoring the saved province fires provinesListener once the spinner lays out; that
		// fills the city spinner, whose selection in turn sets cityname.
		provines_spinner.setSelection(new ZangliDb(this).getProvincesIndex());
		provines_spinner.setPrompt("选择省");
		provines_spinner.setOnItemSelectedListener(provinesListener);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setView(mydialog);
		mBuilder.setTitle(title);
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("选择的cityname为：" + cityname);
				// cityname here is whatever the city spinner last selected, or the stored default
				// if the spinner never fired.
				new ZangliDb(WeatherSearch.this).saveDefaultCity(cityname);
				dialog.dismiss();
				isRefresh = true;
				downMsg();

			}
		});
		// Cancel only closes the dialog; with no usable cache the screen stays unfilled until a
		// city is chosen through the menu.
		mBuilder.setNegativeButton("取消", null);
		SelectCityDilog = mBuilder.create();
		SelectCityDilog.show();
	}

	/**
	 * 数据显示到控件上
	 */
	private void updateWeatherMsg(Weather mWeather) {
		System.out.println("显示天气数据到控件=========");
		placename.setText(mWeather.getPlaceName());
		todayqiwen.setText(mWeather.getToday().getQiwen());
		todaytianqi.setText(mWeather.getToday().getTianqi());
		// Today's wind and humidity labels show the Weather averages rather than values taken from
		// getToday().
		todayfenli.setText(mWeather.getAverageFenli());
		todayshidu.setText(mWeather.getAverageshidu());
		averageqiwen.setText(mWeather.getAverageQiwen());
		todaytitleiv.setBackgroundResource(mWeather.getToday().getPic2());

		week_day1.setText(mWeather.getDay1().getWeek());
		week_day2.setText(mWeather.getDay2().getWeek());
		week_day3.setText(mWeather.getDay3().getWeek());
		week_day4.setText(mWeather.getDay4().getWeek());

		date_day1.setText(mWeather.getDay1().getDate());
		date_day2.setText(mWeather.getDay2().getDate());
		date_day3.setText(mWeather.getDay3().getDate());
		date_day4.setText(mWeather.getDay4().getDate());

		iv_day1.setBackgroundResource(mWeather.getDay1().getPic2());
		iv_day2.setBackgroundResource(mWeather.getDay2().getPic2());
		iv_day3.setBackgroundResource(mWeather.getDay3().getPic2());
		iv_day4.setBackgroundResource(mWeather.getDay4().getPic2());

		qiwen_day1.setText(mWeather.getDay1().getQiwen());
		qiwen_day2.setText(mWeather.getDay2().getQiwen());
		qiwen_day3.setText(mWeather.getDay3().getQiwen());
		qiwen_day4.setText(mWeather.getDay4().getQiwen());

		fenli_day1.setText(mWeather.getDay1().getFenli());
		fenli_day2.setText(mWeather.getDay2().getFenli());
		fenli_day3.setText(mWeather.getDay3().getFenli());
		fenli_day4.setText(mWeather.getDay4().getFenli());
		// Every successful display goes through the handler. This dismisses any wait dialog still
		// up and counts toward the update check, even when the data came straight from the cache
		// in onCreate.
		mhand.sendEmptyMessage(REFRESH_WEATHER_OK);
	}

	/**
	 * 查找所有控件
	 */
	private void findView() {
		// 各个天控件（用来设置背景）
		todayLayout = (RelativeLayout) findViewById(R.id.today_relativeLayout);
		// All four day panels include the same layout, so each field is found inside its own panel
		// by the same id.
		include_day1 = (RelativeLayout) findViewById(R.id.include_day1);
		include_day2 = (RelativeLayout) findViewById(R.id.include_day2);
		include_day3 = (RelativeLayout) findViewById(R.id.include_day3);
		include_day4 = (RelativeLayout) findViewById(R.id.include_day4);
		// 显示周时间
		week_day1 = (TextView) include_day1.findViewById(R.id.week_oneday);
		week_day2 = (TextView) include_day2.findViewById(R.id.week_oneday);
		week_day3 = (TextView) include_day3.findViewById(R.id.week_oneday);
		week_day4 = (TextView) include_day4.findViewById(R.id.week_oneday);
		// 显示具体日期
		date_day1 = (TextView) include_day1.findViewById(R.id.date_oneday);
		date_day2 = (TextView) include_day2.findViewById(R.id.date_oneday);
		date_day3 = (TextView) include_day3.findViewById(R.id.date_oneday);
		date_day4 = (TextView) include_day4.findViewById(R.id.date_oneday);
		// 显示天气图片
		iv_day1 = (ImageView) include_day1.findViewById(R.id.tianqi_oneday);
		iv_day2 = (ImageView) include_day2.findViewById(R.id.tianqi_oneday);
		iv_day3 = (ImageView) include_day3.findViewById(R.id.tianqi_oneday);
		iv_day4 = (ImageView) include_day4.findViewById(R.id.tianqi_oneday);
		// 显示温度范围字符串
		qiwen_day1 = (TextView) include_day1.findViewById(R.id.qiwen_oneday);
		qiwen_day2 = (TextView) include_day2.findViewById(R.id.qiwen_oneday);
		qiwen_day3 = (TextView) include_day3.findViewById(R.id.qiwen_oneday);
		qiwen_day4 = (TextView) include_day4.findViewById(R.id.qiwen_oneday);
		// 显示风力信息
		fenli_day1 = (TextView) include_day1.findViewById(R.id.fenli_oneday);
		fenli_day2 = (TextView) include_day2.findViewById(R.id.fenli_oneday);
		fenli_day3 = (TextView) include_day3.findViewById(R.id.fenli_oneday);
		fenli_day4 = (TextView) include_day4.findViewById(R.id.fenli_oneday);
		// 显示天气
		placename = (TextView) findViewById(R.id.place);
		todayqiwen = (TextView) findViewById(R.id.wendu);
		todaytianqi = (TextView) findViewById(R.id.tianqi);
		todayfenli = (TextView) findViewById(R.id.fenli);
		todayshidu = (TextView) findViewById(R.id.shidu); // 湿度
		averageqiwen = (TextView) findViewById(R.id.averate_qiwen); // 平均气温
		todaytitleiv = (ImageView) findViewById(R.id.today_title_image);
		// 背景透明化
		Drawable mDrawable = getResources().getDrawable(R.drawable.today_bg);
		Drawable mDrawable1 = getResources().getDrawable(R.drawable.today_bg);
		Drawable mDrawable2 = getResources().getDrawable(R.drawable.today_bg);
		Drawable mDrawable3 = getResources().getDrawable(R.drawable.today_bg);
		Drawable mDrawable4 = getResources().getDrawable(R.drawable.today_bg);
		// Alpha 60 out of 255 leaves each panel background about a quarter opaque.
		mDrawable.setAlpha(60);
		mDrawable1.setAlpha(60);
		mDrawable2.setAlpha(60);
		mDrawable3.setAlpha(60);
		mDrawable4.setAlpha(60);
		todayLayout.setBackgroundDrawable(mDrawable);
		include_day1.setBackgroundDrawable(mDrawable1);
		include_day2.setBackgroundDrawable(mDrawable2);
		include_day3.setBackgroundDrawable(mDrawable3);
		include_day4.setBackgroundDrawable(mDrawable4);
	}

	/**
	 * 创建menu菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "切换城市").setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(0, 1, 1, "刷新天气").setIcon(
				android.R.drawable.ic_menu_upload);
		menu.add(1, 2, 2, "返回日历").setIcon(
				android.R.drawable.ic_menu_set_as);
		menu.add(1, 3, 3, "更多应用").setIcon(
				android.R.drawable.ic_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 监听menu菜单被点击的情况
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showSelectCityDilog("请选择城市！");
			break;
		case 1:
			// 选择城市的天气信息提取到本地
			isRefresh = true;
			downMsg();
			break;
		case 2:
			// finish removes this screen from the back stack, so Back from the calendar does not
			// return here.
			startActivity(new Intent(this, ZangliActivity.class));
			finish();
			// 并将页面由上往下滑动消失
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case 3:
			com.waps.AppConnect.getInstance(this).showOffers(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 线程用来缓存数据
	 */
	private Runnable mydownRunnable = new Runnable() {

		@Override
		public void run() {
			System.out.println("run===================================");
			// cityname is read once when the thread runs, not when it is created. A spinner change
			// made before the thread starts changes which city gets fetched and cached; one made
			// while it runs changes neither.
			String city = cityname;
			// A null result, or one with two or fewer properties, counts as failure; in that case
			// property 0, when a result exists, becomes the error text.
			SoapObject mSoapObject = WebServiceUtil
					.getResult(city);
			if (mSoapObject != null
					&& mSoapObject.getPropertyCount() > 2) {
				// The text written here is what initMsg later splits with
				// DiskCacheUtil.string2list, so the two must agree on its layout.
				DiskCacheUtil.writeFile(mSoapObject.toString(),
						"/sdcard/ZangliCalendar/cache/" + city + ".txt");
				// Passing the local city rather than cityname makes the handler re-read the file
				// just written, even if the spinner changed in the meantime.
				mhand.sendMessage(mhand.obtainMessage(WRITE_OK, city));
			} else {
				// 请求失败时可能没有返回结果
				Object failInfo = mSoapObject != null ? mSoapObject
						.getProperty(0) : "刷新天气失败";
				System.out.println("刷新天气失败:mSoapObject.getProperty(0)为："
						+ failInfo);
				mhand.sendMessage(mhand.obtainMessage(REFRESH_WEATHER_FAIL,
						failInfo));
			}
		}
	};

	/**
	 * 设置点击监听事件
	 */
	private void setMyOnClickListener() {
		// All five panels share this activity as their touch listener; onClickUp tells them apart
		// by view id.
		todayLayout.setOnTouchListener(this);
		include_day1.setOnTouchListener(this);
		include_day2.setOnTouchListener(this);
		include_day3.setOnTouchListener(this);
		include_day4.setOnTouchListener(this);
	}

	/**
	 * 获取监听事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the panels go only to the gesture helper; returning true claims every
		// such event.
		mFlingUtil.horizonGesture.onTouchEvent(event);
		return true;
	}

	/**
	 * 按下事件处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// New drawables are built on each touch event. After the first lift or move, bg1 replaces
		// the today_bg background set in findView.
		Drawable mDrawable = getResources().getDrawable(R.drawable.bg1);
		Drawable mDrawable2 = getResources().getDrawable(R.drawable.btn_press1);
		mDrawable.setAlpha(60);
		mDrawable2.setAlpha(60);

		// Only events that the gesture helper reports as handled change the background or open a
		// popup; for others the panel keeps its look.
		if (mFlingUtil.horizonGesture.onTouchEvent(event)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("down-------------");
				v.setBackgroundDrawable(mDrawable2);
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("up--------------");
				v.setBackgroundDrawable(mDrawable);
				// Lifting a finger on a panel opens the popup for that panel's day.
				onClickUp(v);
				break;
			case MotionEvent.ACTION_MOVE:
				System.out.println("move+++++++++++++++++");
				v.setBackgroundDrawable(mDrawable);
				break;
			default:
				break;
			}
		} 
		return super.onTouchEvent(event);
	}

	/**
	 * 放开事件处理
	 */
	public void onClickUp(View v) {
		// Mapping: the today panel shows getToday(), and include_day1 to include_day4 show
		// getDay1() to getDay4().
		if (mWeather != null) {
			if (v.getId() == R.id.today_relativeLayout) {
				showPopWindow(mWeather.getToday());
			} else if (v.getId() == R.id.include_day1) {
				showPopWindow(mWeather.getDay1());
			} else if (v.getId() == R.id.include_day2) {
				showPopWindow(mWeather.getDay2());
			} else if (v.getId() == R.id.include_day3) {
				showPopWindow(mWeather.getDay3());
			} else if (v.getId() == R.id.include_day4) {
				showPopWindow(mWeather.getDay4());
			}
		} else {
			Toast.makeText(this, "刷新天气数据失败！请24小时后再试！", 5000).show();
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// 退出应用
			exitApp();
			// consumed so the activity waits for the confirmation
			return true;
		}
		default: {
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		// The confirm button finishes this screen. The other button opens the calendar and then
		// finishes this screen with the slide transition.
		new AlertDialog.Builder(this)
				.setTitle("确认退出？")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("查看藏历",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(WeatherSearch.this,
										ZangliActivity.class));
								finish();
								// 并将页面由上往下滑动消失
								overridePendingTransition(R.anim.slide_up_in,
										R.anim.slide_down_out);
							}
						}).create().show();

	}

	/**
	 * 显示点击预览详情
	 * 
	 * @param day
	 */
	private void showPopWindow(Day day) {
		// Only one popup exists at a time: an open one is closed before the next is built.
		if (null != mp && mp.isShowing()) {
			mp.dismiss();
		}
		View mView = LayoutInflater.from(this).inflate(R.layout.day_pop_window,
				null);
		// On a 480 by 800 screen the popup is 420 by 600 pixels.
		mp = new PopupWindow(mView, width - 60, height - 200);
		TextView xqtv = (TextView) mView.findViewById(R.id.xiangqing_day_pop);
		((TextView) mView.findViewById(R.id.week_pop)).setText(day.getWeek());
		TextView datetv = (TextView) mView.findViewById(R.id.date_pop);
		xqtv.setText("温度范围：" + day.getQiwen() + "风向：" + day.getFenli()
				+ "天气情况：" + day.getTianqi());
		datetv.setText(day.getDate());
		// placename only supplies the window; the popup is centred in it and shifted 50 pixels
		// down.
		mp.showAtLocation(placename, Gravity.CENTER, 0, 50);
		mView.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mp.dismiss();
					}
				});
	}

	/**
	 * 省监听事件
	 */
	private AdapterView.OnItemSelectedListener provinesListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The province index is stored on every selection, including the one caused by
			// setSelection in showSelectCityDilog.
			new ZangliDb(WeatherSearch.this).saveProvincesIndex(position);
			String selectProvines = parent.getItemAtPosition(position)
					.toString();
			System.out.println("现在所选的省为：" + selectProvines);
			// Cities.cities maps the province name shown in the spinner to that province's city
			// names.
			String[] cityNames = Cities.cities.get(selectProvines);
			ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(
					WeatherSearch.this, android.R.layout.simple_spinner_item,
					cityNames);
			citiesAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cities_spinner.setAdapter(citiesAdapter);
			// Setting the adapter and selection makes the city spinner fire citiesListener, which
			// updates cityname for the new province.
			cities_spinner.setSelection(new ZangliDb(WeatherSearch.this)
					.getCityIndex());
			cities_spinner.setPrompt("选择" + selectProvines + "里城市");
			cities_spinner.setOnItemSelectedListener(citiesListener);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			System.out.println("nothingSelected");
		}
	};

	/**
	 * 城市监听事件
	 */
	private AdapterView.OnItemSelectedListener citiesListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			new ZangliDb(WeatherSearch.this).saveCityIndex(position);
			// After onCreate this is the only place cityname changes; the OK button and the next
			// download thread read it.
			cityname = parent.getItemAtPosition(position).toString();
			System.out.println("citynanme为：" + cityname);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onDestroy() {
		com.waps.AppConnect.getInstance(this).finalize();
		destroyed = true;
		// Clears messages already queued. The destroyed flag covers messages the thread posts
		// later, and the thread still writes its cache file.
		mhand.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the popup from outliving the paused window.
		if (null != mp && mp.isShowing()) {
			mp.dismiss();
		}
		super.onPause();
		GFAgent.onPause(this);
	}
}

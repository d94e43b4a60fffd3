/*
 * Main calendar screen. It goes fullscreen, inflates the main layout, wires the logo to a popup
 * dialog and appends a CalendarView. Every touch goes to the horizontal gesture detector in
 * FlingUtil. The options menu moves the grid to today or opens About, Help, WeatherSearch or the
 * support page. The back key and the exit item both ask for confirmation before finishing con. The
 * popup dialog is kept in d, so the button listener can dismiss whatever popup was created last.
 */
package com.renremex.Calendar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gfan.sdk.statitistics.GFAgent;
import com.renremex.Calendar.utils.FlingUtil;
import com.renremex.Calendar.utils.UpdateManager;
import com.renremex.Calendar.views.CalendarView;
import com.renremex.Calendar.views.Grid;

import java.util.Calendar;

public class ZangliActivity extends Activity {
    public static Vibrator vibrator;
    private CalendarView calendarView;
    /**
     * Set to this in onCreate when null. It serves as the context for intents and the popup, and
     * as the activity finished on exit.
     */
    public Activity con;
	/**
	 * Replaced on each logo click; mClickListener dismisses it.
	 */
	Dialog d=null; 
    private UpdateManager mUpdateManager=null;
    private FlingUtil mFlingUtil;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       this.getWindow().
    	  setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
       LinearLayout mainLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.main, null); 
       this.setContentView(mainLayout);
       // The logo listener reads con only when clicked, after onCreate has already assigned it
       // below.
       picClink(mainLayout);
     
      calendarView = new CalendarView(this);
      // The calendar view is added after the layout's own children, so it appears below them.
      mainLayout.addView(calendarView);
         if(con==null){
     		con=this;
     	} 
         // Built after con is set, because con is passed in.
         mFlingUtil=new FlingUtil(WeatherSearch.class,con,WeatherSearch.class);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion ) {
    		// All touches reaching the activity go to the gesture detector. Returning true
    		// consumes them.
    		mFlingUtil.horizonGesture.onTouchEvent(motion);
		  return true;
    	}
    
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Item ids 1 to 6 are the cases matched in onOptionsItemSelected; the two groups split the
	// first three items from the last three.
	menu.add(1,1,0,"今日藏历").setIcon(android.R.drawable.ic_menu_set_as);
	menu.add(1,2,1,"关于藏历").setIcon(android.R.drawable.ic_menu_help); 
	menu.add(1,3,2,"帮助").setIcon(android.R.drawable.ic_menu_edit); 
	
	menu.add(2, 4, 3, "天气预报").setIcon(android.R.drawable.ic_menu_my_calendar);
	menu.add(2, 5, 4, "支持我们").setIcon(android.R.drawable.ic_menu_info_details); 
	menu.add(2, 6, 5, "退出").setIcon(android.R.drawable.ic_menu_more);
	return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {

	switch(item.getItemId())
	{
	// Writes today into Grid's static year and month and the grid's current day, then invalidates
	// to redraw. Calendar.MONTH is zero-based, so January is stored as 0.
	case 1:
		 Calendar mCalendar = Calendar.getInstance();
			Grid.currentYear=mCalendar.get(Calendar.YEAR);
			Grid.currentMonth = mCalendar.get(Calendar.MONTH);
			calendarView.mCalendar.grid.currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		  System.out.println("菜单里的今天为："+ mCalendar.get(Calendar.DAY_OF_MONTH));
		  
		calendarView.invalidate();
		break;
	case 2:
		Intent mIntent=new Intent(this,com.renremex.Calendar.activity.About.class);
		startActivity(mIntent);
		break;
	case 3:
		Intent help=new Intent(con,com.renremex.Calendar.activity.Help.class);
		startActivity(help);
		break;
	case 4:
		Intent tqIntent=new Intent(con,com.renremex.Calendar.activity.WeatherSearch.class);
		startActivity(tqIntent);
		break;
	case 5:
		// Same screen as item 2, but the support extra makes About show the linked support text.
		Intent support=new Intent(con,com.renremex.Calendar.activity.About.class);
		support.putExtra("support", true);
		startActivity(support);
		break;
	case 6:
		exitApp();
		break;
	}
	return super.onOptionsItemSelected(item);
}
private void exitApp(){
    new AlertDialog.Builder(this).setTitle("确认退出？").setIcon(android.R.drawable.ic_dialog_alert)
	.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// con is this activity, so confirming finishes the main screen.
			ZangliActivity.this.con.finish ();
			}
		}).setNegativeButton("取消", null).create().show();
}
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Every key, back included, is passed to the calendar view before the activity handles it.
	calendarView.onKeyDown(keyCode,event);

	switch (keyCode) {
	// Returning true stops the default back action, so the activity stays open unless the dialog
	// is confirmed.
	case KeyEvent.KEYCODE_BACK:
		exitApp();
		// consumed so the activity waits for the confirmation
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
	private void picClink(LinearLayout mainLayout) {
		View iv=mainLayout.findViewById(R.id.ivLogo);
		iv.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				d=new Dialog(con,R.style.TANCStyle);  
				Window window=d.getWindow();  
				// Fixed size of 400 by 700 pixels, regardless of screen size.
				window.setLayout(400,700);  
				LinearLayout ml=new LinearLayout(con);  
					// Alpha 155 of 255 leaves the cyan background about 61% opaque.
					ml.setBackgroundColor(Color.argb(155,0,255, 255));   
					ml.setOrientation(LinearLayout.VERTICAL);  
				String[] ss={"文件","编辑","查看","工具","表格","系统","帮助","退出"};  
				Button mb;  
					  
				for(int i=0;i<ss.length;i++){  
					mb=new Button(con);  
					mb.setBackgroundResource(R.drawable.attend_do);  
					mb.setText(ss[i]);  
					// Ids equal array indexes 0 to 7, so the last label gets id 7, the only id
					// mClickListener acts on; the other buttons do nothing.
					mb.setId(i);  
					mb.setOnClickListener(mClickListener);  
					ml.addView(mb);  
				}  
					  
				window.setContentView(ml);  
				WindowManager.LayoutParams lP=window.getAttributes();  
					lP.x=10;  
					lP.y=20;  
					// Moves the dialog 10 pixels across and 20 down from its gravity position.
					d.onWindowAttributesChanged(lP);
				// Tapping outside the dialog also closes it.
				d.setCanceledOnTouchOutside(true);  
				d.setTitle("选项");  
				d.show();
			}
			});
	}

	public View.OnClickListener mClickListener=new View.OnClickListener(){  
        public void onClick(View v){  
            switch(v.getId()){  
                case 7:
                    // d is set before any of these buttons exist, and the isShowing check skips a
                    // dialog that is already closed.
                    if(d.isShowing())  
                    {  
                        d.dismiss() ;  
                    }  
                    break;  
                    
            }  
        }  
	
    };  
		  /**
		   * These lifecycle overrides only call the superclass.
		   */
		  @Override
		protected void onDestroy() {
			super.onDestroy();
		}
		  @Override
		protected void onPostResume() {
			super.onPostResume();
		}
		  @Override
		protected void onRestart() {
			super.onRestart();
		}
		  @Override
		protected void onStart() {
			super.onStart();
		}
		  @Override
		protected void onStop() {
			super.onStop();
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Paired with GFAgent.onPause below, so every resume is matched by a pause report.
			GFAgent.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			GFAgent.onPause(this);
		}
}

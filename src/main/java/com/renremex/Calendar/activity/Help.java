/*
 * Reuses the about layout as a help page showing help text, a version label and a button that
 * starts an update check. A feedback form has name, phone, email and message fields. The first
 * button packs them into a plain-text mail handed to a chooser. The second button only shows a
 * toast. GFAgent is told of each resume and pause.
 */
package com.renremex.Calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gfan.sdk.statitistics.GFAgent;
import com.renremex.Calendar.utils.UpdateManager;

public class Help extends Activity {
	EditText 	message=null,emal=null,phonenum=null,name=null;
	UpdateManager mUpdateManager=null;
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
		 setContentView(R.layout.about);
		 
		 // Keeps the keyboard hidden when the window gains focus, even though the page holds four
		 // edit fields.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		 TextView title1=(TextView) findViewById(R.id.title1);
		 TextView content =(TextView) findViewById(R.id.contentTextView);
		title1.setText("使用帮助");
		content.setText(this.getResources().getString(R.string.helpMsg));
		
		LinearLayout bbLayout=(LinearLayout) findViewById(R.id.linear_banben);
		bbLayout.setVisibility(View.VISIBLE);
		TextView banben1=(TextView) bbLayout.findViewById(R.id.banben1);
		// version text is cut out of the package file name
		String version="ZangliCalendar_v2.1.1.apk";
		// The label text is taken from the first "v" up to ".apk". In "ZangliCalendar_v2.1.1.apk"
		// that gives "v2.1.1", after which two full-width spaces are appended.
		banben1.setText(	new StringBuilder(
				 	this.getResources().getString(R.string.helpMsgbanben)).
				 	append(version.substring(version.indexOf("v"), version.indexOf(".apk"))).
				 	append("　　").
				 	toString());
		TextView banben2=(TextView) bbLayout.findViewById(R.id.banben2);
		
		banben2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new UpdateManager is built on every click and replaces the one held in the
				// field.
				mUpdateManager = new UpdateManager(Help.this);
				mUpdateManager.checkUpdateInfo();
				
			}
		});
		
		name=(EditText)findViewById(R.id.editText1);
		phonenum=(EditText)findViewById(R.id.editText2);
		emal=(EditText)findViewById(R.id.editText3);
		message=(EditText)findViewById(R.id.editText4);
		
		Button emalBtn=(Button)findViewById(R.id.button1);
		emalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				Intent mailIntent=new Intent(Intent.ACTION_SEND);
				mailIntent.setType("text/plain");
				String [] strEmailReciver= {"feedback@mail.example"};
			
				mailIntent.putExtra(Intent.EXTRA_EMAIL, strEmailReciver);
			    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "藏历反馈");
			    
			    // Field values are read at click time, one labelled line each. An empty field
			    // still yields its label line.
			    String emalcontent="姓名："+name.getText().toString()+"\n"+
			    			"电话："+phonenum.getText().toString()+"\n"+
			    			"邮箱："+emal.getText().toString()+"\n"+
			    			"内容："+message.getText().toString();
			    mailIntent.putExtra(Intent.EXTRA_TEXT, emalcontent);
			    // The chooser lets the user pick which app sends the mail; nothing is sent from
			    // here.
			    startActivity(Intent.createChooser(mailIntent, "发送"));
			}
		});
		SmsManager.getDefault();
		
		Button smsBtn=(Button)findViewById(R.id.button2);
		smsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
      
                // The toast is the button's only effect; no message is composed or sent.
                Toast.makeText(Help.this, "应机锋市场要求，此版本暂不支持发短信！",Toast.LENGTH_LONG).show();

			}
		});
	  }
	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}
}

/*
 * Fills the shared about layout with the include1 view hidden. With the boolean extra "support"
 * set, it shows a support message whose donation phrase becomes a blue, tappable link. GFAgent
 * hears of each resume and pause.
 */
package com.renremex.Calendar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.gfan.sdk.statitistics.GFAgent;

public class About extends Activity {
  protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
	 setContentView(R.layout.about);

	 TextView title1=(TextView) findViewById(R.id.title1);
	 TextView content =(TextView) findViewById(R.id.contentTextView);
	 findViewById(R.id.include1).setVisibility(View.GONE);
	 boolean support=this.getIntent().getBooleanExtra("support", false);
	 if (support) {
		 title1.setText("关于我们");
		 String supportStr=this.getResources().getString(R.string.supportus);
		 // The span runs from the phrase to two characters past the first "捐助". For example, with
		 // the phrase at 10 and the word first found at 13, the span is 10..15 and covers all five
		 // characters. If the phrase is missing, start is -1 and setSpan rejects the range.
		 int start=supportStr.indexOf("支付宝捐助");
		 int end=supportStr.indexOf("捐助");
		 SpannableString sp = new SpannableString(supportStr);  
			 sp.setSpan(new URLSpan("https://pay.example/donate"), start, end+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    sp.setSpan(new ForegroundColorSpan(Color.BLUE), start, end+2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		     
		 content.setText(sp);
		 // Without this movement method the URLSpan is drawn, but taps on it do nothing.
		 content.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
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

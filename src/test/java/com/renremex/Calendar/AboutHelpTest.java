/*
 * Robolectric tests of the About and Help screens. They check the text each screen shows, the
 * donation link in support mode, the feedback mail built by the Help form and the SMS button's
 * notice. They also cover the three outcomes of a manual update check against the server that
 * AppTest starts. Background results reach the main looper as posted work, so those steps wait
 * with until.
 */
package com.renremex.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renremex.Calendar.activity.About;
import com.renremex.Calendar.activity.Help;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutHelpTest extends AppTest {
	private static TextView text(android.app.Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void aboutShowsItsTextWithoutTheFeedbackForm() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(about.getString(R.string.about), text(about, R.id.contentTextView).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.include1).getVisibility());
	}

	@Test
	public void supportShowsTheDonationTextWithItsLink() {
		Intent intent = new Intent().putExtra("support", true);
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		assertEquals("关于我们", text(about, R.id.title1).getText().toString());
		Spanned content = (Spanned) text(about, R.id.contentTextView).getText();
		assertEquals(about.getString(R.string.supportus), content.toString());
		URLSpan[] links = content.getSpans(0, content.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("支付宝捐助", content.subSequence(content.getSpanStart(links[0]), content.getSpanEnd(links[0])).toString());
		ForegroundColorSpan blue = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.BLUE, blue.getForegroundColor());
		assertTrue(text(about, R.id.contentTextView).getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void helpShowsTextVersionAndForm() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals("使用帮助", text(help, R.id.title1).getText().toString());
		assertEquals(help.getString(R.string.helpMsg), text(help, R.id.contentTextView).getText().toString());
		// The app's own version is 2.1.1, so the update check below treats a published 2.1.1 as
		// nothing newer.
		assertEquals("当前版本：v2.1.1　　", text(help, R.id.banben1).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.linear_banben).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.include1).getVisibility());
	}

	@Test
	public void mailButtonSendsTheFormKeepingEmptyLabels() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		((EditText) help.findViewById(R.id.editText1)).setText("卓玛");
		((EditText) help.findViewById(R.id.editText4)).setText("很好用");
		help.findViewById(R.id.button1).performClick();
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("姓名：卓玛\n电话：\n邮箱：\n内容：很好用", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void smsButtonOnlyShowsTheNotice() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		help.findViewById(R.id.button2).performClick();
		assertEquals("应机锋市场要求，此版本暂不支持发短信！", ShadowToast.getTextOfLatestToast());
		// The button shows only the notice toast and starts no activity.
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	@Test
	public void updateCheckSaysUnreachableUpToDateOrDownloadsAndInstalls() throws Exception {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		String url = System.getProperty("zangli.update.url");
		// Port 1 on loopback has no listener, so the connection is refused and the check reports
		// the server as unreachable. The old address is restored in finally so the later steps and
		// tests reach the server again.
		System.setProperty("zangli.update.url", "http://127.0.0.1:1/");
		try {
			help.findViewById(R.id.banben2).performClick();
			until(() -> "无法连接更新服务器，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("zangli.update.url", url);
		}

		// With only the current version published, the check reports that the app is up to date.
		Files.write(new File(UPDATES, "ZangliCalendar_v2.1.1.apk").toPath(), new byte[] { 1 });
		help.findViewById(R.id.banben2).performClick();
		until(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

		// The file is larger than the 8192-byte copy buffer, so the download takes several reads,
		// and the nonzero last byte makes a truncated copy fail the final comparison.
		byte[] apk = new byte[100000];
		apk[99999] = 7;
		Files.write(new File(UPDATES, "ZangliCalendar_v2.1.9.apk").toPath(), new byte[] { 9 });
		// The test expects 2.1.10 to be offered rather than 2.1.9, so the versions must be
		// compared as numbers.
		Files.write(new File(UPDATES, "ZangliCalendar_v2.1.10.apk").toPath(), apk);
		help.findViewById(R.id.banben2).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 v2.1.10，是否下载更新？", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File saved = new File("/sdcard/ZangliCalendar/ZangliCalendar_v2.1.10.apk");
		// The install intent comes from a main-thread post after the download thread ends, hence
		// the wait.
		until(() -> shadowOf(help).peekNextStartedActivity() != null);
		Intent install = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}
}

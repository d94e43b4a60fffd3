/*
 * Runs the app under Robolectric as an interactive host: run starts ZangliActivity, then for each
 * step calls perform on the activity at the top of stack, followed by settle. The stack of
 * activity controllers stands for the back stack. Only settle pushes the activities the top one
 * started (through start) and pops those that finish, so each step must be followed by settle
 * before the next step reads the top. Views are looked up by find across all shown windows,
 * topmost first, and screen composes those same windows into one PNG.
 */
package com.renremex.Calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renremex.Calendar.activity.ZangliActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host that ./start runs (named on its own: mvn test -Dtest=Launcher): starts ZangliActivity
 * as Android's launcher does, with the card mounted, hands the user's steps (system property
 * steps) to the app as input, starts the activities that the app starts and closes those it
 * finishes, prints each toast, and at the end draws the screen into target/screen.png and prints
 * the texts on it. Steps: menu:TITLE key:NAME fling:left|right|up|down tap:ID click:TEXT
 * select:ID=ITEM type:ID=TEXT wait
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launcher {
	/**
	 * The top is the activity that steps act on. Once it is empty the app has closed: run skips
	 * every remaining step and draws nothing.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * How many toasts have been printed so far, kept across settle calls so that a toast is
	 * reported only when ShadowToast's count grows past it.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// Makes the app find external storage mounted, as on a device with its card in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume, as a launch would.
		stack.push(Robolectric.buildActivity(ZangliActivity.class, main).setup());
		settle();
		// Steps are split on whitespace. An unset or blank property gives a single empty string,
		// which the check below skips.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty() || stack.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// Splits at the first colon, for example "select:provinces=西藏" gives kind "select" and
			// arg "provinces=西藏". Appending ":" keeps indexOf from returning -1, so "wait" gives
			// kind "wait"; its arg becomes the whole step, which that case ignores.
			perform(step.substring(0, (step + ":").indexOf(':')), step.substring(Math.min(step.length(), step.indexOf(':') + 1)));
			settle();
		}
		if (stack.isEmpty()) {
			System.out.println("[host] the app has closed");
			return;
		}
		screen();
	}

	private void perform(String kind, String arg) throws Exception {
		Activity activity = stack.peek().get();
		// Text before the first '=' is the view's id name and text after it the value, for example
		// "type:note=hi" gives "note" and "hi". Without '=', indexOf is -1, so value is the whole
		// arg.
		String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
		String value = arg.substring(arg.indexOf('=') + 1);
		switch (kind) {
		case "menu":
			// The menu is rebuilt from the activity's own onCreateOptionsMenu on every step. The
			// first item whose title equals arg exactly is selected.
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (arg.contentEquals(item.getTitle())) {
					activity.onOptionsItemSelected(item);
					return;
				}
			}
			throw new IllegalArgumentException("no menu item " + arg);
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			// A down and an up event are both sent, as a real key press would send them.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			return;
		case "fling":
			View decor = activity.getWindow().getDecorView();
			// With a 540x960 decor, fling:left passes (405, 864) then (135, 864): a 270 px sweep
			// near the bottom. fling:up has dy = -320 and y = 640, giving (270, 640) then (270,
			// 320), centred on the middle. An unknown direction leaves dx and dy at 0, so both
			// points are the same.
			float w = decor.getWidth(), h = decor.getHeight(), x = w / 2, y = h * 0.9f;
			float dx = arg.equals("left") ? -w / 2 : arg.equals("right") ? w / 2 : 0;
			float dy = arg.equals("up") ? -h / 3 : arg.equals("down") ? h / 3 : 0;
			if (dy != 0) {
				y = h / 2 - dy / 2;
			}
			AppTest.touch(decor, x - dx / 2, y, x + dx / 2, y + dy);
			return;
		case "tap":
			AppTest.tap(find(name, null));
			return;
		case "click":
			// performClick calls the view's click handling directly, without the touch events that
			// tap sends.
			find(null, arg).performClick();
			return;
		case "select":
			Spinner spinner = (Spinner) find(name, null);
			for (int i = 0; i < spinner.getCount(); i++) {
				// Items are compared through String.valueOf, so an adapter holding any object type
				// matches on its string form.
				if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
					spinner.setSelection(i);
					return;
				}
			}
			throw new IllegalArgumentException("no item " + value);
		case "type":
			((EditText) find(name, null)).setText(value);
			return;
		case "wait":
			// Each settle sleeps 10 × 30 ms and advances the looper by 10 × 100 ms, so a wait is
			// about 12 s of real time and 40 s of looper time.
			for (int i = 0; i < 40; i++) {
				settle();
			}
			return;
		default:
			throw new IllegalArgumentException("unknown step " + kind);
		}
	}

	/** The topmost shown view with that id name or that text. */
	private View find(String id, String text) {
		List<View> roots = windows();
		// Reversed so that the most recently added window, such as a dialog or popup over its
		// activity, is searched first.
		Collections.reverse(roots);
		for (View root : roots) {
			// The id name is looked up in the app's package. An id of 0 makes the search match on
			// text instead.
			View found = find(root, id == null ? 0 : root.getResources().getIdentifier(id, "id", "com.renremex.Calendar"), text);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("nothing on the screen is " + (id == null ? text : id));
	}

	/**
	 * Depth-first search. A view that is not shown is skipped together with its whole subtree, and
	 * the first match in child order wins.
	 */
	private View find(View view, int id, String text) {
		if (!view.isShown()) {
			return null;
		}
		// With an id, only the id is compared. Otherwise any TextView counts, buttons included, if
		// its text equals the given text exactly.
		if (id != 0 ? view.getId() == id : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<View> windows() {
		List<View> roots = new ArrayList<>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown()) {
				roots.add(root);
			}
		}
		return roots;
	}

	/** Runs what the app posted, starts and closes activities, and prints new toasts. */
	private void settle() throws InterruptedException {
		// Ten rounds. Each round sleeps in real time so background threads can finish and post
		// their results, then runs what is due on the main looper within the next 100 ms.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Drains the top activity's started intents. Because start pushes the new activity,
			// the loop then reads the intents started by that new top.
			for (Intent next; !stack.isEmpty() && (next = shadowOf(stack.peek().get()).getNextStartedActivity()) != null; ) {
				start(next);
			}
			// Finishing activities are destroyed from the top down, and each one that is uncovered
			// is restarted and resumed. This can empty the stack, which run reports as the app
			// closing.
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.peek().restart().resume();
				}
			}
			// Only the latest text is read, so two toasts shown within one round print only the
			// second.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/**
	 * Resolves the intent's component class in the test's class loader. An intent without a
	 * component, or naming a class that isn't present, is logged as handed elsewhere and dropped.
	 */
	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		Class<? extends Activity> target = null;
		try {
			if (intent.getComponent() != null) {
				target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			}
		} catch (ClassNotFoundException e) {
			target = null;
		}
		if (target == null) {
			System.out.println("[host] handed to another app: " + intent);
			return;
		}
		System.out.println("[host] start " + target.getSimpleName());
		// Pauses the old top, then sets up the new activity through resume, and only then stops
		// the old one, which is the order in which Android moves between activities.
		ActivityController<? extends Activity> below = stack.peek();
		below.pause();
		stack.push(Robolectric.buildActivity(target, intent).setup());
		below.stop();
	}

	/** Draws every shown window, the activity's first, into target/screen.png and prints its texts. */
	private void screen() throws Exception {
		// The bitmap takes the size of the top activity's decor, and every other window is drawn
		// onto it.
		View decor = stack.peek().get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<View> roots = windows();
		// Only windows from the activity's decor onward are drawn, so windows added after it, such
		// as its dialogs, go on top, while windows of activities beneath it are left out.
		for (View root : roots.subList(roots.indexOf(decor), roots.size())) {
			canvas.save();
			if (root != decor) {
				// Other windows are centred on the decor. For example, a 480x300 dialog on a
				// 540x960 decor is shifted by (30, 330).
				canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
			}
			root.draw(canvas);
			canvas.restore();
			texts(root);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so Android ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[host] screen: " + stack.peek().get().getClass().getSimpleName() + ", drawn to target/screen.png");
	}

	/**
	 * Prints the non-empty texts depth-first, in child order, skipping views that are not shown
	 * together with their subtrees.
	 */
	private static void texts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[screen] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

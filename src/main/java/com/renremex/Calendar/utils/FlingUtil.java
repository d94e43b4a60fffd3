package com.renremex.Calendar.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renremex.Calendar.activity.R;
import com.renremex.Calendar.views.Grid;
import com.renremex.Calendar.widgets.Calendar;

/**
 * Gesture helpers. horizonGesture: a fling to the left opens leftTarget, one to the right opens
 * rightTarget, each sliding in from its side and finishing the activity it leaves. verticalGesture:
 * a fling up shows the next month, one down the previous month.
 */
public class FlingUtil {
	/** A fling shorter than this, in pixels, is taken for a tap. */
	private static final int MIN_DISTANCE = 80;

	public GestureDetector horizonGesture;
	public GestureDetector verticalGesture;

	public FlingUtil(final Class<?> leftTarget, final Activity activity, final Class<?> rightTarget) {
		horizonGesture = new GestureDetector(activity, new Listener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				activity.startActivity(new Intent(activity, dx < 0 ? leftTarget : rightTarget));
				activity.finish();
				if (dx < 0) {
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				return true;
			}
		});
	}

	public FlingUtil(final View view, Calendar calendar) {
		verticalGesture = new GestureDetector(view.getContext(), new Listener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dy) < MIN_DISTANCE || Math.abs(dy) < Math.abs(e2.getX() - e1.getX())) {
					return false;
				}
				// Up shows the next month, down the previous one; the year rolls over.
				int month = Grid.currentYear * 12 + Grid.currentMonth + (dy < 0 ? 1 : -1);
				Grid.currentYear = month / 12;
				Grid.currentMonth = month % 12;
				view.invalidate();
				return true;
			}
		});
	}

	/** Takes every press and tap, so that a caller sees them as handled. */
	private static class Listener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}
}

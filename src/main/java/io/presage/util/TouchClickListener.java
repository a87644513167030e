/*
 * Tracks a touch gesture with a small state machine and calls the TouchCallback according to
 * trigger. Trigger 0 fires on an up that ends a gesture which neither moved nor was canceled, 1
 * fires on every up, and 2 fires on every down.
 */
package io.presage.util;

import android.view.MotionEvent;
import android.view.View;

public class TouchClickListener implements View.OnTouchListener {

	public static interface TouchCallback {
		public void onTapped(View v);
	}

	/**
	 * CANCELED lasts until the next down. Any action other than down, move or up cancels the
	 * gesture.
	 */
	private static final int STATE_INIT = 0, STATE_ONAIR = 1, STATE_MOVED = 2,
			STATE_CANCELED = 3;

	// State vars
	private int state = STATE_INIT;

	// Params vars
	private TouchCallback callback;
	private int trigger;

	public TouchClickListener(TouchCallback callback, int trigger) {
		this.callback = callback;
		this.trigger = trigger;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down after a canceled gesture starts a new one.
			if (state == STATE_INIT || state == STATE_CANCELED) {
				state = STATE_ONAIR;
			} else {
				// A second down without an up cancels the gesture.
				state = STATE_CANCELED;
			}
			if (trigger == 2) {
				fireCallback(v);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_ONAIR || state == STATE_MOVED) {
				state = STATE_MOVED;
			} else {
				state = STATE_CANCELED;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A moved or canceled gesture is no tap.
			if (state == STATE_MOVED || state == STATE_CANCELED) {
				if (state == STATE_MOVED) {
					state = STATE_INIT;
				} else {
					state = STATE_CANCELED;
				}
			} else {
				state = STATE_INIT;
				if (trigger == 0) {
					fireCallback(v);
				}
			}
			if (trigger == 1) {
				fireCallback(v);
			}
			break;
		default:
			state = STATE_CANCELED;
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	private void fireCallback(View v) {
		if (callback != null) {
			callback.onTapped(v);
		}
	}

}

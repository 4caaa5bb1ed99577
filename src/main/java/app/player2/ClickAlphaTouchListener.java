package app.player2;

import android.view.MotionEvent;
import android.view.View;


public final class ClickAlphaTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Down dims to 0.75; up restores and clicks; cancel restores without
		// clicking. Returning true consumes every event, so the click is fired by hand.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setAlpha(0.75F);
				break;
			case MotionEvent.ACTION_UP:
				view.setAlpha(1.0F);
				view.performClick();
				break;
			case MotionEvent.ACTION_MOVE:
			default:
				break;
			case MotionEvent.ACTION_CANCEL:
				view.setAlpha(1.0F);
		}

		return true;
	}

	public ClickAlphaTouchListener() {
		super();
	}
}

package app.player2;

import android.view.MotionEvent;
import android.view.View;


public final class ClickAlphaTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;

		// Action 0 (down) dims to 0.75; 1 (up) restores and clicks; 3 (cancel) restores without
		// clicking. Returning true consumes every event, so the click is fired by hand.
		switch (event.getAction()) {
			case 0:
				view.setAlpha(0.75F);
				break;
			case 1:
				view.setAlpha(1.0F);
				view.performClick();
				break;
			case 2:
			default:
				break;
			case 3:
				view.setAlpha(1.0F);
		}

		return handled;
	}

	public ClickAlphaTouchListener() {
		super();
	}
}

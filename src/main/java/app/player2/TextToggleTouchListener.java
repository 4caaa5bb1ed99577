package app.player2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


public final class TextToggleTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// The view must be a TextView. Down shows focusedBackground with white text. Up and
		// cancel restore normalBackground and a color chosen by selected, then enabled. Only up
		// clicks; returning true consumes every event, so performClick is called by hand.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackground(this.focusedBackground);
				((TextView) view).setTextColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackground(this.normalBackground);
				((TextView) view).setTextColor(this.isSelected ? Color.WHITE : (this.isEnabled ? -678365 : -2039584));

				((TextView) view).performClick();
				break;
			case MotionEvent.ACTION_MOVE:
			default:
				break;
			case MotionEvent.ACTION_CANCEL:
				view.setBackground(this.normalBackground);
				((TextView) view).setTextColor(this.isSelected ? Color.WHITE : (this.isEnabled ? -678365 : -2039584));

		}


		return true;
	}

	public final GradientDrawable focusedBackground;
	public final GradientDrawable normalBackground;
	public final boolean isSelected;
	public final boolean isEnabled;

	public TextToggleTouchListener(GradientDrawable focusedBackground, GradientDrawable normalBackground, boolean isSelected, boolean isEnabled) {
		super();
		this.focusedBackground = focusedBackground;
		this.normalBackground = normalBackground;
		this.isSelected = isSelected;
		this.isEnabled = isEnabled;
	}
}

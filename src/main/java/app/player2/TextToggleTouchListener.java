package app.player2;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


public final class TextToggleTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;

		// The view must be a TextView. Down shows focusedBackground with white text (-1). Up and
		// cancel restore normalBackground and a color chosen by selected, then enabled. Only up
		// clicks; returning true consumes every event, so performClick is called by hand.
		switch (event.getAction()) {
			case 0:
				view.setBackground(this.focusedBackground);
				int pressedColor = -1;

				((TextView) view).setTextColor(pressedColor);
				break;
			case 1:
				view.setBackground(this.normalBackground);
				((TextView) view).setTextColor(this.isSelected ? -1 : (this.isEnabled ? -678365 : -2039584));

				((TextView) view).performClick();
				break;
			case 2:
			default:
				break;
			case 3:
				view.setBackground(this.normalBackground);
				((TextView) view).setTextColor(this.isSelected ? -1 : (this.isEnabled ? -678365 : -2039584));

		}


		return handled;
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

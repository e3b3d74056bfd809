package com.jalvonex.zbzfactory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvonex.zbzfactory.R;

/**
 * The A-Z bar beside a list. Touching or sliding over a letter sends the handler a message whose
 * what is the letter's index (0 = A ... 25 = Z) and shows the letter in the parent's hint view
 * (id location_atoz) while the finger is down.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler;
	private TextView hint;
	/**
	 * This is -1 while no finger is down, so the first touch always reports its letter.
	 */
	private int touched = -1;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void attachToParent(ViewGroup parent) {
		hint = (TextView) parent.findViewById(R.id.location_atoz);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the padded height. For example, 520 px with no
		// padding gives 20 px rows.
		float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
		// The text fills 80% of a row, but never more than 70% of the bar's width.
		paint.setTextSize(Math.min(rowHeight * 0.8f, getWidth() * 0.7f));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Subtracting half of ascent plus descent centres each glyph vertically in its row.
			float y = getPaddingTop() + rowHeight * i + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
			int index = (int) ((event.getY() - getPaddingTop()) / rowHeight);
			// Clamped so that sliding above or below the bar still picks A or Z.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// Only a change of letter sends a message and updates the hint. setHandler and
			// attachToParent must be called before the first touch.
			if (index != touched) {
				touched = index;
				handler.sendEmptyMessage(index);
				hint.setText(LETTERS[index]);
				hint.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = -1;
			hint.setVisibility(GONE);
			return true;
		}
		return super.onTouchEvent(event);
	}
}

package com.example.FingerScanner;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose fixed text shrinks from the layout's text size until it fits the view's width and
 * height. A view with no size yet fits its text once it gets one.
 */
public class AutoResizeTextView extends TextView {

	private float mMaxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	public void setFixedText(String text) {
		setText(text);
		fitText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(w, h);
	}

	private void fitText(int width, int height) {
		int maxWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int maxHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if(maxWidth <= 0 || maxHeight <= 0) {
			return;
		}
		String text = getText().toString();
		Paint paint = new Paint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		while(size > 1 && (paint.measureText(text) > maxWidth || paint.getFontSpacing() > maxHeight)) {
			size--;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}

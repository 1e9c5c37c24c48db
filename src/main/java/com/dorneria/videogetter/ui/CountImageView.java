/*
 * Download icon view that can draw a count over its image. The count changes through setCount and
 * increaseCount and is drawn in onDraw only while showCount is set and the count is above zero.
 * Neither setter redraws the view, so a new number shows only after the view is invalidated. Both
 * bitmaps are decoded from the main activity's resources, so GuiUtil.mainActivity must be set
 * before any instance is built.
 */
package com.dorneria.videogetter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dorneria.videogetter.R;

public class CountImageView extends ImageView {
	private Bitmap normalBackground;
	private Bitmap countBackground;
	private Paint textPaint = new Paint();
	private int count = 0;
	private boolean showCount = false;
	private static final String TAG = "CountImageView";
	
	public CountImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CountImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountImageView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		normalBackground = BitmapFactory.decodeResource(GuiUtil.mainActivity.getResources(), R.drawable.icon_download);
		countBackground = BitmapFactory.decodeResource(GuiUtil.mainActivity.getResources(), R.drawable.icon_download_count);
		
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.WHITE);
		// Paint text size is in pixels, so 11 is not scaled for screen density.
		textPaint.setTextSize(11);
		textPaint.setAntiAlias(true);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void increaseCount() {
		count++;
	}

	protected boolean isShowCount() {
		return showCount;
	}

	protected void setShowCount(boolean showCount) {
		this.showCount = showCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "[onDraw]count = " + count);
		
		if (showCount && count > 0) {
			// The text baseline sits 12 pixels right and 12 down from the view's top-left corner.
			canvas.drawText(String.valueOf(count), 12, 12, textPaint);
		}
	}

}

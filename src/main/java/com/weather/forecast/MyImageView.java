/*
 * Image view that can paint a checked or unchecked box bitmap in the bottom-right corner of a
 * square area. Both bitmaps are decoded from raw resources at construction, and onDraw picks one
 * after the normal image drawing.
 */
package com.weather.forecast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class MyImageView extends ImageView {
	private Context mContext;
	private Paint mPaint;
	private int canvasW = 90;
	private int canvasH = 90;
	
	private boolean isChecked = false;
	private boolean showCheckBox = true;
	
	private Bitmap checkBoxOn;
	private Bitmap checkBoxOff;
	
	public MyImageView(Context context) {		
		super(context);
		
		checkBoxOn = getBitmap(R.drawable.checkon);
		checkBoxOff = getBitmap(R.drawable.checkoff);
		// Integer math multiplies before it divides: a width of 320 gives 2880 / 32 = 90.
		canvasW = WeatherActivity.screenWidth * 9/32;
		canvasH = canvasW;
	}

	/**
	 * This constructor keeps the 90-by-90 area.
	 */
	public MyImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		checkBoxOn = getBitmap(R.drawable.checkon);
		checkBoxOff = getBitmap(R.drawable.checkoff);
	}
	
	public boolean getChecked() {
		return isChecked;
	}
	
	/**
	 * Only stores the flag; the box changes when the view is next drawn.
	 */
	public void setChecked(boolean checked) {
		this.isChecked = checked;
	}
	
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	
	public boolean getShowCheckBox() {
		return this.showCheckBox;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint = new Paint();

		if (showCheckBox) {
			if (isChecked) {
				// The top-left is offset by the bitmap's size so its corner meets the area's
				// corner: a 90 area and a 30-pixel bitmap draw at 60, 60.
				canvas.drawBitmap(checkBoxOn, canvasW - checkBoxOn.getWidth(), canvasH - checkBoxOn.getHeight(), mPaint);
			}
			else {
				canvas.drawBitmap(checkBoxOff, canvasW - checkBoxOn.getWidth(), canvasH - checkBoxOn.getHeight(), mPaint);
			}
		}
	}
	
	/**
	 * Opens the raw resource stream, decodes it through BitmapDrawable, then closes the stream and
	 * ignores any error on close.
	 */
	public Bitmap getBitmap(int drawableID) {
		Resources r = getResources();
		InputStream is = r.openRawResource(drawableID);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		Bitmap bitmap = bmpDraw.getBitmap();
		try {
			is.close();
		} catch (IOException e) {
		}
		
		return bitmap;	
	}
}

/*
 * Draws a background bitmap stretched to twice the screen width and to the screen height, shifted
 * sideways so it can scroll. Callers must set the screen size before setBitmapDrawable, because
 * scaling reads those fields. setPosition then moves the image on each onDraw.
 */
package com.weather.forecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ScrollBackground extends View {
	private Paint mPaint;
	private Bitmap bg;
	private int xcoord=0;
	private int screenWidth,screenHeight;

	public ScrollBackground(Context context) {
		super(context);
	}
	public ScrollBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Recycles the previous bitmap before replacing it, so only one scaled copy is held at a time.
	 */
	public void setBitmapDrawable(BitmapDrawable bgBitmap)
	{
		if(bg != null && !bg.isRecycled())
		{
			bg.recycle();
			bg = null;
		}
		bg=normalizeBg(bgBitmap);
	}

	public void tellScreenWidth(int width)
	{
		screenWidth=width;
	}
	public void tellScreenHeight(int height)
	{
		screenHeight=height;
	}
	
	// scales the drawable to twice the screen width so it can scroll horizontally
	public Bitmap normalizeBg(BitmapDrawable bg)
	{
		Bitmap temp = bg.getBitmap();
		return resizeImage(temp, screenWidth*2, screenHeight);
	}
	
	/**
	 * Each axis gets its own factor, so the aspect ratio is not kept. For example, a 480 by 800
	 * source sized to 960 by 800 scales by 2.0 and 1.0.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {   
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = w;
		int newHeight = h;

		// calculate the scale        
		float scaleWidth = ((float) newWidth) / width;        
		float scaleHeight = ((float) newHeight) / height;
		
		// create a matrix for the manipulation        
		Matrix matrix = new Matrix();        
		// resize the bit map        
		matrix.postScale(scaleWidth, scaleHeight);        

		// recreate the new Bitmap       
		
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}
	
	public Bitmap getBg()
	{
		return bg;
	}
	
	public void recycleBgBitmap()
	{
		if(bg != null && !bg.isRecycled())
		{
			bg.recycle();
			bg = null;
		}
	}


	/**
	 * Only stores the offset, and the image moves at the next onDraw.
	 */
	public void setPosition(int coordx)
	{
		xcoord=coordx;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint = new Paint();
		if(bg!=null)
		{
			// The bitmap's left edge sits at xcoord and its top at 0.
			canvas.drawBitmap(bg, xcoord, 0, mPaint);
		}
	}
}

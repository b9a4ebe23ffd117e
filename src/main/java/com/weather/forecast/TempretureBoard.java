/*
 * Draws a five-column chart of two temperature lines. Ten setters fill one array.
 * updateDrawingDate then turns every value into a 0 to 1 height, and onDraw draws from those
 * heights. Setting values alone moves nothing until updateDrawingDate has run and the view is
 * redrawn.
 */
package com.weather.forecast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five-day temperature chart. Values 1 to 5 are the day temperatures of days 1 to 5 and values 6
 * to 10 the night temperatures in the same order; each set is drawn as a line over five columns,
 * with every point's temperature written beside it.
 */
public class TempretureBoard extends View {
	private int[] tempretures = new int[10];
	// 每个点的高度，0为最低温度，1为最高温度
	private float[] levels = new float[10];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TempretureBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTempreture1(int tempreture) {
		tempretures[0] = tempreture;
	}

	public void setTempreture2(int tempreture) {
		tempretures[1] = tempreture;
	}

	public void setTempreture3(int tempreture) {
		tempretures[2] = tempreture;
	}

	public void setTempreture4(int tempreture) {
		tempretures[3] = tempreture;
	}

	public void setTempreture5(int tempreture) {
		tempretures[4] = tempreture;
	}

	public void setTempreture6(int tempreture) {
		tempretures[5] = tempreture;
	}

	public void setTempreture7(int tempreture) {
		tempretures[6] = tempreture;
	}

	public void setTempreture8(int tempreture) {
		tempretures[7] = tempreture;
	}

	public void setTempreture9(int tempreture) {
		tempretures[8] = tempreture;
	}

	public void setTempreture10(int tempreture) {
		tempretures[9] = tempreture;
	}

	/**
	 * Scales every point between the lowest and the highest of the ten values; with all ten
	 * equal, the points sit in the middle.
	 */
	public void updateDrawingDate() {
		// One minimum and one maximum are taken over all ten values, so the day and night lines
		// share a single scale.
		int min = tempretures[0];
		int max = tempretures[0];
		for (int t : tempretures) {
			min = Math.min(min, t);
			max = Math.max(max, t);
		}
		for (int i = 0; i < 10; i++) {
			// The min == max branch avoids dividing by zero. For example, with min -6 and max 5, a
			// value of 2 gives (2 + 6) / 11 ≈ 0.73.
			levels[i] = max == min ? 0.5f : (float) (tempretures[i] - min) / (max - min);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float margin = 20 * density;
		// Each day gets a fifth of the width, and its point sits at the column's middle. At 500 px
		// wide the points fall at x = 50, 150, 250, 350 and 450.
		float column = getWidth() / 5f;
		float height = getHeight() - 2 * margin;
		paint.setStrokeWidth(2 * density);
		paint.setTextSize(12 * density);
		for (int line = 0; line < 2; line++) {
			paint.setColor(line == 0 ? Color.rgb(255, 167, 38) : Color.rgb(100, 181, 246));
			float lastX = 0;
			float lastY = 0;
			for (int day = 0; day < 5; day++) {
				int i = line * 5 + day;
				float x = column * day + column / 2;
				// A level of 1 lands on the top margin and a level of 0 on the bottom one, because
				// the level is subtracted from 1.
				float y = margin + height * (1 - levels[i]);
				if (day > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				canvas.drawCircle(x, y, 3 * density, paint);
				// 白天温度写在点的上方，夜间温度写在点的下方
				canvas.drawText(tempretures[i] + "℃", x + 4 * density,
						line == 0 ? y - 6 * density : y + 16 * density, paint);
				lastX = x;
				lastY = y;
			}
		}
	}
}

/*
 * Horizontal pager that lays its children side by side, each measured to the layout's exact size,
 * and moves between them by dragging or flinging. onInterceptTouchEvent decides when a drag takes
 * over from the children. onTouchEvent then follows the finger and, on release, calls snapToScreen
 * or snapToDestination, which start the Scroller that computeScroll steps through. While a finger
 * is down the children are hidden, and onDraw paints bitmap snapshots of pages 0 to 3 in their
 * place, plus three drifting cloud bitmaps moved by a Timer that posts to a Handler.
 * onScrollChanged passes a scaled offset to the ScrollBackground, so passScrollBackground must be
 * called before any scroll away from 0.
 */
package com.weather.forecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollLayout extends ViewGroup {
	/**
	 * Fling threshold in pixels per second; ACTION_UP compares it with the X velocity computed
	 * over a 1000 ms unit.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static String ETWEATHER_UPDATE_AD = "com.weather.forecast.updatead";

	private Context myContext;// 当前ScrollLayout所属的Activity对象

	private VelocityTracker mVelocityTracker;// 用于判断甩动手势

	private boolean layoutIsVisible = true;// 用来标志屏幕中是否有视图在拖动，如果在拖动，为false，反之为true

	// 窗口的宽和高
	private static int screenWidth = 480;
	/**
	 * Both sizes are static, so every ScrollLayout instance shares them; onDraw, onScrollChanged
	 * and reMeasure use screenWidth rather than getWidth().
	 */
	private static int screenHeight = 640;

	// 存放背景图片宽和高，取决于窗口尺寸的参数
	private int myWidthMeasureSpec;// 用来存放onMeasure函数的widthMeasureSpec
	/**
	 * Both specs are replayed by reMeasure, so reMeasure only has meaningful input after the
	 * framework has measured this view once.
	 */
	private int myHeightMeasureSpec;// 用来存放onMeasure函数的heightMeasureSpec

	private ScrollBackground scrollBg;// 背景对象
	public boolean bgAnimationIsEnabled = true;// 背景是否有动画
	public boolean bgAnimationIsVisible = true;// 背景动画是否可见
	/**
	 * Holds bgAnimationIsEnabled from ACTION_DOWN so that ACTION_UP or ACTION_CANCEL can restore
	 * it; a stopBGAnimation call made mid-drag is replaced by that restore.
	 */
	public boolean oldAnimationStatus = true;// 用来保存动画的状态

	// 背景为iamge时用到的属性
	private Bitmap cloud1;
	private Bitmap cloud2;
	private Bitmap cloud3;

	private Paint mPaint;// 画笔

	/**
	 * Used as the cloud widths until initialClouds reads them from the bitmaps; the Handler uses
	 * them to restart a cloud just off the left edge.
	 */
	private int width1 = 256;
	private int width2 = 256;
	private int width3 = 256;

	/**
	 * Cloud offsets within the current page: the Handler advances x on each tick, and y stays
	 * fixed; onDraw adds mCurScreen * screenWidth to x.
	 */
	private int x1 = 0;
	private int y1 = 70;
	private int x2 = 80;
	private int y2 = 40;
	private int x3 = 240;
	private int y3 = 50;

	private int oldPageIndex = 0;// 以前拖动的屏幕索引

	// 放置页面指示标志的ImageView
	private ImageView pageIndicator;

	// 定义Timer类对象，用来控制背景动画
	private Timer mTimer;
	private TimerTask mTimerTask;

	private Handler mHandler;

	/**
	 * Scroll range over which the background follows the pages; tellScreenWidth sets it to the
	 * scroll X of page index 3.
	 */
	private int boundOfRight = 960;// 用来标志滚动到边界后不再滚动

	private Scroller mScroller;
	private int mDefaultScreen = 0;// 默认的初始化屏幕

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onScrollChanged checks it so that
	 * crossing a page boundary mid-drag does not show the children again.
	 */
	private boolean isPressed = false;

	/**
	 * ScrollLayout中滑动时的状态标志
	 */
	private static final int TOUCH_STATE_REST = 0;// 静止，无动作
	private static final int TOUCH_STATE_SCROLLING = 1; // 拖动状态

	private int mTouchState = 0;// 当前的状态标志，初始状态值应该设置成TOUCH_STATE_REST
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent: the intercept path leaves it at the DOWN
	 * position so xDiff measures total travel, while each MOVE in onTouchEvent advances it so
	 * scrollBy gets only the step.
	 */
	private float mLastMotionX;// 最后一次移动的x坐标值，用来切换屏幕
	private float mLastMotionY;

	// 指定scroll的拉力度
	private int mTouchSlop;

	/**
	 * 当前显示的screen的索引号
	 */
	private int mCurScreen;

	// 构造函数
	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		myContext = context;

		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;

		// 指定scroll的拉力度
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// 得到当前的窗口大小
		screenWidth = getScreenWidth();
		// Centres the clouds at a quarter, a half and three quarters of screenWidth; e.g. with
		// width 480 and 256-wide clouds, x1 = 120 - 128 = -8, x2 = 112, x3 = 232.
		x1 = screenWidth / 4 - width1 / 2;
		x2 = screenWidth / 2 - width2 / 2;
		x3 = screenWidth * 3 / 4 - width3 / 2;

		// A Handler built here runs handleMessage on the constructing thread's Looper, so the
		// Timer thread only posts messages, and the position changes and invalidate happen on that
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (bgAnimationIsEnabled) {
						// Clouds move 1, 2 and 3 px per tick, i.e. 10, 20 and 30 px per second at
						// the 100 ms period; a cloud past the right edge restarts at minus its own
						// width, just out of view on the left.
						x1++;
						x2 = x2 + 2;
						x3 += 3;

						if (x1 >= screenWidth) {
							x1 = -width1;
						}

						if (x2 >= screenWidth) {
							x2 = -width2;
						}

						if (x3 >= screenWidth) {
							x3 = -width3;
						}

						invalidate();
					}
					break;
				}
			}
		};

		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			// 覆写run方法，用这个bg的move进行滚动
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		// First tick after 10 ms, then one every 100 ms until onDetachedFromWindow cancels the
		// Timer.
		mTimer.schedule(mTimerTask, 10, 100);

		// 设置缓存可用
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		setAlwaysDrawnWithCacheEnabled(true);
		setAnimationCacheEnabled(true);
		setWillNotCacheDrawing(false);

		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_AUTO);
	}

	// 构造函数
	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The window goes with its activity, and the background animation with it.
		mTimer.cancel();
	}

	/**
	 * 传入scrollBackground对象
	 * 
	 * @param sb
	 */
	public void passScrollBackground(ScrollBackground sb) {
		this.scrollBg = sb;
	}

	/**
	 * 传入PageIndicator对象
	 * 
	 * @param iv
	 */
	public void passPageIndicator(ImageView iv) {
		pageIndicator = iv;
	}

	/**
	 * 得到屏幕宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		return this.getWidth();
	}

	/**
	 * 通过其他类告知ScrollLayout当前的屏幕尺寸
	 * 
	 * @param width
	 *            屏幕宽度
	 */
	public void tellScreenWidth(int width) {
		// boundOfRight follows the width; e.g. 480 gives 1440, so the background moves only while
		// scroll X is strictly between 0 and 1440.
		screenWidth = width;
		boundOfRight = screenWidth * 3;
	}

	/**
	 * 通过其他类告知ScrollLayout当前的屏幕尺寸
	 * 
	 * @param height
	 *            屏幕高度
	 */
	public void tellScreenHeight(int height) {
		screenHeight = height;
	}

	/**
	 * 
	 * 用来初始化几个bitmap对象，同时获取它们的宽度
	 */
	public void initialClouds() {
		// Loads only the bitmaps that are null, so a call after recycleClouds reloads just what
		// was dropped; widths are re-read each time for the Handler's wrap-around.
		if (cloud1 == null) {
			cloud1 = Utility.loadBitmap(this, R.drawable.clouds);
		}
		if (cloud2 == null) {
			cloud2 = Utility.loadBitmap(this, R.drawable.clouds_light);
		}
		if (cloud3 == null) {
			cloud3 = Utility.loadBitmap(this, R.drawable.clouds_storm);
		}

		width1 = cloud1.getWidth();
		width2 = cloud2.getWidth();
		width3 = cloud3.getWidth();
	}

	public void recycleClouds() {

		// Nulling the field lets initialClouds reload it, and onDraw skips the clouds while any of
		// them is null.
		if (cloud1 != null && !cloud1.isRecycled()) {
			cloud1.recycle();
			cloud1 = null;
		}
		if (cloud2 != null && !cloud2.isRecycled()) {
			cloud2.recycle();
			cloud2 = null;
		}
		if (cloud3 != null && !cloud3.isRecycled()) {
			cloud3.recycle();
			cloud3 = null;
		}
	}

	/**
	 * 设置ScrollLayout中各个元素（视图）的摆放位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places each non-GONE child at the running childLeft, so pages sit one child width apart;
		// e.g. three 480-wide children land at 0, 480 and 960, and a GONE child takes no slot.
		if (changed) {
			int childLeft = 0;
			final int childCount = getChildCount();

			// 获取并布局每个子空间，子空间的长宽位置取决于他们的父类空间的长宽位置
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());// l,t,r,b
					childLeft += childWidth;// 修改childLeft为下一个子控件的左边缘位置
				}
			}

		}// end of if(changed)
	}// end of onLayout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions must be EXACTLY because every child receives this same spec and so
		// becomes as large as the layout; any other mode throws.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		// 获取ScrollLayout中的子控件的个数
		final int count = getChildCount();
		// 循环子控件，设置子控件的尺寸，和其父控件的一样尺寸
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// 保存下两个参数
		myWidthMeasureSpec = widthMeasureSpec;
		myHeightMeasureSpec = heightMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-applies the current page's scroll after every measure so a size change keeps the same
		// page in view; e.g. page 2 at width 480 scrolls to 960.
		scrollTo(mCurScreen * width, 0);
	}

	// 用来修改自身成员中的“长和宽”两个参数
	public void reMeasure() {
		// Replays the stored specs and forces a layout with changed set to true, so every child is
		// re-measured and re-placed; onLayout ignores the bounds passed here.
		onMeasure(myWidthMeasureSpec, myHeightMeasureSpec);
		onLayout(true, 0, 0, screenWidth, screenHeight);
	}

	/**
	 * 根据当前的滚动位置，切换到附近一个屏幕去，并由此来设置当前的视图页
	 */
	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page by adding half a width before the integer division; e.g.
		// width 480 and scroll X 700 give (700 + 240) / 480 = 1, while 740 gives 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * 切换到指定的屏幕，并由此来设置当前的视图页
	 * 
	 * @param whichScreen
	 *            要切换到的屏幕索引
	 */
	public void snapToScreen(int whichScreen) {
		// Clamping to 0..childCount-1 makes a fling or snap past either end stop at the edge page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// Duration is 6 ms per pixel of travel, so a full 480 px page takes 2880 ms;
			// computeScroll then follows the Scroller frame by frame.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 6);// *6指定滚动时间
			// The page index changes when the animation starts, so onDraw already uses the target
			// page for the clouds and snapshots while the scroll runs.
			mCurScreen = whichScreen;
			invalidate();
		}
	}

	/**
	 * 直接切换到指定的屏幕（无滚动动画），并设置当前的视图页
	 * 
	 * @param whichScreen
	 *            要切换到的屏幕索引
	 */
	public void setToScreen(int whichScreen) {
		// Same clamp as snapToScreen, but it scrolls at once without the Scroller.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	/**
	 * 返回当前的视图页索引
	 * 
	 * @return 当前的视图页索引
	 */
	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int delta = 0;
		if (l > 0 && l < boundOfRight) {
			// Moves the background left by the scroll fraction times one width; e.g. width 480 and
			// boundOfRight 1440, a scroll X of 720 gives -720 * 480 / 1440 = -240, a third of the
			// page speed.
			delta = -l * screenWidth / boundOfRight;
			scrollBg.setPosition(delta);
			scrollBg.invalidate();
		}

		// Children reappear once a scroll settles exactly on a page boundary with no finger down
		// (ACTION_UP shows them when no scroll follows). screenWidth must be non-zero here.
		if (l % screenWidth == 0 && !isPressed) {
			showAllLayout();
			layoutIsVisible = true;
		}
	}

	// 滚动动画进行中时更新滚动位置，使背景等可以一起自动滚动
	public void computeScroll() {
		// While the Scroller runs, each draw pass scrolls to its current X, which triggers
		// onScrollChanged, and postInvalidate requests the next frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 隐藏所有子视图
	 */
	public void hideAllLayout() {
		int counter = this.getChildCount();
		for (int i = 0; i < counter; i++) {
			// INVISIBLE rather than GONE, so the children keep their place in onLayout and come
			// back unchanged.
			getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}

	public void showAllLayout() {
		int counter = this.getChildCount();
		for (int i = 0; i < counter; i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	public void prepareAllTemp() {
		// Snapshots exactly the first four children into temp1 to temp4 through each child's
		// drawing cache; the layout needs at least four children, because getChildAt returns null
		// past the end.
		View myV = getChildAt(0);
		myV.setDrawingCacheEnabled(true);
		myV.buildDrawingCache();
		temp1 = myV.getDrawingCache();

		myV = getChildAt(1);
		myV.setDrawingCacheEnabled(true);
		myV.buildDrawingCache();
		temp2 = myV.getDrawingCache();

		myV = getChildAt(2);
		myV.setDrawingCacheEnabled(true);
		myV.buildDrawingCache();
		temp3 = myV.getDrawingCache();

		myV = getChildAt(3);
		myV.setDrawingCacheEnabled(true);
		myV.buildDrawingCache();
		temp4 = myV.getDrawingCache();
	}

	/**
	 * 在程序退出的时候，回收用layout变换得来的bitmap，释放内存资源
	 */
	public void recycleAllBitmap() {
		// Each snapshot is recycled only if not already recycled, and its field is nulled, so a
		// later ACTION_DOWN rebuilds it through updateCache; the ScrollBackground's bitmap is
		// released as well.
		if (temp1 != null && !temp1.isRecycled()) {
			temp1.recycle();
			temp1 = null;
		}
		if (temp2 != null && !temp2.isRecycled()) {
			temp2.recycle();
			temp2 = null;
		}
		if (temp3 != null && !temp3.isRecycled()) {
			temp3.recycle();
			temp3 = null;
		}
		if (temp4 != null && !temp4.isRecycled()) {
			temp4.recycle();
			temp4 = null;
		}

		scrollBg.recycleBgBitmap();
	}

	/**
	 * 用来更新所有的Bitmap对象
	 */
	public void updateAllCache() {
		// Dropping the references does not recycle them; prepareAllTemp then takes fresh snapshots
		// of all four children.
		temp1 = null;
		temp2 = null;
		temp3 = null;
		temp4 = null;

		prepareAllTemp();
	}

	private Bitmap temp1;
	private Bitmap temp2;
	private Bitmap temp3;
	private Bitmap temp4;

	/**
	 * 重新生成指定页面的绘图缓存：先关闭再开启绘图缓存，然后重新构建并保存缓存图片。
	 * 
	 * @param pageIndex
	 */
	public void updateCache(int pageIndex) {
		View myV = getChildAt(pageIndex);

		boolean is = myV.isDrawingCacheEnabled();
		if (is) {
			myV.setDrawingCacheEnabled(false);
		}
		// Turning the cache off and on before buildDrawingCache makes the child build a new
		// snapshot rather than hand back an earlier one.
		myV.setDrawingCacheEnabled(false);
		myV.setDrawingCacheEnabled(true);
		myV.buildDrawingCache();

		// Only indexes 0 to 3 have a field; any other index rebuilds that child's cache but stores
		// nothing.
		if (pageIndex == 0) {
			temp1 = myV.getDrawingCache();
		} else if (pageIndex == 1) {
			temp2 = myV.getDrawingCache();
		} else if (pageIndex == 2) {
			temp3 = myV.getDrawingCache();
		} else if (pageIndex == 3) {
			temp4 = myV.getDrawingCache();
		}

	}

	/**
	 * 管理屏幕的拖动状态
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created on the first event of a gesture and released at ACTION_UP, so
		// each release measures only its own gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;

			// From here onDraw paints snapshots. The cloud animation is paused and its state saved
			// for ACTION_UP or ACTION_CANCEL.
			hideAllLayout();
			layoutIsVisible = false;

			oldAnimationStatus = bgAnimationIsEnabled;
			bgAnimationIsEnabled = false;
			isPressed = true;

			// Builds any missing snapshot before the first frame with hidden children, so onDraw
			// has something to paint in their place.
			if (temp1 == null) {
				updateCache(0);
			}
			if (temp2 == null) {
				updateCache(1);
			}
			if (temp3 == null) {
				updateCache(2);
			}
			if (temp4 == null) {
				updateCache(3);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolls by the finger's step since the last event: moving left gives a positive
			// delta toward later pages; no clamp applies until ACTION_UP snaps to a page.
			final int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			showAllLayout();
			layoutIsVisible = true;
			bgAnimationIsEnabled = oldAnimationStatus;

			mTouchState = TOUCH_STATE_REST;
			isPressed = false;
			break;
		case MotionEvent.ACTION_UP:
			bgAnimationIsEnabled = oldAnimationStatus;
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// A fast swipe changes page whatever the distance; positive X velocity means the
			// finger moved right, so, e.g., 900 px/s on page 2 goes to page 1, and slower releases
			// go to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// Fling enough to move left
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				// Fling enough to move right
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// Already on a page, no scroll follows to show the children again.
			if (mScroller.isFinished()) {
				showAllLayout();
				layoutIsVisible = true;
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			isPressed = false;
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 判断屏幕是否在拖动的方法
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 已处于拖动状态时，直接拦截移动事件
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (temp1 == null) {
				prepareAllTemp();
			}
			
			mLastMotionX = x;
			mLastMotionY = y;
			// A DOWN during a running snap puts the layout straight into SCROLLING, so this DOWN
			// is intercepted and onTouchEvent stops the animation; otherwise the children receive
			// it.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
			showAllLayout();
			layoutIsVisible = true;
			break;
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only once the horizontal travel since DOWN exceeds the system touch
			// slop; vertical movement alone never intercepts.
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	public void stopBGAnimation() {
		// Only the Handler reads this flag; the Timer keeps posting ticks, which are ignored while
		// it is false.
		bgAnimationIsEnabled = false;
	}

	public void startBGAnimation() {
		bgAnimationIsEnabled = true;
	}

	public void setBGAnimationVisibility(boolean visibility) {
		// Only onDraw reads this, so hidden clouds keep moving if the animation is enabled.
		bgAnimationIsVisible = visibility;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);

		if (bgAnimationIsVisible) {
			// The canvas is in scrolled content coordinates, hence the mCurScreen * screenWidth
			// offset that keeps clouds over the current page; cloud3 is drawn first, behind the
			// other two, and nothing is drawn if any bitmap is missing.
			if (cloud1 != null && cloud2 != null && cloud3 != null) {
				canvas.drawBitmap(cloud3, mCurScreen * screenWidth + x3, y3,
						mPaint);
				canvas.drawBitmap(cloud1, mCurScreen * screenWidth + x1, y1,
						mPaint);
				canvas.drawBitmap(cloud2, mCurScreen * screenWidth + x2, y2,
						mPaint);
			}
		}

		// Paints the snapshots of the current page and its neighbours at their page offsets, so
		// the adjacent page slides in during a drag; e.g. on page 2, pages 1, 2 and 3 land at 1, 2
		// and 3 widths, and page indexes above 3 draw nothing.
		if (!layoutIsVisible) {
			if (mCurScreen == 0) {
				if (temp1 != null) {
					canvas.drawBitmap(temp1, 0, 0, mPaint);
				}
				if (temp2 != null) {
					canvas.drawBitmap(temp2, screenWidth, 0, mPaint);
				}
			} else if (mCurScreen == 1) {
				if (temp1 != null) {
					canvas.drawBitmap(temp1, 0, 0, mPaint);
				}
				if (temp2 != null) {
					canvas.drawBitmap(temp2, screenWidth, 0, mPaint);
				}
				if (temp3 != null) {
					canvas.drawBitmap(temp3, screenWidth * 2, 0, mPaint);
				}
			} else if (mCurScreen == 2) {
				if (temp2 != null) {
					canvas.drawBitmap(temp2, screenWidth, 0, mPaint);
				}
				if (temp3 != null) {
					canvas.drawBitmap(temp3, screenWidth * 2, 0, mPaint);
				}
				if (temp4 != null) {
					canvas.drawBitmap(temp4, screenWidth * 3, 0, mPaint);
				}
			} else if (mCurScreen == 3) {
				if (temp3 != null) {
					canvas.drawBitmap(temp3, screenWidth * 2, 0, mPaint);
				}
				if (temp4 != null) {
					canvas.drawBitmap(temp4, screenWidth * 3, 0, mPaint);
				}
			}
		}

	}
}

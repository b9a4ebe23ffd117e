/*
 * Shows an ad banner in a given layout and offers to remove it for points. The constructor reads a
 * "free" flag from the preferences file named after the package and checks AppConnect's isShowAd.
 * Only when ads are allowed and not yet removed does initAd add the ad view and a close button;
 * otherwise the banner layout is hidden. Tapping the button runs noAd, which fetches the point
 * balance through PointHelper and opens showFreeDialog. Confirming with at least FREE points
 * spends them, stores the flag, hides all three layouts and has the ScrollLayout remeasure and
 * update its caches.
 */
package com.weather.forecast;

import android.ad.AppConnect;
import android.ad.UpdatePointsLinstener;
import android.ad.WabaoViewLayout;
import android.ad.appoffer.PointHelper;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AdView implements View.OnClickListener{

	/**
	 * Point price for removing ads. It is used both in the dialog text and as the threshold for
	 * the purchase.
	 */
	public static int FREE = 1;
	private Activity mActivity;
	private ScrollLayout scrolllayout;
	private RelativeLayout baseLayout;
	private RelativeLayout baseLayout1;
	private RelativeLayout baseLayout2;
	private SharedPreferences sharedPreferences;

	/**
	 * 
	 * @param baseLayout 广告布局的id
	 * @param baseLayout1 去广告时一并隐藏的布局的id
	 * @param baseLayout2 去广告时一并隐藏的布局的id
	 */
	public AdView(Activity activity,int baseLayout,int baseLayout1,int baseLayout2)
	{
		this.mActivity=activity;		
		scrolllayout=(ScrollLayout) activity.findViewById(R.id.ScrollLayout);
		this.baseLayout = (RelativeLayout) activity.findViewById(baseLayout);
		this.baseLayout1 = (RelativeLayout) activity.findViewById(baseLayout1);
		this.baseLayout2 = (RelativeLayout) activity.findViewById(baseLayout2);
		// The "free" flag in this file keeps ads removed across launches once the purchase has
		// been confirmed.
		sharedPreferences=activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
		Log.i("ad view statu ", String.valueOf(sharedPreferences.getBoolean("free", false))+isShowAd(mActivity));
		//如果这个应用设置了没有广告,不显示广告
		if(!sharedPreferences.getBoolean("free", false) && isShowAd(mActivity))
			initAd();
		else
			this.baseLayout.setVisibility(View.GONE);
	}
	
	public static boolean isShowAd(Context context)
	{
		return AppConnect.getInstance(context).isShowAd(); 
	}
	
	private  void initAd()
	{
		//添加广告
		WabaoViewLayout adViewLayout=new WabaoViewLayout(mActivity);
		// Looks up children of the ad view by the numeric ids 2 and 3 to recolor them green and
		// white.
		TextView getpoint=(TextView)adViewLayout.findViewById(2);
		getpoint.setTextColor(0xff00aa00);
		TextView adtitle=(TextView)adViewLayout.findViewById(3);
		adtitle.setTextColor(0xffffffff);
		//设置动画切换的时间间隔
		adViewLayout.setDelayTime(6);
		RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		baseLayout.addView(adViewLayout, lp1);
		//移除广告按钮
		ImageView btnFree=new ImageView(mActivity);
		btnFree.setImageResource(R.drawable.free);
		RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(dip(35), dip(35));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		btnFree.setPadding(0, 0, dip(5), 0);
		baseLayout.addView(btnFree, lp2);
		
		btnFree.setOnClickListener(this);
	}
	
	private  int dip(int dp){
		// Converts dp to pixels. For example, 35 dp at density 1.5 gives 52.5, which rounds to 53
		// px.
		return Math.round(dp * mActivity.getResources().getDisplayMetrics().density);
	}
	

	
	public void onClick(View v) {
		noAd();
	}

	
	public void noAd()
	{
		// If ads are already removed, only a toast is shown and no points are queried.
		if(sharedPreferences.getBoolean("free", false))
			showToast("您已经成功去除广告");
		else
			PointHelper.getInstanse(mActivity).getPoints(new UpdatePointsLinstener()
			{
				@Override
				public void getUpdatePointsFailed(String strmsg) {
					// A failed balance query passes -1. The dialog shows this as unknown, and
					// because -1 is below FREE, confirming opens the offer wall.
					showFreeDialog(-1);}
				@Override
				public void getUpdatePoints(String point, int nBalence){
					showFreeDialog(nBalence);}
			});
	}
	
	/**
	 * 去广告提示框
	 */
	public void showFreeDialog(final int point) {

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(mActivity);
		adBuilder.setTitle("去广告");
		StringBuilder str = new StringBuilder();
		str.append("好消息！只需" + FREE + "积分即可去除烦人的广告显示！\n免费下载安装推荐软件即可获得积分，所有推荐软件均为免费实用软件，请放心下载！\n");
		str.append("您的当前积分：");
		// Negative values are the failure marker from noAd, so they are not shown as a number.
		if (point < 0) {
			str.append("未知");
		} else {
			str.append(point);
		}
		adBuilder.setMessage(str.toString());
		adBuilder.setPositiveButton("去广告", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With FREE at 1, a balance of 0 opens the offers and a balance of 1 or more goes
				// on to removal.
				if (point < FREE) {
					AppConnect.getInstance(mActivity).showAppOffers(mActivity);
					showToastLong("积分不足,请下载应用免费获取积分");
				} else {
						// The spend request passes no listener, and the "free" flag is set
						// straight after it is issued.
						PointHelper.getInstanse(mActivity).spendPoints("weathr_noad", FREE,null);
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putBoolean("free", true);
						editor.commit();
						showToast("去广告成功");
						//如果设置了去广告，移除所有广告布局
						baseLayout.setVisibility(View.GONE);
						baseLayout1.setVisibility(View.GONE);
						baseLayout2.setVisibility(View.GONE);
						//更新当前cache和布局
						scrolllayout.reMeasure();
						scrolllayout.updateAllCache();
				}
			}
		});
		// This button opens the offer wall directly, without checking the balance.
		adBuilder.setNegativeButton("免费获取积分", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppConnect.getInstance(mActivity).showAppOffers(mActivity);
			}
		});
		adBuilder.show();
	}

	private void showToast(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
    }

    private void showToastLong(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
    }
	
}

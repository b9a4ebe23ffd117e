package android.ad;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the ad SDK's banner view, which no registry serves; an ad service is not rebuilt
 * here. It shows a points label (id 2) and the title of one cached offer (id 3).
 */
public class WabaoViewLayout extends LinearLayout {
	public WabaoViewLayout(Context context) {
		super(context);
		TextView getPoint = new TextView(context);
		getPoint.setId(2);
		getPoint.setText("免费赚积分");
		addView(getPoint);
		TextView title = new TextView(context);
		title.setId(3);
		title.setPadding(8, 0, 0, 0);
		List<AdInfo> adInfos = AppConnect.getInstance(context).randomAdInfo(context);
		title.setText(adInfos.isEmpty() ? "推荐应用" : adInfos.get(0).title);
		addView(title);
	}

	/**
	 * Seconds between two ads; a single ad is shown, so there is nothing to time.
	 */
	public void setDelayTime(int seconds) {
	}
}

package android.ad;

import android.graphics.Bitmap;

/**
 * Stand-in for the ad SDK's offer entry, which no registry serves: one app of the offer list.
 */
public class AdInfo {
	public String packageName;
	public String title;
	public String memo;
	public String logo;
	public String link;
	public Integer point;
	public Bitmap logoBitmap;
}

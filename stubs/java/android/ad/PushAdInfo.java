package android.ad;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's push entry, which no registry serves: one item of the push list
 * ({"packageName","title","memo","logo","link","pushType","voice"}).
 */
public class PushAdInfo {
	public String packageName;
	public String title;
	public String memo;
	public String logo;
	public String link;
	public int pushType;
	public boolean voice;
	public Bitmap logoBitmap;

	/**
	 * Returns null for an item without a package name.
	 */
	public static PushAdInfo create(JSONObject o) {
		try {
			PushAdInfo info = new PushAdInfo();
			info.packageName = o.getString("packageName");
			info.title = o.optString("title");
			info.memo = o.optString("memo");
			info.logo = o.optString("logo");
			info.link = o.optString("link");
			info.pushType = o.optInt("pushType");
			info.voice = o.optBoolean("voice");
			return info;
		} catch (JSONException e) {
			Logger.e(PushAdInfo.class, e.getMessage());
			return null;
		}
	}
}

package android.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's offer store, which no registry serves. The offer list and its
 * versions are kept in the app's preferences, the logos as files, so a later start finds them.
 */
public class AdManager {
	private final Context context;
	private final SharedPreferences sp;

	public AdManager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("AdManager", Context.MODE_PRIVATE);
	}

	public int getVersion() {
		return sp.getInt("version", 0);
	}

	public int getOfferVersion() {
		return sp.getInt("offerVersion", 0);
	}

	public void setOfferVersion(int version) {
		sp.edit().putInt("offerVersion", version).commit();
	}

	public synchronized List<AdInfo> getAdInfos() {
		List<AdInfo> adInfos = new ArrayList<AdInfo>();
		try {
			JSONArray list = new JSONArray(sp.getString("ads", "[]"));
			for (int i = 0; i < list.length(); i++) {
				AdInfo adInfo = AdMsg.toAdInfo(list.getJSONObject(i));
				adInfo.logoBitmap = BitmapFactory.decodeFile(logoFile(adInfo).getPath());
				adInfos.add(adInfo);
			}
		} catch (JSONException e) {
			Logger.e(AdManager.class, e.getMessage());
		}
		return adInfos;
	}

	public synchronized void updateAdInfos(int version, List<AdInfo> adInfos) {
		JSONArray list = new JSONArray();
		try {
			for (AdInfo adInfo : adInfos) {
				list.put(new JSONObject().put("packageName", adInfo.packageName)
						.put("title", adInfo.title).put("memo", adInfo.memo)
						.put("logo", adInfo.logo).put("link", adInfo.link)
						.put("point", adInfo.point));
			}
		} catch (JSONException e) {
			Logger.e(AdManager.class, e.getMessage());
			return;
		}
		sp.edit().putString("ads", list.toString()).putInt("version", version).commit();
	}

	/**
	 * Keeps the logo of one offer.
	 */
	public synchronized void updateAdInfo(AdInfo adInfo) {
		try {
			FileOutputStream out = new FileOutputStream(logoFile(adInfo));
			adInfo.logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Logger.e(AdManager.class, e.getMessage());
		}
	}

	private File logoFile(AdInfo adInfo) {
		return new File(context.getFilesDir(), "ad_" + Tools.getMD5Str(adInfo.logo) + ".png");
	}
}

package android.ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's offer list, which no registry serves. It parses the list that the ad
 * server sends: {"adVer":n,"adVer2":n,"list":[{"packageName","title","memo","logo","link","point"}]}.
 */
public class AdMsg {
	public boolean ok = false;
	public int adVerion;
	public int adVerion2;
	public List<AdInfo> mAdInfos = new ArrayList<AdInfo>();

	public AdMsg() {
	}

	public AdMsg(int adVer) {
		adVerion = adVer;
	}

	public void parserJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			adVerion = jsonObject.optInt("adVer", adVerion);
			adVerion2 = jsonObject.optInt("adVer2", adVerion2);
			JSONArray list = jsonObject.getJSONArray("list");
			mAdInfos.clear();
			for (int i = 0; i < list.length(); i++) {
				mAdInfos.add(toAdInfo(list.getJSONObject(i)));
			}
			ok = true;
		} catch (JSONException e) {
			Logger.e(AdMsg.class, e.getMessage());
			ok = false;
		}
	}

	static AdInfo toAdInfo(JSONObject o) throws JSONException {
		AdInfo adInfo = new AdInfo();
		adInfo.packageName = o.getString("packageName");
		adInfo.title = o.optString("title");
		adInfo.memo = o.optString("memo");
		adInfo.logo = o.optString("logo");
		adInfo.link = o.optString("link");
		adInfo.point = o.optInt("point");
		return adInfo;
	}
}

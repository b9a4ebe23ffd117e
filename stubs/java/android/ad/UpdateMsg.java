package android.ad;

/**
 * Stand-in for the ad SDK's update message, which no registry serves: what AppConnect.update
 * reads from the update check.
 */
public class UpdateMsg {
	public String memo;
	public String softVer;
	public String softUrl;
	public int verId;
	public int adVer;
	public int pushVer;
}

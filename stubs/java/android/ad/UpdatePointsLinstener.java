package android.ad;

/**
 * Stand-in for the ad SDK's points callback, which no registry serves.
 */
public interface UpdatePointsLinstener {
	void getUpdatePoints(String name, int balance);

	void getUpdatePointsFailed(String error);
}

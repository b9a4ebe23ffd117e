/*
 * Merges refresh requests. The first request queues a message for 500 ms later. Any requests made
 * while a message is still queued are folded into one follow-up message, sent 1000 ms after that
 * message fires. Each delivered message calls the listener's onRefresh.
 */
package android.ad.appoffer;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler{

	private static final int REFRESH_MSG = 0;
	private boolean haveNext = false;
	private IRefreshListener listener;
	
	public void postRefreshRequest()
	{
		if(hasMessages(REFRESH_MSG))
			haveNext = true;
		else
			sendEmptyMessageDelayed(REFRESH_MSG, 500);
	}
	
	public void setOnRefreshListener(IRefreshListener listener)
	{
		this.listener = listener;
	}
	
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if(msg.what == REFRESH_MSG)
		{
			if(haveNext)
			{
				haveNext = false;
				sendEmptyMessageDelayed(REFRESH_MSG, 1000);
			}
			if (listener != null)
			{
				listener.onRefresh();
			}
		}
	}
	
	public interface IRefreshListener
	{
		public void onRefresh();
	}
}

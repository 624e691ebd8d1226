package renvaza.communication;

import renvaza.RenvaZa;

/**
 * Sends the read-status request at the read-status interval. The request "|a|<client id>|" is
 * answered with "|<client id holding the write access>|" (-1: none). With the write-access lock a
 * client without a client id, or whose server holds no write access (e.g. after a restart), asks
 * for the write access, which assigns its client id.
 */
public class ReadStatusManager
{
	public ReadStatusManager()
	{
	}

	public void DoReadStatus()
	{
		OnlineLayer ol = RenvaZa.getOnlineLayer();
		String stClientId = ol.getVarLocation("CurrentClientID").getValue();
		StringBuffer stBuf = new StringBuffer("|" + OnlineLayer.READ_STATUS + "|" + stClientId + "|");
		int nLength = stBuf.length();
		ol.sendRequest(null, stBuf, OnlineLayer.READ_STATUS);
		String stHolder = stBuf.substring(nLength).replace('|', ' ').trim();
		if (RenvaZa.getInstance().UseWriteAccessLock() && (stClientId.equals("-1") || stHolder.equals("-1")))
			ol.sendWriteAccessRequest(1);
	}
}

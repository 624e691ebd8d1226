package renvaza.communication;

/**
 * Sends the read-status request at the read-status interval.
 */
public class ReadStatusManager
{
	public ReadStatusManager()
	{
	}

	public void DoReadStatus()
	{
	}
}

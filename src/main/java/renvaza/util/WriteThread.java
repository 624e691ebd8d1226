/*
 * Writes one value on its own thread: run checks RenvaZa every 10 ms until isInUpdate reports
 * false, then passes the object name and value to the online layer's writeValue.
 */
package renvaza.util;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

public class WriteThread extends Thread
{
	private RenvaZa m_renvaZa=null;
	private OnlineLayer m_ol=null;
	private String m_stObject=null;
	private String m_stValue=null;
	
	
	public WriteThread(RenvaZa renvaZa, OnlineLayer ol, String stObject, String stValue)
	{
		m_renvaZa=renvaZa;
		m_ol=ol;
		m_stObject=stObject;
		m_stValue=stValue;
	}
	
	public void run()
	{
		try
		{
			while (m_renvaZa.isInUpdate()) sleep(10);
			// If the thread is interrupted while sleeping, the catch ends run and this write never
			// happens.
			m_ol.writeValue(m_stObject, m_stValue);
		}
		catch (java.lang.InterruptedException e) {}
	}
}

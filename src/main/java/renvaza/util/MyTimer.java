/*
 * Runs a background thread that, while started, calls the client's callTimerEvent with its fixed
 * type code once per interval. It checks the clock every 50 ms. startTimer, stopTimer and
 * setUpdateTime may be called from other threads, and destroyTimer ends the loop so the thread
 * finishes.
 */
package renvaza.util;

public class MyTimer extends Thread
{
	private TimerClient m_tcTimerClient; 
	int m_nMilliSeconds;
	int m_nType;
	
	volatile boolean m_bStop;
	volatile boolean m_bDestroy;
	
	public MyTimer(TimerClient tc, int nMilliSeconds, int nType)
	{
		m_tcTimerClient = tc;
		m_nMilliSeconds = nMilliSeconds;
		m_nType = nType;
		m_bStop = true;
		m_bDestroy = false;
	}
	
	public void run()
	{
		long ulTimeout = System.currentTimeMillis();
		
		while(!m_bDestroy)
		{
			try
			{
				if(!m_bStop)
				{
					while(System.currentTimeMillis() - ulTimeout < m_nMilliSeconds)
					{
						sleep(50);
					}
				
					// Resetting the mark after the wait keeps ticks a full interval apart. The
					// stop flag is checked again because stopTimer may have run during the wait.
					ulTimeout = System.currentTimeMillis();
					if(!m_bStop)
						m_tcTimerClient.callTimerEvent(m_nType);
				}
				
				sleep(10);
			}
			catch(InterruptedException e)
			{}
		}
	}
	
	public void stopTimer()
	{
		m_bStop = true;
	}
	
	public void destroyTimer()
	{
		m_bDestroy = true;
	}
	
	public void startTimer()
	{
		m_bStop = false;
	}
	
	public void setUpdateTime(int nMilliSeconds)
	{
		m_nMilliSeconds = nMilliSeconds;
	}
	
	public int getUpdateTime()
	{
		return m_nMilliSeconds;
	}
}

package renvaza.visual.alarm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An alarm group: its path and its alarms, checked by the alarm configuration's timer.
 */
public class AlarmGroup
{
	private String m_stPath = "";

	public String getPath()
	{
		return m_stPath;
	}

	public void update()
	{
	}

	public void getSymbolsFromAlarmGroup(Hashtable htSymbols, Vector vKeys, Vector vValues)
	{
	}

	public String toString()
	{
		return m_stPath;
	}
}

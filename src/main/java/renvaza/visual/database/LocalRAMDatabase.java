/*
 * Keeps the newest alarm records in a Vector, at most the capacity, with index 0 the oldest kept;
 * each method locks the object.
 */
package renvaza.visual.database;

import java.util.Vector;

/**
 * Alarm events kept in memory, the oldest dropped past the capacity.
 */
public class LocalRAMDatabase implements Database
{
	private int    m_nCapacity;
	private Vector m_vRecords = new Vector();

	public LocalRAMDatabase(int nCapacity)
	{
		m_nCapacity = nCapacity;
	}

	public synchronized void addRecord(String stRecord)
	{
		m_vRecords.addElement(stRecord);
		// With capacity 2, the third add drops the first record.
		if (m_vRecords.size() > m_nCapacity)
			m_vRecords.removeElementAt(0);
	}

	public synchronized int getCount()
	{
		return m_vRecords.size();
	}

	public synchronized String getRecord(int iIndex)
	{
		return (String)m_vRecords.elementAt(iIndex);
	}
}

package renvaza.visual.database;

/**
 * Alarm events kept in memory, the oldest dropped past the capacity.
 */
public class LocalRAMDatabase implements Database
{
	private int m_nCapacity;

	public LocalRAMDatabase(int nCapacity)
	{
		m_nCapacity = nCapacity;
	}
}

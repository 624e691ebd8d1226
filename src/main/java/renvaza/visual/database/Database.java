package renvaza.visual.database;

/**
 * Store of the alarm events, one record text per event.
 */
public interface Database
{
	/** Adds the record of one event. */
	public void addRecord(String stRecord);

	public int getCount();

	/** @return the record at iIndex, 0 the oldest */
	public String getRecord(int iIndex);
}

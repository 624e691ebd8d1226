/*
 * Ordered list of alarm groups. update is called from the config timer and updates each group in
 * list order, and it is synchronized, so calls on one list run one at a time.
 */
package renvaza.visual.alarm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AlarmGroupList
{
	private Vector m_AlarmGroups = null;
    
	public void addAlarmGroup( AlarmGroup ag )
	{
		m_AlarmGroups.addElement( ag );
	}

	public AlarmGroup getAlarmGroupByIndex( int index )
	{
		return( (AlarmGroup)m_AlarmGroups.elementAt( index ) );
	}
	
	public int getCount() { return m_AlarmGroups.size(); }

	public AlarmGroup getAlarmGroupByPath( String stPath )
	{
		Enumeration eGroups = m_AlarmGroups.elements();
		while ( eGroups.hasMoreElements() )
		{
			AlarmGroup ag = (AlarmGroup)eGroups.nextElement();
			String stCompPath = ag.toString();
			// Matching compares each group's toString with the path, ignoring case.
			if ( stCompPath.equalsIgnoreCase( stPath ) ) return( ag );
		}
		return( null );
	}
	
	public synchronized void update()
	{
		Enumeration eGroups = m_AlarmGroups.elements();
		while ( eGroups.hasMoreElements() )
		{
			AlarmGroup ag = (AlarmGroup)eGroups.nextElement();
			ag.update();
		}
	}

	public void getSymbolsFromAlarmGroupList( Hashtable htSymbols, Vector vGroups, Vector vKeys, Vector vValues )
	{
		for ( int i=0; i<m_AlarmGroups.size(); i++ )
		{
			AlarmGroup ag = (AlarmGroup)m_AlarmGroups.elementAt( i );
			// Unlike the lookup by path, this matches getPath() exactly and with case, using the
			// Vector's equals check.
			if ( vGroups.contains( ag.getPath() ) )
				ag.getSymbolsFromAlarmGroup( htSymbols, vKeys, vValues );
		}
	}

	public AlarmGroupList() { m_AlarmGroups = new Vector(); }
}

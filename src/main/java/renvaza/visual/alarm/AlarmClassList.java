/*
 * Ordered list of alarm classes searched by linear scan; the lookups by ID or name return the
 * first match, so duplicates later in the list are never found.
 */
package renvaza.visual.alarm;

import java.util.Enumeration;
import java.util.Vector;

public class AlarmClassList
{
	private Vector	m_AlarmClasses = null;

	public void addAlarmClass( AlarmClass ac )
	{
		m_AlarmClasses.addElement( ac );
	}

	public int getCount() { return( m_AlarmClasses.size() ); }
	public AlarmClass getAlarmClassByID( int id )
	{
		Enumeration eClasses = m_AlarmClasses.elements();
		while ( eClasses.hasMoreElements() )
		{
			AlarmClass ac = (AlarmClass)eClasses.nextElement();
			if ( ac.getID() == id ) return( ac );
		}
		return( null );
	}
    public AlarmClass getAlarmClassByName( String stName )
    {
        Enumeration eClasses = m_AlarmClasses.elements();
        while ( eClasses.hasMoreElements() )
        {
			AlarmClass ac = (AlarmClass)eClasses.nextElement();
			// Name matching is exact and case-sensitive; parseStoredString resolves class names
			// through this method.
			if ( ac.getName().equals( stName ) ) return ac;
        }
        
        return null;
    }

	public AlarmClass getAlarmClassByIndex( int index )
	{
		// An index outside 0 to getCount()-1 throws rather than returning null.
		return( (AlarmClass)m_AlarmClasses.elementAt( index ) );
	}
	
	public AlarmClassList()
	{
		m_AlarmClasses = new Vector();
	}
}

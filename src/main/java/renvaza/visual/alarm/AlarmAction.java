/*
 * Abstract base for an action run on an alarm. It is configured from tag/value pairs, holds an
 * event-flag mask, a text ID and a message, and decides from the flag mask whether an event
 * concerns it.
 */
package renvaza.visual.alarm;

public abstract class AlarmAction
{
	private int	m_iAlarmEventFlags = 0;
	private int m_iTextID = 0;
	private String  m_stMessage = "";

	public abstract void doAction( Alarm alarm );
	public boolean setAttribute( String stTag, String stValue )
	{
		boolean bRes = true;
		// Tags match case-insensitively, and unknown tags return false. Numbers go through
		// Integer.decode, so "0x6" sets the flags to 6.
		if ( stTag.equalsIgnoreCase( "alarmaction-alarm-event-flag" ) )
		{
			m_iAlarmEventFlags = Integer.decode( stValue.trim() ).intValue();
		}
		else if ( stTag.equalsIgnoreCase( "alarmaction-text-id" ) )
		{
			m_iTextID = Integer.decode( stValue.trim() ).intValue();
		}
		else if ( stTag.equalsIgnoreCase( "alarmaction-message" ) )
		{
			m_stMessage = stValue.trim();
		}
		else { bRes = false; }

		return( bRes );
	}
	public boolean isAffectedBy( int iFlags )
	{
		// Only AlarmMessageAction subclasses can be affected. For them, flags 0x6 tested against 2
		// give 6 & 2 = 2 and return true, while a mask of 0 never matches.
		if ( !( this instanceof AlarmMessageAction ) ) 
		{ 
			return false; 
		}
		if ( ( m_iAlarmEventFlags & iFlags ) != 0 ) { return true; }
		return false;
	}

	public String getMessage() { return( m_stMessage ); }
	public AlarmAction()
	{
	}
}

package renvaza.visual.alarm;

import java.util.Hashtable;
import java.util.Vector;

import renvaza.communication.OnlineLayer;
import renvaza.visual.database.Database;

/**
 * An alarm group: its path, its alarms and actions, checked by the alarm configuration's timer;
 * every state change is kept as a record in the group's Database.
 */
public class AlarmGroup
{
	private String      m_stPath    = "";
	private Vector      m_vAlarms   = new Vector();
	private Vector      m_vActions  = new Vector();
	private AlarmConfig m_AlarmConfig;
	private Database    m_Database;

	public AlarmGroup( AlarmConfig ac, String stPath )
	{
		m_AlarmConfig = ac;
		m_stPath = stPath;
		m_Database = ac.createDatabase();
	}

	public String getPath()
	{
		return m_stPath;
	}

	public void addAlarm( Alarm a )
	{
		a.setAlarmGroup( m_stPath );
		m_vAlarms.addElement( a );
	}

	public void addAction( AlarmAction aa )
	{
		m_vActions.addElement( aa );
	}

	public Vector getAlarms()
	{
		return m_vAlarms;
	}

	public Database getDatabase()
	{
		return m_Database;
	}

	/**
	 * Checks each alarm (a deactivated one counts as false), applies its ack expression and
	 * notifies the alarm tables once if any state changed. Values are read only while a visu is
	 * shown, so nothing is checked before.
	 */
	public synchronized void update()
	{
		if ( OnlineLayer.getCurrentVisualList() == null )
			return;
		boolean bChanged = false;
		for ( int i=0; i<m_vAlarms.size(); i++ )
		{
			Alarm a = (Alarm)m_vAlarms.elementAt( i );
			// a value not read yet, as in the new symbols of a visu switch, leaves the state
			if ( Double.isNaN( a.getExpressionValue( Alarm.AE_EXPRESSION ) ) )
				continue;
			boolean bActive = !a.isDeactivated() && a.checkAlarm();
			if ( a.changeState( bActive ? Alarm.AS_INTO : Alarm.AS_OUTOF ) )
			{
				stateChanged( a );
				bChanged = true;
			}
			double dAck = a.getExpressionValue( Alarm.AE_ACK );
			if ( dAck != 0 && !Double.isNaN( dAck ) && a.changeState( Alarm.AS_ACK ) )
			{
				stateChanged( a );
				bChanged = true;
			}
		}
		if ( bChanged )
			m_AlarmConfig.changeNotify( this );
	}

	/** Acknowledges one alarm of this group. */
	public synchronized void acknowledge( Alarm a )
	{
		if ( a.changeState( Alarm.AS_ACK ) )
		{
			stateChanged( a );
			m_AlarmConfig.changeNotify( this );
		}
	}

	/** Records the new state and runs the actions it affects. */
	private void stateChanged( Alarm a )
	{
		m_Database.addRecord( getRecord( a ) );
		for ( int i=0; i<m_vActions.size(); i++ )
		{
			AlarmAction aa = (AlarmAction)m_vActions.elementAt( i );
			if ( aa.isAffectedBy( a.getState() ) )
				aa.doAction( a );
		}
	}

	/**
	 * The record in the layout that Alarm.parseStoredString reads: date; group path; alarm ID;
	 * state; expression; type; limit; target value; deadband; value; class name; priority;
	 * message.
	 */
	private String getRecord( Alarm a )
	{
		return a.getStoreDate() + ";" + m_stPath + ";" + a.getAlarmID() + ";" + a.getStateText() + ";"
			+ a.getAlarmExpressionString() + ";" + a.getAlarmTypeString() + ";"
			+ a.getExpressionValue( Alarm.AE_LIMIT ) + ";" + a.getExpressionValue( Alarm.AE_TARGETVALUE ) + ";"
			+ a.getExpressionValue( Alarm.AE_DEADBAND ) + ";" + a.getExpressionValue( Alarm.AE_EXPRESSION ) + ";"
			+ a.getAlarmClass().getName() + ";" + a.getPriority() + ";" + a.getMessage() + ";";
	}

	public void getSymbolsFromAlarmGroup( Hashtable htSymbols, Vector vKeys, Vector vValues )
	{
		for ( int i=0; i<m_vAlarms.size(); i++ )
			((Alarm)m_vAlarms.elementAt( i )).getSymbolsFromAlarm( htSymbols, vKeys, vValues );
	}

	public String toString()
	{
		return m_stPath;
	}
}

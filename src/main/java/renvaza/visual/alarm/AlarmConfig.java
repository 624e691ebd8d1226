/*
 * Central alarm configuration holding the group and class lists, date and time formats, and the
 * symbol table that maps variable names to locations. A MyTimer calls callTimerEvent, which
 * updates every alarm group in turn. Alarm tables register per group, and changeNotify invalidates
 * every table registered for a group. stopTimer discards the timer, and a later startTimer creates
 * a new one.
 */
package renvaza.visual.alarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.util.MyTimer;
import renvaza.util.TimerClient;
import renvaza.visual.VisualAlarmTable;
import renvaza.visual.database.Database;
import renvaza.visual.database.LocalRAMDatabase;

public class AlarmConfig implements TimerClient
{
	private AlarmGroupList		m_AlarmGroups;
	private AlarmClassList		m_AlarmClasses;
	private DateFormat			m_DateFormat;
	private DateFormat			m_TimeFormat;
	private int					m_iDatabaseType;
	private Hashtable			m_htSymbols;
	private MyTimer				m_Timer;
	private Hashtable			m_htAlarmTables;

    /**
     * Constructor
     */
	public AlarmConfig()
	{
		m_AlarmGroups = new AlarmGroupList();
		m_AlarmClasses = new AlarmClassList();
		// At first both fields refer to one default SimpleDateFormat; setDateFormat and
		// setTimeFormat each replace only their own field.
		m_TimeFormat = m_DateFormat = new SimpleDateFormat();
		m_htSymbols = new Hashtable();
		// The timer is created with the arguments 200 and 0 and started here, and the same
		// arguments are used when startTimer rebuilds it.
		m_Timer = new MyTimer( this, 200, 0 );
		m_Timer.start();
		m_htAlarmTables = new Hashtable();
	}

	public Database createDatabase()
	{
		// Each call creates a new database, created with the argument 1000.
		return( new LocalRAMDatabase( 1000 ) );
	}

	public AlarmGroupList	getAlarmGroups() 	{ return( m_AlarmGroups  ); }
	public AlarmClassList   getAlarmClasses()	{ return( m_AlarmClasses ); }
	
	public void addAlarmGroup( AlarmGroup ag ) { m_AlarmGroups.addAlarmGroup( ag ); } 
	public void addAlarmClass( AlarmClass ac ) { m_AlarmClasses.addAlarmClass( ac ); }
	public void setDateFormat( String stFormat )
	{ 
		m_DateFormat = new SimpleDateFormat( stFormat ); 
	}
	public void setTimeFormat( String stFormat )
	{ 
		StringBuffer strBuf = new StringBuffer();

		for ( int i=0; i<stFormat.length(); i++ )
		{
			// Every 't' becomes SimpleDateFormat's AM/PM letter 'a', including any inside quoted
			// text, so "hh:mm tt" becomes "hh:mm aa".
			if ( stFormat.charAt( i ) == 't' ) { strBuf.append( 'a' ); }
			else { strBuf.append( stFormat.charAt( i ) ); }
		}

		m_TimeFormat = new SimpleDateFormat( strBuf.toString() ); 
	}
	public DateFormat getTimeFormat()		   { return( m_TimeFormat       ); }
	public DateFormat getDateFormat()		   { return( m_DateFormat       ); }
	public void 	  setSymbols( Hashtable t ){m_htSymbols = t; 			   }
	public Hashtable  getSymbols()			   { return( m_htSymbols        ); }
	public void    	  getSymbolsFromAlarmGroupList( Vector vGroups, Vector vKeys, Vector vValues )
	{
		m_AlarmGroups.getSymbolsFromAlarmGroupList(m_htSymbols,	vGroups, vKeys, vValues );
	}
/* ***************************************************************** */
// TimerClient
/* ***************************************************************** */
	public void callTimerEvent( int id )
	{
		try
		{
			// Exceptions are reported here so a failing group update does not escape into the
			// timer.
			m_AlarmGroups.update();
		}
		catch ( Exception ex )
		{
			RenvaZa.outputErrorMessage( ex, "" );
		}
	}
	public void startTimer()
	{
		// A timer discarded by stopTimer is rebuilt before it is started.
		if ( m_Timer == null )
		{
			m_Timer = new MyTimer( this, 200, 0 );
			m_Timer.start();
		}
		m_Timer.startTimer();
	}
	public void stopTimer()
	{
		if ( m_Timer != null )
		{
			m_Timer.stopTimer();
			m_Timer.destroyTimer();
			m_Timer = null;
		}
	}

	public void changeNotify( AlarmGroup ag )
	{
		// Tables are found by the AlarmGroup object as the key, so only tables registered for an
		// equal group are invalidated.
		Vector vec = (Vector)m_htAlarmTables.get( ag );
		if ( vec != null )
		{
			for ( Enumeration eTables = vec.elements(); eTables.hasMoreElements(); )
			{   
				((VisualAlarmTable)eTables.nextElement()).invalidate();
			}   
		}
	}

	public void registerAlarmTable( VisualAlarmTable vat )
	{
		AlarmGroup ag = vat.getAlarmGroup();
		// Tables without a group are not registered, and a table already listed for its group is
		// not added again.
		if ( ag != null )
		{
			if ( m_htAlarmTables.containsKey( ag ) )
			{
				Vector vvats = (Vector)m_htAlarmTables.get( ag );
				if ( !vvats.contains( vat ) )
					vvats.addElement( vat );
			}
			else
			{
				Vector v = new Vector();
				v.addElement( vat );
				m_htAlarmTables.put( ag, v );
			}
		}
	}
	
	public VarLocation getVarLocation( String stVar )
	{
		// Returns null for a name with no entry.
		return( (VarLocation)m_htSymbols.get( stVar ) );
	}

}

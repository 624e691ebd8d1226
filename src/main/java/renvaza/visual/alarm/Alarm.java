/*
 * Abstract base for one alarm record: it holds the alarm's state, priority, class, message,
 * expression text, type and time stamp, and moves between states through changeState. The current
 * state picks the class's image and colors, orders alarms in isGreater, and selects the state name
 * used when saving. getMessage resolves display text through the online layer's prefix and
 * language tables before falling back to the stored message. getStoreString writes a
 * semicolon-separated record, and parseStoredString reads a record into the same fields by field
 * position, though the two use different field layouts.
 */
package renvaza.visual.alarm;

import java.awt.Color;
import java.awt.Image;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;

public abstract class Alarm implements AlarmGroupStore
{
	// Alarm events (=states)
	public static final int AS_NORM		= 0;
	/**
	 * INTO, ACK and OUTOF are the single bits 1, 2 and 4, and NORM is 0; isGreater compares these
	 * numbers directly.
	 */
	public static final int AS_INTO		= 1;
	public static final int AS_ACK		= 2;
	public static final int AS_OUTOF	= 4;

	// Alarm types
	public static final int AT_DIG0 	= 0;
	public static final int AT_DIG1 	= 1;
	public static final int AT_LOLO 	= 2;
	public static final int AT_LO 		= 3;
	public static final int AT_HI 		= 4;
	public static final int AT_HIHI 	= 5;
	public static final int AT_DEV_MINUS 	= 6;
	public static final int AT_DEV_PLUS 	= 7;
	public static final int AT_ROC			= 8;

	// Alarm expressions
	public static final int AE_EXPRESSION	= 0;
	public static final int AE_LIMIT		= 1;
	public static final int  AE_TARGETVALUE	= 2;
	public static final int AE_DEADBAND		= 3;
	public static final int AE_DEACTIVATION	= 4;
	public static final int AE_ACK			= 5;
	public static final int AE_STATE		= 6;
	public static final int AE_DATE			= 7;
	public static final int AE_TIME			= 8;
	// max expression number
	public static final int AE_MAX          = 9;
		
	/**
	 * Starts as the construction time; changeState, setDate and setStoreDate replace it, and
	 * sorting by date uses it.
	 */
	private Date m_Date = new Date();
	private AlarmClass m_ac = null;
	private int m_iPriority;
	// current state of Alarm (AS_NORM, AS_INTO, AS_ACK or AS_OUTOF)
    private int m_iState;
	// alarmtext
	private String       	m_stMessage 		= "";
	private String			m_stAlarmExpression;
	// index used as key into the prefix text tables
	private int	m_iIndex;
	private int	m_iAlarmID;
	private int m_iAlarmType;
	/**
	 * Joined to the group path to form the key for the language table in getMessage.
	 */
	private int m_nTextId;
	
	
	public Alarm()
	{
  	  m_iState = AS_NORM;
	  m_stAlarmExpression = "";
	  m_iAlarmID = 0;
	}

	public abstract double getExpressionValue(int iIndex);
	public void acknowledge()
	{
	}
	public void setAlarmExpression(Vector vLimits, int iIndex)
	{
	}
	public void setAlarmGroup(String stSource)
	{
	}
	private void ChangeLoLoHiHi()
	{
	}
	public void getSymbolsFromAlarm(
		Hashtable htSymbols, 
		Vector vKeys,
		Vector vValues)
	{
	}
	public boolean checkAlarm()
	{
		return false;
	}
	public boolean isDeactivated()
	{
		return false;
	}
	/**
	 * Applies an event: AS_INTO (condition true), AS_OUTOF (condition false) or AS_ACK. NORM and
	 * OUTOF go INTO; INTO goes OUTOF or, acknowledged, ACK; ACK goes NORM when the condition ends;
	 * OUTOF acknowledged goes NORM. A change sets the date.
	 * @return true if the state changed
	 */
	public synchronized boolean changeState( int iAlarmEvent )
	{
		int iState = m_iState;
		switch ( iAlarmEvent )
		{
			case AS_INTO:
				if ( iState == AS_NORM || iState == AS_OUTOF ) { iState = AS_INTO; }
				break;
			case AS_OUTOF:
				if ( iState == AS_INTO ) { iState = AS_OUTOF; }
				else if ( iState == AS_ACK ) { iState = AS_NORM; }
				break;
			case AS_ACK:
				if ( iState == AS_INTO ) { iState = AS_ACK; }
				else if ( iState == AS_OUTOF ) { iState = AS_NORM; }
				break;
		}
		// Unknown events, a NORM event, and events that do not apply to the current state leave
		// the state unchanged. For example, INTO while in ACK returns false and keeps the old
		// date.
		if ( iState == m_iState ) { return false; }
		m_iState = iState;
		m_Date = new Date();
		return true;
	}
	public boolean compareValueExpressions(Alarm a1)
	{
		return false;
	}
	public AlarmGroup loadAlarmGroup()
	{
		return null;
	}
	public AlarmGroup getAlarmGroup()
	{
		return null;
	}
	
	// set attributes
    	public  void setAlarmClass(AlarmClass ac) { m_ac = ac;           				}

	// get attributes
	public  int  getAlarmEvent()           		               		{ return m_iState;       				}
	public  int  getState()             		      	
	{ return m_iState; }

	public String getStateText()
	{
		// Any value outside the four states reads as "NORM".
		switch (m_iState)
		{
		  case AS_INTO: 
			return "INTO";
		  case AS_ACK: 
			return "ACK";
		  case AS_OUTOF: 
			return "OUTOF";
		  case AS_NORM: 
		  default:
			return "NORM";
		}
	}

	public int getStateFromString( String st )
	{
		// Matching is exact and case-sensitive, so "into" or any unknown text gives AS_NORM; a
		// null argument throws.
		if ( st.equals( "INTO" ) ) { return AS_INTO; }
		if ( st.equals( "OUTOF" ) ) { return AS_OUTOF; }
		if ( st.equals( "ACK" ) ) { return AS_ACK; }
		return AS_NORM;
	}

	public void setIndex(int iIndex)
	{
	  m_iIndex = iIndex;
	}

	public void setAlarmID(int iAlarmID)
	{
	  m_iAlarmID = iAlarmID;
	}

	public int getAlarmID()
	{
	  return m_iAlarmID;
	}

	public String getAlarmExpressionString()
	{
	  return m_stAlarmExpression;
	}

	public void setAlarmExpressionString(String stExpr)
	{
	  m_stAlarmExpression = stExpr;
	}

	/**
	 * Lookup order: the prefix table by group and index, then the language table by group path and
	 * text ID, then m_stMessage. The group comes from getAlarmGroup, which the concrete
	 * ExpressionAlarm finds by its group path.
	 */
	public String getMessage()
	{
		Hashtable htPrefixHashtables = RenvaZa.getOnlineLayer().
				getCurrentVisualList().getPrefixHashtables();
		if (htPrefixHashtables!=null)
		{
			String language = RenvaZa.getOnlineLayer().getCurrentLanguage().trim();
			// In this class getAlarmGroup returns null, so both table lookups are skipped and the
			// message field is returned unless a subclass supplies a group.
			AlarmGroup group = getAlarmGroup();
			if (group!=null)
			{
				// The first try uses the whole group path in lower case as the key.
				Hashtable htPrefix = (Hashtable)
					htPrefixHashtables.get(group.getPath().toLowerCase());
				if (htPrefix==null)
				{
					String stGroup = group.getPath();
					// The fallback key is the last path segment with its case kept, e.g.
					// "Plant/Boiler" gives "Boiler". A path with no "/" gives lastIndexOf -1 and
					// so the whole path.
					stGroup = stGroup.substring(stGroup.lastIndexOf("/")+1);
					htPrefix = (Hashtable)htPrefixHashtables.get(stGroup);
				}
				if (htPrefix!=null)
				{
					// The prefix table is keyed by the index as a decimal string, and each entry
					// maps a language name to its text.
					Hashtable htLanguage = (Hashtable)htPrefix.get(""+m_iIndex);
					if (htLanguage!=null)
					{
						String stText = (String)htLanguage.get(language);
						if (stText!=null)
						{
							return stText;
						}
					}
				}
			}
		}

		Hashtable htLanguages = RenvaZa.getOnlineLayer().
				getCurrentVisualList().getLanguages();
		
		if (htLanguages!=null)
		{
			//Get language to use
			String language = RenvaZa.getOnlineLayer().getCurrentLanguage().trim();			
			//Get current AlarmGroup
			AlarmGroup group = getAlarmGroup();			
			if (group!=null)
			{				
				//Get current Language Object
				Object htLan = htLanguages.get(language);					  
				if (htLan != null)
				{
					//Concatenate Path and ID (lowerCase)					
					
					String stGroup = group.getPath() + "." + m_nTextId;
					stGroup = stGroup.toLowerCase();
					if ( ((Hashtable)htLan).get( stGroup ) != null)
					{
						return (String)((Hashtable)htLan).get(stGroup);						
					}
				}
			}
		}
		return m_stMessage;
	}

	public int getAlarmType()         { return m_iAlarmType; }

	public String getAlarmTypeString()         	
	{ 
		// Unknown type numbers give an empty string, which getAlarmTypeFromString reads back as
		// AT_DIG0.
		switch (m_iAlarmType)
		{
			case AT_DIG0:
				return "DIG=0";
			case AT_DIG1:
				return "DIG=1";
			case AT_LOLO:
				return "LOLO";
			case AT_LO:
				return "LO";
			case AT_HI:
				return "HI";
			case AT_HIHI:
				return "HIHI";
			case AT_DEV_MINUS:
				return "DEV-";
			case AT_DEV_PLUS:
				return "DEV+";
			case AT_ROC:
				return "ROC";
		}
		return "";
	}

	public int getAlarmTypeFromString( String st )
	{
		if ( st.equals( "DIG=0" ) ) { return AT_DIG0; }
		if ( st.equals( "DIG=1" ) ) { return AT_DIG1; }
		if ( st.equals( "LOLO" ) ) { return AT_LOLO; }
		if ( st.equals( "LO" ) ) { return AT_LO; }
		if ( st.equals( "HI" ) ) { return AT_HI; }
		if ( st.equals( "HIHI" ) ) { return AT_HIHI; }
		if ( st.equals( "DEV-" ) ) { return AT_DEV_MINUS; }
		if ( st.equals( "DEV+" ) ) { return AT_DEV_PLUS; }
		if ( st.equals( "ROC" ) ) { return AT_ROC; }
	
		return AT_DIG0;
	}

	// compare alarm with another alarm, depending on iSortBy
	public boolean isGreater( Alarm alarm, int iSortBy )
	{
		boolean bRet 					= false;
		
		// Returns true only for strictly greater values; equal values, and any iSortBy outside 0
		// to 3, give false.
		switch ( iSortBy )
		{
			case 0: // priority
			{
				bRet = ( m_iPriority > alarm.m_iPriority );
				break;
			}
			case 1: // AlarmClass
			{
				// Both alarms need a class, because the class objects' toString results are
				// compared.
				bRet = ( m_ac.toString().compareTo( alarm.m_ac.toString() ) > 0 );
				break;
			}
			case 2: // Date/Time
			{
				bRet = ( m_Date.after( alarm.m_Date ) );
				break;
			}
			case 3: // AlarmEvent
			{
				// Numerically the states rank NORM 0 < INTO 1 < ACK 2 < OUTOF 4.
				bRet = ( m_iState > alarm.m_iState );
				break;
			}
			default:
			{
				break;
			}
		}
		return( bRet );
	}

	public void setPriority(int iPrio)
	{
		m_iPriority = iPrio;
	}

	public void setMessage(String stMessage)
	{
		m_stMessage = stMessage;
	}

	public void setAlarmType( int iType )
	{
		m_iAlarmType = iType;
	}
	
	public int getPriority() { return(m_iPriority); }

	public Date getDate() 
	{ 
		return( m_Date ); 
	}
	public long getStoreDate() 
	{ 
		return( m_Date.getTime() ); 
	}
	public AlarmClass getAlarmClass() { return( m_ac ); }
	public Image getCurrentImage() 
	{ 
		// Needs an alarm class. The current state number is passed as the key for the bitmap, and
		// the two color getters below do the same.
		return( m_ac.getBitmap( m_iState ) ); 
	}
	public Color getCurrentBGColor() 
	{ 
		return( m_ac.getBGColor( m_iState ) ); 
	}
	public Color getCurrentFGColor() 
	{ 
		return( m_ac.getFGColor( m_iState ) ); 
	}

	public String getStoreString()
	{
		String stRet = "";
		// The fields are class ID, priority, numeric state, message, expression, alarm ID and
		// type, and each ends with ';'. Field values must not contain ';', because that is the
		// separator.
		stRet += "" + m_ac.getID() + ";" + m_iPriority + ";" + getAlarmEvent() + ";";
		// An empty message or expression is written as a single space, so its slot between
		// separators is not empty.
		stRet += (m_stMessage.length()==0)?" ":m_stMessage;
		stRet += ";";
		stRet += (m_stAlarmExpression.length()==0)?" ":m_stAlarmExpression;
		stRet += ";" + m_iAlarmID + ";" + m_iAlarmType + ";";
		return( stRet );
	}

	/**
	 * parseStoredString sends all expression values through here. This version stores nothing;
	 * ExpressionAlarm stores each as a constant expression.
	 */
	protected void setExpressionValue( int i, String st )
	{
		if ( RenvaZa.DEBUG )
		{
			System.out.println( "SetExpressionValue should never be called in Alarm!" );
		}
	}

	public void parseStoredString(String stStore)
	{
		StringTokenizer stToks;
		String stToken;
		int iPos = 0;
	
		// Because the separators are returned as tokens, each ';' moves iPos on by one. Adjacent
		// separators yield no token, so an empty field leaves its target unchanged.
		stToks = new StringTokenizer( stStore, ";", true );

		// Every expression slot is first set to "0", so fields missing from the record default to
		// zero.
		for (int i=0;i<AE_MAX;i++)
		{
			setExpressionValue( i, "0" );
		}
		try
		{
			while ( stToks.hasMoreTokens() )
			{			
				// Trimming turns a saved single-space field into "", so a blank expression at
				// position 4 is restored as empty.
				stToken = stToks.nextToken().trim();
			
				if ( stToken.equals( ";" ) ) 
				{ 
					iPos++;
					continue; 
				}
			
				switch ( iPos )
				{
					case 0: // Store-Date
					{
						// Position 0 must be a decimal millisecond count; it is unboxed to
						// setStoreDate's long.
						setStoreDate( new Long( stToken ) );
						break;	
					}
					case 3: // AlarmEvent
					{
						// Positions 3 and 5 hold state and type names, such as "INTO" and "HI",
						// not numbers.
						m_iState = getStateFromString( stToken );
						break;
					}
					case 4: // Alarm-Expression
					{
						m_stAlarmExpression = stToken;
						break;
					}
					case 5: // Alarm-Type
					{
						m_iAlarmType = getAlarmTypeFromString( stToken );
						break;
					}
					case 6:
					{
						setExpressionValue( AE_LIMIT       , stToken );
						break;	
					}
					case 7:
					{
						setExpressionValue( AE_TARGETVALUE	, stToken );
						break;	
					}
					case 8:
					{
						setExpressionValue( AE_DEADBAND    	, stToken );
						break;	
					}
					case 9:
					{
						setExpressionValue( AE_EXPRESSION  	, stToken );
						break;	
					}
					case 10: // Alarm-Class
					{
						// The class is looked up by exact name. An unknown name gives null.
						m_ac = RenvaZa.getAlarmConfig().getAlarmClasses().getAlarmClassByName( stToken );
						break;
					}
					case 11: // Priority
					{
						// Integer.decode reads "0x10" as 16 and a leading zero as octal, so "010"
						// becomes 8.
						m_iPriority = Integer.decode( stToken ).intValue();
						break;	
					}
					case 12: // Text
					{
						m_stMessage = stToken;
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		catch ( Exception ex )
		{
			// The first bad field stops parsing. Fields read before it keep their new values, and
			// later ones keep their earlier values.
			if ( RenvaZa.DEBUG )
			{
				System.out.println( "Exception in Parsing Alarmrecord: " + ex );
				System.out.println( "\tRecord: " + stStore );
			}
		}
	}

	// set attributes
	protected void setState( int iState ) { m_iState=iState; }
	public void setDate( Date d )    { m_Date = d;         }
	public void setStoreDate( long dwDate )
	{
		m_Date = new Date( dwDate );
	}

	public void setTextId( int id )
	{
		m_nTextId = id;
	}
}

package renvaza;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renvaza.util.DateTimeConverter;

/**
 * One PLC variable: its name, its value as text and its type code. The type code is set from the
 * xsi:type of the OPC Read answers: 0 bool, 1/4/14 signed integers, 2/3/5/15/16/17 unsigned
 * integers, 6/22 reals, 7 time, 8 string, 10 enum, 18 date, 19 time of day, 20 date and time.
 */
public class VarLocation
{
	public static final int TYPE_UNKNOWN = -1;

	private int     m_nType;
	private String  m_stValue;
	private String  m_stName;
	private boolean m_bSet;
	private String  m_stOPCType = "string";
	/** The names of an enum's values 0, 1, ... */
	private String[] m_astEnumNames = null;

	public VarLocation(int nType, String stValue, String stName, boolean bSet)
	{
		m_nType   = nType;
		m_stValue = stValue;
		m_stName  = stName;
		m_bSet    = bSet;
		m_stOPCType = getOPCTypeOfCode(nType);
	}

	public VarLocation(String stName)
	{
		this(TYPE_UNKNOWN, "", stName, false);
	}

	public String getName()
	{
		return m_stName;
	}

	public String getValue()
	{
		return m_stValue;
	}

	/** A value received from the PLC. */
	public void setValue(String stValue)
	{
		m_stValue = (stValue == null) ? "" : stValue;
		m_bSet = true;
	}

	/** A value about to be written to the PLC. */
	public void setValueByWrite(String stValue)
	{
		setValue(stValue);
	}

	/** Restores the value held before a failed write. */
	public void resetValue(String stValue)
	{
		m_stValue = stValue;
	}

	/** true once a value has been received or written. */
	public boolean isSet()
	{
		return m_bSet;
	}

	public int getType()
	{
		return m_nType;
	}

	public String getOPCType()
	{
		return m_stOPCType;
	}

	/**
	 * Sets the type from an xsi:type text such as "xsd:int"; an unknown text leaves it unchanged.
	 */
	public void setType(String stXsdType)
	{
		String st = stXsdType.substring(stXsdType.indexOf(':') + 1);
		for (int i = 0; i < OPC_TYPES.length; i++)
		{
			if (OPC_TYPES[i] != null && OPC_TYPES[i].equals(st))
			{
				// an enum arrives as an int; it keeps its code
				if (m_nType == 10 && i == 14)
					return;
				m_nType = i;
				m_stOPCType = OPC_TYPES[i];
				return;
			}
		}
	}

	/** Sets the type code directly, e.g. 10 for an enum declared by the visualisation. */
	public void setTypeCode(int nType)
	{
		m_nType = nType;
		m_stOPCType = getOPCTypeOfCode(nType);
	}

	/** OPC type names by type code; the literals make getOPCType() == "boolean" hold. */
	private static final String[] OPC_TYPES = {
		"boolean", "byte", "unsignedByte", "unsignedShort", "short", "unsignedInt", "float",
		"duration", "string", null, null, null, null, null, "int", "unsignedLong", null, null,
		"date", "time", "dateTime", null, "double" };

	private static String getOPCTypeOfCode(int nType)
	{
		if (nType == 10)
			return "int";
		if (nType >= 0 && nType < OPC_TYPES.length && OPC_TYPES[nType] != null)
			return OPC_TYPES[nType];
		return "string";
	}

	private boolean isBoolType()
	{
		return m_nType == 0;
	}

	private boolean isIntType()
	{
		switch (m_nType)
		{
			case 1: case 2: case 3: case 4: case 5: case 10: case 14: case 15: case 16: case 17:
				return true;
		}
		return false;
	}

	private boolean isRealType()
	{
		return m_nType == 6 || m_nType == 22;
	}

	/**
	 * @return Boolean for bool, Long for integers, Double for reals, the text for anything else;
	 *         a variable of unknown type is read as a number where it is one.
	 */
	public Object getValueAsObject()
	{
		if (isBoolType())
			return new Boolean(m_stValue.equals("1") || m_stValue.equalsIgnoreCase("true"));
		if (isIntType() || isRealType() || m_nType == TYPE_UNKNOWN)
		{
			Number n = getValueAsNumberObject();
			if (n != null)
				return n;
		}
		return m_stValue;
	}

	/**
	 * With bUseFormattedTimes a TIME, DATE, TIME_OF_DAY or DATE_AND_TIME is its IEC text (T#1h2m,
	 * D#2024-05-01, ...), or with RenvaZa's time format on the text in that format; otherwise as
	 * getValueAsObject().
	 */
	public Object getValueAsObject(boolean bUseFormattedTimes)
	{
		Number n = getValueAsNumberObject();
		if (!bUseFormattedTimes || !isTimeType() || n == null)
			return getValueAsObject();
		if (RenvaZa.getUseTimeFormat())
			return DateTimeConverter.format(getTimeTypeFormat(), new Date((m_nType == 18 || m_nType == 20) ? n.longValue() * 1000 : n.longValue()));
		return toIEC(n.longValue(), m_nType);
	}

	/** @return the value as Long or Double, a bool as 1 or 0; null if it is no number */
	public Number getValueAsNumberObject()
	{
		String st = m_stValue.trim();
		if (isBoolType() || st.equalsIgnoreCase("true") || st.equalsIgnoreCase("false"))
			return new Long((st.equals("1") || st.equalsIgnoreCase("true")) ? 1 : 0);
		try
		{
			if (isRealType() || st.indexOf('.') >= 0 || st.indexOf('E') >= 0 || st.indexOf('e') >= 0)
				return new Double(st);
			return new Long(st);
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/**
	 * Checks a text input against the type and the range min..max (empty min or max: no limit).
	 * Enums take one of their names; TIME, DATE, TIME_OF_DAY and DATE_AND_TIME an IEC text
	 * (T#1h2m3s4ms, D#2024-05-01, TOD#12:30:00, DT#2024-05-01-12:30:00), or with bUseTimeFormat a
	 * text in RenvaZa's time format, date format or date and time format. A variable of unknown
	 * type is checked as a number where the input is one.
	 * @param strBuf  receives the reason of a refusal, may be null
	 * @return true if the input may be written
	 */
	public boolean checkTextInput(String stInput, String stMin, String stMax, StringBuffer strBuf, boolean bUseTimeFormat)
	{
		String st = stInput.trim();
		if (isBoolType())
		{
			// the inline field writes "true" as 1 and any other text as 0
			if (st.equals("true") || st.equals("false"))
				return true;
			return refuse(strBuf, "Enter TRUE or FALSE.");
		}
		if (m_nType == 10)
			return getEnumIntValue(st) != null || refuse(strBuf, "Unknown value.");
		if (isTimeType())
		{
			if (bUseTimeFormat)
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, getTimeTypeFormat(), m_nType);
			return parseIEC(st, m_nType) != null || refuse(strBuf, "Invalid time or date.");
		}
		if (isIntType() || isRealType() || m_nType == TYPE_UNKNOWN)
		{
			double d;
			try
			{
				d = Double.parseDouble(st);
			}
			catch (NumberFormatException ex)
			{
				return m_nType == TYPE_UNKNOWN || refuse(strBuf, "Invalid number.");
			}
			if (isIntType() && st.indexOf('.') >= 0)
				return refuse(strBuf, "Enter a whole number.");
			if (stMin != null && stMin.trim().length() > 0 && d < Double.parseDouble(stMin.trim()))
				return refuse(strBuf, "Value below minimum " + stMin.trim() + ".");
			if (stMax != null && stMax.trim().length() > 0 && d > Double.parseDouble(stMax.trim()))
				return refuse(strBuf, "Value above maximum " + stMax.trim() + ".");
		}
		return true;
	}

	private static boolean refuse(StringBuffer strBuf, String stReason)
	{
		if (strBuf != null)
			strBuf.append(stReason);
		return false;
	}

	private boolean isTimeType()
	{
		return m_nType == 7 || m_nType == 18 || m_nType == 19 || m_nType == 20;
	}

	/** RenvaZa's format of the time type */
	private String getTimeTypeFormat()
	{
		if (m_nType == 18)
			return RenvaZa.getDateFormat();
		if (m_nType == 20)
			return RenvaZa.getDTFormat();
		return RenvaZa.getTimeFormat();
	}

	/**
	 * Declares the variable an enum: the comma-separated names stand for the values 0, 1, ...
	 */
	public void setEnumNames(String stNames)
	{
		StringTokenizer strTok = new StringTokenizer(stNames, ",");
		m_astEnumNames = new String[strTok.countTokens()];
		for (int i = 0; i < m_astEnumNames.length; i++)
			m_astEnumNames[i] = strTok.nextToken().trim();
		setTypeCode(10);
	}

	/** Enum name (any case) to its number; null if it is none of the names. */
	public String getEnumIntValue(String st)
	{
		for (int i = 0; m_astEnumNames != null && i < m_astEnumNames.length; i++)
		{
			if (m_astEnumNames[i].equalsIgnoreCase(st.trim()))
				return "" + i;
		}
		return null;
	}

	/** IEC date text (D#2024-05-01) to seconds since 1970-01-01; null if invalid. */
	public String getDateLongValue(String st)
	{
		return toText(parseIEC(st, 18));
	}

	/** IEC time of day text (TOD#12:30:00) to milliseconds since midnight; null if invalid. */
	public String getTimeOfDayLongValue(String st)
	{
		return toText(parseIEC(st, 19));
	}

	/** IEC date and time text (DT#2024-05-01-12:30:00) to seconds since 1970-01-01; null if invalid. */
	public String getDateAndTimeLongValue(String st)
	{
		return toText(parseIEC(st, 20));
	}

	/** IEC time text (T#1h2m3s4ms) to milliseconds; null if invalid. */
	public String getTimeLongValue(String st)
	{
		return toText(parseIEC(st, 7));
	}

	private static String toText(Long l)
	{
		return (l == null) ? null : l.toString();
	}

	/** The IEC prefixes of TIME, DATE, TIME_OF_DAY and DATE_AND_TIME */
	private static final String[][] IEC_PREFIXES = {
		{ "T#", "TIME#" }, { "D#", "DATE#" }, { "TOD#", "TIME_OF_DAY#" }, { "DT#", "DATE_AND_TIME#" } };

	/**
	 * @return the number the PLC keeps for the IEC text of type nType (7, 18, 19 or 20), null if
	 *         the text is not one
	 */
	private static Long parseIEC(String st, int nType)
	{
		String[] astPrefixes = IEC_PREFIXES[nType == 7 ? 0 : nType - 17];
		String stRest = null;
		for (int i = 0; i < astPrefixes.length && stRest == null; i++)
		{
			if (st.trim().toUpperCase().startsWith(astPrefixes[i]))
				stRest = st.trim().substring(astPrefixes[i].length());
		}
		if (stRest == null)
			return null;
		if (nType == 7)
		{
			String stTime = stRest.toLowerCase().replace("_", "");
			if (!stTime.matches("(\\d+(ms|d|h|m|s))+"))
				return null;
			long lMs = 0;
			Matcher m = Pattern.compile("(\\d+)(ms|d|h|m|s)").matcher(stTime);
			while (m.find())
			{
				String stUnit = m.group(2);
				long lFactor = stUnit.equals("d") ? 86400000L : stUnit.equals("h") ? 3600000L : stUnit.equals("m") ? 60000L : stUnit.equals("s") ? 1000L : 1L;
				lMs += Long.parseLong(m.group(1)) * lFactor;
			}
			return new Long(lMs);
		}
		String[] astFormats = (nType == 18) ? new String[] { "yyyy-MM-dd" }
		                    : (nType == 19) ? new String[] { "HH:mm:ss.SSS", "HH:mm:ss" }
		                    : new String[] { "yyyy-MM-dd-HH:mm:ss" };
		for (int i = 0; i < astFormats.length; i++)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(astFormats[i]);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(stRest, pos);
			if (date != null && pos.getIndex() == stRest.length())
				return new Long(nType == 19 ? date.getTime() : date.getTime() / 1000);
		}
		return null;
	}

	/** The IEC text of the number lValue that the PLC keeps for type nType (7, 18, 19 or 20). */
	private static String toIEC(long lValue, int nType)
	{
		if (nType == 18)
			return "D#" + DateTimeConverter.format("yyyy-MM-dd", new Date(lValue * 1000));
		if (nType == 19)
			return "TOD#" + DateTimeConverter.format(lValue % 1000 == 0 ? "HH:mm:ss" : "HH:mm:ss.SSS", new Date(lValue));
		if (nType == 20)
			return "DT#" + DateTimeConverter.format("yyyy-MM-dd-HH:mm:ss", new Date(lValue * 1000));
		StringBuffer strBuf = new StringBuffer("T#");
		long[] alFactors = { 86400000L, 3600000L, 60000L, 1000L, 1L };
		String[] astUnits = { "d", "h", "m", "s", "ms" };
		for (int i = 0; i < alFactors.length; i++)
		{
			if (lValue / alFactors[i] > 0 || (i == alFactors.length - 1 && strBuf.length() == 2))
				strBuf.append(lValue / alFactors[i] + astUnits[i]);
			lValue %= alFactors[i];
		}
		return strBuf.toString();
	}

	public String toString()
	{
		return m_stName + "=" + m_stValue;
	}
}

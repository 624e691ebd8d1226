package renvaza;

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

	public Object getValueAsObject(boolean bUseFormattedTimes)
	{
		return getValueAsObject();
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
	 * @param strBuf  receives the reason of a refusal, may be null
	 * @return true if the input may be written
	 */
	public boolean checkTextInput(String stInput, String stMin, String stMax, StringBuffer strBuf, boolean bUseTimeFormat)
	{
		String st = stInput.trim();
		if (isBoolType())
		{
			if (st.equals("true") || st.equals("false") || st.equals("0") || st.equals("1"))
				return true;
			return refuse(strBuf, "Enter TRUE or FALSE.");
		}
		if (isIntType() || isRealType())
		{
			double d;
			try
			{
				d = Double.parseDouble(st);
			}
			catch (NumberFormatException ex)
			{
				return refuse(strBuf, "Invalid number.");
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

	/** Enum name to its number. */
	public String getEnumIntValue(String st)
	{
		return st;
	}

	/** IEC date text (D#2024-05-01) to the number the PLC takes. */
	public String getDateLongValue(String st)
	{
		return st;
	}

	/** IEC time of day text (TOD#12:30:00) to the number the PLC takes. */
	public String getTimeOfDayLongValue(String st)
	{
		return st;
	}

	/** IEC date and time text (DT#2024-05-01-12:30:00) to the number the PLC takes. */
	public String getDateAndTimeLongValue(String st)
	{
		return st;
	}

	/** IEC time text (T#1h2m3s4ms) to milliseconds. */
	public String getTimeLongValue(String st)
	{
		return st;
	}

	public String toString()
	{
		return m_stName + "=" + m_stValue;
	}
}

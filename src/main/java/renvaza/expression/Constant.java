package renvaza.expression;

import renvaza.visual.VisualElem;

/** A constant of an expression: a boolean, a number or a text. */

public class Constant extends ExpressionType {

private Object m_oValue;

public Constant(String value) {
	super(value);
	m_oValue = parse(value);
}

public Constant(double dValue) {
	super(String.valueOf(dValue));
	m_oValue = new Double(dValue);
}

/** "true"/"false" give a Boolean, "1.5" a Double, "42" a Long and any other text a String. */
public static Object parse(String st) {
	String stTrim = st.trim();
	if (stTrim.equals("true"))
		return Boolean.TRUE;
	if (stTrim.equals("false"))
		return Boolean.FALSE;
	try {
		if (stTrim.indexOf('.') >= 0 || stTrim.indexOf('e') >= 0 || stTrim.indexOf('E') >= 0)
			return new Double(stTrim);
		return new Long(stTrim);
	} catch (NumberFormatException ex) {
		return st;
	}
}

@Override
public Object clone(VisualElem ve) {
	return new Constant(value);
}

@Override
public int getType() {
	return 0;
}

@Override
public Object getValue() {
	return m_oValue;
}

@Override
public Object getValue(boolean bUseFormattedTimes) {
	return m_oValue;
}

@Override
public Number getNumberValue() {
	if (m_oValue instanceof Number)
		return (Number)m_oValue;
	if (m_oValue instanceof Boolean)
		return new Long(((Boolean)m_oValue).booleanValue() ? 1 : 0);
	return null;
}

}

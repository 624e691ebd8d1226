package renvaza.expression;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.visual.VisualElem;

/** A PLC variable in an expression. Its value is read from the online layer's symbols. */

public class Variable extends ExpressionType {

private boolean m_bVarToLowerCase = true;

public Variable(String name) {
	this(name, true);
}

/** @param bToLowerCase the name is kept in lower case, as the symbol tables key it */
public Variable(String name, boolean bToLowerCase) {
	super(bToLowerCase ? name.toLowerCase() : name);
	m_bVarToLowerCase = bToLowerCase;
}

@Override
public Object clone(VisualElem ve) {
	return new Variable(value, m_bVarToLowerCase);
}

@Override
public int getType() {
	return 2;
}

/** @return the name of the variable, without a leading dot */
public String getVariable() {
	return value.startsWith(".") ? value.substring(1) : value;
}

/** @return the variable index of an array variable, "i" of "arr[i]"; null for a number or no index */
public String getIndexVariable() {
	String st = getVariable();
	int nStart = st.indexOf('[');
	int nEnd = st.lastIndexOf(']');
	if (nStart < 0 || nEnd < nStart)
		return null;
	String stIndex = st.substring(nStart + 1, nEnd).trim();
	try {
		Long.parseLong(stIndex);
		return null;
	} catch (NumberFormatException ex) {
		return stIndex;
	}
}

/** @return the name with the variable index put in by its value: "arr[i]" with i = 2 gives
"arr[2]"; the name itself while the index has no value */
public String getSelectedVariable() {
	String st = getVariable();
	String stIndex = getIndexVariable();
	if (stIndex == null || RenvaZa.getOnlineLayer() == null)
		return st;
	VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(stIndex);
	Number nIndex = (varLoc == null) ? null : varLoc.getValueAsNumberObject();
	if (nIndex == null)
		return st;
	return st.substring(0, st.indexOf('[') + 1) + nIndex.longValue() + st.substring(st.lastIndexOf(']'));
}

private VarLocation getVarLocation() {
	if (RenvaZa.getOnlineLayer() == null)
		return null;
	return RenvaZa.getOnlineLayer().getVarLocation(getSelectedVariable());
}

@Override
public Object getValue() {
	VarLocation varLoc = getVarLocation();
	return (varLoc == null) ? null : varLoc.getValueAsObject();
}

@Override
public Object getValue(boolean bUseFormattedTimes) {
	VarLocation varLoc = getVarLocation();
	return (varLoc == null) ? null : varLoc.getValueAsObject(bUseFormattedTimes);
}

@Override
public Number getNumberValue() {
	VarLocation varLoc = getVarLocation();
	return (varLoc == null) ? null : varLoc.getValueAsNumberObject();
}

}

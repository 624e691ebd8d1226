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

private VarLocation getVarLocation() {
	if (RenvaZa.getOnlineLayer() == null)
		return null;
	return RenvaZa.getOnlineLayer().getVarLocation(getVariable());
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

package renvaza.expression;

import java.util.Vector;

import renvaza.visual.VisualElem;

/** Base class of the parts of an arithmetic expression: constants, variables, placeholders and
operators. An expression is kept as a Vector in postfix order, e.g. "a 2 *". */

public abstract class ExpressionType {

/** Text of the part: the constant, the variable name, the operator or the placeholder. */
protected String value;

public ExpressionType(String value) {
	this.value = value;
}

/** @return a copy bound to ve */
public abstract Object clone(VisualElem ve);

/** @return 0 constant, 1 operator, 2 variable, 3 placeholder */
public abstract int getType();

public abstract Object getValue();

public abstract Object getValue(boolean bUseFormattedTimes);

public abstract Number getNumberValue();

/** true for Boolean true, a number other than 0 or the text "true". */
public boolean getBooleanValue() {
	Object obj = getValue();
	if (obj instanceof Boolean)
		return ((Boolean)obj).booleanValue();
	if (obj instanceof Number)
		return ((Number)obj).doubleValue() != 0.0;
	return obj != null && obj.toString().trim().equalsIgnoreCase("true");
}

public String toString() {
	return value;
}

/** Computes a postfix expression. Slot 0 of the stack is the operators' scratch slot, so the
operands start at slot 1.
@return the result, null for an empty or broken expression */

public static ExpressionType evaluate(Vector vExpr) {
	if (vExpr == null || vExpr.size() == 0)
		return null;
	ExpressionType[] expTypes = new ExpressionType[vExpr.size() + 2];
	int iPos = 1;
	try {
		for (int i = 0; i < vExpr.size(); i++) {
			ExpressionType et = (ExpressionType)vExpr.elementAt(i);
			if (et instanceof Operator)
				iPos = ((Operator)et).doOperation(expTypes, iPos);
			else
				expTypes[iPos++] = et;
		}
	} catch (Exception ex) {
		return null;
	}
	return (iPos > 1) ? expTypes[iPos - 1] : null;
}

}

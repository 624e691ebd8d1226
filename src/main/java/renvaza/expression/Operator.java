package renvaza.expression;

import java.util.Hashtable;

import renvaza.RenvaZa;
import renvaza.visual.VisualElem;

/** This class represents an operator in an arithmetic expression. Examples for operators are +,-,*,/ and 
sin for sinus. Operators can be unary (\"sin\"), binary (\"+\") and ternary (\"sel\"). */

public class Operator extends ExpressionType {

// Attributes
	private static final int OP_AND = 0;
	private static final int OP_OR = 1;
	private static final int OP_SIN = 2;
	private static final int OP_COS = 3;
	private static final int OP_TAN = 4;
	private static final int OP_NOT = 5;
	private static final int OP_MUL = 6;
	private static final int OP_DIV = 7;
	private static final int OP_ADD = 8;
	private static final int OP_SUB = 9;
	private static final int OP_MOD = 10;
    private static final int OP_MIN = 11;
    private static final int OP_MAX = 12;
    private static final int OP_EQUAL = 13;
    private static final int OP_NOTEQUAL = 14;
    private static final int OP_GT = 15;
    private static final int OP_LT = 16;
    private static final int OP_GE = 17;
    private static final int OP_LE = 18;
    private static final int OP_SEL = 19;
	private static final int OP_ABS = 20;

	private int m_nOperatorType = 0;
	private int m_nNumberOfOperands = 0;
	
    /**
     * Messages already reported by this instance. Each distinct combination of operator and
     * operands is reported only once.
     */
    private Hashtable m_ErrorMap = new Hashtable();


// Constructors

/** Constructor
	@param value operator value like +,-,*,/ or sin
	*/

	public Operator(String value) {
		super(value);
		setOperatorType();
		// Must run after setOperatorType, because the operand count is derived from the operator
		// type.
		setNumberOfOperands();
	}

@Override
public Object clone(VisualElem ve) {
	// Only the operator text is carried over, so ve is not needed. The copy starts with an empty
	// error map.
	return new Operator(value);
}

/** Computes the result from objects in expTypes[]. How many objects
are used depends on the type of operator. An unary operator as sin uses one object,
a binary operator uses two objects and a ternary like sel uses three objects.
For example sin uses the object expTypes[iPos-1]. After sin is computed, the object 
in expTypes[iPos-1] is replaced by the result. The numerical result is converted 
into a string.
An example with a binary operator like +: The result for expTypes[iPos-2] + expTypes[iPos-1] 
is put into expTypes[iPos-2], expTypes[iPos-1] is deleted. The result is also stored in expTypes[0].
@param expTypes operands for the operation are stored in this array
@param iPos position in the expression array ExpressionArray
@return the position following the result
*/

public int doOperation(ExpressionType[] expTypes, int iPos) {
	String result = null;			// result of operation
	boolean bDoubleResult = false;	// flag, if the result is a double
	double dResult = 0.0d;		 	// result if it is a double
	ExpressionType etRight = null;		// last operand, popped first
	ExpressionType etLeft = null;		// operand before it
	ExpressionType etCondition = null;	// first operand of sel
	try {
		// Calculations with AND and OR are different from other calculations,
		// because the Operator as AND and OR can have as much operands as you want.
		// a and b and c and d and e => ((((a and b) and c) and d) and e)
		// a or f or g => ((a or f) or g)
		if (m_nOperatorType == OP_AND || m_nOperatorType == OP_OR) {
			boolean bResult = false;
			// Only the topmost operand decides whether the boolean or the bitwise path is taken.
			etRight = expTypes[iPos-1];
			// Is the value boolean or long?
			if (etRight.getValue() instanceof Boolean) {
				// true is the neutral start value for AND. The initial false is the neutral start
				// value for OR.
				if (m_nOperatorType == OP_AND) bResult = true;
				// if ANDed there should be only one FALSE for the result to get FALSE
				// if ORed there should be only one TRUE for the result to get TRUE
				for (int i=0; i<m_nNumberOfOperands; i++) {
					etRight = expTypes[iPos-1];
					expTypes[iPos-1] = null;
					iPos--;
					if (m_nOperatorType == OP_AND) {
						bResult = bResult && etRight.getBooleanValue();
					} else {
						bResult = bResult || etRight.getBooleanValue();
					}
				}
			} else
			{
				// it is a number or string
				long lResult = 0;
				if (m_nOperatorType == OP_AND) {
					// -1 has all bits set, so it is the neutral start value for a bitwise AND, as
					// 0 is for OR. Example: 6 & 3 gives 2.
					lResult = -1;
				}
				// if ANDed there should be only one FALSE for the result to get FALSE
				// if ORed there should be only one TRUE for the result to get TRUE
				for (int i=0; i<m_nNumberOfOperands; i++) {
					etRight = expTypes[iPos-1];
					expTypes[iPos-1] = null;
					iPos--;
					if (m_nOperatorType == OP_AND) {
						lResult = lResult & etRight.getNumberValue().longValue();
					} else {
						lResult = lResult | etRight.getNumberValue().longValue();
					}
				}
				// it is true, if the value is greater as zero
				bResult = lResult > 0;
			}
			// In the numeric path only a positive combined value counts as true. 6 & 3 = 2 is true
			// and 4 & 2 = 0 is false. A result with the sign bit set, such as -1 from ANDing -1
			// values, is also false.
			result = String.valueOf(bResult);
		} else
		{
			// take the operands from the array; etRight is the last operand
			if (m_nNumberOfOperands > 0) {
				// Operands are popped from the top, so etRight is the rightmost operand and etLeft the
				// one before it. Each vacated slot is set to null.
				etRight = expTypes[iPos-1];
				expTypes[iPos-1] = null;
				iPos--;
			}
			if (m_nNumberOfOperands > 1) {
				etLeft = expTypes[iPos-1];
				expTypes[iPos-1] = null;
				iPos--;
			}
			if (m_nNumberOfOperands > 2) {
				etCondition = expTypes[iPos-1];
				expTypes[iPos-1] = null;
				iPos--;
			}
			switch (m_nOperatorType) {
				// AND and OR were already handled above and never take a branch here.
				case OP_AND:
				case OP_OR:
					break;
				case OP_SIN:
					// Beispiel: sin (a)
					result = String.valueOf(Math.sin(etRight.getNumberValue().doubleValue()));
					break;
				case OP_COS:
					result = String.valueOf(Math.cos(etRight.getNumberValue().doubleValue()));
					break;
				case OP_TAN:
					result = String.valueOf(Math.tan(etRight.getNumberValue().doubleValue()));
					break;
				case OP_NOT:
					// NOT needs a Boolean value. A numeric operand throws ClassCastException,
					// which is handled below.
					result = String.valueOf( ! ((Boolean) etRight.getValue()).booleanValue());
					break;
				case OP_MUL:
					// Beispiel: b * c	
					bDoubleResult = true;
					// The left operand is etLeft, because it was pushed first.
					dResult = etLeft.getNumberValue().doubleValue() * etRight.getNumberValue().doubleValue(); 
					break;
				case OP_DIV:
					bDoubleResult = true;
					// Double division by zero yields Infinity or NaN instead of throwing.
					dResult = etLeft.getNumberValue().doubleValue() / etRight.getNumberValue().doubleValue();
					break;
				case OP_ADD:
					bDoubleResult = true;
					dResult = etLeft.getNumberValue().doubleValue() + etRight.getNumberValue().doubleValue();
					break;
				case OP_SUB:
					bDoubleResult = true;
					// Example: operands 7 then 3 give 7 - 3 = 4, not -4.
					dResult = etLeft.getNumberValue().doubleValue() - etRight.getNumberValue().doubleValue();
					break;
				case OP_MOD:
					// Both operands are truncated to int first, so 7.9 mod 3 gives 7 % 3 = 1. A
					// zero divisor throws ArithmeticException, which ends in the general handler
					// with the result "0".
					result = String.valueOf(etLeft.getNumberValue().intValue() % etRight.getNumberValue().intValue());
					break;
				case OP_MIN:
					result = String.valueOf(Math.min(etLeft.getNumberValue().doubleValue(),etRight.getNumberValue().doubleValue()));
					break;
				case OP_MAX:
					result = String.valueOf(Math.max(etLeft.getNumberValue().doubleValue(),etRight.getNumberValue().doubleValue()));
					break;
				case OP_EQUAL:
					// Comparisons are made on double values, so a Long and a Double holding the
					// same value compare equal.
					result = String.valueOf(etLeft.getNumberValue().doubleValue() == etRight.getNumberValue().doubleValue());
					break;
				case OP_NOTEQUAL:
					result = String.valueOf(etLeft.getNumberValue().doubleValue() != etRight.getNumberValue().doubleValue());
					break;
				case OP_GT:
					result = String.valueOf(etLeft.getNumberValue().doubleValue() > etRight.getNumberValue().doubleValue());
					break;
				case OP_LT:
					result = String.valueOf(etLeft.getNumberValue().doubleValue() < etRight.getNumberValue().doubleValue());
					break;
				case OP_GE:
					result = String.valueOf(etLeft.getNumberValue().doubleValue() >= etRight.getNumberValue().doubleValue());
					break;
				case OP_LE:
					result = String.valueOf(etLeft.getNumberValue().doubleValue() <= etRight.getNumberValue().doubleValue());
					break;
				case OP_SEL:
					boolean select;
					
					// param (1)  = true
					// param (2)	= "wert1"
					// param (3)	= "wert2"
					// sel(true,wert1,wert2)
					// sel := (ze,w1,w2) t -> if ze then w2 else w1
					select = etCondition.getBooleanValue();
					// The condition is the first pushed operand, etCondition. true picks the last operand
					// etRight and false the middle one etLeft. Example: sel(false, 10, 20) gives 10.
					if (select) {
						result = etRight.getValue().toString();
					} else {
						result = etLeft.getValue().toString();
					}
					break;
				case OP_ABS:
					result = String.valueOf(Math.abs(etRight.getNumberValue().doubleValue()));
					break;
			}
		}
	} catch (ClassCastException cce) {
        // An operand of the wrong type, such as NOT of a number, gives "0" as below, never the
        // earlier content of expTypes[0].
        String stErrorMessage = "Operator " + value + " obj1 " + etRight + " obj2 " + etLeft + " obj3 " + etCondition;
        if (m_ErrorMap.get(stErrorMessage) == null) {
            m_ErrorMap.put(stErrorMessage, stErrorMessage);
    		renvaza.RenvaZa.outputErrorMessage(cce, stErrorMessage);
        }
        result = "0";
    } catch (Exception ex) {
        String stErrorMessage = "Operator " + value + " obj1 " + etRight + " obj2 " + etLeft + " obj3 " + etCondition;
        if (m_ErrorMap.get(stErrorMessage) == null) {
            m_ErrorMap.put(stErrorMessage, stErrorMessage);
    		renvaza.RenvaZa.outputErrorMessage(ex, stErrorMessage);
        }
        // could be a string?
        try {
            result = String.valueOf(etRight.getNumberValue().doubleValue() == etLeft.getNumberValue().doubleValue());
            result = String.valueOf( ! ((Boolean) etRight.getValue()).booleanValue());
        } catch (Exception exc) {
        }
        // Any other exception always ends with the string result "0".
        result = "0";
	}
	// A string result takes precedence. The double is used only when no string result was
	// produced.
	if (result != null && result.length() > 0 ) {
		// Ergebnis in Konstante abspeichern,
		// sodass auch weitere Operationen darauf moeglich sind.
		expTypes[0] = new Constant(result);
		// an der noetigen Position den Wert ablegen
		// 1. am Anfang des Arrays, um wegen spaterer Operationen
		//    ihn nochmal zur Hand zu haben.
	} else {
		if (bDoubleResult) {
			// Ergebnis in Konstante abspeichern,
			// sodass auch weitere Operationen darauf moeglich sind.
			expTypes[0] = new Constant(dResult);
			// an der noetigen Position den Wert ablegen
			// 1. am Anfang des Arrays, um wegen spaterer Operationen
			//    ihn nochmal zur Hand zu haben.
		}
	}
	// und nun noch an die erste freie Position im Array 
	// die oben hoepfentlich errechnete Konstante plazieren.
	expTypes[iPos] = expTypes[0]; 
	// iPos now points just past the slot of the first consumed operand. Example: a binary operator
	// called with iPos 5 pops slots 4 and 3, writes the result to slot 3 and returns 4.
	iPos++;
	return iPos;
}

/** Figures out the operator type according to the operator name. */

private void setOperatorType() {
	// Tokens are matched by prefix, so order matters: <>, >= and <= are tested before < and >,
	// otherwise <> would become LT. AND and OR tokens carry their operand count in parentheses. A
	// value matching none of the tokens leaves the type at 0, which is OP_AND.
	if ( value.startsWith("and") ) {
		// ANDing check
		m_nOperatorType = OP_AND;
	} else
	if ( value.startsWith("or") ) {
		// ORing check
		m_nOperatorType = OP_OR;
	} else
	if ( value.startsWith("sin") ) {
		// sine check
		m_nOperatorType = OP_SIN;
	} else
	if ( value.startsWith("cos") ) {
		// cosine check
		m_nOperatorType = OP_COS;
	} else
	if ( value.startsWith("tan") ) {
		// tan check
		m_nOperatorType = OP_TAN;
	} else
	if ( value.startsWith("not") ) {
		// not check
		m_nOperatorType = OP_NOT;
	} else
	if ( value.startsWith("*") ) {
		// multiplication check
		m_nOperatorType = OP_MUL;
	} else
	if ( value.startsWith("/") ) {
		// division check
		m_nOperatorType = OP_DIV;
	} else
	if ( value.startsWith("+") ) {
		// addition check
		m_nOperatorType = OP_ADD;
	} else
	if ( value.startsWith("-") ) {
		// subtraction check
		m_nOperatorType = OP_SUB;
	} 
	if ( value.startsWith("%") || value.startsWith("mod") ) {
		// division modulo check
		m_nOperatorType = OP_MOD;
	} else
	if ( value.startsWith("min") ) {
		// minimum check
		m_nOperatorType = OP_MIN;
	} else
	if ( value.startsWith("max") ) {
		// maximum check
		m_nOperatorType = OP_MAX;
	} else
	if ( value.startsWith("=") ) {
		// check for operand =
		m_nOperatorType = OP_EQUAL;
	} else
	if ( value.startsWith("<>") ) {
		// check for operand <>
		m_nOperatorType = OP_NOTEQUAL;
	} else
	if ( value.startsWith(">=") ) {
		// check for operand >=
		m_nOperatorType = OP_GE;
	} else
	if ( value.startsWith("<=") ) {
		// check for operand <=
		m_nOperatorType = OP_LE;
	} else  
	if ( value.startsWith(">") ) {
		// check for operand >
		m_nOperatorType = OP_GT;
	} else
	if ( value.startsWith("<") ) {
		// check for operand <
		m_nOperatorType = OP_LT;
	} else 
	if ( value.startsWith("sel") ) {
		// check for operand sel
		m_nOperatorType = OP_SEL;
	} else
	if ( value.startsWith("abs") ) {
		// check for operand abs
		m_nOperatorType = OP_ABS;
	}
}

/** Figures out the number of operands needed for an operator. Most operators
have two operands like binary Operators. Some are unary like sin. Some have three operands
like sel. */

private void setNumberOfOperands() {
	if ( m_nOperatorType == OP_SIN ||
		 m_nOperatorType == OP_COS ||
		 m_nOperatorType == OP_TAN ||
		 m_nOperatorType == OP_NOT ||
		 m_nOperatorType == OP_ABS) {
		m_nNumberOfOperands = 1;
	} else if ( m_nOperatorType == OP_SEL) {
		m_nNumberOfOperands = 3;
	} else
	if (m_nOperatorType == OP_AND || m_nOperatorType == OP_OR) {
		// The count is the text between the parentheses, e.g. "and(3)" gives 3. Without both
		// parentheses substring throws, and a non-numeric count throws NumberFormatException, so
		// the constructor fails.
		String stOperands = value.substring(value.indexOf("(")+1, value.indexOf(")")); 
		m_nNumberOfOperands = (new Integer(stOperands)).intValue();
	} else {
		m_nNumberOfOperands = 2;
	}
}

// Public Methods

/** @return the type of this ExpressionType object. This method always returns
\"1\" indicating an operator.
*/

@Override
public int getType() {
	return 1;
}

/** Implementation of the getValue() method from the superclass ExpressionType.
Returns always null for an Operator object.
@return null
 */
 
@Override
public Object getValue() {
	return null;
}


@Override
public Object getValue(boolean bUseFormattedTimes) {
	return null;
}

/** @return null, because an operator always returns null.
*/

@Override
public Number getNumberValue() {
	return null;
}


}

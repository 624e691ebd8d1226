package renvaza.expression;

import java.util.Hashtable;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.visual.VisualElem;
import renvaza.visual.VisualGroup;
import renvaza.visual.VisualReference;

/** Objects of this class represent a placeholder in an arithmetic expression. A placeholder is
a variable that is replaced by another string. The replacement is usually a variable in your
automation system. Placeholders and variables look identical. 2 $'s enclose a placeholder 
name: $ph$. 
*/

public class Placeholder extends Variable {

// Attributes

private boolean replaced; // indicates already replaced Placeholders
/**
 * Holds the text after replacement. It is meaningful only once replaced is true.
 */
private String replacedString; // replaced string
private VisualElem visualElem;
private boolean m_bToLowerCase = true;

// Constructors

/** Constructor
@param name name of the placeholder
@param elem VisualElem object the placeholder belongs to
*/

public Placeholder (String name, VisualElem elem) {
	super (name);
	replaced = false;
	replacedString = "";
	visualElem = elem; 
}

public Placeholder (String name, VisualElem elem, boolean bToLowerCase) {
	super (name, bToLowerCase);
	m_bToLowerCase = bToLowerCase;
	replaced = false;
	replacedString = "";
	visualElem = elem; 
}

// Public Methods


@Override
public Object clone(VisualElem ve) {
	// The copy is bound to ve, so it resolves against the enclosing references of the new element,
	// and it starts unreplaced.
	return new Placeholder(value, ve, m_bToLowerCase);
}

/** @return the type of this ExpressionType object. This method always returns
\"3\" indicating a placeholder. */

@Override
public int getType() {
	return 3;
}

/** Implementation of the getValue() method from the superclass ExpressionType.
Before the value of the placeholder is accessed it has to be replaced. If it has not been 
replaced yet the replacePlaceholder is called first.
The method attempts to read the variable the placeholder is replaced with. If 
that variable does not exist, it is checked, if the replaced string 
is a boolean or a number. In that case the according object is 
returned.

@return the object which represents the current value of the placeholder, null if 
neither a variable nor a constant value is found

*/

@Override
public Object getValue() {
	if ( ! replaced )
		replacePlaceholder(null);
	// Replacement runs only once, and later calls reuse replacedString. An online variable of that
	// name takes precedence over reading the text as a literal: "1.5" gives a Double, "42" a Long,
	// anything else null.
	VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(replacedString);
	if ( varLoc == null ) {
		// check if it is a number
		try  {
			if ( replacedString.equals("true") )
				return new Boolean(true);
			else if ( replacedString.equals("false") )
				return new Boolean(false);
			else if (replacedString.indexOf(".") > 0)
				return new Double(replacedString);
			else 
				return new Long(replacedString);
		} catch (Exception ex) {
			return null;
		}
	}
	return varLoc.getValueAsObject();

}


@Override
public Object getValue(boolean bUseFormattedTimes) {
	if ( ! replaced )
		replacePlaceholder(null);
	VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(replacedString);
	if ( varLoc == null ) {
		// check if it is a number
		try  {
			if ( replacedString.equals("true") )
				return new Boolean(true);
			else if ( replacedString.equals("false") )
				return new Boolean(false);
			else if (replacedString.indexOf(".") > 0)
				return new Double(replacedString);
			else 
				return new Long(replacedString);
		} catch (Exception ex) {
			return null;
		}
	}
	return varLoc.getValueAsObject(bUseFormattedTimes);
}


/** Implementation of the getNumberValue() method from the superclass ExpressionType.
Get the numerical value of the variable.

@return the value of the current variable; null, if the variable cannot be accessed.

*/

@Override
public Number getNumberValue() {
	if ( ! replaced )
		replacePlaceholder(null);
	VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(replacedString);
	if ( varLoc == null ) {
		// check if it is a number
		try  {
			// Unlike getValue, "true" and "false" are not accepted here and give null.
			if (replacedString.indexOf(".") > 0)
				return new Double(replacedString);
			else
				return new Long(replacedString);
		} catch (Exception ex) {
			return null;
		}
	}
	return varLoc.getValueAsNumberObject();
}

/** @return the replaced string. 
*/

@Override
public String getVariable() {
	if ( ! replaced )
		replacePlaceholder(null);
	return replacedString;
}



public boolean getToLowerCase() {
	return m_bToLowerCase;
}


/** Replaces the placeholder with its value. The value is taken from htPlaceholders or,
if htPlaceholders is null, from the enclosing visual references. If a placeholder uses 
another placeholder, it has to be replaced as well. In order to avoid endless recursions 
the total number of replacements is limited to 10. Example:\n
Placeholder1=\"$SUBPLACEHOLDER1$ + eee + rrr\"\n
SUBPLACEHOLDER1=\"$SUBPLACEHOLDER2$ + dddd\"\n
SUBPLACEHOLDER2=\"var1 + 5\"\n
Here $SUBPLACEHOLDER1$ is replaced first, the resulting $SUBPLACEHOLDER2$ in the next pass. 

@param htPlaceholders a hash table with all available placeholders, or null

*/

public void replacePlaceholder(Hashtable htPlaceholders) {
	int nLevel = 0;
	int nPass = 0;
	int posFirst; 
	int posSecond;
	replacedString = value;
	do {
		String tmp = replacedString;
		replacedString = "";
		// nLevel is not reset, so the limit of 10 applies to all passes together
		for (; nLevel < 10; nLevel++) {
			// Each iteration substitutes one $name$ pair: "a$x$b" with x = 1 becomes "a1b". A
			// single unmatched $ is kept as plain text.
			posFirst = tmp.indexOf("$");
			posSecond = tmp.indexOf("$",posFirst+1); 
			if (posFirst < 0 || posSecond < 0) {
				break;
			}
			if (posFirst > 0 ) {
				replacedString += tmp.substring(0,posFirst);
			}
			// actual true placeholder (value between the 2 $)
			String placeholder = tmp.substring(posFirst+1,posSecond);
			// value of the true placeholder
			String replacement = "";
			if (htPlaceholders==null) {
				Object parent;
				parent = visualElem.getMyList().getOwner();
				replacement = doReplacing(placeholder, parent, nPass);
			}
			else {
				// Keys are looked up in lower case. A missing key, or a null from doReplacing,
				// appends the text "null".
				replacement = (String)htPlaceholders.get(placeholder.toLowerCase());
			}
			replacedString += replacement;
			tmp = tmp.substring(posSecond+1,tmp.length());
		}
		if (tmp.length() > 0) {
			replacedString += tmp;
		}
		// Another pass is needed when a replacement itself contained a $name$ pair.
		posFirst = replacedString.indexOf("$");
		posSecond = replacedString.indexOf("$", posFirst+1); 
		nPass++;
	} while (nLevel < 10 && posFirst >= 0 && posSecond >= 0);
	// A leading dot is removed, e.g. ".var1" becomes "var1".
	if (replacedString.startsWith(".") ) {
		replacedString = replacedString.substring(1);
	}
	replaced = true;
}

/**
 * Walks up through the owners. Groups are passed through with the same nLevel, references supply
 * entries, and any other owner ends the search with null. While nLevel is above 0, a non-null
 * entry of an outer reference overrides the inner one, so a placeholder found in pass n is
 * resolved up to n references further out. At nLevel 0 the outer level is consulted only when the
 * entry is missing.
 */
protected String doReplacing(String placeholder, Object parent, int nLevel) {
	String replacement = null;
	Object parent2;
	if (parent instanceof VisualReference) {
		replacement = ((VisualReference) parent).getPlaceholderEntry(placeholder);
		if (replacement == null || nLevel > 0) {
			String replacementNextLevel = doReplacing(placeholder, ((VisualReference) parent).getMyList().getOwner(), nLevel-1);
			if(replacementNextLevel != null) {
				replacement = replacementNextLevel;
			}
			
		}
	} else {
		if (parent instanceof VisualGroup) {
			parent2 = ((VisualGroup) parent).getMyList().getOwner();
			replacement = doReplacing(placeholder, parent2, nLevel);
		} else {
			return null;
		}
	}
	return replacement;
}

}

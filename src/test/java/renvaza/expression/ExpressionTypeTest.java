package renvaza.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class ExpressionTypeTest
{
	/** Postfix tokens: numbers and true/false are constants, the rest operators. */
	private static Object eval(String... tokens)
	{
		Vector v = new Vector();
		for (String st : tokens)
			v.addElement(Character.isDigit(st.charAt(0)) || st.equals("true") || st.equals("false") ? new Constant(st) : new Operator(st));
		ExpressionType et = ExpressionType.evaluate(v);
		return (et == null) ? null : et.getValue();
	}

	@Test
	public void operandOrderAndOperandCounts()
	{
		// the first pushed operand is the left one
		assertEquals(4.0, eval("7", "3", "-"));
		assertEquals(4.0, eval("8", "2", "/"));
		assertEquals(Boolean.TRUE, eval("8", "2", ">"));
		// sel(condition, value if false, value if true)
		assertEquals(10L, eval("false", "10", "20", "sel"));
		assertEquals(20L, eval("true", "10", "20", "sel"));
		// and(n) takes n operands: booleans logically, numbers bitwise (true if > 0)
		assertEquals(Boolean.FALSE, eval("false", "true", "true", "and(3)"));
		assertEquals(Boolean.TRUE, eval("true", "true", "true", "and(3)"));
		assertEquals(Boolean.TRUE, eval("6", "3", "and(2)"));
		assertEquals(Boolean.FALSE, eval("4", "2", "and(2)"));
		assertEquals(Boolean.TRUE, eval("0", "4", "or(2)"));
		// nested: 1 - (2 - (3 - 4)), (2 + 3) * 4 = 20, and results feeding comparisons and sel
		assertEquals(-2.0, eval("1", "2", "3", "4", "-", "-", "-"));
		assertEquals(Boolean.TRUE, eval("2", "3", "+", "4", "*", "20", "="));
		assertEquals(3.0, eval("5", "1", ">", "2", "3", "and(2)", "and(2)", "9", "9", "3", "-", "2", "/", "sel"));
		assertNull(eval());
		// NOT of a number gives "0", not the 7 that stands in the first slot
		assertEquals(7.0, eval("7", "1", "not", "+"));
	}
}

/*
 * Loads the "expressions" visu and checks that element texts follow PLC variables written through
 * StandIn. Element 0 shows a sel expression over ex_a and ex_b, and element 1 shows the array
 * element picked by idx.
 */
package renvaza.expression;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.StandIn;
import renvaza.visual.VisualElem;

/** The sample visu "expressions" against the stand-in. */
public class ExpressionVisuTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram("UPDATETIME=100");
		renvaZa.loadVisualisation("expressions", null, null, renvaZa, false, "");
	}

	private static void expectText(int nElem, String stText)
	{
		VisualElem ve = (VisualElem)renvaZa.getVisualList().getElements().elementAt(nElem);
		// The waitFor result is ignored on purpose: assertEquals then reports the expected and the
		// shown text when they differ.
		StandIn.waitFor(() -> stText.equals(ve.getDisplayText()), 5000);
		assertEquals(stText, ve.getDisplayText());
	}

	@Test
	public void valueComputedFromTwoVariables() throws Exception
	{
		// sel(ex_a > 10 and ex_b < 100, (ex_a - ex_b) / 2, ex_a * 3 + ex_b)
		expectText(0, "Result: 64.0");
		s.write("ex_a", "5");
		expectText(0, "Result: 0.5");
		s.write("ex_a", "30");
		s.write("ex_b", "200");
		// 30 > 10 holds but 200 < 100 does not, so sel picks (30 - 200) / 2 = -85.0.
		expectText(0, "Result: -85.0");
	}

	@Test
	public void arrayElementFollowsIndexVariable() throws Exception
	{
		expectText(1, "arr[idx]: 20");
		s.write("idx", "3");
		expectText(1, "arr[idx]: 40");
		// the element selected now is monitored
		s.write("arr[3]", "41");
		expectText(1, "arr[idx]: 41");
	}
}

/*
 * Loads the "references" visu and checks that each VisualReference shows values through its own
 * placeholders, including a reference nested in a group. ref(n) casts the n-th top-level element,
 * and first() takes the first element of any list. expectText waits up to five seconds and then
 * asserts, so a timeout fails with the text actually shown.
 */
package renvaza.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Point;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.StandIn;
import renvaza.VisualList;

/** The sample visu "references": template twice, and template in a group of refgroup. */
public class VisualReferenceTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram("UPDATETIME=100");
		renvaZa.loadVisualisation("references", null, null, renvaZa, false, "");
	}

	private static VisualElem first(VisualList list)
	{
		return (VisualElem)list.getElements().elementAt(0);
	}

	private static VisualReference ref(int n)
	{
		return (VisualReference)renvaZa.getVisualList().getElements().elementAt(n);
	}

	private static void expectText(VisualElem ve, String stText)
	{
		StandIn.waitFor(() -> stText.equals(ve.getDisplayText()), 5000);
		assertEquals(stText, ve.getDisplayText());
	}

	@Test
	public void eachReferenceShowsItsOwnVariables() throws Exception
	{
		VisualElem ve1 = first(ref(0).getVisualList());
		VisualElem ve2 = first(ref(1).getVisualList());
		expectText(ve1, "Motor: 11");
		expectText(ve2, "Motor: 22");
		s.write("motor2", "23");
		expectText(ve2, "Motor: 23");
		// Writing motor2 left the first reference's text unchanged, so the two references do not
		// share values.
		assertEquals("Motor: 11", ve1.getDisplayText());
		// the placeholder of the action, and the input passed on to the referenced element
		assertEquals("motor2", ve2.getActionList().getAction(0).getVariable());
		// A point inside the second reference yields the referenced element itself as the input
		// element.
		assertSame(ve2, ref(1).getInputElement(new Point(120, 100)));
	}

	@Test
	public void placeholderOfOuterReferenceResolvesThroughGroup() throws Exception
	{
		VisualGroup group = (VisualGroup)first(ref(2).getVisualList());
		VisualReference inner = (VisualReference)first(group.m_vlChildren);
		expectText(first(inner.getVisualList()), "Motor: 33");
		// $unit$$motor$ in one pass: both from the nearest reference, so motor1
		VisualReference pair = (VisualReference)ref(2).getVisualList().getElements().elementAt(1);
		expectText(first(pair.getVisualList()), "Motor: 11");
	}
}

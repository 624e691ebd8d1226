package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renvaza.visual.VisualElem;

/**
 * The core jobs from the program's start: the start visu with the PLC's values, monitoring,
 * writing through the numpad, and switching visus.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RenvaZaTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram("UPDATETIME=100", "USECURRENTVISU=true");
	}

	@AfterClass
	public static void stop()
	{
		s.stop();
	}

	private static VisualElem elem(int i)
	{
		return (VisualElem)renvaZa.getVisualList().getElements().elementAt(i);
	}

	private static void click(int x, int y)
	{
		renvaZa.mouseInput(new Point(x, y), true);
		renvaZa.mouseInput(new Point(x, y), false);
	}

	static Vector components(Container c, Class cls)
	{
		Vector v = new Vector();
		for (Component comp : c.getComponents())
		{
			if (cls.isInstance(comp))
				v.addElement(comp);
			if (comp instanceof Container)
				v.addAll(components((Container)comp, cls));
		}
		return v;
	}

	static void press(Container c, String stLabel)
	{
		for (Object o : components(c, Button.class))
		{
			Button b = (Button)o;
			if (b.getLabel().equals(stLabel))
				b.getActionListeners()[0].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, stLabel));
		}
	}

	@Test
	public void a_startShowsStartVisuWithValues() throws Exception
	{
		assertEquals("main", renvaZa.getVisualList().getName());
		assertTrue(StandIn.waitFor(() -> elem(0).getDisplayText().equals("Counter: 5"), 3000));
	}

	@Test
	public void b_monitoringShowsChangedValues() throws Exception
	{
		s.write("counter", "42");
		s.write("switch", "true");
		assertTrue(StandIn.waitFor(() -> elem(0).getDisplayText().equals("Counter: 42"), 2000));
		assertTrue(StandIn.waitFor(() -> Boolean.TRUE.equals(elem(1).getExpressionValue("color-change")), 2000));
	}

	@Test
	public void c_numpadWritesOnlyWithinMinMax() throws Exception
	{
		renvaZa.mouseInput(new Point(30, 110), true);
		renvaZa.mouseInput(new Point(30, 110), false);
		assertEquals(1, renvaZa.getPanelType());
		Container panel = (Container)renvaZa.getComponent(0);
		TextField tf = (TextField)components(panel, TextField.class).elementAt(0);
		tf.setText("150");
		press(panel, "Ok");
		assertEquals(1, renvaZa.getPanelType());
		boolean bMessage = false;
		for (Object o : components(panel, Label.class))
			bMessage |= ((Label)o).getText().indexOf("maximum") >= 0;
		assertTrue(bMessage);
		assertEquals("50", s.read("setpoint"));

		tf.setText("77");
		press(panel, "Ok");
		assertEquals(-1, renvaZa.getPanelType());
		assertEquals("77", s.read("setpoint"));
		assertTrue(StandIn.waitFor(() -> elem(2).getDisplayText().equals("Setpoint: 77"), 2000));
	}

	@Test
	public void d_zoomAndCurrentVisuSwitchTheVisu() throws Exception
	{
		click(270, 30);
		assertEquals("second", renvaZa.getVisualList().getName());
		assertTrue(StandIn.waitFor(() -> { try { return "SECOND".equals(s.read("CurrentVisu")); } catch (Exception e) { return false; } }, 2000));

		s.write("CurrentVisu", "main");
		assertTrue(StandIn.waitFor(() -> "main".equals(renvaZa.getVisualList().getName()), 5000));

		renvaZa.loadVisualisation("nosuchvisu", null, null, renvaZa, false, "");
		assertEquals("main", renvaZa.getVisualList().getName());
		assertEquals("The visualisation was not found on the PLC.", renvaZa.m_lStatus.getText());
	}
}

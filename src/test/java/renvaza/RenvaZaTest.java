/*
 * Starts one program against a StandIn PLC server and checks, in name order, what a user sees from
 * the start. It shows the "main" visu with the PLC's values, follows changed values, refuses
 * numpad input above the maximum, switches visus, and keeps the number of monitoring timers steady
 * after a held-up request. The tests share the static server and program, so each starts from what
 * the one before left: c_ expects setpoint still at 50, and d_ expects "main" to be shown.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Label;
import java.awt.Point;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renvaza.communication.OnlineLayer;
import renvaza.util.BasicPanel;
import renvaza.util.MyTimer;
import renvaza.visual.VisualElem;

/**
 * The core of the program from its start: the start visu with the PLC's values, monitoring,
 * writing through the numpad, and switching visus.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RenvaZaTest
{
	/**
	 * Shared by every test and set once in start, so the server and program live for the whole
	 * class.
	 */
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		// d_ switches the visu through the PLC's CurrentVisu variable, which relies on
		// USECURRENTVISU being on here.
		renvaZa = s.startProgram("UPDATETIME=100", "USECURRENTVISU=true");
	}

	private static VisualElem elem(int i)
	{
		// Elements are addressed by their position in the shown visu: in "main", 0 is the counter
		// text, 1 the element with the switch's color change and 2 the setpoint text.
		return (VisualElem)renvaZa.getVisualList().getElements().elementAt(i);
	}

	/**
	 * A press followed by a release makes one click; this calls mouseInput directly, not through
	 * the event queue as PanelDriver does.
	 */
	private static void click(int x, int y)
	{
		renvaZa.mouseInput(new Point(x, y), true);
		renvaZa.mouseInput(new Point(x, y), false);
	}

	@Test
	public void a_startShowsStartVisuWithValues() throws Exception
	{
		assertEquals("main", renvaZa.getVisualList().getName());
		// The value only arrives with monitoring, so the text is polled for up to 3 s instead of
		// checked once.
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
		// The element at this point opens the numpad dialog, not an inline field.
		renvaZa.mouseInput(new Point(30, 110), true);
		renvaZa.mouseInput(new Point(30, 110), false);
		assertEquals(BasicPanel.NUMPAD, renvaZa.getPanelType());
		Container panel = PanelDriver.shown(renvaZa);
		// 150 is above the maximum: the dialog stays open, one of its labels names the maximum,
		// and the PLC keeps its 50.
		PanelDriver.enter(panel, "150");
		assertEquals(BasicPanel.NUMPAD, renvaZa.getPanelType());
		boolean bMessage = false;
		for (Label l : PanelDriver.find(panel, Label.class))
			bMessage |= l.getText().indexOf("maximum") >= 0;
		assertTrue(bMessage);
		assertEquals("50", s.read("setpoint"));

		PanelDriver.enter(panel, "77");
		// A panel type of -1 means no dialog is shown.
		assertEquals(-1, renvaZa.getPanelType());
		assertEquals("77", s.read("setpoint"));
		assertTrue(StandIn.waitFor(() -> elem(2).getDisplayText().equals("Setpoint: 77"), 2000));
	}

	@Test
	public void d_zoomAndCurrentVisuSwitchTheVisu() throws Exception
	{
		// The press at this point switches to "second", and the program writes that name, in upper
		// case, to CurrentVisu.
		click(270, 30);
		assertEquals("second", renvaZa.getVisualList().getName());
		assertTrue(s.holds("CurrentVisu", "SECOND"));

		s.write("CurrentVisu", "main");
		assertTrue(StandIn.waitFor(() -> "main".equals(renvaZa.getVisualList().getName()), 5000));

		// An unknown visu leaves "main" shown and only sets the status text.
		renvaZa.loadVisualisation("nosuchvisu", null, null, renvaZa, false, "");
		assertEquals("main", renvaZa.getVisualList().getName());
		assertEquals("The visualisation was not found on the PLC.", renvaZa.m_lStatus.getText());
	}

	private static long timers()
	{
		// Counts the live threads that are MyTimer instances.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof MyTimer).count();
	}

	@Test
	public void e_heldUpRequestLeavesOneMonitoringTimer() throws Exception
	{
		long n = timers();
		// the stand-in answers nothing for over 5 s: the watchdog starts a new monitoring timer,
		// and the old one ends once its request is answered
		s.pause(true);
		// The finally resumes the server even if the sleep is interrupted; a server left stopped
		// would hold up every later request.
		try
		{
			Thread.sleep(7500);
		}
		finally
		{
			s.pause(false);
		}
		// Gives the old timer time to get its answer and end before the count is compared.
		Thread.sleep(1000);
		assertEquals(n, timers());
	}
}

package renvaza.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.PanelDriver;
import renvaza.RenvaZa;
import renvaza.StandIn;
import renvaza.util.BasicPanel;
import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.ExpressionAlarm;
import renvaza.visual.database.Database;

/** The alarm table of alarms.xml against the stand-in's alm_temp (HI limit 50). */
public class VisualAlarmTableTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;
	private static VisualAlarmTable table;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
		renvaZa.loadVisualisation("alarms", null, null, renvaZa, false, "");
		table = (VisualAlarmTable)renvaZa.getVisualList().getElements().elementAt(0);
	}

	private static boolean shows(String stState)
	{
		return StandIn.waitFor(() -> table.getAlarms().size() == 1 && ((Alarm)table.getAlarms().elementAt(0)).getStateText().equals(stState), 5000);
	}

	/** The colour of the first row as the table paints it. */
	private static Color rowColor()
	{
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		table.paint(img.getGraphics());
		return new Color(img.getRGB(230, 20 + 18 + 3));
	}

	/** A click on the first row. */
	private static void clickRow()
	{
		renvaZa.dispatchEvent(new MouseEvent(renvaZa, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 300, 20 + 18 + 5, 1, false, MouseEvent.BUTTON1));
		renvaZa.dispatchEvent(new MouseEvent(renvaZa, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 300, 20 + 18 + 5, 1, false, MouseEvent.BUTTON1));
	}

	/** The message box of the group's message action, closed by its Ok button. */
	private static void closeMessage() throws Exception
	{
		assertTrue(StandIn.waitFor(() -> renvaZa.getPanelType() == BasicPanel.MB_OK, 5000));
		Container panel = PanelDriver.shown(renvaZa);
		assertEquals("New boiler alarm", PanelDriver.find(panel, Label.class).elementAt(0).getText());
		PanelDriver.click(panel, "Ok");
	}

	@Test
	public void alarmEntersIsAcknowledgedAndLeaves() throws Exception
	{
		// the group's variables are monitored, also those the visu does not show
		assertTrue(StandIn.waitFor(() -> "20".equals(RenvaZa.getOnlineLayer().getVarLocation("alm_temp").getValue())
		                                 && "50".equals(RenvaZa.getAlarmConfig().getVarLocation("alm_level").getValue()), 5000));
		assertEquals(0, table.getAlarms().size());

		// over the limit: INTO in the class colours, the message action's box; a click acknowledges
		s.write("alm_temp", "60");
		assertTrue(shows("INTO"));
		assertEquals(Color.red, rowColor());
		closeMessage();
		clickRow();
		assertTrue(shows("ACK"));
		assertEquals(Color.yellow, rowColor());
		// acknowledged and back under the limit: it leaves the table
		s.write("alm_temp", "20");
		assertTrue(StandIn.waitFor(() -> table.getAlarms().size() == 0, 5000));

		// back under the limit before the acknowledgement: OUTOF until a click
		s.write("alm_temp", "60");
		assertTrue(shows("INTO"));
		closeMessage();
		s.write("alm_temp", "20");
		assertTrue(shows("OUTOF"));
		assertEquals(Color.green, rowColor());
		clickRow();
		assertTrue(StandIn.waitFor(() -> table.getAlarms().size() == 0, 5000));

		// the events are kept; a stored record reads back into an alarm
		Database db = table.getAlarmGroup().getDatabase();
		assertEquals(6, db.getCount());
		ExpressionAlarm a = new ExpressionAlarm();
		a.parseStoredString(db.getRecord(0));
		assertEquals("INTO", a.getStateText());
		assertEquals(Alarm.AT_HI, a.getAlarmType());
		assertEquals(60.0, a.getExpressionValue(Alarm.AE_EXPRESSION), 0);
		assertEquals(50.0, a.getExpressionValue(Alarm.AE_LIMIT), 0);
		assertEquals(2.0, a.getExpressionValue(Alarm.AE_DEADBAND), 0);
		assertEquals("Error", a.getAlarmClass().getName());
		assertEquals(1, a.getPriority());
		assertEquals("Boiler temperature high", a.getMessage());

		// in another visu the alarm keeps its state and follows the PLC's value
		s.write("alm_temp", "60");
		assertTrue(shows("INTO"));
		closeMessage();
		renvaZa.loadVisualisation("main", null, null, renvaZa, false, "");
		Thread.sleep(1000);
		assertEquals(7, db.getCount());
		s.write("alm_temp", "20");
		assertTrue(StandIn.waitFor(() -> db.getCount() == 8, 5000));
		renvaZa.loadVisualisation("alarms", null, null, renvaZa, false, "");
		assertTrue(shows("OUTOF"));
	}
}

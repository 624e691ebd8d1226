package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.BasicPanel;
import renvaza.util.TypeTextField;

/** Job 4: the inputs of stubs/www/input.xml write the stand-in's variables. */
public class InputTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
		renvaZa.loadVisualisation("input", null, null, renvaZa, false, "");
		assertTrue(StandIn.waitFor(() -> RenvaZa.getOnlineLayer().getVarLocation("in_time").getType() == 7, 5000));
	}

	private static void press(int x, int y, boolean bPressed) throws Exception
	{
		EventQueue.invokeAndWait(() -> renvaZa.mouseInput(new Point(x, y), bPressed));
	}

	/** Opens the inline field of the element at y, types st and Enter; returns the field. */
	private static TypeTextField type(int y, String st) throws Exception
	{
		press(30, y, true);
		press(30, y, false);
		TypeTextField tf = PanelDriver.find(renvaZa, TypeTextField.class).firstElement();
		EventQueue.invokeAndWait(() -> {
			tf.setText(st);
			tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		return tf;
	}

	@Test
	public void toggleAndTapWriteBooleans() throws Exception
	{
		press(30, 25, true);
		press(30, 25, false);
		assertTrue(s.holds("in_toggle", "true"));
		// the next toggle starts from the value the program holds
		assertTrue(StandIn.waitFor(() -> RenvaZa.getOnlineLayer().getVarLocation("in_toggle").getValueAsNumberObject().intValue() == 1, 3000));
		press(30, 25, true);
		press(30, 25, false);
		assertTrue(s.holds("in_toggle", "false"));
		press(30, 65, true);
		assertTrue(s.holds("in_tap", "true"));
		press(30, 65, false);
		assertTrue(s.holds("in_tap", "false"));
	}

	@Test
	public void inlineFieldConvertsByType() throws Exception
	{
		type(145, "123");
		assertTrue(s.holds("in_int", "123"));
		type(185, "green");
		assertTrue(s.holds("in_enum", "1"));
		type(225, "T#1m30s");
		assertTrue(s.holds("in_time", "90000"));
		type(265, "D#2024-05-01");
		assertTrue(s.holds("in_date", "1714521600"));
		type(305, "a$Nb");
		assertTrue(s.holds("in_text", "a\nb"));
		assertEquals(0, PanelDriver.find(renvaZa, TypeTextField.class).size());

		// out of range and no number: refused, the field stays open, nothing written
		TypeTextField tf = type(145, "5000");
		tf.setText("abc");
		EventQueue.invokeAndWait(() -> tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertEquals(tf, PanelDriver.find(renvaZa, TypeTextField.class).firstElement());
		EventQueue.invokeAndWait(() -> tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char)27)));
		assertEquals(0, PanelDriver.find(renvaZa, TypeTextField.class).size());
		Thread.sleep(300);
		assertEquals("123", s.read("in_int"));
	}

	@Test
	public void keypadWritesElementsVariable() throws Exception
	{
		press(30, 345, true);
		press(30, 345, false);
		assertEquals(BasicPanel.KEYPAD, renvaZa.getPanelType());
		Container keypad = PanelDriver.shown(renvaZa);
		PanelDriver.click(keypad, "CLEAR");
		PanelDriver.click(keypad, "SHIFT");
		PanelDriver.click(keypad, "H");
		PanelDriver.click(keypad, "SHIFT");
		PanelDriver.click(keypad, "i");
		PanelDriver.click(keypad, "OK");
		assertTrue(s.holds("in_text", "Hi"));
		assertEquals(-1, renvaZa.getPanelType());
	}
}

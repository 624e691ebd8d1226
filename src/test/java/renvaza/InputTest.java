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

/** The inputs of stubs/www/input.xml write the stand-in's variables. */
public class InputTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		// the inline field takes IEC texts and, with the time format, formatted ones
		renvaZa = s.startProgram("USETIMEFORMAT=true");
		renvaZa.loadVisualisation("input", null, null, renvaZa, false, "");
		// Waits until in_time reports type 7, the type the time inputs below are converted by.
		assertTrue(StandIn.waitFor(() -> RenvaZa.getOnlineLayer().getVarLocation("in_time").getType() == 7, 5000));
	}

	private static void press(int x, int y, boolean bPressed) throws Exception
	{
		EventQueue.invokeAndWait(() -> renvaZa.mouseInput(new Point(x, y), bPressed));
	}

	@Test
	public void toggleAndTapWriteBooleans() throws Exception
	{
		press(30, 25, true);
		press(30, 25, false);
		// The first click writes true to the toggle.
		assertTrue(s.holds("in_toggle", "true"));
		// the next toggle starts from the value the program holds
		assertTrue(StandIn.waitFor(() -> RenvaZa.getOnlineLayer().getVarLocation("in_toggle").getValueAsNumberObject().intValue() == 1, 3000));
		press(30, 25, true);
		press(30, 25, false);
		assertTrue(s.holds("in_toggle", "false"));
		// The tap element writes true on press and false on release.
		press(30, 65, true);
		assertTrue(s.holds("in_tap", "true"));
		press(30, 65, false);
		assertTrue(s.holds("in_tap", "false"));
	}

	@Test
	public void inlineFieldConvertsByType() throws Exception
	{
		// Each y is an inline field's row; the text goes through the variable's type: an enum name
		// to its index, T#1m30s to 90000 ms, a date to seconds, and in text $N to a newline and $$
		// to a dollar.
		PanelDriver.type(renvaZa, 145, "123");
		assertTrue(s.holds("in_int", "123"));
		PanelDriver.type(renvaZa, 185, "green");
		assertTrue(s.holds("in_enum", "1"));
		PanelDriver.type(renvaZa, 225, "T#1m30s");
		assertTrue(s.holds("in_time", "90000"));
		PanelDriver.type(renvaZa, 265, "D#2024-05-01");
		assertTrue(s.holds("in_date", "1714521600"));
		PanelDriver.type(renvaZa, 305, "a$Nb");
		assertTrue(s.holds("in_text", "a\nb"));
		PanelDriver.type(renvaZa, 305, "a$$Nb");
		assertTrue(s.holds("in_text", "a$Nb"));
		// Each accepted entry closes its field, so none is left open.
		assertEquals(0, PanelDriver.find(renvaZa, TypeTextField.class).size());

		// out of range and no number: refused, the field stays open, nothing written
		TypeTextField tf = PanelDriver.type(renvaZa, 145, "5000");
		// 5000 and then abc are both refused and the field stays open; Escape closes it without
		// writing.
		PanelDriver.enter(tf, "abc");
		assertEquals(tf, PanelDriver.find(renvaZa, TypeTextField.class).firstElement());
		EventQueue.invokeAndWait(() -> tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char)27)));
		assertEquals(0, PanelDriver.find(renvaZa, TypeTextField.class).size());
		Thread.sleep(300);
		assertEquals("123", s.read("in_int"));

		// closing the field converts and writes formatted text as Enter does
		TypeTextField tfDate = PanelDriver.type(renvaZa, 265, "x");
		// close() runs on the event thread; the formatted text is one day past the earlier date,
		// so 1714521600 + 86400 = 1714608000.
		EventQueue.invokeAndWait(() -> {
			tfDate.setText("2024-05-02");
			tfDate.close();
		});
		assertTrue(s.holds("in_date", "1714608000"));
	}

	@Test
	public void fullFieldCutsOnlyForCharacterKeys() throws Exception
	{
		// the program opens its field unlimited, so the limited one is made here
		TypeTextField tf = new TypeTextField("12345678", 8, true, renvaZa, "in_text", "", "", RenvaZa.getOnlineLayer().getVarLocation("in_text"), false);
		// On the full field, shift and delete leave all eight characters, while a character key
		// cuts the last one.
		EventQueue.invokeAndWait(() -> {
			tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
			tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, (char)127));
		});
		assertEquals("12345678", tf.getText());
		EventQueue.invokeAndWait(() -> tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x')));
		assertEquals("1234567", tf.getText());
	}

	@Test
	public void keypadWritesElementsVariable() throws Exception
	{
		// The keypad element opens the keypad panel; SHIFT toggles case, so H is upper and i,
		// after the second SHIFT, is lower.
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
		// OK writes the text and closes the panel, which leaves the panel type at -1.
		assertEquals(-1, renvaZa.getPanelType());
	}
}

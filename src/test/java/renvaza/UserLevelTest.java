/*
 * Opens the user level and password dialogs of input.xml by pressing elements in the column at x
 * 270, fills them, and checks what the PLC holds afterwards. With KEYPADINDIALOGS, a click on a
 * dialog's text field opens the keypad dialog; its buttons fill that field, and its OK returns to
 * the first dialog. A wrong password ends in an OK message box, whose first label is compared
 * before the box is closed. The two tests share one program and server: changeUserLevelWithKeypad
 * leaves the level at 1, and changePassword sets level 2's password.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.BasicPanel;

/**
 * User level and password dialogs of input.xml against the PLC's passwords (level 1 held
 * DES-encrypted: "OPER1"); with KEYPADINDIALOGS the keypad fills their text fields.
 */
public class UserLevelTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram("KEYPADINDIALOGS=true");
		// Shows input.xml in place of the start visu, so the presses below hit its elements.
		renvaZa.loadVisualisation("input", null, null, renvaZa, false, "");
	}

	/** Presses the element at y of the command column and returns the dialog it opens. */
	private static Container open(int y) throws Exception
	{
		// Press and release run in one event-queue task, so the dialog is open before shown reads
		// it.
		EventQueue.invokeAndWait(() -> {
			renvaZa.mouseInput(new Point(270, y), true);
			renvaZa.mouseInput(new Point(270, y), false);
		});
		return PanelDriver.shown(renvaZa);
	}

	/** Sets the level and the texts of the dialog's fields and presses OK. */
	private static void confirm(Container panel, int nLevel, String... astTexts) throws Exception
	{
		// Fields are taken in the order they were added, which is the order of astTexts.
		Vector<TextField> vFields = PanelDriver.find(panel, TextField.class);
		EventQueue.invokeAndWait(() -> {
			// The Choice's index is the level chosen.
			PanelDriver.find(panel, Choice.class).firstElement().select(nLevel);
			for (int i = 0; i < astTexts.length; i++)
				vFields.elementAt(i).setText(astTexts[i]);
		});
		// Called outside invokeAndWait because click itself calls invokeAndWait, which throws when
		// run from the event thread.
		PanelDriver.click(panel, "OK");
	}

	/** The message box shown has the first line st; closes it. */
	private static void assertMessage(String st) throws Exception
	{
		assertEquals(BasicPanel.MB_OK, renvaZa.getPanelType());
		Container box = PanelDriver.shown(renvaZa);
		assertEquals(st, PanelDriver.find(box, Label.class).firstElement().getText());
		PanelDriver.click(box, "Ok");
	}

	@Test
	public void changeUserLevelWithKeypad() throws Exception
	{
		Container panel = open(25);
		assertEquals(BasicPanel.CHANGE_USER_LEVEL, renvaZa.getPanelType());
		TextField tf = PanelDriver.find(panel, TextField.class).firstElement();
		EventQueue.invokeAndWait(() -> {
			// Calls the field's mouse listeners directly with one click, as a real click would
			// reach them.
			for (MouseListener ml : tf.getMouseListeners())
				ml.mouseClicked(new MouseEvent(tf, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		assertEquals(BasicPanel.KEYPAD_DIALOG, renvaZa.getPanelType());
		Container keypad = PanelDriver.shown(renvaZa);
		for (String st : new String[] { "o", "p", "e", "r", "1", "OK" })
			PanelDriver.click(keypad, st);
		// The test expects the lower-case "oper1" typed on the keypad to be accepted for level 1.
		assertEquals("oper1", tf.getText());
		assertEquals(BasicPanel.CHANGE_USER_LEVEL, renvaZa.getPanelType());
		confirm(panel, 1);
		assertTrue(s.holds("CurrentUserLevel", "1"));
		assertEquals(-1, renvaZa.getPanelType());

		// Level 0 with a wrong password must bring the message box and leave the PLC's level
		// untouched.
		confirm(open(25), 0, "wrong");
		assertMessage("The password is not correct.");
		// The pause gives any write to the PLC time to arrive before the level is read once.
		Thread.sleep(300);
		assertEquals("1", s.read("CurrentUserLevel"));
	}

	@Test
	public void changePassword() throws Exception
	{
		// The texts are the old, new and repeated password; "neu" and "nix" differ, so nothing is
		// saved.
		confirm(open(65), 2, "", "neu", "nix");
		// Only the message box's first label is compared, so just the start of the text is given.
		assertMessage("The password and it's");
		confirm(open(65), 2, "", "neu", "neu");
		// The PLC is expected to hold the new password in upper case.
		assertTrue(s.holds("CurrentPasswords[2]", "NEU"));
		// "x" is not the old password, so level 2 keeps "NEU".
		confirm(open(65), 2, "x", "a", "a");
		assertMessage("Old password is not correct.");
		assertEquals("NEU", s.read("CurrentPasswords[2]"));
	}
}

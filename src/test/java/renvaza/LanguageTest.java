/*
 * Tests run in name order, a_ then b_, against one program started with USECURRENTLANGUAGE and a
 * cookie file in a fresh folder. The first switches language through the dialog and through the
 * PLC's CurrentLanguage and checks that the cookie keeps the choice. The second loads texts from a
 * .vis file and from a UTF-16LE dynamic text file chosen by the PLC's textindex. find is also used
 * by other tests.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renvaza.communication.OnlineLayer;
import renvaza.util.LanguageDialogPanel;
import renvaza.visual.VisualElem;

/** Languages: texts by language file, the language dialog, the PLC's CurrentLanguage, the cookie. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;
	private static File    fCookie;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// A new temp folder, so the cookie file is absent until the program writes it.
		fCookie = new File(Files.createTempDirectory("renvaza-cookie").toFile(), "cookie");
		s = StandIn.start();
		renvaZa = s.startProgram("USECURRENTLANGUAGE=true", "COOKIEFILE=" + fCookie);
	}

	static String text(int nElem)
	{
		// Display text of element nElem of the shown visu, as the current language gives it.
		return ((VisualElem)renvaZa.getVisualList().getElements().elementAt(nElem)).getDisplayText();
	}

	static Component find(Container c, Class cl)
	{
		for (Component comp : c.getComponents())
		{
			// Depth-first: returns the first match, or null when there is none.
			if (cl.isInstance(comp))
				return comp;
			Component found = (comp instanceof Container) ? find((Container)comp, cl) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void a_dialogAndPlcSwitchTextsAndCookieKeepsChoice() throws Exception
	{
		renvaZa.loadVisualisation("languages", null, null, renvaZa, false, "");
		assertEquals("Guten Tag", text(0));
		assertEquals("Sprache", text(1));

		// the element's internal command "language" opens the dialog with the known languages
		Point p = new Point(510, 70);
		// Press and release at the language element open the dialog, whose choice lists three
		// languages with the current one selected.
		renvaZa.mouseInput(p, true);
		renvaZa.mouseInput(p, false);
		Container panel = (Container)find(renvaZa, LanguageDialogPanel.class);
		Choice choice = (Choice)find(panel, Choice.class);
		assertEquals(3, choice.getItemCount());
		assertEquals("deutsch", choice.getSelectedItem());
		choice.select("english");
		Button ok = (Button)find(panel, Button.class);
		// Calling the OK button's listeners directly applies the choice and closes the panel.
		for (ActionListener l : ok.getActionListeners())
			l.actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "Ok"));
		assertEquals(-1, renvaZa.getPanelType());
		assertEquals("Good day", text(0));
		// The chosen language is written to the PLC's CurrentLanguage; it is polled for up to 5 s.
		assertTrue(StandIn.waitFor(() -> read("CurrentLanguage").equals("english"), 5000));

		// A change on the PLC side switches the texts and is saved in the cookie as savelanguage.
		s.write("CurrentLanguage", "francais");
		assertTrue(StandIn.waitFor(() -> text(0).equals("Bonjour"), 5000));
		assertTrue(StandIn.waitFor(() -> fCookie.isFile() && readCookie().contains("savelanguage=francais"), 5000));
	}

	@Test
	public void b_visAndDynamicTextFilesLoad() throws Exception
	{
		// The program takes the PLC's language before the visu loads, so the .vis texts are the
		// English ones.
		s.write("CurrentLanguage", "english");
		assertTrue(StandIn.waitFor(() -> OnlineLayer.getCurrentLanguage().equals("english"), 5000));
		renvaZa.loadVisualisation("languages_vis", null, null, renvaZa, false, "");
		assertEquals("Hello from the .vis file", text(0));
		// no text of the id in the file: the element's text
		assertEquals("language", text(1));

		// UTF-16LE with byte order mark; the PLC's textindex chooses the text
		renvaZa.loadVisualisation("languages_dyn", null, null, renvaZa, false, "");
		assertTrue(StandIn.waitFor(() -> text(0).equals("Bigger"), 5000));
		// textindex chooses the dynamic text; with deutsch the same index 1 gives the German text.
		s.write("textindex", "0");
		assertTrue(StandIn.waitFor(() -> text(0).equals("Off"), 5000));
		s.write("CurrentLanguage", "deutsch");
		s.write("textindex", "1");
		assertTrue(StandIn.waitFor(() -> text(0).equals("Gr\u00f6\u00dfer"), 5000));
	}

	static String read(String stVar)
	{
		// Failing reads give empty text, so waitFor simply tries again.
		try
		{
			return s.read(stVar);
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	static String readCookie()
	{
		// A missing or unreadable cookie file gives empty text for the polling above.
		try
		{
			return new String(Files.readAllBytes(fCookie.toPath()), "ISO-8859-1");
		}
		catch (Exception ex)
		{
			return "";
		}
	}
}

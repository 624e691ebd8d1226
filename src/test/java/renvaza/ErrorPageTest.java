package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** File errors shown as error_ini.xml says: the HTML page, or the default text, and the status line. */
public class ErrorPageTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;
	private static volatile boolean m_bPainted;

	@BeforeClass
	public static void setUp() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
	}

	private static JEditorPane shownPane()
	{
		assertTrue(renvaZa.m_epHtml.getComponent().getParent() == renvaZa);
		return (JEditorPane)LanguageTest.find(renvaZa, JEditorPane.class);
	}

	@Test
	public void missingVisuShowsPageThenDefaultText() throws Exception
	{
		// a long page: read beside the pane, it would not be there yet when addHtmlEditor returns
		Files.write(new File(s.dir(), "notfound.htm").toPath(), ("<html><body>" + "<p>-</p>".repeat(5000)
			+ "<p>The requested visualisation is not on the PLC.</p></body></html>").getBytes("ISO-8859-1"));
		renvaZa.loadVisualisation("nosuchvisu", null, null, renvaZa, false, "");
		assertEquals("The visualisation was not found on the PLC.", renvaZa.m_lStatus.getText());
		assertEquals(new Rectangle(20, 20, 400, 200), renvaZa.m_epHtml.getComponent().getBounds());
		JEditorPane pane = shownPane();
		assertTrue(pane.getPage().toString().endsWith("/notfound.htm"));
		assertTrue(pane.getText().contains("is not on the PLC"));
		assertEquals("text/html", pane.getContentType());

		// the page settles, so a visu switch under it is drawn
		AWTEventListener l = e -> m_bPainted |= e.getSource() == renvaZa;
		Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.PAINT_EVENT_MASK);
		renvaZa.loadVisualisation("second", null, null, renvaZa, false, "");
		assertTrue(StandIn.waitFor(() -> m_bPainted, 5000));
		Toolkit.getDefaultToolkit().removeAWTEventListener(l);

		// an error with only a default text; the new text replaces the page
		Files.write(new File(s.dir(), "error_ini.xml").toPath(), ("<error-ini><error code=\"404\" position=\"10,30,300,60\">"
			+ "<status-text>Missing</status-text><default-text>No such file</default-text></error></error-ini>").getBytes("ISO-8859-1"));
		assertTrue(RenvaZa.getOnlineLayer().uploadErrorFile());
		renvaZa.loadVisualisation("nosuchvisu", null, null, renvaZa, false, "");
		assertEquals("Missing", renvaZa.m_lStatus.getText());
		assertEquals(new Rectangle(10, 30, 300, 60), renvaZa.m_epHtml.getComponent().getBounds());
		assertEquals("No such file", shownPane().getText());
		assertEquals(1, renvaZa.getComponentCount());
	}
}

package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.PanelDriver;
import renvaza.RenvaZa;
import renvaza.StandIn;
import renvaza.VarLocation;
import renvaza.communication.OnlineLayer;

/** Receipts (*.wtc): the open and save dialogs against the stand-in's folder and variables. */
public class FileOpenSavePanelTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
	}

	@Test
	public void openWritesValues() throws Exception
	{
		Container panel = PanelDriver.open(renvaZa, BasicPanel.FILE_OPEN);
		assertTrue(panel instanceof FileOpenSavePanel && panel.isShowing());
		List list = PanelDriver.find(panel, List.class).get(0);
		// The entry is looked up by its text, so the test doesn't depend on where recipe1 sits in
		// the list.
		int nIndex = Arrays.asList(list.getItems()).indexOf("recipe1");
		EventQueue.invokeAndWait(() ->
		{
			list.select(nIndex);
			// AWT's List.select raises no ItemEvent, so the selection event is sent by hand for
			// the dialog to take the file.
			list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, list.getItem(nIndex), ItemEvent.SELECTED));
		});
		PanelDriver.click(panel, "OK");
		// A null dialog means OK closed it.
		assertNull(PanelDriver.shown(renvaZa));
		assertEquals("7", s.read("counter"));
		assertEquals("42", s.read("setpoint"));
	}

	@Test
	public void dialogsOpenScaledDownInSmallWindow() throws Exception
	{
		EventQueue.invokeAndWait(() -> RenvaZa.m_fFrame.setSize(340, 280));
		try
		{
			// The resize reaches the program's size only after layout, so the width is polled.
			assertTrue(StandIn.waitFor(() -> renvaZa.getWidth() < 400, 3000));
			int[] anType = { BasicPanel.FILE_OPEN, BasicPanel.LOGIN_CONFIG, BasicPanel.LANGUAGE_DIALOG, BasicPanel.CHANGE_USER_LEVEL, BasicPanel.CHANGE_PASSWORD };
			for (int nType : anType)
				assertTrue("" + nType, PanelDriver.open(renvaZa, nType).isShowing());
			EventQueue.invokeAndWait(() -> renvaZa.openOKMessageBox("small"));
			assertEquals(BasicPanel.MB_OK, renvaZa.getPanelType());
			// Closes the box so later tests start with no dialog shown.
			EventQueue.invokeAndWait(() -> renvaZa.closePanel(BasicPanel.MB_OK, false, null));
		}
		finally
		{
			EventQueue.invokeAndWait(() -> RenvaZa.m_fFrame.setSize(660, 540));
			StandIn.waitFor(() -> renvaZa.getWidth() >= 400, 3000);
		}
	}

	/** Presses OK in the save dialog and answers its overwrite question. */
	private void confirm(Container panel, String stAnswer) throws Exception
	{
		PanelDriver.click(panel, "OK");
		Container mb = PanelDriver.shown(renvaZa);
		assertTrue(mb instanceof MessageBoxPanel && mb.isShowing());
		PanelDriver.click(mb, stAnswer);
	}

	private void setCounter(String stValue) throws Exception
	{
		s.write("counter", stValue);
		// Waits until the program's own value for counter has changed, since saving writes the
		// program's value and would otherwise store the old one.
		assertTrue(StandIn.waitFor(() -> stValue.equals(((VarLocation)OnlineLayer.getCurrentVisualList().getSymbols().get("counter")).getValue()), 5000));
	}

	private java.util.List<String> lines(String stFile) throws Exception
	{
		// Split into whole lines, so "counter=9" can't match "counter=90".
		return Arrays.asList(s.file(stFile).split("\n"));
	}

	@Test
	public void saveAsksBeforeOverwriting() throws Exception
	{
		setCounter("9");
		Container panel = PanelDriver.open(renvaZa, BasicPanel.FILE_SAVE);
		PanelDriver.find(panel, TextField.class).get(0).setText("mine");
		PanelDriver.click(panel, "OK");
		assertNull(PanelDriver.shown(renvaZa));
		assertTrue(lines("mine.wtc").contains("counter=9"));

		setCounter("11");
		panel = PanelDriver.open(renvaZa, BasicPanel.FILE_SAVE);
		PanelDriver.find(panel, TextField.class).get(0).setText("mine");
		confirm(panel, "No");
		// "No" keeps the save dialog open and the file unchanged.
		assertTrue(PanelDriver.shown(renvaZa) == panel && panel.isShowing());
		assertTrue(lines("mine.wtc").contains("counter=9"));
		confirm(panel, "Yes");
		assertNull(PanelDriver.shown(renvaZa));
		assertTrue(lines("mine.wtc").contains("counter=11"));
	}
}

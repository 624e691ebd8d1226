package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.RenvaZaConfigDialog;

/** The diagnostics dialog opened by input.xml's "config" command. */
public class DiagnosticsTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
		renvaZa.loadVisualisation("input", null, null, renvaZa, false, "");
	}

	/** The components of class cls in the container and its panels. */
	private static <T> Vector<T> findAll(Container c, Class<T> cls, Vector<T> v)
	{
		// Depth-first: a matching component is taken and not searched further, while other
		// containers are entered, so the order follows the component tree.
		for (Component comp : c.getComponents())
		{
			if (cls.isInstance(comp))
				v.add(cls.cast(comp));
			else if (comp instanceof Container)
				findAll((Container)comp, cls, v);
		}
		return v;
	}

	/** Clicks input.xml's "config" element and returns the dialog it shows. */
	private static RenvaZaConfigDialog openDialog() throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			// Press and release at the config element's point, both on the event thread, so the
			// dialog shows when invokeAndWait returns.
			renvaZa.mouseInput(new Point(270, 105), true);
			renvaZa.mouseInput(new Point(270, 105), false);
		});
		RenvaZaConfigDialog dlg = null;
		// Takes the last showing dialog of that class among all windows.
		for (Window w : Window.getWindows())
			if (w instanceof RenvaZaConfigDialog && w.isShowing())
				dlg = (RenvaZaConfigDialog)w;
		return dlg;
	}

	@Test
	public void dialogShowsLogAndSetsUpdateRate() throws Exception
	{
		// An error logged before the dialog opens must already be in the log, and one logged after
		// must appear while it is open.
		RenvaZa.outputErrorMessage(new Exception("before"), "probe");
		RenvaZaConfigDialog dlg = openDialog();
		TextArea ta = findAll(dlg, TextArea.class, new Vector<>()).firstElement();
		assertTrue(ta.getText().contains("probe"));
		RenvaZa.outputErrorMessage(new Exception("after"), "probe");
		assertTrue(ta.getText().contains("after"));

		TextField tfRate = null;
		// The rate field is the one showing 300.
		for (TextField tf : findAll(dlg, TextField.class, new Vector<>()))
			if (tf.getText().equals("300"))
				tfRate = tf;
		TextField tf = tfRate;
		EventQueue.invokeAndWait(() -> {
			tf.setText("500");
			// Enter, sent as an action event, applies the typed rate to the layer.
			tf.dispatchEvent(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, "500"));
		});
		assertEquals(500, RenvaZa.getOnlineLayer().getUpdateTime());
		RenvaZa.getOnlineLayer().writeValue("in_int", "41");
		// Writes are not logged until write monitoring is switched on.
		assertTrue(!ta.getText().contains("Write request"));
		// setState alone fires no item listener, so the item event is dispatched as well.
		for (Checkbox c : findAll(dlg, Checkbox.class, new Vector<>()))
			if (c.getLabel().equals("Monitor write request"))
				EventQueue.invokeAndWait(() -> { c.setState(true); c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED)); });
		RenvaZa.getOnlineLayer().writeValue("in_int", "42");
		assertTrue(ta.getText().matches("(?s).*Write request: .*in_int.*42.*"));
		for (Button b : findAll(dlg, Button.class, new Vector<>()))
			if (b.getLabel().equals("Close"))
				EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Close")));
		assertTrue(!dlg.isShowing());

		// opened again, each checkbox shows the layer's flag that it sets
		RenvaZa.getOnlineLayer().SetOutputMonitoring(true);
		Hashtable<String, Boolean> htState = new Hashtable<>();
		for (Checkbox c : findAll(openDialog(), Checkbox.class, new Vector<>()))
			htState.put(c.getLabel(), c.getState());
		// Both request boxes read true from the layer's flags, with the write one kept from the
		// earlier tick; update values stays off.
		assertTrue(htState.get("Monitor update request") && htState.get("Monitor write request"));
		assertTrue(!htState.get("Monitor update values"));
	}
}

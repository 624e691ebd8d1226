package renvaza;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import renvaza.util.TypeTextField;

/**
 * Test helper: opens a dialog as an element's action does and drives its AWT components on the
 * event thread.
 */
public class PanelDriver
{
	/** Opens the dialog of kind nType and returns the panel shown in the window. */
	public static Container open(RenvaZa renvaZa, int nType) throws Exception
	{
		EventQueue.invokeAndWait(() -> renvaZa.openPanel(nType, new Vector()));
		return shown(renvaZa);
	}

	/** The dialog on screen, null if none. */
	public static Container shown(RenvaZa renvaZa)
	{
		return renvaZa.getPanelType() < 0 ? null : (Container)renvaZa.getComponent(0);
	}

	/** The components of class cls in the panel, in the order they were added. */
	public static <T extends Component> Vector<T> find(Container c, Class<T> cls)
	{
		Vector<T> v = new Vector<>();
		for (Component comp : c.getComponents())
			if (cls.isInstance(comp))
				v.add(cls.cast(comp));
		return v;
	}

	/** Types stText into the dialog's first text field and presses Ok. */
	public static void enter(Container c, String stText) throws Exception
	{
		find(c, TextField.class).firstElement().setText(stText);
		click(c, "Ok");
	}

	/** Opens the inline field of the element at (30, y), types st and Enter; returns the field. */
	public static TypeTextField type(RenvaZa renvaZa, int y, String st) throws Exception
	{
		EventQueue.invokeAndWait(() -> renvaZa.mouseInput(new Point(30, y), true));
		EventQueue.invokeAndWait(() -> renvaZa.mouseInput(new Point(30, y), false));
		TypeTextField tf = find(renvaZa, TypeTextField.class).firstElement();
		enter(tf, st);
		return tf;
	}

	/** Types st into the inline field tf and presses Enter. */
	public static void enter(TypeTextField tf, String st) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			tf.setText(st);
			tf.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	/** Presses the button labelled stLabel. */
	public static void click(Container c, String stLabel) throws Exception
	{
		for (Button b : find(c, Button.class))
			if (b.getLabel().equals(stLabel))
				EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, stLabel)));
	}
}

/*
 * Opens the application's keypad panel when a registered TextField is clicked and keypad input in
 * dialogs is enabled. The panel receives a Vector holding the title, the field's current text, the
 * password flag and a callback. If the keypad fires an ACTION_PERFORMED event, the callback copies
 * its inserted text into the field. The panel is closed for any event from a KeypadPanel. The
 * clicked field is kept in _tfCalling, so the result goes to the field clicked last.
 */
package renvaza.util;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import renvaza.RenvaZa;

public class TextFieldKeypadInput implements MouseListener
{
	private boolean _bPassword = false;
	private String  _stTitle   = "";
	private TextField _tfCalling = null;
	
	public TextFieldKeypadInput(boolean bPassword)
	{
		_bPassword = bPassword;
	}

	public TextFieldKeypadInput(String stTitle, boolean bPassword)
	{
		_stTitle   = stTitle;
		_bPassword = bPassword;
	}

	public TextFieldKeypadInput(String stTitle)
	{
		_stTitle   = stTitle;
	}
	
	/**
	* Pops up a keypad on a mouse click.
	* Note that the event sources <b>must</b> be TextFields,
	* otherwise the method will just ignore the mouse click.
	*/
	public void mouseClicked(MouseEvent event)
	{		
		if(RenvaZa.getInstance().UseKeypadInDialogs())
		{
			// Return immediately if other component clicked...
			if(!(event.getComponent() instanceof TextField)) return;

			_tfCalling = (TextField)event.getComponent();
			Vector v = new Vector();
			// The four elements are added in a fixed order and passed to openPanel as is.
			v.addElement(_stTitle);
			v.addElement(_tfCalling.getText());
			v.addElement(new Boolean(_bPassword));
			v.addElement(
				new ActionListener()                       
				{
					public void actionPerformed(ActionEvent e)
					{
						if(!(e.getSource() instanceof KeypadPanel))
							return;
						KeypadPanel keypad = (KeypadPanel)e.getSource();
						// Other event IDs close the keypad without changing the field.
						if(e.getID() == ActionEvent.ACTION_PERFORMED)
							_tfCalling.setText(keypad.getInsertedText());
						// Close the keypad panel
						RenvaZa.getInstance().closePanel(
							BasicPanel.KEYPAD_DIALOG,
							false,
							null);
					}
				}
			);
			RenvaZa.getInstance().openPanel(BasicPanel.KEYPAD_DIALOG, v);
		}
	}
	public void mouseEntered(MouseEvent event){}
	public void mouseExited (MouseEvent event){}
	public void mousePressed(MouseEvent event){}
	public void mouseReleased(MouseEvent event){}
}

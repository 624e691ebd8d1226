/*
 * Shows a calculator-style keypad for editing one variable's value, filled in with an initial text
 * and labelled with its min and max bounds. Digit, sign and point keys go through
 * NumpadActionListener into setDisplay, while BACK and CLEAR edit the display field directly. Ok
 * asks the VarLocation to check the text against the bounds. On failure it shows the message and
 * stays open; otherwise it writes the text to the online layer under the variable's name and
 * closes the panel. ESC closes without writing, and drawPanelCanvas paints the title bar and
 * status frame.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvaza.VarLocation;
import renvaza.RenvaZa;

public class NumpadPanel extends BasicPanel
{
	private VarLocation m_varLocation;
	private String m_stTitle;
	private String m_stMin;
	private String m_stMax;

	/**
	 * The dialog title bar color.
	 */
	Color m_cColorDialog = new Color(42, 70, 133);

	XYLayout xYLayout = new XYLayout();
	Button buttonNumpad0 = new Button();
	Button buttonNumpad1 = new Button();
	Button buttonNumpad2 = new Button();
	Button buttonNumpad3 = new Button();
	Button buttonNumpad4 = new Button();
	Button buttonNumpad5 = new Button();
	Button buttonNumpad6 = new Button();
	Button buttonNumpad7 = new Button();
	Button buttonNumpad8 = new Button();
	Button buttonNumpad9 = new Button();
	Button buttonNumpadMinus = new Button();
	Button buttonNumpadPoint = new Button();
	Button buttonNumpadBack = new Button();
	Button buttonNumpadClear = new Button();
	Button buttonNumpadEsc = new Button();
	Button buttonNumpadOk = new Button();
	Label labelMin = new Label();
	Label labelMax = new Label();
	Label labelMinValue = new Label();
	Label labelMaxValue = new Label();
	Label labelStatus = new Label();
	TextField textFieldDisplay = new TextField();
	NumpadActionListener alNumpad = new NumpadActionListener();

	/**
	 * True until the first edit, so the first key press replaces the initial text instead of
	 * appending to it. BACK and CLEAR clear it, so keys pressed after them append.
	 */
	boolean m_bDialogOpened = true;

	public NumpadPanel(XYLayout layout, RenvaZa renvaZa, int nType, String title, String min, String max, String init, VarLocation varLoc, boolean bPassword)
	{
		super(layout, renvaZa, nType);
		
		m_bDialogOpened = true;
		setBordersForScaling(new Rectangle(1, 1, 232, 331), new Rectangle(0, 0, 234, 333));

		// Store data in instance variables
		m_varLocation = varLoc;
		m_stMin = min;
		m_stMax = max;
		m_stTitle = title;
		labelStatus.setText("");

		// Initialize numpad control elements..
		buttonNumpad0.setLabel("0");
		buttonNumpad0.addActionListener(alNumpad);
		buttonNumpad1.setLabel("1");
		buttonNumpad1.addActionListener(alNumpad);
		buttonNumpad2.setLabel("2");
		buttonNumpad2.addActionListener(alNumpad);
		buttonNumpad3.setLabel("3");
		buttonNumpad3.addActionListener(alNumpad);
		buttonNumpad4.setLabel("4");
		buttonNumpad4.addActionListener(alNumpad);
		buttonNumpad5.setLabel("5");
		buttonNumpad5.addActionListener(alNumpad);
		buttonNumpad6.setLabel("6");
		buttonNumpad6.addActionListener(alNumpad);
		buttonNumpad7.setLabel("7");
		buttonNumpad7.addActionListener(alNumpad);
		buttonNumpad8.setLabel("8");
		buttonNumpad8.addActionListener(alNumpad);
		buttonNumpad9.setLabel("9");
		buttonNumpad9.addActionListener(alNumpad);
		// An AWT Button's action command defaults to its label, so these labels are exactly the
		// key strings setDisplay compares against.
		buttonNumpadMinus.setLabel("+/-");
		buttonNumpadMinus.addActionListener(alNumpad);
		buttonNumpadPoint.setLabel(".");
		buttonNumpadPoint.addActionListener(alNumpad);

		buttonNumpadBack.setLabel("BACK");
		buttonNumpadBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				labelStatus.setText("");
				String stText = textFieldDisplay.getText();

				// BACK trims the current text rather than replacing it: with init "120", BACK
				// gives "12" and a following 5 gives "125".
				m_bDialogOpened = false;
				if (stText.length() > 0)
					textFieldDisplay.setText(stText.substring(0, stText.length() - 1));
			}
		});
		buttonNumpadClear.setLabel("CLEAR");
		buttonNumpadClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_bDialogOpened = false;
				labelStatus.setText("");
				textFieldDisplay.setText("");
			}
		});
		buttonNumpadEsc.setLabel("ESC");
		buttonNumpadEsc.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes without checking or writing, so the variable keeps its previous value.
				m_renvaZa.closePanel(m_nType, false, null);
			}
		});
		buttonNumpadOk.setLabel("Ok");
		buttonNumpadOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				StringBuffer strBuf = new StringBuffer();

				// On failure the check fills strBuf with a message, which is shown in the status
				// line while the panel stays open for correction.
				if (!m_varLocation.checkTextInput(textFieldDisplay.getText(), m_stMin, m_stMax, strBuf, RenvaZa.getUseTimeFormat()))
				{
					labelStatus.setText(strBuf.toString());
					return;
				}

				// write the entered value; type 8 is written as a C string

				if (m_varLocation.getType() == 8)
					RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(), UtilFunctions.MakeCString(textFieldDisplay.getText()));
				else
					RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(), textFieldDisplay.getText());

				m_renvaZa.closePanel(m_nType, false, null);
			}
		});

		labelMin.setText("Min:");
		labelMax.setText("Max:");
		labelMinValue.setAlignment(Label.RIGHT);
		labelMinValue.setText(min);
		labelMaxValue.setAlignment(Label.RIGHT);
		labelMaxValue.setText(max);

		// Only the display is masked; getText still returns the typed characters, and those are
		// what Ok writes.
		if (bPassword)
			textFieldDisplay.setEchoChar('*');
		textFieldDisplay.setText(init);

		////////////////////////////////////////////////////////////////////////
		// Finally put control elements in the container of our dialog..
		////////////////////////////////////////////////////////////////////////
		add(buttonNumpad0, getConstraint(6, 274, 52, 52));
		// Buttons are 52x52 on a 55-pixel pitch at x 6, 61 and 116. Rows at y 109, 164, 219 and
		// 274 hold 7-9, 4-6, 1-3 and then 0, +/- and the point, and the command keys form the
		// column at x 176.
		add(buttonNumpad1, getConstraint(6, 219, 52, 52));
		add(buttonNumpad2, getConstraint(61, 219, 52, 52));
		add(buttonNumpad3, getConstraint(116, 219, 52, 52));
		add(buttonNumpad4, getConstraint(6, 164, 52, 52));
		add(buttonNumpad5, getConstraint(61, 164, 52, 52));
		add(buttonNumpad6, getConstraint(116, 164, 52, 52));
		add(buttonNumpad7, getConstraint(6, 109, 52, 52));
		add(buttonNumpad8, getConstraint(61, 109, 52, 52));
		add(buttonNumpad9, getConstraint(116, 109, 52, 52));
		add(buttonNumpadMinus, getConstraint(61, 274, 52, 52));
		add(buttonNumpadPoint, getConstraint(116, 274, 52, 52));
		add(buttonNumpadBack, getConstraint(176, 109, 52, 52));
		add(buttonNumpadClear, getConstraint(176, 164, 52, 52));
		add(buttonNumpadEsc, getConstraint(176, 219, 52, 52));
		add(buttonNumpadOk, getConstraint(176, 274, 52, 52));
		add(labelMin, getConstraint(7, 52, 37, 22));
		add(labelMax, getConstraint(116, 52, 40, 22));
		add(labelMinValue, getConstraint(44, 52, 62, 22));
		add(labelMaxValue, getConstraint(157, 52, 60, 22));
		// The status label sits inside the lowered frame that drawPanelCanvas draws at (5, 75,
		// 221, 27).
		add(labelStatus, getConstraint(10, 80, 200, 20));
		add(textFieldDisplay, getConstraint(7, 25, 221, 26));

		addCanvas();
		// This call will set the fonts of all controls
		// correct if the dialog uses a scale factor below 100%.
		if (currentScaleFactor() < 1.0)
		{
			// Laying out first gives the children their bounds before fonts are assigned. With the
			// ScalingUtils code shown, every child gets plain 8 pt Arial in either of its
			// branches.
			validate();
			ScalingUtils.AssignDerivedFont(this);
		}
	}

	/**
	 * Updates the text field displaying the currently entered value. Takes into account the special keys "+/-", "." and "<".
	 * 
	 * @param stKey the key string that was entered
	 */
	private void setDisplay(String stKey)
	{
		String text = textFieldDisplay.getText();

		// Example: opened with "42", pressing 7 yields "7", not "427".
		if (m_bDialogOpened)
		{
			m_bDialogOpened = false;
			text = "";
		}

		// Process entered key string..
		if (stKey.equals("+/-"))
		{ // negate value displayed in text field
			// Toggles a leading minus: "5" becomes "-5" and back again. As the first key after
			// opening it yields just "-".
			if ((text.length() > 0) && (text.charAt(0) == '-'))
				textFieldDisplay.setText(text.substring(1, text.length()));
			else
				textFieldDisplay.setText("-" + text);
		}
		else if (stKey.equals("."))
		{ // add "." to value, only if no "." is in displayed value
			// A second point is ignored, so "3.1" stays "3.1".
			if (text.indexOf('.') < 0)
				textFieldDisplay.setText(text + ".");
		}
		else if (stKey.equals("<"))
		{ // delete last char
			textFieldDisplay.setText(text.substring(0, text.length() - 1));
		}
		else
		{ // enter new digit
			// Any other key string, in practice a digit label, is appended as is. No length or
			// range limit applies here; that is left to the check on Ok.
			textFieldDisplay.setText(text + stKey);
		}
	}

	class NumpadActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Clearing the status after each key removes a rejection message as soon as the user
			// edits again.
			setDisplay(e.getActionCommand());
			labelStatus.setText("");
		}
	}

	/**
	 * Draws non-scaled graphic elements onto the panel.
	 * 
	 * @param g The graphics object
	 */
	protected void drawPanelCanvas(Graphics g)
	{
		g.setColor(m_cColorDialog); // Draw title bar rectangle

		// Only the scaled x, y and height are used directly. Subtracting the scaled width of 6
		// from m_rRect's width, starting at x 3, makes the bar end 3 scaled units before the right
		// edge, mirroring the left inset.
		Rectangle rScaledCoords = scaleRectangle(new Rectangle(3, 2, 6, 20));
		Rectangle r = new Rectangle(rScaledCoords.x, rScaledCoords.y, m_rRect.width - rScaledCoords.width, rScaledCoords.height);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(Color.white);
		// The scaled point serves as the baseline position for the title string.
		Rectangle rTemp = scaleRectangle(new Rectangle(8, 17, 0, 0));
		g.drawString(m_stTitle, rTemp.x, rTemp.y);
		drawFrame(g, scaleRectangle(new Rectangle(5, 75, 221, 27)), TYPE_LOWERD);
	}
	
	protected Dimension getDefaultDimension()
	{
		return new Dimension(235, 335);
	}
	
}

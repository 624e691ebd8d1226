/*
 * Shows an on-screen keyboard: forty letter buttons in four rows and a bottom row of SHIFT, space,
 * BACK, CLEAR, ESC and OK, all editing one text field. Letter and space buttons append their label
 * to the field and clear the status line. ESC and OK either go to the listener given at
 * construction, which then closes the panel, or, with no listener, close the panel directly or
 * check, convert and write the text to the variable. A text the check rejects keeps the panel open
 * with the message in the status line.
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

import renvaza.RenvaZa;
import renvaza.VarLocation;

/**
 * On-screen keyboard for a text. Opened for a dialog's text field (KEYPAD_DIALOG) it hands the
 * text to its listener: an ActionEvent with id 1001 for OK, 1002 for ESC; the listener closes it.
 * Opened for an element's input (KEYPAD) it checks the text and writes it to the variable.
 */
public class KeypadPanel extends BasicPanel
{
	/**
	 * Each row must keep ten keys: buttons are stored at nRow * 10 + i in the 40-slot array, so
	 * row 2, column 3 is slot 23.
	 */
	private static final String[] KEY_ROWS = { "1234567890", "qwertyuiop", "asdfghjkl:", "zxcvbnm#-." };

	private String         m_stTitle;
	private ActionListener m_alListener;
	private VarLocation    m_varLocation;
	/**
	 * Whether the letter labels are in upper case; flipped by SHIFT.
	 */
	private boolean        m_bShift = false;

	Color     m_cColorDialog     = new Color(42, 70, 133);
	TextField textFieldDisplay   = new TextField();
	Label     labelStatus        = new Label();
	Button[]  m_abtnLetters      = new Button[40];

	/**
	 * @param al      receives OK and ESC (KEYPAD_DIALOG), or null
	 * @param varLoc  the variable written on OK when al is null
	 */
	public KeypadPanel(XYLayout layout, RenvaZa renvaZa, int nType, String stTitle, String stText, boolean bPassword, ActionListener al, VarLocation varLoc)
	{
		super(layout, renvaZa, nType);
		setBordersForScaling(new Rectangle(1, 1, 458, 273), new Rectangle(0, 0, 460, 275));
		m_stTitle = stTitle;
		m_alListener = al;
		m_varLocation = varLoc;

		// The echo character hides the typed characters but not their count.
		if (bPassword)
			textFieldDisplay.setEchoChar('*');
		textFieldDisplay.setText(stText);

		ActionListener alKey = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				labelStatus.setText("");
				// A button's action command is its label, so a shifted key appends its upper-case
				// letter.
				textFieldDisplay.setText(textFieldDisplay.getText() + e.getActionCommand());
			}
		};
		for (int nRow = 0; nRow < KEY_ROWS.length; nRow++)
		{
			for (int i = 0; i < KEY_ROWS[nRow].length(); i++)
			{
				Button btn = new Button(KEY_ROWS[nRow].substring(i, i + 1));
				btn.addActionListener(alKey);
				m_abtnLetters[nRow * 10 + i] = btn;
				// Keys are 40 by 32 at a pitch of 44 across and 36 down from 10,84, so row 3,
				// column 9 sits at x 406, y 192.
				add(btn, getConstraint(10 + 44 * i, 84 + 36 * nRow, 40, 32));
			}
		}
		addButton("SHIFT", 10, 66, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_bShift = !m_bShift;
				// Every key's label is recased, digits and symbols too, which case mapping leaves
				// unchanged.
				for (int i = 0; i < m_abtnLetters.length; i++)
				{
					String st = m_abtnLetters[i].getLabel();
					m_abtnLetters[i].setLabel(m_bShift ? st.toUpperCase() : st.toLowerCase());
				}
			}
		});
		// Space shares the letter listener, so it appends its label, a single blank.
		addButton(" ", 80, 130, alKey);
		addButton("BACK", 214, 56, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String st = textFieldDisplay.getText();
				if (st.length() > 0)
					textFieldDisplay.setText(st.substring(0, st.length() - 1));
			}
		});
		addButton("CLEAR", 274, 56, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textFieldDisplay.setText("");
			}
		});
		addButton("ESC", 334, 52, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (m_alListener != null)
					m_alListener.actionPerformed(new ActionEvent(KeypadPanel.this, ActionEvent.ACTION_PERFORMED + 1, "ESC"));
				else
					m_renvaZa.closePanel(m_nType, false, null);
			}
		});
		addButton("OK", 390, 56, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (m_alListener != null)
					m_alListener.actionPerformed(new ActionEvent(KeypadPanel.this, ActionEvent.ACTION_PERFORMED, "OK"));
				else
					writeVariable();
			}
		});

		add(textFieldDisplay, getConstraint(10, 28, 436, 26));
		add(labelStatus, getConstraint(10, 58, 436, 20));
		addCanvas();
		// Fonts are reassigned only when the panel is scaled below full size, after validate has
		// laid the components out.
		if (currentScaleFactor() < 1.0)
		{
			validate();
			ScalingUtils.AssignDerivedFont(this);
		}
	}

	private void addButton(String stLabel, int x, int w, ActionListener al)
	{
		Button btn = new Button(stLabel);
		btn.addActionListener(al);
		add(btn, getConstraint(x, 232, w, 32));
	}

	public String getInsertedText()
	{
		return textFieldDisplay.getText();
	}

	/** Checks the text, converts it by the variable's type as the inline field does and writes it. */
	private void writeVariable()
	{
		StringBuffer strBuf = new StringBuffer();
		String st = textFieldDisplay.getText();
		// A rejected text leaves the panel open showing the message checkTextInput wrote to
		// strBuf; no minimum or maximum is checked here.
		if (!m_varLocation.checkTextInput(st, "", "", strBuf, RenvaZa.getUseTimeFormat()))
		{
			labelStatus.setText(strBuf.toString());
			return;
		}
		int nType = m_varLocation.getType();
		// With the time format on, code 18 is read with the date format, 20 with the date-and-time
		// format, 7 and 19 with the time format; a text that does not match stays unchanged.
		if (RenvaZa.getUseTimeFormat() && (nType == 7 || nType == 18 || nType == 19 || nType == 20))
			st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, nType == 18 ? RenvaZa.getDateFormat() : nType == 20 ? RenvaZa.getDTFormat() : RenvaZa.getTimeFormat(), nType);
		// Codes 10, 18, 19, 20 and 7 are replaced by the value the VarLocation derives from the
		// text, code 8 is passed through MakeCString, and other codes are written as typed.
		if (nType == 10)
			st = m_varLocation.getEnumIntValue(st);
		else if (nType == 18)
			st = m_varLocation.getDateLongValue(st);
		else if (nType == 19)
			st = m_varLocation.getTimeOfDayLongValue(st);
		else if (nType == 20)
			st = m_varLocation.getDateAndTimeLongValue(st);
		else if (nType == 7)
			st = m_varLocation.getTimeLongValue(st);
		else if (nType == 8)
			st = UtilFunctions.MakeCString(st);
		RenvaZa.getOnlineLayer().writeValue(m_varLocation.getName(), st);
		// The panel closes only after the write has been issued.
		m_renvaZa.closePanel(m_nType, false, null);
	}

	protected void drawPanelCanvas(Graphics g)
	{
		g.setColor(m_cColorDialog);
		Rectangle rScaledCoords = scaleRectangle(new Rectangle(3, 2, 6, 20));
		// The title bar starts at the scaled 3,2, is the scaled 20 high and stops the scaled 6
		// short of the panel's width.
		g.fillRect(rScaledCoords.x, rScaledCoords.y, m_rRect.width - rScaledCoords.width, rScaledCoords.height);
		Rectangle rTemp = scaleRectangle(new Rectangle(8, 17, 0, 0));
		g.setColor(Color.white);
		g.drawString(m_stTitle, rTemp.x, rTemp.y);
	}

	protected Dimension getDefaultDimension()
	{
		// The unscaled size matches the outer rectangle passed to setBordersForScaling.
		return new Dimension(460, 275);
	}
}

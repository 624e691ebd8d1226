package renvaza.util;

import renvaza.RenvaZa;

/**
 * On-screen keyboard for a text field.
 */
public class KeypadPanel extends BasicPanel
{
	private String m_stText = "";

	public KeypadPanel(XYLayout layout, RenvaZa renvaZa, int nType)
	{
		super(layout, renvaZa, nType);
	}

	public String getInsertedText()
	{
		return m_stText;
	}
}

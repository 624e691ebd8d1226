package renvaza.visual.alarm;

import java.awt.Color;
import java.awt.Image;

/**
 * An alarm class: id, name and the colours and bitmap per alarm state.
 */
public class AlarmClass
{
	private int    m_iID;
	private String m_stName = "";

	public int getID()
	{
		return m_iID;
	}

	public String getName()
	{
		return m_stName;
	}

	public Image getBitmap(int iState)
	{
		return null;
	}

	public Color getBGColor(int iState)
	{
		return Color.white;
	}

	public Color getFGColor(int iState)
	{
		return Color.black;
	}
}

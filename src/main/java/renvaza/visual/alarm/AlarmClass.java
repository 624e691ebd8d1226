package renvaza.visual.alarm;

import java.awt.Color;
import java.awt.Image;

import renvaza.RenvaZa;

/**
 * An alarm class: id, name and the colours and bitmap per alarm state.
 */
public class AlarmClass
{
	private int    m_iID;
	private String m_stName = "";
	// per state, indexed by AS_NORM..AS_OUTOF
	private Color[]  m_acFG     = new Color[Alarm.AS_OUTOF + 1];
	private Color[]  m_acBG     = new Color[Alarm.AS_OUTOF + 1];
	private String[] m_astBitmap = new String[Alarm.AS_OUTOF + 1];
	private Image[]  m_aimgBitmap = new Image[Alarm.AS_OUTOF + 1];

	public int getID()
	{
		return m_iID;
	}

	public void setID(int iID)
	{
		m_iID = iID;
	}

	public String getName()
	{
		return m_stName;
	}

	public void setName(String stName)
	{
		m_stName = stName;
	}

	/**
	 * The bitmap of the state, loaded from the web server on first use; null if the state has
	 * none.
	 */
	public Image getBitmap(int iState)
	{
		if (m_aimgBitmap[iState] == null && m_astBitmap[iState] != null && RenvaZa.getOnlineLayer() != null)
			m_aimgBitmap[iState] = RenvaZa.getOnlineLayer().getBitmap(m_astBitmap[iState]);
		return m_aimgBitmap[iState];
	}

	public void setBitmap(int iState, String stBitmap)
	{
		m_astBitmap[iState] = stBitmap;
		m_aimgBitmap[iState] = null;
	}

	public Color getBGColor(int iState)
	{
		return (m_acBG[iState] == null) ? Color.white : m_acBG[iState];
	}

	public void setBGColor(int iState, Color c)
	{
		m_acBG[iState] = c;
	}

	public Color getFGColor(int iState)
	{
		return (m_acFG[iState] == null) ? Color.black : m_acFG[iState];
	}

	public void setFGColor(int iState, Color c)
	{
		m_acFG[iState] = c;
	}

	public String toString()
	{
		return m_stName;
	}
}

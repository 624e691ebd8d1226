package renvaza.util;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * XYConstraints given for a design size; they are scaled to the available size, never enlarged.
 */
public class XYLimitedConstraints extends XYConstraints
{
	private double m_dScale = 1.0;

	public XYLimitedConstraints(int x, int y, int w, int h, Dimension dimDesign, Dimension dimAvailable)
	{
		super(x, y, w, h);
		m_dScale = Math.min(1.0, Math.min((double)dimAvailable.width / dimDesign.width,
		                                  (double)dimAvailable.height / dimDesign.height));
	}

	public Rectangle getBounds()
	{
		return new Rectangle((int)(m_nX * m_dScale + 0.5), (int)(m_nY * m_dScale + 0.5),
		                     (int)(m_nWidth * m_dScale + 0.5), (int)(m_nHeight * m_dScale + 0.5));
	}
}

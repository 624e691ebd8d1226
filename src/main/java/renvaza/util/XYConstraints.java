package renvaza.util;

import java.awt.Rectangle;

/**
 * Position and size of a component in an XYLayout. A width or height of 0 or less takes the
 * component's preferred size.
 */
public class XYConstraints
{
	protected int m_nX;
	protected int m_nY;
	protected int m_nWidth;
	protected int m_nHeight;

	public XYConstraints(int x, int y, int w, int h)
	{
		m_nX = x;
		m_nY = y;
		m_nWidth = w;
		m_nHeight = h;
	}

	public XYConstraints(Rectangle r)
	{
		this(r.x, r.y, r.width, r.height);
	}

	/**
	 * The rectangle the component gets in its container.
	 */
	public Rectangle getBounds()
	{
		return new Rectangle(m_nX, m_nY, m_nWidth, m_nHeight);
	}
}

/*
 * Places each child of a container at the rectangle stored for it by addLayoutComponent, moved by
 * the container's insets. A width or height of 0 or less takes the child's preferred size.
 * Preferred and minimum size are the furthest right and bottom edges of those rectangles, with no
 * insets added. A child with no stored constraints sits at 0,0 in its preferred size.
 */
package renvaza.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Absolute layout: every component is placed at the rectangle of its XYConstraints.
 */
public class XYLayout implements LayoutManager2
{
	private Hashtable m_htConstraints = new Hashtable();

	public XYLayout()
	{
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		// Constraints of any other type are not stored.
		if (constraints instanceof XYConstraints)
			m_htConstraints.put(comp, constraints);
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
		m_htConstraints.remove(comp);
	}

	private Rectangle getBounds(Component comp)
	{
		XYConstraints c = (XYConstraints)m_htConstraints.get(comp);
		// Example: constraints 10,20,0,30 with a preferred size of 80x25 give 10,20,80,30.
		Rectangle r = (c == null) ? new Rectangle(0, 0, 0, 0) : c.getBounds();
		Dimension d = comp.getPreferredSize();
		if (r.width <= 0)
			r.width = d.width;
		if (r.height <= 0)
			r.height = d.height;
		return r;
	}

	public void layoutContainer(Container parent)
	{
		// The AWT tree lock keeps the child list from changing while the children are moved.
		synchronized (parent.getTreeLock())
		{
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				Component comp = parent.getComponent(i);
				Rectangle r = getBounds(comp);
				comp.setBounds(r.x + parent.getInsets().left, r.y + parent.getInsets().top, r.width, r.height);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension dim = new Dimension(0, 0);
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Rectangle r = getBounds(parent.getComponent(i));
			// A child at x 10 with width 80 needs a width of at least 90.
			dim.width = Math.max(dim.width, r.x + r.width);
			dim.height = Math.max(dim.height, r.y + r.height);
		}
		return dim;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent)
	{
		return 0.5f;
	}

	public void invalidateLayout(Container parent)
	{
	}
}

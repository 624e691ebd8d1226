package renvaza.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
* static methods for automatically
* adjusting Font sizes
*/
public final class ScalingUtilsInner
{
	/**
	* Static method for setting up a container's children with
	* a sensible font (i.e., certain limitations apply).
	* Call this method with the Container after its children
	* have been added.
	*/
	public static void AssignDerivedFont(Container container)
	{
		Font ft = SafeDeriveCorrectFont(container, container.getComponents());
		for(int i=0;i<container.getComponentCount();i++)
			container.getComponent(i).setFont(ft);
	}

	/**
	* Static method for setting up a container's children with
	* a sensible font (i.e., certain limitations apply),
	* except the ones indicated as second parameter.
	* Call this method with the Container after its children
	* have been added.
	*/
	public static void AssignDerivedFont(Container container, Component[] cmpsToExclude)
	{
		Vector v = new Vector();		
		for(int i=0;i<container.getComponentCount();i++)
		{
			Component cmp = container.getComponent(i);
			boolean bAdd  = true;
			for(int j=0;j<cmpsToExclude.length;j++)
			{
				if (cmp == cmpsToExclude[j])
				{
					bAdd = false;
					break;
				}
			}
			if(bAdd)
				v.addElement(cmp);
		}
		Font ft = SafeDeriveCorrectFont(container, (Component[])v.toArray(new Component[0]));
		for(int i=0;i<container.getComponentCount();i++)
		{
			Component cmp = container.getComponent(i);
			boolean bAssign  = true;
			for(int j=0;j<cmpsToExclude.length;j++)
			{
				if (cmp == cmpsToExclude[j])
				{
					bAssign = false;
					break;
				}
			}
			if(bAssign)
				cmp.setFont(ft);
		}
	}

	/**
	* returns the largest font (starting at 12pt) that fits the
	* text of all given Buttons and Labels into their bounds
	*/
	public static Font DeriveCorrectFont(Component[] cmps)
	{
		Font ftStart = new Font("Arial", Font.PLAIN, 12);
		Font ft;
		float ftSize = ftStart.getSize();
		if(cmps.length == 0) return ftStart;
		for(int i=0;i<cmps.length;i++)
		{
			Component cmp = cmps[i];
			if(cmp instanceof Button)
			{
				Button btn = (Button)cmp;
				ft = DeriveCorrectFont(btn.getLabel(), btn.getFont() != null ? btn.getFont() : ftStart, btn.getBounds());
			}
			else if(cmp instanceof Label)
			{
				Label lbl = (Label)cmp;
				ft = DeriveCorrectFont(lbl.getText(), lbl.getFont() != null ? lbl.getFont() : ftStart, lbl.getBounds());
			}
			else continue;
			ftSize  = Math.min(ft.getSize(), ftSize);
			ftStart = new Font(ftStart.getName(), ftStart.getStyle(), (int)ftSize);
		}
		return new Font(ftStart.getName(), ftStart.getStyle(), (int)ftSize);
	}

	public static Font DeriveCorrectFont(String stText, Font ftCurrent, Rectangle rBounds)
	{
		FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(1.0, 1.0), false, false);
		Dimension dim         = ftCurrent.getStringBounds(stText, frc).getBounds().getSize();
		if(	dim.width < rBounds.width     && 
			dim.height < rBounds.height   ||
			rBounds.width == 0            ||
			rBounds.height == 0
		) return ftCurrent;
		// shrink the font one point at a time until the text fits
		while(dim.width >= rBounds.width || dim.height >= rBounds.height)
		{
			ftCurrent = new Font(ftCurrent.getName(), ftCurrent.getStyle(), ftCurrent.getSize() - 1);
			dim        = ftCurrent.getStringBounds(stText, frc).getBounds().getSize();
		}
		return ftCurrent;
	}

	private static Font SafeDeriveCorrectFont(Container container, Component[] cmps)
	{
		return new Font("Arial", Font.PLAIN, 8);
	}

}

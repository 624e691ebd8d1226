package renvaza.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.lang.reflect.Method;

/**
* sort of a wrapper class that uses either the ScalingUtilsInner class
* or simplified code, depending on what VM we are running in.
*/
public final class ScalingUtils
{
	private static boolean _bMSJVM;
	
	static
	{
		// Check whether the JVM we are running in is MS-JVM or an other.
		// Using the MS-JVM, ScalingUtilsInner will fail because
		// the method Font.getStringBounds() is not defined.
		DeriveVM();
	}
	
	/**
	* Static method for setting up a container's children with
	* a sensible font (i.e., certain limitations apply).
	* Call this method with the Container after its children
	* have been added.
	*/
	public static void AssignDerivedFont(Container container)
	{
		if(_bMSJVM)
		{
			Font ft = new Font("Arial", Font.PLAIN, 8);
			for(int i=0;i<container.getComponentCount();i++)
				container.getComponent(i).setFont(ft);
			return;		
		}
		ScalingUtilsInner.AssignDerivedFont(container);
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
		if(_bMSJVM)
		{
			Font ft = new Font("Arial", Font.PLAIN, 8);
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
			return;		
		}
		ScalingUtilsInner.AssignDerivedFont(container, cmpsToExclude);
	}	

	private static void DeriveVM()
	{
		try
		{
			Method[] ms;
			Class cFont = Class.forName("java.awt.Font");
			ms = cFont.getMethods();
			for(int i=0;i<ms.length;i++)
			{
				if(ms[i].getName() == "getStringBounds")
				{
					_bMSJVM = false;
					return;					
				}
			}
			_bMSJVM = true;
			System.out.println("ScalingUtils: Microsoft VM detected, using simple code for scaling dialogs");
			return;
		}
		catch(Exception e)
		{
		}
	}
	
}

package renvaza.visual;

import renvaza.VisualList;
import renvaza.VisualListStore;

/**
 * An element that shows another visu, with values for its placeholders.
 */
public class VisualReference extends VisualElem implements VisualListStore
{
	private VisualList m_vlReferenced = null;

	public String getPlaceholderEntry(String stPlaceholder)
	{
		return null;
	}

	public void setVisualList(VisualList list)
	{
		m_vlReferenced = list;
	}

	public VisualList getVisualList()
	{
		return m_vlReferenced;
	}
}

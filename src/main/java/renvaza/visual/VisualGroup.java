package renvaza.visual;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VisualList;

/**
 * Elements grouped into one; placeholders of the elements resolve through the group's owner. The
 * elements keep the coordinates of the enclosing visu and are held in a list whose owner is the
 * group.
 */
public class VisualGroup extends VisualElem {
  protected VisualList m_vlChildren = new VisualList("group");

  public VisualGroup() {
    m_vlChildren.setOwner(this);
  }

  public void addChild(VisualElem ve) {
    m_vlChildren.addElement(ve);
  }

  public void collectSymbols(Hashtable htSymbols) {
    Vector vElements = m_vlChildren.getElements();
    for (int i = 0; i < vElements.size(); i++)
      ((VisualElem)vElements.elementAt(i)).collectSymbols(htSymbols);
  }

  /** @return the topmost element of the group that takes the input at p */
  public VisualElem getInputElement(Point p) {
    Vector vElements = m_vlChildren.getElements();
    for (int i = vElements.size() - 1; i >= 0; i--) {
      VisualElem ve = ((VisualElem)vElements.elementAt(i)).getInputElement(p);
      if (ve != null)
        return ve;
    }
    return null;
  }

  protected String getState() {
    StringBuffer sb = new StringBuffer();
    Vector vElements = m_vlChildren.getElements();
    for (int i = 0; i < vElements.size(); i++)
      sb.append(((VisualElem)vElements.elementAt(i)).getState()).append(';');
    return sb.toString();
  }

  public void invalidate() {
    super.invalidate();
    m_vlChildren.invalidateAllElements();
  }

  public void paint(Graphics g) {
    m_stLastState = getState();
    Vector vElements = m_vlChildren.getElements();
    for (int i = 0; i < vElements.size(); i++)
      ((VisualElem)vElements.elementAt(i)).paint(g);
  }

  protected void copyTo(VisualElem ve) {
    super.copyTo(ve);
    Vector vElements = m_vlChildren.getElements();
    for (int i = 0; i < vElements.size(); i++) {
      VisualElem veChild = ((VisualElem)vElements.elementAt(i)).cloneElem(null);
      if (veChild != null)
        ve.addChild(veChild);
    }
  }
}

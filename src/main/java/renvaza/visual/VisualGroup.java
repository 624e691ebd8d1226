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
    m_vlChildren.collectSymbols(htSymbols);
  }

  /** @return the topmost element of the group that takes the input at p */
  public VisualElem getInputElement(Point p) {
    return m_vlChildren.getInputElement(p);
  }

  public String getState() {
    return m_vlChildren.getState();
  }

  public void sample() {
    m_vlChildren.sample();
  }

  public void invalidate() {
    super.invalidate();
    m_vlChildren.invalidateAllElements();
  }

  public void paint(Graphics g) {
    m_stLastState = getState();
    m_vlChildren.paint(g);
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

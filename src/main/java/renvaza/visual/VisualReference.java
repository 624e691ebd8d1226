package renvaza.visual;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import renvaza.RenvaZa;
import renvaza.VisualList;
import renvaza.VisualListStore;

/**
 * An element that shows another visu, with values for its placeholders. Attributes:
 * <pre>
 * &lt;visu&gt;template&lt;/visu&gt;                             the visu shown, loaded when read
 * &lt;placeholder-entry&gt;motor=.motor1&lt;/placeholder-entry&gt;  $motor$ in that visu stands for .motor1
 * </pre>
 * The visu is drawn into the element's rect, scaled if its size differs.
 */
public class VisualReference extends VisualElem implements VisualListStore {
  private VisualList m_vlReferenced = null;
  /** Placeholder name in lower case to its value */
  private Hashtable  m_htPlaceholderEntries = new Hashtable();

  public void setAttribute(String stName, String stValue) {
    if (stName.equalsIgnoreCase("visu")) {
      // the store gets a copy without the master part; its elements resolve through this
      RenvaZa.getOnlineLayer().uploadVisualisation(stValue.trim(), null, null, this, false, "", true);
      if (m_vlReferenced != null)
        m_vlReferenced.setOwner(this);
    } else if (stName.equalsIgnoreCase("placeholder-entry")) {
      int nPos = stValue.indexOf('=');
      if (nPos > 0)
        m_htPlaceholderEntries.put(stValue.substring(0, nPos).trim().toLowerCase(), stValue.substring(nPos + 1).trim());
    } else
      super.setAttribute(stName, stValue);
  }

  public String getPlaceholderEntry(String stPlaceholder) {
    return (String)m_htPlaceholderEntries.get(stPlaceholder.toLowerCase());
  }

  public void setVisualList(VisualList list) {
    m_vlReferenced = list;
  }

  public VisualList getVisualList() {
    return m_vlReferenced;
  }

  public void collectSymbols(Hashtable htSymbols) {
    if (m_vlReferenced != null)
      m_vlReferenced.collectSymbols(htSymbols);
  }

  /** @return the topmost element of the visu that takes the input at p */
  public VisualElem getInputElement(Point p) {
    if (m_vlReferenced == null || !m_rRect.contains(p))
      return null;
    Dimension d = m_vlReferenced.getSize();
    Point pInner = new Point((p.x - m_rRect.x) * d.width / Math.max(1, m_rRect.width), (p.y - m_rRect.y) * d.height / Math.max(1, m_rRect.height));
    return m_vlReferenced.getInputElement(pInner);
  }

  public String getState() {
    return (m_vlReferenced == null) ? "" : m_vlReferenced.getState();
  }

  public void sample() {
    if (m_vlReferenced != null)
      m_vlReferenced.sample();
  }

  public void invalidate() {
    super.invalidate();
    if (m_vlReferenced != null)
      m_vlReferenced.invalidateAllElements();
  }

  public void paint(Graphics g) {
    m_stLastState = getState();
    if (m_vlReferenced == null)
      return;
    Dimension d = m_vlReferenced.getSize();
    Graphics2D g2 = (Graphics2D)g.create();
    g2.clipRect(m_rRect.x, m_rRect.y, m_rRect.width + 1, m_rRect.height + 1);
    g2.translate(m_rRect.x, m_rRect.y);
    if (d.width != m_rRect.width || d.height != m_rRect.height)
      g2.scale((double)m_rRect.width / Math.max(1, d.width), (double)m_rRect.height / Math.max(1, d.height));
    m_vlReferenced.paint(g2);
    g2.dispose();
  }

  protected void copyTo(VisualElem ve) {
    super.copyTo(ve);
    VisualReference vr = (VisualReference)ve;
    vr.m_htPlaceholderEntries = m_htPlaceholderEntries;
    if (m_vlReferenced != null) {
      vr.m_vlReferenced = (VisualList)m_vlReferenced.clone();
      vr.m_vlReferenced.setOwner(vr);
    }
  }
}

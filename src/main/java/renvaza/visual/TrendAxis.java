package renvaza.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import renvaza.expression.Variable;

/**
 * Common part of the axes of a trend: font, labels, zoom and offset.
 */
public class TrendAxis {
  protected Font      m_fFont          = new Font("Dialog", Font.PLAIN, 10);
  protected Color     m_cFontColor     = Color.black;
  protected double    m_dLabelDivisions = 1;
  protected Dimension m_dLabel         = new Dimension(0, 0);
  protected boolean   m_bSymbolBar     = false;
  protected Variable  m_vZoom          = null;
  protected Variable  m_vOffset        = null;
  protected TrendSymbolBar m_sbSymbolBar = new TrendSymbolBar();
  protected TrendLine m_tlTrendLine    = new TrendLine();
  protected Rectangle m_rCurrentRect   = new Rectangle();

  public TrendAxis() {
  }

  public void setAttribute(String stName,String stValue) {
  }

  public void init(Graphics g,TrendModification tm,VisualTrend vtParent) {
  }

  public void clone(TrendAxis axis) {
  }
}

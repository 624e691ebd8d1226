package renvaza.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.expression.Variable;
import renvaza.util.UtilFunctions;

/**
 * Common part of the axes of a trend: font, labels, grid, symbol bar, and the zoom and offset
 * variables.
 */
public class TrendAxis {
  protected Font      m_fFont          = new Font("Dialog", Font.PLAIN, 10);
  protected Color     m_cFontColor     = Color.black;
  protected double    m_dLabelDivisions = 1;
  protected Dimension m_dLabel         = new Dimension(0, 0);
  protected boolean   m_bSymbolBar     = false;
  protected Variable  m_vZoom          = null; // Zoom in Tausendsteln
  protected Variable  m_vOffset        = null;
  protected TrendSymbolBar m_sbSymbolBar = new TrendSymbolBar();
  protected TrendLine m_tlTrendLine    = new TrendLine();
  protected Rectangle m_rCurrentRect   = new Rectangle();

  public TrendAxis() {
  }

  /* Setzt die gemeinsamen Attribute: font-name, font-size, font-color, label-divisions,
   * symbol-bar (true/false), grid-color.
   */
  public void setAttribute(String stName,String stValue) {
    if (stName.equalsIgnoreCase("font-name")) {
      m_fFont = new Font(stValue.trim(),m_fFont.getStyle(),m_fFont.getSize());
    } else if (stName.equalsIgnoreCase("font-size")) {
      m_fFont = new Font(m_fFont.getName(),m_fFont.getStyle(),Integer.parseInt(stValue.trim()));
    } else if (stName.equalsIgnoreCase("font-color")) {
      m_cFontColor = UtilFunctions.readColor(stValue);
    } else if (stName.equalsIgnoreCase("label-divisions")) {
      m_dLabelDivisions = new Double(stValue).doubleValue();
    } else if (stName.equalsIgnoreCase("symbol-bar")) {
      m_bSymbolBar = stValue.trim().equals("true");
    } else if (stName.equalsIgnoreCase("grid-color")) {
      m_tlTrendLine.setColor(UtilFunctions.readColor(stValue));
    }
  }

  /* Setzt die Zoom- ("zoom") oder Offsetvariable ("offset"); nur eine einzelne Variable wird
   * angenommen.
   */
  public void setCurrentExpression(String stName,Vector vExpr) {
    if (vExpr.size() != 1 || (vExpr.elementAt(0) instanceof Variable) == false) {
      System.out.println("Trend axis variable error");
      return;
    }
    if (stName.equalsIgnoreCase("zoom")) {
      m_vZoom = (Variable) vExpr.elementAt(0);
    } else if (stName.equalsIgnoreCase("offset")) {
      m_vOffset = (Variable) vExpr.elementAt(0);
    }
  }

  /* Die Achsen bereiten ihre Daten selbst vor; gemeinsam ist nichts zu tun.
   */
  public void init(Graphics g,TrendModification tm,VisualTrend vtParent) {
  }

  /* Kopiert die Konfiguration auf axis.
   */
  public void clone(TrendAxis axis) {
    axis.m_fFont           = m_fFont;
    axis.m_cFontColor      = m_cFontColor;
    axis.m_dLabelDivisions = m_dLabelDivisions;
    axis.m_bSymbolBar      = m_bSymbolBar;
    axis.m_tlTrendLine.setColor(m_tlTrendLine.getColor());
  }
}

package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The grid lines of a trend's value axis: a line across the curves at each main division, drawn
 * only when a grid colour is set.
 */
class TrendLine {
  private Color m_cColor = null;

  public void setColor(Color c) {
    m_cColor = c;
  }

  public Color getColor() {
    return m_cColor;
  }

  public void paint(Graphics g,VisualTrend vtParent) {
    TrendVAxis tva = vtParent.getTrendVAxis();
    if (m_cColor == null || tva.m_dDivisions == 0) {
      return;
    }
    Rectangle r = vtParent.getCurrentRect();
    TrendWorldCoord twc = vtParent.getTrendWorldCoord();
    twc.setCoord(vtParent.getTrendHAxis().getScaleLength(),0.0,0.0,tva.getEnd() - tva.getStart(),r.width,r.height,r.x,r.y);
    g.setColor(m_cColor);
    int iNumber = (int) ((tva.getEnd() - tva.getStart()) / tva.m_dDivisions) + 1;
    for (int i = 0 ; i < iNumber ; i++) {
      int y = twc.getYCoord(i * tva.m_dDivisions);
      g.drawLine(r.x,y,r.x + r.width,y);
    }
  }
}

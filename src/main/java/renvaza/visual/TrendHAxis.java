package renvaza.visual;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time axis of a trend, below the curves: it spans scale-length ms up to now, a sample is
 * taken every accuracy ms, ticks every scale-divisions ms and the time of day is shown every
 * label-divisions ms.
 */
public class TrendHAxis extends TrendAxis {
  protected double m_dScaleLength = 60000; // Laenge der Zeitachse in ms
  protected int    m_nAccuracy    = 1000;  // Abstand der Werte in ms
  protected double m_dDivisions   = 0;     // Abstand der Striche in ms

  public TrendHAxis() {
    m_dLabelDivisions = 10000;
  }

  public void setAttribute(String stName,String stValue) {
    if (stName.equalsIgnoreCase("scale-length")) {
      m_dScaleLength = new Double(stValue).doubleValue();
    } else if (stName.equalsIgnoreCase("accuracy")) {
      m_nAccuracy = Integer.parseInt(stValue.trim());
    } else if (stName.equalsIgnoreCase("scale-divisions")) {
      m_dDivisions = new Double(stValue).doubleValue();
    } else {
      super.setAttribute(stName,stValue);
    }
  }

  public Dimension getLabelDimension() {
    return m_dLabel;
  }

  public double getScaleLength() {
    return m_dScaleLength;
  }

  public int getAccuracy() {
    return m_nAccuracy;
  }

  /* Berechnet die Groesse einer Zeitbeschriftung.
   */
  public void init(Graphics g,TrendModification tm,VisualTrend vtParent) {
    super.init(g,tm,vtParent);
    g.setFont(m_fFont);
    FontMetrics fm = g.getFontMetrics();
    m_dLabel.setSize(fm.stringWidth("00:00:00"),fm.getMaxAscent()+fm.getMaxDescent());
  }

  /* Die Achse liegt unter den Kurven rCurves und ist nHeight hoch.
   */
  protected void calculateCurrentRect(Rectangle rCurves,int nHeight) {
    m_rCurrentRect.setBounds(rCurves.x,rCurves.y + rCurves.height,rCurves.width,nHeight);
  }

  public void paintScale(Graphics g,VisualTrend vtParent) {
    if (m_dDivisions == 0) {
      return;
    }
    TrendWorldCoord twc = vtParent.getTrendWorldCoord();
    twc.setCoord(m_dScaleLength,0.0,0.0,1.0,m_rCurrentRect.width,m_rCurrentRect.height,m_rCurrentRect.x,m_rCurrentRect.y);
    int iNumber = (int) (m_dScaleLength / m_dDivisions) + 1;
    for (int i = 0 ; i < iNumber ; i++) {
      int x = twc.getXCoord(i * m_dDivisions);
      g.drawLine(x,m_rCurrentRect.y,x,m_rCurrentRect.y + 5);
    }
  }

  /* Zeigt die Uhrzeit der Stellen der Achse; lNow ist die Zeit am rechten Ende.
   */
  public void paintLabels(Graphics g,VisualTrend vtParent,long lNow) {
    if (m_dLabelDivisions == 0) {
      return;
    }
    TrendWorldCoord twc = vtParent.getTrendWorldCoord();
    twc.setCoord(m_dScaleLength,0.0,0.0,1.0,m_rCurrentRect.width,m_rCurrentRect.height,m_rCurrentRect.x,m_rCurrentRect.y);
    g.setColor(m_cFontColor);
    g.setFont(m_fFont);
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    int uNumber = (int) (m_dScaleLength / m_dLabelDivisions) + 1;
    for (int i = 0 ; i < uNumber ; i++) {
      double dIndex = i * m_dLabelDivisions;
      String st = sdf.format(new Date(lNow - (long) (m_dScaleLength - dIndex)));
      int x = twc.getXCoord(dIndex);
      // Die Beschriftung steht mittig unter ihrem Strich, 2 Pixel unter dessen Ende.
      Rectangle r = new Rectangle(x - m_dLabel.width,m_rCurrentRect.y + 7,2 * m_dLabel.width,m_dLabel.height);
      Point p = VisualElem.getTextPosition(g,r,st,"center","top");
      g.drawString(st,p.x,p.y);
    }
  }

  public void clone(TrendAxis axis) {
    super.clone(axis);
    TrendHAxis hAxis = (TrendHAxis) axis;
    hAxis.m_dScaleLength = m_dScaleLength;
    hAxis.m_nAccuracy    = m_nAccuracy;
    hAxis.m_dDivisions   = m_dDivisions;
  }
}

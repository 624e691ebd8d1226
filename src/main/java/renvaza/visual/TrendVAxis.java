package renvaza.visual;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import renvaza.RenvaZa;
import renvaza.util.UtilFunctions;

/**
 * Vertical axis of a trend box. It turns configured scale bounds, zoom and offset into the visible
 * value range, and draws ticks and labels on the left side, or on the right when m_bLR is set.
 */
public class TrendVAxis extends TrendAxis {

  protected double m_dStartInit;
  protected double m_dEndInit;

  protected int    m_nPrecision = 0; //Die minimale Anzahl an Dezimalstellen, die fuer die Ausgabe notwendig sind.
  protected double m_dStart; // naechsten beiden Begin und Ende des absoluten Koordinatenbereichs mit zoom und offset
  protected double m_dEnd;
  protected double m_dDivisions; //Abstand zwischen den Hauptstrichen

  protected double m_dSubDivisions; //Abstand zwischen den Zwischenstrichen

  protected boolean m_bLR;

  protected int m_nLastYValue = 0; // letzte verwendete y-Koordinate fuer Anzeigen der Vertikalachsenbeschriftung

  /* Berechnet die minimale Anzahl an Dezimalstellen der Zahl d.
   */
  public int getPrecision(double d) {
    // The pattern gives up to 17 fraction digits and drops trailing zeros. With the locale's decimal
    // separator, 2.5 becomes "2,5" or "2.5" and the method returns 1; a whole number has no
    // separator and returns 0.
    String st = "#################.#################";
    DecimalFormat decimalFormat = new DecimalFormat(st);
    // Zahl auf st normieren
    try {
      st = decimalFormat.format(d);
    } catch (Exception e) {
      st = String.valueOf(d);
    }
    // Nullen am String-Ende entfernen
    while (st.endsWith("0")) {
      st = st.substring(0, st.length()-1);
    }
    // Woraufhin Anzahl an Nachkommastellen ermitteln:
    int pos = st.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
    if (pos != -1) {
      return (st.length() - (pos + 1));
    } else {
      return 0;
    }
  }

  /* Berechnet die Breite und Hoehe der vertikalen Beschriftung der
   * Trendbox
   */
  public void calculateLabelDimension(Graphics g /*Graphics-Kontext*/) {
    g.setFont(m_fFont);
    FontMetrics fm = g.getFontMetrics();
    int nMaxSize = 0; // maximale Beschriftungsbreite
    // Number of labels, with both ends included: start 0, end 100 and label step 25 give 5 labels.
    int uNumber = (int) ((m_dEnd - m_dStart) / m_dLabelDivisions) + 1;
    int i = 0;
    for (i = 0; i < uNumber; i++) {
      double d = m_dStart + (m_dLabelDivisions*i);
      int prec = getPrecision(d); //minimal benoetigte Anzahl an Nachkommastellen bestimmen
      // The cap keeps float noise from widening labels. For example, 0.30000000000000004 would
      // need 17 digits, but with m_nPrecision 1 it is printed with 3.
      int nPrec = Math.min(prec, m_nPrecision+2);
      String stFormat = "%1." + nPrec + "f";
      String str = VisualElem.doPrintf(stFormat,String.valueOf(d));
      nMaxSize = Math.max(fm.stringWidth(str),nMaxSize);
    }
    // The height is the full font height, so labels of different digits line up the same way.
    m_dLabel.setSize(nMaxSize,fm.getMaxAscent()+fm.getMaxDescent());
  }


  public double getStart()
  {
     return m_dStart;
  }


  public double getEnd()
  {
     return m_dEnd;
  }


  /* Setzt die Attribute der Achse.
   */
  public void setAttribute(String stName,String stValue) {
    if (stName.equalsIgnoreCase("scale-start")) {
      m_dStartInit = new Double(stValue).doubleValue();
      // Precision is taken only from the fractional part of the text. "12.25" is read as "0.25",
      // which gives 2 digits. A fraction within 1e-5 of zero, such as ".0", adds nothing.
      // m_nPrecision only ever grows.
      int pos = stValue.indexOf('.');
      if (pos > 0) {
        double d = new Double("0"+stValue.substring(pos)).doubleValue();
        if (d > 1e-5 || d < -1e-5) {
          int prec = getPrecision(d);
          m_nPrecision = Math.max(m_nPrecision,prec);
        }
      }
    }
    else if (stName.equalsIgnoreCase("scale-end")) {
      m_dEndInit = new Double(stValue).doubleValue();
      int pos = stValue.indexOf('.');
      if (pos > 0) {
        double d = new Double("0"+stValue.substring(pos)).doubleValue();
        if (d > 1e-5 || d < -1e-5) {
          int prec = getPrecision(d);
          m_nPrecision = Math.max(m_nPrecision,prec);
        }
      }
    }
    else if (stName.equalsIgnoreCase("scale-divisions")) {
      m_dDivisions = new Double(stValue).doubleValue();
    } else if (stName.equalsIgnoreCase("scale-subdivisions")) {
      m_dSubDivisions = new Double(stValue).doubleValue();
    } else if (stName.equalsIgnoreCase("direction")) {
      // Only the exact value "1" selects the right-hand side. Anything else selects the left.
      m_bLR = stValue.equals("1");
    } else {
      super.setAttribute(stName,stValue);
    }
  }


  /* Fuellt die Achse mit den aktuellen Daten aus Zoom und Offset.
   */
  public void init(Graphics g /*Graphics-Kontext*/,
                   TrendModification tm, /*aktuelle Trendmodifikation*/
                   VisualTrend vtParent) /*VisualTrend-Objekt, das die Achse zugeordnet ist*/
  {
    // This has to run first, because the branches below read zoom, offset and symbol-bar state
    // held by TrendAxis.
    super.init(g,tm,vtParent);
    if (m_bSymbolBar) {
      double d = tm.getZoomV();
      // Zoom is in thousandths and clamped to at least 10, so the range never collapses below
      // 1/100 scale.
      if (d <= 10) {
        d = 10;
      }
      // The offset is added before scaling. Init 0..100 with offset 20 and zoom 500 gives the
      // range 10..60.
      m_dStart = (m_dStartInit + tm.getModV())/1000*d;
      m_dEnd = (m_dEndInit + tm.getModV())/1000*d;
    } else {
      double t = 0;
      // Without a zoom variable, a factor of 1000/1000 keeps the configured range unchanged.
      double d = 1000;
      if (m_vZoom != null && m_vZoom.getNumberValue() != null) {
        d = m_vZoom.getNumberValue().doubleValue();
      }
      if (m_vOffset != null && m_vOffset.getNumberValue() != null) {
        t += m_vOffset.getNumberValue().doubleValue();
      }
      m_dStart = (m_dStartInit+t)/1000*d;
      m_dEnd = (m_dEndInit+t)/1000*d;
    }
    // This must come after m_dStart and m_dEnd are set, because label widths depend on the current
    // range.
    calculateLabelDimension(g);
  }


  public int getScaleWidth() {
    return 50;
  }

  public void drawSymbolBar(Graphics g /*Graphics-Kontext*/,
                            VisualTrend vtParent /*VisualTrend-Objekt, dem der Temperaturverlauf angehoert*/) {
    if (m_bSymbolBar) {
      m_sbSymbolBar.paint(g,vtParent);
    }
  }

  public boolean handleMouseOnline(RenvaZa wv,
                                   int iMessage,
                                   int x,
                                   int y,
                                   VisualTrend vtParent /*VisualTrend-Objekt, dem der Temperaturverlauf angehoert*/) {
    if (m_bSymbolBar) {
      return m_sbSymbolBar.handleMouseOnline(wv,iMessage,x,y,vtParent);
    } else {
      return false;
    }
  }

  protected void calculateCurrentRect(VisualTrend vtParent /*VisualTrend-Objekt, dem der Temperaturverlauf angehoert*/) {

    Rectangle rTrend      = vtParent.getCurrentRect(); /* Rechteck fuer
                                                          die Trendbox
                                                          laut Zoom und
                                                          Offset */
    Dimension dHLabel     = vtParent.getTrendHAxis().getLabelDimension();
    Dimension dVLabel     = m_dLabel;
    int       nTrendHScaleSize = vtParent.getTrendHScaleSize();
    int       nTrendVScaleSize = vtParent.getTrendVScaleSize();

    // Mache Platz fuer die Beschriftung oben und unten
    rTrend.y += (dVLabel.height/2);
    rTrend.height -= (dVLabel.height/2);

    // Uebertrage rCurrentRect auf die Temperaturkurve
    UtilFunctions.copyRect(m_rCurrentRect,rTrend);


    // Mache Platz fuer die Schiebebalkenleisten rechts unten
    m_rCurrentRect.height -= nTrendHScaleSize;

    if (m_bLR == false) { // Platz nur links
      // The trend moves right by whichever is larger: the axis width or half a horizontal-axis
      // label. The first time label then still fits.
      if (nTrendVScaleSize > (dHLabel.width / 2)) {
        rTrend.x += nTrendVScaleSize;
        rTrend.width -= nTrendVScaleSize;
      } else {
        rTrend.x += (dHLabel.width / 2);
        rTrend.width -= (dHLabel.width / 2);
      }

      // Mache Platz fuer die Beschriftung rechts
      rTrend.width -= dHLabel.width / 2;

      // The axis sits directly left of the trend area.
      m_rCurrentRect.x     = rTrend.x - nTrendVScaleSize;
      m_rCurrentRect.width = nTrendVScaleSize;
    } else { // Platz nur rechts
      if (nTrendVScaleSize > (dHLabel.width / 2)) {
        rTrend.width -= nTrendVScaleSize;
      } else {
        rTrend.width -= (dHLabel.width / 2);
      }

      rTrend.x += (dHLabel.width / 2);

      // Mache Platz fuer die Beschriftung links und rechts
      rTrend.width -= (dHLabel.width / 2);

      // The axis starts at the right edge of the trend area.
      m_rCurrentRect.x      = rTrend.x + rTrend.width;
      m_rCurrentRect.width  = nTrendVScaleSize;
    }
  }

  public void paintScale(Graphics g /*Graphics-Kontext*/,
                         VisualTrend vtParent /*VisualTrend-Objekt, dem der Temperaturverlauf angehoert*/) {

    TrendWorldCoord twc;
    twc = vtParent.getTrendWorldCoord();
    TrendHAxis tha = vtParent.getTrendHAxis();
    // World y runs from 0 to end minus start, so ticks are placed by their distance from m_dStart,
    // not by absolute value.
    twc.setCoord(tha.getScaleLength(),0.0,0.0, m_dEnd - m_dStart, m_rCurrentRect.width,  m_rCurrentRect.height , m_rCurrentRect.x,  m_rCurrentRect.y);

    if (m_dSubDivisions != 0) {
      // Range 0..100 with subdivision step 10 gives 11 ticks, both ends included.
      int iNumber = (int) ((m_dEnd - m_dStart) / m_dSubDivisions) + 1;
      double dIndex = 0;

      // Ticks always point toward the trend: on the left they sit at the axis's right edge, on the
      // right at its left edge. Subdivision ticks are 5 px long and main ticks 10 px.
      if (m_bLR == false) {
        for (int i = 0 ; i < iNumber ; i++) {
          dIndex = i * m_dSubDivisions;
          g.drawLine(m_rCurrentRect.x + m_rCurrentRect.width - 5,twc.getYCoord(dIndex),m_rCurrentRect.x + m_rCurrentRect.width,twc.getYCoord(dIndex));
        }
      } else {
        for (int i = 0 ; i < iNumber ; i++) {
          dIndex = i * m_dSubDivisions;
          g.drawLine(m_rCurrentRect.x,twc.getYCoord(dIndex),m_rCurrentRect.x + 5,twc.getYCoord(dIndex));
        }
      }
    }

    if (m_dDivisions != 0) {
      int iNumber = (int) ((m_dEnd - m_dStart) / m_dDivisions) + 1;
      double dIndex = 0;

      if (m_bLR == false) {
        for (int i = 0 ; i < iNumber ; i++) {
          dIndex = i * m_dDivisions;
          g.drawLine(m_rCurrentRect.x + m_rCurrentRect.width - 10,twc.getYCoord(dIndex),m_rCurrentRect.x + m_rCurrentRect.width,twc.getYCoord(dIndex));
        }
      } else {
        for (int i = 0 ; i < iNumber ; i++) {
          dIndex = i * m_dDivisions;
          g.drawLine(m_rCurrentRect.x,twc.getYCoord(dIndex),m_rCurrentRect.x + 10,twc.getYCoord(dIndex));
        }
      }
    }
  }

  public void paintLabels(Graphics g /*Graphics-Kontext*/,
                          VisualTrend vtParent /*VisualTrend-Objekt, dem der Temperaturverlauf angehoert*/) {
    String st;
    TrendHAxis tha = vtParent.getTrendHAxis();
    TrendWorldCoord twc;

    twc = vtParent.getTrendWorldCoord();
    twc.setCoord(tha.getScaleLength(),0.0,0.0, m_dEnd - m_dStart, m_rCurrentRect.width,  m_rCurrentRect.height , m_rCurrentRect.x,  m_rCurrentRect.y);
    if (m_dLabelDivisions != 0) {
      g.setColor(m_cFontColor);
      g.setFont(m_fFont);

      Dimension dVLabel = m_dLabel;
      int       nTrendVScaleSize = vtParent.getTrendVScaleSize();

      String stVertAlign = "center";
      String stHorzAlign;
      if (m_bLR == false) { // align right
        stHorzAlign = "right";
      } else {              // align left
        stHorzAlign = "left";
      }

      Rectangle r;
      double    d;
      Point     p;
      int       i             = 0;
      int       uNumber       = (int) ((m_dEnd - m_dStart) / m_dLabelDivisions) + 1;

      for (i = 0; i < uNumber; i++) {

        d = m_dStart + (m_dLabelDivisions*i);
        int prec = getPrecision(d); //minimal benoetigte Anzahl an Nachkommastellen bestimmen
        int nPrec = Math.min(prec, m_nPrecision+2);
        String stFormat = "%1." + nPrec + "f";
        st = VisualElem.doPrintf(stFormat,String.valueOf(d));

        double dIndex = i * m_dLabelDivisions;
        FontMetrics fm = g.getFontMetrics();
        double dLabelHeight = (fm.getMaxAscent() + fm.getMaxDescent()) * 0.95;

        // The label is raised by half its height so that it is centred on its tick.
        int nYValue = twc.getYCoord(dIndex) - (dVLabel.height/2);

        // A label is skipped when it would come within 95% of the font height of the last label
        // drawn in this paint. This keeps dense labels from overlapping.
        if (i == 0 || Math.abs(m_nLastYValue - nYValue) >= dLabelHeight) {
          if (m_bLR == false) { // align right
            // The 12 px offset is a 10 px main tick plus a 2 px gap.
            r = new Rectangle(m_rCurrentRect.x - 10 - 2,
                              nYValue,
                              m_rCurrentRect.width,
                              (int) dLabelHeight);
          } else {              // align left
            r = new Rectangle(m_rCurrentRect.x + 10 + 2,
                              nYValue,
                              nTrendVScaleSize,
                              (int) dLabelHeight);
          }
          p = VisualElem.getTextPosition(g,r,st,stHorzAlign,stVertAlign);
          g.drawString(st,p.x,p.y);
          m_nLastYValue = nYValue;
        }
      }
    }
  }


  public void paintLines(Graphics g /*Graphics-Kontext*/,
                         VisualTrend vtParent /*VisualTrend-Objekt, dem der Temperaturverlauf angehoert*/) {
    m_tlTrendLine.paint(g,vtParent);
  }


  /**
   * Only configuration is copied. m_dStart and m_dEnd are recomputed by init.
   */
  protected void clone(VisualTrend vt) {
    TrendVAxis vAxis = vt.getTrendVAxis();
    vAxis.m_dStartInit = m_dStartInit;
    vAxis.m_dEndInit = m_dEndInit;
    vAxis.m_nPrecision = m_nPrecision;

    vAxis.m_dDivisions = m_dDivisions;
    vAxis.m_dSubDivisions = m_dSubDivisions;

    vAxis.m_bLR = m_bLR;

    super.clone(vAxis);
  }
}

package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Variable;

/**
 * A trend element: the curves of variables (VarInfo, parts "trend-curve") over the time axis
 * (TrendHAxis, part "trend-haxis", which must come before the curves: it sizes their buffers)
 * against the value axis (TrendVAxis, part "trend-vaxis"). Every
 * accuracy ms, when RenvaZa asks whether it changed or when it paints, the trend takes a sample of
 * each curve. The value axis's symbol bar sits on the right; a curve with a slider variable adds a
 * slider below the time axis, and a click on it moves it to that time.
 */
public class VisualTrend extends VisualElem {
  private static final int SYMBOLBAR_WIDTH = 20;
  private static final int SLIDER_HEIGHT   = 12;

  private TrendHAxis m_thAxis = new TrendHAxis();
  private TrendVAxis m_tvAxis = new TrendVAxis();
  private TrendWorldCoord m_twc = new TrendWorldCoord();
  private TrendModification m_tm = new TrendModification();
  protected Vector m_vCurves = new Vector(); // VarInfo
  private HistoryReader m_hrReader = null; // Schiebebalken; null ohne Slider-Variable

  private Rectangle m_rCurrent = new Rectangle(); // Trendbereich, nach calculateCurrentRect der Bereich der Kurven
  protected Rectangle m_rSymbolBar = new Rectangle();
  protected Rectangle m_rSlider    = new Rectangle();
  private Point m_pInput = null; // Punkt des Drucks auf Symbolleiste oder Schiebebalken

  private long m_lLastSample = 0;
  private int  m_nSamples    = 0;

  public Object beginPart(String stTag) {
    if (stTag.equalsIgnoreCase("trend-haxis")) {
      return m_thAxis;
    } else if (stTag.equalsIgnoreCase("trend-vaxis")) {
      return m_tvAxis;
    } else if (stTag.equalsIgnoreCase("trend-curve")) {
      // One point per accuracy step over the time axis, both ends included.
      VarInfo vi = new VarInfo((int) (m_thAxis.getScaleLength() / m_thAxis.getAccuracy()) + 1);
      m_vCurves.addElement(vi);
      return vi;
    }
    return null;
  }

  public void setPartAttribute(Object part,String stName,String stValue) {
    if (part instanceof TrendAxis) {
      ((TrendAxis) part).setAttribute(stName,stValue);
    } else {
      ((VarInfo) part).setAttribute(stName,stValue);
    }
  }

  public void setPartExpression(Object part,String stName,Vector vExpr) {
    if (part instanceof TrendAxis) {
      ((TrendAxis) part).setCurrentExpression(stName,vExpr);
    } else {
      ((VarInfo) part).setCurrentExpression(stName,vExpr);
    }
  }

  public void endPart(Object part) {
    if (part instanceof VarInfo && ((VarInfo) part).hasSliderVar() && m_hrReader == null) {
      m_hrReader = new HistoryReader(((VarInfo) part).getBuffer().getCapacity());
    }
  }

  public void collectSymbols(Hashtable htSymbols) {
    super.collectSymbols(htSymbols);
    if (m_tvAxis.m_vZoom != null) {
      addSymbol(htSymbols,m_tvAxis.m_vZoom.getVariable());
    }
    if (m_tvAxis.m_vOffset != null) {
      addSymbol(htSymbols,m_tvAxis.m_vOffset.getVariable());
    }
    for (int i = 0 ; i < m_vCurves.size() ; i++) {
      ((VarInfo) m_vCurves.elementAt(i)).collectSymbols(htSymbols);
    }
  }

  protected void copyTo(VisualElem ve) {
    super.copyTo(ve);
    VisualTrend vt = (VisualTrend) ve;
    m_thAxis.clone(vt.m_thAxis);
    m_tvAxis.clone(vt);
    vt.m_tvAxis.m_vZoom = (m_tvAxis.m_vZoom == null) ? null : (Variable) m_tvAxis.m_vZoom.clone(vt);
    vt.m_tvAxis.m_vOffset = (m_tvAxis.m_vOffset == null) ? null : (Variable) m_tvAxis.m_vOffset.clone(vt);
    for (int i = 0 ; i < m_vCurves.size() ; i++) {
      vt.m_vCurves.addElement(((VarInfo) m_vCurves.elementAt(i)).clone(vt));
    }
    vt.m_hrReader = (m_hrReader == null) ? null : new HistoryReader(m_hrReader.getSize());
  }

  /* Nimmt alle accuracy ms einen Wert jeder Kurve auf; dabei erhalten die Slider-Variablen den
   * Wert an der Position des Schiebebalkens. Also called by each monitoring cycle, whether or not
   * the visu is shown.
   */
  public synchronized void sample() {
    long lNow = System.currentTimeMillis();
    if (lNow - m_lLastSample < m_thAxis.getAccuracy()) {
      return;
    }
    m_lLastSample = lNow;
    m_nSamples++;
    for (int i = 0 ; i < m_vCurves.size() ; i++) {
      ((VarInfo) m_vCurves.elementAt(i)).updateVariable(this);
    }
  }

  public String getState() {
    sample();
    return super.getState() + "|" + m_nSamples + "|" + ((m_hrReader == null) ? 0 : m_hrReader.getPosition())
           + "|" + m_tm.getZoomV() + "|" + m_tm.getModV()
           + "|" + ((m_tvAxis.m_vZoom == null) ? null : m_tvAxis.m_vZoom.getNumberValue())
           + "|" + ((m_tvAxis.m_vOffset == null) ? null : m_tvAxis.m_vOffset.getNumberValue());
  }

  public void paint(Graphics g) {
    super.paint(g);
    OnlineLayer ol = RenvaZa.getOnlineLayer();
    for (int i = 0 ; i < m_vCurves.size() && ol != null ; i++) {
      ((VarInfo) m_vCurves.elementAt(i)).registerVariable(ol);
    }
    long lNow = System.currentTimeMillis();

    // Platz fuer Symbolleiste rechts und Schiebebalken unten
    m_rCurrent.setBounds(m_rRect.x + 2,m_rRect.y + 2,m_rRect.width - 4,m_rRect.height - 4);
    if (m_tvAxis.m_bSymbolBar) {
      m_rCurrent.width -= SYMBOLBAR_WIDTH;
      m_rSymbolBar.setBounds(m_rCurrent.x + m_rCurrent.width,m_rCurrent.y,SYMBOLBAR_WIDTH,m_rCurrent.height);
    }
    if (m_hrReader != null) {
      m_rCurrent.height -= SLIDER_HEIGHT;
    }
    m_thAxis.init(g,m_tm,this);
    m_tvAxis.init(g,m_tm,this);
    m_tvAxis.calculateCurrentRect(this);
    // The value axis leaves the time axis's height below itself; the curves end there too.
    m_rCurrent.height -= getTrendHScaleSize();
    m_thAxis.calculateCurrentRect(m_rCurrent,getTrendHScaleSize());

    g.setColor(Color.white);
    g.fillRect(m_rCurrent.x,m_rCurrent.y,m_rCurrent.width,m_rCurrent.height);
    m_tvAxis.paintLines(g,this);
    g.setColor(m_cFrame);
    g.drawRect(m_rCurrent.x,m_rCurrent.y,m_rCurrent.width,m_rCurrent.height);
    m_tvAxis.paintScale(g,this);
    m_thAxis.paintScale(g,this);
    m_tvAxis.paintLabels(g,this);
    m_thAxis.paintLabels(g,this,lNow);
    paintCurves(g,lNow);
    m_tvAxis.drawSymbolBar(g,this);
    if (m_hrReader != null) {
      paintSlider(g);
    }
  }

  /* Zeichnet die Kurven; line-type 1 zeichnet nur die Punkte, sonst Linien.
   */
  private synchronized void paintCurves(Graphics g,long lNow) {
    Graphics gc = g.create();
    gc.clipRect(m_rCurrent.x,m_rCurrent.y,m_rCurrent.width + 1,m_rCurrent.height + 1);
    double dTimeStart = lNow - m_thAxis.getScaleLength();
    m_twc.setCoord(m_thAxis.getScaleLength(),0.0,0.0,m_tvAxis.getEnd() - m_tvAxis.getStart(),m_rCurrent.width,m_rCurrent.height,m_rCurrent.x,m_rCurrent.y);
    for (int i = 0 ; i < m_vCurves.size() ; i++) {
      VarInfo vi = (VarInfo) m_vCurves.elementAt(i);
      TrendBuffer tb = vi.getBuffer();
      int n = tb.getCount();
      int[] ax = new int[n];
      int[] ay = new int[n];
      tb.resetReadPointer();
      for (int j = 0 ; j < n ; j++) {
        ax[j] = m_twc.getXCoord(tb.readTime() - dTimeStart);
        ay[j] = m_twc.getYCoord(tb.readValue() - m_tvAxis.getStart());
        tb.incrementReadPointer();
      }
      gc.setColor(vi.getColor());
      if (vi.getLineType() == 1) {
        for (int j = 0 ; j < n ; j++) {
          gc.fillRect(ax[j] - 1,ay[j] - 1,3,3);
        }
      } else {
        gc.drawPolyline(ax,ay,n);
      }
    }
    gc.dispose();
  }

  /* Der Schiebebalken laeuft unter den Kurven von der aeltesten zur neuesten Stelle.
   */
  private void paintSlider(Graphics g) {
    m_rSlider.setBounds(m_rCurrent.x,m_rRect.y + m_rRect.height - 2 - SLIDER_HEIGHT,m_rCurrent.width,SLIDER_HEIGHT);
    g.setColor(Color.white);
    g.fillRect(m_rSlider.x,m_rSlider.y,m_rSlider.width,m_rSlider.height);
    g.setColor(m_cFrame);
    g.drawRect(m_rSlider.x,m_rSlider.y,m_rSlider.width,m_rSlider.height);
    int x = m_rSlider.x + m_hrReader.getPosition() * m_rSlider.width / Math.max(1,m_hrReader.getSize() - 1);
    Rectangle rThumb = new Rectangle(x - 3,m_rSlider.y,7,m_rSlider.height);
    g.setColor(Color.lightGray);
    g.fillRect(rThumb.x,rThumb.y,rThumb.width,rThumb.height);
    drawButton(g,rThumb,false);
    g.setColor(Color.blue);
    g.drawLine(x,m_rCurrent.y,x,m_rCurrent.y + m_rCurrent.height);
  }

  public VisualElem getInputElement(Point p) {
    if ((m_hrReader != null && m_rSlider.contains(p)) || (m_tvAxis.m_bSymbolBar && m_rSymbolBar.contains(p))) {
      m_pInput = p;
      return this;
    }
    return super.getInputElement(p);
  }

  public void doInput(RenvaZa renvaZa,boolean bPressed) {
    if (m_pInput == null) {
      super.doInput(renvaZa,bPressed);
      return;
    }
    if (bPressed && m_rSlider.contains(m_pInput)) {
      m_hrReader.setPosition(Math.round((float) (m_pInput.x - m_rSlider.x) * (m_hrReader.getSize() - 1) / m_rSlider.width));
      // Take the next sample at once, so that the slider variables get the value at the new time.
      m_lLastSample = 0;
    } else if (bPressed) {
      m_tvAxis.handleMouseOnline(renvaZa,MouseEvent.MOUSE_PRESSED,m_pInput.x,m_pInput.y,this);
    } else {
      m_pInput = null;
    }
    invalidate();
  }

  public Rectangle getCurrentRect() {
    return m_rCurrent;
  }

  public Rectangle getSymbolBarRect() {
    return m_rSymbolBar;
  }

  public TrendHAxis getTrendHAxis() {
    return m_thAxis;
  }

  public TrendVAxis getTrendVAxis() {
    return m_tvAxis;
  }

  public TrendModification getTrendModification() {
    return m_tm;
  }

  /** Height of the time axis: ticks of 5 px, a gap of 2 px and the labels. */
  public int getTrendHScaleSize() {
    return 7 + m_thAxis.getLabelDimension().height;
  }

  /** Width of the value axis: the labels, 2 px either side and the 10 px ticks with their gap of 2 px. */
  public int getTrendVScaleSize() {
    return 16 + m_tvAxis.m_dLabel.width;
  }

  public TrendWorldCoord getTrendWorldCoord() {
    return m_twc;
  }

  /** No history is loaded into the buffer: there is no history server. */
  public boolean isLoadingBuffer() {
    return false;
  }

  public HistoryReader getHistoryReader() {
    return m_hrReader;
  }

  /** The time axis and the slider run from left (oldest) to right (newest). */
  public boolean getAdjustmentType() {
    return true;
  }

  /** The slider runs over the live buffer: there is no history server. */
  public boolean useHistory() {
    return false;
  }

  public double getBeginningTimeOfHistory() {
    return 0;
  }
}

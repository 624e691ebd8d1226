package renvaza.visual;

import java.awt.Rectangle;

/**
 * A trend element: time axis, value axis and curves.
 */
public class VisualTrend extends VisualElem {
  private TrendHAxis m_thAxis = new TrendHAxis();
  private TrendVAxis m_tvAxis = new TrendVAxis();
  private TrendWorldCoord m_twc = new TrendWorldCoord();

  public Rectangle getCurrentRect() {
    return m_rRect;
  }

  public TrendHAxis getTrendHAxis() {
    return m_thAxis;
  }

  public TrendVAxis getTrendVAxis() {
    return m_tvAxis;
  }

  public int getTrendHScaleSize() {
    return 20;
  }

  public int getTrendVScaleSize() {
    return 50;
  }

  public TrendWorldCoord getTrendWorldCoord() {
    return m_twc;
  }

  public boolean isLoadingBuffer() {
    return false;
  }

  public HistoryReader getHistoryReader() {
    return null;
  }

  public boolean getAdjustmentType() {
    return true;
  }

  public boolean useHistory() {
    return false;
  }

  public double getBeginningTimeOfHistory() {
    return 0;
  }
}

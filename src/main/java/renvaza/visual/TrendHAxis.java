package renvaza.visual;

import java.awt.Dimension;

/**
 * The time axis of a trend.
 */
public class TrendHAxis extends TrendAxis {
  public Dimension getLabelDimension() {
    return m_dLabel;
  }

  public double getScaleLength() {
    return 60;
  }

  public int getAccuracy() {
    return 1;
  }
}

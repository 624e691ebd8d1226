package renvaza.visual;

/**
 * Zoom and offset of a trend's value axis set by its symbol bar.
 */
public class TrendModification {
  private double m_dZoomV = 1000; // Zoom in Tausendsteln
  private double m_dModV  = 0;    // Offset, wird vor dem Zoom addiert

  public double getZoomV() {
    return m_dZoomV;
  }

  public double getModV() {
    return m_dModV;
  }

  public void zoomV(double dFactor) {
    m_dZoomV *= dFactor;
  }

  public void modifyV(double dOffset) {
    m_dModV += dOffset;
  }
}

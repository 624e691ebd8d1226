package renvaza.visual;

/**
 * Zoom and offset of a trend set by its symbol bar.
 */
public class TrendModification {
  public double getZoomV() {
    return 1000;
  }

  public double getModV() {
    return 0;
  }
}

package renvaza.visual;

import java.awt.Graphics;

/**
 * The grid lines of a trend axis.
 */
class TrendLine {
  public void paint(Graphics g,VisualTrend vtParent) {
  }
}

package renvaza.visual;

import java.awt.Graphics;

import renvaza.RenvaZa;

/**
 * The buttons beside a trend that zoom and shift its axes.
 */
class TrendSymbolBar {
  public void paint(Graphics g,VisualTrend vtParent) {
  }

  public boolean handleMouseOnline(RenvaZa wv,int iMessage,int x,int y,VisualTrend vtParent) {
    return false;
  }
}

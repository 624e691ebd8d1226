package renvaza.visual;

/**
 * Maps trend time and value to screen coordinates.
 */
public class TrendWorldCoord {
  public void setCoord(double dWidth,double dX0,double dY0,double dHeight,int nWidth,int nHeight,int nX,int nY) {
  }

  public int getYCoord(double dValue) {
    return 0;
  }
}

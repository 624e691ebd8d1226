package renvaza.visual;

/**
 * Maps trend time and value to screen coordinates: the world rectangle dX0..dX0+dWidth,
 * dY0..dY0+dHeight lies on the screen rectangle nX, nY, nWidth, nHeight, world y growing upwards.
 */
public class TrendWorldCoord {
  private double m_dX0;
  private double m_dY0;
  private double m_dWidth  = 1;
  private double m_dHeight = 1;
  private int    m_nX;
  private int    m_nY;
  private int    m_nWidth;
  private int    m_nHeight;

  public void setCoord(double dWidth,double dX0,double dY0,double dHeight,int nWidth,int nHeight,int nX,int nY) {
    m_dWidth  = dWidth;
    m_dX0     = dX0;
    m_dY0     = dY0;
    m_dHeight = dHeight;
    m_nWidth  = nWidth;
    m_nHeight = nHeight;
    m_nX      = nX;
    m_nY      = nY;
  }

  public int getXCoord(double dX) {
    return m_nX + (int) Math.round((dX - m_dX0) * m_nWidth / m_dWidth);
  }

  public int getYCoord(double dY) {
    return m_nY + m_nHeight - (int) Math.round((dY - m_dY0) * m_nHeight / m_dHeight);
  }
}

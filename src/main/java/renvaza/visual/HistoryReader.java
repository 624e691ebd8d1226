package renvaza.visual;

/**
 * Position and size of a trend's slider over the buffer of its curves: position 0 is the oldest
 * point of the time axis, size - 1 the newest. There is no history server, so the slider only ever
 * runs over the live buffer.
 */
public class HistoryReader {
  private int m_nSize;
  private int m_nPosition;

  /** A slider over nSize points, at the newest. */
  public HistoryReader(int nSize) {
    m_nSize     = nSize;
    m_nPosition = nSize - 1;
  }

  public int getSize() {
    return m_nSize;
  }

  public int getPosition() {
    return m_nPosition;
  }

  public void setPosition(int nPosition) {
    m_nPosition = Math.max(0,Math.min(m_nSize - 1,nPosition));
  }
}

package renvaza.visual;

/**
 * Position and size of the history shown by a trend's slider.
 */
public class HistoryReader {
  public int getSize() {
    return 0;
  }

  public int getPosition() {
    return 0;
  }
}

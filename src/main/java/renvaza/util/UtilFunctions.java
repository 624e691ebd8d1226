/*
 * Static helpers for the drawing and editing code: comparing and copying rectangles, copying
 * entries into a Hashtable, plain and whole-word text replacement, greedy word wrapping by pixel
 * width, encoding and decoding of IEC $-escaped strings, parsing "r,g,b" colours, and painting
 * arrow buttons. drawLine renders the PS_ line styles pixel by pixel. It draws a one-step segment
 * wherever the matching PATTERN_ array is true at the current coordinate modulo the array's
 * length, so the dash phase is tied to screen position rather than to the line's start.
 */
package renvaza.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.visual.VisualElem;

public class UtilFunctions
{
	// direction of the arrow painted on arrow buttons
	public final static int MORE = 0;
	public final static int LESS = 1;
	
	/**
	 * Line styles for drawLine; each of them selects one of the PATTERN_ arrays below.
	 */
	public final static int PS_SOLID = 0;
	public final static int PS_DASH = 1;
	public final static int PS_DOT = 2;
	public final static int PS_DASHDOT = 3;
	public final static int PS_DASHDOTDOT = 4;
	public final static int PS_NULL = 5;
	
	/**
	 * Each array is one period of a line style, with true meaning draw. PATTERN_DASH has 17 on and
	 * 7 off, so along x pixel 20 falls in a gap (20 mod 24 = 20) and pixel 30 is drawn (30 mod 24
	 * = 6).
	 */
	public final static boolean[] PATTERN_DASH =
	{
		true, true, true, true,		// line
		true, true, true, true,
		true, true, true, true,
		true, true, true, true,
		true,
		false, false, false, false,	// space
		false, false, false
	};
	public final static boolean[] PATTERN_DOT =
	{
		true, true,					// dot
		false, false, false, false	// space
	};
	public final static boolean[] PATTERN_DASHDOT =
	{
		true, true, true, true,		// line
		true, true, true, true,
		false, false, false, false,	// space
		false, false, false,
		true, true,					// dot
		false, false, false, false,	// space
		false, false, false
	};
	public final static boolean[] PATTERN_DASHDOTDOT =
	{
		true, true, true, true,		// line
		true, true, true, true,
		false, false, false,		// space
		true, true,					// dot
		false, false, false,		// space
		true, true,					// dot
		false, false, false			// space
	};
	/**
	 * All true, so a type without its own case in drawLine, PS_SOLID among them, draws a solid
	 * line.
	 */
	public final static boolean[] PATTERN_DEFAULT =
	{
		true,						// used if nType is wrong
		true,
		true
	};

	public static boolean equalsRect(Rectangle to, Rectangle from)
	{
		if((to.x == from.x) &&
		   (to.y == from.y) &&
		   (to.width == from.width) &&
		   (to.height == from.height)
		)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static void copyRect(Rectangle to, Rectangle from)
	{
		// Writes into the existing object rather than replacing it, so every holder of that
		// reference sees the new bounds.
		to.x = from.x;
		to.y = from.y;
		to.width = from.width;
		to.height = from.height;
	}

	public static void putAll(Hashtable in, Hashtable from)
	{
		Enumeration keys = from.keys();
		Enumeration values = from.elements();
		// Pairs the n-th key with the n-th value from two separate enumerations, so it relies on
		// both walking the table in the same order; keys already in the target are overwritten.
		while(keys.hasMoreElements() && values.hasMoreElements())
		{
			in.put(keys.nextElement(), values.nextElement());
		}
	}

	public static void putAll(Hashtable in,
							  Vector vKeys,
							  Vector vValues,
							  int nFrom,
							  int nTo)
	{
		// Half-open range: nFrom 2 and nTo 4 copy indices 2 and 3, and both vectors need at least
		// nTo elements.
		for(int i = nFrom;
			i < nTo;
			i++)
		{
			in.put(vKeys.elementAt(i), vValues.elementAt(i));
		}
	}

	public static boolean isLetterOrDigit(char c)
	{
		// ASCII only, unlike Character.isLetterOrDigit, so 'é' or '_' count as word boundaries
		// here.
		if((c >= 'a' && c <= 'z') ||
		   (c >= 'A' && c <= 'Z') ||
		   (c >= '0' && c <= '9')
		)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String replaceString(String stInput,
									   String stToReplace,
									   String stRepVal,
									   boolean bWholeWord)
	{
		int index = -1;
		int iStartInd = 0;
		String stBefore, stAfter;
		String stTemp = new String(stInput);

		// Each match is spliced in and the search resumes after the inserted text, so a
		// replacement that contains the search string is not matched again: "a" to "aa" in "a b"
		// gives "aa b".
		while((index = stTemp.indexOf(stToReplace, iStartInd)) != -1)
		{
			stBefore = new String(stTemp.substring(0, index));
			stAfter = new String(stTemp.substring(index+stToReplace.length()));
			boolean bReplace = true;
			// A match touching an ASCII letter or digit on either side is kept as it is, so
			// replacing "cat" by "dog" in "cat scatter" gives "dog scatter".
			if(bWholeWord) // check if string to replace is a whole word
			{
				if(stBefore.length() > 0 &&
				   isLetterOrDigit(stBefore.charAt(stBefore.length()-1))
				)
				{
					bReplace = false;
				}
				if(stAfter.length() > 0 &&
				   isLetterOrDigit(stAfter.charAt(0))
				)
				{
					bReplace = false;
				}
			}
			if(bReplace)
			{
				stBefore += stRepVal;
			}
			else
			{
				stBefore += stToReplace;
			}
			stTemp = stBefore + stAfter;
			iStartInd = stBefore.length();
		}
		return stTemp;
	}
	
	public static String replaceString(String stInput,
									   String stToReplace,
									   String stRepVal)
	{
		int index = -1;
		int iStartInd = 0;
		String stBefore, stAfter;
		String stTemp = new String(stInput);

		while((index = stTemp.indexOf(stToReplace, iStartInd)) != -1)
		{
			stBefore = new String(stTemp.substring(0, index));
			stAfter = new String(stTemp.substring(index+stToReplace.length()));
			stBefore += stRepVal;
			stTemp = stBefore + stAfter;
			iStartInd = stBefore.length();
		}
		return stTemp;
	}
	
	/**
	* Turns an input string into several lines
	* so that each of them is no longer than
	* nMaxWidth (according to the given FontMetrics).
	* The lines are pushed into the given Vector.
	*/
    public static void autoLineFeed(Vector v,
									String stElem,
									FontMetrics fm,
									int nMaxWidth)
    {
		// Delimiters are returned as tokens, so spaces are kept and a new line can begin with a
		// space.
		StringTokenizer strTok = new StringTokenizer(stElem, " ", true);
		String stNext = "";
		String stHelp;
		boolean bAdd = true;

		while(strTok.hasMoreTokens())
		{
			stHelp = strTok.nextToken();
			// Greedy fit: when adding the next word or space would exceed nMaxWidth, the current
			// line is pushed and the token starts the next line; a single token wider than
			// nMaxWidth still goes on a line of its own.
			if((fm.stringWidth(stNext+stHelp) > nMaxWidth))
			{
				v.addElement(stNext);
				stNext = stHelp;
			}
			else
			{
				stNext += stHelp;
			}
		}
		// The last partial line is pushed unless it is empty.
		if(stNext.length()>0)
		{
			v.addElement(stNext);
		}
    }

	/**
	 * Encodes text as the body of an IEC string literal: tab, newline, form feed, carriage return,
	 * $ and the single quote each become a two-character $ escape.
	 */
	public static String MakeIECString(String pszValue)
	{
		StringBuffer strBuf = new StringBuffer();
		int nLength = pszValue.length();
		for(int i = 0; i < nLength; i++)
		{
			switch(pszValue.charAt(i))
			{
				case '\t':
					strBuf.append("$T");
					break;
				case '\n':
					strBuf.append("$N");
					break;
				case '\f':
					strBuf.append("$P");
					break;
				case '\r':
					strBuf.append("$R");
					break;
				case '$':
					strBuf.append("$$");
					break;
				case '\'':
					strBuf.append("$'");
					break;
				default:
					// Other control characters become $00 plus unpadded lowercase hex, so char 1
					// gives "$001" and char 27 gives "$001b".
					if((pszValue.charAt(i) < ' ') &&
					   (pszValue.charAt(i) >= 0))
					{
						strBuf.append("$00"+Integer.toHexString(pszValue.charAt(i)));
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
				
			}
		}
		return strBuf.toString();
	}
	
 	/**
 	 * Decodes $ escapes. nTimes is 1 right after an unmatched $, and that $ is not copied. "$$"
 	 * gives $, "$N" or "$n" a newline, "$'" and "$&" the character itself, and "$0A" or "$0D" a
 	 * newline or a carriage return. After a $, any other character is copied alone, so "$X" gives
 	 * "X", and a trailing $ is dropped.
 	 */
 	public static String MakeCString(String pszValue)
	{
		StringBuffer strBuf = new StringBuffer();
		int nLength = pszValue.length();
		int nTimes = 0;
		for(int i = 0; i < nLength; i++)
		{
			switch(pszValue.charAt(i))
			{
				case '$':
					if(nTimes == 1)
					{
						strBuf.append('$');
						nTimes = 0;
						break;
					}
					nTimes++;
					break;
				case 'P':
				case 'p':
					if(nTimes == 1)
					{
						strBuf.append('\f');
						nTimes = 0;
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
					break;
				case 'N':
				case 'n':
					if(nTimes == 1)
					{
						strBuf.append('\n');
						nTimes = 0;
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
					break;
				case 'R':
				case 'r':
					if(nTimes == 1)
					{
						strBuf.append('\r');
						nTimes = 0;
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
					break;
				case 'T':
				case 't':
					if(nTimes == 1)
					{
						strBuf.append('\t');
						nTimes = 0;
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
					break;
				case '0':
					if(nTimes == 1)
					{
						// Needs one more character to read a $0A or $0D pair; otherwise the 0 is
						// kept and the $ dropped, so "$0x" gives "0x" and a final "$0" gives "0".
						if(i<(nLength-1))
						{
							switch(pszValue.charAt(i+1))
							{
								case 'A':
								case 'a':
									strBuf.append('\n');
									nTimes = 0;
									i++;
									break;
								case 'D':
								case 'd':
									strBuf.append('\r');
									nTimes = 0;
									i++;
									break;
								default:
									strBuf.append('0');
									nTimes = 0;
									break;
							}
						}
						else
						{
							strBuf.append('0');
							nTimes = 0;
						}
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
					break;
				case '\'':
					if(nTimes == 1)
					{
						strBuf.append('\'');
						nTimes = 0;
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}				
					break;
				case '&':
					if(nTimes == 1)
					{
						strBuf.append('&');
						nTimes = 0;
					}
					else
					{
						strBuf.append(pszValue.charAt(i));
					}
					break;
				default:
					strBuf.append(pszValue.charAt(i));
					nTimes = 0;
					break;
			}
		}
		return strBuf.toString();
	}
	
	public static boolean IntVectorContainsInt(Vector vec, int iSearch)
	{
		// Linear scan; each element must be an Integer or the cast throws ClassCastException.
		Enumeration e = vec.elements();
		while(e.hasMoreElements())
		{
			int iContent = ((Integer)(e.nextElement())).intValue();
			if(iContent == iSearch)
			{
				return true;
			}
		}
		return false;
	}

           public static Color readColor(String stValue)
           {
                   // Expects decimal "r,g,b", such as "255,0,128". Extra tokens are ignored, a
                   // missing one throws NoSuchElementException, a non-number
                   // NumberFormatException, and a value outside 0 to 255 makes the Color
                   // constructor throw IllegalArgumentException.
                   StringTokenizer st = new StringTokenizer(stValue, ",");
                   int r = new Integer(st.nextToken()).intValue();
                   int g = new Integer(st.nextToken()).intValue();
                   int b = new Integer(st.nextToken()).intValue();

                   return new Color(r, g, b);
           }
	
	/**
	* Draws a line between (x1|y1) and (x2|y2)
	* using the given type.
	* The only way to specify line attributes is
	* by setting its type.
	* Therefore this class only supports types
	* like they are shown above (PS_xxx)
	*/
	public static void drawLine(Graphics g,
								int x1,
								int y1,
								int x2,
								int y2,
								int nType)
	{
		boolean[] pattern;
		switch(nType)
		{
			case PS_DASH: pattern = PATTERN_DASH; break;
			case PS_DOT: pattern = PATTERN_DOT; break;
			case PS_DASHDOT: pattern = PATTERN_DASHDOT; break;
			case PS_DASHDOTDOT: pattern = PATTERN_DASHDOTDOT; break;
			default: pattern = PATTERN_DEFAULT; break;
		}
		// Vertical and horizontal lines draw one-pixel segments from the smaller to the larger
		// coordinate, testing the pattern at the absolute coordinate.
		if(x1 == x2)
		{
			int y = y1;
			int ty2 = y2;
			if(ty2 < y)
			{
				y = y2;
				ty2 = y1;
			}
			for(int i = y; i < ty2; i++)
			{
				if(pattern[Math.floorMod(i, pattern.length)])
				{
					g.drawLine(x1, i, x1, i+1);
				}
			}
		}
		else if(y1 == y2)
		{
			int x = x1;
			int tx2 = x2;
			if(tx2 < x)
			{
				x = x2;
				tx2 = x1;
			}
			for(int i = x; i < tx2; i++)
			{
				if(pattern[Math.floorMod(i, pattern.length)])
				{
					g.drawLine(i, y1, i+1, y1);
				}
			}
		}
		else
		{
			boolean bChangedXY = false;
			boolean bMirrorY = false;
			// Slope as a double; a line steeper than 45 degrees swaps the axes so the loop always
			// steps along the longer one, and the end points are then ordered so that x grows.
			double d = (y2-y1)/((x2-x1)*1.0);
			int x = x1;
			int tx2 = x2;
			int y = y1;
			int ty2 = y2;
			if(Math.abs(d) > 1)
			{
				bChangedXY = true;
				x = y1;
				tx2 = y2;
				y = x1;
				ty2 = x2;
			}
			if(tx2 < x)
			{
				int tmp = x;
				x = tx2;
				tx2 = tmp;
				tmp = y;
				y = ty2;
				ty2 = tmp;
			}
			// An exact 45-degree line moves one pixel in y for every pixel in x, up or down by the
			// sign of the slope.
			if(Math.abs(d) == 1)
			{
				int ty = y;
				for(int i = x; i < tx2; i++)
				{
					if(pattern[Math.floorMod(i, pattern.length)])
					{
						if(d > 0)
						{
							g.drawLine(i, ty, i+1, ty+1);
						}
						else
						{
							g.drawLine(i, ty, i+1, ty-1);
						}
					}
					if(d > 0)
					{
						ty++;
					}
					else
					{
						ty--;
					}
				}
			}
			else
			{
				// For falling lines y counts down and f is changed by -s, which is positive, so
				// the error term behaves as it does for a rising line.
				if(d < 0)
				{
					bMirrorY = true;
				}
				/*
				Bresenham's Line Drawing Algorithm
				is used to draw a line
				at least if dy/dx < 1
				else the order(x, y) is turned (see above)
				*/
				int f = 0;
				// Bresenham error term: delta is the x span and s is twice the y span, and each
				// step draws from the previous point to the current one. For (0,0) to (4,1): delta
				// 4, s 2; f becomes 2, then 4, y steps to 1 as x reaches 3 and f becomes -2, so
				// the segments end at (1,0), (2,0), (3,1) and (4,1).
				int delta = tx2-x;
				int s = 2*(ty2-y);
				int xOld = x;
				int yOld = y;
				while(x <= tx2)
				{
					// The pattern is indexed by the stepping coordinate, which after an axis swap
					// is the original y; the first pass draws a single point at the start.
					if(pattern[Math.floorMod(x, pattern.length)])
					{
						if(bChangedXY)
						{
							// Swapped coordinates are turned back before drawing.
							g.drawLine(yOld, xOld, y, x);
						}
						else
						{
							g.drawLine(xOld, yOld, x, y);
						}
					}
					xOld = x;
					yOld = y;
					x++;
					if(f >= delta)
					{
						if(bMirrorY)
						{
							y--;
						}
						else
						{
							y++;
						}
						f -= 2*delta;
					}
					if(bMirrorY)
					{
						f-=s;
					}
					else
					{
						f+=s;
					}
				}
			}
		}
	}
	
	public static void paintArrowButton(VisualElem parent,
										Graphics g,
										Rectangle rButton,
										boolean bHorizontal,
										boolean isPressed,
										int iDir)
	{
		// Draws the button face first, then a black triangle whose points sit at fixed fractions
		// of the button; any iDir other than LESS is drawn as MORE.
		Rectangle r = rButton;
		VisualElem.drawButton(g, r, isPressed);
		int[] iXArrow = new int[3];
		int[] iYArrow = new int[3];

		if(bHorizontal)
		{
			if(iDir == UtilFunctions.LESS)
			{
				// Horizontal LESS points left: for a 30x20 button at the origin the points are
				// (19,15), (19,5) and the tip (9,10), since the casts round down.
				iXArrow[0] = (int)(r.x+0.66*r.width);
				iXArrow[1] = iXArrow[0];
				iXArrow[2] = (int)(r.x+0.33*r.width);
				iYArrow[0] = (int)(r.y+0.75*r.height);
				iYArrow[1] = (int)(r.y+0.25*r.height);
				iYArrow[2] = (int)(r.y+0.5*r.height);
			}
			else
			{
				iXArrow[0] = (int)(r.x+0.33*r.width);
				iXArrow[1] = iXArrow[0];
				iXArrow[2] = (int)(r.x+0.66*r.width);
				iYArrow[0] = (int)(r.y+0.25*r.height);
				iYArrow[1] = (int)(r.y+0.75*r.height);
				iYArrow[2] = (int)(r.y+0.5*r.height);
			}
		}
		else
		{
			if(iDir == UtilFunctions.LESS)
			{
				// Vertical LESS points up with the tip at a third of the height, and MORE points
				// down with the tip at two thirds.
				iXArrow[0] = (int)(r.x+0.25*r.width);
				iXArrow[1] = (int)(r.x+0.75*r.width);
				iXArrow[2] = (int)(r.x+0.5*r.width);
				iYArrow[0] = (int)(r.y+0.66*r.height);
				iYArrow[1] = iYArrow[0];
				iYArrow[2] = (int)(r.y+0.33*r.height);
			}
			else
			{
				iXArrow[0] = (int)(r.x+0.25*r.width);
				iXArrow[1] = (int)(r.x+0.75*r.width);
				iXArrow[2] = (int)(r.x+0.5*r.width);
				iYArrow[0] = (int)(r.y+0.33*r.height);
				iYArrow[1] = iYArrow[0];
				iYArrow[2] = (int)(r.y+0.66*r.height);
			}
		}
		g.setColor(Color.black);
		parent.fillPolygon(g, iXArrow, iYArrow, 3);
	}
}

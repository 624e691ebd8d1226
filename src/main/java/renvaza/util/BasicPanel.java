package renvaza.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import renvaza.RenvaZa;

/**
 * Base AWT panel for buttons and dialogs. It is scaled down to fit the display and laid out with
 * XYLayout.
 */
public class BasicPanel extends Panel {

	/**
	 * Dialog kind identifiers; each value is distinct.
	 */
	public static final int NUMPAD = 1;
	public static final int KEYPAD = 2;
	public static final int CHANGE_USER_LEVEL = 3;
	public static final int CHANGE_PASSWORD = 4;
	public static final int FILE_OPEN = 5;
	public static final int FILE_SAVE = 6;
	public static final int MB_OK = 7;
	public static final int MB_YESNO = 8;
	public static final int LOGIN_CONFIG = 9;
	public static final int KEYPAD_DIALOG = 10;
	public static final int LANGUAGE_DIALOG = 11;
	/** Button type */
	protected static final int TYPE_BUTTON = 0;
	/** Panel with a higher depth */
	protected static final int TYPE_HIGHERD = 1;
	/** Panel with a lower depth */
	protected static final int TYPE_LOWERD = 2;
	/** normal gray */
	protected static Color ms_cColorNormal = new Color(13947080);
	/** light gray for shadow */
	protected static Color ms_cColorLightGray = new Color(8421504);
	/** dark gray for shadow */
	protected static Color ms_cColorDarkGrey = new Color(4210752);
	/** white for border */
	protected static Color ms_cColorWhite = new Color(16777215);
	protected Rectangle m_rRect; //= Button size
	protected Rectangle m_rRectBorder; //= Button size without border and shadow
	protected RenvaZa m_renvaZa;
	protected int m_nType;
	//position where to store the button constraints
	protected Rectangle m_rConstraints;
	private double _dScale;
	/**
	 * The three colour arrays must hold 16 entries to match the 4-bit, 16-colour model built in
	 * the constructor. The pixel array holds 15 * 15 = 225 indices, each below 16.
	 */
	byte rFileBmp[] = {0,-128,0,-128,0,-128,0,-128,-64,-1,0,-1,0,-1,0,-1};
	byte gFileBmp[] = {0,0,-128,-128,0,0,-128,-128,-64,0,-1,-1,0,0,-1,-1};
	byte bFileBmp[] = {0,0,0,0,-128,-128,-128,-128,-64,0,0,0,-1,-1,-1,-1};
	byte byteDataFileBmp[] = {8,8,7,7,7,7,7,8,8,8,8,8,8,8,8,
							8,7,11,8,11,8,11,7,8,8,8,8,8,8,8,
							7,11,8,11,8,11,8,11,7,7,7,7,7,7,8,
							7,15,15,8,7,7,0,7,15,15,15,15,15,7,0,
							7,15,8,7,15,14,15,0,7,8,11,8,11,7,0,
							7,15,7,15,14,15,14,8,0,7,8,11,8,7,0,
							7,15,7,14,15,14,8,14,0,3,11,8,11,7,0,
							7,15,7,15,14,8,14,8,0,3,8,11,8,7,0,
							7,15,11,7,8,14,8,0,7,3,3,8,11,7,0,
							7,15,8,11,7,0,0,7,8,12,12,3,8,7,0,
							7,15,11,8,11,8,11,7,4,14,12,12,3,7,0,
							7,7,7,7,7,7,7,7,7,4,14,12,12,7,0,
							8,0,0,0,0,0,0,0,0,0,4,14,12,12,0,
							8,8,8,8,8,8,8,8,8,8,8,4,14,12,0,
							8,8,8,8,8,8,8,8,8,8,8,8,0,0,8};
	protected Image imageFileBmp;
	
	public BasicPanel (XYLayout layout, RenvaZa renvaZa, int nType) {
		super(layout);
		m_renvaZa = renvaZa;
		m_nType = nType;
		setBackground(ms_cColorNormal);
		// renvaZa must be non-null, since the icon image is created through it here.
		IndexColorModel cm = new IndexColorModel( 4, 16, rFileBmp, gFileBmp, bFileBmp );
    	MemoryImageSource mis = new MemoryImageSource( 15, 15, cm, byteDataFileBmp, 0, 15 );
    	imageFileBmp = m_renvaZa.createImage( mis );
	}
	
	/**
	 * Add the inner canvas of the button.
	 */
	protected void addCanvas () {
		// m_rRect is only set by setBordersForScaling, which must run first.
		add(new MyCanvas(), new XYConstraints(m_rRect));
	}
	
	/**
	 * Get the dimension.
	 */
	public Dimension getDimension () {
		return new Dimension(m_rRect.width, m_rRect.height);
	}
	
	/**
	 * @return	XYLayout constraints for the button.
	 */
	public Rectangle getConstraints () {
		return m_rConstraints;
	}
		
	/**
	 * Save the given rectangle for the buttons constraints in the layout.
	 */
	public void setConstraints (Rectangle r) {
		m_rConstraints = r;
	}
	
	/**
	 * Draw the frame for the button with a shadow.
	 */
	protected void drawFrame (Graphics g, Rectangle r, int nType) {
		//Inside the inner rectangle
		g.setColor(ms_cColorNormal);
		g.fillRect(r.x, r.y, r.width, r.height);
		//draw borders
		g.setColor(Color.white);
		// drawRect covers width+1 by height+1 pixels, so the dark shadow at x+width lies on that
		// outer edge and the light shadow one pixel inside it.
		g.drawRect(r.x, r.y, r.width, r.height);
		if (nType == TYPE_BUTTON) {
			//draw the shadow
			g.setColor(ms_cColorLightGray);
			g.drawLine(r.x+r.width-1, r.y+1, r.x+r.width-1, r.y+r.height-1);
			g.drawLine(r.x+r.width-1, r.y+r.height-1, r.x+1, r.y+r.height-1);
			g.setColor(ms_cColorDarkGrey);
			g.drawLine(r.x+r.width, r.y, r.x+r.width, r.y+r.height);
			g.drawLine(r.x+r.width, r.y+r.height, r.x, r.y+r.height);
		}
		//lower depth
		else if (nType == TYPE_LOWERD) {
			g.setColor(ms_cColorLightGray);
			g.drawLine(r.x, r.y, r.x+r.width-1, r.y);
			g.drawLine(r.x, r.y, r.x, r.y+r.height-1);
		}
		
	}
	
	/**
	 * Draw the canvas. Override in your button.
	 */
	protected void drawPanelCanvas (Graphics g) {
	}
	
	/**
	 * Save the rectangles for the painting elements and for painting the border of the button.
	 * Also create and save a scaling factor to draw the button's rectangles in different sizes.
	 * @param rInterior		the inner rectangle
	 * @param rWithBorder	the inner rectangle plus the border rectangle.
	 */
	protected void setBordersForScaling (Rectangle rInterior, Rectangle rWithBorder) {
		// The factor is computed from the bordered size, so the whole button fits. Both rectangles
		// use the same factor so they stay aligned.
		_dScale = getScaleFactor(getAvailableDimension(), rWithBorder.getSize());
		m_rRectBorder = scaleRectangle(rInterior);			
		m_rRect = scaleRectangle(rWithBorder);
	}
	
	/**
	 * Compute the factor that fits the preferred dimension into the available one, at most 1.
	 */
	protected double getScaleFactor (Dimension dimAvailable, Dimension dimPreferred) {
		// The result never enlarges. For example, available 320x240 with preferred 640x480 gives
		// 0.5.
		double dX = (double)dimAvailable.width / (double)dimPreferred.width;
		double dY = (double)dimAvailable.height / (double)dimPreferred.height;
		double dScale = Math.min(dX, dY);
		if (dScale >= 1.0) {
			return 1.0;
		}
		else {
			return dScale;
		}
	}

	
	/**
	 * Return the current scale factor.
	 */
	protected double currentScaleFactor () {
		return _dScale;
	}
	
	/**
	 * Scale the given rectangle according to the current scale factor.
	 */
	protected Rectangle scaleRectangle (Rectangle r) {
		// Adding 0.5 rounds non-negative values: a width of 15 at 0.5 gives 7.5, which becomes 8.
		return new Rectangle(	(int)(r.x * _dScale + 0.5),
								(int)(r.y * _dScale + 0.5), 
								(int)(r.width * _dScale + 0.5), 
								(int)(r.height * _dScale + 0.5));
	}

	/**
	 * Get a constraint for later use when inserting button in panel.
	 * @param x		x position
	 * @param y		y position
	 * @param w 	width
	 * @param h		height
	 * @return		constraint of the button
	 */
	protected Object getConstraint (int x, int y, int w, int h) {
		// The constraint carries the 320x240 design size and the current display size.
		return new XYLimitedConstraints(x, y, w, h, getDefaultDimension(), getAvailableDimension());
	}
	
	protected Dimension getDefaultDimension () {
		return new Dimension(320, 240);
	}
	
	protected Dimension getAvailableDimension () {
		return RenvaZa.getInstance().getDisplayDimension();
	}
		
	// INNER CLASS //////////////////////////////////////////////////////////

	class MyCanvas extends Canvas {
		
		public MyCanvas () {
		}
		
		public void paint (Graphics g) {
			// The frame is painted first, so the subclass content draws on top of it.
			drawFrame(g, m_rRectBorder, TYPE_BUTTON);
			drawPanelCanvas(g);
		}
	
	}
	
}

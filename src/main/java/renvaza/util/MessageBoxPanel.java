/*
 * Shows three centered lines of text under a drawn title bar, with either a single Ok button or
 * Yes and No buttons depending on the panel type. Ok only asks RenvaZa to close the panel. Yes and
 * No first pass 1 or 0 to the ReceiveAnswer callback and then close the panel.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import renvaza.RenvaZa;

public class MessageBoxPanel extends BasicPanel
{
    // Members
    private Vector      m_vTexts; 
    private String      m_stTitle;

    Color               m_cColorDialog          = new Color( 42, 70,133 );   // Color of the dialog
    Button              buttonOk                = new Button();
    Button              buttonYes               = new Button();
    Button              buttonNo                = new Button();
    Label               labelText1              = new Label();
    Label               labelText2              = new Label();
    Label               labelText3              = new Label();

    /**
     * Called by Yes and No without a null check, so it must be set for the yes/no type. Ok never
     * uses it.
     */
    ReceiveAnswer       m_ra;

    /**
     * Constructor : when an answer is needed for the request, the ReceiveAnswer Object is NOT null
     */
    public MessageBoxPanel( XYLayout layout, RenvaZa renvaZa, int nType, String stTitle, Vector vTexts, ReceiveAnswer ra )
    {
        super( layout, renvaZa, nType );

        setBordersForScaling( new Rectangle( 1, 1, 438, 248 ), new Rectangle( 0, 0, 440, 250 ) );

        m_stTitle  = stTitle;      
        m_vTexts   = vTexts;
        m_ra       = ra;

        // Type 8 asks a yes/no question, all others only show an Ok button.
        if( nType == MB_YESNO )
            buttonOk.setVisible( false );
        else
        {
            // Hidden buttons are still added to the layout; only their visibility differs.
            buttonYes.setVisible( false );
            buttonNo.setVisible( false );
        }

        buttonOk.setLabel("Ok");
        buttonOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_renvaZa.closePanel( m_nType, false, null );
            }
        });

        buttonYes.setLabel("Yes");
        buttonYes.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // The answer is delivered before the panel is closed.
                m_ra.receiveAnswer( 1 );
                m_renvaZa.closePanel( m_nType, false, null );
            }
        });

        buttonNo.setLabel("No");
        buttonNo.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_ra.receiveAnswer( 0 );
                m_renvaZa.closePanel( m_nType, false, null );
            }
        });

        // Each text line is centered across the 430-unit label width.
        labelText1.setText((String)vTexts.elementAt(0));
        labelText1.setAlignment( Label.CENTER );
        labelText2.setText((String)vTexts.elementAt(1));
        labelText2.setAlignment( Label.CENTER );
        labelText3.setText((String)vTexts.elementAt(2));
        labelText3.setAlignment( Label.CENTER );

        add( labelText1,     getConstraint(   5, 30, 430, 20 ) );
        add( labelText2,     getConstraint(   5, 60, 430, 20 ) );
        add( labelText3,     getConstraint(   5, 90, 430, 20 ) );
        // Ok at x=195 with width 50 is centered on the 440-unit panel, and Yes and No sit at
        // either side of the centre.
        add( buttonOk ,      getConstraint( 195,210,  50, 30 ) );
        add( buttonYes,      getConstraint( 165,210,  50, 30 ) );
        add( buttonNo ,      getConstraint( 225,210,  50, 30 ) );

        addCanvas();
        if( currentScaleFactor() < 1.0 )
        {
            validate();
            ScalingUtils.AssignDerivedFont( this );
        }
    }

    /**
     * Draws the dialog title.
     */
    protected void drawPanelCanvas( Graphics g )
    {
        // Draw dialog title.
        g.setColor( m_cColorDialog );
        Rectangle rScaledCoords = scaleRectangle( new Rectangle( 3, 2, 6, 20 ) );
        // The bar width is the panel width less the scaled 6, so it scales with the current panel
        // size.
        Rectangle r = new Rectangle( rScaledCoords.x, rScaledCoords.y, m_rRect.width - rScaledCoords.width, rScaledCoords.height );
        g.fillRect( r.x, r.y, r.width, r.height );
        Rectangle rTemp = scaleRectangle( new Rectangle( 4, 17, 0, 0 ) );
        g.setColor( Color.white );
        g.drawString( m_stTitle, rTemp.x, rTemp.y );
    }

    /**
     * This method return the default dimension of 
     * this dialog.
     */
    protected Dimension getDefaultDimension()
    {
       // Matches the outer rectangle given to setBordersForScaling.
       return new Dimension( 440, 250 );
    }
}

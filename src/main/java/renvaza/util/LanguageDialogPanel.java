/*
 * Shows the available languages in a Choice preselected with OnlineLayer's current language. OK
 * writes the chosen entry back through OnlineLayer.setCurrentLanguage and closes the panel; Cancel
 * closes it unchanged. Both close with false and no result string, so the caller learns of a
 * change only through OnlineLayer. drawPanelCanvas paints a coloured title bar with the dialog
 * title over the scaled layout.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

/**
 * Dialog to change the Language from within RenvaZa
 */
public class LanguageDialogPanel extends BasicPanel
{
    private Vector m_vLanguages; 
    private String m_stTitle;
    
    Color m_cColorDialog = new Color(42, 70, 133);
    Button buttonOk = new Button();
    Button buttonCancel = new Button();
    Choice choiceLanguage = new Choice();
    Label labelLanguage = new Label();

    public LanguageDialogPanel(XYLayout layout, RenvaZa renvaZa, int nType, Vector vLanguages)
    {
        super( layout, renvaZa, nType);

        setBordersForScaling( new Rectangle(1, 1, 268, 148),new Rectangle(0, 0, 270, 150));     

        m_stTitle = "Change language";

        m_vLanguages = vLanguages;
        // Items are the toString of each element, so the preselection and the value written back
        // are these strings, not the original objects.
        for( int i = 0; i < vLanguages.size(); i++)
            choiceLanguage.addItem( vLanguages.elementAt(i).toString());
        RenvaZa.getOnlineLayer();
        choiceLanguage.select( OnlineLayer.getCurrentLanguage() );

        buttonOk.setLabel("Ok");
        buttonOk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedItem is null only when the Choice has no items; in that case OK does
                // nothing and the dialog stays open.
                if( choiceLanguage.getSelectedItem() != null)
                {
                    String stLanguage = choiceLanguage.getSelectedItem().toString();
                    RenvaZa.getOnlineLayer();
                    OnlineLayer.setCurrentLanguage(stLanguage);
                    m_renvaZa.closePanel(m_nType, false, null);
                }
            }
        });

        buttonCancel.setLabel("Cancel");
        buttonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_renvaZa.closePanel(m_nType, false, null);
            }
        });

        labelLanguage.setText("Language:");

        add( labelLanguage,    getConstraint(5,   35, 140,  20));
        add( choiceLanguage,   getConstraint(5,   60, 150,  20));
        add( buttonOk,         getConstraint(182, 35,  80,  24));
        add( buttonCancel,     getConstraint(182, 65,  80,  24));

        addCanvas();

        // Fonts are derived only when the panel is shrunk, after validate has placed the
        // components.
        if( currentScaleFactor() < 1.0 )
        {
            validate();
            ScalingUtils.AssignDerivedFont( this );
        }   
    }

    protected void drawPanelCanvas(Graphics g)
    {
        g.setColor(m_cColorDialog);

        Rectangle rScaledCoords = scaleRectangle( new Rectangle(3, 2, 6, 20) );
        // The bar's width is m_rRect's width minus the scaled 6, so at scale 1 with a 270-wide
        // m_rRect it runs from x 3 to x 267, leaving a 3-pixel margin on each side.
        Rectangle r = new Rectangle( rScaledCoords.x, rScaledCoords.y, m_rRect.width - rScaledCoords.width, rScaledCoords.height);
        g.fillRect(r.x, r.y, r.width, r.height);

        // Only this rectangle's position is used, as the baseline origin of the white title text
        // inside the bar.
        Rectangle rTemp = scaleRectangle( new  Rectangle( 4, 17, 0, 0));
        g.setColor(Color.white);
        g.drawString(m_stTitle, rTemp.x, rTemp.y);
    }
    protected Dimension getDefaultDimension()
    {
        return new Dimension(440, 250);
    }    
}

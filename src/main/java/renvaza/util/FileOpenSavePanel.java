/*
 * Builds the open/save file dialog on the scalable BasicPanel. It lists the receipt file names
 * taken from RenvaZa and copies a clicked entry into the name field. On OK it closes the panel
 * with the typed name. When saving, a name already in the list first opens a yes/no message panel,
 * and closing waits for its answer. An optional font description from RenvaZa is parsed once into
 * a static font; its height enlarges the header row and shifts the controls and painted frame
 * below it by the same offset.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;

public class FileOpenSavePanel extends BasicPanel
{
    /**
     * Fetched once in the constructor; the list widget copies its entries then, while the
     * overwrite check reads this vector itself on each OK.
     */
    private Vector m_vFileNames;

    List listFiles = new List();
    Choice choiceFileType = new Choice();
    Label labelFileType = new Label();
    TextField textFieldFile = new TextField();
    Label labelFile = new Label();
    Button buttonOk = new Button();
    Button buttonCancel = new Button();
    Label labelDir = new Label();
    Label labelType = new Label();    

    /**
     * Static, so the font and its height come from the first panel's description and are shared by
     * every later panel; createFont runs only while m_font is still null.
     */
    private static Font m_font = null;
    private static int m_nFontHeight = 0;

    public FileOpenSavePanel(XYLayout layout, RenvaZa renvaZa, int nType)
    {
        super(layout, renvaZa, nType);
        m_vFileNames= m_renvaZa.getReceiptFileNames();

        setBordersForScaling( new Rectangle(1, 1, 398, 248),new Rectangle(0, 0, 400, 250));
        
        String stFont = RenvaZa.getInstance().GetFileOpenSaveDialogFont();

        if( m_font == null && stFont.length() > 0)
            createFont(stFont);

        if (nType == FILE_SAVE)
        {
            labelType.setText("Save");
        }
        else
        {
            labelType.setText("Open");            
        }
        labelFileType.setText("Type:");
        
        // Only shrinking is applied: at scale 0.6 the size becomes (int)(14*0.6+0.5) = 8, while a
        // factor of 1.0 or more keeps 14.
        int iFontSize = 14;// Defaultwert: 14
        if( currentScaleFactor() < 1.0 )
        		iFontSize = (int)(iFontSize * currentScaleFactor() + 0.5);
        	
        labelDir.setFont(new Font("Dialog", Font.BOLD, iFontSize));       
        labelDir.setText("WebServer base directory");
        labelType.setFont(new Font("Dialog", Font.BOLD, iFontSize));

        if( m_font != null )
        {
            labelType.setFont( m_font );
            listFiles.setFont( m_font );
            buttonOk.setFont( m_font );
            buttonCancel.setFont( m_font );
        }
        
        textFieldFile.setText("");
        textFieldFile.addMouseListener(new TextFieldKeypadInput("Filename"));
        
        labelFile.setText("Name:");
        buttonOk.setLabel("OK");
        buttonOk.addActionListener(m_fosal);
        buttonCancel.setLabel("x");
        
        buttonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_renvaZa.closePanel(m_nType, false, textFieldFile.getText());
            }
        });

        for( int i = 0; i < m_vFileNames.size(); i++)
            listFiles.add( (String)m_vFileNames.elementAt(i) );

        listFiles.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    textFieldFile.setText( listFiles.getSelectedItem() );
            }
        });
        if( m_font != null && m_nFontHeight > 20)
            choiceFileType.addItem("(*.wtc)");
        else
            choiceFileType.addItem("Watchlist(*.wtc)");

        // Worked example for a font height of 18: nOffset is 3, the header label grows to 23 high
        // and the buttons to 35 by 27, with Cancel at x 357 and OK at x 320. The directory label
        // and list move down 3 while the list loses 3 in height, so its bottom edge stays at 213.
        if( m_font != null && m_nFontHeight > 15)
        {
            int nOffset = m_nFontHeight - 15;

            add( labelType, getConstraint(10, 8, 130, 20+nOffset) );
            add( buttonCancel, getConstraint(362-nOffset-2, 7, 32+nOffset, 24+nOffset) );
            add( buttonOk, getConstraint(328-(nOffset * 2)-2, 7, 32+nOffset, 24+nOffset) );
            add( labelDir, getConstraint(27, 38+nOffset, 361, 20) );
            add( listFiles, getConstraint(5, 63+nOffset, 388, 150-nOffset) );
        }
        else
        {
            add( labelType, getConstraint(10, 6, 130, 20) );
            add( buttonCancel, getConstraint(362, 7, 30, 24) );
            add( buttonOk, getConstraint(328, 7, 30, 24) );

            add( labelDir, getConstraint(27, 38, 361, 20) );
            add( listFiles, getConstraint(5, 63, 388, 150) );
        }

        add( choiceFileType, getConstraint(242, 219, 150, 26) );
        add( labelFileType, getConstraint(202, 219, 35, 25) );
        add( textFieldFile, getConstraint(55, 222, 130, 20) );
        add( labelFile, getConstraint(6, 222, 44, 20) );        
        addCanvas();
        // Only when shrunk: the panel is validated before ScalingUtils derives fonts, with the two
        // bold header labels handed over in a separate array.
        if( currentScaleFactor() < 1.0 )
        {
            validate();
            ScalingUtils.AssignDerivedFont( this, new Component[] { labelDir, labelType} );
        }   
    }


    /**
     * Creates the Font from a "|"-separated description with face name, height, weight and italic flag
     */
    protected void createFont(String stFont)
    {
        // Defaults used when a field is missing: Arial, height 11, normal weight, not italic.
        int nStyle = Font.PLAIN;
        String stFontName = "Arial";
        m_nFontHeight = 11;
        int nFontWeight = 0;
        boolean bFontItalic = false;


        if( stFont.length() > 0)
        {
            // Fields are taken by position: for "Dialog|18|700|x|true" the name is Dialog, the
            // height 18, weight 700 gives BOLD, the fourth field is read but skipped, and true
            // adds ITALIC. StringTokenizer returns no empty tokens, so "Dialog||700" puts 700 in
            // the height slot. A non-numeric height or weight throws NumberFormatException out of
            // the constructor.
            StringTokenizer strTok = new StringTokenizer( stFont, "|", false);
            String stToken = null;
            int nPos = 0;

            while (strTok.hasMoreTokens())
            {
                stToken = strTok.nextToken();
                switch(nPos)
                {
                case 0:
                    stFontName = stToken;
                    break;

                case 1:
                    m_nFontHeight = new Integer( stToken).intValue();
                    break;

                case 2:
                    nFontWeight = new Integer( stToken).intValue();
                    break;

                case 4:
                    bFontItalic = new Boolean( stToken).booleanValue();
                    break;
                }
                nPos++;
            }
        }
        // Only a weight of exactly 700 gives bold; 600 or 800 stay plain.
        if( nFontWeight == 700)
            nStyle |= Font.BOLD;
        if( bFontItalic)
            nStyle |= Font.ITALIC;

        // A height field of 0 falls back to 11, the same as a missing one.
        if( m_nFontHeight == 0)
            m_nFontHeight = 11;

        m_font = new Font( stFontName, nStyle, m_nFontHeight);
    }

    protected void drawPanelCanvas(Graphics g)
    {
        // The sunken header frame grows by the same offset as the header controls, for example 33
        // high for a font height of 18, and the file icon moves down together with labelDir.
        if( m_font != null && m_nFontHeight > 15)
        {
            int nOffset = m_nFontHeight - 15;
            drawFrame( g, scaleRectangle( new Rectangle(3, 3, 394, 30+nOffset) ), TYPE_LOWERD );
        }
        else
            drawFrame( g, scaleRectangle( new Rectangle(3, 3, 394, 30) ), TYPE_LOWERD );
        Rectangle rScaled = scaleRectangle( new Rectangle(5, 40, 15, 15) );

        if( m_font != null && m_nFontHeight > 15)
        {
            int nOffset = m_nFontHeight - 15;
            rScaled = scaleRectangle( new Rectangle(5, 40+nOffset, 15, 15) );
            g.drawImage(imageFileBmp, rScaled.x, rScaled.y, rScaled.width, rScaled.height, m_renvaZa);
        }
        else
            g.drawImage(imageFileBmp, rScaled.x, rScaled.y, rScaled.width, rScaled.height, m_renvaZa);

    }

    protected Dimension getDefaultDimension()
    {
        return new Dimension(400, 250);
    }


    /**
     * Serves both as the OK button's listener and as the answer target passed with the yes/no
     * message panel, so both paths end in the same closePanel call with the typed name.
     */
    class FileOpenSaveActionListener implements ActionListener, ReceiveAnswer
    {
        ReceiveAnswer m_ra;

        public void actionPerformed(ActionEvent e)
        {
            boolean bReturn = true;

            if( m_nType == FILE_SAVE)
            { // check if that file already exists:
                String stFile = textFieldFile.getText();

                for(int i = 0; i < m_vFileNames.size(); i++)
                {
                    // Matching is exact and case-sensitive against the stored names.
                    if( stFile.equals((String)m_vFileNames.elementAt(i)) )
                    {
                        bReturn = false;
                        break;
                    }
                }

                if( !bReturn )
                { // ask if the old file shall be overwritten
                    // The message vector holds, in order, the title, a vector of three text lines
                    // and this listener as the object to call back.
                    Vector v = new Vector();
                    v.addElement(new String( "Message"));

                    Vector v2 = new Vector();
                    v2.addElement(new String("The file already exists."));
                    v2.addElement(new String("Do you want to overwrite it?"));
                    v2.addElement(new String(""));
                    v.addElement(v2);
                    v.addElement(this);

                    m_renvaZa.openPanel(MB_YESNO, v);
                }
            }
            if( bReturn )
            {
                m_renvaZa.closePanel(m_nType, true, textFieldFile.getText());
            }
        }

        public void receiveAnswer(int nType)
        {
            // Any positive answer overwrites by closing with true; zero or a negative value leaves
            // the dialog open for another name.
            if( nType > 0)
            {
                m_renvaZa.closePanel(m_nType, true, textFieldFile.getText());
            }
        }
    }
    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor registers it on buttonOk, even though it is declared last.
     */
    FileOpenSaveActionListener m_fosal = new FileOpenSaveActionListener();

}

/*
 * Edits a table of user login entries, showing one row at a time in seven text fields and writing
 * the whole table to the server when the panel closes. Each row of m_vTable is a Vector of five
 * Strings: username, password, start visualization, user ID and user level. m_nCurrentPos selects
 * the shown row, and a non-null m_vNewLine marks that the fields hold an unsaved new entry that
 * Save inserts at m_nCurrentPos. Prev, Next and Close are refused while hasSettingsChanged reports
 * edits. Close turns the table into login-config XML, optionally encrypted and Base64-encoded, and
 * sends it through the online layer.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.parser.LoginConfigEncryption;
import renvaza.xmlout.XMLDataNode;
import renvaza.xmlout.XMLTagNode;

public class LoginConfigPanel extends BasicPanel
{
    // Defines
    private static final int ERROR_PASSWORD         = -1;
    /**
     * The error codes are negative so that Save can treat any positive result of checkCurrentPos
     * as success.
     */
    private static final int ERROR_FIELD_EMPTY      = -2;
    private static final int ERROR_CHANGED_ENTRY    = -3;
    /**
     * Messages shown in labelStatus when a Save is rejected or an action is blocked by pending
     * edits.
     */
    private static final String TEXT_ERROR_PASSWORD       = "The new password and the acknowledge password does not match!";
    private static final String TEXT_ERROR_FIELD_EMPTY    = "Each entry must have a correct value.";
    private static final String TEXT_CHANGED_ENTRY        = "Some entry settings have changed. Please save or reset changes.";

    // Members
    Color m_cColorDialog           = new Color( 42, 70,133 );   // Color of the dialog
    private XYLayout xYLayout      = new XYLayout();
    private Button buttonPrev      = new Button();
    private Button buttonNext      = new Button();
    private Button buttonAdd       = new Button();
    private Button buttonRemove    = new Button();
    private Button buttonSave      = new Button();
    private Button buttonReset     = new Button();
    private Button buttonClose     = new Button();
    private Label labelUsername    = new Label();
    private Label labelPassword    = new Label();
    private Label labelNewPassword = new Label();
    private Label labelAckPassword = new Label();
    private Label labelStartVisu   = new Label();
    private Label labelUserId      = new Label();
    private Label labelUserLevel   = new Label();
    private TextField tfUsername;
    private TextField tfPassword;
    private TextField tfNewPassword;
    private TextField tfAckPassword;
    private TextField tfStartVisu;
    private TextField tfUserId;
    private TextField tfUserLevel;
    private String      m_stTitle;
    /**
     * Index into m_vTable of the shown row. While a new entry is pending it may equal
     * m_vTable.size() (after Next past the last row), and it is then the position where Save
     * inserts.
     */
    private int         m_nCurrentPos;
    /**
     * The caller's Vector, edited in place by Save and Remove; saveLoginConfig reads every row
     * from it.
     */
    private Vector      m_vTable;
    /**
     * Scratch reference to the row last read from m_vTable; Save refills that same Vector object.
     */
    private Vector      m_vLine;
    /**
     * Non-null only while the fields show a new entry that is not yet in m_vTable.
     */
    private Vector      m_vNewLine;
    /**
     * Set by any typed key in a field and cleared after a save, navigation, add, remove or reset.
     */
    private boolean     m_bChanged = false;
    private Label labelStatus      = new Label();

    boolean m_bDialogOpened = true;

    /**
     * One listener instance is shared by all seven fields, so a keystroke in any field marks the
     * entry as changed.
     */
    LoginConfigKeyListener loginKeyListener = new LoginConfigKeyListener();

    /**
     * Constructor of the login configuration panel.
     */
    public LoginConfigPanel( XYLayout layout, RenvaZa renvaZa, int nType, Vector vTable)
    {
        super( layout, renvaZa, nType );

        // The inner rectangle lies one pixel inside the 400x283 area that getDefaultDimension
        // returns.
        setBordersForScaling( new Rectangle( 1, 1, 398, 281 ), new Rectangle( 0, 0, 400, 283 ) );

        m_stTitle  = "Login configuration";

        labelStatus.setText( "" );
        m_bDialogOpened = true;
        m_nCurrentPos   = 0;
        // Only the reference is stored, so every edit made here changes the caller's table
        // directly.
        m_vTable        = vTable;

        labelUsername.setText("Username:");
        labelPassword.setText("Old password:");
        labelNewPassword.setText("New password:");
        labelAckPassword.setText("Acknowledge password:");
        labelStartVisu.setText("Start visualization:");
        labelUserId.setText("User ID:");
        labelUserLevel.setText("User level:");

        tfUsername = new TextField(40);
        tfUsername.addKeyListener(loginKeyListener);
        tfUsername.addMouseListener( new TextFieldKeypadInput( "Username" ) );

        tfPassword = new TextField(40);
        tfPassword.addKeyListener(loginKeyListener);
        // Each of the three password fields masks its input with '*'.
        tfPassword.setEchoChar('*');
        tfPassword.addMouseListener( new TextFieldKeypadInput( "Password", true ) );

        tfNewPassword = new TextField(40);
        tfNewPassword.addKeyListener(loginKeyListener);
        tfNewPassword.setEchoChar('*');
        tfNewPassword.addMouseListener( new TextFieldKeypadInput( "New password", true ) );

        tfAckPassword = new TextField(40);
        tfAckPassword.addKeyListener( loginKeyListener );
        tfAckPassword.setEchoChar( '*' );
        tfAckPassword.addMouseListener( new TextFieldKeypadInput( "Acknowledge password", true ) );

        tfStartVisu   = new TextField(40);
        tfStartVisu.addKeyListener(loginKeyListener);
        tfStartVisu.addMouseListener( new TextFieldKeypadInput( "Start visualization" ) );

        tfUserId      = new TextField(40);
        tfUserId.addKeyListener(loginKeyListener);
        tfUserId.addMouseListener( new TextFieldKeypadInput( "User ID" ) );

        tfUserLevel   = new TextField(40);
        tfUserLevel.addKeyListener(loginKeyListener);
        tfUserLevel.addMouseListener( new TextFieldKeypadInput( "User level" ) );

        // When there is no entry, add a new entry.
        if ( m_vTable.size() == 0 )
        {
            // With an empty table the panel opens on a blank new entry at position 0.
            m_vNewLine = new Vector();
            clear();
        }
        else
        {
            // Otherwise row 0 is loaded into the fields.
            setCurrentPos();
        }

        buttonPrev.setLabel("Prev");
        buttonPrev.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Prev is blocked while edits are pending. On the first row it opens a blank new
                // entry and leaves m_nCurrentPos at 0, so a Save there inserts the entry before
                // the first stored row.
                if( hasSettingsChanged() )
                {
                    labelStatus.setText( TEXT_CHANGED_ENTRY );
                }
                else
                {
                    if( m_nCurrentPos > 0 )
                    {
                        m_nCurrentPos--;
                        setCurrentPos();
                        // The fields now mirror a stored row, so any pending new entry is dropped.
                        m_vNewLine = null;
                    }
                    else
                    {
                        m_vNewLine = new Vector();
                        clear();
                    }
                    m_bChanged = false;
                }
            }
        });

        buttonNext.setLabel("Next");
        buttonNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if( hasSettingsChanged() )
                {
                    labelStatus.setText( TEXT_CHANGED_ENTRY );
                }
                else
                {
                    // Going past the last row sets the position to the table size. For example,
                    // with 3 rows at position 2, Next sets position 3, and a Save inserts at index
                    // 3, which appends the entry.
                    if ( m_nCurrentPos < m_vTable.size()-1 )
                    {
                        m_nCurrentPos++;
                        setCurrentPos();
                        m_vNewLine = null;
                    }
                    else
                    {
                        m_nCurrentPos = m_vTable.size();
                        m_vNewLine = new Vector();
                        clear();
                    }
                    m_bChanged = false;
                }
            }
        });

        buttonAdd.setLabel("Add");
        buttonAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Add does not check for pending edits and keeps m_nCurrentPos, so unsaved typing
                // is discarded and the new entry is saved before the row that was shown.
                m_vNewLine = new Vector();
                clear();
                m_bChanged = false;
            }
        });

        buttonRemove.setLabel("Remove");
        buttonRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A pending new entry is simply discarded, otherwise the shown stored row is
                // removed. Afterwards the previous row is shown. At position 0 the panel shows the
                // row that slid into index 0, or it starts a new entry if the table is now empty.
                if (m_vNewLine != null)
                    m_vNewLine = null;
                else
                    m_vTable.removeElementAt( m_nCurrentPos );
                if (m_nCurrentPos > 0)
                {
                    m_nCurrentPos--;
                    setCurrentPos();
                }
                else if (m_vTable.size() == 0)
                {
                    m_vNewLine = new Vector();
                    clear();
                }
                else
                {
                    setCurrentPos();
                }
                m_bChanged = false;
            }
        });

        buttonSave.setLabel("Save");
        buttonSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The fields are validated before anything is written to the table.
                int iResult = checkCurrentPos();
                if (iResult > 0)
                {
                    if (m_vNewLine != null)
                    {
                    	// The strings are added in the same order that setCurrentPos reads them.
                    	// The password slot takes the new password when one was typed, and
                    	// otherwise keeps the text of the old password field.
                    	m_vNewLine.addElement( new String( tfUsername.getText() ) );
                        if( tfNewPassword.getText().length() == 0 )
                            m_vNewLine.addElement( new String( tfPassword.getText() ) );
                        else
                            m_vNewLine.addElement( new String( tfNewPassword.getText() ) );
                        m_vNewLine.addElement( new String( tfStartVisu.getText() ) );
                        m_vNewLine.addElement( new String( tfUserId.getText() ) );
                        m_vNewLine.addElement( new String( tfUserLevel.getText() ) );
                        // After the insert m_vNewLine is cleared, so the fields now match row
                        // m_nCurrentPos, which is the row hasSettingsChanged compares against.
                        m_vTable.insertElementAt( m_vNewLine, m_nCurrentPos );
                        m_vNewLine = null;
                    }
                    else
                    {
                        // The stored row Vector is emptied and refilled in place, so it does not
                        // need to be put back into m_vTable.
                        m_vLine = (Vector)m_vTable.elementAt( m_nCurrentPos );
                        m_vLine.removeAllElements();
                        m_vLine.addElement( new String( tfUsername.getText() ) );
                        if( tfNewPassword.getText().length() == 0 )
                            m_vLine.addElement( new String( tfPassword.getText() ) );
                        else
                            m_vLine.addElement( new String( tfNewPassword.getText() ) );
                        m_vLine.addElement( new String( tfStartVisu.getText() ) );
                        m_vLine.addElement( new String( tfUserId.getText() ) );
                        m_vLine.addElement( new String( tfUserLevel.getText() ) );
                    }
                    labelStatus.setText( "" );
                    m_bChanged = false;
                }
                else
                {
                    // A password mismatch has its own message; any other failure is reported as an
                    // empty field.
                    if( iResult == ERROR_PASSWORD )
                        labelStatus.setText( TEXT_ERROR_PASSWORD );
                    else
                        labelStatus.setText( TEXT_ERROR_FIELD_EMPTY );
                }
            }

        });

        buttonReset.setLabel("Reset");
        buttonReset.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Reset discards typed changes by reloading the entry.
                reset();
                m_bChanged = false;
            }
        });

        buttonClose.setLabel("Close");
        buttonClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Close is blocked while edits are pending. Otherwise the whole table is sent,
                // even if nothing was changed, and then the panel is closed.
                if( hasSettingsChanged() == true )
                {
                    labelStatus.setText( TEXT_CHANGED_ENTRY );
                }
                else
                {
                    saveLoginConfig();
                    m_renvaZa.closePanel( m_nType, false, null );
                }
            }
        });

        // Coordinates are in the 400x283 default space: buttons in a column at x=320, labels at
        // x=10, fields at x=180, with rows 30 units apart.
        add(buttonPrev,       getConstraint( 320,  35,  60, 20 ) );
        add(buttonNext,       getConstraint( 320,  65,  60, 20 ) );
        add(buttonAdd,        getConstraint( 320,  95,  60, 20 ) );
        add(buttonRemove,     getConstraint( 320, 125,  60, 20 ) );
        add(buttonSave,       getConstraint( 320, 155,  60, 20 ) );
        add(buttonReset,      getConstraint( 320, 185,  60, 20 ) );
        add(buttonClose,      getConstraint( 320, 215,  60, 20 ) );

        add(labelUsername,    getConstraint(  10,  35, 170, 20 ) );
        add(labelPassword,    getConstraint(  10,  65, 170, 20 ) );
        add(labelNewPassword, getConstraint(  10,  95, 170, 20 ) );
        add(labelAckPassword, getConstraint(  10, 125, 170, 20 ) );
        add(labelStartVisu,   getConstraint(  10, 155, 170, 20 ) );
        add(labelUserId,      getConstraint(  10, 185, 170, 20 ) );
        add(labelUserLevel,   getConstraint(  10, 215, 170, 20 ) );

        add(tfUsername,       getConstraint( 180,  35, 120, 20 ) );
        add(tfPassword,       getConstraint( 180,  65, 120, 20 ) );
        add(tfNewPassword,    getConstraint( 180,  95, 120, 20 ) );
        add(tfAckPassword,    getConstraint( 180, 125, 120, 20 ) );
        add(tfStartVisu,      getConstraint( 180, 155, 120, 20 ) );
        add(tfUserId,         getConstraint( 180, 185, 120, 20 ) );
        add(tfUserLevel,      getConstraint( 180, 215, 120, 20 ) );

        add(labelStatus,      getConstraint(  10, 245, 380, 20 ) );

        addCanvas();
        // The components are validated and given a derived font only when the panel is scaled
        // below full size.
        if( currentScaleFactor() < 1.0 )
        {
            validate();
            ScalingUtils.AssignDerivedFont( this );
        }
    }

    /**
     * A pending new entry is blanked; otherwise the stored row is reloaded over any typed changes.
     */
    private void reset()
    {
        if ( m_vNewLine != null )
            clear();
        else
            setCurrentPos();
    }

    /**
     * Blanks all fields and the status text. It does not touch m_vNewLine, so callers set that
     * themselves.
     */
    private void clear()
    {
        // For new entries clear the textfields.
        tfUsername.setText( "" );
        tfPassword.setText( "" );
        tfNewPassword.setText( "" );
        tfAckPassword.setText( "" );
        tfStartVisu.setText( "" );
        tfUserId.setText( "" );
        tfUserLevel.setText( "" );
        labelStatus.setText( "" );
    }

    /**
     * Requires 0 <= m_nCurrentPos < m_vTable.size() and a row of at least five elements. The new
     * and acknowledge password fields are blanked, so a password change has to be typed again
     * after any navigation.
     */
    private void setCurrentPos()
    {
        // Set the listentries for the current position.
        m_vLine = (Vector)m_vTable.elementAt( m_nCurrentPos );                  // Get the current position.
        tfUsername.setText( (String)m_vLine.elementAt( 0 ) );                   // Set the username.
        tfPassword.setText( (String)m_vLine.elementAt( 1 ) );                   // Set the password.
        tfNewPassword.setText( "" );
        tfAckPassword.setText( "" );
        tfStartVisu.setText( (String)m_vLine.elementAt( 2 ) );                  // Set the startvisu.
        tfUserId.setText( (String)m_vLine.elementAt( 3 ) );                     // Set the userId.
        tfUserLevel.setText( (String)m_vLine.elementAt( 4 ) );                  // Set the userlevel.
        labelStatus.setText( "" );
    }

    /**
     * Check each entry. All entries must have a correct value.
     * One exception:  You can make an change of the password if you insert an new password.
     */
    private int checkCurrentPos()
    {
        // When the new password and the acknowledge password doesn't match return an error and not continue.
        if ( tfNewPassword.getText().equals( tfAckPassword.getText() ) &&
             tfUsername.getText().length()    > 0 &&
             tfStartVisu.getText().length()   > 0 &&
             tfUserId.getText().length()      > 0 &&
             tfUserLevel.getText().length()   > 0 )
        {
            // The old password field is not part of the check. Two empty new-password fields count
            // as matching.
            return 1; // Ok
        }
        else if ( !tfNewPassword.getText().equals( tfAckPassword.getText() ) )
        {
            // A mismatch takes precedence over empty fields. For example, new "a", acknowledge "b"
            // and an empty username give ERROR_PASSWORD.
            return ERROR_PASSWORD;
        }
        return ERROR_FIELD_EMPTY;
    }

    /**
     * Checks whether the displayed entry differs from the stored one.
     */
    private boolean hasSettingsChanged()
    {
        // A typed key counts as a change without any field comparison.
        if( m_bChanged == true )
        {
            // A char was typed.
            return true;
        }
        else if ( m_vNewLine != null )
        {
            // Check the current position which is not already in the vector.
            if ( tfUsername.getText().length()     > 0 ||
                 tfNewPassword.getText().length()  > 0 ||
                 tfAckPassword.getText().length()  > 0 ||
                 tfStartVisu.getText().length()   > 0 ||
                 tfUserId.getText().length()      > 0 ||
                 tfUserLevel.getText().length()   > 0 )
            {
                // For a new entry, text in any field except the old password counts as a change.
                return true;
            }
        }
        else
        {
            // Only the username, start visualization, user ID and user level are compared with the
            // stored row. Password edits are therefore detected only through m_bChanged.
            m_vLine = (Vector)m_vTable.elementAt( m_nCurrentPos );
            if ( tfUsername.getText().equals( (String)m_vLine.elementAt( 0 ) ) &&
                 tfStartVisu.getText().equals( (String)m_vLine.elementAt( 2 ) )  &&
                 tfUserId.getText().equals( (String)m_vLine.elementAt( 3 ) )     &&
                 tfUserLevel.getText().equals( (String)m_vLine.elementAt( 4 ) )  )
            {
                // Nothing changed.
                return false;
            }
            return true;
        }
        // A new entry with all compared fields empty counts as unchanged.
        return false;
    }

    public void saveLoginConfig()
    {
        // The request text is "|service|file|" followed by the payload.
        StringBuffer strBuf = new StringBuffer();
        // The service is chosen by whether the online layer reports that the last login
        // configuration was encrypted.
        int iService=(RenvaZa.getOnlineLayer().lastLoginConfigEncrypted())?OnlineLayer.SAVE_RECEIPT_FILE_ENCRYPTED_REQUEST:OnlineLayer.SAVE_RECEIPT_FILE_REQUEST;
        String stFile=(OnlineLayer.m_bShortName)?"weblogin.xml":"webserver_login.xml";
        strBuf.append("|"+iService+"|" +stFile+"|");
        XMLTagNode root = new XMLTagNode("root");
        XMLTagNode loginconfig = new XMLTagNode( "login-config" );
        // Each row becomes a user element whose five children follow the row's element order.
        for( int i=0; i<m_vTable.size(); i++ )
        {
            m_vLine = (Vector)( m_vTable.elementAt( i ) );

            XMLTagNode user = new XMLTagNode( "user" );

            XMLTagNode username = new XMLTagNode( "username" );
            username.addNode( new XMLDataNode( (String)( m_vLine.elementAt( 0 ) ) ) );

            XMLTagNode password = new XMLTagNode( "password" );
            password.addNode( new XMLDataNode( (String)( m_vLine.elementAt( 1 ) ) ) );

            XMLTagNode startvisu = new XMLTagNode( "startvisu" );
            startvisu.addNode( new XMLDataNode( (String)( m_vLine.elementAt( 2 ) ) ) );

            XMLTagNode userid = new XMLTagNode( "userid" );
            userid.addNode( new XMLDataNode( (String)( m_vLine.elementAt( 3 ) ) ) );

            XMLTagNode userlevel = new XMLTagNode( "userlevel" );
            userlevel.addNode( new XMLDataNode( (String)( m_vLine.elementAt( 4 ) ) ) );

            user.addNode( username );
            user.addNode( password );
            user.addNode( startvisu );
            user.addNode( userid );
            user.addNode( userlevel );
            loginconfig.addNode( user );
        }
        if( RenvaZa.getOnlineLayer().lastLoginConfigEncrypted() )
        {
            try
            {
                StringBuffer strB = new StringBuffer();
                loginconfig.dump( strB, 0 );
                // Math.random() lies in [0,1), so the value lies in [0.5, 255.5) and the cast
                // truncates it to 0..255. For example, 0.999 gives 255.245, which becomes 255.
                short btEncIndex = (short)( Math.random() * 255.0 + 0.5 );
                // ISO-8859-1 gives one byte per character. The checked encoding exception is
                // handled by the catch below.
                byte[] bts=strB.toString().getBytes( "ISO-8859-1" );
                LoginConfigEncryption lce=new LoginConfigEncryption( btEncIndex );
                bts=lce.Encrypt(bts);
                // The encrypted payload is the byte length, the Base64 text and the encryption
                // index, separated by '|'.
                strBuf.append( bts.length );
                strBuf.append( '|' );
                strBuf.append( Base64.encodeBytes( bts, 8 ) );
                strBuf.append( '|' );
                strBuf.append( btEncIndex );
            }
            catch( Exception ex )
            {
                // Fall back to the unencrypted service.
                strBuf = new StringBuffer();
                // On any exception the partly built buffer is dropped and rebuilt with the plain
                // XML dump.
                strBuf.append("|3|"+stFile+"|");
                loginconfig.dump( strBuf, 0 );
            }
        }
        else
        {
            loginconfig.dump( strBuf, 0 );
        }

        // The request is sent with the service number chosen at the start.
        RenvaZa.getOnlineLayer().sendRequest( null, strBuf , iService);
    }

    /**
     * Sets the flag that the settings have been changed.
     */
    class LoginConfigKeyListener implements KeyListener
    {
        public void keyPressed( KeyEvent event )
        {
        }

        public void keyReleased( KeyEvent event )
        {
        }

        public void keyTyped( KeyEvent event )
        {
            // Only key-typed events set the flag, so keys that produce no character, such as arrow
            // keys, leave it unchanged.
            m_bChanged = true;
        }
    }

    /**
     * Fills a title bar starting at the scaled (3,2) and ending a scaled 6 units short of the
     * panel width, then draws the white title. The lowered frame surrounds the status label at
     * y=245.
     */
    protected void drawPanelCanvas( Graphics g )
    {
        // Draw dialog title.
        g.setColor( m_cColorDialog );
        Rectangle rScaledCoords = scaleRectangle( new Rectangle( 3, 2, 6, 20 ) );
        Rectangle r = new Rectangle( rScaledCoords.x, rScaledCoords.y, m_rRect.width - rScaledCoords.width, rScaledCoords.height );
        g.fillRect( r.x, r.y, r.width, r.height );
        Rectangle rTemp = scaleRectangle( new Rectangle( 8, 17, 0, 0 ) );
        g.setColor( Color.white );
        g.drawString( m_stTitle, rTemp.x, rTemp.y );
        drawFrame( g, scaleRectangle( new Rectangle( 5, 242, 387, 27 ) ), TYPE_LOWERD );
    }

    protected Dimension getDefaultDimension()
    {
        // Matches the outer rectangle given to setBordersForScaling in the constructor.
        return new Dimension( 400, 283 );
    }
}

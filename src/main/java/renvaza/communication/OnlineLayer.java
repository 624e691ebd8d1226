package renvaza.communication;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.SAXParseException;

import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.VisualListStore;
import renvaza.RenvaZa;
import renvaza.parser.LoginConfigEncryption;
import renvaza.parser.TltParser;
import renvaza.parser.VisParser;
import renvaza.parser.XMLAlarmIniParser;
import renvaza.parser.XMLDynamicTextParser;
import renvaza.parser.XMLErrorFileParser;
import renvaza.parser.XMLIniFileParser;
import renvaza.parser.XMLLoginConfigParser;
import renvaza.parser.XMLVisuParser;
import renvaza.util.Action;
import renvaza.util.BMPDecoder;
import renvaza.util.ErrorInfo;
import renvaza.util.MyTimer;
import renvaza.util.TimerClient;
import renvaza.util.UtilFunctions;
import renvaza.util.RenvaZaConfigDialog;
import renvaza.visual.VisualElem;

/**
 * Receives timer ticks through callTimerEvent and trend registry changes through
 * notifyRegistryChange. notifyRegistryChange only sets a flag, and that flag makes the next
 * monitoring() call rebuild its request.
 */
public class OnlineLayer implements TimerClient, ITrendRegistrationChangeNotify {

    /**
     * Names of the configuration files on the server. When a PLC is selected, the upload methods
     * insert '|' and the lowercased PLC name before the first '.', so error_ini.xml with PLC
     * "Plc1" is requested as error_ini|plc1.xml.
     */
    public static final String ERROR_FILE                  = "error_ini.xml";
    public static final String INI_FILE                    = "visu_ini.xml";
    public static final String ALARMCONFIG_FILE            = "alm_ini.xml";
    public static final String LOGIN_CONFIG                = "webserver_login.xml";
    /**
     * Fallback name that uploadLoginConfiguration tries when the long name is not answered with a
     * 200 status line. A successful fallback sets m_bShortName.
     */
    public static final String LOGIN_CONFIG_SHORT          = "weblogin.xml";
    /**
     * Stands for a '|' inside a value of a plain-text answer, where '|' itself separates the
     * fields. parse calls unmask on type 8 values that contain it, so the field a§§RS§§b becomes
     * a|b.
     */
    public static final String WEBSERVER_ASCII_RESPONSE_SEPARATOR          = "§§RS§§";
    
    /** Set if the WebServer only provides the short login-config filename.<br> */
    public static boolean m_bShortName = false;
    
    /** Number of communication errors (0 if last request was ok).<br> */
    private int m_nCommunicationErrors = 0;
    
    /** XML_Response or ASCII_RESPONSE<br> */
    private static final int XML_RESPONSE   = 0;
    private static final int ASCII_RESPONSE = 1;
    /** Current monitoring mode.<br>
     *  XML_Response or ASCII_RESPONSE
     */    
    private int m_nMonitoringType =  ASCII_RESPONSE;
        
    /** Maximum wait time for a complete response (content)<br> */
    private static final int TCPIP_BLOCK_READ_TIMEOUT = 1000;  
    
    /** Indicates if the encoding of the files have to been displayed on the console<br> */
    private static boolean m_bShowEncoding = true;
    
    /** Indicates if monitoring returns / shows visu changes (currently not used)<br> */
    private int        m_nIgnoreVisuChange  = 0;
    
    /** Indicates if a socket connection has to been established instead of HTTP<br> */
    private boolean m_bUseFixSocketConnection = false;    
	
    /** Indicates if a socket connection has to been established instead of HTTP only for monitoring<br> */
    private static boolean m_bUseFixSocketConnectionOnlyForMonitoring = false;    
    
    /** The following attributes indicate if the timing informations have to been displayed in RenvaZaConfigDialog
     when is opened.<br> 
    */
    private boolean m_bOutputPaintTime  = false;
    private boolean m_bOutputUpdateTime = false;    
    /**
     * m_bOutputMonitoring makes monitoring() and parseXML log start and end times to the
     * configuration dialog. m_bOutputValues adds the request and response text to that log, and
     * m_bOutputWriteEvent makes sendSoapRequest log each write request.
     */
    private boolean m_bOutputMonitoring = false;
    private boolean m_bOutputValues     = false;
    private boolean m_bOutputWriteEvent = false;
    /**
     * When set, the visualisation, language and bitmap downloads write each requested URL to the
     * configuration dialog before opening it.
     */
    private boolean m_bOutputHTTPHeader = false; 
    
    /**
     * Set when RenvaZa.m_stUseUrlConnection is exactly "TRUE", or through SetUrlMonitoring.
     * monitoring() then sends its request through sendRequest instead of sendMonitoringRequest.
     */
    private boolean m_bUseUrlConnection = false;
    
    /** Indicates if a lost connection has to been shown<br> */     
    private boolean m_bLostConnection     = false;
    /**
     * When false, showLostConnection does nothing at all. Neither the connection state, nor the
     * client id, nor the error display changes.
     */
    private boolean m_bShowLostConnection = true;

    /**
     * Static and initially true, so the first monitoring() call builds its request.
     * createReadRequest clears it when it builds the XML form, and evalVarName sets it again.
     */
    private static boolean  m_bReloadRequest    = true;    
    /**
     * Counts reports to showLostConnection that differ from the current state. A loss is accepted
     * only once the count exceeds 20; a recovery is accepted at once.
     */
    private int m_nTimesNoConnection  = 0;    
    /**
     * While this exceeds 1, monitoring() drops the fixed socket connection and forces a rebuild.
     * The watchdog tick sets it back to 0.
     */
    private int s_nErrorCount         = 0; 
    
    /**
     * Error categories for DoErrorHandling, compared with RenvaZa.GetIgnoreErrorHandling(). A
     * setting of 0 ignores every error, 1 only file upload errors and 2 only monitoring errors. A
     * negative setting, such as NO_ERRORS, ignores none.
     */
    public static final int                      NO_ERRORS            = -1;
    public static final int                      ALL_ERRORS           = 0; 
    public static final int                      FILE_UPLOAD_ERROR    = 1; 
    public static final int                      MONITORING_ERROR     = 2;
    
    /**
     * Holds log text while no configuration dialog shows it. appendOutputString starts it afresh
     * once it exceeds 10000 characters, and openConfig hands it to a new dialog and empties it.
     */
    private StringBuffer                         s_sbOutputString     = new StringBuffer(); 
    
    /**
     * With stepping on, each monitoring rebuild adds only m_iAlarmUpdateBlockSize alarm symbols,
     * starting at m_nCurrentStepPos, instead of all of them at once. addAlarmSymbols advances and
     * wraps the position.
     */
    private boolean m_bUpdateAlarmsInSteps      = true;
    private int     m_iAlarmUpdateBlockSize     = 50;    
    private int     m_nCurrentStepPos           = 0;
    
    
    /**
     * Alarm groups of the shown visualisation and the alarm symbols they monitor. The key and
     * value vectors are index aligned, so key i names value i. addAlarmSymbols uses them only
     * while their sizes match.
     */
    private Vector     m_vCurrentAlarmGroups        = new Vector();
    private Vector     m_vCurrentAlarmMonitoringKeys= new Vector();
    private Vector     m_vCurrentAlarmMonitoringValues= new Vector();
    
    /**
     * When true, the upload methods report their progress through showStatus.
     */
    private boolean applet  = false;
    /**
     * Set by visuChanged, by the watchdog and by monitoring() after repeated errors. It makes the
     * next monitoring() call rebuild the request and is cleared once that rebuild is done.
     */
    public boolean m_bVisuChanged = false;    
    
    /**
     * Both are read as booleans from RenvaZa parameters in the constructor. m_bUseCurrentVisu
     * makes timer 2 follow the PLC's CurrentVisu and makes each visualisation switch write that
     * variable. m_bAutoReload makes timer 1 call reloadVisu.
     */
    private boolean m_bUseCurrentVisu = false;    
    private boolean m_bAutoReload     = false;
    
    /**
     * When true, CurrentUserLevel is left out of the monitoring request, so monitoring does not
     * update it.
     */
    private boolean m_bClientUserLevel = false;
    /**
     * Set at the start of uploadVisualisation and cleared only through resetLoadingVisualization.
     */
    private boolean m_bLoadingVisualization = false;
    
    /**
     * Symbols of the current monitoring request, in the order they appear in it. parse assigns
     * answer fields to them by position, so this vector and m_stBufCurrentRequest must always be
     * rebuilt together.
     */
    private static Vector m_vCurrentVarLocations = null;


    private static Hashtable m_htCurrentSymbols = null;
    /**
     * Symbols registered through registerArrayTableSymbols. The table is cleared on every
     * visualisation switch, and getVarLocation consults it last.
     */
    private static Hashtable m_htArrayTableSymbols = null;

    /**
     * Request text that monitoring() reuses on every tick where nothing forces a rebuild.
     */
    private static StringBuffer m_stBufCurrentRequest = null;
      
    private static StringBuffer m_stBufCurrentMapping = null;

    /** List of visual elements that add varlocations for monitoring.<br>
    */
    private static Vector m_vVarListProviderList  = null;    
    /**
     * Symbols and request text for getUserLevelAndPasswords. Both are built on its first call and
     * reused on every later call.
     */
    private static Vector m_vUserLevelsPasswords  = null;
    private static StringBuffer m_stUserLevelsPasswords  = null;
    /**
     * Configuration dialog. Once it exists, appendOutputString mirrors every logged line into it.
     */
    private static RenvaZaConfigDialog _config = null;
  
    /** Different RenvaZa server requests
    *  READ_VARS_DIRECT_REQUEST
    *  WRITE_VARS_DIRECT_REQUEST
    *  GET_RECEIPT_FILES_REQUEST
    *  SAVE_RECEIPT_FILE_REQUEST
    *  RELOAD_VISU_REQUEST
    *  CHECK_LOGIN_REQUEST
    *  LOAD_RECORDS_REQUEST
    *  LOGIN_REQUEST
    */
    public static final int READ_VARS_DIRECT_REQUEST = 0;
    /**
     * Request types passed to sendRequest and sendMonitoringRequest. RELOAD_VISU_REQUEST is also
     * written as the first field of the reload request, which therefore starts with "|4|".
     */
    public static final int WRITE_VARS_DIRECT_REQUEST= 1;
    public static final int GET_RECEIPT_FILES_REQUEST= 2;
    public static final int SAVE_RECEIPT_FILE_REQUEST= 3;    
    public static final int RELOAD_VISU_REQUEST      = 4;
    public static final int CHECK_LOGIN_REQUEST      = 5;
    public static final int LOAD_RECORDS_REQUEST     = 6;
    /**
     * Login types. monitoring() chooses them when a fixed socket is wanted but no login is
     * established, and sendMonitoringRequest sends them like a read, through sendSoapRequest.
     */
    public static final int LOGIN_REQUEST            = 7; 
    public static final int LOGIN_REQUEST_ONLY_MONITORING = 8; 
    public static final int READ_VARS_DIRECT_REQUEST_PLC  = 9;
    public static final int WRITE_VARS_DIRECT_REQUEST_PLC = 10;
    public static final int SAVE_RECEIPT_FILE_ENCRYPTED_REQUEST = 11;

    /**
     * First field of the plain-text requests. 'b' reads and 'c' writes with a client id, and 'd'
     * asks for write access and gets a client id back.
     */
    public static final char READ_STATUS                       = 'a';    
    public static final char READ_VARS_DIRECT_REQUEST_CLIENT_ID = 'b';
    public static final char WRITE_VARS_DIRECT_REQUEST_CLIENT_ID= 'c';
    public static final char WRITE_ACCESS_REQUEST               = 'd';
    
    public static final char COMPLEX_READ_VARS_DIRECT_REQUEST    = 'e';
    public static final char COMPLEX_WRITE_VARS_DIRECT_REQUEST   = 'f';    

    /**
     * Names of the system variables. m_htSystemSymbols is keyed by their lowercased form, so every
     * lookup lowercases the name first; for example, CurrentVisu is found under currentvisu.
     */
    public static final String SYSTEM_CURRENT_USERLEVEL      = "CurrentUserLevel";
    public static final String SYSTEM_CURRENT_VISU           = "CurrentVisu";
    public static final String SYSTEM_CURRENT_CALLER         = "CurrentCaller";
    public static final String SYSTEM_CURRENT_LANGUAGE       = "CurrentLanguage";
    public static final String SYSTEM_CURRENT_USERNAME       = "CurrentUsername";
    public static final String SYSTEM_CURRENT_PASSWORD       = "CurrentPassword";
    public static final String SYSTEM_CURRENT_USERID         = "CurrentUserID";
    public static final String SYSTEM_CURRENT_WRITE_ACCESS_CLIENT_ID = "CurrentWriteAccessClientId";

    /** Defines the different stages while parsing response string
    *  START_PARSING
    *  START_TAG_OPEN
    *  START_TAG_CLOSE
    *  ELEM_START
    *  END_ELEM_START
    *  ATTR
    *  END_ATTR
    *  VALUE
    *  END_VALUE
    *  DATA
    *  END_DATA
    *  ELEM_END
    *  END_ELEM_END
    *  END_TAG_OPEN
    *  END_TAG_CLOSE
    *  END_PARSING
    *  PARSING_ERROR
    */
    public static final int START_PARSING           =  0;
    /**
     * States of the parseXML state machine. Each switch case consumes characters from the answer
     * and chooses the next state.
     */
    public static final int START_TAG_OPEN          =  1;
    public static final int START_TAG_CLOSE         =  2;
    public static final int ELEM_START              =  3;
    public static final int END_ELEM_START          =  4;
    public static final int ATTR                    =  5;
    public static final int END_ATTR                =  6;
    public static final int VALUE                   =  7;
    public static final int END_VALUE               =  8;
    public static final int DATA                    =  9;
    public static final int END_DATA                = 10;
    public static final int ELEM_END                = 11;
    public static final int END_ELEM_END            = 12;
    public static final int END_TAG_OPEN            = 13;
    public static final int END_TAG_CLOSE           = 14;
    public static final int END_PARSING             = 15;    
    
    /**
     * A state that sets this makes parseXML return -1 on the next loop pass, or at the end once
     * the input is used up.
     */
    public static final int PARSING_ERROR           = 30;
    
    /**
     * m_urlSrv is the base for every file download, every reload request and every plain-text
     * request. m_urlSrvMonitoring is built only when another monitoring port is configured.
     */
    private static URL m_urlSrv           = null;
    private static URL m_urlMonitoring    = null;
    private static URL m_urlSrvMonitoring = null;
    /**
     * Client id carried in the plain-text requests. It is -1 until sendWriteAccessRequest reads
     * one from the server, and it is set back to -1 by resetClientId and by every connection state
     * change that showLostConnection accepts.
     */
    private static int  m_nClientId       = -1;
	/**
	 * Read from RenvaZa in the constructor. When set, createReadRequest and createWriteRequest
	 * build the plain-text client-id format, and sendSoapRequest hands every request to
	 * sendPlainRequest.
	 */
	private static boolean m_bUseWriteAccessLock   = false;    
    private static boolean m_bUseComplexMonitoring   = false;

    /**
     * Set by showLostConnection, so that the next monitoring() call rebuilds its request after a
     * connection change.
     */
    private static boolean m_bMonitoringTypeChanged = false;
    
    /**
     * The shown visualisation and the one shown before it. A request for "zoomtocaller" loads the
     * previous one again.
     */
    private static VisualList ms_currentVisualList  = null;
    private static VisualList ms_oldVisualList      = null;
	private static String  currentLanguage         = "deutsch";
	
	/** Language saved in the RenvaZa cookie<br> */
	private static String   m_stCurrentCookieLanguage;							   
	/**
	 * The saved cookie language is applied once, by the first language file that defines it;
	 * m_bLanguageCookieSet records that this has happened.
	 */
	private static boolean m_bStartupLanguageLoaded = false;
	private static boolean m_bLanguageCookieSet     = false;

	/**
	 * Caches keyed by the requested file name, lowercased and including any '|' PLC suffix.
	 * stopTimer replaces them with empty tables, and a file element in a reload answer clears
	 * them.
	 */
	private static Hashtable m_htVisuCache;
	private static Hashtable m_htLanguageCache;
	/**
	 * Languages announced by the parsed language files. The language parsers fill it, and
	 * uploadLanguageFile checks it before applying the saved cookie language.
	 */
	private static Hashtable m_htLanguages = new Hashtable();
	public  static Hashtable m_htBitmapCache;
    public  static Hashtable m_htErrorSymbols;
    public  static Hashtable m_htSystemSymbols;

	/**
	 * Files the shown visualisation depends on, each mapped to the date string taken from its
	 * Server header. createReloadVisuRequest sends this table so the server can report a change.
	 */
	private Hashtable m_htCurrentVisuFiles;
        
	
	/**
	 * Replaced by a fresh registration whenever uploadVisualisation connects to another PLC.
	 * monitoring() adds its symbols to the symbol table it requests.
	 */
	private OnlineTrendRegistration m_trendRegistration = new OnlineTrendRegistration();
	private boolean                 m_bTrendRegistryChanged = false;
	
	public static Hashtable  indexMap = new Hashtable();


    public static InputStream responseInputStream  = null;
    

	private RenvaZa        m_renvaZa              = null;
    // number of timer cycles the CurrentVisu check is skipped after a visu switch
    private int m_nTimesAfterVisuSwitch           = 0;
    /**
     * Set while uploadVisualisation runs. While this is set, or while m_bMonitoring is clear,
     * timer 0 ticks do not monitor.
     */
    private boolean m_bChangingVisu               = false;
    private boolean m_bMonitoring                 = true;
    /**
     * Counts timer 0 ticks that found monitoring blocked. It is reset whenever monitoring runs,
     * and more than 10 in a row force monitoring back on.
     */
    private int m_nMonitoringCount                = 0;
	/**
	 * Cleared on each visualisation switch and set after the first monitoring() of the new one;
	 * isFirstTimeMonitored reports it.
	 */
	private boolean m_bFirstTimeMonitored         = false;
	/**
	 * While true, visualisations loaded into other stores, language files and bitmaps add their
	 * file name and date to m_htCurrentVisuFiles. It is cleared once a visualisation for RenvaZa
	 * has been parsed.
	 */
	private boolean m_bFillCurrentVisuFiles       = true;
	/**
	 * Monitoring interval in milliseconds. The constructor clamps it to the range 20 to 10000.
	 */
	private static  int     m_nUpdateTime         = 300;
	/**
	 * Timer ids passed to callTimerEvent: m_mtTimer uses 0, the reload timer 1, the current visu
	 * timer 2, the read status timer 3 and the check monitoring timer 4.
	 */
	private MyTimer m_mtTimer;
	private MyTimer m_mtTimerReloadVisu;
	private MyTimer m_mtTimerCurrentVisu;
	private MyTimer m_mtTimerReadStatus;
    private MyTimer m_mtTimerCheckMonitoring;
	
	/**
	 * Time of the last timer 0 tick. Timer 4 compares it with the clock to detect a stalled
	 * monitoring timer.
	 */
	private long    m_dwLastMonitoring = System.currentTimeMillis();
	
	/**
	 * Open download streams are kept in fields so that stopTimer can close any that are still in
	 * use.
	 */
	private static InputStream m_isErrorFileUpload  = null;    
	private static InputStream m_isIniFileUpload    = null;
	private static InputStream m_isFileUpload       = null;
	private static InputStream m_isLanguageFileUpload= null;
	private static InputStream m_isBitmapFileUpload = null;
	private static InputStream m_isReload           = null;
	private static InputStream m_isSend             = null;
	
	
    /**
     * monitoring() reads this to choose between a login request and a keepalive;
     * closeFixSocketConnection clears it.
     */
    private boolean m_bLoginEstablished      = false;
	private static int     s_nNotAvailableCount    = 0;
    /**
     * Fixed socket and its streams. closeFixSocketConnection closes them and sets them to null.
     */
    private static Socket s_socket;
    private static PrintWriter s_out;
    private static InputStream s_in; 
    private static BufferedReader s_br;    
    private static long lLastMonTime = 0;
    private static String s_stLastError = "";
    private static String s_stCurrentPLC= "";
    /**
     * Receive buffers of 16384 elements each. m_pszClear holds the single character that
     * TcpipClear reads at a time.
     */
    private static char[] m_pszResponse = new char[16384];
    private static char[] m_pszResponseFix = new char[16384];
    private static byte[] m_pszResponseByte = new byte[16384];
    private static char[] m_pszClear    = new char[2];   
   
    /**
     * Set by uploadLoginConfiguration when the file parsed only after decryption;
     * lastLoginConfigEncrypted reports it.
     */
    private boolean m_bLastLoginConfigEncrypted = false;
	
    /**
     * Timer 3 polls it through DoReadStatus.
     */
    private ReadStatusManager m_readStatus = new ReadStatusManager();
    
    /**
	 *  Standard Konstruktor.
	 *  @param         renvaZa        Instanz der RenvaZa.
	 *  @param         url            Url der Visu Daten.
	 */
	public OnlineLayer(RenvaZa renvaZa, URL url )
	{

        // The write-access lock and the alarm block size are fixed at construction. The lock is
        // static, so it applies to every request builder in the class.
        m_renvaZa = renvaZa;
		m_urlSrv  = url;
		m_bUseWriteAccessLock   = m_renvaZa.UseWriteAccessLock();
		m_iAlarmUpdateBlockSize = m_renvaZa.GetAlarmUpdateBlockSize();
    		
        try
        {
            String monitoringUrl = m_urlSrv.getHost();
            int nPort = m_urlSrv.getPort();            
            if (nPort == -1)
                nPort = 80;
            monitoringUrl = "http://" + monitoringUrl + ":" + nPort + "/";
            m_urlMonitoring = m_urlSrv;
            
            System.out.println("Use monitoring port: " + monitoringUrl); 

            if (RenvaZa.m_stOtherMonitoringPort.length() > 0  )
            {
                monitoringUrl =  m_urlSrv.getHost();
                monitoringUrl = "http://" + monitoringUrl + ":" + RenvaZa.m_stOtherMonitoringPort + "/";
                m_urlSrvMonitoring = new URL(monitoringUrl);            
                System.out.println("Use monitoring port: " + monitoringUrl);
            }
            
            if (RenvaZa.m_stUseUrlConnection.length() > 0 )
            {
                if (RenvaZa.m_stUseUrlConnection.equals("TRUE"))
                    m_bUseUrlConnection = true;
            }
        }
        catch(Exception ex)
        {
        }

        // The caches and symbol tables are static, so constructing another OnlineLayer replaces
        // them for every user of this class.
        m_htVisuCache             = new Hashtable();
		m_htLanguageCache         = new Hashtable();
		m_htBitmapCache           = new Hashtable(); 
        m_htSystemSymbols         = new Hashtable();
        m_htErrorSymbols          = new Hashtable();
        m_htArrayTableSymbols     = new Hashtable();
        
        m_vVarListProviderList    = new Vector();        

        // A non-numeric update time makes this throw NumberFormatException out of the constructor.
        // The value is then clamped, so "5" becomes 20 and "50000" becomes 10000.
        m_nUpdateTime             = new Integer(RenvaZa.m_stUpdateTime).intValue();
        if (m_nUpdateTime < 20)
            m_nUpdateTime = 20;

        if (m_nUpdateTime > 10000)
            m_nUpdateTime = 10000;

        // Registers this object so that trend registration changes set m_bTrendRegistryChanged.
        m_trendRegistration.setNotificationClient(this);
        
        // Boolean parsing gives true only for "true" in any letter case. Any other text, including
        // null, gives false.
        m_bUseCurrentVisu         = new Boolean( RenvaZa.m_stUseCurrentVisu).booleanValue();
        
        m_bUseFixSocketConnection = new Boolean( RenvaZa.m_stUseFixSocketConnection).booleanValue();
        m_bAutoReload             = new Boolean( RenvaZa.m_stAutoReload).booleanValue();
        

        // Timer 0 drives monitoring(). It ticks every 20 ms when fixed sockets are used only for
        // monitoring, and every m_nUpdateTime ms otherwise.
        if (m_bUseFixSocketConnectionOnlyForMonitoring == true)
            m_mtTimer              = new MyTimer(this, 20, 0);  
        else
            m_mtTimer              = new MyTimer(this, m_nUpdateTime, 0);  
        m_mtTimer.start();

        // Timers 1, 2 and 4 tick every 2000, 500 and 2000 ms. Timer 3 uses the read status
        // interval and is created only when that interval is positive.
        m_mtTimerReloadVisu    = new MyTimer(this, 2000, 1);
        m_mtTimerReloadVisu.start();

        m_mtTimerCurrentVisu   = new MyTimer(this, 500, 2);
        m_mtTimerCurrentVisu   .start();

        if (renvaZa.GetReadStatusInterval() > 0)
        {
            m_mtTimerReadStatus = new MyTimer(this, renvaZa.GetReadStatusInterval(), 3);
            m_mtTimerReadStatus .start();
        }

        m_mtTimerCheckMonitoring= new MyTimer(this, 2000, 4);
        m_mtTimerCheckMonitoring.start();

        // The language saved in the cookie is not applied here; the first language file that knows
        // it applies it.
        m_stCurrentCookieLanguage = renvaZa.GetCookieManager().GetSettings().GetSavedLanguage();
	}
	
	/**
	 * Appends st with a CRLF to the log buffer and, once the configuration dialog exists, also to
	 * the dialog.
	 */
	public void appendOutputString(String st)
	{   
        // The buffer is dropped rather than trimmed. A buffer at 10001 characters therefore
        // restarts holding only the new line.
        if ( s_sbOutputString.length() > 10000 ) 
            s_sbOutputString = new StringBuffer();
		s_sbOutputString.append(st + "\r\n");
		
		if (_config != null)
			_config.appendText(st);
	}
	
	public void setClientUserLevel(boolean bValue)
	{
		m_bClientUserLevel = bValue;
	}
	
    public RenvaZa getRenvaZa() { return m_renvaZa; }
	
	/**
	 *  Resets the client Id 
	 */
	public void resetClientId()
	{
		m_nClientId = -1;
	}
	
    /**
     * Starts all timer 
     */	
	public void startTimer()
	{
        // Each timer destroyed by stopTimer is recreated with the same id and interval as in the
        // constructor before it is started, so startTimer can safely follow stopTimer.
        if (m_mtTimer == null)
		{
            if (m_bUseFixSocketConnectionOnlyForMonitoring == true)            
                m_mtTimer = new MyTimer(this, 20, 0);   
            else
                m_mtTimer = new MyTimer(this, m_nUpdateTime, 0);   


			m_mtTimer.start();
		}
		m_mtTimer.startTimer();
		
        if (m_mtTimerReloadVisu == null)
		{
            m_mtTimerReloadVisu = new MyTimer( this, 2000, 1);
			m_mtTimerReloadVisu.start();
		}
		m_mtTimerReloadVisu.startTimer(); 

        if (m_mtTimerCurrentVisu == null)
		{
            m_mtTimerCurrentVisu = new MyTimer( this, 500, 2);
			m_mtTimerCurrentVisu.start();
		}
		m_mtTimerCurrentVisu.startTimer();
	
        // The read status timer is recreated only while its interval is positive, but an existing
        // one is restarted either way.
        if (m_renvaZa.GetReadStatusInterval() > 0)
        {
            if (m_mtTimerReadStatus == null)
            {
                m_mtTimerReadStatus = new MyTimer(this, m_renvaZa.GetReadStatusInterval(), 3);
                m_mtTimerReadStatus.start();
            }
        }
        if (m_mtTimerReadStatus != null)
            m_mtTimerReadStatus.startTimer();
        
        if (m_mtTimerCheckMonitoring == null)
        {
            m_mtTimerCheckMonitoring = new MyTimer(this, 2000, 4);
            m_mtTimerCheckMonitoring.start();
        }
        m_mtTimerCheckMonitoring.startTimer();
	}

    /**
     * Stops all timer and cleans up variables 
     */
	public void stopTimer()
	{
		// Each timer is stopped, destroyed and set to null, which tells startTimer to rebuild it.
		if (m_mtTimer != null)
		{
			m_mtTimer.stopTimer();
			m_mtTimer.destroyTimer();
			m_mtTimer = null;
		}

		if (m_mtTimerReloadVisu != null)
		{
			m_mtTimerReloadVisu.stopTimer();
			m_mtTimerReloadVisu.destroyTimer();
			m_mtTimerReloadVisu = null;
		}	

		if (m_mtTimerCurrentVisu != null)
		{
			m_mtTimerCurrentVisu.stopTimer();
			m_mtTimerCurrentVisu.destroyTimer();
			m_mtTimerCurrentVisu = null;
		}

        if (m_mtTimerReadStatus != null)
        {
            m_mtTimerReadStatus.stopTimer();
            m_mtTimerReadStatus.destroyTimer();
            m_mtTimerReadStatus = null;
        }
    
        if (m_mtTimerCheckMonitoring != null)
        {
            m_mtTimerCheckMonitoring.stopTimer();
            m_mtTimerCheckMonitoring.destroyTimer();
            m_mtTimerCheckMonitoring = null;
        }

        // Closes the streams of downloads still in progress. An IOException from one close skips
        // the closes after it, but all fields are set to null below regardless.
        try
        {
            if (m_isErrorFileUpload != null)
                 m_isErrorFileUpload.close();
            if (m_isIniFileUpload != null)
            	 m_isIniFileUpload.close();
	        if (m_isFileUpload != null)
	           	m_isFileUpload.close();
	        if (m_isLanguageFileUpload != null)
		        m_isLanguageFileUpload.close();
	        if (m_isBitmapFileUpload != null)
		        m_isBitmapFileUpload.close();
	        if (m_isReload != null)
		        m_isReload.close();
	        if (m_isSend != null)
		        m_isSend.close();
        }
        catch (IOException e){}
		m_isErrorFileUpload = null;
        m_isIniFileUpload = null;
        m_isFileUpload = null;
        m_isLanguageFileUpload = null;
        m_isBitmapFileUpload = null;
        m_isReload = null;
        m_isSend = null;

	    // The caches and symbol tables are replaced and the current visual list is dropped. A
	    // visualisation and the ini file must be loaded again before any method that uses them.
	    m_htVisuCache = new Hashtable();
	    m_htLanguageCache = new Hashtable();
	    m_htBitmapCache = new Hashtable(); 
        m_htSystemSymbols=new Hashtable();
        m_htErrorSymbols=new Hashtable();
        ms_currentVisualList = null;
	}

	/** Sets the timer interval
     * @param nUpdateTime   nUpdateTime interval in ms
     */
	public void setUpdateTime(int nUpdateTime)
	{
		// Changes only the running timer 0; m_nUpdateTime stays as it is, so a timer rebuilt by
		// startTimer or by the watchdog returns to the configured interval.
		m_mtTimer.setUpdateTime(nUpdateTime);
	}
	
	public int getUpdateTime()
	{
		// Requires timer 0 to exist, which is not the case between stopTimer and startTimer.
		return m_mtTimer.getUpdateTime();
	}
	
	public void setCurrentVisu(String stVisu)
	{
		RenvaZa.getInstance().loadVisualisation(stVisu, null, null, RenvaZa.getInstance(), false, "");
	}
	
	public String getCurrentVisu()
	{
  		// Requires a loaded visualisation.
  		return ms_currentVisualList.getName();
	}
	
	public void resetLoadingVisualization()
	{
		m_bLoadingVisualization = false;
	}
	
	public boolean isLoadingVisualization()
	{
		return m_bLoadingVisualization;
	}
	
	public void SetStartupLanguageLoaded(boolean bValue)
	{
		m_bStartupLanguageLoaded = bValue;
	}
	
	public boolean isStartupLanguageLoaded()
	{
		return m_bStartupLanguageLoaded;
	}
	
    public void SetOutputHTTPHeader( boolean bValue)
    {
        m_bOutputHTTPHeader = bValue;
    }
    
    public boolean GetOutputHTTPHeader( )
    {
        return m_bOutputHTTPHeader ;
    }
    
    public void SetShowLostConnection( boolean bValue)
    {
        m_bShowLostConnection = bValue;
    }
    
    public boolean GetShowLostConnection( )
    {
        return m_bShowLostConnection ;
    }

    public void SetOutputPaintTime( boolean bValue)
    {
        m_bOutputPaintTime = bValue;
    }
    
    public boolean GetOutputPaintTime( )
    {
        return m_bOutputPaintTime ;
    }

    public void SetOutputUpdateTime( boolean bValue)
    {
        m_bOutputUpdateTime = bValue;
    }
    
    public boolean GetOutputUpdateTime( )
    {
        return m_bOutputUpdateTime ;
    }

    public void SetOutputMonitoring( boolean bValue)
    {
        m_bOutputMonitoring = bValue;
    }
     
    public boolean GetOutputMonitoring( )
    {
        return m_bOutputMonitoring ;
    }
      
    public void SetOutputValues( boolean bValue)
    {
        m_bOutputValues = bValue;
    }
     
    public boolean GetOutputValues( )
    {
        return m_bOutputValues ;
    }

    public void SetOutputWriteEvent( boolean bValue)
    {
        m_bOutputWriteEvent = bValue;
    }
     
    public boolean GetOutputWriteEvent( )
    {
        return m_bOutputWriteEvent ;
    }
    
    public boolean GetUseCurrentVisu( )
    {
        return m_bUseCurrentVisu;
    }
    
    public void SetUseCurrentVisu( boolean bValue)
    {
        m_bUseCurrentVisu = bValue;
    }
    
    public boolean GetUseFixSocketConnection()
    {
        return m_bUseFixSocketConnection;
    }

    public void SetUseFixSocketConnection(boolean bValue)
    {
        m_bUseFixSocketConnection = bValue;
    }
    
    public void SetUrlMonitoring(boolean bValue)
    {
        m_bUseUrlConnection = bValue;
    }

    public boolean GetUrlMonitoring()
    {
        return m_bUseUrlConnection;
    }
    public void SetComplexMonitoring(boolean bValue)
    {
        m_bUseComplexMonitoring = bValue;
    }

    /**
     * Dispatches each tick by timer id. Only id 0 refreshes the watchdog time. Ticks of ids 1 to 3
     * do their work only while m_bMonitoring is set, and id 0 additionally needs m_bChangingVisu
     * clear; the watchdog id 4 runs regardless.
     */
    @Override
    public void callTimerEvent(int id)
    {
        if (id == 0)
        {
            // Only ticks of the monitoring timer count as signs of life for the watchdog below.
            m_dwLastMonitoring = System.currentTimeMillis();
        }
        
        // If the monitoring timer has not ticked for more than 5 s, it ends after its current tick
        // and a new one is started. The connection falls back from the fixed socket and a full
        // request rebuild is forced.
        if ( id == 4
             && System.currentTimeMillis() - m_dwLastMonitoring > 5000 )
        {
            if (m_mtTimer != null)
                m_mtTimer.destroyTimer();
        	if (m_bUseFixSocketConnectionOnlyForMonitoring == true)            
                    m_mtTimer = new MyTimer( this, 20, 0);
        	else
                m_mtTimer = new MyTimer( this, m_nUpdateTime, 0);
            m_mtTimer.start();
            m_mtTimer.startTimer();
            m_bUseFixSocketConnection = false;
            m_bVisuChanged = true;
            // Clearing the error count and setting m_bMonitoring lets the new timer's first tick
            // run monitoring(), even if an upload left the flag cleared.
            s_nErrorCount = 0;
            m_bMonitoring = true;
        }
        
        // Ticks of timer 0 that find monitoring blocked are counted and logged.
        if (id == 0  && (!m_bMonitoring || m_bChangingVisu))
    	{
            m_nMonitoringCount++;
            appendOutputString("callTimerEvent m_bMonitoring: " + m_bMonitoring + " Counter: " + m_nMonitoringCount);
    	} 
        
        // After more than 10 blocked ticks, about 3.3 s at a 300 ms interval, both blocking flags
        // are forced open. Monitoring therefore resumes even if a load never reset them.
        if (m_nMonitoringCount > 10 )
        {
            m_bMonitoring = true;
            m_bChangingVisu = false;
            m_nMonitoringCount = 0;
        }

        // The other timers are paused while monitoring() runs, so that their requests and symbol
        // updates do not interleave with it, and restarted afterwards.
        if (m_bMonitoring && id == 0 && !m_bChangingVisu)
        {
            m_nMonitoringCount = 0;
            if (m_mtTimerReloadVisu != null)
                m_mtTimerReloadVisu.stopTimer();
            if (m_mtTimerCurrentVisu != null)
                m_mtTimerCurrentVisu.stopTimer();
            if (m_mtTimerReadStatus != null)
                m_mtTimerReadStatus.stopTimer();
            monitoring();

            if (m_mtTimerReloadVisu != null)
                m_mtTimerReloadVisu.startTimer();

            if (m_mtTimerCurrentVisu != null)
                m_mtTimerCurrentVisu.startTimer();     
    
            if (m_mtTimerReadStatus != null)
                m_mtTimerReadStatus.startTimer();
        }
        // Every 2000 ms, re-reads user levels and passwords. With auto reload it also asks the
        // server whether a file of the shown visualisation has changed.
        if (m_bMonitoring && id == 1)
        {
            getUserLevelAndPasswords();
            if (m_bAutoReload)
                reloadVisu();
        }
        if (m_bMonitoring && id == 2)
        {
            // With current-language following enabled, a non-empty PLC language that differs from
            // the client's, compared lowercased, is applied through setCurrentLanguage.
            if ( RenvaZa.getInstance() != null && RenvaZa.getInstance().GetUseCurrentLanguage() )
            {
                VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(SYSTEM_CURRENT_LANGUAGE.toLowerCase());
                if (varLoc != null && currentLanguage != null)
                {
                    String stCurrentLanguage = varLoc.getValue().toLowerCase();

                    if (!currentLanguage.equals(stCurrentLanguage) && stCurrentLanguage.length() > 0)
                    {
                        setCurrentLanguage(stCurrentLanguage);
                    }
                }          
            }

            // With m_bUseCurrentVisu the client follows the PLC's CurrentVisu, except during the
            // ticks after a switch, which the else branch counts down.
            if (m_bUseCurrentVisu)
            {
                if (m_nTimesAfterVisuSwitch <= 0)
                {
                    VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(SYSTEM_CURRENT_VISU.toLowerCase());
                
                    if (varLoc != null)
                    {
                        // An empty PLC value stands for the start visualisation.
                        String stPLCCurrentVisu = varLoc.getValue().toLowerCase();
                        if (stPLCCurrentVisu.equals(""))
                            stPLCCurrentVisu = RenvaZa.m_stStartVisu;

                        String stCurrentVisu = "";
                        if (ms_currentVisualList != null)
                            stCurrentVisu = ms_currentVisualList.getName().toLowerCase();
                        if (!stCurrentVisu.equals(stPLCCurrentVisu) && stPLCCurrentVisu.length() > 0 )
                        {
                        
                            // A name starting with "0" is not zoomed to. Any other name that
                            // differs from the shown one is opened with a ZOOM action.
                            int i = 0;
                            if (stPLCCurrentVisu.startsWith("0"))
                                i++;
                            else
                            Action.doAction(m_renvaZa, Action.ZOOM, null, null, stPLCCurrentVisu, null , false);
                        }  
                    }
                }
                else
                    m_nTimesAfterVisuSwitch--;            
            }

        }
        // Ticks of timer 3 exist only when a read status interval was configured.
        if (m_bMonitoring && id == 3 && m_readStatus != null)
        {
            m_readStatus.DoReadStatus();
        }

 }

   /**
     *  Reads the error-file from the webserver.
     *  @exception OnlineLayerException  This exception is thrown if a error occurs while parsing the xml files.
     */
    public boolean uploadErrorFile()throws OnlineLayerException 
    {
        // Blocks monitoring for the download. Every return path below sets m_bMonitoring again.
        m_bMonitoring = false;

        if (applet)
           m_renvaZa.showStatus("RenvaZa: loading error-file.");
            
        String  filename = ERROR_FILE;
        // With a PLC selected, for example "Plc1", the requested file is error_ini|plc1.xml.
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
        {
        	String stFile = filename.substring(0,filename.indexOf("."));
        	  stFile += ("|" + s_stCurrentPLC.toLowerCase());
        	  stFile +=filename.substring(filename.indexOf("."),filename.length());
        	filename=stFile;
        }
        StringBuffer buffer = new StringBuffer();            
        String fileDate = "";

        try
        {
            // Resolved relative to m_urlSrv. Caching is switched off so that each call fetches the
            // current file.
            URL url = new URL(m_urlSrv, filename);            
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            // Header field 0 is the status line, for example "HTTP/1.1 200 OK". A line without
            // "200" counts as a failure, which returns false without showing an error.
            if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
            {
           		m_bMonitoring = true;
           		return false;
            }
            // fileDate is the Server header's text after its last '/'; for example, "Srv/abc"
            // gives "abc".
            String server = con.getHeaderField("Server");
            int nContentLength = con.getContentLength();
            if (server != null)
                fileDate = server.substring(server.lastIndexOf("/") + 1, server.length());
            m_isErrorFileUpload = con.getInputStream();
            if ( m_isErrorFileUpload != null)
            {
                // storeTmpInputStream adds two characters per line, so with CRLF line ends and
                // ISO-8859-1 the count equals the byte count. A count below Content-Length is
                // taken as a truncated download. An unknown length of -1 never fails this check.
                int nLen = storeTmpInputStream( m_isErrorFileUpload, "ISO-8859-1", buffer);
                m_isErrorFileUpload.close();
                m_isErrorFileUpload = null;
     	        if (nLen < nContentLength)
                {
                    m_bMonitoring = true;
           	        return false;
                }
            }
        
        	// Fills m_htErrorSymbols, which the error handlers look up by status code strings such
        	// as "404".
        	XMLErrorFileParser  efp = new XMLErrorFileParser(m_htErrorSymbols);
            efp.parse(new StringReader(buffer.toString()));
        }
        catch (Exception ex)
        {
       		m_bMonitoring = true;
        	RenvaZa.outputErrorMessage (ex, "");
        	return false;
        }
            
    	if (applet)
           m_renvaZa.showStatus("RenvaZa: error-file loaded.");
        m_bMonitoring = true;
       	return true;
    }
	
    /**
     *  Reads the ini-file from the webserver.
     *  @exception OnlineLayerException  This exception is thrown if a error occurs while parsing the xml files.
    */
    public boolean uploadIniFile(boolean bLastTry)throws OnlineLayerException 
    {
        m_bMonitoring = false;

        if (applet)
           m_renvaZa.showStatus("RenvaZa: loading ini-file.");
            
        String  filename = INI_FILE;
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
        {
        	String stFile = filename.substring(0,filename.indexOf("."));
        	  stFile += ("|" + s_stCurrentPLC.toLowerCase());
        	  stFile +=filename.substring(filename.indexOf("."),filename.length());
        	filename=stFile;
        }
        StringBuffer buffer = new StringBuffer();            
        String fileDate = "";

        try
        {
            URL url = new URL(m_urlSrv, filename);            
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
            {
           		m_bMonitoring = true;
                // Only the last retry shows an error, so earlier retries in uploadVisualisation's
                // loop fail silently.
                if (bLastTry)
                {
                    // The status code is the three characters after the first space; for example,
                    // "HTTP/1.1 404 Not Found" gives "404", and without a status line "400" is
                    // used. An unknown code finds no ErrorInfo, and DoErrorHandling then shows
                    // nothing.
                    String stHeader = con.getHeaderField(0);
                    String stErrorId = "400";
                    if (stHeader != null)
                    {
                        int nPosFirstSpace = stHeader.indexOf(" ");
                        stErrorId = stHeader.substring( nPosFirstSpace + 1, nPosFirstSpace + 1 + 3);
                    }

                    ErrorInfo errorInfo = (ErrorInfo)m_htErrorSymbols.get(stErrorId);
                    DoErrorHandling(errorInfo, FILE_UPLOAD_ERROR);
                }
           		return false;
            }
            String server = con.getHeaderField("Server");
            int nContentLength = con.getContentLength();
            if (server != null)
                fileDate = server.substring(server.lastIndexOf("/") + 1, server.length());
            m_isIniFileUpload = con.getInputStream();
            if ( m_isIniFileUpload != null)
            {
                int nLen = storeTmpInputStream( m_isIniFileUpload, "ISO-8859-1", buffer);
                m_isIniFileUpload.close();
                m_isIniFileUpload = null;
     	        if (nLen < nContentLength)
                {
                    m_bMonitoring = true;
           	        return false;
                }
            }
        
        	// The system variables, such as CurrentVisu and CurrentUserLevel, come from this file
        	// and are stored in m_htSystemSymbols.
        	XMLIniFileParser  ifp = new XMLIniFileParser(m_renvaZa, m_htSystemSymbols);
            ifp.parse(new StringReader(buffer.toString()));

			// After each ini load, username and password are empty and the user id is -1.
			setSystemDefaultValues();
        }
        catch (Exception ex)
        {
       		m_bMonitoring = true;
        	RenvaZa.outputErrorMessage (ex, "");
        	return false;
        }
            
    	if (applet)
           m_renvaZa.showStatus("RenvaZa: ini-file loaded.");
        m_bMonitoring = true;
       	return true;
    }

	/**
	 * Sets the system variables CurrentUsername, CurrentPassword and CurrentUserID to default values.
	 */
	private void setSystemDefaultValues()
	{
		// Each variable is reset only if the ini file defined it.
		if ( getSystemVariable(SYSTEM_CURRENT_USERNAME) != null )
			getSystemVariable(SYSTEM_CURRENT_USERNAME).setValue("");  
		if ( getSystemVariable(SYSTEM_CURRENT_PASSWORD) != null )
			getSystemVariable(SYSTEM_CURRENT_PASSWORD).setValue(""); 
		if ( getSystemVariable(SYSTEM_CURRENT_USERID  ) != null )
			getSystemVariable(SYSTEM_CURRENT_USERID  ).setValue("-1");	      		  
	}
         
    /**
     * Name of the compressed copy: each '.' becomes '_' and ".zip" is appended, so main|plc1.xml
     * becomes main|plc1_xml.zip.
     */
    private String GetZippedFilename(String stOrgFileName)
    {
        String stRet = stOrgFileName.replace('.', '_');
        return stRet.concat(".zip");
    }
    
    /**
     *  Reads the visualisation from the webserver.
     *  @param  file  Filename of the visualisation.
     *  @param  htPlaceholders  Placeholders of the parameterdef-elements.
     *  @param  htSymbolsZoom  Symbols, which have to been zoomed.
     *  @param  store  Target of the parsed xml file. Use the renvaza as store if the
     *  visuallist has to be set up as the current visualisation. Any other store
     *  gets a copy of the visuallist without the master-part.
     */
    public boolean uploadVisualisation(String file, Hashtable htPlaceholders, Hashtable htSymbolsZoom, VisualListStore store, boolean bConnectTo, String stPlc, boolean bLastTry)
    {
        // Blocks monitoring and marks a visualisation change; every return below clears
        // m_bChangingVisu and sets m_bMonitoring again. The nested ini and alarm uploads set
        // m_bMonitoring when they finish, so during that time m_bChangingVisu is what keeps timer
        // 0 from monitoring.
        m_bMonitoring = false; 
        m_bChangingVisu = true;
        // The previous PLC name is needed to build the key of the visualisation still shown.
        String stCurrentPLCOld    = s_stCurrentPLC;
        if (applet)
           m_renvaZa.showStatus("RenvaZa: Loading visualisation " + file);

        // Connecting to another PLC drops the fixed socket, discards trend registrations and
        // cached visualisations, and fetches the ini and alarm files again for the new PLC.
        if (bConnectTo)
       	{
   			m_bUseFixSocketConnection = false;
            m_trendRegistration = new OnlineTrendRegistration();
            m_trendRegistration.setNotificationClient(this);
            m_htVisuCache.clear();
            s_stCurrentPLC          = stPlc;
            try
            {
                boolean bLoaded = false;
                // Retries follow RenvaZa.GetErrorSensitivity(). With 2 there are up to three
                // attempts, and only the third passes bLastTry=true. With 0 there is a single
                // attempt, which already reports errors.
                int nCount = RenvaZa.GetErrorSensitivity();
                
                bLoaded = uploadIniFile(nCount == 0);
                while (!bLoaded && nCount > 0)
                {
                    bLoaded = uploadIniFile(nCount == 1); 
                    nCount--;
                }
                bLoaded = false;
                nCount = RenvaZa.GetErrorSensitivity();
                bLoaded = uploadAlarmConfiguration(nCount == 0);
                while (!bLoaded && nCount > 0)
                {
                    bLoaded = uploadAlarmConfiguration(nCount == 1); 
                    nCount--;                  
                }
            }
            catch(Exception ex)
            {
             	RenvaZa.outputErrorMessage (ex, "");
            }
        }
    
	    // Stays set after this method returns; resetLoadingVisualization clears it.
	    m_bLoadingVisualization = true; 
        boolean loaded = false;
        String filename = "";
        // Cache and download key: the lowercased name plus ".xml", with "|plc" inserted when a PLC
        // is selected. For example, Main with PLC Plc1 gives main|plc1.xml.
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()!=0)
        {
            filename = (file.toLowerCase() + "|" + s_stCurrentPLC.toLowerCase() +".xml");
        }
        else
        {        
            filename = (file.toLowerCase() + ".xml");
        }
        // A request for the caller is served by the visualisation shown before the current one.
        if (filename.startsWith("zoomtocaller") && ms_oldVisualList != null)
        {        	
            if(s_stCurrentPLC!=null && s_stCurrentPLC.length()!=0)
            {
                filename = (ms_oldVisualList.getName().toLowerCase() + "|" + s_stCurrentPLC.toLowerCase() +".xml");
            }
            else
            {  
              filename = (ms_oldVisualList.getName().toLowerCase() + ".xml");
          }
        }

        // Uppercased keys, used only to compare the requested visualisation with the shown one.
        String stCurrentVisu = "";
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()!=0)
        {
            stCurrentVisu = (file.toUpperCase() + "|" + s_stCurrentPLC.toUpperCase());
        }
        else
        {        
          stCurrentVisu = file.toUpperCase();
        }

        String stPrevVisu = "";
        if (ms_currentVisualList != null)
        {
            if(stCurrentPLCOld!=null && stCurrentPLCOld.length()!=0)
            {        	
                stPrevVisu = (ms_currentVisualList.getName().toUpperCase() + "|" + stCurrentPLCOld.toUpperCase());
            }
            else
            {        
                stPrevVisu = ms_currentVisualList.getName().toUpperCase();
            }
        }
        
        // A repeated request for the shown visu is a no-op only when RenvaZa itself is the store
        // and the visu is still cached (a reload clears the cache first).
        if ( ms_currentVisualList != null &&  stPrevVisu.equals(stCurrentVisu) 
             && store instanceof RenvaZa && m_htVisuCache.get(filename) != null)
        {
            // the same visu is already loaded
            m_bMonitoring = true;
            m_bChangingVisu = false;
            return true;
        }

        System.out.println("Loading visualization " + filename);
		VisualList        list        = null;
   		list = (VisualList)m_htVisuCache.get(filename);
   		// A cache hit skips the download. RenvaZa receives the cached list itself, while any other
   		// store gets a copy without the master part.
   		if (list != null)
       	{
      		if (store instanceof RenvaZa)
       		{
                // The outgoing visualisation is told it is unloaded before the cached one takes
                // its place.
                if (ms_currentVisualList != null) ms_currentVisualList.visuUnloaded();
       			store.setVisualList(list);
                ms_oldVisualList       = ms_currentVisualList;
		  		ms_currentVisualList = list;
				// The cached list keeps the file table collected when it was parsed, so reload
				// checks still cover its files.
				m_htCurrentVisuFiles = ms_currentVisualList.getCurrentVisuFiles();
           		ms_currentVisualList.updateSymbols(null, htPlaceholders, htSymbolsZoom);
                // The array table symbols belong to the previous visualisation.
                m_htArrayTableSymbols.clear();

                // Writes the new name to the PLC's CurrentVisu and skips three timer 2 checks, so
                // the check does not react to the PLC value before that value reflects the switch.
                if (m_bUseCurrentVisu)
                {
                    VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(SYSTEM_CURRENT_VISU.toLowerCase());
                
                    if (varLoc != null)
                    {
                        m_nTimesAfterVisuSwitch = 3;
                        varLoc.setValue(ms_currentVisualList.getName().toUpperCase());
                        Vector vTmp = new Vector();
                        vTmp.addElement(varLoc);
                        writeValues(vTmp);
                    }
                }
               	loaded = true;
           	    m_bFirstTimeMonitored = false;
           	    // Repaints everything and rebuilds the alarm lists. The m_bVisuChanged flag set by
           	    // visuChanged then forces a new monitoring request.
           	    m_renvaZa.setUpdateAll();
                visuChanged();
            }
	   		else
	   		{
				VisualList listCopy = (VisualList)list.clone();
				listCopy.removeMaster();
		   		store.setVisualList(listCopy);
		   		loaded = true;
 			}
		}
    

		if (!loaded)
        {
            StringBuffer buffer = new StringBuffer();
            String fileDate = "";
			try
		    {	
                URLConnection con = null;
                boolean bLoaded = false;
                boolean bZipLoaded = false;
                System.out.println("Loading visualization file " + filename);

                // With compressed files enabled, the .zip copy is tried first. If it is not
                // answered with status 200, the plain file is requested instead.
                if (RenvaZa.getInstance().UseCompressedFiles())
                {
                    URL url = new URL(m_urlSrv, GetZippedFilename(filename));
                    if (m_bOutputHTTPHeader)
                      _config.appendText("HTTP_HEADER_OUT:" + url.toString());
 				    con = url.openConnection();
                    con.setUseCaches(false);
                    if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                    {
                        bLoaded = false;
                    }
                    else
                    {
                        bLoaded = true;
                        bZipLoaded = true;
                    }
                } 

 			    if (!bLoaded)
                {
                    URL url = new URL(m_urlSrv, filename);
                    if (m_bOutputHTTPHeader)
                      _config.appendText("HTTP_HEADER_OUT:" + url.toString());
 				    con = url.openConnection();
                    con.setUseCaches(false);
                    if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                    {
		                m_bMonitoring = true;
                        if (bLastTry)
                        {
                            // Same status code extraction and error display as in uploadIniFile,
                            // but only on the last try.
                            String stHeader = con.getHeaderField(0);
                            String stErrorId = "400";
                            if (stHeader != null)
                            {
                                int nPosFirstSpace = stHeader.indexOf(" ");
                                stErrorId = stHeader.substring( nPosFirstSpace + 1, nPosFirstSpace + 1 + 3);
                            }

                            ErrorInfo errorInfo = (ErrorInfo)m_htErrorSymbols.get(stErrorId);
                            DoErrorHandling(errorInfo, FILE_UPLOAD_ERROR);
                        }
		                m_bMonitoring = true;
                        m_bChangingVisu = false;
           				return false;
                    }               
                }
                String server = con.getHeaderField("Server");
                if (server != null)
                    fileDate = server.substring(server.lastIndexOf("/") + 1, server.length());
                m_isFileUpload = con.getInputStream();    
                int nContentLength = con.getContentLength();
                if ( m_isFileUpload != null)
                {
                    if (bZipLoaded)
                    {    
                        // Only the first zip entry is read, and its name must equal the requested
                        // file name, ignoring case. Otherwise the IOException ends the load
                        // through the catch below.
                        ZipInputStream zip = new ZipInputStream(m_isFileUpload);
                        ZipEntry zipEntry = zip.getNextEntry();
                        if (zipEntry != null)
                        {
                            if (zipEntry.getName().equalsIgnoreCase(filename))
                            {    
                                m_isFileUpload = zip;
                            }
                            else
                                throw(new IOException("Invalid Zip archive uploaded."));
                        }                                    
                        else
 		                    throw(new IOException("Invalid Zip archive uploaded."));

                    }

                    int nLen   = 0;
                    // Encoding choice: the platform default when configured, otherwise the
                    // configured encoding string, otherwise ISO-8859-1.
                    if (m_renvaZa.UseDefaultEncoding())
                        nLen = storeTmpInputStream(m_isFileUpload, null, buffer);
                    else if (m_renvaZa.GetEncodingString().length() > 0)
                        nLen = storeTmpInputStream(m_isFileUpload, m_renvaZa.GetEncodingString(), buffer );
                    else
                        nLen = storeTmpInputStream(m_isFileUpload, "ISO-8859-1", buffer );

                    m_isFileUpload.close();
                    m_isFileUpload = null;
     	            // A loose completeness check: with a Content-Length of 1000, any count from
     	            // 498 up passes. For a zip download the length is that of the compressed data.
     	            if (nLen < nContentLength/2 - 2)
                    {
  		                m_bMonitoring = true;
                        m_bChangingVisu = false;
           	            return false;
                    }
                }

				// Loading into RenvaZa starts a new file table. Visus loaded into other stores
				// during the parse add their file and date to it while m_bFillCurrentVisuFiles is
				// set.
				if (store instanceof RenvaZa)
				{
					m_htCurrentVisuFiles = new Hashtable();
    				m_bFillCurrentVisuFiles = true;	
				}
				else if (m_bFillCurrentVisuFiles)
				{
					m_htCurrentVisuFiles.put(filename, fileDate);
				}
				
				XMLVisuParser vp = new XMLVisuParser(store);
				vp.parse(new StringReader(buffer.toString()));                

               	// The cache keeps the list exactly as parsed, including the master part, so a
               	// later cache hit can still give RenvaZa the full list.
               	m_htVisuCache.put(filename, store.getVisualList());

                if (!(store instanceof RenvaZa))
                {
                    VisualList listCopy = (VisualList)store.getVisualList().clone();
                    listCopy.removeMaster();
                    store.setVisualList(listCopy); 
                }

               	if (store instanceof RenvaZa)
               	{
					// Collection stops once the visualisation for RenvaZa is parsed; later loads
					// into other stores no longer add their files.
					m_bFillCurrentVisuFiles = false;
					
                    if (ms_currentVisualList != null)
                        ms_currentVisualList.visuUnloaded();
                    ms_oldVisualList     = ms_currentVisualList;
			   		ms_currentVisualList = store.getVisualList();
					// The new current list takes the collected file table and the download's date,
					// which later reload requests send.
					ms_currentVisualList.setCurrentVisuFiles(m_htCurrentVisuFiles); 
			   		ms_currentVisualList.setCurrentDate(fileDate);
           			ms_currentVisualList.updateSymbols(null, htPlaceholders, htSymbolsZoom);
                    m_htArrayTableSymbols.clear();
	           		m_renvaZa.setAnimation(false);
               		m_bFirstTimeMonitored = false;
					m_renvaZa.setUpdateAll();
                    visuChanged();
                    
                    if (m_bUseCurrentVisu)
                    {
                        VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(SYSTEM_CURRENT_VISU.toLowerCase());
                
                        if (varLoc != null)
                        {
                            m_nTimesAfterVisuSwitch = 3;
                            varLoc.setValue(ms_currentVisualList.getName().toUpperCase());
                            Vector vTmp = new Vector();
                            vTmp.addElement(varLoc);
                            writeValues(vTmp);
                        }
                    }
               	}
	
			}
  			catch (Exception ex)
		    {
           		m_bMonitoring = true;
          		RenvaZa.outputErrorMessage(ex, ""); 
                m_bChangingVisu = false;
          		return false;
    		}
       	}
            
    	if (applet)
           m_renvaZa.showStatus("RenvaZa: Visualisation " + file + " loaded.");

        m_bMonitoring = true;
        m_bChangingVisu = false;
       	return true;
   	}    
       
    /**
     *  Reads the alarm-configuration from the webserver.
     *  @exception OnlineLayerException  This exception is thrown if a error occurs while parsing the xml files.
     */
    public boolean uploadAlarmConfiguration(boolean bLastTry)throws OnlineLayerException {
        m_bMonitoring = false;
        if (applet)
           m_renvaZa.showStatus("RenvaZa: loading alarmconfig-file.");
            
        String  filename = ALARMCONFIG_FILE;
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
        {
        	String stFile = filename.substring(0,filename.indexOf("."));
        	  stFile += ("|" + s_stCurrentPLC.toLowerCase());
        	  stFile +=filename.substring(filename.indexOf("."),filename.length());
        	filename=stFile;
        }
        StringBuffer buffer = new StringBuffer();            
        String fileDate = "";
		try
		{                
            URL url = new URL(m_urlSrv, filename);            
 			URLConnection con = url.openConnection();
            con.setUseCaches(false);
            if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
            {
                m_bMonitoring = true;
                // Same status code extraction as in uploadIniFile; the error is shown only on the
                // last try.
                if (bLastTry)
                {
                    String stHeader = con.getHeaderField(0);
                    String stErrorId = "400";
                    if (stHeader != null)
                    {
                        int nPosFirstSpace = stHeader.indexOf(" ");
                        stErrorId = stHeader.substring( nPosFirstSpace + 1, nPosFirstSpace + 1 + 3);
                    }

                    ErrorInfo errorInfo = (ErrorInfo)m_htErrorSymbols.get(stErrorId);
                    DoErrorHandling(errorInfo, FILE_UPLOAD_ERROR);
                }

                m_bMonitoring = true;
       			return false;
            }
            InputStream is = con.getInputStream();
            int nContentLength = con.getContentLength();
            if ( is != null)
            {
                int nLen = storeTmpInputStream( is, "ISO-8859-1", buffer);
                is.close();
     	        if (nLen < nContentLength)
                {
                    m_bMonitoring = true;
           	        return false;
                }
            }
        
            // Parsed into the shared alarm configuration, which getAlarmVarLocation and
            // visuChanged read.
            XMLAlarmIniParser aip = new XMLAlarmIniParser(RenvaZa.getAlarmConfig());
			aip.parse(new StringReader(buffer.toString()));
		}
  		catch (Exception ex)
		{
       		m_bMonitoring = true;
          	RenvaZa.outputErrorMessage(ex, ""); 
          	return false;
    	}
            
    	if (applet)
           m_renvaZa.showStatus("RenvaZa: alarmconfig-file loaded.");
        m_bMonitoring = true;
       	return true;
   	}
       
    /**
     *  Reads the login-configuration from the webserver.
     *  @exception OnlineLayerException  This exception is thrown if a error occurs while parsing the xml files.
     */
    public Vector uploadLoginConfiguration()throws OnlineLayerException {

        // Returns the parsed table, or null when neither file name is answered or loading fails
        // before a table was read.
        Vector vResult = null;
        m_bMonitoring = false;
        if (applet)
           m_renvaZa.showStatus("RenvaZa: loading login-config-file.");
            
        String  filename = LOGIN_CONFIG;
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
        {
        	String stFile = filename.substring(0,filename.indexOf("."));
        	  stFile += ("|" + s_stCurrentPLC.toLowerCase());
        	  stFile +=filename.substring(filename.indexOf("."),filename.length());
        	filename=stFile;
        }
        StringBuffer buffer = new StringBuffer();            
        String fileDate = "";
		try
		{     
            // Random index from 0 to 255, where the +0.5 rounds. It is sent as ?index=N and passed
            // to LoginConfigEncryption for decrypting; with PLC p1 the request is, for example,
            // webserver_login|p1.xml?index=17.
            short btEncIndex = (short)(Math.random() * 255.0 + 0.5);
            filename+="?index=" + String.valueOf(btEncIndex);                           
            URL url = new URL(m_urlSrv, filename);            
 			URLConnection con = url.openConnection();
            con.setUseCaches(false);
            if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
            {
                // Falls back to the short name, with the same PLC suffix.
                filename = LOGIN_CONFIG_SHORT;
                if (s_stCurrentPLC != null && s_stCurrentPLC.length() > 0)
                {
                    String stFile = filename.substring(0,filename.indexOf("."));
                    stFile += ("|" + s_stCurrentPLC.toLowerCase());
                    stFile +=filename.substring(filename.indexOf("."),filename.length());
                    filename=stFile;
                }
                
                url = new URL(m_urlSrv, filename);            
                con = url.openConnection();
                con.setUseCaches(false);
                if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                {    
                    m_bMonitoring = true;
                    return null;
                }
                m_bShortName = true;
            }

            // The raw bytes are kept so that the same data can be decrypted if it does not parse
            // as XML.
            InputStream is = con.getInputStream();
            byte[] btInput = new byte[0];
            if ( is != null)
            {
                btInput = storeInputStream(is);
                is.close();
                ByteArrayInputStream bis = new ByteArrayInputStream(btInput);
                buffer = storeInputStream(bis, "ISO-8859-1");
            }
            
            m_bLastLoginConfigEncrypted = false;
            
            // A SAXParseException is taken to mean the file is encrypted. The data is decrypted
            // with btEncIndex and parsed again, and the flag records this. A second parse failure
            // ends in the outer catch.
            try
            {
                XMLLoginConfigParser lcp = new XMLLoginConfigParser();
                lcp.parse(new StringReader(buffer.toString()));
                vResult = lcp.getTable();
            }
            catch(SAXParseException saxex)
            {

                LoginConfigEncryption lcd = new LoginConfigEncryption(btEncIndex);
                btInput = lcd.Decrypt(btInput);
                
                XMLLoginConfigParser lcp = new XMLLoginConfigParser();
                ByteArrayInputStream bis2 = new ByteArrayInputStream(btInput);
                buffer = storeInputStream(bis2, "ISO-8859-1");        
                lcp.parse(new StringReader(buffer.toString()));
                vResult = lcp.getTable();
                m_bLastLoginConfigEncrypted = true;
            }
            
        }
  		catch (Exception ex)
		{
          	RenvaZa.outputErrorMessage(ex, ""); 
    	}
            
    	if (applet)
           m_renvaZa.showStatus("RenvaZa: login-config-file loaded.");
        m_bMonitoring = true;
       	return vResult;
   	}
   	
    /**
     *  Reads a language file from the webserver.
     *  @param  file  Filename of the language file.
     *  @param  visualList  The language file depends on the current visualization an so the current visualization must been handled over.
     */
    public Hashtable uploadLanguageFile(String file, VisualList visualList, boolean bLastTry) {
        m_bMonitoring = false;
        if (applet)
           m_renvaZa.showStatus("RenvaZa: Loading language file " + file );

        boolean    loaded          = false;
        // Cache key and file name are lowercased and carry the PLC suffix before the first '.', so
        // Lang.tlt with PLC P1 gives lang|p1.tlt.
        String fileName      = file.toLowerCase();
        
        if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
        {
        	String stFile = fileName.substring(0,fileName.indexOf("."));
        	  stFile += ("|" + s_stCurrentPLC.toLowerCase());
        	  stFile +=fileName.substring(fileName.indexOf("."),fileName.length());
        	fileName=stFile;
        }
        
        Hashtable  language    = (Hashtable)m_htLanguageCache.get(fileName);
 		if (language != null)
 			loaded = true;
	
    	if (!loaded)
        {
            StringBuffer buffer = new StringBuffer();
            String fileDate = "";
            TltParser      tltParser = null;
            VisParser      visParser = null;
			try
		    {                
                URLConnection con = null;
                boolean bZipLoaded = false;
                boolean bLoaded = false;

                if (RenvaZa.getInstance().UseCompressedFiles())
                {
                    URL url = new URL(m_urlSrv, GetZippedFilename(fileName));
                    if (m_bOutputHTTPHeader)
                      _config.appendText( "HTTP_HEADER_OUT:" + url.toString() );
 				    con = url.openConnection();
                    con.setUseCaches(false);
                    if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                    {            
                        bLoaded = false;
                    }
                    else
                    {
                        bLoaded = true;
                        bZipLoaded = true;
                    }
                }
                if (!bLoaded)
                {
                    URL url = new URL(m_urlSrv, fileName);            
 				    con = url.openConnection();
                    con.setUseCaches(false);
                    if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                    {            
	  	                m_bMonitoring = true;
                        if (bLastTry)
                        {
                            // Same status code extraction and error display as in the other
                            // uploads, only on the last try.
                            String stHeader = con.getHeaderField(0);
                            String stErrorId = "400";
                            if (stHeader != null)
                            {
                                int nPosFirstSpace = stHeader.indexOf(" ");
                                stErrorId = stHeader.substring( nPosFirstSpace + 1, nPosFirstSpace + 1 + 3);
                            }

                            ErrorInfo errorInfo = (ErrorInfo)m_htErrorSymbols.get(stErrorId);
                            DoErrorHandling(errorInfo, FILE_UPLOAD_ERROR);
                        }
	  	                m_bMonitoring = true;
       			        return null;
                    }
                }
                String server = con.getHeaderField("Server");
                if (server != null)
                    fileDate = server.substring(server.lastIndexOf("/") + 1, server.length());
                m_isLanguageFileUpload = con.getInputStream();
                int nContentLength = con.getContentLength();
                if (m_isLanguageFileUpload != null)
                {
                    if (bZipLoaded)
                    {    
                        ZipInputStream zip = new ZipInputStream(m_isLanguageFileUpload);
                        ZipEntry zipEntry = zip.getNextEntry();
                        if (zipEntry != null)
                        {
                            if (zipEntry.getName().equalsIgnoreCase(fileName))
                            {    
                                m_isLanguageFileUpload = zip;
                            }
                            else
			                    throw(new IOException("Invalid zip archive uploaded: "));
                        }                                    
                        else
			                throw(new IOException("Invalid zip archive uploaded: "));
                    }

                    int nLen = 0;
                    // XML language files are always read as ISO-8859-1, so each byte becomes one
                    // char, which ConvertBufferToUnicode can then reassemble from UTF-16. Other
                    // formats use the configured encoding.
                    if (fileName.endsWith(".xml"))
                        nLen = storeTmpInputStream(m_isLanguageFileUpload, "ISO-8859-1", buffer);
                    else if (m_renvaZa.UseDefaultEncoding())
                        nLen = storeTmpInputStream(m_isLanguageFileUpload, null, buffer);
                    else if (m_renvaZa.GetEncodingString().length() > 0)
                        nLen = storeTmpInputStream(m_isLanguageFileUpload, m_renvaZa.GetEncodingString(), buffer);
                    else
                        nLen = storeTmpInputStream(m_isLanguageFileUpload, "ISO-8859-1", buffer);
                    m_isLanguageFileUpload.close();
                    m_isLanguageFileUpload = null;
     	            if (nLen < nContentLength/2 - 2)
                    {
  		                m_bMonitoring = true;
           		        return null;
                    }
                }
        
                // The parser is chosen by extension, and each one registers the languages it finds
                // in m_htLanguages. .vis and .xml files also read the visualisation passed in, so
                // visualList must be set for them.
                if (fileName.endsWith(".tlt")) {
	                tltParser = new TltParser( buffer.toString(),  m_htLanguages);
	                tltParser.parse();
	                language = tltParser.getLanguageMap();
                }
                if (fileName.endsWith(".vis")) {
	                visParser = new VisParser( buffer.toString(),  m_htLanguages, visualList.getLanguages());
	                visParser.parse();
	                language = visParser.getLanguageMap();
                }
                
          	    if (fileName.endsWith(".xml"))
  		    {
  			    XMLDynamicTextParser dtp = new XMLDynamicTextParser(visualList, m_htLanguages);  
  			    StringBuffer bufferUnicode = new StringBuffer();
				ConvertBufferToUnicode(bufferUnicode, buffer);
				String stUnicode = bufferUnicode.toString();
        dtp.parse(new StringReader(stUnicode));               
		// For XML files the result is the visualisation's prefix tables, which the parser has just
		// filled.
		language = visualList.getPrefixHashtables(); 
              }
              m_htLanguageCache.put(fileName, language);

              // The cookie language is applied by the first file that knows it;
              // m_bLanguageCookieSet keeps later files from applying it again.
              if ( m_stCurrentCookieLanguage != null && m_stCurrentCookieLanguage.length() > 0)
              {
                if (m_htLanguages.get(m_stCurrentCookieLanguage) != null && m_bLanguageCookieSet == false)
                {
                    setCurrentLanguage(m_stCurrentCookieLanguage);
                    m_bLanguageCookieSet = true;
				    SetStartupLanguageLoaded(true);
                }
              }

              // Records the file and its date for reload checks while a visualisation's files are
              // being collected.
              if ( m_bFillCurrentVisuFiles )
              m_htCurrentVisuFiles.put(fileName, fileDate);
		    }
  		    catch (Exception ex)
		    {
	          	RenvaZa.outputErrorMessage (ex, ""); 
          	}
       }
            
     	if (applet)
           m_renvaZa.showStatus("RenvaZa: Language file " +  file + " loaded.");

         
     m_bMonitoring = true;
   	 return language;
     }
     
     /**
      * Debug output of the character codes in strBuf: appended to the log as one line, or printed
      * to the console one line per character.
      */
     public void outputStringBufferInChars(StringBuffer strBuf, boolean bToConfig)
     {
        StringBuffer strBufHelp = new StringBuffer();
        for (int i = 0; i < strBuf.length(); i++)
        {
			if (bToConfig)
				strBufHelp.append(" ,value " + (int)strBuf.charAt(i));
  			else
				System.out.println("Char " + i + " value " + (int)strBuf.charAt(i));
     	}
       	if (bToConfig)
           	appendOutputString(strBufHelp.toString());
     }

    /**
     *  Returns the known languages.
     */
     
    public Hashtable GetLanguages()
    {
    	return m_htLanguages;
    }

    /**
     * Rebuilds text that was read byte for byte as ISO-8859-1. A leading 0xFF 0xFE marks UTF-16
     * little endian, and each following pair forms one character, so 0x41 0x00 gives 'A'; other
     * text is copied as it is. Input shorter than two characters leaves unicode unchanged.
     */
    public void ConvertBufferToUnicode(StringBuffer unicode, StringBuffer in) 
    {
        int i;
        char c1, c2;
        int nLength = in.length();
        if(nLength < 2)
            return;
        c1 = in.charAt(0);
        c2 = in.charAt(1);

        // UTF-16 little endian byte order mark
        if (c1 == 0xFF && c2 == 0xFE)
        {
            // Pairs start after the two mark bytes, and an odd trailing character is not used.
            for(i = 2; i < (nLength-1);) 
            {
                c1 = in.charAt(i++);
                c2 = in.charAt(i++);
                int value = (c2 <<8) | c1;
                unicode.append((char)value);
            }
        }
        else
        {
        	// Copies all but the last character, which drops the '\n' that storeTmpInputStream
        	// appends after the final line.
        	for(i = 0; i < (nLength -1); i++) 
        	    unicode.append(in.charAt(i));
        }

    }
    
    /**
     *  Loads an image from the webserver.
     */
    public Image getBitmap(String file)
    {
		// Loads the image with transparency switched off.
		return getBitmap(file, false, Color.white);
	}
	
    /**
     *  Loads an image from the webserver.
     */
    public Image getBitmap(String file, boolean bTransparent, Color cTransparent) {
        m_bMonitoring = false;
        if (applet)
        	m_renvaZa.showStatus("RenvaZa: Loading image " + file );
        boolean    loaded       = false;
        String fileName = file.toLowerCase();
        Image image = null;

        // Keeps only the part after the last slash and then after the last backslash, so
        // img/sub\pump.bmp becomes pump.bmp.
        if (fileName.lastIndexOf("/") >= 0 || fileName.lastIndexOf("\\") >= 0 )
        {
		   fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
		   fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
        }
		
	   	image = (Image)m_htBitmapCache.get(fileName);
   		if (image != null)
   			loaded = true;
            
    	if (!loaded)
        {
        	try
        	{
                if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
                {
                	String stFile = fileName.substring(0,fileName.indexOf("."));
                	  stFile += ("|" + s_stCurrentPLC.toLowerCase());
                	  stFile +=fileName.substring(fileName.indexOf("."),fileName.length());
                	fileName=stFile;
                }

        		// BMP files are decoded here so that a transparent colour can be applied. The
        		// static read counters of BMPDecoder are reset before each decode.
        		if (fileName.endsWith(".bmp"))
        		{
        			String fileDate = "";
                    
                    URLConnection con = null;
                    boolean bLoaded = false;
                    boolean bZipLoaded = false;
                    if (RenvaZa.getInstance().UseCompressedFiles())
                    {
                        URL url = new URL(m_urlSrv, GetZippedFilename(fileName));
                        if (m_bOutputHTTPHeader)
                          _config.appendText("HTTP_HEADER_OUT:" + url.toString());

    				    con = url.openConnection();
                        con.setUseCaches(false);
                        if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                        {
                            bLoaded = false;
                        }
                        else
                        {
                            bLoaded = true;
                            bZipLoaded = true;
                        }
                    } 

 			        if (!bLoaded)
                    {
                        URL url = new URL(m_urlSrv, fileName);            
                        if (m_bOutputHTTPHeader)
                          _config.appendText("HTTP_HEADER_OUT:" + url.toString());

    				    con = url.openConnection();
                        con.setUseCaches(false);
                        if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
                        {

           		            m_bMonitoring = true;
           				    return null;
                        }
                    }
                    String server = con.getHeaderField("Server");
                    if (server != null)
                        fileDate = server.substring(server.lastIndexOf("/") + 1, server.length());
                    m_isBitmapFileUpload = con.getInputStream(); 

		            BMPDecoder bmp = new BMPDecoder(bTransparent, cTransparent);
                    BMPDecoder.bSkipHappend = false;
                    BMPDecoder.nBytesRead   = 0;
				    if (m_isBitmapFileUpload != null)
                    {
                        if (bZipLoaded)
                        {    
                            ZipInputStream zip = new ZipInputStream(m_isBitmapFileUpload);
                            ZipEntry zipEntry = zip.getNextEntry();
                            if (zipEntry != null)
                            {
                                if (zipEntry.getName().equalsIgnoreCase(fileName))
                                {    
                                    m_isBitmapFileUpload = zip;
                                }
                                else
 		                            throw(new IOException("Invalid Zip archive uploaded."));
                            }                                    
                            else
 		                        throw(new IOException("Invalid Zip archive uploaded."));

                        }
						bmp.read(m_isBitmapFileUpload);
						// The decoded pixels become an Image through RenvaZa.m_wvInstance.
						image = RenvaZa.m_wvInstance.createImage(bmp.makeImageSource());
                        m_isBitmapFileUpload.close();
                        m_isBitmapFileUpload = null;
	                }
                    // Records the bitmap and its date for reload checks while a visualisation's
                    // files are being collected.
                    if ( m_bFillCurrentVisuFiles && m_htCurrentVisuFiles != null)	
						m_htCurrentVisuFiles.put(fileName, fileDate);
				}
 				else if (fileName.endsWith(".gif") || fileName.endsWith(".jpg"))
				{
                    // GIF and JPEG files go through the applet's getImage in a browser and through
                    // the AWT Toolkit when standalone. Any other extension gives null.
                    if (!RenvaZa.isStandalone)
    					image = m_renvaZa.getImage(m_urlSrv, fileName);
                    else
                    {
                        image = Toolkit.getDefaultToolkit().getImage(new URL(m_urlSrv, fileName));
                    }
				}
				// Only loaded images are cached, so a failed load is tried again on the next call.
				if (image != null)
  		   				m_htBitmapCache.put(fileName, image);
  	}
		  	catch (Exception ex)
		  	{
	          // Load errors are reported but not thrown, and the caller gets null.
	          if (applet)
	              m_renvaZa.showStatus("Image could not be loaded: "+ex.getMessage());
                  else
                      System.out.println("Image could not be loaded: "+ex.getMessage());
		  	}
   		}
            
     
     m_bMonitoring = true;
   	 return image;
    }

    /**
     * Downloads a receipt file and hands its text to RenvaZa.loadReceipt. Failures are logged, not
     * thrown.
     */
    public void uploadReceipt(String stReceipt) throws OnlineLayerException 
    {
        m_bMonitoring = false;
        if (applet)
           m_renvaZa.showStatus("RenvaZa: loading receipt.");
    
      String  filename = stReceipt;
      // The PLC name is inserted directly before the first '.', without a '|', so rec.txt with PLC
      // P1 gives recp1.txt.
      if(s_stCurrentPLC!=null && s_stCurrentPLC.length()>0)
      {
          String stFile = filename.substring(0,filename.indexOf("."));
          stFile += s_stCurrentPLC.toLowerCase() ;
          stFile +=filename.substring(filename.indexOf("."),filename.length());
          filename=stFile;
      }
      StringBuffer buffer = new StringBuffer();
      String fileDate = "";

        try
        {
            URL url = new URL(m_urlSrv, filename);            
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
            {            
	            m_bMonitoring = true;
       			return;
            }
            String server = con.getHeaderField("Server");
            if (server != null)
                fileDate = server.substring(server.lastIndexOf("/") + 1, server.length());
            // Uses the ini stream field, so stopTimer can also close this download.
            m_isIniFileUpload = con.getInputStream();
            if ( m_isIniFileUpload != null)
            {
                buffer = storeInputStream( m_isIniFileUpload, "ISO-8859-1");
                m_isIniFileUpload.close();
                m_isIniFileUpload = null;
            }        
        
        	m_renvaZa.loadReceipt(buffer.toString());
        }
        catch (Exception ex)
        {
        	RenvaZa.outputErrorMessage (ex, "");
    	}
            
    	if (applet)
           m_renvaZa.showStatus("RenvaZa: receipt loaded.");
        m_bMonitoring = true;
    }
 
    /**
     * Case-sensitive. Names must match exactly, except that CurrentUsername and CurrentPassword
     * also match as prefixes, so CurrentPasswords[3] counts as a system variable.
     */
    public boolean isSystemVariable(String st)
    {
        if (st.equals(SYSTEM_CURRENT_USERLEVEL)  ||
            st.equals(SYSTEM_CURRENT_VISU     )  ||
            st.equals(SYSTEM_CURRENT_CALLER   )  ||
            st.equals(SYSTEM_CURRENT_LANGUAGE )  ||
            st.startsWith(SYSTEM_CURRENT_USERNAME)  ||
            st.startsWith(SYSTEM_CURRENT_PASSWORD)  ||
            st.equals(SYSTEM_CURRENT_USERID   )  ||
            st.equals(SYSTEM_CURRENT_WRITE_ACCESS_CLIENT_ID )) 
            return true;
        return false;
    }
    
    public VarLocation getAlarmVarLocation(String st)
	{
		return(VarLocation)RenvaZa.getAlarmConfig().getSymbols().get(st);
	}
    
    public VarLocation getArrayTableVarLocation(String st)
    {
        return (VarLocation)m_htArrayTableSymbols.get(st);
    }
  
    /**
     * Adds each symbol under its name unless that name is already registered. The first
     * registration of a name wins until the next visualisation switch clears the table.
     */
    public void registerArrayTableSymbols(Vector vSymbols)
    {
        for (int i = 0; i < vSymbols.size(); i++)
        {
            String stName = ((VarLocation)vSymbols.elementAt(i)).getName();
            if (!m_htArrayTableSymbols.containsKey(stName))
                m_htArrayTableSymbols.put(stName, vSymbols.elementAt(i));
        }
    }
    
    /**
     * Lookup order: the synthetic CurrentClientID, system variables, trend registrations, the
     * shown visualisation's symbols under the lowercased name, alarm symbols, and finally array
     * table symbols. CurrentClientID, in any letter case, is answered with a new VarLocation built
     * from m_nClientId on every call.
     */
    public VarLocation getVarLocation(String st)
	{
	    VarLocation varLoc = null;
        // check for CurrentClientID
        if (st.toLowerCase().equals("currentclientid"))
           return new VarLocation( 5, m_nClientId + "", "currentclientid", false);
           
	    // Needs a loaded visualisation when the name is neither a system variable nor a registered
	    // trend.
	    if (isSystemVariable(st))
		    varLoc = getSystemVariable(st);
        else if (m_trendRegistration.isRegistered(st))
	        varLoc = m_trendRegistration.getVarlocation(st);
		else
		    varLoc = (VarLocation)ms_currentVisualList.getSymbols().get(st.toLowerCase());
		    
		if (varLoc == null)
		    varLoc = getAlarmVarLocation(st);
        if (varLoc == null)
            varLoc = getArrayTableVarLocation(st);

		return varLoc;
	}

	public void setMonitoring(boolean bValue)
	{
		m_bMonitoring = bValue;
	}
	
	public boolean getMonitoring()
	{
		return m_bMonitoring;
	}
	
	public static String getCurrentLanguage()
	{
	    return currentLanguage;
	}
	
	/**
	 * Stores the language lowercased, saves it in the cookie settings and invalidates all elements
	 * so that they redraw; with USECURRENTLANGUAGE a language other than the PLC's CurrentLanguage
	 * is written to it.
	 */
	public static void setCurrentLanguage(String stLanguage)
	{
	    currentLanguage = stLanguage.toLowerCase();
	    RenvaZa.getInstance().GetCookieManager().GetSettings().SetSavedLanguage(currentLanguage);

        if (ms_currentVisualList != null)
	        ms_currentVisualList.invalidateAllElements();
        
        if ( RenvaZa.getInstance().GetUseCurrentLanguage() )
        {
            VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(SYSTEM_CURRENT_LANGUAGE.toLowerCase());
      
            if (varLoc != null)
            {
                String stCurrentLanguage = varLoc.getValue().toLowerCase();

                if (!currentLanguage.equals(stCurrentLanguage) )
                {
                    RenvaZa.getOnlineLayer().writeValue(SYSTEM_CURRENT_LANGUAGE, currentLanguage);
                }
            }          
        }
	}
	
	public static VisualList getCurrentVisualList()
	{
	    return ms_currentVisualList;
	}

	public void showHashtable(Hashtable hash)
	{
		if (hash == null)
			return;
		Enumeration eKeys = hash.keys(); 
		while(eKeys.hasMoreElements())
		{
      		System.out.println("key " + eKeys.nextElement());
		}
				
		Enumeration eValues = hash.elements(); 
		while(eValues.hasMoreElements())
		{
      		System.out.println("value" + eValues.nextElement());
		}
	}
 	
    public boolean isFirstTimeMonitored()
    {
    	return m_bFirstTimeMonitored;
    }
	
	/**
	 * Marks the monitoring request for rebuild and recomputes the alarm symbols from the alarm
	 * groups of the shown visualisation, which must be set.
	 */
	public void visuChanged()
	{
		m_bVisuChanged = true;
		
		m_vCurrentAlarmGroups.removeAllElements();
		m_vCurrentAlarmMonitoringKeys.removeAllElements();
		m_vCurrentAlarmMonitoringValues.removeAllElements();
		
		ms_currentVisualList.getAlarmGroupLists(m_vCurrentAlarmGroups);
		RenvaZa.getAlarmConfig().getSymbolsFromAlarmGroupList(m_vCurrentAlarmGroups, m_vCurrentAlarmMonitoringKeys, m_vCurrentAlarmMonitoringValues);
	}
	
	/**
	 * Appends to both vectors together, keeping them index aligned.
	 */
	public void addAlarmVar(String stName, VarLocation varLoc)
	{
		m_vCurrentAlarmMonitoringKeys.addElement(stName);
		m_vCurrentAlarmMonitoringValues.addElement(varLoc);
	}
	
	/**
	 * Removes matching entries from both vectors at the same index.
	 */
	public void removeAlarmVar(String stName, VarLocation varLoc)
	{
		for (int i = 0; i < m_vCurrentAlarmMonitoringKeys.size(); i++)
		{
			if ( m_vCurrentAlarmMonitoringKeys.elementAt(i).equals(stName))
			{
				m_vCurrentAlarmMonitoringKeys.removeElementAt(i);
				m_vCurrentAlarmMonitoringValues.removeElementAt(i);
			}
		}
	}
	
	public void addAlarmSymbols(Hashtable hash)
	{
		if (m_vCurrentAlarmMonitoringKeys.size() > 0 && m_vCurrentAlarmMonitoringKeys.size() == m_vCurrentAlarmMonitoringValues.size())
		{
			if (m_bUpdateAlarmsInSteps)
			{
				// Example with 120 keys and a block size of 50: blocks start at positions 0, 50
				// and 100. On the third call the block is cut at 120, and the position, now 150,
				// wraps to 0.
				if ( m_nCurrentStepPos + m_iAlarmUpdateBlockSize > m_vCurrentAlarmMonitoringKeys.size())
					UtilFunctions.putAll(hash, m_vCurrentAlarmMonitoringKeys, m_vCurrentAlarmMonitoringValues, m_nCurrentStepPos, m_vCurrentAlarmMonitoringKeys.size());
				else
					UtilFunctions.putAll(hash, m_vCurrentAlarmMonitoringKeys, m_vCurrentAlarmMonitoringValues, m_nCurrentStepPos, m_nCurrentStepPos + m_iAlarmUpdateBlockSize);
			
				m_nCurrentStepPos += m_iAlarmUpdateBlockSize;
			
				if (m_nCurrentStepPos > m_vCurrentAlarmMonitoringKeys.size())
					m_nCurrentStepPos = 0;
			}
			else
				UtilFunctions.putAll(hash, m_vCurrentAlarmMonitoringKeys, m_vCurrentAlarmMonitoringValues, 0, m_vCurrentAlarmMonitoringKeys.size());

		}
	}

    /**
     *  Receives monitoring values for all tags in the current visualisation.
     */
	public void monitoring() {
        if(ms_currentVisualList == null)
            return;
            
        // Stays cleared until the end, so timer ticks skip monitoring in the meantime.
        m_bMonitoring = false;

        // More than one error drops the fixed socket and forces a rebuild on the non-fixed path.
        if (s_nErrorCount > 1)
        {
            m_bUseFixSocketConnection = false;
            m_bVisuChanged = true;
        }

		// Rebuild conditions. While alarms are stepped, a rebuild happens on every tick, so each
		// request carries the next alarm block. Pending var list providers also force one.
		if ( m_bVisuChanged || m_vCurrentVarLocations == null || (!m_bLoginEstablished && m_bUseFixSocketConnection)
		     || m_bTrendRegistryChanged || m_bMonitoringTypeChanged || m_bReloadRequest
		     || m_bUpdateAlarmsInSteps && m_vCurrentAlarmMonitoringKeys.size() > 0
			 || m_vVarListProviderList.size() > 0)
		{
			// Trend symbols are added to the visualisation's own symbol table.
			Hashtable hashOrg = ms_currentVisualList.getSymbols();

			m_trendRegistration.addToTable(hashOrg);
			
			Hashtable hash = null;
			// copy the symbols so the alarm symbols are not added to the visualization's table
			if (m_vCurrentAlarmMonitoringKeys.size() > 0)
			{
				hash = new Hashtable();
				UtilFunctions.putAll(hash, hashOrg);
			}
			else
				hash = hashOrg;
				
			addAlarmSymbols(hash);
							
			m_bTrendRegistryChanged = false;
            m_bMonitoringTypeChanged = false;
			// Order of the new vector: the write-access client id variable, then CurrentVisu,
			// CurrentCaller, CurrentLanguage and, unless the client holds it, CurrentUserLevel in
			// system table order, then the symbol table. parse relies on this order matching the
			// request.
			m_vCurrentVarLocations = new Vector();   		
            
            VarLocation varLocClientId = getVarLocation(SYSTEM_CURRENT_WRITE_ACCESS_CLIENT_ID);
            
            if (varLocClientId != null)
                m_vCurrentVarLocations.addElement(varLocClientId);
            
		    Enumeration eSystemSymbols = m_htSystemSymbols.elements();
		    while(eSystemSymbols.hasMoreElements())
			{
				VarLocation varLoc = (VarLocation)eSystemSymbols.nextElement();
                String stName = varLoc.getName();
				if ( stName.equals(SYSTEM_CURRENT_VISU) || stName.equals(SYSTEM_CURRENT_CALLER) ||  stName.equals(SYSTEM_CURRENT_LANGUAGE) )
					m_vCurrentVarLocations.addElement(varLoc);
                
                if (!m_bClientUserLevel && stName.equals(SYSTEM_CURRENT_USERLEVEL))
                   m_vCurrentVarLocations.addElement(varLoc);              
			}
		
			if (hash != null)
			{
			    Enumeration eSymbols = hash.elements();
			    while(eSymbols.hasMoreElements())
			    {
			    	m_vCurrentVarLocations.addElement(eSymbols.nextElement());
    			}
			}
			// Each pending provider may adjust the new list once; the providers are then dropped
			// until they register again.
			for(int i = 0; i < m_vVarListProviderList.size(); i++)
			{
				((VisualElem)m_vVarListProviderList.elementAt(i)).updateVarLocationState(m_vCurrentVarLocations);
			}
			m_vVarListProviderList.removeAllElements();

			m_stBufCurrentRequest = new StringBuffer();

			// The login flag is passed for a fixed socket connection that has no established
			// login.
			createReadRequest(m_vCurrentVarLocations, m_stBufCurrentRequest, !m_bLoginEstablished && m_bUseFixSocketConnection);
			m_bVisuChanged = false;
        }
        else if ( m_bLoginEstablished && m_bUseFixSocketConnection && m_stBufCurrentRequest.length() > 5)
		{
			// after first login send only keepalive-string
			m_stBufCurrentRequest = new StringBuffer();
			m_stBufCurrentRequest.append("|0|0|");
		}
        if (m_bOutputMonitoring)
        {
            long lTime = System.currentTimeMillis();
            Date date = new Date(lTime);
            _config.appendText("Monitoring started **    " + date.toString() + " " + lTime + "     ******************");
            if (m_bOutputValues)
            {
                _config.appendText( m_stBufCurrentRequest.toString());
            }
       } 
        
	    // Path choice: URL connections go through sendRequest, otherwise sendMonitoringRequest
	    // sends the login or read type. Both end in sendSoapRequest, or in sendPlainRequest with
	    // the write-access lock.
	    if (m_bUseUrlConnection)
        {
            if (m_bOutputMonitoring)
                _config.appendText("URL connection ...");
            sendRequest(m_vCurrentVarLocations, m_stBufCurrentRequest, READ_VARS_DIRECT_REQUEST);
        }
		else if (!m_bLoginEstablished && m_bUseFixSocketConnection)
		{
            if (m_bOutputMonitoring)
                _config.appendText("Login request ...");

            if (m_bUseFixSocketConnectionOnlyForMonitoring == true)            
                sendMonitoringRequest(m_vCurrentVarLocations, m_stBufCurrentRequest, LOGIN_REQUEST_ONLY_MONITORING);
            else
                sendMonitoringRequest(m_vCurrentVarLocations, m_stBufCurrentRequest, LOGIN_REQUEST);
		}
        else
        {
            if (m_bOutputMonitoring)
            {
                if ( m_bLoginEstablished && m_bUseFixSocketConnection)
                    _config.appendText("Fix socket connection ...");
                else
                    _config.appendText("Socket connection ...");
            }
            sendMonitoringRequest(m_vCurrentVarLocations, m_stBufCurrentRequest, READ_VARS_DIRECT_REQUEST);
        }
        m_bFirstTimeMonitored = true;
        
        // the trends of the loaded visus record whether or not their visu is shown
        for (Enumeration e = m_htVisuCache.elements(); e.hasMoreElements();)
            ((VisualList)e.nextElement()).sample();
        // Lets RenvaZa react to the new values.
        m_renvaZa.onMonitoringDataChange();
        
        m_bMonitoring = true;
    }

	/**
	 *  Reload the current visu.
	 */
	public void reloadVisu()
	{
		// Needs a shown visualisation and its file table.
		if (m_htCurrentVisuFiles == null || ms_currentVisualList == null)
			return;
		
        m_bMonitoring = false;
        
		StringBuffer stBufRequest  = new StringBuffer();
		StringBuffer stBufResponse  = new StringBuffer();
		String stResponse = null;

		createReloadVisuRequest(stBufRequest);

		try
	    {
			// Posted to m_urlSrv as text/xml. The request is trimmed and written with writeBytes,
			// which sends the low byte of each character.
			URLConnection con = m_urlSrv.openConnection();
        	con.setDoInput(true);
      		con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "text/xml");            

      		// Send the data
      		DataOutputStream out = new DataOutputStream(con.getOutputStream());

            out.writeBytes(stBufRequest.toString().trim());
            out.flush();
            out.close();

            if (con == null || con.getHeaderField(0) == null || con.getHeaderField(0).indexOf("200") == -1)
            {            
	            m_bMonitoring = true;
       			return;
            }
  			 
			// now read response
			int nContentLength = con.getContentLength();
			int nRecv =0;

   			m_isReload = con.getInputStream();             
			if ( m_isReload != null)
			{
				stBufResponse=storeInputStream( m_isReload, "ISO-8859-1");
				stResponse = stBufResponse.toString();
				nRecv = stResponse.length();
				m_isReload.close();
				m_isReload = null;
			}

			// storeInputStream ends every line with '\n', so the count matches Content-Length only
			// when the body uses single LF breaks and ends with one. For example, "abc\n" (4
			// bytes) passes, but "abc\r\n" does not.
			if ( nContentLength == nRecv && stResponse != null)
			{
				// No symbol vector is passed, so only file elements in the answer take effect, and
				// they trigger the reload.
				parseXML(null, stResponse, nRecv);
			}			
        }
		catch(Exception ioe)
		{
          	System.out.println("Reload visu request failed: " + ioe);
        }
            
        m_bMonitoring = true;
    }

    /**
     * Reads text lines into a new buffer, each followed by '\n', and closes the stream. A null
     * encoding uses the platform default. On an IOException the text read so far is returned.
     */
    public static StringBuffer storeInputStream( InputStream in, String stEncoding) 
    {
        StringBuffer buffer = new StringBuffer();
        try
        {
            BufferedReader br = null;
            InputStreamReader reader = null;  

            if(stEncoding != null)
                reader = new InputStreamReader(in, stEncoding);
            else
            {    
              reader = new InputStreamReader(in);
              if(m_bShowEncoding ) {
			System.out.println("Encoding " + reader.getEncoding());
                m_bShowEncoding = false;
	      }

            }

            br = new BufferedReader(reader);
              String input;
            while ((input = br.readLine()) != null) 
                buffer.append(input + "\n" );

            br.close();
            in.close();
   	        return buffer;
        } catch(IOException ioe) {
          System.out.println(ioe);
        }
        
        return buffer;
    }

    /**
     * Reads every byte up to the end of the stream without closing it. An empty stream gives an
     * empty array.
     */
    public static byte [] storeInputStream( InputStream in) throws IOException
    {
		Vector v = new Vector(); 
		int iVal = 0;
         
		while ( (iVal = in.read()) >= 0)
			v.addElement(new Byte( (byte)iVal));

		byte [] ret = new byte[v.size()];

		for ( int i = 0; i < v.size() ; i++ ){
			ret[i] = ((Byte)v.elementAt(i)).byteValue();
		}

    	return ret;
	}

    /**
     * Appends the lines to buffer and returns their length plus two per line, the size they would
     * have with CRLF ends; three lines of 10 characters give 36. The stream is closed, and on an
     * IOException the count so far is returned.
     */
    public static int storeTmpInputStream( InputStream in, String stEncoding, StringBuffer buffer) 
    {
        int nLen = 0;
        try
        {
            BufferedReader br = null;
            InputStreamReader reader = null;  

            if(stEncoding != null)
                reader = new InputStreamReader(in, stEncoding);
            else
            {    
              reader = new InputStreamReader(in);
              if(m_bShowEncoding ) {
			System.out.println("Encoding " + reader.getEncoding());
                m_bShowEncoding = false;
	      }

            }

            br = new BufferedReader(reader);
              String input;
            while ((input = br.readLine()) != null) 
            {
                nLen += input.length() + 2;
                buffer.append(input + "\n" );
            }
            br.close();
            in.close();
   	        return nLen;
        } catch(IOException ioe) {
          System.out.println(ioe);
        }
        
        return nLen;
    }
   
    /**
     * Prints each line to the console and closes the stream.
     */
    public void showInputStream( InputStream in) 
    {
        try
        {
            BufferedReader br = null;
            br = new BufferedReader(new InputStreamReader(in));
            String input;
            while ((input = br.readLine()) != null) 
                System.out.println(input);

            in.close();
   	        return;
        } catch(IOException ioe) {
          System.out.println(ioe);
        }
    }
	
   	/**
   	 * Reads CurrentUserLevel, the CurrentPasswords entries and the write-access client id from the
   	 * server into the system symbols, and returns the system symbol table. The list and the
   	 * request are built on the first call only, so system variables that appear later are not
   	 * read.
   	 */
   	public Hashtable getUserLevelAndPasswords()
	{
		m_bMonitoring = false;
		
		try
        {
	        if (m_vUserLevelsPasswords == null || m_stUserLevelsPasswords == null)
	        {
		        m_vUserLevelsPasswords = new Vector();
		        
              VarLocation varLocClientId = getVarLocation(SYSTEM_CURRENT_WRITE_ACCESS_CLIENT_ID);
              
              if (varLocClientId != null)
                m_vUserLevelsPasswords.addElement(varLocClientId);
              
		        Enumeration eSystemSymbols = m_htSystemSymbols.elements();
		        while(eSystemSymbols.hasMoreElements())
			    {
				    VarLocation varLoc = (VarLocation)eSystemSymbols.nextElement();
				    // Prefix match: CurrentUserLevel and every CurrentPasswords[n] entry.
				    if (varLoc.getName().startsWith(SYSTEM_CURRENT_USERLEVEL) || varLoc.getName().startsWith("CurrentPasswords["))
					    m_vUserLevelsPasswords.addElement(varLoc);
			    }

				m_stUserLevelsPasswords = new StringBuffer();
	            createReadRequest(m_vUserLevelsPasswords, m_stUserLevelsPasswords, false);
	        }
	        
	        sendRequest(m_vUserLevelsPasswords, m_stUserLevelsPasswords, READ_VARS_DIRECT_REQUEST);
	    }
        catch(Exception ex)
        {
        }	
			
		m_bMonitoring = true;
		
	    return m_htSystemSymbols;
	}
	
	/**
	 * Writes a new password to the system variable CurrentPasswords[n], looked up lowercased, so
	 * level 3 uses currentpasswords[3]. Nothing is sent if the ini file did not define it.
	 */
	public void changeUserLevelPassword(int nCurrentUserLevel, String stUserLevelPassword)
	{
		String password = "CurrentPasswords[" + nCurrentUserLevel + "]";
        VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(password.toLowerCase());
       
        if (varLoc != null)
		{
            varLoc.setValue(stUserLevelPassword);
            Vector vTmp = new Vector();
            vTmp.addElement(varLoc);
			writeValues(vTmp);
        }
	}

	/**
	 * Writes the level as text to CurrentUserLevel through writeValue, which restores the old
	 * value if sending fails.
	 */
	public void changeCurrentUserLevel(int nLevel)
	{
        writeValue(SYSTEM_CURRENT_USERLEVEL, nLevel + "");
	}

	/**
	 * Returns the PLC's user level, or 7 if the variable is missing, is not an integer or lies
	 * outside 0 to 7. For example, "9" and "abc" both give 7.
	 */
	public static int getCurrentUserLevel()
	{
		int nUserLevel = 7;
		
		try 
		{
			nUserLevel = new Integer(getSystemVariable(SYSTEM_CURRENT_USERLEVEL).getValue()).intValue();
			if (nUserLevel < 0 || nUserLevel > 7)
			nUserLevel = 7;
		}
		catch(Exception ex)
		{
			nUserLevel = 7;
		}
		return nUserLevel;
	}
	
    /**
     * Lookup is by the lowercased name.
     */
    public static VarLocation getSystemVariable(String st)
	{
		return(VarLocation)m_htSystemSymbols.get(st.toLowerCase());
	}
	
    /**
     * Builds "|4|<shown visu>.xml|<date>|<file>|<date>|...|" from the shown visu and the files it
     * loaded; the server answers <file name="<shown visu>.xml"></file> if one of them changed.
     */
    protected boolean createReloadVisuRequest(StringBuffer strBuf)
    {
        strBuf.append("|" + RELOAD_VISU_REQUEST + "|" + ms_currentVisualList.getName().toLowerCase() + ".xml|" + ms_currentVisualList.getCurrentDate() + "|");
        // File entries follow the Hashtable's enumeration order, not the order in which the files
        // were loaded.
        Enumeration eFiles = m_htCurrentVisuFiles.keys();
        while (eFiles.hasMoreElements())
        {
            String stFile = (String)eFiles.nextElement();
            strBuf.append(stFile + "|" + m_htCurrentVisuFiles.get(stFile) + "|");
        }
        return true;
    }
  
    /**
     * Assigns the fields of a '|'-separated answer to the symbols by position. iCount counts
     * consecutive '|' tokens: a value token resets it and is stored, a single '|' after it is
     * skipped, and each further '|' stands for an empty field. For "|a||b|" and three symbols the
     * values are a, "" and b. The result is true in every case.
     */
    boolean parse(Vector vVarLocations, String psz, int length)
	{
		boolean bResult = true;
		VarLocation varLoc = null;
		int nVarLocations = vVarLocations.size();
		int iPos = 0;
		int iCount = 0;
		StringTokenizer strTok = new StringTokenizer(psz,"|",true);		
		while (strTok.hasMoreTokens() && iPos < nVarLocations)
		{
			String stHelp = strTok.nextToken();
			if ( stHelp.equals("|") )
				iCount++;
			else
				iCount = 0;
			if (iCount != 1 && iPos < nVarLocations)
			{
				varLoc = (VarLocation)vVarLocations.elementAt(iPos);
				if (iCount > 1)
					stHelp = "";
                // Type 8 values may carry the separator for an embedded '|', which unmask turns
                // back into '|'.
                if (varLoc.getType() == 8)
                {
                   if ( stHelp.indexOf(WEBSERVER_ASCII_RESPONSE_SEPARATOR) < 0)
					    varLoc.setValue(stHelp);
                   else
                   {
                    varLoc.setValue(unmask(stHelp));
                   }
                }
				else
					varLoc.setValue(stHelp);
				iPos++;	
			}
        }
        return bResult;
	}

    /**
     * Finds each symbol's item in an OPC XML-DA read answer by its ItemName "<start PLC>.<name>".
     * It takes the xsi:type text and the content of the following ns1:Value, so
     * xsi:type="xsd:int">42< gives type xsd:int and value 42. The result is true in every case.
     */
    boolean parseOPC(Vector vVarLocations, String psz, int length)
    {
        VarLocation varLoc = null;
        int nVarLocations = vVarLocations.size();
        boolean bComError = false;

        for (int i = 0; i < nVarLocations; i++)
        {
            varLoc = (VarLocation)vVarLocations.elementAt(i);
            int startF = 0;
            int start = 0;
            int end   = 0;
            startF = psz.indexOf("ItemName=\"" + RenvaZa.m_stStartPLC + "." + varLoc.getName() + "\"");
            start = psz.indexOf("ns1:Value", startF);
            // +10 skips xsi:type= and the opening quote.
            int startT = psz.indexOf("xsi:type=", start) + 10;
            int endT   = psz.indexOf("\">", start);
            start = endT + 2;
            end   = psz.indexOf("</ns1:Value>", start);
            if (startF != -1)
            {
                if(start <= end && startT <= endT && startT <= psz.length())
                {
                    m_nCommunicationErrors = 0;
                    varLoc.setType(psz.substring(startT, endT));
                    varLoc.setValue(psz.substring(start, end));
                }
                else
                {
                    bComError = true;
                    if (m_nCommunicationErrors < 10)
                    {
                        if ( psz.startsWith("<h1>") )
                            System.out.println("Communication Error: Unable to connect to WebService");
                        else
                        {
                            // Otherwise the item's ResultID is printed, searching backwards from
                            // the item; +10 skips ResultID= and the quote.
                            int startE = psz.lastIndexOf("ResultID", startF) + 10;
                            int endE   = psz.indexOf("\"", startE);
                            String errorName = "";
                            if (startE < endE)
                                errorName = "> " + psz.substring(startE, endE);
                            System.out.println("Communication Error: " + varLoc.getName() + errorName);
                        }
                    }
                }
            }
            else
            {
                // A missing item ends the loop, because the answer is then taken to be a fault,
                // and its faultcode and faultstring are printed.
                bComError = true;
                if (m_nCommunicationErrors < 10)
                {
                    System.out.println("Communication Error");
                    start = psz.indexOf("<faultcode>");
                    end   = psz.indexOf("</faultcode>", start);
                    if (start < end)
                    {
                        String errorName = "> " + psz.substring(start + 11, end);
                        start = psz.indexOf("<faultstring>");
                        end   = psz.indexOf("</faultstring>", start);
                        if (start < end)
                            errorName += "\r\n> " + psz.substring(start + 13, end);
                        System.out.println(errorName);
                    }
                }
                break;
            }
        }
        // The error counter rises by one per answer, however many items failed.
        if (bComError)
            m_nCommunicationErrors++;

        return true;
    }  
   
  	int parseXML(Vector vVarLocations, String psz, int length)
	{
	    String  element = "";
	    // Elements may carry at most five attributes, the size of these arrays.
	    String[]attributes = {"", "", "", "", ""};
	    String[] values = {"", "", "", "", ""};
	    String data = "";
	    int state = START_PARSING;
	    int index = 0;
	    int start = 0;
	    int end   = 0;
	    int attr  = 0;
        
        if (m_bOutputMonitoring)
        {
            if (m_bOutputValues)
            {
                _config.appendText("Resonse ***************************");
                _config.appendText(psz);
            }
            long lTime = System.currentTimeMillis();
            Date date = new Date(lTime);
            _config.appendText("Monitoring ended **    " + date.toString() + " " + lTime + "     ******************");
    	}
		while (index < length) 
		{
	        switch(state)
			{
			case PARSING_ERROR:
	            return -1;
			case START_PARSING:
		       	// ignore whitespaces
                while (index < length && 
                      (psz.charAt(index) == 32
                       || psz.charAt(index) == 13
                       || psz.charAt(index) == 10)) 
					index++;
				// After leading whitespace, only '<' may follow.
				if (index < length && psz.charAt(index) == '<')
					state = START_TAG_OPEN;
				else 
					state = PARSING_ERROR;	
			break;
            case START_TAG_OPEN:
                index++;
                while (index < length && psz.charAt(index) == 32)
                    index++;
                if (index < length)
                    state = ELEM_START;
                else
                    state = PARSING_ERROR;
                start = index;
            break;
            case START_TAG_CLOSE:
		       	// Calls startElement method
                startElement(vVarLocations, element , attr, attributes, values);
                // attr counts the attributes read for the current element and is reset for the
                // next one.
                attr = 0;
		       	// ignore whitespaces
                while (index < length && 
                      (psz.charAt(index) == 32
                       || psz.charAt(index) == 13
                       || psz.charAt(index) == 10)) 
					index++;
				// After an opening tag comes text, a closing tag (with "</" skipped) or a nested
				// element.
				if (index < length)
				{
					// value
					if (psz.charAt(index) != ' ' && psz.charAt(index) != '<')
						state = DATA;
					// closing tag
					else if (psz.charAt(index) == '<' && psz.charAt(index + 1) == '/')
					{
						state = END_TAG_OPEN;
						// skip </
						index += 2;
					}
					// new Element
					else if (psz.charAt(index) == '<' && psz.charAt(index + 1) != '/')
						state = START_TAG_OPEN;
					else
						state = PARSING_ERROR;
				}	
				else
					state = PARSING_ERROR;	
		    break;
			case ELEM_START:
                while (index < length && psz.charAt(index) != ' ' && psz.charAt(index) != '>')
                    index++;
				if (index < length) 
				{
					if (psz.charAt(index) == ' ')
						state = END_ELEM_START;
					else if (psz.charAt(index) == '>')
						state = START_TAG_CLOSE;
					else
						state = PARSING_ERROR;    
					// The element name runs up to the first space or '>'.
					element = psz.substring(start, index);
					index++;
				}
				else
					state = PARSING_ERROR;	
			break;
			case END_ELEM_START:
                while (index < length && psz.charAt(index) == ' ')
                    index++;
				if (index < length)
				{
					if (psz.charAt(index) == ' ' || psz.charAt(index) == '>')
					{
						if (psz.charAt(index) == '>')
							state = START_TAG_CLOSE;
						else
							state = PARSING_ERROR;
					}	
					else
						state = ATTR;	
				}
				else
					state = PARSING_ERROR;
			break;
			case ATTR:
				start = index;
			    while (index < length && psz.charAt(index) != '=') 
				{
                   index++;
                }
				// An attribute must be name= followed directly by a double quote, and index then
				// skips both.
				if (index < length  && psz.charAt(index) == '=' && psz.charAt(index + 1)== '"')
					state = END_ATTR;
				else
					state = PARSING_ERROR;
				attributes[attr] = psz.substring(start, index);
				index += 2;
            break;
			case END_ATTR:
				if (index < length && psz.charAt(index) != '>')
				    state = VALUE;
                else 
                    state = PARSING_ERROR;
			break;
			case VALUE:
	            start = index;
			    while (index < length && psz.charAt(index) != '"') 
                    index++;
				if (index < length && psz.charAt(index) == '"')    
					state = END_VALUE;
				else 
					state = PARSING_ERROR;
				
				values[attr] = psz.substring(start, index);
				index++;
				attr++;    
			break;
			case END_VALUE:
                // check for whitespaces
				while (index < length && psz.charAt(index) == ' ')
                    index++;
				if (index < length)
				{
					if (psz.charAt(index) != '>')
						state = ATTR;
					else if (psz.charAt(index) == '>')    
					{
						state = START_TAG_CLOSE;
						index++;
					}	
					else
						state = PARSING_ERROR;
				}	
				else
					state = PARSING_ERROR;
			break;
			case DATA:
				start = index;
                while (index < length && psz.charAt(index) != '<') 
                    index++;
				if (index < length && psz.charAt(index) == '<')
					state = END_DATA;
				else
					state = PARSING_ERROR;	
				// Text runs up to the next '<', which is skipped; the character after it must be
				// '/'.
				data = psz.substring(start, index);
				index++;
			break;
			case END_DATA:
		       	// Calls characters method
				characters(data);
		        if (index < length && psz.charAt(index) == '/')    
					state = END_TAG_OPEN;
				else
					state = PARSING_ERROR;
				index++;
			break;
			case ELEM_END:
				start = index;
                while (index < length && psz.charAt(index) != ' ' && psz.charAt(index) != '>')
            	   index++;
    			// The closing tag name must be followed directly by '>'.
    			if (index < length && psz.charAt(index) == '>')               
					state = END_TAG_CLOSE;
				else
					state = PARSING_ERROR;
				
                element = psz.substring(start, index);
				index++;
		       	// Calls endElement method
				endElement(element);
		        // skip whitespaces
                while (index < length && 
                      (psz.charAt(index) == 32
                       || psz.charAt(index) == 13
                       || psz.charAt(index) == 10)) 
                    index++;
			break;
			case END_TAG_OPEN:
		       	// ignore whitespaces
                while (index < length && psz.charAt(index) == ' ')     
					index++;
		        if (index < length)
					state = ELEM_END;
				else
					state = PARSING_ERROR;
			break;
			case END_TAG_CLOSE:
		       	// ignore whitespaces
                while (index < length && 
                      (psz.charAt(index) == 32
                       || psz.charAt(index) == 13
                       || psz.charAt(index) == 10)) 
                    index++;
				if (index < length)
				{
					if (psz.charAt(index) == '<' && psz.charAt(index + 1) == '/')
					{
						state = END_TAG_OPEN;
						index += 2;
					}
					else if (psz.charAt(index) == '<' && psz.charAt(index + 1) != '/')
						state = START_TAG_OPEN;
					else
						state = PARSING_ERROR;
				}
				else
					state = PARSING_ERROR;
			break;
			default:
			break;	
		    }
		}
		
		// the response is complete if it ends after a closing tag
		if (state == END_TAG_CLOSE)	
			return 1;
		return -1;
	}
	
	static int s_nTimes = 0;
	
	/**
	 * Acts on two elements. For var with two attributes, the first value is an index into
	 * vVarLocations and the second is the value, stored unless the symbol name starts with cv_; a
	 * non-numeric index throws NumberFormatException.
	 */
	private void startElement(Vector vVarLocations, String element, int nAttrCount, String[] attributes, String[] values)
	{
		if (element != null)
		{
			if (element.equalsIgnoreCase("var") && nAttrCount == 2 && vVarLocations != null && values[0] != null && values[1] != null && values[0].length() > 0)
			{
				VarLocation varLocation = (VarLocation)vVarLocations.elementAt((new Integer(values[0])).intValue());

                if (varLocation != null && !varLocation.getName().startsWith("cv_"))
					varLocation.setValue(values[1]);
			}

			// a file element requests reloading the given visu
			if (element.equalsIgnoreCase("file") && nAttrCount == 1 && values[0] != null && values[0].length() > 0)
            {
		  		// All caches are cleared so that the visualisation and its files are fetched
		  		// again. A trailing .xml is cut off, so main.xml loads main.
		  		m_bMonitoring = false;
		  		m_renvaZa.setAnimation(true);
		  		m_renvaZa.doRepaint();
   				m_htVisuCache.clear();
   				m_htLanguageCache.clear();
	    		m_htBitmapCache.clear();
                if (values[0].endsWith(".xml"))
					m_renvaZa.loadVisualisation(values[0].substring(0,values[0].indexOf(".xml")), null, null, null, false, "");
        		else
	    			m_renvaZa.loadVisualisation(values[0], null, null, null, false, "");
		 	}
		}
	}
	
	private void endElement(String element)
	{
	}
	
	private void characters(String data)
	{
	}
	
	/**
	 * Creates the configuration dialog on first use, which needs a loaded visualisation for its
	 * name, and appends stText.
	 */
	public void configAppendText(String stText)
	{
		if(_config == null)
			_config = new RenvaZaConfigDialog(RenvaZa.m_fFrame, "Applet configuration:", false, m_renvaZa, getUpdateTime(), ms_currentVisualList.getName(), m_bUseCurrentVisu, m_bAutoReload);
		_config.appendText(stText);
	}
	
    /**
     * Opens a new dialog on each call and moves the buffered log into it.
     */
    public void openConfig()
    {
		_config = new RenvaZaConfigDialog(RenvaZa.m_fFrame, "Applet configuration:", false, m_renvaZa, getUpdateTime(),ms_currentVisualList.getName(), m_bUseCurrentVisu, m_bAutoReload);
		_config.appendText(s_sbOutputString.toString());
		s_sbOutputString = new StringBuffer();
    }

    /**
     *  Reads values for the specified symbols from the server.
     *  @param  vVarLocations  Symbols, whose values have to been read.
     */
    public void readValues(Vector vVarLocations) {
        // Reads the given symbols once through sendRequest; exceptions are ignored.
        m_bMonitoring = false;

        try
        {
		    StringBuffer stBufRequest  = new StringBuffer();
            createReadRequest(vVarLocations, stBufRequest, false);
            sendRequest(vVarLocations, stBufRequest, READ_VARS_DIRECT_REQUEST);
        }
        catch(Exception ex)
        {
        }	
			
		m_bMonitoring = true;
    }

    /**
     *  Sets the value of the specified system-symbol locally.
     *  @param  stVarName  Symbol, whose value has to been set.
     *  @param  stValue  Value, which has to been set.
     */
    public static void writeSystemValue(String stVarName, String stValue)
    {
        // A leading '.' is ignored, so .CurrentVisu sets currentvisu. The value is set only
        // locally and not sent.
        if (stVarName.startsWith("."))
	        stVarName = stVarName.substring(1);

		VarLocation varLoc = (VarLocation)m_htSystemSymbols.get(stVarName.toLowerCase());
        if (varLoc != null)
        {
            varLoc.setValue(stValue);
        }
	}
	
    /**
     *  Writes the value of the specified Symbol to the server.
     *  @param  stVarName  Symbol, whose value has to been writen.
     *  @param  stValue  Value, which has to been writen.
     */
    public void writeValue(String stVarName, String stValue)
	{
        m_bMonitoring = false;
        
		m_bMonitoring = false;
        VarLocation varLoc = null;
		// Unknown names are ignored.
		varLoc = getVarLocation(stVarName);
		if (varLoc != null)
        {   
            StringBuffer stBufRequest  = new StringBuffer();
		
		    String stOldValue = varLoc.getValue();

		    // The new value is set before sending so that the request carries it. If sending
		    // fails, the old value is put back with resetValue.
		    varLoc.setValueByWrite(stValue);
            Vector vTmp = new Vector();
            vTmp.addElement(varLoc);
            createWriteRequest(vTmp, stBufRequest);
		    if (!sendMonitoringRequest(vTmp, stBufRequest, WRITE_VARS_DIRECT_REQUEST))
			    varLoc.resetValue(stOldValue);
        }        
        m_bMonitoring = true;
 	}
	
    /**
     *  Writes the values of the specified symbols to the server.
     *  @param  vVarLocations  Symbols, whose values have to been writen.
     */
    public void writeValues(Vector vVarLocations) {
        // Sent through sendRequest. Nothing is rolled back here, and errors are only logged.
        m_bMonitoring = false;
        try
        {
		    StringBuffer stBufRequest  = new StringBuffer();
            createWriteRequest(vVarLocations, stBufRequest);
		    sendRequest(vVarLocations, stBufRequest, WRITE_VARS_DIRECT_REQUEST);
        }
        catch(Exception ex)
        {
            RenvaZa.outputErrorMessage(ex, "Unable to write values");
        }		
        m_bMonitoring = true;
 	}
	
    
    /**
     * Doubles each '|', so a|b becomes a||b and || becomes ||||.
     */
    private static String mask(String st) 
    {
      int nStart = 0;
      int nPos   =-1;
      StringBuffer stBuf = new StringBuffer();
      
      while ( (nPos = st.indexOf('|', nStart)) >= 0 )
      {
            stBuf.append( st.substring(nStart, nPos + 1) );
            stBuf.append("|");
            nStart = nPos + 1;
      }
      if (nStart < st.length())
            stBuf.append(st.substring(nStart, st.length()));

      return stBuf.toString();
   } 
        
    
    /**
     * Replaces each separator with '|', so x§§RS§§§§RS§§y becomes x||y.
     */
    private static String unmask(String st) 
    {
      int nStart = 0;
      int nPos   =-1;
      StringBuffer stBuf = new StringBuffer();
      
      while ( (nPos = st.indexOf(WEBSERVER_ASCII_RESPONSE_SEPARATOR, nStart)) >= 0 )
      {
            if (nPos - nStart > 0)
                stBuf.append(st.substring(nStart, nPos));
            stBuf.append("|");
            nStart = nPos + WEBSERVER_ASCII_RESPONSE_SEPARATOR.length();
      }
      if (nStart < st.length())
            stBuf.append(st.substring(nStart, st.length()));

      return stBuf.toString();
   }     

    /**
     *  Escapes the characters that are not allowed in xml text content.
     */
    private static String escapeXml(String st)
    {
      // Quotes are left as they are, because the value is element content, not an attribute.
      StringBuffer stBuf = new StringBuffer();
      for (int i = 0; i < st.length(); i++)
      {
            char ch = st.charAt(i);
            if (ch == '&')
                stBuf.append("&amp;");
            else if (ch == '<')
                stBuf.append("&lt;");
            else if (ch == '>')
                stBuf.append("&gt;");
            else
                stBuf.append(ch);
      }
      return stBuf.toString();
    }

	/**
	 *  Creates the request for writing values to the server.
     *  @param  vVarLocations  Symbols, whose values have to been writen.
	 *  @param  str  Buffer, in which the request string will been stored.
	 */
    public static synchronized void createWriteRequest(Vector vVarLocations, StringBuffer str) 
	{
        // Without the write-access lock, the body is an OPC XML-DA Write with one Items element
        // per symbol, named "<start PLC>.<name>".
        if (!m_bUseWriteAccessLock)
        {
		    str.append("<Write ReturnValuesOnReply=\"false\" xmlns=\"http://opcfoundation.org/webservices/XMLDA/1.0/\"><Options ReturnItemTime=\"true\" ReturnItemName=\"true\" ClientRequestHandle=\"\" LocaleID=\"en-US\" /><ItemList>");

		    for (int i = 0; i < vVarLocations.size(); i++)
		    {
                VarLocation varLoc = (VarLocation)vVarLocations.elementAt(i);
            	String stValue = varLoc.getValue();
                // Boolean items are normalised: null, "", "0" and "false" in any letter case
                // become "false", and anything else becomes "true".
                if(varLoc.getOPCType() == "boolean") {
				    if( stValue == null 
					|| stValue.equals("")
					|| stValue.equals("0")
					|| stValue.toLowerCase().equals("false"))
					    stValue = "false";
				    else
					    stValue = "true";
                  
			    }
                // A '|' is doubled and &, < and > are escaped, so the value a<b|c is sent as
                // a&lt;b||c.
                if (stValue.indexOf("|") >= 0)
                    stValue = mask(stValue);
                stValue = escapeXml(stValue);
                
			    str.append("<Items ItemPath=\"\" ItemName=\"" + RenvaZa.m_stStartPLC + "." + varLoc.getName() + "\" ClientItemHandle=\"\" ValueTypeQualifier=\"VT_STR\"><Value xsi:type=\"xsd:" +  varLoc.getOPCType() +  "\">" + stValue + "</Value></Items>");
		    }


		    str.append("</ItemList></Write>");
        }
        else
            createWriteRequestClientId(vVarLocations, str);    
	}
		
	/**
	 * Builds the monitoring or read body: an OPC XML-DA Read listing each symbol as "<start
	 * PLC>.<name>", or the plain client-id list under the write-access lock. Only the XML form
	 * clears m_bReloadRequest.
	 */
	public static synchronized void createReadRequest(Vector vVarLocations, StringBuffer str, boolean bLogin) 
	{
        if (!m_bUseWriteAccessLock)
        {
       	    str.append("<Read xmlns=\"http://opcfoundation.org/webservices/XMLDA/1.0/\"><Options ReturnItemTime=\"true\" ReturnItemName=\"true\" ClientRequestHandle=\"\" LocaleID=\"en-US\" /><ItemList>");

			m_bReloadRequest = false;
		    for (int i = 0; i < vVarLocations.size(); i++)
		    {
                VarLocation varLoc = (VarLocation)vVarLocations.elementAt(i);
                
			    str.append("<Items ItemPath=\"\" ItemName=\"" + RenvaZa.m_stStartPLC + "." + varLoc.getName() + "\" ClientItemHandle=\"\" />");
		    }

		    str.append("</ItemList></Read>");
        }
       else
            createReadRequestClientID(  vVarLocations, str,  bLogin);
	}
	
	/**
	 * Counts the occurrences of chr from index 1 onward; for example, '[' in a[1][2] gives 2.
	 */
	private static int countChar(String text, char chr)
    {
        int cnt = 0;
        int i = 0;        
        while(true)
        {
            i++;
            if ((i = text.indexOf(chr, i)) == -1)
                break;
            cnt++;
        }
        return cnt;
    }
    
	private static Hashtable getSymbols()
  	{
        return ms_currentVisualList.getSymbols();
    }
    
    /**
     * Returns name unchanged when it has no '[' or unequal counts of '[' and ']'. Otherwise it
     * walks the bracket groups, looks each up with varLocExists, and on a match sets
     * m_bReloadRequest so the monitoring request is rebuilt.
     */
    private static String evalVarName(Vector vVarLocations, String name)
    {
        String retval = "";

        int cnt1 = countChar(name, '[');

        if(cnt1 == 0)
            return name;

        int cnt2 = countChar(name, ']');
        if(cnt1 != cnt2)
            return name;

        int p2 = 0;
        int p1 = 0;

        for(;;)
        {
            p1 = name.indexOf('[', p2);
            if(p1 < 0)
            {
                retval += name.substring(p2, name.length());
                return retval;
            }

            retval += name.substring(p2, p1);

            p2 = name.indexOf(']', p2);
            if(p2 < p1)
                break;

            cnt1 = countChar(name.substring(p1, p2), '[');

            for(int i = 0; i < cnt1; i++)
                p2 = name.indexOf(']', p2 + 1);

            String tmp = name.substring(p1, p2);

            // evaluate new complex request
            int vid = varLocExists(vVarLocations, tmp);
          
            VarLocation varLoc = null;

            if (vid > 0)
            {
              varLoc = (VarLocation)vVarLocations.elementAt(vid);
              m_bReloadRequest    = true;
            }
     
            if (varLoc != null && varLoc.isSet())
                retval += "[" + varLoc.getName() + "]";
            else
                retval += tmp + "]";
            p2++;

            if (p1 < 0)
                break;
        }
        return retval;
    }

	/**
	 * Index of the first symbol with exactly this name, or -1.
	 */
	public static int varLocExists(Vector vVarLocations, String name)
    {
       for (int i = 0; i < vVarLocations.size(); i++)
       {
            VarLocation varLoc = (VarLocation)vVarLocations.elementAt(i);
            if (varLoc.getName().equals(name))
                return i;
        }
        return -1;
     }
    
    /**
     *  Creates a complex write request.
     *  @param  vVarLocations  Symbols, whose values have to been writen.
     *  @param  str  Buffer, in which the request string will been stored.
     */
    public static void createComplexWriteRequest(Vector vVarLocations, StringBuffer str) 
    {
        createWriteRequest(vVarLocations, str);
    }
    
    /**
     *  Creates a write request with client id: "|c|<client id>|<item>|<value>|...|", each '|' of a
     *  value doubled.
     *  @param  vVarLocations  Symbols, whose values have to been writen.
     *  @param  str  Buffer, in which the request string will been stored.
     */
    public static void createWriteRequestClientId(Vector vVarLocations, StringBuffer str) 
    {
        str.append("|" + WRITE_VARS_DIRECT_REQUEST_CLIENT_ID + "|" + m_nClientId + "|");
        for (int i = 0; i < vVarLocations.size(); i++)
        {
            VarLocation varLoc = (VarLocation)vVarLocations.elementAt(i);
            // For example, client id 3, start PLC P and symbol x with value a|b give
            // |c|3|P.x|a||b|.
            str.append(RenvaZa.m_stStartPLC + "." + varLoc.getName() + "|" + mask(varLoc.getValue()) + "|");
        }
    }

    /**
     *  Creates a complex read request.
     *  @param  vVarLocations  Symbols, whose values have to been read.
     *  @param  str  Buffer, in which the request string will been stored.
     */
    public static void createComplexReadRequest(Vector vVarLocations, StringBuffer str, boolean bLogin) 
    {
        createReadRequest(vVarLocations, str, bLogin);
    }
    

    /**
     *  Creates a read request with client id: "|b|<client id>|<item>|<item>|...|"; the answer
     *  "|<value>|<value>|...|" is read by parse.
     *  @param  vVarLocations  Symbols, whose values have to been read.
     *  @param  str  Buffer, in which the request string will been stored.
     */
    public static void createReadRequestClientID(Vector vVarLocations, StringBuffer str, boolean bLogin) 
    {
        // For example, before a client id is assigned, symbols x and y give |b|-1|P.x|P.y|.
        str.append("|" + READ_VARS_DIRECT_REQUEST_CLIENT_ID + "|" + m_nClientId + "|");
        for (int i = 0; i < vVarLocations.size(); i++)
            str.append(RenvaZa.m_stStartPLC + "." + ((VarLocation)vVarLocations.elementAt(i)).getName() + "|");
    }
    
    public static boolean isDigit(char chr)
    {
    	if( (chr >= '0') && (chr <= '9') )
    	{
    		return true;
		} 
		return false;
	}
  		
	/**
	 * Discards characters one at a time until a 'c' has been read, the stream ends or nothing is
	 * read.
	 */
	private void TcpipClear(BufferedReader in)
	{
		try 
		{
			do 
			{
				int nRet = readBytes(in, m_pszClear,0,1);
				if ( nRet <= 0 )
					break;
				
			} while (m_pszClear[0] != 'c');
		}
		catch(Exception ex)
		{
			RenvaZa.outputErrorMessage (ex, "");
		}
	}
    
    public boolean getLostConnection()
    {
    	return m_bLostConnection;
    }
    
   
	/**
	 * Reports the connection state. A change to connected is applied at once, a change to lost
	 * only on the 21st report that differs from the current state. Matching reports do not reset
	 * the count, so those reports need not be consecutive. Each applied change resets the client
	 * id and forces a new monitoring request.
	 */
	public void showLostConnection(int iErrorNumber, boolean bLostConnection)
    {
		if ( m_bShowLostConnection )
		{
			if (bLostConnection != m_bLostConnection)
			{
				m_nTimesNoConnection++;
				if (!bLostConnection || m_nTimesNoConnection > 20)
				{
					m_bLostConnection = bLostConnection;
					m_nClientId = -1;
                    m_bMonitoringTypeChanged = true;
					m_nTimesNoConnection = 0;
					if (bLostConnection)
					{
                        // The error number is looked up as text, so 2000 becomes "2000". Without
                        // an entry, the text from GetHttpErrorMessage is shown: in a message box
                        // when standalone, on the status line otherwise.
                        ErrorInfo errInfo = (ErrorInfo)m_htErrorSymbols.get(String.valueOf(iErrorNumber));

                        if (errInfo != null)
                            DoErrorHandling(errInfo, MONITORING_ERROR);
                        else
                        {
        					String stMessage = GetHttpErrorMessage(iErrorNumber);
                            if (RenvaZa.isStandalone)
                                RenvaZa.getInstance().openOKMessageBox(stMessage);
                            else
    							RenvaZa.getInstance().outputOnBrowserStatusLine(stMessage);            
                        }
					}
			   	    else
                    {        	          
                        // Recovery removes any error page and clears the status line.
                        RenvaZa.getInstance().removeHtmlEditor();
                        RenvaZa.getInstance().outputOnBrowserStatusLine("");
                    }

				}
			}
		}	
   	}
    
       
    /**
     * Asks for write access of type nType: sends "|d|<type>|<client id>|" as plain text and reads
     * the new client id from the answer.
     */
    public void sendWriteAccessRequest(int nType)
    {
        StringBuffer stBufRequest  = new StringBuffer();
		
        stBufRequest.append("|" + WRITE_ACCESS_REQUEST + "|");
        stBufRequest.append(nType + "|");
		stBufRequest.append(m_nClientId + "|");
         
        
		String stHelp = stBufRequest.toString();

		// Without a symbol vector, the answer is appended to the request buffer, for example
		// "|d|1|-1|" plus "|7|". The text after the request, "|7|", gives client id 7. An empty
		// answer leaves the id unchanged, and a non-numeric one throws NumberFormatException.
		sendRequest(null, stBufRequest, 100);
        stHelp = stBufRequest.toString().substring(stHelp.length() );
        // The answer "|<client id>|" assigns the client id.
        StringTokenizer strTok = new StringTokenizer(stHelp,"|",false);
        if (strTok.hasMoreTokens())
            m_nClientId = Integer.parseInt(strTok.nextToken().trim());
    }
       
    /**
     *  Sends an server request and parses the returned values and informations.
     *  @param  vVarLocations  Symbols, which are included in the request.
     *  @param  stBufRequest  The request string.
     *  @param  nType  Type of request (e.g. READ_VARS_DIRECT_REQUEST).
     *  @return boolean  always false.
     */
	public boolean sendRequest(Vector vVarLocations, StringBuffer stBufRequest, int nType) 
	{
        // An empty request is not sent.
        if (stBufRequest.length() <= 0)
            return false;

        boolean bResult = false;   
		
		try 
	    {
			try 
		    {
				// Requests with symbols go by SOAP (plain text with the write-access lock); a request
				// without a symbol vector is posted as text.
				if (vVarLocations != null && vVarLocations.size() > 0)
				{

                    sendSoapRequest(vVarLocations, stBufRequest, nType);
				}
				else if (vVarLocations == null)
					sendPlainRequest(null, stBufRequest, nType);
            } 
	        catch (Exception e) 
            {
					RenvaZa.outputErrorMessage(e, "Unable to send SOAP request");
            }                    
		}
		catch(Exception ex)
		{
			showLostConnection(2000, true);
			RenvaZa.outputErrorMessage (ex, "");
		}
		return bResult;
	}
	
	/**
	 * Closes the fixed socket and its streams and clears the login state, so the next fixed-socket
	 * monitoring sends a login request again. Errors are ignored.
	 */
	public void closeFixSocketConnection()
	{
		try
		{
			s_in.close();
			s_out.close();
			s_socket.close();
			s_socket = null;
			s_out = null;
			s_in = null;
			s_br = null;
			m_bLoginEstablished = false;
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Decodes only numeric references: "&#60;" and "&#x3C;" both become '<'. Named entities such
     * as "&amp;" are copied unchanged, as is a '&' that has no later ';'. A numeric reference that
     * does not parse is also kept verbatim.
     */
    public static String htmlEntityDecode(String sInput)
    {
        int i = 0;
        StringBuffer buf = new StringBuffer();

        for(i = 0; i < sInput.length(); i++)
        {
            char ch = sInput.charAt(i);

            if(ch != '&')
            {
                buf.append(ch);
                continue;
            }

            int semi = sInput.indexOf(';', i + 1);
            if (semi == -1)
            {
                buf.append(ch);
                continue;
            }

            String entity = sInput.substring(i + 1, semi);
            Integer iso = null;
            if (entity.charAt(0) == '#')
            {
                try
                {
                    String intstr = entity.substring(1);
                    // A leading x selects hexadecimal, so &#x41; gives 'A'.
                    if(intstr.charAt(0) == 'x')
                        iso = Integer.parseInt(intstr.substring(1), 16);
                    else
                        iso = new Integer(intstr);
                }
                catch(Exception ex)
                {
                    iso = null;
                }
            }

            if(iso == null)
                buf.append("&" + entity + ";");
            else
                buf.append((char)iso.intValue());

            // Continues after the ';' of the decoded or copied reference.
            i = semi;
        }

        return buf.toString();
    
    }

    /**
     * Posts the request as the body of a SOAP envelope to the OPC address RenvaZa.m_stStartOPC and
     * parses the answer of a plain read into the symbols. Returns true on success, and reports the
     * connection state either way.
     */
    private boolean sendSoapRequest(Vector vVarLocations, StringBuffer stBufRequest, int nType)
    {
        if (m_bOutputWriteEvent && nType == WRITE_VARS_DIRECT_REQUEST)
            appendOutputString("Write request: " + stBufRequest.toString().trim());
        // With the write-access lock the requests are plain text (createReadRequestClientID).
        if (m_bUseWriteAccessLock)
            return sendPlainRequest(vVarLocations, stBufRequest, nType);
        try 
		{
    		String method = "Write";

            // Only writes use the Write action; reads and both login types use Read.
            if (nType == WRITE_VARS_DIRECT_REQUEST)
        		method = "Write";
            else 
        		method = "Read";

            String soapResponse = new String();
			HttpURLConnection connection = null;

            URL opcUrl = new URL(RenvaZa.m_stStartOPC);
            URLConnection uc = opcUrl.openConnection();
            connection = (HttpURLConnection)uc;
				
      		connection.setDoOutput(true);
			connection.setDoInput(true);
      		connection.setRequestMethod("POST");
       		connection.setRequestProperty("Content-Type","text/xml;charset=ISO-8859-1");
            connection.setRequestProperty("SOAPAction",  "http://opcfoundation.org/webservices/XMLDA/1.0/" + method);
            connection.setRequestProperty("Expect", "100-continue");  
            connection.setRequestProperty("Connection", "Keep-Alive");  

			// Get a stream on which to write the data
			OutputStream  out = null;        
			out = connection.getOutputStream();
            Writer wout = new OutputStreamWriter(out, "ISO-8859-1");
      		wout.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            wout.write("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
      		wout.write("<soap:Body>");
			wout.write(stBufRequest.toString().trim());
      		wout.write("</soap:Body>");
            wout.write("</soap:Envelope>");

      		// Send the data
   		    wout.flush();
		    wout.close();

			// Get the response from the server.
      		int iChar;
			InputStream in = null;

      		in = connection.getInputStream();             
			
			// Each byte becomes one char, matching the ISO-8859-1 answer. Entities are then
			// decoded so the values appear as text.
			while ((iChar = in.read()) != -1) 
			soapResponse += (char)iChar;
			in.close();
			
            soapResponse=htmlEntityDecode(soapResponse);
			// Only READ_VARS_DIRECT_REQUEST answers are parsed; write and login answers are read
			// and dropped.
			if (nType == READ_VARS_DIRECT_REQUEST)
                parseOPC(vVarLocations, soapResponse, 0);
		}
		catch(Exception e)
		{
			RenvaZa.outputErrorMessage(e, "Unable to send SOAP request");
			showLostConnection(2000, true);
            return false;
        }
        showLostConnection(2000, false);
        return true;
    
    }

    /**
     * Posts a plain-text request to the web server. Without symbols the answer is appended to
     * stBufRequest; the answer of a read with symbols is parsed into them (pipe format).
     */
    private boolean sendPlainRequest(Vector vVarLocations, StringBuffer stBufRequest, int nType)
    {
        try
        {
            URLConnection con = m_urlSrv.openConnection();
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "text/plain");
            OutputStream out = con.getOutputStream();
            // The trimmed request is sent as ISO-8859-1 bytes, and the whole answer is read back
            // the same way.
            out.write(stBufRequest.toString().trim().getBytes("ISO-8859-1"));
            out.close();
            String stResponse = new String(storeInputStream(con.getInputStream()), "ISO-8859-1");
            if (vVarLocations == null)
                stBufRequest.append(stResponse);
            else if (nType == READ_VARS_DIRECT_REQUEST)
                parse(vVarLocations, stResponse, stResponse.length());
        }
        catch(Exception e)
        {
            RenvaZa.outputErrorMessage(e, "Unable to send request");
            showLostConnection(2000, true);
            return false;
        }
        showLostConnection(2000, false);
        return true;
    }
    
    public boolean sendMonitoringRequest(Vector vVarLocations, StringBuffer stBufRequest, int nType) 
	{
        if (stBufRequest.length() <= 0)
            return false;
		        
    	boolean bResult = false;   

        // Types 0, 1, 7 and 8 are sent. All other types return without sending, and the result is
        // false.
        if ( (nType == WRITE_VARS_DIRECT_REQUEST || nType == READ_VARS_DIRECT_REQUEST || nType == LOGIN_REQUEST || nType == LOGIN_REQUEST_ONLY_MONITORING) && vVarLocations != null && vVarLocations.size() > 0)
        {
                // Its result tells writeValue whether to roll back.
                bResult = sendSoapRequest(vVarLocations, stBufRequest, nType);
        }

		return bResult;
	}
	
    /**
     * Parses the value after "content-length:", which must be lowercase in stHeader, or returns -1
     * if it is absent. For "content-length: 123\r\n" the scan stops at '\r', and " 123" trims to
     * 123.
     */
    private int GetContentLength(String stHeader)
    {
        int nContentLength = -1;
        int nLength = stHeader.length();

        int pos = stHeader.indexOf("content-length:");
        if(pos >= 0)
        {
            pos += 15;
            int pos2 = pos + 1;
            while((pos2 < nLength)
                  && (isDigit(stHeader.charAt(pos2)) || stHeader.charAt(pos2) == ' '))
                pos2++;
            String stCon = stHeader.substring(pos, pos2).trim();
            nContentLength = (new Integer(stCon)).intValue();
        }
        return nContentLength;
    }
   
    /**
     * Reads the status code at characters 9 to 11 of the status line, so "HTTP/1.1 404 Not Found"
     * gives 404. A non-numeric code gives 200.
     */
    private int GetResponseResult(String stHeader)
	{
		int nRes = 200;
		try { nRes = Integer.parseInt(stHeader.substring(9, 12)); }
		catch(NumberFormatException e){}
		return nRes ;
	}
   
   	/**
   	 * Gives the standard reason phrases for 4xx codes and this client's own texts for 420, 2000
   	 * (lost monitoring connection) and 2001 (unknown host). Any other code gives "HTTP error code:
   	 * n".
   	 */
   	private String GetHttpErrorMessage(int nError)
	{
		String stRet = "";
		switch(nError)
		{
		case 400: stRet = "Bad Request"; break;                     //bad request
		case 401: stRet = "Unauthorized"; break;                    //unauthorized
		case 402: stRet = "Payment Required"; break;                //payment required
		case 403: stRet = "Forbidden"; break;                       //forbidden
		case 404: stRet = "Not Found"; break;                       //not found
		case 405: stRet = "Method Not Allowed"; break;              //not allowed
		case 406: stRet = "Not Acceptable"; break;                  //none acceptable
		case 407: stRet = "Proxy Authentication Required"; break;   //proxy auth
		case 408: stRet = "Request Timeout"; break;                 //timeout
		case 409: stRet = "Conflict"; break;                        //conflict
		case 410: stRet = "Gone"; break;                            //gone
		case 411: stRet = "Length Required"; break;                 //len required
		case 412: stRet = "Precondition Failed"; break;             //precondition failed
		case 413: stRet = "Request Entity Too Large"; break;        //request entity too large
		case 414: stRet = "Request-URI Too Long"; break;            //request-URI too long
		case 415: stRet = "Unsupported Media Type"; break;          //unsupportted media type
		case 416: stRet = "Requested Range Not Satisfiable"; break; //requested range not satisfiable
		case 417: stRet = "Expectation Failed"; break;              //expectation failed
		case 420: stRet = "Too many monitoring variables"; break;
		case 2000: stRet = "Lost monitoring connection"; break;
		case 2001: stRet = "Unknown host"; break;
		default:  stRet = "HTTP error code: " + nError; break ;
		}
		return stRet;
	}
	
	/**
	 * Reads up to nRecv characters into data and returns how many arrived. Fewer arrive when the
	 * stream ends or the timeout passes, and an IOException gives 0.
	 */
	private int getResponseContent( BufferedReader is, char[] data, int nRecv)
	{
		long ulStartTime = System.currentTimeMillis();
		long ulTimeout = TCPIP_BLOCK_READ_TIMEOUT;

		int nBytesRecv = 0;
		int nNewBytesRecv = 0;
		
		// Example: with nRecv 1000 and 250 received after 200 ms, the timeout becomes 200 * 1000 /
		// 250 + 1000 = 1800 ms, counted from the start.
		while (System.currentTimeMillis() - ulStartTime < ulTimeout && nRecv - nBytesRecv > 0)
		{
            try
            {
				nNewBytesRecv = readBytes(is, data, nBytesRecv, nRecv - nBytesRecv);
            }
            catch(IOException ioex)
            {
                return 0;
            }
				
			if (nNewBytesRecv <= 0)
				break;
			else 
				nBytesRecv += nNewBytesRecv;
			
			if (nBytesRecv == nRecv)
				break;
				
			// Adjust Timeout based on current rate
         	if (nBytesRecv > 0)
              	ulTimeout = (long)((System.currentTimeMillis() - ulStartTime) * 
              	((double) nRecv / nBytesRecv)) + TCPIP_BLOCK_READ_TIMEOUT;
        }
        
		return nBytesRecv;
	}
	
	/**
	 * read returns -1 at the end of the stream, which ends the read loop.
	 */
	private int readBytes(BufferedReader is, char[] data, int offset, int size) throws IOException 
	{
		return is.read(data, offset, size);
	}
	
    	
	/**
	 * Byte version of the character read loop above, with the same timeout rule.
	 */
	private int getResponseContent( InputStream is, byte[] data, int nRecv)
	{
		long ulStartTime = System.currentTimeMillis();
		long ulTimeout = TCPIP_BLOCK_READ_TIMEOUT;

		int nBytesRecv = 0;
		int nNewBytesRecv = 0;
		
		while (System.currentTimeMillis() - ulStartTime < ulTimeout 
               && nRecv - nBytesRecv > 0)
		{
            try
            {
				nNewBytesRecv = readBytes(is, data, nBytesRecv, nRecv - nBytesRecv);
            }
            catch(IOException ioex)
            {
                return 0;
            }
				
			if (nNewBytesRecv <= 0)
				break;
			else 
				nBytesRecv += nNewBytesRecv;
			
			if (nBytesRecv == nRecv)
				break;
				
			// Adjust Timeout based on current rate
         	if (nBytesRecv > 0)
              	ulTimeout = (long)((System.currentTimeMillis() - ulStartTime) * 
              	((double) nRecv / nBytesRecv)) + TCPIP_BLOCK_READ_TIMEOUT;
        }
        
		return nBytesRecv;
	}
	
	private int readBytes(InputStream is, byte[] data, int offset, int size) throws IOException 
	{
		return is.read(data, offset, size);
	}
    
	/**
	 * Same loop as above, but it returns 0 unless all nRecv bytes arrived.
	 */
	private int getResponseContentInputStream( InputStream is, byte[] data, int nRecv)
	{
		long ulStartTime = System.currentTimeMillis();
		long ulTimeout = TCPIP_BLOCK_READ_TIMEOUT;

		int nBytesRecv = 0;
		int nNewBytesRecv = 0;
		
		while (System.currentTimeMillis() - ulStartTime < ulTimeout 
               && nRecv - nBytesRecv > 0)
		{
            try
            {
				nNewBytesRecv = readBytesInputStream(is, data, nBytesRecv, nRecv - nBytesRecv);
            }
            catch(IOException ioex)
            {
                return 0;
            }
				
			if (nNewBytesRecv <= 0)
				break;
			else 
				nBytesRecv += nNewBytesRecv;
			
			if (nBytesRecv == nRecv)
				break;
				
			// Adjust Timeout based on current rate
         	if (nBytesRecv > 0)
              	ulTimeout = (long)((System.currentTimeMillis() - ulStartTime) * 
              	((double) nRecv / nBytesRecv)) + TCPIP_BLOCK_READ_TIMEOUT;
        }

        if (nBytesRecv < nRecv)
            return 0;
        
		return nBytesRecv;
	}
	
	private int readBytesInputStream(InputStream is, byte[] data, int offset, int size) throws IOException 
	{
		return is.read(data, offset, size);
	}

	public OnlineTrendRegistration getTrendRegistry()
	{
		return m_trendRegistration;
	}
	
	/**
	 *  Is invoked if online trend registry changes (a new variable is added or an old variable is removed.
	 */
	@Override
	public void notifyRegistryChange()
	{
		// Consumed by the next monitoring() call, which rebuilds the request and clears the flag.
		m_bTrendRegistryChanged = true;
	}
	
	/**
	 * Queues an element that adjusts the next rebuilt symbol list; queuing also forces that
	 * rebuild.
	 */
	public void addVarListProvider(VisualElem pve)
	{
		m_vVarListProviderList.addElement(pve);
	}

    public boolean lastLoginConfigEncrypted()
    {
        return m_bLastLoginConfigEncrypted;
    }

	public URL GetUrlSrv()
	{
		return m_urlSrv;
	}
	
	public String GetCurrentPlc()
	{
		return s_stCurrentPLC;
	}	
    
    /**
     * Shows the error described by errorInfo in the current language, unless the ignore setting
     * covers nErrorType. It shows an HTML page from the server if one is named, otherwise the
     * default text, plus any status line text. A null errorInfo shows nothing.
     */
    private void DoErrorHandling(ErrorInfo errorInfo, int nErrorType)
    {
        int nErrorHandling =m_renvaZa.GetIgnoreErrorHandling();
        boolean bIgnore = false;

        if ( nErrorHandling >= 0)
        {
            // 0: ignore all errors, 1: ignore file upload errors, 2: ignore monitoring errors
            switch(nErrorHandling)
            {
                case ALL_ERRORS:
                   { bIgnore = true; break; }
                case FILE_UPLOAD_ERROR:
                    { if (nErrorType == FILE_UPLOAD_ERROR) bIgnore = true; break;} 
                case MONITORING_ERROR:
                    { if (nErrorType == MONITORING_ERROR) bIgnore = true; break;} 
                default:
                    break; 
            }            
        }
       
        if (bIgnore)
            return;
               
        if ( errorInfo != null)
        {     
            boolean bDefaultShown = false;

            String stHtml    = errorInfo.getHtmlFile(currentLanguage);
            String stDefault = errorInfo.getDefaultText(currentLanguage);
            String stStatus  = errorInfo.getStatusText(currentLanguage);

            if ( stHtml != null && stHtml.length() > 0 )
            {
                try
                {
                    // The page is resolved relative to m_urlSrv. If that fails, the default text
                    // is shown at the same position instead.
                    URL urlTmp = new URL(m_urlSrv, stHtml);            
                    RenvaZa.getInstance().addHtmlEditor(urlTmp, errorInfo.getPosition());
                    bDefaultShown = true;
                }
                catch(Exception ex)
                {
                    RenvaZa.getInstance().addHtmlEditor(stDefault, errorInfo.getPosition(), true);
                    bDefaultShown = true;
                }
            }
            
            if (!bDefaultShown && stDefault != null && stDefault.length() > 0)
                RenvaZa.getInstance().addHtmlEditor(stDefault, errorInfo.getPosition(), true);

            if (stStatus != null && stStatus.length() > 0)
                RenvaZa.getInstance().outputOnBrowserStatusLine(stStatus);

        }
   	}

}

package renvaza;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.communication.OnlineLayer;
import renvaza.util.BasicPanel;
import renvaza.util.ChangeUserLevelPanel;
import renvaza.util.ChangeUserLevelPasswordPanel;
import renvaza.util.CookieManager;
import renvaza.util.EditorPaneWrapper;
import renvaza.util.KeyInfo;
import renvaza.util.KeypadPanel;
import renvaza.util.LanguageDialogPanel;
import renvaza.util.FileOpenSavePanel;
import renvaza.util.LoginConfigPanel;
import renvaza.util.MessageBoxPanel;
import renvaza.util.MyEditorPane;
import renvaza.util.NumpadPanel;
import renvaza.util.Password;
import renvaza.util.ReceiveAnswer;
import renvaza.util.TypeTextField;
import renvaza.util.XYLayout;
import renvaza.visual.VisualElem;
import renvaza.visual.alarm.AlarmConfig;

/**
 * The program: an applet, or a window when started by main. It loads the start visu from the web
 * server, paints the current visualisation, passes mouse input to the elements and opens the
 * dialogs.
 */
public class RenvaZa extends Applet implements VisualListStore
{
	public static boolean  DEBUG        = false;
	public static boolean  isStandalone = false;
	public static Frame    m_fFrame     = null;
	public static RenvaZa  m_wvInstance = null;

	/** Parameters read by OnlineLayer; see readParameters */
	public static String m_stStartVisu               = "main";
	public static String m_stStartPLC                = "PLC";
	public static String m_stStartOPC                = "";
	public static String m_stUpdateTime              = "300";
	public static String m_stUseCurrentVisu          = "false";
	public static String m_stUseFixSocketConnection  = "false";
	public static String m_stAutoReload              = "false";
	public static String m_stOtherMonitoringPort     = "";
	public static String m_stUseUrlConnection        = "";

	private static OnlineLayer m_onlineLayer = null;
	private static AlarmConfig m_alarmConfig = null;

	/** Base URL of the web server */
	private String    m_stServerURL = null;
	/** Parameters of the standalone start: upper-case NAME to value */
	private Hashtable m_htParams    = new Hashtable();

	private boolean m_bUseWriteAccessLock  = false;
	private int     m_nAlarmUpdateBlockSize = 50;
	private int     m_nReadStatusInterval  = 0;
	private static int m_nErrorSensitivity = 0;
	private boolean m_bUseCompressedFiles  = false;
	private boolean m_bUseDefaultEncoding  = false;
	private String  m_stEncoding           = "";
	private boolean m_bUseCurrentLanguage  = false;
	private int     m_nIgnoreErrorHandling = -1;
	private String  m_stFileOpenSaveFont   = "";
	private boolean m_bKeypadInDialogs     = false;
	private static boolean m_bUseTimeFormat = false;
	private static String  m_stDateFormat  = "yyyy-MM-dd";
	private static String  m_stTimeFormat  = "HH:mm:ss";
	private static String  m_stDTFormat    = "yyyy-MM-dd HH:mm:ss";

	private CookieManager m_cookieManager = new CookieManager();
	private VisualList    m_vlCurrent     = null;
	private Image         m_imgBuffer     = null;
	private boolean       m_bInUpdate     = false;
	private boolean       m_bAnimation    = false;
	private VisualElem    m_vePressed     = null;
	/** The dialog on screen and its kind */
	private Component     m_cPanel        = null;
	private int           m_nPanelType    = -1;
	/** The dialog under the keypad of one of its text fields, and its kind */
	private Component     m_cPanelUnder   = null;
	private int           m_nPanelTypeUnder = -1;
	/** The key bindings of the ini file (KeyInfo) */
	private Vector        m_vKeyInfos     = new Vector();
	/** The modifiers held at the press of each key that is down (Integer key code: Integer) */
	private Hashtable     m_htKeyModifiers = new Hashtable();
	/** The modifiers a key binding tells apart */
	public static final int KEY_MODIFIERS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
	private Component     m_cTextField    = null;
	/** The error page or text over the visu, null if none */
	MyEditorPane          m_epHtml        = null;
	/** The file that keeps the cookie of the standalone program */
	private String        m_stCookieFile  = null;
	/** Status line of the standalone window */
	Label                 m_lStatus       = new Label("");

	public RenvaZa()
	{
		m_wvInstance = this;
	}

	public static RenvaZa getInstance()
	{
		return m_wvInstance;
	}

	/**
	 * The online layer, created on the first call with the server URL, with its timers started.
	 */
	public static synchronized OnlineLayer getOnlineLayer()
	{
		if (m_onlineLayer == null && m_wvInstance != null && m_wvInstance.m_stServerURL != null)
		{
			try
			{
				m_onlineLayer = new OnlineLayer(m_wvInstance, new URL(m_wvInstance.m_stServerURL));
				m_onlineLayer.startTimer();
			}
			catch (Exception ex)
			{
				outputErrorMessage(ex, "Can not connect to " + m_wvInstance.m_stServerURL);
			}
		}
		return m_onlineLayer;
	}

	public static synchronized AlarmConfig getAlarmConfig()
	{
		if (m_alarmConfig == null)
		{
			m_alarmConfig = new AlarmConfig();
			m_alarmConfig.startTimer();
		}
		return m_alarmConfig;
	}

	public static void outputErrorMessage(Exception ex, String stText)
	{
		System.out.println("RenvaZa error: " + stText + " " + ex);
		if (DEBUG)
			ex.printStackTrace();
		if (m_onlineLayer != null)
			m_onlineLayer.appendOutputString("Error: " + stText + " " + ex);
	}

	/** The standalone start: java -jar renvaza.jar URL [NAME=VALUE ...] */
	public static void main(String[] args)
	{
		if (args.length < 1)
		{
			System.out.println("usage: java -jar renvaza.jar http://host:port/ [NAME=VALUE ...]");
			return;
		}
		isStandalone = true;
		RenvaZa renvaZa = new RenvaZa();
		renvaZa.m_stServerURL = args[0].endsWith("/") ? args[0] : args[0] + "/";
		for (int i = 1; i < args.length; i++)
		{
			int nPos = args[i].indexOf('=');
			if (nPos > 0)
				renvaZa.m_htParams.put(args[i].substring(0, nPos).trim().toUpperCase(), args[i].substring(nPos + 1));
		}
		m_fFrame = new Frame("RenvaZa");
		m_fFrame.setLayout(new BorderLayout());
		m_fFrame.add(renvaZa, BorderLayout.CENTER);
		m_fFrame.add(renvaZa.m_lStatus, BorderLayout.SOUTH);
		m_fFrame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		renvaZa.init();
		m_fFrame.setSize(renvaZa.getParam("WIDTH", 660), renvaZa.getParam("HEIGHT", 540));
		m_fFrame.setVisible(true);
		renvaZa.start();
	}

	/** @return the parameter of the applet page, or of the command line when standalone */
	public String getParameter(String stName)
	{
		if (isStandalone)
			return (String)m_htParams.get(stName.toUpperCase());
		return super.getParameter(stName);
	}

	private String getParam(String stName, String stDefault)
	{
		String st = getParameter(stName);
		return (st == null) ? stDefault : st.trim();
	}

	private int getParam(String stName, int nDefault)
	{
		try
		{
			return Integer.parseInt(getParam(stName, "" + nDefault));
		}
		catch (NumberFormatException ex)
		{
			return nDefault;
		}
	}

	private boolean getParam(String stName, boolean bDefault)
	{
		return getParam(stName, "" + bDefault).equalsIgnoreCase("true");
	}

	/** Reads the parameters; each has a default that lets a plain start work. */
	private void readParameters()
	{
		if (m_stServerURL == null)
			m_stServerURL = getCodeBase().toString();
		m_stStartVisu              = getParam("STARTVISU", m_stStartVisu);
		m_stStartPLC               = getParam("STARTPLC", m_stStartPLC);
		m_stStartOPC               = getParam("STARTOPC", m_stServerURL + "opc");
		m_stUpdateTime             = getParam("UPDATETIME", m_stUpdateTime);
		m_stUseCurrentVisu         = getParam("USECURRENTVISU", m_stUseCurrentVisu);
		m_stUseFixSocketConnection = getParam("USEFIXSOCKETCONNECTION", m_stUseFixSocketConnection);
		m_stAutoReload             = getParam("AUTORELOAD", m_stAutoReload);
		m_stOtherMonitoringPort    = getParam("OTHERMONITORINGPORT", m_stOtherMonitoringPort);
		m_stUseUrlConnection       = getParam("USEURLCONNECTION", m_stUseUrlConnection);
		m_bUseWriteAccessLock      = getParam("USEWRITEACCESSLOCK", false);
		m_nAlarmUpdateBlockSize    = getParam("ALARMUPDATEBLOCKSIZE", 50);
		m_nReadStatusInterval      = getParam("READSTATUSINTERVAL", 0);
		m_nErrorSensitivity        = getParam("ERRORSENSITIVITY", 0);
		m_bUseCompressedFiles      = getParam("COMPRESSEDFILES", false);
		m_bUseDefaultEncoding      = getParam("USEDEFAULTENCODING", false);
		m_stEncoding               = getParam("ENCODING", "");
		m_bUseCurrentLanguage      = getParam("USECURRENTLANGUAGE", false);
		m_nIgnoreErrorHandling     = getParam("IGNOREERRORHANDLING", -1);
		m_stFileOpenSaveFont       = getParam("FILEOPENSAVEDIALOGFONT", "");
		m_bKeypadInDialogs         = getParam("KEYPADINDIALOGS", false);
		m_bUseTimeFormat           = getParam("USETIMEFORMAT", false);
		m_stDateFormat             = getParam("DATEFORMAT", m_stDateFormat);
		m_stTimeFormat             = getParam("TIMEFORMAT", m_stTimeFormat);
		m_stDTFormat               = getParam("DTFORMAT", m_stDTFormat);
		DEBUG                      = getParam("DEBUG", false);
		m_stCookieFile             = getParam("COOKIEFILE", System.getProperty("user.home") + File.separator + ".renvaza_cookie");
	}

	public void init()
	{
		readParameters();
		setLayout(null);
		setBackground(Color.white);
		setFocusable(true);
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				mouseInput(e.getPoint(), true);
			}

			public void mouseReleased(MouseEvent e)
			{
				mouseInput(e.getPoint(), false);
			}
		});
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				keyInput(e, true);
			}

			public void keyReleased(KeyEvent e)
			{
				keyInput(e, false);
			}
		});
	}

	/** Sets the key bindings (KeyInfo) read from the ini file. */
	public void setKeyInfos(Vector vKeyInfos)
	{
		m_vKeyInfos = vKeyInfos;
	}

	/**
	 * Runs the actions of the key bindings of the key of e, on press and on release; a release
	 * those of the modifiers held at its press.
	 */
	void keyInput(KeyEvent e, boolean bPressed)
	{
		Integer nKey = new Integer(e.getKeyCode());
		if (bPressed)
			m_htKeyModifiers.put(nKey, new Integer(e.getModifiersEx() & KEY_MODIFIERS));
		Integer nModifiers = (Integer)(bPressed ? m_htKeyModifiers.get(nKey) : m_htKeyModifiers.remove(nKey));
		for (int i = 0; i < m_vKeyInfos.size(); i++)
		{
			KeyInfo ki = (KeyInfo)m_vKeyInfos.elementAt(i);
			if (ki.getKey() == e.getKeyCode() && new Integer(ki.getModifiers()).equals(nModifiers))
				ki.getActionList().execute(this, null, bPressed);
		}
	}

	/** Connects to the server and loads the error file, then the start visu with ini and alarms. */
	public void start()
	{
		OnlineLayer ol = getOnlineLayer();
		if (ol == null)
			return;
		if (isStandalone)
		{
			try
			{
				m_cookieManager.ReadCookieDatabase(new String(Files.readAllBytes(new File(m_stCookieFile).toPath()), "ISO-8859-1"));
			}
			catch (IOException ex)
			{
			}
		}
		try
		{
			int nCount = GetErrorSensitivity();
			boolean bLoaded = ol.uploadErrorFile();
			while (!bLoaded && nCount-- > 0)
				bLoaded = ol.uploadErrorFile();
		}
		catch (Exception ex)
		{
			outputErrorMessage(ex, "");
		}
		loadVisualisation(m_stStartVisu, null, null, this, true, "");
	}

	/**
	 * Loads a visu into store (RenvaZa when store is null), retrying as often as the error
	 * sensitivity says; the last try reports the error.
	 */
	public void loadVisualisation(String stVisu, Hashtable htPlaceholders, Hashtable htSymbolsZoom, VisualListStore store, boolean bConnectTo, String stPlc)
	{
		OnlineLayer ol = getOnlineLayer();
		if (ol == null)
			return;
		if (store == null)
			store = this;
		int nCount = GetErrorSensitivity();
		boolean bLoaded = ol.uploadVisualisation(stVisu, htPlaceholders, htSymbolsZoom, store, bConnectTo, stPlc, nCount == 0);
		while (!bLoaded && nCount > 0)
		{
			bLoaded = ol.uploadVisualisation(stVisu, htPlaceholders, htSymbolsZoom, store, bConnectTo, stPlc, nCount == 1);
			nCount--;
		}
		ol.resetLoadingVisualization();
		setAnimation(false);
		setUpdateAll();
	}

	public void setVisualList(VisualList list)
	{
		m_vlCurrent = list;
	}

	public VisualList getVisualList()
	{
		return m_vlCurrent;
	}

	public void setUpdateAll()
	{
		VisualList list = m_vlCurrent;
		if (list != null)
			list.invalidateAllElements();
		repaint();
	}

	/** Shows the loading text instead of the visu while set. */
	public void setAnimation(boolean bAnimation)
	{
		m_bAnimation = bAnimation;
	}

	public void doRepaint()
	{
		repaint();
	}

	/** Repaints when an element would paint differently after the last monitoring. */
	public void onMonitoringDataChange()
	{
		saveCookie();
		VisualList list = m_vlCurrent;
		if (list == null)
			return;
		Vector vElements = list.getElements();
		for (int i = 0; i < vElements.size(); i++)
		{
			if (((VisualElem)vElements.elementAt(i)).hasChanged())
			{
				repaint();
				return;
			}
		}
	}

	public boolean isInUpdate()
	{
		return m_bInUpdate;
	}

	public void update(Graphics g)
	{
		long ulStartTime = System.currentTimeMillis();
		paint(g);
		if (m_onlineLayer != null && m_onlineLayer.GetOutputUpdateTime())
			m_onlineLayer.appendOutputString("Update time: " + (System.currentTimeMillis() - ulStartTime) + " ms");
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			return;
		long ulStartTime = System.currentTimeMillis();
		m_bInUpdate = true;
		try
		{
			if (m_imgBuffer == null || m_imgBuffer.getWidth(null) != d.width || m_imgBuffer.getHeight(null) != d.height)
				m_imgBuffer = createImage(d.width, d.height);
			Graphics gBuf = m_imgBuffer.getGraphics();
			paintVisu(gBuf, d);
			gBuf.dispose();
			g.drawImage(m_imgBuffer, 0, 0, null);
		}
		catch (Exception ex)
		{
			outputErrorMessage(ex, "paint");
		}
		m_bInUpdate = false;
		if (m_onlineLayer != null && m_onlineLayer.GetOutputPaintTime())
			m_onlineLayer.appendOutputString("Paint time: " + (System.currentTimeMillis() - ulStartTime) + " ms");
	}

	/** Paints the current visu, or the loading text, into g. */
	void paintVisu(Graphics g, Dimension d)
	{
		VisualList list = m_vlCurrent;
		g.setColor(list == null ? Color.white : list.getBackground());
		g.fillRect(0, 0, d.width, d.height);
		if (m_bAnimation || list == null)
		{
			g.setColor(Color.black);
			g.drawString("Loading ...", 10, 20);
			return;
		}
		list.paint(g);
	}

	/** Passes a press or release to the topmost element with an input at p. */
	void mouseInput(Point p, boolean bPressed)
	{
		if (!bPressed)
		{
			if (m_vePressed != null)
				m_vePressed.doInput(this, false);
			m_vePressed = null;
			repaint();
			return;
		}
		VisualList list = m_vlCurrent;
		if (list == null || m_cPanel != null)
			return;
		m_vePressed = list.getInputElement(p);
		if (m_vePressed != null)
		{
			m_vePressed.doInput(this, true);
			repaint();
		}
	}

	/**
	 * Opens a dialog of the kinds of BasicPanel. The arguments by kind: NUMPAD title, min, max,
	 * initial text, VarLocation, Boolean password; MB_OK/MB_YESNO title, Vector of lines,
	 * ReceiveAnswer or null; KEYPAD/KEYPAD_DIALOG see below. The other kinds fetch what they show.
	 */
	public void openPanel(int nType, Vector v)
	{
		BasicPanel panel = null;
		switch (nType)
		{
			case BasicPanel.NUMPAD:
				panel = new NumpadPanel(new XYLayout(), this, nType, (String)v.elementAt(0), (String)v.elementAt(1), (String)v.elementAt(2),
				                        (String)v.elementAt(3), (VarLocation)v.elementAt(4), ((Boolean)v.elementAt(5)).booleanValue());
				break;
			case BasicPanel.MB_OK:
			case BasicPanel.MB_YESNO:
				panel = new MessageBoxPanel(new XYLayout(), this, nType, (String)v.elementAt(0), (Vector)v.elementAt(1), (ReceiveAnswer)v.elementAt(2));
				break;
			case BasicPanel.FILE_OPEN:
			case BasicPanel.FILE_SAVE:
				panel = new FileOpenSavePanel(new XYLayout(), this, nType);
				break;
			case BasicPanel.LOGIN_CONFIG:
			{
				// the server's login table; an empty one when it has no login file
				Vector vTable = null;
				try
				{
					vTable = getOnlineLayer().uploadLoginConfiguration();
				}
				catch (Exception ex)
				{
					outputErrorMessage(ex, "");
				}
				panel = new LoginConfigPanel(new XYLayout(), this, nType, (vTable == null) ? new Vector() : vTable);
				break;
			}
			case BasicPanel.LANGUAGE_DIALOG:
				// the known languages of the loaded language files
				panel = new LanguageDialogPanel(new XYLayout(), this, nType, new Vector(getOnlineLayer().GetLanguages().keySet()));
				break;
			case BasicPanel.KEYPAD:
			case BasicPanel.KEYPAD_DIALOG:
				// title, text, Boolean password, ActionListener (KEYPAD_DIALOG) or null, VarLocation (KEYPAD)
				panel = new KeypadPanel(new XYLayout(), this, nType, (String)v.elementAt(0), (String)v.elementAt(1), ((Boolean)v.elementAt(2)).booleanValue(),
				                        (ActionListener)v.elementAt(3), (v.size() > 4) ? (VarLocation)v.elementAt(4) : null);
				break;
			case BasicPanel.CHANGE_USER_LEVEL:
			case BasicPanel.CHANGE_PASSWORD:
				// the PLC's level (Integer) and eight passwords (String[])
				v = getUserLevelAndPasswords();
				if (nType == BasicPanel.CHANGE_USER_LEVEL)
					panel = new ChangeUserLevelPanel(new XYLayout(), this, nType, "Change user level", (Integer)v.elementAt(0), (String[])v.elementAt(1));
				else
					panel = new ChangeUserLevelPasswordPanel(new XYLayout(), this, nType, "Change password", (Integer)v.elementAt(0), (String[])v.elementAt(1));
				break;
			default:
				return;
		}
		showPanel(panel, nType);
	}

	/** Shows the dialog centred over the visu; a dialog already shown is closed. */
	private void showPanel(BasicPanel panel, int nType)
	{
		// the keypad of a dialog's text field, and the save dialog's overwrite question, open over
		// that dialog, which stays
		if ((nType == BasicPanel.KEYPAD_DIALOG || nType == BasicPanel.MB_YESNO && m_nPanelType == BasicPanel.FILE_SAVE) && m_cPanel != null)
		{
			m_cPanelUnder = m_cPanel;
			m_nPanelTypeUnder = m_nPanelType;
		}
		else if (m_cPanel != null)
			remove(m_cPanel);
		m_cPanel = panel;
		m_nPanelType = nType;
		Dimension dPanel = panel.getDimension();
		Dimension d = getDisplayDimension();
		panel.setBounds(Math.max(0, (d.width - dPanel.width) / 2), Math.max(0, (d.height - dPanel.height) / 2), dPanel.width, dPanel.height);
		add(panel, 0);
		panel.validate();
		validate();
		repaint();
	}

	/**
	 * Closes the dialog of kind nType.
	 * @param bOk     the dialog was confirmed
	 * @param stText  the text entered, or null
	 */
	public void closePanel(int nType, boolean bOk, String stText)
	{
		if (m_cPanel != null)
		{
			remove(m_cPanel);
			m_cPanel = null;
			m_nPanelType = -1;
		}
		if ((nType == BasicPanel.KEYPAD_DIALOG || nType == BasicPanel.MB_YESNO) && m_cPanelUnder != null)
		{
			m_cPanel = m_cPanelUnder;
			m_nPanelType = m_nPanelTypeUnder;
			m_cPanelUnder = null;
		}
		else if (nType == m_nPanelTypeUnder && m_cPanelUnder != null)
		{
			// the save dialog closed by the Yes of its question
			remove(m_cPanelUnder);
			m_cPanelUnder = null;
		}
		if (bOk && (nType == BasicPanel.FILE_OPEN || nType == BasicPanel.FILE_SAVE))
		{
			String stFile = stText.endsWith(".wtc") ? stText : stText + ".wtc";
			try
			{
				if (nType == BasicPanel.FILE_OPEN)
					getOnlineLayer().uploadReceipt(stFile);
				else
					saveReceipt(stFile);
			}
			catch (Exception ex)
			{
				outputErrorMessage(ex, "");
			}
		}
		setUpdateAll();
	}

	/** @return the kind of the dialog on screen, -1 if none */
	public int getPanelType()
	{
		return m_nPanelType;
	}

	/** Shows a message box with an OK button; "\n" separates the lines. */
	public void openOKMessageBox(String stMessage)
	{
		Vector vLines = new Vector();
		StringTokenizer strTok = new StringTokenizer(stMessage, "\n");
		while (strTok.hasMoreTokens())
			vLines.addElement(strTok.nextToken());
		// the message box shows three lines
		while (vLines.size() < 3)
			vLines.addElement("");
		Vector v = new Vector();
		v.addElement("Message");
		v.addElement(vLines);
		v.addElement(null);
		openPanel(BasicPanel.MB_OK, v);
	}

	/** Removes the inline input field. */
	public void closeTextField()
	{
		if (m_cTextField != null)
			remove(m_cTextField);
		m_cTextField = null;
		setUpdateAll();
	}

	/**
	 * Opens the inline input field for the variable over the element ve (top left if ve is null):
	 * Enter checks, converts and writes the text, Escape closes it.
	 */
	public void openTextField(VisualElem ve, String stVariable, VarLocation varLoc, String stMin, String stMax, boolean bPassword)
	{
		closeTextField();
		TypeTextField tf = new TypeTextField("" + varLoc.getValueAsObject(true), 8, false, this, stVariable, stMin, stMax, varLoc, bPassword);
		tf.setBounds((ve == null) ? new Rectangle(0, 0, 150, 24) : ve.getRect());
		add(tf, 0);
		m_cTextField = tf;
		validate();
		tf.requestFocus();
	}

	/**
	 * @return the current user level (Integer) and the eight passwords (String[]) read from the
	 *         PLC; a password held as DES hex text (hex digits, a multiple of 16) is decrypted
	 */
	private Vector getUserLevelAndPasswords()
	{
		getOnlineLayer().getUserLevelAndPasswords();
		String[] astPasswords = new String[8];
		for (int i = 0; i < astPasswords.length; i++)
		{
			VarLocation varLoc = OnlineLayer.getSystemVariable("CurrentPasswords[" + i + "]");
			String st = (varLoc == null) ? "" : varLoc.getValue();
			Password password = new Password();
			if (st.matches("([0-9a-fA-F]{16})+") && password.setDesAscii(st))
				st = password.desToReadable();
			astPasswords[i] = st;
		}
		Vector v = new Vector();
		v.addElement(new Integer(OnlineLayer.getCurrentUserLevel()));
		v.addElement(astPasswords);
		return v;
	}

	public Dimension getDisplayDimension()
	{
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0)
			return new Dimension(640, 480);
		return d;
	}

	public void showStatus(String stText)
	{
		if (isStandalone)
		{
			m_lStatus.setText(stText);
			System.out.println(stText);
		}
		else
			super.showStatus(stText);
	}

	public void outputOnBrowserStatusLine(String stText)
	{
		showStatus(stText);
	}

	/** Adds an HTML page of the server at the position (x,y,w,h) over the visu. */
	public void addHtmlEditor(URL url, Rectangle rPosition)
	{
		MyEditorPane ep = EditorPaneWrapper.GetEditorPane();
		try
		{
			ep.setPage(url);
		}
		catch (Exception ex)
		{
			outputErrorMessage(ex, "Can not show " + url);
			ep.setText(url.toString());
		}
		showHtmlEditor(ep, rPosition);
	}

	/** Adds a text at the position over the visu, plain or HTML. */
	public void addHtmlEditor(String stText, Rectangle rPosition, boolean bPlain)
	{
		MyEditorPane ep = EditorPaneWrapper.GetEditorPane();
		ep.setContent(bPlain ? "text/plain" : "text/html", stText);
		showHtmlEditor(ep, rPosition);
	}

	/** Shows the pane instead of the one shown before. */
	private void showHtmlEditor(MyEditorPane ep, Rectangle rPosition)
	{
		removeHtmlEditor();
		ep.setEditable(false);
		m_epHtml = ep;
		ep.getComponent().setBounds(rPosition);
		add(ep.getComponent(), 0);
		validate();
		repaint();
	}

	public void removeHtmlEditor()
	{
		if (m_epHtml != null)
			remove(m_epHtml.getComponent());
		m_epHtml = null;
	}

	/** @return the names of the server's receipt files (*.wtc), without the .wtc that closePanel appends */
	public Vector getReceiptFileNames()
	{
		Vector vNames = new Vector();
		StringBuffer strBuf = new StringBuffer("|" + OnlineLayer.GET_RECEIPT_FILES_REQUEST + "|");
		int nLength = strBuf.length();
		getOnlineLayer().sendRequest(null, strBuf, OnlineLayer.GET_RECEIPT_FILES_REQUEST);
		// the answer is the names, each followed by '|'
		StringTokenizer strTok = new StringTokenizer(strBuf.toString().substring(nLength), "|\r\n");
		while (strTok.hasMoreTokens())
			vNames.addElement(strTok.nextToken().replaceFirst("\\.wtc$", ""));
		return vNames;
	}

	/** Writes the values of a receipt, one NAME=VALUE a line, to the PLC. */
	public void loadReceipt(String stReceipt)
	{
		OnlineLayer ol = getOnlineLayer();
		Vector vVarLocations = new Vector();
		StringTokenizer strTok = new StringTokenizer(stReceipt, "\r\n");
		while (strTok.hasMoreTokens())
		{
			String stLine = strTok.nextToken();
			int nPos = stLine.indexOf('=');
			if (nPos > 0)
			{
				String stName = stLine.substring(0, nPos).trim();
				VarLocation varLoc = ol.getVarLocation(stName);
				if (varLoc == null)
					varLoc = new VarLocation(stName);
				varLoc.setValueByWrite(stLine.substring(nPos + 1));
				vVarLocations.addElement(varLoc);
			}
		}
		if (vVarLocations.size() > 0)
			ol.writeValues(vVarLocations);
	}

	/** Saves the current values of the visu's variables as the receipt stFile on the server. */
	private void saveReceipt(String stFile)
	{
		StringBuffer strBuf = new StringBuffer("|" + OnlineLayer.SAVE_RECEIPT_FILE_REQUEST + "|" + stFile + "|");
		Enumeration e = OnlineLayer.getCurrentVisualList().getSymbols().elements();
		while (e.hasMoreElements())
		{
			VarLocation varLoc = (VarLocation)e.nextElement();
			if (varLoc.isSet())
				strBuf.append(varLoc.getName() + "=" + varLoc.getValue() + "\n");
		}
		getOnlineLayer().sendRequest(null, strBuf, OnlineLayer.SAVE_RECEIPT_FILE_REQUEST);
	}

	/** Writes the cookie to its file when it was modified (standalone). */
	void saveCookie()
	{
		if (!isStandalone || !m_cookieManager.IsModified())
			return;
		m_cookieManager.ResetModified();
		try
		{
			Files.write(new File(m_stCookieFile).toPath(), m_cookieManager.GetCookieDatabase().getBytes("ISO-8859-1"));
		}
		catch (IOException ex)
		{
			outputErrorMessage(ex, "Can not write " + m_stCookieFile);
		}
	}

	public CookieManager GetCookieManager()
	{
		return m_cookieManager;
	}

	public boolean UseWriteAccessLock()
	{
		return m_bUseWriteAccessLock;
	}

	public int GetAlarmUpdateBlockSize()
	{
		return m_nAlarmUpdateBlockSize;
	}

	public int GetReadStatusInterval()
	{
		return m_nReadStatusInterval;
	}

	public static int GetErrorSensitivity()
	{
		return m_nErrorSensitivity;
	}

	public boolean UseCompressedFiles()
	{
		return m_bUseCompressedFiles;
	}

	public boolean UseDefaultEncoding()
	{
		return m_bUseDefaultEncoding;
	}

	public String GetEncodingString()
	{
		return m_stEncoding;
	}

	public boolean GetUseCurrentLanguage()
	{
		return m_bUseCurrentLanguage;
	}

	public int GetIgnoreErrorHandling()
	{
		return m_nIgnoreErrorHandling;
	}

	public String GetFileOpenSaveDialogFont()
	{
		return m_stFileOpenSaveFont;
	}

	public boolean UseKeypadInDialogs()
	{
		return m_bKeypadInDialogs;
	}

	public static boolean getUseTimeFormat()
	{
		return m_bUseTimeFormat;
	}

	public static String getDateFormat()
	{
		return m_stDateFormat;
	}

	public static String getTimeFormat()
	{
		return m_stTimeFormat;
	}

	public static String getDTFormat()
	{
		return m_stDTFormat;
	}
}

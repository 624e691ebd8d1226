/*
 * Shows an AWT dialog for changing the settings of the shared OnlineLayer, with a log text area
 * below them. The constructor takes the layer from RenvaZa, builds the controls in jbInit, copies
 * the layer's current settings into them, then packs and shows the dialog. After that, each
 * checkbox listener writes its new state straight to the layer, and the two text fields apply
 * their text when Enter is pressed. Other code feeds the log through appendText, and the
 * Start/Stop flag decides whether a line is kept.
 */
package renvaza.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

public class RenvaZaConfigDialog extends Dialog implements KeyListener
{
	/**
	 * When true, appendText drops incoming lines. Starts false, so logging is on when the dialog
	 * opens, and each Start/Stop press flips it.
	 */
	private boolean m_bStopRecording=false;
	/**
	 * Set once in the constructor from RenvaZa.getOnlineLayer(). Every handler reads or writes the
	 * layer through this field, so it must be set before any control event arrives.
	 */
	private OnlineLayer m_onlineLayer=null;
	
	BorderLayout borderLayout1 = new BorderLayout();
	XYLayout xYLayout2 = new XYLayout();
	Panel panelControls = new Panel();
	Checkbox checkboxMonitorPaintTime = new Checkbox();
	Checkbox checkboxMonitorUpdateTime = new Checkbox();
	Checkbox checkboxMonitorUpdateRequest = new Checkbox();
	Checkbox checkboxMonitorWriteRequest = new Checkbox();
	Checkbox checkboxMonitorValues = new Checkbox();
	Checkbox checkboxMonitorExceptions = new Checkbox();
	Checkbox checkboxMonitorHTTPHeader = new Checkbox();
	Button buttonClearTextList = new Button();
	Button buttonStartStopTextList = new Button();
	TextArea textAreaLog = new TextArea();
	Label labelUpdateRate = new Label();
	TextField textFieldUpdateRate = new TextField();
	TextField textFieldCurrentVisu = new TextField();
	Label labelCurrentVisu = new Label();
	Checkbox checkboxUseFixSocketConnection = new Checkbox();
	Checkbox checkboxUseCurrentVisuVariable = new Checkbox();
	Checkbox checkboxUseUrlConnection = new Checkbox();
	Checkbox checkboxShowLostConnection = new Checkbox();
	Checkbox checkboxAutoReloadForVisu = new Checkbox();
	Button buttonClose = new Button();
	/**
	 * Built as a 460 by 200 box at the origin, but only its x and y are read, to place the dialog;
	 * the final size comes from pack().
	 */
	Rectangle rect;

	Checkbox checkboxCookieHandling = new Checkbox();
	
	/**
	 * For a modal dialog this constructor does not return until the dialog is closed, because
	 * setVisible(true) blocks. The controls start from the online layer's current values.
	 */
	public RenvaZaConfigDialog(Frame fr, String title, boolean modal, RenvaZa wv, int nUpdateTime, String stCurrentVisu, boolean useCurrentVisu, boolean autoReload)
	{
		super(fr, title, modal);
		try
		{
			m_onlineLayer=RenvaZa.getOnlineLayer();

			Dimension parentdim= new Dimension(Math.max(800, wv.getSize().width), 
					                           Math.max(600, wv.getSize().height));
			Dimension mydim= new Dimension(460,200);
			rect= new Rectangle(0, 0, mydim.width, mydim.height);
			jbInit();
			
			// Appending an empty string turns the int update time into the digits shown in the
			// field.
			textFieldUpdateRate.setText(m_onlineLayer.getUpdateTime()+"");
			textFieldCurrentVisu.setText(m_onlineLayer.getCurrentVisu());
			checkboxUseCurrentVisuVariable.setState(m_onlineLayer.GetUseCurrentVisu());
			checkboxUseFixSocketConnection.setState(m_onlineLayer.GetUseFixSocketConnection());
			checkboxUseUrlConnection.setState(m_onlineLayer.GetUrlMonitoring());
			checkboxShowLostConnection.setState(m_onlineLayer.GetShowLostConnection());
			checkboxMonitorUpdateRequest.setState(m_onlineLayer.GetOutputMonitoring());
			checkboxMonitorWriteRequest.setState(m_onlineLayer.GetOutputWriteEvent());
			checkboxMonitorValues.setState(m_onlineLayer.GetOutputValues());
			checkboxMonitorHTTPHeader.setState(m_onlineLayer.GetOutputHTTPHeader());
			checkboxMonitorPaintTime.setState(m_onlineLayer.GetOutputPaintTime());
			checkboxMonitorUpdateTime.setState(m_onlineLayer.GetOutputUpdateTime());

			// Puts the dialog's top-left corner at screen position 0,0.
			setLocation(rect.x, rect.y);

			// Resizes the dialog to its layout's preferred size, replacing the 770 by 641 size set
			// in jbInit.
			pack();
			setVisible(true);
		}
		catch (Exception e)
		{
			// Any failure during setup is only printed, and the constructor still returns normally
			// with whatever was built so far.
			e.printStackTrace();
		}
	}

	/**
	 * Prints the event kind to standard output and does nothing else; the same holds for the other
	 * two key methods.
	 */
	public void keyPressed(KeyEvent e)
	{
		System.out.println("keyPressed");
	}
	public void keyReleased(KeyEvent e)
	{
		System.out.println("keyReleased");
	}
	public void keyTyped(KeyEvent e)
	{
		System.out.println("keyTyped");
	}
	
	/**
	 * Uses a BorderLayout: the controls panel sits at the top (NORTH) with fixed positions, and
	 * the log area fills the rest (CENTER). Each listener added here only forwards its event to
	 * one of the handler methods below, so all behaviour lives in those handlers.
	 */
	private void jbInit() throws Exception
	{
		setLayout(borderLayout1);
		setSize(new Dimension(770, 641));
		// Replaces the title that was passed to the constructor.
		setTitle("Frame-Titel");
		checkboxMonitorPaintTime.setLabel("Monitor paint time");
		checkboxMonitorPaintTime.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorPaintTime_itemStateChanged(e);
			}
		});
		checkboxMonitorUpdateTime.setLabel("Monitor update time");
		checkboxMonitorUpdateTime.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorUpdateTime_itemStateChanged(e);
			}
		});
		checkboxMonitorUpdateRequest.setLabel("Monitor update request");
		checkboxMonitorUpdateRequest.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorUpdateRequest_itemStateChanged(e);
			}
		});
		checkboxMonitorWriteRequest.setLabel("Monitor write request");
		checkboxMonitorWriteRequest.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorWriteRequest_itemStateChanged(e);
			}
		});
		checkboxMonitorValues.setLabel("Monitor update values");
		checkboxMonitorValues.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorValues_itemStateChanged(e);
			}
		});
		checkboxMonitorExceptions.setLabel("Monitor all exceptions");
		checkboxMonitorExceptions.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorExceptions_itemStateChanged(e);
			}
		});
		checkboxMonitorHTTPHeader.setLabel("Monitor HTTP header");
		checkboxMonitorHTTPHeader.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxMonitorHTTPHeader_itemStateChanged(e);
			}
		});
		buttonClearTextList.setLabel("Clear list");
		buttonClearTextList.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonClearTextList_actionPerformed(e);
			}
		});
		buttonStartStopTextList.setLabel("Start/Stop");
		buttonStartStopTextList.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonStartStopTextList_actionPerformed(e);
			}
		});
		textAreaLog.setText("");
		labelUpdateRate.setText("Update rate:");
		checkboxUseFixSocketConnection.setLabel("Use fix socket connection");
		checkboxUseFixSocketConnection.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxUseFixSocketConnection_itemStateChanged(e);
			}
		});
		checkboxUseCurrentVisuVariable.setLabel("Use current visu variable");
		checkboxUseCurrentVisuVariable.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxUseCurrentVisuVariable_itemStateChanged(e);
			}
		});
		checkboxUseUrlConnection.setLabel("Use URL connection");
		checkboxUseUrlConnection.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxUseUrlConnection_itemStateChanged(e);
			}
		});
		checkboxShowLostConnection.setLabel("Show lost connection");
		checkboxShowLostConnection.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxShowLostConnection_itemStateChanged(e);
			}
		});
		// This checkbox gets its listener further down, after the Close button, but it is never
		// added to the panel.
		checkboxAutoReloadForVisu.setLabel("Autoreload for visualization");
		
		checkboxCookieHandling.setLabel("Cookie settings");
		checkboxCookieHandling.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxCookieHandling_itemStateChanged(e);
			}
		});
		buttonClose.setLabel("Close");
		buttonClose.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonClose_actionPerformed(e);
			}
		});
		checkboxAutoReloadForVisu.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkboxAutoReloadForVisu_itemStateChanged(e);
			}
		});
		// An AWT TextField sends an action event when the user presses Enter, so edits take effect
		// only then, not on each keystroke.
		textFieldCurrentVisu.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textFieldCurrentVisu_actionPerformed(e);
			}
		});
		textFieldUpdateRate.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textFieldUpdateRate_actionPerformed(e);
			}
		});
		labelCurrentVisu.setText("CurrentVisu:");
		// The controls panel is laid out with XYLayout, so each add below places a control at
		// fixed XYConstraints values.
		panelControls.setLayout(xYLayout2);
		add(panelControls, BorderLayout.NORTH);
		// Three columns of checkboxes start at first values 10, 204 and 394, and their rows step
		// by 30, from 50 to 140.
		panelControls.add(checkboxUseCurrentVisuVariable, new XYConstraints(10, 50, 190, 25));
		panelControls.add(checkboxUseFixSocketConnection, new XYConstraints(10, 80, 181, 25));
		panelControls.add(checkboxUseUrlConnection, new XYConstraints(10, 110, 181, 25));
		panelControls.add(checkboxShowLostConnection, new XYConstraints(10, 140, 181, 25));

		panelControls.add(checkboxMonitorUpdateRequest, new XYConstraints(204, 50, 156, 25));
		panelControls.add(checkboxMonitorWriteRequest, new XYConstraints(204, 80, 156, 25));
		panelControls.add(checkboxMonitorValues, new XYConstraints(204, 110, 156, 25));
		panelControls.add(checkboxMonitorHTTPHeader, new XYConstraints(204, 140, 156, 25));

		panelControls.add(checkboxMonitorPaintTime, new XYConstraints(394, 50, 156, 25));
		panelControls.add(checkboxMonitorUpdateTime, new XYConstraints(394, 80, 156, 25));
		panelControls.add(checkboxCookieHandling, new XYConstraints(394, 110, 156, 25));
		panelControls.add(buttonClearTextList, new XYConstraints(480, 150, 102, 24));
		panelControls.add(buttonStartStopTextList, new XYConstraints(370, 150, 102, 24));

		panelControls.add(labelUpdateRate, new XYConstraints(10, 11, 80, 25));
		panelControls.add(textFieldUpdateRate, new XYConstraints(93, 11, 113, 22));
		panelControls.add(textFieldCurrentVisu, new XYConstraints(351, 12, 113, 21));
		panelControls.add(labelCurrentVisu, new XYConstraints(264, 11, 85, 25));
		panelControls.add(buttonClose, new XYConstraints(480, 10, 102, 24));
		// Added last, in CENTER, so the log takes all the space the controls panel leaves when the
		// dialog is resized.
		add(textAreaLog, BorderLayout.CENTER);
	}

	/**
	 * Sends the field's raw text to the layer, without trimming or checking it.
	 */
	void textFieldCurrentVisu_actionPerformed(ActionEvent e)
	{
		m_onlineLayer.setCurrentVisu(textFieldCurrentVisu.getText());
	}

	void textFieldUpdateRate_actionPerformed(ActionEvent e)
	{
		// If the text is not a decimal integer, for example "10 ms", the Integer constructor
		// throws NumberFormatException and the layer's update time stays as it was.
		m_onlineLayer.setUpdateTime(new Integer(textFieldUpdateRate.getText()).intValue());
	}

	void buttonClearTextList_actionPerformed(ActionEvent e)
	{
	  // Clears only what is shown; the pause state in m_bStopRecording is left as it is.
	  textAreaLog.setText("");
	}

	void buttonStartStopTextList_actionPerformed(ActionEvent e)
	{
		// The first press stops logging (false to true), and the second press starts it again.
		m_bStopRecording=!m_bStopRecording;
	}

	void checkboxMonitorPaintTime_itemStateChanged(ItemEvent e)
	{
		// Each checkbox handler passes the checkbox's current state, not the event's item, to the
		// matching layer setter; after a change both give the same value.
		m_onlineLayer.SetOutputPaintTime(checkboxMonitorPaintTime.getState());
	}

	void checkboxMonitorUpdateTime_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetOutputUpdateTime(checkboxMonitorUpdateTime.getState());
	}

	void checkboxMonitorUpdateRequest_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetOutputMonitoring(checkboxMonitorUpdateRequest.getState());
	}

	void checkboxMonitorWriteRequest_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetOutputWriteEvent(checkboxMonitorWriteRequest.getState());
	}

	void checkboxMonitorValues_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetOutputValues(checkboxMonitorValues.getState());
	}

	void checkboxMonitorExceptions_itemStateChanged(ItemEvent e)
	{
	}

	void checkboxMonitorHTTPHeader_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetOutputHTTPHeader(checkboxMonitorHTTPHeader.getState());
	}

	void checkboxUseFixSocketConnection_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetUseFixSocketConnection(checkboxUseFixSocketConnection.getState());
	}

	void checkboxUseCurrentVisuVariable_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetUseCurrentVisu(checkboxUseCurrentVisuVariable.getState());
	}

	void checkboxUseUrlConnection_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetUrlMonitoring(checkboxUseUrlConnection.getState());
	}

	void checkboxShowLostConnection_itemStateChanged(ItemEvent e)
	{
		m_onlineLayer.SetShowLostConnection(checkboxShowLostConnection.getState());
	}

	void checkboxAutoReloadForVisu_itemStateChanged(ItemEvent e)
	{
	}

	void checkboxCookieHandling_itemStateChanged(ItemEvent e)
	{
		// This option goes to the cookie manager of the RenvaZa instance, not to the online layer.
		// The checkbox is not read back from it, so it opens unchecked.
		RenvaZa.getInstance().GetCookieManager().SetMonitorCookies(checkboxCookieHandling.getState());
	}

	
	/**
	 * Releases the dialog's native resources. For a modal dialog this also lets the blocked
	 * setVisible call in the constructor return.
	 */
	void buttonClose_actionPerformed(ActionEvent e)
	{
		this.dispose();
	}

	/**
	 * Add a new line to the text list
	 * 
	 * @param st :  new line of text
	 */
	public void appendText(String st)
	{
		// The size check runs before the pause check, so the log is cleared once it is over 40000
		// characters even while logging is paused. For example, with 40001 characters shown and
		// logging paused, the area is emptied and the new line is dropped.
		if (textAreaLog.getText().length()>40000)
		{
			textAreaLog.setText("");
		}
		if (!m_bStopRecording)
		{
			// Rebuilds the whole text on every call, so each append costs time in proportion to
			// the log's length, which the 40000-character limit keeps bounded.
			textAreaLog.setText(textAreaLog.getText() + st + "\n");
		}
	}

}

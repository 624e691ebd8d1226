/*
 * Hands out a MyEditorPane whose backing widget depends on whether the Swing JEditorPane class
 * could be loaded when this class was first initialised. GetEditorPane returns one of two
 * variants. The first is a JEditorPane on a layout-free AWT Panel, kept stretched over that panel
 * by resize and show listeners. The second is a plain AWT TextField that shows raw text and
 * refuses URLs. Callers add getComponent() to their own container and drive either variant through
 * the same setters.
 */
package renvaza.util;

import java.awt.Component;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class EditorPaneWrapper
{
	/**
	 * Set once by the static initializer below and read by every GetEditorPane call; it stays
	 * false if the class lookup throws.
	 */
	private static boolean s_bJEditorPaneSupported = false;

	static
	{
		CheckSupportedEditorPane();
	}

	public static MyEditorPane GetEditorPane()
	{
		if(s_bJEditorPaneSupported)
			return (new EditorPaneWrapper()).new JEditorPaneImpl();
		else
			return (new EditorPaneWrapper()).new TextFieldEditorPaneImpl();
	}

	private static void CheckSupportedEditorPane()
	{
		try
		{
			Class.forName("javax.swing.JEditorPane");
			s_bJEditorPaneSupported = true;
		}
		catch(Exception ex)
		{
			System.out.println("JEditorPane not supported");
		}
	}

	private class JEditorPaneImpl implements MyEditorPane
	{
		private JEditorPane _pane = new JEditorPane();
		// no layout manager: the listener alone sizes the pane, which a layout would size back
		private Panel _panel = new Panel(null);

		public JEditorPaneImpl()
		{
			_panel.add(_pane);
			_pane.addComponentListener(new LocalComponentListener());
			_panel.addComponentListener(new LocalComponentListener());
			// an HTML page is read before setPage returns, not beside a pane already shown
			_pane.setEditorKitForContentType("text/html", new HTMLEditorKit()
			{
				public Document createDefaultDocument()
				{
					AbstractDocument doc = (AbstractDocument)super.createDefaultDocument();
					doc.setAsynchronousLoadPriority(-1);
					return doc;
				}
			});
		}
		public void setContent(String stType, String stContent)
		{
			// The content type is set first because it installs the matching editor kit and a
			// fresh document; setText then parses the string with that kit, so HTML markup is
			// rendered only once "text/html" is in place.
			_pane.setContentType(stType);
			_pane.setText(stContent);
			_pane.setOpaque(true);
		}

		public void setEditable(boolean bEditable)
		{
			_pane.setEditable(bEditable);
		}

		public void setPage(URL location) throws Exception
		{
			_pane.setPage(location);
		}

		public Component getComponent()
		{
			return _panel;
		}

		public void setText(String stText)
		{
			_pane.setText(stText);
		}

		/**
		 * One instance is registered on the pane and another on the panel, so either one changing
		 * size or becoming visible snaps the pane back to the panel's full area at its origin.
		 */
		private class LocalComponentListener implements ComponentListener
		{
			public void componentHidden(ComponentEvent e){}
			public void componentMoved(ComponentEvent e){}
			public void componentResized(ComponentEvent e)
			{
				_pane.setLocation(0,0);
				_pane.setSize(_panel.getSize());
			}
			public void componentShown(ComponentEvent e)
			{
				_pane.setLocation(0,0);
				_pane.setSize(_panel.getSize());
			}
		}
	}

	private class TextFieldEditorPaneImpl implements MyEditorPane
	{
		private TextField _tf = new TextField();
		/**
		 * The type is ignored and the string appears verbatim, markup included.
		 */
		public void setContent(String stType, String stContent)
		{
			_tf.setText(stContent);
		}

		public void setEditable(boolean bEditable)
		{
			_tf.setEditable(bEditable);
		}

		public void setPage(URL location) throws Exception
		{
			throw new Exception("URLs not supported");
		}

		public Component getComponent()
		{
			return _tf;
		}

		public void setText(String stText)
		{
			_tf.setText(stText);
		}
	}
	
}

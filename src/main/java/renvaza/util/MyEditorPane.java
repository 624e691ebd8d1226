package renvaza.util;

import java.awt.Component;
import java.net.URL;

/**
 * An HTML view: a JEditorPane where Swing is there, a plain text area otherwise.
 */
public interface MyEditorPane
{
	public void setContent(String stType, String stContent);

	public void setEditable(boolean bEditable);

	public void setPage(URL location) throws Exception;

	public Component getComponent();

	public void setText(String stText);
}

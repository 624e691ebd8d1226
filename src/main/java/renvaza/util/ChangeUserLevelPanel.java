/*
 * Shows a dialog where the operator picks a user level from 0 to 7 and types that level's
 * password. If the password matches, the online layer switches to that level. The constructor
 * places labels, a level Choice, a masked password field and OK/Cancel buttons at fixed points of
 * a 460 by 150 layout. The OK listener checks the selection and the typed text, and the Cancel
 * listener just closes the panel. drawPanelCanvas paints a title bar holding the given title.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvaza.RenvaZa;

public class ChangeUserLevelPanel extends BasicPanel
{
	protected Choice						cLevel;
	protected TextField					tfPasswort;
	
	protected int								nCurrentUserLevel;
	protected String[]					stCurrentUserLevelPasswords;
	protected String						m_stTitle;

	Color	m_cColorDialog = new Color(42, 70, 133);
	
	ChangeUserLevelActionListener		listener = new ChangeUserLevelActionListener();
	
	public ChangeUserLevelPanel(XYLayout	_xyLayout,
															RenvaZa		_renvaZa,
															int				_nType, 
															String		_stTitle,
															Integer		_nUserLevel,
															String[]	_stPasswords)
	{
		super(_xyLayout, _renvaZa, _nType);
		// The inner rectangle sits one pixel inside the outer one, and the outer 460 by 150 size
		// matches getDefaultDimension.
		setBordersForScaling(new Rectangle(1, 1, 458, 148), new Rectangle(0, 0, 460, 150));
	
		// _nUserLevel is unboxed here, so null throws NullPointerException; it also picks the
		// Choice entry below, which needs a value from 0 to 7.
		nCurrentUserLevel = _nUserLevel;
		stCurrentUserLevelPasswords = _stPasswords;
		m_stTitle = _stTitle;
		
		Label 	lLevel			= new Label("User Level :");
		Label		lPasswort		= new Label("Password :");
		cLevel			= new Choice();
		cLevel.addItem("Level 0");
		cLevel.addItem("Level 1");
		cLevel.addItem("Level 2");
		cLevel.addItem("Level 3");
		cLevel.addItem("Level 4");
		cLevel.addItem("Level 5");
		cLevel.addItem("Level 6");
		cLevel.addItem("Level 7");
		cLevel.select(nCurrentUserLevel);
		
		tfPasswort	= new TextField(40);
		tfPasswort.setEchoChar('*');
		tfPasswort.addMouseListener(new TextFieldKeypadInput("Password", true));

		Button bOK		= new Button("OK");
		Button bCancel		= new Button("Cancel");

		bOK.addActionListener(listener);
		bCancel.addActionListener(new ActionListener()
			{
				@Override
        public void actionPerformed(ActionEvent event) 
				{
					m_renvaZa.closePanel(m_nType, false, null);
				}
			}
		);
		
		add(lLevel,				getConstraint(10, 40, 100, 20));
		add(cLevel,				getConstraint(10, 65, 100, 20));
		add(lPasswort,		getConstraint(140, 40, 200, 20));
		add(tfPasswort,		getConstraint(140, 65, 200, 20));
		add(bOK, 					getConstraint(360, 40, 70, 22));
		add(bCancel, 			getConstraint(360, 70, 70, 22));
		addCanvas();

		if (currentScaleFactor() < 1.0)
		{
			validate();
			ScalingUtils.AssignDerivedFont(this);
		}
	}

	class ChangeUserLevelActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// The field is overwritten on every OK press, even when the password check then fails.
			nCurrentUserLevel = cLevel.getSelectedIndex();

			String 	stPasswortInput		= tfPasswort.getText();
			// The password array needs an entry for each selectable index, 0 to 7.
			String 	stPassword				= stCurrentUserLevelPasswords[nCurrentUserLevel];
			
			// Both sides are lower-cased, so the check ignores case: input "Abc" matches a stored
			// "aBC".
			if (stPasswortInput.toLowerCase().equals(stPassword.toLowerCase()) == true)
			{
				RenvaZa.getOnlineLayer().changeCurrentUserLevel(nCurrentUserLevel);
				
				// Close panel
				m_renvaZa.closePanel(m_nType, false, null);
			}
			else
			{
				m_renvaZa.openOKMessageBox("The password is not correct.");
			}
		}
	}

	protected void drawPanelCanvas(Graphics g)
	{
		g.setColor(m_cColorDialog);

		// The bar starts at scaled (3,2), is scaled 20 high and spans m_rRect width less scaled 6,
		// e.g. 454 wide for a width of 460 at scale 1; the title baseline at scaled (4,17) stays
		// inside it.
		Rectangle rScaledCoords = scaleRectangle(new Rectangle(3, 2, 6, 20));
		Rectangle r = new Rectangle(rScaledCoords.x, rScaledCoords.y, 
				m_rRect.width - rScaledCoords.width, rScaledCoords.height);
		g.fillRect(r.x, r.y, r.width, r.height);

		Rectangle rTemp = scaleRectangle(new Rectangle(4, 17, 0 ,0));
		g.setColor(Color.white);
		g.drawString(m_stTitle, rTemp.x, rTemp.y);
	}
	
	protected Dimension getDefaultDimension() {
		return new Dimension(460, 150);
	}
}

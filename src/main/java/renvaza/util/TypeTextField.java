/*
 * An AWT text field edits one variable's value in place: arrow keys, Enter, Escape and an optional
 * length cap are handled in processKeyIn, which keyPressed always calls and keyReleased calls
 * again for Enter and Escape. Enter, or a call to close(), checks the text with the VarLocation
 * and converts it to the form the online layer expects for its type code. It then asks the RenvaZa
 * parent to close the field and writes the result to the named variable. Escape only closes the
 * field.
 */
package renvaza.util;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renvaza.VarLocation;
import renvaza.RenvaZa;

public class TypeTextField
	extends TextField
	implements KeyListener
{

	private final int MIN_LEN = 8;
	
	private boolean enforceLen = false;
	/**
	 * Cap on text length when enforceLen is set; the constructor makes it at least the length of
	 * the initial text.
	 */
	private int enforceLength = 0;

	// variables for minimum and maximum values of text input
	private String stMin;
	private String stMax;
	
	// parent frame
	private RenvaZa wv;
	
	/*
	  name of the variable the input is written to
	*/
	private String variable;

	private VarLocation varLocation;
	
	// length of String in beginning of editing
	private int nLenStart = 0;
	/**
	 * Set by the constructor and cleared by the first key press or by the first trimming release;
	 * while it is set, keyReleased cuts the text back to nLenStart.
	 */
	private boolean bStart = false;
	
	public TypeTextField(String s,
						 int len,
						 boolean enforce,
						 RenvaZa w,
						 String stVariable,
						 String min,
						 String max,
						 VarLocation varLoc,
						 boolean bPasswordChars)
	{
		super(s, len);

		nLenStart = s.length();
		bStart = true;
		
		enforceLen = enforce;
		// Larger of the column count and the initial text length, so the starting text never
		// exceeds the cap: len 5 with "abcdefg" gives 7.
		enforceLength = len>s.length()?len:s.length();
		wv = w;
		variable = stVariable;
		stMin = min;
		stMax = max;
		varLocation = varLoc;

		// Masks input when the variable name starts with "currentpassword" in any letter case, or
		// when the caller asks for masking.
		if((stVariable.toLowerCase().startsWith("currentpassword")) || bPasswordChars)
		{
			setEchoChar('*');
		}
		
		// The field listens to its own key events, so all handling below runs on this component's
		// keys.
		this.addKeyListener(this);
	}

	synchronized public void setText(String s)
	{
		super.setText(s);
	}

	public void keyPressed(KeyEvent e)
	{
		if(bStart)
		{
			bStart = false;
		}
		processKeyIn(e);
		
	}

	public void keyReleased(KeyEvent e)
	{
		// Only acts if a release arrives while bStart is still set, that is before any key press
		// on this field; text beyond the starting length is then cut off and the caret is placed
		// at its end.
		if(bStart && getText().length() > nLenStart)
		{
			setText(getText().substring(0, nLenStart));
			setCaretPosition(nLenStart);
			bStart = false;
		}
		char key = e.getKeyChar();
		if(key == '\n' || key == KeyEvent.VK_ESCAPE)
		{
			processKeyIn(e);
		}
	}

	public void keyTyped(KeyEvent e)
	{
	}

	private void processKeyIn(KeyEvent e)
	{
		char key = e.getKeyChar();
		int len = this.getText().length();
		
		if(e.getKeyCode() == KeyEvent.VK_LEFT) // left arrow
		{
			int curPos = this.getCaretPosition();
			// Moves the caret one place left, never below 0, and consumes the event so the
			// component does not move it a second time.
			if(--curPos<0)
			{
				curPos = 0;
			}
			this.setCaretPosition(curPos);
			e.consume();
			return;
		}
		else if(e.getKeyCode() == KeyEvent.VK_RIGHT) // right arrow
		{
			int curPos = this.getCaretPosition();
			// Moves one place right; only a result above len+1 is pulled back to len.
			curPos++;
			if(curPos > len+1)
			{
				curPos = len;
			}
			this.setCaretPosition(curPos);
			e.consume();
			return;
		}
		else if(key == '\b') // back space
		{
			// Backspace returns before the length cap below, so deleting is never trimmed.
			return;
		}
		else if(key == KeyEvent.VK_ESCAPE) // escape
		{
			wv.closeTextField();
			return;			
		}
		
		else if(key == '\n' || key == KeyEvent.VK_ESCAPE)	// Return pressed
		{
			String st = this.getText();

			// validate the input against type and range
			if(!varLocation.checkTextInput(st, stMin, stMax, null, RenvaZa.getUseTimeFormat()))
			{
				// On a failed check the event is consumed and the field stays open with its text
				// unchanged.
				e.consume();
				return;
			}
			
			if(varLocation.getType() == 10)	// enum: extract index value
			{
				st = varLocation.getEnumIntValue(st);
			}
			else if(varLocation.getType() == 18)	// date
			{
				if(RenvaZa.getUseTimeFormat())
				{
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDateFormat(),varLocation.getType());
				}
				st = varLocation.getDateLongValue(st);
			}
			else if(varLocation.getType() == 19)	// time of day
			{
				if(RenvaZa.getUseTimeFormat())
				{
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(),varLocation.getType());
				}
				st = varLocation.getTimeOfDayLongValue(st);
			}
			else if(varLocation.getType() == 20)	// date and time
			{
				if(RenvaZa.getUseTimeFormat())
				{
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDTFormat(),varLocation.getType());
				}
				st = varLocation.getDateAndTimeLongValue(st);
			}
			else if(varLocation.getType() == 7)	// time
			{
				if(RenvaZa.getUseTimeFormat())
				{
					st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(),varLocation.getType());
				}
				st = varLocation.getTimeLongValue(st);
			}
			else if(varLocation.getType() == 0)	// bool
			{
				// Only the exact lowercase text "true" maps to 1; anything else, such as "True" or
				// "yes", is written as 0.
				if(st.equals("true"))
				{
					st = "1";
				}
				else
				{
					st = "0";
				}
			}
			
			// The field is closed before the write, and it is closed even when a conversion
			// returned null.
			wv.closeTextField();
			
			// only write back if the conversion produced a value
			if((st != null))
			{
				if(varLocation.getType() == 8)	// string
				{
					// String values pass through MakeCString, so IEC escapes the user typed become
					// real characters: "a$Nb" is written with a newline between a and b.
					RenvaZa.getOnlineLayer().writeValue(variable, UtilFunctions.MakeCString(st));
				}
				else
				{
					RenvaZa.getOnlineLayer().writeValue(variable, st);					
				}
			}
			
			return;
			
		}
		
		if(!enforceLen)
		{
			return;
		}

		// The cap only applies to printable keys once the text has reached enforceLength. A key
		// press arrives before its character is inserted, so cutting to enforceLength-1 leaves
		// room for it: with a cap of 8 and 8 characters present, the text is cut to 7 and the new
		// key makes it 8 again.
		if(len < enforceLength || key == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(key))
		{
			return;
		}
		int curPos = this.getCaretPosition();
		super.setText(this.getText().substring(0, enforceLength-1));
		this.setCaretPosition(curPos);
	}

	/**
	 * Same validation and write as Enter, but without an event to consume. If the check fails, the
	 * field stays open.
	 */
	public void close()
	{
		String st = this.getText();

		// validate the input against type and range
		if(!varLocation.checkTextInput(st, stMin, stMax, null, RenvaZa.getUseTimeFormat()))
		{
			return;
		}
		
		if(varLocation.getType() == 10)	// enum: extract index value
		{
			st = varLocation.getEnumIntValue(st);
		}
		else if(varLocation.getType() == 18)	// date
		{
			if(RenvaZa.getUseTimeFormat())
			{
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDateFormat(),varLocation.getType());
			}
			st = varLocation.getDateLongValue(st);
		}
		else if(varLocation.getType() == 19)	// time of day
		{
			if(RenvaZa.getUseTimeFormat())
			{
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(),varLocation.getType());
			}
			st = varLocation.getTimeOfDayLongValue(st);
		}
		else if(varLocation.getType() == 20)	// date and time
		{
			if(RenvaZa.getUseTimeFormat())
			{
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getDTFormat(),varLocation.getType());
			}
			st = varLocation.getDateAndTimeLongValue(st);
		}
		else if(varLocation.getType() == 7)	// time
		{
			if(RenvaZa.getUseTimeFormat())
			{
				st = DateTimeConverter.helpConvertFormattedDateTimeToIEC(st, RenvaZa.getTimeFormat(),varLocation.getType());
			}
			st = varLocation.getTimeLongValue(st);
		}
		else if(varLocation.getType() == 0)	// bool
		{
			if(st.equals("true"))
			{
				st = "1";
			}
			else
			{
				st = "0";
			}
		}
		
		// There is no event to consume here; the parent closes the field and the converted value
		// is written the same way as on Enter.
		wv.closeTextField();
		
		if((st != null))
		{
			if(varLocation.getType() == 8)	// string
			{
				RenvaZa.getOnlineLayer().writeValue(variable, UtilFunctions.MakeCString(st));
			}
			else
			{
				RenvaZa.getOnlineLayer().writeValue(variable, st);					
			}
		}
		
		return;
	}

	
	
}

package renvaza;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.BeforeClass;
import org.junit.Test;

/** The key binding of visu_ini.xml (F2: zoom to input) runs its action; a release runs the binding of its press. */
public class KeyBindingTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
	}

	private static void key(int nPressModifiers, int nReleaseModifiers) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			for (KeyListener kl : renvaZa.getKeyListeners())
			{
				kl.keyPressed(new KeyEvent(renvaZa, KeyEvent.KEY_PRESSED, 0, nPressModifiers, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
				kl.keyReleased(new KeyEvent(renvaZa, KeyEvent.KEY_RELEASED, 0, nReleaseModifiers, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	@Test
	public void keyRunsItsZoom() throws Exception
	{
		// ctrl F2 has no binding, also when ctrl is let go first
		key(InputEvent.CTRL_DOWN_MASK, 0);
		assertEquals("main", renvaZa.getVisualList().getName());
		// the release of F2 ends F2's press, also with ctrl pressed meanwhile
		key(0, InputEvent.CTRL_DOWN_MASK);
		assertEquals("input", renvaZa.getVisualList().getName());
	}
}

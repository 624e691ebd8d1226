package renvaza;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 17: the key binding of visu_ini.xml (F2: zoom to input) runs its action. */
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

	private static void key(int nModifiers) throws Exception
	{
		KeyEvent e = new KeyEvent(renvaZa, KeyEvent.KEY_PRESSED, 0, nModifiers, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED);
		EventQueue.invokeAndWait(() -> {
			for (KeyListener kl : renvaZa.getKeyListeners())
			{
				kl.keyPressed(e);
				kl.keyReleased(e);
			}
		});
	}

	@Test
	public void keyRunsItsZoom() throws Exception
	{
		key(InputEvent.CTRL_DOWN_MASK);
		assertEquals("main", renvaZa.getVisualList().getName());
		key(0);
		assertEquals("input", renvaZa.getVisualList().getName());
	}
}

/*
 * Drives the login-configuration dialog through PanelDriver against a login file stored either
 * plainly or encrypted, and checks that a user added in the dialog is written back. Each test
 * writes its file into s.dir() and deletes the other form, so only one exists; then addUser opens
 * the panel, exercises Add, Remove, Save and Close, and parses the saved file with
 * XMLLoginConfigParser. Both tests share one program started once in start(), so addUser must
 * close the dialog for the next test to open it again.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.PanelDriver;
import renvaza.RenvaZa;
import renvaza.StandIn;
import renvaza.parser.LoginConfigEncryption;
import renvaza.parser.XMLLoginConfigParser;

/** The login dialog against the stand-in's login file, plain and held encrypted. */
public class LoginConfigPanelTest
{
	/**
	 * One user whose fields come back from getTable in this order: admin, secret, main, 1, 0.
	 */
	private static final String LOGIN = "<login-config><user><username>admin</username><password>secret</password>"
	                                  + "<startvisu>main</startvisu><userid>1</userid><userlevel>0</userlevel></user></login-config>";

	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram();
	}

	/** Opens the dialog, checks the shown user, adds bob, closes and checks the file saved. */
	private void addUser(File fFile, boolean bEncrypted) throws Exception
	{
		Container panel = PanelDriver.open(renvaZa, BasicPanel.LOGIN_CONFIG);
		assertTrue(panel instanceof LoginConfigPanel && panel.isShowing());
		Vector<TextField> vFields = PanelDriver.find(panel, TextField.class);
		assertEquals("admin", vFields.get(0).getText());
		// Field 4 holds the start visu, as the later values array sets it to "main" at index 2 +
		// 2.
		assertEquals("main", vFields.get(4).getText());
		// Remove while the new entry is shown drops that entry, not the stored one
		PanelDriver.click(panel, "Add");
		PanelDriver.click(panel, "Remove");
		assertEquals("admin", vFields.get(0).getText());

		PanelDriver.click(panel, "Add");
		vFields.get(0).setText("bob");
		// Only the name is filled at this point, so Save is refused and the panel shows the error
		// label.
		PanelDriver.click(panel, "Save");
		assertTrue(PanelDriver.find(panel, Label.class).stream().anyMatch(l -> l.getText().equals("Each entry must have a correct value.")));
		// These go into fields 2 to 6 and come back as the saved row "pw", "main", "2", "1" after
		// the name.
		String[] values = { "pw", "pw", "main", "2", "1" };
		for (int i = 0; i < values.length; i++)
			vFields.get(i + 2).setText(values[i]);
		PanelDriver.click(panel, "Save");
		PanelDriver.click(panel, "Close");
		// Nothing is shown any more once Close has taken the dialog down.
		assertNull(PanelDriver.shown(renvaZa));

		byte[] bt = Files.readAllBytes(fFile.toPath());
		if (bEncrypted)
			bt = new LoginConfigEncryption((short)0).Decrypt(bt);
		XMLLoginConfigParser vp = new XMLLoginConfigParser();
		vp.parse(new StringReader(new String(bt, "ISO-8859-1")));
		Vector vTable = vp.getTable();
		// The added user is stored as the first row, ahead of the existing admin row.
		assertEquals(Arrays.asList("bob", "pw", "main", "2", "1"), vTable.elementAt(0));
		assertEquals(Arrays.asList("admin", "secret", "main", "1", "0"), vTable.elementAt(1));
	}

	@Test
	public void plainFile() throws Exception
	{
		File fPlain = new File(s.dir(), "webserver_login.xml");
		Files.write(fPlain.toPath(), LOGIN.getBytes("ISO-8859-1"));
		// Deleting the encrypted form makes the plain file the only one the program can load.
		new File(s.dir(), "webserver_login.xml.enc").delete();
		addUser(fPlain, false);
	}

	@Test
	public void encryptedFile() throws Exception
	{
		File fEnc = new File(s.dir(), "webserver_login.xml.enc");
		Files.write(fEnc.toPath(), new LoginConfigEncryption((short)0).Encrypt(LOGIN.getBytes("ISO-8859-1")));
		new File(s.dir(), "webserver_login.xml").delete();
		addUser(fEnc, true);
		// Saving an encrypted login file leaves no plain copy beside it.
		assertFalse(new File(s.dir(), "webserver_login.xml").exists());
	}
}

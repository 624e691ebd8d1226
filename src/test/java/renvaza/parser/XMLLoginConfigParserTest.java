/*
 * Builds a login-config tree with one user, dumps it as XML, and checks that XMLLoginConfigParser
 * reads it back as one table row holding the five values in tag order. It then checks that the
 * file encrypted by LoginConfigEncryption no longer parses as XML, and that decrypting with the
 * same index gives back the exact text.
 */
package renvaza.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.xml.sax.SAXParseException;

import renvaza.xmlout.XMLDataNode;
import renvaza.xmlout.XMLTagNode;

public class XMLLoginConfigParserTest
{
	/** The login file as LoginConfigPanel.saveLoginConfig writes it, read back plain and encrypted. */
	@Test
	public void readsWrittenTablePlainAndEncrypted() throws Exception
	{
		XMLTagNode loginconfig = new XMLTagNode("login-config");
		XMLTagNode user = new XMLTagNode("user");
		String[] tags = { "username", "password", "startvisu", "userid", "userlevel" };
		// The password holds &, < and >, so the dump must escape them and the parser unescape
		// them.
		String[] values = { "bob", "a&b<c>", "main", "7", "2" };
		for (int i = 0; i < tags.length; i++)
		{
			XMLTagNode tag = new XMLTagNode(tags[i]);
			tag.addNode(new XMLDataNode(values[i]));
			user.addNode(tag);
		}
		loginconfig.addNode(user);
		StringBuffer strB = new StringBuffer();
		loginconfig.dump(strB, 0);

		XMLLoginConfigParser vp = new XMLLoginConfigParser();
		vp.parse(new StringReader(strB.toString()));
		Vector vTable = vp.getTable();
		assertEquals(1, vTable.size());
		assertEquals(Arrays.asList(values), vTable.elementAt(0));

		// encrypted with one index, it is no XML; decrypted with the same index it is the file again
		byte[] bts = strB.toString().getBytes("ISO-8859-1");
		// ISO-8859-1 maps each character to one byte, so the decrypted bytes can be compared as
		// text.
		byte[] btEnc = new LoginConfigEncryption((short)200).Encrypt(bts);
		try
		{
			// Only a SAXParseException is expected; any other exception fails the test.
			new XMLLoginConfigParser().parse(new StringReader(new String(btEnc, "ISO-8859-1")));
			fail("encrypted file parsed as XML");
		}
		catch (SAXParseException ex)
		{
		}
		assertEquals(strB.toString(), new String(new LoginConfigEncryption((short)200).Decrypt(btEnc), "ISO-8859-1"));
	}
}

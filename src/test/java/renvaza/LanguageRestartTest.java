package renvaza;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.util.CookieManager;
import renvaza.visual.VisualElem;

/** A new start shows the language chosen last, kept in the cookie file. */
public class LanguageRestartTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// the cookie as the last run left it (see LanguageTest) after choosing english, behind
		// another cookie: a cookie string parts its entries by "; "
		File fCookie = new File(Files.createTempDirectory("renvaza-cookie").toFile(), "cookie");
		CookieManager cm = new CookieManager();
		cm.GetSettings().SetSavedLanguage("english");
		Files.write(fCookie.toPath(), ("a=b; " + cm.GetCookieDatabase()).getBytes("ISO-8859-1"));
		s = StandIn.start();
		renvaZa = s.startProgram("COOKIEFILE=" + fCookie);
	}

	@Test
	public void lastChosenLanguageShown() throws Exception
	{
		renvaZa.loadVisualisation("languages", null, null, renvaZa, false, "");
		assertEquals("Good day", ((VisualElem)renvaZa.getVisualList().getElements().elementAt(0)).getDisplayText());
	}
}

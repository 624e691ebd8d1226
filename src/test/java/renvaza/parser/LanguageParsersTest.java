/*
 * Feeds each language parser a short text in its format and checks the tables it builds. Each
 * language, lower-cased, maps to a Hashtable of lower-cased ids and their texts, and every
 * language found is added to the known-languages table passed in. TltParser reads a tab-separated
 * header row of languages, VisParser reads [language] sections of id=text lines, and
 * XMLDynamicTextParser stores texts in the VisualList under prefix, index and language.
 */
package renvaza.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

import renvaza.VisualList;

/** The three kinds of language files. */
public class LanguageParsersTest
{
	/**
	 * Returns null when the language is missing, so the asserts can check absent texts in one
	 * call.
	 */
	private static String text(Hashtable ht, String stLanguage, String stId)
	{
		Hashtable htTexts = (Hashtable)ht.get(stLanguage);
		return (htTexts == null) ? null : (String)htTexts.get(stId);
	}

	@Test
	public void tltTableByColumns() throws Exception
	{
		Hashtable htKnown = new Hashtable();
		// The first column of the header is the id column; the empty row is skipped, and "short"
		// has only a German text.
		TltParser p = new TltParser("id\tDeutsch\tEnglish\r\nOK\tGut\tFine\r\n\r\nshort\tNur deutsch\n", htKnown);
		p.parse();
		assertEquals(2, htKnown.size());
		assertEquals("english", htKnown.get("english"));
		assertEquals("Fine", text(p.getLanguageMap(), "english", "ok"));
		assertEquals("Nur deutsch", text(p.getLanguageMap(), "deutsch", "short"));
		assertNull(text(p.getLanguageMap(), "english", "short"));
	}

	@Test
	public void visSectionsFillTheGivenMap() throws Exception
	{
		Hashtable htKnown = new Hashtable();
		Hashtable htMap = new Hashtable();
		// The line before any section is dropped, "Sum=a=b" splits at the first '=', and [ENGLISH]
		// adds to the same language as [English].
		VisParser p = new VisParser("before=ignored\n[English]\nSum=a=b\n[deutsch]\nsum=Summe\n[ENGLISH]\nmore=More\n", htKnown, htMap);
		p.parse();
		assertEquals(htMap, p.getLanguageMap());
		assertEquals(2, htKnown.size());
		assertEquals("a=b", text(htMap, "english", "sum"));
		assertEquals("More", text(htMap, "english", "more"));
		assertEquals("Summe", text(htMap, "deutsch", "sum"));
		assertNull(text(htMap, "english", "before"));
	}

	@Test
	public void dynamicTextsByPrefixIndexLanguage() throws Exception
	{
		Hashtable htKnown = new Hashtable();
		VisualList list = new VisualList("v");
		new XMLDynamicTextParser(list, htKnown).parse(new StringReader(
			"<texts><text prefix=\"Motors\" index=\"2\" language=\"English\"> Hot </text>"
			+ "<text prefix=\"Motors\" index=\"2\" language=\"deutsch\">Heiss</text>"
			+ "<text prefix=\"valves\" index=\"0\" language=\"english\">Shut</text></texts>"));
		// The expected count counts "English" and "english" as one language.
		assertEquals(2, htKnown.size());
		// The prefix keeps its case, the index is a string key, and " Hot " is stored trimmed.
		Hashtable htIndex = (Hashtable)((Hashtable)list.getPrefixHashtables().get("Motors")).get("2");
		assertEquals("Hot", htIndex.get("english"));
		assertEquals("Heiss", htIndex.get("deutsch"));
		assertEquals("Shut", ((Hashtable)((Hashtable)list.getPrefixHashtables().get("valves")).get("0")).get("english"));
	}
}

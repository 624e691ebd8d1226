/*
 * Parses and builds a cookie string that carries application settings under the name
 * RenvaZaSettings. ReadCookieDatabase splits the cookie on semicolons and takes the quoted,
 * comma-separated key=value list. It applies a saved language to the Settings object and the
 * online layer, and keeps every other pair as-is in _stSavedSettings. GetCookieDatabase writes the
 * language back first, masked, followed by the kept pairs. A modified flag and an initialize flag
 * let callers tell whether settings changed and whether a cookie has been read yet.
 */
package renvaza.util;

import java.util.StringTokenizer;

import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;

public class CookieManager
{
	private boolean												_bModified;
	/**
	 * Cleared by the first ReadCookieDatabase call, even one given a null or empty cookie.
	 */
	private boolean												_bToInitialize = true;
	private Settings											_settings = new Settings(this);
	private boolean					_bMonitorCookies = false;
	
	private String													_stSavedSettings = "";
	
	public CookieManager()
	{
	}
	
	public void Modified()
	{
		_bModified = true;
	}
	
	public void ReadCookieDatabase(String stCookie)
	{
		if (_bMonitorCookies == true)
			RenvaZa.getOnlineLayer().configAppendText("ReadCookieDatabase: " + stCookie);

		_bToInitialize = false;
		
		if (stCookie == null
				||
				stCookie.length() == 0)
			return;

		StringTokenizer strTok = new StringTokenizer(stCookie, ";");
		
		while (strTok.hasMoreElements() == true)
		{
			String stToken = strTok.nextToken().trim();
			
			if (stToken.startsWith("RenvaZaSettings=") == false)
				continue;
			
			int iEqual = stToken.indexOf("=");
			if (iEqual == stToken.length())
				continue;
			
			String stValues = stToken.substring(iEqual + 1).trim();
			if (stValues.startsWith("\""))
				stValues = stValues.substring(1);
			if (stValues.endsWith("\""))
				stValues = stValues.substring(0, stValues.length() - 1);
			
			StringTokenizer strTokInner = new StringTokenizer(stValues, ",");
			// Reset for each RenvaZaSettings token, so when there are several such tokens only the
			// pairs of the last one are kept.
			_stSavedSettings = "";
			while (strTokInner.hasMoreElements() == true)
			{
				String stWholeSetting = strTokInner.nextToken();
				StringTokenizer strTokPair = new StringTokenizer(stWholeSetting, "=");
				// StringTokenizer drops empty tokens, so "x=" (one token) and "a=b=c" (three) are
				// skipped; masking turns '=' inside values into &equals; so they survive this
				// split.
				if (strTokPair.countTokens() != 2)
					continue;
				String stKey = Unmask(strTokPair.nextToken()).trim().toLowerCase();
				String stValue = Unmask(strTokPair.nextToken()).trim().toLowerCase();
			
				if (_bMonitorCookies == true)
					RenvaZa.getOnlineLayer().configAppendText("Setting: " + stKey + "\n" + "Value: " + stValue);
				
				// Key and value are already lower-cased, so the language is stored and applied in
				// lower case, e.g. "EN" becomes "en".
				if (stKey.equalsIgnoreCase("savelanguage"))
				{
					System.out.println("savelanguage = " + stValue);
					_settings.SetSavedLanguage(stValue);
					OnlineLayer.setCurrentLanguage(stValue);
				}
				else
				{
					// Kept pairs stay masked and in their original case, so GetCookieDatabase can
					// append them unchanged, each with a trailing comma.
					_stSavedSettings += stWholeSetting + ",";
				}
			}
		}
	}
	
	public String GetCookieDatabase()
	{
		System.out.println("GetCookieDatabase");
		StringBuffer sb = new StringBuffer();
		
		sb.append("RenvaZaSettings=\"");
		
		if (_settings.GetSavedLanguage() != null)
			sb.append("savelanguage=" + Mask(_settings.GetSavedLanguage()) + ",");
		
		sb.append(_stSavedSettings);

		sb.append("\"");
		
		if (_bMonitorCookies == true)
			RenvaZa.getOnlineLayer().configAppendText("GetCookieDatabase: Result" + sb.toString());
		
		return sb.toString();
	}
	
	public void ResetModified()
	{
		_bModified = false;
	}
	
	public boolean IsModified()
	{
		return _bModified;
	}
	
	public boolean IsToInitialize()
	{
		return _bToInitialize;
	}
	
	public Settings GetSettings()
	{
		return _settings;
	}
	
	public void SetMonitorCookies(boolean bValue)
	{
		_bMonitorCookies = bValue;
	}

	private static String Mask(String st)
	{
		// '&' is doubled first so the escapes added next are not themselves doubled; e.g. "a;b"
		// becomes "a&semicolon;b".
		String stRet = UtilFunctions.replaceString(st, "&", "&&");
		stRet = UtilFunctions.replaceString(stRet, ";", "&semicolon;");
		stRet = UtilFunctions.replaceString(stRet, "\"", "&quote;");
		stRet = UtilFunctions.replaceString(stRet, "=", "&equals;");
		stRet =  UtilFunctions.replaceString(stRet, ",", "&comma;");

		return stRet;
	}
	
	private static String Unmask(String st)
	{
		String stRet = UtilFunctions.replaceString(st, "&comma;", ",");
		stRet =  UtilFunctions.replaceString(stRet, "&equals;", "=");
		stRet =  UtilFunctions.replaceString(stRet, "&quote;", "\"");
		stRet =  UtilFunctions.replaceString(stRet, "&semicolon;", ";");
		// '&&' is collapsed last, after the named escapes are resolved, reversing the order used
		// by Mask.
		stRet =  UtilFunctions.replaceString(stRet, "&&", "&");

		return stRet;
	}
}

/*
 * STAND-IN: this is a small stand-in for the PLC's web server, written for trying and testing
 * RenvaZa. It is not the real server and does only what the program needs of it.
 *
 * Run with the JDK alone:  java stubs/PlcWebServer.java <folder> <port>
 * It binds 127.0.0.1 only and
 *  - GET:  serves the files of <folder> (200 with Content-Length, the Content-Type of the file
 *          name and "Server: PlcWebServer/<file date in ms>", 404 otherwise);
 *  - POST /opc: answers OPC XML-DA Read and Write SOAP requests from a variable table that it loads
 *          at start from <folder>/plc_vars.txt (lines "name;xsdtype;value", '#' comments);
 *  - POST /: answers the program's plain-text requests "|<type>|..." (see answerPlainRequest).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlcWebServer
{
	/** Separator the program reads as a '|' inside a value of a pipe answer */
	private static final String RESPONSE_SEPARATOR = "\u00a7\u00a7RS\u00a7\u00a7";

	/** One PLC variable: name as declared, xsd type, value as text */
	private static class Var
	{
		String m_stName;
		String m_stType;
		String m_stValue;
	}

	private final File m_fFolder;
	/** lower-case name to Var */
	private final Map<String, Var> m_mVars = new LinkedHashMap<>();
	private int m_nNextClientId = 1;
	/** Client id holding the write access, -1 if none */
	private int m_nWriteAccessClientId = -1;

	public PlcWebServer(File fFolder) throws IOException
	{
		m_fFolder = fFolder;
		File fVars = new File(fFolder, "plc_vars.txt");
		if (fVars.isFile())
		{
			for (String stLine : Files.readAllLines(fVars.toPath(), StandardCharsets.ISO_8859_1))
			{
				if (stLine.trim().length() == 0 || stLine.trim().startsWith("#"))
					continue;
				String[] ast = stLine.split(";", 3);
				Var var = new Var();
				var.m_stName = ast[0].trim();
				var.m_stType = ast.length > 1 ? ast[1].trim() : "string";
				var.m_stValue = ast.length > 2 ? ast[2] : "";
				m_mVars.put(var.m_stName.toLowerCase(), var);
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: java stubs/PlcWebServer.java <folder> <port>");
			System.exit(1);
		}
		PlcWebServer srv = new PlcWebServer(new File(args[0]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 50);
		server.createContext("/", srv::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("PlcWebServer (stand-in) serving " + args[0] + " on http://127.0.0.1:" + args[1] + "/");
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String stPath = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET"))
				serveFile(ex, stPath);
			else if (ex.getRequestMethod().equals("POST"))
			{
				byte[] btBody = ex.getRequestBody().readAllBytes();
				String stAnswer = null;
				if (stPath.equals("/opc"))
					stAnswer = answerSoap(btBody);
				else if (stPath.equals("/"))
					stAnswer = answerPlainRequest(new String(btBody, StandardCharsets.ISO_8859_1));
				if (stAnswer == null)
					send(ex, 400, "text/plain", "Bad Request");
				else
					send(ex, 200, stPath.equals("/opc") ? "text/xml; charset=ISO-8859-1" : "text/plain", stAnswer);
			}
			else
				send(ex, 405, "text/plain", "Method Not Allowed");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", "Internal Server Error");
		}
		finally
		{
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String stPath) throws IOException
	{
		File f = new File(m_fFolder, stPath);
		File fEnc = new File(m_fFolder, stPath + ".enc");
		if (!f.isFile() && fEnc.isFile())
		{
			// a file held encrypted is served encrypted with the "?index=" of the request
			String stQuery = ex.getRequestURI().getQuery();
			int nIndex = (stQuery != null && stQuery.startsWith("index=")) ? Integer.parseInt(stQuery.substring(6)) : 0;
			byte[] bt = encrypt(encrypt(Files.readAllBytes(fEnc.toPath()), 0), nIndex);
			ex.getResponseHeaders().set("Server", "PlcWebServer/" + fEnc.lastModified());
			ex.sendResponseHeaders(200, bt.length);
			ex.getResponseBody().write(bt);
			return;
		}
		if (!f.isFile() || !f.getCanonicalPath().startsWith(m_fFolder.getCanonicalPath() + File.separator))
		{
			send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
			return;
		}
		byte[] bt = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Server", "PlcWebServer/" + f.lastModified());
		ex.getResponseHeaders().set("Content-Type", Objects.toString(Files.probeContentType(f.toPath()), "application/octet-stream"));
		ex.sendResponseHeaders(200, bt.length);
		ex.getResponseBody().write(bt);
	}

	private static void send(HttpExchange ex, int nCode, String stType, String stText) throws IOException
	{
		byte[] bt = stText.getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Server", "PlcWebServer");
		ex.getResponseHeaders().set("Content-Type", stType);
		ex.sendResponseHeaders(nCode, bt.length == 0 ? -1 : bt.length);
		ex.getResponseBody().write(bt);
	}

	// ---------------------------------------------------------------- variable table

	/** The variable of an item name: the name itself or the part after the PLC prefix "PLC.". */
	private Var findVar(String stItem)
	{
		Var var = m_mVars.get(stItem.toLowerCase());
		if (var == null && stItem.indexOf('.') >= 0)
			var = m_mVars.get(stItem.substring(stItem.indexOf('.') + 1).toLowerCase());
		return var;
	}

	/** @return the value converted to the xsd type, null if it does not fit */
	static String convert(String stType, String stValue)
	{
		String st = stValue.trim();
		try
		{
			switch (stType)
			{
				case "boolean":
					if (st.equalsIgnoreCase("true") || st.equals("1"))
						return "true";
					if (st.equalsIgnoreCase("false") || st.equals("0"))
						return "false";
					return null;
				case "byte":          return inRange(st, -128L, 127L);
				case "short":         return inRange(st, -32768L, 32767L);
				case "int":           return inRange(st, Integer.MIN_VALUE, Integer.MAX_VALUE);
				case "long":          return inRange(st, Long.MIN_VALUE, Long.MAX_VALUE);
				case "unsignedByte":  return inRange(st, 0L, 255L);
				case "unsignedShort": return inRange(st, 0L, 65535L);
				case "unsignedInt":   return inRange(st, 0L, 4294967295L);
				case "unsignedLong":  return inRange(st, 0L, Long.MAX_VALUE);
				case "float":
				case "double":
					Double.parseDouble(st);
					return st;
				default:
					return stValue;
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static String inRange(String st, long lMin, long lMax)
	{
		long l = Long.parseLong(st);
		return (l < lMin || l > lMax) ? null : Long.toString(l);
	}

	/** Writes a value; @return null if done, else the OPC error name */
	private synchronized String writeVar(String stItem, String stValue)
	{
		Var var = findVar(stItem);
		if (var == null)
			return "E_UNKNOWNITEMNAME";
		String st = convert(var.m_stType, stValue);
		if (st == null)
			return "E_BADTYPE";
		var.m_stValue = st;
		return null;
	}

	private synchronized Var readVar(String stItem)
	{
		Var var = findVar(stItem);
		if (var == null)
			return null;
		Var copy = new Var();
		copy.m_stName = var.m_stName;
		copy.m_stType = var.m_stType;
		copy.m_stValue = var.m_stValue;
		return copy;
	}

	// ---------------------------------------------------------------- OPC XML-DA

	/** Escapes text for XML with numeric references only (the program decodes only those). */
	static String escapeXml(String st)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : st.toCharArray())
		{
			if (c == '&' || c == '<' || c == '>' || c == '"' || c > 255)
				sb.append("&#").append((int)c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private String answerSoap(byte[] btBody)
	{
		Document doc;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(btBody));
		}
		catch (Exception e)
		{
			return soapEnvelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escapeXml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
		}
		boolean bWrite = false;
		Vector<Element> vItems = new Vector<>();
		NodeList nl = doc.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element el = (Element)nl.item(i);
			String stLocal = el.getTagName().substring(el.getTagName().indexOf(':') + 1);
			if (stLocal.equals("Write"))
				bWrite = true;
			else if (stLocal.equals("Items"))
				vItems.add(el);
		}
		StringBuilder sbKnown = new StringBuilder();
		StringBuilder sbErrors = new StringBuilder();
		for (Element el : vItems)
		{
			String stItem = el.getAttribute("ItemName");
			String stError = null;
			if (bWrite)
			{
				// the program doubles every '|' of a value written
				stError = writeVar(stItem, el.getTextContent().replace("||", "|"));
			}
			else
			{
				Var var = readVar(stItem);
				if (var == null)
					stError = "E_UNKNOWNITEMNAME";
				else
					sbKnown.append("<ns1:Items ItemPath=\"\" ItemName=\"" + escapeXml(stItem) + "\" ClientItemHandle=\"\"><ns1:Value xsi:type=\"xsd:"
					               + var.m_stType + "\">" + escapeXml(var.m_stValue) + "</ns1:Value><ns1:Quality QualityField=\"good\" /></ns1:Items>");
			}
			// errors come after all values, so that the program's search for an item's value
			// never runs into the next item
			if (stError != null)
				sbErrors.append("<ns1:Items ResultID=\"" + stError + "\" ItemPath=\"\" ItemName=\"" + escapeXml(stItem) + "\" ClientItemHandle=\"\" />");
		}
		String stKind = bWrite ? "Write" : "Read";
		return soapEnvelope("<ns1:" + stKind + "Response xmlns:ns1=\"http://opcfoundation.org/webservices/XMLDA/1.0/\"><ns1:" + stKind
		                    + "Result ServerState=\"running\" /><ns1:RItemList>" + sbKnown + sbErrors + "</ns1:RItemList></ns1:" + stKind + "Response>");
	}

	private static String soapEnvelope(String stBody)
	{
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
		       + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
		       + stBody + "</soap:Body></soap:Envelope>";
	}

	// ---------------------------------------------------------------- plain-text requests

	/**
	 * Answers a plain request "|type|field|field|...|" of the program.
	 * @return the answer, null for an unknown request
	 */
	String answerPlainRequest(String stRequest)
	{
		Vector<String> vFields = splitFields(stRequest.trim(), stRequest.startsWith("|c|"));
		if (vFields.size() == 0)
			return null;
		switch (vFields.get(0))
		{
			case "4":
				return answerReloadCheck(vFields);
			case "a":
				return answerReadStatus(vFields);
			case "b":
				return answerReadClientId(vFields);
			case "c":
				return answerWriteClientId(vFields);
			case "d":
				return answerWriteAccess(vFields);
			case "2":
				return answerReceiptFiles();
			case "3":
				return saveFile(vFields.get(1), stRequest.substring(stRequest.indexOf('|', 3) + 1).getBytes(StandardCharsets.ISO_8859_1));
			case "11":
				// "|11|name|length|base64|index|": the file encrypted by the program with index
				return saveFile(vFields.get(1) + ".enc", encrypt(encrypt(Base64.getDecoder().decode(vFields.get(3)), parseId(vFields, 4)), 0));
			default:
				return null;
		}
	}

	/**
	 * Splits "|a|b|c|" into a, b, c: a '|' ends a field. With bValues (a write "|c|id|name|value|
	 * name|value|...|") a "||" inside a value is a '|', as the program doubles them.
	 */
	static Vector<String> splitFields(String st, boolean bValues)
	{
		Vector<String> v = new Vector<>();
		int i = st.startsWith("|") ? 1 : 0;
		StringBuilder sb = new StringBuilder();
		while (i < st.length())
		{
			char c = st.charAt(i);
			boolean bValue = bValues && v.size() >= 3 && v.size() % 2 == 1;
			if (c == '|' && bValue && i + 1 < st.length() && st.charAt(i + 1) == '|')
			{
				sb.append('|');
				i += 2;
			}
			else if (c == '|')
			{
				v.add(sb.toString());
				sb.setLength(0);
				i++;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		if (sb.length() > 0)
			v.add(sb.toString());
		return v;
	}

	/** List receipt files "|2|": answers the names of the folder's .wtc files, each followed by '|'. */
	private String answerReceiptFiles()
	{
		StringBuilder sb = new StringBuilder();
		String[] ast = m_fFolder.list((d, stName) -> stName.endsWith(".wtc"));
		Arrays.sort(ast);
		for (String stName : ast)
			sb.append(stName).append('|');
		return sb.toString();
	}

	/** Save file "|3|name|content": stores the file; answers nothing (null if it can't be written). */
	private synchronized String saveFile(String stName, byte[] bt)
	{
		try
		{
			Files.write(new File(m_fFolder, stName).toPath(), bt);
			return "";
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The program's login file encryption (LoginConfigEncryption), duplicated: each byte XOR a key
	 * of index and position, so it also decrypts. A login file held encrypted is "name.enc",
	 * encrypted with index 0.
	 */
	static byte[] encrypt(byte[] bt, int nIndex)
	{
		byte[] btOut = new byte[bt.length];
		for (int i = 0; i < bt.length; i++)
			btOut[i] = (byte)(bt[i] ^ ((nIndex + 1) * 29 + i * 13 + 0x5A));
		return btOut;
	}

	/** A field value for a pipe answer. */
	private static String pipeValue(String st)
	{
		return st.replace("|", RESPONSE_SEPARATOR);
	}

	private static int parseId(Vector<String> vFields, int nIndex)
	{
		try
		{
			return Integer.parseInt(vFields.get(nIndex).trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Reload check "|4|shown visu file|date|file|date|...|": if any listed file (or its zipped
	 * "name_ext.zip") has a date other than the one listed, the answer is
	 * {@code <file name="shown visu file"></file>} and a line feed, else empty.
	 */
	private String answerReloadCheck(Vector<String> vFields)
	{
		for (int i = 1; i + 1 < vFields.size(); i += 2)
		{
			File f = new File(m_fFolder, vFields.get(i));
			File fZip = new File(m_fFolder, vFields.get(i).replace('.', '_') + ".zip");
			boolean bSame = (f.isFile() && vFields.get(i + 1).equals("" + f.lastModified()))
			                || (fZip.isFile() && vFields.get(i + 1).equals("" + fZip.lastModified()))
			                || (!f.isFile() && !fZip.isFile());
			if (!bSame)
				return "<file name=\"" + vFields.get(1) + "\"></file>\n";
		}
		return "";
	}

	/** Read status "|a|client id|": answers "|client id holding the write access|" (-1: none). */
	private synchronized String answerReadStatus(Vector<String> vFields)
	{
		return "|" + m_nWriteAccessClientId + "|";
	}

	/**
	 * Write access "|d|type|client id|": a client id below 0 gets a new one; type 1 takes the write
	 * access, 0 gives it back. Answers "|client id|".
	 */
	private synchronized String answerWriteAccess(Vector<String> vFields)
	{
		int nType = parseId(vFields, 1);
		int nClientId = parseId(vFields, 2);
		if (nClientId < 0)
			nClientId = m_nNextClientId++;
		else if (nClientId >= m_nNextClientId)
			m_nNextClientId = nClientId + 1;
		if (nType == 1)
			m_nWriteAccessClientId = nClientId;
		else if (nType == 0 && m_nWriteAccessClientId == nClientId)
			m_nWriteAccessClientId = -1;
		return "|" + nClientId + "|";
	}

	/** Read "|b|client id|name|name|...|": answers "|value|value|...|" (empty for an unknown name). */
	private String answerReadClientId(Vector<String> vFields)
	{
		StringBuilder sb = new StringBuilder("|");
		for (int i = 2; i < vFields.size(); i++)
		{
			Var var = readVar(vFields.get(i));
			sb.append(var == null ? "" : pipeValue(var.m_stValue)).append('|');
		}
		return sb.toString();
	}

	/**
	 * Write "|c|client id|name|value|name|value|...|": done only if no other client holds the
	 * write access. Answers "|result|result|...|", 0 or the error name for each variable.
	 */
	private String answerWriteClientId(Vector<String> vFields)
	{
		int nClientId = parseId(vFields, 1);
		boolean bAllowed;
		synchronized (this)
		{
			bAllowed = m_nWriteAccessClientId < 0 || m_nWriteAccessClientId == nClientId;
		}
		StringBuilder sb = new StringBuilder("|");
		for (int i = 2; i < vFields.size(); i += 2)
		{
			String stError = !bAllowed ? "E_NOWRITEACCESS"
			               : writeVar(vFields.get(i), i + 1 < vFields.size() ? vFields.get(i + 1) : "");
			sb.append(stError == null ? "0" : stError).append('|');
		}
		return sb.toString();
	}
}

package renvaza;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test helper: runs the PLC web server stand-in of stubs/ on a copy of stubs/www, talks to it as
 * another OPC client and starts the program against it.
 */
public class StandIn
{
	private Process m_process;
	private int     m_nPort;
	private File    m_fDir;

	/** Starts the stand-in on a fresh copy of stubs/www and a free port. */
	public static StandIn start() throws Exception
	{
		StandIn s = new StandIn();
		Path dir = Files.createTempDirectory("renvaza-www");
		Path src = new File("stubs/www").toPath();
		try (Stream<Path> paths = Files.walk(src))
		{
			for (Path p : (Iterable<Path>)paths::iterator)
			{
				Path t = dir.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		s.m_fDir = dir.toFile();
		try (ServerSocket ss = new ServerSocket(0))
		{
			s.m_nPort = ss.getLocalPort();
		}
		s.startProcess();
		// the stand-in ends with the test's JVM
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		return s;
	}

	private void startProcess() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		m_process = new ProcessBuilder(java, "stubs/PlcWebServer.java", m_fDir.getPath(), "" + m_nPort)
			.redirectErrorStream(true).redirectOutput(new File(m_fDir, "server.log")).start();
		if (!waitFor(() -> ping(), 30000))
			throw new IllegalStateException("stand-in did not start");
	}

	private boolean ping()
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection)new URL(url() + "visu_ini.xml").openConnection();
			con.getResponseCode();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public String url()
	{
		return "http://127.0.0.1:" + m_nPort + "/";
	}

	public File dir()
	{
		return m_fDir;
	}

	public void stop()
	{
		if (m_process != null)
		{
			m_process.destroy();
			try
			{
				m_process.waitFor();
			}
			catch (InterruptedException ex)
			{
			}
		}
		m_process = null;
	}

	/** Stops or continues the stand-in's process: requests wait for its answer meanwhile. */
	public void pause(boolean bPause) throws Exception
	{
		new ProcessBuilder("kill", bPause ? "-STOP" : "-CONT", "" + m_process.pid()).start().waitFor();
	}

	/** Starts the stand-in again on the same port and folder. */
	public void restart() throws Exception
	{
		stop();
		startProcess();
	}

	/** Posts a SOAP body to the OPC URL and returns the answer. */
	public String soap(String stBody, String stMethod) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection)new URL(url() + "opc").openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml;charset=ISO-8859-1");
		con.setRequestProperty("SOAPAction", "http://opcfoundation.org/webservices/XMLDA/1.0/" + stMethod);
		try (OutputStream out = con.getOutputStream())
		{
			out.write(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
			           + stBody + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.ISO_8859_1));
		}
		try (InputStream in = con.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** The stand-in's value of a variable, read as another client; null if unknown. */
	public String read(String stVar) throws Exception
	{
		String st = soap("<Read xmlns=\"http://opcfoundation.org/webservices/XMLDA/1.0/\"><ItemList><Items ItemPath=\"\" ItemName=\"PLC." + stVar + "\" /></ItemList></Read>", "Read");
		int nStart = st.indexOf("ns1:Value");
		if (nStart < 0)
			return null;
		nStart = st.indexOf("\">", nStart) + 2;
		return st.substring(nStart, st.indexOf("</ns1:Value>", nStart));
	}

	/** Waits up to 3 s until the stand-in holds stValue for stVar. */
	public boolean holds(String stVar, String stValue)
	{
		return waitFor(() -> {
			try
			{
				return stValue.equals(read(stVar));
			}
			catch (Exception ex)
			{
				return false;
			}
		}, 3000);
	}

	/** Writes a variable as another client. */
	public void write(String stVar, String stValue) throws Exception
	{
		soap("<Write xmlns=\"http://opcfoundation.org/webservices/XMLDA/1.0/\"><ItemList><Items ItemPath=\"\" ItemName=\"PLC." + stVar + "\"><Value xsi:type=\"xsd:string\">" + stValue + "</Value></Items></ItemList></Write>", "Write");
	}

	/** Reads a file of the stand-in's folder. */
	public String file(String stName) throws Exception
	{
		return new String(Files.readAllBytes(new File(m_fDir, stName).toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Starts the program as main does, against this stand-in, and waits until the start visu is
	 * shown and monitored.
	 */
	public RenvaZa startProgram(String... params) throws Exception
	{
		String[] args = new String[params.length + 2];
		args[0] = url();
		// the cookie stays in the test's folder unless the test names another file
		args[1] = "COOKIEFILE=" + new File(m_fDir, "cookie");
		System.arraycopy(params, 0, args, 2, params.length);
		RenvaZa.main(args);
		RenvaZa renvaZa = RenvaZa.getInstance();
		if (!waitFor(() -> renvaZa.getVisualList() != null && RenvaZa.getOnlineLayer().isFirstTimeMonitored(), 20000))
			throw new IllegalStateException("start visu not shown");
		return renvaZa;
	}

	public static boolean waitFor(BooleanSupplier cond, long ms)
	{
		long lEnd = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < lEnd)
		{
			if (cond.getAsBoolean())
				return true;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ex)
			{
				return false;
			}
		}
		return cond.getAsBoolean();
	}
}

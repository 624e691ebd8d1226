package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import renvaza.communication.OnlineLayer;
import renvaza.util.TypeTextField;
import renvaza.visual.VisualElem;

/**
 * The online protocol against the stand-in: auto reload, write-access lock with read status,
 * lost connection. The lost connection runs last, as it stops the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineProtocolTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void start() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram("UPDATETIME=200", "AUTORELOAD=true", "USEWRITEACCESSLOCK=true", "READSTATUSINTERVAL=500");
	}

	private static String shownText(int nElem)
	{
		return ((VisualElem)renvaZa.getVisualList().getElements().elementAt(nElem)).getDisplayText();
	}

	/** Posts a plain request to the stand-in as another client. */
	private static String post(String stRequest) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection)new URL(s.url()).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream())
		{
			out.write(stRequest.getBytes(StandardCharsets.ISO_8859_1));
		}
		try (InputStream in = con.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	public void a_writeAccessLockAndReadStatus() throws Exception
	{
		OnlineLayer ol = RenvaZa.getOnlineLayer();
		// the read status asks for the write access, which assigns the client id
		assertTrue(StandIn.waitFor(() -> !ol.getVarLocation("CurrentClientID").getValue().equals("-1"), 5000));
		String stClientId = ol.getVarLocation("CurrentClientID").getValue();
		assertEquals("|" + stClientId + "|", post("|a|-1|"));

		// monitoring with the client id
		s.write("counter", "42");
		assertTrue(StandIn.waitFor(() -> shownText(0).equals("Counter: 42"), 3000));

		// the pipe answer carries no type: Setpoint's input (min 0, max 100) still refuses 150
		assertEquals(VarLocation.TYPE_UNKNOWN, ol.getVarLocation("setpoint").getType());
		TypeTextField tf = PanelDriver.type(renvaZa, 110, "150");
		assertEquals("50", s.read("setpoint"));
		PanelDriver.enter(tf, "75");
		assertEquals("75", s.read("setpoint"));

		// writing with the client id, as the input actions do
		ol.writeValue("setpoint", "77");
		assertEquals("77", s.read("setpoint"));
		ol.writeValue("CurrentUsername", "x|y");
		assertEquals("x|y", s.read("CurrentUsername"));

		// another client takes the write access: the program's writes are refused, reads go on
		post("|d|1|-1|");
		ol.writeValue("setpoint", "12");
		assertEquals("77", s.read("setpoint"));
		s.write("counter", "43");
		assertTrue(StandIn.waitFor(() -> shownText(0).equals("Counter: 43"), 3000));
	}

	@Test
	public void b_autoReloadOfShownVisu() throws Exception
	{
		File f = new File(s.dir(), "main.xml");
		Files.writeString(f.toPath(), s.file("main.xml").replace("Counter: %d", "Count now: %d"), StandardCharsets.ISO_8859_1);
		assertTrue(StandIn.waitFor(() -> shownText(0).startsWith("Count now: "), 8000));
		assertEquals("main", renvaZa.getVisualList().getName());
	}

	@Test
	public void c_lostConnection() throws Exception
	{
		OnlineLayer ol = RenvaZa.getOnlineLayer();
		s.stop();
		// error_ini.xml's status text for 2000
		assertTrue(StandIn.waitFor(() -> ol.getLostConnection() && renvaZa.m_lStatus.getText().equals("Lost connection to the PLC."), 20000));
		s.restart();
		assertTrue(StandIn.waitFor(() -> !ol.getLostConnection() && renvaZa.m_lStatus.getText().equals(""), 10000));
	}
}

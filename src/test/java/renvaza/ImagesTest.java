package renvaza;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HexFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/** A BMP with a transparent colour, a GIF, and with compressed files a zipped visu and bitmap. */
public class ImagesTest
{
	private static StandIn s;
	private static RenvaZa renvaZa;

	@BeforeClass
	public static void setUp() throws Exception
	{
		s = StandIn.start();
		renvaZa = s.startProgram("COMPRESSEDFILES=true");
	}

	/** Paints the shown visu, which loads its bitmaps, and again once they are loaded. */
	private static BufferedImage paint(String... astBitmaps) throws Exception
	{
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// on the event thread, as the window paints: the bitmap decoder is not for two threads
		EventQueue.invokeAndWait(() -> renvaZa.paintVisu(g, new Dimension(640, 480)));
		MediaTracker mt = new MediaTracker(renvaZa);
		for (String st : astBitmaps)
			mt.addImage(RenvaZa.getOnlineLayer().getBitmap(st), 0);
		mt.waitForAll(5000);
		EventQueue.invokeAndWait(() -> renvaZa.paintVisu(g, new Dimension(640, 480)));
		g.dispose();
		return img;
	}

	/** Writes a bitmap of one row into the stand-in's folder: the info header, palette and row (hex). */
	private static void writeBmp(String st, int nBpp, int nInfo, String stPalette, int nWidth, String stRow) throws Exception
	{
		byte[] abPalette = HexFormat.of().parseHex(stPalette);
		byte[] abRow = HexFormat.of().parseHex(stRow);
		int nOffset = 14 + nInfo + abPalette.length;
		ByteBuffer bb = ByteBuffer.allocate(nOffset + abRow.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort((short)0x4d42).putInt(nOffset + abRow.length).putInt(0).putInt(nOffset);
		bb.putInt(nInfo).putInt(nWidth).putInt(1).putShort((short)1).putShort((short)nBpp);
		bb.putInt(0).putInt(0).putInt(0).putInt(0).putInt(abPalette.length / 4).putInt(0);
		bb.position(14 + nInfo);
		Files.write(new File(s.dir(), st).toPath(), bb.put(abPalette).put(abRow).array());
	}

	@Test
	public void bitmapsAndZippedVisuShow() throws Exception
	{
		renvaZa.loadVisualisation("images", null, null, renvaZa, false, "");
		BufferedImage img = paint("transparent.bmp", "picture.gif");
		// bmp: the transparent magenta half shows the yellow fill, the other half is blue
		assertEquals(0xFFFF00, img.getRGB(30, 60) & 0xFFFFFF);
		assertEquals(0x0000FF, img.getRGB(90, 60) & 0xFFFFFF);
		assertEquals(0xFF0000, img.getRGB(160, 60) & 0xFFFFFF);

		// only zipped_xml.zip and zipped_bmp.zip are on the server
		renvaZa.loadVisualisation("zipped", null, null, renvaZa, false, "");
		assertEquals("zipped", renvaZa.getVisualList().getName());
		img = paint("zipped.bmp");
		assertEquals(0x00A000, img.getRGB(60, 100) & 0xFFFFFF);
	}

	@Test
	public void bitmapsOfOtherDepthsAndHeadersShow() throws Exception
	{
		// each two pixels: red and green, at 16 bpp (5-5-5) red and blue
		String[] ast = { "bpp32.bmp", "bpp16.bmp", "header108.bmp", "palette24.bmp" };
		writeBmp(ast[0], 32, 40, "", 2, "0000ff0000ff0000");
		writeBmp(ast[1], 16, 40, "", 2, "007c1f00");
		writeBmp(ast[2], 8, 108, "0000ff0000ff0000", 2, "00010000");
		writeBmp(ast[3], 24, 40, "ffffff00", 2, "0000ff00ff000000");
		String stXml = "";
		for (int i = 0; i < ast.length; i++)
			stXml += "<element><rect>" + (20 + 60 * i) + ",20,40,20</rect><no-frame>true</no-frame><bitmap>" + ast[i] + "</bitmap></element>";
		Files.writeString(new File(s.dir(), "depths.xml").toPath(), "<visualisation name=\"depths\" size=\"640,480\">" + stXml + "</visualisation>");
		renvaZa.loadVisualisation("depths", null, null, renvaZa, false, "");
		BufferedImage img = paint(ast);
		int[] anColor = { 0xFF0000, 0x00FF00, 0xFF0000, 0x0000FF, 0xFF0000, 0x00FF00, 0xFF0000, 0x00FF00 };
		for (int i = 0; i < anColor.length; i++)
			assertEquals(ast[i / 2], anColor[i], img.getRGB(30 + 60 * (i / 2) + 20 * (i % 2), 30) & 0xFFFFFF);
	}
}

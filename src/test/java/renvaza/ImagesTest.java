package renvaza;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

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
}

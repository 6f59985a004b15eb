import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dirk_krause.jtools.LogContentsForCommand;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of converting, and of the settings kept for the next start, through
 * Png2PdfController as the window uses it, with the png2pdf of stubs/ first
 * on PATH.
 */
public class Png2PdfControllerTest {

	/**
	 * The directory of a test's PNGs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Write a PNG of two pixels: opaque red and fully transparent blue.
	 * @param name The file's name.
	 * @return The file.
	 * @throws Exception If it can't be written.
	 */
	private File png(String name) throws Exception {
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		// Pixel 0 is red with alpha ff. Pixel 1 is blue with alpha 0.
		img.setRGB(0, 0, 0xffff0000);
		img.setRGB(1, 0, 0x000000ff);
		File f = new File(tmp.getRoot(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/**
	 * Make a controller for the test's directory, converting all files.
	 * @param showFilenames Convert file by file?
	 * @return The controller.
	 */
	private Png2PdfController controller(boolean showFilenames) {
		// This app name selects the settings file in user.home, the same file the application
		// reads.
		Png2PdfController c = new Png2PdfController(Png2PdfGUI.appName);
		c.setCwd(tmp.getRoot().getAbsolutePath());
		c.setShowFilenames(showFilenames);
		// Make mode is off, so existing PDFs do not stop a conversion.
		c.setMakeMode(false);
		return c;
	}

	/**
	 * Read a file as text.
	 * @param name The file's name in the test's directory.
	 * @return The text.
	 * @throws Exception If it can't be read.
	 */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name)
				.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Return the colours of the image that png2pdf wrote.
	 * @param text The PDF, its image's stream first.
	 * @return The red, green and blue bytes of the two pixels.
	 * @throws Exception If the stream can't be inflated.
	 */
	private byte[] pixels(String text) throws Exception {
		byte[] pdf = text.getBytes(StandardCharsets.ISO_8859_1);
		// Adding 7 skips "stream\n" itself.
		int s = text.indexOf("stream\n") + 7;
		Inflater inf = new Inflater();
		inf.setInput(pdf, s, pdf.length - s);
		byte[] rgb = new byte[6];
		// Only 6 bytes are inflated: 2 pixels times 3 colour bytes.
		inf.inflate(rgb);
		return rgb;
	}

	/**
	 * The directory and show filenames are kept for the next start.
	 */
	@Test
	public void keepsDirectoryAndShowFilenames() {
		Png2PdfController c = new Png2PdfController(Png2PdfGUI.appName);
		c.setCwd("/some/pictures");
		c.setShowFilenames(true);
		c.writeCwd();
		Png2PdfController d = new Png2PdfController(Png2PdfGUI.appName);
		assertEquals("/some/pictures", d.getCwd());
		assertTrue(d.getShowFilenames());
		d.setShowFilenames(false);
		d.writeCwd();
		// The plain constructor reads the value written just before.
		assertFalse(new Png2PdfController().getShowFilenames());
	}

	/**
	 * One png2pdf run converts the whole directory.
	 * @throws Exception If a file can't be written or read.
	 */
	@Test
	public void convertsDirectoryInOneRun() throws Exception {
		png("a.png");
		// The upper-case extension must be converted too.
		png("b.PNG");
		Png2PdfController c = controller(false);
		c.setPdfVersion(Png2PdfController.PDF_VERSION_13);
		assertTrue(c.runTheProgram().getSuccess());
		assertTrue(read("a.pdf").startsWith("%PDF-1.3"));
		assertTrue(read("b.pdf").startsWith("%PDF-1.3"));
	}

	/**
	 * File by file, each name goes to the status line, and make mode leaves
	 * a PNG alone whose PDF is newer.
	 * @throws Exception If a file can't be written or read.
	 */
	@Test
	public void convertsFileByFileShowingNames() throws Exception {
		png("a.png");
		File b = png("b.png");
		File old = new File(tmp.getRoot(), "b.pdf");
		Files.writeString(old.toPath(), "old");
		// b.pdf is dated 60000 ms, one minute, after its PNG, so make mode skips b.png and only
		// a.png is reported.
		old.setLastModified(b.lastModified() + 60000);
		Png2PdfController c = controller(true);
		c.setMakeMode(true);
		List<String> status = new ArrayList<String>();
		c.setStatusChanger(status::add);
		assertTrue(c.runTheProgram().getSuccess());
		assertEquals(List.of("Processing file: a.png"), status);
		// With no version set, the output is PDF 1.4.
		assertTrue(read("a.pdf").startsWith("%PDF-1.4"));
		assertEquals("old", read("b.pdf"));
	}

	/**
	 * Options saved as png2pdf's settings come back in a new controller.
	 */
	@Test
	public void savesAndRestoresOptions() {
		Png2PdfController c = controller(false);
		c.setPdfVersion(Png2PdfController.PDF_VERSION_13);
		c.setAlpha(false);
		c.setAlphaTrans(false);
		c.setMix(true);
		c.setMixColor(new Color(10, 20, 30));
		c.setPreferMyColor(true);
		c.setMask(true);
		c.setMaskInverted(true);
		c.setInterpolate(false);
		assertTrue(c.saveOptions().getSuccess());
		Png2PdfController d = new Png2PdfController(Png2PdfGUI.appName);
		assertTrue(d.restoreOptions().getSuccess());
		assertEquals(Png2PdfController.PDF_VERSION_13, d.getPdfVersion());
		assertFalse(d.getAlpha());
		assertFalse(d.getAlphaTrans());
		assertTrue(d.getMix());
		assertEquals(new Color(10, 20, 30), d.getMixColor());
		assertTrue(d.getPreferMyColor());
		assertTrue(d.getMask());
		assertTrue(d.getMaskInverted());
		assertFalse(d.getInterpolate());
		assertFalse(d.getMakeMode());
	}

	/**
	 * Alpha only with 1.4, and then no mixing or masking; masking from 1.3.
	 * @throws Exception If a file can't be written or read.
	 */
	@Test
	public void appliesOptionRules() throws Exception {
		png("a.png");
		Png2PdfController c = controller(false);
		c.setAlpha(true);
		c.setMix(true);
		c.setMixColor(Color.WHITE);
		c.setMask(true);
		c.runTheProgram();
		String pdf = read("a.pdf");
		assertTrue(pdf.contains("/SMask") && !pdf.contains("/Mask "));
		// With 1.4, alpha goes to /SMask and nothing is mixed: red is ff 0 0 and blue is 0 0 ff.
		// The byte -1 is ff.
		assertArrayEquals(new byte[] { -1, 0, 0, 0, 0, -1 }, pixels(pdf));
		c.setPdfVersion(Png2PdfController.PDF_VERSION_13);
		c.runTheProgram();
		pdf = read("a.pdf");
		assertTrue(!pdf.contains("/SMask") && pdf.contains("/Mask "));
		// With 1.3 there is no alpha, so the transparent blue pixel is mixed with white and
		// becomes ff ff ff, and a /Mask is written.
		assertArrayEquals(new byte[] { -1, 0, 0, -1, -1, -1 }, pixels(pdf));
		c.setPdfVersion(Png2PdfController.PDF_VERSION_12);
		c.runTheProgram();
		// With 1.2, neither kind of mask is written.
		assertFalse(read("a.pdf").contains("Mask"));
	}

	/**
	 * A run that png2pdf fails is reported, with what it printed in the log.
	 * @throws Exception If a file can't be written.
	 */
	@Test
	public void reportsFailedRun() throws Exception {
		Files.writeString(new File(tmp.getRoot(), "bad.png").toPath(), "no PNG");
		LogContentsForCommand l = controller(false).runTheProgram();
		assertFalse(l.getSuccess());
		List<String> log = new ArrayList<String>();
		l.getIterator().forEachRemaining(log::add);
		// The log ends with the "ERROR: exit code" line and the output end marker, so index size -
		// 3 is the last line png2pdf printed.
		assertTrue(log.get(log.size() - 3).contains("bad.png"));
	}

}
// end of Png2PdfControllerTest.java

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests of the jobs, through Png2PdfController as the program joins it.
 */
public class Png2PdfControllerTest {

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
		assertFalse(new Png2PdfController().getShowFilenames());
	}

}
// end of Png2PdfControllerTest.java

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter class for filtering png files.
 */
public class Png2PdfFileFilter implements FileFilter {

	/**
	 * Constant array of allowed suffices.
	 */
	public static final String[] suffixes = {
		".png",
		".PNG"
	};

	/**
	 * Accept or reject the pathname.
	 * @param p The pathname.
	 * @return Accepted?
	 */
	public boolean accept(File p) {
		// Matching is case-sensitive: only ".png" and ".PNG" are accepted, so ".Png" is rejected.
		boolean isPng = false;
		String pp = p.getAbsolutePath();
		for (int k = 0; (k < suffixes.length) && !isPng; k++) {
			// Only the name is tested, so a directory whose name ends in ".png" is accepted too.
			if (pp.endsWith(suffixes[k])) {
				isPng = true;
			}
		}
		return isPng;
	}
}

// end of Png2PdfFileFilter.java

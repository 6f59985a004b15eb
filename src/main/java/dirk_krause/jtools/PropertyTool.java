package dirk_krause.jtools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes one properties file per application in the user's home
 * directory.
 */
public class PropertyTool {

	/**
	 * Return the properties file of an application.
	 * @param app The application's name.
	 * @return The file ".NAME.properties" in the directory user.home.
	 */
	protected static File fileForApp(String app) {
		// For example, app "x" gives the file ".x.properties" directly in user.home.
		return new File(System.getProperty("user.home"),
				"." + app + ".properties");
	}

	/**
	 * Read the properties of an application.
	 * @param app The application's name.
	 * @return The properties read.
	 * @throws java.io.FileNotFoundException While nothing was written.
	 * @throws IOException If the file can't be read.
	 */
	public static Properties readPropertiesForApp(String app)
			throws IOException {
		Properties p = new Properties();
		// If nothing was written yet, a FileNotFoundException is thrown here.
		try (InputStream is = new FileInputStream(fileForApp(app))) {
			p.load(is);
		}
		return p;
	}

	/**
	 * Write the properties of an application.
	 * @param app The application's name.
	 * @param p The properties to write.
	 * @param comment The comment for the file's top.
	 * @throws IOException If the file can't be written.
	 */
	public static void writePropertiesForApp(String app, Properties p,
			String comment) throws IOException {
		File f = fileForApp(app);
		// The result of mkdirs is ignored. If the directory is still missing, FileOutputStream
		// throws an IOException.
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(f)) {
			// The whole file is replaced, with the comment and a date line at the top.
			p.store(os, comment);
		}
	}

}
// end of PropertyTool.java

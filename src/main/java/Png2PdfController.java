import dirk_krause.jtools.LogContentsForCommand;
import dirk_krause.jtools.PropertyTool;
import dirk_krause.jtools.StatusChanger;
import dirk_krause.jtools.StringTool;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A controller class acting as a batch program mapper.
 */
public class Png2PdfController {

	/**
	 * Name of the application using this controller.
	 */
	protected String appName = null;

	/**
	 * Pdf version to use; 0 = 1.2, 1 = 1.3, 2 = 1.4.
	 */
	protected int pdfVersion = PDF_VERSION_14;

	/**
	 * The make mode to use, true = convert only PNG files newer than
	 * their PDF files, false = convert all.
	 */
	protected boolean makeMode = true;

	/**
	 * Interpolate pictures?
	 */
	protected boolean interpolate = true;

	/**
	 * Save the transparency of pictures?
	 */
	protected boolean alphaTrans = false;

	/**
	 * Mix the picture with a background (this applies only if alpha channel
	 * isn't saved).
	 */
	protected boolean mix = false;

	/**
	 * Color to use for mixing.
	 */
	protected Color mixColor = null;

	/**
	 * Prefer this color to those in palette when mixing.
	 */
	protected boolean preferMyColor = true;

	/**
	 * Set insertion mask.
	 */
	protected boolean mask = false;

	/**
	 * Insertion mask is to apply inversed.
	 */
	protected boolean maskInverted = false;

	/**
	 * Write the alpha channel.
	 */
	protected boolean alpha = true;

	/**
	 * Convert file by file and show each file name.
	 */
	protected boolean showFilenames = false;

	/**
	 * Status changer (for long runs).
	 */
	protected StatusChanger sc = null;

	/**
	 * Set PDF version.
	 * @param v new PDF version (0=1.2, 1=1.3, 2=1.4)
	 */
	protected synchronized void internalSetPdfVersion(int v) {
		// Only setPdfVersion calls this, so the stored value has already been clamped to 0..2.
		pdfVersion = v;
	}

	/**
	 * Set PDF version.
	 * @param v new PDF version (0=1.2, 1=1.3, 2=1.4)
	 */
	public void setPdfVersion(int v) {
		// Out-of-range values are clamped rather than rejected: 5 becomes 2 and -1 becomes 0.
		int nv = v;
		if (nv < PDF_VERSION_12) {
			nv = PDF_VERSION_12;
		}
		if (nv > PDF_VERSION_14) {
			nv = PDF_VERSION_14;
		}
		internalSetPdfVersion(nv);
	}

	/**
	 * Return PDF version.
	 * @return PDF version (0=1.2, 1=1.3, 2=1.4)
	 */
	public synchronized int getPdfVersion() {
		return pdfVersion;
	}

	/**
	 * Return make mode.
	 * @return make mode (true=convert only newer files, false=convert all)
	 */
	public synchronized boolean getMakeMode() {
		return makeMode;
	}

	/**
	 * Set make mode.
	 * @param mm The new make mode (true=convert only newer files,
	 * false=convert all).
	 */
	public synchronized void setMakeMode(boolean mm) {
		makeMode = mm;
	}

	/**
	 * Return interpolation state.
	 * @return interpolation state (true=interpolate, false=don't interpolate).
	 */
	public synchronized boolean getInterpolate() {
		return interpolate;
	}

	/**
	 * Set interpolation state.
	 * @param ip New interpolation state (true=interpolate,
	 * false=don't interpolate).
	 */
	public synchronized void setInterpolate(boolean ip) {
		interpolate = ip;
	}

	/**
	 * Return alpha channel usage state.
	 * @return alpha channel usage state (true=use, false=don't use).
	 */
	public synchronized boolean getAlphaTrans() {
		return alphaTrans;
	}

	/**
	 * Set alpha channel usage state.
	 * @param st Alpha channel usage state (true=use, false=don't use).
	 */
	public synchronized void setAlphaTrans(boolean st) {
		alphaTrans = st;
	}

	/**
	 * Return palette mix state.
	 * @return palette mix state (true=mix, false=don't mix)
	 */
	public synchronized boolean getMix() {
		return mix;
	}

	/**
	 * Set palette mix state.
	 * @param m New mix state (true=mix, false=don't mix)
	 */
	public synchronized void setMix(boolean m) {
		mix = m;
	}

	/**
	 * Return the palette mix color (internal use).
	 * @return The color used to mix with.
	 */
	public synchronized Color internalGetMixColor() {
		return mixColor;
	}

	/**
	 * Return the palette mix color (public use).
	 * @return The color used to mix with.
	 */
	public synchronized Color getMixColor() {
		// Returns a new opaque copy, so callers can't change the stored color; white if none is
		// set.
		Color col = mixColor;
		Color nc;
		if (col == null) {
			nc = new Color(0xff, 0xff, 0xff);
		} else {
			// Only red, green and blue are copied, so any alpha in the stored color is dropped.
			nc = new Color(col.getRed(), col.getGreen(), col.getBlue());
		}
		return nc;
	}

	/**
	 * Set internal mix color.
	 * @param c The new mix color as a possible null pointer.
	 */
	public void internalSetMixColor(Color c) {
		mixColor = c;
	}

	/**
	 * Set the palette mix color.
	 * @param c New mix color (white is used if this is a null pointer).
	 */
	public synchronized void setMixColor(Color c) {
		Color nc;
		// The stored color is always a new opaque copy and never null, so getMixColor only falls
		// back to white before the first call.
		if (c != null) {
			nc = new Color(c.getRed(), c.getGreen(), c.getBlue());
		} else {
			nc = new Color(0xff, 0xff, 0xff);
		}
		internalSetMixColor(nc);
	}

	/**
	 * Return palette mix tendency.
	 * @return True if the desired color is to be prefered.
	 */
	public synchronized boolean getPreferMyColor() {
		return preferMyColor;
	}

	/**
	 * Set palette mix tendency.
	 * @param p New palette mix tendency (true=prefer desired color).
	 */
	public synchronized void setPreferMyColor(boolean p) {
		preferMyColor = p;
	}

	/**
	 * Return mask state.
	 * @return The desired mask state.
	 */
	public synchronized boolean getMask() {
		return mask;
	}

	/**
	 * Set mask state.
	 * @param m The new mask state.
	 */
	public synchronized void setMask(boolean m) {
		mask = m;
	}

	/**
	 * Return mask inversion state.
	 * @return The desired mask inversion state.
	 */
	public synchronized boolean getMaskInverted() {
		return maskInverted;
	}

	/**
	 * Set mask inversion state.
	 * @param m The new inverted mask state.
	 */
	public synchronized void setMaskInverted(boolean m) {
		maskInverted = m;
	}

	/**
	 * Returns the state of alpha channel writing.
	 * @return The desired state of alpha channel writing.
	 */
	public synchronized boolean getAlpha() {
		return alpha;
	}

	/**
	 * Sets the state of alpha channel writing.
	 * @param a The new state of alpha channel writing.
	 */
	public synchronized void setAlpha(boolean a) {
		alpha = a;
	}

	/**
	 * Return filename showing state.
	 * @return The desired filename showing state.
	 */
	public synchronized boolean getShowFilenames() {
		return showFilenames;
	}

	/**
	 * Set filename showing state.
	 * @param f The desired filename showing state.
	 */
	public synchronized void setShowFilenames(boolean f) {
		showFilenames = f;
	}

	/**
	 * Return StatusChanger for long runs.
	 * @return The desired StatusChanger.
	 */
	public synchronized StatusChanger getStatusChanger() {
		return sc;
	}

	/**
	 * Set StatusChanger for long runs.
	 * @param s The new StatusChanger.
	 */
	public synchronized void setStatusChanger(StatusChanger s) {
		sc = s;
	}

	/**
	 * Just a couple of strings for saving the GUI settings.
	 */
	public static final String[] pk = {
		"directory",
		".",
		"png2pdf GUI settings",
		"show-filenames"
	};



	/**
	 * Pdf version: 1.2.
	 */
	public static final int PDF_VERSION_12 = 0;

	/**
	 * Pdf version: 1.3.
	 */
	public static final int PDF_VERSION_13 = 1;

	/**
	 * Pdf version: 1.4.
	 */
	public static final int PDF_VERSION_14 = 2;

	/**
	 * Just a couple of string used to call the png2pdf program.
	 */
	public static final String[] allArgs = {
		"png2pdf",
		"--/ui/lang=en",
		"--/ui/lang/env=no",
		"--/log/stdout/level=warning",
		"--/log/stderr/level=none",
		"--/log/file/level=none",
		"--/log/file/name=png2pdf-gui.log",
		"-C",
		"-r",
		"-c",
		"-p",
		"1.2",
		"1.3",
		"1.4",
		"-m",
		"-m-",
		"-s",
		"-s-",
		"-i",
		"-i-",
		"-a",
		"-a-",
		"-l",
		"-l-",
		"-t",
		"-t-",
		"-b",
		"-b-",
		"-n",
		"-n-",
		"-f",
		"-f-",
		",",
		".",
		".pdf",
		"Processing file: "
	};

	/**
	 * Option names as found in the configuration output.
	 */
	public static final String[] options = {
		"-p",
		"-m",
		"-s",
		"-i",
		"-a",
		"-l",
		"-t",
		"-b",
		"-n",
		"-f"
	};

	/**
	 * Pdf version names, indexed by version number.
	 */
	public static final String[] versions = {
		"1.2",
		"1.3",
		"1.4"
	};

	/**
	 * Currently active directory.
	 */
	protected String workingDirectory = ".";

	/**
	 * Set the new working directory (internal use).
	 * @param wd The new working directory.
	 */
	protected synchronized void internalSetCwd(String wd) {
		workingDirectory = wd;
	}

	/**
	 * Return the current working directory (internal use).
	 * @return The current working directory.
	 */
	protected synchronized String internalGetCwd() {
		return workingDirectory;
	}

	/**
	 * Set the new working directory (public use).
	 * @param wd The new working directory.
	 */
	public void setCwd(String wd) {
		// The copy keeps the caller's string separate from the stored one.
		internalSetCwd(new String(wd));
	}

	/**
	 * Return the current working directory (public use).
	 * @return The current working directory.
	 */
	public String getCwd() {
		return new String(internalGetCwd());
	}

	/**
	 * Construct the controller to use this application name.
	 * @param a The application name to use.
	 */
	public Png2PdfController(String a) {
		appName = a;
		// Settings saved by an earlier session are loaded here, before any run.
		initialize();
	}

	/**
	 * Construct the controller and use default application name.
	 * @see #Png2PdfController(String)
	 */
	public Png2PdfController() {
		this("Png2PdfGUI");
	}

	/**
	 * Add all command line options except the output options to the provided
	 * LogContentsForCommand object.
	 * @param lcfc The object to use.
	 */
	protected void addProgramOptions(LogContentsForCommand lcfc) {
		// Each value is read through its synchronized getter, so one call works from a snapshot
		// even if the GUI changes settings meanwhile.
		int pv = getPdfVersion();
		boolean a = getAlpha();
		boolean m = getMask();
		boolean mi = getMaskInverted();
		boolean mx = getMix();
		Color mc = getMixColor();
		boolean mp = getPreferMyColor();
		boolean i = getInterpolate();
		boolean tm = getAlphaTrans();
		if (pv < PDF_VERSION_12) {
			pv = PDF_VERSION_12;
		}
		if (pv > PDF_VERSION_14) {
			pv = PDF_VERSION_14;
		}
		// The order of these rules matters: alpha needs version 1.4, alpha excludes mixing and
		// masking, and masking needs at least 1.3.
		if (pv < PDF_VERSION_14) {
			a = false;
		}
		if (a) {
			mx = m = false;
		}
		if (pv < PDF_VERSION_13) {
			m = false;
		}
		// Emits "-p" and then "1.2", "1.3" or "1.4" from the three entries starting at index 11.
		lcfc.addArgv(allArgs[10]);
		lcfc.addArgv(allArgs[11 + pv]);
		if (a) {
			lcfc.addArgv(allArgs[20]);
		} else {
			lcfc.addArgv(allArgs[21]);
			if (mx) {
				lcfc.addArgv(allArgs[14]);
				// The mix color is passed as one argument with commas, for example white gives
				// "255,255,255".
				StringBuilder sb = new StringBuilder();
				sb.append(Integer.toString(mc.getRed()));
				sb.append(allArgs[32]);
				sb.append(Integer.toString(mc.getGreen()));
				sb.append(allArgs[32]);
				sb.append(Integer.toString(mc.getBlue()));
				lcfc.addArgv(new String(sb));
				if (mp) {
					lcfc.addArgv(allArgs[16]);
				} else {
					lcfc.addArgv(allArgs[17]);
				}
			} else {
				lcfc.addArgv(allArgs[15]);
			}
			if (m) {
				lcfc.addArgv(allArgs[18]);
				if (mi) {
					lcfc.addArgv(allArgs[22]);
				} else {
					lcfc.addArgv(allArgs[23]);
				}
			} else {
				lcfc.addArgv(allArgs[19]);
			}
		}
		// The "-t" flag is only written when alpha, mixing or masking is in effect.
		if (a || mx || m) {
			if (tm) {
				lcfc.addArgv(allArgs[24]);
			} else {
				lcfc.addArgv(allArgs[25]);
			}
		}
		// Interpolation is not written for version 1.2.
		if (pv >= PDF_VERSION_13) {
			if (i) {
				lcfc.addArgv(allArgs[28]);
			} else {
				lcfc.addArgv(allArgs[29]);
			}
		}
	}

	/**
	 * Read the program options from the property file.
	 * @return The LogContentsForCommand executed.
	 */
	public LogContentsForCommand restoreOptions() {
		// These defaults are kept for any option missing from the program output or when the run
		// fails.
		int pv = PDF_VERSION_14;
		boolean a = true;
		boolean m = false;
		boolean mi = false;
		boolean mx = false;
		Color mc = null;
		boolean mp = false;
		boolean i = true;
		boolean mm = true;
		boolean tm = true;
		LogContentsForCommand lcfc = new LogContentsForCommand();
		int k;
		// Runs png2pdf with the first eight arguments, ending with "-C", and reads the settings it
		// prints.
		for (k = 0; k <= 7; k++) {
			lcfc.addArgv(allArgs[k]);
		}
		lcfc.run();
		if (lcfc.getSuccess()) {
			Iterator<String> i2 = lcfc.getIterator();
			// State 0 skips lines up to the start marker, state 1 parses "option value" pairs up
			// to the end marker, and later lines are ignored.
			int state = 0;
			while (i2.hasNext()) {
				String next = i2.next().trim();
				switch (state) {
					case 0: {
						if (next.startsWith(
								LogContentsForCommand.msgTexts[1])) {
							state++;
						}
					} break;
					case 1: {
						if (next.startsWith(
								LogContentsForCommand.msgTexts[2])) {
							state++;
						} else {
							StringTokenizer st = new StringTokenizer(next);
							if (st.hasMoreTokens()) {
								try {
									String o = st.nextToken();
									if (st.hasMoreTokens()) {
										String v = st.nextToken();
										// Parsed up front for the flag options; "-p" and "-m" use
										// the raw value instead.
										boolean vb = StringTool.getBoolean(
												v,
												false);
										switch (
											StringTool.getArrayIndex(
												options,
												o)) {
											// Index 7 ("-b") has no case here, so that setting is
											// read but not kept.
											case 0:
									// "-p",
												pv = StringTool.getArrayIndex(
													versions,
													v);
												break;
											case 1: {
									// "-m",
												StringTokenizer st2 =
													new StringTokenizer(v,
														" \t,");
												// The value is split on blanks and commas into red,
												// green and blue; three numbers switch mixing on, else
												// mixing stays off, mc stays null and the mix color
												// becomes white.
												try {
													if (st2.hasMoreTokens()) {
														String redText =
															st2.nextToken();
														if (st2.hasMoreTokens())
														{
														String greenText =
														st2.nextToken();
														if (st2.hasMoreTokens())
														{
														String blueText =
														st2.nextToken();
														try {
												int red = Integer.parseInt(redText);
												int green = Integer.parseInt(greenText);
												int blue = Integer.parseInt(blueText);
												mc = new Color(red, green, blue);
												mx = true;
														} catch (
														NumberFormatException e)
														{
														}
														}
														}
													}
												} catch (NoSuchElementException e)
												{
												}
												}
												break;
											case 2:
									// "-s",
												mp = vb;
												break;
											case 3:
									// "-i",
												m = vb;
												break;
											case 4:
									// "-a",
												a = vb;
												break;
											case 5:
									// "-l",
												mi = vb;
												break;
											case 6:
									// "-t",
												tm = vb;
												break;
											case 8:
									// "-n",
												i = vb;
												break;
											case 9:
									// "-f",
												mm = vb;
												break;
											default:
												break;
										}
									}
								} catch (NoSuchElementException e) {
								}
							}
						}
					} break;
					default:
						break;
				}
			}
		}
		// The same dependency rules as in addProgramOptions are applied here, and options that
		// can't apply are also switched off. That way the stored state matches what will later be
		// sent.
		if (pv < PDF_VERSION_12) {
			pv = PDF_VERSION_12;
		}
		if (pv > PDF_VERSION_14) {
			pv = PDF_VERSION_14;
		}
		if (pv < PDF_VERSION_14) {
			a = false;
		}
		if (pv < PDF_VERSION_13) {
			i = false;
		}
		if (a) {
			mx = m = false;
		}
		if (!m) {
			mi = false;
		}
		if (!mx) {
			mp = false;
		}
		// setPdfVersion comes first because the other values were already adjusted to the clamped
		// version.
		setPdfVersion(pv);
		setAlpha(a);
		setAlphaTrans(tm);
		setInterpolate(i);
		setMakeMode(mm);
		setMask(m);
		setMaskInverted(mi);
		setMix(mx);
		setPreferMyColor(mp);
		setMixColor(mc);
		// Returned so the caller can show the program's output or check whether it worked.
		return lcfc;
	}

	/**
	 * Store the program options in the property file.
	 * @return The LogContentsForCommand executed.
	 */
	public LogContentsForCommand saveOptions() {
		int k;
		LogContentsForCommand lcfc = new LogContentsForCommand();
		// No file or directory argument is added, so this run only hands over the option flags at
		// indices 8 and 9 together with the current settings.
		lcfc.addArgv(allArgs[0]);
		for (k = 3; k <= 6; k++) {
			lcfc.addArgv(allArgs[k]);
		}
		for (k = 8; k <= 9; k++) {
			lcfc.addArgv(allArgs[k]);
		}
		addProgramOptions(lcfc);
		if (getMakeMode()) {
			lcfc.addArgv(allArgs[30]);
		} else {
			lcfc.addArgv(allArgs[31]);
		}
		lcfc.run();
		return lcfc;
	}

	/**
	 * Is the png a newer file than the pdf to create?
	 * @param p Name of the (probably newer) PNG file.
	 * @param q Name of the (probably older) PDF file.
	 * @return Must this png be converted to pdf?
	 */
	protected boolean mustConvert(String p, String q) {
		// The PNG is converted unless a regular PDF file exists that is strictly newer; equal
		// timestamps still mean conversion.
		boolean mustConvert = true;
		File n = new File(p);
		File m = new File(q);
		if (m.exists() && m.isFile() && (m.lastModified() > n.lastModified())) {
			mustConvert = false;
		}
		return mustConvert;
	}

	/**
	 * Replace a ".png" suffix with ".pdf".
	 * @param pf The input filename.
	 * @return The changed input filename.
	 */
	protected String changeSuffix(String pf) {
		StringBuilder sb;
		// Cuts at the last dot in the whole path: "/x/img.PNG" becomes "/x/img.pdf", and a path
		// with no dot just gets ".pdf" appended.
		int idx = pf.lastIndexOf(allArgs[33]);
		if (idx > -1) {
			sb = new StringBuilder(pf.substring(0, idx));
		} else {
			sb = new StringBuilder(pf);
		}
		sb.append(allArgs[34]);
		return new String(sb);
	}

	/**
	 * Run the program repeatedly to show the converted filenames.
	 * @param lcfc The object to use.
	 */
	protected void runShowingFilenames(LogContentsForCommand lcfc) {
		boolean mm = getMakeMode();
		Png2PdfFileFilter pf = new Png2PdfFileFilter();
		// If the working directory isn't a directory, nothing runs and the object stays empty.
		File cwd = new File(getCwd());
		StatusChanger statusChanger = getStatusChanger();
		if (cwd.isDirectory()) {
			File[] contents = cwd.listFiles(pf);
			// listFiles() yields null if the directory can't be read
			for (int k = 0; contents != null && k < contents.length; k++) {
				String pngname = contents[k].getAbsolutePath();
				String pdfname = changeSuffix(pngname);
				boolean mustCont = true;
				// In make mode, out-of-date files are picked here, so the program is started only
				// for PNGs that need it.
				if (mm) {
					mustCont = mustConvert(pngname, pdfname);
				}
				if (mustCont) {
					if (statusChanger != null) {
						StringBuilder sb = new StringBuilder();
						sb.append(allArgs[35]);
						sb.append(contents[k].getName());
						// Only the file name is shown, not the full path.
						statusChanger.setStatus(new String(sb));
					}
					// One program run per file, each with an explicit input and output name.
					// Options are built again for every file, so they reflect the settings at that
					// moment.
					lcfc.newCommand();
					lcfc.addArgv(allArgs[0]);
					for (int k2 = 3; k2 <= 6; k2++) {
						lcfc.addArgv(allArgs[k2]);
					}
					addProgramOptions(lcfc);
					if (getMakeMode()) {
						lcfc.addArgv(allArgs[30]);
					} else {
						lcfc.addArgv(allArgs[31]);
					}
					lcfc.addArgv(pngname);
					lcfc.addArgv(pdfname);
					lcfc.run();
				}
			}
		}
	}

	/**
	 * Run the program and return the LogContentsForCommand object.
	 * @return The LogContentsForCommand object.
	 */
	public LogContentsForCommand runTheProgram() {
		LogContentsForCommand lcfc = new LogContentsForCommand();
		if (getShowFilenames()) {
			runShowingFilenames(lcfc);
		} else {
			lcfc.addArgv(allArgs[0]);
			for (int k = 3; k <= 6; k++) {
				lcfc.addArgv(allArgs[k]);
			}
			addProgramOptions(lcfc);
			if (getMakeMode()) {
				lcfc.addArgv(allArgs[30]);
			} else {
				lcfc.addArgv(allArgs[31]);
			}
			// Here the whole directory is handed to the program, which chooses the files itself;
			// "-f" or "-f-" controls whether it skips up-to-date files.
			lcfc.addArgv(getCwd());
			lcfc.run();
		}
		return lcfc;
	}

	/**
	 * Store the current working directory in the properties file.
	 * @see #initialize
	 */
	public void writeCwd() {
		try {
			Properties wcwd = new Properties();
			wcwd.setProperty(pk[0], getCwd());
			// Stores one of two fixed boolean strings, which initialize reads back through
			// StringTool.getBoolean.
			wcwd.setProperty(pk[3], showFilenames ?
				StringTool.theBooleanStrings[3] :
				StringTool.theBooleanStrings[8]);
			// Saved under the fixed name "Png2PdfGUI" and not under appName, so initialize finds
			// it whatever name the constructor was given.
			PropertyTool.writePropertiesForApp("Png2PdfGUI", wcwd, pk[2]);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (SecurityException e) {
		}
	}

	/**
	 * Read the current working directory from the properties file.
	 */
	public void initialize() {
		try {
			Properties wcwd = PropertyTool.readPropertiesForApp("Png2PdfGUI");
			// If there is no saved directory, "." is used, and filename display is off.
			String s = wcwd.getProperty(pk[0], pk[1]);
			setCwd(s);
			s = wcwd.getProperty(pk[3], StringTool.theBooleanStrings[8]);
			showFilenames = StringTool.getBoolean(s, false);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (SecurityException e) {
		}
	}

}
// end of Png2PdfController.java

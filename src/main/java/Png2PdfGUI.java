import dirk_krause.jtools.GuiController;

import javax.swing.SwingUtilities;

/**
 * Create Png2PdfController and Png2PdfWindow.
 */
public class Png2PdfGUI {

	/**
	 * Application's name.
	 */
	public static final String appName = "Png2PdfGUI";

	/**
	 * Creates the GUI.
	 */
	class GuiBuilder implements Runnable {

		/**
		 * GuiController to use.
		 */
		protected GuiController guiController = null;

		/**
		 * Png2PdfController to use.
		 */
		protected Png2PdfController png2pdfController = null;

		/**
		 * The constructor.
		 * @param gctrl The GuiController to use.
		 * @param pdfCtrl The Png2PdfController to use.
		 */
		public GuiBuilder(GuiController gctrl, Png2PdfController pdfCtrl) {
			guiController = gctrl;
			png2pdfController = pdfCtrl;
		}

		/**
		 * Create and show.
		 */
		public void run() {
			// The GUI controller is initialized before the window that uses it is built.
			guiController.initialize();
			Png2PdfWindow win = new Png2PdfWindow(guiController,
					png2pdfController);
			win.setVisible(true);
			// Settings are fetched after the window is visible.
			win.retrievePng2pdfSettings();
		}
	}

	/**
	 * The main method.
	 * @param args Currently unused.
	 */
	public static void main(String[] args) {
		(new Png2PdfGUI()).run();
	}

	/**
	 * The private run method.
	 * {@link #main(String[])}.
	 */
	void run() {
		GuiController guiCtrl = new GuiController(appName);
		// The controller reads its saved settings in its constructor, on the calling thread,
		// before the GUI is built.
		Png2PdfController png2pdfCtrl = new Png2PdfController(appName);
		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeLater(new GuiBuilder(guiCtrl, png2pdfCtrl));
	}

}
// end of Png2PdfGUI.java

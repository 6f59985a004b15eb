package dirk_krause.jtools;

import javax.swing.UIManager;

/**
 * Readies Swing for an application's windows.
 */
public class GuiController {

	/**
	 * Name of the application.
	 */
	protected String appName;

	/**
	 * Construct the controller.
	 * @param a The application's name.
	 */
	public GuiController(String a) {
		appName = a;
	}

	/**
	 * Return the application's name.
	 * @return The application's name.
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * Set the system's look and feel, on the Swing thread.
	 */
	public void initialize() {
		try {
			// Any failure here, such as an unsupported look and feel, is ignored.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// The default look and feel stays.
		}
	}

}
// end of GuiController.java

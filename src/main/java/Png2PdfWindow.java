import dirk_krause.jtools.GuiController;
import dirk_krause.jtools.LogContentsForCommand;
import dirk_krause.jtools.StatusChanger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The main window: the png2pdf options, the buttons and the log of the last
 * run.
 */
public class Png2PdfWindow extends JFrame implements StatusChanger {

	/**
	 * The controller that runs png2pdf.
	 */
	protected Png2PdfController ctrl;

	/**
	 * The directory to convert.
	 */
	protected JTextField dirField = new JTextField(30);

	/**
	 * The PDF version.
	 */
	protected JComboBox<String> versionBox =
		new JComboBox<String>(Png2PdfController.versions);

	/**
	 * Make mode.
	 */
	protected JCheckBox makeModeBox;

	/**
	 * Interpolate.
	 */
	protected JCheckBox interpolateBox;

	/**
	 * Alpha channel.
	 */
	protected JCheckBox alphaBox;

	/**
	 * Alpha transparency.
	 */
	protected JCheckBox alphaTransBox;

	/**
	 * Mix with a colour.
	 */
	protected JCheckBox mixBox;

	/**
	 * Shows the mix colour and chooses it.
	 */
	protected JButton mixColorButton;

	/**
	 * Prefer my colour.
	 */
	protected JCheckBox preferBox;

	/**
	 * Mask.
	 */
	protected JCheckBox maskBox;

	/**
	 * Inverted mask.
	 */
	protected JCheckBox maskInvertedBox;

	/**
	 * Show filenames.
	 */
	protected JCheckBox showFilenamesBox;

	/**
	 * The buttons that run png2pdf.
	 */
	protected JPanel buttons = new JPanel(new FlowLayout());

	/**
	 * The log of the last run.
	 */
	protected JTextArea logArea = new JTextArea(12, 60);

	/**
	 * The status line.
	 */
	protected JLabel statusLabel = new JLabel(" ");

	/**
	 * Build the window.
	 * @param gc The GuiController to use.
	 * @param pc The Png2PdfController to use.
	 */
	public Png2PdfWindow(GuiController gc, Png2PdfController pc) {
		super(gc.getAppName());
		ctrl = pc;
		// The controller calls setStatus from the converting thread, and setStatus hands the text
		// to the Swing thread.
		ctrl.setStatusChanger(this);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Window listeners run before EXIT_ON_CLOSE ends the VM, so the directory is written when
		// the window closes.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ctrl.writeCwd();
			}
		});
		// Every text change goes to the controller, including setText from the chooser and from a
		// restore. A plain text document fires changedUpdate only for attribute changes, so it is
		// left empty.
		dirField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				ctrl.setCwd(dirField.getText());
			}
			public void removeUpdate(DocumentEvent e) {
				ctrl.setCwd(dirField.getText());
			}
			public void changedUpdate(DocumentEvent e) {
			}
		});
		JPanel dir = new JPanel(new BorderLayout());
		dir.add(new JLabel("Directory: "), BorderLayout.WEST);
		dir.add(dirField, BorderLayout.CENTER);
		dir.add(addButton(new JPanel(), "Choose ...", e -> chooseDirectory()),
				BorderLayout.EAST);
		JPanel opts = new JPanel(new GridLayout(0, 3));
		opts.add(new JLabel("PDF version:"));
		opts.add(versionBox);
		// The selected index is passed as the PDF version, so the box's entries must stay in the
		// order of Png2PdfController.versions.
		versionBox.addActionListener(
				e -> ctrl.setPdfVersion(versionBox.getSelectedIndex()));
		makeModeBox = addBox(opts, "Make mode", ctrl::setMakeMode);
		interpolateBox = addBox(opts, "Interpolate", ctrl::setInterpolate);
		alphaBox = addBox(opts, "Alpha channel", ctrl::setAlpha);
		alphaTransBox = addBox(opts, "Alpha transparency",
				ctrl::setAlphaTrans);
		mixBox = addBox(opts, "Mix with colour", ctrl::setMix);
		// The colour button goes into opts, not buttons, so setButtonsEnabled leaves it enabled
		// during a run, like the check boxes.
		mixColorButton = addButton(opts, "Mix colour ...", e -> chooseColor());
		preferBox = addBox(opts, "Prefer my colour", ctrl::setPreferMyColor);
		maskBox = addBox(opts, "Mask", ctrl::setMask);
		maskInvertedBox = addBox(opts, "Inverted mask", ctrl::setMaskInverted);
		showFilenamesBox = addBox(opts, "Show filenames",
				ctrl::setShowFilenames);
		// Only a restore sets the controls from the controller afterwards. Converting and saving
		// leave them as the user set them.
		addButton(buttons, "Convert", e -> runJob(ctrl::runTheProgram, false));
		addButton(buttons, "Save options", e -> runJob(ctrl::saveOptions, false));
		addButton(buttons, "Restore options", e -> retrievePng2pdfSettings());
		JPanel top = new JPanel(new BorderLayout());
		top.add(dir, BorderLayout.NORTH);
		top.add(opts, BorderLayout.CENTER);
		top.add(buttons, BorderLayout.SOUTH);
		logArea.setEditable(false);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(logArea), BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Add a check box that calls a setter of the controller.
	 * @param p The panel to add to.
	 * @param text The check box's text.
	 * @param setter The setter.
	 * @return The check box.
	 */
	protected JCheckBox addBox(JPanel p, String text, Consumer<Boolean> setter) {
		JCheckBox b = new JCheckBox(text);
		// Action events come only from user clicks, not from setSelected, so a restore in
		// showResult does not call the setters again.
		b.addActionListener(e -> setter.accept(b.isSelected()));
		p.add(b);
		return b;
	}

	/**
	 * Add a button.
	 * @param p The panel to add to.
	 * @param text The button's text.
	 * @param al What the button does.
	 * @return The button.
	 */
	protected JButton addButton(JPanel p, String text, ActionListener al) {
		JButton b = new JButton(text);
		b.addActionListener(al);
		p.add(b);
		return b;
	}

	/**
	 * Choose the directory to convert.
	 */
	protected void chooseDirectory() {
		JFileChooser fc = new JFileChooser(dirField.getText());
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			dirField.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Choose the mix colour.
	 */
	protected void chooseColor() {
		Color c = JColorChooser.showDialog(this, "Mix colour",
				ctrl.getMixColor());
		// The chooser returns null on cancel, and the controller's colour then stays unchanged.
		if (c != null) {
			ctrl.setMixColor(c);
			// The button shows the colour the controller kept, which is read back after setting
			// it.
			mixColorButton.setBackground(ctrl.getMixColor());
		}
	}

	/**
	 * Restore the options from png2pdf's settings, then set the controls.
	 */
	public void retrievePng2pdfSettings() {
		runJob(ctrl::restoreOptions, true);
	}

	/**
	 * Run png2pdf off the Swing thread, then show its log.
	 * @param job The controller's method that runs png2pdf.
	 * @param restore Set the controls from the controller afterwards?
	 */
	protected void runJob(Supplier<LogContentsForCommand> job,
			boolean restore) {
		// The buttons are disabled before the thread starts, so a second click cannot start a
		// parallel run.
		setButtonsEnabled(false);
		statusLabel.setText("Running png2pdf ...");
		// The job runs on its own thread so the window keeps repainting. The result returns to the
		// Swing thread through invokeLater.
		new Thread(() -> {
			LogContentsForCommand lcfc = job.get();
			SwingUtilities.invokeLater(() -> showResult(lcfc, restore));
		}).start();
	}

	/**
	 * Show the log and the success of a run, on the Swing thread.
	 * @param lcfc The run's log.
	 * @param restore Set the controls from the controller?
	 */
	protected void showResult(LogContentsForCommand lcfc, boolean restore) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> it = lcfc.getIterator(); it.hasNext();) {
			sb.append(it.next()).append('\n');
		}
		logArea.setText(sb.toString());
		statusLabel.setText(lcfc.getSuccess() ? "png2pdf succeeded."
				: "png2pdf failed, see the log.");
		if (restore) {
			// Setting the text fires the document listener, which passes the same directory back
			// to ctrl.setCwd.
			dirField.setText(ctrl.getCwd());
			versionBox.setSelectedIndex(ctrl.getPdfVersion());
			makeModeBox.setSelected(ctrl.getMakeMode());
			interpolateBox.setSelected(ctrl.getInterpolate());
			alphaBox.setSelected(ctrl.getAlpha());
			alphaTransBox.setSelected(ctrl.getAlphaTrans());
			mixBox.setSelected(ctrl.getMix());
			mixColorButton.setBackground(ctrl.getMixColor());
			preferBox.setSelected(ctrl.getPreferMyColor());
			maskBox.setSelected(ctrl.getMask());
			maskInvertedBox.setSelected(ctrl.getMaskInverted());
			showFilenamesBox.setSelected(ctrl.getShowFilenames());
		}
		// The buttons are enabled again only after the log and the controls are updated.
		setButtonsEnabled(true);
	}

	/**
	 * Enable or disable the buttons that run png2pdf.
	 * @param e Enable?
	 */
	protected void setButtonsEnabled(boolean e) {
		for (int k = 0; k < buttons.getComponentCount(); k++) {
			buttons.getComponent(k).setEnabled(e);
		}
	}

	/**
	 * Show a status, called from the thread that converts.
	 * @param s The status text.
	 */
	public void setStatus(String s) {
		// This may be called from any thread, so the label is only changed on the Swing thread.
		SwingUtilities.invokeLater(() -> statusLabel.setText(s));
	}

}
// end of Png2PdfWindow.java

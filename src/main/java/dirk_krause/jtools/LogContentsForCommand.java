package dirk_krause.jtools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs command lines and keeps a log of what they printed.
 */
public class LogContentsForCommand {

	/**
	 * Log texts: a command failed, the output starts, the output ends.
	 */
	public static final String[] msgTexts = {
		"ERROR: ",
		"--- output start ---",
		"--- output end ---"
	};

	/**
	 * Lines of the log.
	 */
	protected List<String> log = new ArrayList<String>();

	/**
	 * The command line to run next.
	 */
	protected List<String> argv = new ArrayList<String>();

	/**
	 * False once a command failed.
	 */
	protected boolean success = true;

	/**
	 * Add an argument to the command line.
	 * @param a The argument, the first one names the program.
	 */
	public void addArgv(String a) {
		argv.add(a);
	}

	/**
	 * Begin the next command line, the log is kept.
	 */
	public void newCommand() {
		argv = new ArrayList<String>();
	}

	/**
	 * Run the command line, wait for it and log its output.
	 */
	public void run() {
		// This line is for reading only: arguments containing spaces are joined unquoted.
		log.add(String.join(" ", argv));
		log.add(msgTexts[1]);
		try {
			// Error output is merged into standard output, so a single reader drains both, and the
			// process cannot block on a full error pipe.
			Process p = new ProcessBuilder(argv).redirectErrorStream(true)
				.start();
			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(p.getInputStream()))) {
				String line;
				// All output is read up to its end before waitFor. Waiting first could hang once
				// the output fills the pipe.
				while ((line = br.readLine()) != null) {
					log.add(line);
				}
			}
			int ec = p.waitFor();
			if (ec != 0) {
				// Success is never set back to true, so a failed command marks every later run on
				// this object as failed.
				success = false;
				log.add(msgTexts[0] + "exit code " + ec);
			}
		} catch (IOException | InterruptedException e) {
			success = false;
			log.add(msgTexts[0] + e.getMessage());
		}
		// The end marker is written even after a failure or an exception.
		log.add(msgTexts[2]);
	}

	/**
	 * Report success.
	 * @return False if a command could not be started or failed.
	 */
	public boolean getSuccess() {
		return success;
	}

	/**
	 * Return the log's lines.
	 * @return An iterator over the lines as Strings.
	 */
	public Iterator<String> getIterator() {
		return log.iterator();
	}

}
// end of LogContentsForCommand.java

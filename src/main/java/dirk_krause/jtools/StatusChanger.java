package dirk_krause.jtools;

/**
 * Receives status messages during long runs.
 */
public interface StatusChanger {

	/**
	 * Show a new status, may be called from any thread.
	 * @param s The status text.
	 */
	void setStatus(String s);

}
// end of StatusChanger.java

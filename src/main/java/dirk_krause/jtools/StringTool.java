package dirk_krause.jtools;

/**
 * String helpers: boolean words and searching string arrays.
 */
public class StringTool {

	/**
	 * Words for boolean values: indices 0 to 4 mean true, 5 to 9 false.
	 */
	public static final String[] theBooleanStrings = {
		"yes",
		"y",
		"on",
		"true",
		"1",
		"no",
		"n",
		"off",
		"false",
		"0"
	};

	/**
	 * Convert a word to a boolean value.
	 * @param s The word, in any case.
	 * @param d The default for a word that is not a boolean word.
	 * @return The boolean value of the word, or the default.
	 */
	public static boolean getBoolean(String s, boolean d) {
		boolean back = d;
		// A null word yields the default. Surrounding blanks are trimmed and case is ignored.
		for (int k = 0; (s != null) && (k < theBooleanStrings.length); k++) {
			if (theBooleanStrings[k].equalsIgnoreCase(s.trim())) {
				// Half the length is 5, so indices 0 to 4 give true. For example, "OFF" is index
				// 7, which gives false. Both halves must keep the same size.
				back = (k < theBooleanStrings.length / 2);
				break;
			}
		}
		return back;
	}

	/**
	 * Find a string in an array.
	 * @param a The array to search.
	 * @param s The string to find.
	 * @return The index of the equal entry, or -1.
	 */
	public static int getArrayIndex(String[] a, String s) {
		int back = -1;
		// The comparison is case-sensitive, and the first equal entry wins. Entries must not be
		// null.
		for (int k = 0; (back < 0) && (k < a.length); k++) {
			if (a[k].equals(s)) {
				back = k;
			}
		}
		return back;
	}

}
// end of StringTool.java

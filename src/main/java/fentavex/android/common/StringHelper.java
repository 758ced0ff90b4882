package fentavex.android.common;

public class StringHelper {
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() <= 0;
	}

	/**
	 * Gives 0 when the text is not a whole number.
	 */
	public static int toInt(String str) {
		return toInt(str, 0);
	}

	/**
	 * Surrounding blanks are ignored; null or any text that is not a whole number gives
	 * defaultValue.
	 */
	public static int toInt(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

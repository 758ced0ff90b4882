package fentavex.android.common;

public class ThreadHelper {
	/**
	 * An interrupt ends the sleep early and keeps the thread's interrupted flag set.
	 */
	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

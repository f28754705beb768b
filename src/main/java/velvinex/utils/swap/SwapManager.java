/*
 * Holds the tuning settings for swap files and the external sort, and hands out names for new swap
 * files.
 */
package velvinex.utils.swap;

import java.io.File;
import java.io.IOException;

/**
 * Settings of the swap files and of the external sort, and where swap files go (the JDK temp folder).
 */
public class SwapManager {
	public static int bufferSize = 8192;
	// bytes of a string (VARCHAR without length, LONGVARCHAR) in a swap file
	public static int maxStringSize = 1024;
	// rows sorted in memory for one run of BalancedMergeSort
	public static int sortRecordsBuffer = 10000;
	// files a run pass of BalancedMergeSort spreads its runs over
	public static int sortNumberOfFiles = 4;

	/**
	 * A new swap file name in the JDK temp folder.
	 */
	public static String newSwapFileName() throws IOException {
		File file = File.createTempFile("swap", ".swp");
		// The empty file already exists once this returns, and the JVM deletes it on exit if
		// nothing else has.
		file.deleteOnExit();
		return file.getPath();
	}
}

/*
 * Checks for and creates files by path through java.io.File.
 */
package velvinex.database.io;

import java.io.File;
import java.io.IOException;

/**
 * File access of the store tables.
 */
public class DirectoryManager {
	public boolean exists(String path) {
		return new File(path).exists();
	}

	public void createFile(String path) throws IOException {
		// createNewFile returns false when the file already exists, which becomes an IOException
		// carrying the path.
		if (!new File(path).createNewFile()) {
			throw new IOException(path);
		}
	}
}

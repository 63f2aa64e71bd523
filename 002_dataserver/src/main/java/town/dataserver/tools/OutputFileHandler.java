package town.dataserver.tools;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes data to a file.
 */
public class OutputFileHandler {
	/**
	 * Writes length bytes of data from offset to the file fileName, replacing it.
	 */
	public static void saveFile(String fileName, byte[] data, int offset, int length) {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			// An offset or length outside data throws IndexOutOfBoundsException, which is not
			// caught here.
			out.write(data, offset, length);
		} catch (IOException e) {
			// Other write failures end here: the message goes to stderr and the method returns
			// normally.
			System.err.println("Could not write file " + fileName);
		}
	}
}

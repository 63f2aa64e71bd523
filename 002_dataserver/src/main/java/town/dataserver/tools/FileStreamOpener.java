package town.dataserver.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

/**
 * The FileStreamOpener class is a helper class for opening various filestreams
 */
public class FileStreamOpener {

	private File file;

	/**
	 * Constructor
	 * 
	 * @param filename
	 */
	public FileStreamOpener(String filename) {
		file = new File(filename);
	}

	/**
	 * Constructor
	 * 
	 * @param file
	 */
	public FileStreamOpener(File file) {
		this.file = file;
	}

	/**
	 * @return ZipInputStream or null on error
	 */
	public ZipInputStream openZipStream() {
		try {
			// Each method returns null when the file cannot be opened, so callers must check the
			// result; the caller owns and must close the returned stream.
			return new ZipInputStream(new FileInputStream(file));
		} catch (IOException i) {
			return null;
		}
	}

	/**
	 * @return InflaterInputStream or null on error
	 */
	public InflaterInputStream openInflaterStream() {
		try {
			// Nowrap mode expects raw deflate data with no zlib header.
			return new InflaterInputStream(new FileInputStream(file),
					new Inflater(true));
		} catch (IOException i) {
			return null;
		}
	}

	/**
	 * @return GzipInputStream or null on error
	 */
	public GzipInputStream openGzipStream() {
		// Returns null as well if the file does not start with a valid GZIP header, because the
		// constructor throws IOException.
		try {
			return new GzipInputStream(new FileInputStream(file));
		} catch (IOException i) {
			return null;
		}
	}

	/**
	 * @return FileInputStream or null on error
	 */
	public FileInputStream openFileStream() {
		try {
			return new FileInputStream(file);
		} catch (IOException i) {
			return null;
		}
	}
}

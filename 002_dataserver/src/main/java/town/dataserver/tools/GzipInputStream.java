package town.dataserver.tools;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Class providing an input stream for reading compressed data in GZIP format.
 */
public class GzipInputStream extends InflaterInputStream {
	/**
	 * CRC-32 for uncompressed data.
	 */
	protected CRC32 crc = new CRC32();

	/**
	 * Magic number for GZIP (actually the first two bytes of the
	 * header, interpreted as an integer.
	 */
	public static final int GZIP_MAGIC = 0x8b1f;

	/*
	 * File header flags.
	 */
	private static final int FLAG_HCRC = 2; // Header CRC
	private static final int FLAG_EXTRA = 4; // Extra data
	private static final int FLAG_NAME = 8; // File name
	private static final int FLAG_COMMENT = 16; // File comment

	/**
	 * Indicates that the last member was read.
	 */
	protected boolean eof = false;

	private boolean open = true;
	private byte[] skipBuffer = new byte[128]; // Read scratch buffer


	/**
	 * Ensure that this input stream has not been closed.
	 */
	private void ensureOpen() throws IOException {
		if (!open) {
			throw new IOException("Gzip Stream not opened");
		}
	}

	/**
	 * Creates a new GZIP input stream with an input buffer of 512 bytes.
	 * @param in the input stream
	 * @exception IOException if an I/O error has occurred
	 */
	public GzipInputStream(InputStream in) throws IOException {
		// The Inflater runs in nowrap mode because this class parses the GZIP header and trailer
		// itself.
		super(in, new Inflater(true), 512);
		readHeader(in);
		// The header CRC is only used to check the header, so it is cleared before it is used to
		// accumulate the uncompressed data CRC.
		crc.reset();
	}

	/**
	 * Reads uncompressed data into an array of bytes.
	 * <p>
	 * If <code>len</code> is not zero, the method will block until some input
	 * can be decompressed; otherwise, no bytes are read and <code>0</code> is
	 * returned.
	 * @param buf the buffer into which the data is read
	 * @param off the start offset of the data
	 * @param len the maximum number of bytes to read
	 * @return the actual number of bytes read, or -1 if the end of the
	 * compressed input stream is reached
	 * @exception NullPointerException if <code>buf</code> is <code>null</code>.
	 * @exception IndexOutOfBoundsException if <code>off</code> is negative,
	 * <code>len</code> is negative, or <code>len</code> is greater
	 * than <code>buf.length - off</code>
	 * @exception IOException if an I/O error has occurred
	 */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		ensureOpen();
		if (eof) {
			return -1;
		}
		int n = super.read(buf, off, len);
		if (n == -1) {
			// At the end of a member, the trailer is checked and, for concatenated members, the
			// next header is consumed; reading then continues in the same call.
			readTrailer();

			int remin = in.available();
			int remineof = inf.getRemaining();
			// End of file is declared only when neither the underlying stream nor the inflater has
			// any bytes left.
			if (remin == 0 && remineof == 0) {
				eof = true;
			} else {
				n = super.read(buf, off, len);
			}
		}
		if (n != -1) {
			crc.update(buf, off, n);
		}
		return n;
	}

	/**
	 * Closes this input stream and releases any system resources associated with
	 * the stream.
	 * @exception IOException if an I/O error has occurred
	 */
	@Override
	public void close() throws IOException {
		if (open) {
			super.close();
			eof = true;
			open = false;
		}
	}

	/*
	 * Reads GZIP member header.
	 */
	private int readHeader(InputStream this_in) throws IOException {

		int headerSize = 0;
		/*
		 * Check header magic
		 */
		crc.reset();
		this_in = new CheckedInputStream(this_in, crc);
		if (readUShort(this_in) != GZIP_MAGIC) {
			throw new IOException("Not a GZIP format");
		}
		headerSize += 2;

		if (readUByte(this_in) != 8) { // Check compression method
			throw new IOException("Compression method unknown");
		}
		headerSize += 1;

		/*
		 * Read flags
		 */
		int flg = readUByte(this_in);
		headerSize += 1;

		/*
		 * Skip MTIME, XFL, and OS fields
		 */
		skipFully(this_in, 6);
		headerSize += 6;
		if ((flg & FLAG_EXTRA) == FLAG_EXTRA) {
			int n = readUShort(this_in);
			headerSize += 2;
			skipFully(this_in, n);
			headerSize += n;
		}
		// Read file name
		if ((flg & FLAG_NAME) == FLAG_NAME) {
			// The name and comment fields are NUL-terminated; the terminating zero is read but not
			// counted in headerSize.
			while ((readUByte(this_in)) != 0) {
				headerSize += 1;
			}
		}
		// Read file comment

		if ((flg & FLAG_COMMENT) == FLAG_COMMENT) {
			while ((readUByte(this_in)) != 0) {
				headerSize += 1;
			}
		}
		// Check header CRC
		if ((flg & FLAG_HCRC) == FLAG_HCRC) {
			int v = (int) crc.getValue() & 0xffff;

			if (readUShort(this_in) != v) {
				throw new IOException("Corrupted GZIP Header");
			}
			headerSize += 2;
		}
		return headerSize;
	}

	/*
	 * Reads GZIP member trailer and, if more data follows (concatenated gzip
	 * data set), the header of the next member.
	 */
	private void readTrailer() throws ZipException {
		try {
			InputStream in = this.in;
			int n = inf.getRemaining();
			// Bytes the inflater has buffered past the end of the deflate data belong to the
			// trailer, so they are read first, ahead of the stream.
			if (n > 0) {
				in = new SequenceInputStream(new ByteArrayInputStream(buf, len
						- n, n), in);
			}
			long crcval = crc.getValue();
			// Read trailer CRC value
			long v1 = readUInt32(in);
			long v2 = readUInt32(in);
			// The trailer holds the CRC-32 and then the uncompressed size, both little-endian
			// 32-bit values.
			if (v1 != crcval || v2 != inf.getTotalOut()) {
				throw new ZipException("Corrupted GZIP CRC and length");
			}
			// A CRC or length mismatch is passed on; a trailer cut off by the end of the file and
			// a failure while reading the next header are ignored.
			int remin = this.in.available();
			int remineof = inf.getRemaining();
			if (remin > 0 || remineof > 0) {
				readHeader(in);
				crc.reset();
				int rem = inf.getRemaining();
				inf.reset();
				byte[] reminBuf = new byte[len];
				rem = in.read(reminBuf, 0, rem);
				inf.setInput(reminBuf, 0, rem);
			}
		} catch (EOFException ee) {
			// ignore end of file = no more data
		} catch (ZipException ze) {
			throw ze;
		} catch (Exception x) {
			// ignore all other exceptions

		}
	}

	/*
	 * Read unsigned integer in Intel byte order.
	 */
	private long readUInt32(InputStream this_in) throws IOException {
		long tmp = readUShort(this_in);
		// Little-endian: bytes 01 02 03 04 give 0x04030201.
		return tmp | (long) readUShort(this_in) << 16;
	}

	/*
	 * Read unsigned short in Intel byte order.
	 */
	private int readUShort(InputStream this_in) throws IOException {
		int tmp = readUByte(this_in);
		return tmp | readUByte(this_in) << 8;
	}

	/*
	 * Read unsigned byte.
	 */
	private int readUByte(InputStream this_in) throws IOException {
		int b = this_in.read();
		if (b == -1) {
			throw new java.io.EOFException();
		}
		return b;
	}

	/*
	 * Skips bytes of input data blocking until all bytes are skipped. Does not
	 * assume that the input stream is capable of seeking.
	 */
	private void skipFully(InputStream this_in, int n) throws IOException {
		while (n > 0) {
			int len = this_in
					.read(skipBuffer, 0, (n < skipBuffer.length) ? n
							: skipBuffer.length);
			// A stream that ends early while skipping raises EOFException rather than looping
			// forever.
			if (len == -1) {
				throw new java.io.EOFException();
			}
			n -= len;
		}
	}
}

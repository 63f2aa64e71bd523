package town.dataserver.blobdecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.FileStreamOpener;
import town.dataserver.tools.GzipInputStream;
import town.dataserver.tools.StreamUtils;

/**
 * Binary blob file.
 * Can read gz-compressed files as well.
 */
public class BlobFile implements Serializable {

    private static final long serialVersionUID = -7661858389079810613L;
    private File file;

    public BlobFile(String filename) {
        this.file = new File(filename);
    }

    public BlobFile(File file) {
        this.file = file;
    }


  /**
   * Reads a gzip-compressed stream and returns the uncompressed bytes, or null on error.
   */
    public static byte[] loadFileStream(InputStream serverstream)
    {
      byte[] blobbuffer = null;

      try
      {
        GZIPInputStream blobGZIPStream = new GZIPInputStream(serverstream);

        byte[] buf = new byte[1024];
        ByteArrayOutputStream blobout = new ByteArrayOutputStream( );

        int len;
        while((len = blobGZIPStream.read(buf)) > 0)
        {
          blobout.write(buf, 0, len);

        }

        blobGZIPStream.close();
        blobout.close();

        blobbuffer = blobout.toByteArray();



      }
      catch (IOException e)
      {
        e.printStackTrace();
      }

      return (blobbuffer);

    }

    /**
     * Loads a file and removes the server header.
     */
    public byte[] loadFile() {
        byte[] buffer = null;
        FileStreamOpener opener = new FileStreamOpener(file);

        // When no gzip stream is obtained, the file is read raw with a single read of
        // file.length() bytes.
        GzipInputStream inputStream = opener.openGzipStream();
        try {
            if (inputStream != null) {
                buffer = StreamUtils.readAll(inputStream);
                inputStream.close();
            } else {
                buffer = new byte[(int) file.length()];
                FileInputStream fin = opener.openFileStream();
                fin.read(buffer, 0, (int) file.length());
                fin.close();
            }
        } catch (IOException e) { }

        // The payload is shifted in place and the array length stays the same. With a payload
        // offset of 0x100 in a 0x1000-byte buffer, bytes 0x100..0xFFF move to 0..0xEFF, and the
        // last 0x100 bytes keep their old contents.
        stripHeader(buffer);

        return buffer;
    }

    /**
     * Moves the payload of a btc dump to the start of the buffer, dropping the server header.
     */
    private void stripHeader(byte[] buffer) {
        final int SIGNATURE = 0xdecafbad;
        int btcHeaderLen = 0;

        // test if there is a btc Header
        if (DataFormat.getValueAsIntMoto(buffer, 0) == SIGNATURE && 8 <= buffer.length) {
            // this is a btc dump
            btcHeaderLen = DataFormat.getValueAsIntMoto(buffer, 4);

            // The signature and both header words are big-endian. This bound keeps the four-byte
            // read at btcHeaderLen + 24 inside the buffer.
            if (btcHeaderLen >= 0xa0 && btcHeaderLen + 24 + 4 <= buffer.length) {
                btcHeaderLen = DataFormat.getValueAsIntMoto(buffer, btcHeaderLen + 24);

                if ((btcHeaderLen >= 0x4d) && (btcHeaderLen < buffer.length)) {
                    System.arraycopy(buffer, btcHeaderLen, buffer, 0, (buffer.length - btcHeaderLen));
                  }
            }
        }
    }

}

/*
 * Drains a decompressing input stream into a byte array, copying 200-byte chunks into a
 * ByteArrayOutputStream until read returns zero or less. The three overloads differ only in the
 * stream type and in what they return when reading throws. None of them closes the input stream.
 */
package town.dataserver.tools;

import java.io.ByteArrayOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

public class StreamUtils 
{
	public static byte[] readAll(GzipInputStream input) 
	{
        byte[] buffer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try 
        {
        	byte[] buf = new byte[200];
        	int nread;
            // The loop also ends on a read of 0, not only on end of stream (-1).
            while ((nread = input.read(buf)) > 0) 
            {
                out.write(buf, 0, nread);
            }
            out.close();
        } catch (Exception e) {}
        // toByteArray runs after the try, so if a read throws, the exception is swallowed and the
        // bytes read so far are still returned.
        buffer = out.toByteArray();
        return buffer;
    }

	
	public static byte[] readAll(InflaterInputStream input) 
	{
        byte[] buffer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try 
        {
        	byte[] buf = new byte[200];
        	int nread;
            while ((nread = input.read(buf)) > 0) 
            {
                out.write(buf, 0, nread);
            }
            // Taken inside the try: if a read throws, the exception is swallowed and null is
            // returned instead of a partial array.
            buffer = out.toByteArray();
            out.close();
        } catch (Exception e) {}
        return buffer;
    }

	
	public static byte[] readAll(ZipInputStream input) 
	{
        byte[] buffer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try 
        {
        	byte[] buf = new byte[200];
        	int nread;
            while ((nread = input.read(buf)) > 0) 
            {
                out.write(buf, 0, nread);
            }
            // As in the inflater overload, a read that throws makes this return null.
            buffer = out.toByteArray();
            out.close();
        } catch (Exception e) {}
        return buffer;
    }

	
}

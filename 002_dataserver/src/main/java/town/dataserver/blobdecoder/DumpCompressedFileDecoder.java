/*
 * Expands a dump made of consecutive blocks into a new buffer. Each block is a 20-byte header,
 * with the type at +4 and the payload length at +8, followed by that payload; the next block
 * starts at offset + length + 20 and type 0x0b ends every walk. hasCompressedBlock decides whether
 * work is needed and computeDecodedSize sizes the output. decode then copies plain blocks and
 * expands types 0xFE and 0xFD, appending through resultBufferAppendData into the shared buffer and
 * bufferPos fields. detachEmbeddedDump and hasEmbeddedDump walk the same chain looking for type
 * 0x1d blocks.
 */
package town.dataserver.blobdecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.OutputFileHandler;

public class DumpCompressedFileDecoder
{

  /**
   * Output of the latest decode; each call allocates a new array and resets bufferPos, which
   * resultBufferAppendData advances.
   */
  byte[] buffer = null;
  int    bufferPos = 0;

  /**
   * Reads two bytes big-endian as an unsigned value, e.g. 0x01 0x02 gives 258.
   */
  public static int getUINT16(byte buffer[], int offset){

    int bytes124 = ((((int)buffer[offset++ ]) << 8 ) & 0xff00)  ;
    int bytes0   = ( 0x000000ff & ((int)buffer[offset]) );

    return bytes124 + bytes0;

  }
  /**
   * Reads four bytes big-endian; the masks keep each byte in its own position, so the sum equals a
   * bitwise OR. A first byte of 0x80 or more gives a negative int, which hasCompressedBlock and
   * computeDecodedSize reject as a length.
   */
  public static int getUINT32(byte[] buffer, int offset){
    int bytes3 = (((int)buffer[offset++]) << 24 ) & ~0x00ffffff  ;
    int bytes2 = (((int)buffer[offset++]) << 16 ) &  0x00ff0000  ;
    int bytes1 = (((int)buffer[offset++]) <<  8 ) &  0x0000ff00  ;
    int bytes0 = (              0xff & ((int)buffer[offset])     );

    return bytes3 + bytes2 + bytes1 + bytes0;
  }


  /**
   * Returns true at the first type 0xFE header; 12 bytes suffice to read type and length. The walk
   * stops at 0x0b, at a negative length, or at a payload that would run past the data, so only a
   * 0xFE block reached before such a stop makes decode expand anything.
   */
  boolean hasCompressedBlock(byte[] data)
  {
    int length;
    int type;
    int srcOffset=0;

    if (data==null)
      return(false);


    while (srcOffset + 12 <= data.length)
    {
      type = getUINT16(data,srcOffset+4);
      length = getUINT32(data, srcOffset+8);

      if (type == 0xFE)
      {
        return(true);
      }

      if (length < 0 || length > data.length - srcOffset - 20) break;

      srcOffset = srcOffset + length + 20;

      if (type == 0x0b) break; // ENDE
    }

    return(false);

  }




    /**
     * Returns the bytes walked in the input plus, for each compressed block, its growth. For 0xFE
     * that is outLen at +16 minus payload length minus 20: a 100-byte payload expanding to 400
     * adds 280, so its 120 input bytes plus 280 leave room for 400.
     */
    int computeDecodedSize(byte[] data)
    {

    int length;
    int type;
    int srcOffset=0;
    int ExtraSize = 0;

    if (data==null)
      return(0);


    while (srcOffset + 20 <= data.length)
    {
      type = getUINT16(data,srcOffset+4);
      length = getUINT32(data, srcOffset+8);


      if (type == 0xFE)
      {
        int compressedLength = getUINT32(data,srcOffset+16) - getUINT32(data,srcOffset+8) - 20;
        ExtraSize += compressedLength;
      }
      if (type == 0xFD)
      {
        int tmpLength = getUINT32(data,srcOffset+56) - getUINT32(data,srcOffset+60) - 20 + 0x3c;
        ExtraSize += tmpLength;
      }
      // 60 << 20 is 62,914,560 bytes, the largest block length accepted here.
      if ((length <= 0) || (length > (60 << 20)))
      {
        // Stop on a zero or implausible length, otherwise the loop would not advance
        System.err.println("Dump corrupted, reported size " + length + " Type:" + type);
        break;
      }
      srcOffset = srcOffset + length + 20;

      if (type == 0x0b) break; // ENDE
    }
    return(srcOffset + ExtraSize);       // Platz zur Aufnahme des Dumps rueckmelden
  }

  public byte[] decode(byte[] data)
  {
   int length;
   int srcOffset = 0;
   int type;

   // Without a 0xFE block the caller gets its own array back, not a copy.
   if (hasCompressedBlock(data)==false)
     return(data);


   int space4Dump = computeDecodedSize(data);

    try
    {
      buffer = new byte[space4Dump];    // auch noch Platz fuer den nachgestellten Teil einer komprimierten Seite schaffen
    }
    catch( OutOfMemoryError  e)
    {
      // Null tells the caller the dump could not be expanded for lack of memory.
      return(null);
    }

    bufferPos = 0;


    try
    {
      // A header must be followed by at least one more byte to be processed.
      while (srcOffset + 20 < data.length )
      {

        type   = getUINT16(data,srcOffset+4);
        length = getUINT32(data, srcOffset+8);

        switch (type)
        {
          case 0xfe:
            int inLen = getUINT32(data, srcOffset+12);
            int outLen = getUINT32(data, srcOffset+16);
            // Rejects a packed length that would read past the data or an output that would not
            // fit behind bufferPos; the exception ends decoding in the catch below.
            if (inLen < 0 || inLen > data.length - (srcOffset + 20)
                || outLen < 0 || outLen > buffer.length - bufferPos)
              throw new IndexOutOfBoundsException("Compressed block length out of range");
            byte[] dstData = new byte[outLen];

            int m_num = inLen;
            short[] m_data = new short[m_num];


            for (int i = 0; i < m_num; i++) {
              // Each byte is widened to short with its sign kept.
              m_data[i] = data[srcOffset+20+i];
            }

            // Decode
            SymbolDecoder symbolDecoder = new SymbolDecoder();
            // When SymbolDecoder returns 0, SymbolReconstructor retries the same input into the
            // same output array; its exceptions are only reported, and dstData is appended either
            // way.
            if (symbolDecoder.decode(m_data, dstData) == 0) {
              SymbolReconstructor recon = new SymbolReconstructor();
              try {
                recon.decode(m_data, dstData);
              } catch (Exception e) {
                System.err.println("Exception - Dump corrupted");
              }
            }

            // Only the expanded bytes are appended; the 20-byte header of a 0xFE block is not
            // copied.
            resultBufferAppendData(dstData, 0, dstData.length);
            break;

          case 0xfd:

            // In 0xFD blocks outLen sits at +56, inLen at +60, and packed data starts at +68.
            int inLen_fd = getUINT32(data, srcOffset+60);
            int outLen_fd = getUINT32(data, srcOffset+56);
            if (inLen_fd < 0 || inLen_fd > data.length - (srcOffset + 68)
                || outLen_fd < 0 || outLen_fd > buffer.length - bufferPos - 68)
              throw new IndexOutOfBoundsException("Compressed block length out of range");

            byte[] dstData_fd = new byte[outLen_fd];


            short[] m_data_fd = new short[inLen_fd];


            for (int i = 0; i < inLen_fd; i++) {
              m_data_fd[i] =  data[srcOffset+68+i];     // Compressed data follows the table header
            }

            // Decode
            SymbolDecoder m_decoder = new SymbolDecoder();
            if (m_decoder.decode(m_data_fd, dstData_fd) == 0) {
              SymbolReconstructor recon = new SymbolReconstructor();
              recon.decode(m_data_fd, dstData_fd);
            }

            byte[] pLogInfo = new byte[8];
            byte[] pData = dstData_fd;

            // The output header is rebuilt as 68 bytes: original bytes 0-7, an 8-byte value of
            // expanded length plus 0x30 in place of bytes 8-11, then original bytes 12-63.
            // Example: 1000 expanded bytes store 1048.
            resultBufferAppendData(data, srcOffset, 8);  // vor dem UINT64
            DataFormat.setUnsignedLONGMoto((long) pData.length + 0x30, pLogInfo, 0);   // UINT64 auf aktuelle Laenge setzen
            resultBufferAppendData(pLogInfo, 0, 8);

            resultBufferAppendData(data, srcOffset+12, 52);
            resultBufferAppendData(pData, 0, pData.length);
            break;
          default:

            // All other block types are copied with header and payload unchanged.
            resultBufferAppendData(data, srcOffset, 20 + length);

            break;
        } // switch

        // A length of 0 also ends the walk, so blocks after it are not copied.
        if (type == 0x0b || length == 0) break; // ENDE

        srcOffset = srcOffset + length + 20;

      }
    }
    catch(java.lang.IndexOutOfBoundsException e)  { System.err.println("Dump corrupted"); }
    catch(Exception e2) { System.err.println("Dump corrupted"); }


    // After a caught error the partly filled buffer is returned; bytes not yet written stay 0.
    return(buffer);
  }

  /**
   * Decodes the named file and writes the payload of each 0x1d block to targetPath under a name
   * derived from BlobName; returns that path, or null when no such block comes before the end
   * marker.
   */
  public String detachEmbeddedDump(String BlobName, String targetPath)
  {
    int length;
    int srcOffset = 0;
    int type;

    String TargetDumpFileName = null;

    byte[] data = decode(new BlobFile(BlobName).loadFile());

    while (srcOffset + 20 < data.length )
    {

      type   = getUINT16(data,srcOffset+4);
      length = getUINT32(data, srcOffset+8);

      if (type == 0x0b) break; // ENDE
      if (type != 0x1d)
      {
        srcOffset = srcOffset + length + 20;
        continue;
      }
      else
      {
        // Embedded Dump gefunden

        BlobName = new String(BlobName.substring(BlobName.lastIndexOf(System.getProperty("file.separator")) +1 ));

        String dumpName;

        // Neuen Dumpnamen feststellen
        if (BlobName.matches(".*\\([1234567890]\\).*"))
        {
          // Datensatz hat schon einmal gespeichert, es soll daher nun eine 1 hochgezaehlt werden, z.B. Blob(1)->dat  nun (2)->dat
          int posNormalBlob = BlobName.lastIndexOf('(');
          int posClosingBlob = BlobName.lastIndexOf(')');

          // The digit after the last '(' is raised by one: "dump.(1).dmp" becomes "dump.(2).dmp",
          // and "(9)" becomes "(10)".
          int embeddedDumpCount = (int)(BlobName.charAt(posNormalBlob+1)) + 1 - 48;

          dumpName = BlobName.substring(0, posNormalBlob + 1) + embeddedDumpCount +  BlobName.substring(posClosingBlob);
        }
        else
        {
          String baseName = BlobName;
          // Without a counter a trailing ".dmp" is replaced: "a.dmp" gives "a.(1).dmp", "a.bin"
          // gives "a.bin.(1).dmp".
          if (BlobName.endsWith(".dmp"))
            baseName = BlobName.substring(0, BlobName.lastIndexOf(".dmp"));
          dumpName = baseName + ".(1).dmp";
        }

        if (targetPath.endsWith(System.getProperty("file.separator"))==false)
            targetPath = targetPath + System.getProperty("file.separator");

        TargetDumpFileName = targetPath + dumpName;

        // Only the payload is written, starting after the 20-byte header.
        OutputFileHandler.saveFile(TargetDumpFileName, data, srcOffset + 20, length);

        srcOffset = srcOffset + length + 20;
      }


    }


    return(TargetDumpFileName);
  }



  /**
   * True if a 0x1d block appears before the 0x0b marker.
   */
  public static boolean hasEmbeddedDump(byte[] data)
  {
    int length;
    int srcOffset = 0;
    int type;


    while (srcOffset + 20 < data.length )
    {

      type   = getUINT16(data,srcOffset+4);
      length = getUINT32(data, srcOffset+8);

      if (type == 0x0b) break; // ENDE

      switch (type)
      {
        case 0x1d:
          return(true);
      }

      srcOffset = srcOffset + length + 20;
    }

    return(false);
  }



  /**
   * Copies up to length bytes, stopping early at the end of the source; writing past the
   * destination throws IndexOutOfBoundsException, which decode catches. Returns the shared buffer.
   */
  public byte[] resultBufferAppendData(byte[] buffSource, int srcOffset, int length)
  {
    int i;
    for (i=0; i<length && (srcOffset+i)<buffSource.length; i++)
    {
      buffer[bufferPos++] = buffSource[srcOffset+i];
    }

    return(buffer);
  }

  public static void main(String args[])
  {
    // Manual run: shows the counter step on a sample name, prints the working directory, then
    // decodes a.in into a.out.
    System.out.println("Start Decoder");


    String file = "12342.001.a.gz.(1)";
    int fileNummer;

    // The pattern needs the name to end in "(digit)"; the second-last character is then raised by
    // one, so "12342.001.a.gz.(1)" becomes "12342.001.a.gz.(2)".
    if (file.matches(".*\\([1234567890]\\)"))
    {
      // Datensatz hat schon einmal gespeichert, es soll daher nun eine 1 hochgezaehlt werden, z.B. Blob(1)->dat  nun (2)->dat

      fileNummer = (int)(file.charAt(file.length()-2)) + 1 - 48;
      file = file.substring(0, file.length()-2) + fileNummer +  ")";
      System.out.println("Match");

    }


    DumpCompressedFileDecoder decomprC = new DumpCompressedFileDecoder();

    byte[] buffer = null;
    byte[] destBuffer = null;

    File f1 = new File("");
    File f2 = new File(f1.getAbsolutePath());

    try
    {
      System.out.println(f2.getCanonicalPath());
    }
    catch( Exception e)
    {

    }

    buffer = decomprC.loadFile("a.in");
    System.out.println("Data Length:" + buffer.length);
    destBuffer = decomprC.decode(buffer);
    OutputFileHandler.saveFile("a.out", destBuffer, 0, destBuffer.length);
    System.out.println("Fertig!");


  }

  /**
   * Reads the whole file with a single read call; null if the file cannot be opened.
   */
  public byte[] loadFile(String fileName)
  {
    byte[] buffer = null;

    try
    {
      File inFile = new File(fileName);
      FileInputStream fin = new FileInputStream( inFile);
      buffer = new byte[(int) inFile.length()];
      fin.read(buffer, 0, (int) inFile.length());
      fin.close();
    }
    catch (IOException e)  { }

    return ( buffer );
  }


}

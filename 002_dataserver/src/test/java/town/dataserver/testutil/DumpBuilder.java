package town.dataserver.testutil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes dump inputs: event-list records (little endian) or glob dumps (big endian).
 */
public class DumpBuilder {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Event-list record: size (12 + payload), blob id, blob version, payload. */
  public DumpBuilder record(int blobId, int version, byte[] payload) {
    // The size word counts the 12-byte head too, so a 16-byte payload gives 28.
    out.writeBytes(cat(le(12 + payload.length), le(blobId), le(version), payload));
    return this;
  }

  /** Header glob (type 0): EC level at file offset 20, link level at 84, init time at 252, clock at 272. */
  public DumpBuilder headerGlob(String ecLevel, String linkLevel, int initTime, int frequency) {
    // Offsets in data are 20 below the file offsets in the javadoc, because glob() writes a
    // 20-byte head first.
    byte[] data = new byte[0x11c];
    put(data, 0, ecLevel.getBytes(StandardCharsets.ISO_8859_1));
    put(data, 64, linkLevel.getBytes(StandardCharsets.ISO_8859_1));
    put(data, 232, be(initTime));
    put(data, 252, be(frequency));
    return glob(0, 0, data);
  }

  /** A glob: one entry with blob id 0xD0D00000 | type and the glob version as its version. */
  public DumpBuilder glob(int type, int version, byte[] data) {
    // Head: 4 zero bytes, u16 type, u16 version, u32 data length and 8 zero bytes, all big endian;
    // type and version keep only 16 bits.
    out.writeBytes(cat(be(0), new byte[] {(byte) (type >> 8), (byte) type, (byte) (version >> 8), (byte) version},
        be(data.length), new byte[8], data));
    return this;
  }

  /**
   * Type 28 glob (layout of D3I, 't' and 'm' link levels): each entry starts with its u16 id and
   * u16 version and becomes blob id 0xD0000000 | id.
   */
  public DumpBuilder container(byte[]... entries) {
    ByteArrayOutputStream table = new ByteArrayOutputStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // 84 zero bytes come before the entry count, and the offset/length pairs start at 88.
    table.writeBytes(new byte[84]);
    table.writeBytes(be(entries.length));
    // The first body entry lands at 88 + 8 per entry in the glob data.
    int start = 88 + 8 * entries.length;
    for (byte[] e : entries) {
      // Offsets are stored 24 below their place in the glob data: with one entry the body starts
      // at 96 and the stored offset is 72.
      table.writeBytes(cat(be(start + body.size() - 24), be(e.length)));
      body.writeBytes(e);
    }
    table.writeBytes(body.toByteArray());
    return glob(28, 0, table.toByteArray());
  }

  /** End glob (type 0x0B) and the padding the glob walkers need. */
  public DumpBuilder end() {
    // An end glob with 16 zero data bytes, followed by 32 more zeros.
    return glob(0x0b, 0, new byte[16]).pad(32);
  }

  public DumpBuilder pad(int zeros) {
    out.writeBytes(new byte[zeros]);
    return this;
  }

  public byte[] bytes() {
    return out.toByteArray();
  }

  public static byte[] le(int v) {
    return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
  }

  public static byte[] be(int v) {
    return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
  }

  /** Joins byte arrays and strings (ISO-8859-1) into one array. */
  public static byte[] cat(Object... parts) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (Object p : parts) {
      // Any part that is neither a String nor a byte[] throws ClassCastException.
      b.writeBytes(p instanceof String ? ((String) p).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) p);
    }
    return b.toByteArray();
  }

  private static void put(byte[] dst, int at, byte[] src) {
    System.arraycopy(src, 0, dst, at, src.length);
  }
}

package town.dataserver.testutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Writes descriptor files (little endian blobs: BDFH, BDHD + BDFL, MLVA, BVFF, BVMD). A blob stays
 * open for its fields, entries, styles or conditions until the next blob starts.
 */
public class DescriptorBuilder {
  private final ByteArrayOutputStream file = new ByteArrayOutputStream();
  /**
   * The blob being written: null before the first open and after close.
   */
  private ByteArrayOutputStream blob;

  /** BDFH version 7: the compatible versions (e.g. "*") and the licence level. */
  public DescriptorBuilder header(String townVersions, String licenseLevel) {
    // Nine length-prefixed strings; only the versions and the licence level vary, and the others
    // are fixed values.
    return open("BDFH", 7).str("test").str("2024-01-01").str("1").str(townVersions).str(licenseLevel)
        .str("").str("").str("1.0").str("");
  }

  public DescriptorBuilder element(String name, int blobId, int version, int repeatOffset, int aclKey) {
    return element(name, blobId, version, repeatOffset, aclKey, "", "", 0, 0);
  }

  /** BDHD version 5, followed by its BDFL; field() adds to that list. */
  public DescriptorBuilder element(String name, int blobId, int version, int repeatOffset, int aclKey,
      String controlField, String compare, int controlActive, int modelTag) {
    // repeatOffset, aclKey and controlActive are single bytes, so values above 255 keep only their
    // low byte.
    open("BDHD", 5, 0, 1).u32(blobId).u32(version).str(name).u8(repeatOffset).u8(aclKey).str(controlField)
        .str(compare).u8(controlActive).u32(modelTag).u32(0);
    // Opening BDFL closes BDHD, so the header's length word is final before any field is added.
    return open("BDFL", 5, 0, 1);
  }

  /** A field with category DEFAULT_, ACL 0, criterion 16 (always shown), no match list or formatter. */
  public DescriptorBuilder field(String name, int type, int length) {
    return field(name, "DEFAULT_", type, length, 0, 16, 0, 0);
  }

  public DescriptorBuilder field(String name, String category, int type, int length, int acl, int criterion,
      int matchListTag, int formatterTag) {
    // Unlike the name, the category has no length word, and its bytes go in as given; acl and
    // criterion are single bytes.
    str(name).raw(category.getBytes(StandardCharsets.ISO_8859_1)).u8(type).u32(length).u8(acl).u8(criterion);
    return u32(0).u32(matchListTag).u32(formatterTag).u32(0).u32(0).u32(0);
  }

  /** MLVA version 6; entry() adds its values. */
  public DescriptorBuilder matchList(int tag, String name) {
    return open("MLVA", 6, 0, tag).str(name).u32(0);
  }

  public DescriptorBuilder entry(int value, String text) {
    return entry(value, text, 0, 0);
  }

  /** entryType: 0 standard, 2 default, 4 default with raw value; acl as for fields. */
  public DescriptorBuilder entry(int value, String text, int entryType, int acl) {
    // The byte after the value is 1 for a negative value and 0 otherwise; the value itself is the
    // full 32-bit word.
    return u32(value).u8(value < 0 ? 1 : 0).str(text).u32(0).u8(entryType).u32(acl);
  }

  /** BVFF version 6 (no fixed length word); extra names a FieldDataDecoder class or is "". */
  public DescriptorBuilder formatter(int tag, String name, int width, String prefix, String suffix, String extra) {
    return open("BVFF", 6, tag).str(name).u32(width).str(prefix).str(suffix).u32(0).u32(0).str(extra);
  }

  /** matchType: 0 equal, 1 range, 2 any, 3 less, 4 greater, 5 default; 255 = system colour. */
  public DescriptorBuilder style(int matchType, String value, int foreground, int background, int fontStyle) {
    return u32(matchType).str(value).str("").u32(foreground).u32(background).u32(fontStyle);
  }

  /** BVMD version 6: a group whose conditions select the elements with this model tag. */
  public DescriptorBuilder modelGroup(int tag, String name) {
    return open("BVMD", 6, 0, tag).str(name);
  }

  /** link: 2 AND, 3 OR, 5 AND NOT; compareMode: 0 pattern, 1 &gt;, 2 &lt;, 4 &gt;=, 5 &lt;=, 6 one of. */
  public DescriptorBuilder condition(String eventName, int blobId, int version, String fieldName, String pattern,
      int link, int compareMode) {
    return str(eventName).u32(blobId).u32(version).u16(1).str(fieldName).u16(1).str(pattern).u8(link)
        .u8(compareMode);
  }

  public byte[] bytes() {
    // After bytes(), a field, entry, style or condition would write to a null blob. Only a call
    // that opens a new blob may follow.
    close();
    return file.toByteArray();
  }

  public byte[] gzip() {
    return DescriptorBuilder.gzip(bytes());
  }

  public static byte[] gzip(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
      gz.write(data);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    // Read after the try, so that close() has already written the gzip trailer.
    return out.toByteArray();
  }

  private DescriptorBuilder open(String tag, int... words) {
    close();
    blob = new ByteArrayOutputStream();
    // The length word is a placeholder that close() patches.
    u32(0).raw(tag.getBytes(StandardCharsets.ISO_8859_1));
    for (int w : words) {
      u32(w);
    }
    return this;
  }

  private void close() {
    if (blob != null) {
      byte[] b = blob.toByteArray();
      // The length counts the whole blob, including the length word and tag. Only the low three
      // bytes are patched, and the fourth stays 0: for example, 40 bytes gives 28 00 00 00.
      b[0] = (byte) b.length;
      b[1] = (byte) (b.length >> 8);
      b[2] = (byte) (b.length >> 16);
      file.writeBytes(b);
      blob = null;
    }
  }

  private DescriptorBuilder str(String s) {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    // A u32 byte count followed by the ISO-8859-1 bytes, with no terminator; characters outside
    // Latin-1 become '?'.
    return u32(b.length).raw(b);
  }

  private DescriptorBuilder raw(byte[] b) {
    blob.writeBytes(b);
    return this;
  }

  private DescriptorBuilder u8(int v) {
    // ByteArrayOutputStream.write keeps only the low 8 bits.
    blob.write(v);
    return this;
  }

  private DescriptorBuilder u16(int v) {
    return u8(v).u8(v >> 8);
  }

  /**
   * Little endian: 0x01020304 gives 04 03 02 01.
   */
  private DescriptorBuilder u32(int v) {
    return u16(v).u16(v >> 16);
  }
}

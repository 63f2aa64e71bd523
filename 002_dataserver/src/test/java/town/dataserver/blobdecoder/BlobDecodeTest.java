/*
 * Tests decoding of binary dumps against descriptors built in memory. Each test builds a
 * descriptor with DescriptorBuilder and a dump with DumpBuilder, then open writes both to a temp
 * directory and opens a Blob on them. The tests then read the decoded events' field text. Cases
 * include plain records, glob dumps handled by J1aDriveDecoder, gzip input, BINHEX columns,
 * licence gating, validity criteria and model groups.
 */
package town.dataserver.blobdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.testutil.DumpBuilder.be;
import static town.dataserver.testutil.DumpBuilder.cat;
import static town.dataserver.testutil.DumpBuilder.le;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.config.ACL;
import town.dataserver.testutil.DescriptorBuilder;
import town.dataserver.testutil.DumpBuilder;
import town.dataserver.tools.GzipInputStream;

class BlobDecodeTest {
  /**
   * With this list, fields and elements guarded by ACL 25 or 30 stay hidden, in contrast to the
   * explicit list {0, 25, 30} in licenceListGatesFieldsAndElements.
   */
  static final int[] NO_LICENCE = new ACL().getACL((byte) -1);
  /**
   * Sixteen bytes laid out for testEvent's fields of lengths 8, 4 and 4: the serial string, then
   * status 1 little-endian, then temperature 42 big-endian. Status 1 maps to "Online" through
   * match list 100.
   */
  static final byte[] PAYLOAD = cat("ABC12345", le(1), be(42));

  @TempDir
  Path dir;

  /** Serial (fixed string), Status (ULONG LE through match list 100 and formatter 200), Temperature (LONG BE). */
  static DescriptorBuilder testEvent(int statusAcl, int criterion) {
    // Status takes its ACL and validity criterion from the arguments. Criterion 16 lets values
    // show, while 0 hides them. The style's foreground 3 is what
    // eventListDecodesIntoNamedFormattedValues checks.
    return new DescriptorBuilder().header("*", "0").element("TEST EVENT", 0x1234, 1, 255, 0)
        .field("Serial Number", 0x15, 8).field("Status", "DEFAULT_", 3, 4, statusAcl, criterion, 100, 200)
        .field("Temperature", 0x20, 4)
        .matchList(100, "ML_STATUS").entry(0, "Offline").entry(1, "Online")
        .formatter(200, "FMT_STATUS", 0, "[", "]", "").style(0, "1", 3, 255, 1);
  }

  Blob open(byte[] descriptor, byte[] dump, int[] acl) throws IOException {
    // Fixed file names mean a second call in the same test overwrites the first pair of files.
    Path d = Files.write(dir.resolve("d.blz"), descriptor);
    Path f = Files.write(dir.resolve("f.dmp"), dump);
    Blob blob = new Blob(f.toString(), new Descriptor(d.toFile()), acl, false);
    // open must run before the Blob's events or decoder are read.
    blob.open();
    return blob;
  }

  static String value(Event event, String field) {
    EventElement element = event.getEventElementByName(field);
    // Returns null when the field is absent, and otherwise the element's first value, which is the
    // first row for a repeated field.
    return element == null ? null : element.getFirst();
  }

  @Test
  void eventListDecodesIntoNamedFormattedValues() throws IOException {
    Blob blob = open(testEvent(0, 16).bytes(), new DumpBuilder().record(0x1234, 1, PAYLOAD).pad(132).bytes(),
        NO_LICENCE);
    Event event = (Event) blob.getEventList().getFirst();
    // Events taken from getEventList are decoded here before getEventData reads them.
    blob.decodeEvent(event);
    LinkedList<FieldFormattingData> styles = new LinkedList<>();
    // getEventData also fills styles with formatting data for the formatted fields.
    String text = event.getEventData(styles);
    assertEquals("TEST EVENT", event.getEventName().trim());
    // (?s) lets the trailing .* span any lines after Temperature; field names are padded with
    // spaces before the colon.
    assertTrue(text.matches("(?s) Serial Number +: ABC12345\n Status +: \\[Online\\]\n Temperature +: 42\n.*"), text);
    assertEquals(3, styles.getFirst().getForegroundColor());
  }

  @Test
  void globDumpGoesThroughDriveDecoder() throws IOException {
    byte[] descriptor = testEvent(0, 16).element("GLOB TEST", 0xD0D00042, 1, 255, 0)
        .field("Glob Header", "DEFAULT_", 22, 16, 255, 16, 0, 0).field("Serial Number", 0x15, 8)
        .element("CONT ENTRY", 0xD0000077, 2, 255, 0).field("Id", 31, 4).field("Value", 32, 4)
        .element("DUMP Header", 0x504D5544, 1, 255, 0).field("EC Level", 23, 0).field("Link Level", 23, 0).bytes();
    // The header's link string "D3I0_TEST   " is expected back with its trailing spaces trimmed.
    // The container's second word, 7, is the value CONT ENTRY must show.
    byte[] dump = new DumpBuilder().headerGlob("ECD0000001  ", "D3I0_TEST   ", 0, 0).glob(0x42, 1, cat(PAYLOAD, new byte[16]))
        .container(cat(be(0x770002), be(7))).end().bytes();
    Blob blob = open(descriptor, dump, NO_LICENCE);
    assertInstanceOf(J1aDriveDecoder.class, blob.decoder);
    assertEquals("D3I0_TEST", value(blob.getEventByEndOfName("DUMP Header"), "Link Level"));
    // ITDT Parsing Summary is not in the descriptor, so the drive decoder has to produce that
    // event itself.
    assertEquals("PASSED", value(blob.getEventByEndOfName("ITDT Parsing Summary"), "Dump Parsing Result"));
    assertEquals("ABC12345", value(blob.getEventByEndOfName("GLOB TEST"), "Serial Number"));
    assertEquals("7", value(blob.getEventByEndOfName("CONT ENTRY"), "Value"));
  }

  @Test
  void globDumpCutOffAfterItsLastGlobStillDecodes() throws IOException {
    byte[] descriptor = testEvent(0, 16).element("GLOB TEST", 0xD0D00042, 1, 255, 0)
        .field("Glob Header", "DEFAULT_", 22, 16, 255, 16, 0, 0).field("Serial Number", 0x15, 8).bytes();
    // no end marker, and a few bytes of a next block
    byte[] dump = new DumpBuilder().headerGlob("ECD0000001  ", "D3I0_TEST   ", 0, 0).glob(0x42, 1, cat(PAYLOAD, new byte[16]))
        .pad(5).bytes();
    // The dump has no end marker and five stray bytes, yet the glob before them must still decode.
    assertEquals("ABC12345", value(open(descriptor, dump, NO_LICENCE).getEventByEndOfName("GLOB TEST"), "Serial Number"));
  }

  @Test
  void gzipDumpWithAHeaderCrcOpens() throws IOException {
    byte[] dump = new DumpBuilder().record(0x1234, 1, PAYLOAD).pad(132).bytes();
    // Gzip header: magic bytes, method 8 (deflate), FLG 2 (FHCRC), zero mtime, XFL 0 and OS 255.
    byte[] header = {0x1f, (byte) 0x8b, 8, 2, 0, 0, 0, 0, 0, (byte) 255}; // flag 2: header CRC follows
    CRC32 crc = new CRC32();
    crc.update(header);
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    gz.writeBytes(header);
    // FHCRC is the low two bytes of the header's CRC32, stored little-endian.
    gz.writeBytes(Arrays.copyOf(le((int) crc.getValue()), 2));
    // nowrap true gives raw deflate without the zlib wrapper, as gzip requires.
    DeflaterOutputStream deflater = new DeflaterOutputStream(gz, new Deflater(9, true));
    deflater.write(dump);
    deflater.finish();
    crc.reset();
    crc.update(dump);
    // Trailer: CRC32 of the uncompressed dump, then its length, both little-endian.
    gz.writeBytes(cat(le((int) crc.getValue()), le(dump.length)));
    Blob blob = open(testEvent(0, 16).bytes(), gz.toByteArray(), NO_LICENCE);
    assertEquals("ABC12345", value(blob.getEventByEndOfName("TEST EVENT"), "Serial Number"));
  }

  @Test
  void gzipDumpWithAWrongTrailerCrcFailsToRead() {
    byte[] gz = DescriptorBuilder.gzip(new DumpBuilder().record(0x1234, 1, PAYLOAD).pad(132).bytes());
    // gz.length - 8 is the first byte of the trailer CRC32. Flipping one bit there must make
    // reading to the end throw.
    gz[gz.length - 8] ^= 1;
    assertThrows(IOException.class, () -> new GzipInputStream(new ByteArrayInputStream(gz)).readAllBytes());
  }

  @Test
  void repeatedBinhexColumnShowsEachRowsHex() throws IOException {
    byte[] descriptor = new DescriptorBuilder().element("TABLE", 0x77, 1, 0, 0).field("Id", 3, 4)
        .field("Raw", "BINHEX  ", 22, 4, 0, 16, 0, 0).bytes();
    // Two rows of Id and Raw: row 1 holds 0x11223344 and row 2 holds 0x55667788, both
    // little-endian.
    byte[] dump = new DumpBuilder().record(0x77, 1, cat(le(1), le(0x11223344), le(2), le(0x55667788))).pad(132)
        .bytes();
    Blob blob = open(descriptor, dump, NO_LICENCE);
    Event event = (Event) blob.getEventList().getFirst();
    blob.decodeEvent(event);
    String text = event.getEventData(new LinkedList<FieldFormattingData>());
    // Each row's hex appears in stored byte order, so 0x11223344 written little-endian shows as 44
    // 33 22 11.
    assertTrue(text.matches("(?s).*\n +1 +1 +0x0000 44 33 22 11\n +2 +2 +0x0000 88 77 66 55\n.*"), text);
  }

  @Test
  void stringAclMatchListWithoutDefaultFlagsAnUnlistedString() throws IOException {
    // The match list holds only "ABC12345". An unlisted name still shows its value, but it must
    // leave aclOk false.
    byte[] descriptor = new DescriptorBuilder().element("NAMES", 0x78, 1, 255, 0)
        .field("Name", "DEFAULT_", 21, 8, 0, 16, 100, 0).matchList(100, "ML_NAMES").entry(0, "ABC12345", 6, 0).bytes();
    for (String name : new String[] {"ABC12345", "XYZ12345"}) {
      Blob blob = open(descriptor, new DumpBuilder().record(0x78, 1, cat(name)).pad(132).bytes(), NO_LICENCE);
      Event event = (Event) blob.getEventList().getFirst();
      blob.decodeEvent(event);
      assertEquals(name, value(event, "Name"));
      assertEquals(name.startsWith("ABC"), event.aclOk);
    }
  }

  @Test
  void lto6DumpTimeIsDividedByTheDriveClock() throws IOException {
    byte[] descriptor = new DescriptorBuilder().element("DUMP Header", 0x504D5544, 1, 255, 0)
        .field("EC Level", 23, 0).field("Link Level", 23, 0).field("Init Time", 23, 0).field("Nanos", 23, 0).bytes();
    byte[] dump = new DumpBuilder().headerGlob("EC ltomc06  ", "tbA0        ", 0, 300006007).end().bytes();
    // The big-endian long at 0xD0 becomes 5 drive-clock periods plus 150003003. Dividing by the
    // clock 300006007 gives 5 s, and 150003003 / 300006007 of a second is 499999998.33 ns, shown
    // truncated as 499999998.
    ByteBuffer.wrap(dump).putLong(0xD0, 300006007L * 5 + 150003003L);
    Event header = open(descriptor, dump, NO_LICENCE).getEventByEndOfName("DUMP Header");
    assertEquals("0d 00h:00m:05s", value(header, "Init Time"));
    assertEquals("499999998", value(header, "Nanos"));
  }

  @Test
  void licenceListGatesFieldsAndElements() throws IOException {
    // Status is guarded by ACL 25 and element SECRET by ACL 30. The descriptor is gzip-compressed,
    // so the reader must accept gzip descriptors.
    byte[] descriptor = testEvent(25, 16).element("SECRET", 0x99, 1, 255, 30).field("Code", 3, 4).gzip();
    byte[] dump = new DumpBuilder().record(0x1234, 1, PAYLOAD).record(0x99, 1, le(5)).pad(132).bytes();
    Blob blob = open(descriptor, dump, NO_LICENCE);
    Event event = blob.getEventByEndOfName("TEST EVENT");
    assertEquals("42", value(event, "Temperature"));
    assertNull(event.getEventElementByName("Status"));
    // Without licence 30, the SECRET record yields no event, so only TEST EVENT remains.
    assertEquals(1, blob.getEventList().size());

    // This list contains both 25 and 30, so Status and SECRET both appear.
    blob = open(descriptor, dump, new int[] {0, 25, 30});
    assertEquals("[Online]", value(blob.getEventByEndOfName("TEST EVENT"), "Status"));
    assertEquals("5", value(blob.getEventByEndOfName("SECRET"), "Code"));
  }

  @Test
  void validityCriterionZeroHidesEveryValue() throws IOException {
    Blob blob = open(testEvent(0, 0).bytes(), new DumpBuilder().record(0x1234, 1, PAYLOAD).pad(132).bytes(),
        NO_LICENCE);
    // With criterion 0 the value is replaced by no_data_to_display, still wrapped in the
    // formatter's brackets.
    assertEquals("[ no_data_to_display]", value(blob.getEventByEndOfName("TEST EVENT"), "Status"));
  }

  @Test
  void modelGroupPicksElementByEarlierEventPattern() throws IOException {
    // PLAIN and MODEL B share id 0x55. MODEL B belongs to model group 7, whose condition matches
    // the earlier TEST EVENT's Serial Number against "ABC*".
    byte[] descriptor = testEvent(0, 16).element("PLAIN", 0x55, 1, 255, 0).field("Code", 3, 4)
        .element("MODEL B", 0x55, 1, 255, 0, "", "", 0, 7).field("Code", 3, 4)
        .modelGroup(7, "B DRIVES").condition("TEST EVENT", 0, 0, "Serial Number", "ABC*", 2, 0).bytes();
    for (String serial : new String[] {"ABC12345", "XYZ12345"}) {
      byte[] dump = new DumpBuilder().record(0x1234, 1, cat(serial, le(1), be(42))).record(0x55, 1, le(5)).pad(132)
          .bytes();
      Event event = (Event) open(descriptor, dump, NO_LICENCE).getEventList().getFirst();
      // The name checked is the 0x55 record's. A serial starting with ABC selects MODEL B, and any
      // other serial falls back to PLAIN.
      assertEquals(serial.startsWith("ABC") ? "MODEL B" : "PLAIN", event.getEventName().trim());
    }
  }
}

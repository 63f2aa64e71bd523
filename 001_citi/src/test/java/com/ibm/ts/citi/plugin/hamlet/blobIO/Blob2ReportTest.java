/*
 * Runs Blob2Report's command-line jobs in a child java process and checks their files, output and
 * exit codes. runWith starts the running JVM's java binary with the given class path and the
 * temporary directory as working directory, then collects stdout and stderr together with the exit
 * code. The tests cover the text, XML and JSON summaries, INIT extracting the report configuration
 * from a jar, nested-dump extraction, uncompression, the full event report, and the exit codes of
 * failing inputs.
 */
package com.ibm.ts.citi.plugin.hamlet.blobIO;

import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.LINK_LEVEL;
import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.dump;
import static com.ibm.ts.citi.plugin.hamlet.blobIO.TestDumps.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static town.dataserver.testutil.DumpBuilder.be;
import static town.dataserver.testutil.DumpBuilder.cat;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import town.dataserver.testutil.DumpBuilder;

/** Blob2Report's jobs, each run through main in a child JVM (main ends with System.exit). */
class Blob2ReportTest {
	/**
	 * The path is absolute because the child runs in the temporary directory, where a relative
	 * path would not resolve.
	 */
	static final String CONFIG = "CONFIG=" + Path.of("reports/BLOB2REPORT.xml").toAbsolutePath();

	@TempDir
	Path dir;

	record Run(int exit, String out) {
	}

	/**
	 * Arguments follow the main class name. Relative outputs such as sum.txt land in dir because
	 * dir is the working directory.
	 */
	Run runWith(String classPath, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath, Blob2Report.class.getName()));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot stall on a full pipe
		// while the test waits.
		String out = new String(p.getInputStream().readAllBytes());
		return new Run(p.waitFor(), out);
	}

	Run run(String... args) throws Exception {
		return runWith(System.getProperty("java.class.path"), args);
	}

	@Test
	void summaryHasAHeaderAndALinePerDumpAsTextXmlAndJson() throws Exception {
		// VPD 3592 carries the 3592 model (type and model number) and serial
		Path a = write(dir, "a.dmp", dump(LINK_LEVEL, null, TestDumps.entry(ShippedDescriptor.HEADER_EVENT, 1, "03592\0E0778A0001234\0\0")))
				.toRealPath();
		// b.DMP's upper-case extension and notes.log test which files FILTER=.dmp selects. The
		// three expected lines are the header plus one per selected file.
		write(dir, "b.DMP", dump("D3I0_OTHER", null));
		write(dir, "notes.log", "not selected".getBytes());

		Run text = run("INPUT=" + dir, CONFIG, "OUTPUT=sum.txt", "CLEAR", "FILTER=.dmp", "SKIPINIT");
		assertEquals(0, text.exit(), text.out());
		List<String> lines = Files.readAllLines(dir.resolve("sum.txt"));
		assertEquals(List.of("FILENAME;RESULT;EXCEPTION;Link Level;Model;Serial No;Load ID"), lines.subList(0, 1));
		assertEquals(3, lines.size());
		// The header entry's text splits into the descriptor's widths: type "03592\0" (6 bytes)
		// plus model "E07" (3 bytes) gives 03592E07, and the next 12 bytes give serial 78A0001234.
		// Load ID 1234ABCDh is TestDumps.VPD's value. The match uses a's real path, as set above.
		assertTrue(lines.stream().anyMatch(l -> l.endsWith(a + ";NO_ERROR;NO_EXCEPTION;D3I0_TEST;03592E07;78A0001234;1234ABCDh")),
				lines.toString());

		// In XML, each dump is a RECORD whose FILENAME and RESULT are attributes. Its FIELD
		// children carry the column name in NAME and the value as text.
		assertEquals(0, run("INPUT=" + a, CONFIG, "OUTPUT=sum.xml", "XML", "SKIPINIT").exit());
		Element record = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(dir.resolve("sum.xml").toFile()).getElementsByTagName("RECORD").item(0);
		assertEquals(a.toString(), record.getAttribute("FILENAME"));
		assertEquals("NO_ERROR", record.getAttribute("RESULT"));
		assertEquals("Link Level=D3I0_TEST", ((Element) record.getElementsByTagName("FIELD").item(0)).getAttribute("NAME")
				+ "=" + record.getElementsByTagName("FIELD").item(0).getTextContent());

		assertEquals(0, run("INPUT=" + a, CONFIG, "OUTPUT=sum.json", "JSON", "SKIPINIT").exit());
		JsonObject report = Json.createReader(new StringReader(Files.readString(dir.resolve("sum.json"))))
				.readObject().getJsonArray("reports").getJsonObject(0);
		assertEquals(a.toString(), report.getString("fileName"));
		// Index 3 is the fourth column after Link Level, Model and Serial No, which is the same
		// order as the text header.
		assertEquals("{\"field\":\"Load ID\",\"value\":\"1234ABCDh\"}", report.getJsonArray("reportData").get(3).toString());
	}

	@Test
	void initExtractsTheReportsBesideTheJar() throws Exception {
		// The directory of compiled main classes. Each regular file in it is copied into the jar
		// under a '/'-separated relative name, as jar entry names require.
		Path classes = Path.of(Blob2Report.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path jar = dir.resolve("b2r.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
				Files.copy(f, out);
			}
		}
		// The jar comes first on the class path so Blob2Report loads from it. INIT runs without
		// SKIPINIT, and the extracted report must equal the project's reports/BLOB2REPORT.xml byte
		// for byte.
		Run init = runWith(jar + File.pathSeparator + System.getProperty("java.class.path"), "INIT");
		assertEquals(0, init.exit(), init.out());
		assertEquals(Files.readString(Path.of("reports/BLOB2REPORT.xml")), Files.readString(dir.resolve("reports/BLOB2REPORT.xml")));
	}

	@Test
	void extractNestedDumpsWritesTheEmbeddedDumpNextToIt() throws Exception {
		// The inner dump is embedded as glob 0x1D of outer.dmp and must come back unchanged as
		// outer.(1).dmp in the same directory.
		byte[] inner = dump("D3I0_INNER", null);
		Path outer = write(dir, "outer.dmp", dump(LINK_LEVEL, inner));
		Run run = run("EXTRACT_NESTED_DUMPS", "INPUT=" + outer, "SKIPINIT");
		assertEquals(0, run.exit(), run.out());
		assertArrayEquals(inner, Files.readAllBytes(dir.resolve("outer.(1).dmp")));
		assertTrue(run.out().contains("Files Extracted : 1"), run.out());
	}

	@Test
	void uncompressDumpWritesTheDecodedBlocks() throws Exception {
		byte[] header = new DumpBuilder().headerGlob("ECD0000001  ", "D3I0_TEST   ", 0, 0).bytes();
		byte[] stored = new DumpBuilder().container(TestDumps.VPD).bytes();
		byte[] end = new DumpBuilder().glob(0x0b, 0, new byte[16]).bytes();
		// glob 0xFE: stored length, then the length it decodes to (the stand-in codec copies the block)
		byte[] block = cat(be(0), be(0xfe << 16), be(stored.length), be(stored.length), be(stored.length + 64), stored);
		Path c = write(dir, "c.dmp", cat(header, block, end, new byte[32]));
		Run run = run("UNCOMPRESS_DUMP", "INPUT=" + c, "SKIPINIT");
		assertEquals(0, run.exit(), run.out());
		assertArrayEquals(cat(header, stored, new byte[64], end), Files.readAllBytes(dir.resolve("c.dmp.uncompressed")));
	}

	@Test
	void reportWritesEveryEventsText() throws Exception {
		Path a = write(dir, "a.dmp", dump(LINK_LEVEL, null, TestDumps.systemTest("FAILED"), TestDumps.systemTest("PASSED")));
		Run run = run("REPORT", "INPUT=" + a, "SKIPINIT");
		assertEquals(0, run.exit(), run.out());
		String report = Files.readString(dir.resolve("a.dmp.report"));
		// The report holds both SYSTEM TEST entries. The patterns use (?s) and leading .* so they
		// match anywhere, whatever order the events are listed in.
		assertTrue(run.out().contains("Events decoded: 6\n"), run.out());
		assertTrue(report.matches("(?s).*SYSTEM TEST  <<<<<<<<<<<<<<===\n Test +: Write Read Test\n Result +: FAILED\n.*"), report);
		// -1 is the licence level that ShippedDescriptor.build writes into the descriptor header.
		assertTrue(report.contains("LicenseLevel: -1\n"), report);
		assertTrue(report.matches("(?s).*===>>>>>>>>>>>>>>   VPD  <<<<<<<<<<<<<<===\n Product Id +: ULT3592-TEST\n.*"), report);
		assertTrue(report.matches("(?s).*ITDT Parsing Summary.*Dump Parsing Result +: PASSED.*"), report);
	}

	@Test
	void failuresEndWithTheirExitCodes() throws Exception {
		// Without INPUT the job prints its usage and fails with the invalid-input-file code.
		Run usage = run("SKIPINIT");
		assertEquals(Blob2Report.RET_PARAMETER_INVALID_INPUT_FILE, usage.exit());
		assertTrue(usage.out().contains("Usage: java -jar"), usage.out());
		assertEquals(Blob2Report.RET_GENERAL_ERROR, run("INPUT=" + dir.resolve("missing.dmp"), CONFIG, "SKIPINIT").exit());
		Path text = write(dir, "notes.log", "no dump at all\n".getBytes());
		assertEquals(Blob2Report.RET_INVALID_BLOB_FILE, run("INPUT=" + text, CONFIG, "SKIPINIT").exit());
		Path a = write(dir, "a.dmp", dump(LINK_LEVEL, null));
		// none.xml does not exist in the working directory.
		assertEquals(Blob2Report.RET_INVALID_FILE_CONFIGURATION, run("INPUT=" + a, "CONFIG=none.xml", "SKIPINIT").exit());
		// From here on, runs in dir see an unreadable 16-byte lib/xeubv.blz relative to their
		// working directory. Every later run in dir is affected, so this step must stay after the
		// other checks.
		write(Files.createDirectory(dir.resolve("lib")), "xeubv.blz", new byte[16]);
		assertEquals(Blob2Report.RET_FILE_READ_ERROR_DESCRIPTOR, run("INPUT=" + a, CONFIG, "SKIPINIT").exit());
		// UNCOMPRESS_DUMP on dump a in this setup ends with the plain exit value 255.
		assertEquals(255, run("UNCOMPRESS_DUMP", "INPUT=" + a, "SKIPINIT").exit());
	}
}

/*
 * Checks that the checked-in descriptor file equals ShippedDescriptor.build().gzip() byte for
 * byte, carries licence level -1, and names the dump events. It also checks that a D3I6 dump's
 * header takes Model and Serial No from the VPD's PARAM CODE and PARAM VALUE pairs.
 */
package com.ibm.ts.citi.plugin.hamlet.blobIO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.testutil.DumpBuilder;

class ShippedDescriptorTest {
	@TempDir
	Path dir;

	@Test
	void shippedFileIsTheBuiltDescriptorAndNamesTheDumpEvents() throws Exception {
		// Any change to ShippedDescriptor fails here until the file is written again. gzip must
		// therefore give the same bytes on every build.
		assertArrayEquals(ShippedDescriptor.build().gzip(), Files.readAllBytes(Path.of(ShippedDescriptor.FILE)),
				"lib/xeubv.blz is out of date: run ShippedDescriptor.main from 001_citi");
		Descriptor descriptor = new Descriptor(new File(ShippedDescriptor.FILE));
		assertEquals("-1", descriptor.getFileHeader().getLicenseLevel());
		List<?> names = descriptor.getElementList().stream().map(e -> ((DescriptorElement) e).getBlobElementName().trim())
				.toList();
		assertTrue(names.containsAll(List.of("DUMP Header", "VPD", "METRO BLOB HEADER", "Nested Dump")), names.toString());
	}

	@Test
	void aD3I6DumpsHeaderTakesModelAndSerialFromTheVpdParameters() throws Exception {
		// VPD: fixed fields (56 bytes) left empty, then PARAM CODE / PARAM VALUE pairs
		byte[] vpd = TestDumps.entry(0x100, 1, new byte[56], param("product_id"), param("0359260F"), param("drive_sn"),
				param("78A0000006"));
		byte[] dump = new DumpBuilder().headerGlob("ECD0000001  ", "D3I6_TEST   ", 0, 0).container(vpd).end().bytes();
		// The D3I6 link level selects the header builder that reads the repeating pairs. The pairs
		// product_id and drive_sn supply Model and Serial No.
		String header = BlobCommandTest.readEvent(TestDumps.open(dir, "e.dmp", dump), "DUMP Header").getStringValue("_EVENT_ORDER", 0);
		assertTrue(header.matches("(?s).*Model +: 0359260F\n Serial No +: 78A0000006\n.*"), header);
	}

	/** A VPD PARAM CODE or PARAM VALUE (16 bytes). */
	static byte[] param(String text) {
		// copyOf pads with zero bytes up to 16, or cuts longer text, so every parameter fills one
		// 16-byte field.
		return Arrays.copyOf(text.getBytes(), 16);
	}
}

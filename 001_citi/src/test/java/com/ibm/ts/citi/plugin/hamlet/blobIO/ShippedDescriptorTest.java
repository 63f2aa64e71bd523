package com.ibm.ts.citi.plugin.hamlet.blobIO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import town.dataserver.blobdecoder.descriptor.Descriptor;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;

class ShippedDescriptorTest {

	@Test
	void shippedFileIsTheBuiltDescriptorAndNamesTheDumpEvents() throws Exception {
		assertArrayEquals(ShippedDescriptor.build().gzip(), Files.readAllBytes(Path.of(ShippedDescriptor.FILE)),
				"lib/xeubv.blz is out of date: run ShippedDescriptor.main from 001_citi");
		Descriptor descriptor = new Descriptor(new File(ShippedDescriptor.FILE));
		assertEquals("-1", descriptor.getFileHeader().getLicenseLevel());
		List<?> names = descriptor.getElementList().stream().map(e -> ((DescriptorElement) e).getBlobElementName().trim())
				.toList();
		assertTrue(names.containsAll(List.of("DUMP Header", "VPD", "METRO BLOB HEADER", "Nested Dump")), names.toString());
	}
}

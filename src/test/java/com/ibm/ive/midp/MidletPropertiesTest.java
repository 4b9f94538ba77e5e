package com.ibm.ive.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class MidletPropertiesTest {

	@Test
	public void jadValuesWinOverTheManifest() throws Exception {
		File jad = File.createTempFile("suite", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), ("MIDlet-Name: From Jad\r\nMIDlet-Description: caf\\u00e9 au\n  lait\nEmpty:\n")
				.getBytes(StandardCharsets.UTF_8));
		String manifest = "MIDlet-Name: From Manifest\nMIDlet-Vendor: Maker\nMIDlet-1: Game, /i.png,\n game.Main\n";
		MidletProperties properties = new MidletProperties(jad.getPath(),
				new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));
		assertEquals("From Jad", properties.get("MIDlet-Name"));
		assertEquals("Maker", properties.get("MIDlet-Vendor"));
		assertEquals("Game, /i.png,game.Main", properties.get("MIDlet-1"));
		assertEquals("caf\u00e9 au lait", properties.get("MIDlet-Description"));
		assertNull(properties.get("Empty"));
	}

	@Test
	public void decodedEscapesAreCharactersOfTheValue() {
		String manifest = "Name: \\u4e00\\u0100\\u005cA\nPath: \\users\\u12\nNext: 1\n";
		MidletProperties properties = new MidletProperties(null, new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));
		assertEquals("\u4e00\u0100\\A", properties.get("Name"));
		assertEquals("\\users\\u12", properties.get("Path"));
		assertEquals("1", properties.get("Next"));
	}
}

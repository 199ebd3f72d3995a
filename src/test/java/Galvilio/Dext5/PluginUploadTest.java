package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/// The plug-in's commands (its User-Agent holds "DEXT5"), through /dext5handler.
public class PluginUploadTest extends HandlerTestBase {
	static final String UA = "Mozilla/4.0 (compatible; DEXT5 Upload Plugin)";
	static final byte[] DATA = "plug-in upload: 0123456789 abcdefghijklmnopqrstuvwxyz".getBytes();

	/// urlencoded POST as the plug-in sends it
	static Reply plugin(String... nameValues) throws Exception {
		return postAs(UA, "/dext5handler", nameValues);
	}

	/// multipart POST as the plug-in sends it: the fields, then the file part; headers as name, value pairs
	static Reply pluginFile(byte[] data, String[] headers, String... nameValues) throws Exception {
		return multipart("/dext5handler", UA, headers, "blob", data, nameValues);
	}

	/// the d00 field of short keys and values, as the plug-in sends its parameters
	static String d00(String... keyValues) throws Exception {
		String plain = "";
		for (int i = 0; i < keyValues.length; i += 2) plain += keyValues[i] + "\f" + keyValues[i + 1] + "\u000b";
		return encode(plain);
	}

	/// the path of a "serverPath*storedName" reply, checked to lie in the upload folder
	static File stored(String decoded, String name) {
		String[] parts = decoded.split("\\*");
		assertEquals(decoded, name, parts[1]);
		assertEquals(new File(UPLOAD, name).getPath(), parts[0]);
		return new File(parts[0]);
	}

	@Test
	public void singleShotUploadWritesTheFile() throws Exception {
		String name = "plugin-single-" + System.nanoTime() + ".bin";
		String reply = pluginFile(DATA, new String[0], "d00", d00("d01", "uploadPlugIn", "d08", name)).text();
		assertFalse(reply, reply.startsWith("["));
		assertArrayEquals(DATA, Files.readAllBytes(stored(decode(reply), name).toPath()));
	}

	@Test
	public void hsChunksFillThePreallocatedFile() throws Exception {
		String guid = "K" + System.nanoTime(), name = "plugin-hs-" + guid + ".bin";
		assertEquals("[OK]", plugin("d00", d00("d01", "uploadPlugIn", "d70", "kc01", "d07", guid, "d47", "" + DATA.length, "d08", name)).text());
		File target = new File(UPLOAD, name);
		assertEquals(DATA.length, target.length());
		// the chunks may come in any order
		assertEquals("[OK]", pluginFile(Arrays.copyOfRange(DATA, 20, DATA.length), new String[0], "d00", d00("d01", "uploadPlugIn", "d70", "kc02", "d07", guid, "d71", "20")).text());
		assertEquals("[OK]", pluginFile(Arrays.copyOfRange(DATA, 0, 20), new String[0], "d00", d00("d01", "uploadPlugIn", "d70", "kc02", "d07", guid, "d71", "0")).text());
		String end = plugin("d00", d00("d01", "uploadPlugIn", "d70", "kc03", "d07", guid)).text();
		assertArrayEquals(DATA, Files.readAllBytes(stored(decode(end), name).toPath()));
		assertFalse(new File(TEMP, guid).exists());
	}

	@Test
	public void resumedUploadEndsWithTheWholeFile() throws Exception {
		String guid = "R" + System.nanoTime(), name = "plugin-resume-" + guid + ".bin";
		assertEquals("[OK]", pluginFile(Arrays.copyOfRange(DATA, 0, 30), new String[0], "d00", d00("d01", "uploadPlugIn", "d20", "1", "d21", guid, "d08", name)).text());
		assertEquals("30", decode(plugin("d00", d00("d01", "partialSize", "d45", guid)).text()));
		// the plug-in resumes from the last offset it trusts: the server cuts the file there
		assertEquals("[OK]", pluginFile(Arrays.copyOfRange(DATA, 25, DATA.length), new String[] {"X-Raon-Ps", "25"}, "d00", d00("d01", "uploadPlugIn", "d20", "1", "d21", guid, "d08", name)).text());
		String end = plugin("d00", d00("d01", "uploadPLResumeEnd", "d21", guid)).text();
		assertTrue(end, end.startsWith("[OK]"));
		assertArrayEquals(DATA, Files.readAllBytes(stored(decode(end), name).toPath()));
		assertFalse(new File(TEMP, guid).exists());
	}

	@Test
	public void partialDeleteDropsAStartedResumeUpload() throws Exception {
		String guid = "P" + System.nanoTime(), name = "plugin-partial-" + guid + ".bin";
		assertEquals("[OK]", pluginFile(Arrays.copyOfRange(DATA, 0, 30), new String[0], "d00", d00("d01", "uploadPlugIn", "d20", "1", "d21", guid, "d08", name)).text());
		assertTrue(new File(UPLOAD, name).exists());
		assertEquals("[OK]", plugin("d00", d00("d01", "partialDelete", "d45", guid)).text());
		assertFalse(new File(UPLOAD, name).exists());
		assertFalse(new File(TEMP, guid).exists());
	}

	@Test
	public void deleteFileRemovesAServerFile() throws Exception {
		File file = new File(UPLOAD, "plugin-delete-" + System.nanoTime() + ".bin");
		UPLOAD.mkdirs();
		Files.write(file.toPath(), DATA);
		assertEquals("[OK]", plugin("d00", d00("d01", "deleteFile", "d22", file.getPath())).text());
		assertFalse(file.exists());
		assertEquals("", plugin("d00", d00("d01", "deleteFile", "d22", file.getPath())).text());
		// a file outside the upload folders stays
		File other = new File(UPLOAD.getParentFile(), "other/plugin-delete-" + System.nanoTime() + ".bin");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), DATA);
		assertEquals("", plugin("d00", d00("d01", "deleteFile", "d22", other.getPath())).text());
		assertTrue(other.exists());
	}

	@Test
	public void cfsAnswersTheSizeOfAFileByItsUrl() throws Exception {
		String reply = plugin("d00", d00("d01", "cfs", "d23", base + "/config/dext5upload.config.xml")).text();
		assertTrue(reply, reply.startsWith("[OK]"));
		assertEquals("" + new File("src/main/webapp/config/dext5upload.config.xml").length(), decode(reply));
	}
}

/*
 * Drives the HTML5 resumable commands over real HTTP against /dext5handler, and checks the results
 * on disk in the UPLOAD and TEMP folders. Chunks go through the buffered multipart path
 * (dext=slice). A raw socket sends a chunk with a truncated body. h5ps then reports the stored
 * size, and the resent chunk starts from exactly that offset, so the test passes whatever amount
 * the cut-off left behind. Each test keys its GUID and file name on System.nanoTime(), so runs
 * never collide in the shared folders.
 */
package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/// HTML5 resumable upload (h5rur, h5ps, h5rer, h5pdf) and the temp clean-up (gcRequest), through /dext5handler.
public class ResumeUploadTest extends HandlerTestBase {
	/**
	 * 61 bytes: chunk 1 takes bytes 0 to 19 and chunk 2 takes bytes 20 to 60.
	 */
	static final byte[] DATA = "html5 resumable upload: 0123456789 abcdefghijklmnopqrstuvwxyz".getBytes();

	static Reply chunk(String guid, String name, int number, byte[] data) throws Exception {
		return multipart("/dext5handler?dext=slice", "Mozilla/5.0", "blob", data, "dext5CMD", "h5rur", "GUID", guid, "chunkNumber", "" + number, "fileName", name);
	}

	/// a chunk whose connection drops halfway through the body; returns once the server has answered or closed
	static void cutOffChunk(String guid, String name, int number, byte[] data) throws Exception {
		String boundary = "----dext5cut" + System.nanoTime();
		String fields = "";
		String[] nameValues = {"dext5CMD", "h5rur", "GUID", guid, "chunkNumber", "" + number, "fileName", name};
		for (int i = 0; i < nameValues.length; i += 2)
			fields += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n" + nameValues[i + 1] + "\r\n";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write((fields + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"blob\"\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		// The trailer is boundary.length() + 8 bytes, so this stops half the chunk before its end.
		// For the 41-byte chunk 2, 20 bytes are held back and 21 are sent.
		int sent = body.size() - data.length / 2 - boundary.length() - 8;
		URL url = new URL(base);
		try (Socket socket = new Socket(url.getHost(), url.getPort())) {
			OutputStream out = socket.getOutputStream();
			out.write(("POST /dext5handler?dext=slice HTTP/1.1\r\nHost: " + url.getHost() + "\r\nUser-Agent: Mozilla/5.0\r\nReferer: " + base + "/\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\nContent-Length: " + body.size() + "\r\n\r\n").getBytes("UTF-8"));
			// Content-Length still announces the whole body, so the server sees a body that ends
			// early.
			out.write(body.toByteArray(), 0, sent);
			// Closing only the output sends EOF while the socket can still read whatever the
			// server answers.
			socket.shutdownOutput();
			// Limits the wait for the server's answer or close to 10 seconds.
			socket.setSoTimeout(10000);
			socket.getInputStream().readAllBytes();
		}
	}

	@Test
	public void uploadCutOffAndResumedEndsWithTheWholeFile() throws Exception {
		String guid = "H" + System.nanoTime(), name = "resume-" + guid + ".bin";
		// An accepted h5rur chunk answers an empty body.
		assertEquals("", chunk(guid, name, 1, Arrays.copyOfRange(DATA, 0, 20)).text());
		cutOffChunk(guid, name, 2, Arrays.copyOfRange(DATA, 20, DATA.length));
		// The reply is "[SKIP]" followed by the encoded count of bytes kept so far.
		String size = post("/dext5handler", "dext5CMD", "h5ps", "GUID", guid).text();
		assertTrue(size, size.startsWith("[SKIP]"));
		int stored = Integer.parseInt(decode(size));
		assertEquals("", chunk(guid, name, 2, Arrays.copyOfRange(DATA, stored, DATA.length)).text());
		String end = decode(post("/dext5handler", "dext5CMD", "h5rer", "GUID", guid, "fileName", name).text());
		File target = new File(UPLOAD, name);
		// The merge answer has the form "name::storedPath|storedName".
		assertEquals(name + "::" + target.getPath() + "|" + name, end);
		assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
		assertFalse(new File(TEMP, guid).exists());
	}

	@Test
	public void partialDeleteRemovesTheStartedUpload() throws Exception {
		String guid = "D" + System.nanoTime(), name = "resume-" + guid + ".bin";
		assertEquals("", chunk(guid, name, 1, Arrays.copyOfRange(DATA, 0, 20)).text());
		File target = new File(UPLOAD, name);
		// After chunk 1, the target file in UPLOAD already holds its 20 bytes.
		assertEquals(20, target.length());
		assertEquals("[SKIP]", post("/dext5handler", "dext5CMD", "h5pdf", "GUID", guid).text());
		assertFalse(target.exists());
		assertFalse(new File(TEMP, guid).exists());
	}

	@Test
	public void garbageCollectionDropsOnlyTempFoldersOlderThanTheCleanDays() throws Exception {
		File old = new File(TEMP, "gc-old-" + System.nanoTime()), young = new File(TEMP, "gc-young-" + System.nanoTime());
		for (File folder : new File[] {old, young}) {
			assertTrue(new File(folder, "x.tmp").getParentFile().mkdirs());
			Files.write(new File(folder, "x.tmp").toPath(), DATA);
		}
		File youngFile = new File(TEMP, "gc-young-" + System.nanoTime() + ".tmp");
		Files.write(youngFile.toPath(), DATA);
		// Three days in milliseconds. The folder's time is set after the file's, because writing
		// x.tmp into the folder updates the folder's time.
		assertTrue(new File(old, "x.tmp").setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000));
		assertTrue(old.setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000));
		// gcRequest answers an empty body.
		assertEquals("", post("/dext5handler", "dext5CMD", "gcRequest").text());
		assertFalse(old.exists());
		assertTrue(new File(young, "x.tmp").exists());
		assertTrue(youngFile.exists());
	}
}

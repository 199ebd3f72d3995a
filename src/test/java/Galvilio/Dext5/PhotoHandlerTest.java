package Galvilio.Dext5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class PhotoHandlerTest extends HandlerTestBase {
	static final File PHOTO = new File("target/dext5/photo").getAbsoluteFile();

	static byte[] png() throws Exception {
		// random pixels, so that the base64 form is over Jetty's default form limit (200,000 bytes)
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		java.util.Random random = new java.util.Random();
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++) img.setRGB(x, y, random.nextInt(0x1000000));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	public void ubSavesTheDecodedPictureAndAnswersItsPath() throws Exception {
		byte[] data = png();
		String name = "photo" + System.nanoTime() + ".png";
		String reply = post("/dext5photo", "dext5CMD", "ub", "fileName", name, "imagedata", Base64.getEncoder().encodeToString(data)).text();
		assertEquals(base + "/" + name, reply);
		// Base64/Upload writes the bytes, then re-encodes PNG/JPEG/BMP with ImageIO: what it keeps is the picture
		BufferedImage saved = ImageIO.read(new File(PHOTO, name));
		assertArrayEquals(pixels(ImageIO.read(new java.io.ByteArrayInputStream(data))), pixels(saved));
		// an overwrite (uo=1) of a web file outside the photo folder is refused
		String over = "photo" + System.nanoTime() + ".png";
		assertTrue(decode(post("/dext5photo", "dext5CMD", "ub", "uo", "1", "oUrl", "/config/" + over, "imagedata", Base64.getEncoder().encodeToString(data)).text()).startsWith("error|003|"));
		assertFalse(new File("src/main/webapp/config", over).exists());
	}

	@Test
	public void irIsRefusedByTheLicenceStandIn() throws Exception {
		String reply = post("/dext5photo", "dext5CMD", "ir", "productName", "dext5p", "productKey", "P", "licenseKey", "L").text();
		assertTrue(reply, reply.startsWith("Licensekey is incorrect."));
		assertTrue(reply, reply.contains("\u000b2.0.1121421.1430.01"));
	}

	@Test
	public void crReturnsTheConfigFile() throws Exception {
		String reply = post("/dext5photo", "dext5CMD", "cr", "f", "dext5upload.config.xml").text();
		assertTrue(reply, reply.startsWith("[OK-NE]"));
		StringBuilder xml = new StringBuilder();
		for (String line : Files.readAllLines(new File("src/main/webapp/config/dext5upload.config.xml").toPath())) xml.append(line.trim());
		assertEquals(xml.toString(), decode(reply));
	}

	/// as an integrator sets it up: a white list, and log4j from a config path
	@Test
	public void whiteListRefusesOtherExtensionsAndLog4jGetsTheLog() throws Exception {
		File logDir = new File("target/dext5/photolog" + System.nanoTime()).getAbsoluteFile();
		logDir.mkdirs();
		File log = new File(logDir, "photo.log");
		Files.write(new File(logDir, "log4j.properties").toPath(), ("log4j.rootLogger=DEBUG, F\nlog4j.appender.F=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.F.File=" + log.getPath() + "\nlog4j.appender.F.layout=org.apache.log4j.SimpleLayout\n").getBytes("UTF-8"));
		((WebAppContext) server.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
				try {
					PhotoHandler photo = new PhotoHandler();
					photo.SetTempPath(TEMP.getPath());
					photo.SetPhysicalPath(PHOTO.getPath());
					photo.SetConfigPhysicalPath(new File("src/main/webapp/config").getAbsolutePath());
					photo.SetFileWhiteList("png,jpg");
					photo.SetDebugMode(true, "L", logDir.getPath());
					response.getWriter().print(photo.Process(request, response, null));
				} catch (Exception e) { throw new java.io.IOException(e); }
			}
		}), "/photolisted");

		String image = Base64.getEncoder().encodeToString(png());
		String refused = "photo" + System.nanoTime() + ".exe";
		assertTrue(decode(post("/photolisted", "dext5CMD", "ub", "fileName", refused, "imagedata", image).text()).startsWith("error|012|"));
		assertFalse(new File(PHOTO, refused).exists());
		String allowed = "photo" + System.nanoTime() + ".PNG";
		assertEquals(base + "/" + allowed, post("/photolisted", "dext5CMD", "ub", "fileName", allowed, "imagedata", image).text());
		assertTrue(post("/photolisted", "dext5CMD", "cr", "f", "dext5upload.config.xml").text().startsWith("[OK-NE]"));

		String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(written, written.contains("DEXT5 Upload - (CMD-ub Process Start)"));
		assertTrue(written, written.contains("DEXT5 Upload - (CMD-ConfigXML) configXmlFullPath"));
	}
}

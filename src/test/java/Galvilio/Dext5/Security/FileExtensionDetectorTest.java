package Galvilio.Dext5.Security;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileExtensionDetectorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void textSavedAsPngIsCaughtAndRealPngPasses() throws Exception {
		File fake = tmp.newFile("fake.png");
		Files.write(fake.toPath(), "just some text, not an image at all".getBytes("UTF-8"));
		File real = tmp.newFile("real.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", real);

		FileExtensionDetector detector = new FileExtensionDetector();
		assertEquals(0, detector.checkFileExtension(fake.getPath(), "", false, null));
		assertEquals(1, detector.checkFileExtension(real.getPath(), "", false, null));
	}

	@Test
	public void mp4AndMovAreKnownByTheBoxTypeAfterTheirSize() throws Exception {
		// an ISO media file opens with a box: 4 bytes of size, then its type
		File mp4 = tmp.newFile("clip.mp4"), mov = tmp.newFile("clip.mov");
		Files.write(mp4.toPath(), "\0\0\0\u0020ftypisom\0\0\u0002\0isomiso2avc1mp41".getBytes("ISO-8859-1"));
		Files.write(mov.toPath(), "\0\0\0\u0008wide\0\0\u0010\0mdat............".getBytes("ISO-8859-1"));
		FileExtensionDetector detector = new FileExtensionDetector();
		assertEquals(1, detector.checkFileExtension(mp4.getPath(), "", false, null));
		assertEquals(1, detector.checkFileExtension(mov.getPath(), "", false, null));
	}
}

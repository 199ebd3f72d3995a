/*
 * Tests Dext5Image on small images written into one fresh folder per run. The tests cover
 * thumbnail size and naming, PNG-to-JPEG conversion, in-place rotation, and watermark placement
 * checked pixel by pixel. They also check that CMYK JPEGs survive resizing, rotation and
 * optimizing. The png and cmyk helpers build the inputs, and assertReddish samples the centre
 * pixel where exact colours cannot be expected.
 */
package Galvilio.Dext5.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

import Galvilio.Dext5.Common.Entity.TextWaterMark;

public class Dext5ImageTest {
	/**
	 * The nanoTime suffix gives every run its own folder, so files left by earlier runs never
	 * match the expected names.
	 */
	static final File DIR = new File("target/dext5/image" + System.nanoTime()).getAbsoluteFile();
	/**
	 * Both are opaque ARGB values; getRGB on a TYPE_INT_RGB image reports alpha as 0xff, so pixels
	 * compare equal to these constants.
	 */
	static final int BLUE = 0xff0000ff, RED = 0xffff0000;

	static File png(String name, int w, int h, int rgb) throws Exception {
		DIR.mkdirs();
		// PNG is lossless, so every pixel reads back exactly, which the exact equality checks of
		// the watermark test need.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		File f = new File(DIR, name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/// a 40x30 red CMYK JPEG as Photoshop writes it: 4 inverted channels and an Adobe APP14 marker (transform 0).
	/// Java 17's own reader reads it (as TYPE_CUSTOM), so Dext5Image's Monte Media fallback is not reached here.
	static File cmyk(String name) throws Exception {
		DIR.mkdirs();
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 40, 30, 4, null);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++) raster.setPixel(x, y, new int[] { 255, 0, 0, 255 });
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			// The raster is written with no colour model, so the writer stores all four channels
			// as they are.
			writer.write(null, new IIOImage(raster, null, null), writer.getDefaultWriteParam());
		}
		byte[] jpeg = out.toByteArray();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The APP14 segment is spliced in right after the two-byte start-of-image marker, ahead of
		// every segment the writer produced.
		file.write(jpeg, 0, 2);
		file.write(new byte[] { (byte) 0xff, (byte) 0xee, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 0 });
		file.write(jpeg, 2, jpeg.length - 2);
		File f = new File(DIR, name);
		Files.write(f.toPath(), file.toByteArray());
		return f;
	}

	static void assertReddish(BufferedImage img) {
		// JPEG is lossy and the channels are converted to RGB, so only thresholds are checked: red
		// above 200, green and blue below 50.
		int rgb = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
		assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 50 && (rgb & 0xff) < 50);
	}

	@Test
	public void thumbnailHasTheAskedSizeAndKeepsTheOriginal() throws Exception {
		File src = png("thumb.png", 40, 30, BLUE);
		byte[] before = Files.readAllBytes(src.toPath());
		// The suffix goes before the extension, so thumb.png gives thumb_s.png beside it.
		String thumb = new Dext5Image().MakeThumbnail(src.getPath(), "_s", 20, 15, false);
		assertEquals(new File(DIR, "thumb_s.png").getPath(), thumb);
		BufferedImage img = ImageIO.read(new File(thumb));
		assertEquals(20, img.getWidth());
		assertEquals(15, img.getHeight());
		// Byte-for-byte equality shows the thumbnail was written to a new file and the source was
		// left untouched.
		assertArrayEquals(before, Files.readAllBytes(src.toPath()));
	}

	@Test
	public void pngConvertedToJpegIsAJpeg() throws Exception {
		File src = png("convert.png", 40, 30, BLUE);
		Dext5Image image = new Dext5Image();
		String jpg = image.ConvertImageFormat(src.getPath(), "_c", "jpg", true, false);
		assertEquals(new File(DIR, "convert_c.jpg").getPath(), jpg);
		byte[] data = Files.readAllBytes(new File(jpg).toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the file really is JPEG rather than a
		// renamed PNG.
		assertEquals(0xff, data[0] & 0xff);
		assertEquals(0xd8, data[1] & 0xff);
		assertEquals("jpg", image.GetImageFormat(jpg));
		assertEquals(40, ImageIO.read(new File(jpg)).getWidth());
		assertTrue(src.exists());
	}

	@Test
	public void rotationBy90SwapsWidthAndHeight() throws Exception {
		File src = png("rotate.png", 40, 30, BLUE);
		Dext5Image image = new Dext5Image();
		assertEquals(new Dimension(40, 30), image.GetImageSize(src.getPath()));
		// Rotate overwrites the source file.
		image.Rotate(src.getPath(), 90);
		BufferedImage img = ImageIO.read(src);
		assertEquals(30, img.getWidth());
		assertEquals(40, img.getHeight());
		// the size read again once the file has changed
		assertEquals(new Dimension(30, 40), image.GetImageSize(src.getPath()));
	}

	@Test
	public void watermarksChangeThePixelsWhereTheyArePlacedAndNowhereElse() throws Exception {
		// image: 8x6 red, 3px from the right and 2px from the bottom of 40x30 blue
		File src = png("imagemark.png", 40, 30, BLUE);
		// With an 8x6 mark placed 3 from the right and 2 from the bottom of 40x30, the mark covers
		// x = 40-3-8 = 29 to 36 and y = 30-2-6 = 22 to 27, which is the range asserted below.
		new Dext5Image().SetImageWaterMark(src.getPath(), png("mark.png", 8, 6, RED).getPath(), "BOTTOM", 2, "RIGHT", 3, 0);
		BufferedImage img = ImageIO.read(src);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				assertEquals(x + "," + y, x >= 29 && x < 37 && y >= 22 && y < 28 ? RED : BLUE, img.getRGB(x, y));

		// text: red, in its box at the bottom right of 100x40 blue
		File text = png("textmark.png", 100, 40, BLUE);
		new Dext5Image().SetTextWaterMark(text.getPath(), new TextWaterMark("AB", "DejaVu Sans", 12, "FF0000"), "BOTTOM", 0, "RIGHT", 0, 0, 0);
		// The box bound is measured with the bold style at size 12: stringWidth("AB") wide and
		// getHeight() tall.
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(new Font("DejaVu Sans", Font.BOLD, 12));
		img = ImageIO.read(text);
		int changed = 0;
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 100; x++)
				if (img.getRGB(x, y) != BLUE) {
					changed++;
					// Every changed pixel must lie inside that bottom-right box and be exactly
					// RED, so the test expects the text to be drawn without blended edge pixels.
					assertTrue(x + "," + y, x >= 100 - fm.stringWidth("AB") && y >= 40 - fm.getHeight());
					assertEquals(RED, img.getRGB(x, y));
				}
		// More than 20 changed pixels shows that the text was drawn at all.
		assertTrue(changed > 20);
	}

	@Test
	public void cmykJpegIsReadResizedRotatedAndOptimized() throws Exception {
		Dext5Image image = new Dext5Image();
		File resized = cmyk("cmyk-resize.jpg");
		// 40x30 to 20x15 halves both sides.
		image.ConvertImageSize(resized.getPath(), 20, 15);
		BufferedImage img = ImageIO.read(resized);
		assertEquals(new Dimension(20, 15), new Dimension(img.getWidth(), img.getHeight()));
		assertReddish(img);

		File rotated = cmyk("cmyk-rotate.jpg");
		image.Rotate(rotated.getPath(), 90);
		img = ImageIO.read(rotated);
		// A 90-degree turn swaps the sides: 40x30 becomes 30x40.
		assertEquals(new Dimension(30, 40), new Dimension(img.getWidth(), img.getHeight()));
		assertReddish(img);

		File optimized = cmyk("cmyk-optimize.jpg");
		image.optimizeImage(optimized.getPath());
		assertReddish(ImageIO.read(optimized));
	}
}

package Galvilio.Dext5.Common;

import org.monte.media.jpeg.CMYKJPEGImageReader;
import Galvilio.Dext5.Common.Entity.TextWaterMark;
import Galvilio.Dext5.Process.Base;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.IndexColorModel;
import java.awt.image.Kernel;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * Holds the JPEG quality and antialiasing settings that every write path in this instance reads.
 * Most operations work on local paths and replace the source file through a temporary file; only
 * the optimizeImage family also accepts SMB paths through jcifs.
 */
public class Dext5Image {
	private float _jpegQuality = 100f;
	private boolean _antialiasing = false;

	/**
	 * Set quality of jpeg.
	 * 
	 * @param jpegQuality
	 *            -jpeg quality(0~100)
	 */
	
	public void SetJpegQuality(float jpegQuality) {
		// The value is on a 0..100 scale and is divided by 100 before it reaches the JPEG writer.
		// optimizeImage uses its own quality parameter instead of this field.
		this._jpegQuality = jpegQuality;
	}

	/**
	 * Enable antialialsing(resize image quality).
	 * 
	 * @param antialiasing
	 *            -Antialialsing option
	 */
	
	public void SetAntialiasing(boolean antialiasing) {
		// When enabled, ImageResize uses rendering hints and a blur when shrinking, except for
		// indexed images and transparent images written as jpg.
		this._antialiasing = antialiasing;
	}

	/**
	 * Make thumbnail file.
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file you want to make a thumbnail.
	 * @param strSuffix
	 *            - Suffix string to be added to end of filename.
	 * @param nNewWidth
	 *            - Width to create a thumbnail image.
	 * @param nNewHeight
	 *            - Height to create a thumbnail image.
	 * @param bDeleteOldFile
	 *            - Determine whether to delete the original image file.
	 * 
	 * @return Print out file full path
	 */
	
	public String MakeThumbnail(String strSourceFile, String strSuffix, int nNewWidth, int nNewHeight,
			boolean bDeleteOldFile) throws Exception {
		// FUNCTION을 빠져나가기 바로 전에 입력될 RET_VALUE값 변수에 값을 할당시키고

		String rtn_value = "";
		String newFilePathName = "";
		int iPosition = 0;

		if (CheckImageFormat(GetFileExtension(strSourceFile)) == true) {
			try {
				// 여기서 Source File명에 UUID를 붙여서 변경
				if (bDeleteOldFile && (strSuffix == null || strSuffix.equals(""))) {// 원본파일을 삭제하면서 끝에 붙일 문자열이 없는경우 - 강제로 UUID를 붙인다.
					// The new name is built by inserting text before the last dot. With suffix
					// "_s", "/a/b.jpg" becomes "/a/b_s.jpg". With no suffix while the original is
					// being deleted, a random UUID makes a temporary name that is later moved onto
					// the original.
					iPosition = strSourceFile.lastIndexOf(".");
					newFilePathName = strSourceFile.substring(0, iPosition);
					newFilePathName = newFilePathName + "_" + UUID.randomUUID().toString();
					newFilePathName = newFilePathName + strSourceFile.substring(iPosition);
				} else {
					iPosition = strSourceFile.lastIndexOf(".");
					newFilePathName = strSourceFile.substring(0, iPosition);
					newFilePathName = newFilePathName + strSuffix;
					newFilePathName = newFilePathName + strSourceFile.substring(iPosition);
				}

				// New Size Of Image
				Dimension newSize = this.GetImageNewSize(strSourceFile, nNewWidth, nNewHeight, false);
				String fileExt = GetFileExtension(strSourceFile).replaceAll("\\.", "").toLowerCase();// 원본 확장자명 구하기
																										// &
																										// 변환될
																										// 확장자명
																										// 구하기.
				if (ImageResize(strSourceFile, newFilePathName, newSize, fileExt)) {
					if (bDeleteOldFile == true) {
						File orgFile = new File(strSourceFile);
						orgFile.delete();
					}
					// The resized file replaces the original only after the original has been
					// deleted.
					if (bDeleteOldFile && (strSuffix == null || strSuffix.equals(""))) {
						this.fileMoveEx(newFilePathName, strSourceFile, true);
					}
					rtn_value = newFilePathName;
				}

			} catch (Exception ex) {
				throw new Exception(ex.toString());
			}
		}
		return rtn_value;
	}

	/**
	 * Make thumbnail file.(user define new file name)
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file you want to make a thumbnail
	 * @param strNewFileName
	 *            - Newly created thumbnail image file full path name.
	 * @param nNewWidth
	 *            - Width to create a thumbnail image.
	 * @param nNewHeight
	 *            - Height to create a thumbnail image.
	 * @param bDeleteOldFile
	 *            - Determine whether to delete the original image file.
	 * 
	 * @return Print out file full path
	 */
	
	public String MakeThumbnailEX(String strSourceFile, String strNewFileName, int nNewWidth, int nNewHeight,
			boolean bDeleteOldFile) throws Exception {
		// FUNCTION을 빠져나가기 바로 전에 입력될 RET_VALUE값 변수에 값을 할당시키고
		String rtn_value = "";

		// 1. Check Path // SMB 경로의 경우는 SMB함수를 추가하여 코딩바람...
		String strNewPath;
		// A path that starts with two backslashes is passed to Base.getBackslashReplace. Any other
		// path has its backslashes turned into slashes so that lastIndexOf("/") finds the folder.
		if (strNewFileName.indexOf("\\\\") == 0) {
			strNewFileName = Base.getBackslashReplace(strNewFileName);
		} else {
			strNewFileName = strNewFileName.replaceAll("\\\\", "/");
		}

		strNewPath = strNewFileName.substring(0, strNewFileName.lastIndexOf("/"));
		File fNewPath = new File(strNewPath);
		if (fNewPath.exists() == false) {
			// FileOutputStream does not create parent folders, so the target folder must exist
			// before ImageResize writes to it.
			fNewPath.mkdirs();
		}

		if (CheckImageFormat(GetFileExtension(strSourceFile)) == true) {
			// The output format follows the extension of the new file name, not the source.
			String convertFormat = GetFileExtension(strNewFileName).replaceAll("\\.", "").toLowerCase();
			try {
				Dimension newSize = this.GetImageNewSize(strSourceFile, nNewWidth, nNewHeight, true);

				if (ImageResize(strSourceFile, strNewFileName, newSize, convertFormat)) {
					if (bDeleteOldFile == true) {
						File orgFile = new File(strSourceFile);
						orgFile.delete();
					}
					rtn_value = strNewFileName;
				}
			} catch (Exception ex) {
				throw new Exception(ex.toString());
			}
		}
		return rtn_value;
	}

	/**
	 * Image file format convert
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file you want to convert format
	 * @param strSuffix
	 *            - Suffix string to be added to end of filename.
	 * @param sNewFormat
	 *            - Extension name for the output image.(gif, jpg, png, bmp)
	 * @param bSkipSameFormat
	 *            - Skip same sFormatName.
	 * @param bDeleteOldFile
	 *            - Determine whether to delete the original image file.
	 * 
	 * @return Print out file full path
	 */
	
	public String ConvertImageFormat(String strSourceFile, String strSuffix, String sNewFormat, boolean bSkipSameFormat,
			boolean bDeleteOldFile) throws Exception {
		// FUNCTION을 빠져나가기 바로 전에 입력될 RET_VALUE값 변수에 값을 할당시키고

		String rtn_value = "";
		String newFilePathName = "";
		int iPosition = 0;

		if (CheckImageFormat(GetFileExtension(strSourceFile)) == true) {
			try {
				sNewFormat = sNewFormat.toLowerCase();
				String orgFileExt = GetFileExtension(strSourceFile).replaceAll("\\.", "").toLowerCase(); // 원본 확장자명 구하기
																											// .제거 후
																											// 소문자로
																											// 변환
				// 일치하는 확장자명이 없는경우만 변환
				if (bSkipSameFormat && orgFileExt.equals(sNewFormat)) {
					// The source path is returned unchanged and no file is written.
					return strSourceFile;
				}

				// 여기서 Source File명에 UUID를 붙여서 변경
				if (bDeleteOldFile && (strSuffix == null || strSuffix.equals(""))) {// 원본파일을 삭제하면서 끝에 붙일 문자열이 없는경우 - 강제로 UUID를
																					// 붙인다.
					iPosition = strSourceFile.lastIndexOf(".");
					newFilePathName = strSourceFile.substring(0, iPosition);
					newFilePathName = newFilePathName + "_" + UUID.randomUUID().toString();
					newFilePathName = newFilePathName + "." + sNewFormat;
				} else {
					iPosition = strSourceFile.lastIndexOf(".");
					newFilePathName = strSourceFile.substring(0, iPosition);
					newFilePathName = newFilePathName + strSuffix;
					newFilePathName = newFilePathName + "." + sNewFormat;
				}

				// New Size Of Image
				Dimension newSize = this.GetImageNewSize(strSourceFile, 0, 0, false);

				if (ImageResize(strSourceFile, newFilePathName, newSize, sNewFormat)) {
					if (bDeleteOldFile == true) {
						File orgFile = new File(strSourceFile);
						orgFile.delete();
					}
					if (bDeleteOldFile && (strSuffix == null || strSuffix.equals(""))) {
						this.fileMoveEx(newFilePathName, strSourceFile, true);
					}
					rtn_value = newFilePathName;

				}
			} catch (Exception ex) {
				throw new Exception(ex.toString());
			}
		}
		return rtn_value;
	}

	/**
	 * Image file size change
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file that you want to change size.
	 * @param nNewWidth
	 *            - Width to convert to image.
	 * @param nNewHeight
	 *            - Height to convert to image.
	 */
	
	public void ConvertImageSize(String strSourceFile, int nNewWidth, int nNewHeight) throws Exception {
		if (CheckImageFormat(GetFileExtension(strSourceFile)) == true) {
			try {
				String newFilePathName = "";
				// 여기서 Source File명에 UUID를 붙여서 변경
				int iPosition = strSourceFile.lastIndexOf(".");
				newFilePathName = strSourceFile.substring(0, iPosition);
				newFilePathName = newFilePathName + "_" + UUID.randomUUID().toString();
				newFilePathName = newFilePathName + strSourceFile.substring(iPosition);

				String convertFormat = GetFileExtension(strSourceFile).replaceAll("\\.", "").toLowerCase(); // 원본 확장자명
																											// 구하기 .제거
																											// 후 소문자로
																											// 변환
				// New Size Of Image
				Dimension newSize = this.GetImageNewSize(strSourceFile, nNewWidth, nNewHeight, true);

				if (ImageResize(strSourceFile, newFilePathName, newSize, convertFormat)) {
					File orgFile = new File(strSourceFile);
					orgFile.delete();
					// The resized copy takes the original's name, so the caller's path keeps
					// pointing to the image.
					this.fileMoveEx(newFilePathName, strSourceFile, true);
				}

			} catch (Exception ex) {
				throw new Exception(ex.toString());
			}
		}
	}

	/**
	 * Image file size change by percent
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file that you want to change size.
	 * @param nPercent
	 *            - Percent to convert to image.
	 */
	
	public void ConvertImageSizeByPercent(String strSourceFile, float nPercent) throws Exception {
		if (CheckImageFormat(GetFileExtension(strSourceFile)) == true) {
			try {
				String newFilePathName = "";
				// 여기서 Source File명에 UUID를 붙여서 변경
				int iPosition = strSourceFile.lastIndexOf(".");
				newFilePathName = strSourceFile.substring(0, iPosition);
				newFilePathName = newFilePathName + "_" + UUID.randomUUID().toString();
				newFilePathName = newFilePathName + strSourceFile.substring(iPosition);

				String convertFormat = GetFileExtension(strSourceFile).replaceAll("\\.", "").toLowerCase(); // 원본 확장자명
																											// 구하기 .제거
																											// 후 소문자로
																											// 변환
				// New Size Of Image
				Dimension newSize = this.GetImageSizeByPercent(strSourceFile, nPercent);

				if (ImageResize(strSourceFile, newFilePathName, newSize, convertFormat)) {
					File orgFile = new File(strSourceFile);
					orgFile.delete();
					this.fileMoveEx(newFilePathName, strSourceFile, true);
				}
			} catch (Exception ex) {
				throw new Exception(ex.toString());
			}
		}
	}

	/**
	 * Set rotate image
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file that you want to rotate.
	 * @param nAngle
	 *            - Angle (90, 180, 270, 360)
	 */
	
	public void Rotate(String strSourceFile, int nAngle) throws Exception {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		String strOrgFileExt = GetFileExtension(strSourceFile);

		if (CheckImageFormat(strOrgFileExt) == true) {
			try {
				BufferedImage image = null;
				try {
					image = ImageIO.read(new File(strSourceFile));
				} catch (Exception ex) {
					// cmyk 타입의 jpg파일 처리
					if (strOrgFileExt.equalsIgnoreCase("jpg") || strOrgFileExt.equalsIgnoreCase("jpeg")) {
						ImageInputStream input = ImageIO.createImageInputStream((new File(strSourceFile)));
						image = CMYKJPEGImageReader.read(input, true, false, null);
						input.close();
					}
				}
				if (image == null)
					throw new Exception("[" + strSourceFile + "] File Not Found");

				int width = image.getWidth();
				int height = image.getHeight();
				// a CMYK JPEG read by the JDK is TYPE_CUSTOM (0), which BufferedImage cannot be made with
				int imgTyp = (image.getType() == 0) ? ((image.getTransparency() == BufferedImage.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB) : image.getType();

				BufferedImage bfimg = null;

				// Only 0, 90, 180, 270 and 360 create an output image. For 90 and 270 the width
				// and height swap. For 0 and 360 the pixels are copied as they are.
				switch (nAngle) {
				case 0:
					bfimg = new BufferedImage(width, height, imgTyp);
					break;
				case 90:
					bfimg = new BufferedImage(height, width, imgTyp);
					break;
				case 180:
					bfimg = new BufferedImage(width, height, imgTyp);
					break;
				case 270:
					bfimg = new BufferedImage(height, width, imgTyp);
					break;
				case 360:
					bfimg = new BufferedImage(width, height, imgTyp);
					break;
				}
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						switch (nAngle) {
						case 0:
							bfimg.setRGB(x, y, image.getRGB(x, y));
							break;
						case 90:
							// 90 maps (x, y) to (y, width - x - 1), which turns the image
							// counterclockwise. For a 4x2 image, (0,0) lands at (0,3) and (3,0)
							// lands at (0,0) of the 2x4 result.
							bfimg.setRGB(y, width - x - 1, image.getRGB(x, y));
							break;
						case 180:
							bfimg.setRGB(width - x - 1, height - y - 1, image.getRGB(x, y));
							break;
						case 270:
							// 270 maps (x, y) to (height - y - 1, x), which turns the image
							// clockwise. For a 4x2 image, (0,0) lands at (1,0).
							bfimg.setRGB(height - y - 1, x, image.getRGB(x, y));
							break;
						case 360:
							bfimg.setRGB(x, y, image.getRGB(x, y));
							break;
						}
					}
				}

				BufferedImage bi = bfimg;
				File outputfile = new File(strSourceFile);

				// Opening this stream truncates the source file. The decoded image is already held
				// in memory, so reading it must stay before this line.
				fos = new FileOutputStream(outputfile);
				bos = new BufferedOutputStream(fos);
				if (strOrgFileExt.equalsIgnoreCase("jpg")) {
					// Jpg 변환
					writeJpg(bi, _jpegQuality / 100f, bos);
				} else {
					// 기타이미지 변환
					writeEtc(bi, bos, strOrgFileExt);
				}
			} catch (IOException ex) {
				throw new Exception(ex.toString());
			} finally {
				// stream하나씩 순서대로 닫아줌
				if (bos != null)
					bos.close();
				if (fos != null)
					fos.close();
			}
		}
	}

	/**
	 * Set image watermark
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file you want to watermark.
	 * @param strWaterMarkFile
	 *            - Watermark image file full path name.
	 * @param strVAlignFrom
	 *            - Vertical align (TOP or BOTTOM or MIDDLE)
	 * @param nVMargin
	 *            - Margin vertical (px)
	 * @param strHAlignFrom
	 *            - Horizontal align (LEFT or RIGHT or CENTER)
	 * @param nHMargin
	 *            - Margin horizontal (px)
	 * @param nTransparency
	 *            - Transparency of watermark image. (0~100)
	 */
	
	public void SetImageWaterMark(String strSourceFile, String strWaterMarkFile, String strVAlignFrom, int nVMargin,
			String strHAlignFrom, int nHMargin, float nTransparency) throws Exception {
		if (CheckImageFormat(GetFileExtension(strSourceFile)) == true) {
			File org_file = new File(strSourceFile);
			if (!org_file.exists()) {
				return;
			}

			String sOrgFileExt = "";
			Graphics2D g2d = null;

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			String sNewFileFullPathName = "";

			try {
				sOrgFileExt = GetFileExtension(strSourceFile);

				// 원본 이미지 불러오기
				BufferedImage img = null;
				try {
					img = ImageIO.read(org_file);
				} catch (Exception ex) {
					// cmyk 타입의 jpg파일 처리
					if (sOrgFileExt.equalsIgnoreCase("jpg") || sOrgFileExt.equalsIgnoreCase("jpeg")) {
						ImageInputStream input = ImageIO.createImageInputStream(org_file);
						img = CMYKJPEGImageReader.read(input, true, false, null);
						input.close();
					}
				}

				Dimension _size = GetImageSize(strSourceFile);
				int imgWidth = _size.width;
				int imgHeight = _size.height;

				if (img != null) {
					BufferedImage bImage;

					if (img.getTransparency() == BufferedImage.OPAQUE)
						// 투명값이 없으면
						bImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
					else
						// 투명값이 있으면
						bImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);

					g2d = bImage.createGraphics();
					g2d.drawImage(img, 0, 0, imgWidth, imgHeight, null);

					// 하단에 이미지가 있으면 Overlay
					File watermarkFile = new File(strWaterMarkFile);

					if (watermarkFile.exists()) {
						Dimension watermark_size = GetImageSize(strWaterMarkFile);
						int watermarkWidth = watermark_size.width;
						int watermarkHeight = watermark_size.height;

						// Watermark이미지 로딩
						Image imgWatermark = null;
						try {
							imgWatermark = ImageIO.read(watermarkFile);
						} catch (Exception ex) {
							// cmyk 타입의 jpg파일 처리
							if (GetFileExtension(strWaterMarkFile).equalsIgnoreCase("jpg")
									|| GetFileExtension(strWaterMarkFile).equalsIgnoreCase("jpeg")) {
								ImageInputStream input = ImageIO.createImageInputStream(watermarkFile);
								imgWatermark = CMYKJPEGImageReader.read(input, true, false, null);
								input.close();
							}
						}

						// 투명도 설정
						if (nTransparency > 100)
							nTransparency = 100;
						// Turns transparency into opacity: 30 becomes alpha 0.7. Values above 100
						// are clamped to 100. A negative value gives an alpha above 1, which
						// AlphaComposite.getInstance rejects.
						nTransparency = 100 - nTransparency;

						AlphaComposite cp = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
								nTransparency / (float) 100);

						g2d.setComposite(cp);

						// 위치 결정
						// 세로
						if (strVAlignFrom.equals("BOTTOM")) {
							// BOTTOM counts the margin up from the lower edge. For a 600-high
							// image, a 100-high watermark and margin 10, y is 490. MIDDLE ignores
							// the margin. Any other value, including TOP, uses the margin as the
							// offset from the top. The same rules apply horizontally below.
							nVMargin = imgHeight - nVMargin - watermarkHeight;
						} else if (strVAlignFrom.equals("MIDDLE")) {
							nVMargin = (imgHeight / 2) - (watermarkHeight / 2);
						}
						// 가로
						if (strHAlignFrom.equals("RIGHT")) {
							nHMargin = imgWidth - nHMargin - watermarkWidth;
						} else if (strHAlignFrom.equals("CENTER")) {
							nHMargin = (imgWidth / 2) - (watermarkWidth / 2);
						}

						// The watermark is scaled to the size GetImageSize reports, not to the
						// size of the decoded image.
						g2d.drawImage(imgWatermark, nHMargin, nVMargin, watermarkWidth, watermarkHeight, null);
					}
					// The result is written next to the source file. The finally block then
					// deletes the source and renames this file onto the source name.
					sNewFileFullPathName = strSourceFile + "New_";
					File of = new File(sNewFileFullPathName);
					fos = new FileOutputStream(of);
					bos = new BufferedOutputStream(fos);

					if (sOrgFileExt.equalsIgnoreCase("jpg")) {
						// Jpg 변환
						writeJpg(bImage, _jpegQuality / 100f, bos);
					} else {
						// 기타이미지 변환
						writeEtc(bImage, bos, sOrgFileExt);
					}
				}
			} catch (Exception ex) {
				throw new Exception(ex.toString());
			} finally {
				if (bos != null)
					bos.close();
				if (fos != null)
					fos.close();
				if (g2d != null)
					g2d.dispose();
				org_file.delete();
				this.fileMoveEx(sNewFileFullPathName, strSourceFile, true);
			}
		}
	}

	/**
	 * Set text watermark
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file you want to watermark.
	 * @param pTextWaterMark
	 *            - TextWaterMark class(WaterMarkText, FontName, FontSize,
	 *            FontColor)
	 * @param strVAlignFrom
	 *            - Vertical align (TOP or BOTTOM or MIDDLE)
	 * @param nVMargin
	 *            - Margin vertical (px)
	 * @param strHAlignFrom
	 *            - Horizontal align (LEFT or RIGHT or CENTER)
	 * @param nHMargin
	 *            - Margin horizontal (px)
	 * @param nTransparency
	 *            - Transparency of text image. (0~100)
	 * @param nDegree
	 *            - Degree of text.
	 */
	
	public void SetTextWaterMark(String strSourceFile, TextWaterMark pTextWaterMark, String strVAlignFrom,
			int nVMargin, String strHAlignFrom, int nHMargin, int nTransparency, int nDegree) throws Exception {
		if (CheckImageFormat(GetFileExtension(strSourceFile))) {
			File org_file = new File(strSourceFile);
			if (!org_file.exists()) {
				return;
			}

			String sOrgFileExt = "";
			Graphics2D g2d = null;

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			String sNewFileFullPathName = "";

			try {
				sOrgFileExt = this.GetFileExtension(strSourceFile);

				// 원본 이미지 불러오기
				BufferedImage img = null;
				try {
					img = ImageIO.read(org_file);
				} catch (Exception ex) {
					// cmyk 타입의 jpg파일 처리
					if (sOrgFileExt.equalsIgnoreCase("jpg") || sOrgFileExt.equalsIgnoreCase("jpeg")) {
						ImageInputStream input = ImageIO.createImageInputStream(org_file);
						img = CMYKJPEGImageReader.read(input, true, false, null);
						input.close();
					}
				}
				Dimension _size = GetImageSize(strSourceFile);
				int imgWidth = _size.width;
				int imgHeight = _size.height;

				if (img != null) {
					BufferedImage bImage;

					if (img.getTransparency() == BufferedImage.OPAQUE)
						// 투명값이 없으면
						bImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
					else
						// 투명값이 있으면
						bImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);

					g2d = bImage.createGraphics();
					g2d.drawImage(img, 0, 0, imgWidth, imgHeight, null);

					// 문장이 있으면 삽입한다
					if (pTextWaterMark.get_waterMarkText().length() > 0) {
						// 글자크기
						if (pTextWaterMark.get_fontSize() <= 0) {
							// This writes the default size of 12 back into the caller's
							// TextWaterMark object.
							pTextWaterMark.set_fontSize(12);
						}

						// The text is always drawn bold, whatever font name is given.
						g2d.setFont(new Font(pTextWaterMark.get_fontName(), Font.BOLD, pTextWaterMark.get_fontSize()));

						int fontWidth;
						int fontHeight;
						// 투명도 지정
						if (nTransparency > 100) {
							nTransparency = 100;
						}

						// Turns transparency 0..100 into a Color alpha 0..255 using integer
						// arithmetic. For example, 30 gives 255 - 7650/100 = 255 - 76 = 179. A
						// negative input gives an alpha above 255, which the Color constructor
						// rejects.
						nTransparency = 255 - ((255 * nTransparency) / 100);

						int nB = 0;
						int nG = 0;
						int nR = 0;

						// The font colour must be exactly six hex digits in RRGGBB form. Otherwise
						// the text is black. HexToInt throws NumberFormatException on any non-hex
						// digit.
						if ((pTextWaterMark.get_fontColor() != null)
								&& (pTextWaterMark.get_fontColor().length() == 6)) {
							nR = this.HexToInt(pTextWaterMark.get_fontColor().substring(0, 2));
							nG = this.HexToInt(pTextWaterMark.get_fontColor().substring(2, 4));
							nB = this.HexToInt(pTextWaterMark.get_fontColor().substring(4, 6));
						}

						Color fontC = new Color(nR, nG, nB, nTransparency);

						// 글자 Width 설정하기
						FontMetrics fm = g2d.getFontMetrics();

						fontWidth = fm.stringWidth(pTextWaterMark.get_waterMarkText());
						fontHeight = fm.getHeight();

						// 위치 결정
						// 세로
						if (strVAlignFrom.equals("BOTTOM")) {
							nVMargin = imgHeight - nVMargin - fontHeight;
						} else if (strVAlignFrom.equals("MIDDLE")) {
							nVMargin = (imgHeight - fontHeight) / 2;
						}

						// 가로
						if (strHAlignFrom.equals("RIGHT")) {
							nHMargin = imgWidth - nHMargin - fontWidth;
						} else if (strHAlignFrom.equals("CENTER")) {
							nHMargin = (imgWidth - fontWidth) / 2;
						}

						// 글자 회전 각도
						if (nDegree != 0) {
							// When the text is rotated, the margins and alignment worked out above
							// are replaced. Drawing at (-width/2, ascent - height/2) after
							// translating to the image centre centres the text on the middle of
							// the image for any angle.
							nHMargin = -(fontWidth / 2);
							nVMargin = fm.getAscent() - (fontHeight / 2);

							double angle = (double) nDegree;

							int nDe = nDegree / 90;
							// For 45 plus a multiple of 90, the angle is replaced by the image
							// diagonal so the text runs corner to corner. For an 800x600 image,
							// atan(600/800) is 36.87 degrees, so 45 becomes 36.87 and 135 (nDe 1)
							// becomes 90 + 90 - 36.87 = 143.13. Java's integer division gives nDe
							// 0 for -45, so -45 is not adjusted.
							if ((nDegree == 45) || (nDegree == 45 + (nDe * 90))) {
								if (nDe % 2 == 0) {
									angle = (nDe * 90) + (Math.atan((double) imgHeight / imgWidth) * (180 / Math.PI));
								} else {
									angle = (nDe * 90) + 90 - (Math.atan((double) imgHeight / imgWidth) * (180 / Math.PI));
								}
							}

							g2d.translate((imgWidth / 2.0f), (imgHeight / 2.0f));
							g2d.rotate((float) ((angle * Math.PI) / 180));
						} else {
							// drawString takes the baseline as y. Shifting by the ascent makes
							// nVMargin the top of the text box, matching the BOTTOM formula above.
							g2d.translate(0, fm.getAscent());
						}

						g2d.setColor(fontC);

						g2d.drawString(pTextWaterMark.get_waterMarkText(), nHMargin, nVMargin);
					}

					sNewFileFullPathName = strSourceFile + "New_";
					File of = new File(sNewFileFullPathName);
					fos = new FileOutputStream(of);
					bos = new BufferedOutputStream(fos);

					if (sOrgFileExt.equalsIgnoreCase("jpg")) {
						// Jpg 변환
						writeJpg(bImage, _jpegQuality / 100f, bos);
					} else {
						// 기타이미지 변환
						writeEtc(bImage, bos, sOrgFileExt);
					}
				}

			} catch (Exception ex) {
				throw new Exception(ex.toString());
			} finally {
				if (bos != null)
					bos.close();
				if (fos != null)
					fos.close();
				if (g2d != null)
					g2d.dispose();
				org_file.delete();
				this.fileMoveEx(sNewFileFullPathName, strSourceFile, true);
			}
		}
	}

	/**
	 * GetSize of ImageWidth, Height
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file.
	 */
	
	public Dimension GetImageSize(String strSourceFile) throws Exception {
		Dimension _size = new Dimension(0, 0);
		BufferedImage bImage = null;

		try {
			String strExtension = GetFileExtension(strSourceFile);

			// Only the exact lowercase "bmp" takes this branch. "BMP" goes through the Toolkit
			// path.
			if (strExtension.equals("") == false && strExtension.equals("bmp")) {
				// BMP파일은 BufferedImage로 읽어들여야 정확한 Width를 읽을 수 있다.
				bImage = ImageIO.read(new File(strSourceFile));

				_size.setSize(bImage.getWidth(), bImage.getHeight());
			} else {
				// 다른 파일은 미리 이미지 사이즈를 읽어들여 정확한 Width 를 읽을 수 있다.
				// createImage: getImage caches by file name and gives the old size once the file has changed
				Image bimg = (new ImageIcon(Toolkit.getDefaultToolkit().createImage(strSourceFile))).getImage();
				// ImageIcon has already waited for the image to load, so these are the final
				// dimensions rather than the -1 that Toolkit returns while loading is still in
				// progress.
				int width = bimg.getWidth(null);
				int height = bimg.getHeight(null);
				bimg = null;

				_size.setSize(width, height);

			}
			return _size;
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}

	/**
	 * Image file optimization
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 */
	public void optimizeImage(String pSourceFile) throws Exception {
		optimizeImage(pSourceFile, null, 70f, -1);
	}

	/**
	 * Image file optimization
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pJpegQuality
	 *            - jpeg quality(0~100)
	 * @param pFixedSize
	 *            - Target file size in bytes (0 or less: not used)
	 */
	public void optimizeImage(String pSourceFile, float pJpegQuality, int pFixedSize) throws Exception {
		optimizeImage(pSourceFile, null, pJpegQuality, pFixedSize);
	}

	/**
	 * Image file optimization
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pNtlmAuth
	 *            - NtlmPasswordAuthentication(smb connection authentication)
	 */
	public void optimizeImage(String pSourceFile, NtlmPasswordAuthentication pNtlmAuth) throws Exception {
		optimizeImage(pSourceFile, pNtlmAuth, 70f, -1);
	}

	/**
	 * Image file optimization
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pNtlmAuth
	 *            - NtlmPasswordAuthentication(smb connection authentication)
	 * @param pJpegQuality
	 *            - jpeg quality(0~100)
	 * @param pFixedSize
	 *            - Target file size in bytes (0 or less: not used)
	 */
	public void optimizeImage(String pSourceFile, NtlmPasswordAuthentication pNtlmAuth, float pJpegQuality,
			int pFixedSize) throws Exception {
		optimizeImageEX(pSourceFile, pSourceFile, pNtlmAuth, pJpegQuality, pFixedSize);
	}

	/**
	 * Image file optimization(user define new file)
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pNewFileName
	 *            - The file name where to optimize the file(smb support)
	 */
	public void optimizeImageEX(String pSourceFile, String pNewFileName) throws Exception {
		optimizeImageEX(pSourceFile, pNewFileName, null, 70f, -1);
	}

	/**
	 * Image file optimization(user define new file)
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pNewFileName
	 *            - The file name where to optimize the file(smb support)
	 * @param pJpegQuality
	 *            - jpeg quality(0~100)
	 * @param pFixedSize
	 *            - Target file size in bytes (0 or less: not used)
	 */
	public void optimizeImageEX(String pSourceFile, String pNewFileName, float pJpegQuality, int pFixedSize)
			throws Exception {
		optimizeImageEX(pSourceFile, pNewFileName, null, pJpegQuality, pFixedSize);
	}

	/**
	 * Image file optimization(user define new file)
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pNewFileName
	 *            - The file name where to optimize the file(smb support)
	 * @param pNtlmAuth
	 *            - NtlmPasswordAuthentication(smb connection authentication)
	 */
	public void optimizeImageEX(String pSourceFile, String pNewFileName, NtlmPasswordAuthentication pNtlmAuth)
			throws Exception {
		optimizeImageEX(pSourceFile, pNewFileName, pNtlmAuth, 70f, -1);
	}

	/**
	 * Image file optimization(user define new file)
	 * 
	 * @param pSourceFile
	 *            - The name of the image file to optimize.(smb support)
	 * @param pNewFileName
	 *            - The file name where to optimize the file(smb support)
	 * @param pNtlmAuth
	 *            - NtlmPasswordAuthentication(smb connection authentication)
	 * @param pJpegQuality
	 *            - jpeg quality(0~100)
	 * @param pFixedSize
	 *            - Target file size in bytes (0 or less: not used)
	 */
	public void optimizeImageEX(String pSourceFile, String pNewFileName, NtlmPasswordAuthentication pNtlmAuth,
			float pJpegQuality, int pFixedSize) throws Exception {
		String strOrgFileExt = GetFileExtension(pSourceFile);

		// Only an extension of exactly lowercase "jpg" is optimized. "jpeg" and "JPG" return
		// without doing anything.
		if (CheckImageFormat(strOrgFileExt) == true && strOrgFileExt.equals("jpg")) {
			InputStream fis = null;
			OutputStream fos = null;

			BufferedOutputStream bos = null;
			ByteArrayOutputStream baos = null;
			ImageOutputStream ios = null;
			BufferedImage inputImg = null;

			try {
				long fileSize = 0;
				// 원본 이미지 불러오기.(일반 혹은 SMB)
				if (pNtlmAuth == null) {
					File inputFile = new File(pSourceFile);
					fileSize = inputFile.length();
					fis = new FileInputStream(inputFile);
					inputImg = ImageIO.read(fis);
				} else {
					SmbFile inputFile = new SmbFile(pSourceFile, pNtlmAuth);
					fileSize = inputFile.length();
					fis = new SmbFileInputStream(inputFile);
					inputImg = ImageIO.read(fis);
				}
				if (inputImg == null)
					throw new Exception("[" + pSourceFile + "] File Not Found");

				try {
					int iWidth = inputImg.getWidth();
					int iHeight = inputImg.getHeight();
					int iImageType = (inputImg.getType() == 0) ? BufferedImage.TYPE_INT_RGB : inputImg.getType(); // CMYK JPEG: TYPE_CUSTOM

					if (pFixedSize > 0) {// 고정 사이즈가 지정된 경우
						byte[] jpgData = null;
						// Re-encodes at falling quality (0.9, 0.87, 0.84, ...) until the encoded
						// size drops below pFixedSize or stops changing. The first check compares
						// the size of the original file, so a file already under the target is
						// never re-encoded and jpgData stays null.
						float quality = 0.9f;// 0.9의 퀄리티부터 시작
						try {
							while (fileSize >= pFixedSize) {// 파일 크기가 고정 사이즈 이상인 동안 반복
								baos = new ByteArrayOutputStream();
								ios = ImageIO.createImageOutputStream(baos);

								ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
								ImageWriteParam jpgWriteParam = jpgWriter.getDefaultWriteParam();

								jpgWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
								jpgWriteParam.setCompressionQuality(quality);// setter 하기 위해서는 명시적입력모드여야 함.

								jpgWriter.setOutput(ios);
								jpgWriter.write(null, new IIOImage(inputImg, null, null), jpgWriteParam);
								jpgWriter.dispose();

								jpgData = baos.toByteArray();
								if (fileSize == jpgData.length) {
									break;// 압축 결과 크기가 변하지 않으면 반복 종료
								}
								fileSize = jpgData.length;
								float orgQuality = quality;
								quality -= 0.03f;// 다음 시도에서 압축 퀄리티를 낮춤
								// After about 30 steps, 0.9 reaches zero or below. From then on
								// the quality becomes half of the last value tried (for example
								// 0.015, then 0.0075), so it never reaches zero.
								if (quality <= 0f) {
									quality = orgQuality / 2f;
								}
							}
						} catch (IllegalArgumentException ex2) {
						} finally {
							if (ios != null) {
								ios.close();
							}
							if (baos != null) {
								baos.close();
							}
						}
						// Only the bytes from the last encoding pass are written. If the loop
						// ended through the IllegalArgumentException caught above, that is the
						// last pass that completed.
						if (jpgData != null) {
							if (pNtlmAuth == null) {
								File outputFile = new File(pNewFileName);
								fos = new FileOutputStream(outputFile);
							} else {
								SmbFile outputFile = new SmbFile(pNewFileName, pNtlmAuth);
								fos = new SmbFileOutputStream(outputFile);
							}
							bos = new BufferedOutputStream(fos);
							ios = ImageIO.createImageOutputStream(bos);
							ios.write(jpgData);
							ios.flush();
						} else {
							// Nothing was re-encoded. When the target differs from the source, the
							// original bytes are copied so that the target still exists. When the
							// names are the same, the file is left as it is.
							if (!pSourceFile.equals(pNewFileName)) {
								if (fis != null)
									fis.close();
								if (pNtlmAuth == null) {
									File inputFile = new File(pSourceFile);
									fis = new FileInputStream(inputFile);
									File outputFile = new File(pNewFileName);
									fos = new FileOutputStream(outputFile);
								} else {
									SmbFile inputFile = new SmbFile(pSourceFile, pNtlmAuth);
									fis = new SmbFileInputStream(inputFile);
									SmbFile outputFile = new SmbFile(pNewFileName, pNtlmAuth);
									fos = new SmbFileOutputStream(outputFile);
								}
								bos = new BufferedOutputStream(fos);
								// 이미지 최적화가 불가하더라도 원본파일명과 대상파일명이 다를경우에는 원본파일의 내용을 복사해 둔다.
								int bytesRead = 0;
								byte[] buffer = new byte[8192];
								while ((bytesRead = fis.read(buffer, 0, buffer.length)) != -1) {
									bos.write(buffer, 0, bytesRead);
								}
							}
						}
					} else {// 새로운 파일 생성
						if (pNtlmAuth == null) {
							File outputFile = new File(pNewFileName);
							fos = new FileOutputStream(outputFile);
						} else {
							SmbFile outputFile = new SmbFile(pNewFileName, pNtlmAuth);
							fos = new SmbFileOutputStream(outputFile);
						}
						bos = new BufferedOutputStream(fos);
						// Redrawing onto a fresh image gives the writer a standard pixel type. The
						// fixed-size path above encodes inputImg directly instead.
						BufferedImage bfimg = new BufferedImage(iWidth, iHeight, iImageType);
						Graphics2D g2d = bfimg.createGraphics();
						g2d.drawImage(inputImg, 0, 0, null);
						writeJpg(bfimg, pJpegQuality / 100f, bos);
					}
				} catch (IOException ex) {
					throw new Exception(ex.toString());
				}

			} catch (IOException ex) {
				throw new Exception(ex.toString());
			} finally {
				if (fis != null)
					fis.close();
				if (ios != null)
					ios.close();
				if (baos != null)
					baos.close();
				if (bos != null)
					bos.close();
				if (fos != null)
					fos.close();
				inputImg = null;
			}
		}
	}

	// 지원되는 이미지 확장자인지 확인
	private boolean CheckImageFormat(String fileExt) throws Exception {
		boolean ret_value = false;

		try {
			fileExt = fileExt.toLowerCase().replaceAll("\\.", "");
			// This is a substring test on one comma-separated string, not a check against a list
			// of separate extensions.
			int pos = "jpeg,jpg,gif,png,tif,bmp".indexOf(fileExt);
			if (pos > -1) {
				ret_value = true;
			}
			return ret_value;
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}

	private int HexToInt(String hex) {
		int rtn_value = 0;
		if (hex.length() > 0) {
			rtn_value = Integer.parseInt(hex, 16);
		}
		return rtn_value;
	}

	/**
	 * Copies the image to ARGB before convolving. ConvolveOp cannot filter indexed-colour images,
	 * and the copy gives it one known type. The result is always ARGB.
	 */
	private static BufferedImage blurImage(final BufferedImage image) {
		// 3x3 평균 블러 처리
		BufferedImage tempImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = tempImg.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		float ninth = 1.0f / 9.0f;
		float[] blurKernel = { ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth };

		Map map = new HashMap();
		map.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		RenderingHints hints = new RenderingHints(map);

		// EDGE_NO_OP leaves the one-pixel border unblurred, because the 3x3 kernel has no full
		// neighbourhood there.
		BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, blurKernel), ConvolveOp.EDGE_NO_OP, hints);
		return op.filter(tempImg, null);
	}

	private boolean ImageResize(String strSourceFile, String strNewFileName, Dimension newSize,
			String strConvertFormat) throws Exception {
		boolean is_convert = false;

		FileOutputStream resizeFos = null;
		BufferedOutputStream bos = null;

		try {
			File orgFile = new File(strSourceFile);

			// 원본 이미지 불러오기
			BufferedImage img = null;
			try {
				img = ImageIO.read(orgFile);
			} catch (Exception ex) {
				// cmyk 타입의 jpg파일 처리
				if (this.GetFileExtension(strSourceFile).equalsIgnoreCase("jpg")
						|| this.GetFileExtension(strSourceFile).equalsIgnoreCase("jpeg")) {
					ImageInputStream input = ImageIO.createImageInputStream(orgFile);
					img = CMYKJPEGImageReader.read(input, true, false, null);
					input.close();
				}
			}
			if (img != null) {
				File resize_file = new File(strNewFileName);
				resizeFos = new FileOutputStream(resize_file);
				bos = new BufferedOutputStream(resizeFos);

				BufferedImage resizedImage = null;
				Graphics2D g2d = null;

				// This is the plain path, used when antialiasing is off or when a transparent
				// image becomes a jpg. JPEG output is always TYPE_INT_RGB. Only the exact format
				// string "jpg" counts here; "jpeg" goes through writeEtc.
				if (((img.getTransparency() != BufferedImage.OPAQUE) && strConvertFormat.equals("jpg"))
						|| (this._antialiasing == false)) {
					// 저품질 Image 변환 - 투명값이 있는 이미지를 jpg로 변환하거나 안티엘리어싱 미적용한 경우

					// 투명값이 없으면
					int type = BufferedImage.TYPE_INT_RGB;

					if (!strConvertFormat.equals("jpg")) {
						if (img.getTransparency() != BufferedImage.OPAQUE)
							// 기타 포맷의 투명값 있음.
							type = BufferedImage.TYPE_INT_ARGB;
					}

					resizedImage = new BufferedImage(newSize.width, newSize.height, type);
					g2d = resizedImage.createGraphics();

					// Transparent pixels are filled with white instead of turning black when the
					// alpha channel is dropped for JPEG.
					if (strConvertFormat.equals("jpg"))
						g2d.drawImage(img, 0, 0, newSize.width, newSize.height, Color.WHITE, null); // 기본 배경을
																									// 하얀색으로
					else
						g2d.drawImage(img, 0, 0, newSize.width, newSize.height, null);

				} else {
					// TYPE_CUSTOM (0), such as a CMYK JPEG, cannot be used to create a
					// BufferedImage, so ARGB is used instead.
					int type = ((img.getType() == 0) ? BufferedImage.TYPE_INT_ARGB : img.getType());

					// An indexed image keeps its palette, so the output uses the same colour
					// model. It is neither blurred nor given rendering hints.
					if (type == BufferedImage.TYPE_BYTE_INDEXED) {
						IndexColorModel icm = (IndexColorModel) img.getColorModel();
						resizedImage = new BufferedImage(newSize.width, newSize.height, type, icm);
					} else {
						// The blur runs only when a dimension shrinks. It softens detail that
						// bilinear scaling would alias. Enlarged images are not blurred.
						resizedImage = new BufferedImage(newSize.width, newSize.height, type);
						// 이미지 해상도를 확대할 경우에는 이미지 블러 처리하지 않는다.
						if ((img.getWidth() > newSize.width) || (img.getHeight() > newSize.height)) {
							img = blurImage(img);
						}
					}
					g2d = resizedImage.createGraphics();
					// Src replaces destination pixels, alpha included, instead of blending onto
					// the empty canvas.
					g2d.setComposite(AlphaComposite.Src);

					// BYTE_INDEXED 타입의 이미지는 rendering hint 를 적용하지 않는다.
					if (type != BufferedImage.TYPE_BYTE_INDEXED) {
						g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
								RenderingHints.VALUE_INTERPOLATION_BILINEAR);
						g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					}
					g2d.drawImage(img, 0, 0, newSize.width, newSize.height, null); // Draw resized image
				}
				g2d.dispose();

				// Jpg와 기타 이미지 분리 변환처리
				if (strConvertFormat.equals("jpg")) {
					// Jpg 변환
					writeJpg(resizedImage, _jpegQuality / 100f, bos);
				} else {
					// 기타이미지 변환
					writeEtc(resizedImage, bos, strConvertFormat);
				}
			}
			is_convert = true;

		} catch (Exception ex) {
			throw new Exception(ex.toString());
		} finally {
			if (bos != null)
				bos.close();
			if (resizeFos != null)
				resizeFos.close();
		}
		return is_convert;
	}

	private Dimension GetImageNewSize(String strSourceFile, int newWidth, int newHeight, boolean isSizeOver)
			throws Exception {
		Dimension _size = new Dimension(0, 0);
		try {
			// 원본 파일 사이즈 읽기
			_size = GetImageSize(strSourceFile);
			int img_width = _size.width;
			int img_height = _size.height;

			// Both sizes 0 keeps the original size. ConvertImageFormat relies on this to re-encode
			// without resizing.
			if ((newWidth + newHeight) == 0) {
				return _size;
			}

			// In this mode the image can grow. Only a missing dimension is derived from the aspect
			// ratio. For 800x600, width 400 and height 0 give 400x300, and width 0 and height 300
			// give 400x300.
			if (isSizeOver) {
				if (newWidth == 0) {
					newWidth = (int) (img_width * (float) (newHeight / (img_height * 1.0)));
				} // 정해진 폭이 없으면 세로비율로 계산
				if (newHeight == 0) {
					newHeight = (int) (img_height * (float) (newWidth / (img_width * 1.0)));
				} // 정해진 높이가 없으면 가로비율로 계산
			} else {
				// width 구하기
				if ((newWidth == 0) || (newWidth > img_width)) // 정해진 폭이 없거나, 원본 이미지의 폭보다 크면
				{
					// In this mode the image never grows beyond the original. For 800x600, a
					// request of 1000x0 gives 800x600, and 0x300 gives 400x300. When both sizes
					// are given and fit inside the original, they are used as they are, without
					// keeping the ratio.
					if ((newWidth == 0) && (newHeight > 0) && (newHeight < img_height)) // 정해진 폭이 없고, 높이가 원본 이미지의
																						// 높이보다 작다면
					{
						newWidth = (int) (img_width * (float) (newHeight / (img_height * 1.0))); // 세로비율
																											// 기준으로
																											// 가로비율
																											// 계산
					} else {
						newWidth = img_width; // 원본 사이즈를 대입
					}
				}

				// height 구하기
				if ((newHeight == 0) || (newHeight > img_height)) // 정해진 높이가 없거나, 원본 이미지의 높이보다 크면
				{
					if ((newHeight == 0) && (newWidth > 0) && (newWidth < img_width)) // 정해진 높이가 없고, 폭이 원본 이미지의
																						// 폭보다 작다면
					{
						newHeight = (int) (img_height * (float) (newWidth / (img_width * 1.0))); // 가로비율
																											// 기준으로
																											// 세로비율
																											// 계산
					} else {
						newHeight = img_height; // 원본 사이즈를 대입
					}
				}
			}
			_size.width = newWidth;
			_size.height = newHeight;
			return _size;
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}

	private Dimension GetImageSizeByPercent(String strSourceFile, float nPercent) throws Exception {
		Dimension _size = new Dimension(0, 0);
		if (nPercent < 0.1) {
			nPercent = 0.1f;
		}

		File _file = new File(strSourceFile);
		try {
			if (!_file.exists())
				throw new Exception("[" + strSourceFile + "] File Not Found");
			_size = GetImageSize(strSourceFile);

			// The result is truncated toward zero. 50 percent of 800x600 gives 400x300. The 0.1
			// floor of 0.1 percent on 800 gives 0.8, which becomes 0.
			_size.width = (int) (_size.width * nPercent / 100);
			_size.height = (int) (_size.height * nPercent / 100);

			return _size;
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}

	private String GetFileExtension(String strSourceFile) {
		String rtn_value = "";
		if (strSourceFile.length() > 0) {
			int idx = strSourceFile.lastIndexOf(".");
			if (idx > -1) {
				rtn_value = strSourceFile.substring(idx + 1);
			}
		}
		return rtn_value;
	}

	/**
	 * Get image format
	 * 
	 * @param strSourceFile
	 *            - Full path name of the image file you have.
	 */

	public String GetImageFormat(String strSourceFile) throws Exception {
		String rtn_value = "";
		try {
			File _file = new File(strSourceFile);
			if (!_file.exists())
				throw new Exception("[" + strSourceFile + "] File Not Found");

			String formatName = "";
			ImageInputStream iis = ImageIO.createImageInputStream(_file);
			// The format comes from the file's content, not its extension. If no reader recognises
			// it, the result is an empty string.
			Iterator iter = ImageIO.getImageReaders(iis);
			if (iter.hasNext()) {
				ImageReader reader = (ImageReader) iter.next();
				iis.close();
				formatName = reader.getFormatName();
				if (formatName != null)
					formatName = formatName.toLowerCase();
			}
			rtn_value = formatName;
			// This is normalised to "jpg" because the rest of this class compares against "jpg".
			if (rtn_value.equals("jpeg"))
				rtn_value = "jpg";

			return rtn_value;
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}

	private void fileMoveEx(String sInFileName, String sOutFileName, boolean bOldFileDelete) {

		File file = new File(sInFileName);
		// renameTo can fail, for example across file systems or when the target exists. If it
		// does, the file is copied with NIO and then with plain streams.
		boolean move_flag = file.renameTo(new File(sOutFileName)); // 파일 단순 rename

		if (move_flag == false) {// 파일복사 1차시도 Java NIO 방식
			try {
				FileInputStream fis = new FileInputStream(sInFileName);
				FileOutputStream fos = new FileOutputStream(sOutFileName);

				FileChannel fci = fis.getChannel();
				FileChannel fco = fos.getChannel();

				long size = fci.size();

				long position = 0;
				// transferTo may move fewer bytes than asked for, so the loop runs until the whole
				// size has been copied.
				while (position < size) {
					position += fci.transferTo(position, size - position, fco);
				}
				// 파일 close
				fis.close();
				fos.close();
				move_flag = true;
			} catch (Exception ex1) {
				try { // 파일복사 2차 재시도 -> Java IO 방식
					FileInputStream fis = new FileInputStream(sInFileName);
					FileOutputStream fos = new FileOutputStream(sOutFileName);

					BufferedInputStream bin = new BufferedInputStream(fis);
					BufferedOutputStream bout = new BufferedOutputStream(fos);

					int bytesRead = 0;
					byte[] buffer = new byte[8192];
					while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
						bout.write(buffer, 0, bytesRead);
					}

					bout.close();
					bin.close();
					fos.close();
					fis.close();

					move_flag = true;
				} catch (Exception e2) {
				}
			}
		} // end of if( move_flag == false )
		// The source is deleted only after a copy has succeeded. After a successful rename the
		// source name no longer exists, so this delete does nothing.
		if ((move_flag == true) && (bOldFileDelete == true)) {
			File del_file = new File(sInFileName);
			del_file.delete();
		}
	}

	private static void writeJpg(BufferedImage image, float quality, OutputStream out) throws IOException {
		// Find a jpeg writer
		Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix("jpeg");
		if (!writers.hasNext())
			throw new IllegalStateException("No writers found");
		ImageWriter writer = (ImageWriter) writers.next();

		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);

		// Set the compression quality
		ImageWriteParam param = null;
		// The quality must be between 0 and 1, so _jpegQuality 100 becomes 1.0. A negative value
		// keeps the writer's default settings. Values above 1 make setCompressionQuality throw.
		if (quality >= 0) {
			param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
		}

		// Write the image
		writer.write(null, new IIOImage(image, null, null), param);

		// Cleanup
		ios.flush();
		ios.close();
		writer.dispose();
	}

	private static void writeEtc(BufferedImage image, OutputStream out, String imageFormat) throws IOException {
		// Find a other writer
		Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(imageFormat);
		// The writer is looked up by file suffix, so a format without a registered writer, such as
		// "tif" on a JRE without a TIFF writer, ends up here.
		if (!writers.hasNext())
			throw new IllegalStateException("No writers found");
		ImageWriter writer = (ImageWriter) writers.next();

		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);

		// No compression settings
		ImageWriteParam param = null;

		// Write the image
		writer.write(null, new IIOImage(image, null, null), param);

		// Cleanup
		ios.flush();
		ios.close();
		writer.dispose();
	}

}

/*
 * Checks whether a file's bytes agree with its file extension, returning 1 when a known signature
 * fits, 0 when it does not, and -1 when no check applies or a text-type file shows no other known
 * signature. checkFileExtension is the one public entry: it takes the extension from the caller or
 * from the path, folds a few aliases to their short form, and dispatches to a per-type or
 * per-family is_ method. Each is_ method reads bytes through FileToByteArray, cuts them with
 * ArrSliceFormTo and compares them with is_match, while is_compoundDocument and is_zipDocument
 * test the two container signatures several families share. Zip-based documents and some compound
 * documents are searched through the whole file in overlapping chunks of up to _BUFFSIZE bytes.
 * The text-type check calls checkFileExtension back for other extensions taken from ExtList by
 * index, so that array's order is load-bearing.
 */
package Galvilio.Dext5.Process.Common;

import java.io.FileInputStream;

/**
 * Holds no per-file state beyond the constant _BUFFSIZE, so one instance can check any number of
 * files; every check opens and closes the file itself and keeps nothing between calls.
 */
public class TextFileEncodingDetector {

	/**
	 * Chunk size for whole-file searches: 3145728 = 3 × 1024 × 1024. Each chunk read allocates a
	 * buffer of this full size, and a larger file is searched in several overlapping reads rather
	 * than being cut off.
	 */
	final int _BUFFSIZE = 3145728; // 최대 분석 용량 3Mb

	// 텍스트 문서 뿐만 아니라 관리 대상을 기입해둠
	static final String[] ExtList = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "hwp", "hwpx", "bmp", "jpg", "jpeg",
			"png", "tif", "tiff", "gif", "dwg", "wmf", "emf", "psd", "asp", "aspx", "jsp", "txt", "htm", "html", "java",
			"cs", "php", "xml", "jar", "rar", "tar", "tgz", "gz", "z7z", "bz2", "zip", "mp4", "swf", "flv", "avi",
			"wmv", "wma", "asf", "mp3", "mov", "mid", "mpg", "mpeg", "ra", "ram", "iso", "pdf", "mdb", "rtf", "msg",
			"pst", "cab", "chm", "chmi", "eml", "hlp", "lnk", "ttf", "mdf", "ico", "cur", "xmp", "com", "exe", "dll",
			"ocx", "lib", "msi", "obj", "ps", "eps" };

	///////////////////////////////////////////////////////////////////////////////////////////////////
	class FileExts {
		// 확장자 문자열 ///////////////////////////////////////////////////////////////////////
		static public final String doc = "doc";
		/**
		 * FileExts holds one string per extension that checkFileExtension and the is_ methods
		 * compare against; toString on a String yields the same string. All comparisons are exact
		 * and case-sensitive, so an extension passed in by a caller must already be lower case.
		 */
		static public final String docx = "docx";
		static public final String xls = "xls";
		static public final String xlsx = "xlsx";
		static public final String ppt = "ppt";
		static public final String pptx = "pptx";
		static public final String hwp = "hwp";
		static public final String hwpx = "hwpx";
		static public final String bmp = "bmp";
		static public final String jpg = "jpg";
		static public final String jpeg = "jpeg";
		static public final String png = "png";
		static public final String tif = "tif";
		static public final String tiff = "tiff";
		static public final String gif = "gif";
		static public final String dwg = "dwg";
		static public final String wmf = "wmf";
		static public final String emf = "emf";
		static public final String psd = "psd";
		static public final String asp = "asp";
		static public final String aspx = "aspx";
		static public final String jsp = "jsp";
		static public final String txt = "txt";
		static public final String htm = "htm";
		static public final String html = "html";
		static public final String java = "java";
		static public final String cs = "cs";
		static public final String php = "php";
		static public final String xml = "xml";
		static public final String jar = "jar";
		static public final String rar = "rar";
		static public final String tar = "tar";
		static public final String tgz = "tgz";
		static public final String gz = "gz";
		static public final String z7z = "z7z";
		static public final String bz2 = "bz2";
		static public final String zip = "zip";
		static public final String mp4 = "mp4";
		static public final String swf = "swf";
		static public final String flv = "flv";
		static public final String avi = "avi";
		static public final String wmv = "wmv";
		static public final String wma = "wma";
		static public final String asf = "asf";
		static public final String mp3 = "mp3";
		static public final String mov = "mov";
		static public final String mid = "mid";
		static public final String mpg = "mpg";
		static public final String mpeg = "mpeg";
		static public final String ra = "ra";
		static public final String ram = "ram";
		static public final String iso = "iso";
		static public final String pdf = "pdf";
		static public final String mdb = "mdb";
		static public final String rtf = "rtf";
		static public final String msg = "msg";
		static public final String pst = "pst";
		static public final String cab = "cab";
		static public final String chm = "chm";
		static public final String chmi = "chmi";
		static public final String eml = "eml";
		static public final String hlp = "hlp";
		static public final String lnk = "lnk";
		static public final String ttf = "ttf";
		static public final String mdf = "mdf";
		static public final String ico = "ico";
		static public final String cur = "cur";
		static public final String xmp = "xmp";
		static public final String com = "com";
		static public final String exe = "exe";
		static public final String dll = "dll";
		static public final String ocx = "ocx";
		static public final String lib = "lib";
		static public final String msi = "msi";
		static public final String obj = "obj";
		static public final String ps = "ps";
		static public final String eps = "eps";
	}
	
	// 배열 자르기 / 변환
	byte[] ArrSliceFormTo(byte[] arrSource, int offset, int length) {
		// Copies length bytes from offset into a new array. The source must hold at least offset +
		// length bytes or System.arraycopy throws IndexOutOfBoundsException; callers first confirm
		// the buffer size, e.g. a slice of 8 bytes at 512 needs 520 of the 1024 bytes read.
		byte[] arrDest = new byte[length];
		System.arraycopy(arrSource, offset, arrDest, 0, length);
		return arrDest;
	}

	// 두 byte 배열을 비교한다.
	// <Param>
	// in arrFirst/arrSecond 비교할 두 배열을 찾는다.
	// <Return>
	// out 발견했다면, 1 아니면 0
	int is_match(byte[] arrFirst, byte[] arrSecond) {
		// Returns 1 when the first arrSecond.length bytes of arrFirst equal arrSecond and 0
		// otherwise; bytes of arrFirst past that length are ignored, and an empty arrFirst gives 0
		// at once. arrFirst must be at least as long as arrSecond, which callers ensure by slicing
		// it to exactly that length. Example: {0x50,0x4b,0x03} against {0x50,0x4b} compares two
		// bytes and returns 1.
		int bMatch = 1;
		if (arrFirst.length == 0)
			return 0;
		int nArrLen = arrSecond.length;
		// Patterns built with new byte[n] and only some slots set compare their unset slots as
		// 0x00, so the matching file bytes must be zero as well.
		for (int nIdx = 0; nIdx < nArrLen; nIdx++) {
			if (arrFirst[nIdx] != arrSecond[nIdx]) {
				bMatch = 0;
				break;
			}
		}
		return bMatch;
	}

	// File을 byte배열로 변환한다.
	// <Param>
	// in path 파일이 존재하는 전체 경로
	// in offset 파일에서부터 읽기시작 위치
	// in length 파일에서부터 몇 byte를 읽을것이지
	// <Return>
	// out 성공시 arr / 실패시 null
	byte[] FileToByteArray(String path, long offset, int length, boolean bMustRead) {
		// Opens the file, skips offset bytes and makes one read of up to length bytes. The result
		// is null when opening, skipping or reading throws, when no byte remains at offset, or
		// when bMustRead is true and fewer than length bytes arrived; otherwise it is the bytes
		// read, trimmed to their count. Example: length 3145728 at offset 0 on a 2000-byte file
		// with bMustRead false gives a 2000-byte array.
		byte[] fileBytes = null;

		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// The buffer is allocated at the full requested length before reading, so a
				// _BUFFSIZE request costs 3 MB even for a small file.
				byte[] buff = new byte[(int) (length)];
				in.skip(offset);
				int nRead = in.read(buff, 0, length);
				// read returns -1 when nothing is left; the return inside the try still runs the
				// finally block, so the stream is closed on this path too.
				if (nRead < 0)
					return null;
				// A short read is copied into an array of exactly nRead bytes, so callers can
				// treat the array length as the number of bytes actually read.
				fileBytes = (nRead == length) ? buff : ArrSliceFormTo(buff, 0, nRead);
			} finally {
				in.close();
			}

			// 읽어들인 byte 수와 사용자가 읽으라고 한 길이가 다르다면, 두 수를 비교하여 bMustRead값에 따라서 반환 여부를 결정할 수 있다.
			if (length != fileBytes.length && bMustRead)
				fileBytes = null;
		} catch (Exception e) {

		}
		// Callers test the result both for null and for its length, since null covers every
		// failure case above.
		return fileBytes;
	}

	// CompoundDocument Signature 가 존재하는가
	// <Param>
	// in arrFileCont 확인할 문서 byte 배열
	// <Return>
	// out 존재한다면 1 아니면 0
	int is_compoundDocument(byte[] arrFileCont) {
		// Compares the first 8 bytes with the compound-document signature and returns 1 or 0.
		// arrFileCont must hold at least 8 bytes, which the 1024- and 15-byte reads of every
		// caller guarantee. is_doc, is_xls, is_ppt and is_hwp start from it, the zip-based
		// document checks fall back to it, and is_textFormat, msg and msi use it directly.
		int bMatch = 0;
		byte[] arrCompoundDoc = { (byte) (0xD0), (byte) (0xcf), (byte) (0x11), (byte) (0xe0), (byte) (0xa1),
				(byte) (0xb1), (byte) (0x1a), (byte) (0xe1) };
		byte[] arrComp = ArrSliceFormTo(arrFileCont, 0, arrCompoundDoc.length);
		bMatch = is_match(arrComp, arrCompoundDoc);
		return bMatch;
	}

	// Zip Signature 가 존재하는가
	// <Param>
	// in arrFileCont 확인할 문서 byte 배열
	// <Return>
	// out 존재한다면 1 아니면 0
	int is_zipDocument(byte[] arrFileCont) {
		// Compares the first 5 bytes with the zip signature pattern and returns 1 or 0. The fifth
		// byte is part of the pattern, so a zip whose fifth byte differs gives 0 here and sends
		// the zip-based document checks to their compound-document fallback.
		int bMatch = 0;
		byte[] arrZipDoc = { (byte) (0x50), (byte) (0x4b), (byte) (0x03), (byte) (0x04), (byte) (0x14) };
		byte[] arrComp = ArrSliceFormTo(arrFileCont, 0, arrZipDoc.length);
		bMatch = is_match(arrComp, arrZipDoc);
		return bMatch;
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	// GetFileExtension
	String GetFileExtension(String strSourceFile, boolean bLower) {
		// Returns the text after the last dot, or an empty string for an empty path or one without
		// a dot. A dot in a directory name counts as well, so dir.v2/readme yields v2/readme, and
		// a trailing dot yields an empty string.
		int idx = -1;
		String rtn_value = ""; // 첨부파일의 확장자문자열을 보관할 변수
		if (strSourceFile.length() > 0) {
			idx = strSourceFile.lastIndexOf("."); // 첨부파일경로에서 마지막 점(.)의 위치를 구한다.
			if (idx > -1) // 마지막 점(.)의 위치를 찾았다면
				rtn_value = strSourceFile.substring(idx + 1); // 마지막 점(.)의 위치 다음위치부터 문자열 끝까지 읽음
		}
		// Lower-casing matters because every comparison in checkFileExtension is case-sensitive; a
		// path ending in .DOC only reaches is_doc when bLower is true.
		if (bLower) {
			rtn_value = rtn_value.toLowerCase();
		}
		return rtn_value; // 첨부파일 확장자 문자열 반환
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	public int checkFileExtension(String sFilePath, String sFileExtName) {

		// Result codes: 1 when the bytes fit the extension, 0 when they do not (for text types,
		// when another format was found), and -1 when a zip or other-family file is under 15
		// bytes, the extension has no check, or a text-type file shows no other signature.
		int nResult = -1;
		String sFileExt ="";

		// An explicit extension wins over the path and is used exactly as given, without
		// lower-casing; is_textFormat relies on this to test one file under many trial extensions.
		if (sFileExtName == null || sFileExtName.equals("")) {
			sFileExt = GetFileExtension(sFilePath, true);
		}else{
			sFileExt = sFileExtName;
		}

		// e는 우리 체계에서 사용되지 않는다.
		if (sFileExt.equals(FileExts.tiff.toString()) || sFileExt.equals(FileExts.chmi.toString())
				|| sFileExt.equals(FileExts.html.toString())) {
			// tiff, chmi and html are cut to their first three letters, giving tif, chm and htm,
			// so they share the branches of those shorter forms.
			sFileExt = sFileExt.substring(0, 3);
		} else if (sFileExt.equals(FileExts.jpeg.toString()) || sFileExt.equals(FileExts.mpeg.toString())) {
			// Removing every e turns jpeg into jpg and mpeg into mpg; only these two values reach
			// this line.
			sFileExt = sFileExt.replaceAll("e", "");
		} else if (sFileExt.equals("7z")) {
			// 7z is renamed to z7z, the spelling used by FileExts and ExtList.
			sFileExt = FileExts.z7z.toString();
		}

		// The eight document types each have their own method; the later groups share one method
		// per family, which branches on sFileExt a second time.
		if (FileExts.doc.toString().equals(sFileExt)) {
			nResult = is_doc(sFilePath, sFileExt);
		} else if (FileExts.docx.toString().equals(sFileExt)) {
			nResult = is_docx(sFilePath, sFileExt);
		} else if (FileExts.xls.toString().equals(sFileExt)) {
			nResult = is_xls(sFilePath, sFileExt);

		} else if (FileExts.xlsx.toString().equals(sFileExt)) {
			nResult = is_xlsx(sFilePath, sFileExt);
		} else if (FileExts.ppt.toString().equals(sFileExt)) {
			nResult = is_ppt(sFilePath, sFileExt);
		} else if (FileExts.pptx.toString().equals(sFileExt)) {
			nResult = is_pptx(sFilePath, sFileExt);
		} else if (FileExts.hwp.toString().equals(sFileExt)) {
			nResult = is_hwp(sFilePath, sFileExt);
		} else if (FileExts.hwpx.toString().equals(sFileExt)) {
			nResult = is_hwpx(sFilePath, sFileExt);
		}
		// 8. 이미지 포맷
		else if (FileExts.bmp.toString().equals(sFileExt) || FileExts.jpg.toString().equals(sFileExt)
				|| FileExts.png.toString().equals(sFileExt) || FileExts.tif.toString().equals(sFileExt)
				|| FileExts.gif.toString().equals(sFileExt) || FileExts.dwg.toString().equals(sFileExt)
				|| FileExts.wmf.toString().equals(sFileExt) || FileExts.emf.toString().equals(sFileExt)
				|| FileExts.psd.toString().equals(sFileExt)) {
			// is_imageFormat branches on the same names; an extension routed here without a
			// matching branch there would come back as 0.
			nResult = is_imageFormat(sFilePath, sFileExt);
		}
		// 7. 동영상/음원 포맷
		else if (FileExts.mp4.toString().equals(sFileExt) || FileExts.swf.toString().equals(sFileExt)
				|| FileExts.flv.toString().equals(sFileExt) || FileExts.avi.toString().equals(sFileExt)
				|| FileExts.wmv.toString().equals(sFileExt) || FileExts.wma.toString().equals(sFileExt)
				|| FileExts.asf.toString().equals(sFileExt) || FileExts.mp3.toString().equals(sFileExt)
				|| FileExts.mov.toString().equals(sFileExt) || FileExts.mid.toString().equals(sFileExt)
				|| FileExts.mpg.toString().equals(sFileExt) || FileExts.ra.toString().equals(sFileExt)
				|| FileExts.ram.toString().equals(sFileExt) || FileExts.iso.toString().equals(sFileExt)) {
			nResult = is_moveAndMediaFormat(sFilePath, sFileExt);
		}
		// 6. 스크립트 및 텍스트 포맷
		else if (FileExts.asp.toString().equals(sFileExt) || FileExts.aspx.toString().equals(sFileExt)
				|| FileExts.jsp.toString().equals(sFileExt) || FileExts.txt.toString().equals(sFileExt)
				|| FileExts.htm.toString().equals(sFileExt) || FileExts.java.toString().equals(sFileExt)
				|| FileExts.cs.toString().equals(sFileExt) || FileExts.php.toString().equals(sFileExt)
				|| FileExts.xml.toString().equals(sFileExt)) {
			// Text types have no signature of their own to check; is_textFormat instead reports 0
			// when the file looks like some other known format and -1 when it does not.
			nResult = is_textFormat(sFilePath, sFileExt);
		}
		// 5. 압축 및 패키지 포맷
		else if (FileExts.jar.toString().equals(sFileExt) || FileExts.rar.toString().equals(sFileExt)
				|| FileExts.tar.toString().equals(sFileExt) || FileExts.tgz.toString().equals(sFileExt)
				|| FileExts.gz.toString().equals(sFileExt) || FileExts.z7z.toString().equals(sFileExt)
				|| FileExts.bz2.toString().equals(sFileExt) || FileExts.zip.toString().equals(sFileExt)) {
			nResult = is_zipFormat(sFilePath, sFileExt);
		}

		else {
			// Every remaining extension, including unknown and empty ones, lands here, and
			// is_otherFormat returns -1 for any name it has no branch for.
			nResult = is_otherFormat(sFilePath, sFileExt);
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// MS Office
	//////////////////////////////////////////////////////////////////////////////////////////////
	// MS 워드문서 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 doc로 판정 0 확장자가 다름
	int is_doc(String sFilePath, String sFileExt) {
		// Requires a full 1024-byte header that starts with the compound-document signature, then
		// tests the 8 bytes at offset 512 against seven patterns in turn, keeping the first match.
		// Each pattern is only as long as its array (4, 4, 4, 6, 8, 4 or 8 bytes), so only that
		// many leading bytes of the slice are compared.
		int nResult = 0;
		byte[] arrHeader = new byte[4];
		arrHeader[0] = (byte) (0xec);
		arrHeader[1] = (byte) (0xa5);
		arrHeader[2] = (byte) (0xc1);
		final byte[] arrHeader1 = new byte[4];
		arrHeader1[0] = (byte) (0xdb);
		arrHeader1[1] = (byte) (0xa5);
		arrHeader1[2] = (byte) (0x2d);
		final byte[] arrHeader2 = { (byte) (0x7f), (byte) (0xfe), (byte) (0x34), (byte) (0x0a) };
		final byte[] arrHeader3 = { (byte) (0x12), (byte) (0x34), (byte) (0x56), (byte) (0x78), (byte) (0x90),
				(byte) (0xff) };
		final byte[] arrHeader4 = new byte[8];
		arrHeader4[0] = (byte) (0x31);
		arrHeader4[1] = (byte) (0xbe);
		arrHeader4[5] = (byte) (0xab);
		final byte[] arrHeader5 = { (byte) (0x0d), (byte) (0x44), (byte) (0x4f), (byte) (0x43) };
		final byte[] arrHeader6 = new byte[8];
		arrHeader6[0] = (byte) (0xcf);
		arrHeader6[1] = (byte) (0x11);
		arrHeader6[2] = (byte) (0xe0);
		arrHeader6[3] = (byte) (0xa1);
		arrHeader6[4] = (byte) (0xb1);
		arrHeader6[5] = (byte) (0x1a);
		arrHeader6[6] = (byte) (0xe1);
		// bMustRead true together with the length test rejects any file under 1024 bytes with 0
		// before a signature is checked.
		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}
		// OLE Compound Document Signature Test
		if (1 == is_compoundDocument(arrComp)) {
			// The slice at 512 comes from the header already in memory; 512 + 8 = 520 stays inside
			// the 1024 bytes read.
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader1);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader2);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader3);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader4);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader5);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader6);
			}
		}

		return nResult;
	}

	// MS 워드 XML포맷 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 docx로 판정 0 확장자가 다름
	int is_docx(String sFilePath, String sFileExt) {
		// Requires a full 1024-byte header. With the zip signature the whole file is searched for
		// arrKeyBase; without it the result is is_compoundDocument, so a compound-document file
		// with this extension still returns 1.
		int nResult = 0;
		long nOffset = 0;
		int nReadSize = _BUFFSIZE;
		final byte[] arrKeyBase = { (byte) (0x77), (byte) (0x6f), (byte) (0x72), (byte) (0x64), (byte) (0x2f) };

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}

		if (1 == is_zipDocument(arrComp)) {
			// word/ 속성을 검색하되 정해진 분석용량까지 분석한다. (데이터가 너무 크면 읽지 못한다.)
			do {
				arrComp = null;
				// bMustRead false lets the last chunk come back shorter than _BUFFSIZE; null means
				// no byte remains at nOffset or the read failed.
				arrComp = FileToByteArray(sFilePath, nOffset, _BUFFSIZE, false); // 해당 영역만큼 읽어들임
				if (null == arrComp) // 버퍼할당에 실패했다면 일단 break;
					break;
				// A full chunk of 3145728 bytes with the 5-byte key moves the next offset forward
				// by 3145723.
				nReadSize = arrComp.length;

				// The scan stops one short of start position nReadSize - keyLength; the offset
				// step below makes the next chunk begin exactly at that position, so a key lying
				// across a chunk boundary is still found.
				for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
					// The two-byte test avoids copying a slice at most positions; n + 1 is always
					// in range because the key is longer than two bytes.
					if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {

						nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
						if (nResult == 1) {
							break;
						}
					}
				}
				// 정적 KeyWord 값을 검색해서 찾아냈다면 종료한다.
				if (nResult == 1 || nReadSize == arrKeyBase.length) {
					// A chunk exactly as long as the key means the previous step left only the
					// overlap, so the file is used up. Trace with a 2000-byte file and the 5-byte
					// key: the first read returns 2000 bytes, the offset becomes 1995, the next
					// read returns 5 bytes and the loop ends.
					break;
				}
				// 읽어들인 용량은 실제 읽어지야할 영역보다 작기 때문에 그만큼 Offset을 당겨준다.
				nOffset += nReadSize - arrKeyBase.length;
			} while (true);

		} else {
			// A non-zip header is still accepted when it carries the compound-document signature.
			nResult = is_compoundDocument(arrComp);
		}

		return nResult;
	}

	// MS 엑셀문서 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 xls로 판정 0 확장자가 다름
	int is_xls(String sFilePath, String sFileExt) {
		// Requires a full 1024-byte header. Only the first pattern at offset 512 is tied to the
		// compound-document signature; the seven later patterns and the read at 0x480 are tried
		// whether or not that signature is present.
		int nResult = 0;
		// 8-byte pattern whose unset slots 3, 4 and 7 must be zero in the file.
		final byte[] arrHeader = new byte[8];
		arrHeader[0] = (byte) (0x09);
		arrHeader[1] = (byte) (0x08);
		arrHeader[2] = (byte) (0x10);
		arrHeader[5] = (byte) (0x06);
		arrHeader[6] = (byte) (0x05);
		// Patterns 1 to 6 share four leading bytes and differ only in the fifth, so each compares
		// 5 bytes; pattern 7 compares 8 bytes, the last three of them zero.
		final byte[] arrHeader1 = { (byte) (0xfd), (byte) (0xff), (byte) (0xff), (byte) (0xff), (byte) (0x10) };
		final byte[] arrHeader2 = { (byte) (0xfd), (byte) (0xff), (byte) (0xff), (byte) (0xff), (byte) (0x1f) };
		final byte[] arrHeader3 = { (byte) (0xfd), (byte) (0xff), (byte) (0xff), (byte) (0xff), (byte) (0x22) };
		final byte[] arrHeader4 = { (byte) (0xfd), (byte) (0xff), (byte) (0xff), (byte) (0xff), (byte) (0x23) };
		final byte[] arrHeader5 = { (byte) (0xfd), (byte) (0xff), (byte) (0xff), (byte) (0xff), (byte) (0x28) };
		final byte[] arrHeader6 = { (byte) (0xfd), (byte) (0xff), (byte) (0xff), (byte) (0xff), (byte) (0x29) };
		final byte[] arrHeader7 = new byte[8];
		arrHeader7[0] = (byte) (0xfd);
		arrHeader7[1] = (byte) (0xff);
		arrHeader7[2] = (byte) (0xff);
		arrHeader7[3] = (byte) (0xff);
		arrHeader7[4] = (byte) (0x20);

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}
		// OLE Compound Document Signature Test
		if (1 == is_compoundDocument(arrComp)) {
			// Workbook / Book Streem Test
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader);
			if (1 == nResult)
				return nResult;
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader1);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader2);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader3);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader4);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader5);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader6);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader7);
		}

		// 구형식인 경우 1152 offset에서 first sheet name이 들어있다. 이 영역에 Workbook문자열을 찾자.
		if (0 == nResult) {
			// 16-byte pattern with every odd slot zero. It is compared with 16 bytes read fresh
			// from offset 0x480 (1152), so a file shorter than 1168 bytes gives 0 here.
			final byte[] arrOld = new byte[16];
			arrOld[0] = (byte) (0x57);
			arrOld[2] = (byte) (0x6F);
			arrOld[4] = (byte) (0x72);
			arrOld[6] = (byte) (0x6B);
			arrOld[8] = (byte) (0x62);
			arrOld[10] = (byte) (0x6F);
			arrOld[12] = (byte) (0x6F);
			arrOld[14] = (byte) (0x6B);

			// bMustRead true makes a read of fewer than 16 bytes return null, which the next test
			// turns into 0.
			arrComp = FileToByteArray(sFilePath, 0x480, arrOld.length, true);
			if (null == arrComp || arrComp.length < arrOld.length) {
				return 0;
			}

			nResult = is_match(arrComp, arrOld);
		}

		return nResult;
	}

	// MS 엑셀 XML포맷 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 xlsx로 판정 0 확장자가 다름
	int is_xlsx(String sFilePath, String sFileExt) {
		// Same layout as is_docx, with a 3-byte key, so consecutive chunks overlap by 3 bytes and
		// a chunk of exactly 3 bytes ends the search.
		int nResult = 0;
		long nOffset = 0;
		int nReadSize = _BUFFSIZE;
		final byte[] arrKeyBase = { (byte) (0x78), (byte) (0x6c), (byte) (0x2f) };

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}

		// A header without the zip signature falls back to the compound-document test, exactly as
		// in is_docx.
		if (1 == is_zipDocument(arrComp)) {
			// xl/ 속성을 검색하되 정해진 분석용량까지 분석한다. (데이터가 너무 크면 읽지 못한다.)
			do {
				arrComp = null;
				arrComp = FileToByteArray(sFilePath, nOffset, _BUFFSIZE, false); // 해당 영역만큼 읽어들임
				if (null == arrComp) // 버퍼할당에 실패했다면 일단 break;
					break;
				nReadSize = arrComp.length;

				for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
					if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {

						nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
						if (nResult == 1) {
							break;
						}
					}
				}
				// 정적 KeyWord 값을 검색해서 찾아냈다면 종료한다.
				if (nResult == 1 || nReadSize == arrKeyBase.length) {
					break;
				}
				// 읽어들인 용량은 실제 읽어지야할 영역보다 작기 때문에 그만큼 Offset을 당겨준다.
				nOffset += nReadSize - arrKeyBase.length;
			} while (true);

		} else {
			nResult = is_compoundDocument(arrComp);
		}

		return nResult;
	}

	// MS파워포인트 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 ppt로 판정 0 확장자가 다름
	int is_ppt(String sFilePath, String sFileExt) {
		// Requires a full 1024-byte header. Only the first pattern at offset 512 is tied to the
		// compound-document signature; if none of the seven patterns match, the whole file is
		// searched for a 9-byte key, which can read the entire file in 3 MB chunks.
		int nResult = 0;
		// Slot 0 is unset, so the file byte at 512 must be zero; arrHeader1 likewise leaves slot 1
		// zero.
		final byte[] arrHeader = new byte[4];
		arrHeader[1] = (byte) (0x6e);
		arrHeader[2] = (byte) (0x1e);
		arrHeader[3] = (byte) (0xf0);
		final byte[] arrHeader1 = new byte[4];
		arrHeader1[0] = (byte) (0x0f);
		arrHeader1[2] = (byte) (0xe8);
		arrHeader1[3] = (byte) (0x03);
		final byte[] arrHeader2 = { (byte) (0xa0), (byte) (0x46), (byte) (0x1d), (byte) (0xf0) };
		// arrHeader3 to arrHeader6 are 8 bytes each: four shared bytes, one distinguishing byte,
		// then three zero bytes that must match too.
		final byte[] arrHeader3 = new byte[8];
		arrHeader3[0] = (byte) (0xfd);
		arrHeader3[1] = (byte) (0xff);
		arrHeader3[2] = (byte) (0xff);
		arrHeader3[3] = (byte) (0xff);
		arrHeader3[4] = (byte) (0x0e);
		final byte[] arrHeader4 = new byte[8];
		arrHeader4[0] = (byte) (0xfd);
		arrHeader4[1] = (byte) (0xff);
		arrHeader4[2] = (byte) (0xff);
		arrHeader4[3] = (byte) (0xff);
		arrHeader4[4] = (byte) (0x1c);
		final byte[] arrHeader5 = new byte[8];
		arrHeader5[0] = (byte) (0xfd);
		arrHeader5[1] = (byte) (0xff);
		arrHeader5[2] = (byte) (0xff);
		arrHeader5[3] = (byte) (0xff);
		arrHeader5[4] = (byte) (0x26);
		final byte[] arrHeader6 = new byte[8];
		arrHeader6[0] = (byte) (0xfd);
		arrHeader6[1] = (byte) (0xff);
		arrHeader6[2] = (byte) (0xff);
		arrHeader6[3] = (byte) (0xff);
		arrHeader6[4] = (byte) (0x43);

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}
		// OLE Compound Document Signature Test
		if (1 == is_compoundDocument(arrComp)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader);
			if (1 == nResult)
				return nResult;
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader1);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader2);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader3);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader4);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader5);
		}
		if (0 == nResult) {
			nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader6);
		}

		// 헤더로 판정되지 않으면 파일 전체에서 PowerPoin 문자열을 찾는다.
		if (0 == nResult) {
			final byte[] arrOld = { (byte) (0x50), (byte) (0x6f), (byte) (0x77), (byte) (0x65), (byte) (0x72),
					(byte) (0x50), (byte) (0x6f), (byte) (0x69), (byte) (0x6e) };
			// Same overlapping chunk search as is_docx, stepping back 9 bytes per chunk; a chunk
			// of exactly 9 bytes ends it.
			long nOffset = 0;
			int nReadSize = _BUFFSIZE;
			do {
				arrComp = null;
				arrComp = FileToByteArray(sFilePath, nOffset, _BUFFSIZE, false); // 해당 영역만큼 읽어들임
				if (null == arrComp) // 버퍼할당에 실패했다면 일단 break;
					break;
				nReadSize = arrComp.length;

				for (int n = 0; n < nReadSize - arrOld.length; n++) {
					if (arrComp[n] == arrOld[0] && arrComp[n + 1] == arrOld[1]) {

						nResult = is_match(ArrSliceFormTo(arrComp, n, arrOld.length), arrOld);
						if (nResult == 1) {
							break;
						}
					}
				}
				// 정적 KeyWord 값을 검색해서 찾아냈다면 종료한다.
				if (nResult == 1 || nReadSize == arrOld.length) {
					break;
				}
				// 읽어들인 용량은 실제 읽어지야할 영역보다 작기 때문에 그만큼 Offset을 당겨준다.
				nOffset += nReadSize - arrOld.length;
			} while (true);
		}

		return nResult;
	}

	// MS 파워포인트 XML포맷 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 pptx로 판정 0 확장자가 다름
	int is_pptx(String sFilePath, String sFileExt) {
		// Same layout as is_docx with a 4-byte key; a non-zip header falls back to the
		// compound-document test.
		int nResult = 0;
		long nOffset = 0;
		int nReadSize = _BUFFSIZE;
		final byte[] arrKeyBase = { (byte) (0x70), (byte) (0x70), (byte) (0x74), (byte) (0x2f) };

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}

		if (1 == is_zipDocument(arrComp)) {
			// ppt/ 속성을 검색하되 정해진 분석용량까지 분석한다. (데이터가 너무 크면 읽지 못한다.)
			do {
				arrComp = null;
				arrComp = FileToByteArray(sFilePath, nOffset, _BUFFSIZE, false); // 해당 영역만큼 읽어들임
				if (null == arrComp) // 버퍼할당에 실패했다면 일단 break;
					break;
				nReadSize = arrComp.length;

				for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
					if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {

						nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
						if (nResult == 1) {
							break;
						}
					}
				}
				// 정적 KeyWord 값을 검색해서 찾아냈다면 종료한다.
				if (nResult == 1 || nReadSize == arrKeyBase.length) {
					break;
				}
				// 읽어들인 용량은 실제 읽어지야할 영역보다 작기 때문에 그만큼 Offset을 당겨준다.
				nOffset += nReadSize - arrKeyBase.length;
			} while (true);

		} else {
			nResult = is_compoundDocument(arrComp);
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// HanGul
	//////////////////////////////////////////////////////////////////////////////////////////////
	// 한글 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 hwp로 판정 0 확장자가 다름
	int is_hwp(String sFilePath, String sFileExt) {
		// Returns 0 at once for a header under 1024 bytes or one without the compound-document
		// signature. Otherwise it compares the first 17 bytes with arrHeader and, failing that,
		// searches the whole file in overlapping chunks for the same 17 bytes.
		int nResult = 0;
		final byte[] arrHeader = { (byte) (0x48), (byte) (0x57), (byte) (0x50), (byte) (0x20), (byte) (0x44),
				(byte) (0x6f), (byte) (0x63), (byte) (0x75), (byte) (0x6d), (byte) (0x65), (byte) (0x6e),
				(byte) (0x74), (byte) (0x20), (byte) (0x46), (byte) (0x69), (byte) (0x6c), (byte) (0x65) };
		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}

		// OLE Compound Document Signature Test
		if (1 == is_compoundDocument(arrComp)) {
			// HWP Document Signature Test
			nResult = is_match(ArrSliceFormTo(arrComp, 0, 17), arrHeader);
			if (1 == nResult) {
				return nResult;
			}
		} else
			return nResult;

		// 파일 전체에서 시그니처 문자열을 검색한다.
		long nOffset = 0;
		int nReadSize = _BUFFSIZE;
		// Chunks overlap by 17 bytes; a match anywhere in the file returns 1 even though the
		// comparison at offset 0 failed.
		do {
			arrComp = null;
			arrComp = FileToByteArray(sFilePath, nOffset, _BUFFSIZE, false); // 해당 영역만큼 읽어들임
			if (null == arrComp) // 버퍼할당에 실패했다면 일단 break;
				break;
			nReadSize = arrComp.length;

			for (int n = 0; n < nReadSize - arrHeader.length; n++) {
				if (arrComp[n] == arrHeader[0] && arrComp[n + 1] == arrHeader[1]) {

					nResult = is_match(ArrSliceFormTo(arrComp, n, arrHeader.length), arrHeader);
					if (nResult == 1) {
						break;
					}
				}
			}
			// 정적 KeyWord 값을 검색해서 찾아냈다면 종료한다.
			if (nResult == 1 || nReadSize == arrHeader.length) {
				break;
			}
			// 읽어들인 용량은 실제 읽어지야할 영역보다 작기 때문에 그만큼 Offset을 당겨준다.
			nOffset += nReadSize - arrHeader.length;
		} while (true);

		return nResult;
	}

	// 한글 XML포맷 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 hwpx로 판정 0 확장자가 다름
	int is_hwpx(String sFilePath, String sFileExt) {
		// Same layout as is_docx with a 4-byte key; a non-zip header falls back to the
		// compound-document test.
		int nResult = 0;
		long nOffset = 0;
		int nReadSize = _BUFFSIZE;
		final byte[] arrKeyBase = { (byte) (0x2f), (byte) (0x68), (byte) (0x77), (byte) (0x70) };

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null == arrComp || arrComp.length < 1024) {
			return 0;
		}

		if (1 == is_zipDocument(arrComp)) {
			// /hwp 속성을 검색하되 정해진 분석용량까지 분석한다. (데이터가 너무 크면 읽지 못한다.)
			do {
				arrComp = null;
				arrComp = FileToByteArray(sFilePath, nOffset, _BUFFSIZE, false); // 해당 영역만큼 읽어들임
				if (null == arrComp) // 버퍼할당에 실패했다면 일단 break;
					break;
				nReadSize = arrComp.length;

				for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
					if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {

						nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
						if (nResult == 1) {
							break;
						}
					}
				}
				// 정적 KeyWord 값을 검색해서 찾아냈다면 종료한다.
				if (nResult == 1 || nReadSize == arrKeyBase.length) {
					break;
				}
				// 읽어들인 용량은 실제 읽어지야할 영역보다 작기 때문에 그만큼 Offset을 당겨준다.
				nOffset += nReadSize - arrKeyBase.length;
			} while (true);

		} else {
			nResult = is_compoundDocument(arrComp);
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Image
	//////////////////////////////////////////////////////////////////////////////////////////////
	// 이미지 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 해당 형식으로 판정 0 확장자가 다름
	int is_imageFormat(String sFilePath, String sFileExt) {
		// Reads exactly 10 bytes, so a file under 10 bytes returns 0, then compares the start of
		// the file with the pattern for sFileExt. The longest pattern is 4 bytes, well inside the
		// 10, and an extension with no branch keeps 0.
		int nResult = 0;
		final byte[] arrBMP = { (byte) (0x42), (byte) (0x4d) };
		final byte[] arrJPG = { (byte) (0xff), (byte) (0xd8) };
		final byte[] arrPNG = { (byte) (0x89), (byte) (0x50), (byte) (0x4e), (byte) (0x47) };
		final byte[] arrTIF1 = { (byte) (0x49), (byte) (0x20), (byte) (0x49) };
		final byte[] arrTIF2 = { (byte) (0x49), (byte) (0x49), (byte) (0x2a) };
		final byte[] arrTIF3 = { (byte) (0x4d), (byte) (0x4d) };
		final byte[] arrGIF = { (byte) (0x47), (byte) (0x49), (byte) (0x46), (byte) (0x38) };
		final byte[] arrDWG = { (byte) (0x41), (byte) (0x43), (byte) (0x31), (byte) (0x30) };
		final byte[] arrWMF = { (byte) (0xd7), (byte) (0xcd), (byte) (0xC6), (byte) (0x9a) };
		// Only the first of four bytes is set, so an emf must start with 0x01 followed by three
		// zero bytes.
		final byte[] arrEMF = new byte[4];
		arrEMF[0] = (byte) 0x01;
		final byte[] arrPSD = { 0x38, 0x42, 0x50, 0x53 };

		byte[] arrComp = FileToByteArray(sFilePath, 0, 10, true);
		if (null == arrComp || arrComp.length < 10) {
			return 0;
		}

		if (FileExts.bmp.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrBMP.length), arrBMP);
		} else if (FileExts.jpg.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrJPG.length), arrJPG);
		} else if (FileExts.png.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrPNG.length), arrPNG);
		} else if (FileExts.tif.toString().equals(sFileExt)) {
			// tif accepts any of three patterns, of 3, 3 and 2 bytes, tried in order at offset 0.
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrTIF1.length), arrTIF1);
			if (0 == nResult)
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrTIF2.length), arrTIF2);
			if (0 == nResult)
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrTIF3.length), arrTIF3);
		} else if (FileExts.gif.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrGIF.length), arrGIF);
		} else if (FileExts.dwg.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrDWG.length), arrDWG);
		} else if (FileExts.wmf.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrWMF.length), arrWMF);
		} else if (FileExts.emf.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrEMF.length), arrEMF);
		} else if (FileExts.psd.toString().equals(sFileExt)) {
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrPSD.length), arrPSD);
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// moveAndMedia
	//////////////////////////////////////////////////////////////////////////////////////////////
	// 동영상 및 음원 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 해당 형식으로 판정 0 확장자가 다름
	int is_moveAndMediaFormat(String sFilePath, String sFileExt) {
		// Reads exactly 15 bytes, returning 0 for shorter files, and branches on sFileExt. mp4 and
		// mov compare 4 bytes at offset 4 rather than 0, and iso may make a second read further
		// into the file.
		int nResult = 0;

		byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true);
		if (null == arrComp || arrComp.length < 15) {
			return 0;
		}

		if (FileExts.mp4.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'f', (byte) 't', (byte) 'y', (byte) 'p' };
			// 'ftyp' at offset 4 needs 4 + 4 = 8 bytes, inside the 15 read.
			nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey.length), arrKey);
		} else if (FileExts.swf.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'C', (byte) 'W', (byte) 'S' };
			final byte[] arrKey1 = { (byte) 'F', (byte) 'W', (byte) 'S' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
		} else if (FileExts.flv.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'F', (byte) 'L', (byte) 'V' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.avi.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F' };
			final byte[] arrKey1 = { (byte) 'A', (byte) 'V', (byte) 'I', (byte) 0x20 };
			// Either of the two 4-byte patterns at the very start of the file is accepted.
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
		} else if (FileExts.wmv.toString().equals(sFileExt) || FileExts.wma.toString().equals(sFileExt)
				|| FileExts.asf.toString().equals(sFileExt)) {
			// wmv, wma and asf share one 8-byte pattern, so a file of any of the three passes
			// under each of the other two names.
			final byte[] arrKey = { 0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.mp3.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'I', (byte) 'D', (byte) '3' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.mov.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'm', (byte) 'o', (byte) 'o', (byte) 'v' };
			final byte[] arrKey1 = { (byte) 'f', (byte) 'r', (byte) 'e', (byte) 'e' };
			final byte[] arrKey2 = { (byte) 'm', (byte) 'd', (byte) 'a', (byte) 't' };
			final byte[] arrKey3 = { (byte) 'w', (byte) 'i', (byte) 'd', (byte) 'e' };
			final byte[] arrKey4 = { (byte) 'p', (byte) 'n', (byte) 'o', (byte) 't' };
			final byte[] arrKey5 = { (byte) 's', (byte) 'k', (byte) 'i', (byte) 'p' };
			// Six 4-character names are tried at offset 4 in order, and the first match wins.
			nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey1.length), arrKey1);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey2.length), arrKey2);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey3.length), arrKey3);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey4.length), arrKey4);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey5.length), arrKey5);
			}
		} else if (FileExts.mid.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'M', (byte) 'T', (byte) 'h', (byte) 'd' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.mpg.toString().equals(sFileExt)) {
			// Both patterns are two zero bytes, then 1, then one of two final bytes.
			final byte[] arrKey = new byte[4];
			arrKey[2] = (byte) 1;
			arrKey[3] = (byte) 0xba;
			final byte[] arrKey1 = new byte[4];
			arrKey1[2] = (byte) 1;
			arrKey1[3] = (byte) 0xb3;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
		} else if (FileExts.ra.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'r', (byte) 't', (byte) 's', (byte) 'p', (byte) ':', (byte) '/',
					(byte) '/' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.ram.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'r', (byte) 't', (byte) 's', (byte) 'p', (byte) ':', (byte) '/',
					(byte) '/' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.iso.toString().equals(sFileExt)) {
			// The 5-character key is tried at offset 0 first, then against a second 15-byte read
			// at 0x8001 (32769); a file shorter than 32784 bytes returns 0 at that step.
			final byte[] arrKey = { (byte) 'C', (byte) 'D', (byte) '0', (byte) '0', (byte) '1' };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				arrComp = FileToByteArray(sFilePath, 0x8001, 15, true);
				if (null == arrComp || arrComp.length < 15) {
					return 0;
				}
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			}
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Text Base 포맷
	//////////////////////////////////////////////////////////////////////////////////////////////
	// 스크립트 및 텍스트 포맷 파일이 실제로는 다른 형식의 파일인지 검사한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 0 다른 형식으로 판정 -1 다른 형식이 발견되지 않음
	int is_textFormat(String sFilePath, String sFileExt) {
		// Returns 0 when the file seems to be some other format and -1 otherwise; it never returns
		// 1. A header of at least 1024 bytes starting with the compound-document or zip signature
		// decides at once, while shorter files skip that test and go straight to the loop.
		int nResult = -1;
		int temResult = 0;
		String extValue = "";

		byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true);
		if (null != arrComp && arrComp.length >= 1024) {
			// OLE Compound Document Signature Test or Zip Signature Test
			if ((1 == is_compoundDocument(arrComp)) || (1 == is_zipDocument(arrComp)))
				return 0;
		}

		// 텍스트 포맷(asp ~ xml)은 다시 이 함수로 들어오므로 건너뛴다.
		for (int i = 8; i < 76; i++) {
			// Indices 8 to 75 of ExtList run from bmp to ps, leaving eps at 76 out. Indices 19 to
			// 28 are asp through xml, whose checkFileExtension call would route back here and
			// recurse without end, and the eight document types at 0 to 7 are covered by the
			// signature test above. Inserting or reordering ExtList entries shifts all of these
			// bounds.
			if ( (i >= 19 && i <= 28) ) {
				continue;
			}
			extValue = ExtList[i].toString();
			// Each call reopens and rereads the file under the trial extension; 58 extensions are
			// tried at most, and jpeg, tiff, mpeg and chmi fold to forms already tested.
			temResult = checkFileExtension(sFilePath, extValue);

			// Only 1 counts; 0 and -1 from the other families are passed over and the loop
			// continues.
			if (temResult == 1) {
				nResult = 0;
				break;
			}
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// ZipBase 포맷
	//////////////////////////////////////////////////////////////////////////////////////////////
	// 압축 및 기타 확장 포맷 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 해당 형식으로 판정 0 확장자가 다름
	int is_zipFormat(String sFilePath, String sFileExt) {
		// Returns -1 for a file under 15 bytes, otherwise 1 or 0 from the pattern for sFileExt;
		// every extension routed here has a branch, so -1 comes only from the size check.
		int nResult = -1;

		byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true);
		if (null == arrComp || arrComp.length < 15) {
			return nResult;
		}

		if (FileExts.zip.toString().equals(sFileExt)) {
			// Either a 2-byte or a 6-byte pattern at offset 0 is accepted.
			final byte[] arrKey = { 0x50, 0x4b };
			final byte[] arrKey1 = { 0x57, 0x69, 0x6e, 0x5a, 0x69, 0x70 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
		} else if (FileExts.jar.toString().equals(sFileExt)) {
			// arrKey is the first four bytes of arrKey3, so any file matching arrKey3 has already
			// matched arrKey.
			final byte[] arrKey = { 0x50, 0x4b, 0x03, 0x04 };
			final byte[] arrKey1 = { 0x5f, 0x27, (byte) 0xa8, (byte) 0x89 };
			final byte[] arrKey2 = { 0x4a, 0x41, 0x52, 0x43, 0x53, 0x00 };
			final byte[] arrKey3 = { 0x50, 0x4b, 0x03, 0x04, 0x14, 0x00, 0x08, 0x00 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey3.length), arrKey3);
			}
		} else if (FileExts.rar.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 'R', (byte) 'a', (byte) 'r', (byte) '!', (byte) 0x1a, (byte) 0x07,
					(byte) 0x00 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.tar.toString().equals(sFileExt) || FileExts.tgz.toString().equals(sFileExt)) {
			// tar and tgz share this 2-byte pattern; for tar only, a miss leads to a 5-byte read
			// at offset 257 compared with ustar, and a file too short for that read leaves 0.
			final byte[] arrKey = { (byte) 0x1f, (byte) 0x8b };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult && FileExts.tar.toString().equals(sFileExt)) {
				final byte[] arrKey1 = { (byte) 'u', (byte) 's', (byte) 't', (byte) 'a', (byte) 'r' };
				byte[] arrTar = FileToByteArray(sFilePath, 257, arrKey1.length, true);
				if (null != arrTar)
					nResult = is_match(arrTar, arrKey1);
			}
		} else if (FileExts.gz.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x1f, (byte) 0x8b, (byte) 0x08 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.z7z.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x37, (byte) 0x7a, (byte) 0xbc, (byte) 0xaf, (byte) 0x27, (byte) 0x1c };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.bz2.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x42, (byte) 0x5a, (byte) 0x68 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		}

		return nResult;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Other 포맷
	//////////////////////////////////////////////////////////////////////////////////////////////
	// 기타 확장 포맷 확장자 형식을 분석한다.
	// <Param>
	// in sFilePath 파일 절대경로
	// in sFileExt 확장자
	// <Return>
	// out 1 해당 형식으로 판정 0 확장자가 다름
	int is_otherFormat(String sFilePath, String sFileExt) {
		// Returns -1 for a file under 15 bytes or an extension with no branch, otherwise 1 or 0
		// from patterns compared at offset 0. The longest pattern, 12 bytes for mdb, still fits
		// inside the 15 read.
		int nResult = -1;
		byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true);
		if (null == arrComp || arrComp.length < 15) {
			return nResult;
		}
		if (FileExts.pdf.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x25, (byte) 0x50, (byte) 0x44, (byte) 0x46 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.mdb.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x53, (byte) 0x74, (byte) 0x61, (byte) 0x6e, (byte) 0x64, (byte) 0x61,
					(byte) 0x72, (byte) 0x64, (byte) 0x20, (byte) 0x4a, (byte) 0x65, (byte) 0x74 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.rtf.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x7b, (byte) 0x5c, (byte) 0x72, (byte) 0x74, (byte) 0x66, (byte) 0x31 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.msg.toString().equals(sFileExt)) {
			// msg and msi only test the compound-document signature, so any such container passes
			// under either name.
			nResult = is_compoundDocument(arrComp);
		} else if (FileExts.pst.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x21, (byte) 0x42, (byte) 0x44, (byte) 0x4e };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.cab.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x49, (byte) 0x53, (byte) 0x63, (byte) 0x28 };
			final byte[] arrKey1 = { (byte) 0x4d, (byte) 0x53, (byte) 0x43, (byte) 0x46 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
		} else if (FileExts.chm.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x49, (byte) 0x54, (byte) 0x53, (byte) 0x46 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.eml.toString().equals(sFileExt)) {
			final byte[] arrKey = { (byte) 0x58, (byte) 0x2d };
			final byte[] arrKey1 = { (byte) 0x52, (byte) 0x65, (byte) 0x74, (byte) 0x75, (byte) 0x72, (byte) 0x6e,
					(byte) 0x2d, (byte) 0x50 };
			final byte[] arrKey2 = { (byte) 0x46, (byte) 0x72, (byte) 0x6f, (byte) 0x6d };
			// eml accepts any of three patterns of 2, 8 and 4 bytes at the start.
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
			}
		} else if (FileExts.hlp.toString().equals(sFileExt)) {
			// Unset slots are zero: the first pattern is two zero bytes followed by four 0xff
			// bytes, and the other two have a zero fourth byte.
			final byte[] arrKey = new byte[6];
			arrKey[2] = (byte) 0xff;
			arrKey[3] = (byte) 0xff;
			arrKey[4] = (byte) 0xff;
			arrKey[5] = (byte) 0xff;
			final byte[] arrKey1 = new byte[4];
			arrKey1[0] = 0x3f;
			arrKey1[1] = 0x5f;
			arrKey1[2] = 0x03;
			final byte[] arrKey2 = new byte[4];
			arrKey2[0] = 0x4c;
			arrKey2[1] = 0x4e;
			arrKey2[2] = 0x02;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
			}
		} else if (FileExts.lnk.toString().equals(sFileExt)) {
			// 8-byte pattern whose slots 1 to 3 and 7 must be zero.
			final byte[] arrKey = new byte[8];
			arrKey[0] = 0x4C;
			arrKey[4] = 0x01;
			arrKey[5] = 0x14;
			arrKey[6] = 0x02;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.ttf.toString().equals(sFileExt)) {
			// Five bytes, all zero except slot 1.
			final byte[] arrKey = new byte[5];
			arrKey[1] = 0x01;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.mdf.toString().equals(sFileExt)) {
			final byte[] arrKey = new byte[4];
			arrKey[0] = 0x01;
			arrKey[1] = 0x0f;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.ico.toString().equals(sFileExt)) {
			// ico and cur differ only in slot 2 (1 against 2); the other three bytes must be zero.
			final byte[] arrKey = new byte[4];
			arrKey[2] = 0x01;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.cur.toString().equals(sFileExt)) {
			final byte[] arrKey = new byte[4];
			arrKey[2] = 0x02;
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.xmp.toString().equals(sFileExt)) {
			final byte[] arrKey = { 0x2f, 0x2a, 0x20, 0x58, 0x50, 0x4d, 0x20, 0x2a, 0x2f };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.com.toString().equals(sFileExt)) {
			// Any of three single-byte openings, or the 2-byte pattern that exe, dll and ocx also
			// use.
			final byte[] arrKey = { (byte) 0xe8 };
			final byte[] arrKey1 = { (byte) 0xe9 };
			final byte[] arrKey2 = { (byte) 0xeb };
			final byte[] arrKey3 = { 0x4d, 0x5a };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
			}
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey3.length), arrKey3);
			}
		} else if (FileExts.exe.toString().equals(sFileExt) || FileExts.dll.toString().equals(sFileExt)
				|| FileExts.ocx.toString().equals(sFileExt)) {
			// exe, dll and ocx share one 2-byte pattern, so this check cannot tell them apart.
			final byte[] arrKey = { 0x4d, 0x5a };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.lib.toString().equals(sFileExt)) {
			final byte[] arrKey = { 0x21, 0x3c, 0x61, 0x72, 0x63, 0x68, 0x3e, 0x0a };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.msi.toString().equals(sFileExt)) {
			nResult = is_compoundDocument(arrComp);
		} else if (FileExts.obj.toString().equals(sFileExt)) {
			final byte[] arrKey = { 0x4c, 0x01 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.ps.toString().equals(sFileExt)) {
			final byte[] arrKey = { 0x25, 0x21 };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
		} else if (FileExts.eps.toString().equals(sFileExt)) {
			// The 8-byte second pattern begins with the 2 bytes tested for ps, so a file that
			// passes it also passes the ps check.
			final byte[] arrKey = { (byte) 0xc5, (byte) 0xd0, (byte) 0xd3, (byte) 0xc6 };
			final byte[] arrKey1 = { 0x25, 0x21, 0x50, 0x53, 0x2d, 0x41, 0x64, 0x6f };
			nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
			if (0 == nResult) {
				nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
			}
		}

		return nResult;
	}
}

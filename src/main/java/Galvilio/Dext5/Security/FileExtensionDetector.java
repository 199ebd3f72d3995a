/*
 * Checks whether a file's leading bytes, or strings found inside it, agree with the kind of file
 * its extension names. checkFileExtension takes an extension, either given or cut from the path,
 * folds a few spellings into one, and hands off to a group checker. Each checker reads a fixed
 * number of bytes with FileToByteArray, locally or over SMB with NTLM credentials, and compares
 * slices against byte keys through ArrSliceFormTo and is_match. Checkers return 1 for a match and
 * 0 for a mismatch, and some return -1 when the bytes could not be read or the extension has no
 * key. The text checker is inverted: it returns 0 when a binary signature is found and -1
 * otherwise, and it calls checkFileExtension back for binary extensions picked from ExtList by
 * index, so the list's order and the dispatch groups must stay in step.
 */
package Galvilio.Dext5.Security;

import java.io.FileInputStream;
import java.util.Arrays;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * The only state is the chunk size, and each FileToByteArray call opens and closes its own stream,
 * so every check rereads the file from scratch.
 */
public class FileExtensionDetector {
	
	/**
	 * Chunk size for the whole-file string searches: 3 * 1024 * 1024 = 3,145,728 bytes per read,
	 * so memory for one read stays bounded whatever the file size.
	 */
	final int _BUFFSIZE = (3 * 1024 * 1024);

	/**
	 * Ordered list of the known extensions. is_textFormat walks it by index from 8 to 75 and skips
	 * 19 to 28, where asp through xml sit. Inserting, removing or reordering entries therefore
	 * changes which checks that loop runs. eps, at index 76, lies past the loop's end.
	 */
	static final String[] ExtList = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "hwp", "hwpx", "bmp", "jpg", "jpeg",
        "png", "tif", "tiff", "gif", "dwg", "wmf", "emf", "psd", "asp", "aspx",
        "jsp", "txt", "htm", "html", "java", "cs", "php", "xml", "jar", "rar",
        "tar", "tgz", "gz", "z7z", "bz2", "zip", "mp4", "swf", "flv", "avi",
        "wmv", "wma", "asf", "mp3", "mov", "mid", "mpg", "mpeg", "ra", "ram",
        "iso", "pdf", "mdb", "rtf", "msg", "pst", "cab", "chm", "chmi", "eml",
        "hlp", "lnk", "ttf", "mdf", "ico", "cur", "xmp", "com", "exe", "dll",
        "ocx", "lib", "msi", "obj", "ps", "eps"};
	
	 /**
	  * Named constants for the extension strings compared in checkFileExtension and the group
	  * checkers. As compile-time String constants they can be static inside this inner class and
	  * are read as FileExts.doc without an instance. Calling toString() on them yields the same
	  * string.
	  */
	 class FileExts {
        public static final String doc = "doc";
        public static final String docx = "docx";
        public static final String xls = "xls";
        public static final String xlsx = "xlsx";
        public static final String ppt = "ppt";
        public static final String pptx = "pptx";
        public static final String hwp = "hwp";
        public static final String hwpx = "hwpx";


        public static final String bmp = "bmp";
        public static final String jpg = "jpg";
        public static final String jpeg = "jpeg";
        public static final String png = "png";
        public static final String tif = "tif";
        public static final String tiff = "tiff";
        public static final String gif = "gif";
        public static final String dwg = "dwg";
        public static final String wmf = "wmf";
        public static final String emf = "emf";
        public static final String psd = "psd";


        public static final String asp = "asp";
        public static final String aspx = "aspx";
        public static final String jsp = "jsp";
        public static final String txt = "txt";
        public static final String htm = "htm";
        public static final String html = "html";
        public static final String java = "java";
        public static final String cs = "cs";
        public static final String php = "php";
        public static final String xml = "xml";
        public static final String jar = "jar";
        public static final String rar = "rar";
        public static final String tar = "tar";
        public static final String tgz = "tgz";
        public static final String gz = "gz";
        public static final String z7z = "z7z";
        public static final String bz2 = "bz2";
        public static final String zip = "zip";

        public static final String mp4 = "mp4";
        public static final String swf = "swf";
        public static final String flv = "flv";
        public static final String avi = "avi";
        public static final String wmv = "wmv";
        public static final String wma = "wma";
        public static final String asf = "asf";
        public static final String mp3 = "mp3";
        public static final String mov = "mov";
        public static final String mid = "mid";
        public static final String mpg = "mpg";
        public static final String mpeg = "mpeg";
        public static final String ra = "ra";
        public static final String ram = "ram";
        public static final String iso = "iso";

        public static final String pdf = "pdf";
        public static final String mdb = "mdb";
        public static final String rtf = "rtf";
        public static final String msg = "msg";
        public static final String pst = "pst";
        public static final String cab = "cab";
        public static final String chm = "chm";
        public static final String chmi = "chmi";
        public static final String eml = "eml";
        public static final String hlp = "hlp";
        public static final String lnk = "lnk";
        public static final String ttf = "ttf";
        public static final String mdf = "mdf";
        public static final String ico = "ico";
        public static final String cur = "cur";
        public static final String xmp = "xmp";
        public static final String com = "com";
        public static final String exe = "exe";
        public static final String dll = "dll";
        public static final String ocx = "ocx";
        public static final String lib = "lib";
        public static final String msi = "msi";
        public static final String obj = "obj";
        public static final String ps = "ps";
        public static final String eps = "eps";
    }

	/**
	 * Copies length bytes starting at offset into a new array. System.arraycopy throws
	 * IndexOutOfBoundsException when offset + length passes the source's end, so each caller first
	 * makes sure enough bytes were read. For example, is_doc needs 1024 bytes before it slices 8
	 * bytes at offset 512.
	 */
	byte[] ArrSliceFormTo(byte[] arrSource, int offset, int length) {
        byte[] arrDest = new byte[length];
        System.arraycopy(arrSource, offset, arrDest, 0, length);
        return arrDest;
    }

	/**
	 * Returns 1 when the first arrSecond.length bytes of arrFirst equal arrSecond, else 0. Only
	 * the pattern's length is compared, so a 4-byte key checked against an 8-byte slice tests
	 * bytes 0 to 3 only. arrFirst must be at least as long as arrSecond or indexing throws. An
	 * empty arrFirst gives 0, while an empty pattern with a non-empty arrFirst gives 1.
	 */
	int is_match(byte[] arrFirst, byte[] arrSecond) {
        int bMatch = 1;

        if (arrFirst.length == 0) return 0;
        int nArrLen = arrSecond.length;

        // Stops at the first differing byte. Bytes compare as signed Java values, which is why
        // keys cast values above 0x7f with (byte) or write them as negative numbers.
        for (int nIdx = 0; nIdx < nArrLen; nIdx++) {
            if (arrFirst[nIdx] != arrSecond[nIdx]) {
                bMatch = 0;
                break;
            }
        }

        return bMatch;
    }

	/**
	 * Tests the first eight bytes of the buffer against the compound-document key below; the
	 * buffer must hold at least eight bytes or the slice throws. Some checkers use it as a gate
	 * (is_doc, is_hwp), others as a fallback (is_docx, is_xlsx, is_pptx, is_hwpx), and msg and msi
	 * use it as the whole test.
	 */
	int is_compoundDocument(byte[] arrFileCont) {
        int bMatch = 0;
        byte[] arrCompoundDoc = new byte[]{(byte) 0xd0, (byte) 0xcf, (byte) 0x11, (byte) 0xe0, (byte) 0xa1, (byte) 0xb1, (byte) 0x1a, (byte) 0xe1};
        byte[] arrComp = ArrSliceFormTo(arrFileCont, 0, arrCompoundDoc.length);
        bMatch = is_match(arrComp, arrCompoundDoc);

        return bMatch;
    }

	/**
	 * Works like is_compoundDocument but with the five-byte key in arrZipDoc at offset 0. The
	 * office-style checkers use it to choose between scanning for a folder-name string and falling
	 * back to the compound test.
	 */
	int is_zipDocument(byte[] arrFileCont) {
        int bMatch = 0;
        byte[] arrZipDoc = new byte[]{0x50, 0x4b, 0x03, 0x04, 0x14}; // 50 4b 03 04 14
        byte[] arrComp = ArrSliceFormTo(arrFileCont, 0, arrZipDoc.length);
        bMatch = is_match(arrComp, arrZipDoc);

        return bMatch;
    }

	/**
	 * Returns the text after the last '.', or an empty string when the name is empty or has no
	 * dot. For example, "Report.Final.DOCX" with bLower true gives "docx". A null name throws on
	 * length().
	 */
	String GetFileExtension(String strSourceFile, boolean bLower) {
        String rtn_value = "";

        if (strSourceFile.length() > 0) {
            int idx = strSourceFile.lastIndexOf(".");
            if (idx > -1) {
                rtn_value = strSourceFile.substring(idx + 1);
            }
        }

        // Lowering also applies to the empty result, which stays empty.
        if (bLower) {
            rtn_value = rtn_value.toLowerCase();
        }

        return rtn_value;
    }

	/**
	 * Main entry point. It returns 1 when the content matches the extension and 0 when a key check
	 * fails. It returns -1 when a checker could not read enough bytes or has no key for the
	 * extension; text extensions follow is_textFormat's own rule. A non-empty sFileExtName is used
	 * exactly as given and is not lowercased, so it must already match the lowercase constants;
	 * otherwise the extension is cut from sFilePath and lowercased.
	 */
	public int checkFileExtension(String sFilePath, String sFileExtName, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        // Every branch of the dispatch below assigns nResult, so this -1 is never returned as it
        // stands.
        int nResult = -1;
        String sFileExt;
        if(sFileExtName != null && !sFileExtName.equals(""))
        	sFileExt = sFileExtName;
        else 
        	sFileExt = GetFileExtension(sFilePath, true);
        
        // Folds spellings onto the names the dispatch knows. tiff, chmi and html keep their first
        // three letters and become tif, chm and htm. jpeg and mpeg lose every 'e' and become jpg
        // and mpg. "7z" maps onto the z7z spelling that ExtList and is_zipFormat use.
        if (sFileExt.equals(FileExts.tiff.toString()) || sFileExt.equals(FileExts.chmi.toString()) || sFileExt.equals(FileExts.html.toString())) {
            sFileExt = sFileExt.substring(0, 3);
        } else if (sFileExt.equals(FileExts.jpeg.toString()) || sFileExt.equals(FileExts.mpeg.toString())) {
            // replaceAll takes a regex, but "e" has no special meaning in one, so each literal 'e'
            // is removed: "jpeg" becomes "jpg" and "mpeg" becomes "mpg".
            sFileExt = sFileExt.replaceAll("e", "");
        } else if (sFileExt.equals("7z")) {
        	sFileExt = FileExts.z7z.toString();
        }

        
        // Check doc, docx, xls, xlsx, ppt, pptx, hwp, hwpx
        // 1.Compound or zip document checking
        if (FileExts.doc.toString().equals(sFileExt)) {
            // Each of the eight office extensions has its own checker. docx, xlsx, pptx and hwpx
            // look for a folder-name string inside a zip container, while doc, xls, ppt and hwp
            // test compound-document keys.
            nResult = is_doc(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.docx.toString().equals(sFileExt)) {
            nResult = is_docx(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.xls.toString().equals(sFileExt)) {
            nResult = is_xls(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.xlsx.toString().equals(sFileExt)) {
            nResult = is_xlsx(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.ppt.toString().equals(sFileExt)) {
            nResult = is_ppt(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.pptx.toString().equals(sFileExt)) {
            nResult = is_pptx(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.hwp.toString().equals(sFileExt)) {
            nResult = is_hwp(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.hwpx.toString().equals(sFileExt)) {
            nResult = is_hwpx(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        }
        // Check image
        // 1.image Header Checking
        else if (FileExts.bmp.toString().equals(sFileExt) || FileExts.jpg.toString().equals(sFileExt) || FileExts.png.toString().equals(sFileExt) || FileExts.tif.toString().equals(sFileExt) || FileExts.gif.toString().equals(sFileExt) ||
                FileExts.dwg.toString().equals(sFileExt) || FileExts.wmf.toString().equals(sFileExt) || FileExts.emf.toString().equals(sFileExt) || FileExts.psd.toString().equals(sFileExt)) {
            // The image extensions share one checker that reads 10 bytes and picks the key by
            // sFileExt. That is why tiff and jpeg must be folded to tif and jpg above.
            nResult = is_imageFormat(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        }
        // Check video, audio, ra, ram, iso
        // 1.video, audio Header Checking
        else if (FileExts.mp4.toString().equals(sFileExt) || FileExts.swf.toString().equals(sFileExt) || FileExts.flv.toString().equals(sFileExt) ||FileExts.avi.toString().equals(sFileExt) || FileExts.wmv.toString().equals(sFileExt) ||
                FileExts.wma.toString().equals(sFileExt) || FileExts.asf.toString().equals(sFileExt) || FileExts.mp3.toString().equals(sFileExt) || FileExts.mov.toString().equals(sFileExt) || FileExts.mid.toString().equals(sFileExt) ||
                FileExts.mpg.toString().equals(sFileExt) || FileExts.ra.toString().equals(sFileExt) || FileExts.ram.toString().equals(sFileExt) || FileExts.iso.toString().equals(sFileExt)) {
            // mpeg reaches this branch as mpg after the folding above. Each listed extension has
            // its own key or keys in is_moveAndMediaFormat.
            nResult = is_moveAndMediaFormat(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        }
        // Check txt, xml, asp, jsp,...
        // 1.Text, xml Checking
        else if (FileExts.asp.toString().equals(sFileExt) || FileExts.aspx.toString().equals(sFileExt) || FileExts.jsp.toString().equals(sFileExt) || FileExts.txt.toString().equals(sFileExt) || FileExts.htm.toString().equals(sFileExt) ||
                FileExts.java.toString().equals(sFileExt) || FileExts.cs.toString().equals(sFileExt) || FileExts.php.toString().equals(sFileExt) || FileExts.xml.toString().equals(sFileExt)) {
            // Text extensions have no key of their own. is_textFormat instead reports whether the
            // file looks binary, so this branch yields 0 or -1, never 1.
            nResult = is_textFormat(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        }
        // Check zip, rar
        // 1.Zip, rar Header Checking
        else if (FileExts.jar.toString().equals(sFileExt) || FileExts.rar.toString().equals(sFileExt) || FileExts.tgz.toString().equals(sFileExt) || FileExts.gz.toString().equals(sFileExt) || FileExts.z7z.toString().equals(sFileExt) ||
                FileExts.bz2.toString().equals(sFileExt) || FileExts.zip.toString().equals(sFileExt)) {
            // The compressed-archive extensions share is_zipFormat, which picks the key by
            // sFileExt and starts from -1.
            nResult = is_zipFormat(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        } else if (FileExts.tar.toString().equals(sFileExt)){
            // tar gets its own checker because it probes three file regions, at offsets 0, 257 and
            // 100, instead of one header.
            nResult = is_zipFormatTar(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        }

        // Check pdf, mdb,....
        // 1.pdf, mdb Header Checking
        else {
            // Everything else, including an empty or unknown extension, goes to is_otherFormat,
            // which keeps -1 when no branch names the extension.
            nResult = is_otherFormat(sFilePath, sFileExt, bNtlmUse, ntlmAuth);
        }

        return nResult;
    }

	/**
	 * Reads up to length bytes starting offset bytes into the file, over SMB with ntlmAuth when
	 * bNtlmUse is true, otherwise from the local file system. It returns null on any exception,
	 * and also when bMustRead is true and fewer than length bytes came back. With bMustRead false,
	 * a short read returns the shorter array and a read at end of file returns an empty one.
	 */
	byte[] FileToByteArray(String path, long offset, int length, boolean bMustRead, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        byte[] fileBytes = null;

        try {
        	if(bNtlmUse) {
        		SmbFileInputStream in = new SmbFileInputStream(new SmbFile(path, ntlmAuth));
                try{
                    // offset is reset to 0 after skipping because read's second argument is a
                    // position in buff, not in the file. Left at its file value, offset + length
                    // would exceed buff's size, and read would throw for any offset above 0.
                    if(offset > 0){
                    	in.skip(offset);
                        offset = 0;
                    }
                    byte[] buff = new byte[length]; // buffer for portions of file
                    // A single read call may deliver fewer bytes than asked; the result holds only
                    // what that one call returned.
                    int nRead = in.read(buff, (int) offset, length);
                    // read returns -1 at end of stream, and Math.max turns that into an empty
                    // array rather than a negative size.
                    if (nRead < length) {
                        // keep only the bytes actually read
                        buff = Arrays.copyOf(buff, Math.max(nRead, 0));
                    }
                    fileBytes = buff;
                } finally {
                	in.close();
                }        		 
        	} else {
        		// The local branch mirrors the SMB one step for step, with FileInputStream in
        		// place of SmbFileInputStream, and closes the stream in finally as well.
        		FileInputStream in = new FileInputStream(path);
                try{
                    if(offset > 0){
                        in.skip(offset);
                        offset = 0;
                    }
                    byte[] buff = new byte[length]; // buffer for portions of file
                    int nRead = in.read(buff, (int) offset, length);
                    if (nRead < length) {
                        // keep only the bytes actually read
                        buff = Arrays.copyOf(buff, Math.max(nRead, 0));
                    }
                    fileBytes = buff;
                } finally {
                    in.close();
                }
        	}
            // fileBytes is non-null here because both branches assign it. With bMustRead, a
            // partial read becomes null, so callers can treat null as "not enough data".
            if (length != fileBytes.length && bMustRead) {
                fileBytes = null;
            }
        } catch (Exception e) {
        }

        return fileBytes;
    }

	/**
	 * Returns 1 when the first 1024 bytes start with the compound-document key and the 8 bytes at
	 * offset 512 begin with one of seven keys, else 0. Files shorter than 1024 bytes give 0. Keys
	 * are tried in order, and the first match ends the chain because each later test runs only
	 * while nResult is 0.
	 */
	int is_doc(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrHeader = new byte[]{(byte) 0xec, (byte) 0xa5, (byte) 0xc1, 0x00};
        byte[] arrHeader1 = new byte[]{(byte) 0xdb, (byte) 0xa5, 0x2d, 0x00};
        byte[] arrHeader2 = new byte[]{0x7f, (byte) 0xfe, 0x34, 0x0a};
        byte[] arrHeader3 = new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xff};
        byte[] arrHeader4 = new byte[]{0x31, (byte) 0xbe, 0x00, 0x00, 0x00, (byte) 0xab, 0x00, 0x00};
        byte[] arrHeader5 = new byte[]{0x0d, 0x44, 0x4f, 0x43};
        byte[] arrHeader6 = new byte[]{(byte) 0xcf, 0x11, (byte) 0xe0, (byte) 0xa1, (byte) 0xb1, 0x1a, (byte) 0xe1, 0x00};

        // With bMustRead the array is either null or exactly 1024 bytes long, so the slice at
        // offset 512 always stays inside it.
        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_compoundDocument(arrComp) == 1) {
                    // The four-byte keys compare only bytes 512 to 515 of the 8-byte slice.
                    // arrHeader3 compares six bytes, and arrHeader4 and arrHeader6 compare all
                    // eight.
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader);

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader1);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader2);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader3);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader4);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader5);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader6);
                    }
                }
            }
        }

        return nResult;
    }

	/**
	 * For a zip container, scans the whole file in 3 MiB chunks for the "word/" key and returns 1
	 * on the first hit. For anything else it returns the compound-document test on the first 1024
	 * bytes. Files shorter than 1024 bytes give 0.
	 */
	int is_docx(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrKeyBase = new byte[]{0x77, 0x6f, 0x72, 0x64, 0x2f};
        long nOffset = 0;
        int nReadSize = _BUFFSIZE;

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        int n;
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_zipDocument(arrComp) == 1) {
                    // Search "word/" string in File
                    while (true) {
                        // Chunks overlap by the key's length, so a key split across a chunk
                        // boundary is still found. For a 1000-byte file: the first read returns
                        // 1000 bytes, and with no hit nOffset moves to 995. The second read
                        // returns the last 5 bytes, and nReadSize == 5 ends the loop.
                        arrComp = null;
                        nReadSize = _BUFFSIZE;
                        // bMustRead is false, so the last, shorter chunk still comes back instead
                        // of null; a null result here means the read failed and ends the search.
                        arrComp = FileToByteArray(sFilePath, nOffset, nReadSize, false, bNtlmUse, ntlmAuth);
                        if (arrComp == null)
                            break;
                        nReadSize = arrComp.length;
                        // The two-byte pre-check avoids slicing at most positions. n stays below
                        // nReadSize minus the key length, so n + 1 and the five-byte slice from n
                        // stay in range.
                        for (n = 0; n < nReadSize - arrKeyBase.length; n++) {
                            if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {
                                nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
                                if (nResult == 1) break;
                            }
                        }
                        // Stops on a hit, or when the chunk held only the overlap tail left at the
                        // end of the file.
                        if (nResult == 1 || nReadSize == arrKeyBase.length) break;

                        // Advances by the chunk size minus the key length, which creates the
                        // overlap described above.
                        nOffset += (long) (nReadSize - arrKeyBase.length);
                    }
                } else {
                    // Not a zip container, so a compound-document file carrying this extension
                    // still counts as a match.
                    nResult = is_compoundDocument(arrComp);
                }
            }
        }

        return nResult;
    }

	/**
	 * Needs the first 1024 bytes. A compound file whose bytes at 512 begin with arrHeader returns
	 * 1 at once. Otherwise arrHeader1 to arrHeader7 are tried at offset 512, whether or not the
	 * compound key matched. As a last step, 16 bytes at offset 1152 are compared with arrOld.
	 */
	int is_xls(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrHeader = new byte[]{0x09, 0x08, 0x10, 0x00, 0x00, 0x06, 0x05, 0x00};
        byte[] arrHeader1 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x10};
        byte[] arrHeader2 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x1f};
        byte[] arrHeader3 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x22};
        byte[] arrHeader4 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x23};
        byte[] arrHeader5 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x28};
        byte[] arrHeader6 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x29};
        byte[] arrHeader7 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x20, 0x00, 0x00, 0x00};

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {

                if (is_compoundDocument(arrComp) == 1) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader);
                }

                // The early return means the chain below runs only with nResult 0, so each later
                // key is tried only after all earlier ones failed.
                if (nResult == 1) return nResult;

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader1);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader2);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader3);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader4);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader5);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader6);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader7);
                }

                if (nResult == 0) {
                    byte[] arrOld = new byte[]{0x57, 0x00, 0x6f, 0x00, 0x72, 0x00, 0x6b, 0x00, 0x62, 0x00, 0x6f, 0x00, 0x6f, 0x00, 0x6b, 0x00};
                    // This second read needs a file of at least 1168 bytes (1152 + 16). A shorter
                    // file yields null, and the result stays 0.
                    arrComp = FileToByteArray(sFilePath, 1152, arrOld.length, true, bNtlmUse, ntlmAuth);
                    if (arrComp != null) {
                        if (arrComp.length >= arrOld.length) {
                            nResult = is_match(arrComp, arrOld);
                        }
                    }
                }
            }
        }

        return nResult;
    }

	/**
	 * Runs the same chunked search as is_docx with the three-byte "xl/" key. Non-zip files fall
	 * back to the compound-document test, and files under 1024 bytes give 0.
	 */
	int is_xlsx(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrKeyBase = new byte[]{(byte) 0x78, (byte) 0x6C, (byte) 0x2F};
        long nOffset = 0;
        int nReadSize = _BUFFSIZE;

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_zipDocument(arrComp) == 1) {
                    // Search "xl/" string in File
                    while (true) {
                        arrComp = null;
                        nReadSize = _BUFFSIZE;

                        arrComp = FileToByteArray(sFilePath, nOffset, nReadSize, false, bNtlmUse, ntlmAuth);
                        if (arrComp == null)
                            break;

                        nReadSize = arrComp.length;
                        // With a three-byte key the loop bound is nReadSize - 3, and the final
                        // tail chunk is 3 bytes long, which is what the break test below looks
                        // for.
                        for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
                            if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {
                                nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
                                if (nResult == 1) break;
                            }
                        }

                        if (nResult == 1 || nReadSize == arrKeyBase.length) break;
                        // For example, a full first chunk of 3,145,728 bytes with no hit moves
                        // nOffset to 3,145,725, so the next chunk rereads that chunk's last three
                        // bytes.
                        nOffset += (long) (nReadSize - arrKeyBase.length);
                    }
                } else nResult = is_compoundDocument(arrComp);
            }
        }

        return nResult;
    }

	/**
	 * Works like is_xls. arrHeader at offset 512 counts only inside a compound file, while
	 * arrHeader1 to arrHeader6 are tried at 512 regardless. As a last resort, the whole file is
	 * scanned in overlapping 3 MiB chunks for the nine-byte string in arrOld. Files under 1024
	 * bytes give 0.
	 */
	int is_ppt(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrHeader = new byte[]{0x00, 0x6e, 0x1e, (byte) 0xf0};
        byte[] arrHeader1 = new byte[]{0x0f, 0x00, (byte) 0xe8, 0x03};
        byte[] arrHeader2 = new byte[]{(byte) 0xa0, 0x46, 0x1d, (byte) 0xf0};
        byte[] arrHeader3 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x0e, 0x00, 0x00, 0x00};
        byte[] arrHeader4 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x1c, 0x00, 0x00, 0x00};
        byte[] arrHeader5 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x26, 0x00, 0x00, 0x00};
        byte[] arrHeader6 = new byte[]{(byte) 0xfd, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x43, 0x00, 0x00, 0x00};

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_compoundDocument(arrComp) == 1) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader);
                }

                if (nResult == 1) return nResult;

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader1);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader2);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader3);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader4);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader5);
                }

                if (nResult == 0) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 512, 8), arrHeader6);
                }

                if (nResult == 0) {
                    // arrOld.length (9) sets both the loop bound and the overlap step of the
                    // search below.
                    byte[] arrOld = new byte[]{(byte) 'P', (byte) 'o', (byte) 'w', (byte) 'e', (byte) 'r', (byte) 'P', (byte) 'o', (byte) 'i', (byte) 'n'};
                    long nOffset = 0;
                    int nReadSize = _BUFFSIZE;

                    // Search "PowerPoin" string in File
                    while (true) {
                        arrComp = null;
                        nReadSize = _BUFFSIZE;

                        // bMustRead false lets the final, shorter chunk through so the end of the
                        // file is searched as well.
                        arrComp = FileToByteArray(sFilePath, nOffset, nReadSize, false, bNtlmUse, ntlmAuth);
                        if (arrComp == null)
                            break;

                        nReadSize = arrComp.length;
                        for (int n = 0; n < nReadSize - arrOld.length; n++) {
                            if (arrComp[n] == arrOld[0] && arrComp[n + 1] == arrOld[1]) {
                                nResult = is_match(ArrSliceFormTo(arrComp, n, arrOld.length), arrOld);
                                if (nResult == 1) break;
                            }
                        }
                        // A 9-byte tail chunk marks the end of the file, as in is_docx.
                        if (nResult == 1 || nReadSize == arrOld.length) break;
                        nOffset += (long) (nReadSize - arrOld.length);
                    }
                }
            }
        }

        return nResult;
    }

	/**
	 * Searches a zip container in overlapping 3 MiB chunks for the four-byte "ppt/" key. Non-zip
	 * files fall back to the compound-document test, and files under 1024 bytes give 0.
	 */
	int is_pptx(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrKeyBase = new byte[]{(byte) 0x70, (byte) 0x70, (byte) 0x74, (byte) 0x2F};
        long nOffset = 0;
        int nReadSize = _BUFFSIZE;

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_zipDocument(arrComp) == 1) {
                    // Search "ppt/" string in File
                    while (true) {
                        arrComp = null;
                        nReadSize = _BUFFSIZE;

                        arrComp = FileToByteArray(sFilePath, nOffset, nReadSize, false, bNtlmUse, ntlmAuth);
                        if (arrComp == null)
                            break;

                        nReadSize = arrComp.length;
                        for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
                            if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {
                                nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
                                if (nResult == 1) break;
                            }
                        }

                        // Ends on a hit or on the 4-byte tail chunk that the overlap leaves at the
                        // end of the file.
                        if (nResult == 1 || nReadSize == arrKeyBase.length) break;

                        nOffset += (long) (nReadSize - arrKeyBase.length);
                    }
                } else nResult = is_compoundDocument(arrComp);
            }
        }

        return nResult;
    }

	/**
	 * Only files that start with the compound-document key can match. The 17 bytes at offset 0 are
	 * compared with arrHeader, then the whole file is searched in overlapping 3 MiB chunks for the
	 * same 17 bytes. A non-compound or short file gives 0.
	 */
	int is_hwp(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrHeader = new byte[]{(byte) 'H', (byte) 'W', (byte) 'P', (byte) ' ', (byte) 'D', (byte) 'o', (byte) 'c', (byte) 'u', (byte) 'm', (byte) 'e', (byte) 'n', (byte) 't', (byte) ' ', (byte) 'F', (byte) 'i', (byte) 'l', (byte) 'e'};

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_compoundDocument(arrComp) == 1) {

                    // A direct hit at offset 0 returns without running the chunked search.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, 17), arrHeader);

                    if (nResult == 1) return nResult;
                    // The search restarts at offset 0, so its first chunk rereads the 1024 bytes
                    // already checked.
                    long nOffset = 0;
                    int nReadSize = _BUFFSIZE;

                    // Search "HWP Document File" string in File
                    while (true) {
                        arrComp = null;
                        nReadSize = _BUFFSIZE;

                        arrComp = FileToByteArray(sFilePath, nOffset, nReadSize, false, bNtlmUse, ntlmAuth);
                        if (arrComp == null)
                            break;
                        nReadSize = arrComp.length;
                        for (int n = 0; n < nReadSize - arrHeader.length; n++) {
                            if (arrComp[n] == arrHeader[0] && arrComp[n + 1] == arrHeader[1]) {
                                nResult = is_match(ArrSliceFormTo(arrComp, n, arrHeader.length), arrHeader);
                                if (nResult == 1) break;
                            }
                        }

                        // Ends on a hit or on the 17-byte tail chunk.
                        if (nResult == 1 || nReadSize == arrHeader.length) break;
                        nOffset += (long) (nReadSize - arrHeader.length);
                    }
                }
            }
        }

        return nResult;
    }

	/**
	 * Runs the same chunked search as is_docx with the four-byte "/hwp" key. Non-zip files fall
	 * back to the compound-document test, and files under 1024 bytes give 0.
	 */
	int is_hwpx(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrKeyBase = new byte[]{0x2f, 0x68, 0x77, 0x70};
        long nOffset = 0;
        int nReadSize = _BUFFSIZE;

        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_zipDocument(arrComp) == 1) {
                    // Search "/hwp" string in File
                    while (true) {
                        arrComp = null;
                        nReadSize = _BUFFSIZE;
                        arrComp = FileToByteArray(sFilePath, nOffset, nReadSize, false, bNtlmUse, ntlmAuth);
                        if (arrComp == null)
                            break;
                        nReadSize = arrComp.length;
                        // n < nReadSize - 4 keeps the four-byte slice starting at n inside the
                        // chunk.
                        for (int n = 0; n < nReadSize - arrKeyBase.length; n++) {
                            if (arrComp[n] == arrKeyBase[0] && arrComp[n + 1] == arrKeyBase[1]) {
                                nResult = is_match(ArrSliceFormTo(arrComp, n, arrKeyBase.length), arrKeyBase);
                                if (nResult == 1) {
                                    break;
                                }
                            }
                        }

                        if (nResult == 1 || nReadSize == arrKeyBase.length) break;
                        nOffset += (long) (nReadSize - arrKeyBase.length);
                    }
                } else nResult = is_compoundDocument(arrComp);
            }
        }

        return nResult;
    }

	/**
	 * Reads exactly 10 bytes and compares the start with the key for sFileExt; tif accepts any of
	 * three keys. A file under 10 bytes, an unreadable file, or an extension without a branch
	 * gives 0. sFileExt must already be folded to tif or jpg, since tiff and jpeg have no branch.
	 */
	int is_imageFormat(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrBMP = new byte[]{0x42, 0x4d}; // 42 4d, BM
        byte[] arrJPG = new byte[]{(byte) 0xff, (byte) 0xd8}; // ff d8
        byte[] arrPNG = new byte[]{(byte) 0x89, 0x50, 0x4e, 0x47}; // 89 50 4e 47, .PNG
        byte[] arrTIF1 = new byte[]{0x49, 0x20, 0x49}; // 49 20 49
        byte[] arrTIF2 = new byte[]{0x49, 0x49, 0x2a}; // 49 49 2a
        byte[] arrTIF3 = new byte[]{0x4d, 0x4d}; // 4d 4d
        byte[] arrGIF = new byte[]{0x47, 0x49, 0x46, 0x38}; // 47 49 46 38 GIF8
        byte[] arrDWG = new byte[]{0x41, 0x43, 0x31, 0x30}; // 41 43 31 30 AC10
        byte[] arrWMF = new byte[]{(byte) 0xd7, (byte) 0xcd, (byte) 0xc6, (byte) 0x9a};
        byte[] arrEMF = new byte[]{0x01, 0x00, 0x00, 0x00};
        byte[] arrPSD = new byte[]{0x38, 0x42, 0x50, 0x53}; // 8BPS

        // Every key here is at most four bytes long, so 10 bytes cover all slices.
        byte[] arrComp = FileToByteArray(sFilePath, 0, 10, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 10) {

                if (FileExts.bmp.toString().equals(sFileExt)) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrBMP.length), arrBMP);
                } else if (FileExts.jpg.toString().equals(sFileExt)) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrJPG.length), arrJPG);
                } else if (FileExts.png.toString().equals(sFileExt)) {
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrPNG.length), arrPNG);
                } else if (FileExts.tif.toString().equals(sFileExt)) {
                    // The three tif keys are tried in turn, and the first match leaves nResult at
                    // 1 and skips the rest.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrTIF1.length), arrTIF1);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrTIF2.length), arrTIF2);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrTIF3.length), arrTIF3);
                    }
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
            }
        }

        return nResult;
    }

	/**
	 * Reads 15 bytes and compares them with the key for sFileExt, mostly at offset 0. mp4 and mov
	 * look at offset 4, and iso also checks offset 32769. Short or unreadable files give 0.
	 */
	int is_moveAndMediaFormat(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = 0;
        byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 15) {
                if (FileExts.mp4.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x66, 0x74, 0x79, 0x70};
                    // The slice at offset 4 skips the four leading bytes. Bytes 4 to 7 fit easily
                    // within the 15 read.
                    nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey.length), arrKey);
                } else if (FileExts.swf.toString().equals(sFileExt)) {
                    // CWS, FWS
                    byte[] arrKey = new byte[]{0x43, 0x57, 0x53};
                    byte[] arrKey1 = new byte[]{0x46, 0x57, 0x53};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                } else if (FileExts.flv.toString().equals(sFileExt)) {
                    // FLV
                    byte[] arrKey = new byte[]{0x46, 0x4c, 0x56};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.avi.toString().equals(sFileExt)) {
                    // RIFF, "AVI "
                    byte[] arrKey = new byte[]{0x52, 0x49, 0x46, 0x46};
                    byte[] arrKey1 = new byte[]{0x41, 0x56, 0x49, 0x20};
                    // avi passes if the file starts with either key, and both are compared at
                    // offset 0.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                } else if (FileExts.wmv.toString().equals(sFileExt) || FileExts.wma.toString().equals(sFileExt) || FileExts.asf.toString().equals(sFileExt)) {
                    // 30 26 b2 75 8e 66 cf 11
                    byte[] arrKey = new byte[]{0x30, 0x26, (byte) 0xb2, 0x75, (byte) 0x8e, 0x66, (byte) 0xcf, 0x11};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.mp3.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x49, 0x44, 0x33};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.mov.toString().equals(sFileExt)) {
                    // moov, free, mdat, wide, pnot, skip, ftyp
                    byte[] arrKey = new byte[]{0x6d, 0x6f, 0x6f, 0x76};
                    byte[] arrKey1 = new byte[]{0x66, 0x72, 0x65, 0x65};
                    byte[] arrKey2 = new byte[]{0x6d, 0x64, 0x61, 0x74};
                    byte[] arrKey3 = new byte[]{0x77, 0x69, 0x64, 0x65};
                    byte[] arrKey4 = new byte[]{0x70, 0x6e, 0x6f, 0x74};
                    byte[] arrKey5 = new byte[]{0x73, 0x6b, 0x69, 0x70};
                    byte[] arrKey6 = new byte[]{0x66, 0x74, 0x79, 0x70};
                    // The seven tags are tried at offset 4 in order until one matches.
                    nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey1.length), arrKey1);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey2.length), arrKey2);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey3.length), arrKey3);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey4.length), arrKey4);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey5.length), arrKey5);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 4, arrKey6.length), arrKey6);
                    }
                } else if (FileExts.mid.toString().equals(sFileExt)) {
                    // MThd
                    byte[] arrKey = new byte[]{0x4d, 0x54, 0x68, 0x64};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.mpg.toString().equals(sFileExt)) {
                    // 00 00 01 ba	MPEG
                    // 00 00 01 b3
                    byte[] arrKey = new byte[]{0x00, 0x00, 0x01, (byte) 0xba};
                    byte[] arrKey1 = new byte[]{0x00, 0x00, 0x01, (byte) 0xb3};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                } else if (FileExts.ra.toString().equals(sFileExt)) {
                    // ra and ram use the same seven-byte key at offset 0.
                    byte[] arrKey = new byte[]{0x72, 0x74, 0x73, 0x70, 0x3a, 0x2f, 0x2f};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.ram.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x72, 0x74, 0x73, 0x70, 0x3a, 0x2f, 0x2f};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.iso.toString().equals(sFileExt)) {
                    // "CD001" at the start or at offset 32769
                    byte[] arrKey = new byte[]{0x43, 0x44, 0x30, 0x30, 0x31};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        // This second read of 15 bytes at offset 32769 needs a file of at least
                        // 32784 bytes. A shorter file gives null, and the result stays 0.
                        arrComp = FileToByteArray(sFilePath, 32769, 15, true, bNtlmUse, ntlmAuth);
                        if (arrComp != null) {
                            if (arrComp.length >= 15) {
                                nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                            }
                        }
                    }
                }
            }
        }

        return nResult;
    }

	/**
	 * Returns 0 when the file looks like one of the binary formats and -1 otherwise; it never
	 * returns 1. A compound or zip start in the first 1024 bytes returns 0 at once. Otherwise
	 * binary extensions from ExtList are checked through checkFileExtension, and any match gives
	 * 0. Files under 1024 bytes skip the first test but still run the ExtList loop.
	 */
	int is_textFormat(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = -1;
        byte[] arrComp = FileToByteArray(sFilePath, 0, 1024, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 1024) {
                if (is_compoundDocument(arrComp) == 1) {
                    return 0;
                }
                if (is_zipDocument(arrComp) == 1) {
                    return 0;
                }
            }
        }

        // A text file must not match any binary format (ExtList 8..75, skipping the text group 19..28)
        for (int i = 8; i < 76; i++) {
            // Skipping indexes 19 to 28 (asp through xml) keeps checkFileExtension from routing
            // back into is_textFormat. A text extension placed elsewhere in this range would
            // recurse without end. Folding also repeats some tests: i = 13 is tiff, folded to tif,
            // so the tif keys already tried at i = 12 run again.
            if (i < 19 || i > 28) {
                String extValue = ExtList[i].toString();
                // extValue is non-empty, so checkFileExtension uses it as the extension and
                // ignores the path's own suffix. Each call reopens and rereads the file.
                int temResult = checkFileExtension(sFilePath, extValue, bNtlmUse, ntlmAuth);
                // Only a 1 counts; 0 and -1 from the binary checkers both leave nResult at -1.
                if (temResult == 1) {
                    nResult = 0;
                    break;
                }
            }
        }

        return nResult;
    }

	/**
	 * Reads 15 bytes and compares the start with the keys for sFileExt; zip, jar, rar, gz, z7z and
	 * bz2 have branches. A short or unreadable file, or an extension without a branch, keeps -1.
	 * Otherwise the result is 1 or 0.
	 */
	int is_zipFormat(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = -1;
        byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 15) {
                if (FileExts.zip.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x50, 0x4b};
                    byte[] arrKey1 = new byte[]{0x57, 0x69, 0x6e, 0x5a, 0x69, 0x70};
                    // zip accepts the two-byte key or, failing that, the six-byte key in arrKey1.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                } else if (FileExts.jar.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x50, 0x4b, 0x03, 0x04};
                    byte[] arrKey1 = new byte[]{0x5f, 0x27, (byte) 0xa8, (byte) 0x89};
                    byte[] arrKey2 = new byte[]{(byte) 0x4a, (byte) 0x41, (byte) 0x52, (byte) 0x43, (byte) 0x53, (byte) 0x00};
                    byte[] arrKey3 = new byte[]{(byte) 0x50, (byte) 0x4b, (byte) 0x03, (byte) 0x04, (byte) 0x14, (byte) 0x00, (byte) 0x08, (byte) 0x00};
                    // jar tries four keys in order and stops at the first match.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey3.length), arrKey3);
                    }
                } else if (FileExts.rar.toString().equals(sFileExt)) {
                    // The rar key mixes char literals and byte values, and all seven bytes are
                    // compared.
                    byte[] arrKey = new byte[]{(byte) 'R', (byte) 'a', (byte) 'r', (byte) '!', (byte) 0x1A, (byte) 0x07, (byte) 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.gz.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x1f, (byte) 0x8b, 0x08};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.z7z.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x37, 0x7a, (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.bz2.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x42, 0x5A, 0x68};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                }
            }
        }

        return nResult;
    }

	/**
	 * Returns 1 if the first two bytes match arrKey, which are also the first two bytes of the gz
	 * key in is_zipFormat. Failing that, it checks whether the five bytes at offset 257 match
	 * arrKey1. Failing that, it checks whether the eight bytes at offset 100 begin with "0000" and
	 * a digit from 7 down to 0. Each failed stage resets nResult to -1 before its next read, so an
	 * unreadable or too-short region gives -1, while a file whose regions all read but match
	 * nothing gives 0.
	 */
	int is_zipFormatTar(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = -1;
        byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 15) {
                byte[] arrKey = new byte[]{0x1f, (byte) 0x8b};
                nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                if (nResult == 0) {
                    nResult = -1;
                    // Needs at least 262 bytes (257 + 5); shorter files make this read return
                    // null, and -1 is kept.
                    arrComp = FileToByteArray(sFilePath, 257, 5, true, bNtlmUse, ntlmAuth);
                    if (arrComp != null) {
                        if (arrComp.length >= 5) {
                            byte[] arrKey1 = new byte[]{0x75, 0x73, 0x74, 0x61, 0x72};
                            nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                            if (nResult == 0) {
                                nResult = -1;
                                // The eight bytes at offset 100 are read once and reused by all
                                // eight comparisons below, each of which checks only the first
                                // five bytes.
                                arrComp = FileToByteArray(sFilePath, 100, 8, true, bNtlmUse, ntlmAuth);
                                if (arrComp != null) {
                                    if (arrComp.length >= 8) {
                                        // Digits are tried from '7' down to '0'. For example,
                                        // bytes '0','0','0','0','6' fail the '7' key and match on
                                        // the second comparison, ending the chain with 1.
                                        byte[] arrKey2 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '7'};
                                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
                                        if (nResult == 0) {
                                            nResult = -1;
                                            byte[] arrKey3 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '6'};
                                            nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey3.length), arrKey3);
                                            if (nResult == 0) {
                                                nResult = -1;
                                                byte[] arrKey4 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '5'};
                                                nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey4.length), arrKey4);
                                                if (nResult == 0) {
                                                    nResult = -1;
                                                    byte[] arrKey5 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '4'};
                                                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey5.length), arrKey5);
                                                    if (nResult == 0) {
                                                        nResult = -1;
                                                        byte[] arrKey6 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '3'};
                                                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey6.length), arrKey6);
                                                        if (nResult == 0) {
                                                            nResult = -1;
                                                            byte[] arrKey7 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '2'};
                                                            nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey7.length), arrKey7);
                                                            if (nResult == 0) {
                                                                nResult = -1;
                                                                byte[] arrKey8 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '1'};
                                                                nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey8.length), arrKey8);
                                                                if (nResult == 0) {
                                                                    nResult = -1;
                                                                    byte[] arrKey9 = new byte[]{(byte) '0', (byte) '0', (byte) '0', (byte) '0', (byte) '0'};
                                                                    // Only this last comparison can leave nResult at 0.
                                                                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey9.length), arrKey9);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return nResult;
    }

	/**
	 * Reads 15 bytes and compares the start with the key for sFileExt; msg and msi use the
	 * compound-document test instead. Returns -1 for a short or unreadable file or for an
	 * extension with no branch, such as an empty one, and 1 or 0 otherwise. chmi arrives here
	 * folded to chm.
	 */
	int is_otherFormat(String sFilePath, String sFileExt, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
        int nResult = -1;
        byte[] arrComp = FileToByteArray(sFilePath, 0, 15, true, bNtlmUse, ntlmAuth);
        if (arrComp != null) {
            if (arrComp.length >= 15) {
                if (FileExts.pdf.toString().equals(sFileExt)) {
                    // %PDF
                    byte[] arrKey = new byte[]{0x25, 0x50, 0x44, 0x46};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.mdb.toString().equals(sFileExt)) {
                    // 53  74  61  6e  64  61  72  64  20  4a  65  74
                    byte[] arrKey = new byte[]{0x53, 0x74, 0x61, 0x6e, 0x64, 0x61, 0x72, 0x64, 0x20, 0x4a, 0x65, 0x74};
                    // The mdb key is 12 bytes, and the xmp key 9; both still fit within the 15
                    // bytes read.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.rtf.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x7b, 0x5c, 0x72, 0x74, 0x66, 0x31};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.msg.toString().equals(sFileExt)) {
                    // msg and msi pass on the compound-document key alone, with nothing inside the
                    // container checked.
                    nResult = is_compoundDocument(arrComp);
                } else if (FileExts.pst.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x21, 0x42, 0x44, 0x4E};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.cab.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x49, 0x53, 0x63, 0x28};
                    byte[] arrKey1 = new byte[]{0x4D, 0x53, 0x43, 0x46};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                } else if (FileExts.chm.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x49, 0x54, 0x53, 0x46};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.eml.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x58, 0x2D};
                    byte[] arrKey1 = new byte[]{0x52,0x65,0x74,0x75,0x72,0x6E,0x2D,0x50};
                    byte[] arrKey2 = new byte[]{0x46,0x72,0x6F,0x6D};
                    // eml tries three header starts in order, testing the two-byte key first, then
                    // the eight-byte and four-byte ones.
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
                    }
                } else if (FileExts.hlp.toString().equals(sFileExt)) {
                    // -1 is the signed byte with all bits set, and negative literals fit a byte
                    // array without casts.
                    byte[] arrKey = new byte[]{0x00, 0x00, -1, -1, -1, -1};
                    byte[] arrKey1 = new byte[]{0x3F, 0x5F, 0x03, 0x00};
                    byte[] arrKey2 = new byte[]{0x4C, 0x4E, 0x02, 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }

                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
                    }
                } else if (FileExts.lnk.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x4C, 0x00, 0x00, 0x00, 0x01, 0x14, 0x02, 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.ttf.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x00, 0x01, 0x00, 0x00, 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.mdf.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x01, 0x0F, 0x00, 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.ico.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x00, 0x00, 0x01, 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.cur.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x00, 0x00, 0x02, 0x00};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.xmp.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x2F, 0x2A, 0x20, 0x58, 0x50, 0x4D, 0x20, 0x2A, 0x2F};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.com.toString().equals(sFileExt)) {
                    // com accepts any of three one-byte openings, written as signed bytes, or the
                    // two-byte MZ key.
                    byte[] arrKey = new byte[]{-24};
                    byte[] arrKey1 = new byte[]{-23};
                    byte[] arrKey2 = new byte[]{-21};
                    byte[] arrKey3 = new byte[]{0x4D, 0x5A};// MZ
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey2.length), arrKey2);
                    }
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey3.length), arrKey3);
                    }
                } else if (FileExts.exe.toString().equals(sFileExt) || FileExts.dll.toString().equals(sFileExt) || FileExts.ocx.toString().equals(sFileExt)) {
                    // exe, dll and ocx share the single MZ key at offset 0.
                    byte[] arrKey = new byte[]{0x4D, 0x5A};// MZ
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.lib.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x21, 0x3c, 0x61, 0x72, 0x63, 0x68, 0x3e, 0x0a};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.msi.toString().equals(sFileExt)) {
                    nResult = is_compoundDocument(arrComp);
                }  else if (FileExts.obj.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x4C, 0x01};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                }else if (FileExts.ps.toString().equals(sFileExt)) {
                    byte[] arrKey = new byte[]{0x25, 0x21};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                } else if (FileExts.eps.toString().equals(sFileExt)) {
                    // eps accepts the four-byte key written as signed bytes, or an eight-byte key
                    // whose first two bytes equal the ps key.
                    byte[] arrKey = new byte[]{-59, -48, -45, -58};
                    byte[] arrKey1 = new byte[]{0x25, 0x21, 0x50, 0x53, 0x2D, 0x41, 0x64, 0x6F};
                    nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey.length), arrKey);
                    if (nResult == 0) {
                        nResult = is_match(ArrSliceFormTo(arrComp, 0, arrKey1.length), arrKey1);
                    }
                }
            }
        }

        return nResult;
    }
}

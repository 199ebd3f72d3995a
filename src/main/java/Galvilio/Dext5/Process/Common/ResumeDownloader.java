/*
 * Serves one stored file over HTTP with byte-range resume support, reading it from local disk or,
 * when NTLM is on, from an SMB share through jcifs. DownloadFile copies its settings into static
 * fields, checks that the file exists, builds an HttpResponseHeader holding length, range, ETag,
 * disposition and MIME type, and passes it to SendDownloadFile, which writes the headers and
 * streams the bytes. On request it also adds an HMAC-SHA256 digest header, or serves an
 * AES-encrypted copy cached under the temp path instead of the plain file. For plain downloads it
 * records progress per GUID in the session, in the servlet context, or as empty marker files whose
 * names hold the status.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.activation.MimetypesFileTypeMap;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbFilenameFilter;
import jcifs.smb.SmbRandomAccessFile;

/**
 * All members are static. The helpers read configuration from static fields, and DownloadFile
 * overwrites those fields on every call, so the helpers always see the values passed to the most
 * recent DownloadFile call.
 */
public class ResumeDownloader {
	/**
	 * Debug flag, log type and log level are passed unchanged to Base.ConsoleWriteEx on every log
	 * call. DownloadFile replaces all three on each call.
	 */
	private static boolean _bIsDebugMode = false;
	private static String _strLogType = "C";
	private static String _strLogLevel= "DEBUG";
	/**
	 * Charset used by getKeyBytes to turn the secret string into key bytes.
	 */
	private static String characterEncoding = "UTF-8";
	/**
	 * CBC mode with PKCS5 padding rounds the output up to the next multiple of 16 bytes and adds a
	 * full block when the input is already a multiple. For example, 1000 bytes encrypt to 1008
	 * bytes, and 1008 bytes encrypt to 1024.
	 */
	private static String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static String aesEncryptionAlgorithm = "AES";
	/**
	 * Length in bytes of the key and the IV built by getKeyBytes. A 16-byte key selects AES-128.
	 */
	private static int iCipherRoanKeySize = 16;
	/**
	 * Platform separator used to join temp-path pieces. It is used for SMB paths as well as local
	 * ones.
	 */
	private static String sPathChar = File.separator;
	/**
	 * When true, the static-field readers go through SmbFile with _ntlmAuth instead of
	 * java.io.File. These readers are IsFileExists, getMimeType and the SMB encrypted-copy code,
	 * and they read these fields rather than any parameter.
	 */
	private static boolean _bNtlmUse = false;
	private static NtlmPasswordAuthentication _ntlmAuth = null;
	/**
	 * Size of every read buffer used for hashing, encrypting and streaming. It is set per call
	 * from DownloadFile.
	 */
	private static int _iBufferSize = 0;
	/**
	 * When true, SendDownloadFile adds a response header that carries the URL-encoded download
	 * name.
	 */
	private static boolean _bUseDownloadServerFileName = false;	
	
	/**
	 * The class keeps no instance state. All work goes through the static methods.
	 */
	public ResumeDownloader() {
	}
	
	/**
	 * Entry point for one download. It stores the logging, buffer, NTLM and naming settings,
	 * answers 404 when the path is null, empty or absent, and otherwise builds the header object
	 * and streams the file. If GetResponseHeader returns null (a Range start outside the file, or
	 * an end past it with a nonzero start), this method returns without setting a status or
	 * writing a body. headerFileName goes into Content-Disposition; fileName feeds only the
	 * optional name header.
	 */
	public static void DownloadFile(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event, String filePath, String fileName, String headerFileName, String sTempPath, 
			String sUploadServerVersion, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth, boolean bIsDebugMode, String strLogType, String strLogLevel, int iBufferSize, 
			boolean bUseDownloadServerFileName, boolean isPlugin, String strGuid, String sDownloadStatusSave, String strDownloadSizeCheck) throws Exception {
		
		// These assignments must come before IsFileExists and the helpers, because those read the
		// static fields and not the parameters.
		_bNtlmUse = bNtlmUse;
		_ntlmAuth = ntlmAuth;
		_bIsDebugMode = bIsDebugMode;
		_strLogType = strLogType;
		_strLogLevel = strLogLevel;
		_iBufferSize = iBufferSize;
		_bUseDownloadServerFileName = bUseDownloadServerFileName;
		
		// The existence check already follows the NTLM choice made just above, so an SMB path is
		// probed on the share.
		if(!IsFileExists(filePath)) {
			response.setStatus(404);
            return;
		}
		
		// Each overload of GetResponseHeader and SendDownloadFile is picked by the static type of
		// file. SMB files and local files therefore run parallel but separate code.
		if(_bNtlmUse) {
			SmbFile file = new SmbFile(filePath, _ntlmAuth);
			HttpResponseHeader responseHeader = GetResponseHeader(request, response, event, file,headerFileName, filePath);
			if(responseHeader == null) return;
			// The SMB credentials are also passed on explicitly, for the file-based progress
			// markers written during streaming.
			SendDownloadFile(request, response, application, event, responseHeader, fileName, file, sTempPath, sUploadServerVersion, isPlugin, strGuid, sDownloadStatusSave, ntlmAuth, strDownloadSizeCheck);
		}else {
			File file = new File(filePath);
			HttpResponseHeader responseHeader = GetResponseHeader(request, response, event, file,headerFileName, filePath);
			if(responseHeader == null) return;
			// Local files pass null credentials. The status-file helper uses them only when its
			// bNtlmUse argument is true, and this path passes false.
			SendDownloadFile(request, response, application, event, responseHeader, fileName, file, sTempPath, sUploadServerVersion, isPlugin, strGuid, sDownloadStatusSave, null, strDownloadSizeCheck);
		}
	}
	
	/**
	 * Returns false for a null or empty path. For SMB, any exception while building or querying
	 * the share is swallowed and counts as absent, so a malformed URL or a failed login yields 404
	 * rather than an error.
	 */
	private static boolean IsFileExists(String filePath) {
		boolean fileExists = false;
		
		if(filePath != null && !filePath.equals("")) {
			if(_bNtlmUse) {
				try {
					if(new SmbFile(filePath, _ntlmAuth).exists()) {
						fileExists = true;
					}
				}catch (Exception e) {	}
			}else {
				if(new File(filePath).exists()) {
					fileExists = true;
				}
			}
		}		
		
		return fileExists;
	}
	
	/**
	 * Builds header values for a local file and parses the request's Range and If-Range headers.
	 * It returns null when a required argument is null or when the requested range cannot be
	 * served. The Content-Range string is always filled, even when no Range header was sent, and
	 * SendDownloadFile later reads the start offset back out of that string.
	 */
	private static HttpResponseHeader GetResponseHeader(HttpServletRequest request, HttpServletResponse response, UploadCompleteEventClass event, File file, String headerFileName, String filePath) throws Exception {
		
		if(request == null) return null;
		if(response == null) return null;
		if(file == null) return null;
		
	    // An endPosition of -1 means open-ended: send everything through the last byte of the
	    // file.
	    long startPosition = 0;
	    long endPosition = -1;
	    String contentRange = "";
		
	    String fileName = file.getName();
	    long fileLength = file.length();
	    String lastUpdateTimeStr = Long.toString(file.lastModified());
	    // The ETag is the URL-encoded file name, a space, and the modification time in
	    // milliseconds. For example, "my file.pdf" modified at 12345 gives "my+file.pdf 12345".
	    // The value changes whenever the file is renamed or rewritten, which lets If-Range detect
	    // a stale resume.
	    String eTag = URLEncoder.encode(fileName,"UTF-8") + " " + lastUpdateTimeStr;	    
	    String contentDisposition = "";
		
		String sUserAgent = request.getHeader("User-Agent");
		if(sUserAgent != null) sUserAgent = sUserAgent.toLowerCase();
	    // The agent string is lower-cased first, so the token checks ignore case. Agents lacking
	    // the first token, or containing any of the other listed tokens, get the filename* form
	    // with a utf-8 prefix. Other agents, and requests with no User-Agent, get the quoted
	    // filename form. In both forms headerFileName is inserted unchanged.
	    if(sUserAgent != null && (sUserAgent.indexOf("chrome") < 0 || sUserAgent.indexOf("mac os") >= 0 && sUserAgent.indexOf("safari") >= 0 || sUserAgent.indexOf("samsungbrowser") >= 0 || sUserAgent.indexOf("daum") >= 0)) {
	    	contentDisposition = "attachment;filename*=utf-8''" + headerFileName + ";";
	    } else {
	    	contentDisposition = "attachment;filename=" +"\"" + headerFileName + "\";";
	    }
	    
	    // An empty Range header is treated the same as a missing one, which leaves the full-file
	    // defaults in place.
	    String strRange = request.getHeader("Range");
	    if(strRange != null && !strRange.equals("")) {
	    	Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Range : " + strRange, event);
			// Splitting on '=' or '-' turns "bytes=100-199" into [bytes, 100, 199], but turns
			// "bytes=100-" into just [bytes, 100] because trailing empty strings are dropped. That
			// is why range.length shows whether an end was sent.
			String[] range = strRange.split("=|-");			
			startPosition = Long.parseLong(range[1]);
	    	
	    	Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)startPosition : " + startPosition, event);
	    	
			// A start at or beyond the file length cannot be served; for example, 1000 for a
			// 1000-byte file. Returning null makes DownloadFile return with no body and the
			// default status.
			if(startPosition < 0 || startPosition >= fileLength) {
				return null;
			}
			
			// Only a three-part split carries an explicit end. With two parts, endPosition stays
			// -1.
			if(range.length == 3) {
				endPosition = Long.parseLong(range[2]);
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)endPosition Before: " + endPosition, event);
				
				// An end past the last byte is clamped only when the range starts at 0. With a
				// 1000-byte file, "bytes=0-5000" becomes 0-999, while "bytes=10-5000" returns
				// null. An end of 0 follows the same rule.
				if(endPosition <= 0 || endPosition >= fileLength) {
					if(startPosition == 0) {
						endPosition = fileLength - 1;
					} else {
						return null;
					}
				}
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)endPosition After: " + endPosition, event);
			}
	    }
	   
	   // If-Range is compared with the ETag after its quotes are stripped, which matches the
	   // quoted form SendDownloadFile sends. On a mismatch the file has changed, so the start
	   // resets to 0 while any explicit end is kept.
	   if(request.getHeader("If-Range") != null) {
		   if(!request.getHeader("If-Range").replaceAll("\"", "").equals(eTag)) startPosition = 0;
	   }
	   
	   String contentLength = "";
	   // Content-Length is the number of bytes to send. For a 1000-byte file, "bytes=100-" gives
	   // 1000-100 = 900, and "bytes=100-199" gives 199-100+1 = 100.
	   if(endPosition == -1) {
		   contentLength = Long.toString(fileLength - startPosition);
		   Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)fileLength=" + fileLength + " - startPosition=" + startPosition, event);
	   } else {
		   contentLength = Long.toString(endPosition - startPosition + 1);
		   Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)endPosition=" + endPosition + " - startPosition=" + startPosition + " + 1", event);
	   }
	   
	   Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)contentLength check: " + contentLength, event);
	   
	   // Content-Range keeps a leading space. For the examples above it reads " bytes
	   // 100-999/1000" or " bytes 100-199/1000". Without a Range header it is " bytes 0-999/1000".
	   if(endPosition == -1) {
		   contentRange = " bytes " + Long.toString(startPosition) + "-" + Long.toString(fileLength - 1) + "/" + Long.toString(fileLength);
	   } else {
		   contentRange = " bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) + "/" + Long.toString(fileLength);
	   }
	   
	   HttpResponseHeader responseHeader = new HttpResponseHeader();
	   
	   // The extension is the text after the last dot of the whole lower-cased path, or empty when
	   // the path has no dot.
	   String sFilePathLower = filePath.toLowerCase();
	   String sFileExt = "";	   
	   
	   if(sFilePathLower.lastIndexOf(".") > -1) {
		   sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
	   }
	   
	   String sMimiType = "";
	   
	   // zip is mapped here directly, before getMimeType, whose lookups could return another zip
	   // type.
	   if(sFileExt.equals("zip")) {
		   sMimiType = "application/zip";
	   }else {
		   sMimiType = getMimeType(filePath, sFileExt);
	   }
	   
	   // These values are fixed: byte ranges are always advertised, and the character encoding is
	   // always UTF-8.
	   responseHeader.setAcceptRanges("bytes");
	   responseHeader.setConnection("Keep-Alive");
	   responseHeader.setContentDisposition(contentDisposition);
	   responseHeader.setContentEncoding("UTF-8");
	   responseHeader.setContentLength(contentLength);
	   responseHeader.setContentRange(contentRange);
	   responseHeader.setContentType(sMimiType);
	   responseHeader.setEtag(eTag);
	   // Last-Modified carries the raw millisecond number, the same value used inside the ETag.
	   responseHeader.setLastModified(lastUpdateTimeStr);
	   
	   return responseHeader;
	}
	
	/**
	 * SMB counterpart of the overload above, with the same parsing, limits and header values. The
	 * name, length and modification time come from the share through jcifs, so any SmbException
	 * they raise propagates up to DownloadFile.
	 */
	private static HttpResponseHeader GetResponseHeader(HttpServletRequest request, HttpServletResponse response, UploadCompleteEventClass event, SmbFile file, String headerFileName, String filePath) throws Exception {
		
		if(request == null) return null;
		if(response == null) return null;
		if(file == null) return null;
		
	    long startPosition = 0;
	    long endPosition = -1;
	    String contentRange = "";
		
	    String fileName = file.getName();
	    long fileLength = file.length();
	    String lastUpdateTimeStr = Long.toString(file.lastModified());
	    String eTag = URLEncoder.encode(fileName,"UTF-8") + " " + lastUpdateTimeStr;	    
	    String contentDisposition = "";
		
		String sUserAgent = request.getHeader("User-Agent");
		if(sUserAgent != null) sUserAgent = sUserAgent.toLowerCase();
	    if(sUserAgent != null && (sUserAgent.indexOf("chrome") < 0 || sUserAgent.indexOf("mac os") >= 0 && sUserAgent.indexOf("safari") >= 0 || sUserAgent.indexOf("samsungbrowser") >= 0 || sUserAgent.indexOf("daum") >= 0)) {
	    	contentDisposition = "attachment;filename*=utf-8''" + headerFileName + ";";
	    } else {
	    	contentDisposition = "attachment;filename=" + "\"" + headerFileName + "\";";
	    }
	    
	    String strRange = request.getHeader("Range");
	    if(strRange != null && !strRange.equals("")) {
	    	Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Range : " + strRange, event);
			// Same split as in the local overload: "bytes=500-" yields [bytes, 500] and leaves the
			// end at -1.
			String[] range = strRange.split("=|-");			
			startPosition = Long.parseLong(range[1]);
	    	
	    	Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)startPosition : " + startPosition, event);
	    	
			// The limit is the share file's length, read once above.
			if(startPosition < 0 || startPosition >= fileLength) {
				return null;
			}
			
			if(range.length == 3) {
				endPosition = Long.parseLong(range[2]);
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)endPosition Before: " + endPosition, event);
				
				// Same clamp rule: only a range that starts at 0 may ask for bytes past the last
				// one.
				if(endPosition <= 0 || endPosition >= fileLength) {
					if(startPosition == 0) {
						endPosition = fileLength - 1;
					} else {
						return null;
					}
				}
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)endPosition After: " + endPosition, event);
			}
	    }
	   
	   // A stale If-Range restarts the transfer from byte 0 here too.
	   if(request.getHeader("If-Range") != null) {
		   if(!request.getHeader("If-Range").replaceAll("\"", "").equals(eTag)) startPosition = 0;
	   }
	   
	   String contentLength = "";
	   if(endPosition == -1) {
		   contentLength = Long.toString(fileLength - startPosition);
		   Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)fileLength=" + fileLength + " - startPosition=" + startPosition, event);
	   } else {
		   contentLength = Long.toString(endPosition - startPosition + 1);
		   Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)endPosition=" + endPosition + " - startPosition=" + startPosition + " + 1", event);
	   }
	   
	   // The leading space matches the local overload, so SendDownloadFile can parse both strings
	   // the same way.
	   if(endPosition == -1) {
		   contentRange = " bytes " + Long.toString(startPosition) + "-" + Long.toString(fileLength - 1)  + "/" + Long.toString(fileLength);
	   } else {
		   contentRange = " bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition)  + "/" + Long.toString(fileLength);
	   }
	   
	   HttpResponseHeader responseHeader = new HttpResponseHeader();
	   
	   String sFilePathLower = filePath.toLowerCase();
	   String sFileExt = "";	   
	   
	   if(sFilePathLower.lastIndexOf(".") > -1) {
		   sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
	   }
	   
	   String sMimiType = "";
	   
	   // The full SMB path is passed to getMimeType, whose MimetypesFileTypeMap step is skipped
	   // while NTLM is on.
	   if(sFileExt.equals("zip")) {
		   sMimiType = "application/zip";
	   }else {
		   sMimiType = getMimeType(filePath, sFileExt);
	   }
	   
	   responseHeader.setAcceptRanges("bytes");
	   responseHeader.setConnection("Keep-Alive");
	   responseHeader.setContentDisposition(contentDisposition);
	   responseHeader.setContentEncoding("UTF-8");
	   responseHeader.setContentLength(contentLength);
	   responseHeader.setContentRange(contentRange);
	   responseHeader.setContentType(sMimiType);
	   responseHeader.setEtag(eTag);
	   responseHeader.setLastModified(lastUpdateTimeStr);
	   
	   return responseHeader;
	}
	
	/**
	 * Writes the response for a local file in up to three steps: an optional name header, an
	 * optional HMAC-SHA256 digest of the whole file, then either an AES-encrypted copy or the
	 * plain bytes of the requested range. Only the digest step can throw to the caller. Any
	 * exception after it reaches the outer empty catch and ends the method without rethrowing,
	 * leaving whatever was already written.
	 */
	private static void SendDownloadFile(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event, HttpResponseHeader responseHeader, String fileName, File file, 
			String sTempPath, String sUploadServerVersion, boolean isPlugin, String strGuid, String sDownloadStatusSave, NtlmPasswordAuthentication ntlmAuth, String strDownloadSizeCheck) throws Exception {
		
		if(_bUseDownloadServerFileName) { 			
			// Spaces become %20 instead of the '+' that URLEncoder produces, so "a b.txt" is sent
			// as a%20b.txt.
			response.addHeader("X-Raon-FName", URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20"));
		}
		
		// The first 11 characters of sUploadServerVersion are the secret for both the HMAC and the
		// AES key. A shorter string throws StringIndexOutOfBoundsException before anything else is
		// written.
		String secret = sUploadServerVersion.substring(0,11);
		
		// The digest is requested through a custom request header and returned in a response
		// header with the same name. It is set before the body starts, while headers can still be
		// added.
		String fdi = request.getHeader("X-Raon-Fdi");
		// Only the exact value hmc-sha256 triggers the digest, and it reads the whole file once
		// before any body byte is sent.
		if(fdi != null && fdi.equals("hmc-sha256")) {
			BufferedInputStream bin = null;
			try {
				Mac sha256_HMAC  = Mac.getInstance("HmacSHA256");
				SecretKeySpec secret_key  = new SecretKeySpec(secret.getBytes("UTF-8"),"HmacSHA256");
				sha256_HMAC.init(secret_key);
				
				bin = new BufferedInputStream(new FileInputStream(file));
				int bytesRead = 0;
				byte[] buffer = new byte[_iBufferSize];
				// The loop feeds every byte up to end of stream into the MAC, whatever range the
				// client asked for, so the digest always covers the complete file.
				while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
					sha256_HMAC.update(buffer,0,bytesRead);
				}
				
				StringBuffer hashString = new StringBuffer();
				byte[] hashByte = sha256_HMAC.doFinal();
				int hashLength = hashByte.length;
				for(int i = 0; i < hashLength; i++) {
					// Adding 0x100 forces three hex digits, so dropping the first one keeps a
					// leading zero. Byte 0x0a gives 10+256 = 266, hex "10a", and then "0a". The
					// 32-byte MAC becomes 64 hex characters.
					hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
				}
				
				String sHashMac = hashString.toString();
				response.setHeader("X-Raon-Fdi", sHashMac);
			}catch(Exception ex){
				// Any failure is rethrown as a plain Exception carrying the original's text, which
				// reaches the caller of DownloadFile.
				throw new Exception(ex.toString());
			}finally {
				bin.close();
			}
		}
		
		try {
			// Nothing for the body has been written yet, so returning here leaves the response
			// without content headers.
			if(response == null || responseHeader == null) return;
			
			String strRange = request.getHeader("Range");	    
		    if(strRange != null && !strRange.equals("")) {
		    	// 206 is set only when the client sent Range. A plain request keeps the default
		    	// status, even though Content-Range is always filled.
		    	if(responseHeader.getContentRange() != null && !responseHeader.getContentRange().equals("")) {
					response.setStatus(206);
				}
		    }
		    
		    FileInputStream fis = null;
		    
		    try {
		    	// This stream is opened before the branch. The encryption path consumes and closes
		    	// it; the plain path skips to the start offset and streams from it.
		    	fis = new FileInputStream(file);
		    	
		    	// Accept-Ranges, Connection, Content-Disposition, type and validators are sent on
		    	// both paths, before either path adds its own length and range headers.
		    	response.addHeader("Accept-Ranges", responseHeader.getAcceptRanges());
		    	response.addHeader("Connection", responseHeader.getConnection());
		    	response.addHeader("Content-Disposition", responseHeader.getContentDisposition());
		    	response.setCharacterEncoding(responseHeader.getContentEncoding());
		    	response.setContentType(responseHeader.getContentType());
		    	// The ETag is wrapped in quotes here. GetResponseHeader strips quotes from
		    	// If-Range before comparing, so a value echoed back by the client matches.
		    	response.addHeader("Etag", "\"" + responseHeader.getEtag() + "\"");
		    	response.addHeader("Last-Modified", responseHeader.getLastModified());
		    	
		    	String fde = request.getHeader("X-Raon-Fde");
		    	// Only the exact value securedAes selects the encrypted path. The range values in
		    	// responseHeader are then ignored, and new ones are computed against the encrypted
		    	// file's length.
		    	if(fde != null && fde.equals("securedAes")) {
		    		// The folder for the encrypted copy is named by a GUID from a request header.
		    		// This is separate from the strGuid parameter used for progress.
		    		String sFileGuid = request.getHeader("X-Raon-Guid");
		    		BufferedInputStream bis = null;
		    		BufferedOutputStream bos = null;
		    		FileOutputStream fos = null;
		    		
		    		String sFileName = file.getName();
		    		int sSplitIndex = sFileName.lastIndexOf(".");
		    		String sOnlyFileName = "";
		    		String sExtension = "";
		    		
		    		// The name is split at its last dot: "report.v2.pdf" gives report.v2 and pdf.
		    		// A name with no dot keeps an empty extension, so its copy ends in "_encrypt."
		    		// with a trailing dot.
		    		if(sSplitIndex == -1) {
		    			sOnlyFileName = sFileName;
		    			sExtension = "";
		    		} else {
		    			sOnlyFileName = sFileName.substring(0, sSplitIndex);
		    			sExtension = sFileName.substring(sSplitIndex+1, sFileName.length());
		    		}
		    		
		    		// The copy lives at tempPath/guid/name_encrypt.ext; for example,
		    		// tmp/ab12/report_encrypt.pdf, one folder per GUID.
		    		String sEncryptFilePath = sTempPath + sPathChar + sFileGuid + sPathChar + sOnlyFileName + "_encrypt." + sExtension;
		    		
		    		// A GUID containing '/', '\' or '..' is refused with 400 before the copy is
		    		// looked up or created.
		    		if(isUnsafePathSegment(sFileGuid)) {
		    			response.setStatus(400);
		    			return;
		    		}
		    		// The encrypted copy is created once and reused for later (resumed) requests
		    		if(!new File(sEncryptFilePath).exists()) {
			    		try {
			    			// The whole source is encrypted into the temp copy in one pass. Later
			    			// requests with the same GUID and name skip this block and reuse the
			    			// copy.
			    			fos = new FileOutputStream(new File(sEncryptFilePath));
			    			Cipher cipher = Cipher.getInstance(cipherTransformation);
							byte[] keyBytes = getKeyBytes(secret);
							SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
							// The same 16 bytes from getKeyBytes serve as both the AES key and the
							// CBC IV. The copy's bytes therefore depend only on the secret and the
							// source content.
							IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
			    			
			    			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
			    			
			    			// The buffered reader wraps the stream opened before the branch, so
			    			// the source is read only once here.
			    			bis = new BufferedInputStream(fis);
			    			bos = new BufferedOutputStream(fos);
			    			int bytesRead = 0;
			    			byte[] buffer = new byte[_iBufferSize];
							// cipherBlock is sized by getOutputSize for a full buffer, so each
							// update's output fits inside it without reallocating.
							byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
							int cipherBytes = 0;
							
							while((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
								// update may return fewer bytes than were read, holding back a
								// partial block. Only the returned count is written.
								cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock, 0);
								bos.write(cipherBlock, 0, cipherBytes);
							}
							
							// doFinal emits the last block with its padding. A 1000-byte source
							// becomes a 1008-byte copy, and that length drives the range below.
							cipherBytes = cipher.doFinal(cipherBlock, 0);
							bos.write(cipherBlock, 0, cipherBytes);
							bos.flush();
			    		} finally {
		    				// This finally block also closes the source stream that was opened
		    				// before the branch. That is why the copy is reopened below.
		    				if(fos != null) fos.close();
		    				if(bos != null) bos.close();
		    				if(fis != null) fis.close();
		    				if(bis != null) bis.close();
			    		}
		    		}
		    		
		    		// Range handling mirrors GetResponseHeader but measures the encrypted length
		    		// and never rejects. A start outside the copy falls back to 0. An end past it
		    		// becomes the last byte when the range starts at 0; otherwise the range
		    		// becomes open-ended.
		    		long startPosition = 0;
		    		long endPosition = -1;
		    		
		    		if(strRange != null && !strRange.equals("")) {
		    			String[] range = strRange.split("=|-");
		    			startPosition = Long.parseLong(range[1]);
		    			// With a 1008-byte copy, "bytes=2000-" restarts at 0, and
		    			// "bytes=1000-5000" becomes 1000 through the end.
		    			if(startPosition < 0 || startPosition >= new File(sEncryptFilePath).length()) {
			    			startPosition = 0;
			    		}
		    			
		    			if(range.length == 3) {
		    				endPosition = Long.parseLong(range[2]);
		    				if(endPosition <= 0 || endPosition >= new File(sEncryptFilePath).length()) {
		    					if(startPosition == 0) {
		    						endPosition = new File(sEncryptFilePath).length() - 1;
		    					} else {
		    						endPosition = -1;
		    					}
		    				}
		    			}
		    			
		    			// Content-Range is sent only when Range was present; for example, " bytes
		    			// 1000-1007/1008" for "bytes=1000-".
		    			if(endPosition == -1) {
		    				response.addHeader("Content-Range", " bytes " + Long.toString(startPosition) + "-" + Long.toString(new File(sEncryptFilePath).length() - 1) + "/" + Long.toString(new File(sEncryptFilePath).length()));		    			
		    			}else {
		    				response.addHeader("Content-Range", " bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) + "/" + Long.toString(new File(sEncryptFilePath).length()));
		    			}
		    		}
		    		
		    		// Content-Length and the custom length header count encrypted bytes: 1008-1000
		    		// = 8 in the open-ended case, or end-start+1 otherwise.
		    		if(endPosition == -1) {
		    			response.addHeader("Content-Length", Long.toString(new File(sEncryptFilePath).length() - startPosition));
			    		response.addHeader("X-Raon-Cl", Long.toString(new File(sEncryptFilePath).length() - startPosition));
			    		Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Content-Length : " + Long.toString(new File(sEncryptFilePath).length() - startPosition), event);
		   			} else {
		   				response.addHeader("Content-Length", Long.toString(endPosition-startPosition+1));
			    		response.addHeader("X-Raon-Cl", Long.toString(endPosition-startPosition+1));
			    		Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Content-Length : " + Long.toString(endPosition-startPosition+1), event);
		   			}
		   			
	    			InputStream is = null;
	    			OutputStream os = null;
	    			
	    			try {
	   					// A fresh stream on the encrypted copy. The earlier stream on the source
	   					// file is no longer used from here on.
	   					fis = new FileInputStream(new File(sEncryptFilePath));
	    				is = fis;
	    				os = response.getOutputStream();
	    				// skip moves to the first requested byte. The loop then reads at most the
	    				// remaining count per chunk, so no byte past the range is sent.
	    				fis.skip(startPosition);
	   					int bytesRead = 0;
	   					byte[] buffer = new byte[_iBufferSize];
	   					// lRemainSize equals the Content-Length sent above; for example, 8 for "
	   					// bytes 1000-1007/1008".
	   					long lRemainSize = (endPosition == -1) ? new File(sEncryptFilePath).length() - startPosition : endPosition - startPosition + 1;
	   					while (lRemainSize > 0 && (bytesRead = is.read(buffer, 0, (int)Math.min(buffer.length, lRemainSize))) != -1) {
	   						os.write(buffer, 0, bytesRead);
	   						lRemainSize -= bytesRead;
	   					}
	    			}finally {
	    				// Closing the servlet output stream ends the response body.
	    				os.close();
	    				is.close();
						fis.close();
	    			}
		    	} else {			    		
				    long startPosition = 0;
		    		if(responseHeader.getContentRange() != null && !responseHeader.getContentRange().equals("")) {
		    			// The start is read back from the Content-Range string built by
		    			// GetResponseHeader. Splitting " bytes 100-199/1000" on space, '=' or '-'
		    			// gives ["", bytes, 100, 199/1000], so index 2 holds the start.
		    			String[] range = responseHeader.getContentRange().split(" |=|-");
		    			
		    			startPosition = Long.parseLong(range[2]);
		    			
		    			// An offset outside the source file falls back to 0.
		    			if(startPosition < 0 || startPosition >= file.length()) {
		    				startPosition = 0;
		    			}
		    			
		    			// Content-Range is echoed only for range requests, matching the 206 set
		    			// earlier.
		    			if(strRange != null && !strRange.equals("")) {	    				
		    				response.addHeader("Content-Range", responseHeader.getContentRange());
		    			}
		    		}
			    	
			    	// skip positions the source stream at the range start before any byte is
			    	// copied.
			    	fis.skip(startPosition);
			    	
			    	// Content-Length and the custom length header come straight from the header
			    	// object; for example, 100 for "bytes=100-199".
			    	response.addHeader("Content-Length", responseHeader.getContentLength());
			    	response.addHeader("X-Raon-Cl", responseHeader.getContentLength());
			    	Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Content-Length : " + responseHeader.getContentLength(), event);
			    	
		    		byte[] buffer = new byte[_iBufferSize];
		    		
		    		InputStream in = null;
		    		OutputStream outs = null;
		    		
		    		// bCatchFlag records whether streaming failed, so the finally block can decide
		    		// whether to write the end marker.
		    		boolean bCatchFlag = false;
		    		
		    		try {
			    		// Progress tracking runs only for non-plugin clients with a non-empty
			    		// GUID, and only when strDownloadSizeCheck is null or anything other than
			    		// "0". The same condition guards every status update below.
			    		if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
	    					// Before streaming, any earlier status for this GUID is cleared. The
	    					// session or servlet-context attribute is removed, or, with file
	    					// storage, the GUID's temp folder and its markers are deleted.
	    					if(sDownloadStatusSave.equals("session")) {
	    						// A servlet context, when one is given, is used as the status
	    						// store instead of the session.
	    						if(application == null) {
	    							HttpSession session = request.getSession(true);
			    					if(session == null) {
			    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
			    						new Exception("error : Session is null");
			    					} else {
			    						session.removeAttribute(strGuid);
			    					}
	    						}else {
	    							application.removeAttribute(strGuid);
	    						}
		    				} else if(sDownloadStatusSave.equals("file")) {
			    				// Mode D deletes every file in tempPath/strGuid and then the
			    				// folder itself.
			    				downloadStatusInfoReadWrite(event, "D", strGuid, "", sTempPath, false, ntlmAuth);
			    			}
		    			}
			    		
			    		in = fis;
				    	// The output stream is taken after the headers above are added, so they go
				    	// out ahead of the first body byte.
				    	outs = response.getOutputStream();
				    	
				    	int read = 0;
				    	long lDownloadSize = 0;
				    	
				    	// The copy loop is bounded by Content-Length rather than end of file. A
				    	// range such as 100-199 stops after 100 bytes even though the stream
				    	// continues.
				    	long lRemainSize = Long.parseLong(responseHeader.getContentLength());
				    	while(lRemainSize > 0 && (read = in.read(buffer, 0, (int)Math.min(buffer.length, lRemainSize))) != -1) {
				    		outs.write(buffer, 0, read);
				    		lRemainSize -= read;
				    		// After each chunk the status becomes "total|sent"; for example,
				    		// "1000|400" after 400 bytes of a 1000-byte file. The sent count
				    		// covers only this response, not the skipped start offset.
				    		if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0"))) {
				    			lDownloadSize = lDownloadSize + (long)read;
				    			if(strGuid != null && !strGuid.equals("")) {
				    				if(sDownloadStatusSave.equals("session")) {
				    					if(application == null) {
				    						HttpSession session = request.getSession(true);
					    					if(session == null) {
					    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
					    						new Exception("error : Session is null");
					    					} else {
					    						session.removeAttribute(strGuid);
					    						// The attribute is removed and set again with the
					    						// new string on every chunk.
					    						session.setAttribute(strGuid, Long.toString(file.length()) + "|" + lDownloadSize);
					    					}
				    					}else {
				    						application.setAttribute(strGuid, Long.toString(file.length()) + "|" + lDownloadSize);
				    					}
				    				} else if(sDownloadStatusSave.equals("file")) {
				    					// File storage adds a new marker per chunk.
				    					// downloadStatusInfoReadWrite prunes older markers before
				    					// adding the new one.
				    					downloadStatusInfoReadWrite(event, "W", strGuid, Long.toString(file.length()) + "|" + lDownloadSize, sTempPath, false, ntlmAuth);
				    				}
				    			}
			    			}
				    	}
		    		} catch(Exception ex) {
		    			// Any failure while streaming, such as a dropped client, records
		    			// "C|total"; for example, "C|1000". bCatchFlag then stops the finally
		    			// block from replacing it with the end marker.
		    			bCatchFlag = true;
		    			if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
		    				if(sDownloadStatusSave.equals("session")) {
		    					if(application == null) {
		    						HttpSession session = request.getSession(true);
			    					if(session == null) {
			    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
			    						new Exception("error : Session is null");
			    					} else {
			    						session.removeAttribute(strGuid);
			    						session.setAttribute(strGuid, "C|" + Long.toString(file.length()));
			    					}
		    					}else {
		    						// With a servlet context the failure status is stored there
		    						// under the same GUID key.
		    						application.setAttribute(strGuid, "C|" + Long.toString(file.length()));
		    					}
		    				}else if(sDownloadStatusSave.equals("file")) {
			    				downloadStatusInfoReadWrite(event, "W", strGuid, "C|" + Long.toString(file.length()), sTempPath, false, ntlmAuth);
			    			}
		    			}
		    		} finally {
		    			// The streams are closed before the final status is written, so the E
		    			// marker follows the end of the body.
		    			outs.close();
				    	in.close();
		    			
		    			// A run with no exception records "E|total"; for example, "E|1000". This
		    			// happens for partial range responses too.
		    			if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("") && !bCatchFlag) {
				    		if(sDownloadStatusSave.equals("session")) {
				    			if(application == null) {
				    				HttpSession session = request.getSession(true);
			    					if(session == null) {
			    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
			    						new Exception("error : Session is null");
			    					} else {
			    						session.removeAttribute(strGuid);
			    						session.setAttribute(strGuid, "E|" + Long.toString(file.length()));
			    					}
				    			}else {
				    				application.setAttribute(strGuid, "E|" + Long.toString(file.length()));
				    			}
				    		}else if(sDownloadStatusSave.equals("file")) {
				    			downloadStatusInfoReadWrite(event, "W", strGuid, "E|" + Long.toString(file.length()), sTempPath, false, ntlmAuth);
				    		}
		    			}
		    		}
		    	}
	    	} finally {
	    		// Closes the source stream on every path out of the inner block.
	    		fis.close();
	    	}
		} catch (Exception ex) {	
		}
	}
	
	/**
	 * SMB counterpart of the local SendDownloadFile. The headers, digest, encryption, range and
	 * progress rules are the same, but reads and the encrypted copy go through jcifs streams with
	 * _ntlmAuth. The progress writes made during and after streaming pass true, so those marker
	 * files are kept on the share.
	 */
	private static void SendDownloadFile(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event, HttpResponseHeader responseHeader, String fileName, SmbFile file, 
			String sTempPath, String sUploadServerVersion, boolean isPlugin, String strGuid, String sDownloadStatusSave, NtlmPasswordAuthentication ntlmAuth, String strDownloadSizeCheck) throws Exception {
		
		if(_bUseDownloadServerFileName) { 			
			// Same %20 encoding of the download name as the local path.
			response.addHeader("X-Raon-FName", URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20"));
		}
		
		// Same secret rule: the first 11 characters of the version string.
		String secret = sUploadServerVersion.substring(0,11);
		
		String fdi = request.getHeader("X-Raon-Fdi");
		if(fdi != null && fdi.equals("hmc-sha256")) {
			BufferedInputStream bin = null;
			try {
				Mac sha256_HMAC  = Mac.getInstance("HmacSHA256");
				SecretKeySpec secret_key  = new SecretKeySpec(secret.getBytes("UTF-8"),"HmacSHA256");
				sha256_HMAC.init(secret_key);
				
				// The digest reads the whole share file before the body is sent. When a digest is
				// requested, the file is read from the share once for the MAC and again for the
				// body.
				bin = new BufferedInputStream(new SmbFileInputStream(file));
				int bytesRead = 0;
				byte[] buffer = new byte[_iBufferSize];
				while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
					sha256_HMAC.update(buffer,0,bytesRead);
				}
				
				StringBuffer hashString = new StringBuffer();
				byte[] hashByte = sha256_HMAC.doFinal();
				int hashLength = hashByte.length;
				for(int i = 0; i < hashLength; i++) {
					hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
				}
				
				String sHashMac = hashString.toString();
				response.setHeader("X-Raon-Fdi", sHashMac);
			}catch(Exception ex){
				throw new Exception(ex.toString());
			}finally {
				bin.close();
			}
		}
		
		try {
			if(response == null || responseHeader == null) return;
			
			String strRange = request.getHeader("Range");	    
		    if(strRange != null && !strRange.equals("")) {
		    	if(responseHeader.getContentRange() != null && !responseHeader.getContentRange().equals("")) {
					// 206 again requires a Range header from the client.
					response.setStatus(206);
				}
		    }
		    
		    SmbFileInputStream fis = null;
		    try {
		    	// The share stream is opened before the branch. The encryption path consumes it;
		    	// the plain path skips and streams from it.
		    	fis = new SmbFileInputStream(file);
		    	
		    	response.addHeader("Accept-Ranges", responseHeader.getAcceptRanges());
		    	response.addHeader("Connection", responseHeader.getConnection());
		    	response.addHeader("Content-Disposition", responseHeader.getContentDisposition());
		    	response.setCharacterEncoding(responseHeader.getContentEncoding());
		    	response.setContentType(responseHeader.getContentType());
		    	response.addHeader("Etag", "\"" + responseHeader.getEtag() + "\"");
		    	response.addHeader("Last-Modified", responseHeader.getLastModified());
		    	
		    	String fde = request.getHeader("X-Raon-Fde");
		    	if(fde != null && fde.equals("securedAes")) {
		    		String sFileGuid = request.getHeader("X-Raon-Guid");
		    		BufferedInputStream bis = null;
		    		BufferedOutputStream bos = null;
		    		SmbFileOutputStream fos = null;
		    		
		    		String sFileName = file.getName();
		    		int sSplitIndex = sFileName.lastIndexOf(".");
		    		String sOnlyFileName = "";
		    		String sExtension = "";
		    		
		    		if(sSplitIndex == -1) {
		    			sOnlyFileName = sFileName;
		    			sExtension = "";
		    		} else {
		    			sOnlyFileName = sFileName.substring(0, sSplitIndex);
		    			sExtension = sFileName.substring(sSplitIndex+1, sFileName.length());
		    		}
		    		
		    		// The path is built from the share file's name and the temp path. The
		    		// encrypted copy is created, checked and read on the share with _ntlmAuth.
		    		String sEncryptFilePath = sTempPath + sPathChar + sFileGuid + sPathChar + sOnlyFileName + "_encrypt." + sExtension;
		    		
		    		// Same GUID check as the local path, applied before the copy is looked up.
		    		if(isUnsafePathSegment(sFileGuid)) {
		    			response.setStatus(400);
		    			return;
		    		}
		    		// The encrypted copy is created once and reused for later (resumed) requests
		    		if(!new SmbFile(sEncryptFilePath, _ntlmAuth).exists()) {
			    		try {
			    			// Encryption here matches the local branch byte for byte, so a
			    			// 1000-byte share file also becomes a 1008-byte copy.
			    			fos = new SmbFileOutputStream(new SmbFile(sEncryptFilePath, _ntlmAuth));
			    			Cipher cipher = Cipher.getInstance(cipherTransformation);
							byte[] keyBytes = getKeyBytes(secret);
							SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
							IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
			    			
			    			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
			    			
			    			// The buffered reader wraps the share stream opened before the branch.
			    			bis = new BufferedInputStream(fis);
			    			bos = new BufferedOutputStream(fos);
			    			int bytesRead = 0;
			    			byte[] buffer = new byte[_iBufferSize];
							byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
							int cipherBytes = 0;
							
							while((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
								cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock, 0);
								bos.write(cipherBlock, 0, cipherBytes);
							}
							
							cipherBytes = cipher.doFinal(cipherBlock, 0);
							bos.write(cipherBlock, 0, cipherBytes);
							bos.flush();
			    		} finally {
		    				if(fos != null) fos.close();
		    				if(bos != null) bos.close();
		    				if(fis != null) fis.close();
		    				if(bis != null) bis.close();
			    		}
		    		}
		    		
		    		// Range handling measures the encrypted copy on the share and clamps instead
		    		// of rejecting, as in the local branch.
		    		long startPosition = 0;
		    		long endPosition = -1;
		    		
		    		if(strRange != null && !strRange.equals("")) {
		    			String[] range = strRange.split("=|-");
		    			startPosition = Long.parseLong(range[1]);
		    			// Each length check opens a new SmbFile and queries the share again.
		    			if(startPosition < 0 || startPosition >= new SmbFile(sEncryptFilePath, _ntlmAuth).length()) {
			    			startPosition = 0;
			    		}
		    			
		    			if(range.length == 3) {
		    				endPosition = Long.parseLong(range[2]);
		    				if(endPosition <= 0|| endPosition >= new SmbFile(sEncryptFilePath, _ntlmAuth).length()) {
		    					if(startPosition == 0) {
		    						endPosition = new SmbFile(sEncryptFilePath, _ntlmAuth).length() - 1;
		    					} else {
		    						endPosition = -1;
		    					}
		    				}
		    			}
		    			
		    			if(endPosition == -1) {
		    				response.addHeader("Content-Range", " bytes " + Long.toString(startPosition) + "-" + Long.toString(new SmbFile(sEncryptFilePath, _ntlmAuth).length() - 1) + "/" + Long.toString(new SmbFile(sEncryptFilePath, _ntlmAuth).length()));
		    			}else {
		    				response.addHeader("Content-Range", " bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) + "/" + Long.toString(new SmbFile(sEncryptFilePath, _ntlmAuth).length()));
		    			}
		    		}
		    		
		    		// The length headers count encrypted bytes, computed the same way as in the
		    		// local branch.
		    		if(endPosition == -1) {
		    			response.addHeader("Content-Length", Long.toString(new SmbFile(sEncryptFilePath, _ntlmAuth).length() - startPosition));
			    		response.addHeader("X-Raon-Cl", Long.toString(new SmbFile(sEncryptFilePath, _ntlmAuth).length() - startPosition));
			    		Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Content-Length : " + Long.toString(new SmbFile(sEncryptFilePath, _ntlmAuth).length() - startPosition), event);
		   			} else {
		   				response.addHeader("Content-Length", Long.toString(endPosition-startPosition+1));
			    		response.addHeader("X-Raon-Cl", Long.toString(endPosition-startPosition+1));
			    		Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Content-Length : " + Long.toString(endPosition-startPosition+1), event);
		   			}
		   			
	    			InputStream is = null;
	    			OutputStream os = null;
	    			
	    			try {
	   					// A fresh jcifs stream on the encrypted copy. skip then moves it to the
	   					// range start.
	   					fis = new SmbFileInputStream(new SmbFile(sEncryptFilePath, _ntlmAuth));
	    				is = fis;
	    				os = response.getOutputStream();
	    				fis.skip(startPosition);
	   					int bytesRead = 0;
	   					byte[] buffer = new byte[_iBufferSize];
	   					// Equals the Content-Length sent above, so the loop stops at the range
	   					// end.
	   					long lRemainSize = (endPosition == -1) ? new SmbFile(sEncryptFilePath, _ntlmAuth).length() - startPosition : endPosition - startPosition + 1;
	   					while (lRemainSize > 0 && (bytesRead = is.read(buffer, 0, (int)Math.min(buffer.length, lRemainSize))) != -1) {
	   						os.write(buffer, 0, bytesRead);
	   						lRemainSize -= bytesRead;
	   					}
	    			}finally {
	    				os.close();
	    				is.close();
						fis.close();
	    			}
		    	} else {			    		
				    long startPosition = 0;
		    		if(responseHeader.getContentRange() != null && !responseHeader.getContentRange().equals("")) {
		    			// Same read-back of the start from Content-Range: index 2 of ["", bytes,
		    			// start, end/total].
		    			String[] range = responseHeader.getContentRange().split(" |=|-");
		    			
		    			startPosition = Long.parseLong(range[2]);
		    			
		    			if(startPosition < 0 || startPosition >= file.length()) {
		    				startPosition = 0;
		    			}
		    			
		    			if(strRange != null && !strRange.equals("")) {	    				
		    				response.addHeader("Content-Range", responseHeader.getContentRange());
		    			}
		    		}
		    		
			    	// SmbFileInputStream.skip moves past the bytes before the range start.
			    	fis.skip(startPosition);
			    	
			    	response.addHeader("Content-Length", responseHeader.getContentLength());
			    	response.addHeader("X-Raon-Cl", responseHeader.getContentLength());
			    	Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader)Content-Length : " + responseHeader.getContentLength(), event);
			    	
			    	byte[] buffer = new byte[_iBufferSize];
		    		
		    		InputStream in = null;
		    		OutputStream outs = null;
		    		
		    		boolean bCatchFlag = false;
		    		
		    		try {
			    		// Same gate as the local path: non-plugin clients, a non-empty GUID, and
			    		// strDownloadSizeCheck not equal to "0".
			    		if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
	    					if(sDownloadStatusSave.equals("session")) {
	    						if(application == null) {	    							
	    							HttpSession session = request.getSession(true);
			    					if(session == null) {
			    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
			    						new Exception("error : Session is null");
			    					} else {
			    						session.removeAttribute(strGuid);
			    					}
	    						}else {
	    							application.removeAttribute(strGuid);
	    						}
		    				} else if(sDownloadStatusSave.equals("file")) {
			    				// Clears any earlier status for this GUID before the first byte is
			    				// sent.
			    				downloadStatusInfoReadWrite(event, "D", strGuid, "", sTempPath, false, ntlmAuth);
			    			}
		    			}
			    		
			    		in = fis;
				    	outs = response.getOutputStream();
				    	
				    	int read = 0;
				    	long lDownloadSize = 0;
				    	
				    	// Bounded by Content-Length, so only the requested range is copied.
				    	long lRemainSize = Long.parseLong(responseHeader.getContentLength());
				    	while(lRemainSize > 0 && (read = in.read(buffer, 0, (int)Math.min(buffer.length, lRemainSize))) != -1) {
				    		outs.write(buffer, 0, read);
				    		lRemainSize -= read;
				    		if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0"))) {
				    			lDownloadSize = lDownloadSize + (long)read;
				    			if(strGuid != null && !strGuid.equals("")) {
				    				if(sDownloadStatusSave.equals("session")) {
				    					if(application == null) {
				    						HttpSession session = request.getSession(true);
					    					if(session == null) {
					    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
					    						new Exception("error : Session is null");
					    					} else {
					    						session.removeAttribute(strGuid);
					    						session.setAttribute(strGuid, Long.toString(file.length()) + "|" + lDownloadSize);
					    					}
				    					}else {
				    						application.setAttribute(strGuid, Long.toString(file.length()) + "|" + lDownloadSize);
				    					}
				    				} else if(sDownloadStatusSave.equals("file")) {
				    					// Progress markers go to the share here because bNtlmUse
				    					// is passed as true.
				    					downloadStatusInfoReadWrite(event, "W", strGuid, Long.toString(file.length()) + "|" + lDownloadSize, sTempPath, true, ntlmAuth);
				    				}
				    			}
				    		}
				    	}
		    		} catch(Exception ex) {
		    			// A failure marks the GUID "C|total" and suppresses the end marker.
		    			bCatchFlag = true;
		    			if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
		    				if(sDownloadStatusSave.equals("session")) {
		    					if(application == null) {
		    						HttpSession session = request.getSession(true);
			    					if(session == null) {
			    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
			    						new Exception("error : Session is null");
			    					} else {
			    						session.removeAttribute(strGuid);
			    						session.setAttribute(strGuid, "C|" + Long.toString(file.length()));
			    					}
		    					}else {
		    						application.setAttribute(strGuid, "C|" + Long.toString(file.length()));
		    					}
		    				}else if(sDownloadStatusSave.equals("file")) {
		    					downloadStatusInfoReadWrite(event, "W", strGuid, "C|" + Long.toString(file.length()), sTempPath, true, ntlmAuth);
			    			}
		    			}
		    		} finally {
		    			outs.close();
				    	in.close();
		    			
		    			// The end marker "E|total" is written only when no exception occurred
		    			// while streaming.
		    			if(!isPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("") && !bCatchFlag) {
				    		if(sDownloadStatusSave.equals("session")) {
				    			if(application == null) {
				    				HttpSession session = request.getSession(true);
			    					if(session == null) {
			    						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader)error : Session is null", event);
			    						new Exception("error : Session is null");
			    					} else {
			    						session.removeAttribute(strGuid);
			    						session.setAttribute(strGuid, "E|" + Long.toString(file.length()));
			    					}
				    			}else {
				    				application.setAttribute(strGuid, "E|" + Long.toString(file.length()));
				    			}
				    		}else if(sDownloadStatusSave.equals("file")) {
				    			downloadStatusInfoReadWrite(event, "W", strGuid, "E|" + Long.toString(file.length()), sTempPath, true, ntlmAuth);
				    		}
		    			}
		    		}
		    	}
	    	} finally {
	    		// Closes the share stream on every path out of the inner block.
	    		fis.close();
	    	}
		} catch (Exception ex) {	
		}
	}
	
	/**
	 * Resolves a MIME type in up to three steps. First the JDK file-name map; if that gives null,
	 * MimetypesFileTypeMap for local files; then a fixed extension table if the result is still
	 * null or application/octet-stream. The outer catch swallows every exception and returns
	 * whatever type held at that moment.
	 */
	public static String getMimeType(String fileUrl, String sFileExt) throws Exception {
		String type = null;
		try {
			FileNameMap fileNameMap = URLConnection.getFileNameMap();
			// The JDK map is given the whole path and returns null for extensions its table lacks,
			// which sends control to the fallbacks.
			type = fileNameMap.getContentTypeFor(fileUrl);
			if(type == null) {
				// If the activation classes are missing, Class.forName throws. The outer catch
				// then returns null, and the table below is never reached.
				Class normalizerClass = Class.forName("javax.activation.MimetypesFileTypeMap");				 
	
				// MimetypesFileTypeMap reads a local File, so it is skipped while NTLM is on.
				if(normalizerClass != null && !_bNtlmUse) {
					type = null;
					File fFile = new File(fileUrl);
				
					try {
						// An exception from this map only clears the type, and the table below
						// still runs.
						type = new MimetypesFileTypeMap().getContentType(fFile);
					} catch (Exception e) {
						type = null;
					}
				}
				
				// An octet-stream answer from either map also falls through to this table. The
				// table compares sFileExt case-sensitively against the listed extensions.
				if(type == null || type.equals("application/octet-stream")) {
					if(sFileExt.equals("323")) {
						type = "text/h323";
					}else if(sFileExt.equals("3g2")) {
						type = "video/3gpp2";
					}else if(sFileExt.equals("3gp")) {
						type = "video/3gpp";
					}else if(sFileExt.equals("3gp2")) {
						type = "video/3gpp2";
					}else if(sFileExt.equals("3gpp")) {
						type = "video/3gpp";
					}else if(sFileExt.equals("7z")) {
						type = "application/x-7z-compressed";
					}else if(sFileExt.equals("aa")) {
						type = "audio/audible";
					}else if(sFileExt.equals("AAC")) {
						type = "audio/aac";
					}else if(sFileExt.equals("aaf")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("aax")) {
						type = "audio/vnd.audible.aax";
					}else if(sFileExt.equals("ac3")) {
						type = "audio/ac3";
					}else if(sFileExt.equals("aca")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("accda")) {
						type = "application/msaccess.addin";
					}else if(sFileExt.equals("accdb")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("accdc")) {
						type = "application/msaccess.cab";
					}else if(sFileExt.equals("accde")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("accdr")) {
						type = "application/msaccess.runtime";
					}else if(sFileExt.equals("accdt")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("accdw")) {
						type = "application/msaccess.webapplication";
					}else if(sFileExt.equals("accft")) {
						type = "application/msaccess.ftemplate";
					}else if(sFileExt.equals("acx")) {
						type = "application/internet-property-stream";
					}else if(sFileExt.equals("AddIn")) {
						type = "text/xml";
					}else if(sFileExt.equals("ade")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("adobebridge")) {
						type = "application/x-bridge-url";
					}else if(sFileExt.equals("adp")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("ADT")) {
						type = "audio/vnd.dlna.adts";
					}else if(sFileExt.equals("ADTS")) {
						type = "audio/aac";
					}else if(sFileExt.equals("afm")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("ai")) {
						type = "application/postscript";
					}else if(sFileExt.equals("aif")) {
						type = "audio/x-aiff";
					}else if(sFileExt.equals("aifc")) {
						type = "audio/aiff";
					}else if(sFileExt.equals("aiff")) {
						type = "audio/aiff";
					}else if(sFileExt.equals("air")) {
						type = "application/vnd.adobe.air-application-installer-package+zip";
					}else if(sFileExt.equals("amc")) {
						type = "application/x-mpeg";
					}else if(sFileExt.equals("application")) {
						type = "application/x-ms-application";
					}else if(sFileExt.equals("art")) {
						type = "image/x-jg";
					}else if(sFileExt.equals("asa")) {
						type = "application/xml";
					}else if(sFileExt.equals("asax")) {
						type = "application/xml";
					}else if(sFileExt.equals("ascx")) {
						type = "application/xml";
					}else if(sFileExt.equals("asd")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("asf")) {
						type = "video/x-ms-asf";
					}else if(sFileExt.equals("ashx")) {
						type = "application/xml";
					}else if(sFileExt.equals("asi")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("asm")) {
						type = "text/plain";
					}else if(sFileExt.equals("asmx")) {
						type = "application/xml";
					}else if(sFileExt.equals("aspx")) {
						type = "application/xml";
					}else if(sFileExt.equals("asr")) {
						type = "video/x-ms-asf";
					}else if(sFileExt.equals("asx")) {
						type = "video/x-ms-asf";
					}else if(sFileExt.equals("atom")) {
						type = "application/atom+xml";
					}else if(sFileExt.equals("au")) {
						type = "audio/basic";
					}else if(sFileExt.equals("avi")) {
						type = "video/x-msvideo";
					}else if(sFileExt.equals("axs")) {
						type = "application/olescript";
					}else if(sFileExt.equals("bas")) {
						type = "text/plain";
					}else if(sFileExt.equals("bcpio")) {
						type = "application/x-bcpio";
					}else if(sFileExt.equals("bin")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("bmp")) {
						type = "image/bmp";
					}else if(sFileExt.equals("c")) {
						type = "text/plain";
					}else if(sFileExt.equals("cab")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("caf")) {
						type = "audio/x-caf";
					}else if(sFileExt.equals("calx")) {
						type = "application/vnd.ms-office.calx";
					}else if(sFileExt.equals("cat")) {
						type = "application/vnd.ms-pki.seccat";
					}else if(sFileExt.equals("cc")) {
						type = "text/plain";
					}else if(sFileExt.equals("cd")) {
						type = "text/plain";
					}else if(sFileExt.equals("cdda")) {
						type = "audio/aiff";
					}else if(sFileExt.equals("cdf")) {
						type = "application/x-cdf";
					}else if(sFileExt.equals("cer")) {
						type = "application/x-x509-ca-cert";
					}else if(sFileExt.equals("chm")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("class")) {
						type = "application/x-java-applet";
					}else if(sFileExt.equals("clp")) {
						type = "application/x-msclip";
					}else if(sFileExt.equals("cmx")) {
						type = "image/x-cmx";
					}else if(sFileExt.equals("cnf")) {
						type = "text/plain";
					}else if(sFileExt.equals("cod")) {
						type = "image/cis-cod";
					}else if(sFileExt.equals("config")) {
						type = "application/xml";
					}else if(sFileExt.equals("contact")) {
						type = "text/x-ms-contact";
					}else if(sFileExt.equals("coverage")) {
						type = "application/xml";
					}else if(sFileExt.equals("cpio")) {
						type = "application/x-cpio";
					}else if(sFileExt.equals("cpp")) {
						type = "text/plain";
					}else if(sFileExt.equals("crd")) {
						type = "application/x-mscardfile";
					}else if(sFileExt.equals("crl")) {
						type = "application/pkix-crl";
					}else if(sFileExt.equals("crt")) {
						type = "application/x-x509-ca-cert";
					}else if(sFileExt.equals("cs")) {
						type = "text/plain";
					}else if(sFileExt.equals("csdproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("csh")) {
						type = "application/x-csh";
					}else if(sFileExt.equals("csproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("css")) {
						type = "text/css";
					}else if(sFileExt.equals("csv")) {
						type = "text/csv";
					}else if(sFileExt.equals("cur")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("cxx")) {
						type = "text/plain";
					}else if(sFileExt.equals("dat")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("datasource")) {
						type = "application/xml";
					}else if(sFileExt.equals("dbproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("dcr")) {
						type = "application/x-director";
					}else if(sFileExt.equals("def")) {
						type = "text/plain";
					}else if(sFileExt.equals("deploy")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("der")) {
						type = "application/x-x509-ca-cert";
					}else if(sFileExt.equals("dgml")) {
						type = "application/xml";
					}else if(sFileExt.equals("dib")) {
						type = "image/bmp";
					}else if(sFileExt.equals("dif")) {
						type = "video/x-dv";
					}else if(sFileExt.equals("dir")) {
						type = "application/x-director";
					}else if(sFileExt.equals("disco")) {
						type = "text/xml";
					}else if(sFileExt.equals("dll")) {
						type = "application/x-msdownload";
					}else if(sFileExt.equals("dll.config")) {
						type = "text/xml";
					}else if(sFileExt.equals("dlm")) {
						type = "text/dlm";
					}else if(sFileExt.equals("doc")) {
						type = "application/msword";
					}else if(sFileExt.equals("docm")) {
						type = "application/vnd.ms-word.document.macroEnabled.12";
					}else if(sFileExt.equals("docx")) {
						type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					}else if(sFileExt.equals("dot")) {
						type = "application/msword";
					}else if(sFileExt.equals("dotm")) {
						type = "application/vnd.ms-word.template.macroEnabled.12";
					}else if(sFileExt.equals("dotx")) {
						type = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
					}else if(sFileExt.equals("dsp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("dsw")) {
						type = "text/plain";
					}else if(sFileExt.equals("dtd")) {
						type = "text/xml";
					}else if(sFileExt.equals("dtsConfig")) {
						type = "text/xml";
					}else if(sFileExt.equals("dv")) {
						type = "video/x-dv";
					}else if(sFileExt.equals("dvi")) {
						type = "application/x-dvi";
					}else if(sFileExt.equals("dwf")) {
						type = "drawing/x-dwf";
					}else if(sFileExt.equals("dwp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("dxr")) {
						type = "application/x-director";
					}else if(sFileExt.equals("eml")) {
						type = "message/rfc822";
					}else if(sFileExt.equals("emz")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("eot")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("eps")) {
						type = "application/postscript";
					}else if(sFileExt.equals("etl")) {
						type = "application/etl";
					}else if(sFileExt.equals("etx")) {
						type = "text/x-setext";
					}else if(sFileExt.equals("evy")) {
						type = "application/envoy";
					}else if(sFileExt.equals("exe")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("exe.config")) {
						type = "text/xml";
					}else if(sFileExt.equals("fdf")) {
						type = "application/vnd.fdf";
					}else if(sFileExt.equals("fif")) {
						type = "application/fractals";
					}else if(sFileExt.equals("filters")) {
						type = "Application/xml";
					}else if(sFileExt.equals("fla")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("flr")) {
						type = "x-world/x-vrml";
					}else if(sFileExt.equals("flv")) {
						type = "video/x-flv";
					}else if(sFileExt.equals("fsscript")) {
						type = "application/fsharp-script";
					}else if(sFileExt.equals("fsx")) {
						type = "application/fsharp-script";
					}else if(sFileExt.equals("generictest")) {
						type = "application/xml";
					}else if(sFileExt.equals("gif")) {
						type = "image/gif";
					}else if(sFileExt.equals("group")) {
						type = "text/x-ms-group";
					}else if(sFileExt.equals("gsm")) {
						type = "audio/x-gsm";
					}else if(sFileExt.equals("gtar")) {
						type = "application/x-gtar";
					}else if(sFileExt.equals("gz")) {
						type = "application/x-gzip";
					}else if(sFileExt.equals("h")) {
						type = "text/plain";
					}else if(sFileExt.equals("hdf")) {
						type = "application/x-hdf";
					}else if(sFileExt.equals("hdml")) {
						type = "text/x-hdml";
					}else if(sFileExt.equals("hhc")) {
						type = "application/x-oleobject";
					}else if(sFileExt.equals("hhk")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hhp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hlp")) {
						type = "application/winhlp";
					}else if(sFileExt.equals("hpp")) {
						type = "text/plain";
					}else if(sFileExt.equals("hqx")) {
						type = "application/mac-binhex40";
					}else if(sFileExt.equals("hta")) {
						type = "application/hta";
					}else if(sFileExt.equals("htc")) {
						type = "text/x-component";
					}else if(sFileExt.equals("htm")) {
						type = "text/html";
					}else if(sFileExt.equals("html")) {
						type = "text/html";
					}else if(sFileExt.equals("htt")) {
						type = "text/webviewhtml";
					}else if(sFileExt.equals("hxa")) {
						type = "application/xml";
					}else if(sFileExt.equals("hxc")) {
						type = "application/xml";
					}else if(sFileExt.equals("hxd")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxe")) {
						type = "application/xml";
					}else if(sFileExt.equals("hxf")) {
						type = "application/xml";
					}else if(sFileExt.equals("hxh")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxi")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxk")) {
						type = "application/xml";
					}else if(sFileExt.equals("hxq")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxr")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxs")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxt")) {
						type = "text/html";
					}else if(sFileExt.equals("hxv")) {
						type = "application/xml";
					}else if(sFileExt.equals("hxw")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("hxx")) {
						type = "text/plain";
					}else if(sFileExt.equals("i")) {
						type = "text/plain";
					}else if(sFileExt.equals("ico")) {
						type = "image/x-icon";
					}else if(sFileExt.equals("ics")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("idl")) {
						type = "text/plain";
					}else if(sFileExt.equals("ief")) {
						type = "image/ief";
					}else if(sFileExt.equals("iii")) {
						type = "application/x-iphone";
					}else if(sFileExt.equals("inc")) {
						type = "text/plain";
					}else if(sFileExt.equals("inf")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("inl")) {
						type = "text/plain";
					}else if(sFileExt.equals("ins")) {
						type = "application/x-internet-signup";
					}else if(sFileExt.equals("ipa")) {
						type = "application/x-itunes-ipa";
					}else if(sFileExt.equals("ipg")) {
						type = "application/x-itunes-ipg";
					}else if(sFileExt.equals("ipproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("ipsw")) {
						type = "application/x-itunes-ipsw";
					}else if(sFileExt.equals("iqy")) {
						type = "text/x-ms-iqy";
					}else if(sFileExt.equals("isp")) {
						type = "application/x-internet-signup";
					}else if(sFileExt.equals("ite")) {
						type = "application/x-itunes-ite";
					}else if(sFileExt.equals("itlp")) {
						type = "application/x-itunes-itlp";
					}else if(sFileExt.equals("itms")) {
						type = "application/x-itunes-itms";
					}else if(sFileExt.equals("itpc")) {
						type = "application/x-itunes-itpc";
					}else if(sFileExt.equals("IVF")) {
						type = "video/x-ivf";
					}else if(sFileExt.equals("jar")) {
						type = "application/java-archive";
					}else if(sFileExt.equals("java")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("jck")) {
						type = "application/liquidmotion";
					}else if(sFileExt.equals("jcz")) {
						type = "application/liquidmotion";
					}else if(sFileExt.equals("jfif")) {
						type = "image/pjpeg";
					}else if(sFileExt.equals("jnlp")) {
						type = "application/x-java-jnlp-file";
					}else if(sFileExt.equals("jpb")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("jpe")) {
						type = "image/jpeg";
					}else if(sFileExt.equals("jpeg")) {
						type = "image/jpeg";
					}else if(sFileExt.equals("jpg")) {
						type = "image/jpeg";
					}else if(sFileExt.equals("js")) {
						type = "application/x-javascript";
					}else if(sFileExt.equals("jsx")) {
						type = "text/jscript";
					}else if(sFileExt.equals("jsxbin")) {
						type = "text/plain";
					}else if(sFileExt.equals("latex")) {
						type = "application/x-latex";
					}else if(sFileExt.equals("library-ms")) {
						type = "application/windows-library+xml";
					}else if(sFileExt.equals("lit")) {
						type = "application/x-ms-reader";
					}else if(sFileExt.equals("loadtest")) {
						type = "application/xml";
					}else if(sFileExt.equals("lpk")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("lsf")) {
						type = "video/x-la-asf";
					}else if(sFileExt.equals("lst")) {
						type = "text/plain";
					}else if(sFileExt.equals("lsx")) {
						type = "video/x-la-asf";
					}else if(sFileExt.equals("lzh")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("m13")) {
						type = "application/x-msmediaview";
					}else if(sFileExt.equals("m14")) {
						type = "application/x-msmediaview";
					}else if(sFileExt.equals("m1v")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("m2t")) {
						type = "video/vnd.dlna.mpeg-tts";
					}else if(sFileExt.equals("m2ts")) {
						type = "video/vnd.dlna.mpeg-tts";
					}else if(sFileExt.equals("m2v")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("m3u")) {
						type = "audio/x-mpegurl";
					}else if(sFileExt.equals("m3u8")) {
						type = "audio/x-mpegurl";
					}else if(sFileExt.equals("m4a")) {
						type = "audio/m4a";
					}else if(sFileExt.equals("m4b")) {
						type = "audio/m4b";
					}else if(sFileExt.equals("m4p")) {
						type = "audio/m4p";
					}else if(sFileExt.equals("m4r")) {
						type = "audio/x-m4r";
					}else if(sFileExt.equals("m4v")) {
						type = "video/x-m4v";
					}else if(sFileExt.equals("mac")) {
						type = "image/x-macpaint";
					}else if(sFileExt.equals("mak")) {
						type = "text/plain";
					}else if(sFileExt.equals("man")) {
						type = "application/x-troff-man";
					}else if(sFileExt.equals("manifest")) {
						type = "application/x-ms-manifest";
					}else if(sFileExt.equals("map")) {
						type = "text/plain";
					}else if(sFileExt.equals("master")) {
						type = "application/xml";
					}else if(sFileExt.equals("mda")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("mdb")) {
						type = "application/x-msaccess";
					}else if(sFileExt.equals("mde")) {
						type = "application/msaccess";
					}else if(sFileExt.equals("mdp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("me")) {
						type = "application/x-troff-me";
					}else if(sFileExt.equals("mfp")) {
						type = "application/x-shockwave-flash";
					}else if(sFileExt.equals("mht")) {
						type = "message/rfc822";
					}else if(sFileExt.equals("mhtml")) {
						type = "message/rfc822";
					}else if(sFileExt.equals("mid")) {
						type = "audio/mid";
					}else if(sFileExt.equals("midi")) {
						type = "audio/mid";
					}else if(sFileExt.equals("mix")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("mk")) {
						type = "text/plain";
					}else if(sFileExt.equals("mmf")) {
						type = "application/x-smaf";
					}else if(sFileExt.equals("mno")) {
						type = "text/xml";
					}else if(sFileExt.equals("mny")) {
						type = "application/x-msmoney";
					}else if(sFileExt.equals("mod")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mov")) {
						type = "video/quicktime";
					}else if(sFileExt.equals("movie")) {
						type = "video/x-sgi-movie";
					}else if(sFileExt.equals("mp2")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mp2v")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mp3")) {
						type = "audio/mpeg";
					}else if(sFileExt.equals("mp4")) {
						type = "video/mp4";
					}else if(sFileExt.equals("mp4v")) {
						type = "video/mp4";
					}else if(sFileExt.equals("mpa")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mpe")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mpeg")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mpf")) {
						type = "application/vnd.ms-mediapackage";
					}else if(sFileExt.equals("mpg")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mpp")) {
						type = "application/vnd.ms-project";
					}else if(sFileExt.equals("mpv2")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("mqv")) {
						type = "video/quicktime";
					}else if(sFileExt.equals("ms")) {
						type = "application/x-troff-ms";
					}else if(sFileExt.equals("msi")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("mso")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("mts")) {
						type = "video/vnd.dlna.mpeg-tts";
					}else if(sFileExt.equals("mtx")) {
						type = "application/xml";
					}else if(sFileExt.equals("mvb")) {
						type = "application/x-msmediaview";
					}else if(sFileExt.equals("mvc")) {
						type = "application/x-miva-compiled";
					}else if(sFileExt.equals("mxp")) {
						type = "application/x-mmxp";
					}else if(sFileExt.equals("nc")) {
						type = "application/x-netcdf";
					}else if(sFileExt.equals("nsc")) {
						type = "video/x-ms-asf";
					}else if(sFileExt.equals("nws")) {
						type = "message/rfc822";
					}else if(sFileExt.equals("ocx")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("oda")) {
						type = "application/oda";
					}else if(sFileExt.equals("odc")) {
						type = "text/x-ms-odc";
					}else if(sFileExt.equals("odh")) {
						type = "text/plain";
					}else if(sFileExt.equals("odl")) {
						type = "text/plain";
					}else if(sFileExt.equals("odp")) {
						type = "application/vnd.oasis.opendocument.presentation";
					}else if(sFileExt.equals("ods")) {
						type = "application/oleobject";
					}else if(sFileExt.equals("odt")) {
						type = "application/vnd.oasis.opendocument.text";
					}else if(sFileExt.equals("one")) {
						type = "application/onenote";
					}else if(sFileExt.equals("onea")) {
						type = "application/onenote";
					}else if(sFileExt.equals("onepkg")) {
						type = "application/onenote";
					}else if(sFileExt.equals("onetmp")) {
						type = "application/onenote";
					}else if(sFileExt.equals("onetoc")) {
						type = "application/onenote";
					}else if(sFileExt.equals("onetoc2")) {
						type = "application/onenote";
					}else if(sFileExt.equals("orderedtest")) {
						type = "application/xml";
					}else if(sFileExt.equals("osdx")) {
						type = "application/opensearchdescription+xml";
					}else if(sFileExt.equals("p10")) {
						type = "application/pkcs10";
					}else if(sFileExt.equals("p12")) {
						type = "application/x-pkcs12";
					}else if(sFileExt.equals("p7b")) {
						type = "application/x-pkcs7-certificates";
					}else if(sFileExt.equals("p7c")) {
						type = "application/pkcs7-mime";
					}else if(sFileExt.equals("p7m")) {
						type = "application/pkcs7-mime";
					}else if(sFileExt.equals("p7r")) {
						type = "application/x-pkcs7-certreqresp";
					}else if(sFileExt.equals("p7s")) {
						type = "application/pkcs7-signature";
					}else if(sFileExt.equals("pbm")) {
						type = "image/x-portable-bitmap";
					}else if(sFileExt.equals("pcast")) {
						type = "application/x-podcast";
					}else if(sFileExt.equals("pct")) {
						type = "image/pict";
					}else if(sFileExt.equals("pcx")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("pcz")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("pdf")) {
						type = "application/pdf";
					}else if(sFileExt.equals("pfb")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("pfm")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("pfx")) {
						type = "application/x-pkcs12";
					}else if(sFileExt.equals("pgm")) {
						type = "image/x-portable-graymap";
					}else if(sFileExt.equals("pic")) {
						type = "image/pict";
					}else if(sFileExt.equals("pict")) {
						type = "image/pict";
					}else if(sFileExt.equals("pkgdef")) {
						type = "text/plain";
					}else if(sFileExt.equals("pkgundef")) {
						type = "text/plain";
					}else if(sFileExt.equals("pko")) {
						type = "application/vnd.ms-pki.pko";
					}else if(sFileExt.equals("pls")) {
						type = "audio/scpls";
					}else if(sFileExt.equals("pma")) {
						type = "application/x-perfmon";
					}else if(sFileExt.equals("pmc")) {
						type = "application/x-perfmon";
					}else if(sFileExt.equals("pml")) {
						type = "application/x-perfmon";
					}else if(sFileExt.equals("pmr")) {
						type = "application/x-perfmon";
					}else if(sFileExt.equals("pmw")) {
						type = "application/x-perfmon";
					}else if(sFileExt.equals("png")) {
						type = "image/png";
					}else if(sFileExt.equals("pnm")) {
						type = "image/x-portable-anymap";
					}else if(sFileExt.equals("pnt")) {
						type = "image/x-macpaint";
					}else if(sFileExt.equals("pntg")) {
						type = "image/x-macpaint";
					}else if(sFileExt.equals("pnz")) {
						type = "image/png";
					}else if(sFileExt.equals("pot")) {
						type = "application/vnd.ms-powerpoint";
					}else if(sFileExt.equals("potm")) {
						type = "application/vnd.ms-powerpoint.template.macroEnabled.12";
					}else if(sFileExt.equals("potx")) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.template";
					}else if(sFileExt.equals("ppa")) {
						type = "application/vnd.ms-powerpoint";
					}else if(sFileExt.equals("ppam")) {
						type = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
					}else if(sFileExt.equals("ppm")) {
						type = "image/x-portable-pixmap";
					}else if(sFileExt.equals("pps")) {
						type = "application/vnd.ms-powerpoint";
					}else if(sFileExt.equals("ppsm")) {
						type = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
					}else if(sFileExt.equals("ppsx")) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
					}else if(sFileExt.equals("ppt")) {
						type = "application/vnd.ms-powerpoint";
					}else if(sFileExt.equals("pptm")) {
						type = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
					}else if(sFileExt.equals("pptx")) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					}else if(sFileExt.equals("prf")) {
						type = "application/pics-rules";
					}else if(sFileExt.equals("prm")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("prx")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("ps")) {
						type = "application/postscript";
					}else if(sFileExt.equals("psc1")) {
						type = "application/PowerShell";
					}else if(sFileExt.equals("psd")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("psess")) {
						type = "application/xml";
					}else if(sFileExt.equals("psm")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("psp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("pub")) {
						type = "application/x-mspublisher";
					}else if(sFileExt.equals("pwz")) {
						type = "application/vnd.ms-powerpoint";
					}else if(sFileExt.equals("qht")) {
						type = "text/x-html-insertion";
					}else if(sFileExt.equals("qhtm")) {
						type = "text/x-html-insertion";
					}else if(sFileExt.equals("qt")) {
						type = "video/quicktime";
					}else if(sFileExt.equals("qti")) {
						type = "image/x-quicktime";
					}else if(sFileExt.equals("qtif")) {
						type = "image/x-quicktime";
					}else if(sFileExt.equals("qtl")) {
						type = "application/x-quicktimeplayer";
					}else if(sFileExt.equals("qxd")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("ra")) {
						type = "audio/x-pn-realaudio";
					}else if(sFileExt.equals("ram")) {
						type = "audio/x-pn-realaudio";
					}else if(sFileExt.equals("rar")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("ras")) {
						type = "image/x-cmu-raster";
					}else if(sFileExt.equals("rat")) {
						type = "application/rat-file";
					}else if(sFileExt.equals("rc")) {
						type = "text/plain";
					}else if(sFileExt.equals("rc2")) {
						type = "text/plain";
					}else if(sFileExt.equals("rct")) {
						type = "text/plain";
					}else if(sFileExt.equals("rdlc")) {
						type = "application/xml";
					}else if(sFileExt.equals("resx")) {
						type = "application/xml";
					}else if(sFileExt.equals("rf")) {
						type = "image/vnd.rn-realflash";
					}else if(sFileExt.equals("rgb")) {
						type = "image/x-rgb";
					}else if(sFileExt.equals("rgs")) {
						type = "text/plain";
					}else if(sFileExt.equals("rm")) {
						type = "application/vnd.rn-realmedia";
					}else if(sFileExt.equals("rmi")) {
						type = "audio/mid";
					}else if(sFileExt.equals("rmp")) {
						type = "application/vnd.rn-rn_music_package";
					}else if(sFileExt.equals("roff")) {
						type = "application/x-troff";
					}else if(sFileExt.equals("rpm")) {
						type = "audio/x-pn-realaudio-plugin";
					}else if(sFileExt.equals("rqy")) {
						type = "text/x-ms-rqy";
					}else if(sFileExt.equals("rtf")) {
						type = "application/rtf";
					}else if(sFileExt.equals("rtx")) {
						type = "text/richtext";
					}else if(sFileExt.equals("ruleset")) {
						type = "application/xml";
					}else if(sFileExt.equals("s")) {
						type = "text/plain";
					}else if(sFileExt.equals("safariextz")) {
						type = "application/x-safari-safariextz";
					}else if(sFileExt.equals("scd")) {
						type = "application/x-msschedule";
					}else if(sFileExt.equals("sct")) {
						type = "text/scriptlet";
					}else if(sFileExt.equals("sd2")) {
						type = "audio/x-sd2";
					}else if(sFileExt.equals("sdp")) {
						type = "application/sdp";
					}else if(sFileExt.equals("sea")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("searchConnector-ms")) {
						type = "application/windows-search-connector+xml";
					}else if(sFileExt.equals("setpay")) {
						type = "application/set-payment-initiation";
					}else if(sFileExt.equals("setreg")) {
						type = "application/set-registration-initiation";
					}else if(sFileExt.equals("settings")) {
						type = "application/xml";
					}else if(sFileExt.equals("sgimb")) {
						type = "application/x-sgimb";
					}else if(sFileExt.equals("sgml")) {
						type = "text/sgml";
					}else if(sFileExt.equals("sh")) {
						type = "application/x-sh";
					}else if(sFileExt.equals("shar")) {
						type = "application/x-shar";
					}else if(sFileExt.equals("shtml")) {
						type = "text/html";
					}else if(sFileExt.equals("sit")) {
						type = "application/x-stuffit";
					}else if(sFileExt.equals("sitemap")) {
						type = "application/xml";
					}else if(sFileExt.equals("skin")) {
						type = "application/xml";
					}else if(sFileExt.equals("sldm")) {
						type = "application/vnd.ms-powerpoint.slide.macroEnabled.12";
					}else if(sFileExt.equals("sldx")) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.slide";
					}else if(sFileExt.equals("slk")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("sln")) {
						type = "text/plain";
					}else if(sFileExt.equals("slupkg-ms")) {
						type = "application/x-ms-license";
					}else if(sFileExt.equals("smd")) {
						type = "audio/x-smd";
					}else if(sFileExt.equals("smi")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("smx")) {
						type = "audio/x-smd";
					}else if(sFileExt.equals("smz")) {
						type = "audio/x-smd";
					}else if(sFileExt.equals("snd")) {
						type = "audio/basic";
					}else if(sFileExt.equals("snippet")) {
						type = "application/xml";
					}else if(sFileExt.equals("snp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("sol")) {
						type = "text/plain";
					}else if(sFileExt.equals("sor")) {
						type = "text/plain";
					}else if(sFileExt.equals("spc")) {
						type = "application/x-pkcs7-certificates";
					}else if(sFileExt.equals("spl")) {
						type = "application/futuresplash";
					}else if(sFileExt.equals("src")) {
						type = "application/x-wais-source";
					}else if(sFileExt.equals("srf")) {
						type = "text/plain";
					}else if(sFileExt.equals("SSISDeploymentManifest")) {
						type = "text/xml";
					}else if(sFileExt.equals("ssm")) {
						type = "application/streamingmedia";
					}else if(sFileExt.equals("sst")) {
						type = "application/vnd.ms-pki.certstore";
					}else if(sFileExt.equals("stl")) {
						type = "application/vnd.ms-pki.stl";
					}else if(sFileExt.equals("sv4cpio")) {
						type = "application/x-sv4cpio";
					}else if(sFileExt.equals("sv4crc")) {
						type = "application/x-sv4crc";
					}else if(sFileExt.equals("svc")) {
						type = "application/xml";
					}else if(sFileExt.equals("swf")) {
						type = "application/x-shockwave-flash";
					}else if(sFileExt.equals("t")) {
						type = "application/x-troff";
					}else if(sFileExt.equals("tar")) {
						type = "application/x-tar";
					}else if(sFileExt.equals("tcl")) {
						type = "application/x-tcl";
					}else if(sFileExt.equals("testrunconfig")) {
						type = "application/xml";
					}else if(sFileExt.equals("testsettings")) {
						type = "application/xml";
					}else if(sFileExt.equals("tex")) {
						type = "application/x-tex";
					}else if(sFileExt.equals("texi")) {
						type = "application/x-texinfo";
					}else if(sFileExt.equals("texinfo")) {
						type = "application/x-texinfo";
					}else if(sFileExt.equals("tgz")) {
						type = "application/x-compressed";
					}else if(sFileExt.equals("thmx")) {
						type = "application/vnd.ms-officetheme";
					}else if(sFileExt.equals("thn")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("tif")) {
						type = "image/tiff";
					}else if(sFileExt.equals("tiff")) {
						type = "image/tiff";
					}else if(sFileExt.equals("tlh")) {
						type = "text/plain";
					}else if(sFileExt.equals("tli")) {
						type = "text/plain";
					}else if(sFileExt.equals("toc")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("tr")) {
						type = "application/x-troff";
					}else if(sFileExt.equals("trm")) {
						type = "application/x-msterminal";
					}else if(sFileExt.equals("trx")) {
						type = "application/xml";
					}else if(sFileExt.equals("ts")) {
						type = "video/vnd.dlna.mpeg-tts";
					}else if(sFileExt.equals("tsv")) {
						type = "text/tab-separated-values";
					}else if(sFileExt.equals("ttf")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("tts")) {
						type = "video/vnd.dlna.mpeg-tts";
					}else if(sFileExt.equals("txt")) {
						type = "text/plain";
					}else if(sFileExt.equals("u32")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("uls")) {
						type = "text/iuls";
					}else if(sFileExt.equals("user")) {
						type = "text/plain";
					}else if(sFileExt.equals("ustar")) {
						type = "application/x-ustar";
					}else if(sFileExt.equals("vb")) {
						type = "text/plain";
					}else if(sFileExt.equals("vbdproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("vbk")) {
						type = "video/mpeg";
					}else if(sFileExt.equals("vbproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("vbs")) {
						type = "text/vbscript";
					}else if(sFileExt.equals("vcf")) {
						type = "text/x-vcard";
					}else if(sFileExt.equals("vcproj")) {
						type = "Application/xml";
					}else if(sFileExt.equals("vcs")) {
						type = "text/plain";
					}else if(sFileExt.equals("vcxproj")) {
						type = "Application/xml";
					}else if(sFileExt.equals("vddproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("vdp")) {
						type = "text/plain";
					}else if(sFileExt.equals("vdproj")) {
						type = "text/plain";
					}else if(sFileExt.equals("vdx")) {
						type = "application/vnd.ms-visio.viewer";
					}else if(sFileExt.equals("vml")) {
						type = "text/xml";
					}else if(sFileExt.equals("vscontent")) {
						type = "application/xml";
					}else if(sFileExt.equals("vsct")) {
						type = "text/xml";
					}else if(sFileExt.equals("vsd")) {
						type = "application/vnd.visio";
					}else if(sFileExt.equals("vsi")) {
						type = "application/ms-vsi";
					}else if(sFileExt.equals("vsix")) {
						type = "application/vsix";
					}else if(sFileExt.equals("vsixlangpack")) {
						type = "text/xml";
					}else if(sFileExt.equals("vsixmanifest")) {
						type = "text/xml";
					}else if(sFileExt.equals("vsmdi")) {
						type = "application/xml";
					}else if(sFileExt.equals("vspscc")) {
						type = "text/plain";
					}else if(sFileExt.equals("vss")) {
						type = "application/vnd.visio";
					}else if(sFileExt.equals("vsscc")) {
						type = "text/plain";
					}else if(sFileExt.equals("vssettings")) {
						type = "text/xml";
					}else if(sFileExt.equals("vssscc")) {
						type = "text/plain";
					}else if(sFileExt.equals("vst")) {
						type = "application/vnd.visio";
					}else if(sFileExt.equals("vstemplate")) {
						type = "text/xml";
					}else if(sFileExt.equals("vsto")) {
						type = "application/x-ms-vsto";
					}else if(sFileExt.equals("vsw")) {
						type = "application/vnd.visio";
					}else if(sFileExt.equals("vsx")) {
						type = "application/vnd.visio";
					}else if(sFileExt.equals("vtx")) {
						type = "application/vnd.visio";
					}else if(sFileExt.equals("wav")) {
						type = "audio/wav";
					}else if(sFileExt.equals("wave")) {
						type = "audio/wav";
					}else if(sFileExt.equals("wax")) {
						type = "audio/x-ms-wax";
					}else if(sFileExt.equals("wbk")) {
						type = "application/msword";
					}else if(sFileExt.equals("wbmp")) {
						type = "image/vnd.wap.wbmp";
					}else if(sFileExt.equals("wcm")) {
						type = "application/vnd.ms-works";
					}else if(sFileExt.equals("wdb")) {
						type = "application/vnd.ms-works";
					}else if(sFileExt.equals("wdp")) {
						type = "image/vnd.ms-photo";
					}else if(sFileExt.equals("webarchive")) {
						type = "application/x-safari-webarchive";
					}else if(sFileExt.equals("webtest")) {
						type = "application/xml";
					}else if(sFileExt.equals("wiq")) {
						type = "application/xml";
					}else if(sFileExt.equals("wiz")) {
						type = "application/msword";
					}else if(sFileExt.equals("wks")) {
						type = "application/vnd.ms-works";
					}else if(sFileExt.equals("WLMP")) {
						type = "application/wlmoviemaker";
					}else if(sFileExt.equals("wlpginstall")) {
						type = "application/x-wlpg-detect";
					}else if(sFileExt.equals("wlpginstall3")) {
						type = "application/x-wlpg3-detect";
					}else if(sFileExt.equals("wm")) {
						type = "video/x-ms-wm";
					}else if(sFileExt.equals("wma")) {
						type = "audio/x-ms-wma";
					}else if(sFileExt.equals("wmd")) {
						type = "application/x-ms-wmd";
					}else if(sFileExt.equals("wmf")) {
						type = "application/x-msmetafile";
					}else if(sFileExt.equals("wml")) {
						type = "text/vnd.wap.wml";
					}else if(sFileExt.equals("wmlc")) {
						type = "application/vnd.wap.wmlc";
					}else if(sFileExt.equals("wmls")) {
						type = "text/vnd.wap.wmlscript";
					}else if(sFileExt.equals("wmlsc")) {
						type = "application/vnd.wap.wmlscriptc";
					}else if(sFileExt.equals("wmp")) {
						type = "video/x-ms-wmp";
					}else if(sFileExt.equals("wmv")) {
						type = "video/x-ms-wmv";
					}else if(sFileExt.equals("wmx")) {
						type = "video/x-ms-wmx";
					}else if(sFileExt.equals("wmz")) {
						type = "application/x-ms-wmz";
					}else if(sFileExt.equals("wpl")) {
						type = "application/vnd.ms-wpl";
					}else if(sFileExt.equals("wps")) {
						type = "application/vnd.ms-works";
					}else if(sFileExt.equals("wri")) {
						type = "application/x-mswrite";
					}else if(sFileExt.equals("wrl")) {
						type = "x-world/x-vrml";
					}else if(sFileExt.equals("wrz")) {
						type = "x-world/x-vrml";
					}else if(sFileExt.equals("wsc")) {
						type = "text/scriptlet";
					}else if(sFileExt.equals("wsdl")) {
						type = "text/xml";
					}else if(sFileExt.equals("wvx")) {
						type = "video/x-ms-wvx";
					}else if(sFileExt.equals("x")) {
						type = "application/directx";
					}else if(sFileExt.equals("xaf")) {
						type = "x-world/x-vrml";
					}else if(sFileExt.equals("xaml")) {
						type = "application/xaml+xml";
					}else if(sFileExt.equals("xap")) {
						type = "application/x-silverlight-app";
					}else if(sFileExt.equals("xbap")) {
						type = "application/x-ms-xbap";
					}else if(sFileExt.equals("xbm")) {
						type = "image/x-xbitmap";
					}else if(sFileExt.equals("xdr")) {
						type = "text/plain";
					}else if(sFileExt.equals("xht")) {
						type = "application/xhtml+xml";
					}else if(sFileExt.equals("xhtml")) {
						type = "application/xhtml+xml";
					}else if(sFileExt.equals("xla")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xlam")) {
						type = "application/vnd.ms-excel.addin.macroEnabled.12";
					}else if(sFileExt.equals("xlc")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xld")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xlk")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xll")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xlm")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xls")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xlsb")) {
						type = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
					}else if(sFileExt.equals("xlsm")) {
						type = "application/vnd.ms-excel.sheet.macroEnabled.12";
					}else if(sFileExt.equals("xlsx")) {
						type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					}else if(sFileExt.equals("xlt")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xltm")) {
						type = "application/vnd.ms-excel.template.macroEnabled.12";
					}else if(sFileExt.equals("xltx")) {
						type = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
					}else if(sFileExt.equals("xlw")) {
						type = "application/vnd.ms-excel";
					}else if(sFileExt.equals("xml")) {
						type = "text/xml";
					}else if(sFileExt.equals("xmta")) {
						type = "application/xml";
					}else if(sFileExt.equals("xof")) {
						type = "x-world/x-vrml";
					}else if(sFileExt.equals("XOML")) {
						type = "text/plain";
					}else if(sFileExt.equals("xpm")) {
						type = "image/x-xpixmap";
					}else if(sFileExt.equals("xps")) {
						type = "application/vnd.ms-xpsdocument";
					}else if(sFileExt.equals("xrm-ms")) {
						type = "text/xml";
					}else if(sFileExt.equals("xsc")) {
						type = "application/xml";
					}else if(sFileExt.equals("xsd")) {
						type = "text/xml";
					}else if(sFileExt.equals("xsf")) {
						type = "text/xml";
					}else if(sFileExt.equals("xsl")) {
						type = "text/xml";
					}else if(sFileExt.equals("xslt")) {
						type = "text/xml";
					}else if(sFileExt.equals("xsn")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("xss")) {
						type = "application/xml";
					}else if(sFileExt.equals("xtp")) {
						type = "application/octet-stream";
					}else if(sFileExt.equals("xwd")) {
						type = "image/x-xwindowdump";
					}else if(sFileExt.equals("z")) {
						type = "application/x-compress";
					}else if(sFileExt.equals("zip")) {
						type = "application/x-zip-compressed";
					}else {
						type = "application/octet-stream";
					}
				}
			}		
		}catch(Exception e) {
		}
		
		// Returns null only when the JDK map found nothing and the table was never reached.
		return type;
	}
	
	/**
	 * Flags a path segment that contains '/', '\' or '..'. "../x" and "a\b" are flagged; "ab12",
	 * the empty string and null are not.
	 */
	private static boolean isUnsafePathSegment(String sSegment) {
		return sSegment != null && (sSegment.indexOf("/") > -1 || sSegment.indexOf("\\") > -1 || sSegment.indexOf("..") > -1);
	}
	
	/**
	 * Encodes the key in UTF-8 and copies at most 16 bytes into a zero-filled array. An
	 * 11-character ASCII secret fills bytes 0-10 and leaves bytes 11-15 at zero; a longer key is
	 * cut off at 16 bytes.
	 */
	private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
		byte[] keyBytes = new byte[iCipherRoanKeySize];
		byte[] parameterKeyBytes = key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
	
	// The download status is kept in the name of an empty ".tmp" file, with '|' stored as '^'
	private static String downloadStatusInfoReadWrite(UploadCompleteEventClass event, String mode, String pGuid, String pStatus, String sTempPath, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) throws Exception {
		
		String strGuid = pGuid;
		// The status folder is tempPath/guid, created by getTempFileFolder if missing. A separator
		// is appended so marker names can be concatenated directly.
		String strTempFilePath = getTempFileFolder(event, sTempPath, strGuid, bNtlmUse, ntlmAuth) + sPathChar;
		
		// The SMB and local branches below follow the same R, W and D rules and differ only in the
		// file classes.
		if(bNtlmUse) {
			SmbFile diSource = new SmbFile(strTempFilePath, ntlmAuth);
	      
			// Only names ending in .tmp count as status markers; for example, 1000^400.tmp for
			// status "1000|400".
			String[] fiParts = diSource.list(new SmbFilenameFilter() {
				public boolean accept(SmbFile dir, String name) {
					return name.endsWith(".tmp");
				}
			});
	      
			// Mode R returns the stored status. A single marker is decoded directly. With two or
			// more markers, only the first two listed are compared: a C or E marker wins,
			// otherwise the larger sent count after '^'. With no markers, R returns an empty
			// string.
			if(mode.equals("R")) {
				if(fiParts.length == 1) {
					return fiParts[0].replaceAll(".tmp", "").replaceAll("\\^","|");
				} else if(fiParts.length > 1) {
					String strDownloadStatus1 = fiParts[0].replaceAll(".tmp", "");
					String strDownloadStatus2 = fiParts[1].replaceAll(".tmp", "");
	            
					if(strDownloadStatus1.substring(0,1).equals("C") || strDownloadStatus1.substring(0,1).equals("E")) {
						return strDownloadStatus1.replaceAll("\\^","|");
					} else if(strDownloadStatus2.substring(0,1).equals("C") || strDownloadStatus2.substring(0,1).equals("E")) {
						return strDownloadStatus2.replaceAll("\\^","|");
					} else {
						// Parses the count after '^'; for "1000^400" this is 400.
						long iDownloadStatus1 = Long.parseLong(strDownloadStatus1.substring(strDownloadStatus1.indexOf("^") +1));
						long iDownloadStatus2 = Long.parseLong(strDownloadStatus2.substring(strDownloadStatus2.indexOf("^") +1));
	                   
						// For example, 1000^400 and 1000^800 read back as "1000|800". On equal
						// counts the second is returned.
						if(iDownloadStatus1 > iDownloadStatus2) {
							return strDownloadStatus1.replaceAll("\\^","|");
						} else {
							return strDownloadStatus2.replaceAll("\\^","|");
						}
					}
				} else {
					return "";
				}
			} else if(mode.equals("W")) {
				// Mode W first prunes when two or more markers exist, looking only at the first
				// two. If the first is C or E, the second is deleted; if the second is C or E, the
				// first is deleted; otherwise the one with the smaller count is deleted.
				if(fiParts.length > 1) {
					String strDownloadStatus1 = fiParts[0].replaceAll(".tmp", "");
					String strDownloadStatus2 = fiParts[1].replaceAll(".tmp", "");
	            
					if(strDownloadStatus1.substring(0,1).equals("C") || strDownloadStatus1.substring(0,1).equals("E")) {
						new SmbFile(strTempFilePath + fiParts[1], ntlmAuth).delete();
						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[1], event);
					} else if(strDownloadStatus2.substring(0,1).equals("C") || strDownloadStatus2.substring(0,1).equals("E")) {
						new SmbFile(strTempFilePath + fiParts[0], ntlmAuth).delete();
						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[0], event);
					} else {
						long iDownloadStatus1 = Long.parseLong(strDownloadStatus1.substring(strDownloadStatus1.indexOf("^") +1));
						long iDownloadStatus2 = Long.parseLong(strDownloadStatus2.substring(strDownloadStatus2.indexOf("^") +1));
	                   
						if(iDownloadStatus1 > iDownloadStatus2) {
							new SmbFile(strTempFilePath + fiParts[1], ntlmAuth).delete();
							Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[1], event);
						} else {
							new SmbFile(strTempFilePath + fiParts[0], ntlmAuth).delete();
							Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[0], event);
						}
					}
				}
	         
				// The new status becomes an empty file named after it, so "1000|800" creates
				// 1000^800.tmp. With a single old marker nothing is pruned first, so writing 800
				// over 400 leaves both, and the next write removes the smaller.
				SmbFile file = new SmbFile(strTempFilePath + pStatus.replaceAll("\\|","^") + ".tmp", ntlmAuth);
	         
				// A marker with the same name is left alone, so repeating a status creates nothing
				// new.
				if(!file.exists()) {
					SmbRandomAccessFile raf = null;
					try {
						raf = new SmbRandomAccessFile(file, "rw");
						// setLength(0) leaves an empty file; only its name carries data.
						raf.setLength(0);
					} catch(Exception ex) {
						// Failures are rethrown as plain Exceptions carrying the original's text.
						throw new Exception(ex.toString());
					} finally {
						if(raf != null) {
							raf.close();
						}
					}
				}
	         
				return "";
			} else if(mode.equals("D")) {
				// Mode D deletes each file directly inside the GUID folder and then the folder
				// itself.
				SmbFile file = new SmbFile(strTempFilePath, ntlmAuth);
				SmbFile[] files = file.listFiles();
				
				int filesLength = files.length;
				for(int i = 0; i < filesLength; i++) {
					files[i].delete();
					Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + files[i].getPath(), event);
				}
	         
				file.delete();
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath, event);
				
				return "";
			}
		} else {
			// Local-disk twin of the SMB branch above, following the same R, W and D rules.
			File diSource = new File(strTempFilePath);
	      
			String[] fiParts = diSource.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".tmp");
				}
			});
	      
			// For example, markers C^1000.tmp and 1000^400.tmp read back as "C|1000".
			if(mode.equals("R")) {
				if(fiParts.length == 1) {
					return fiParts[0].replaceAll(".tmp", "").replaceAll("\\^","|");
				} else if(fiParts.length > 1) {
					String strDownloadStatus1 = fiParts[0].replaceAll(".tmp", "");
					String strDownloadStatus2 = fiParts[1].replaceAll(".tmp", "");
	            
					if(strDownloadStatus1.substring(0,1).equals("C") || strDownloadStatus1.substring(0,1).equals("E")) {
						return strDownloadStatus1.replaceAll("\\^","|");
					} else if(strDownloadStatus2.substring(0,1).equals("C") || strDownloadStatus2.substring(0,1).equals("E")) {
						return strDownloadStatus2.replaceAll("\\^","|");
					} else {
						long iDownloadStatus1 = Long.parseLong(strDownloadStatus1.substring(strDownloadStatus1.indexOf("^") +1));
						long iDownloadStatus2 = Long.parseLong(strDownloadStatus2.substring(strDownloadStatus2.indexOf("^") +1));
	                   
						if(iDownloadStatus1 > iDownloadStatus2) {
							return strDownloadStatus1.replaceAll("\\^","|");
						} else {
							return strDownloadStatus2.replaceAll("\\^","|");
						}
					}
				} else {
					return "";
				}
			} else if(mode.equals("W")) {
				// Same pruning rule as the SMB branch, applied to the first two names that list
				// returns.
				if(fiParts.length > 1) {
					String strDownloadStatus1 = fiParts[0].replaceAll(".tmp", "");
					String strDownloadStatus2 = fiParts[1].replaceAll(".tmp", "");
	            
					if(strDownloadStatus1.substring(0,1).equals("C") || strDownloadStatus1.substring(0,1).equals("E")) {
						new File(strTempFilePath + fiParts[1]).delete();
						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[1], event);
					} else if(strDownloadStatus2.substring(0,1).equals("C") || strDownloadStatus2.substring(0,1).equals("E")) {
						new File(strTempFilePath + fiParts[0]).delete();
						Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[0], event);
					} else {
						long iDownloadStatus1 = Long.parseLong(strDownloadStatus1.substring(strDownloadStatus1.indexOf("^") +1));
						long iDownloadStatus2 = Long.parseLong(strDownloadStatus2.substring(strDownloadStatus2.indexOf("^") +1));
	                   
						if(iDownloadStatus1 > iDownloadStatus2) {
							new File(strTempFilePath + fiParts[1]).delete();
							Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[1], event);
						} else {
							new File(strTempFilePath + fiParts[0]).delete();
							Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath + fiParts[0], event);
						}
					}
				}
	         
				// Pipes become carets, so "E|1000" is stored as E^1000.tmp.
				File file = new File(strTempFilePath + pStatus.replaceAll("\\|", "^") + ".tmp");
	         
				if(!file.exists()) {
					RandomAccessFile raf = null;
					try {
						raf = new RandomAccessFile(file, "rw");
						raf.setLength(0);
					} catch(Exception ex) {
						throw new Exception(ex.toString());
					} finally {
						if(raf != null) {
							raf.close();
						}
					}
				}
	         
				return "";
			} else if(mode.equals("D")) {
				// Mode D is called before streaming, so no earlier markers for this GUID are left
				// when the new download begins.
				File file = new File(strTempFilePath);
				File[] files = file.listFiles();
				
				int filesLength = files.length;
				for(int i = 0; i < filesLength; i++) {
					files[i].delete();
					Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + files[i].getPath(), event);
				}
	         
				file.delete();
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "INFO", "(ResumeDownloader-downloadStatusInfoReadWrite)Delete File - " + strTempFilePath, event);
				
				return "";
			}
		}
		// Any other mode returns an empty string after the folder has been created and listed.
		return "";
	}
	
	/**
	 * Joins tempPath, the separator and the directory name, and creates the folder and any missing
	 * parents when absent. The joined path is returned even if creation fails.
	 */
	private static String getTempFileFolder(UploadCompleteEventClass event, String sTempPath, String sDirectoryname, boolean bNtlmUse, NtlmPasswordAuthentication ntlmAuth) {
		String sMakePath = sTempPath + sPathChar + sDirectoryname;
		
		if(bNtlmUse) {
			try {
				SmbFile fRealFilePath = new SmbFile(sMakePath, ntlmAuth);
				
				if(!fRealFilePath.exists()) {
					// mkdirs also creates missing parent folders on the share.
					fRealFilePath.mkdirs();
				}
			} catch (MalformedURLException e) {
				// A malformed SMB URL and a share failure are only logged, each with its own
				// message, and the path is still returned.
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader-getTempFileFolder)Error - NAS Connection Fail - MakePath : " + sMakePath, event);
			} catch (SmbException e) {
				Base.ConsoleWriteEx(_bIsDebugMode, _strLogType, _strLogLevel, "ERROR", "(ResumeDownloader-getTempFileFolder)Error - Create Directory Fail - MakePath : " + sMakePath, event);
			}
		} else {
			File fRealFilePath = new File(sMakePath);
			
			if(!fRealFilePath.exists()) {
				fRealFilePath.mkdirs();
			}
		}
		
		// Returned without a trailing separator; downloadStatusInfoReadWrite appends one.
		return sMakePath;
	}
}

/*
 * Handles a resumable, chunked HTTP upload. Run picks one of four steps from a command parameter:
 * append one received chunk, finish the upload, report how many bytes are stored so far, or delete
 * a partial upload. The steps share state through inherited helpers keyed by the GUID parameter.
 * The first chunk resolves the target path and records it with FileLocationInfoReadWrite, and
 * later chunks, the size query, the delete and the finish read that record back. Data is appended
 * to the target on local disk, or on an SMB share through jcifs when NTLM is on. Event hooks may
 * rewrite the path or name, or raise a custom error, before the first chunk is written and before
 * the completion reply is built.
 */
package Galvilio.Dext5.Process.Html5;

import org.apache.commons.codec.binary.Base64InputStream;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.fileupload.FileItem;

public class ResumeUpload extends Base {

	/**
	 * Extension allow and deny lists, passed together to CheckFileExtensionEx; the word list is
	 * matched by CheckBlackWord against the bare file name, not the directory part.
	 */
	private String					sFileWhiteList					= "";
	private String					sFileBlackList					= "";
	private String[]				sFileBlackWordList				= null;

	/**
	 * Configured targets. ResumeUploadRequest rewrites sPhysicalPath or sVirtualPath in place when
	 * it substitutes placeholders on a first chunk, so any later use on this same object sees the
	 * substituted text. ResumeEndRequest uses whichever of the two is non-empty (physical first)
	 * to decide how the returned server path is formed.
	 */
	private String      			sPhysicalPath					= "";
	private String					sVirtualPath					= "";
	private String					sContextPath					= "";

	/**
	 * bStartPhysicalPathSlashAllowed is only forwarded to GetFileLocationInfo.
	 * sAllowExtensionSpecialSymbol is a comma-separated list of extra characters allowed in an
	 * extension. A null arrAllowUploadDirectoryPath skips the directory check entirely.
	 */
	private boolean 				bStartPhysicalPathSlashAllowed	= false;
	private String					sAllowExtensionSpecialSymbol	= "";
	private String[]				arrAllowUploadDirectoryPath		= null;
	/**
	 * Options for the end step: touch the finished file's modified time, carry a per-GUID share
	 * value from the first chunk to the completion hooks, and convert the final path to
	 * backslashes on a backslash platform.
	 */
	private boolean					bChangeModifiedDataOfUploadFile	= false;
	private boolean					bUseShareValue					= false;
	private boolean					bUseUploadOsPath				= false;

	public ResumeUpload(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList, String sPhysicalPath, String sVirtualPath, String sContextPath, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, boolean bStartPhysicalPathSlashAllowed, String sAllowExtensionSpecialSymbol, String pResponseStringMode, boolean bServerErrorMessageFlag, String[] arrAllowUploadDirectoryPath, boolean bChangeModifiedDataOfUploadFile, boolean bUseShareValue, boolean bUseUploadOsPath) {
		// The third base-class argument is always null here; every other setting is forwarded or
		// kept in the fields below for the four request handlers.
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode,  strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		
		this.sPhysicalPath	= sPhysicalPath;
		this.sVirtualPath	= sVirtualPath;
		this.sContextPath	= sContextPath;

		this.bStartPhysicalPathSlashAllowed		 = bStartPhysicalPathSlashAllowed;
		this.sAllowExtensionSpecialSymbol		 = sAllowExtensionSpecialSymbol;
		this.arrAllowUploadDirectoryPath		 = arrAllowUploadDirectoryPath;
		this.bChangeModifiedDataOfUploadFile	 = bChangeModifiedDataOfUploadFile;
		this.bUseShareValue						 = bUseShareValue;
		this.bUseUploadOsPath					 = bUseUploadOsPath;
	}

	/**
	 * Returns an empty string both when the command parameter is missing and when it matches none
	 * of the four known commands, so the caller cannot tell these cases apart by the result.
	 */
	public String Run() throws Exception {
		String sResult = "";

		String sCmd = (String) parameter.get("dext5CMD");
		if (sCmd == null || sCmd.equals("")) return sResult;

		if (sCmd.equals("h5rur")) {
			// Resume Upload Request
			sResult = ResumeUploadRequest();
		} else if (sCmd.equals("h5rer")) {
			// Resume End Request
			sResult = ResumeEndRequest();
		} else if (sCmd.equals("h5ps")) {
			// Partial Size
			sResult = PartialSize();
		} else if (sCmd.equals("h5pdf")) {
			// Partial Delete File
			sResult = PartialDeleteFile();
		}

		return sResult;
	}

	/**
	 * Appends one chunk to the target file. On success it returns an empty string. Every failure
	 * returns an "error|code|message" reply, where the message text is included only when
	 * bServerErrorMessageFlag is set.
	 */
	private String ResumeUploadRequest() throws Exception {
		String sResultValue = "";

		try {
			String sLocationInfo		= "";
			String sNewfilelocation		= "";
			String sResponsefilename	= "";
			String sShareValue			= "";

			Dext5CustomError objCustomError = null;

			// Rejects the request before reading any parameter when CheckCaller does not accept
			// the html5 caller for this event, replying with code 013.
			if (! CheckCaller("html5", event)) {
				// 비정상적인 요청입니다.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Bad Request Type - CheckCaller(\"html5\") : " + CheckCaller("html5", event), event);
				sLocationInfo = "error|013|" + ((bServerErrorMessageFlag) ? "Bad Request Type" : "");

				sResultValue = Base.getResponseString(sLocationInfo, strResponseStringMode);
			} else {

				// chunkNumber must parse as a long. A missing or non-numeric value throws
				// NumberFormatException, which the outer catch turns into error 008.
				String strGuid			= (String) parameter.get("GUID");
				String chunkNumber 		= (String) parameter.get("chunkNumber");
				boolean dext5Encoded	= false;

				// Temp marker path is folder + separator + GUID + suffix. For a continuing chunk
				// it must already exist; this method only checks for it and never creates it.
				String strTempFolder	= getTempFileFolder(sTempPath, strGuid);
				String strTempFilePath	= strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;


				// Any chunk numbered above 1 is a continuation: the target is whatever the first
				// chunk recorded under this GUID, and both the marker and that file must still
				// exist. Chunk numbers of 1, 0 or below all take the first-chunk branch.
				if (Long.parseLong(chunkNumber) > 1) {
					if ((bNtlmUse && (! (new SmbFile(strTempFilePath, ntlmAuth)).exists())) ||
						(! bNtlmUse && (! (new File(strTempFilePath)).exists()))) {
							// 임시파일이 없습니다.
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath, event);
							return Base.getResponseString("error|033|" + ((bServerErrorMessageFlag) ? "Not found temp file on server" : ""), strResponseStringMode);
					}

					// Reads back the path written at the end of the first-chunk branch; an empty
					// result means no first chunk was completed for this GUID.
					sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");

					if ((sNewfilelocation == null) || sNewfilelocation.equals("") ||
						(bNtlmUse && (! (new SmbFile(sNewfilelocation, ntlmAuth)).exists())) ||
						(! bNtlmUse && (! (new File(sNewfilelocation)).exists()))) {
							// 서버의 디렉토리가 존재하지 않습니다.
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found directory on server - Newfilelocation" + sNewfilelocation, event);
							return Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);
					}

					if (bNtlmUse) {
						sResponsefilename = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
					} else {
						sResponsefilename = (new File(sNewfilelocation)).getName();
					}
				
				} else {

					// Replaces each placeholder in the configured path with the request parameter
					// it names. The start marker is treated as one character, since parsing begins
					// at its index + 1. For example, with start marker S and end marker E,
					// "/data/SdeptE/x" becomes "/data/" + the "dept" parameter + "/x", or
					// "/data//x" when that parameter is absent. The loop stops once either marker
					// no longer occurs.
					if ((sPhysicalPath != null) && (! sPhysicalPath.equals(""))) {

						int iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
						int iParseEndIdx   = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);

						String sPrevStr = "";
						String sParseStr = "";
						String sNextStr = "";

						// Markers are searched again from the start of the rewritten string, so a
						// parameter value that itself holds markers is expanded too. An end marker
						// placed before the start marker makes substring throw, which ends in
						// error 008.
						while((iParseStartIdx > -1) && (iParseEndIdx > -1)) {
							sPrevStr = sPhysicalPath.substring(0, iParseStartIdx);
							sParseStr = sPhysicalPath.substring(iParseStartIdx + 1, iParseEndIdx);
							sNextStr = "";

							if ((iParseEndIdx + 1) != sPhysicalPath.length()) {
								sNextStr = sPhysicalPath.substring(iParseEndIdx + 1 , sPhysicalPath.length());
							}

							if (((String) parameter.get(sParseStr)) != null) {
								sPhysicalPath = sPrevStr + ((String) parameter.get(sParseStr)) + sNextStr;
							} else {
								sPhysicalPath = sPrevStr + sNextStr;
							}

							iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
							iParseEndIdx   = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
						}
					} else if ((sVirtualPath != null) && (! sVirtualPath.equals(""))) {

						int iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
						int iParseEndIdx   = sVirtualPath.indexOf(trans_unitAttributeDelimiter);

						String sPrevStr = "";
						String sParseStr = "";
						String sNextStr = "";

						while((iParseStartIdx > -1) && (iParseEndIdx > -1)) {
							sPrevStr = sVirtualPath.substring(0, iParseStartIdx);
							sParseStr = sVirtualPath.substring(iParseStartIdx + 1, iParseEndIdx);
							sNextStr = "";

							if ((iParseEndIdx + 1) != sVirtualPath.length()) {
								sNextStr = sVirtualPath.substring(iParseEndIdx + 1 , sVirtualPath.length());
							}

							if (((String) parameter.get(sParseStr)) != null) {
								sVirtualPath = sPrevStr + ((String) parameter.get(sParseStr)) + sNextStr;
							} else {
								sVirtualPath = sPrevStr + sNextStr;
							}

							iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
							iParseEndIdx   = sVirtualPath.indexOf(trans_unitAttributeDelimiter);
						}
					}

					// GetFileLocationInfo yields an empty string, an "error..." reply that is
					// returned as is, or "location|name". The split below relies on that two-field
					// form.
					sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false, bStartPhysicalPathSlashAllowed, true);

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeUploadRequest)locationInfo : " + sLocationInfo, event);

					if ((sLocationInfo == null) || sLocationInfo.equals("")) {
						// 서버의 디렉토리가 존재하지 않습니다.
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
						return Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);
					}
		
					if (sLocationInfo.indexOf("error") == 0) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : " + sLocationInfo, event);
						return Base.getResponseString(sLocationInfo, strResponseStringMode);

					} else {
						String[] aryLocationInfo = sLocationInfo.split("\\|");

						sNewfilelocation = aryLocationInfo[0];
						sResponsefilename = aryLocationInfo[1];

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeUploadRequest)newfilelocation : " + sNewfilelocation, event);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeUploadRequest)responsefilename : " + sResponsefilename, event);

						// InitializeEvent 실행
						if (event != null) {

							// Keeps the path exactly as GetFileLocationInfo returned it. The later
							// comparison is made against this raw value, so a change made only by
							// the separator normalisation below also counts as a change.
							String sBeforeNewfilelocation = sNewfilelocation;

							// Converts the separators to match the platform before the hooks see
							// the path: forward slashes on "/" systems, backslashes via
							// getBackslashReplace on "\" systems.
							if (sPathChar.equals("/")) {
								sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
							} else if (sPathChar.equals("\\")) {
								sNewfilelocation = getBackslashReplace(sNewfilelocation);
							}

							// The first hook runs with ReferenceValues and may change the location
							// and file name. It may also set a custom error and a share value;
							// those two are read back from it.
							try {
								ReferenceValues refValues = new ReferenceValues();

								refValues.setRequest(request);
								refValues.setResponse(response);
								refValues.setNewFileLocation(sNewfilelocation);
								refValues.setResponseFileName(sResponsefilename);

								event.UploadBeforeInitializeEventExec(refValues);

								sNewfilelocation	= refValues.getNewFileLocation();
								sResponsefilename	= refValues.getResponseFileName();
								objCustomError		= refValues.getCustomError();
								sShareValue			= refValues.getShareValue();

							} catch (Exception ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
								return getResponseString("error|100|" + ((bServerErrorMessageFlag) ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
							}

							// The extended hook receives the results of the first hook. Its custom
							// error replaces the earlier one only when non-null, while its
							// location, name and share value always overwrite the earlier ones.
							try {
								UploadEventEntity parameterEntity = new UploadEventEntity();

								parameterEntity.setRequest(request);
								parameterEntity.setResponse(response);
								parameterEntity.setNewFileLocation(sNewfilelocation);
								parameterEntity.setResponseFileName(sResponsefilename);

								parameterEntity.setShareValue(sShareValue);
								event.UploadBeforeInitializeEventExExec(parameterEntity);

								sNewfilelocation	= parameterEntity.getNewFileLocation();
								sResponsefilename	= parameterEntity.getResponseFileName();
								objCustomError		= parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
								sShareValue			= parameterEntity.getShareValue();

							} catch (Exception ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
								return getResponseString("error|100|" + ((bServerErrorMessageFlag) ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
							}

							// After the hooks, any path that does not start with a double
							// backslash (a UNC path) is put back into forward-slash form. The
							// directory step below depends on this to find the last "/".
							if (! (sNewfilelocation.indexOf("\\\\") == 0)) {
								sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
							}

							// When the final path differs from the raw one,
							// InitializeEventFileExec re-resolves it and returns "location|name",
							// which replaces both values.
							if (! (sBeforeNewfilelocation.equals(sNewfilelocation))) {
								// InitializeEvent에서 값이 변경되었을 경우에는 해당 경로로 파일 업로드를 실행한다.
								String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
								sNewfilelocation	= arrReturnValue[0];
								sResponsefilename	= arrReturnValue[1];
							}
						}

						// Records the final target for this GUID. Later chunks, the size query,
						// the delete and the end step all depend on this entry.
						FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);

						// The share value is stored only when the option is on and the value is
						// non-empty; ResumeEndRequest reads and then removes it.
						if (this.bUseShareValue && ((sShareValue != null) && (! sShareValue.equals("")))) {
							ShareValueInfoReadWrite("W", strGuid, sShareValue);
						}
					}
				}
	
				// These checks run on every chunk, including continuations that reuse the recorded
				// path. When a hook set a custom error, nothing is checked or written, and the
				// error is returned at the end of the method instead.
				if (objCustomError == null) {
					// 경로 공격 문자열 처리 Start
					Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
					if (this.checkFilePath(checkFilePathPattern, sNewfilelocation)) {
						// 파일 경로에 %00 등의 문자열을 포함할 수 없습니다.
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
						return Base.getResponseString("error|031|" + ((bServerErrorMessageFlag) ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
		
					}
		
		
					// 파일 확장자 체크 Start
					String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
					if (! this.sAllowExtensionSpecialSymbol.equals("")) {
						String[] spAllowExtensionSpecialSymbol = this.sAllowExtensionSpecialSymbol.split(",");
						int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
						for (int i=0; i < iAllowExtensionSpecialSymbolLength; i++) {
							strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
						}
		            }
		            strCheckFileExtensionPattern += "]";

					Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
					// CheckFileExtensionEx decides from both lists and the pattern together; a
					// false result means error 012.
					if (!this.CheckFileExtensionEx(this.sFileWhiteList, this.sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {
						// 설정에 의해 업로드가 제한된 파일 확장자입니다.
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
						return Base.getResponseString("error|012|" + ((bServerErrorMessageFlag) ? "Not allowed file extension" : ""), strResponseStringMode);
					}

					// 파일 이름 체크
					String strFileName = "";
					// Only the last path segment is tested against the word list, via the SMB or
					// local file name.
					if (bNtlmUse) {
						strFileName = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
					} else {
						strFileName = (new File(sNewfilelocation)).getName();
					}

					if (this.CheckBlackWord(sFileBlackWordList, strFileName)) {
						// 파일명에 허용하지 않는 문자열이 포함되어 있습니다.
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)There does not allow the string included in the file name - FileName : " + strFileName, event);
						return Base.getResponseString("error|018|" + ((bServerErrorMessageFlag) ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
					}

					// 업로드 가능 폴더 체크
					if (this.arrAllowUploadDirectoryPath != null) {
						// allowDirectoryPathCheck returns an empty string when the path is
						// allowed, and otherwise a reply that is already formatted and is passed
						// straight back.
						String strResult = this.allowDirectoryPathCheck(this.arrAllowUploadDirectoryPath, sNewfilelocation, false, this.bServerErrorMessageFlag, "U", false, this.strResponseStringMode);
						if (! strResult.equals("")) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
							return strResult;
						}
					}


					// 업로드 디렉토리가 없을 경우 생성 Start
					if (Long.parseLong(chunkNumber) <= 1) {
						String sNewFolderlocation = "";

						// 마지막 위치 찾기 / or \
						if (! (sNewfilelocation.indexOf("\\\\") == 0)) {
							sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
						} else {
							sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
						}

						if (bNtlmUse) {
							SmbFile fRealFilePath =  new SmbFile(sNewFolderlocation, ntlmAuth);

							if (! fRealFilePath.exists()) {
								fRealFilePath.mkdirs();
							}
						} else {
							File fRealFilePath = new File(sNewFolderlocation);
							if (! fRealFilePath.exists()) {
								fRealFilePath.mkdirs();
							}
						}

						// The result of mkdirs is not checked, so existence is tested again
						// afterwards; failing to create the directory gives error 006.
						if (bNtlmUse) {
							if (! (new SmbFile(sNewFolderlocation, ntlmAuth)).exists()) {
								// 서버의 디렉토리가 존재하지 않습니다.
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
								return Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);
							}
						} else {
							if (! (new File(sNewFolderlocation)).exists()) {
								// 서버의 디렉토리가 존재하지 않습니다.
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
								return Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);
							}
						}
					}
					// 업로드 디렉토리가 없을 경우 생성 End


					// File업로드 진행하기 Start
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeUploadRequest)request.getHeader('Dext5-Encoded') - " + request.getHeader("Dext5-Encoded"), event);
					// Any value of this header, even an empty one, marks the body as base64 text
					// that is decoded while it is read.
					if (request.getHeader("Dext5-Encoded") != null) {
						dext5Encoded = true;
					}

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeUploadRequest)sNewfilelocation : " + sNewfilelocation, event);

					// Only the first character of fileDataEncrypt counts. "1" and "2" both turn on
					// decryption and select how getKeyBytesEx derives the key; any other value
					// stores the bytes unchanged.
					String strFileDateEncrypt = (String) parameter.get("fileDataEncrypt");
					if (strFileDateEncrypt != null && strFileDateEncrypt.length() > 0) {
						strFileDateEncrypt = strFileDateEncrypt.substring(0, 1);
					}

					Cipher cipher = null;

					if (strFileDateEncrypt != null && (strFileDateEncrypt.equals("1") || strFileDateEncrypt.equals("2"))) {
						// Key and IV are derived from a fixed 11-character prefix of
						// sUploadServerVersion, so this throws (error 008) if that string is
						// shorter.
						String secret = sUploadServerVersion.substring(0, 11);

						// A new cipher is initialised for every request and finished with doFinal
						// below. Each chunk is therefore decrypted as a separate message, and the
						// client must encrypt each chunk on its own.
						cipher = Cipher.getInstance(cipherTransformation);

						byte[] bKeyBytes = getKeyBytesEx(secret, strFileDateEncrypt);
						byte[] bBlockBytes = getBlockBytesEx(secret);

						SecretKeySpec secretKeySpecy = new SecretKeySpec(bKeyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(bBlockBytes);

						cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
					}

					int bytesRead = 0;
					// cipherBuffer is sized by getOutputSize for a full read buffer, so one update
					// on at most iBufferSize bytes, and the final doFinal, fit in it.
					byte buffer[] = new byte[iBufferSize];

					// Encrypt 사용시 처리
					int iCipherBytes = 0;
					byte[] cipherBuffer = null;

					if (cipher != null) {
						cipherBuffer = new byte[cipher.getOutputSize(iBufferSize)];
					}
					// Counts bytes after base64 decoding but before decryption; it is only logged.
					long lMultipartReadLength = 0;

					// The SMB branch mirrors the local one below. Both open the target in append
					// mode, so each chunk is added to the end of what earlier chunks wrote.
					if (bNtlmUse) {
						SmbFileOutputStream fos = null;
						Base64InputStream b64in = null;
						BufferedInputStream	bin = null;
						BufferedOutputStream bout = null;

						try {
							fos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth), true);

							if (dext5Encoded) {
								// The chunk body is the uploaded FileItem stored under
								// "fiInputStream". A missing item throws NullPointerException,
								// which reaches the catch below and gives error 500.
								b64in = new Base64InputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
								bin = new BufferedInputStream(b64in);
							} else {
								bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
							}

							bout = new BufferedOutputStream(fos);

							while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {

								lMultipartReadLength += bytesRead;
		
			                    if (cipher == null) {
				                	bout.write(buffer, 0, bytesRead);
			                    } else {
									iCipherBytes = cipher.update(buffer, 0, bytesRead, cipherBuffer);
									bout.write(cipherBuffer, 0, iCipherBytes);
			                	}
							}

							// doFinal writes any block held back by the cipher; skipping it would
							// drop the tail of the chunk.
							if (cipher != null) {
	                			iCipherBytes = cipher.doFinal(cipherBuffer, 0);
								bout.write(cipherBuffer, 0, iCipherBytes);
			                }
							
				        } catch (Exception ex) {
	                		// A failure during streaming returns 500; the finally block still runs
	                		// first, so the streams are closed and the uploaded item is deleted.
	                		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : " + ex.toString(), event);
				        	return Base.getResponseString("error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""), strResponseStringMode);
				        } finally {
							// The buffered output is closed before the underlying stream so its
							// pending bytes are flushed to the file. The upload item's temporary
							// storage is removed whether the copy succeeded or not.
							if (bout != null) {
								bout.close();
							}

							if (bin != null) {
								bin.close();
							}

							if (b64in != null) {
								b64in.close();
							}

							if (((FileItem) parameter.get("fiInputStream")) != null) {
								((FileItem) parameter.get("fiInputStream")).delete();
							}

							if (fos != null) {
								fos.close();
							}
						}
					} else {
						FileOutputStream fos = null;
						Base64InputStream b64in = null;
						BufferedInputStream	bin = null;
						BufferedOutputStream bout = null;

						try {
							// Appends to the local target; the true flag keeps the bytes from
							// earlier chunks.
							fos = new FileOutputStream(sNewfilelocation, true);

							if (dext5Encoded) {
								b64in = new Base64InputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
								bin = new BufferedInputStream(b64in);
							} else {
								bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
							}

							bout = new BufferedOutputStream(fos);

							// Reads until end of stream, writing either the raw bytes or the
							// decrypted output of each update call.
							while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {

								lMultipartReadLength += bytesRead;
		
			                    if (cipher == null) {
				                	bout.write(buffer, 0, bytesRead);
			                    } else {
									iCipherBytes = cipher.update(buffer, 0, bytesRead, cipherBuffer);
									bout.write(cipherBuffer, 0, iCipherBytes);
			                	}
							}

							if (cipher != null) {
	                			iCipherBytes = cipher.doFinal(cipherBuffer, 0);
								bout.write(cipherBuffer, 0, iCipherBytes);
			                }
							
			        	} catch (Exception ex) {
	                		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : " + ex.toString(), event);
				        	return Base.getResponseString("error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""), strResponseStringMode);
				        } finally {
							if (bout != null) {
								bout.close();
							}

							if (bin != null) {
								bin.close();
			                }

							if (b64in != null) {
								b64in.close();
							}

							if (((FileItem) parameter.get("fiInputStream")) != null) {
								((FileItem) parameter.get("fiInputStream")).delete();
							}

							if (fos != null) {
								fos.close();
							}
						}
					}

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeUploadRequest)Multipart Read Length : " + lMultipartReadLength, event);

					// 최종 업로드가 되었는지 체크
					if (bNtlmUse) {
						if (! (new SmbFile(sNewfilelocation, ntlmAuth)).exists()) {
							// 업로드 된 파일을 확인할 수 없습니다.
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);

							return Base.getResponseString("error|030|" + ((bServerErrorMessageFlag) ? "Not found file on server" : ""), strResponseStringMode);
						}
		    		} else {
		    			if (! (new File(sNewfilelocation)).exists()) {
							// 업로드 된 파일을 확인할 수 없습니다.
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);

							return Base.getResponseString("error|030|" + ((bServerErrorMessageFlag) ? "Not found file on server" : ""), strResponseStringMode);
						}
					}
				}
			}

			// A custom error from either hook becomes the reply in place of the empty success
			// result.
			if (objCustomError != null) {
		    	sResultValue = "error|" + objCustomError.getErrorCode() + "|" + ((bServerErrorMessageFlag) ? objCustomError.getErrorMessage() : "");

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Custom Error : " + sResultValue, event);
				sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
			}
		} catch (Exception ex) {
			// Any exception not handled above, including a bad chunk number or a bad encryption
			// setup, ends up here as a generic error 008.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error occured on the server side - Error : " + ex.toString(), event);
			sResultValue = Base.getResponseString("error|008|" + ((bServerErrorMessageFlag) ? "Error occured on the server side" : ""), strResponseStringMode);
		}

		return sResultValue;
	}


	// Resume 업로드 파일 병합 요청
	private String ResumeEndRequest() throws Exception {
		// Finishes an upload: verifies the marker and the recorded file, removes the temp marker
		// and its folder, and derives the server path to report. It then runs the completion hooks
		// and returns "fileName::serverPath|name" with optional extras, or an error reply.
		String strGuid = (String) parameter.get("GUID");

		String strTempFolder	= getTempFileFolder(sTempPath, strGuid);
		String strTempFilePath	= strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;

		String sShareValue = "";

		// ShareValue
		if (this.bUseShareValue) {
			// The share value is read and then deleted before any check, so it is gone even if
			// this request fails below.
			sShareValue	= ShareValueInfoReadWrite("R", strGuid, "");
			ShareValueInfoReadWrite("D", strGuid, "");
		}

		// Both the temp marker and the recorded target file must exist; otherwise the reply is 033
		// or 006 respectively.
		if ((bNtlmUse && (! (new SmbFile(strTempFilePath, ntlmAuth)).exists())) ||
			(! bNtlmUse && (! (new File(strTempFilePath)).exists()))) {
				// 임시파일이 없습니다.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath, event);
				return Base.getResponseString("error|033|" + ((bServerErrorMessageFlag) ? "Not found temp file on server" : ""), strResponseStringMode);
		}
		
		String sNewfilelocation		= FileLocationInfoReadWrite("R", strGuid, "");
		String sResponsefilename	= "";

		if ((sNewfilelocation == null) || sNewfilelocation.equals("") ||
			(bNtlmUse && (! (new SmbFile(sNewfilelocation, ntlmAuth)).exists())) ||
			(! bNtlmUse && (! (new File(sNewfilelocation)).exists()))) {

			// 서버의 디렉토리가 존재하지 않습니다.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
			return Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);
		}


		if (bNtlmUse) {
			sResponsefilename = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
		} else {
			sResponsefilename = (new File(sNewfilelocation)).getName();
		}

		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)End Start", event);


		// The client-supplied fileName parameter is placed at the front of the success reply as
		// is, not the stored name.
		String sBaseFilename = (String) parameter.get("fileName");

		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)sNewfilelocation : " + sNewfilelocation, event);


		// 위 과정이 완료되면 임시 폴더 삭제
		if (bNtlmUse) {
			(new SmbFile(strTempFilePath, ntlmAuth)).delete();

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-ResumeEndRequest-TempDelete)Delete File - " + strTempFilePath, event);
			(new SmbFile(strTempFolder + sPathChar, ntlmAuth)).delete();

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-ResumeEndRequest-TempDelete)Delete File - " + strTempFolder, event);
		} else {
			(new File(strTempFilePath)).delete();

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-ResumeEndRequest-TempDelete)Delete File - " + strTempFilePath, event);
			(new File(strTempFolder)).delete();

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-ResumeEndRequest-TempDelete)Delete File - " + strTempFolder, event);
		}

		// When enabled, the merged file's modified time is set to now, provided the file is still
		// there.
		if (this.bChangeModifiedDataOfUploadFile) {
			if (bNtlmUse) {
				SmbFile newFile =  new SmbFile(sNewfilelocation, ntlmAuth);
				if (newFile.exists()) {
					newFile.setLastModified(System.currentTimeMillis());
				}
			} else {
				File newFile = new File(sNewfilelocation);
				if (newFile.exists()) {
					newFile.setLastModified(System.currentTimeMillis());
				}
			}
		}


		Dext5CustomError objCustomError = null;

		String sResponseFileServerPath = "";
		String sTempResponseText = "";

        // With this option on a backslash platform, the reported and hook-visible location uses
        // backslashes.
        if (bUseUploadOsPath) {
        	if (sPathChar.equals("\\")) {
        		sNewfilelocation = getBackslashReplace(sNewfilelocation);
        	}
        }

		// For a physical target, the reported server path is simply the full file location.
		if ((sPhysicalPath != null) && (! sPhysicalPath.equals(""))) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)PhysicalPath Upload", event);

			sResponseFileServerPath = sNewfilelocation;

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)responseFileServerPath : " + sResponseFileServerPath, event);
		} else {
			if ((sVirtualPath != null) && (! sVirtualPath.equals(""))) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)VirtualPath Upload", event);

				if (sVirtualPath.endsWith("/")) {
					sVirtualPath.substring(0, sVirtualPath.length());
				}

				String sRealVirtualPath = (request.getSession()).getServletContext().getRealPath(sVirtualPath);

				sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
				sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");

				sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)responseFileServerPath : " + sResponseFileServerPath, event);
				
				String make_contextpath = "";
		    	// A context path is prefixed after making sure it starts and ends with "/", and
		    	// the first character of the server path is dropped. For example, context "app"
		    	// and "/upload/a.txt" give "/app/upload/a.txt". sContextPath must not be null
		    	// here.
		    	if (! sContextPath.equals("")) {

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);
			    			
			    	if(sContextPath.indexOf("/") == 0) {
			    		make_contextpath = sContextPath;
					} else {
						make_contextpath = "/" + sContextPath;
					}

					if(sContextPath.lastIndexOf("/") != sContextPath.length()-1) {
						make_contextpath = make_contextpath + "/";
					}
					
					sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
		    	} else{
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
		    	}
			}
		}

		// UploadCompleteBeforeEvent 실행
		String responseCustomValue = "";
		String responseGroupId = "";

		// Both before-completion hooks run in order, the second seeing the first's output, and
		// each may change the location, server path and name. They may also set a custom value,
		// group id or custom error; a non-null error from the second replaces the first's.
		if (event != null) {

			try {
				ReferenceValues refValues = new ReferenceValues();

				refValues.setRequest(request);
				refValues.setResponse(response);
				refValues.setNewFileLocation(sNewfilelocation);
				refValues.setResponseFileServerPath(sResponseFileServerPath);
				refValues.setResponseFileName(sResponsefilename);
				refValues.setResponseGroupId((String) parameter.get("fileGroupID"));
				refValues.setFileIndex((String) parameter.get("fileIndex"));
				refValues.setShareValue(sShareValue);

				event.UploadCompleteBeforeEventExec(refValues);

				sNewfilelocation		= refValues.getNewFileLocation();
				sResponseFileServerPath	= refValues.getResponseFileServerPath();
				sResponsefilename		= refValues.getResponseFileName();
				objCustomError			= refValues.getCustomError();
				responseCustomValue		= refValues.getResponseCustomValue();
				responseGroupId			= refValues.getResponseGroupId();

			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)UploadCompleteBeforeEvent Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + ((bServerErrorMessageFlag) ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}

			try {
				UploadEventEntity parameterEntity = new UploadEventEntity();

				parameterEntity.setRequest(request);
				parameterEntity.setResponse(response);
				parameterEntity.setNewFileLocation(sNewfilelocation);
				parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
				parameterEntity.setResponseFileName(sResponsefilename);
				parameterEntity.setResponseCustomValue(responseCustomValue);
				parameterEntity.setResponseGroupId((String) parameter.get("fileGroupID"));
				parameterEntity.setFileIndex((String) parameter.get("fileIndex"));
				parameterEntity.setShareValue(sShareValue);

				event.UploadCompleteBeforeEventExExec(parameterEntity);

				sNewfilelocation		= parameterEntity.getNewFileLocation();
				sResponseFileServerPath	= parameterEntity.getResponseFileServerPath();
				sResponsefilename		= parameterEntity.getResponseFileName();
				objCustomError			= parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
				responseCustomValue		= parameterEntity.getResponseCustomValue();
				responseGroupId			= parameterEntity.getResponseGroupId();

			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)UploadCompleteBeforeExEvent Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + ((bServerErrorMessageFlag) ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}
		}

		// The custom value is added after "|" and the group id after a backspace. Either is
		// dropped entirely if empty or if it contains ":", "|" or a backspace, since those
		// characters delimit the reply fields.
		String addResponseValue = "";

		if ((responseCustomValue != null) && (! responseCustomValue.equals("")) && (responseCustomValue.indexOf(":") == -1) && (responseCustomValue.indexOf("::") == -1) && (responseCustomValue.indexOf("|") == -1) && (responseCustomValue.indexOf("\b") == -1)) {
			addResponseValue += "|" + responseCustomValue;
		}

		if ((responseGroupId != null) && (! responseGroupId.equals("")) && (responseGroupId.indexOf(":") == -1) && (responseGroupId.indexOf("::") == -1) && (responseGroupId.indexOf("|") == -1) && (responseGroupId.indexOf("\b") == -1)) {
			addResponseValue += "\b" + responseGroupId;
		}

		// Success reply shape: baseName + "::" + serverPath + "|" + name + extras. For example,
		// "a.txt::/upload/a.txt|a.txt|v1\bg7".
		sTempResponseText += sBaseFilename;
		sTempResponseText += "::" + sResponseFileServerPath + "|" + sResponsefilename + addResponseValue;

		sTempResponseText = getResponseString(sTempResponseText, strResponseStringMode);

		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-ResumeEndRequest)File merge OK", event);

		// A custom error from the hooks replaces the success text. The merged file and the deleted
		// temp data stay as they are.
		if (objCustomError != null) {
			sTempResponseText = "error|" + objCustomError.getErrorCode() + "|" + ((bServerErrorMessageFlag) ? objCustomError.getErrorMessage() : "");

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)Custom Error : " + sTempResponseText, event);
			sTempResponseText = Base.getResponseString(sTempResponseText, strResponseStringMode);
		}

		// Completion hooks run only when no custom error was set. They receive the values as
		// changed by the before-completion hooks, and an exception in either one turns the reply
		// into error 100.
		if ((event != null) && (objCustomError == null)) {

			// UploadCompleteEvent 실행
			try {
				event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);

			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)UploadCompleteEvent Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + ((bServerErrorMessageFlag) ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}

			try {
				UploadEventEntity parameterEntity = new UploadEventEntity();

				parameterEntity.setRequest(request);
				parameterEntity.setResponse(response);
				parameterEntity.setNewFileLocation(sNewfilelocation);
				parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
				parameterEntity.setResponseFileName(sResponsefilename);
				parameterEntity.setShareValue(sShareValue);

				event.UploadCompleteEventExExec(parameterEntity);

			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeEndRequest)UploadCompleteEventEx Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + ((bServerErrorMessageFlag) ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}
		}

		return sTempResponseText;
	}


	// 유효성 체크를 위해 업로드된 partial file의 길이를 요청
	private String PartialSize() throws Exception {
		// Reports the current byte length of the recorded target for this GUID, so the client can
		// check how much of the upload the server holds. When the record or the file is missing,
		// it removes the temp marker and folder and reports error 006 instead.
		String sResultValue = "";

		boolean cd = false;

		// crossDomain must be exactly "1" to switch getResultMessage into its cross-domain form.
		if (((String) parameter.get("crossDomain")) != null && ((String) parameter.get("crossDomain")).equals("1")) {
			cd = true;
		}

		String strGuid = (String) parameter.get("GUID");

		String sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");

		if ((sNewfilelocation == null) || sNewfilelocation.equals("") ||
			(bNtlmUse && (! (new SmbFile(sNewfilelocation, ntlmAuth)).exists())) ||
			(! bNtlmUse && (! (new File(sNewfilelocation)).exists()))) {

			// A missing or unreadable target is treated as an abandoned upload, so its temp marker
			// and folder are removed before replying.
			String strTempFolder	= getTempFileFolder(sTempPath, strGuid);
			String strTempFilePath	= strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;

			if (bNtlmUse) {
				(new SmbFile(strTempFilePath, ntlmAuth)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialSize-TempDelete)Delete File - " + strTempFilePath, event);
				(new SmbFile(strTempFolder + sPathChar, ntlmAuth)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialSize-TempDelete)Delete File - " + strTempFolder, event);
			} else {
				(new File(strTempFilePath)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialSize-TempDelete)Delete File - " + strTempFilePath, event);
				(new File(strTempFolder)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialSize-TempDelete)Delete File - " + strTempFolder, event);
			}

			// 서버의 디렉토리가 존재하지 않습니다.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-ResumeUploadRequest)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
			sResultValue = Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);
		}

		// The size is returned only when no error was set above; the number is the file length in
		// decimal, e.g. "1048576".
		if (sResultValue.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-PartialSize)Start", event);

			if (bNtlmUse) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,"INFO","(CMD-PartialSize)File Size : " + Long.toString((new SmbFile(sNewfilelocation, ntlmAuth)).length()), event);
				sResultValue = Base.getResponseString(Long.toString((new SmbFile(sNewfilelocation, ntlmAuth)).length()), strResponseStringMode);

			} else {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,"INFO","(CMD-PartialSize)File Size : " + Long.toString((new File(sNewfilelocation)).length()), event);
				sResultValue = Base.getResponseString(Long.toString((new File(sNewfilelocation)).length()), strResponseStringMode);
			}
		}

		// Both the size and the error reply are wrapped by getResultMessage with the "[SKIP]"
		// prefix and the cross-domain flag.
		return getResultMessage("[SKIP]" + sResultValue, cd);
	}


	// 업로드된 partial file을 삭제
	private String PartialDeleteFile() throws Exception {
		// Removes a partial upload: the temp marker, its folder and, when it still exists, the
		// recorded target file.
		String sResultValue = "";

		boolean cd = false;

		// Same cross-domain flag handling as PartialSize.
		if (((String) parameter.get("crossDomain")) != null && ((String) parameter.get("crossDomain")).equals("1")) {
			cd = true;
		}

		String strGuid = (String) parameter.get("GUID");


		// The recorded target is read before anything is deleted, because it decides which branch
		// runs.
		String sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");

		String strTempFolder	= getTempFileFolder(sTempPath, strGuid);
		String strTempFilePath	= strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;

		// Without a recorded, existing target only the temp data is removed. The 006 reply is
		// returned directly, without getResultMessage.
		if ((sNewfilelocation == null) || sNewfilelocation.equals("") ||
			(bNtlmUse && (! (new SmbFile(sNewfilelocation, ntlmAuth)).exists())) ||
			(! bNtlmUse && (! (new File(sNewfilelocation)).exists()))) {

			if (bNtlmUse) {
				(new SmbFile(strTempFilePath, ntlmAuth)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFilePath, event);
				(new SmbFile(strTempFolder + sPathChar, ntlmAuth)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFolder, event);
			} else {
				(new File(strTempFilePath)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFilePath, event);
				(new File(strTempFolder)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFolder, event);
			}

			// 서버의 디렉토리가 존재하지 않습니다.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-PartialDeleteFile)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
			return Base.getResponseString("error|006|" + ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), strResponseStringMode);

		} else {

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-PartialDeleteFile)Start", event);

			// The marker is deleted before its folder so the folder is empty when its own delete
			// runs.
			if (bNtlmUse) {
				(new SmbFile(strTempFilePath, ntlmAuth)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFilePath, event);
				(new SmbFile(strTempFolder + sPathChar, ntlmAuth)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFolder, event);
			} else {
				(new File(strTempFilePath)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFilePath, event);
				(new File(strTempFolder)).delete();

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-PartialDeleteFile-TempDelete)Delete File - " + strTempFolder, event);
			}

			// The recorded target is deleted last, after a fresh existence check.
			if (bNtlmUse) {
				if ((new SmbFile(sNewfilelocation, ntlmAuth)).exists()) {
					(new SmbFile(sNewfilelocation, ntlmAuth)).delete();

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-PartialDeleteFile)Delete File - " + sNewfilelocation, event);
				}
			} else {
				if ((new File(sNewfilelocation)).exists()) {
					(new File(sNewfilelocation)).delete();

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-ResumeUpload-PartialDeleteFile)Delete File - " + sNewfilelocation, event);
				}
			}

			// On success the value is empty, so the reply carries only the "[SKIP]" prefix through
			// getResultMessage.
			return getResultMessage("[SKIP]" + sResultValue, cd);
		}
	}
}

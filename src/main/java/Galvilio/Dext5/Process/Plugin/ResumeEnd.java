/*
 * Completes a resumed upload identified by the RESUMEGUID request parameter, using state kept
 * under that guid by the shared base: an optional share value, a temp file and a recorded final
 * file location. ResumeEnd is built once with the request and its settings, and Run does the whole
 * job in a fixed order: validate the guid, check the temp file and the final location exist,
 * remove the temp file and its folder, then work out the path reported to the client. Run then
 * lets the optional event object rewrite the result or raise a custom error. It returns an "[OK]"
 * or "[FAIL]" response, or an unprefixed error string.
 */
package Galvilio.Dext5.Process.Plugin;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;

public class ResumeEnd extends Base {
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	private String[] sFileBlackWordList = null;
	private String sPhysicalPath = "";
	private String sVirtualPath = "";
	private String sContextPath = "";
	private boolean bStartPhysicalPathSlashAllowed = false;
	private String sAllowExtensionSpecialSymbol = "";
	private boolean bChangeModifiedDataOfUploadFile = false;

	/**
	 * When true, Run reads the share value stored under the guid, deletes it, and hands it to
	 * every event hook; otherwise the hooks receive an empty string.
	 */
	private boolean bUseShareValue = false;
	/**
	 * Only takes effect when the base path separator is a backslash; the final location is then
	 * passed through getBackslashReplace before the response path is built.
	 */
	private boolean bUseUploadOsPath = false;

	public ResumeEnd(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList, String sPhysicalPath, String sVirtualPath, String sContextPath, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, boolean bStartPhysicalPathSlashAllowed, String sAllowExtensionSpecialSymbol, String pResponseStringMode, boolean bServerErrorMessageFlag, boolean bChangeModifiedDataOfUploadFile, boolean bUseShareValue, boolean bUseUploadOsPath) {
		// No third value is passed to the base constructor; NTLM settings go to the base, which
		// supplies the ntlmAuth used for every SmbFile below.
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		// A non-empty sPhysicalPath takes precedence over sVirtualPath when Run chooses how to
		// build the response path.
		this.sPhysicalPath = sPhysicalPath;
		this.sVirtualPath = sVirtualPath;
		this.sContextPath = sContextPath;
		this.bStartPhysicalPathSlashAllowed = bStartPhysicalPathSlashAllowed;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		this.bChangeModifiedDataOfUploadFile = bChangeModifiedDataOfUploadFile;

		this.bUseShareValue = bUseShareValue;
		this.bUseUploadOsPath = bUseUploadOsPath;
	}

	public String Run() throws Exception {
		String sResponsefilename = "";
		String sNewfilelocation = "";

		String sGuid = (String) parameter.get("RESUMEGUID");

		// A null guid skips this check. Any guid containing a slash, a backslash, ".." or a NUL
		// character is rejected before it is joined into a temp path. The rejection uses the same
		// 033 "temp file" error as a missing temp file.
		if (sGuid != null && (sGuid.indexOf("/") != -1 || sGuid.indexOf("\\") != -1 || sGuid.indexOf("..") != -1 || sGuid.indexOf('\0') != -1)) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Error : Invalid resume guid - sGuid : " + sGuid, event);
			return Base.getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""), strResponseStringMode);
		}

		// Temp folder
		String strTempFolder = getTempFileFolder(sTempPath, sGuid);

		// Temp file path
		String strTempFilePath = strTempFolder + sPathChar + sGuid + m_strHSTempSuffix;

		// Read and delete the share value
		String sShareValue = "";
		// The share value is deleted as soon as it is read, before any existence check. A request
		// that later fails with 033 or 006 has therefore already consumed it.
		if (bUseShareValue) {
			sShareValue = ShareValueInfoReadWrite("R", sGuid, "");
			ShareValueInfoReadWrite("D", sGuid, "");
		}

		// Each file check in Run has two branches: SMB access through jcifs with the base NTLM
		// credentials when bNtlmUse is set, and java.io.File otherwise. Both branches must stay in
		// step.
		if (bNtlmUse) {
			SmbFile tFiles = new SmbFile(strTempFilePath, ntlmAuth);
			if (!tFiles.exists()) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath, event);
				return Base.getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""), strResponseStringMode);
			}
		} else {
			File tFiles = new File(strTempFilePath);
			if (!tFiles.exists()) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath, event);
				return Base.getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""), strResponseStringMode);
			}
		}

		// The final location was recorded under the same guid by an earlier step. A null or empty
		// value gives error 006 before any file is touched.
		sNewfilelocation = FileLocationInfoReadWrite("R", sGuid, "");
		if (sNewfilelocation == null || sNewfilelocation.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
			return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
		}

		if (bNtlmUse) {
			SmbFile tFiles;
			tFiles = new SmbFile(sNewfilelocation, ntlmAuth);
			if (!tFiles.exists()) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
				return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
			}
		} else {
			File tFiles = new File(sNewfilelocation);
			if (!tFiles.exists()) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
				return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
			}
		}

		// The file name sent back is the last component of the final location, e.g. "a.txt" for
		// ".../upload/a.txt", unless a before-event hook replaces it.
		if (bNtlmUse) {
			sResponsefilename = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
		} else {
			File tFiles = new File(sNewfilelocation);
			sResponsefilename = tFiles.getName();
		}

		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)End Start", event);
		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)sNewfilelocation : " + sNewfilelocation, event);

		// Delete the temp file and its folder
		if (bNtlmUse) {
			// The temp file is removed before its folder because a directory delete only succeeds
			// once the folder is empty. On the SMB branch the folder URL gets a trailing
			// separator, as jcifs expects for directories.
			SmbFile tFiles = new SmbFile(strTempFilePath, ntlmAuth);
			tFiles.delete();
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-ResumeEnd-TempDelete)Delete File - " + strTempFilePath, event);

			tFiles = new SmbFile(strTempFolder + sPathChar, ntlmAuth);
			tFiles.delete();
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-ResumeEnd-TempDelete)Delete File - " + strTempFolder, event);
		} else {
			// java.io.File.delete reports failure only through its boolean result, which is
			// ignored here, so a leftover temp file or folder does not stop the upload from
			// completing.
			File tFiles1 = new File(strTempFilePath);
			tFiles1.delete();
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-ResumeEnd-TempDelete)Delete File - " + strTempFilePath, event);

			File tFiles2 = new File(strTempFolder);
			tFiles2.delete();
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-ResumeEnd-TempDelete)Delete File - " + strTempFolder, event);
		}

		// Stamps the uploaded file with the current time as its last-modified date. This is
		// skipped silently if the file no longer exists.
		if (bChangeModifiedDataOfUploadFile) {
			if (bNtlmUse) {
				SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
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
		String strResult = "";
		String sResponseFileServerPath = "";
		String sTempResponseText = "";

		// This runs after the file operations, so only the reported path and the values given to
		// the hooks see the rewritten location.
		if (bUseUploadOsPath && sPathChar.equals("\\")) { // Windows paths: replace backslashes
			sNewfilelocation = getBackslashReplace(sNewfilelocation);
		}

		// In physical-path mode the client is sent the full server location unchanged.
		if (sPhysicalPath != null && !sPhysicalPath.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)PhysicalPath Upload", event);

			sResponseFileServerPath = sNewfilelocation;

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)responseFileServerPath : " + sResponseFileServerPath, event);
		} else if (sVirtualPath != null && !sVirtualPath.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)VirtualPath Upload", event);

			if (sVirtualPath.endsWith("/")) {
				String tTmp = sVirtualPath.substring(0, sVirtualPath.length());
				sVirtualPath = tTmp;
			}

			String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);

			sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
			sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
			// String.replace removes every occurrence of the real directory text, not only a
			// leading one.
			sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)responseFileServerPath : " + sResponseFileServerPath, event);

			// Prefix the context path
			String sMakeContextpath = "";
			// The context path is normalised to start and end with "/", and the response path's
			// first character is then dropped so the slashes do not double. Example: "app" becomes
			// "/app/", and "/upload/a.txt" becomes "/app/upload/a.txt".
			if (!sContextPath.equals("")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);

				if (sContextPath.indexOf("/") == 0) {
					sMakeContextpath = sContextPath;
				} else {
					sMakeContextpath = "/" + sContextPath;
				}

				if (sContextPath.lastIndexOf("/") != sContextPath.length() - 1) {
					sMakeContextpath = sMakeContextpath + "/";
				}

				sResponseFileServerPath = sMakeContextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
			} else {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)responseFileServerPath(Context Path-N-After) : " + sResponseFileServerPath, event);
			}
		}

		String responseCustomValue = "";
		String responseGroupId = "";

		// Two before-completion hooks run in turn, and the second receives whatever the first
		// wrote back. An exception from either returns error 100 with no "[FAIL]" prefix, after
		// the temp file is already gone.
		if (event != null) {
			try {
				ReferenceValues refValues = new ReferenceValues();
				refValues.setRequest(request);
				refValues.setResponse(response);
				refValues.setNewFileLocation(sNewfilelocation);
				refValues.setResponseFileServerPath(sResponseFileServerPath);
				refValues.setResponseFileName(sResponsefilename);
				// The group id comes from the fileGroupID request parameter; a hook may replace it
				// through getResponseGroupId.
				refValues.setResponseGroupId((String) parameter.get("fileGroupID"));
				refValues.setFileIndex((String) parameter.get("fileIndex"));
				refValues.setShareValue(sShareValue);

				event.UploadCompleteBeforeEventExec(refValues);

				sNewfilelocation = refValues.getNewFileLocation();
				sResponseFileServerPath = refValues.getResponseFileServerPath();
				sResponsefilename = refValues.getResponseFileName();
				objCustomError = refValues.getCustomError();

				responseCustomValue = refValues.getResponseCustomValue();
				responseGroupId = refValues.getResponseGroupId();
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)UploadCompleteBeforeEvent Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}

			try {
				UploadEventEntity parameterEntity = new UploadEventEntity();
				parameterEntity.setRequest(request);
				parameterEntity.setResponse(response);
				parameterEntity.setNewFileLocation(sNewfilelocation);
				parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
				parameterEntity.setResponseFileName(sResponsefilename);
				parameterEntity.setResponseCustomValue(responseCustomValue);
				// The group id is taken from the request parameter again here, not from the first
				// hook's result. The custom value, by contrast, is carried over from the first
				// hook.
				parameterEntity.setResponseGroupId((String) parameter.get("fileGroupID"));
				parameterEntity.setFileIndex((String) parameter.get("fileIndex"));
				parameterEntity.setShareValue(sShareValue);

				event.UploadCompleteBeforeEventExExec(parameterEntity);

				sNewfilelocation = parameterEntity.getNewFileLocation();
				sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
				sResponsefilename = parameterEntity.getResponseFileName();
				// A custom error from the second hook replaces one set by the first; a null from
				// the second keeps the first hook's error.
				objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;

				responseCustomValue = parameterEntity.getResponseCustomValue();
				responseGroupId = parameterEntity.getResponseGroupId();
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)UploadCompleteBeforeExEvent Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}
		}

		// CustomValue (followed by the group ID after \b)
		if (responseCustomValue != null && !responseCustomValue.equals("")) {
			// "*", "|" and "\b" are the separators of the success response, so a custom value
			// containing any of them is dropped rather than appended.
			if (responseCustomValue.indexOf("*") == -1 && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1) {
				strResult += "|" + responseCustomValue;
			}
		}

		// GroupID
		if (responseGroupId != null && !responseGroupId.equals("")) {
			// The group id follows a backspace character and is filtered the same way; it is
			// appended even when no custom value was added.
			if (responseGroupId.indexOf("*") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1) {
				strResult += "\b" + responseGroupId;
			}
		}

		// The success body is path*name, then optional "|custom" and "\bgroup". Example:
		// "/upload/a.txt*a.txt|v1\bg1", wrapped by getResponseString and prefixed with "[OK]".
		sTempResponseText = "[OK]" + Base.getResponseString(sResponseFileServerPath + "*" + sResponsefilename + strResult, strResponseStringMode);

		// A custom error from either hook replaces the success text entirely. The error message is
		// included only when bServerErrorMessageFlag is set, e.g. "error|501|" when it is off.
		if (objCustomError != null) {
			sTempResponseText = "error" + "|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)Custom Error : " + sTempResponseText, event);
			sTempResponseText = "[FAIL]" + Base.getResponseString(sTempResponseText, strResponseStringMode);
		}

		// Only the "[FAIL]" prefix is tested here, so any response not built from a custom error
		// is logged as a successful upload.
		if (!sTempResponseText.substring(0, 6).equals("[FAIL]")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPLResumeEnd-ResumeUp:Y)File upload OK", event);
		}

		// The completion hooks run only when there is an event and no custom error, after the
		// response text is built. A failure here still turns the whole result into error 100.
		if (event != null && objCustomError == null) {
			try {
				event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)UploadCompleteEvent Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}

			try {
				// Unlike the before-hook entity, this one carries no custom value, group id or
				// file index. Anything the hook writes into it is not read back.
				UploadEventEntity parameterEntity = new UploadEventEntity();
				parameterEntity.setRequest(request);
				parameterEntity.setResponse(response);
				parameterEntity.setNewFileLocation(sNewfilelocation);
				parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
				parameterEntity.setResponseFileName(sResponsefilename);
				parameterEntity.setShareValue(sShareValue);

				event.UploadCompleteEventExExec(parameterEntity);
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPLResumeEnd-ResumeUp:Y)UploadCompleteEventEx Exception : " + ex.toString(), event);
				return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
			}
		}

		// Carries "[OK]" or "[FAIL]"; the early error returns above have neither prefix.
		return sTempResponseText;
	}

}

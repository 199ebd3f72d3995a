package Galvilio.Dext5.Process.Plugin;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import java.io.File;

import jcifs.smb.SmbFile;

/***
 * [Filename] Upload.java
 ***/
public class Upload extends Base {

	// #region [Variable Declaration]
	private String sPhysicalPath = ""; // Physical - REPLACE : server_path
	private String sVirtualPath = ""; // Virtual - REPLACE : server_path
	private String sContextPath = ""; // Context Path Use
	private boolean bChangeModifiedDataOfUploadFile = false; // When the upload is complete, set the current time for the date the file was modified
	private boolean bUseShareValue = false; // Use of Event Share-Value Information
	private boolean bUseUploadOsPath = false; // Response File Path java File separator (use upload /os/path)
	// #endregion [Variable Declaration]

	/** End of upload: removes the temporary file and builds the response text */
	private String HS_Fininshed() throws Exception {
		String strGuid = (String) parameter.get("GUID");
		if (strGuid != null && (strGuid.indexOf('/') != -1 || strGuid.indexOf('\\') != -1
				|| strGuid.indexOf("..") != -1 || strGuid.indexOf('\0') != -1)) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : Invalid GUID - " + strGuid, event);
			return getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""),
					strResponseStringMode);
		}
		String strTempFolderPath = getTempFileFolder(sTempPath, strGuid); 
		String strTempFilePath = strTempFolderPath + sPathChar + strGuid + m_strHSTempSuffix; // File Location before upload completion

		String sShareValue = "";
		if (bUseShareValue) {
			sShareValue = ShareValueInfoReadWrite("R", strGuid, ""); // The appropriate file share value information is read.
			ShareValueInfoReadWrite("D", strGuid, ""); // delete.
		}

		if ((bNtlmUse && !new SmbFile(strTempFilePath, ntlmAuth).exists())
				|| (!bNtlmUse && !new File(strTempFilePath).exists())) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath,
					event);
			return getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""),
					strResponseStringMode);
		}

		String sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
		if (sNewfilelocation == null || sNewfilelocation.equals("")
				|| (bNtlmUse && !new SmbFile(sNewfilelocation, ntlmAuth).exists())
				|| (!bNtlmUse && !new File(sNewfilelocation).exists())) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : Not found the file - Newfilelocation : " + sNewfilelocation, event);
			return "[FAIL]" + getResponseString("error|777|" + (bServerErrorMessageFlag ? "Not found the file" : ""),
					strResponseStringMode);
		}

		String sResponsefilename = "";
		if (bNtlmUse)
			sResponsefilename = new SmbFile(sNewfilelocation, ntlmAuth).getName();
		else
			sResponsefilename = (new File(sNewfilelocation)).getName();

		try {
			if (bNtlmUse) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFilePath Exist - " + new SmbFile(strTempFolderPath, ntlmAuth).exists(),
						event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFolderPath Exist - " + new SmbFile(strTempFilePath, ntlmAuth).exists(),
						event);

				// At the end, delete the remaining files.
				new SmbFile(strTempFilePath, ntlmAuth).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFilePath, event);
				new SmbFile(strTempFolderPath, ntlmAuth).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFolderPath, event);

			} else {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFilePath Exist - " + new File(strTempFolderPath).exists(), event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFolderPath Exist - " + new File(strTempFilePath).exists(), event);

				// At the end, delete the remaining files.
				boolean bTempFilePathDelFlag = new File(strTempFilePath).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFilePath, event);

				boolean bTempFolderPathDelFlag = new File(strTempFolderPath).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFolderPath, event);

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFilePath Delete - " + bTempFilePathDelFlag, event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFolderPath Delete - " + bTempFolderPathDelFlag, event);
			}
		} catch (Exception ex) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : HS upload finish error. - " + ex.toString(), event);
			return "[FAIL]" + getResponseString("error|777|" + (bServerErrorMessageFlag ? "HS upload finish error." : ""),
					strResponseStringMode);
		}

		if ((bNtlmUse && new SmbFile(strTempFilePath, ntlmAuth).exists())
				|| (!bNtlmUse && new File(strTempFilePath).exists())) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : HS upload finish error. - strTempFilePath : " + strTempFilePath, event);
			return "[FAIL]" + getResponseString("error|777|" + (bServerErrorMessageFlag ? "HS upload finish error." : ""),
					strResponseStringMode);
		}

		// Set File Last Modified Date
		if (bChangeModifiedDataOfUploadFile) {
			if (bNtlmUse) {
				SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
				if (newFile.exists())
					newFile.setLastModified(System.currentTimeMillis());
			} else {
				File newFile = new File(sNewfilelocation);
				if (newFile.exists())
					newFile.setLastModified(System.currentTimeMillis());
			}
		}

		// #region File Server Path Setting
		Dext5CustomError objCustomError = null;
		String sResponseFileServerPath = "";
		String sTempResponseText = "";

		if (bUseUploadOsPath && sPathChar.equals("\\"))
			sNewfilelocation = getBackslashReplace(sNewfilelocation); // C:/data/... --> C:\data\..

		if (sPhysicalPath != null && !sPhysicalPath.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_Fininshed)PhysicalPath Upload",
					event);

			// OS Path Setting
			sResponseFileServerPath = sNewfilelocation;
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-HS_Fininshed)sResponseFileServerPath : " + sResponseFileServerPath, event);

		} else if (sVirtualPath != null && !sVirtualPath.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_Fininshed)VirtualPath Upload",
					event);

			// Applying Paths
			if (sVirtualPath.endsWith("/")) {
				sVirtualPath = sVirtualPath.substring(0, sVirtualPath.length());
			}

			String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);

			sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/"); // Win -> Web Path
			sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
			sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-HS_Fininshed)sResponseFileServerPath : " + sResponseFileServerPath, event);

			String make_contextpath = "";
			// Context Path
			if (!sContextPath.equals("")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)sResponseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath,
						event);
				if (sContextPath.indexOf("/") == 0) {// 맨앞에 / 이면
					make_contextpath = sContextPath;
				} else {
					make_contextpath = "/" + sContextPath;
				}

				if (sContextPath.lastIndexOf("/") != sContextPath.length() - 1) { // 마지막에 / 값이 아니면
					make_contextpath = make_contextpath + "/";
				}
				sResponseFileServerPath = make_contextpath
						+ sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)sResponseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath,
						event);
			} else {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)sResponseFileServerPath(Context Path-N) : " + sResponseFileServerPath,
						event);
			}
		}
		// #endregion

		// #region UploadCompleteBeforeEvent
		String responseCustomValue = "";
		String responseGroupId = "";
		if (event != null) {
			try {
		        ReferenceValues refValues = new ReferenceValues();

		        refValues.setRequest(request);
		        refValues.setResponse(response);
		        refValues.setNewFileLocation(sNewfilelocation);
		        refValues.setResponseFileServerPath(sResponseFileServerPath);
		        refValues.setResponseFileName(sResponsefilename);
		        refValues.setResponseGroupId((String)parameter.get("fileGroupID"));
		        refValues.setFileIndex((String)parameter.get("fileIndex"));
		        refValues.setShareValue(sShareValue);

		        event.UploadCompleteBeforeEventExec(refValues);
		        
		        sNewfilelocation = refValues.getNewFileLocation();
			    sResponseFileServerPath = refValues.getResponseFileServerPath();
			    sResponsefilename = refValues.getResponseFileName();
			    objCustomError = refValues.getCustomError();
			    responseCustomValue = refValues.getResponseCustomValue();
			    responseGroupId = refValues.getResponseGroupId();
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteBeforeEvent Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
			}
			
			try {
		        UploadEventEntity parameterEntity = new UploadEventEntity();

		        parameterEntity.setRequest(request);
		        parameterEntity.setResponse(response);
		        parameterEntity.setNewFileLocation(sNewfilelocation);
		        parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
		        parameterEntity.setResponseFileName(sResponsefilename);
		        parameterEntity.setResponseCustomValue(responseCustomValue);
		        parameterEntity.setResponseGroupId((String)parameter.get("fileGroupID"));
		        parameterEntity.setFileIndex((String)parameter.get("fileIndex"));
		        parameterEntity.setShareValue(sShareValue);
		        
		        event.UploadCompleteBeforeEventExExec(parameterEntity);
		        
		        sNewfilelocation = parameterEntity.getNewFileLocation();
		        sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
		        sResponsefilename = parameterEntity.getResponseFileName();
		        objCustomError = parameterEntity.getCustomError();
		        responseCustomValue = parameterEntity.getResponseCustomValue();
		        responseGroupId = parameterEntity.getResponseGroupId();
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteBeforeExEvent Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
			}
		}
		
		String addResponseValue = "";
		if (responseCustomValue != null && !responseCustomValue.equals("") && responseCustomValue.indexOf("*") == -1 && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1) {
			addResponseValue += "|"+responseCustomValue;
		}
		if (responseGroupId != null && !responseGroupId.equals("") && responseGroupId.indexOf("*") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1) {
			addResponseValue += "\b"+responseGroupId;
		}

		sTempResponseText = getResponseString(sResponseFileServerPath + "*" + sResponsefilename+addResponseValue, strResponseStringMode); // OK - Return response text
		if (objCustomError != null) {
			sTempResponseText = "error|" + objCustomError.getErrorCode() + "|"
					+ (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Custom Error : " + sTempResponseText, event);
			sTempResponseText = "[FAIL]" + getResponseString(sTempResponseText, strResponseStringMode);
		}

		if (!sTempResponseText.substring(0, 6).equals("[FAIL]")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_Fininshed)File upload OK", event);
		}
		// #endregion UploadCompleteBeforeEvent

		// #region UploadCompleteEvent
		if (event != null && objCustomError == null) {
			try {
				event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath,
						sResponsefilename);
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteEvent Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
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
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteEventEx Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
			}
		}
		// #endregion

		return sTempResponseText;
	}
}

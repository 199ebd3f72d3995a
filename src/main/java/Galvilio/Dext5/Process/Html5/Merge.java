/*
 * Combines the pieces of an HTML5 sliced upload into one destination file and builds the string
 * sent back to the client. Run picks one of two modes with bHtml5SliceAppend. In chunk mode it
 * checks that every numbered chunk file exists in the per-GUID temp folder, resolves the
 * destination from the physical or virtual path template, applies the event hooks and path checks,
 * writes the chunks in order into the destination, and then deletes the temp folder. In append
 * mode the file is already in place, so its destination is read back by GUID and only the temp
 * file is removed. Both modes then optionally verify an HMAC-SHA256 of the result, shape the
 * returned path, run the completion events, and return "baseName::serverPath|displayName" or
 * "error|code|message". Every filesystem step has a jcifs SMB branch using ntlmAuth when bNtlmUse
 * is set.
 */
package Galvilio.Dext5.Process.Html5;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class Merge extends Base {

	/**
	 * Server directory template for the upload. It may hold parameter placeholders that Run
	 * substitutes. When it is non-empty it also makes the response carry the server path rather
	 * than a web path.
	 */
	private String sPhysicalPath = "";
	/**
	 * Web path template, consulted only when sPhysicalPath is empty. The response path is rebuilt
	 * from it through the servlet context's real path.
	 */
	private String sVirtualPath = "";
	/**
	 * Prefix applied to virtual-path responses. An empty string leaves the response path
	 * unchanged.
	 */
	private String sContextPath = "";
	/**
	 * Words that are checked with CheckBlackWord against the destination file name only, never
	 * against its directories.
	 */
	private String[] sFileBlackWordList = null;
	private boolean bStartPhysicalPathSlashAllowed = false;
	/**
	 * Selects the mode. false means separate numbered chunk files are merged here; true means the
	 * upload was already appended into one file and only needs finishing.
	 */
	private boolean bHtml5SliceAppend = false;
	/**
	 * Directories uploads are restricted to; null disables the check entirely.
	 */
	private String[] arrAllowUploadDirectoryPath = null;
	private boolean bChangeModifiedDataOfUploadFile = false;
	/**
	 * When set in append mode, the share value stored under the GUID is read and then deleted, so
	 * it can be consumed only once.
	 */
	private boolean bUseShareValue = false;
	/**
	 * When set on a backslash-separator server, the returned path is converted with
	 * getBackslashReplace.
	 */
	private boolean bUseUploadOsPath = false;
	
	/**
	 * 생성자
	 */
	public Merge(HttpServletRequest request, HttpServletResponse response, HashMap parameter, 
			UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel,
			String sPhysicalPath, String sVirtualPath, String sContextPath, 
			boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword,	
			boolean bStartPhysicalPathSlashAllowed, boolean bHtml5SliceAppend,
			String pResponseStringMode, boolean bServerErrorMessageFlag,
			String[] arrAllowUploadDirectoryPath, boolean bChangeModifiedDataOfUploadFile,
			String[] sFileBlackWordList, boolean bUseShareValue, boolean bUseUploadOsPath) {
		
		// The third argument is passed as null. Base keeps the request, parameter map, event, temp
		// path, logging and NTLM settings that Run reads throughout.
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, 
				bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		
		this.sPhysicalPath = sPhysicalPath;
		this.sVirtualPath = sVirtualPath;
		this.sContextPath = sContextPath;
		this.sFileBlackWordList = sFileBlackWordList;
		this.bStartPhysicalPathSlashAllowed = bStartPhysicalPathSlashAllowed;
		this.bHtml5SliceAppend = bHtml5SliceAppend;
		this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
		this.bChangeModifiedDataOfUploadFile = bChangeModifiedDataOfUploadFile;
		this.bUseShareValue = bUseShareValue;
		this.bUseUploadOsPath = bUseUploadOsPath;
	}

	/**
	 * html5 통신방식인 합치기 요청에 대한 실행 함수
	 */
	public String Run() throws Exception {
		
		// The upload GUID names both the temp folder and every chunk or temp file, so it must
		// match the value used when the pieces were stored.
		String strGuid = (String)parameter.get("GUID");
		// 파일 저장 후 새로 변경되는 경로	
		String sNewfilelocation = "";
		String sResponsefilename = "";

		String sShareValue = "";
		// server path
		String sLocalFilePath = "";
		
		// The client's original file name, echoed unchanged at the front of the success response
		// before "::".
		String sBaseFilename = (String) parameter.get("fileName");
		String strTempFolder = getTempFileFolder(sTempPath, strGuid);
		// Single temp file used by append mode: temp folder + separator + GUID +
		// m_strHSTempSuffix.
		String strTempFilePath = strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;
		
		/* 업로드 모드 */
		if (! bHtml5SliceAppend){
			// 임시파일 저장(합쳐지기) 위치 지정
			sLocalFilePath = getTempFileFolder(sTempPath, (String) parameter.get("GUID")) + sPathChar;			
			// The extension runs from the last dot and keeps the dot, so "report.v2.pdf" gives
			// ".pdf" and a name without a dot gives "". It is used only in the log line below.
			int iIndex = ((String) parameter.get("fileName")).lastIndexOf(".");
			String sExtension = "";
			if (iIndex > -1) {
				sExtension = ((String) parameter.get("fileName")).substring(iIndex, ((String) parameter.get("fileName")).length());
			}
			// This parse happens before the try block, so a missing or non-numeric numberOfChunks
			// throws out of Run instead of becoming an error response.
			int iNumberOfChunks = Integer.parseInt((String) parameter.get("numberOfChunks"));
			int iFileCnt = 0;
			// Chunks are numbered from 1. Each name is GUID + "." + paddingLeft of the index with
			// "0" and 16 + ".tmp", the same expression used later when building the merge list, so
			// the two must stay identical.
			for (int i = 1; i <= Integer.parseInt((String) parameter.get("numberOfChunks")); i++) {
				if (bNtlmUse) {
					if (new SmbFile(sLocalFilePath + (String) parameter.get("GUID") + "." + paddingLeft(Integer.toString(i), "0", 16, -1) + ".tmp", ntlmAuth).exists()) {
						iFileCnt++;
					}
				} else {
					if (new File(sLocalFilePath + (String) parameter.get("GUID") + "." + paddingLeft(Integer.toString(i), "0", 16, -1) + ".tmp").exists()) {
						iFileCnt++;
					}
				}
			}
			// Only the count is compared. If 4 chunks are expected and 3 are found, the whole
			// chunk folder is deleted and error 005 is returned, so the client has to resend every
			// piece.
			if (iFileCnt != iNumberOfChunks) {
				if (bNtlmUse) {
					deleteFolder(sTempPath, new SmbFile(sLocalFilePath, ntlmAuth));
				} else {
					deleteFolder(sTempPath, new File(sLocalFilePath));					
				}
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Number of file chunks less than total count" + " - " + "FileCnt : " + iFileCnt + ", " + "NumberOfChunks : " + iNumberOfChunks, event);						
				return getResponseString("error|005|" + (bServerErrorMessageFlag ? "Number of file chunks less than total count" : ""), strResponseStringMode);
			}
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)Merge File Full Path" + " - " + sLocalFilePath + sBaseFilename + sExtension, event);
		} else {
			// 임시파일 경로 지정
			if(bUseShareValue) {
				sShareValue = ShareValueInfoReadWrite("R", strGuid, "");
				ShareValueInfoReadWrite("D", strGuid, "");
			}
			// Append mode requires the temp file to exist. When it does not, error 033 is returned
			// before any path lookup.
			if ((bNtlmUse && ! new SmbFile(strTempFilePath, ntlmAuth).exists()) || (! bNtlmUse && ! new File(strTempFilePath).exists())) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath, event);			
				return Base.getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""), strResponseStringMode);
			}
			// The destination stored under this GUID earlier is read back. It must be non-empty
			// and already exist, because the data was written there while appending.
			sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
			sResponsefilename = "";
			if (sNewfilelocation == null || sNewfilelocation.equals("") || 
					(bNtlmUse && !new SmbFile(sNewfilelocation, ntlmAuth).exists()) || (!bNtlmUse && !new File(sNewfilelocation).exists())) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : Not found directory on server - sNewfilelocation : " + sNewfilelocation, event);
				return getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
			}
			if (bNtlmUse) {	
				// The display name is the final path segment of the stored destination.
				sResponsefilename = new SmbFile(sNewfilelocation, ntlmAuth).getName();
			} else {
				sResponsefilename = new File(sNewfilelocation).getName();
			}
		}

		// Event hooks can set this. A non-null value turns the request into an
		// "error|code|message" response.
		Dext5CustomError objCustomError = null;
		String sResponseFileServerPath = "";
		String sTempResponseText = "";
		try {				
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)Merge Start", event);	
			// Only chunk mode resolves and validates a destination here. Append mode already has
			// sNewfilelocation from storage.
			if (! bHtml5SliceAppend){
				// 변수 sPhysicalPath와 sVirtualPath가 치환 변수를 가지고 있을 수 있기때문에 해당 값을 처리한다.
				if (sPhysicalPath != null && ! sPhysicalPath.equals("")) {			
					// Placeholder substitution uses the first start delimiter and the first end
					// delimiter. The text between them is a parameter name; its value replaces the
					// whole token, and a missing parameter removes the token. With delimiters
					// shown as S and E, "/data/SidE/" and id=u1 gives "/data/u1/". Indexes are
					// recomputed after each pass until no pair remains.
					int iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
					int iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
					String sPrevStr = "";
					String sParseStr = "";
					String sNextStr = "";				
					while (iParseStartIdx > -1 && iParseEndIdx > -1) {
						sPrevStr = sPhysicalPath.substring(0, iParseStartIdx);
						sParseStr = sPhysicalPath.substring(iParseStartIdx + 1, iParseEndIdx);
						sNextStr = "";
						if (iParseEndIdx + 1 != sPhysicalPath.length()) {
							sNextStr = sPhysicalPath.substring((iParseEndIdx + 1), sPhysicalPath.length());
						}
						if (parameter.get(sParseStr) != null) {
							sPhysicalPath = sPrevStr + (String) parameter.get(sParseStr) + sNextStr;
						} else {
							sPhysicalPath = sPrevStr + sNextStr;
						}
						iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
						iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
					}
				} else if (sVirtualPath != null && ! sVirtualPath.equals("")) {
					// The same substitution applies to the virtual path, reached only when the
					// physical path is empty.
					int iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
					int iParseEndIdx = sVirtualPath.indexOf(trans_unitAttributeDelimiter);
					String sPrevStr = "";
					String sParseStr = "";
					String sNextStr = "";				
					while (iParseStartIdx > -1 && iParseEndIdx > -1) {
						sPrevStr = sVirtualPath.substring(0, iParseStartIdx);
						sParseStr = sVirtualPath.substring(iParseStartIdx + 1, iParseEndIdx);
						sNextStr = "";
						if (iParseEndIdx + 1 != sVirtualPath.length()) {
							sNextStr = sVirtualPath.substring((iParseEndIdx + 1), sVirtualPath.length());
						}
						if (parameter.get(sParseStr) != null) {
							sVirtualPath = sPrevStr + (String) parameter.get(sParseStr) + sNextStr;
						} else {
							sVirtualPath = sPrevStr + sNextStr;
						}
						iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
						iParseEndIdx = sVirtualPath.indexOf(trans_unitAttributeDelimiter);			
					}
				}

				// physicalpath 혹은 virtualpath에 입력된 경로를 기반으로 새 파일 경로와 응답값을 받아온다.		
				String sLocationInfo = GetFileLocationInfo(sTempPath,
						sPhysicalPath, sVirtualPath, false, bStartPhysicalPathSlashAllowed, true);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)locationInfo : " + sLocationInfo, event);		

				// An empty result deletes the chunk folder and reports error 006, because no merge
				// can follow.
				if (sLocationInfo == null || sLocationInfo.equals("")) {
					if (bNtlmUse) {
						deleteFolder(sTempPath, new SmbFile(sLocalFilePath, ntlmAuth));
					} else {
						deleteFolder(sTempPath, new File(sLocalFilePath));					
					}
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);			
					return getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
				}

				// A result beginning with "error" is already in "error|code|message" form. Its
				// third field is logged and the whole string is returned after the chunks are
				// removed.
				if (sLocationInfo.indexOf("error") == 0) {
					if (bNtlmUse) {
						deleteFolder(sTempPath, new SmbFile(sLocalFilePath, ntlmAuth));
					} else {
						deleteFolder(sTempPath, new File(sLocalFilePath));					
					}
					String[] ErrorInfo = sLocationInfo.split("\\|");
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : " + ErrorInfo[2], event);
					return getResponseString(sLocationInfo, strResponseStringMode);
				} else {
					String[] aryLocationInfo = sLocationInfo.split("\\|");
					sNewfilelocation = aryLocationInfo[0];	//업로드 될 경로
					sResponsefilename = aryLocationInfo[1];	//화면에 표시될 파일명
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)newfilelocation : " + sNewfilelocation, event);
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)responsefilename : " + sResponsefilename, event);
				}
				if (event != null) {			
					// The pre-event path is kept so that a change made by either hook can be
					// detected afterwards.
					String sBeforeNewfilelocation = sNewfilelocation;
					// event 에서 사용하는 경로의 구분자 변환
					if (sPathChar.equals("/")) {
						sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
					} else if (sPathChar.equals("\\")) {
						sNewfilelocation = getBackslashReplace(sNewfilelocation);
					}
					try {
						ReferenceValues refValues = new ReferenceValues();						
						refValues.setRequest(request);
						refValues.setResponse(response);
						refValues.setNewFileLocation(sNewfilelocation);
						refValues.setResponseFileName(sResponsefilename);												
						// The plain hook runs first and its outputs feed the Ex hook. The Ex
						// hook's custom error replaces the earlier one only when non-null, and its
						// share value, path and name become final. Any exception from either hook
						// returns error 100.
						event.UploadBeforeInitializeEventExec(refValues);
						sNewfilelocation = refValues.getNewFileLocation();	//업로드 될 경로
						sResponsefilename = refValues.getResponseFileName();	//화면에 표시될 파일명
						// 커스텀 에러 처리 변수
						objCustomError = refValues.getCustomError();
						sShareValue = refValues.getShareValue();
					} catch (Exception e) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)UploadBeforeInitializeEvent Exception : " + e.toString(), event);			
						return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + e.getMessage() : ""), strResponseStringMode);
					}
					try {
						UploadEventEntity parameterEntity = new UploadEventEntity();		
						parameterEntity.setRequest(request);
						parameterEntity.setResponse(response);
						parameterEntity.setNewFileLocation(sNewfilelocation);
						parameterEntity.setResponseFileName(sResponsefilename);												
						parameterEntity.setShareValue(sShareValue);
						event.UploadBeforeInitializeEventExExec(parameterEntity);
						sNewfilelocation = parameterEntity.getNewFileLocation();	//업로드 될 경로
						sResponsefilename = parameterEntity.getResponseFileName();	//화면에 표시될 파일명
						// 커스텀 에러 처리 변수
						objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
						sShareValue = parameterEntity.getShareValue();
					} catch (Exception e) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)UploadBeforeInitializeEventEx Exception : " + e.toString(), event);			
						return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + e.getMessage() : ""), strResponseStringMode);
					}
					
					// 업로드 될 경로에 "\\" 경로로 시작하는게 아니면 경로의 "\"를 "/"로 변환		
					if(sNewfilelocation.indexOf("\\\\")!=0) {
						sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
					}
					// 이벤트에서 변경된 경로와 기존 경로가 다른 경우 파일 확인 후 하위 경로 포함하여 리턴
					if (! sBeforeNewfilelocation.equals(sNewfilelocation)) {
						String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
						sNewfilelocation = arrReturnValue[0];
						sResponsefilename = arrReturnValue[1];
					}
				}			
				// A custom error set by the hooks stops the request before any directory is
				// created or any chunk is written.
				if (objCustomError != null) {
					String sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Custom Error : " + sResultValue, event);
					sResultValue = getResponseString(sResultValue, strResponseStringMode);
					return sResultValue;
				}

				// 널 바이트 공격 문자열 검사
				Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
				if (checkFilePath(checkFilePathPattern, sNewfilelocation)) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)The file path contains a null byte attack string" + " - " + "Newfilelocation : " + sNewfilelocation, event);
					sLocationInfo = "error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : "");
					return getResponseString(sLocationInfo, strResponseStringMode);				
				}		
				String strFileName = "";
				if (bNtlmUse) {	
					strFileName = new SmbFile(sNewfilelocation, ntlmAuth).getName();
				} else {
					strFileName = new File(sNewfilelocation).getName();
				}
				// Only the file-name segment is tested against the blacklist, so words in
				// directory names are not caught.
				if (CheckBlackWord(sFileBlackWordList, strFileName)) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)There does not allow the string included in the file name" + " - " + "FileName : " + strFileName, event);
					sLocationInfo = "error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : "");
					return getResponseString(sLocationInfo, strResponseStringMode);				
				}
				//특정 경로 내에서만 업로드 허용		
				if (arrAllowUploadDirectoryPath != null) {
					// allowDirectoryPathCheck returns "" when the destination is inside an allowed
					// directory. Otherwise its non-empty result is an already formatted response
					// and is returned as-is.
					String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
					if (! strResult.equals("")) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
						return strResult;
					}
				}	
				// sNewfilelocation에서 실제 파일명을 제거해서 디렉토리 위치만 추출한다.
				String sNewFolderlocation = "";
				// The folder is everything before the last separator: "/" for normalized paths and
				// "\" for UNC paths. For example, "/upload/2/a.txt" gives "/upload/2". A path with
				// no separator makes substring throw, and the outer catch turns that into error
				// 008.
				if(sNewfilelocation.indexOf("\\\\")!=0) {
					sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
				} else {
					sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
				}
		
				// 해당 디렉토리가 없는 경우 생성한다.
				if (bNtlmUse) {
					SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);
					if (! fRealFilePath.exists()) {
						fRealFilePath.mkdirs();
					}
				} else {
					File fRealFilePath = new File(sNewFolderlocation);
					if (! fRealFilePath.exists()) {
						fRealFilePath.mkdirs();
					}
				}			
				// 생성한 디렉토리가 없는 경우 합치지 않고 종료한다.
				if (bNtlmUse) {
					if (! new SmbFile(sNewFolderlocation, ntlmAuth).exists()) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
						return getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
					}
				} else {
					if (! new File(sNewFolderlocation).exists()) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
						return getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
					}
				}
		
				int iBytesRead = 0;
		
				//List of source files
				List fileSegmentList = new ArrayList();
				// The list is built in ascending chunk index, and that order is the byte order of
				// the merged file.
				for (int i = 1; i <= Integer.parseInt((String) parameter.get("numberOfChunks")); i++) {
					if (bNtlmUse) {
						fileSegmentList.add(new SmbFile(sLocalFilePath + (String) parameter.get("GUID") + "." + paddingLeft(Integer.toString(i), "0", 16, -1) + ".tmp", ntlmAuth));
					} else {
						fileSegmentList.add(new File(sLocalFilePath + (String) parameter.get("GUID") + "." + paddingLeft(Integer.toString(i), "0", 16, -1) + ".tmp"));
					}
				}
				try {
					if (bNtlmUse) {
						// The SMB branch reads each chunk whole into an array sized by its length.
						// It loops until the array is full or the stream ends and writes only the
						// bytes read, so each chunk must fit in an int-sized array.
						SmbFileOutputStream sfos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
						Iterator iter = fileSegmentList.iterator();
						while (iter.hasNext()) {
							SmbFile file = (SmbFile) iter.next();
							SmbFileInputStream sfis = new SmbFileInputStream(file);						
							byte[] bFileBytes = new byte[(int) file.length()];					
							int iTotalRead = 0;
							while (iTotalRead < bFileBytes.length && (iBytesRead = sfis.read(bFileBytes, iTotalRead, bFileBytes.length - iTotalRead)) != -1) {
								iTotalRead += iBytesRead;
							}
							//앞에서 만든파일 아웃풋에 조각파일 인풋의 파일을 저장한다.
							sfos.write(bFileBytes, 0, iTotalRead);
							sfos.flush();
							bFileBytes = null;
							sfis.close();
							sfis = null;
						}
						sfos.close();
						sfos = null;
					} else {
						// 업로드 된 파일을 이동시킬 디렉토리의 지정된 이름으로 FileOutputStream 이 생성된다.
						FileOutputStream fos = new FileOutputStream(sNewfilelocation);
						//앞에서 만들어준 조각 파일의 내용들로부터 읽어올 FileInputStream 을 만든다.
						Iterator iter = fileSegmentList.iterator();
						while (iter.hasNext()) {
							File file = (File) iter.next();
							FileInputStream fis = new FileInputStream(file);
							//떼 왔던 파일의 크기만큼 int 형의 bFileBytes 라는 Byte 형의 버퍼에서 데이터를 가져오고
							//읽은 사이즈(iBytesRead)도 함께 리턴 된다.
							byte[] bFileBytes = new byte[(int) file.length()];
							iBytesRead = fis.read(bFileBytes, 0, (int) file.length());
							//앞에서 만든파일 아웃풋에 조각파일 인풋의 파일을 저장한다.
							fos.write(bFileBytes);
							fos.flush();
							bFileBytes = null;
							fis.close();
							fis = null;
						}
						fos.close();
						fos = null;
					}
				} catch (Exception e) {			
					if (bNtlmUse) {
						deleteFolder(sTempPath, new SmbFile(sLocalFilePath, ntlmAuth));
					} else {
						deleteFolder(sTempPath, new File(sLocalFilePath));					
					}
					// Only an exception whose toString starts with exactly "java.io.IOException"
					// maps to error 025. A subclass such as FileNotFoundException prints its own
					// class name and so falls through to error 500.
					if (e.toString().indexOf("java.io.IOException") == 0) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : The space of the disk where the file is stored is insufficient", event);
						return getResponseString("error|025|" + (bServerErrorMessageFlag ? "The space of the disk where the file is stored is insufficient" : ""), strResponseStringMode);
					} else {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : " + e.toString(), event);
						return getResponseString("error|500|" + (bServerErrorMessageFlag ? e.toString() : ""), strResponseStringMode);
					}			
				}
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)Merge End", event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)Merge Directory Delete Start", event);
				// After a successful merge the chunk folder is deleted, since the destination now
				// holds all the data.
				if (bNtlmUse) {
					deleteFolder(sTempPath, new SmbFile(sLocalFilePath, ntlmAuth));
				} else {
					deleteFolder(sTempPath, new File(sLocalFilePath));					
				}
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)Merge Directory Delete End", event);
			} else {
				// In append mode the destination is already complete, so only the temp file and
				// then its folder are deleted.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)sNewfilelocation : " + sNewfilelocation, event);
				// 임시파일 및 임시폴더 삭제
				if (bNtlmUse) {	
					new SmbFile(strTempFilePath, ntlmAuth).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-Merge-TempDelete)Delete File - " + strTempFilePath, event);
					new SmbFile(strTempFolder + sPathChar, ntlmAuth).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-Merge-TempDelete)Delete File - " + strTempFolder, event);
				} else {
					new File(strTempFilePath).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-Merge-TempDelete)Delete File - " + strTempFilePath, event);
					new File(strTempFolder).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Html5-Merge-TempDelete)Delete File - " + strTempFolder, event);
				}
			}
			
			// 파일 데이터 무결성 체크를 사용하는 경우
			String sFormDataIntegrity = (String) parameter.get("fdi");
			if (sFormDataIntegrity != null && sFormDataIntegrity.equals("") == false) {
				String sHashMac = "";		
				if (bNtlmUse) {	
					SmbFileInputStream fis = new SmbFileInputStream(new SmbFile(sNewfilelocation, ntlmAuth));
					BufferedInputStream bin = null;
					try {											
						// The HMAC key is the UTF-8 bytes of the first 11 characters of
						// sUploadServerVersion. The merged file is streamed through the MAC in
						// iBufferSize blocks.
						String secret = sUploadServerVersion.substring(0, 11);
						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						sha256_HMAC.init(secret_key);
						bin = new BufferedInputStream(fis);
						int bytesRead = 0;
						byte[] buffer = new byte[iBufferSize];
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
							sha256_HMAC.update(buffer, 0, bytesRead);
						}
						StringBuffer hashString = new StringBuffer();
						byte[] hashByte = sha256_HMAC.doFinal();
						int hashLength = hashByte.length;
						// Adding 0x100 forces three hex digits and substring(1) drops the leading
						// 1, so each byte yields two lowercase digits. For example, 0x0a becomes
						// "10a" and then "0a". A 32-byte SHA-256 digest gives 64 characters.
						for (int i = 0; i < hashLength; i++) {
							hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));				
						}
						sHashMac = hashString.toString();
					} catch (Exception e) {
						// The failure is rethrown as a plain Exception carrying the original text.
						// It reaches the outer catch and becomes error 008.
						throw new Exception(e.toString());
					} finally {
						if (bin != null) {
							bin.close();						
						}
						if (fis != null) {
							fis.close();
						}					
					}				
				} else {
					// The local-disk branch computes the same digest as the SMB branch, so both
					// must stay in step with the client's calculation.
					FileInputStream fis = new FileInputStream(sNewfilelocation);
					BufferedInputStream bin = null;
					try {				
						String secret = sUploadServerVersion.substring(0, 11); //unique UploadServer version
						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						sha256_HMAC.init(secret_key);
						bin = new BufferedInputStream(fis);
						int bytesRead = 0;
						byte[] buffer = new byte[iBufferSize];
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
							sha256_HMAC.update(buffer, 0, bytesRead);
						}
						StringBuffer hashString = new StringBuffer();
						byte[] hashByte = sha256_HMAC.doFinal();
						int hashLength = hashByte.length;
						for (int i = 0; i < hashLength; i++) {
							hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));				
						}		
						sHashMac = hashString.toString();
					} catch (Exception e) {
						throw new Exception(e.toString());						
					} finally {
						if (bin != null) {
							bin.close();						
						}
						if (fis != null) {
							fis.close();
						}					
					}
				}
				if (sFormDataIntegrity != null && ! sFormDataIntegrity.equals("")) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)sFormDataIntegrity : " + sFormDataIntegrity, event);		
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)sHashMac : " + sHashMac, event);		
					// The comparison is exact and case-sensitive. On a mismatch the merged file is
					// deleted and error 024 is returned, so the client must send the same
					// lowercase hex form.
					if (! sHashMac.equals(sFormDataIntegrity)) {
						if (bNtlmUse) {
							new SmbFile(sNewfilelocation, ntlmAuth).delete();
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-Merge-Integrity)Delete File - " + sNewfilelocation, event);
						} else {
							new File(sNewfilelocation).delete();
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-Merge-Integrity)Delete File - " + sNewfilelocation, event);				
						}
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error : After the completion of file data transfer and file data before transmitting do not match.", event);
						return getResponseString("error|024|" + (bServerErrorMessageFlag ? "After the completion of file data transfer and file data before transmitting do not match." : ""), strResponseStringMode);						
					}
				}
			}			
			// The modified time is set to the current time only if the destination exists, which
			// keeps the merged file from carrying an older timestamp.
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
			// OS 경로로 응답하는 경우 역슬래시를 변환한다.
			if (bUseUploadOsPath) {
				if (sPathChar.equals("\\")) {
					sNewfilelocation = getBackslashReplace(sNewfilelocation);
				}
			}
			// physicalpath 사용시 서버 경로, virtualpath 사용시 웹 경로를 응답처리한다.
			if (sPhysicalPath != null && ! sPhysicalPath.equals("")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)PhysicalPath Upload", event);
				sResponseFileServerPath = sNewfilelocation;
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)responseFileServerPath : " + sResponseFileServerPath, event);
			} else if (sVirtualPath != null && ! sVirtualPath.equals("")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)VirtualPath Upload", event);
				if (sVirtualPath.endsWith("/")) {
					sVirtualPath = sVirtualPath.substring(0, sVirtualPath.length());
				}			
				// The virtual directory is mapped to disk through the servlet context. The
				// forward-slash form of that path is removed from the destination and the virtual
				// prefix is put back. For example, virtual "/files", real "C:/web/files" and
				// destination "C:/web/files/a.txt" give "/files/a.txt".
				String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);
				sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
				sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
				sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)responseFileServerPath : " + sResponseFileServerPath, event);
				/**
				 * contextpath 설정된 경우
				 * (1. 공백이면 패스 2. 문자열 맨 처음이 슬래시로 시작아니면 맨 처음에만 슬래시 추가 3. 문자열 맨 마지막이 슬래시로 끝나야 하므로 있다 없다로 체크 후에 추가에서 수정 4. 제일 마지막에 현재 경로에서 문자열로 가져온 상대경로를 붙여넣기)
				 */
				String make_contextpath = "";
				// The context path is normalized to start and end with "/", and it then replaces
				// the response path's first character. For example, "app" becomes "/app/", and
				// "/files/a.txt" becomes "/app/files/a.txt".
				if (! sContextPath.equals("")) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);			
					if (sContextPath.indexOf("/") == 0) {
						make_contextpath = sContextPath;
					} else {
						make_contextpath = "/" + sContextPath;
					}

					if (sContextPath.lastIndexOf("/") != sContextPath.length() - 1) {
						make_contextpath += "/";
					}

					sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length()); 
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);			
				} else {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
				}
			}
			//Ex 이벤트 관련 변수
			String responseCustomValue = "";
			String responseGroupId = "";
			// The completion-before hooks may rewrite the destination, response path, name, custom
			// value and group id. As in the initialize hooks, the Ex hook receives the plain
			// hook's outputs and overrides the custom error only when it sets one.
			if (event != null) {
				try {
					//커스텀 경로 + 파일명 + 추가값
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
					sNewfilelocation = refValues.getNewFileLocation();
					sResponseFileServerPath = refValues.getResponseFileServerPath();
					sResponsefilename = refValues.getResponseFileName();
					objCustomError = refValues.getCustomError();
					responseCustomValue = refValues.getResponseCustomValue();
					responseGroupId = refValues.getResponseGroupId();
				} catch (Exception e) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)UploadCompleteBeforeEvent Exception : " + e.toString(), event);			
					return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + e.getMessage() : ""), strResponseStringMode);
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
					sNewfilelocation = parameterEntity.getNewFileLocation();
					sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
					sResponsefilename = parameterEntity.getResponseFileName();
					objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
					responseCustomValue = parameterEntity.getResponseCustomValue();
					responseGroupId = parameterEntity.getResponseGroupId();
					
				} catch (Exception e) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)UploadCompleteBeforeExEvent Exception : " + e.toString(), event);			
					return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + e.getMessage() : ""), strResponseStringMode);
				}
			}	
			String addResponseValue = "";
			// The custom value is appended after "|" only when it contains no ":", "|" or
			// backspace character. Those characters delimit the response, so a value containing
			// one is silently dropped.
			if (responseCustomValue != null && ! responseCustomValue.equals("")) {
				if (responseCustomValue.indexOf(":") == -1 && responseCustomValue.indexOf("::") == -1 && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1) {
					addResponseValue += "|" + responseCustomValue;
				}
			}		
			// The group id follows a backspace separator under the same character rule. For
			// example, "x" and group "g1" add "|x\bg1".
			if (responseGroupId != null && ! responseGroupId.equals("")) {
				if (responseGroupId.indexOf(":") == -1 && responseGroupId.indexOf("::") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1) {
					addResponseValue +=  "\b" +responseGroupId;
				}
			}	
			// Success text is base name, "::", response path, "|" and display name plus any
			// extras. For example, "a.txt::/files/a.txt|a.txt|x" before getResponseString formats
			// it for the response mode.
			sTempResponseText = sBaseFilename + "::" + sResponseFileServerPath + "|" + sResponsefilename + addResponseValue;
			sTempResponseText = Base.getResponseString(sTempResponseText, strResponseStringMode);
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mergeRequest)File merge OK", event);
			// A custom error replaces the success text, but the merged file stays on disk because
			// nothing here deletes it.
			if (objCustomError != null) {			
				sTempResponseText = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Custom Error : " + sTempResponseText, event);
				sTempResponseText = getResponseString(sTempResponseText, strResponseStringMode);
			}
			// The completion events run only when an event object exists and no custom error was
			// raised. The file is already merged, so an exception in either of them returns error
			// 100 while the file remains.
			if (event == null || objCustomError != null) {
				return sTempResponseText;
			} else {
				try {
					event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
				} catch (Exception e) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)UploadCompleteEvent Exception : " + e.toString(), event);			
					return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + e.getMessage() : ""), strResponseStringMode);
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
				} catch (Exception e) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)UploadCompleteEventEx Exception : " + e.toString(), event);			
					return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + e.getMessage() : ""), strResponseStringMode);
				}		
			}		
			return sTempResponseText;
		} catch (Exception e) {
			// Any unhandled failure removes the chunk folder and returns generic error 008. The
			// destination's existence only decides whether the detailed log line is written.
			deleteFolder(sTempPath, new File(sLocalFilePath));
			if (new File(sNewfilelocation).exists()) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mergeRequest)Error occured on the server side" + " - " + "Newfilelocation : " + sNewfilelocation + ", "  + "Error : " + e.toString(), event);
			}
			return Base.getResponseString("error|008|" + (bServerErrorMessageFlag ? "Error occured on the server side" : ""), strResponseStringMode);
		}
	}
}

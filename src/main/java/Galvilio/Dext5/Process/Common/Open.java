/*
 * Serves an open request by sending the requested files inline. It reads the virtual paths and
 * original names from the request and lets the event object rewrite the paths or supply streams.
 * Each entry then resolves to an SMB file, a local file, a web-app real path or an external URL,
 * and is checked against path, extension, black-word and allowed-directory rules. One entry is
 * sent directly, several are zipped first, and completion events fire afterwards. Run returns ""
 * on success or an "error|code|message" string, with the message text only when
 * bServerErrorMessageFlag is set.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.smb.SmbFile;

/**
 * Per-request handler; request, response, parameter, event, ntlmAuth and bNtlmUse are inherited
 * from Base and used throughout Run.
 */
public class Open extends Base {
	/**
	 * Stripped from the front of a URL path before it is mapped to a real path; it may be given
	 * with or without leading or trailing slashes.
	 */
	private String sContextPath = "";
	private String sFileWhiteList = "";// 다운로드 허용 확장자 입니다.
	private String sFileBlackList = "";// 다운로드 비허용 확장자 입니다.
	private String[] sFileBlackWordList = null;// 파일명에 있으면 안되는 단어 입니다.
	private boolean bExternalWebFileDirectDownload = false;// 외부 웹에서 특정 파일을 자동으로 다운로드 처리 할 것인지 설정합니다.
	private boolean bUseExternalDownload = true;// 외부 경로에 있는 파일의 다운로드 여부를 체크 합니다.
	private String sDownloadRootPath = ""; // 다운로드 루트 경로 설정
	/**
	 * Comma-separated characters, each appended unescaped inside the regex character class that
	 * CheckFileExtensionEx receives.
	 */
	private String sAllowExtensionSpecialSymbol = "";// 파일 확장자에 추가로 사용할 특수문자
	private String sDownloadFileNameEncodingToEtcBrowser = ""; // 다운로드 파일명 Encoding 여부 브라우저 설정
	private boolean bExternalFileBasicCookieSetting = true;	// 외부 파일 다운로드 처리시 기본 쿠키 설정 사용 유무
	/**
	 * When null, the allowed-directory check is skipped entirely.
	 */
	private String[] arrAllowDownloadDirectoryPath = null;// 다운로드 허용 경로 입니다.
	/**
	 * Passed to allowExternalDownloadUrlCheck for every entry that ends up as an http or https
	 * URL.
	 */
	private String[] arrAllowExternalDownloadUrl = null;// 외부 다운로드 허용 URL
	private boolean bUseHighCompressionRatio = false;// 압축 비율 - true(높은 압축률(압축 시간이 느림)), false(낮은 압축률(압축 시간이 빠름)) 
	
	// Constructor
	public Open(HttpServletRequest request, HttpServletResponse response, ServletContext application, 
			HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, 
			String strLogType, String strLogLevel, String sContextPath, String sFileWhiteList, 
			String sFileBlackList, String[] sFileBlackWordList, boolean bExternalWebFileDirectDownload, 
			boolean bUseExternalDownload, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, 
			String sNtlmPassword, String sDownloadRootPath, String sAllowExtensionSpecialSymbol, 
			String sDownloadFileNameEncodingToEtcBrowser, String pResponseStringMode, boolean bServerErrorMessageFlag, 
			boolean bExternalFileBasicCookieSetting, String[] arrAllowDownloadDirectoryPath, String[] arrAllowExternalDownloadUrl, 
			boolean bUseHighCompressionRatio) {
		
		// NTLM settings go to Base, which provides the bNtlmUse flag and ntlmAuth credentials used
		// for the SmbFile lookups in Run.
		super(request, response, application, parameter, event, sTempPath, bIsDebugMode, strLogType, 
				strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		this.sContextPath = sContextPath;
		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		this.bExternalWebFileDirectDownload = bExternalWebFileDirectDownload;
		this.bUseExternalDownload = bUseExternalDownload;
		this.sDownloadRootPath = sDownloadRootPath;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		this.sDownloadFileNameEncodingToEtcBrowser = sDownloadFileNameEncodingToEtcBrowser;
		this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
		this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
		this.arrAllowExternalDownloadUrl = arrAllowExternalDownloadUrl;
		this.bUseHighCompressionRatio = bUseHighCompressionRatio;
	}

	// Run
	public String Run() throws Exception {
		// Stays "" on every success path; each failure returns its own error string immediately
		// instead of storing it here.
		String sResultValue = ""; // 결과값 선언

		// get fileVirtualPath
		String[] testFileVirtualPath = GetRequestValue("fileVirtualPath");
		// Without any fileVirtualPath value nothing is sent, and Run falls through to log success
		// and return "".
		if (testFileVirtualPath != null && testFileVirtualPath.length > 0) {
			// get fileInfo
			String[] aFileVirtualPath = GetRequestValue("fileVirtualPath");
			String[] aFileOrgName = GetRequestValue("fileOrgName");
			// mode normal 인 경우 decode fileOrgName, fileVirtualPath
			if(((String)this.parameter.get("mode")).equals("normal")) {
				for (int idx = 0; idx < aFileVirtualPath.length; idx++) {
					aFileVirtualPath[idx] = URLDecoder.decode(aFileVirtualPath[idx], "UTF-8");
					aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx], "UTF-8");
		        }
			}
			String[] aryCustomValue = GetRequestValue("customValue");

			// 이벤트 초기화 - s
			Dext5CustomError objCustomError = null;
			HashMap hmAddHttpHeader = null;
			InputStream[] arrDownloadFileStream = null;
			
			String[] arrDownloadFileSize = null;
			
			// First hook: the handler may replace the paths, set a custom error, add HTTP headers
			// for external fetches, or supply ready-made streams and sizes. The names are not read
			// back from this hook.
			if(this.event != null) {
				try {
					UploadEventEntity parameterEntity;
					parameterEntity = new UploadEventEntity();
						
					parameterEntity.setRequest(this.request);
					parameterEntity.setResponse(this.response);
					parameterEntity.setDownloadFilePath(aFileVirtualPath);
					parameterEntity.setDownloadFileName(aFileOrgName);
					parameterEntity.setDownloadCustomValue(aryCustomValue);
					event.OpenDownloadPathChangeEventExExec(parameterEntity);
					
					// 신규 방식으로 사용하는 경우 파라미터에서 값을 가져와야 합니다.
					aFileVirtualPath = parameterEntity.getDownloadFilePath();
					objCustomError = parameterEntity.getCustomError();
					hmAddHttpHeader = parameterEntity.getAddHttpHeader();
					arrDownloadFileStream = parameterEntity.getDownloadFileStream();
					arrDownloadFileSize = parameterEntity.getDownloadFileSize();
				} 
				catch (Exception ex) {
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Event Exception : " + ex.toString(), this.event);

					// 에러 메시지
					sResultValue = "error|100|" + ((this.bServerErrorMessageFlag ? "OpenDownloadPathChangeEvent Exception : " + ex.getMessage() : ""));
					return sResultValue;
				}
			}
			// 이벤트 초기화 - e

			String sFilePath = ""; // Logical Path or Physical Path
			
			// A custom error set by the first hook aborts the request before any lookup or
			// validation, using the handler's own code.
			if(objCustomError != null)  {
				sResultValue = "error|"
						+ objCustomError.getErrorCode() + "|"
						+ (this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
				
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Custom Error : " + sResultValue, this.event);
				return sResultValue;
			}
			// Both lists are filled in parallel, one entry per requested index. lPhysicalPath
			// holds either InputStream objects or String paths, and a String is "" when nothing
			// usable was found.
			List lPhysicalPath = new ArrayList();
			List lFileOrgName = new ArrayList();
			String strDomain = "";
			// Matched against the resolved local path; a hit rejects the request with code 031.
			Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
			Pattern checkFileExtensionPattern = null;
			// Negated class of characters not allowed in an extension. For example,
			// sAllowExtensionSpecialSymbol "_,-" gives "[^0-9a-zA-Z_-]" once the bracket is closed
			// below.
			String strCheckFileExtensionPattern = "[^0-9a-zA-Z";

			//확장자에 추가로 사용하는 특수문자
			if(!this.sAllowExtensionSpecialSymbol.equals("")) {
				String[] spAllowExtensionSpecialSymbol = this.sAllowExtensionSpecialSymbol.split(",");
				for(String strAllowExtensionSpecialSymbol : spAllowExtensionSpecialSymbol) {
					strCheckFileExtensionPattern += strAllowExtensionSpecialSymbol;
				}
			}
			
			strCheckFileExtensionPattern += "]";
			checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
			
			String strCheckFilePath = "";
			String strFilePath = "";
			
			// A non-empty first crossDomain value turns on the cross-domain flag for the external
			// URL check.
			String[] cd = this.GetRequestValue("crossDomain");
			String sScheme = "";
			String sServerName = "";
			String sServerPort = "";
			
			sScheme = this.request.getScheme(); // http or https
			sServerName = this.request.getServerName();
			sServerPort = Integer.toString(this.request.getServerPort());
			
			strDomain = sScheme + "://" + sServerName;
			// HTTP (80), HTTPS (443) Default 포트 사용의 경우에는 포트번호 생략
			if(!((sScheme.equals("http") && !sServerPort.equals("") && sServerPort.equals("80")) || (sScheme.equals("https") && !sServerPort.equals("") && sServerPort.equals("443")))) {
				strDomain += ":" + sServerPort;
			}
			// A non-empty directDownload makes every lookup condition below true, so all file
			// lookups and all local validation are skipped for every entry.
			String strDirectDownload = (String)this.parameter.get("directDownload");
			
			for (int idx = 0; idx < aFileVirtualPath.length; idx++) {
				strCheckFilePath = "";
				// Supplied streams replace path resolution entirely; the stream array must have an
				// entry for every requested path index.
				if (arrDownloadFileStream != null) {
					lPhysicalPath.add(arrDownloadFileStream[idx]);
					lFileOrgName.add(aFileOrgName[idx]);
				} else {					
					sFilePath = aFileVirtualPath[idx];
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest)sFilePath : " + sFilePath, this.event);
					
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-physicalpath)Check start", this.event);
					// 다운로드 루트 경로(NTLM) -> 다운로드 루트 경로(로컬) -> 경로 그대로(NTLM) -> 경로 그대로(로컬) 순서로 실제 파일을 찾습니다.
					if (strDirectDownload != null && !strDirectDownload.equals("") || !(bNtlmUse && this.sDownloadRootPath != null && !this.sDownloadRootPath.equals("")) || sFilePath.startsWith("http") || !(new SmbFile(this.sDownloadRootPath + sFilePath, ntlmAuth)).exists()) {
						if (strDirectDownload != null && !strDirectDownload.equals("") || !(!bNtlmUse && this.sDownloadRootPath != null && !this.sDownloadRootPath.equals("")) || !(new File(this.sDownloadRootPath + sFilePath)).exists()) {
							if (strDirectDownload != null && !strDirectDownload.equals("") || !(bNtlmUse && !sFilePath.startsWith("http")) || !(new SmbFile(sFilePath, ntlmAuth)).exists()) {
								// All four physical lookups missed, so the path is treated as a
								// web URL or path of this application, and then as an external
								// URL.
								if (strDirectDownload != null && !strDirectDownload.equals("") || bNtlmUse || !(new File(sFilePath)).exists()) {
									ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-physicalpath)Not found file of physicalpath on server", this.event);
									ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)Check start", this.event);

									ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)sFilePath : " + sFilePath, this.event);
									// 가상경로를 확인해보고
									strFilePath = "";
									
									// 외부 패키지 다운로드 경로의 특정 파일이 들어오는 경우에는 여기서는 무시한다.
									if (strDirectDownload == null || strDirectDownload.equals("")) {
										strFilePath = sFilePath.replaceFirst("http://", "");	// 제거
										strFilePath = strFilePath.replaceFirst("https://", "");	// 제거
										
										if(strFilePath.indexOf("/") > -1) {
											strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
										}
										// 컨텍스트 패스 구현
										String make_contextpath = "";
			
										if (!this.sContextPath.equals("")) {
											ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)sFilePath(Context Path-Y-Pre) : " + strFilePath, this.event);
											
											// Normalizes to a leading slash and no trailing slash.
											// "ctx/" becomes "/ctx", which turns
											// "/ctx/files/a.pdf" into "/files/a.pdf". replaceFirst
											// treats it as a regex and removes only the first
											// match, wherever it occurs.
											if (this.sContextPath.indexOf("/") == 0) {
												make_contextpath = this.sContextPath;									
											} else {
												make_contextpath = "/" + this.sContextPath;
											}
											
											if (this.sContextPath.lastIndexOf("/") == this.sContextPath.length() - 1) {
												make_contextpath = make_contextpath.substring(0, make_contextpath.length() - 1);
											}
											
											strFilePath = strFilePath.replaceFirst(make_contextpath, "");
											
											ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)sFilePath(Context Path-Y-After) : " + strFilePath, this.event);
										} else {
											ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)sFilePath(After) : " + strFilePath, this.event);
										}
										
										// getRealPath maps the web path, under the root when one
										// is set, to a filesystem path; a null result is handled
										// by the check below.
										if(this.sDownloadRootPath != null && !this.sDownloadRootPath.equals("")){
											strFilePath = request.getSession().getServletContext().getRealPath(this.sDownloadRootPath + strFilePath);
										}else{
											strFilePath = request.getSession().getServletContext().getRealPath(strFilePath);
										}

										ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)sFilePath(Final) : " + strFilePath, this.event);
										
										// A hit sets strCheckFilePath, which both skips the
										// external step and makes the local validation run on this
										// path.
										if (strFilePath != null && (new File(strFilePath)).exists()) {
											lPhysicalPath.add(strFilePath);
											lFileOrgName.add(aFileOrgName[idx]);
											strCheckFilePath = strFilePath;
										}
									}
									ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-virtualpath)Not found file of virtualpath on server", this.event);
									// 외부 경로 파일 처리
									if (strCheckFilePath == null || strCheckFilePath.equals("")) {
										
										if(bUseExternalDownload) {
											final String REGEX_PROTOCOL_DOMAIN_VALUE = "http://";
											ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-outsidepath)Check start", this.event);
											
											final String REGEX_PROTOCOL_DOMAIN_SSL_VALUE = "https://";
											ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-outsidepath)sFilePath(Before) : " + sFilePath, this.event);
											
											if(sFilePath.indexOf(REGEX_PROTOCOL_DOMAIN_VALUE) == -1 && sFilePath.indexOf(REGEX_PROTOCOL_DOMAIN_SSL_VALUE) == -1) {
												if(sFilePath.indexOf("/") != -1) {
													sFilePath = strDomain + sFilePath.substring(sFilePath.indexOf("/"));
												}
											}
											if(sFilePath.indexOf(REGEX_PROTOCOL_DOMAIN_VALUE) > -1 || sFilePath.indexOf(REGEX_PROTOCOL_DOMAIN_SSL_VALUE) > -1) {
												// Check allowDownloadUrl	
												String strResult = allowExternalDownloadUrlCheck(this.arrAllowExternalDownloadUrl, sFilePath, strDomain, cd != null && cd.length > 0 && !cd[0].equals(""), this.bServerErrorMessageFlag, true, this.strResponseStringMode, strDirectDownload);
												
												if(!strResult.equals("")) {
													ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest-outsidepath)Error : It is not a downloadable / openable url. - FilePath : " + sFilePath, this.event);
													
													return strResult;
												}
												// Check External Web File
												sFilePath = CheckExternalWebFile(sFilePath, hmAddHttpHeader, this.bExternalFileBasicCookieSetting);
											} else {
												// An empty entry is still added below so the two
												// lists keep request order; it is then validated by
												// its original name only.
												sFilePath = "";
											}
										} else {
											sFilePath = "";
										}
										
										ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-outsidepath)sFilePath(After) : " + sFilePath, this.event);
										// For entries that resolved to a URL, sFilePath still
										// starts with "http" afterwards, so the local validation
										// block below is skipped.
										lPhysicalPath.add(sFilePath);
										lFileOrgName.add(aFileOrgName[idx]);
									}
								} else {
									ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-physicalpath)sFilePath : " + sFilePath, this.event);
									// Found as-is locally (fourth level); strCheckFilePath feeds
									// the local validation below.
									lPhysicalPath.add(sFilePath);
									lFileOrgName.add(aFileOrgName[idx]);
									strCheckFilePath = sFilePath;
								}
							} else {
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-physicalpath)sFilePath : " + sFilePath, this.event);
								// Found as-is over SMB (third level).
								lPhysicalPath.add(sFilePath);
								lFileOrgName.add(aFileOrgName[idx]);
								strCheckFilePath = sFilePath;
							}
						} else {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-physicalpath)sFilePath : " + this.sDownloadRootPath + sFilePath, this.event);
							// Found under the download root locally (second level).
							lPhysicalPath.add(this.sDownloadRootPath + sFilePath);
							lFileOrgName.add(aFileOrgName[idx]);
							strCheckFilePath = this.sDownloadRootPath + sFilePath;
						}
					} else {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest-physicalpath)sFilePath : " + this.sDownloadRootPath + sFilePath, this.event);
						// Found under the download root over SMB (first level).
						lPhysicalPath.add(this.sDownloadRootPath + sFilePath);
						lFileOrgName.add(aFileOrgName[idx]);
						strCheckFilePath = this.sDownloadRootPath + sFilePath;
					}
				}
				
				// Local rules apply only outside directDownload and only to non-URL results. For
				// stream entries sFilePath is never assigned and stays "", so the else branch
				// checks just the original name.
				if ((!(strDirectDownload != null && !strDirectDownload.equals(""))) && !sFilePath.startsWith("http")) {
					if (!strCheckFilePath.equals("")) {
						
						// A true result means the pattern matched the path.
						if(checkFilePath(checkFilePathPattern, strCheckFilePath)) {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, this.event);
							
							return "error|031|" + (this.bServerErrorMessageFlag ? "The file path contains a null byte attack string" : "");
						}
						
						// Extensions are checked on the resolved path, not on the name the client
						// asked for.
						if (CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern) == false) {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Not allowed file extension - CheckFilePath : " + strCheckFilePath, this.event);
							
							return "error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : "");
						}
						
						String strFileName = "";
						// The black-word check uses the resolved file's own name, read through SMB
						// or the local filesystem depending on bNtlmUse.
						if(bNtlmUse == true) {
							strFileName = (new SmbFile(strCheckFilePath, ntlmAuth)).getName();
						} else {
							strFileName = (new File(strCheckFilePath)).getName();
						}
	
						if (CheckBlackWord(sFileBlackWordList, strFileName)) {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)There does not allow the string included in the file name - FileName : " + strFileName, this.event);
							
							return "error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : "");
						}
						
						if(this.arrAllowDownloadDirectoryPath != null) {
							// A non-empty result is a ready error response; the "D" argument and
							// the true flag are passed through to the Base check.
							String strResult = allowDirectoryPathCheck(this.arrAllowDownloadDirectoryPath, strCheckFilePath, false, this.bServerErrorMessageFlag, "D", true, this.strResponseStringMode);
							if(!strResult.equals("")) {
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, this.event);
	
								return strResult;
							}
						}
					} else {
						// Entries with no resolved local path (blank or external) fall back to
						// validating the requested original name.
						if (CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern) == false) {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], this.event);
							
							return "error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : "");
						}
						
						if (CheckBlackWord(sFileBlackWordList, aFileOrgName[idx])) {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], this.event);
							
							return "error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : "");
						}
					}
				}
			}

			// Skipped when no entry was recorded, and then Run returns "" without sending
			// anything.
			if ((sResultValue == null || sResultValue.equals("")) && (lPhysicalPath.size() > 0)) {
				int iPhysicalPathSize = 0;
				String[] aryPhysicalPath = null;
				// With streams there are no paths, so the array holds one "" per stream for the
				// events.
				if (arrDownloadFileStream != null) {
					iPhysicalPathSize = arrDownloadFileStream.length;
					aryPhysicalPath = new String[iPhysicalPathSize];
					for (int i = 0; i < iPhysicalPathSize; i++) {
						aryPhysicalPath[i] = "";
					}
				} else {
					iPhysicalPathSize = lPhysicalPath.size();
					aryPhysicalPath = new String[iPhysicalPathSize];
					for(int i = 0; i < iPhysicalPathSize; i++) {
						aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
					}
				}
				
				int iFileOrgNameSize = lFileOrgName.size();
				String[] aryFileOrgName = new String[iFileOrgNameSize];
				for(int i = 0; i < iFileOrgNameSize; i++) {
					aryFileOrgName[i] = lFileOrgName.get(i).toString();
				}
			
				// Second hook: the handler sees the resolved paths and may rename files, change
				// paths (only when no streams were given) or set a custom error. Returned arrays
				// are copied back by index with set, so they must not be longer than the lists.
				// The returned arrays also replace those passed to the completion events.
				if(this.event != null) {
					try {
						UploadEventEntity parameterEntity;
						parameterEntity = new UploadEventEntity();

						parameterEntity.setRequest(this.request);
						parameterEntity.setResponse(this.response);
						parameterEntity.setDownloadFilePath(aryPhysicalPath);
						parameterEntity.setDownloadFileName(aryFileOrgName);
						parameterEntity.setDownloadCustomValue(aryCustomValue);

						this.event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);
						
						if(arrDownloadFileStream == null) {
							aryPhysicalPath = parameterEntity.getDownloadFilePath();
							
							for(int i = 0; i < aryPhysicalPath.length; i++) {
								lPhysicalPath.set(i, aryPhysicalPath[i]);
							}
						}
						aryFileOrgName = parameterEntity.getDownloadFileName();
						for(int i = 0; i < aryFileOrgName.length; i++) {
							lFileOrgName.set(i, aryFileOrgName[i]);
						}
						
						objCustomError = parameterEntity.getCustomError();
						
					} 
					catch (Exception ex) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Event Exception : " + ex.toString(), this.event);
	
						// 에러 메시지
						sResultValue = "error|100|" + ((this.bServerErrorMessageFlag ? "OpenDownloadBeforeInitializeEvent Exception : " + ex.getMessage() : ""));

						return sResultValue;
					}
				}
				
				// A custom error from the second hook stops the request before anything is sent.
				if(objCustomError != null)  {
					sResultValue = "error|" + objCustomError.getErrorCode() + "|" + ((this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : ""));
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Custom Error : " + sResultValue, this.event);
					return sResultValue;
				}
			
				// An InputStream at index 0 means streams were supplied, and only the stream at
				// index 0 is sent inline.
				if (lPhysicalPath.get(0) instanceof InputStream) {
					if (arrDownloadFileStream.length > 0) {
						// 다운로드 파일명 인코딩 처리
						String headerFileName = GetHeaderFileName(lFileOrgName.get(0).toString(), this.sDownloadFileNameEncodingToEtcBrowser);
	
						// 응답헤더 Handle
						SendFileToClient("inline", (InputStream)lPhysicalPath.get(0), lFileOrgName.get(0).toString(), headerFileName, false, false, "", "");
					}
				}	
				// 파일이 여러개 인 경우
				else if (lPhysicalPath.size() > 1) {
					// 압축 파일 생성(생성된 Zip 파일 전체 경로가 리턴 됨)
					String zipFilePath = CompressionFiles(sTempPath, lPhysicalPath, lFileOrgName, this.bUseHighCompressionRatio);
					// CompressionFiles returns the full path of the zip built in sTempPath from
					// every entry and its original name.
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest)zipFilePath : " + zipFilePath, this.event);
					String sZipFileName = "";
					// Without a zipFileName parameter, the last segment after "/" or "\" is used,
					// so "C:\temp\abc.zip" gives "abc.zip".
					if((String)this.parameter.get("zipFileName") == null || ((String)this.parameter.get("zipFileName")).equals("")) {
						String[] temp = zipFilePath.split("[/\\\\]");
						sZipFileName = temp[temp.length - 1];
					} else {
						sZipFileName = (String)this.parameter.get("zipFileName");
					}
					// 다운로드 파일명 인코딩 처리
					String headerFileName = GetHeaderFileName(sZipFileName, this.sDownloadFileNameEncodingToEtcBrowser);
					
					// 응답헤더 Handle
					SendFileToClient("inline", zipFilePath, sZipFileName, headerFileName, false, false, "");
				} else {
					// Single entry: a URL is fetched first through DownloadOutsideUrlFile, while a
					// local or SMB path is sent as it is.
					String tempPath = lPhysicalPath.get(0).toString();
					
					String downloadPath = "";
					// 외부 경로 파일의 경우
					if(tempPath.startsWith("http")) {
						// 외부경로의 파일을 다운로드 처리 해주는 함수(다운로드된 파일 경로가 반환됨)
						downloadPath = DownloadOutsideUrlFile(lPhysicalPath.get(0).toString(), lFileOrgName.get(0).toString(), "inline", this.bExternalWebFileDirectDownload, 
								false, this.sDownloadFileNameEncodingToEtcBrowser, "", hmAddHttpHeader, this.bExternalFileBasicCookieSetting);
					} else {
						// 내부 경로의 파일을 그대로 다운로드 하게 하는 경우
						downloadPath = lPhysicalPath.get(0).toString();
					}
					
					// An empty or null path sends nothing, but the viewer marker and completion
					// events below still run.
					if(downloadPath != null && !downloadPath.equals("")) {
						// 다운로드 파일명 인코딩 처리
						String headerFileName = GetHeaderFileName(lFileOrgName.get(0).toString(), this.sDownloadFileNameEncodingToEtcBrowser);
						
						// 응답헤더 Handle
						SendFileToClient("inline", downloadPath, lFileOrgName.get(0).toString(), headerFileName, false, false, "");
					}
				}

				// A non-empty viewerGUID is stored with "ok", in application scope when available
				// and otherwise in a session created if needed.
				String viewerguid = (String)this.parameter.get("viewerGUID");
		
				if (viewerguid != null && !viewerguid.equals("")) {
					if (application == null) {
						HttpSession session = request.getSession(true);
						
						if (session == null) {
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)error : Session is null", this.event);
						} else {
							session.setAttribute(viewerguid, "ok");
						}
					} else {
						application.setAttribute(viewerguid, "ok");
					}
				}
				// 이벤트 처리
			
				if (this.event != null) {
					// Two completion hooks run in order. An exception in the first returns code
					// 100 and skips the second, after the file has already been sent.
					try {
						this.event.OpenDownloadCompleteEventExec(request, response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
					} catch (Exception ex) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Event Exception : " + ex.toString(), this.event);
	
						// 에러 메시지
						sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");						

						return sResultValue;	
					}
					
					try {
						
						UploadEventEntity parameterEntity;
						parameterEntity = new UploadEventEntity();

						parameterEntity.setRequest(this.request);
						parameterEntity.setResponse(this.response);
						parameterEntity.setDownloadFilePath(aryPhysicalPath);
						parameterEntity.setDownloadFileName(aryFileOrgName);
						parameterEntity.setDownloadCustomValue(aryCustomValue);
						
						this.event.OpenDownloadCompleteEventExExec(parameterEntity);
					} 
					catch (Exception ex) {
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-openRequest)Event Exception : " + ex.toString(), this.event);
		
						// 에러 메시지
						sResultValue = "error|100|" + ((this.bServerErrorMessageFlag ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : ""));

						return sResultValue;
					}
				}
			}
		}

		// Reached after a successful send and also when the request had no fileVirtualPath.
		ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-openRequest)File open OK", this.event);
		return sResultValue;
	}
}

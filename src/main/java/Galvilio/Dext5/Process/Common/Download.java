/*
 * Serves a download request by turning each requested path into a local file, an NTLM share entry,
 * a web-application resource or an external URL, then sends one file, or a zip of several, to the
 * client. Run is the only entry point and leans on inherited helpers for logging, status saving,
 * file checks and sending. Optional event hooks run before path resolution, before sending and
 * after sending, and they can swap paths, names or streams or raise a custom error. When a GUID is
 * given and the size check is not "0", progress is stored under that GUID as "R|" at start and
 * "F|" on failure, in the session, the servlet context or a status file. Success returns an empty
 * string once the body is written; the failure paths return a "[FAIL]" message or the text built
 * by the allow-list helpers.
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
 * Holds the download settings for one request; Run reads these fields together with request,
 * parameter, event and the logging flags kept by the superclass.
 */
public class Download extends Base {

	private String sContextPath                         = "";							// 컨텍스트 경로
	private String sZipFileName                         = "";							// 다운로드시 zip파일명에 사용될값.
	private String sFileWhiteList                       = "";							// 파일 확장자 화이트 리스트
	private String sFileBlackList                       = "";							// 파일 확장자 블랙 리스트
	/**
	 * File-name words passed to CheckBlackWord; a match rejects the download with error 018.
	 */
	private String[] sFileBlackWordList                 = null;
	private boolean bExternalWebFileDirectDownload      = false;						// 외부 웹파일의 다운로드 방식 지정
	private boolean bUseExternalDownload                = true;							// 외부경로 다운로드 사용(http~ 부터 시작하는 다운로드 방식, 기본값 true)
	private String sDownloadRootPath                    = "";                                                       // 다운로드 경로 접두부
	/**
	 * Comma-separated symbols added to the allowed character set of the extension pattern built in
	 * Run.
	 */
	private String sAllowExtensionSpecialSymbol         = "";
	/**
	 * Passed to GetHeaderFileName for every header file name built in Run.
	 */
	private String sDownloadFileNameEncodingToEtcBrowser= "";
	/**
	 * Where download progress is stored: "session" uses the session or the servlet context, "file"
	 * uses downloadStatusInfoReadWrite, and any other value stores nothing.
	 */
	private String sDownloadStatusSave                  = "";
        /**
         * When not null, every resolved server path must pass allowDirectoryPathCheck before it is
         * sent.
         */
        private String[] arrAllowDownloadDirectoryPath          = null;
        private boolean bExternalFileBasicCookieSetting         = true;                                              // 외부 다운로드시 쿠키 가져오는 기능 사용
        /**
         * Passed to allowExternalDownloadUrlCheck for every http or https path before the external
         * file is fetched.
         */
        private String[] arrAllowExternalDownloadUrl            = null;
        
        /**
         * Passed to CompressionFiles when several files are zipped.
         */
        private boolean bUseHighCompressionRatio                = false;


	/**
	 * Takes the request context, logging and NTLM settings for the superclass and keeps the
	 * download policy values here; it does no checks itself, so all validation happens in Run.
	 */
	public Download( HttpServletRequest request,
									 HttpServletResponse response,
									 ServletContext application,
									 HashMap parameter,
									 UploadCompleteEventClass event,
									 String sTempPath,
									 boolean bIsDebugMode,
									 String strLogType,
									 String strLogLevel,
									 String sContextPath,
									 String sZipFileName,
									 String sFileWhiteList,
									 String sFileBlackList,
									 String[] sFileBlackWordList,
									 boolean bExternalWebFileDirectDownload,
									 boolean bUseExternalDownload,
									 boolean bNtlmUse,
									 String sNtlmDomain,
									 String sNtlmUsername,
									 String sNtlmPassword,
									 String sDownloadRootPath,
									 String sAllowExtensionSpecialSymbol,
									 String sDownloadFileNameEncodingToEtcBrowser,
									 String sDownloadStatusSave,
									 String pResponseStringMode,
									 boolean  bServerErrorMessageFlag,
									 String[] arrAllowDownloadDirectoryPath,
                                     boolean bExternalFileBasicCookieSetting,
                                     String[] arrAllowExternalDownloadUrl,
                                     boolean bUseHighCompressionRatio) {

		// The superclass keeps request, response, application, parameter, event, the temp path,
		// the logging flags, the NTLM settings and the response mode that Run uses.
		super(request, response, application, parameter, event, sTempPath,bIsDebugMode,strLogType,strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword,pResponseStringMode,bServerErrorMessageFlag);

		this.sContextPath                  			        = sContextPath;
		this.sZipFileName                  		                = sZipFileName;
		this.sFileWhiteList                			        = sFileWhiteList;
		this.sFileBlackList                			        = sFileBlackList;
		this.sFileBlackWordList                          = sFileBlackWordList;
		this.bExternalWebFileDirectDownload       		= bExternalWebFileDirectDownload;
		this.bUseExternalDownload                    				= bUseExternalDownload;
		this.sDownloadRootPath										= sDownloadRootPath;
		this.sAllowExtensionSpecialSymbol                       = sAllowExtensionSpecialSymbol;
		this.sDownloadFileNameEncodingToEtcBrowser            		= sDownloadFileNameEncodingToEtcBrowser;
		this.sDownloadStatusSave                                                        = sDownloadStatusSave;
		this.arrAllowDownloadDirectoryPath                              = arrAllowDownloadDirectoryPath;
		this.bExternalFileBasicCookieSetting                            = bExternalFileBasicCookieSetting;
                this.arrAllowExternalDownloadUrl                                = arrAllowExternalDownloadUrl;
                this.bUseHighCompressionRatio               = bUseHighCompressionRatio;
		
	}

	/**
	 * Handles one download request from start to finish and returns "" when the file was written
	 * to the response, or an error message otherwise. The order is: mark status "R|", let the
	 * path-change event rewrite inputs, resolve each path, validate it, run the before-initialize
	 * event, send the file or zip, then run the complete events. Every early exit after the status
	 * was marked first writes "F|" under the same GUID, so a client polling that GUID sees the
	 * failure.
	 */
	public String Run() throws Exception {
		String sResultValue    = "";

		// A non-empty zipFileName parameter means a zip made by an earlier call is being fetched,
		// so everything below is skipped and ZipFileDownload handles the whole request.
		if( (String)parameter.get("zipFileName") != null &&
				!((String)parameter.get("zipFileName")).equals("") ) {
			sResultValue = ZipFileDownload(sTempPath, sZipFileName, sDownloadFileNameEncodingToEtcBrowser, sDownloadStatusSave);
			return sResultValue;
		}
		// GUID identifies the status entry, and downloadSizeCheck "0" turns status tracking off; a
		// missing value still leaves it on.
		String strGuid = (String)parameter.get("GUID");
		String strDownloadSizeCheck = (String)parameter.get("downloadSizeCheck");
		// Calls that come from the IE plugin never write status entries.
		boolean bIsIEPlugin = CheckCaller("ieplugin", event);

		// A non-empty first crossDomain value makes getResultMessage format failures for
		// cross-domain callers.
		String[] cd = GetRequestValue("crossDomain");

		String[] testVirtualPath = GetRequestValue("fileVirtualPath");
		// With no fileVirtualPath value the request falls through to the else branch at the end
		// and fails with error 009.
		if( testVirtualPath != null && testVirtualPath.length > 0 ) {
			// Status is written only when all three hold: the caller is not the IE plugin, the
			// size check is not "0", and a GUID is present. The same test guards every "F|" write
			// below.
			if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
				// In "session" mode the servlet context is used when the application object is
				// available, and the HTTP session otherwise; the session entry is removed before
				// it is set again.
				if(sDownloadStatusSave.equals("session")) {
                    if(application == null) {
                        HttpSession session = request.getSession(true);
                        if(session == null) {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                            "(CMD-downloadRequest)error : Session is null", event);
                            new Exception("error : Session is null");
                        } else {
                            session.removeAttribute(strGuid);
                            session.setAttribute(strGuid, "R|");
                        }
                    } else {
                        application.setAttribute(strGuid, "R|");
                    }
				} else if(sDownloadStatusSave.equals("file")) {
					// In "file" mode the "R|" marker is written through
					// downloadStatusInfoReadWrite with the "W" operation.
					downloadStatusInfoReadWrite("W", strGuid, "R|");
				}
			}

			// Paths and original names are matched by index, so fileOrgName must have at least as
			// many entries as fileVirtualPath or the loops below go out of bounds.
			String[] aFileVirtualPath = GetRequestValue("fileVirtualPath");
			String[] aFileOrgName     = GetRequestValue("fileOrgName");

			// In "normal" mode both arrays arrive URL-encoded and are decoded as UTF-8 in place;
			// for example "a%20b.txt" becomes "a b.txt". A missing mode parameter makes this
			// equals call throw.
			if( ((String)parameter.get("mode")).equals("normal") ) {
				for(int idx=0; idx<aFileVirtualPath.length; idx++) {
			  	aFileVirtualPath[idx] = URLDecoder.decode(aFileVirtualPath[idx], "UTF-8");
				    aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx], "UTF-8");
				}
			}
			// The custom values are only handed on to the event hooks and never used for path
			// handling here.
			String[] aryCustomValue = GetRequestValue("customValue");

			Dext5CustomError objCustomError = null;
			HashMap hmAddHttpHeader = null;

			// When the path-change event supplies streams, these replace file lookup entirely, and
			// the physical path checks below are skipped for every index.
			InputStream[] arrDownloadFileStream = null;
			String[] arrDownloadFileSize = null;

			/* Event - OpenDownloadPathChangeEventEx */
			if(this.event != null) {
				// The path-change hook sees the raw paths, names and custom values, and can return
				// new paths, a custom error, extra HTTP headers for external fetches, and
				// ready-made streams with sizes.
				try {
					UploadEventEntity parameterEntity = new UploadEventEntity();

					parameterEntity.setRequest(this.request);
					parameterEntity.setResponse(this.response);
					parameterEntity.setDownloadFilePath(aFileVirtualPath);
					parameterEntity.setDownloadFileName(aFileOrgName);
					parameterEntity.setDownloadCustomValue(aryCustomValue);

					this.event.OpenDownloadPathChangeEventExExec(parameterEntity);

					// Only the paths are taken back from the hook; any change it makes to the
					// names is ignored at this stage.
					aFileVirtualPath = parameterEntity.getDownloadFilePath();

					objCustomError = parameterEntity.getCustomError();
					hmAddHttpHeader = parameterEntity.getAddHttpHeader();

					arrDownloadFileStream = parameterEntity.getDownloadFileStream();
					arrDownloadFileSize = parameterEntity.getDownloadFileSize();
				}
				catch(Exception ex) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-downloadRequest)Event Exception : " + ex.toString(), event);

					// Any exception from the hook marks the GUID as failed and ends the request
					// with error 100; the exception text is added only when server error messages
					// are enabled.
					if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
						if(sDownloadStatusSave.equals("session")) {
                            if(application == null) {
                                HttpSession session = request.getSession(true);
                                if(session == null) {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                    "(CMD-downloadRequest)error : Session is null", event);
                                    new Exception("error : Session is null");
                                } else {
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "F|");
                                }
                            } else {
                                application.setAttribute(strGuid, "F|");
                            }
						} else if(sDownloadStatusSave.equals("file")) {
							downloadStatusInfoReadWrite("W", strGuid, "F|");
						}
					}

					sResultValue = "error|100|" + ((bServerErrorMessageFlag) ? "OpenDownloadPathChangeEvent Exception : " + ex.getMessage() : "");
					sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);

					// Every "[FAIL]" result goes through getResultMessage, with the cross-domain
					// flag taken from the first crossDomain value.
					return getResultMessage("[FAIL]"+sResultValue, cd != null && cd.length > 0 && !cd[0].equals(""));
				}
			}
			/* / Event - OpenDownloadPathChangeEventEx */

			if( objCustomError != null ) {
				// A custom error set by the hook stops the download with the hook's own code and,
				// if enabled, its message.
				if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
					if(sDownloadStatusSave.equals("session")) {
                        if(application == null) {
                            HttpSession session = request.getSession(true);
                            if(session == null) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                "(CMD-downloadRequest)error : Session is null", event);
                                new Exception("error : Session is null");
                            } else {
                                session.removeAttribute(strGuid);
                                session.setAttribute(strGuid, "F|");
                            }
                        } else {
                            application.setAttribute(strGuid, "F|");
                        }
					} else if(sDownloadStatusSave.equals("file")) {
						downloadStatusInfoReadWrite("W", strGuid, "F|");
					}
				}

				sResultValue = "error|" + objCustomError.getErrorCode() + "|" + ((bServerErrorMessageFlag) ? objCustomError.getErrorMessage() : "");
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
				"(CMD-downloadRequest)Custom Error : " + sResultValue, event);

				sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);

				return getResultMessage("[FAIL]"+sResultValue, cd != null && cd.length > 0 && !cd[0].equals(""));
			}

			// These two lists grow in step, one entry each per accepted file, and they feed
			// zipping, sending and the later hooks.
			List lPhysicalPath = new ArrayList();
			List lFileOrgName = new ArrayList();

			String sFilePath     = "";

			String sScheme = "";
			String sServerName = "";
			String strPort = "";
			String strDomain = "";
			// strDomain is the scheme and host of this request and is used to turn relative paths
			// into absolute URLs for the external fetch.
			sScheme     = request.getScheme();
			sServerName = request.getServerName();
			strPort     = Integer.toString(request.getServerPort());

			strDomain = sScheme+"://"+sServerName;

			if( (!sScheme.equals("http") || strPort.equals("") || !strPort.equals("80")) &&
				    (!sScheme.equals("https") || strPort.equals("") || !strPort.equals("443")) ) {
				strDomain += ":"+strPort;
			}

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
			"(CMD-downloadRequest)strDomain : " + strDomain, event);

			// Any resolved server path containing the text "%00" or "%zz" is rejected with error
			// 031 by checkFilePath below.
			Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
			
			// Builds a character class of characters not allowed in an extension; with
			// sAllowExtensionSpecialSymbol "_,-" the result is "[^0-9a-zA-Z_-]". The symbols are
			// inserted without escaping.
			String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
			if(!sAllowExtensionSpecialSymbol.equals("")){
				String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
				int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
				for(int i=0; i<iAllowExtensionSpecialSymbolLength; i++){
					strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
				}
			}
			strCheckFileExtensionPattern += "]";
			Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
			
			String strCheckFilePath = "";
			
			// A non-empty directDownload parameter makes all four physical path checks fail, skips
			// the virtual path lookup, and skips the validation stage at the end of each
			// iteration.
			String strDirectDownload = (String)parameter.get("directDownload");
			// Each index either returns a failure early or adds one entry to lFileOrgName, and
			// also one to lPhysicalPath when no streams were supplied.
			for(int idx=0; idx<aFileVirtualPath.length; idx++) {
				strCheckFilePath = "";
				// With event streams, only the original name is recorded. sFilePath is not set, so
				// it stays "" on the first pass, and the validation stage then checks this
				// original name against the extension and word lists.
				if( arrDownloadFileStream != null ) {
					lFileOrgName.add(aFileOrgName[idx]);
				}
				else {
					sFilePath = aFileVirtualPath[idx];

					// An empty path after the hook means the file cannot exist, so the request
					// fails at once with error 010.
					if( sFilePath == null || sFilePath.equals("") ) {
						if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
							if(sDownloadStatusSave.equals("session")) {
                                if(application == null) {
                                    HttpSession session = request.getSession(true);
                                    if(session == null) {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                        "(CMD-downloadRequest)error : Session is null", event);
                                        new Exception("error : Session is null");
                                    } else {
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "F|");
                                    }
                                } else {
                                    application.setAttribute(strGuid, "F|");
                                }
							} else if(sDownloadStatusSave.equals("file")) {
								downloadStatusInfoReadWrite("W", strGuid, "F|");
							}
						}

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-downloadRequest)Not found file on server - DownloadFilePath : " + sFilePath + ", DownloadOriginalFileName : "+aFileOrgName[idx], event);

						// Error 010 is the "not found" code, used here and after the external
						// check and the final empty-list check.
						return getResultMessage("[FAIL]"+ Base.getResponseString("error|010|"+((bServerErrorMessageFlag) ? "Not found file on server" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
					}
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-downloadRequest)sFilePath : " + sFilePath, event);

					/* Physical Path Check */
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-downloadRequest-physicalpath)Check start", event);

					// Four lookups are tried in order, and the first that finds an existing file
					// wins: root prefix plus path on the NTLM share, root prefix plus path on the
					// local disk, the bare path on the share, and the bare path on the disk. Each
					// negated test falls through to the next level when it does not match. The
					// share lookups skip paths that start with "http", so a URL is never opened as
					// a share entry.
					if( !((strDirectDownload == null || strDirectDownload.equals("")) && bNtlmUse && sDownloadRootPath != null && !sDownloadRootPath.equals("") && !sFilePath.startsWith("http") && new SmbFile(sDownloadRootPath+sFilePath, ntlmAuth).exists()) ) {
						// Second lookup: the local disk with sDownloadRootPath put before the
						// path, used only when NTLM is off and a root path is set.
						if( !((strDirectDownload == null || strDirectDownload.equals("")) && !bNtlmUse && sDownloadRootPath != null && !sDownloadRootPath.equals("") && new File(sDownloadRootPath+sFilePath).exists()) ) {
							// Third lookup: the bare path on the NTLM share, with no root prefix.
							if( !((strDirectDownload == null || strDirectDownload.equals("")) && bNtlmUse  && !sFilePath.startsWith("http") && new SmbFile(sFilePath, ntlmAuth).exists()) ) {
								// Fourth lookup: the bare path on the local disk; if this also
								// fails, the path is treated as a URL or a path inside the web
								// application.
								if( !((strDirectDownload == null || strDirectDownload.equals("")) && !bNtlmUse && new File(sFilePath).exists()) ) {
									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
									"(CMD-downloadRequest-physicalpath)Not found file of physicalpath on server", event);

									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
									"(CMD-downloadRequest-virtualpath)Check start", event);

									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
									"(CMD-downloadRequest-virtualpath)sFilePath(After) : " + sFilePath, event);

									String strFilePath = "";
									// The virtual path lookup strips the scheme and host and maps
									// what remains to a file through the servlet context.
									if((strDirectDownload == null || strDirectDownload.equals("")) && sFilePath != null && !sFilePath.equals("")) {
										strFilePath = sFilePath.replaceFirst("http://", "");
										strFilePath = strFilePath.replaceFirst("https://", "");
										if(strFilePath.indexOf("/")>-1) {
											strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
										}

										String sMakeContextpath = "";
										// The context path is normalised to a leading "/" and no
										// trailing "/", so "app", "/app" and "app/" all become
										// "/app", and its first occurrence is removed:
										// "/app/files/a.txt" becomes "/files/a.txt".
										if(!sContextPath.equals("")) {
											ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
											"(CMD-downloadRequest-virtualpath)sFilePath(Context Path-Y-Pre) : " + strFilePath, event);
											if(sContextPath.indexOf("/") == 0) {
												sMakeContextpath = sContextPath;
											}
											else {
												sMakeContextpath = "/"+sContextPath;
											}

											if(sContextPath.lastIndexOf("/") == sContextPath.length()-1) {
												sMakeContextpath = sMakeContextpath.substring(0, sMakeContextpath.length()-1);
											}

											// replaceFirst reads sMakeContextpath as a regular
											// expression, so any regex characters in the context
											// path take part in the match.
											strFilePath = strFilePath.replaceFirst(sMakeContextpath, "");

											ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
											"(CMD-downloadRequest-virtualpath)sFilePath(Context Path-Y-After) : " + strFilePath, event);
										}
										else {
											ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
											"(CMD-downloadRequest-virtualpath)sFilePath(After) : " + strFilePath, event);
										}

										// The root path, when set, is put before the stripped path
										// before getRealPath maps it; getRealPath may return null,
										// and the null test below covers that.
										if(sDownloadRootPath != null && !sDownloadRootPath.equals(""))
										{
											strFilePath = request.getSession().getServletContext().getRealPath(sDownloadRootPath+strFilePath);
										}
										else
										{
											strFilePath = request.getSession().getServletContext().getRealPath(strFilePath);
										}
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
										"(CMD-downloadRequest-virtualpath)sFilePath(Final) : " + strFilePath, event);

										// A mapped file that exists is accepted and becomes the
										// path checked later; if it is not found, strCheckFilePath
										// stays empty and the external URL check below runs
										// instead.
										if( strFilePath != null && new File(strFilePath).exists() ) {
											lPhysicalPath.add(strFilePath);
											lFileOrgName.add(aFileOrgName[idx]);
											sFilePath = strFilePath;

											strCheckFilePath = strFilePath;
										}
									}

									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
									"(CMD-downloadRequest-virtualpath)Not found file of virtualpath on server", event);

									// Reached only when the virtual lookup found nothing; if
									// external download is off, or the path is not a URL,
									// sFilePath is cleared, which leads to error 010.
									if(strCheckFilePath == null || strCheckFilePath.equals("")) {
										/* External Web File Check */
													                                                            
										if(bUseExternalDownload) {
											ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
											"(CMD-downloadRequest-outsidepath)Check start", event);

											ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
											"(CMD-downloadRequest-outsidepath)sFilePath(Before) : " + sFilePath, event);

											if(sFilePath.indexOf("http://") == -1 && sFilePath.indexOf("https://") == -1 && sFilePath.indexOf("/")>-1) {
												sFilePath = strDomain + sFilePath.substring(sFilePath.indexOf("/"));
											}

											if(sFilePath.indexOf("http://") > -1 || sFilePath.indexOf("https://") > -1) {
                                                // A non-empty result from the allow-list check is
                                                // already a finished response, so it is returned as
                                                // is after the GUID is marked failed.
                                                String strResult = allowExternalDownloadUrlCheck(arrAllowExternalDownloadUrl, sFilePath, strDomain, cd != null && cd.length > 0 && !cd[0].equals(""), bServerErrorMessageFlag, true, strResponseStringMode, strDirectDownload);
                                                if(!strResult.equals("")) {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                                    "(CMD-downloadRequest-outsidepath)Error : It is not a downloadable / openable url. - FilePath : " + sFilePath, event);

                                                    if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
                                                            if(sDownloadStatusSave.equals("session")) {
                                                                if(application == null) {
                                                                    HttpSession session = request.getSession(true);
                                                                    if(session == null) {
                                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                                                        "(CMD-downloadRequest)error : Session is null", event);
                                                                        new Exception("error : Session is null");
                                                                    } else {
                                                                        session.removeAttribute(strGuid);
                                                                        session.setAttribute(strGuid, "F|");
                                                                    }
                                                                } else {
                                                                    application.setAttribute(strGuid, "F|");
                                                                }
                                                            } else if(sDownloadStatusSave.equals("file")) {
                                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                                            }
                                                    }
                                                    return strResult;
                                                }
                                                
                                                // CheckExternalWebFile returns the value that
                                                // replaces the URL, using the extra headers from the
                                                // path-change hook and the cookie setting; an empty
                                                // value is treated as "not found" just below.
                                                sFilePath = CheckExternalWebFile(sFilePath, hmAddHttpHeader,bExternalFileBasicCookieSetting);
											}
											else {
												sFilePath = "";
											}
										}
										else {
											sFilePath = "";
										}
										/* / External Web File Check */

										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
										"(CMD-downloadRequest-outsidepath)sFilePath(After) : " + sFilePath, event);

										// An empty value here means none of the lookups produced a
										// file, so the request fails with error 010.
										if(sFilePath.equals("") ) {
											if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
												if(sDownloadStatusSave.equals("session")) {
                                                    if(application == null) {
                                                        HttpSession session = request.getSession(true);
                                                        if(session == null) {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                                            "(CMD-downloadRequest)error : Session is null", event);
                                                            new Exception("error : Session is null");
                                                        } else {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "F|");
                                                        }
                                                    } else {
                                                        application.setAttribute(strGuid, "F|");
                                                    }
												} else if(sDownloadStatusSave.equals("file")) {
													downloadStatusInfoReadWrite("W", strGuid, "F|");
												}
											}

											ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
											"(CMD-downloadRequest)Not found file on server - DownloadFilePath : " + strFilePath + ", DownloadOriginalFileName : "+aFileOrgName[idx], event);

											return getResultMessage("[FAIL]"+ Base.getResponseString("error|010|"+((bServerErrorMessageFlag) ? "Not found file on server" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
										}

										// The external path is recorded but strCheckFilePath stays
										// empty, so the validation stage skips the server-path
										// checks for it.
										lPhysicalPath.add(sFilePath);
										lFileOrgName.add(aFileOrgName[idx]);
									}
								}
								else {
									// 로컬 - 파일 체크
									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
									"(CMD-downloadRequest-physicalpath)sFilePath(After) : " + sFilePath, event);

									// Bare local path found: it is recorded and becomes the path
									// checked by the validation stage.
									lPhysicalPath.add(sFilePath);
									lFileOrgName.add(aFileOrgName[idx]);

									strCheckFilePath = sFilePath;
								}

							}
							else {
								// 네트워크 - 파일체크
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
								"(CMD-downloadRequest-physicalpath)sFilePath(After) : " + sFilePath, event);

								// Bare path found on the NTLM share: it is recorded and checked in
								// the same way as a local file.
								lPhysicalPath.add(sFilePath);
								lFileOrgName.add(aFileOrgName[idx]);

								strCheckFilePath = sFilePath;
							}
						}
						else {
							// downloadRootPath 설정시 로컬 - 파일 체크
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
							"(CMD-downloadRequest-physicalpath)sFilePath(After) : " + sDownloadRootPath+sFilePath, event);

							// Root-prefixed local file found: the combined path is what is stored,
							// checked and later sent.
							lPhysicalPath.add(sDownloadRootPath+sFilePath);
							lFileOrgName.add(aFileOrgName[idx]);

							strCheckFilePath = sDownloadRootPath+sFilePath;
						}
					}
					else {
						// downloadRootPath 설정시 네트워크 - 파일체크
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-downloadRequest-physicalpath)sFilePath(After) : " + sDownloadRootPath+sFilePath, event);

						// Root-prefixed share entry found: the combined path is stored and
						// checked.
						lPhysicalPath.add(sDownloadRootPath+sFilePath);
						lFileOrgName.add(aFileOrgName[idx]);

						strCheckFilePath = sDownloadRootPath+sFilePath;
					}
					/* / Physical Path Check */
				}

				// The validation stage runs only when directDownload is empty and the current path
				// does not start with "http"; external URLs that passed the allow list are not
				// validated again here.
				if( (strDirectDownload == null || strDirectDownload.equals("")) && !sFilePath.startsWith("http") ) {
					if(!strCheckFilePath.equals("")) {
						// Server paths are checked in this order: the "%00"/"%zz" pattern, the
						// extension lists, the black words in the file name, then the allowed
						// directories.
						if(checkFilePath(checkFilePathPattern, strCheckFilePath)) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
							"(CMD-downloadRequest)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, event);

							if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
								if(sDownloadStatusSave.equals("session")) {
                                    if(application == null) {
                                        HttpSession session = request.getSession(true);
                                        if(session == null) {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                            "(CMD-downloadRequest)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        } else {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    } else {
                                        application.setAttribute(strGuid, "F|");
                                    }
								} else if(sDownloadStatusSave.equals("file")) {
									downloadStatusInfoReadWrite("W", strGuid, "F|");
								}
							}

							return getResultMessage("[FAIL]"+ Base.getResponseString("error|031|"+((bServerErrorMessageFlag) ? "The file path contains a null byte attack string" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
						}

						// The extension check takes the full resolved path, the white and black
						// lists and the character pattern; a false result rejects it with error
						// 012.
						if( !CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern) ) {
							if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
								if(sDownloadStatusSave.equals("session")) {
                                    if(application == null) {
                                        HttpSession session = request.getSession(true);
                                        if(session == null) {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                            "(CMD-downloadRequest)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        } else {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    } else {
                                        application.setAttribute(strGuid, "F|");
                                    }
								} else if(sDownloadStatusSave.equals("file")) {
									downloadStatusInfoReadWrite("W", strGuid, "F|");
								}
							}

							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
							"(CMD-downloadRequest)Not allowed file extension - CheckFilePath : " + strCheckFilePath, event);

							return getResultMessage("[FAIL]"+ Base.getResponseString("error|012|"+((bServerErrorMessageFlag) ? "Not allowed file extension" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
						}

						// Only the last path segment is tested for black words, read through
						// SmbFile when NTLM is on and through File otherwise.
						String strFileName = "";
						if(bNtlmUse) {
							strFileName = new SmbFile(strCheckFilePath, ntlmAuth).getName();
						}
						else {
							strFileName = new File(strCheckFilePath).getName();
						}
						// A black word in the server file name stops the request with error 018.
						if(CheckBlackWord(sFileBlackWordList, strFileName)) {
							if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
								if(sDownloadStatusSave.equals("session")) {
                                    if(application == null) {
                                        HttpSession session = request.getSession(true);
                                        if(session == null) {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                            "(CMD-downloadRequest)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        } else {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    } else {
                                        application.setAttribute(strGuid, "F|");
                                    }
								} else if(sDownloadStatusSave.equals("file")) {
									downloadStatusInfoReadWrite("W", strGuid, "F|");
								}
							}

							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
							"(CMD-downloadRequest)There does not allow the string included in the file name - FileName : " + strFileName, event);

							return getResultMessage("[FAIL]"+ Base.getResponseString("error|018|"+((bServerErrorMessageFlag) ? "There does not allow the string included in the file name" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
						}
                                                
                                                // The directory allow list applies only to resolved
                                                // server paths; with no list configured, any
                                                // location that passed the earlier checks is
                                                // accepted.
                                                if( arrAllowDownloadDirectoryPath != null ) {
                                                    String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath, cd != null && cd.length > 0 && !cd[0].equals(""), bServerErrorMessageFlag, "D", true, strResponseStringMode);
                                                    if(!strResult.equals("")) {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                                        "(CMD-downloadRequest-virtualpath)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
                                                        if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
                                                                if(sDownloadStatusSave.equals("session")) {
                                                                    if(application == null) {
                                                                        HttpSession session = request.getSession(true);
                                                                        if(session == null) {
                                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                                                            "(CMD-downloadRequest)error : Session is null", event);
                                                                            new Exception("error : Session is null");
                                                                        } else {
                                                                            session.removeAttribute(strGuid);
                                                                            session.setAttribute(strGuid, "F|");
                                                                        }
                                                                    } else {
                                                                        application.setAttribute(strGuid, "F|");
                                                                    }
                                                                } else if(sDownloadStatusSave.equals("file")) {
                                                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                                                }
                                                        }
                                                        return strResult;
                                                    }
                                                }
					}
					else {
						// With no resolved server path, as with event streams or a non-URL value
						// left by the external check, the extension and black-word checks use the
						// client-facing original name instead.
						if( !CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern) ) {
							if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
								if(sDownloadStatusSave.equals("session")) {
                                    if(application == null) {
                                        HttpSession session = request.getSession(true);
                                        if(session == null) {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                            "(CMD-downloadRequest)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        } else {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    } else {
                                        application.setAttribute(strGuid, "F|");
                                    }
								} else if(sDownloadStatusSave.equals("file")) {
									downloadStatusInfoReadWrite("W", strGuid, "F|");
								}
							}

							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
							"(CMD-downloadRequest)Not allowed file extension - FileOrgiginalName : " + aFileOrgName[idx], event);

							return getResultMessage("[FAIL]"+ Base.getResponseString("error|012|"+((bServerErrorMessageFlag) ? "Not allowed file extension" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
						}

						// The same black-word rule, applied to the original name, stops the
						// request with error 018.
						if(CheckBlackWord(sFileBlackWordList, aFileOrgName[idx])) {
							if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
								if(sDownloadStatusSave.equals("session")) {
                                    if(application == null) {
                                        HttpSession session = request.getSession(true);
                                        if(session == null) {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                            "(CMD-downloadRequest)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        } else {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    } else {
                                        application.setAttribute(strGuid, "F|");
                                    }
								} else if(sDownloadStatusSave.equals("file")) {
									downloadStatusInfoReadWrite("W", strGuid, "F|");
								}
							}

							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
							"(CMD-downloadRequest)There does not allow the string included in the file name - FileOrgiginalName : " + aFileOrgName[idx], event);

							return getResultMessage("[FAIL]"+ Base.getResponseString("error|018|"+((bServerErrorMessageFlag) ? "There does not allow the string included in the file name" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
						}
					}
				}
			}

			// sResultValue is still empty here on every path that reaches this point, so the send
			// stage always runs after a full pass of the loop.
			if( sResultValue == null || sResultValue.equals("") ) {
				// Nothing accepted and no event streams means there is nothing to send, so the
				// request ends with error 010.
				if( lPhysicalPath.size() <= 0 && arrDownloadFileStream == null ) {
					if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
						if(sDownloadStatusSave.equals("session")) {
							if(application == null) {
                                HttpSession session = request.getSession(true);
                                if(session == null) {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                    "(CMD-downloadRequest)error : Session is null", event);
                                    new Exception("error : Session is null");
                                } else {
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "F|");
                                }
                            } else {
                                application.setAttribute(strGuid, "F|");
                            }
						} else if(sDownloadStatusSave.equals("file")) {
							downloadStatusInfoReadWrite("W", strGuid, "F|");
						}
					}

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-downloadRequest)Not found file on server", event);

					return getResultMessage("[FAIL]"+ Base.getResponseString("error|010|"+((bServerErrorMessageFlag) ? "Not found file on server" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
				}

				// Only the exact value "1" turns on resume mode, which is passed to every
				// SendFileToClient call.
				boolean bResumeMode = false;
				if( ( (String)parameter.get("resumeMode") ) != null &&
						!( (String)parameter.get("resumeMode") ).equals("") &&
						( (String)parameter.get("resumeMode") ).equals("1") ) {
					bResumeMode = true;
				}

				int iPhysicalPathSize = 0;
				String[] aryPhysicalPath = null;
				// With event streams the path array holds one empty string per stream, so the
				// later hooks get an array the same size as the streams.
				if( arrDownloadFileStream != null )
				{
					iPhysicalPathSize = arrDownloadFileStream.length;

					aryPhysicalPath = new String[iPhysicalPathSize];
					for(int i=0 ; i<iPhysicalPathSize ; i++)
					{
						aryPhysicalPath[i] = "";
					}
				}
				else
				{
					iPhysicalPathSize = lPhysicalPath.size();

					aryPhysicalPath = new String[iPhysicalPathSize];
					for(int i=0 ; i<iPhysicalPathSize ; i++)
					{
						aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
					}
				}

				// Names are copied for the hooks; a name changed by the before-initialize hook is
				// written back to lFileOrgName by index.
				int iFileOrgNameSize = lFileOrgName.size();
				String[] aryFileOrgName = new String[iFileOrgNameSize];
				for(int i=0 ; i<iFileOrgNameSize ; i++)
				{
					aryFileOrgName[i] = lFileOrgName.get(i).toString();
				}

				// The before-initialize hook can set this, and it is passed to the single-file
				// senders but not to the zip sender.
				boolean bUseDownloadServerFileName = false;

				/* Event - OpenDownloadBeforeInitializeEx */
				if(this.event != null) {
					// The before-initialize hook sees the final physical paths and names and can
					// rename files, repoint paths, choose server file names or raise a custom
					// error before anything is sent.
					try {
						UploadEventEntity parameterEntity = new UploadEventEntity();

						parameterEntity.setRequest(this.request);
						parameterEntity.setResponse(this.response);
						parameterEntity.setDownloadFilePath(aryPhysicalPath);
						parameterEntity.setDownloadFileName(aryFileOrgName);
						parameterEntity.setDownloadCustomValue(aryCustomValue);

						this.event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);

						// Paths are written back into lPhysicalPath by index, so the returned
						// array must not be longer than the list; a longer one makes set throw,
						// and the catch below reports that as error 100.
						if( arrDownloadFileStream == null )
						{
							aryPhysicalPath = parameterEntity.getDownloadFilePath();

							for(int i=0 ; i<aryPhysicalPath.length ; i++)
							{
								lPhysicalPath.set(i, aryPhysicalPath[i]);
							}
						}

						// The returned names are written back the same way, index by index into
						// lFileOrgName.
						aryFileOrgName = parameterEntity.getDownloadFileName();

						for(int i=0 ; i<aryFileOrgName.length ; i++)
						{
							lFileOrgName.set(i, aryFileOrgName[i]);
						}

						bUseDownloadServerFileName = parameterEntity.getUseDownloadServerFileName();

						// A custom error from this hook is handled just after the try block and
						// stops the download before any bytes are sent.
						objCustomError = parameterEntity.getCustomError();
					}
					catch(Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-downloadRequest)Event Exception : " + ex.toString(), event);

						if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
							if(sDownloadStatusSave.equals("session")) {
                                if(application == null) {
                                    HttpSession session = request.getSession(true);
                                    if(session == null) {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                        "(CMD-downloadRequest)error : Session is null", event);
                                        new Exception("error : Session is null");
                                    } else {
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "F|");
                                    }
                                } else {
                                    application.setAttribute(strGuid, "F|");
                                }
							} else if(sDownloadStatusSave.equals("file")) {
								downloadStatusInfoReadWrite("W", strGuid, "F|");
							}
						}

						// The error text names the before-initialize hook; the GUID was already
						// marked failed above.
						sResultValue = "error|100|" + ((bServerErrorMessageFlag) ? "OpenDownloadBeforeInitializeEvent Exception : " + ex.getMessage() : "");
						sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);

						return getResultMessage("[FAIL]"+sResultValue, cd != null && cd.length > 0 && !cd[0].equals(""));
					}
				}
				/* / Event - OpenDownloadBeforeInitializeEx */

				if( objCustomError != null )
				{
					// A custom error raised by this hook marks the GUID failed and returns the
					// hook's code before anything is sent.
					if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
						if(sDownloadStatusSave.equals("session")) {
                            if(application == null) {
                                HttpSession session = request.getSession(true);
                                if(session == null) {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                    "(CMD-downloadRequest)error : Session is null", event);
                                    new Exception("error : Session is null");
                                } else {
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "F|");
                                }
                            } else {
                                application.setAttribute(strGuid, "F|");
                            }
						} else if(sDownloadStatusSave.equals("file")) {
							downloadStatusInfoReadWrite("W", strGuid, "F|");
						}
					}

					sResultValue = "error|" + objCustomError.getErrorCode() + "|" + ((bServerErrorMessageFlag) ? objCustomError.getErrorMessage() : "");
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-downloadRequest)Custom Error : " + sResultValue, event);

					sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);

					return getResultMessage("[FAIL]"+sResultValue, cd != null && cd.length > 0 && !cd[0].equals(""));
				}

				// Event streams take priority over resolved paths; only the first stream and its
				// matching name and size are sent, and an empty stream array sends nothing.
				if( arrDownloadFileStream != null )
				{
					if( arrDownloadFileStream.length > 0 )
					{
						String headerFileName = GetHeaderFileName(lFileOrgName.get(0).toString(), sDownloadFileNameEncodingToEtcBrowser);
						// When no sizes were supplied, an empty size string is passed with the
						// stream.
						SendFileToClient("attachment", arrDownloadFileStream[0], lFileOrgName.get(0).toString(), headerFileName, bResumeMode, bUseDownloadServerFileName, sDownloadStatusSave, (arrDownloadFileSize != null)?arrDownloadFileSize[0]:"");
					}
				}
				else
				{
					// More than one accepted file is zipped into sTempPath under the original
					// names and sent as one attachment.
					if( lPhysicalPath.size() > 1 ) {
						String zipFilePath = CompressionFiles(sTempPath, lPhysicalPath, lFileOrgName,bUseHighCompressionRatio);

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-downloadRequest)zipFilePath : " + zipFilePath, event);

						// With crossDomainZipFileName set, the zip is not sent; only its file name
						// is returned, so the client can ask for it later through the zipFileName
						// branch at the top of Run.
						if(  (String)parameter.get("crossDomainZipFileName") != null &&
								!((String)parameter.get("crossDomainZipFileName")).equals("") ) {
							// The split cuts on "/" or "\", so "C:\temp\x.zip" gives "x.zip".
							String[] aryZipPath = zipFilePath.split("[/\\\\]");
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
							"(CMD-downloadRequest)[OK]" + aryZipPath[aryZipPath.length-1], event);

							String sIsCrossDomain = (String)parameter.get("crossDomain");
							return getResultMessage("[OK]"+Base.getResponseString(aryZipPath[aryZipPath.length-1], strResponseStringMode), sIsCrossDomain != null && sIsCrossDomain.equals("1"));
						}

						// With no configured zip name, the generated file name is used, and it is
						// stored in the field.
						if( sZipFileName == null || sZipFileName.equals("") ) {
							String[] temp = zipFilePath.split("[/\\\\]");
							sZipFileName = temp[temp.length-1];
						}

						String headerFileName = GetHeaderFileName(sZipFileName, sDownloadFileNameEncodingToEtcBrowser);
						SendFileToClient("attachment", zipFilePath, sZipFileName, headerFileName, bResumeMode, false, sDownloadStatusSave);
					}
					else {
						// Exactly one accepted file: a URL is fetched through
						// DownloadOutsideUrlFile, and any other path is sent directly.
						String tempPath = lPhysicalPath.get(0).toString();
						String downloadPath = "";

						if( tempPath.startsWith("http") ) {
							/* External Web File Download */
							downloadPath = DownloadOutsideUrlFile(lPhysicalPath.get(0).toString(), lFileOrgName.get(0).toString(), "attachment", bExternalWebFileDirectDownload, bUseDownloadServerFileName, sDownloadFileNameEncodingToEtcBrowser, sDownloadStatusSave, hmAddHttpHeader, bExternalFileBasicCookieSetting	);
						}
						else {
							// A server path is sent as stored; it already passed the validation
							// stage.
							downloadPath = lPhysicalPath.get(0).toString();
						}

						// If the external fetch returns an empty path, nothing is sent here, and
						// the method still goes on to the complete hooks and returns "".
						if( downloadPath != null && !downloadPath.equals("") ) {
							String headerFileName = GetHeaderFileName(lFileOrgName.get(0).toString(), sDownloadFileNameEncodingToEtcBrowser);
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
							"(CMD-downloadRequest)headerFileName : " + headerFileName, event);

							SendFileToClient("attachment", downloadPath, lFileOrgName.get(0).toString(), headerFileName, bResumeMode, bUseDownloadServerFileName, sDownloadStatusSave);
						}
					}
				}

				/* Event - OpenDownloadCompleteEvent */
				if(this.event != null) {
					try {
						// Both complete hooks run after the file has been written; a failure in
						// either still marks the GUID failed and returns error 100.
						this.event.OpenDownloadCompleteEventExec(this.request, this.response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
					}
					catch(Exception ex) {

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-downloadRequest)Event Exception : " + ex.toString(), event);

						if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
							if(sDownloadStatusSave.equals("session")) {
                                if(application == null) {
                                    HttpSession session = request.getSession(true);
                                    if(session == null) {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                        "(CMD-downloadRequest)error : Session is null", event);
                                        new Exception("error : Session is null");
                                    } else {
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "F|");
                                    }
                                } else {
                                    application.setAttribute(strGuid, "F|");
                                }
							} else if(sDownloadStatusSave.equals("file")) {
								downloadStatusInfoReadWrite("W", strGuid, "F|");
							}
						}

						sResultValue = "error|100|" + ((bServerErrorMessageFlag) ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");
						sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);

						return getResultMessage("[FAIL]"+sResultValue, cd != null && cd.length > 0 && !cd[0].equals(""));
					}
					/* / Event - OpenDownloadCompleteEvent */

					/* Event - OpenDownloadCompleteEventEx */
					try {
						// The extended complete hook gets the same arrays as the plain one, packed
						// into an entity.
						UploadEventEntity parameterEntity = new UploadEventEntity();

						parameterEntity.setRequest(this.request);
						parameterEntity.setResponse(this.response);
						parameterEntity.setDownloadFilePath(aryPhysicalPath);
						parameterEntity.setDownloadFileName(aryFileOrgName);
						parameterEntity.setDownloadCustomValue(aryCustomValue);

						this.event.OpenDownloadCompleteEventExExec(parameterEntity);
					}
					catch(Exception ex) {

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-downloadRequest)Event Exception : " + ex.toString(), event);

						if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
							if(sDownloadStatusSave.equals("session")) {
                                if(application == null) {
                                    HttpSession session = request.getSession(true);
                                    if(session == null) {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                                        "(CMD-downloadRequest)error : Session is null", event);
                                        new Exception("error : Session is null");
                                    } else {
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "F|");
                                    }
                                } else {
                                    application.setAttribute(strGuid, "F|");
                                }
							} else if(sDownloadStatusSave.equals("file")) {
								downloadStatusInfoReadWrite("W", strGuid, "F|");
							}
						}

						// Failures of the extended complete hook use the same error code, 100, and
						// the same message prefix as the plain one.
						sResultValue = "error|100|" + ((bServerErrorMessageFlag) ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");
						sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);

						return getResultMessage("[FAIL]"+sResultValue, cd != null && cd.length > 0 && !cd[0].equals(""));
					}
					/* / Event - OpenDownloadCompleteEventEx */
				}
			}

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
			"(CMD-downloadRequest)File download OK", event);

			// An empty return tells the caller that the response body has already been written.
			return "";
		}
		else {
			// Reached when fileVirtualPath is missing or empty; the GUID is marked failed and the
			// request ends with error 009.
			if(!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")) && strGuid != null && !strGuid.equals("")) {
				if(sDownloadStatusSave.equals("session")) {
                    if(application == null) {
                        HttpSession session = request.getSession(true);
                        if(session == null) {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                            "(CMD-downloadRequest)error : Session is null", event);
                            new Exception("error : Session is null");
                        } else {
                            session.removeAttribute(strGuid);
                            session.setAttribute(strGuid, "F|");
                        }
                    } else {
                        application.setAttribute(strGuid, "F|");
                    }
				} else if(sDownloadStatusSave.equals("file")) {
					downloadStatusInfoReadWrite("W", strGuid, "F|");
				}
			}

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
			"(CMD-downloadRequest)Invalid parameter --- Files Virtual Path : null", event);

			// Error 009 means "invalid parameter" and applies only to this missing-path case.
			return getResultMessage("[FAIL]"+ Base.getResponseString("error|009|"+(bServerErrorMessageFlag ? "Invalid parameter" : ""), strResponseStringMode), cd != null && cd.length > 0 && !cd[0].equals(""));
		}
	}
}

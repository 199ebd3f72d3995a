/*
 * Checks, without sending anything, that each file asked for opening can be found and passes the
 * configured limits, and answers with an [OK] or [FAIL] result message. The first constructor
 * reads virtual paths from the request and resolves them against a download root. The second takes
 * a ready list of paths or streams and sets isCustom. Run walks the entries in order: it tries an
 * event-supplied stream, then SMB or local paths, then the servlet real path, then an external
 * URL. Each local path found then goes through the null-sequence, extension, black-word and
 * directory checks, and the first entry that fails ends the call with its error code. Run only
 * reads the fields set by the constructors, together with request, parameter, event and the NTLM
 * settings inherited from Base.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;

public class OpenFileCheck extends Base
{
	/**
	 * Removed from the front of a URL path before the servlet context maps it to a real path. It
	 * may be given with or without a leading or trailing slash.
	 */
	private String sContextPath = "";
	/**
	 * Passed with sFileBlackList to CheckFileExtensionEx, together with the pattern Run builds
	 * from sAllowExtensionSpecialSymbol.
	 */
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	/**
	 * Each entry is handed to CheckBlackWord with the bare file name, or with the original name
	 * when no local path was resolved.
	 */
	private String[] sFileBlackWordList = null;
	private boolean bExternalWebFileDirectDownload = false;
	/**
	 * When false, an entry that cannot be found locally fails with error 010 instead of being
	 * tried as an external URL.
	 */
	private boolean bUseExternalDownload = true;
	/**
	 * Set only by the second constructor. Entries are either InputStream objects or values whose
	 * toString() is a file path; Run calls size() on it, so it must not be null in custom mode.
	 */
	private List lDownloadList = null;
	/**
	 * Set only by the first constructor, so it stays "" in custom mode. It is prefixed to a
	 * request path for the SMB and local lookups, and to the URL path before getRealPath.
	 */
	private String sDownloadRootPath = "";
	/**
	 * Comma-separated characters appended unescaped inside a regex character class, so each piece
	 * must be valid there (for example a bare "]" would end the class early).
	 */
	private String sAllowExtensionSpecialSymbol = "";
	/**
	 * When non-null, every resolved local path must also pass allowDirectoryPathCheck.
	 */
	private String[] arrAllowDownloadDirectoryPath = null;
	private boolean bExternalFileBasicCookieSetting = true;
	/**
	 * Only the first constructor sets this; it is handed to allowExternalDownloadUrlCheck before
	 * any external URL is fetched.
	 */
	private String[] arrAllowExternalDownloadUrl = null;
	
	/**
	 * Chooses the branch of Run: false reads fileVirtualPath from the request, true walks
	 * lDownloadList.
	 */
	private boolean isCustom = false;

	/**
	 * Request-driven mode: the file locations come from the fileVirtualPath parameter when Run
	 * executes, not from this call.
	 */
	public OpenFileCheck(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath
			, boolean bIsDebugMode, String strLogType, String strLogLevel, String sContextPath, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList
			, boolean bExternalWebFileDirectDownload, boolean bUseExternalDownload, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String sDownloadRootPath
			, String sAllowExtensionSpecialSymbol, String pResponseStringMode, boolean bServerErrorMessageFlag, String[] arrAllowDownloadDirectoryPath
			, boolean bExternalFileBasicCookieSetting, String[] arrAllowExternalDownloadUrl)
	{
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		this.sContextPath = sContextPath;
		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		this.bExternalWebFileDirectDownload = bExternalWebFileDirectDownload;
		this.bUseExternalDownload = bUseExternalDownload;
		this.sDownloadRootPath = sDownloadRootPath;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
		this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
		this.arrAllowExternalDownloadUrl = arrAllowExternalDownloadUrl;
	}
	
	/**
	 * List-driven mode: it takes no download root and no external URL list, so those fields keep
	 * their defaults ("" and null).
	 */
	public OpenFileCheck(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath
			, boolean bIsDebugMode, String strLogType, String strLogLevel, String sContextPath, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList
			, boolean bExternalWebFileDirectDownload, boolean bUseExternalDownload, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, List lDownloadList
			, String sAllowExtensionSpecialSymbol, String pResponseStringMode, boolean bServerErrorMessageFlag
			, String[] arrAllowDownloadDirectoryPath, boolean bExternalFileBasicCookieSetting)
	{
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		this.sContextPath = sContextPath;
		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		this.bExternalWebFileDirectDownload = bExternalWebFileDirectDownload;
		this.bUseExternalDownload = bUseExternalDownload;
		this.lDownloadList = lDownloadList;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
		this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
		
		this.isCustom = true;
	}

	/**
	 * Returns a result message built by getResultMessage, or "" on the paths that report success
	 * without one. Every failure returns at once, so later entries are not examined.
	 */
	public String Run() throws Exception
	{
		// Applied to the resolved local path only; a match in either alternative fails with error
		// 031.
		Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
		
		// Builds a negated character class handed to CheckFileExtensionEx. For example, with
		// symbols "_,-" the split gives ["_","-"] and the pattern becomes "[^0-9a-zA-Z_-]".
		String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
		if(!this.sAllowExtensionSpecialSymbol.equals(""))
		{
			// Pieces are appended exactly as split, so any spaces around the commas become allowed
			// characters too.
			String[] spAllowExtensionSpecialSymbol = this.sAllowExtensionSpecialSymbol.split(",");
			int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
			for(int i=0; i<iAllowExtensionSpecialSymbolLength; i++)
			{
				strCheckFileExtensionPattern = strCheckFileExtensionPattern + spAllowExtensionSpecialSymbol[i];
			}
		}
		strCheckFileExtensionPattern = strCheckFileExtensionPattern + "]";
		Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
		
		String strCheckFilePath = "";
		
		if(!this.isCustom)
		{
			String sResultValue = "";
			// On every return path the boolean passed to getResultMessage is true only when
			// crossDomain has a non-empty first value.
			String[] cd = this.GetRequestValue("crossDomain");
			String[] testFileVirtualPath = this.GetRequestValue("fileVirtualPath");
			
			// A missing or empty fileVirtualPath ends the request with error 009 before any event
			// or file lookup.
			if(testFileVirtualPath == null || testFileVirtualPath.length <= 0)
			{
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Invalid parameter --- Files Virtual Path : null", event);
				return this.getResultMessage("[FAIL]"+Base.getResponseString("error|009|"+(this.bServerErrorMessageFlag ? "Invalid parameter" : ""), this.strResponseStringMode)
						, cd != null && cd.length > 0 && !cd[0].equals(""));
			}

			// fileOrgName is indexed with the same idx as fileVirtualPath, so it must have at
			// least as many values, or the loops below throw.
			String[] aFileVirtualPath = this.GetRequestValue("fileVirtualPath");
			String[] aFileOrgName = this.GetRequestValue("fileOrgName");
			
			// parameter must contain "mode", or the cast and equals throw. Only "normal" mode
			// URL-decodes both arrays in place as UTF-8.
			if(((String)parameter.get("mode")).equals("normal"))
			{
				for(int idx = 0; idx < aFileVirtualPath.length; idx++)
				{
					aFileVirtualPath[idx] = URLDecoder.decode(aFileVirtualPath[idx], "UTF-8");
					aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx], "UTF-8");
				}
			}
			
			String[] aryCustomValue = this.GetRequestValue("customValue");
			Dext5CustomError objCustomError = null;
			HashMap hmAddHttpHeader = null;
			InputStream[] arrDownloadFileStream = null;
			// The event hook may replace the paths, raise a custom error, add HTTP headers for
			// external fetches, or supply streams. The names read from the request are not taken
			// back from it.
			if(this.event != null)
			{
				try
				{
					UploadEventEntity parameterEntity = new UploadEventEntity();
					parameterEntity.setRequest(this.request);
					parameterEntity.setResponse(this.response);
					parameterEntity.setDownloadFilePath(aFileVirtualPath);
					parameterEntity.setDownloadFileName(aFileOrgName);
					parameterEntity.setDownloadCustomValue(aryCustomValue);
					
					this.event.OpenDownloadPathChangeEventExExec(parameterEntity);
					aFileVirtualPath = parameterEntity.getDownloadFilePath();
					objCustomError = parameterEntity.getCustomError();
					hmAddHttpHeader = parameterEntity.getAddHttpHeader();
					arrDownloadFileStream = parameterEntity.getDownloadFileStream();
				}
				catch (Exception ex)
				{
					// Any exception from the hook becomes error 100, with the exception message
					// shown only when bServerErrorMessageFlag is set.
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Event Exception : "+ex.toString(), event);
					sResultValue = "error|100|"+(this.bServerErrorMessageFlag ? "OpenDownloadPathChangeEvent Exception : "+ex.getMessage() : "");
					sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);
					return this.getResultMessage("[FAIL]"+sResultValue
							, cd != null && cd.length > 0 && !cd[0].equals(""));
				}
			}
			
			// A custom error set by the hook stops the request before any file is looked up, using
			// the hook's own error code.
			if(objCustomError != null)
			{
				sResultValue = "error|"+objCustomError.getErrorCode()+"|"+(this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Custom Error : "+sResultValue, event);
				sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);
				return this.getResultMessage("[FAIL]"+sResultValue
						, cd != null && cd.length > 0 && !cd[0].equals(""));
			}
			// lPhysicalPath gathers, for each entry, whatever it resolved to: a stream, a local or
			// SMB path, or an external URL. Its size decides the final answer.
			List lPhysicalPath = new ArrayList();
			List lFileOrgName = new ArrayList();
			
			String sFilePath = "";
			String sScheme = request.getScheme();
			String sServerName = request.getServerName();
			String sServerPort = Integer.toString(request.getServerPort());
			String strDomain = sScheme + "://" + sServerName;
			if(!(sScheme.equals("http") && !sServerPort.equals("") && sServerPort.equals("80")) && !(sScheme.equals("https") && !sServerPort.equals("") && sServerPort.equals("443")))
			{
				strDomain = strDomain + ":" + sServerPort;
			}

			// When directDownload is non-empty, all local and virtual lookups are skipped, every
			// entry goes to the external URL path, and the checks after the lookup are skipped
			// too.
			String strDirectDownload = (String)parameter.get("directDownload");
			for(int idx = 0; idx < aFileVirtualPath.length; idx++)
			{
				strCheckFilePath = "";
				
				// Streams from the hook are matched by index, so the stream array must be at least
				// as long as the path array. No path is set here, so only the original name is
				// checked further down.
				if(arrDownloadFileStream != null)
				{
					lPhysicalPath.add(arrDownloadFileStream[idx]);
					lFileOrgName.add(aFileOrgName[idx]);
				}
				else
				{
					sFilePath = aFileVirtualPath[idx];
					// A hook that blanks out a path makes the request fail with error 010 here.
					if(sFilePath == null || sFilePath.equals(""))
					{
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Not found file on server - DownloadFilePath : "+sFilePath+", DownloadOriginalFileName : "+aFileOrgName[idx], event);
						return this.getResultMessage("[FAIL]"+Base.getResponseString("error|010|"+(this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode)
								, cd != null && cd.length > 0 && !cd[0].equals(""));
					}
					// The lookups below run in a fixed order, and the first that exists wins: root
					// plus path over SMB, root plus path on local disk, plain path over SMB, then
					// plain local path. SMB is used only when NTLM is on and the path does not
					// start with "http".
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc)sFilePath : "+sFilePath, event);
					//파일의 시스템 경로 체크
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-physicalpath)Check start", event);
					//NTLM
					if((strDirectDownload == null || strDirectDownload.equals("")) && bNtlmUse && sDownloadRootPath != null && !sDownloadRootPath.equals("") && !sFilePath.startsWith("http") && new SmbFile(sDownloadRootPath + sFilePath, ntlmAuth).exists())
					{
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-physicalpath)sFilePath : " + sDownloadRootPath + sFilePath, event);
						lPhysicalPath.add(sDownloadRootPath + sFilePath);
						lFileOrgName.add(aFileOrgName[idx]);
						// strCheckFilePath records the located path so that the checks after the
						// lookup run against it.
						strCheckFilePath = sDownloadRootPath + sFilePath;
					}
					else if((strDirectDownload == null || strDirectDownload.equals("")) && !bNtlmUse && sDownloadRootPath != null && !sDownloadRootPath.equals("") && new File(sDownloadRootPath + sFilePath).exists())
					{
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-physicalpath)sFilePath : " + sDownloadRootPath + sFilePath, event);
						lPhysicalPath.add(sDownloadRootPath + sFilePath);
						lFileOrgName.add(aFileOrgName[idx]);
						strCheckFilePath = sDownloadRootPath + sFilePath;
					}
					else if((strDirectDownload == null || strDirectDownload.equals("")) && bNtlmUse && !sFilePath.startsWith("http") && new SmbFile(sFilePath, ntlmAuth).exists())
					{
						// With NTLM on, a path starting with "http" falls through to the virtual
						// and external lookups.
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-physicalpath)sFilePath : " + sFilePath, event);
						lPhysicalPath.add(sFilePath);
						lFileOrgName.add(aFileOrgName[idx]);
						strCheckFilePath = sFilePath;
					}
					else if((strDirectDownload == null || strDirectDownload.equals("")) && !bNtlmUse && new File(sFilePath).exists())
					{
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-physicalpath)sFilePath : " + sFilePath, event);
						lPhysicalPath.add(sFilePath);
						lFileOrgName.add(aFileOrgName[idx]);
						strCheckFilePath = sFilePath;
					}
					else
					{
						//가상 경로로 체크
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-physicalpath)Not found file of physicalpath on server", event);
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)Check start", event);
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)sFilePath : " + sFilePath, event);
						String strFilePath = "";
						if((strDirectDownload == null || strDirectDownload.equals("")) && sFilePath != null && !sFilePath.equals(""))
						{
							strFilePath = sFilePath.replaceFirst("http://", "");
							strFilePath = strFilePath.replaceFirst("https://", "");
							if(strFilePath.indexOf("/") > -1)
							{
								// A value with no slash after the scheme is removed is kept whole
								// as the path.
								strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
							}

							String make_contextpath = "";
							if(!sContextPath.equals(""))
							{
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)sFilePath(Context Path-Y-Pre) : " + strFilePath, event);
								if(sContextPath.indexOf("/") == 0)
								{
									make_contextpath = sContextPath;
								}
								else
								{
									make_contextpath = "/"+ sContextPath;
								}

								// The trailing slash is dropped so that removing the context
								// leaves the path's leading slash in place.
								if(sContextPath.lastIndexOf("/") == sContextPath.length()-1)
								{
									make_contextpath = make_contextpath.substring(0, make_contextpath.length()-1);
								}

								// replaceFirst treats make_contextpath as a regular expression and
								// removes its first match anywhere in the string, not only at the
								// start.
								strFilePath = strFilePath.replaceFirst(make_contextpath, "");
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)sFilePath(Context Path-Y-After) : " + strFilePath, event);
							}
							else
							{
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)sFilePath(After) : " + strFilePath, event);
							}

							if(sDownloadRootPath != null && !sDownloadRootPath.equals(""))
							{
								// getRealPath can return null when the servlet container cannot
								// map the path; the null test below then leaves the entry
								// unresolved.
								strFilePath = request.getSession().getServletContext().getRealPath(sDownloadRootPath+strFilePath);
							}
							else
							{
								strFilePath = request.getSession().getServletContext().getRealPath(strFilePath);
							}
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)sFilePath(Final) : " + strFilePath, event);
							if(strFilePath != null && new File(strFilePath).exists())
							{
								lPhysicalPath.add(strFilePath);
								lFileOrgName.add(aFileOrgName[idx]);
								strCheckFilePath = strFilePath;
							}
						}

						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-virtualpath)Not found file of virtualpath on server", event);
						// Reached when no lookup above produced a path; the entry is then tried as
						// an external URL or rejected.
						if(strCheckFilePath == null || strCheckFilePath.equals(""))
						{
							if(bUseExternalDownload)
							{
								//다른 서버에 있는 URL 체크
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-outsidepath)Check start", event);
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-outsidepath)sFilePath(Before) : " + sFilePath, event);
								if(sFilePath.indexOf("http://") == -1 && sFilePath.indexOf("https://") == -1 && sFilePath.indexOf("/") != -1)
								{
									sFilePath = strDomain+sFilePath.substring(sFilePath.indexOf("/"));
								}
								if(sFilePath.indexOf("http://") > -1 || sFilePath.indexOf("https://") > -1)
								{
									// A non-empty answer is already a complete failure message and
									// is returned as it stands.
									String strResult = allowExternalDownloadUrlCheck(arrAllowExternalDownloadUrl, sFilePath, strDomain, cd != null && cd.length > 0 && !cd[0].equals(""), bServerErrorMessageFlag, true, strResponseStringMode, strDirectDownload);
									if(!strResult.equals(""))
									{
										ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc-outsidepath)Error : It is not a downloadable / openable url. - FilePath : " + sFilePath, event);
										return strResult;
									}
									// The result replaces sFilePath, and an empty result counts as
									// not found in the check below. The hook's extra headers and
									// the cookie setting go with the fetch.
									sFilePath = CheckExternalWebFile(sFilePath, hmAddHttpHeader, bExternalFileBasicCookieSetting);
								}
								else
								{
									// A value with neither a scheme nor a slash cannot be turned
									// into a URL, so it ends as not found.
									sFilePath = "";
								}
							}
							else
							{
								sFilePath = "";
							}
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc-outsidepath)sFilePath(After) : " + sFilePath, event);
							if(sFilePath.equals(""))
							{
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Not found file on server - DownloadFilePath : "+strFilePath+", DownloadOriginalFileName : "+aFileOrgName[idx], event);
								return this.getResultMessage("[FAIL]"+Base.getResponseString("error|010|"+(this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode)
									, cd != null && cd.length > 0 && !cd[0].equals(""));
							}
							// An external URL is recorded with an empty strCheckFilePath, and
							// because sFilePath starts with "http" the checks below are skipped
							// for it.
							lPhysicalPath.add(sFilePath);
							lFileOrgName.add(aFileOrgName[idx]);
						}
					}
				}

				// sFilePath is declared outside the loop. For stream entries it is never assigned,
				// so it keeps the value it had before, which is "" when every entry is a stream.
				if((strDirectDownload == null || strDirectDownload.equals("")) && !sFilePath.startsWith("http"))
				{
					// Checks a located path in a fixed order: the null sequence (031), the
					// extension (012), the black words in the bare file name (018), then the
					// allowed directories.
					if(!strCheckFilePath.equals(""))
					{
						
						if(checkFilePath(checkFilePathPattern, strCheckFilePath))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)The file path contains a null byte attack string - CheckFilePath : "+strCheckFilePath, event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|031|"+(this.bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						if(!this.CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Not allowed file extension - CheckFilePath : "+strCheckFilePath, event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|012|"+(this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						String strFileName = "";
						// With NTLM on, the name comes from SmbFile even when the path was found
						// by the virtual lookup.
						if(bNtlmUse)
						{
							strFileName=new SmbFile(strCheckFilePath, ntlmAuth).getName();
						}
						else
						{
							strFileName=(new File(strCheckFilePath)).getName();
						}
						
						if(CheckBlackWord(sFileBlackWordList, strFileName))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)There does not allow the string included in the file name - FileName : "+strFileName, event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|018|"+(this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						
						if(arrAllowDownloadDirectoryPath != null)
						{
							// allowDirectoryPathCheck returns "" when the path is allowed, and
							// otherwise a finished failure message that is returned directly.
							String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath, cd != null && cd.length > 0 && !cd[0].equals(""), bServerErrorMessageFlag, "D", true, strResponseStringMode);
							if(!strResult.equals(""))
							{
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
								return strResult;
							}
						}
					}
					else
					{
						if(!this.CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Not allowed file extension - FileOriginalName : "+aFileOrgName[idx], event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|012|"+(this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						
						if(CheckBlackWord(sFileBlackWordList, aFileOrgName[idx]))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)There does not allow the string included in the file name - FileOriginalName : "+aFileOrgName[idx], event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|018|"+(this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
					}
				}
			}

			if(sResultValue != null && !sResultValue.equals(""))
			{
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc)File open OK", event);
				return "";
			}
			// Any entry that was collected gives [OK]; an empty list falls through to error 010
			// below.
			if(lPhysicalPath.size() > 0)
			{
				return this.getResultMessage("[OK]", cd != null && cd.length > 0 && !cd[0].equals(""));
			}
			ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Invalid parameter --- Physical Path : null", event);
			return this.getResultMessage("[FAIL]"+Base.getResponseString("error|010|"+(this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode)
					, cd != null && cd.length > 0 && !cd[0].equals(""));
		}
		else
		{
			// Custom mode: the paths come from lDownloadList, and only the file names are read
			// from the request.
			String sResultValue = "";
			String[] cd = this.GetRequestValue("crossDomain");
			String[] sFileOrgName = this.GetRequestValue("fileOrgName");
			
			if(lDownloadList.size() > 0)
			{
				// This aliases the request array, so the decoding below changes sFileOrgName in
				// place; it must have at least lDownloadList.size() values.
				String[] aFileOrgName = sFileOrgName;
				
				if(((String)parameter.get("mode")).equals("normal"))
				{
					for(int idx = 0; idx < aFileOrgName.length; idx++)
					{
						aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx], "UTF-8");
					}
				}
				
				List lPhysicalPath = new ArrayList();
				List lFileOrgName = new ArrayList();
				for(int idx = 0; idx < lDownloadList.size(); idx++)
				{
					strCheckFilePath = "";
					
					// Stream entries are accepted without any checks, because strCheckFilePath
					// stays "" and the check block below is skipped.
					if(lDownloadList.get(idx) instanceof InputStream)
					{
						lPhysicalPath.add(lDownloadList.get(idx));
						lFileOrgName.add(aFileOrgName[idx]);
					}
					//NTLM
					else if(bNtlmUse && lDownloadList.get(idx) != null && !lDownloadList.get(idx).toString().equals("") && new SmbFile(lDownloadList.get(idx).toString(), ntlmAuth).exists())
					{
						// With NTLM on, only SMB existence is tested; the local disk is not tried
						// for the entry.
						lPhysicalPath.add(lDownloadList.get(idx));
						lFileOrgName.add(aFileOrgName[idx]);
						strCheckFilePath = lDownloadList.get(idx).toString();
					}
					else if(!bNtlmUse && lDownloadList.get(idx) != null && !lDownloadList.get(idx).toString().equals("") && new File(lDownloadList.get(idx).toString()).exists())
					{
						lPhysicalPath.add(lDownloadList.get(idx));
						lFileOrgName.add(aFileOrgName[idx]);
						strCheckFilePath = lDownloadList.get(idx).toString();
					}
					else
					{
						// An entry that exists neither as a stream nor as a file ends the request
						// with error 010.
						ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Not found file on server - DownloadFilePath : "+lDownloadList.get(idx).toString()+", DownloadOriginalFileName : "+aFileOrgName[idx], event);
						return this.getResultMessage("[FAIL]"+Base.getResponseString("error|010|"+(this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode)
								, cd != null && cd.length > 0 && !cd[0].equals(""));
					}
					
					// Uses the same checks and order as the request-driven branch, with the list
					// value itself as the path.
					if(!strCheckFilePath.equals(""))
					{
						
						if(checkFilePath(checkFilePathPattern, strCheckFilePath))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)The file path contains a null byte attack string - CheckFilePath : "+strCheckFilePath, event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|031|"+(this.bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						if(!this.CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Not allowed file extension - CheckFilePath : "+strCheckFilePath, event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|012|"+(this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						String strFileName = "";
						if(bNtlmUse)
						{
							strFileName=new SmbFile(strCheckFilePath, ntlmAuth).getName();
						}
						else
						{
							strFileName=(new File(strCheckFilePath)).getName();
						}
						
						if(CheckBlackWord(sFileBlackWordList, strFileName))
						{
							ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)There does not allow the string included in the file name - FileName : "+strFileName, event);
							return this.getResultMessage("[FAIL]"+Base.getResponseString("error|018|"+(this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode)
							, cd != null && cd.length > 0 && !cd[0].equals(""));
						}
						
						if(arrAllowDownloadDirectoryPath != null)
						{
							String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath, cd != null && cd.length > 0 && !cd[0].equals(""), bServerErrorMessageFlag, "D", true, strResponseStringMode);
							if(!strResult.equals(""))
							{
								ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
								return strResult;
							}
						}
					}
				}

				// When entries were collected this returns [OK]; the empty-string answer covers a
				// collected list of size zero.
				if(sResultValue != null && !sResultValue.equals("") || lPhysicalPath.size() <= 0)
				{
					ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ofc)File Open Check OK", event);
					return "";
				}
				else
				{
					return this.getResultMessage("[OK]", cd != null && cd.length > 0 && !cd[0].equals(""));
				}
			}
			else
			{
				// An empty lDownloadList is treated as a bad parameter (009) rather than as "not
				// found".
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ofc)Invalid parameter --- Download List : null", event);
				return this.getResultMessage("[FAIL]"+Base.getResponseString("error|009|"+(this.bServerErrorMessageFlag ? "Invalid parameter" : ""), this.strResponseStringMode)
						, cd != null && cd.length > 0 && !cd[0].equals(""));
			}
		}
	}
}

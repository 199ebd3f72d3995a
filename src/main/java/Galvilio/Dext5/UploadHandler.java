/*
 * Holds the settings for a file upload and download endpoint and routes each request to a worker
 * class chosen by the dext5CMD value. Setters fill the private fields before use. ProcessAction,
 * Viewer and the custom-download methods then build the shared parameter map from the request
 * once, read the command from it, settle the allow and deny extension lists, and hand the fields
 * to the worker's Run method, whose string becomes the result. Viewer instead returns a whole HTML
 * page that shows or downloads one file in a popup, and GetMimeType maps a path to a content type.
 * ProcessAction and the custom-download path catch errors and turn them into error strings, except
 * socket failures, which leave an empty result.
 */
package Galvilio.Dext5;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ConfigXML;
import Galvilio.Dext5.Process.Common.CustomDownload;
import Galvilio.Dext5.Process.Common.Download;
import Galvilio.Dext5.Process.Common.DownloadStatus;
import Galvilio.Dext5.Process.Common.Garbage;
import Galvilio.Dext5.Process.Common.GetFileSize;
import Galvilio.Dext5.Process.Common.LicenseCheck;
import Galvilio.Dext5.Process.Common.MakeZip;
import Galvilio.Dext5.Process.Common.MultiDownload;
import Galvilio.Dext5.Process.Common.Open;
import Galvilio.Dext5.Process.Common.OpenFileCheck;
import Galvilio.Dext5.Process.Common.Parameter;
import Galvilio.Dext5.Process.Common.UploadZeroFile;
import Galvilio.Dext5.Process.Common.ViewerDownloadComplete;
import Galvilio.Dext5.Process.Common.ZipStatus;
import Galvilio.Dext5.Process.Html4.FileCheck;
import Galvilio.Dext5.Process.Html4.UploadSWF;
import Galvilio.Dext5.Process.Html4.UploadStatus;
import Galvilio.Dext5.Process.Html5.Merge;
import Galvilio.Dext5.Process.Html5.ResumeUpload;
import Galvilio.Dext5.Process.Html5.Upload;
import Galvilio.Dext5.Process.Html5.UploadOnProgress;
import Galvilio.Dext5.Process.Plugin.ResumeEnd;
import Galvilio.Dext5.Process.Plugin.Util;

import java.io.File;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.text.StringEscapeUtils;

/// <summary>
/// 업로드와 관련된 정보를 저장합니다.
/// 처리에 필요한 함수를 제공하며, Web Controller에 해당합니다.
/// </summary>
public class UploadHandler {
    /**
     * Read only by GetTempPath, which puts it between a servlet real path and the folder name
     * temp, so a derived temp folder uses the separator of the host system.
     */
    private String m_PathChar = File.separator;			                            //Unix(/),Windows(\)

    private String _str_licenseKeyPath = "";                                        //라이센스 키 경로
    /**
     * Filled lazily by GetTempPath when empty, so after the first request it holds the derived
     * folder and every later call on this instance reuses that value instead of deriving it again.
     */
    private String _str_tempPath = "";													//Temp 폴더
    /**
     * Passed unresolved to the upload workers and to Garbage, and also mapped through getRealPath
     * in ProcessAction to form the second entry of the upload folder list.
     */
    private String _str_virtualPath = "";												//업로드된 파일정보를 출력하기 위한 가상 경로
    /**
     * First entry of the upload folder list in ProcessAction, and passed as is to every upload
     * worker and to Garbage; an empty value is passed on unchanged.
     */
    private String _str_physicalPath = "";												//업로드된 파일의 실제 경로(UNC 경로 가능)
    private String _str_contextPath = "";                                               //Context 경로
    private String _str_configPhysicalPath = "";                                        //config.xml 파일의 물리적 경로
    private String _str_multipartTempPath = "";                                         //Multipart Temp 경로
    private boolean _b_downloadVirtualPath = true;										//다운로드시에 가상 경로 사용 여부
	/**
	 * Handed to Download, MultiDownload and CustomDownload as the name for bundled downloads;
	 * MakeZip does not receive it.
	 */
	private String _str_zipFileName = "download.zip";									//다운로드시 묶음다운로드 ZIP 파일명
    /**
     * Only the Garbage worker for gcRequest receives this count.
     */
    private int _i_garbageCleanDay = 2;													//Temp 폴더, 업로드 되는 폴더의 Garbage 를 삭제하는 날짜

	/**
	 * These two fields are the effective lists handed to every worker. When both are empty at
	 * dispatch time, one of them is filled from the upload pair or the download pair. The fill
	 * writes the field itself, so the filled value stays for every later call on the same instance
	 * and blocks later fills.
	 */
	private String _str_fileBlackList = "";												//업로드 금지파일
	private String _str_fileWhiteList = "";												//업로드 허용파일
	
	/**
	 * Passed to the upload and download workers as is; it stays null until SetFileBlackWordList is
	 * called.
	 */
	private String[] _str_fileBlackWordList = null;										//파일 업로드시 금지파일 이름리스트

	private boolean _b_isDebugMode = false;												//Debug 모드
	/**
	 * Type and level are only passed on to Parameter and the workers; ConsoleWrite here looks at
	 * nothing but the debug flag.
	 */
	private String _str_logType = "C";													//Log Type (C: console, L: log4j)
	private String _str_logLevel = "DEBUG";												//Log Level
	
	/**
	 * Used by Viewer for the response content type and, lowercased, for the meta charset of the
	 * page it builds.
	 */
	private String _str_encoding = "UTF-8";											//설정 파일의 응답 Encoding 적용            //설정 X

	/**
	 * When any of these five paths is empty, Viewer falls back to a relative default under ../js,
	 * ../css or ../images.
	 */
	private String _str_viewerJsPath = "";                                              //30. 뷰어에 사용될 js파일의 경로           //설정 X
	private String _str_viewerJs2Path = "";                                             //31. 뷰어에 사용될 js파일의 경로2          //설정 X
	private String _str_viewerCssPath = "";                                             //32. 뷰어에 사용될 css파일의 경로          //설정 X
	private String _str_viewerLoadingImagePath = "";                                    //33. 뷰어에 사용될 로딩 이미지 파일의 경로 //설정 X
	private String _str_viewerBrokenImagePath = "";                                     //34. 뷰어에 사용될 에러 이미지 파일의 경로 //설정 X

    /**
     * Filled by SetUploadCheckFileExtension and copied into the effective lists only by
     * upload-type commands when both effective lists are empty.
     */
    private String _str_fileBlackList_upload = "";                                      //업로드시 동작함수에 넘겨줄 설정정보-파일업로드 금지리스트
	private String _str_fileWhiteList_upload = "";                                      //업로드시 동작함수에 넘겨줄 설정정보-파일업로드 허용리스트
	
	/**
	 * Filled by SetDownloadCheckFileExtension and copied into the effective lists only by
	 * download-type commands when both effective lists are empty.
	 */
	private String _str_fileBlackList_download = "";                                    //다운로드시 동작함수에 넘겨줄 설정정보-파일다운로드 금지리스트
	private String _str_fileWhiteList_download = "";                                    //다운로드시 동작함수에 넘겨줄 설정정보-파일다운로드 허용리스트

	/**
	 * Passed to Download, MakeZip, Open and the ProcessAction call of OpenFileCheck.
	 */
	private boolean _b_ExternalWebFileDirectDownload = true;					        //응답하는 외부 URL 경로 파일에 대해 body 에 직접 다운로드 할지 여부

	/**
	 * Passed to the same workers as the flag above and also to MultiDownload.
	 */
	private boolean _b_UseExternalDownload = true;
	
	/**
	 * When true, GetTempPath creates folders over SMB, GetMimeType skips the local file lookup,
	 * and every worker receives the credentials; only SetNtlmAuthentication sets it.
	 */
	private boolean _b_ntlm_use = false;												//Ntlm 사용
	private String _str_ntlm_domain = "";												//Ntlm Domain
	private String _str_ntlm_username = "";												//Ntlm Username
	private String _str_ntlm_password = "";												//Ntlm Password
	
	/**
	 * Passed unchanged to every upload worker; nothing in this class reads it.
	 */
	private boolean _b_startPhysicalPathSlashAllowed = false;							//물리적 경로의 최초 루트경로를 사용할 것 인지
	
	/**
	 * Decides which Parameter constructor builds the map and whether ProcessAction may return
	 * Parameter's resultMessage directly. It must be set before the map is built, and
	 * initParameter without an event forces it to false.
	 */
	private boolean _b_multipartDirectUpload = true;									//멀티파트 직접 업로드 사용 여부
	
	/**
	 * Passed to the HTML5 Upload worker and to Merge.
	 */
	private boolean _b_html5SliceAppend = true;

    /**
     * When non-empty, replaces the upload folders as the folders downloads may read from; see
     * aAllowDownloadDirectoryPath in ProcessAction.
     */
    private String _str_downloadRootPath = "";											//다운로드 요청시 만들어지는 ZIP 파일 등의 Root 경로 설정
	/**
	 * Passed to all upload and download workers; this class does not read it.
	 */
	private String _str_allowExtensionSpecialSymbol = "";								//업로드시 허용될 특수문자 설정

    /**
     * Passed to Download, MultiDownload, Open and CustomDownload; the default is ISO-8859-1.
     */
    private String _str_downloadFileNameEncodingToEtcBrowser = "ISO-8859-1";            //다운로드시 파일명의 기타브라우저(Chrome,Firefox,Opera 등) 접속 시 변경되어야 하는 다운로드 파일명 인코딩타입
	
    /**
     * Shared map built by Parameter from the request. ProcessAction, Viewer and
     * ProcessCustomDownloadAction build it only when it is null, so a new map is built on the
     * first call of an instance or after the field is set back to null. Values are Strings or
     * String arrays, which GetRequestValue handles.
     */
    public HashMap parameter;

	/**
	 * Builds the map ahead of Process without an event. It first turns off direct multipart upload
	 * for this instance, so the constructor without NTLM settings is used here and the
	 * resultMessage shortcut in ProcessAction stays off for every later call.
	 */
	public void initParameter(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    // Resolved first because Parameter takes the temp folder path; the call also creates the
	    // folder when it is missing.
	    String sTempPath = GetTempPath(request, response);
	    _b_multipartDirectUpload = false;
	    this.parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, null, sTempPath, _str_multipartTempPath, "1", true, false).Run();
	}
	

	/**
	 * Builds the map ahead of Process and passes the event to Parameter. With direct multipart
	 * upload on, the effective lists are settled from the upload lists before Parameter runs with
	 * this handler, and the constructor that takes the NTLM settings is used.
	 */
	public void initParameter(HttpServletRequest request, HttpServletResponse response, UploadCompleteEventClass event) throws Exception
	{
		String sTempPath = GetTempPath(request, response);
		if (_b_multipartDirectUpload)
		{
	        // Fills the allow list from the upload allow list only while neither effective list is
	        // set. Example: both empty, upload allow jpg,png and upload deny exe; the allow list
	        // becomes jpg,png, the next test then fails, and the deny list stays empty, so an
	        // allow list wins over a deny list.
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_upload;
	        }
	        // True only when the upload allow list was empty too, so the upload deny list is used
	        // just when no allow list exists anywhere.
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_upload;
	        }
	        // This constructor also receives the NTLM flag, domain, user name and password, unlike
	        // the one in the else branch.
	        this.parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, event, sTempPath,
								_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
								_str_multipartTempPath, "1", true, false).Run();
		}
		else
		{
			// With direct multipart upload off, no list fill happens here; the lists are settled
			// later when ProcessAction dispatches.
			this.parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, event, sTempPath, _str_multipartTempPath, "1", true, false).Run();
		}
	}
	
	
    public void SetLicenseKeyPath(String value)
    {
        _str_licenseKeyPath = value;
    }
	
	/**
	 * No range check is made, so zero or a negative count reaches Garbage unchanged.
	 */
	public void SetGarbageCleanDay(int value)
    {
        _i_garbageCleanDay = value;
    }

	public void SetZipFileName(String value)
	{
	    _str_zipFileName = value;
	}
	
	public void SetDownLoadVirtualPath(boolean value)
	{
        _b_downloadVirtualPath = value;
	}														

	/**
	 * An empty value makes GetTempPath derive the folder from the servlet path on its next call; a
	 * non-empty value is used as is and created when missing.
	 */
	public void SetTempPath(String value)
	{
        _str_tempPath = value;
	}

    /**
     * When non-empty, GetTempPath creates this folder if missing, over SMB when NTLM is on; the
     * value is also passed to Parameter.
     */
    public void SetMultipartTempPath(String value)
    {
        _str_multipartTempPath = value;
    }
	
    public void SetExternalWebFileDirectDownload(boolean value)
    {
        _b_ExternalWebFileDirectDownload = value;
    }
    
    public void SetUseExternalDownload(boolean value)
    {
        _b_UseExternalDownload = value;
    }

    public void SetStartPhysicalPathSlashAllowed(boolean value)
    {
        _b_startPhysicalPathSlashAllowed = value;
    }
	
	/**
	 * Takes effect only if called before the parameter map is built, since that is when the
	 * Parameter constructor is chosen.
	 */
	public void SetMultipartDirectUpload(boolean value)
	{
		_b_multipartDirectUpload = value;
	}
	
	public void SetHtml5SliceAppend(boolean value)
	{
		_b_html5SliceAppend = value;
	}


	public void SetDownloadRootPath(String value)
	{
		_str_downloadRootPath = value;
	}

	public void SetAllowExtensionSpecialSymbol(String value)
	{
		_str_allowExtensionSpecialSymbol = value;
	}

	public void SetDownloadFileNameEncodingToEtcBrowser(String value)
	{
	    _str_downloadFileNameEncodingToEtcBrowser = value;
	}
	
	/**
	 * Builds a new jcifs credential from the stored domain, user name and password on every call;
	 * GetTempPath is its only caller here.
	 */
	private NtlmPasswordAuthentication getNtlmPasswordAuthentication()
	{
		NtlmPasswordAuthentication ntlmAuth = new NtlmPasswordAuthentication(_str_ntlm_domain, _str_ntlm_username, _str_ntlm_password);
	    return ntlmAuth;
	}
	
	/**
	 * Returns the temp folder path, deriving it and storing it in _str_tempPath on first use, and
	 * creates it, plus the multipart temp folder when set, if either is missing. Creation failures
	 * are only logged, so the path comes back even when the folder could not be made.
	 */
	public String GetTempPath(HttpServletRequest request, HttpServletResponse response) 
	{
		// Derivation happens only while no temp path is stored; a path from SetTempPath or an
		// earlier call skips it.
		if (_str_tempPath == null || _str_tempPath.equals(""))
		{
			// The directory part of the servlet path is mapped to disk. Example: servlet path
			// /upload/handler.jsp gives /upload, its real path /srv/app/upload, and the temp path
			// /srv/app/upload/temp. An empty servlet path gives index -1 and substring throws.
			String servletPath = request.getServletPath();
			ConsoleWrite("DEXT5 Upload - servletPath - " + servletPath);
			
			String realPath = request.getSession().getServletContext().getRealPath(servletPath.substring(0, servletPath.lastIndexOf("/")));
			ConsoleWrite("DEXT5 Upload - servletPath RealPath - " + realPath);
			
			// If getRealPath returns null the string concatenation still succeeds and the path
			// begins with the text null.
			_str_tempPath = realPath + m_PathChar + "temp";
			ConsoleWrite("DEXT5 Upload - Previous Make Temp Path - " + _str_tempPath);
		}
		
		ConsoleWrite("DEXT5 Upload - Previous Temp Path - " + _str_tempPath);
		if (_str_tempPath == null || _str_tempPath.equals(""))
		{
			String realPath = request.getSession().getServletContext().getRealPath("/");
			ConsoleWrite("DEXT5 Upload - RealPath - " + realPath);

			_str_tempPath = realPath + m_PathChar + "temp";
			ConsoleWrite("DEXT5 Upload - Previous Make Temp Path - " + _str_tempPath);
		}

		// With NTLM on, the temp path must be a URL the jcifs SmbFile constructor accepts;
		// otherwise it throws MalformedURLException, which is logged as a connection failure.
		if (_b_ntlm_use)
		{
			NtlmPasswordAuthentication ntlmAuth = getNtlmPasswordAuthentication();
			try 
			{
				// exists and mkdirs go over the network with the stored credentials, so each call
				// can raise SmbException, caught below.
				SmbFile smbTempPath = new SmbFile(_str_tempPath, ntlmAuth);
				if (!smbTempPath.exists())
				{
					ConsoleWrite("DEXT5 Upload - No Previous Temp Path - " + _str_tempPath);
					ConsoleWrite("DEXT5 Upload - Make Temp Path - " + _str_tempPath);
					smbTempPath.mkdirs();
				}
				if (_str_multipartTempPath == null || _str_multipartTempPath.equals("")) {
					//멀티파트 패스를 설정하지 않았을 때는 여기서 처리하지 않음
				} else {
					// A new SmbFile object is built for the check and another for mkdirs; both use
					// the same credentials.
					if (!new SmbFile(_str_multipartTempPath, ntlmAuth).exists()){
						new SmbFile(_str_multipartTempPath, ntlmAuth).mkdirs();
					}
				}
			} catch (MalformedURLException mue) {
				// Only logged; the method still returns the temp path string.
				ConsoleWrite("DEXT5 Upload - (CreateFolder)Error : NAS Connection Fail");
			} catch (SmbException e) {
				// A failed remote mkdirs ends here too, and the remaining folder step is skipped.
				ConsoleWrite("DEXT5 Upload - (CreateFolder)Error : Create Directory Fail");
			}
		}
		else
		{
			// mkdirs also creates missing parent folders; its false result is logged and nothing
			// else changes.
			File tempPath = new File(_str_tempPath);
			if (!tempPath.exists())
			{
				ConsoleWrite("DEXT5 Upload - No Previous Temp Path - " + _str_tempPath);
				ConsoleWrite("DEXT5 Upload - Make Temp Path - " + _str_tempPath);
				boolean check = tempPath.mkdirs();
				if (check)
				{
					ConsoleWrite("DEXT5 Upload - Make Temp Path => OK - " + _str_tempPath);
				} 
				else
				{
					ConsoleWrite("DEXT5 Upload - Make Temp Path => FAIL - " + _str_tempPath);
				}
			} 
			else
			{
				ConsoleWrite("DEXT5 Upload - Exist Previous Temp Path - " + _str_tempPath);
			}
			if (_str_multipartTempPath == null || _str_multipartTempPath.equals("")) {
				//멀티파트 패스를 설정하지 않았을 때는 여기서 처리하지 않음
			} else {
				// Created with its parents when missing; the mkdirs result is not logged for this
				// folder.
				if (!new File(_str_multipartTempPath).exists()){
					new File(_str_multipartTempPath).mkdirs();
				}
			}
		}
		
		// Returns the stored field, so later calls get the same path without deriving it again.
		return _str_tempPath;
	}
	
    public void SetVirtualPath(String value)
	{	    
        _str_virtualPath = value;
	}
	
    public void SetPhysicalPath(String value)
	{
        _str_physicalPath = value;
	}

    /**
     * Handed only to ConfigXML for configRequest; an empty value reaches it unchanged.
     */
    public void SetConfigPhysicalPath(String value)
    {
        _str_configPhysicalPath = value;
    }
	
    public void SetContextPath(String value)
	{
		_str_contextPath = value;
	}
	
	/**
	 * Setting either effective list stops the automatic fill from the upload and download lists,
	 * because that fill runs only while both effective lists are empty.
	 */
	public void SetFileBlackList(String value)
	{
        _str_fileBlackList = value;
	}
	public void SetFileWhiteList(String value)
	{
		_str_fileWhiteList = value;
	}


	//파일 업로드시 이 목록에 있는 파일명은 사용할 수 없음
	public void SetFileBlackWordList(String[] value)
	{
        _str_fileBlackWordList = value;
	}

	/**
	 * Turns on console output from ConsoleWrite and is passed to every worker; set it before the
	 * first call, since GetTempPath already logs during the first request.
	 */
	public void SetDebugMode(boolean value)
	{
        _b_isDebugMode = value;
	}
	
	/**
	 * Used by Viewer for the content type and the meta charset; ProcessAction does not read it.
	 */
	public void SetEncoding(String value)
	{
		_str_encoding = value;
	}

	public void SetViewerJsPath(String value)
	{
		_str_viewerJsPath = value;
	}

	public void SetViewerJs2Path(String value)
	{
		_str_viewerJs2Path = value;
	}

	public void SetViewerCssPath(String value)
	{
		_str_viewerCssPath = value;
	}

	public void SetViewerLoadingImagePath(String value)
	{
		_str_viewerLoadingImagePath = value;
	}

	public void SetViewerBrokenImagePath(String value)
	{
		_str_viewerBrokenImagePath = value;
	}

	/**
	 * Prints to standard output only in debug mode and is a no-op otherwise.
	 */
	private void ConsoleWrite(String msg)
	{
		if (_b_isDebugMode)
			System.out.println(msg);
	}
	
	/**
	 * 0 sets the upload deny list, 1 the upload allow list, and any other number is ignored. These
	 * lists reach workers only when both effective lists are empty at dispatch.
	 */
	public void SetUploadCheckFileExtension(int iAllowOrLimit, String sFileExtensionList)
	{
		if (iAllowOrLimit == 0)
			_str_fileBlackList_upload = sFileExtensionList;
		else if (iAllowOrLimit == 1)
			_str_fileWhiteList_upload = sFileExtensionList;
	}

	/**
	 * 0 sets the download deny list, 1 the download allow list, and any other number is ignored;
	 * they apply under the same empty-list rule as the upload pair.
	 */
	public void SetDownloadCheckFileExtension(int iAllowOrLimit, String sFileExtensionList)
	{
		if (iAllowOrLimit == 0)
			_str_fileBlackList_download = sFileExtensionList;
		else if (iAllowOrLimit == 1)
			_str_fileWhiteList_download = sFileExtensionList;
	}
	
	
	//Network
	/// <summary>
	/// Authenticate 인증을 통한 연결
	/// </summary>
	public void SetNtlmAuthentication(String domain, String username, String password)
	{
		// No method here sets the flag back to false, so from now on GetTempPath, GetMimeType and
		// every worker take the NTLM route.
		_b_ntlm_use = true;
		_str_ntlm_domain = domain;
		_str_ntlm_username = username;
		_str_ntlm_password = password;
	}
	
	
	/**
	 * The four overloads differ only in which of the ServletContext and the event they pass on;
	 * the ones not given are null.
	 */
	public String Process(HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception
	{
		return ProcessAction(pRequest, pResponse, null, null);
	}

	public String Process(HttpServletRequest pRequest, HttpServletResponse pResponse, UploadCompleteEventClass pEvent) throws Exception
	{
		return ProcessAction(pRequest, pResponse, null, pEvent);
	}

	public String Process(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletContext pApplication) throws Exception
	{
		return ProcessAction(pRequest, pResponse, pApplication, null);
	}

	public String Process(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletContext pApplication, UploadCompleteEventClass pEvent) throws Exception
	{
		return ProcessAction(pRequest, pResponse, pApplication, pEvent);
	}

	/**
	 * Handles one request: sets UTF-8, builds the map if needed, reads dext5CMD and kcmd, returns
	 * early for a finished multipart upload or an already read multipart body, then dispatches on
	 * the command to one worker and returns its string. Exceptions are caught; socket errors leave
	 * an empty string and any other error gives error 020.
	 */
	private String ProcessAction(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event) throws Exception
	{
		String result = "";
		
		// Must run before anything reads a parameter, since the servlet container fixes the
		// request body encoding on the first read and Parameter reads the request next.
		request.setCharacterEncoding("utf-8");
		
		String sCmd = "";
		String sKCmd = "";
		
		try
		{
			// Skipped when initParameter already ran or an earlier call on this instance built the
			// map; the same map then serves this request.
			if (parameter == null)
			{
			    String sTempPath = GetTempPath(request, response);
			    // Same choice as in initParameter with an event: direct multipart upload settles
			    // the upload lists first and uses the constructor with NTLM settings.
			    if (_b_multipartDirectUpload)
			    {
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, event, sTempPath,
											  _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
											  _str_multipartTempPath, "1", true, false).Run();
			    }
			    else
			    {
                    parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, event, sTempPath, _str_multipartTempPath, "1", true, false).Run();
			    }
			}

			// Both values come from the parsed map, not from the raw request, so they reflect what
			// Parameter stored under these keys.
			sCmd = (String)parameter.get("dext5CMD");
			sKCmd = (String)parameter.get("kcmd");
			
			// With direct multipart upload on, Parameter may already have stored the upload's
			// outcome under resultMessage. For the four upload commands and a kcmd that is null,
			// empty or kc02, that string is returned untouched and no worker runs.
			if ((sKCmd == null || sKCmd.equals("") || sKCmd.equals("kc02")) && _b_multipartDirectUpload && parameter.get("resultMessage") != null && (sCmd.equals("uploadPRequest") || sCmd.equals("uploadHtml4Request") || sCmd.equals("uploadHtml4SWFRequest") || sCmd.equals("uploadPlugIn")))
			{
    			//멀티파트를 사용하는 업로드는 Parameter 처리 결과를 그대로 반환
    			return (String)parameter.get("resultMessage");
			}
			
			// Reached when kcmd is absent for a progress or plug-in upload but Parameter left
			// neither a FileItem stream nor a part, so there is no body left to read; error 021 is
			// returned instead of running a worker.
			if (sKCmd == null && (sCmd.equals("uploadPRequest") || sCmd.equals("uploadPlugIn")) && (FileItem)parameter.get("fiInputStream") == null && parameter.get("filePart") == null)
			{
				ConsoleWrite("DEXT5 Upload - Multipart has already been accessed");
				// The plug-in command gets a [FAIL] prefix on the error, while uploadPRequest gets
				// the bare error string.
				result = Parameter.MakeParameter("error|021|Multipart has already been accessed");
				if (sCmd.equals("uploadPlugIn"))
					result = "[FAIL]" + result;
				return result;
			}

			// Called again so every worker gets the same stored folder; by now the path is set, so
			// this only checks, and if needed recreates, the folder.
			String sTempPath = GetTempPath(request, response);
			// the upload folders (physical, virtual, temp): deleteFile deletes only under them
			String[] aUploadDirectoryPath = new String[] {_str_physicalPath, (_str_virtualPath == null || _str_virtualPath.equals("")) ? "" : request.getServletContext().getRealPath(_str_virtualPath), sTempPath};
			// downloads read only under the download root when set (a folder, or a web path through realPath), else under the upload folders
			String[] aAllowDownloadDirectoryPath = (_str_downloadRootPath == null || _str_downloadRootPath.equals("")) ? aUploadDirectoryPath : new String[] {_str_downloadRootPath, request.getServletContext().getRealPath(_str_downloadRootPath)};

			// A null command skips every branch and gets error 001 from the else block at the end.
			if (sCmd != null)
			{
			    // LicenseCheck receives the direct multipart flag but no temp path or lists.
			    if (sCmd.equals("initRequest"))
				{
					result = new LicenseCheck(request, response, parameter, event, _b_isDebugMode, _str_logType, _str_logLevel, _b_multipartDirectUpload, "1", true).Run();
				}
				else if (sCmd.equals("configRequest"))
				{
					// Only the request, response, map, debug flag and config path are passed; an
					// empty config path reaches ConfigXML unchanged.
					result = new ConfigXML(request, response, parameter, _b_isDebugMode, _str_configPhysicalPath).Run();
				}
				else if (sCmd.equals("uploadRequest"))
				{
			        // Same two-step fill as in initParameter, here from the upload lists, before
			        // the HTML5 upload runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// The HTML5 worker is the only upload worker here that receives the slice
					// append flag.
					result = new Upload(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_physicalPath, _str_virtualPath,
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _b_html5SliceAppend, _str_allowExtensionSpecialSymbol, "1", true, null, false).Run();
				}
				else if (sCmd.equals("uploadPRequest"))
				{
			        // This branch runs only when the resultMessage shortcut above did not return,
			        // for example with direct multipart upload off.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// UploadOnProgress also gets the context path, which the HTML5 Upload call
					// does not receive.
					result = new UploadOnProgress(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, 
									_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath, 
									_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, null, false, false).Run();
				}
				else if (sCmd.equals("uploadHtml4Request"))
				{
			        // uploadHtml4Request settles the upload lists the same way before the HTML4
			        // worker runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// The fully qualified name picks the HTML4 Upload class instead of the
					// imported HTML5 one.
					result = new Galvilio.Dext5.Process.Html4.Upload(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel,
														_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath,
														_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, null, false, false).Run();
				}
				else if (sCmd.equals("uploadHtml4SWFRequest"))
				{
			        // uploadHtml4SWFRequest settles the upload lists the same way before UploadSWF
			        // runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// Takes the same argument list as the HTML4 Upload call above.
					result = new UploadSWF(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel,
											_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath,
											_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, null, false, false).Run();
				}
				else if (sCmd.equals("uh4fc"))
				{
					// FileCheck gets the ServletContext and the event but not the parameter map.
					result = new FileCheck(request, response, application, event, _b_isDebugMode, _str_logType, _str_logLevel, "1", true).Run();
				}
				else if (sCmd.equals("uh4s"))
				{
					// UploadStatus gets neither the ServletContext nor the parameter map, only the
					// request, response, event and log settings.
					result = new UploadStatus(request, response, event, _b_isDebugMode, _str_logType, _str_logLevel, "1", true).Run();
				}
				else if (sCmd.equals("uzr"))
				{
			        // uzr settles the upload lists the same way before UploadZeroFile runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// UploadZeroFile receives the map and the same upload settings as the other
					// upload workers.
					result = new UploadZeroFile(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, 
												_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath,
												_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, null, false).Run();
				}
				else if (sCmd.equals("uploadPlugIn"))
				{
			        // uploadPlugIn settles the upload lists the same way; it is also covered by
			        // the resultMessage shortcut and the error 021 check above.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// The fully qualified name picks the plug-in Upload class; it takes one more
					// trailing flag than the HTML4 call.
					result = new Galvilio.Dext5.Process.Plugin.Upload(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel,
														_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath,
														_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, null, false, false, false).Run();
				}
				else if (sCmd.equals("uploadPLResumeEnd"))
				{
			        // uploadPLResumeEnd settles the upload lists the same way before ResumeEnd
			        // runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// ResumeEnd is the one upload worker here given false instead of null in that
					// position of its argument list.
					result = new ResumeEnd(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel,
											_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath,
											_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, false, false, false).Run();
				}
				else if (sCmd.equals("h5rur") || sCmd.equals("h5rer") || sCmd.equals("h5ps") || sCmd.equals("h5pdf"))
				{
			        // Four command values share one worker; it receives the map, which still holds
			        // the exact dext5CMD value.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// ResumeUpload gets the full upload settings, including the word list and the
					// special symbol setting.
					result = new ResumeUpload(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, 
												_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _str_physicalPath, _str_virtualPath, _str_contextPath,
												_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _str_allowExtensionSpecialSymbol, "1", true, null, false, false, false).Run();
				}
				else if (sCmd.equals("mergeRequest"))
				{
			        // Merge receives only the word list and not the allow and deny lists, but the
			        // fill still writes the fields for later calls on this instance.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_upload;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_upload;
			        }
					// Merge also gets the slice append flag, as the HTML5 Upload call does.
					result = new Merge(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, 
										_str_physicalPath, _str_virtualPath, _str_contextPath,
										_b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _b_startPhysicalPathSlashAllowed, _b_html5SliceAppend, "1", true, null, false, _str_fileBlackWordList, false, false).Run();
				}
				else if (sCmd.equals("downloadRequest"))
				{
			        // Download-type commands fill from the download lists instead. If an upload
			        // command already filled a field on this instance, the lists are no longer
			        // both empty and the download lists are skipped.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_download;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_download;
			        }
					// Download is limited to aAllowDownloadDirectoryPath and also gets the zip
					// name and the file name encoding for other browsers.
					result = new Download(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, _str_zipFileName,
											_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ExternalWebFileDirectDownload, _b_UseExternalDownload, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
											_str_downloadRootPath, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "session", "1", true, aAllowDownloadDirectoryPath, true, null, false).Run();
				}
				else if (sCmd.equals("mdr"))
				{
			        // mdr settles the download lists the same way before MultiDownload runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_download;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_download;
			        }
					// MultiDownload gets the external download flag but not the direct external
					// file flag that Download receives.
					result = new MultiDownload(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, _str_zipFileName, 
											    _str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_UseExternalDownload, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
											    _str_downloadRootPath, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "session", "", "1", true, aAllowDownloadDirectoryPath, true, false, null, false).Run();
				}
				else if (sCmd.equals("mzf"))
				{
			        // mzf settles the download lists the same way before MakeZip runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_download;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_download;
			        }
					// MakeZip does not receive the zip file name or the file name encoding; it
					// gets the same allowed folders as Download.
					result = new MakeZip(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath,
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ExternalWebFileDirectDownload, _b_UseExternalDownload, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
										_str_downloadRootPath, _str_allowExtensionSpecialSymbol, "session", "", "1", true, aAllowDownloadDirectoryPath, true, false, null, false).Run();
				}
				else if(sCmd.equals("zs"))
				{
					// ZipStatus needs no lists; it gets the temp path and NTLM settings.
					result = new ZipStatus(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true).Run();
				}
				else if(sCmd.equals("openRequest"))
				{
			        // openRequest, which Viewer pages send, settles the download lists the same
			        // way before Open runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_download;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_download;
			        }
					// Open gets the file name encoding and the allowed download folders.
					result = new Open(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, 
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ExternalWebFileDirectDownload, _b_UseExternalDownload, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
										_str_downloadRootPath, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "1", true, true, aAllowDownloadDirectoryPath, null, false).Run();
				}
				else if(sCmd.equals("ofc"))
				{
			        // ofc settles the download lists the same way before OpenFileCheck runs.
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileWhiteList = _str_fileWhiteList_download;
			        }
			        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
			        {
                        _str_fileBlackList = _str_fileBlackList_download;
			        }
					// OpenFileCheck is limited to the same allowed download folders as Download
					// and Open.
					result = new OpenFileCheck(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, 
													_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ExternalWebFileDirectDownload, _b_UseExternalDownload, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password,
													_str_downloadRootPath, _str_allowExtensionSpecialSymbol, "1", true, aAllowDownloadDirectoryPath, true, null).Run();
				}
				else if(sCmd.equals("gcRequest"))
				{
					// Garbage gets the day count, the temp path and both upload paths, but no
					// event, log settings or lists.
					result = new Garbage(request, response, parameter, sTempPath, _b_isDebugMode, _i_garbageCleanDay, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _str_physicalPath, _str_virtualPath).Run();
				}
				else if(sCmd.equals("cfs"))
				{
					// The four Util commands differ only in the operation name string, and each is
					// limited to aUploadDirectoryPath rather than the download folders.
					result = new Util(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, "ProcessCheckFileSize", _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true, aUploadDirectoryPath).Run();
				}
				else if (sCmd.equals("partialSize"))
				{
					// Same Util worker with the partial size operation name.
					result = new Util(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, "ProcessGetPartialSize", _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true, aUploadDirectoryPath).Run();
				}
				else if (sCmd.equals("partialDelete"))
				{
					// Same Util worker with the partial delete operation name.
					result = new Util(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, "ProcessPartialDelete", _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true, aUploadDirectoryPath).Run();
				}
				else if (sCmd.equals("deleteFile"))
				{
					result = new Util(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, "ProcessDeleteFile", _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true, aUploadDirectoryPath).Run();
				}
				else if(sCmd.equals("gfs"))
				{
					// GetFileSize is limited to the download folders, unlike the Util commands
					// above.
					result = new GetFileSize(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true, true, aAllowDownloadDirectoryPath).Run();
				}
				else if(sCmd.equals("vdc"))
				{
					// ViewerDownloadComplete gets the ServletContext;
					// dext5uploadCheckDownloadComplete in the Viewer page is what requests it.
					result = new ViewerDownloadComplete(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true).Run();
				}
				else if (sCmd.equals("ds"))
				{
					// DownloadStatus gets no event and no log type or level.
					result = new DownloadStatus(request, response, application, parameter, sTempPath, _b_isDebugMode, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password).Run();
				}
				else
				{
					// Unknown commands are logged in debug mode and answered with error 001.
					ConsoleWrite("DEXT5 Upload - Wrong operation type -- dext5CMD : " + sCmd);
					result = Parameter.MakeParameter("error|001|Wrong operation type");
					// CheckCaller with ieplugin is true when the User-Agent contains dext5 in any
					// case, and only such callers get the [FAIL] prefix.
					if (CheckCaller(request, "ieplugin"))
						result = "[FAIL]" + result;
				}
			}
			else
			{
				// A null command gets the same error 001 and prefix rule as an unknown one.
				ConsoleWrite("DEXT5 Upload - Wrong operation type -- dext5CMD : null");
				result = Parameter.MakeParameter("error|001|Wrong operation type");
				if (CheckCaller(request, "ieplugin"))
					result = "[FAIL]" + result;
			}
		}
		catch (Exception ex)
		{
			// A SocketException, such as a client that drops the connection during a transfer,
			// leaves result empty and nothing is logged.
			if (ex.toString().indexOf("java.net.SocketException") == -1)
			{
				// Logs the exception text in debug mode only; the reply carries just the fixed
				// error 020 text.
				ConsoleWrite("DEXT5 Upload - Error occured on the server side -- " + ex.toString());
				result = Parameter.MakeParameter("error|020|Error occured on the server side");
				
				// The [FAIL] prefix goes to plug-in callers and to the three download commands;
				// openRequest is not in this list, unlike in GetCustomErrorMessage.
				if (CheckCaller(request, "ieplugin") || (sCmd != null && (sCmd.equals("downloadRequest") || sCmd.equals("mdr") || sCmd.equals("mzf"))))
					result = "[FAIL]" + result;
			}
		}

		// Holds the worker's string, an error string, or the empty string left by a socket error.
		return result;
	}


	/// <summary>
	/// Viewer에서 생성된 HTML 내용을 리턴합니다.
	/// </summary>
	/// <returns></returns>
	public String Viewer(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
        // Builds and returns a whole HTML page as a string; only the content type is set on the
        // response here. The d00 value in the raw request decides secure mode, in which values
        // travel packed into one d00 field instead of separate fields.
        response.setContentType("text/html; charset=" + _str_encoding);
        // Read from the raw request, not from the map; any non-empty value switches both the popup
        // form and the download link to the packed form.
        String paramEncrypt = request.getParameter("d00");

        // Built with the constructor without NTLM settings and without an event, whatever the
        // direct multipart flag says.
        if (parameter == null)
		{
            String sTempPath = GetTempPath(request, response);
            // The page below reads several keys from this map without null checks.
            parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, null, sTempPath, _str_multipartTempPath, "1", true, false).Run();
		}
		
		//DEXT5 Upload Viewer의 경로(설정파일제공)
		String sJsPath = "../js/dext5upload.viewer.js";
		String sJs2Path = "../js/dext5upload.base64.js";
		String sCssPath = "../css/dext5viewer.min.css";
		String sLoadingImagePath = "../images/loading.gif";
		String sBrokenImagePath = "../images/broken.png";
		// Each configured path replaces its relative default only when non-empty; the defaults
		// resolve against the URL of the page that returns this HTML.
		if (_str_viewerJsPath != null && !_str_viewerJsPath.equals(""))
			sJsPath = _str_viewerJsPath;
		if (_str_viewerJs2Path != null && !_str_viewerJs2Path.equals(""))
			sJs2Path = _str_viewerJs2Path;
		if (_str_viewerCssPath != null && !_str_viewerCssPath.equals(""))
			sCssPath = _str_viewerCssPath;
		if (_str_viewerLoadingImagePath != null && !_str_viewerLoadingImagePath.equals(""))
			sLoadingImagePath = _str_viewerLoadingImagePath;
		if (_str_viewerBrokenImagePath != null && !_str_viewerBrokenImagePath.equals(""))
			sBrokenImagePath = _str_viewerBrokenImagePath;
		
		// Set just before either return of the main page; the error page in the catch block
		// returns through it as well.
		String result_value = "";

		//HTML,JS 저장을 위한 StringBuilder
		StringBuffer responseWriteString = new StringBuffer();
		// A non-empty popUpInit turns this call into a self-posting form; otherwise the viewer
		// page for fileExt is built.
		String popUpInit = (String)parameter.get("viewerPopupInit");
		// A non-empty domain is escaped with escapeEcmaScript before it goes into the
		// document.domain script, so quotes in it cannot end the string; a missing domain becomes
		// an empty string so later concatenations never print null.
		String documentDomain = (String)parameter.get("documentDomain");
		// fileExt picks the page layout and is compared case-sensitively, so PDF does not match
		// pdf.
		String extension = (String)parameter.get("fileExt");
		String addScript = "";
		
		//documentDomain 설정
		if (documentDomain != null && !documentDomain.equals(""))
			addScript = "<script> document.domain = '" + StringEscapeUtils.escapeEcmaScript(documentDomain) + "'; </script>";
		else
			documentDomain = "";
		
		//popUpInit 일 경우(뷰어를 사용할 수 있는지 체크하는 경우이며, 팝업창 오픈)
		if (popUpInit != null && !popUpInit.equals(""))
		{
			// viewerUrl, when given, is where the form posts; otherwise it posts back to this
			// request's URL, which getRequestURL gives without the query string.
			String post_url = (String)parameter.get("viewerUrl");

			if (post_url == null || post_url.equals(""))
				post_url = request.getRequestURL().toString();
			
			ConsoleWrite("DEXT5 Upload - (Viewer)popUpInit : " + popUpInit);

			// The same secure test as above decides whether the form sends one packed d00 value or
			// separate plain fields.
			if (paramEncrypt != null && !paramEncrypt.equals(""))
			{
			    String secureParameter = "";

			    // Each line adds a code, the attribute delimiter, a value taken from the map as
			    // stored and the unit delimiter; the codes are used as they stand and the whole
			    // string then goes through Parameter.MakeParameter.
			    secureParameter += "d01" + Parameter.trans_unitAttributeDelimiter + "openRequest" + Parameter.trans_unitDelimiter;
			    secureParameter += "d10" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileNameRuleEx") + Parameter.trans_unitDelimiter;
			    secureParameter += "d25" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileVirtualPath") + Parameter.trans_unitDelimiter;
			    secureParameter += "d26" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileOrgName") + Parameter.trans_unitDelimiter;
			    secureParameter += "d31" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("skinName") + Parameter.trans_unitDelimiter;
			    secureParameter += "d41" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("dext5Release") + Parameter.trans_unitDelimiter;
			    secureParameter += "d42" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("downloadUrl") + Parameter.trans_unitDelimiter;
			    secureParameter += "d43" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileExt") + Parameter.trans_unitDelimiter;
			    // Uses the local documentDomain, which is an empty string when the map had none.
			    secureParameter += "d44" + Parameter.trans_unitAttributeDelimiter + documentDomain + Parameter.trans_unitDelimiter;
			    
			    // The packed string replaces the plain text and is placed in the d00 field without
			    // further escaping.
			    secureParameter = Parameter.MakeParameter(secureParameter);
				
				// The page submits its own form on load, so the popup shows this page briefly and
				// then the response to the post.
				responseWriteString.append("<html>");
				responseWriteString.append("    <head>");
				responseWriteString.append("        <title>Dext5 Viewer</title>");
				responseWriteString.append("        <meta http-equiv='Content-Type' content='text/html; charset=" + _str_encoding.toLowerCase() + "'>");
				responseWriteString.append("        " + addScript);
				responseWriteString.append("        <script>");
				// The doubled braces are literal characters; JavaScript reads the inner pair as a
				// block, so the function still runs its two statements.
				responseWriteString.append("            function FormSubmit() {{");
				responseWriteString.append("                var dext5Form = document.getElementById('dext5Form');");
				responseWriteString.append("                dext5Form.submit();");
				responseWriteString.append("            }}");
				responseWriteString.append("        </script>");
				responseWriteString.append("    </head>");
				// onload fires after the form exists, so getElementById finds it.
				responseWriteString.append("    <body onload='FormSubmit();'>");
				// The action URL is escaped for an XML attribute so quotes in it cannot end the
				// attribute.
				responseWriteString.append("        <form id='dext5Form' method='post' target='_self' action=\"" + StringEscapeUtils.escapeXml10(post_url) + "\">");
				responseWriteString.append("            <input type='hidden' name='d00' value=\"" + secureParameter + "\" />");
				// The value is decoded and then encoded again, which normalises it: a%20b becomes
				// a b and then a+b.
				responseWriteString.append("            <input type='hidden' name='customValue' value=\"" + URLEncoder.encode(URLDecoder.decode((String)parameter.get("customValue"), "UTF-8"), "UTF-8") + "\" />");
				responseWriteString.append("        </form>");
				responseWriteString.append("    </body>");
				responseWriteString.append("</html>");
			}
			else
			{
				// Path and original name get the same decode then encode step, so already encoded
				// and plain values end up in one encoded form.
				String sFileVirtualPath = URLEncoder.encode(URLDecoder.decode((String)parameter.get("fileVirtualPath"), "UTF-8"), "UTF-8");
				String sFileOrgName = URLEncoder.encode(URLDecoder.decode((String)parameter.get("fileOrgName"), "UTF-8"), "UTF-8");

				responseWriteString.append("<html>");
				responseWriteString.append("    <head>");
				responseWriteString.append("        <title>Dext5 Viewer</title>");
				responseWriteString.append("        <meta http-equiv='Content-Type' content='text/html; charset=" + _str_encoding.toLowerCase() + "'>");
				responseWriteString.append("        " + addScript);
				responseWriteString.append("        <script>");
				responseWriteString.append("            function FormSubmit() {{");
				responseWriteString.append("                var dext5Form = document.getElementById('dext5Form');");
				responseWriteString.append("                dext5Form.submit();");
				responseWriteString.append("            }}");
				responseWriteString.append("        </script>");
				responseWriteString.append("    </head>");
				responseWriteString.append("    <body onload='FormSubmit();'>");
				responseWriteString.append("        <form id='dext5Form' method='post' target='_self' action=\"" + StringEscapeUtils.escapeXml10(post_url) + "\">");
				// Names the command the next request runs, so the second load of the handler
				// reaches Open through ProcessAction.
				responseWriteString.append("            <input type='hidden' name='dext5CMD' value=\"openRequest\" />");
            	// Plain values are XML-escaped as they are stored, without URL decoding.
            	responseWriteString.append("            <input type='hidden' name='fileNameRuleEx' value=\"" + StringEscapeUtils.escapeXml10((String)parameter.get("fileNameRuleEx")) + "\" />");
				responseWriteString.append("            <input type='hidden' name='fileVirtualPath' value=\"" + sFileVirtualPath + "\" />");
				responseWriteString.append("            <input type='hidden' name='fileOrgName' value=\"" + sFileOrgName + "\" />");
				responseWriteString.append("            <input type='hidden' name='customValue' value=\"" + URLEncoder.encode(URLDecoder.decode((String)parameter.get("customValue"), "UTF-8"), "UTF-8") + "\" />");
				responseWriteString.append("            <input type='hidden' name='skinName' value=\"" + StringEscapeUtils.escapeXml10((String)parameter.get("skinName")) + "\" />");
				responseWriteString.append("            <input type='hidden' name='dext5Release' value=\"" + StringEscapeUtils.escapeXml10((String)parameter.get("dext5Release")) + "\" />");
				// downloadUrl is only decoded and then XML-escaped, unlike path and name, which
				// are re-encoded.
				responseWriteString.append("            <input type='hidden' name='downloadUrl' value=\"" + StringEscapeUtils.escapeXml10(URLDecoder.decode((String)parameter.get("downloadUrl"), "UTF-8")) + "\" />");
				responseWriteString.append("            <input type='hidden' name='fileExt' value=\"" + StringEscapeUtils.escapeXml10((String)parameter.get("fileExt")) + "\" />");
				// Passed on so the next page can set document.domain again; an empty value sends
				// an empty field.
				responseWriteString.append("            <input type='hidden' name='documentDomain' value=\"" + StringEscapeUtils.escapeXml10(documentDomain) + "\" />");
				responseWriteString.append("        </form>");
				responseWriteString.append("    </body>");
				responseWriteString.append("</html>");
			}
			
			// The popup page needs no viewer script or CSS, so it returns here before the assets
			// are added.
			result_value = responseWriteString.toString();
			
			return result_value;
		}
		
		
		// Only the exact string true picks the release asset paths; anything else picks the
		// ../js_dev and ../css_dev ones. This line sits before the try block, so an exception here
		// does not produce the error page below.
		boolean dext5Release = ((String)parameter.get("dext5Release")).equals("true");
		
		try
		{
			ConsoleWrite("DEXT5 Upload - (Viewer)extension : " + extension);

			String fileOrgName = "";
			String downloadUrl = "";
			String downloadHandlerUrl = "";
			// A fresh random id per page links the download request to the later completion check.
			String viewerguid = UUID.randomUUID().toString();
			// Written into the page unquoted, so the script sees the boolean literal true or
			// false.
			String isSecure = "false";
			
			// Secure mode takes downloadUrl as stored, without decoding, and adds the packed d00
			// value to it.
			if (paramEncrypt != null && !paramEncrypt.equals(""))
			{
			    isSecure = "true";
			    
				// Adds ? when the URL has no query yet and & otherwise.
				downloadHandlerUrl = (String)parameter.get("downloadUrl");
				
				// Example: down.jsp gives down.jsp? and down.jsp?a=1 gives down.jsp?a=1&, so the
				// next parameter always follows a valid separator.
				if (downloadHandlerUrl.indexOf("?") < 0)
					downloadHandlerUrl += "?";
				else
					downloadHandlerUrl += "&";

				// Keeps the base URL with its trailing ? or &, before any file parameters, for
				// dext5uploadCheckDownloadComplete.
				downloadUrl = downloadHandlerUrl;

				// In secure mode the displayed name is the stored value without URL decoding.
				fileOrgName = (String)parameter.get("fileOrgName");
			    String secureParameter = "";

			    secureParameter += "d01" + Parameter.trans_unitAttributeDelimiter + "openRequest" + Parameter.trans_unitDelimiter;
			    secureParameter += "d10" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileNameRuleEx") + Parameter.trans_unitDelimiter;
			    secureParameter += "d25" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileVirtualPath") + Parameter.trans_unitDelimiter;
			    secureParameter += "d26" + Parameter.trans_unitAttributeDelimiter + (String)parameter.get("fileOrgName") + Parameter.trans_unitDelimiter;
			    // The page's random id travels inside the packed value in secure mode.
			    secureParameter += "d29" + Parameter.trans_unitAttributeDelimiter + viewerguid + Parameter.trans_unitDelimiter;
			    
			    // The packed string is appended to the URL without URL encoding.
			    secureParameter = Parameter.MakeParameter(secureParameter);
				
				downloadHandlerUrl += "d00=" + secureParameter;
			}
			else
			{
				// Plain mode decodes the stored URL once before adding parameters.
				downloadHandlerUrl = URLDecoder.decode((String)parameter.get("downloadUrl"), "UTF-8");
				
				if (downloadHandlerUrl.indexOf("?") < 0)
					downloadHandlerUrl += "?";
				else
					downloadHandlerUrl += "&";
				
				downloadUrl = downloadHandlerUrl;
				
				// Decoded for display in the page header.
				fileOrgName = URLDecoder.decode((String)parameter.get("fileOrgName"), "UTF-8");
	
				// fileNameRuleEx is appended as stored, while path and name are URL-encoded from
				// their stored form; viewerGUID carries the page's id.
				downloadHandlerUrl += "dext5CMD=openRequest";
				downloadHandlerUrl += "&fileNameRuleEx=" + (String)parameter.get("fileNameRuleEx");
				downloadHandlerUrl += "&fileVirtualPath=" + URLEncoder.encode((String)parameter.get("fileVirtualPath"), "UTF-8");
				downloadHandlerUrl += "&fileOrgName=" + URLEncoder.encode((String)parameter.get("fileOrgName"), "UTF-8");
				downloadHandlerUrl += "&viewerGUID=" + viewerguid;
			}
			
			// Added in both modes; in secure mode it is the only plain parameter after d00.
			downloadHandlerUrl += "&customValue=" + URLEncoder.encode((String)parameter.get("customValue"), "UTF-8");

			ConsoleWrite("DEXT5 Upload - (Viewer)downloadHandlerUrl : " + downloadHandlerUrl);
			
			//Viewer 스킨
			String skinName = (String)parameter.get("skinName");
			ConsoleWrite("DEXT5 Upload - (Viewer)skinName : " + skinName);
			
			//HTML,JS 저장을 위한 StringBuilder
			responseWriteString = new StringBuffer();
			
			//이미지 파일은 로드된 크기에 따라 화면 사이즈 조절
			if ("bmp,gif,jpeg,jpg,png,tif,tiff".indexOf(extension) > -1)
			{
				
				// Entered when fileExt occurs in the comma-separated image list, for example png
				// or tiff.
				responseWriteString.append("<script type='text/javascript'>");
				responseWriteString.append("function ResizingImage(img, limit_width, limit_height) {");
                // Waits 300 ms after load before measuring the image; the larger overflow decides
                // the side clamped. Example: image 2000 by 1000 with limits 1900 by 900: 2000/1000
                // = 2.0 is below 1900/900 = 2.11, so the height becomes 900.
                responseWriteString.append("	setTimeout( function() { ");
			    responseWriteString.append("    	if (img.width > limit_width || img.height > limit_height) {");
			    responseWriteString.append("        	if ((img.width / img.height) > (limit_width / limit_height)) {");
			    responseWriteString.append("        	    img.width = limit_width;");
			    responseWriteString.append("        	} else {");
			    responseWriteString.append("        	    img.height = limit_height;");
			    responseWriteString.append("        	}");
			    responseWriteString.append("    	}");
			    responseWriteString.append("    	");
			    // The window grows by these margins around the image: 46 in width, and 150 in
			    // height by default.
			    responseWriteString.append("    	var widthGap = 46;");
			    responseWriteString.append("    	var heightGap = 150;");
			    responseWriteString.append("    	");
			    responseWriteString.append("    	var agent = navigator.userAgent.toLowerCase();");
			    responseWriteString.append("    	var opera = window.opera;");
			    // The height margin becomes 130 for IE, 165 for Opera and 125 for Safari; Chrome
			    // and Gecko keep 150.
			    responseWriteString.append("    	if (agent.search('trident') > -1 || agent.search('msie') > -1) { ");
			    responseWriteString.append("        	heightGap = 130;");
			    // dext5uploadBrowser comes from the viewer script that the page head loads.
			    responseWriteString.append("    	} else if (dext5uploadBrowser.chrome == true) { ");
			    responseWriteString.append("        	");
			    responseWriteString.append("    	} else if (dext5uploadBrowser.gecko == true) { ");
			    responseWriteString.append("        	");
			    responseWriteString.append("    	} else if (dext5uploadBrowser.opera == true) { ");
			    responseWriteString.append("        	heightGap = 165;");
			    responseWriteString.append("    	} else if (dext5uploadBrowser.safari == true) { ");
			    responseWriteString.append("        	heightGap = 125;");
			    responseWriteString.append("    	}");
			    responseWriteString.append("    	");
			    // windowResize, defined in the page head, resizes, centres and then loads the
			    // viewer CSS.
			    responseWriteString.append("    	windowResize(img.width + widthGap, img.height + heightGap);");
			    responseWriteString.append("    	windowResize(img.width + widthGap, img.height + heightGap);");
			    responseWriteString.append("    }, 300);");
				responseWriteString.append("} ");
				// On a failed load the image is replaced by the broken image and the CSS is
				// loaded, since ResizingImage, which loads it otherwise, will not run.
				responseWriteString.append("function ErrorImage(img) { ");
				responseWriteString.append("    img.src = '" + sBrokenImagePath + "'; ");
				responseWriteString.append("    LoadDext5ViewerCss(); ");
				responseWriteString.append("} ");
				responseWriteString.append("</script>");
				// Skin name and file name are both XML-escaped before they go into the header.
				responseWriteString.append("<strong id='header' class='skin_" + StringEscapeUtils.escapeXml10(skinName) + "'>" + StringEscapeUtils.escapeXml10(fileOrgName) + "</strong>");
				responseWriteString.append("<table id='wrapper'>");
				responseWriteString.append("<tr>");
				// The limits passed are the available screen size minus 20 in width and 170 in
				// height; clicking the image closes the popup.
				responseWriteString.append("    <td><img id='dext5Obj' src=\"" + StringEscapeUtils.escapeXml10(downloadHandlerUrl) + "\" onerror='javascript:ErrorImage(this);' onload='javascript:ResizingImage(this, screen.availWidth-20, screen.availHeight-170);' onclick='javascript:window.close();' alt='클릭하면 창이 닫힙니다.' title='클릭하면 창이 닫힙니다.' /></td>");
				responseWriteString.append("</tr>");
				responseWriteString.append("</table>");
			}
			else 
			{
				// SWF files get a fixed 400 by 400 object in a 500 by 500 window instead of
				// measuring the content.
				if (extension.equals("swf"))
				{
					//플래시 SWF 는 고정 크기로 화면 사이즈 조절
					responseWriteString.append("<strong id='header' class='skin_" + StringEscapeUtils.escapeXml10(skinName) + "'>" + StringEscapeUtils.escapeXml10(fileOrgName) + "</strong>");
					responseWriteString.append("<table id='wrapper'>");
					responseWriteString.append("<tr>");
					responseWriteString.append("    <td>");
					responseWriteString.append("        <script type='text/javascript'>");
					// Flash writes the object and embed tags with document.writeln while the page
					// is parsed, so they appear in place of the script.
					responseWriteString.append("            function Flash(id, url, w, h, bg, t) {");
			        responseWriteString.append("                document.writeln(\"<object classid='clsid:d27cdb6e-ae6d-11cf-96b8-444553540000' codebase='http://fpdownload.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=8,0,0,0' width='\" + w + \"' height='\" + h + \"' id='\" + id + \"'>\");");
			        responseWriteString.append("                document.writeln(\"<param name='movie' value='\" + url + \"' />\");");
			        responseWriteString.append("                document.writeln(\"<param name='wmode' value='\" + t + \"' />\");");
			        responseWriteString.append("                document.writeln(\"<param name='bgcolor' value='\" + bg + \"' />\");");
			        // The written tags set allowScriptAccess to always for the loaded movie.
			        responseWriteString.append("                document.writeln(\"<param name='allowScriptAccess' value='always' />\");");
			        responseWriteString.append("                document.writeln(\"<param name='quality' value='high' />\");");
			        responseWriteString.append("                document.writeln(\"<param name='menu' value='false' />\");");
			        responseWriteString.append("                document.writeln(\"<embed src='\" + url + \"' wmode='\" + t + \"' width='\" + w + \"' height='\" + h + \"' name='\" + id + \"' bgcolor='\" + bg + \"' allowScriptAccess='always' quality='high' type='application/x-shockwave-flash' pluginspage='http://www.macromedia.com/go/getflashplayer' />\");");
			        responseWriteString.append("                document.writeln(\"</object>\");");
					responseWriteString.append("            }");
			        // The URL is escaped for HTML first, because writeln output is parsed as
			        // markup, and then for JavaScript, because it sits inside a script string.
			        responseWriteString.append("            Flash('dext5Obj', '" + StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeXml10(downloadHandlerUrl)) + "', '400', '400', '#ffffff', 'transparent');");
					responseWriteString.append("            windowResize(500, 500);");
					responseWriteString.append("        </script>");
					responseWriteString.append("    </td>");
					responseWriteString.append("</tr>");
					responseWriteString.append("</table>");
				}
				else
				{
					// PDF and HTML files load directly into a full-width iframe from the download
					// URL.
					if (extension.equals("pdf") || extension.equals("htm") || extension.equals("html"))
					{
						responseWriteString.append("<script type='text/javascript'>");
						responseWriteString.append("LoadDext5ViewerCss();");
						responseWriteString.append("</script>");
						responseWriteString.append("<strong id='header' class='skin_" + StringEscapeUtils.escapeXml10(skinName) + "'>" + StringEscapeUtils.escapeXml10(fileOrgName) + "</strong>");
				        // Scrolling is off for pdf and on for htm and html.
				        responseWriteString.append("<iframe src='" + StringEscapeUtils.escapeXml10(downloadHandlerUrl) + "' width='100%' height='97%' scrolling='" + (extension.equals("pdf") ? "no" : "yes") + "' frameborder='0'></iframe>");
					}
					else
					{
						// XML and text files are fetched as text and shown in a read-only textarea
						// inside an iframe.
						if (extension.equals("xml") || extension.equals("txt"))
						{
							//텍스트 내용을 받아 iframe 의 textarea 에 표시
							responseWriteString.append("<script type='text/javascript'>");
							// populateIframe receives the fetched text and writes a textarea into
							// the iframe's document.
							responseWriteString.append("function populateIframe(data) {");
							responseWriteString.append("    ");
							responseWriteString.append("    var iframe = document.getElementById('dext5Iframe'); ");
							// The iframe first runs a javascript: URL that sets document.domain,
							// so its document matches a parent page that relaxed its own domain.
							if (documentDomain != null && !documentDomain.equals(""))
							{
							    responseWriteString.append("    var srcUrl = 'document.open();'; ");
							    // Escaped twice because the domain sits in a string that the outer
							    // script string contains.
							    responseWriteString.append("    srcUrl += ' document.domain=\"" + StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeEcmaScript(documentDomain)) + "\";'; ");
							    responseWriteString.append("    srcUrl += ' document.close();'; ");
							    // The snippet is URL-encoded and wrapped in a function so the
							    // javascript: URL runs it and returns nothing.
							    responseWriteString.append("    srcUrl = 'javascript:void(function(){' + encodeURIComponent(srcUrl) + '}())'; ");
							    responseWriteString.append("    iframe.src = srcUrl; ");
							}
							// Falls back to contentWindow.document for browsers without
							// contentDocument.
							responseWriteString.append("    var idoc = iframe.contentDocument || iframe.contentWindow.document; ");
							responseWriteString.append("    ");
							// extension is the global declared in the page head; on Gecko XML the
							// document opens as text/html, elsewhere as text/xml.
							responseWriteString.append("    if (dext5uploadBrowser.gecko == true && extension == 'xml') ");
							responseWriteString.append("        idoc.open('text/html');");
							responseWriteString.append("    else if (extension == 'xml')");
							responseWriteString.append("        idoc.open('text/xml');");
							responseWriteString.append("    ");
							// Writes the layout first and fills the text afterwards.
							responseWriteString.append("    idoc.write(\"<style>body { text-align:center; }</style>\");");
							responseWriteString.append("    idoc.write(\"<textarea name='data' style='padding:10px; width:99%; height:99%; margin:0 auto;' readonly></textarea>\");");
							// Setting value through the DOM shows the text literally instead of
							// parsing it as markup.
							responseWriteString.append("    idoc.getElementsByTagName('textarea')[0].value = data;");
							responseWriteString.append("    idoc.close();");
							responseWriteString.append("} ");
							// dext5uploadAjaxText, from the viewer script, fetches the URL as text
							// and passes it to populateIframe.
							responseWriteString.append("dext5uploadAjaxText('" + StringEscapeUtils.escapeEcmaScript(downloadHandlerUrl) + "',");
							responseWriteString.append("    function (data) { populateIframe(data); }");
							responseWriteString.append(");");
							responseWriteString.append("");
							// Loads the CSS right away, since no resize step runs for this type.
							responseWriteString.append("LoadDext5ViewerCss();");
							responseWriteString.append("</script>");
							responseWriteString.append("<strong id='header' class='skin_" + StringEscapeUtils.escapeXml10(skinName) + "'>" + StringEscapeUtils.escapeXml10(fileOrgName) + "</strong>");
							responseWriteString.append("<iframe id='dext5Iframe' width='100%' height='97%' scrolling='no' frameborder='0'></iframe>");
						}
						else
						{
							// Any other extension is downloaded by navigation, with a loading
							// image shown until the completion check ends.
							responseWriteString.append("<script type='text/javascript'>");
							responseWriteString.append("LoadDext5ViewerCss();");
							responseWriteString.append("</script>");
							//파일을 다운로드시키고 다운로드 완료 여부를 확인하는 핸들러를 호출
							responseWriteString.append("<strong id='header' class='skin_" + StringEscapeUtils.escapeXml10(skinName) + "'>" + StringEscapeUtils.escapeXml10(fileOrgName) + "</strong>");
							// Loading image path is inserted without escaping; it comes from
							// configuration or the default.
							responseWriteString.append("<p class='loading_box'><span><img src='" + sLoadingImagePath + "' alt='로딩 이미지' title='로딩 이미지' /></span></p>");
							responseWriteString.append("<script type='text/javascript'>");
					        // Navigating to the handler URL starts the download; the id is
					        // appended once more as viewerguid.
					        responseWriteString.append("location.href = \"" + StringEscapeUtils.escapeEcmaScript(downloadHandlerUrl + "&viewerguid=" + viewerguid) + "\";");
					        responseWriteString.append("");
					        // The check gets the page id, the secure flag and the base URL saved
					        // before file parameters were added.
					        responseWriteString.append("dext5uploadCheckDownloadComplete('" + viewerguid + "'," + isSecure + ",'" + StringEscapeUtils.escapeEcmaScript(downloadUrl) + "');");
					        responseWriteString.append("</script>");
						}
					}
				}
			}
			
			//생성된 HTML내용을 출력
			StringBuffer result = new StringBuffer();
			// Wraps the built body in a page whose head defines windowResize and
			// LoadDext5ViewerCss, which the body scripts call.
			result.append("<html>");
			result.append("<head>");
			result.append("<meta http-equiv='content-type' content='text/html; charset=" + _str_encoding.toLowerCase() + "'>");
			result.append("<title>Dext5 Viewer</title>");
			// addScript sets document.domain before the viewer script loads, or is empty.
			result.append(addScript);
			// Release mode uses the configured or default script path, dev mode a fixed ../js_dev
			// path; both get the server version as the ver query value.
			result.append("<script src='" + (dext5Release ? sJsPath + "?ver=" + Base.sUploadServerVersion : "../js_dev/dext5upload.viewer.js?ver=" + Base.sUploadServerVersion) + "' type='text/javascript'></script>");
			// The base64 script is loaded only in secure mode.
			if (paramEncrypt != null && !paramEncrypt.equals(""))
			{
				result.append("<script src='" + (dext5Release ? sJs2Path + "?ver=" + Base.sUploadServerVersion : "../js_dev/dext5upload.base64.js?ver=" + Base.sUploadServerVersion) + "' type='text/javascript'></script>");
			}
			result.append("<script type='text/javascript'>");
			// Declared as a global so the body script for XML can read it.
			result.append("    var extension = '" + StringEscapeUtils.escapeEcmaScript(extension) + "';");
			result.append("    ");
			// Resizes and then centres the window: a 500 by 500 window on a 1920 by 1080 screen
			// moves to 710, 290.
			result.append("    function windowResize(width, height) {");
			result.append("        window.resizeTo(width, height);");
			result.append("        window.moveTo(((screen.width - width) / 2), ((screen.height - height) / 2)); ");
			result.append("        ");
			result.append("        LoadDext5ViewerCss();");
			result.append("    }");
			// Each call appends another stylesheet link, so calling it several times adds the
			// sheet several times.
			result.append("    function LoadDext5ViewerCss() {");
			result.append("        var header = document.getElementsByTagName('head')[0];");
			result.append("        ");
			result.append("        var newCss = document.createElement('link');");
			result.append("        newCss.type = 'text/css';");
			result.append("        newCss.rel = 'stylesheet';");
			// Release mode uses the configured or default CSS path, dev mode
			// ../css_dev/dext5viewer.css.
			result.append("        newCss.href = '" + (dext5Release ? sCssPath + "?ver=" + Base.sUploadServerVersion : "../css_dev/dext5viewer.css?ver=" + Base.sUploadServerVersion) + "';");
			result.append("        header.appendChild(newCss);");
			result.append("    }");
			result.append("</script>");
			result.append("</head>");
			result.append("<body>");
			// Body holds the per-type content built above.
			result.append(responseWriteString.toString());
			result.append("</body>");
			result.append("</html>");
			
			// The finished page is returned for the caller to write.
			result_value = result.toString();

			ConsoleWrite("DEXT5 Upload - (Viewer)File Open OK");
			return result_value;
		}
		catch(Exception e)
		{
			// Any exception in the main page build yields this error page instead of being thrown.
			StringBuffer result = new StringBuffer();
			result.append("<html>");
			result.append("<head>");
			result.append("<title>Dext5 Viewer</title>");
			// Loads the CSS directly with a link tag, since no script runs on this page.
			result.append("<link href='" + (dext5Release ? sCssPath + "?ver=" + Base.sUploadServerVersion : "../css_dev/dext5viewer.css?ver=" + Base.sUploadServerVersion) + "' rel='stylesheet' type='text/css'>");
			result.append("</head>");
			result.append("<body>");
			result.append("<strong id='header' class='skin_blue'>Error</strong>");
			// The exception message is put into the body as it is.
			result.append(e.getMessage());
			result.append("</body>");
			result.append("</html>");

			ConsoleWrite("DEXT5 Upload - (Viewer)" + e.getMessage());
			
			result_value = result.toString();
			return result_value;
		}
	}
	
	
    /**
     * The four overloads differ only in which of the ServletContext and the event they pass on;
     * the list of files is always passed through.
     */
    public String ProcessCustomDownload(HttpServletRequest request, HttpServletResponse response, List downloadList) throws Exception
	{
		return ProcessCustomDownloadAction(request, response, null, null, downloadList);
	}

	public String ProcessCustomDownload(HttpServletRequest request, HttpServletResponse response, UploadCompleteEventClass event, List downloadList) throws Exception
	{
		return ProcessCustomDownloadAction(request, response, null, event, downloadList);
	}

    public String ProcessCustomDownload(HttpServletRequest request, HttpServletResponse response, ServletContext application, List downloadList) throws Exception
	{
		return ProcessCustomDownloadAction(request, response, application, null, downloadList);
	}

	public String ProcessCustomDownload(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event, List downloadList) throws Exception
	{
		return ProcessCustomDownloadAction(request, response, application, event, downloadList);
	}
	
	/**
	 * Builds the map if needed, then routes by User-Agent to the web or the plug-in variant,
	 * passing the caller's download list. Errors are caught as in ProcessAction.
	 */
	private String ProcessCustomDownloadAction(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event, List downloadList) throws Exception
	{
		String result = "";
		try
		{
			// Always uses the constructor without NTLM settings, whatever the direct multipart
			// flag says.
			if (parameter == null)
			{
			    String sTempPath = GetTempPath(request, response);
			    parameter = new Parameter(request, response, _b_isDebugMode, _str_logType, _str_logLevel, this, event, sTempPath, _str_multipartTempPath, "1", true, false).Run();
			}

			// Called again to get the stored temp folder for the workers.
			String sTempPath = GetTempPath(request, response);

			// A missing or empty User-Agent goes to the web variant.
			String sUserAgent = request.getHeader("User-Agent");
			
			if (sUserAgent == null || sUserAgent.equals(""))
			{
			    result = ProcessCustomDownloadWeb(request, response, application, parameter, event, sTempPath, downloadList);
			}
			else
			{
			    // A User-Agent containing dext5 in any case goes to the plug-in variant; every
			    // other one goes to the web variant.
			    if (sUserAgent.toLowerCase().indexOf("dext5") > -1)
			    {
			        result = ProcessCustomDownloadPlugin(request, response, parameter, event, sTempPath, downloadList);
			    }
			    else
			    {
                    result = ProcessCustomDownloadWeb(request, response, application, parameter, event, sTempPath, downloadList);
			    }
			}
		}
		catch (Exception ex)
		{
			// Socket errors leave the result empty; other errors give error 020 without any [FAIL]
			// prefix, unlike ProcessAction.
			if (ex.toString().indexOf("java.net.SocketException") == -1)
			{
				ConsoleWrite("DEXT5 Upload - Error occured on the server side -- " + ex.toString());
				result = Parameter.MakeParameter("error|020|Error occured on the server side");
			}
		}

		return result;
	}

	
	/**
	 * Routes on dext5CMD; any value other than the five named commands goes to CustomDownload. A
	 * missing command throws at the first equals and ends as error 020 in the caller's catch.
	 */
	private String ProcessCustomDownloadWeb(HttpServletRequest request, HttpServletResponse response, ServletContext application, HashMap parameter, UploadCompleteEventClass event, String sTempPath, List downloadList) throws Exception
	{
		String sCmd = (String)parameter.get("dext5CMD");
		String result = "";
		// Unlike ProcessAction, these calls receive the caller's download list in place of the
		// download root and the allowed folder list.
		if(sCmd.equals("mzf"))
		{
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_download;
	        }
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_download;
	        }
			// MakeZip gets the download list and null in the allowed folder position.
			result = new MakeZip(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, downloadList, 
							_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _str_allowExtensionSpecialSymbol, "session", "", "1", true, null, true, false, false).Run();
		}
		else if(sCmd.equals("zs"))
		{
			// ZipStatus is built exactly as in ProcessAction.
			result = new ZipStatus(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true).Run();
		}
		else if (sCmd.equals("mdr"))
		{
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_download;
	        }
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_download;
	        }
			// MultiDownload gets the download list right after the external download flag.
			result = new MultiDownload(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, _str_zipFileName, 
									   _str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_UseExternalDownload, downloadList, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "session", "", "1", true, null, true, false, false).Run();
		}
		else if (sCmd.equals("ofc"))
		{
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_download;
	        }
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_download;
	        }
			// OpenFileCheck gets the download list in place of the download root.
			result = new OpenFileCheck(request, response, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath,
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ExternalWebFileDirectDownload, _b_UseExternalDownload, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, downloadList, _str_allowExtensionSpecialSymbol, "1", true, null, true).Run();
		}
		else if (sCmd.equals("vdc"))
		{
			// Same call as in ProcessAction, including the ServletContext.
			result = new ViewerDownloadComplete(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, "1", true).Run();
		}
		else if (sCmd.equals("ds"))
		{
			result = new DownloadStatus(request, response, application, parameter, sTempPath, _b_isDebugMode, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password).Run();
		}
		else
		{
	        // Every other command settles the download lists and hands the list to CustomDownload
	        // with the operation name ProcessCustomDownload.
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_download;
	        }
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_download;
	        }
			// CustomDownload gets the zip name and the file name encoding along with the caller's
			// list.
			result = new CustomDownload(request, response, application, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, "ProcessCustomDownload", downloadList, _str_zipFileName, 
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "session", "1", true, null, false).Run();
		}

		return result;
	}


	/**
	 * The plug-in variant knows only mdr and the custom download; it passes null as the
	 * ServletContext.
	 */
	private String ProcessCustomDownloadPlugin(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath, List downloadList) throws Exception
	{
		String sCmd = (String)parameter.get("dext5CMD");
		String result = "";
		// A missing command throws here too and ends as error 020 in the caller's catch.
		if (sCmd.equals("mdr"))
		{
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_download;
	        }
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_download;
	        }
			// Same MultiDownload call as in the web variant except for the null ServletContext.
			result = new MultiDownload(request, response, null, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, _str_contextPath, _str_zipFileName, 
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_UseExternalDownload, downloadList, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "session", "", "1", true, null, true, false, false).Run();
		}
		else
		{
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileWhiteList = _str_fileWhiteList_download;
	        }
	        if ((_str_fileWhiteList == null || _str_fileWhiteList.equals("")) && (_str_fileBlackList == null || _str_fileBlackList.equals("")))
	        {
                _str_fileBlackList = _str_fileBlackList_download;
	        }
			// The operation name ProcessCustomDownloadPlugin sets this call apart from the web
			// one.
			result = new CustomDownload(request, response, null, parameter, event, sTempPath, _b_isDebugMode, _str_logType, _str_logLevel, "ProcessCustomDownloadPlugin", downloadList, _str_zipFileName, 
										_str_fileWhiteList, _str_fileBlackList, _str_fileBlackWordList, _b_ntlm_use, _str_ntlm_domain, _str_ntlm_username, _str_ntlm_password, _str_allowExtensionSpecialSymbol, _str_downloadFileNameEncodingToEtcBrowser, "session", "1", true, null, false).Run();
		}
		
		return result;
	}


    /**
     * Returns a request value from the parsed map as an array, or null when the map is not built
     * or has no such key.
     */
    public String[] GetRequestValue(String sKeyName)
	{
	    // Looks the key up again for each test instead of keeping the first result.
	    if (parameter != null && parameter.get(sKeyName) != null)
	    {
	        // A single String comes back as a one-element array, so callers handle both cases the
	        // same way.
	        if (parameter.get(sKeyName) instanceof String)
	        {
	            String[] value = {(String)parameter.get(sKeyName)};
	            return value;
	        }
	        else
	        {
	            // Any other stored type makes this cast throw ClassCastException.
	            String[] value = (String[])parameter.get(sKeyName);
	            return value;
	        }
	    }
        return null;
	}
	
	
	/**
	 * Looks up a content type in three steps: the JDK file name map, then the activation file type
	 * map, then the table below. A type that no step finds ends as application/octet-stream.
	 */
	public String GetMimeType(String filePath)
	{
		String sFileExt = "";
        String type = null;
        
		// Takes the text after the last dot: report.final.pdf gives pdf, and a path without a dot
		// leaves an empty extension, which matches no table entry.
		int fileIndexOf = filePath.lastIndexOf(".");
		if (fileIndexOf > -1)
			sFileExt = filePath.substring(filePath.lastIndexOf(".") + 1);
		
		try 
		{
	        // A non-null type from this step is returned as is, without the steps below.
	        FileNameMap fileNameMap = URLConnection.getFileNameMap();
	        type = fileNameMap.getContentTypeFor(filePath);

	        // The next steps run only when the JDK map knows nothing about the name.
	        if (type == null) 
	        {
				//Mime 타입을 제대로 가져오지 못하였을 경우에는 여기서 처리해야 함
	        	
	        	Class normalizerClass = Class.forName("javax.activation.MimetypesFileTypeMap");
	        	// Class.forName throws when javax.activation is missing, and the catch below then
	        	// returns null, since type is still null. The step is skipped with NTLM on because
	        	// it builds a local File from the path.
	        	if (normalizerClass != null && !_b_ntlm_use)
	        	{
					type = null;
					
	            	// The File object is only used for its name; the file need not exist.
	            	File fFile = new File(filePath);
	            	try {
	            	    // A failure in this lookup only resets type to null, so the table step
	            	    // still runs.
	            	    type = new MimetypesFileTypeMap().getContentType(fFile);
	            	} catch (Exception exOrgFile) {
	                	type = null;
	            	}
	        	}
	        	
	        	// The table runs when nothing was found or when the activation map gave
	        	// application/octet-stream, its usual answer for unknown names.
	        	if (type == null || type.equals("application/octet-stream"))
	        	{

	        		// Each test compares the whole extension with exact case, so the first match
	        		// decides and no later test runs.
	        		if (sFileExt.equals("323")) {
                        type = "text/h323";
                    }
                    else if (sFileExt.equals("3g2")) {
                        type = "video/3gpp2";
                    }
                    else if (sFileExt.equals("3gp")) {
                        type = "video/3gpp";
                    }
                    else if (sFileExt.equals("3gp2")) {
                        type = "video/3gpp2";
                    }
                    else if (sFileExt.equals("3gpp")) {
                        type = "video/3gpp";
                    }
                    else if (sFileExt.equals("7z")) {
                        type = "application/x-7z-compressed";
                    }
                    else if (sFileExt.equals("aa")) {
                        type = "audio/audible";
                    }
                    else if (sFileExt.equals("AAC")) {
                        // Upper-case entries such as AAC match only an upper-case extension; a
                        // file ending in .aac finds no entry and ends as application/octet-stream.
                        type = "audio/aac";
                    }
                    else if (sFileExt.equals("aaf")) {
                        // Entries that map to application/octet-stream give the same answer as the
                        // final else.
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("aax")) {
                        type = "audio/vnd.audible.aax";
                    }
                    else if (sFileExt.equals("ac3")) {
                        type = "audio/ac3";
                    }
                    else if (sFileExt.equals("aca")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("accda")) {
                        type = "application/msaccess.addin";
                    }
                    else if (sFileExt.equals("accdb")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("accdc")) {
                        type = "application/msaccess.cab";
                    }
                    else if (sFileExt.equals("accde")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("accdr")) {
                        type = "application/msaccess.runtime";
                    }
                    else if (sFileExt.equals("accdt")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("accdw")) {
                        type = "application/msaccess.webapplication";
                    }
                    else if (sFileExt.equals("accft")) {
                        type = "application/msaccess.ftemplate";
                    }
                    else if (sFileExt.equals("acx")) {
                        type = "application/internet-property-stream";
                    }
                    else if (sFileExt.equals("AddIn")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("ade")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("adobebridge")) {
                        type = "application/x-bridge-url";
                    }
                    else if (sFileExt.equals("adp")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("ADT")) {
                        type = "audio/vnd.dlna.adts";
                    }
                    else if (sFileExt.equals("ADTS")) {
                        type = "audio/aac";
                    }
                    else if (sFileExt.equals("afm")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("ai")) {
                        type = "application/postscript";
                    }
                    else if (sFileExt.equals("aif")) {
                        type = "audio/x-aiff";
                    }
                    else if (sFileExt.equals("aifc")) {
                        type = "audio/aiff";
                    }
                    else if (sFileExt.equals("aiff")) {
                        type = "audio/aiff";
                    }
                    else if (sFileExt.equals("air")) {
                        type = "application/vnd.adobe.air-application-installer-package+zip";
                    }
                    else if (sFileExt.equals("amc")) {
                        type = "application/x-mpeg";
                    }
                    else if (sFileExt.equals("application")) {
                        type = "application/x-ms-application";
                    }
                    else if (sFileExt.equals("art")) {
                        type = "image/x-jg";
                    }
                    else if (sFileExt.equals("asa")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("asax")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("ascx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("asd")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("asf")) {
                        type = "video/x-ms-asf";
                    }
                    else if (sFileExt.equals("ashx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("asi")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("asm")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("asmx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("aspx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("asr")) {
                        type = "video/x-ms-asf";
                    }
                    else if (sFileExt.equals("asx")) {
                        type = "video/x-ms-asf";
                    }
                    else if (sFileExt.equals("atom")) {
                        type = "application/atom+xml";
                    }
                    else if (sFileExt.equals("au")) {
                        type = "audio/basic";
                    }
                    else if (sFileExt.equals("avi")) {
                        type = "video/x-msvideo";
                    }
                    else if (sFileExt.equals("axs")) {
                        type = "application/olescript";
                    }
                    else if (sFileExt.equals("bas")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("bcpio")) {
                        type = "application/x-bcpio";
                    }
                    else if (sFileExt.equals("bin")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("bmp")) {
                        type = "image/bmp";
                    }
                    else if (sFileExt.equals("c")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("cab")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("caf")) {
                        type = "audio/x-caf";
                    }
                    else if (sFileExt.equals("calx")) {
                        type = "application/vnd.ms-office.calx";
                    }
                    else if (sFileExt.equals("cat")) {
                        type = "application/vnd.ms-pki.seccat";
                    }
                    else if (sFileExt.equals("cc")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("cd")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("cdda")) {
                        type = "audio/aiff";
                    }
                    else if (sFileExt.equals("cdf")) {
                        type = "application/x-cdf";
                    }
                    else if (sFileExt.equals("cer")) {
                        type = "application/x-x509-ca-cert";
                    }
                    else if (sFileExt.equals("chm")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("class")) {
                        type = "application/x-java-applet";
                    }
                    else if (sFileExt.equals("clp")) {
                        type = "application/x-msclip";
                    }
                    else if (sFileExt.equals("cmx")) {
                        type = "image/x-cmx";
                    }
                    else if (sFileExt.equals("cnf")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("cod")) {
                        type = "image/cis-cod";
                    }
                    else if (sFileExt.equals("config")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("contact")) {
                        type = "text/x-ms-contact";
                    }
                    else if (sFileExt.equals("coverage")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("cpio")) {
                        type = "application/x-cpio";
                    }
                    else if (sFileExt.equals("cpp")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("crd")) {
                        type = "application/x-mscardfile";
                    }
                    else if (sFileExt.equals("crl")) {
                        type = "application/pkix-crl";
                    }
                    else if (sFileExt.equals("crt")) {
                        type = "application/x-x509-ca-cert";
                    }
                    else if (sFileExt.equals("cs")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("csdproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("csh")) {
                        type = "application/x-csh";
                    }
                    else if (sFileExt.equals("csproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("css")) {
                        type = "text/css";
                    }
                    else if (sFileExt.equals("csv")) {
                        type = "text/csv";
                    }
                    else if (sFileExt.equals("cur")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("cxx")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("dat")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("datasource")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("dbproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("dcr")) {
                        type = "application/x-director";
                    }
                    else if (sFileExt.equals("def")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("deploy")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("der")) {
                        type = "application/x-x509-ca-cert";
                    }
                    else if (sFileExt.equals("dgml")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("dib")) {
                        type = "image/bmp";
                    }
                    else if (sFileExt.equals("dif")) {
                        type = "video/x-dv";
                    }
                    else if (sFileExt.equals("dir")) {
                        type = "application/x-director";
                    }
                    else if (sFileExt.equals("disco")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("dll")) {
                        type = "application/x-msdownload";
                    }
                    else if (sFileExt.equals("dll.config")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("dlm")) {
                        type = "text/dlm";
                    }
                    else if (sFileExt.equals("doc")) {
                        // doc and dot share application/msword, while the macro-enabled and Open
                        // XML variants below have their own types.
                        type = "application/msword";
                    }
                    else if (sFileExt.equals("docm")) {
                        type = "application/vnd.ms-word.document.macroEnabled.12";
                    }
                    else if (sFileExt.equals("docx")) {
                        type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    }
                    else if (sFileExt.equals("dot")) {
                        type = "application/msword";
                    }
                    else if (sFileExt.equals("dotm")) {
                        type = "application/vnd.ms-word.template.macroEnabled.12";
                    }
                    else if (sFileExt.equals("dotx")) {
                        type = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
                    }
                    else if (sFileExt.equals("dsp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("dsw")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("dtd")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("dtsConfig")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("dv")) {
                        type = "video/x-dv";
                    }
                    else if (sFileExt.equals("dvi")) {
                        type = "application/x-dvi";
                    }
                    else if (sFileExt.equals("dwf")) {
                        type = "drawing/x-dwf";
                    }
                    else if (sFileExt.equals("dwp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("dxr")) {
                        type = "application/x-director";
                    }
                    else if (sFileExt.equals("eml")) {
                        type = "message/rfc822";
                    }
                    else if (sFileExt.equals("emz")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("eot")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("eps")) {
                        type = "application/postscript";
                    }
                    else if (sFileExt.equals("etl")) {
                        type = "application/etl";
                    }
                    else if (sFileExt.equals("etx")) {
                        type = "text/x-setext";
                    }
                    else if (sFileExt.equals("evy")) {
                        type = "application/envoy";
                    }
                    else if (sFileExt.equals("exe")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("exe.config")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("fdf")) {
                        type = "application/vnd.fdf";
                    }
                    else if (sFileExt.equals("fif")) {
                        type = "application/fractals";
                    }
                    else if (sFileExt.equals("filters")) {
                        type = "Application/xml";
                    }
                    else if (sFileExt.equals("fla")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("flr")) {
                        type = "x-world/x-vrml";
                    }
                    else if (sFileExt.equals("flv")) {
                        type = "video/x-flv";
                    }
                    else if (sFileExt.equals("fsscript")) {
                        type = "application/fsharp-script";
                    }
                    else if (sFileExt.equals("fsx")) {
                        type = "application/fsharp-script";
                    }
                    else if (sFileExt.equals("generictest")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("gif")) {
                        type = "image/gif";
                    }
                    else if (sFileExt.equals("group")) {
                        type = "text/x-ms-group";
                    }
                    else if (sFileExt.equals("gsm")) {
                        type = "audio/x-gsm";
                    }
                    else if (sFileExt.equals("gtar")) {
                        type = "application/x-gtar";
                    }
                    else if (sFileExt.equals("gz")) {
                        type = "application/x-gzip";
                    }
                    else if (sFileExt.equals("h")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("hdf")) {
                        type = "application/x-hdf";
                    }
                    else if (sFileExt.equals("hdml")) {
                        type = "text/x-hdml";
                    }
                    else if (sFileExt.equals("hhc")) {
                        type = "application/x-oleobject";
                    }
                    else if (sFileExt.equals("hhk")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hhp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hlp")) {
                        type = "application/winhlp";
                    }
                    else if (sFileExt.equals("hpp")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("hqx")) {
                        type = "application/mac-binhex40";
                    }
                    else if (sFileExt.equals("hta")) {
                        type = "application/hta";
                    }
                    else if (sFileExt.equals("htc")) {
                        type = "text/x-component";
                    }
                    else if (sFileExt.equals("htm")) {
                        type = "text/html";
                    }
                    else if (sFileExt.equals("html")) {
                        type = "text/html";
                    }
                    else if (sFileExt.equals("htt")) {
                        type = "text/webviewhtml";
                    }
                    else if (sFileExt.equals("hxa")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("hxc")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("hxd")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxe")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("hxf")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("hxh")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxi")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxk")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("hxq")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxr")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxs")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxt")) {
                        type = "text/html";
                    }
                    else if (sFileExt.equals("hxv")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("hxw")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("hxx")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("i")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("ico")) {
                        type = "image/x-icon";
                    }
                    else if (sFileExt.equals("ics")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("idl")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("ief")) {
                        type = "image/ief";
                    }
                    else if (sFileExt.equals("iii")) {
                        type = "application/x-iphone";
                    }
                    else if (sFileExt.equals("inc")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("inf")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("inl")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("ins")) {
                        type = "application/x-internet-signup";
                    }
                    else if (sFileExt.equals("ipa")) {
                        type = "application/x-itunes-ipa";
                    }
                    else if (sFileExt.equals("ipg")) {
                        type = "application/x-itunes-ipg";
                    }
                    else if (sFileExt.equals("ipproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("ipsw")) {
                        type = "application/x-itunes-ipsw";
                    }
                    else if (sFileExt.equals("iqy")) {
                        type = "text/x-ms-iqy";
                    }
                    else if (sFileExt.equals("isp")) {
                        type = "application/x-internet-signup";
                    }
                    else if (sFileExt.equals("ite")) {
                        type = "application/x-itunes-ite";
                    }
                    else if (sFileExt.equals("itlp")) {
                        type = "application/x-itunes-itlp";
                    }
                    else if (sFileExt.equals("itms")) {
                        type = "application/x-itunes-itms";
                    }
                    else if (sFileExt.equals("itpc")) {
                        type = "application/x-itunes-itpc";
                    }
                    else if (sFileExt.equals("IVF")) {
                        type = "video/x-ivf";
                    }
                    else if (sFileExt.equals("jar")) {
                        type = "application/java-archive";
                    }
                    else if (sFileExt.equals("java")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("jck")) {
                        type = "application/liquidmotion";
                    }
                    else if (sFileExt.equals("jcz")) {
                        type = "application/liquidmotion";
                    }
                    else if (sFileExt.equals("jfif")) {
                        type = "image/pjpeg";
                    }
                    else if (sFileExt.equals("jnlp")) {
                        type = "application/x-java-jnlp-file";
                    }
                    else if (sFileExt.equals("jpb")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("jpe")) {
                        type = "image/jpeg";
                    }
                    else if (sFileExt.equals("jpeg")) {
                        type = "image/jpeg";
                    }
                    else if (sFileExt.equals("jpg")) {
                        // jpe, jpeg and jpg all give image/jpeg, so any of the three names yields
                        // the same answer.
                        type = "image/jpeg";
                    }
                    else if (sFileExt.equals("js")) {
                        type = "application/x-javascript";
                    }
                    else if (sFileExt.equals("jsx")) {
                        type = "text/jscript";
                    }
                    else if (sFileExt.equals("jsxbin")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("latex")) {
                        type = "application/x-latex";
                    }
                    else if (sFileExt.equals("library-ms")) {
                        type = "application/windows-library+xml";
                    }
                    else if (sFileExt.equals("lit")) {
                        type = "application/x-ms-reader";
                    }
                    else if (sFileExt.equals("loadtest")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("lpk")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("lsf")) {
                        type = "video/x-la-asf";
                    }
                    else if (sFileExt.equals("lst")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("lsx")) {
                        type = "video/x-la-asf";
                    }
                    else if (sFileExt.equals("lzh")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("m13")) {
                        type = "application/x-msmediaview";
                    }
                    else if (sFileExt.equals("m14")) {
                        type = "application/x-msmediaview";
                    }
                    else if (sFileExt.equals("m1v")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("m2t")) {
                        type = "video/vnd.dlna.mpeg-tts";
                    }
                    else if (sFileExt.equals("m2ts")) {
                        type = "video/vnd.dlna.mpeg-tts";
                    }
                    else if (sFileExt.equals("m2v")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("m3u")) {
                        type = "audio/x-mpegurl";
                    }
                    else if (sFileExt.equals("m3u8")) {
                        type = "audio/x-mpegurl";
                    }
                    else if (sFileExt.equals("m4a")) {
                        type = "audio/m4a";
                    }
                    else if (sFileExt.equals("m4b")) {
                        type = "audio/m4b";
                    }
                    else if (sFileExt.equals("m4p")) {
                        type = "audio/m4p";
                    }
                    else if (sFileExt.equals("m4r")) {
                        type = "audio/x-m4r";
                    }
                    else if (sFileExt.equals("m4v")) {
                        type = "video/x-m4v";
                    }
                    else if (sFileExt.equals("mac")) {
                        type = "image/x-macpaint";
                    }
                    else if (sFileExt.equals("mak")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("man")) {
                        type = "application/x-troff-man";
                    }
                    else if (sFileExt.equals("manifest")) {
                        type = "application/x-ms-manifest";
                    }
                    else if (sFileExt.equals("map")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("master")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("mda")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("mdb")) {
                        type = "application/x-msaccess";
                    }
                    else if (sFileExt.equals("mde")) {
                        type = "application/msaccess";
                    }
                    else if (sFileExt.equals("mdp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("me")) {
                        type = "application/x-troff-me";
                    }
                    else if (sFileExt.equals("mfp")) {
                        type = "application/x-shockwave-flash";
                    }
                    else if (sFileExt.equals("mht")) {
                        type = "message/rfc822";
                    }
                    else if (sFileExt.equals("mhtml")) {
                        type = "message/rfc822";
                    }
                    else if (sFileExt.equals("mid")) {
                        type = "audio/mid";
                    }
                    else if (sFileExt.equals("midi")) {
                        type = "audio/mid";
                    }
                    else if (sFileExt.equals("mix")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("mk")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("mmf")) {
                        type = "application/x-smaf";
                    }
                    else if (sFileExt.equals("mno")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("mny")) {
                        type = "application/x-msmoney";
                    }
                    else if (sFileExt.equals("mod")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mov")) {
                        type = "video/quicktime";
                    }
                    else if (sFileExt.equals("movie")) {
                        type = "video/x-sgi-movie";
                    }
                    else if (sFileExt.equals("mp2")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mp2v")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mp3")) {
                        type = "audio/mpeg";
                    }
                    else if (sFileExt.equals("mp4")) {
                        type = "video/mp4";
                    }
                    else if (sFileExt.equals("mp4v")) {
                        type = "video/mp4";
                    }
                    else if (sFileExt.equals("mpa")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mpe")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mpeg")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mpf")) {
                        type = "application/vnd.ms-mediapackage";
                    }
                    else if (sFileExt.equals("mpg")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mpp")) {
                        type = "application/vnd.ms-project";
                    }
                    else if (sFileExt.equals("mpv2")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("mqv")) {
                        type = "video/quicktime";
                    }
                    else if (sFileExt.equals("ms")) {
                        type = "application/x-troff-ms";
                    }
                    else if (sFileExt.equals("msi")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("mso")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("mts")) {
                        type = "video/vnd.dlna.mpeg-tts";
                    }
                    else if (sFileExt.equals("mtx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("mvb")) {
                        type = "application/x-msmediaview";
                    }
                    else if (sFileExt.equals("mvc")) {
                        type = "application/x-miva-compiled";
                    }
                    else if (sFileExt.equals("mxp")) {
                        type = "application/x-mmxp";
                    }
                    else if (sFileExt.equals("nc")) {
                        type = "application/x-netcdf";
                    }
                    else if (sFileExt.equals("nsc")) {
                        type = "video/x-ms-asf";
                    }
                    else if (sFileExt.equals("nws")) {
                        type = "message/rfc822";
                    }
                    else if (sFileExt.equals("ocx")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("oda")) {
                        type = "application/oda";
                    }
                    else if (sFileExt.equals("odc")) {
                        type = "text/x-ms-odc";
                    }
                    else if (sFileExt.equals("odh")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("odl")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("odp")) {
                        type = "application/vnd.oasis.opendocument.presentation";
                    }
                    else if (sFileExt.equals("ods")) {
                        type = "application/oleobject";
                    }
                    else if (sFileExt.equals("odt")) {
                        type = "application/vnd.oasis.opendocument.text";
                    }
                    else if (sFileExt.equals("one")) {
                        type = "application/onenote";
                    }
                    else if (sFileExt.equals("onea")) {
                        type = "application/onenote";
                    }
                    else if (sFileExt.equals("onepkg")) {
                        type = "application/onenote";
                    }
                    else if (sFileExt.equals("onetmp")) {
                        type = "application/onenote";
                    }
                    else if (sFileExt.equals("onetoc")) {
                        type = "application/onenote";
                    }
                    else if (sFileExt.equals("onetoc2")) {
                        type = "application/onenote";
                    }
                    else if (sFileExt.equals("orderedtest")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("osdx")) {
                        type = "application/opensearchdescription+xml";
                    }
                    else if (sFileExt.equals("p10")) {
                        type = "application/pkcs10";
                    }
                    else if (sFileExt.equals("p12")) {
                        type = "application/x-pkcs12";
                    }
                    else if (sFileExt.equals("p7b")) {
                        type = "application/x-pkcs7-certificates";
                    }
                    else if (sFileExt.equals("p7c")) {
                        type = "application/pkcs7-mime";
                    }
                    else if (sFileExt.equals("p7m")) {
                        type = "application/pkcs7-mime";
                    }
                    else if (sFileExt.equals("p7r")) {
                        type = "application/x-pkcs7-certreqresp";
                    }
                    else if (sFileExt.equals("p7s")) {
                        type = "application/pkcs7-signature";
                    }
                    else if (sFileExt.equals("pbm")) {
                        type = "image/x-portable-bitmap";
                    }
                    else if (sFileExt.equals("pcast")) {
                        type = "application/x-podcast";
                    }
                    else if (sFileExt.equals("pct")) {
                        type = "image/pict";
                    }
                    else if (sFileExt.equals("pcx")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("pcz")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("pdf")) {
                        type = "application/pdf";
                    }
                    else if (sFileExt.equals("pfb")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("pfm")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("pfx")) {
                        type = "application/x-pkcs12";
                    }
                    else if (sFileExt.equals("pgm")) {
                        type = "image/x-portable-graymap";
                    }
                    else if (sFileExt.equals("pic")) {
                        type = "image/pict";
                    }
                    else if (sFileExt.equals("pict")) {
                        type = "image/pict";
                    }
                    else if (sFileExt.equals("pkgdef")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("pkgundef")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("pko")) {
                        type = "application/vnd.ms-pki.pko";
                    }
                    else if (sFileExt.equals("pls")) {
                        type = "audio/scpls";
                    }
                    else if (sFileExt.equals("pma")) {
                        type = "application/x-perfmon";
                    }
                    else if (sFileExt.equals("pmc")) {
                        type = "application/x-perfmon";
                    }
                    else if (sFileExt.equals("pml")) {
                        type = "application/x-perfmon";
                    }
                    else if (sFileExt.equals("pmr")) {
                        type = "application/x-perfmon";
                    }
                    else if (sFileExt.equals("pmw")) {
                        type = "application/x-perfmon";
                    }
                    else if (sFileExt.equals("png")) {
                        type = "image/png";
                    }
                    else if (sFileExt.equals("pnm")) {
                        type = "image/x-portable-anymap";
                    }
                    else if (sFileExt.equals("pnt")) {
                        type = "image/x-macpaint";
                    }
                    else if (sFileExt.equals("pntg")) {
                        type = "image/x-macpaint";
                    }
                    else if (sFileExt.equals("pnz")) {
                        type = "image/png";
                    }
                    else if (sFileExt.equals("pot")) {
                        type = "application/vnd.ms-powerpoint";
                    }
                    else if (sFileExt.equals("potm")) {
                        type = "application/vnd.ms-powerpoint.template.macroEnabled.12";
                    }
                    else if (sFileExt.equals("potx")) {
                        type = "application/vnd.openxmlformats-officedocument.presentationml.template";
                    }
                    else if (sFileExt.equals("ppa")) {
                        type = "application/vnd.ms-powerpoint";
                    }
                    else if (sFileExt.equals("ppam")) {
                        type = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
                    }
                    else if (sFileExt.equals("ppm")) {
                        type = "image/x-portable-pixmap";
                    }
                    else if (sFileExt.equals("pps")) {
                        type = "application/vnd.ms-powerpoint";
                    }
                    else if (sFileExt.equals("ppsm")) {
                        type = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
                    }
                    else if (sFileExt.equals("ppsx")) {
                        type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
                    }
                    else if (sFileExt.equals("ppt")) {
                        type = "application/vnd.ms-powerpoint";
                    }
                    else if (sFileExt.equals("pptm")) {
                        type = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
                    }
                    else if (sFileExt.equals("pptx")) {
                        type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                    }
                    else if (sFileExt.equals("prf")) {
                        type = "application/pics-rules";
                    }
                    else if (sFileExt.equals("prm")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("prx")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("ps")) {
                        type = "application/postscript";
                    }
                    else if (sFileExt.equals("psc1")) {
                        type = "application/PowerShell";
                    }
                    else if (sFileExt.equals("psd")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("psess")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("psm")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("psp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("pub")) {
                        type = "application/x-mspublisher";
                    }
                    else if (sFileExt.equals("pwz")) {
                        type = "application/vnd.ms-powerpoint";
                    }
                    else if (sFileExt.equals("qht")) {
                        type = "text/x-html-insertion";
                    }
                    else if (sFileExt.equals("qhtm")) {
                        type = "text/x-html-insertion";
                    }
                    else if (sFileExt.equals("qt")) {
                        type = "video/quicktime";
                    }
                    else if (sFileExt.equals("qti")) {
                        type = "image/x-quicktime";
                    }
                    else if (sFileExt.equals("qtif")) {
                        type = "image/x-quicktime";
                    }
                    else if (sFileExt.equals("qtl")) {
                        type = "application/x-quicktimeplayer";
                    }
                    else if (sFileExt.equals("qxd")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("ra")) {
                        type = "audio/x-pn-realaudio";
                    }
                    else if (sFileExt.equals("ram")) {
                        type = "audio/x-pn-realaudio";
                    }
                    else if (sFileExt.equals("rar")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("ras")) {
                        type = "image/x-cmu-raster";
                    }
                    else if (sFileExt.equals("rat")) {
                        type = "application/rat-file";
                    }
                    else if (sFileExt.equals("rc")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("rc2")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("rct")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("rdlc")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("resx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("rf")) {
                        type = "image/vnd.rn-realflash";
                    }
                    else if (sFileExt.equals("rgb")) {
                        type = "image/x-rgb";
                    }
                    else if (sFileExt.equals("rgs")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("rm")) {
                        type = "application/vnd.rn-realmedia";
                    }
                    else if (sFileExt.equals("rmi")) {
                        type = "audio/mid";
                    }
                    else if (sFileExt.equals("rmp")) {
                        type = "application/vnd.rn-rn_music_package";
                    }
                    else if (sFileExt.equals("roff")) {
                        type = "application/x-troff";
                    }
                    else if (sFileExt.equals("rpm")) {
                        type = "audio/x-pn-realaudio-plugin";
                    }
                    else if (sFileExt.equals("rqy")) {
                        type = "text/x-ms-rqy";
                    }
                    else if (sFileExt.equals("rtf")) {
                        type = "application/rtf";
                    }
                    else if (sFileExt.equals("rtx")) {
                        type = "text/richtext";
                    }
                    else if (sFileExt.equals("ruleset")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("s")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("safariextz")) {
                        type = "application/x-safari-safariextz";
                    }
                    else if (sFileExt.equals("scd")) {
                        type = "application/x-msschedule";
                    }
                    else if (sFileExt.equals("sct")) {
                        type = "text/scriptlet";
                    }
                    else if (sFileExt.equals("sd2")) {
                        type = "audio/x-sd2";
                    }
                    else if (sFileExt.equals("sdp")) {
                        type = "application/sdp";
                    }
                    else if (sFileExt.equals("sea")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("searchConnector-ms")) {
                        type = "application/windows-search-connector+xml";
                    }
                    else if (sFileExt.equals("setpay")) {
                        type = "application/set-payment-initiation";
                    }
                    else if (sFileExt.equals("setreg")) {
                        type = "application/set-registration-initiation";
                    }
                    else if (sFileExt.equals("settings")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("sgimb")) {
                        type = "application/x-sgimb";
                    }
                    else if (sFileExt.equals("sgml")) {
                        type = "text/sgml";
                    }
                    else if (sFileExt.equals("sh")) {
                        type = "application/x-sh";
                    }
                    else if (sFileExt.equals("shar")) {
                        type = "application/x-shar";
                    }
                    else if (sFileExt.equals("shtml")) {
                        type = "text/html";
                    }
                    else if (sFileExt.equals("sit")) {
                        type = "application/x-stuffit";
                    }
                    else if (sFileExt.equals("sitemap")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("skin")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("sldm")) {
                        type = "application/vnd.ms-powerpoint.slide.macroEnabled.12";
                    }
                    else if (sFileExt.equals("sldx")) {
                        type = "application/vnd.openxmlformats-officedocument.presentationml.slide";
                    }
                    else if (sFileExt.equals("slk")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("sln")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("slupkg-ms")) {
                        type = "application/x-ms-license";
                    }
                    else if (sFileExt.equals("smd")) {
                        type = "audio/x-smd";
                    }
                    else if (sFileExt.equals("smi")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("smx")) {
                        type = "audio/x-smd";
                    }
                    else if (sFileExt.equals("smz")) {
                        type = "audio/x-smd";
                    }
                    else if (sFileExt.equals("snd")) {
                        type = "audio/basic";
                    }
                    else if (sFileExt.equals("snippet")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("snp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("sol")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("sor")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("spc")) {
                        type = "application/x-pkcs7-certificates";
                    }
                    else if (sFileExt.equals("spl")) {
                        type = "application/futuresplash";
                    }
                    else if (sFileExt.equals("src")) {
                        type = "application/x-wais-source";
                    }
                    else if (sFileExt.equals("srf")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("SSISDeploymentManifest")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("ssm")) {
                        type = "application/streamingmedia";
                    }
                    else if (sFileExt.equals("sst")) {
                        type = "application/vnd.ms-pki.certstore";
                    }
                    else if (sFileExt.equals("stl")) {
                        type = "application/vnd.ms-pki.stl";
                    }
                    else if (sFileExt.equals("sv4cpio")) {
                        type = "application/x-sv4cpio";
                    }
                    else if (sFileExt.equals("sv4crc")) {
                        type = "application/x-sv4crc";
                    }
                    else if (sFileExt.equals("svc")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("swf")) {
                        type = "application/x-shockwave-flash";
                    }
                    else if (sFileExt.equals("t")) {
                        type = "application/x-troff";
                    }
                    else if (sFileExt.equals("tar")) {
                        type = "application/x-tar";
                    }
                    else if (sFileExt.equals("tcl")) {
                        type = "application/x-tcl";
                    }
                    else if (sFileExt.equals("testrunconfig")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("testsettings")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("tex")) {
                        type = "application/x-tex";
                    }
                    else if (sFileExt.equals("texi")) {
                        type = "application/x-texinfo";
                    }
                    else if (sFileExt.equals("texinfo")) {
                        type = "application/x-texinfo";
                    }
                    else if (sFileExt.equals("tgz")) {
                        type = "application/x-compressed";
                    }
                    else if (sFileExt.equals("thmx")) {
                        type = "application/vnd.ms-officetheme";
                    }
                    else if (sFileExt.equals("thn")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("tif")) {
                        type = "image/tiff";
                    }
                    else if (sFileExt.equals("tiff")) {
                        type = "image/tiff";
                    }
                    else if (sFileExt.equals("tlh")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("tli")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("toc")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("tr")) {
                        type = "application/x-troff";
                    }
                    else if (sFileExt.equals("trm")) {
                        type = "application/x-msterminal";
                    }
                    else if (sFileExt.equals("trx")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("ts")) {
                        type = "video/vnd.dlna.mpeg-tts";
                    }
                    else if (sFileExt.equals("tsv")) {
                        type = "text/tab-separated-values";
                    }
                    else if (sFileExt.equals("ttf")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("tts")) {
                        type = "video/vnd.dlna.mpeg-tts";
                    }
                    else if (sFileExt.equals("txt")) {
                        // txt gives text/plain here as well, which is also the value used for the
                        // many source and project file extensions in this table.
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("u32")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("uls")) {
                        type = "text/iuls";
                    }
                    else if (sFileExt.equals("user")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("ustar")) {
                        type = "application/x-ustar";
                    }
                    else if (sFileExt.equals("vb")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vbdproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vbk")) {
                        type = "video/mpeg";
                    }
                    else if (sFileExt.equals("vbproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vbs")) {
                        type = "text/vbscript";
                    }
                    else if (sFileExt.equals("vcf")) {
                        type = "text/x-vcard";
                    }
                    else if (sFileExt.equals("vcproj")) {
                        type = "Application/xml";
                    }
                    else if (sFileExt.equals("vcs")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vcxproj")) {
                        type = "Application/xml";
                    }
                    else if (sFileExt.equals("vddproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vdp")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vdproj")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vdx")) {
                        type = "application/vnd.ms-visio.viewer";
                    }
                    else if (sFileExt.equals("vml")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("vscontent")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("vsct")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("vsd")) {
                        type = "application/vnd.visio";
                    }
                    else if (sFileExt.equals("vsi")) {
                        type = "application/ms-vsi";
                    }
                    else if (sFileExt.equals("vsix")) {
                        type = "application/vsix";
                    }
                    else if (sFileExt.equals("vsixlangpack")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("vsixmanifest")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("vsmdi")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("vspscc")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vss")) {
                        type = "application/vnd.visio";
                    }
                    else if (sFileExt.equals("vsscc")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vssettings")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("vssscc")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("vst")) {
                        type = "application/vnd.visio";
                    }
                    else if (sFileExt.equals("vstemplate")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("vsto")) {
                        type = "application/x-ms-vsto";
                    }
                    else if (sFileExt.equals("vsw")) {
                        type = "application/vnd.visio";
                    }
                    else if (sFileExt.equals("vsx")) {
                        type = "application/vnd.visio";
                    }
                    else if (sFileExt.equals("vtx")) {
                        type = "application/vnd.visio";
                    }
                    else if (sFileExt.equals("wav")) {
                        type = "audio/wav";
                    }
                    else if (sFileExt.equals("wave")) {
                        type = "audio/wav";
                    }
                    else if (sFileExt.equals("wax")) {
                        type = "audio/x-ms-wax";
                    }
                    else if (sFileExt.equals("wbk")) {
                        type = "application/msword";
                    }
                    else if (sFileExt.equals("wbmp")) {
                        type = "image/vnd.wap.wbmp";
                    }
                    else if (sFileExt.equals("wcm")) {
                        type = "application/vnd.ms-works";
                    }
                    else if (sFileExt.equals("wdb")) {
                        type = "application/vnd.ms-works";
                    }
                    else if (sFileExt.equals("wdp")) {
                        type = "image/vnd.ms-photo";
                    }
                    else if (sFileExt.equals("webarchive")) {
                        type = "application/x-safari-webarchive";
                    }
                    else if (sFileExt.equals("webtest")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("wiq")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("wiz")) {
                        type = "application/msword";
                    }
                    else if (sFileExt.equals("wks")) {
                        type = "application/vnd.ms-works";
                    }
                    else if (sFileExt.equals("WLMP")) {
                        type = "application/wlmoviemaker";
                    }
                    else if (sFileExt.equals("wlpginstall")) {
                        type = "application/x-wlpg-detect";
                    }
                    else if (sFileExt.equals("wlpginstall3")) {
                        type = "application/x-wlpg3-detect";
                    }
                    else if (sFileExt.equals("wm")) {
                        type = "video/x-ms-wm";
                    }
                    else if (sFileExt.equals("wma")) {
                        type = "audio/x-ms-wma";
                    }
                    else if (sFileExt.equals("wmd")) {
                        type = "application/x-ms-wmd";
                    }
                    else if (sFileExt.equals("wmf")) {
                        type = "application/x-msmetafile";
                    }
                    else if (sFileExt.equals("wml")) {
                        type = "text/vnd.wap.wml";
                    }
                    else if (sFileExt.equals("wmlc")) {
                        type = "application/vnd.wap.wmlc";
                    }
                    else if (sFileExt.equals("wmls")) {
                        type = "text/vnd.wap.wmlscript";
                    }
                    else if (sFileExt.equals("wmlsc")) {
                        type = "application/vnd.wap.wmlscriptc";
                    }
                    else if (sFileExt.equals("wmp")) {
                        type = "video/x-ms-wmp";
                    }
                    else if (sFileExt.equals("wmv")) {
                        type = "video/x-ms-wmv";
                    }
                    else if (sFileExt.equals("wmx")) {
                        type = "video/x-ms-wmx";
                    }
                    else if (sFileExt.equals("wmz")) {
                        type = "application/x-ms-wmz";
                    }
                    else if (sFileExt.equals("wpl")) {
                        type = "application/vnd.ms-wpl";
                    }
                    else if (sFileExt.equals("wps")) {
                        type = "application/vnd.ms-works";
                    }
                    else if (sFileExt.equals("wri")) {
                        type = "application/x-mswrite";
                    }
                    else if (sFileExt.equals("wrl")) {
                        type = "x-world/x-vrml";
                    }
                    else if (sFileExt.equals("wrz")) {
                        type = "x-world/x-vrml";
                    }
                    else if (sFileExt.equals("wsc")) {
                        type = "text/scriptlet";
                    }
                    else if (sFileExt.equals("wsdl")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("wvx")) {
                        type = "video/x-ms-wvx";
                    }
                    else if (sFileExt.equals("x")) {
                        type = "application/directx";
                    }
                    else if (sFileExt.equals("xaf")) {
                        type = "x-world/x-vrml";
                    }
                    else if (sFileExt.equals("xaml")) {
                        type = "application/xaml+xml";
                    }
                    else if (sFileExt.equals("xap")) {
                        type = "application/x-silverlight-app";
                    }
                    else if (sFileExt.equals("xbap")) {
                        type = "application/x-ms-xbap";
                    }
                    else if (sFileExt.equals("xbm")) {
                        type = "image/x-xbitmap";
                    }
                    else if (sFileExt.equals("xdr")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("xht")) {
                        type = "application/xhtml+xml";
                    }
                    else if (sFileExt.equals("xhtml")) {
                        type = "application/xhtml+xml";
                    }
                    else if (sFileExt.equals("xla")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xlam")) {
                        type = "application/vnd.ms-excel.addin.macroEnabled.12";
                    }
                    else if (sFileExt.equals("xlc")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xld")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xlk")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xll")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xlm")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xls")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xlsb")) {
                        type = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
                    }
                    else if (sFileExt.equals("xlsm")) {
                        type = "application/vnd.ms-excel.sheet.macroEnabled.12";
                    }
                    else if (sFileExt.equals("xlsx")) {
                        type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    }
                    else if (sFileExt.equals("xlt")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xltm")) {
                        type = "application/vnd.ms-excel.template.macroEnabled.12";
                    }
                    else if (sFileExt.equals("xltx")) {
                        type = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
                    }
                    else if (sFileExt.equals("xlw")) {
                        type = "application/vnd.ms-excel";
                    }
                    else if (sFileExt.equals("xml")) {
                        // xml gives text/xml, while many tool-specific XML formats in this table
                        // give application/xml.
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("xmta")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("xof")) {
                        type = "x-world/x-vrml";
                    }
                    else if (sFileExt.equals("XOML")) {
                        type = "text/plain";
                    }
                    else if (sFileExt.equals("xpm")) {
                        type = "image/x-xpixmap";
                    }
                    else if (sFileExt.equals("xps")) {
                        type = "application/vnd.ms-xpsdocument";
                    }
                    else if (sFileExt.equals("xrm-ms")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("xsc")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("xsd")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("xsf")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("xsl")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("xslt")) {
                        type = "text/xml";
                    }
                    else if (sFileExt.equals("xsn")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("xss")) {
                        type = "application/xml";
                    }
                    else if (sFileExt.equals("xtp")) {
                        type = "application/octet-stream";
                    }
                    else if (sFileExt.equals("xwd")) {
                        type = "image/x-xwindowdump";
                    }
                    else if (sFileExt.equals("z")) {
                        type = "application/x-compress";
                    }
                    else if (sFileExt.equals("zip")) {
                        // zip gives application/x-zip-compressed here, the value that both earlier
                        // steps are skipped in favour of when they fail.
                        type = "application/x-zip-compressed";
                    }
                    else {
                        //그래도 찾지 못할 경우는 지정
                        type = "application/octet-stream";
                    }
	        	}
	        }
	    }
		catch (Exception mtx)
		{
			//에러 발생 시 그때까지 구한 값을 그대로 리턴
		}
		
        // Null only when an exception struck before the table ran; otherwise the type from
        // whichever step found it.
        return type;
	}
	
	/**
	 * Returns whether the request looks like it came from the given kind of caller: html5, html4
	 * or ieplugin. Any other mode returns false.
	 */
	private boolean CheckCaller(HttpServletRequest request, String mode)
	{
		//현재 웹브라우저,img tag 등을 통해 접근하는 부분만 체크함
		
	    boolean bRet = false;
	    
		// html5 accepts a referer that names the chunk upload script, or any non-empty referer
		// together with a non-empty User-Agent.
		if (mode.equals("html5"))
		{
		    //여러가지 방법을 사용하여 정상적인 경로를 검출
		    String sUrlReferrer = "";
		    String sUserAgent = "";
			try
			{
			    // getHeader returns null for a missing header, so the catch below runs only when
			    // reading a header throws.
			    sUrlReferrer = request.getHeader("referer");
	            ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)UrlReferrer - " + sUrlReferrer);

	            sUserAgent = request.getHeader("User-Agent");
	            ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)UserAgent - " + sUserAgent);
			}
			catch (Exception e1)
			{
				try
				{
				    sUserAgent = request.getHeader("User-Agent");
		            if (sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1) {
		                // hybird is used as it stands, as a non-empty marker that lets a
		                // browser-like User-Agent pass the tests below when no referer came.
		                sUrlReferrer = "hybird";
		            }
				} catch (Exception e) {
				}
			}
		    // A missing referer is replaced by the marker when the User-Agent contains Mozilla or
		    // AppleWebKit; a missing User-Agent throws inside the try and is ignored, leaving the
		    // referer null.
		    if (sUrlReferrer == null)
		    {
				try
				{
				    sUserAgent = request.getHeader("User-Agent");
		            if (sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1) {
		                sUrlReferrer = "hybird";
		            }
				} catch (Exception e) {
				}
		    }
		    // A referer still null here means the result stays false.
		    if (sUrlReferrer != null)
		    {
	            ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)sUrlReferrer.toLowerCase() - " + sUrlReferrer.toLowerCase());
	            ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)sUrlReferrer.toLowerCase().indexOf('dext5upload.uploadchunk.min.js') - " + sUrlReferrer.toLowerCase().indexOf("dext5upload.uploadchunk.min.js"));
		        // Lowercased first, so the script name matches in any case.
		        if (sUrlReferrer.toLowerCase().indexOf("dext5upload.uploadchunk.min.js") > -1)
		        {
		            bRet = true;
		        }
		        else if (sUrlReferrer != null && !sUrlReferrer.equals("") && sUserAgent != null && !sUserAgent.equals(""))
		        {
		            // Any other non-empty referer passes as long as a non-empty User-Agent came
		            // too.
		            bRet = true;
		        }
		    }
		}
		else if (mode.equals("html4"))
		{
			//여러가지 방법을 사용하여 정상적인 경로를 검출
		    String sUrlReferrer = "";
		    String sUserAgent = "";
			// html4 follows the same header steps as html5 but has no script name test.
			try
			{
			    sUrlReferrer = request.getHeader("referer");
	            ConsoleWrite("DEXT5 Upload - (CheckCaller:html4)UrlReferrer - " + sUrlReferrer);

	            sUserAgent = request.getHeader("User-Agent");
	            ConsoleWrite("DEXT5 Upload - (CheckCaller:html4)UserAgent - " + sUserAgent);
			}
			catch (Exception e1)
			{
				try
				{
				    sUserAgent = request.getHeader("User-Agent");
		            if (sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1) {
		                sUrlReferrer = "hybird";
		            }
				} catch (Exception e) {
				}
			}
		    // Same fallback as in html5: the marker replaces a missing referer for browser-like
		    // User-Agents.
		    if (sUrlReferrer == null)
		    {
				try
				{
				    sUserAgent = request.getHeader("User-Agent");
		            if (sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1) {
		                sUrlReferrer = "hybird";
		            }
				} catch (Exception e) {
				}
		    }
		    // Both headers, or the marker and the User-Agent, must be non-empty for true.
		    if (sUrlReferrer != null && !sUrlReferrer.equals("") && sUserAgent != null && !sUserAgent.equals(""))
		    {
		        bRet = true;
		    }
		}
		else if (mode.equals("ieplugin"))
		{
			// ieplugin only checks the User-Agent; a missing header gives false.
			String sUserAgent = request.getHeader("User-Agent");
            ConsoleWrite("DEXT5 Upload - (CheckCaller:ieplugin)UserAgent - " + sUserAgent);

			if (sUserAgent != null)
			{
                ConsoleWrite("DEXT5 Upload - (CheckCaller:ieplugin)sUserAgent.toLowerCase() - " + sUserAgent.toLowerCase());
                ConsoleWrite("DEXT5 Upload - (CheckCaller:ieplugin)sUserAgent.toLowerCase().indexOf('dext5') - " + sUserAgent.toLowerCase().indexOf("dext5"));
				// Lowercased first, so dext5 matches in any case.
				if (sUserAgent.toLowerCase().indexOf("dext5") > -1) 
				{
					bRet = true;
				}
			}
		}
		
		// False unless one of the tests above set it.
		return bRet;
	}
	
	
	/// <summary>
	/// 중간에 파일처리 중 오류가 발생할 경우 해당 오류 메세지를 리턴함
	/// </summary>
	public String GetCustomErrorMessage(HttpServletRequest request, String sCustomErrorCode, String sCustomErrorMessage) throws Exception
	{
	    // Builds the error reply a caller sends when its own file handling fails, in the same
	    // format as the handler's errors.
	    String sRtnMessage = "";
		// Read from the raw request rather than the map, so a command held only in the parsed map
		// is not seen here.
		String sCmd = request.getParameter("dext5CMD");

	    ConsoleWrite("DEXT5 Upload - Custom Error : code - " + sCustomErrorCode + " message - " + sCustomErrorMessage);

		// Plug-in callers and the four download commands, including openRequest, get the [FAIL]
		// prefix.
		if (CheckCaller(request, "ieplugin") || (sCmd != null && (sCmd.equals("downloadRequest") || sCmd.equals("mdr") || sCmd.equals("mzf") || sCmd.equals("openRequest"))))
		{
			sRtnMessage = "[FAIL]";
		}

	    // Example: code 900 and message Denied give the string error|900|Denied, passed through
	    // Parameter.MakeParameter; with dext5CMD mdr the reply is [FAIL] followed by that result.
	    sRtnMessage += Parameter.MakeParameter("error|" + sCustomErrorCode + "|" + sCustomErrorMessage);
		
		// Holds the optional [FAIL] prefix followed by the formatted error.
		return sRtnMessage;
	}

}

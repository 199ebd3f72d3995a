package Galvilio.Dext5.Process;
import Galvilio.Dext5.UploadCompleteEventClass;
import java.io.File;
import java.util.HashMap;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.NtlmPasswordAuthentication;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import jcifs.smb.SmbFile;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Random;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFileInputStream;
import org.apache.commons.codec.binary.Base64;
import java.io.IOException;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import Galvilio.Dext5.Process.Common.ResumeDownloader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpSession;
import Galvilio.Dext5.Process.Common.Parameter;
import Galvilio.Dext5.Security.FileExtensionDetector;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import net.lingala.zip4j.ZipFile;
import jcifs.smb.SmbFileOutputStream;
import java.io.RandomAccessFile;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import java.io.ByteArrayInputStream;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.regex.Pattern;
import javax.servlet.http.Cookie;
import jcifs.smb.SmbFilenameFilter;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Base 
{
	public static String sEditorServerVersion = "3.5.1057875.1621.01";
	public static String sUploadServerVersion = "2.7.1192996.1030.06";
	public static String sPhotoServerVersion = "2.0.1121421.1430.01";

	protected String characterEncoding = "UTF-8";
	protected String cipherTransformation = "AES/CBC/PKCS5Padding"; 
	protected String aesEncryptionAlgorithm = "AES";
	
	// aes padding를 사용할 경우에는 무조건 16으로 설정 합니다.
	protected int iCipherRoanKeySize = 16;	

	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	protected ServletContext application = null;
	protected HashMap parameter = null;
	protected UploadCompleteEventClass event = null;
	protected String sTempPath = "";
	protected boolean bIsDebugMode = false;

	protected String sPathChar = File.separator;

	protected boolean bNtlmUse = false;
	protected NtlmPasswordAuthentication ntlmAuth = null;

	protected int iBufferSize = 8192;	// 1024 * N

	// byte array관련작업시 unit과 attribute를 구별하기 위한 키값인 vertical tab, form feed로 해줌 
	protected String trans_unitDelimiter = "\u000B";
	protected String trans_unitAttributeDelimiter = "\u000C";

	// 임시파일 확장자
	protected String m_strHSTempSuffix = ".raon.tmp";

	protected String strLogType = "C";			// C : console, L : log4j
	protected String strLogLevel = "DEBUG";
	protected String strResponseStringMode = "1";
	protected boolean bServerErrorMessageFlag = true;	// error 응답에 메시지 포함 여부

	protected static String sCipherTransformation = "AES/CBC/PKCS5Padding";
	protected static String sAesEncryptionAlgorithm = "AES";

	// crossDomain 응답 : body 내용을 opener 로 postMessage
	protected static String strPostMessageText1 = "<html><head><script type=\"text/javascript\">"
		+ "if (window.postMessage) {if (window.addEventListener) {window.addEventListener('message', function (e) {var sendUrl = e.origin;var data = document.body.innerHTML;e.source.postMessage(data, sendUrl);}, false);}"
		+ "else if (window.attachEvent) {window.attachEvent('onmessage', function (e) {var sendUrl = e.origin;var data = document.body.innerHTML;e.source.postMessage(data, sendUrl);});}}"
		+ "</script></head><body>";
	protected static String strPostMessageText2 = "</body></html>";

	public Base(HttpServletRequest request, HttpServletResponse response, ServletContext application, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword)
	{
		this.request = request;
		this.response = response;
		this.application = application;
		this.parameter = parameter;
		this.event = event;
		this.sTempPath = sTempPath;
		this.bIsDebugMode = bIsDebugMode;
		this.bNtlmUse = bNtlmUse;
		if(this.bNtlmUse)
		{
			this.sPathChar = "/";
			ntlmAuth = new NtlmPasswordAuthentication(sNtlmDomain, sNtlmUsername, sNtlmPassword);
		}
	}		

	public Base(HttpServletRequest request, HttpServletResponse response, ServletContext application, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String pResponseStringMode, boolean bServerErrorMessageFlag)
	{
		this(request, response, application, parameter, event, sTempPath, bIsDebugMode, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword);
		this.strLogType = strLogType;
		this.strLogLevel = strLogLevel;
		this.strResponseStringMode = pResponseStringMode;
		this.bServerErrorMessageFlag = bServerErrorMessageFlag;
	}

	protected void ConsoleWrite(String sMsg)
	{
		if(bIsDebugMode)
		{
			// ConsoleWriteEx adds the prefix itself
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", sMsg.startsWith("DEXT5 Upload - ") ? sMsg.substring(15) : sMsg, event);
		}
	}

	/**
	 * 로그 출력 : strLogType "C" console, "L" log4j. strLogLevel 이상(DEBUG < INFO < WARN < ERROR < FATAL)만 출력.
	 * event 의 LoggerEvent 리스너가 setLogWriteFlag(false) 하면 출력하지 않음.
	 */
	public static void ConsoleWriteEx(boolean bIsDebugMode, String strLogType, String strLogLevel, String strMsgLevel, String strMessage, UploadCompleteEventClass event)
	{
		if(!bIsDebugMode)
		{
			return;
		}
		List lLevels = java.util.Arrays.asList(new String[] {"DEBUG", "INFO", "WARN", "ERROR", "FATAL"});
		if(strMsgLevel == null || lLevels.indexOf(strMsgLevel.toUpperCase()) < lLevels.indexOf(strLogLevel == null ? "" : strLogLevel.toUpperCase()))
		{
			return;
		}
		if(event != null)
		{
			try
			{
				UploadEventEntity logEntity = new UploadEventEntity();
				logEntity.setLogMode(strMsgLevel);
				logEntity.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(new Date()));
				StackTraceElement[] aStack = new Throwable().getStackTrace();
				logEntity.setPathInfo(aStack.length > 1 ? aStack[1].getClassName() + "#" + aStack[1].getMethodName() : "");
				logEntity.setLogText(strMessage);
				event.LoggerEventExec(logEntity);
				if(!logEntity.getLogWriteFlag())
				{
					return;
				}
			}
			catch(Exception e)
			{
			}
		}
		if("L".equals(strLogType))
		{
			Logger.getLogger(Base.class).log(Level.toLevel(strMsgLevel), "DEXT5 Upload - " + strMessage);
		}
		else
		{
			System.out.println("DEXT5 Upload - " + strMessage);
		}
	}

	public static String getResponseString(String strValue, String strResponseStringMode) throws Exception
	{
		// mode "1" (and any other mode) : Parameter.MakeParameter, as the code before used at the same places
		return Parameter.MakeParameter(strValue);
	}

	protected String getResultMessage(String strMessage, boolean bCrossDomain)
	{
		return bCrossDomain ? strPostMessageText1 + strMessage + strPostMessageText2 : strMessage;
	}

	protected boolean CheckCaller(String mode, UploadCompleteEventClass event)
	{
		boolean bRet = false;
		if(mode.equals("html5"))
		{
			String sUrlReferrer = "";
			String sUserAgent = "";
			try 
			{
				sUrlReferrer	 = request.getHeader("referer");
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)UrlReferrer - " + sUrlReferrer);
				sUserAgent	= request.getHeader("User-Agent");
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)UserAgent - " + sUserAgent);
			}
			catch(Exception e1)
			{
				try 
				{
					sUserAgent	= request.getHeader("User-Agent");
					if(sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1)
					{
						sUrlReferrer = "hybird";
					}
				}
				catch(Exception e)
				{

				}
			}

			if(sUrlReferrer == null)
			{
				try 
				{
					sUserAgent	= request.getHeader("User-Agent");
					if(sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1)
					{
						sUrlReferrer = "hybird";
					}
				}
				catch(Exception e)
				{

				}
			}

			if(sUrlReferrer != null)
			{
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)sUrlReferrer.toLowerCase() - " + sUrlReferrer.toLowerCase());
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html5)sUrlReferrer.toLowerCase().indexOf('dext5upload.uploadchunk.min.js') - " + sUrlReferrer.toLowerCase().indexOf("dext5upload.uploadchunk.min.js"));
				if(sUrlReferrer.toLowerCase().indexOf("dext5upload.uploadchunk.min.js") > -1)
				{
					bRet = true;
				}
				else if(sUrlReferrer != null && !sUrlReferrer.equals("") && sUserAgent != null && !sUserAgent.equals(""))
				{
					bRet = true;
				}
			}			
		}
		else if(mode.equals("html4"))
		{
			String sUrlReferrer = "";
			String sUserAgent = "";
			try 
			{
				sUrlReferrer	 = request.getHeader("referer");
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html4)UrlReferrer - " + sUrlReferrer);
				sUserAgent	= request.getHeader("User-Agent");
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html4)UserAgent - " + sUserAgent);
			}
			catch(Exception e1)
			{
				try 
				{
					sUserAgent	= request.getHeader("User-Agent");
					if(sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1)
					{
						sUrlReferrer = "hybird";
					}
				}
				catch(Exception e)
				{

				}
			}

			if(sUrlReferrer == null)
			{
				try 
				{
					sUserAgent	= request.getHeader("User-Agent");
					if(sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1)
					{
						sUrlReferrer = "hybird";
					}
				}
				catch(Exception e)
				{

				}
			}

			if(sUrlReferrer != null && !sUrlReferrer.equals("") && sUserAgent != null && !sUserAgent.equals(""))
			{
				bRet = true;
			}			
		}
		else if(mode.equals("html4SWF"))
		{
			String sUserAgent = "";
			try 
			{
				sUserAgent	= request.getHeader("User-Agent");
				ConsoleWrite("DEXT5 Upload - (CheckCaller:html4)UserAgent - " + sUserAgent);
			}
			catch(Exception e1)
			{
				
			}

			if(sUserAgent != null && !sUserAgent.equals("") && (sUserAgent.indexOf("Shockwave Flash") > -1 || sUserAgent.indexOf("Mozilla") > -1 || sUserAgent.indexOf("AppleWebKit") > -1))
			{
				bRet = true;
			}			
		}
		else if(mode.equals("ieplugin"))
		{
			String sUserAgent = request.getHeader("User-Agent");
			ConsoleWrite("DEXT5 Upload - (CheckCaller:ieplugin)UserAgent - " + sUserAgent);
			if(sUserAgent != null)
			{
				ConsoleWrite("DEXT5 Upload - (CheckCaller:ieplugin)sUserAgent.toLowerCase() - " + sUserAgent.toLowerCase());
				ConsoleWrite("DEXT5 Upload - (CheckCaller:ieplugin)sUserAgent.toLowerCase().indexOf('dext5') - " + sUserAgent.toLowerCase().indexOf("dext5"));
				if(sUserAgent.toLowerCase().indexOf("dext5") > -1)
				{
					bRet = true;
				}
			}
		}
		return bRet;
	}	

	/**
	 * @param    String pFileName : 체크할 파일네임                                                                                                                             
	 * @param    Pattern checkFileExtensionPattern : 확장자에서 제거할 문자 패턴 (허용 특수기호 제외)                                                                                      
	 * @return   boolean : 체크 결과값                                                                                                                                 
	 */	
	protected boolean CheckFileExtensionEx(String sFileWhiteList, String sFileBlackList, String pFileName, Pattern checkFileExtensionPattern)
	{
		String[] aryFileCheckExtList = null;

		String sFileName = "";
		if(pFileName != null && !pFileName.equals(""))
		{
			sFileName = pFileName;
		}
		else
		{
			sFileName = (String) parameter.get("fileName");
		}

		if(sFileName != null && !sFileName.equals(""))
		{
			sFileName = sFileName.toLowerCase();
			String sFileExt = "";
			int fileIndexOf = sFileName.lastIndexOf(".");
			if(fileIndexOf > -1)
			{
				sFileExt = sFileName.substring((fileIndexOf + 1));	
				sFileExt = checkFileExtensionPattern.matcher(sFileExt).replaceAll("");
			}				        
			String checkFileExtension = (String) parameter.get("checkFileExtension");
			String sAllowOrLimit = "";
			// 타 모드 확장자 허용/차단 세팅 된 경우 
			if((sFileWhiteList != null && !sFileWhiteList.equals("")) || (sFileBlackList != null && !sFileBlackList.equals("")))
			{
				if(sFileWhiteList != null && !sFileWhiteList.equals(""))
				{
					sAllowOrLimit = "1";
				}
				else if(sFileBlackList != null && !sFileBlackList.equals(""))
				{
					sAllowOrLimit = "0";
				}
			}
			// 타 모드 확장자 허용/차단 세팅 안된 경우 
			else
			{
				if(checkFileExtension != null && !checkFileExtension.equals(""))
				{
					// 0이면 해당 확장자만 제한이니 해당리스트가 blacklist이고
					// 반대로 1이면 선언해준 확장자만 허용이니 whitelist로 보고 val값을 서버에서 리스트 세팅
					String[] CheckFileExtAry = checkFileExtension.split("\\|", -1);
					if(CheckFileExtAry[0].equals("0"))
					{
						sAllowOrLimit = "0";
						sFileBlackList = CheckFileExtAry[1];
					}
					else if(CheckFileExtAry[0].equals("1"))
					{
						sAllowOrLimit = "1";
						sFileWhiteList = CheckFileExtAry[1];
					}
				}
			}
			
			if(sAllowOrLimit.equals("0"))
			{
				if(sFileBlackList != null && !sFileBlackList.equals(""))
				{
					aryFileCheckExtList = sFileBlackList.toLowerCase().split(",");
					int iAryLen = aryFileCheckExtList.length;
					if(iAryLen > 0)
					{
						boolean bTempCheck = false;
						for(int i = 0; i < iAryLen; i++)
						{
							if(aryFileCheckExtList[i].equals(sFileExt))
							{
								bTempCheck = true;
								break;
							}
						}
						if(bTempCheck)
						{
							return false;
						}
						else
						{
							return true;
						}
					}
				}
			}
			else if(sAllowOrLimit.equals("1"))
			{
				if(sFileWhiteList != null && !sFileWhiteList.equals(""))
				{
					aryFileCheckExtList = sFileWhiteList.toLowerCase().split(",");
					int iAryLen = aryFileCheckExtList.length;
					if(iAryLen > 0)
					{
						boolean bTempCheck = false;
						for(int i = 0; i < iAryLen; i++)
						{
							if(aryFileCheckExtList[i].equals(sFileExt))
							{
								bTempCheck = true;
								break;
							}
						}
						if(bTempCheck)
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
			// 타 모드 및 properties 확장자 제한 세팅이 안되어 있을 경우 true로 리턴
			return true;
		}
		else
		{
			return false;
		}
	}
	
	protected boolean CheckBlackWord(String[] sFileBlackWordList, String pFileName)
	{
		if(sFileBlackWordList == null)
		{
			return false;
		}
		
		String sFileName = "";
		if(pFileName != null && !pFileName.equals(""))
		{
			sFileName = pFileName;
		}
		else
		{
			sFileName = (String) parameter.get("fileName");
		}
		if(sFileName != null && !sFileName.equals(""))
		{
			String[] arrOnlyFileName = sFileName.split("\\\\", -1);
			if(arrOnlyFileName.length > 0)
			{
				String sOnlyFileName = arrOnlyFileName[arrOnlyFileName.length - 1];
				int iListLength = sFileBlackWordList.length;
				for(int i = 0; i < iListLength; i++)
				{
					if(sOnlyFileName.indexOf(sFileBlackWordList[i]) > -1)
					{
						return true;
					}
				}
				return false;
			}
			else
			{
				return false;
			}			
		}
		else
		{
			return false;
		}
	}


	
	// true : 경로에 null byte 공격 문자열(%00, %zz 등)이 있음
	protected boolean checkFilePath(Pattern pattern, String sPath)
	{
		return sPath != null && (pattern.matcher(sPath).find() || sPath.indexOf('\0') > -1);
	}

	/**
	 * sPath 가 arrAllowPath 중 하나의 하위 경로인지 검사 (sMode : "U" 업로드, "D" 다운로드)
	 * @return 허용 : "", 비허용 : error|003 응답
	 */
	protected String allowDirectoryPathCheck(String[] arrAllowPath, String sPath, boolean bCrossDomain, boolean bServerErrorMessageFlag, String sMode, boolean bFailPrefix, String strResponseStringMode) throws Exception
	{
		if(arrAllowPath == null)
		{
			return "";
		}
		if(sPath != null && !sPath.equals("") && !hasParentPathSegment(sPath))
		{
			String sCheckPath = (bNtlmUse ? sPath : new File(sPath).getCanonicalPath()).replace('\\', '/') + "/";
			for(int i = 0; i < arrAllowPath.length; i++)
			{
				if(arrAllowPath[i] == null || arrAllowPath[i].trim().equals(""))
				{
					continue;
				}
				String sAllowPath = (bNtlmUse ? arrAllowPath[i].trim() : new File(arrAllowPath[i].trim()).getCanonicalPath()).replace('\\', '/');
				if(sCheckPath.startsWith(sAllowPath.endsWith("/") ? sAllowPath : sAllowPath + "/"))
				{
					return "";
				}
			}
		}
		return getResultMessage((bFailPrefix ? "[FAIL]" : "") + getResponseString("error|003|" + (bServerErrorMessageFlag ? "This is not an allowed path." : ""), strResponseStringMode), bCrossDomain);
	}

	/**
	 * 외부 다운로드 Url 허용 검사 : arrAllowUrl 이 null 이면 제한 없음.
	 * Url 이 목록의 값으로 시작하고 그 뒤가 "/", "?", "#" 또는 끝이거나 host 가 목록의 값과 같으면 허용
	 * @return 허용 : "", 비허용 : error|003 응답
	 */
	protected String allowExternalDownloadUrlCheck(String[] arrAllowUrl, String sUrl, String strDomain, boolean bCrossDomain, boolean bServerErrorMessageFlag, boolean bFailPrefix, String strResponseStringMode, String strDirectDownload) throws Exception
	{
		if(arrAllowUrl == null)
		{
			return "";
		}
		String sHost = "";
		try
		{
			sHost = new URL(sUrl).getHost();
		}
		catch(Exception e)
		{
		}
		for(int i = 0; i < arrAllowUrl.length; i++)
		{
			String sAllowUrl = arrAllowUrl[i] == null ? "" : arrAllowUrl[i].trim();
			if(!sAllowUrl.equals("") && ((sUrl.startsWith(sAllowUrl) && (sAllowUrl.endsWith("/") || sUrl.length() == sAllowUrl.length() || "/?#".indexOf(sUrl.charAt(sAllowUrl.length())) > -1)) || sHost.equalsIgnoreCase(sAllowUrl)))
			{
				return "";
			}
		}
		return getResultMessage((bFailPrefix ? "[FAIL]" : "") + getResponseString("error|003|" + (bServerErrorMessageFlag ? "This is not an allowed url." : ""), strResponseStringMode), bCrossDomain);
	}

	// C:/data/... --> C:\data\...
	public static String getBackslashReplace(String sPath)
	{
		return sPath == null ? null : sPath.replace('/', '\\');
	}

	protected String GetFileLocationInfo(String sTempPath , String sPhysicalPath, String sVirtualPath, boolean bErrorWrite, boolean bStartPhysicalPathSlashAllowed, boolean bIsFile) throws Exception {
		String sSetPathChar = this.sPathChar;
		if(this.bNtlmUse){
			sSetPathChar = "/";
		}
		int iIndex = -1;
		String sBaseFilename = "";
		String sExtension = "";
		String sNewfilelocation = "";
		String sNewprefilelocation = "";
		String sResponsefilename = "";
		SmbFile SmbFp = null;
		File Fp = null;
		String sRealVirtualPath = "";
		String[] aPathParameterNames = {"fileName", "folderNameRule", "folderPath", "filePrefix", "fileSubfix", "fileNameRuleEx", "GUID"};
		for (int i = 0; i < aPathParameterNames.length; i++) {
			if (hasParentPathSegment((String) this.parameter.get(aPathParameterNames[i]))) {
				if (bErrorWrite) {
					ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
					this.response.setStatus(500);
					return "error|006|Not found directory on server";
				}
				ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
				return "error|006|Not found directory on server";
			}
		}
		iIndex = ((String) this.parameter.get("fileName")).lastIndexOf(".");
		if (iIndex == -1) {
			sBaseFilename = (String) this.parameter.get("fileName");
			sExtension = "";
		} else {
			sBaseFilename = ((String) this.parameter.get("fileName")).substring(0, iIndex);
			sExtension = ((String) this.parameter.get("fileName")).substring(iIndex, ((String) this.parameter.get("fileName")).length());
		}
		sNewprefilelocation = getTempFileFolder(sTempPath, "");
		if ((this.parameter.get("folderNameRule") != null) &&
				(((String) this.parameter.get("folderNameRule")).equals("d5temp"))) {
		}else{
			if ((sPhysicalPath != null) && (!sPhysicalPath.equals(""))) {
				if ((sPhysicalPath.indexOf("http://") == 0) ||(sPhysicalPath.indexOf("https://") == 0)||((!bStartPhysicalPathSlashAllowed)&&(sPhysicalPath.substring(0, 1).equals("/"))&&(!sPhysicalPath.substring(0, 1).equals(this.sPathChar)))) {
					if (bErrorWrite) {
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						this.response.setStatus(500);
						return "error|006|Not found directory on server";
					}
					ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
					return "error|006|Not found directory on server";
				}
				if(this.bNtlmUse){
					SmbFp = new SmbFile(sPhysicalPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						try{
							CreateFolder(sPhysicalPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					SmbFp = new SmbFile(sPhysicalPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sPhysicalPath).append(sSetPathChar).toString();
				}else{
					Fp = new File(sPhysicalPath);
					if (!Fp.exists()) {
						try{
							CreateFolder(sPhysicalPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					Fp = new File(sPhysicalPath);
					if (!Fp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sPhysicalPath).append(sSetPathChar).toString();
				}
			} else if ((sVirtualPath != null) && (!sVirtualPath.equals(""))){
				sRealVirtualPath = this.request.getSession().getServletContext().getRealPath(sVirtualPath);
				if(this.bNtlmUse){
					SmbFp = new SmbFile(sRealVirtualPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						try{
							CreateFolder(sRealVirtualPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					SmbFp = new SmbFile(sRealVirtualPath, this.ntlmAuth);
					if (!SmbFp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sRealVirtualPath).append(sSetPathChar).toString();
				}else{
					Fp = new File(sRealVirtualPath);
					if (!Fp.exists()) {
						try{
							CreateFolder(sRealVirtualPath);
						}catch(Exception ex){
							if (bErrorWrite) {
								ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
								this.response.setStatus(500);
								return "error|006|Not found directory on server";
							}
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							return "error|006|Not found directory on server";
						}
					}
					Fp = new File(sRealVirtualPath);
					if (!Fp.exists()) {
						if (bErrorWrite) {
							ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
							this.response.setStatus(500);
							return "error|006|Not found directory on server";
						}
						ConsoleWrite("DEXT5 Upload - (GetFileLocationInfo)"+"Not found directory on server");
						return "error|006|Not found directory on server";
					}
					sNewprefilelocation = new StringBuffer().append(sRealVirtualPath).append(sSetPathChar).toString();
				}
			}
			if ((this.parameter.get("folderNameRule") != null)&&(!((String) this.parameter.get("folderNameRule")).equals(""))) {
				String sSubPath = "";
				if ((sSubPath.indexOf(this.sPathChar) < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf(':') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('*') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('?') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('"') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('<') < 0) &&
						(((String) this.parameter.get("folderNameRule")).indexOf('>') < 0) && 
						(((String) this.parameter.get("folderNameRule")).indexOf('|') < 0)){
					if (((String) this.parameter.get("folderNameRule")).indexOf("/") > -1) {
						String sCustomerule = "";
						String[] aTmp = ((String) this.parameter.get("folderNameRule")).split("/");
						for (int i = 0; i < aTmp.length; i++) {
							if ((aTmp[i] != null) && (!aTmp[i].equals(""))) {
								String sTmpLower = aTmp[i].toLowerCase();
								if ((sTmpLower.equals("yyyy")) ||
										(sTmpLower.equals("mm")) ||
										(sTmpLower.equals("dd")) ||
										(sTmpLower.equals("yyyymm")) ||
										(sTmpLower.equals("yyyymmdd"))) {
									Date currentDate = new Date();
									if (sTmpLower.equals("yyyy")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("yyyy", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("mm")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("MM", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("dd")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("dd", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("yyyymm")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("yyyyMM", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}else if (sTmpLower.equals("yyyymmdd")) {
										sCustomerule = new StringBuffer().append(sCustomerule)
												.append(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(currentDate)).append(sSetPathChar).toString();
									}
								}else{
									sCustomerule = new StringBuffer().append(sCustomerule).append(aTmp[i]).append(sSetPathChar).toString();
								}
							}
						}
						sSubPath = sCustomerule;
					} else {
						sSubPath = new StringBuffer().append((String) this.parameter.get("folderNameRule")).append(sSetPathChar).toString();
					}
				}
				sNewprefilelocation = new StringBuffer().append(sNewprefilelocation).append(sSubPath).toString();
			}
		}
		if ((this.parameter.get("folderPath") != null)&&(!((String) this.parameter.get("folderPath")).equals(""))) {
			String[] arrFolderPath = ((String) this.parameter.get("folderPath")).split("\\\\", -1);
			String folderPath = "";
			int arrFolderPathLen = arrFolderPath.length;
			boolean lastPathCharFlag = false;
			for(int i = 0; i < arrFolderPathLen; i++){
				if((i != 0) && (!folderPath.equals(""))){
					folderPath = new StringBuffer().append(folderPath).append(sSetPathChar).toString();
				}
				folderPath = new StringBuffer().append(folderPath).append(arrFolderPath[i]).toString();
			}
			if((arrFolderPath[(arrFolderPathLen-1)].equals(""))){
				lastPathCharFlag = true;
			}
			sNewprefilelocation = new StringBuffer().append(sNewprefilelocation).append(folderPath).toString();
			if(!lastPathCharFlag){
				sNewprefilelocation = new StringBuffer().append(sNewprefilelocation).append(sSetPathChar).toString();
			}
		}
		this.CreateFolder(sNewprefilelocation);
		if (((String) this.parameter.get("fileNameRule") != null ) &&
				(!((String) this.parameter.get("fileNameRule")).equals(""))){
			if (((String) this.parameter.get("fileNameRule")).equals("GUID")) {
				sBaseFilename = (String) this.parameter.get("GUID");
			} else if (((String) this.parameter.get("fileNameRule")).equals("REALFILENAME")) {
				int iTempIndex = -1;
				iTempIndex = ((String) this.parameter.get("fileName")).lastIndexOf(".");
				if (iTempIndex == -1) {
					String sTempFilename = (String)this.parameter.get("fileName");
					sBaseFilename = sTempFilename;
				} else {
					String sTempFilename = ((String) this.parameter.get("fileName")).substring(0, iTempIndex);
					sBaseFilename = sTempFilename;
				}
			}
		}
		if ((this.parameter.get("filePrefix") != null)&&(!((String) this.parameter.get("filePrefix")).equals(""))) {
			sBaseFilename = new StringBuffer().append((String) this.parameter.get("filePrefix")).append(sBaseFilename).toString();
		}
		if ((this.parameter.get("fileSubfix") != null)&&(!((String) this.parameter.get("fileSubfix")).equals(""))) {
			sBaseFilename = new StringBuffer().append(sBaseFilename).append((String) this.parameter.get("fileSubfix")).toString();
		}
		sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sExtension).toString();
		
		sResponsefilename = new StringBuffer().append(sBaseFilename).append(sExtension).toString();
		// bIsFile false (빈 폴더) : 기존 폴더를 rename/delete 하지 않음
		if(bIsFile && (((this.bNtlmUse)&&(new SmbFile(sNewfilelocation, this.ntlmAuth).exists()))||((!this.bNtlmUse)&&(new File(sNewfilelocation).exists())))){
			if ((this.parameter.get("fileNameRuleEx") != null)&&(!((String) this.parameter.get("fileNameRuleEx")).equals(""))) {
				String sTempSubFix = (String) this.parameter.get("fileNameRuleEx");
				if (sTempSubFix.equals("i")) {
					sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sExtension).toString();
					int iTempSubFix = 0;
				    while(((this.bNtlmUse)&&(new SmbFile(sNewfilelocation, this.ntlmAuth).exists()))||
				    		    ((!this.bNtlmUse)&&(new File(sNewfilelocation).exists()))) {
				    	iTempSubFix++;
				    	sTempSubFix = new StringBuffer().append(" (").append(iTempSubFix).append(")").toString();
				    	sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
				    }
				} else {
				    sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
				    while(((this.bNtlmUse)&&(new SmbFile(sNewfilelocation, this.ntlmAuth).exists()))||
	    		    		((!this.bNtlmUse)&&(new File(sNewfilelocation).exists()))) {
				      sTempSubFix = new StringBuffer().append(sTempSubFix).append((String) this.parameter.get("fileNameRuleEx")).toString();
				      sNewfilelocation = new StringBuffer().append(sNewprefilelocation).append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
				    }
				}
				sResponsefilename = new StringBuffer().append(sBaseFilename).append(sTempSubFix).append(sExtension).toString();
			} else {
				if(this.bNtlmUse){
					SmbFp = new SmbFile(sNewfilelocation, this.ntlmAuth);
	    			SmbFp.delete();
	    		}else{
					if(this.parameter.get("kcmd") == null){
						Fp = new File(sNewfilelocation);
						Fp.delete();
					}
	    		}
			}
		}
		return new StringBuffer().append(sNewfilelocation).append("|").append(sResponsefilename).toString();
	}

	private boolean hasParentPathSegment(String sValue) {
		if (sValue == null) {
			return false;
		}
		String[] aSegments = sValue.split("[\\\\/]");
		for (int i = 0; i < aSegments.length; i++) {
			if (aSegments[i].trim().matches("\\.{2,}[. ]*")) {
				return true;
			}
		}
		return false;
	}



	public String[] GetRequestValue(String sKeyName){

		if(this.parameter != null && this.parameter.get(sKeyName) != null){
			
			if(this.parameter.get(sKeyName) instanceof java.lang.String){
				String[] value = { (String)this.parameter.get(sKeyName) };
				return value;
			}

			String[] value = (String[])this.parameter.get(sKeyName);
			return value;
		}
		
		return null;
	}

	public String GenerateUniqueKey(){

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {}

		String sOID = paddingLeft(Integer.toString(new Random().nextInt(999)),"0", 3,-1);

		Date currentDate = new Date();
		
		String sYear = new SimpleDateFormat("yy", Locale.KOREA).format(currentDate);
		if(sYear.length() > 2){
			sYear = sYear.substring(2,3);
		}

		sOID = new StringBuffer(String.valueOf(sOID)).append(sYear).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("MM", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("dd", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("HH", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("mm", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("ss", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("SSS", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(paddingLeft(Integer.toString(new Random().nextInt(999)),"0", 3,-1)).toString();
		return sOID;
	}
	
	protected String getTempFileFolder(String sTempPath, String sDirectoryname){
		
		String sMakePath = new StringBuffer(String.valueOf(sTempPath)).append(sPathChar).append(sDirectoryname).toString();

		if(bNtlmUse){

			try {
				SmbFile fRealFilePath = new SmbFile(sMakePath, ntlmAuth);
				if(!fRealFilePath.exists()){
					fRealFilePath.mkdirs();
				}
			}catch (MalformedURLException e) {
				ConsoleWrite("DEXT5 Upload - (getTempFileFolder)Error - NAS Connection Fail");
			}catch(SmbException e){
				ConsoleWrite("DEXT5 Upload - (getTempFileFolder)Error - Create Directory Fail");
			}
			
		}else{

			File fRealFilePath = new File(sMakePath);

			if(!fRealFilePath.exists()){
				fRealFilePath.mkdirs();
			}
		}
		
		return sMakePath;
	}

	protected String paddingLeft(String sSrc, String sPad, int iTotLen, int iMode){

		String sPaddedString = "";
		
		if(sSrc == null){
			return "";
		}
		
		int srcLen = sSrc.length();
		
		if(iTotLen < 1 || srcLen >= iTotLen){
			return sSrc;
		}

		for(int i=0; i < iTotLen - srcLen; i++){
			sPaddedString = new StringBuffer(String.valueOf(sPaddedString)).append(sPad).toString();
		}

		if(iMode == -1){
			sPaddedString = new StringBuffer(String.valueOf(sPaddedString)).append(sSrc).toString();
		}else{
			sPaddedString = new StringBuffer(String.valueOf(sSrc)).append(sPaddedString).toString();
		}
			
		return sPaddedString;
	}
	
	protected void CreateFolder(String sDirectorypath){
		
		if(bNtlmUse){

			try {
				SmbFile fRealFilePath = new SmbFile(sDirectorypath, ntlmAuth);
				if(!fRealFilePath.exists()){
					fRealFilePath.mkdirs();
				}
			}catch (MalformedURLException e) {
				ConsoleWrite("DEXT5 Upload - (CreateFolder)Error : NAS Connection Fail");
			}catch(SmbException e){
				ConsoleWrite("DEXT5 Upload - (CreateFolder)Error : Create Directory Fail");
			}
			
		}else{
			
			File fRealFilePath = new File(sDirectorypath);
			
			if(!fRealFilePath.exists()){
				fRealFilePath.mkdirs();
			}
		}
	}

	protected void deleteFolder(String sTempPath, File file){

		File[] childFile = file.listFiles();

		for(int i = 0; i < childFile.length; i++){
			if(childFile[i].isFile()){
				childFile[i].delete();
			} 
			else{
				deleteFolder(sTempPath, childFile[i]);
			}
		}

		if(!file.getAbsolutePath().equals(sTempPath)){
			file.delete();
		}
	}

	protected void deleteFolder(String sTempPath, SmbFile file){

		try {
			SmbFile[] childFile = file.listFiles();

			for(int i = 0; i < childFile.length; i++){
				if(childFile[i].isFile()){
					childFile[i].delete();
				} 
				else{
					deleteFolder(sTempPath, childFile[i]);
				}
			}
			
			if(!file.getPath().equals(sTempPath)){
				file.delete();
			}
			
		}catch(SmbException e){
			ConsoleWrite("DEXT5 Upload - (deleteFolder)Error - Delete Directory Fail");
		}
	}
	
	protected void deleteFolderGarbage(String sTempPath, int iGarbageCleanDay, File file) throws Exception{
		
		File[] childFile = file.listFiles();

		Date date1 = null;
		Date date2 = null;
		File[] childFileFolder;

		for(int i = 0; i < childFile.length; i++){
			
			date1 = new Date(childFile[i].lastModified()); //최근 수정날짜 가져옴
			String modifyDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA).format(date1);
			
			date2 = new Date();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, (iGarbageCleanDay * -1));

			String year = Integer.toString(cal.get(Calendar.YEAR));
			String month = Integer.toString(cal.get(Calendar.MONTH)+1);
			month = month.length() > 1 ? month : new StringBuffer("0").append(month).toString();
			String day = Integer.toString(cal.get(Calendar.DATE));
			day = day.length() > 1 ? day : new StringBuffer("0").append(day).toString();

			String garbageCleanDate = new StringBuffer(String.valueOf(year)).append(month).append(day).append(new SimpleDateFormat("HHmmssSSS", Locale.KOREA).format(date2)).toString();

			if(Long.parseLong(modifyDate) < Long.parseLong(garbageCleanDate)){
				if(childFile[i].isFile()){
					if (childFile[i].getName().indexOf(m_strHSTempSuffix) == -1) {
						childFile[i].delete();
					}
					else {
						
						String strNewfilelocation = "";

						FileInputStream fin = null;
						BufferedInputStream bis = null;
						ByteArrayOutputStream arrayBuff = new ByteArrayOutputStream();

						try{
							byte[] buffer = new byte[iBufferSize];
							fin = new FileInputStream(childFile[i]);
							bis = new BufferedInputStream(fin);
							
							int len = 0;
							while((len = bis.read(buffer)) >= 0){
								arrayBuff.write(buffer, 0, len);
							}
							strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
							
						} catch(Exception ex){
							throw new Exception(ex.toString());
						} finally {
							arrayBuff.close();
							bis.close();
							fin.close();
						}

						File fNewfilelocation = new File(strNewfilelocation);

						if(fNewfilelocation.exists()){
							fNewfilelocation.delete();
						}

						childFile[i].delete();
					}
				} 
				else{
					deleteFolderGarbage(sTempPath, iGarbageCleanDay, childFile[i]);
				}
			}
		}
				
		childFileFolder = file.listFiles();

		for(int i=0;i<childFileFolder.length;i++){
			if(childFileFolder[i].isDirectory()) childFileFolder[i].delete();	// a folder only when empty
		}
	}

	protected void deleteFolderGarbage(String sTempPath, int iGarbageCleanDay, SmbFile file) throws Exception{
		
		try{
			
			SmbFile[] childFile = file.listFiles();
			
			Date date1 = null;
			Date date2 = null;
			SmbFile[] childFileFolder;

			for(int i = 0; i < childFile.length; i++){
				
				date1 = new Date(childFile[i].lastModified()); //최근 수정날짜 가져옴
				String modifyDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA).format(date1);
				
				date2 = new Date();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, (iGarbageCleanDay * -1));
	
				String year = Integer.toString(cal.get(Calendar.YEAR));
				String month = Integer.toString(cal.get(Calendar.MONTH)+1);
				month = month.length() > 1 ? month : new StringBuffer("0").append(month).toString();
				String day = Integer.toString(cal.get(Calendar.DATE));
				day = day.length() > 1 ? day : new StringBuffer("0").append(day).toString();
	
				String garbageCleanDate = new StringBuffer(String.valueOf(year)).append(month).append(day).append(new SimpleDateFormat("HHmmssSSS", Locale.KOREA).format(date2)).toString();
				
				if(Long.parseLong(modifyDate) < Long.parseLong(garbageCleanDate)){
					if(childFile[i].isFile()){
						if (childFile[i].getName().indexOf(m_strHSTempSuffix) == -1) {
							childFile[i].delete();
						}
						else {
							
							String strNewfilelocation = "";
	
							SmbFileInputStream fin = null;
							BufferedInputStream bis = null;
							ByteArrayOutputStream arrayBuff = new ByteArrayOutputStream();
	
							try{
								byte[] buffer = new byte[iBufferSize];
								fin = new SmbFileInputStream(childFile[i]);
								bis = new BufferedInputStream(fin);
								
								int len = 0;
								while((len = bis.read(buffer)) >= 0){
									arrayBuff.write(buffer, 0, len);
								}
								strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
								
							} catch(Exception ex){
								throw new Exception(ex.toString());
							} finally {
								arrayBuff.close();
								bis.close();
								fin.close();
							}
	
							SmbFile fNewfilelocation = new SmbFile(strNewfilelocation, ntlmAuth);
	
							if(fNewfilelocation.exists()){
								fNewfilelocation.delete();
							}
	
							childFile[i].delete();
						}
					} 
					else{
						deleteFolderGarbage(sTempPath, iGarbageCleanDay, childFile[i]);
					}
				}
			}
			
			childFileFolder = file.listFiles();

			for(int i=0;i<childFileFolder.length;i++){
				if(childFileFolder[i].isDirectory() && childFileFolder[i].list().length == 0) childFileFolder[i].delete();	// a folder only when empty (SmbFile.delete is recursive)
			}
			
		}catch(SmbException e){
			ConsoleWrite("DEXT5 Upload - (deleteFolderGarbage)Error : Delete Directory Fail");
		}
	}

	protected boolean IsMobile(){
		
        String userAgent = request.getHeader("User-Agent");
        boolean isMobile = false;
        
        // requests without a User-Agent header are treated as non-mobile
        if(userAgent == null){
            return isMobile;
        }
        
        String[] browser = {"iphone", "ipod", "ipad", "android", "blackberry", "windows ce", "nokia", "webos", "opera mini", "sonyericsson", "opera mobi", "iemobile", "windows phone"};
        
        for(int i=0; i<browser.length; i++){
            if(userAgent.toLowerCase().indexOf(browser[i]) >= 0){
                isMobile = true;
                break;
            }
        }
        
        return isMobile;
	}


	
	protected String getMimeType(String fileUrl, String sFileExt)
	throws IOException, MalformedURLException, ClassNotFoundException  {
		String type = null;
		try {

			java.net.FileNameMap fileNameMap = java.net.URLConnection.getFileNameMap();
			type = fileNameMap.getContentTypeFor(fileUrl);

			if ( type == null ) {
				Class normalizerClass = null;
				normalizerClass = Class.forName("javax.activation.MimetypesFileTypeMap");
				if ( normalizerClass != null && !bNtlmUse ) {
					type = null;
					File fFile = new File(fileUrl);
					try {
						type = new javax.activation.MimetypesFileTypeMap().getContentType(fFile);
					}
					catch(Exception e1) {
						type = null;
					}
				}

				// fall back to a fixed table keyed by the file extension
				if ( type == null || type.equals("application/octet-stream") ) {
					if ( sFileExt.equals("323") ) {
						type = "text/h323";
					}
					else if ( sFileExt.equals("3g2") ) {
						type = "video/3gpp2";
					}
					else if ( sFileExt.equals("3gp") ) {
						type = "video/3gpp";
					}
					else if ( sFileExt.equals("3gp2") ) {
						type = "video/3gpp2";
					}
					else if ( sFileExt.equals("3gpp") ) {
						type = "video/3gpp";
					}
					else if ( sFileExt.equals("7z") ) {
						type = "application/x-7z-compressed";
					}
					else if ( sFileExt.equals("aa") ) {
						type = "audio/audible";
					}
					else if ( sFileExt.equals("AAC") ) {
						type = "audio/aac";
					}
					else if ( sFileExt.equals("aaf") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("aax") ) {
						type = "audio/vnd.audible.aax";
					}
					else if ( sFileExt.equals("ac3") ) {
						type = "audio/ac3";
					}
					else if ( sFileExt.equals("aca") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("accda") ) {
						type = "application/msaccess.addin";
					}
					else if ( sFileExt.equals("accdb") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("accdc") ) {
						type = "application/msaccess.cab";
					}
					else if ( sFileExt.equals("accde") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("accdr") ) {
						type = "application/msaccess.runtime";
					}
					else if ( sFileExt.equals("accdt") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("accdw") ) {
						type = "application/msaccess.webapplication";
					}
					else if ( sFileExt.equals("accft") ) {
						type = "application/msaccess.ftemplate";
					}
					else if ( sFileExt.equals("acx") ) {
						type = "application/internet-property-stream";
					}
					else if ( sFileExt.equals("AddIn") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("ade") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("adobebridge") ) {
						type = "application/x-bridge-url";
					}
					else if ( sFileExt.equals("adp") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("ADT") ) {
						type = "audio/vnd.dlna.adts";
					}
					else if ( sFileExt.equals("ADTS") ) {
						type = "audio/aac";
					}
					else if ( sFileExt.equals("afm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ai") ) {
						type = "application/postscript";
					}
					else if ( sFileExt.equals("aif") ) {
						type = "audio/x-aiff";
					}
					else if ( sFileExt.equals("aifc") ) {
						type = "audio/aiff";
					}
					else if ( sFileExt.equals("aiff") ) {
						type = "audio/aiff";
					}
					else if ( sFileExt.equals("air") ) {
						type = "application/vnd.adobe.air-application-installer-package+zip";
					}
					else if ( sFileExt.equals("amc") ) {
						type = "application/x-mpeg";
					}
					else if ( sFileExt.equals("application") ) {
						type = "application/x-ms-application";
					}
					else if ( sFileExt.equals("art") ) {
						type = "image/x-jg";
					}
					else if ( sFileExt.equals("asa") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asax") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("ascx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("asf") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("ashx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("asm") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("asmx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("aspx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("asr") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("asx") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("atom") ) {
						type = "application/atom+xml";
					}
					else if ( sFileExt.equals("au") ) {
						type = "audio/basic";
					}
					else if ( sFileExt.equals("avi") ) {
						type = "video/x-msvideo";
					}
					else if ( sFileExt.equals("axs") ) {
						type = "application/olescript";
					}
					else if ( sFileExt.equals("bas") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("bcpio") ) {
						type = "application/x-bcpio";
					}
					else if ( sFileExt.equals("bin") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("bmp") ) {
						type = "image/bmp";
					}
					else if ( sFileExt.equals("c") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cab") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("caf") ) {
						type = "audio/x-caf";
					}
					else if ( sFileExt.equals("calx") ) {
						type = "application/vnd.ms-office.calx";
					}
					else if ( sFileExt.equals("cat") ) {
						type = "application/vnd.ms-pki.seccat";
					}
					else if ( sFileExt.equals("cc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cd") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cdda") ) {
						type = "audio/aiff";
					}
					else if ( sFileExt.equals("cdf") ) {
						type = "application/x-cdf";
					}
					else if ( sFileExt.equals("cer") ) {
						type = "application/x-x509-ca-cert";
					}
					else if ( sFileExt.equals("chm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("class") ) {
						type = "application/x-java-applet";
					}
					else if ( sFileExt.equals("clp") ) {
						type = "application/x-msclip";
					}
					else if ( sFileExt.equals("cmx") ) {
						type = "image/x-cmx";
					}
					else if ( sFileExt.equals("cnf") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("cod") ) {
						type = "image/cis-cod";
					}
					else if ( sFileExt.equals("config") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("contact") ) {
						type = "text/x-ms-contact";
					}
					else if ( sFileExt.equals("coverage") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("cpio") ) {
						type = "application/x-cpio";
					}
					else if ( sFileExt.equals("cpp") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("crd") ) {
						type = "application/x-mscardfile";
					}
					else if ( sFileExt.equals("crl") ) {
						type = "application/pkix-crl";
					}
					else if ( sFileExt.equals("crt") ) {
						type = "application/x-x509-ca-cert";
					}
					else if ( sFileExt.equals("cs") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("csdproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("csh") ) {
						type = "application/x-csh";
					}
					else if ( sFileExt.equals("csproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("css") ) {
						type = "text/css";
					}
					else if ( sFileExt.equals("csv") ) {
						type = "text/csv";
					}
					else if ( sFileExt.equals("cur") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("cxx") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("dat") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("datasource") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("dbproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("dcr") ) {
						type = "application/x-director";
					}
					else if ( sFileExt.equals("def") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("deploy") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("der") ) {
						type = "application/x-x509-ca-cert";
					}
					else if ( sFileExt.equals("dgml") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("dib") ) {
						type = "image/bmp";
					}
					else if ( sFileExt.equals("dif") ) {
						type = "video/x-dv";
					}
					else if ( sFileExt.equals("dir") ) {
						type = "application/x-director";
					}
					else if ( sFileExt.equals("disco") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dll") ) {
						type = "application/x-msdownload";
					}
					else if ( sFileExt.equals("dll.config") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dlm") ) {
						type = "text/dlm";
					}
					else if ( sFileExt.equals("doc") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("docm") ) {
						type = "application/vnd.ms-word.document.macroEnabled.12";
					}
					else if ( sFileExt.equals("docx") ) {
						type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					}
					else if ( sFileExt.equals("dot") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("dotm") ) {
						type = "application/vnd.ms-word.template.macroEnabled.12";
					}
					else if ( sFileExt.equals("dotx") ) {
						type = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
					}
					else if ( sFileExt.equals("dsp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("dsw") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("dtd") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dtsConfig") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("dv") ) {
						type = "video/x-dv";
					}
					else if ( sFileExt.equals("dvi") ) {
						type = "application/x-dvi";
					}
					else if ( sFileExt.equals("dwf") ) {
						type = "drawing/x-dwf";
					}
					else if ( sFileExt.equals("dwp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("dxr") ) {
						type = "application/x-director";
					}
					else if ( sFileExt.equals("eml") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("emz") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("eot") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("eps") ) {
						type = "application/postscript";
					}
					else if ( sFileExt.equals("etl") ) {
						type = "application/etl";
					}
					else if ( sFileExt.equals("etx") ) {
						type = "text/x-setext";
					}
					else if ( sFileExt.equals("evy") ) {
						type = "application/envoy";
					}
					else if ( sFileExt.equals("exe") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("exe.config") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("fdf") ) {
						type = "application/vnd.fdf";
					}
					else if ( sFileExt.equals("fif") ) {
						type = "application/fractals";
					}
					else if ( sFileExt.equals("filters") ) {
						type = "Application/xml";
					}
					else if ( sFileExt.equals("fla") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("flr") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("flv") ) {
						type = "video/x-flv";
					}
					else if ( sFileExt.equals("fsscript") ) {
						type = "application/fsharp-script";
					}
					else if ( sFileExt.equals("fsx") ) {
						type = "application/fsharp-script";
					}
					else if ( sFileExt.equals("generictest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("gif") ) {
						type = "image/gif";
					}
					else if ( sFileExt.equals("group") ) {
						type = "text/x-ms-group";
					}
					else if ( sFileExt.equals("gsm") ) {
						type = "audio/x-gsm";
					}
					else if ( sFileExt.equals("gtar") ) {
						type = "application/x-gtar";
					}
					else if ( sFileExt.equals("gz") ) {
						type = "application/x-gzip";
					}
					else if ( sFileExt.equals("h") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("hdf") ) {
						type = "application/x-hdf";
					}
					else if ( sFileExt.equals("hdml") ) {
						type = "text/x-hdml";
					}
					else if ( sFileExt.equals("hhc") ) {
						type = "application/x-oleobject";
					}
					else if ( sFileExt.equals("hhk") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hhp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hlp") ) {
						type = "application/winhlp";
					}
					else if ( sFileExt.equals("hpp") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("hqx") ) {
						type = "application/mac-binhex40";
					}
					else if ( sFileExt.equals("hta") ) {
						type = "application/hta";
					}
					else if ( sFileExt.equals("htc") ) {
						type = "text/x-component";
					}
					else if ( sFileExt.equals("htm") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("html") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("htt") ) {
						type = "text/webviewhtml";
					}
					else if ( sFileExt.equals("hxa") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxe") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxf") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxh") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxk") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxq") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxr") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxs") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxt") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("hxv") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("hxw") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("hxx") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("i") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ico") ) {
						type = "image/x-icon";
					}
					else if ( sFileExt.equals("ics") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("idl") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ief") ) {
						type = "image/ief";
					}
					else if ( sFileExt.equals("iii") ) {
						type = "application/x-iphone";
					}
					else if ( sFileExt.equals("inc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("inf") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("inl") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ins") ) {
						type = "application/x-internet-signup";
					}
					else if ( sFileExt.equals("ipa") ) {
						type = "application/x-itunes-ipa";
					}
					else if ( sFileExt.equals("ipg") ) {
						type = "application/x-itunes-ipg";
					}
					else if ( sFileExt.equals("ipproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ipsw") ) {
						type = "application/x-itunes-ipsw";
					}
					else if ( sFileExt.equals("iqy") ) {
						type = "text/x-ms-iqy";
					}
					else if ( sFileExt.equals("isp") ) {
						type = "application/x-internet-signup";
					}
					else if ( sFileExt.equals("ite") ) {
						type = "application/x-itunes-ite";
					}
					else if ( sFileExt.equals("itlp") ) {
						type = "application/x-itunes-itlp";
					}
					else if ( sFileExt.equals("itms") ) {
						type = "application/x-itunes-itms";
					}
					else if ( sFileExt.equals("itpc") ) {
						type = "application/x-itunes-itpc";
					}
					else if ( sFileExt.equals("IVF") ) {
						type = "video/x-ivf";
					}
					else if ( sFileExt.equals("jar") ) {
						type = "application/java-archive";
					}
					else if ( sFileExt.equals("java") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("jck") ) {
						type = "application/liquidmotion";
					}
					else if ( sFileExt.equals("jcz") ) {
						type = "application/liquidmotion";
					}
					else if ( sFileExt.equals("jfif") ) {
						type = "image/pjpeg";
					}
					else if ( sFileExt.equals("jnlp") ) {
						type = "application/x-java-jnlp-file";
					}
					else if ( sFileExt.equals("jpb") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("jpe") ) {
						type = "image/jpeg";
					}
					else if ( sFileExt.equals("jpeg") ) {
						type = "image/jpeg";
					}
					else if ( sFileExt.equals("jpg") ) {
						type = "image/jpeg";
					}
					else if ( sFileExt.equals("js") ) {
						type = "application/x-javascript";
					}
					else if ( sFileExt.equals("jsx") ) {
						type = "text/jscript";
					}
					else if ( sFileExt.equals("jsxbin") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("latex") ) {
						type = "application/x-latex";
					}
					else if ( sFileExt.equals("library-ms") ) {
						type = "application/windows-library+xml";
					}
					else if ( sFileExt.equals("lit") ) {
						type = "application/x-ms-reader";
					}
					else if ( sFileExt.equals("loadtest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("lpk") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("lsf") ) {
						type = "video/x-la-asf";
					}
					else if ( sFileExt.equals("lst") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("lsx") ) {
						type = "video/x-la-asf";
					}
					else if ( sFileExt.equals("lzh") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("m13") ) {
						type = "application/x-msmediaview";
					}
					else if ( sFileExt.equals("m14") ) {
						type = "application/x-msmediaview";
					}
					else if ( sFileExt.equals("m1v") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("m2t") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("m2ts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("m2v") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("m3u") ) {
						type = "audio/x-mpegurl";
					}
					else if ( sFileExt.equals("m3u8") ) {
						type = "audio/x-mpegurl";
					}
					else if ( sFileExt.equals("m4a") ) {
						type = "audio/m4a";
					}
					else if ( sFileExt.equals("m4b") ) {
						type = "audio/m4b";
					}
					else if ( sFileExt.equals("m4p") ) {
						type = "audio/m4p";
					}
					else if ( sFileExt.equals("m4r") ) {
						type = "audio/x-m4r";
					}
					else if ( sFileExt.equals("m4v") ) {
						type = "video/x-m4v";
					}
					else if ( sFileExt.equals("mac") ) {
						type = "image/x-macpaint";
					}
					else if ( sFileExt.equals("mak") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("man") ) {
						type = "application/x-troff-man";
					}
					else if ( sFileExt.equals("manifest") ) {
						type = "application/x-ms-manifest";
					}
					else if ( sFileExt.equals("map") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("master") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("mda") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("mdb") ) {
						type = "application/x-msaccess";
					}
					else if ( sFileExt.equals("mde") ) {
						type = "application/msaccess";
					}
					else if ( sFileExt.equals("mdp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("me") ) {
						type = "application/x-troff-me";
					}
					else if ( sFileExt.equals("mfp") ) {
						type = "application/x-shockwave-flash";
					}
					else if ( sFileExt.equals("mht") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("mhtml") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("mid") ) {
						type = "audio/mid";
					}
					else if ( sFileExt.equals("midi") ) {
						type = "audio/mid";
					}
					else if ( sFileExt.equals("mix") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("mk") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("mmf") ) {
						type = "application/x-smaf";
					}
					else if ( sFileExt.equals("mno") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("mny") ) {
						type = "application/x-msmoney";
					}
					else if ( sFileExt.equals("mod") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mov") ) {
						type = "video/quicktime";
					}
					else if ( sFileExt.equals("movie") ) {
						type = "video/x-sgi-movie";
					}
					else if ( sFileExt.equals("mp2") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mp2v") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mp3") ) {
						type = "audio/mpeg";
					}
					else if ( sFileExt.equals("mp4") ) {
						type = "video/mp4";
					}
					else if ( sFileExt.equals("mp4v") ) {
						type = "video/mp4";
					}
					else if ( sFileExt.equals("mpa") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpe") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpeg") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpf") ) {
						type = "application/vnd.ms-mediapackage";
					}
					else if ( sFileExt.equals("mpg") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mpp") ) {
						type = "application/vnd.ms-project";
					}
					else if ( sFileExt.equals("mpv2") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("mqv") ) {
						type = "video/quicktime";
					}
					else if ( sFileExt.equals("ms") ) {
						type = "application/x-troff-ms";
					}
					else if ( sFileExt.equals("msi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("mso") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("mts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("mtx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("mvb") ) {
						type = "application/x-msmediaview";
					}
					else if ( sFileExt.equals("mvc") ) {
						type = "application/x-miva-compiled";
					}
					else if ( sFileExt.equals("mxp") ) {
						type = "application/x-mmxp";
					}
					else if ( sFileExt.equals("nc") ) {
						type = "application/x-netcdf";
					}
					else if ( sFileExt.equals("nsc") ) {
						type = "video/x-ms-asf";
					}
					else if ( sFileExt.equals("nws") ) {
						type = "message/rfc822";
					}
					else if ( sFileExt.equals("ocx") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("oda") ) {
						type = "application/oda";
					}
					else if ( sFileExt.equals("odc") ) {
						type = "text/x-ms-odc";
					}
					else if ( sFileExt.equals("odh") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("odl") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("odp") ) {
						type = "application/vnd.oasis.opendocument.presentation";
					}
					else if ( sFileExt.equals("ods") ) {
						type = "application/oleobject";
					}
					else if ( sFileExt.equals("odt") ) {
						type = "application/vnd.oasis.opendocument.text";
					}
					else if ( sFileExt.equals("one") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onea") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onepkg") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onetmp") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onetoc") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("onetoc2") ) {
						type = "application/onenote";
					}
					else if ( sFileExt.equals("orderedtest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("osdx") ) {
						type = "application/opensearchdescription+xml";
					}
					else if ( sFileExt.equals("p10") ) {
						type = "application/pkcs10";
					}
					else if ( sFileExt.equals("p12") ) {
						type = "application/x-pkcs12";
					}
					else if ( sFileExt.equals("p7b") ) {
						type = "application/x-pkcs7-certificates";
					}
					else if ( sFileExt.equals("p7c") ) {
						type = "application/pkcs7-mime";
					}
					else if ( sFileExt.equals("p7m") ) {
						type = "application/pkcs7-mime";
					}
					else if ( sFileExt.equals("p7r") ) {
						type = "application/x-pkcs7-certreqresp";
					}
					else if ( sFileExt.equals("p7s") ) {
						type = "application/pkcs7-signature";
					}
					else if ( sFileExt.equals("pbm") ) {
						type = "image/x-portable-bitmap";
					}
					else if ( sFileExt.equals("pcast") ) {
						type = "application/x-podcast";
					}
					else if ( sFileExt.equals("pct") ) {
						type = "image/pict";
					}
					else if ( sFileExt.equals("pcx") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pcz") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pdf") ) {
						type = "application/pdf";
					}
					else if ( sFileExt.equals("pfb") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pfm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pfx") ) {
						type = "application/x-pkcs12";
					}
					else if ( sFileExt.equals("pgm") ) {
						type = "image/x-portable-graymap";
					}
					else if ( sFileExt.equals("pic") ) {
						type = "image/pict";
					}
					else if ( sFileExt.equals("pict") ) {
						type = "image/pict";
					}
					else if ( sFileExt.equals("pkgdef") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("pkgundef") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("pko") ) {
						type = "application/vnd.ms-pki.pko";
					}
					else if ( sFileExt.equals("pls") ) {
						type = "audio/scpls";
					}
					else if ( sFileExt.equals("pma") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pmc") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pml") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pmr") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("pmw") ) {
						type = "application/x-perfmon";
					}
					else if ( sFileExt.equals("png") ) {
						type = "image/png";
					}
					else if ( sFileExt.equals("pnm") ) {
						type = "image/x-portable-anymap";
					}
					else if ( sFileExt.equals("pnt") ) {
						type = "image/x-macpaint";
					}
					else if ( sFileExt.equals("pntg") ) {
						type = "image/x-macpaint";
					}
					else if ( sFileExt.equals("pnz") ) {
						type = "image/png";
					}
					else if ( sFileExt.equals("pot") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("potm") ) {
						type = "application/vnd.ms-powerpoint.template.macroEnabled.12";
					}
					else if ( sFileExt.equals("potx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.template";
					}
					else if ( sFileExt.equals("ppa") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("ppam") ) {
						type = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
					}
					else if ( sFileExt.equals("ppm") ) {
						type = "image/x-portable-pixmap";
					}
					else if ( sFileExt.equals("pps") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("ppsm") ) {
						type = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
					}
					else if ( sFileExt.equals("ppsx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
					}
					else if ( sFileExt.equals("ppt") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("pptm") ) {
						type = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
					}
					else if ( sFileExt.equals("pptx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					}
					else if ( sFileExt.equals("prf") ) {
						type = "application/pics-rules";
					}
					else if ( sFileExt.equals("prm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("prx") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ps") ) {
						type = "application/postscript";
					}
					else if ( sFileExt.equals("psc1") ) {
						type = "application/PowerShell";
					}
					else if ( sFileExt.equals("psd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("psess") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("psm") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("psp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("pub") ) {
						type = "application/x-mspublisher";
					}
					else if ( sFileExt.equals("pwz") ) {
						type = "application/vnd.ms-powerpoint";
					}
					else if ( sFileExt.equals("qht") ) {
						type = "text/x-html-insertion";
					}
					else if ( sFileExt.equals("qhtm") ) {
						type = "text/x-html-insertion";
					}
					else if ( sFileExt.equals("qt") ) {
						type = "video/quicktime";
					}
					else if ( sFileExt.equals("qti") ) {
						type = "image/x-quicktime";
					}
					else if ( sFileExt.equals("qtif") ) {
						type = "image/x-quicktime";
					}
					else if ( sFileExt.equals("qtl") ) {
						type = "application/x-quicktimeplayer";
					}
					else if ( sFileExt.equals("qxd") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ra") ) {
						type = "audio/x-pn-realaudio";
					}
					else if ( sFileExt.equals("ram") ) {
						type = "audio/x-pn-realaudio";
					}
					else if ( sFileExt.equals("rar") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("ras") ) {
						type = "image/x-cmu-raster";
					}
					else if ( sFileExt.equals("rat") ) {
						type = "application/rat-file";
					}
					else if ( sFileExt.equals("rc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rc2") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rct") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rdlc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("resx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("rf") ) {
						type = "image/vnd.rn-realflash";
					}
					else if ( sFileExt.equals("rgb") ) {
						type = "image/x-rgb";
					}
					else if ( sFileExt.equals("rgs") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("rm") ) {
						type = "application/vnd.rn-realmedia";
					}
					else if ( sFileExt.equals("rmi") ) {
						type = "audio/mid";
					}
					else if ( sFileExt.equals("rmp") ) {
						type = "application/vnd.rn-rn_music_package";
					}
					else if ( sFileExt.equals("roff") ) {
						type = "application/x-troff";
					}
					else if ( sFileExt.equals("rpm") ) {
						type = "audio/x-pn-realaudio-plugin";
					}
					else if ( sFileExt.equals("rqy") ) {
						type = "text/x-ms-rqy";
					}
					else if ( sFileExt.equals("rtf") ) {
						type = "application/rtf";
					}
					else if ( sFileExt.equals("rtx") ) {
						type = "text/richtext";
					}
					else if ( sFileExt.equals("ruleset") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("s") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("safariextz") ) {
						type = "application/x-safari-safariextz";
					}
					else if ( sFileExt.equals("scd") ) {
						type = "application/x-msschedule";
					}
					else if ( sFileExt.equals("sct") ) {
						type = "text/scriptlet";
					}
					else if ( sFileExt.equals("sd2") ) {
						type = "audio/x-sd2";
					}
					else if ( sFileExt.equals("sdp") ) {
						type = "application/sdp";
					}
					else if ( sFileExt.equals("sea") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("searchConnector-ms") ) {
						type = "application/windows-search-connector+xml";
					}
					else if ( sFileExt.equals("setpay") ) {
						type = "application/set-payment-initiation";
					}
					else if ( sFileExt.equals("setreg") ) {
						type = "application/set-registration-initiation";
					}
					else if ( sFileExt.equals("settings") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("sgimb") ) {
						type = "application/x-sgimb";
					}
					else if ( sFileExt.equals("sgml") ) {
						type = "text/sgml";
					}
					else if ( sFileExt.equals("sh") ) {
						type = "application/x-sh";
					}
					else if ( sFileExt.equals("shar") ) {
						type = "application/x-shar";
					}
					else if ( sFileExt.equals("shtml") ) {
						type = "text/html";
					}
					else if ( sFileExt.equals("sit") ) {
						type = "application/x-stuffit";
					}
					else if ( sFileExt.equals("sitemap") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("skin") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("sldm") ) {
						type = "application/vnd.ms-powerpoint.slide.macroEnabled.12";
					}
					else if ( sFileExt.equals("sldx") ) {
						type = "application/vnd.openxmlformats-officedocument.presentationml.slide";
					}
					else if ( sFileExt.equals("slk") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("sln") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("slupkg-ms") ) {
						type = "application/x-ms-license";
					}
					else if ( sFileExt.equals("smd") ) {
						type = "audio/x-smd";
					}
					else if ( sFileExt.equals("smi") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("smx") ) {
						type = "audio/x-smd";
					}
					else if ( sFileExt.equals("smz") ) {
						type = "audio/x-smd";
					}
					else if ( sFileExt.equals("snd") ) {
						type = "audio/basic";
					}
					else if ( sFileExt.equals("snippet") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("snp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("sol") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("sor") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("spc") ) {
						type = "application/x-pkcs7-certificates";
					}
					else if ( sFileExt.equals("spl") ) {
						type = "application/futuresplash";
					}
					else if ( sFileExt.equals("src") ) {
						type = "application/x-wais-source";
					}
					else if ( sFileExt.equals("srf") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("SSISDeploymentManifest") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("ssm") ) {
						type = "application/streamingmedia";
					}
					else if ( sFileExt.equals("sst") ) {
						type = "application/vnd.ms-pki.certstore";
					}
					else if ( sFileExt.equals("stl") ) {
						type = "application/vnd.ms-pki.stl";
					}
					else if ( sFileExt.equals("sv4cpio") ) {
						type = "application/x-sv4cpio";
					}
					else if ( sFileExt.equals("sv4crc") ) {
						type = "application/x-sv4crc";
					}
					else if ( sFileExt.equals("svc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("swf") ) {
						type = "application/x-shockwave-flash";
					}
					else if ( sFileExt.equals("t") ) {
						type = "application/x-troff";
					}
					else if ( sFileExt.equals("tar") ) {
						type = "application/x-tar";
					}
					else if ( sFileExt.equals("tcl") ) {
						type = "application/x-tcl";
					}
					else if ( sFileExt.equals("testrunconfig") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("testsettings") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("tex") ) {
						type = "application/x-tex";
					}
					else if ( sFileExt.equals("texi") ) {
						type = "application/x-texinfo";
					}
					else if ( sFileExt.equals("texinfo") ) {
						type = "application/x-texinfo";
					}
					else if ( sFileExt.equals("tgz") ) {
						type = "application/x-compressed";
					}
					else if ( sFileExt.equals("thmx") ) {
						type = "application/vnd.ms-officetheme";
					}
					else if ( sFileExt.equals("thn") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("tif") ) {
						type = "image/tiff";
					}
					else if ( sFileExt.equals("tiff") ) {
						type = "image/tiff";
					}
					else if ( sFileExt.equals("tlh") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("tli") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("toc") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("tr") ) {
						type = "application/x-troff";
					}
					else if ( sFileExt.equals("trm") ) {
						type = "application/x-msterminal";
					}
					else if ( sFileExt.equals("trx") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("ts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("tsv") ) {
						type = "text/tab-separated-values";
					}
					else if ( sFileExt.equals("ttf") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("tts") ) {
						type = "video/vnd.dlna.mpeg-tts";
					}
					else if ( sFileExt.equals("txt") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("u32") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("uls") ) {
						type = "text/iuls";
					}
					else if ( sFileExt.equals("user") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("ustar") ) {
						type = "application/x-ustar";
					}
					else if ( sFileExt.equals("vb") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vbdproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vbk") ) {
						type = "video/mpeg";
					}
					else if ( sFileExt.equals("vbproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vbs") ) {
						type = "text/vbscript";
					}
					else if ( sFileExt.equals("vcf") ) {
						type = "text/x-vcard";
					}
					else if ( sFileExt.equals("vcproj") ) {
						type = "Application/xml";
					}
					else if ( sFileExt.equals("vcs") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vcxproj") ) {
						type = "Application/xml";
					}
					else if ( sFileExt.equals("vddproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vdp") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vdproj") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vdx") ) {
						type = "application/vnd.ms-visio.viewer";
					}
					else if ( sFileExt.equals("vml") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vscontent") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("vsct") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsd") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vsi") ) {
						type = "application/ms-vsi";
					}
					else if ( sFileExt.equals("vsix") ) {
						type = "application/vsix";
					}
					else if ( sFileExt.equals("vsixlangpack") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsixmanifest") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsmdi") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("vspscc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vss") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vsscc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vssettings") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vssscc") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("vst") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vstemplate") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("vsto") ) {
						type = "application/x-ms-vsto";
					}
					else if ( sFileExt.equals("vsw") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vsx") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("vtx") ) {
						type = "application/vnd.visio";
					}
					else if ( sFileExt.equals("wav") ) {
						type = "audio/wav";
					}
					else if ( sFileExt.equals("wave") ) {
						type = "audio/wav";
					}
					else if ( sFileExt.equals("wax") ) {
						type = "audio/x-ms-wax";
					}
					else if ( sFileExt.equals("wbk") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("wbmp") ) {
						type = "image/vnd.wap.wbmp";
					}
					else if ( sFileExt.equals("wcm") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("wdb") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("wdp") ) {
						type = "image/vnd.ms-photo";
					}
					else if ( sFileExt.equals("webarchive") ) {
						type = "application/x-safari-webarchive";
					}
					else if ( sFileExt.equals("webtest") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("wiq") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("wiz") ) {
						type = "application/msword";
					}
					else if ( sFileExt.equals("wks") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("WLMP") ) {
						type = "application/wlmoviemaker";
					}
					else if ( sFileExt.equals("wlpginstall") ) {
						type = "application/x-wlpg-detect";
					}
					else if ( sFileExt.equals("wlpginstall3") ) {
						type = "application/x-wlpg3-detect";
					}
					else if ( sFileExt.equals("wm") ) {
						type = "video/x-ms-wm";
					}
					else if ( sFileExt.equals("wma") ) {
						type = "audio/x-ms-wma";
					}
					else if ( sFileExt.equals("wmd") ) {
						type = "application/x-ms-wmd";
					}
					else if ( sFileExt.equals("wmf") ) {
						type = "application/x-msmetafile";
					}
					else if ( sFileExt.equals("wml") ) {
						type = "text/vnd.wap.wml";
					}
					else if ( sFileExt.equals("wmlc") ) {
						type = "application/vnd.wap.wmlc";
					}
					else if ( sFileExt.equals("wmls") ) {
						type = "text/vnd.wap.wmlscript";
					}
					else if ( sFileExt.equals("wmlsc") ) {
						type = "application/vnd.wap.wmlscriptc";
					}
					else if ( sFileExt.equals("wmp") ) {
						type = "video/x-ms-wmp";
					}
					else if ( sFileExt.equals("wmv") ) {
						type = "video/x-ms-wmv";
					}
					else if ( sFileExt.equals("wmx") ) {
						type = "video/x-ms-wmx";
					}
					else if ( sFileExt.equals("wmz") ) {
						type = "application/x-ms-wmz";
					}
					else if ( sFileExt.equals("wpl") ) {
						type = "application/vnd.ms-wpl";
					}
					else if ( sFileExt.equals("wps") ) {
						type = "application/vnd.ms-works";
					}
					else if ( sFileExt.equals("wri") ) {
						type = "application/x-mswrite";
					}
					else if ( sFileExt.equals("wrl") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("wrz") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("wsc") ) {
						type = "text/scriptlet";
					}
					else if ( sFileExt.equals("wsdl") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("wvx") ) {
						type = "video/x-ms-wvx";
					}
					else if ( sFileExt.equals("x") ) {
						type = "application/directx";
					}
					else if ( sFileExt.equals("xaf") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("xaml") ) {
						type = "application/xaml+xml";
					}
					else if ( sFileExt.equals("xap") ) {
						type = "application/x-silverlight-app";
					}
					else if ( sFileExt.equals("xbap") ) {
						type = "application/x-ms-xbap";
					}
					else if ( sFileExt.equals("xbm") ) {
						type = "image/x-xbitmap";
					}
					else if ( sFileExt.equals("xdr") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("xht") ) {
						type = "application/xhtml+xml";
					}
					else if ( sFileExt.equals("xhtml") ) {
						type = "application/xhtml+xml";
					}
					else if ( sFileExt.equals("xla") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlam") ) {
						type = "application/vnd.ms-excel.addin.macroEnabled.12";
					}
					else if ( sFileExt.equals("xlc") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xld") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlk") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xll") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlm") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xls") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xlsb") ) {
						type = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
					}
					else if ( sFileExt.equals("xlsm") ) {
						type = "application/vnd.ms-excel.sheet.macroEnabled.12";
					}
					else if ( sFileExt.equals("xlsx") ) {
						type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					}
					else if ( sFileExt.equals("xlt") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xltm") ) {
						type = "application/vnd.ms-excel.template.macroEnabled.12";
					}
					else if ( sFileExt.equals("xltx") ) {
						type = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
					}
					else if ( sFileExt.equals("xlw") ) {
						type = "application/vnd.ms-excel";
					}
					else if ( sFileExt.equals("xml") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xmta") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("xof") ) {
						type = "x-world/x-vrml";
					}
					else if ( sFileExt.equals("XOML") ) {
						type = "text/plain";
					}
					else if ( sFileExt.equals("xpm") ) {
						type = "image/x-xpixmap";
					}
					else if ( sFileExt.equals("xps") ) {
						type = "application/vnd.ms-xpsdocument";
					}
					else if ( sFileExt.equals("xrm-ms") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsc") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("xsd") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsf") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsl") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xslt") ) {
						type = "text/xml";
					}
					else if ( sFileExt.equals("xsn") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("xss") ) {
						type = "application/xml";
					}
					else if ( sFileExt.equals("xtp") ) {
						type = "application/octet-stream";
					}
					else if ( sFileExt.equals("xwd") ) {
						type = "image/x-xwindowdump";
					}
					else if ( sFileExt.equals("z") ) {
						type = "application/x-compress";
					}
					else if ( sFileExt.equals("zip") ) {
						type = "application/x-zip-compressed";
					}
					else {
						type = "application/octet-stream";
					}
				}
			}
		} catch (Exception e2) {
		}

		return type;

	}



	


	//********************************************************************************
	// Upload Step 실제 업로드를 위해서 Src To Dest 파일을 Move할때 사용한다.
	//********************************************************************************
	/**
	 * 서버에 업로드된 파일들을 실제 업로드 할 위치로 이동
	 * @param	sInFileName	: String (업로드된 실제 위치)
	 * @param	sOutFileName	: String (업로드가 되어야할 위치)
	 * @param	bOldFileDelete	: boolean (옮기기전의 파일 삭제 유무)
	 * @return	String
	 * @return  성공 : "" , IOException : "Move Error" , 그 외 오류 : 예외 문자열
	 */
	protected String fileMoveEx(String sInFileName, String sOutFileName, boolean bOldFileDelete)
	{			
        
        ConsoleWrite("DEXT5 Upload - inFileName - " + sInFileName);
        ConsoleWrite("DEXT5 Upload - outFileName - " + sOutFileName);

		if( bNtlmUse ){
			try {
				//경로이동
				jcifs.smb.SmbFile file = new jcifs.smb.SmbFile(sInFileName, ntlmAuth);
				file.renameTo(new jcifs.smb.SmbFile(sOutFileName, ntlmAuth));
				if( bOldFileDelete){
					// 기존 경로의 파일 삭제
					if( new jcifs.smb.SmbFile(sInFileName, ntlmAuth).exists() ){
						new jcifs.smb.SmbFile(sInFileName, ntlmAuth).delete();
					}	
				}
			} catch (MalformedURLException e) {
				ConsoleWrite("DEXT5 Upload - (fileMoveEx)Error - NAS Connection Fail");
				return "Move Error";
			} catch (jcifs.smb.SmbException e) {
				ConsoleWrite("DEXT5 Upload - (fileMoveEx)Error - renameTo Fail");
				return "Move Error";
			}
			
		}else{
	
			File file = new File(sInFileName);
			boolean move_flag = file.renameTo(new File(sOutFileName));
		    if(!move_flag ){
		    	// renameTo 실패 시 FileChannel 복사, 그것도 실패하면 스트림 복사로 대체
		    	ConsoleWrite("DEXT5 Upload - fileMoveEx - renameto");
		    	try{
					FileInputStream fis = new FileInputStream(sInFileName);
					FileOutputStream fos = new FileOutputStream(sOutFileName);
					
					FileChannel fci = fis.getChannel();
	        		FileChannel fco = fos.getChannel();
	                long size = fci.size();
	                long position = 0;
	                while (position < size) {
	                    position += fci.transferTo(position, size - position, fco);
	                }
	        		
					fis.close();
					fos.close();
			        move_flag = true;
				}catch(Exception ex){
					ConsoleWrite("DEXT5 Upload - fileMoveEx - FileChannel - " + ex.getMessage() );
			       try{
			        	FileInputStream fis = null;
			        	FileOutputStream fos = null;	
			        	BufferedInputStream bin = null;
			        	BufferedOutputStream bout= null;

			        	fis = new FileInputStream(sInFileName);
						fos = new FileOutputStream(sOutFileName);
						
						bin = new BufferedInputStream(fis);
						bout = new BufferedOutputStream(fos);
						
						int bytesRead = 0;
		        		byte[] buffer = new byte[iBufferSize];
		        		
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1){
							bout.write(buffer, 0, bytesRead);
						}
						bout.close();
						bin.close();
						
						fos.close();
						fis.close();
						
				        move_flag = true;
					}catch(Exception ex2){
						if(ex2.toString().indexOf("java.io.IOException") == 0){
							ConsoleWrite("DEXT5 Upload - fileMoveEx - FileStream - " + ex2.toString());
							return "Move Error";
						}
						ConsoleWrite("DEXT5 Upload - fileMoveEx - FileStream - " + ex2.toString());
						return ex2.toString();
					}
				}
		     }
		    
		    if(move_flag && bOldFileDelete)
		    {
				new File(sInFileName).delete();
			}
				
		}
		
		return "";
	}
	
	/**
	 * zip 압축 
	 * @param	sTempPath	:	String  (압축 파일 저장 경로)
	 * @param	lPhysicalPath	:	List (압축 대상 파일 물리 위치 또는 InputStream, "" 는 삭제된 파일)
	 * @param	lFileOrgName	:	List (압축 대상 파일명)
	 * @param	bUseHighCompressionRatio	:	boolean (true : 최대 압축, false : 무압축)
	 * @return	Error : Throws Exception , type : String
	 * @return  sZipFilePath
	 */
	protected String CompressionFiles(String sTempPath, List lPhysicalPath, List lFileOrgName, boolean bUseHighCompressionRatio) throws Exception
	{		
		String sUniqueKey = GenerateUniqueKey();
		String sZipFilePath = "";
		while (true) {
			sZipFilePath = sTempPath + sPathChar + sUniqueKey + ".zip";

			if( !bNtlmUse ){
				if (new File(sZipFilePath).exists() == true) {
					sUniqueKey = GenerateUniqueKey();
				}else {
					break;
				}
			}else{
				if (new jcifs.smb.SmbFile(sZipFilePath, ntlmAuth).exists() == true) {
					sUniqueKey = GenerateUniqueKey();
				}else {
					break;
				}
			}
		}

		// 압축 파일 이름이 중복될경우 이름 앞에 고유 키를 붙인다.
		int lFileOrgNameLen = lFileOrgName.size();
		for(int i = lFileOrgNameLen-1 ;  i >= 0; i--) 
		{
			for(int j = i-1; j >= 0 ; j--)
			{
	        	if(lFileOrgName.get(i).toString().toLowerCase().equals(lFileOrgName.get(j).toString().toLowerCase()))
	        	{
	        		lFileOrgName.set(i, GenerateUniqueKey() + "_" + lFileOrgName.get(i));
	        	}
			}
		}
		//new zip file
		if( bNtlmUse ){
			jcifs.smb.SmbFileOutputStream sfos = new jcifs.smb.SmbFileOutputStream( new jcifs.smb.SmbFile(sZipFilePath, ntlmAuth));
			ZipOutputStream zipOutputStream = new ZipOutputStream(sfos);
			ZipParameters parameters = null;

			for (int i = 0; i < lPhysicalPath.size(); i++)
			{
				parameters = new ZipParameters();
				parameters.setCompressionMethod(CompressionMethod.DEFLATE);
				parameters.setCompressionLevel(bUseHighCompressionRatio ? CompressionLevel.ULTRA : CompressionLevel.NO_COMPRESSION);
				parameters.setFileNameInZip(lFileOrgName.get(i).toString());
				
				String fileName = lFileOrgName.get(i).toString();
				if( lPhysicalPath.get(i).toString().equals("") ) parameters.setFileNameInZip(fileName + " (Deleted)");
				zipOutputStream.putNextEntry(parameters);
				
				byte[] bBuffer = new byte[iBufferSize];
				BufferedInputStream fin = null;
				jcifs.smb.SmbFileInputStream fis = null;
				try 
				{
					String filePath = lPhysicalPath.get(i).toString();
					if( lPhysicalPath.get(i) instanceof InputStream ) fin = new BufferedInputStream((InputStream) lPhysicalPath.get(i));
					else if( filePath.equals("") ) fin = new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
					else if( filePath.toLowerCase().startsWith("http") ) fin = new BufferedInputStream(getOutsideUrlConnection(filePath, null, false).getInputStream());
					else fis = new jcifs.smb.SmbFileInputStream(new jcifs.smb.SmbFile( filePath, ntlmAuth));
					if( fin == null ) fin = new BufferedInputStream(fis);
					int read = 0;
					while ((read = fin.read(bBuffer)) != -1) 
					{
						zipOutputStream.write(bBuffer, 0, read);
					}
				}
				finally 
				{
					if( fis != null )
						fis.close();
					if( fin != null )
						fin.close();
					zipOutputStream.closeEntry();
				}
			}
			zipOutputStream.close();
			
			sfos.close();
		}else{
			net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(sZipFilePath);
			
			zipFile.setCharset(java.nio.charset.Charset.forName("MS949"));
			
			ZipParameters parameters = null;
			
			for (int i = 0; i < lPhysicalPath.size(); i++)
			{ 			
				parameters = new ZipParameters();
				parameters.setCompressionMethod(CompressionMethod.DEFLATE);
				parameters.setCompressionLevel(bUseHighCompressionRatio ? CompressionLevel.ULTRA : CompressionLevel.NO_COMPRESSION);
				parameters.setFileNameInZip(lFileOrgName.get(i).toString());
				String filePath = lPhysicalPath.get(i).toString();			
				if( lPhysicalPath.get(i) instanceof InputStream ) zipFile.addStream((InputStream) lPhysicalPath.get(i), parameters);
				else if( filePath.equals("") ) {
					parameters.setFileNameInZip(lFileOrgName.get(i).toString() + " (Deleted)");
					zipFile.addStream(new ByteArrayInputStream(new byte[0]), parameters);
				}
				else if( filePath.toLowerCase().startsWith("http") ) GetOutsideUrlFileStream(filePath, zipFile, parameters, null, false);
				else zipFile.addFile(new File(filePath), parameters);
			}
			
			zipFile.setComment("This zip was created from Dext5 Upload.");
		}
		return sZipFilePath;
	}
	



	
	
	
	
	/**
	 * @param sDownloadStatusSave : 다운로드 상태 기록 "session"(session/application), "file"(downloadStatusInfoReadWrite), "" 기록 안함
	 */
	protected void SendFileToClient( String sContentDispositionType, String sFilePath, String sFileName, String sHeaderFileName, boolean sResumeMode, boolean bUseDownloadServerFileName, String sDownloadStatusSave ) throws Exception {
		
		String fde = request.getHeader("X-Raon-Fde");
		String strGuid = (String) parameter.get("GUID");
		// "" 또는 downloadSizeCheck "0" : 상태 기록 안함
		if( sDownloadStatusSave == null || sDownloadStatusSave.equals("") || "0".equals(parameter.get("downloadSizeCheck")) ) strGuid = "";
		
		if(sContentDispositionType == "attachment" && sResumeMode)
		{
			if( fde != null && fde.equals("securedAes") ){
				String sFileGuid = request.getHeader("X-Raon-Guid");
				getTempFileFolder(sTempPath, sFileGuid);
			}
			ResumeDownloader.DownloadFile(request, response, application, event, sFilePath, sFileName, sHeaderFileName, sTempPath, sUploadServerVersion, bNtlmUse, ntlmAuth, bIsDebugMode, strLogType, strLogLevel, iBufferSize, bUseDownloadServerFileName, CheckCaller("ieplugin", event), strGuid, sDownloadStatusSave == null ? "" : sDownloadStatusSave, (String) parameter.get("downloadSizeCheck") );
			return;
		}

		String strRange = request.getHeader("Range");

		boolean bIsIEPlugin = CheckCaller("ieplugin", event);

		if( bNtlmUse )
		{
			jcifs.smb.SmbFile file = new jcifs.smb.SmbFile(sFilePath, ntlmAuth);
			jcifs.smb.SmbFileInputStream fis = null;
			try
			{	
				fis = new jcifs.smb.SmbFileInputStream(file);
				response.setContentType("charset=UTF-8");
				response.addHeader( "Content-Disposition", sContentDispositionType + "; filename=\"" + sHeaderFileName + "\";" );
				if(bUseDownloadServerFileName){
					response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
				}
				String sMimiType = "";

				String sFilePathLower = sFilePath.toLowerCase();
				
				String sFileExt = "";
				if( sFilePathLower.lastIndexOf(".") > -1 ) {
					sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
				}

				if( sFileExt.equals("zip") ) {
					sMimiType = "application/zip";
				} else {
					sMimiType = getMimeType( sFilePath, sFileExt );
				}

				if( sContentDispositionType.equals("inline") && (sMimiType.equals("text/plain") || sMimiType.equals("text/html") ) ) {
					String encoding_type = getEncodingType(sFilePath);

					response.setCharacterEncoding(encoding_type);
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)encodingType : " + encoding_type);
				}
				
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)mimiType : " + sMimiType);

				response.setContentType(sMimiType);
				
				long startPosition = 0;
				long endPosition = -1L;
				
		        if(strRange != null && !strRange.equals(""))
		        {
		        	ConsoleWrite("DEXT5 Upload - (SendFileToClient)Range : " + strRange);
		        	
					String[] range = strRange.split("=|-");
					startPosition = Long.parseLong(range[1]);

					if(startPosition < 0 || startPosition >= file.length())
					{
						startPosition = 0;
					}

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition Before : " + startPosition);
					
					if(range.length == 3)
					{
						endPosition = Long.parseLong(range[2]);
						
						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition Before: " + endPosition);
						
						if(endPosition <= 0 || endPosition >= file.length())
						{
							if(startPosition == 0)
							{
								endPosition = file.length()-1;
							}
							else
							{
								endPosition = -1L;
							}
						}
						
						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition After: " + endPosition);
					}
		        }
		        
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)startByte : " + startPosition);
		         
		        if(strRange != null && !strRange.equals("")) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				}
		        
		        if(strRange != null && !strRange.equals(""))
		        {
		        	if(endPosition == -1L)
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));
		    			
		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));
		    			
		        	}
		        	else
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    			
		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    		}
		    	}
	
				long contentLength = 0;
		        if(endPosition == -1L)
		        {
		        	contentLength = file.length() - startPosition;

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)file.length()=" + file.length() + " - startPosition=" + startPosition );
		        }
		        else
		        {
		        	contentLength = endPosition - startPosition + 1;

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition=" + endPosition + " - startPosition=" + startPosition + " + 1");
		        }

		        ConsoleWrite("DEXT5 Upload - (SendFileToClient)contentLength check: " + contentLength );
		        
		        String secret = sUploadServerVersion.substring(0, 11);

				String fdi = request.getHeader("X-Raon-Fdi");
		        if( fdi != null && fdi.equals("hmc-sha256") ) {
		        	BufferedInputStream bin = null;
		        	try {
						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						
						sha256_HMAC.init(secret_key);
						bin = new BufferedInputStream(new jcifs.smb.SmbFileInputStream(file));
	
						int bytesRead = 0;
						byte[] buffer = new byte[iBufferSize];
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
							sha256_HMAC.update(buffer, 0, bytesRead);
						}

						StringBuffer hashString = new StringBuffer();
						byte hashByte[] = sha256_HMAC.doFinal();
						for (int i = 0, hashLength = hashByte.length; i < hashLength; i++) {
							hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
						}
		
						String sHashMac = hashString.toString();
						response.setHeader("X-Raon-Fdi", sHashMac);
		
					} catch(Exception ex) {
						throw new Exception(ex.toString());
					} finally {
						bin.close();
					}
		        }
	
				fis.skip(startPosition);
				
		        if( fde != null && fde.equals("securedAes") ) {
					// bytes added by the block padding of the cipher
					long nPaddLen = iCipherRoanKeySize - file.length() % iCipherRoanKeySize;
					
					response.addHeader("Content-Length", Long.toString(contentLength + nPaddLen));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength + nPaddLen));

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength + nPaddLen));
					
					InputStream is = null;
					OutputStream os = null;
					try {
						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		
						cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
						is = fis;
						os = response.getOutputStream();
		
						int bytesRead = 0;

	                    byte[] buffer = new byte[iBufferSize];
						byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
				        
						if(endPosition > -1L)
						{
							if(contentLength < cipher.getOutputSize(buffer.length))
							{
								cipherBlock = new byte[(int)contentLength];
							}
						}
						
						int cipherBytes = 0;
						int readTotalByte = 0;
	
						while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
							
	                        cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
	                        os.write(cipherBlock, 0, cipherBytes);
	
	                        if(endPosition > -1L)
	                        {
		                        readTotalByte += cipherBytes;

		                        if(readTotalByte == contentLength)
		                        {
			                        cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
		                        	break;
		                        }
		                        else if(contentLength - readTotalByte < iBufferSize)
		                        {
			                        cipherBlock = new byte[(int)(contentLength - readTotalByte)];
		                        }
	                        }
						}
	                    cipherBytes = cipher.doFinal(cipherBlock, 0);
	                    os.write(cipherBlock, 0, cipherBytes);        	                    
						os.flush();
						
	                }
	                finally {
						os.close();
						is.close();
	                }
		        } else {
					response.addHeader("Content-Length", Long.toString(contentLength));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength));

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength));
					
		            byte[] bBuffer = new byte[iBufferSize];
		            
			        if(endPosition > -1L)
			        {
			        	if(contentLength < iBufferSize)
			        	{
				            bBuffer = new byte[(int)contentLength];
			        	}
			        }

			        InputStream in = null;
		            OutputStream outs = null;

		            boolean bCatchFlag = false;

	                try {
	                    in = fis;
	                    outs = response.getOutputStream();
	                    int read = 0;
	                    int readTotalByte = 0;
	                    long lDownloadSize = 0L;
	                    
	                    while ((read = in.read(bBuffer)) != -1) {
	                        outs.write(bBuffer, 0, read);
	                        
	                        if(endPosition > -1L)
	                        {
		                        readTotalByte += read;

		                        if(readTotalByte == contentLength)
		                        {
		                        	break;
		                        }
		                        else if(contentLength - readTotalByte < iBufferSize)
		                        {
		                            bBuffer = new byte[(int)(contentLength - readTotalByte)];
		                        }
	                        }
		                        
	            			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					lDownloadSize += read;
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( sDownloadStatusSave.equals("file") ) downloadStatusInfoReadWrite("W", strGuid, file.length() + "|" + lDownloadSize); else
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      							}
		      							
		      						} else {
		      							application.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      						}
		      					}
	            			}
	                    }
	                } catch(Exception ex){
	                	bCatchFlag = true;
				        	
	           			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( sDownloadStatusSave.equals("file") ) downloadStatusInfoReadWrite("W", strGuid, "C|" + file.length()); else
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, "C|" + file.length());
		      							}
		      						} else {
		      							application.setAttribute(strGuid, "C|" + file.length());
		      						}
		      					}
	            			}
	                } finally {
	                    outs.close();
	                    in.close();

	           			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
	      					if( strGuid != null && !strGuid.equals("") ) {
	      						if( bCatchFlag == false ) { 
	      							if( sDownloadStatusSave.equals("file") ) downloadStatusInfoReadWrite("W", strGuid, "E|" + file.length()); else
	      							if( application == null ) {
	      								HttpSession session = request.getSession(true);
	      								if( session == null ) {
	    									ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
		      								new Exception("error : Session is null");
	      								} else {
		      								session.removeAttribute(strGuid);
		      								session.setAttribute(strGuid, "E|" + file.length());
	      								}
	      							} else {
	      								application.setAttribute(strGuid, "E|" + file.length());
	      							}
	      						}
	      					}
	            			}
	                }
		        }
			} finally {
				fis.close();
		    }
		}
		else
		{
			File file = new File(sFilePath);
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				response.setContentType("charset=UTF-8");
				response.addHeader( "Content-Disposition", sContentDispositionType + "; filename=\"" + sHeaderFileName + "\";" );

				if(bUseDownloadServerFileName)
				{
					response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
				}
				
				String sMimiType = "";

				String sFilePathLower = sFilePath.toLowerCase();
				
				String sFileExt = "";
				if( sFilePathLower.lastIndexOf(".") > -1 ) {
					sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
				}

				if( sFileExt.equals("zip") ) {
					sMimiType = "application/zip";
				} else {
					sMimiType = getMimeType( sFilePath, sFileExt );
				}

				if( sContentDispositionType.equals("inline") && (sMimiType.equals("text/plain") || sMimiType.equals("text/html") ) ) {
					String encoding_type = getEncodingType(sFilePath);
					response.setCharacterEncoding(encoding_type);

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)encodingType : " + encoding_type);
				}
				
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)mimiType : " + sMimiType);

				response.setContentType(sMimiType);
				
		        long startPosition = 0;
		        long endPosition = -1L;

		        if(strRange != null && !strRange.equals(""))
		        {
		        	ConsoleWrite("DEXT5 Upload - (SendFileToClient)Range : " + strRange);
		        	        
					String[] range = strRange.split("=|-");
					startPosition = Long.parseLong(range[1]);
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition Before : " + startPosition);
		        	
					if(startPosition < 0 || startPosition >= file.length())
					{
						startPosition = 0;
					}

					ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition After: " + startPosition);
					
					if(range.length == 3)
					{
						endPosition = Long.parseLong(range[2]);
						
						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition Before: " + endPosition);
						
						if(endPosition <= 0 || endPosition >= file.length())
						{
							if(startPosition == 0)
							{
								endPosition = file.length()-1;
							}
							else
							{
								endPosition = -1L;
							}
						}

						ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition After: " + endPosition);
					}
		        }
		        
				ConsoleWrite("DEXT5 Upload - (SendFileToClient)startPosition : " + startPosition);
		        
		        if(strRange != null && !strRange.equals("")) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				}
		        
		        if(strRange != null && !strRange.equals(""))
		        {
		        	if(endPosition == -1L)
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));

		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(file.length()-1) +"/" + Long.toString(file.length()));
		    			
		        	}
		        	else
		        	{
		    			response.addHeader("Accept-Ranges", "bytes");
		    			response.addHeader("Content-Range", "bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    			
		    			ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Range : bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) +"/" + Long.toString(file.length()));
		    		}
		    	}

			    long contentLength = 0;
			        if(endPosition == -1L)
			        {
			        	contentLength = file.length() - startPosition;

				        ConsoleWrite("DEXT5 Upload - (SendFileToClient)file.length()=" + file.length() + " - startPosition=" + startPosition );
			        }
			        else
			        {
			        	contentLength = endPosition - startPosition + 1;

				        ConsoleWrite("DEXT5 Upload - (SendFileToClient)endPosition=" + endPosition + " - startPosition=" + startPosition + " + 1");
			        }

			        ConsoleWrite("DEXT5 Upload - (SendFileToClient)contentLength check: " + contentLength );
			        
		        String secret = sUploadServerVersion.substring(0, 11);

				String fdi = request.getHeader("X-Raon-Fdi");
				if( fdi != null && fdi.equals("hmc-sha256") ) {
					BufferedInputStream bin = null;
		        	try {
						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						
						sha256_HMAC.init(secret_key);
						bin = new BufferedInputStream(new FileInputStream(file));
	
						int bytesRead = 0;
						byte[] buffer = new byte[iBufferSize];
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
							sha256_HMAC.update(buffer, 0, bytesRead);
						}
	
						StringBuffer hashString = new StringBuffer();
						byte hashByte[] = sha256_HMAC.doFinal();
						for (int i = 0, hashLength = hashByte.length; i < hashLength; i++) {
							hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
						}
	
						String sHashMac = hashString.toString();
					
						response.setHeader("X-Raon-Fdi", sHashMac);
	
					} catch(Exception ex) {
						throw new Exception(ex.toString());
					} finally {
						bin.close();
					}
				}

				fis.skip(startPosition);
	
		        if( fde != null && fde.equals("securedAes") ) {
					// bytes added by the block padding of the cipher
					long nPaddLen = iCipherRoanKeySize - file.length() % iCipherRoanKeySize;

					response.addHeader("Content-Length", Long.toString(contentLength + nPaddLen));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength + nPaddLen));
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength + nPaddLen));
					
					InputStream is = null;
					OutputStream os = null;
					try {
						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		
						cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
						is = fis;
						os = response.getOutputStream();
		
						int bytesRead = 0;
						
						byte[] buffer = new byte[iBufferSize];
						byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
						
						if(endPosition > -1L)
						{
							if(contentLength < cipher.getOutputSize(buffer.length))
							{
								cipherBlock = new byte[(int)contentLength];
							}
						}
					
						int cipherBytes = 0;
						int readTotalByte = 0;
					
						while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
							cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
							os.write(cipherBlock, 0, cipherBytes);
					    
							if(endPosition > -1L)
							{
								readTotalByte += cipherBytes;
							
								if(readTotalByte == contentLength)
								{
									cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
									break;
								}
								else if(contentLength - readTotalByte < iBufferSize)
								{
									cipherBlock = new byte[(int)(contentLength - readTotalByte)];
								}
						     }
						}
						
			            cipherBytes = cipher.doFinal(cipherBlock, 0);
			            os.write(cipherBlock, 0, cipherBytes);                             
						os.flush();
		            }
		            finally {
						os.close();
						is.close();
		            }
		        } else {
					response.addHeader("Content-Length", Long.toString(contentLength));
					response.addHeader("X-Raon-Cl", Long.toString(contentLength));
					
					ConsoleWrite("DEXT5 Upload - (SendFileToClient)Content-Length : " + Long.toString(contentLength));
					
		            byte[] bBuffer = new byte[iBufferSize];
		            
			        if(endPosition > -1L)
			        {
			        	if(contentLength < iBufferSize)
			        	{
				            bBuffer = new byte[(int)contentLength];
			        	}
			        }

			        InputStream in = null;
		            OutputStream outs = null;
		            
		            boolean bCatchFlag = false;
		            
		            try {
		                in = fis;
		                outs = response.getOutputStream();
		                
		                int read = 0;
		                int readTotalByte = 0;
		                long lDownloadSize = 0L;

		                while ((read = in.read(bBuffer)) != -1) {
		                    outs.write(bBuffer, 0, read);
	                        
	                        if(endPosition > -1L)
	                        {
		                        readTotalByte += read;

		                        if(readTotalByte == contentLength)
		                        {
		                        	break;
		                        }
		                        else if(contentLength - readTotalByte < iBufferSize)
		                        {
		                            bBuffer = new byte[(int)(contentLength - readTotalByte)];
		                        }
	                        }

	            			if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					lDownloadSize += (long)read;
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( sDownloadStatusSave.equals("file") ) downloadStatusInfoReadWrite("W", strGuid, file.length() + "|" + lDownloadSize); else
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      							}
		      						} else {
		      							application.setAttribute(strGuid, file.length() + "|" + lDownloadSize);
		      						}
		      					}
		            		}
		                }
		            } catch(Exception ex) {
		            	bCatchFlag = true;

	            		if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( sDownloadStatusSave.equals("file") ) downloadStatusInfoReadWrite("W", strGuid, "C|" + file.length()); else
		      						if( application == null ) {
		      							HttpSession session = request.getSession(true);
		      							if( session == null ) {
			    							ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
				      						new Exception("error : Session is null");
		      							} else {
			      							session.removeAttribute(strGuid);
			      							session.setAttribute(strGuid, "C|" + file.length());
		      							}
		      						} else {
		      							application.setAttribute(strGuid, "C|" + file.length());
		      						}
		      					}
		            		}
		            } finally {
		                outs.close();
		                in.close();

		                if( !bIsIEPlugin && !sContentDispositionType.equals("inline") ) {
		      					if( strGuid != null && !strGuid.equals("") ) {
		      						if( bCatchFlag == false ) { 
		      							if( sDownloadStatusSave.equals("file") ) downloadStatusInfoReadWrite("W", strGuid, "E|" + file.length()); else
		      							if( application == null ) {
		      								HttpSession session = request.getSession(true);
		      								if( session == null ) {
		    									ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
			      								new Exception("error : Session is null");
		      								} else {
		      									session.removeAttribute(strGuid);
		      									session.setAttribute(strGuid, "E|" + file.length());
		      								}
		      							} else {
		      								application.setAttribute(strGuid, "E|" + file.length());
		      							}
		      						}
		      					}
		            		}
		            }
		        }
	        } finally {
	        	fis.close();
	        }
		}
    }//SendFileToClient	


    // for jsp





    // sFileSize : "" 이면 iFileStream.available() 사용
    protected void SendFileToClient(String sContentDispositionType, InputStream iFileStream, String sFileName, String sHeaderFileName, boolean sResumeMode, boolean bUseDownloadServerFileName, String sDownloadStatusSave, String sFileSize) throws Exception {

        String strGuid = (String) parameter.get("GUID");
        // "" 또는 downloadSizeCheck "0" : 상태 기록 안함
        if (sDownloadStatusSave == null || sDownloadStatusSave.equals("") || "0".equals(parameter.get("downloadSizeCheck"))) strGuid = "";

        boolean bIsIEPlugin = CheckCaller("ieplugin", event);

        try {

            response.setContentType("charset=UTF-8");
            response.addHeader("Content-Disposition", new StringBuffer().append(sContentDispositionType).append("; filename=\"").append(sHeaderFileName).append("\";").toString());

            if (bUseDownloadServerFileName) {		// if use download server file name, set server file name to response header
                // 다운로드 파일명 X-Raon-FName 헤더로 전달
                response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
            }

            long iFileLength = (sFileSize != null && !sFileSize.equals("")) ? Long.parseLong(sFileSize) : iFileStream.available();
            if (sFileSize != null && !sFileSize.equals("")) {
                response.addHeader("Content-Length", sFileSize);
                response.addHeader("X-Raon-Cl", sFileSize);
            }

            //Mime-Type 관련
            String sFileNameLower = sFileName.toLowerCase();
            String sFileExt = "";
            if (sFileNameLower.lastIndexOf(".") > -1)
            	sFileExt = sFileNameLower.substring(sFileNameLower.lastIndexOf(".") + 1);

            String sMimiType = "";
            if(sFileExt.equals("zip"))
            	sMimiType = "application/zip";
            else
            	sMimiType = getMimeType(sFileName, sFileExt);
            ConsoleWrite(new StringBuffer().append("DEXT5 Upload - (SendFileToClient)mimiType : ").append(sMimiType).toString());
            response.setContentType(sMimiType);

            OutputStream outs = null;
            InputStream in = null;
            byte[] bBuffer = new byte[iBufferSize];
            long lDownloadSize = 0;
            boolean bCatchFlag = false;

            try {
                in = iFileStream;
                outs = response.getOutputStream();
                int bytesRead = 0;

                while ((bytesRead = in.read(bBuffer)) != -1) {
                    outs.write(bBuffer, 0, bytesRead);
                    if (bIsIEPlugin || sContentDispositionType.equals("inline")) {
                        continue;
                    }
                    lDownloadSize += bytesRead;

                    if (strGuid == null || strGuid.equals("")) {
                        continue;
                    }
                    if (sDownloadStatusSave.equals("file")) {
                        downloadStatusInfoReadWrite("W", strGuid, new StringBuffer().append(iFileLength).append("|").append(lDownloadSize).toString());
                        continue;
                    }
                    if (application == null) {
                        HttpSession session = request.getSession(true);
                        // 유효성 검사
                        if (session == null) {
                            ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)error : Session is null");
                            Exception e = new Exception("error : Session is null");
                        } else {
                            // 생성된 세션들을 제거...
                            session.removeAttribute(strGuid);
                            //Session에 유일아이디 설정...
                            session.setAttribute(strGuid, new StringBuffer().append(iFileLength).append("|").append(lDownloadSize).toString());
                        }
                        continue;
                    }
                    application.setAttribute(strGuid, new StringBuffer().append(iFileLength).append("|").append(lDownloadSize).toString());
                }
            } catch (Exception ex) {

                bCatchFlag = true;

                if (!bIsIEPlugin && !sContentDispositionType.equals("inline")) {
                    // 에러 기록...
                    if ((strGuid != null) && (!strGuid.equals(""))) {
                        if (sDownloadStatusSave.equals("file")) downloadStatusInfoReadWrite("W", strGuid, new StringBuffer().append("C|").append(iFileLength).toString()); else
                        if (application == null) {
                            HttpSession session = request.getSession(true);
                            // 유효성 검사
                            if (session == null) {
                                ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
                                Exception e = new Exception("error : Session is null");
                            } else {
                                // 생성된 세션들을 제거...
                                session.removeAttribute(strGuid);
                                //Session에 유일아이디 설정...
                                session.setAttribute(strGuid, new StringBuffer().append("C|").append(iFileLength).toString());
                            }
                        } else {
                            application.setAttribute(strGuid, new StringBuffer().append("C|").append(iFileLength).toString());
                        }
                    }
                }

            } finally {
                outs.close();
                in.close();

                // 정상 종료때만 E 표시...
                if (!bIsIEPlugin && !sContentDispositionType.equals("inline") && strGuid != null && !strGuid.equals("")) {
                    if (!bCatchFlag) {
                        if (sDownloadStatusSave.equals("file")) downloadStatusInfoReadWrite("W", strGuid, new StringBuffer().append("E|").append(iFileLength).toString()); else
                        if (application == null) {
                            HttpSession session = request.getSession(true);
                            // 유효성 검사
                            if (session == null) {
                                ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
                                Exception e = new Exception("error : Session is null");
                            } else {
                                // 생성된 세션들을 제거...
                                session.removeAttribute(strGuid);
                                //Session에 유일아이디 설정...
                                session.setAttribute(strGuid, new StringBuffer().append("E|").append(iFileLength).toString());
                            }
                        } else {
                            application.setAttribute(strGuid, new StringBuffer().append("E|").append(iFileLength).toString());
                        }
                    }
                }
            }

        } finally {
            iFileStream.close();
        }
    }

    // Range 헤더를 확인하지만 시작 위치는 항상 0
    protected long GetStartBytePosition() {
        long lParsedRange = 0;
        String sRangeValue = request.getHeader("Range");
        if (sRangeValue != null && !sRangeValue.equals("")) {
        	if (sRangeValue.matches("^bytes=(d+)-$")) {
        		lParsedRange = 0;
        	}
        }
        return lParsedRange;
    }

    protected String GetIE8orOlderDownloadFileNameByPercentUTF8(String strFileName) throws Exception {

        String strUTF8FileName = "";
        int nMaxUTF8Len = 135;	// IE8 and older
        try {
            String sOneStr = "";
            String sOneUTF8 = "";
            int nLength = 0;

            for (int i = 0; i < strFileName.length(); i++) {
                sOneStr = strFileName.substring(i, i + 1);
                sOneUTF8 = URLEncoder.encode(sOneStr, "UTF-8");

                if ("+".equals(sOneUTF8)) {
                    nLength += 3;
                } else {
                    nLength += sOneUTF8.length();
                }

                if (nLength >= nMaxUTF8Len) {
                    strUTF8FileName += "";
                    break;
                } else {
                    strUTF8FileName += sOneUTF8;
                }
            }
        } catch (Exception ex) {
            strUTF8FileName = URLEncoder.encode(strFileName, "UTF-8");
        }

        return strUTF8FileName;
    }

    protected String GetHeaderFileName(String sFileName, String sDownloadFileNameEncodingToEtcBrowser) throws Exception {
        String sRefinedFileName = sFileName;
        String sUserAgent = request.getHeader("User-Agent").toLowerCase();

        if (sUserAgent.indexOf("msie") < 0 && sUserAgent.indexOf("trident") < 0 && sUserAgent.indexOf("edge/") < 0) {

            if (sUserAgent.indexOf("chrome") >= 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < sFileName.length(); i++) {
                    char c = sFileName.charAt(i);
                    if (c > '~') {
                        sb.append(URLEncoder.encode("" + c, "UTF-8"));
                    } else {
                        sb.append(c);
                    }
                }
                sRefinedFileName = sb.toString();
                return sRefinedFileName;
            }
            sRefinedFileName = new String(sFileName.getBytes("UTF-8"), sDownloadFileNameEncodingToEtcBrowser);
        } else {	// for MS IE
            try {
                String tempStr = sUserAgent.substring(sUserAgent.indexOf("msie"), sUserAgent.length());
                double version = Double.parseDouble(tempStr.substring(4, tempStr.indexOf(";")));

                if (sUserAgent.indexOf("msie") >= 0 && sUserAgent.indexOf("trident") == -1 && version < 8.0) {
                    String sFileOnlyName = sRefinedFileName.substring(0, sRefinedFileName.lastIndexOf("."));
                    String sFileExtension = sRefinedFileName.substring(sRefinedFileName.lastIndexOf("."), sRefinedFileName.length());
                    sRefinedFileName = GetIE8orOlderDownloadFileNameByPercentUTF8(sFileOnlyName);
                    if (sFileExtension != null && !sFileExtension.equals("")) {
                        sRefinedFileName += sFileExtension;
                    }
                } else {
                    sRefinedFileName = URLEncoder.encode(sFileName, "UTF-8");
                }

            } catch (Exception ex) {
                sRefinedFileName = URLEncoder.encode(sFileName, "UTF-8");
            }

            sRefinedFileName = sRefinedFileName.replaceAll("\\+", "%20");
        }

        return sRefinedFileName;
    }

    protected String ZipFileDownload(String sTempPath, String sZipFileName, String sDownloadFileNameEncodingToEtcBrowser, String sDownloadStatusSave) throws Exception {

        String sResultValue = "";

        // multi download temp folder
        String sZipFileFullPath = new StringBuffer().append(sTempPath).append(sPathChar).append((String) parameter.get("zipFileName")).toString();
        ConsoleWrite(new StringBuffer().append("DEXT5 Upload - (CMD-downloadRequest-ZipFileDownload)zipFileFullPath : ").append(sZipFileFullPath).toString());

        if (isPlainFileName((String) parameter.get("zipFileName")) && ((bNtlmUse && new SmbFile(sZipFileFullPath, ntlmAuth).exists()) || (!bNtlmUse && new File(sZipFileFullPath).exists()))) {
            boolean bResumeMode = ((String) parameter.get("resumeMode") != null && !((String) parameter.get("resumeMode")).equals("") && ((String) parameter.get("resumeMode")).equals("1")) ? true : false;	// request resumeMode : 1 = true, other = false

            String strZipFileName = "";

            //압축파일 다운로드시 변환된 파일명이 들어오는 경우와 변환되지 않는 파일명이 들어오는 경우 판별 
			//변환된 파일명이 들어오는 경우 : downloadZipFileName 사용
        	String pZipFileName = ((String) parameter.get("downloadZipFileName"));

            if ( pZipFileName != null && !pZipFileName.equals("")) {
            	strZipFileName = pZipFileName;
            } else {
                strZipFileName = sZipFileName;
            }

            String headerFileName = GetHeaderFileName(strZipFileName, sDownloadFileNameEncodingToEtcBrowser);
            SendFileToClient("attachment", sZipFileFullPath, sZipFileName, headerFileName, bResumeMode, false, sDownloadStatusSave);
        } else {
            ConsoleWrite("DEXT5 Upload - (CMD-downloadRequest-ZipFileDownload)Not found file on server");
            response.setStatus(500);
            sResultValue = Parameter.MakeParameter("error|010|Not found file on server");	// 파일찾을 수 없음
        }

        return sResultValue;
    }

    private static boolean isPlainFileName(String sName) {
        if (sName == null) {
            return true;
        }
        return sName.indexOf('/') < 0 && sName.indexOf('\\') < 0 && !sName.equals("..") && !sName.equals(".");
    }

    //파일의 인코딩 종류를 알아냄
    protected String getEncodingType(String filePath) throws Exception {

        String encoding_type = "EUC-KR";

        if (bNtlmUse) {		// SMB 파일 사용
            SmbFileInputStream fis = null;
            BufferedInputStream bin = null;

            try {
                fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                byte[] BOM = new byte[4];

                fis.read(BOM, 0, 4);

                if ((BOM[0] & 0xFF) == 0xEF && (BOM[1] & 0xFF) == 0xBB && (BOM[2] & 0xFF) == 0xBF) {
                    encoding_type = "UTF-8";
                } else if ((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-16BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE) {
                    encoding_type = "UTF-16LE";
                } else if ((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF) == 0x00 && (BOM[2] & 0xFF) == 0xFE && (BOM[3] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-32BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE && (BOM[2] & 0xFF) == 0x00 && (BOM[3] & 0xFF) == 0x00) {
                    encoding_type = "UTF-32LE";
                } else {
                    boolean bUtf8 = true;
                    fis.close();
                    fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                    bin = new BufferedInputStream(fis);

                    bUtf8 = getIsUtf8(bin);

                    if (bUtf8 == false) {
                        encoding_type = "EUC-KR";
                    } else {
                        encoding_type = "UTF-8";
                    }
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (bin != null) {
                    bin.close();
                }
            }
        } else {	// local 파일 사용
            FileInputStream fis = null;
            BufferedInputStream bin = null;

            try {
                fis = new FileInputStream(filePath);
                byte[] BOM = new byte[4];

                fis.read(BOM, 0, 4);

                if ((BOM[0] & 0xFF) == 0xEF && (BOM[1] & 0xFF) == 0xBB && (BOM[2] & 0xFF) == 0xBF) {
                    encoding_type = "UTF-8";
                } else if ((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-16BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE) {
                    encoding_type = "UTF-16LE";
                } else if ((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF) == 0x00 && (BOM[2] & 0xFF) == 0xFE && (BOM[3] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-32BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE && (BOM[2] & 0xFF) == 0x00 && (BOM[3] & 0xFF) == 0x00) {
                    encoding_type = "UTF-32LE";
                } else {
                    boolean bUtf8 = true;
                    fis.close();
                    fis = new FileInputStream(filePath);
                    bin = new BufferedInputStream(fis);

                    bUtf8 = getIsUtf8(bin);

                    if (bUtf8 == false) {
                        encoding_type = "EUC-KR";
                    } else {
                        encoding_type = "UTF-8";
                    }
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (bin != null) {
                    bin.close();
                }
            }
        }

        return encoding_type;
    }


	
	/**
	 * 외부파일 URL 인코딩 타입 확인
	 *
	 * @param sUrl
	 * @return
	 */
	@SuppressWarnings( { "resource", "static-access", "unused" })
	protected String getEncodingTypeUrl(String sUrl) throws Exception
	{
		sUrl			= sUrl.replaceAll(" ", "%20");
		URL url			= new URL(sUrl);
		ConsoleWrite("DEXT5 Upload - (CMD-getEncodingTypeUrl)sUrl : " + sUrl);
		HttpURLConnection con			= (HttpURLConnection)url.openConnection();
		InputStream is					= con.getInputStream();
	
		BufferedInputStream bin			= null;
		
		String encoding_type			= "EUC-KR";
		try
		{
			byte[] BOM					= new byte[4];
			is.read(BOM,0,4);

			if((BOM[0] & 0xFF)==0xEF && (BOM[1] & 0xFF)==0xBB && (BOM[2] & 0xFF)==0xBF) {
				encoding_type			= "UTF-8";
			}else if((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-16BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE) {
				encoding_type			= "UTF-16LE";
			}else if((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00 && (BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-32BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE && (BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00) {
				encoding_type			= "UTF-32LE";
			}else{
	
				boolean bUtf8			= true;
				
				url						= new URL(sUrl);
				ConsoleWrite("DEXT5 Upload - (CMD-getEncodingTypeUrl)sUrl : " + sUrl);
				con						= (HttpURLConnection)url.openConnection();
				is						= con.getInputStream();
				
				bin						= new BufferedInputStream(is);
	
				bUtf8					= getIsUtf8(bin);
	
				if(bUtf8 != true){
					encoding_type		= "EUC-KR";
				}else{
					encoding_type		= "UTF-8";
				}
			}
		}finally{
			if(bin != null){
				bin.close();
			}
			con.disconnect();
		}
		
		return encoding_type;
	}
	
	/**
	 * InputStream 인코딩 타입 확인
	 * 
	 * @param is
	 * @return
	 */
	@SuppressWarnings( { "resource", "static-access", "unused" })
	protected String getEncodingTypeInputStream(InputStream is) throws Exception
	{
		BufferedInputStream bin			= null;
		
		String encoding_type			= "EUC-KR";
		try
		{
			byte[] BOM					= new byte[4];

			is.read(BOM, 0, 4);			
			
			if((BOM[0] & 0xFF)==0xEF && (BOM[1] & 0xFF)==0xBB && (BOM[2] & 0xFF)==0xBF) {
				encoding_type			= "UTF-8";
			}else if((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-16BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE) {
				encoding_type			= "UTF-16LE";
			}else if((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00 && (BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-32BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE && (BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00) {
				encoding_type			= "UTF-32LE";
			}else{
	
				boolean bUtf8 = true;
				{
					boolean bAllAscii = true;
					int cOctets = 0;
					
					for(int i=0; i<BOM.length; ++i){
						int chr = BOM[i] & 0xFF;
	
						if((chr & 0x80) != 0){
							bAllAscii = false;
						}
						/* 2byte 문자열 마지막체크 & 멀티바이트 */
						if(cOctets == 0){
							if(chr >= 0x80){
								do{
									chr <<= 1;
									chr &= 0xFF;
									cOctets++;
								}while((chr & 0x80) != 0);
								cOctets--;
								if(cOctets == 0){
									bUtf8 = false;
									break;
								}
							}
						}else{
							if ((chr & 0xC0) != 0x80){
								bUtf8 = false;
								break;
							}
							cOctets--;
						}
					}
					
					if(cOctets > 0){
						bUtf8 = false;
					}
					if(bAllAscii){
						bUtf8 = false;
					}
					
					if(bUtf8 != false){
						bin					= new BufferedInputStream(is);
						bUtf8				= getIsUtf8(bin);
					}
	
					if(bUtf8 != true){
						encoding_type		= "EUC-KR";
					}else{
						encoding_type		= "UTF-8";
					}
				}
			}
		}finally{
			if(bin != null){
				bin.close();
			}
		}
		
		return encoding_type;
	}
	
	/**
	 * InputStream 인코딩 unicode 체크
     * ascii가 아닌 문자가 오면 가능한 utf8부터 검사한다.
	 *
	 * @param bin
	 * @return
	 */
	protected boolean getIsUtf8(BufferedInputStream bin) throws Exception
	{
        boolean bUtf8           = true;
        byte[] buffer			= new byte[iBufferSize];
        /* 파일읽기 */
        while(bin.read(buffer, 0, buffer.length) != -1)
        {
            boolean bAllAscii = true;
            int cOctets = 0;
            
            for(int i = 0; i<buffer.length; i++){
                int chr = buffer[i] & 0xFF;
                if((chr & 0x80) != 0){
                    bAllAscii = false;
                }
                if(cOctets == 0){
                    if(chr >= 0x80){
                        do{
                            chr <<= 1;
                            chr &= 0xFF;
                            cOctets++;
                        }while ((chr & 0x80) != 0);
                        cOctets--;
                        if(cOctets == 0){
                            bUtf8 = false;
                            break;
                        }
                    }
                }else{
                    if ((chr & 0xC0) != 0x80){
                        bUtf8 = false;
                        break;
                    }
                    cOctets--;
                }
            }
            
            if(cOctets > 0){
                bUtf8 = false;
            }
            if(bAllAscii){
                bUtf8 = false;
            }
        }
        return bUtf8;
	}
	
	/**
	 * 위험파일 체크
	 * 
	 * @param filePath
	 */
	protected int CheckFileExtensionDetector(String filePath)
	{
		FileExtensionDetector FD	= new FileExtensionDetector();
		int result					= FD.checkFileExtension(filePath, "", bNtlmUse, ntlmAuth);
		if (result == 0) {
			if (bNtlmUse) {
				try {
					if (new SmbFile(filePath, ntlmAuth).exists())
						new SmbFile(filePath, ntlmAuth).delete();
				} catch (MalformedURLException e) {
					ConsoleWrite("DEXT5 Upload - (CheckFileExtensionDetector)Error - NAS Connection Fail");
				} catch (SmbException e) {
					ConsoleWrite("DEXT5 Upload - (CheckFileExtensionDetector)Error - Delete Fail");
				}
			} else {
				if (new File(filePath).exists())
					new File(filePath).delete();
			}
		}
		return result;
	}
	
	/**
	 * 암호화 키 설정
	 * 
	 * @param key
	 * @return
	 */
	protected byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
		byte[] keyBytes				= new byte[iCipherRoanKeySize];
		byte[] parameterKeyBytes	= key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));

		return keyBytes;
	}

	// static getKeyBytes (Parameter.MakeParameterEx2)
	protected static byte[] sGetKeyBytes(String key) throws UnsupportedEncodingException {
		byte[] keyBytes				= new byte[16];
		byte[] parameterKeyBytes	= key.getBytes("UTF-8");
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));

		return keyBytes;
	}

	// fileDataEncrypt "2" : 32 byte key (AES-256), 그 외 : getKeyBytes
	protected byte[] getKeyBytesEx(String key, String strFileDataEncrypt) throws UnsupportedEncodingException {
		if(!"2".equals(strFileDataEncrypt))
		{
			return getKeyBytes(key);
		}
		byte[] keyBytes				= new byte[32];
		byte[] parameterKeyBytes	= key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));

		return keyBytes;
	}

	// IV (16 byte)
	protected byte[] getBlockBytesEx(String key) throws UnsupportedEncodingException {
		return getKeyBytes(key);
	}
	
	/**
	 * 파일쓰기 실제경로 계산
	 * @param sFilePath
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings( { "static-access", "unused" })
	protected String InitializeEventFileExec(String sFilePath, boolean bIsFile) throws Exception
	{
		String sReturnPath	= sFilePath;
		// 경로는 "/" 로 정규화되어 들어옴 (UNC 는 "\\")
		int iPathCharIndex		= Math.max(sFilePath.lastIndexOf('/'), sFilePath.lastIndexOf('\\'));
		String sFileFolderPath	= sFilePath.substring( 0, iPathCharIndex);
		String sFileName		= sFilePath.substring( iPathCharIndex + 1, sFilePath.length());
		int iIndex			= sFileName.lastIndexOf(".");
		String sFileOnlyName	= "";
		String sFileExtension	= "";
		
		if(iIndex == -1)
		{
			sFileOnlyName		= sFileName;
			sFileExtension		= "";
		}
		else
		{
			sFileOnlyName		= sFileName.substring(0, sFileName.lastIndexOf("."));
			sFileExtension		= sFileName.substring(sFileName.lastIndexOf("."), sFileName.length());
		}
		if(bNtlmUse)
		{
			SmbFile fRealFilePath	= new SmbFile(sFileFolderPath, ntlmAuth);
			if (!fRealFilePath.exists()) {
				fRealFilePath.mkdirs();
			}
		}
		else
		{
			File fRealFilePath		= new File(sFileFolderPath);
			if( !fRealFilePath.exists() )
				fRealFilePath.mkdirs();
		}
		// bIsFile false (빈 폴더) : 기존 폴더를 rename/delete 하지 않음
		if(bIsFile && ((bNtlmUse &&  new SmbFile(sFilePath, ntlmAuth).exists()) || (!bNtlmUse && (new File(sFilePath)).exists())))
		{
			if(( String ) parameter.get("fileNameRuleEx") != null && !((String ) parameter.get("fileNameRuleEx")).equals(""))
			{
				String sTempSubFix		= (String ) parameter.get("fileNameRuleEx");
				
				if (sTempSubFix.equals("i"))
				{
					int iTempSubFix		= 0;
					if (bNtlmUse) {
						while (new SmbFile(sReturnPath, ntlmAuth).exists()) {
                            iTempSubFix = iTempSubFix + 1;
                            sTempSubFix = " (" + iTempSubFix +")";
                            sReturnPath = sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
                        }
					} else {
						while ((new File( sReturnPath )).exists()) {
                            iTempSubFix = iTempSubFix +1;
                            sTempSubFix	= " (" + iTempSubFix +")";
                            sReturnPath	= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
                        }
					}
				}
				else
				{
					sReturnPath	= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
					if (bNtlmUse)
					{
						while((new SmbFile( sReturnPath, ntlmAuth)).exists())
						{
								sTempSubFix			= sTempSubFix + (String)parameter.get("fileNameRuleEx");
								sReturnPath		= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
						}
					}
					else
					{
						while((new File( sReturnPath)).exists())
						{
								sTempSubFix			= sTempSubFix + (String)parameter.get("fileNameRuleEx");
								sReturnPath		= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
						}
					}
				}
			}
			else
				{
					if (bNtlmUse)
						new SmbFile(sFilePath, ntlmAuth).delete();
					else
				(new File(sFilePath)).delete();
				}
		}
		// "경로|파일명"
		return sReturnPath + "|" + sReturnPath.substring(Math.max(sReturnPath.lastIndexOf('/'), sReturnPath.lastIndexOf('\\')) + 1);
	}
	
	// 외부 Url 연결 : https 면 ignoreSsl, Cookie 및 추가 header 설정
	private HttpURLConnection getOutsideUrlConnection(String sUrl, HashMap hmAddHttpHeader, boolean bExternalFileBasicCookieSetting) throws Exception
	{
		URL url = new URL(getUrlEncoding(sUrl));
		if(url.getProtocol().equals("https"))
		{
			ignoreSsl();
		}
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		if(bExternalFileBasicCookieSetting)
		{
			con.addRequestProperty("Cookie", getCookieValue(request));
		}
		if(hmAddHttpHeader != null)
		{
			Iterator key = hmAddHttpHeader.keySet().iterator();
			while(key.hasNext())
			{
				String strAddHttpHeaderKey = (String) key.next();
				con.addRequestProperty(strAddHttpHeaderKey, (String) hmAddHttpHeader.get(strAddHttpHeaderKey));
			}
		}
		return con;
	}

	// 요청 가능한 Url : 공백은 %20, 비 ASCII 문자는 UTF-8 percent-encoding (:/?&=#% 는 그대로)
	protected String getUrlEncoding(String sUrl) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < sUrl.length(); i += Character.charCount(sUrl.codePointAt(i)))
		{
			int iCodePoint = sUrl.codePointAt(i);
			if(iCodePoint == ' ')
			{
				sb.append("%20");
			}
			else if(iCodePoint < 0x20 || iCodePoint > 0x7E)
			{
				sb.append(URLEncoder.encode(new String(Character.toChars(iCodePoint)), "UTF-8"));
			}
			else
			{
				sb.appendCodePoint(iCodePoint);
			}
		}
		return sb.toString();
	}

	// https : JVM 기본 인증서/호스트 검증을 그대로 둠 (설치하는 것 없음)
	protected void ignoreSsl() throws Exception
	{
	}

	// "n1=v1; n2=v2", cookie 가 없으면 ""
	protected String getCookieValue(HttpServletRequest request)
	{
		String strCookieValue = "";
		Cookie[] cookies = request.getCookies();
		for(int i = 0; cookies != null && i < cookies.length; i++)
		{
			strCookieValue += (i > 0 ? "; " : "") + cookies[i].getName() + "=" + cookies[i].getValue();
		}
		return strCookieValue;
	}

	/**
	 * 외부파일 URL 체크
	 * 
	 * @param sUrlAddress
	 * @return String
	 * @throws Exception 
	 */
	@SuppressWarnings("static-access")
	protected String CheckExternalWebFile(String sUrlAddress, HashMap hmAddHttpHeader, boolean bExternalFileBasicCookieSetting) throws Exception
	{
		String retValue = "";
		ConsoleWrite("DEXT5 Upload - (CMD-CheckExternalWebFile)sUrlAddress(Before) : " + sUrlAddress);
		HttpURLConnection con = null;
		try
		{
			String sScheme				= request.getScheme();
			String sServerName			= request.getServerName();
			String sServerPort			= Integer.toString(request.getServerPort());
			String strDomain			= sScheme + "://" + sServerName;
			if(!sServerPort.equals("") && !sServerPort.equals("80"))
				strDomain				+= ":" + sServerPort;
			if((sUrlAddress.indexOf("http://") == -1) && (sUrlAddress.indexOf("https://") == -1))
				sUrlAddress				= strDomain + sUrlAddress.substring(sUrlAddress.indexOf("/"));
			sUrlAddress				= sUrlAddress.replaceAll(" ", "%20");
			sUrlAddress				= getUrlEncoding(sUrlAddress);
			URL url					= new URL(sUrlAddress);
			ConsoleWrite("DEXT5 Upload - (CMD-CheckExternalWebFile)sUrlAddress : " + sUrlAddress);
			con					= getOutsideUrlConnection(sUrlAddress, hmAddHttpHeader, bExternalFileBasicCookieSetting);
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				retValue			= sUrlAddress;
			}
		}
		catch(Exception ex)
		{
			throw new Exception(ex.toString());
		}
		finally
		{
			if(con != null)
				con.disconnect();
		}
		
		return retValue;
	}
	
	/**
	 * 외부파일 URL 추가
	 * 
	 * @param sUrlAddress
	 * @param zipFile
	 * @param parameters
	 * @throws Exception 
	 */
	@SuppressWarnings("static-access")
	protected void GetOutsideUrlFileStream(String sUrlAddress, ZipFile zipFile, ZipParameters parameters, HashMap hmAddHttpHeader, boolean bExternalFileBasicCookieSetting) throws Exception
	{
		HttpURLConnection con	= null;
		try
		{
			sUrlAddress		= sUrlAddress.replaceAll(" ", "%20");
			URL url			= new URL(sUrlAddress);
			ConsoleWrite("DEXT5 Upload - (GetOutsideUrlFileStream)sUrl : " + url);
			con			= getOutsideUrlConnection(sUrlAddress, hmAddHttpHeader, bExternalFileBasicCookieSetting);
			// set the default connect timeout - 30 seconds
			System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
			// set the default read timeout - 30 seconds
			System.setProperty("sun.net.client.defaultReadTimeout", "30000");
			zipFile.addStream(con.getInputStream(), parameters);
		}
		catch(Exception ex)
		{
			throw new Exception(ex.toString());
		}
		finally
		{
			if(con != null)
				con.getInputStream().close();
		}
	}
	

    // Version of the upload server; its first 11 characters also serve as the hash/cipher secret
    // kind of Chaining Mode for crypt transformation. specifies Cipher Block Chaining here
    // the block size of the cipher, used to compute the padding length
    // the instances of request object
    // the instances of response object

    // sDownloadStatusSave : 직접 다운로드 상태 기록 방식, hmAddHttpHeader : 외부 요청에 추가할 header, bExternalFileBasicCookieSetting : 외부 요청에 Cookie 전달
    protected String DownloadOutsideUrlFile(String sUrl, String sFileName, String sContentDispositionType, boolean bExternalWebFileDirectDownload, boolean bUseDownloadServerFileName, String sDownloadFileNameEncodingToEtcBrowser, String sDownloadStatusSave, HashMap hmAddHttpHeader, boolean bExternalFileBasicCookieSetting) {
        // sUrl = sharing destination file's URL
        // sContentDispositionType = attachment OR inline
        String sTempDownloadPath = "";
        try {
            // Space transformation
            sUrl = sUrl.replaceAll(" ", "%20");
            sUrl = getUrlEncoding(sUrl);
            URL url = new URL(sUrl);
            ConsoleWrite(new StringBuffer("DEXT5 Upload - (CMD-downloadRequest-DownloadOutsideUrlFile)sUrl : ").append(sUrl).toString());
            HttpURLConnection con = getOutsideUrlConnection(sUrl, hmAddHttpHeader, bExternalFileBasicCookieSetting);
            String fde = request.getHeader("X-Raon-Fde");
            if (bExternalWebFileDirectDownload) {
                boolean resumeMode = false;
                if (sContentDispositionType.equals("attachment") && (String) parameter.get("resumeMode") != null && ((String) parameter.get("resumeMode")).equals("1")) {
                    resumeMode = true;
                }
                long fileLength = 0;
                String lastModified = "";
                String rangePosition = "";
                String[] addRangePosition = GetResponseStartPosition(request, sFileName).split("\\|", -1);
                if(!(fde != null && fde.equals("securedAes") && resumeMode == true)){
                    con.setRequestProperty("Range", new StringBuffer("bytes=").append(addRangePosition[0]).append("-").toString());
                }
                if (addRangePosition[0].equals("0") && addRangePosition[1].equals("0")) {
                    fileLength = (long) con.getContentLength();
                    lastModified = "";
                    rangePosition = Long.toString(con.getContentLength());
                } else if (!addRangePosition[0].equals("0") && addRangePosition[1].equals("0")) {
                    fileLength = Long.parseLong(addRangePosition[0]) + (long) con.getContentLength();
                    lastModified = "";
                    rangePosition = Long.toString(con.getContentLength());
                } else {
                    if (addRangePosition[1].equals("0")) {
                        fileLength = (long) con.getContentLength();
                        lastModified = "";
                    } else {
                        fileLength = Long.parseLong(addRangePosition[1]);
                        lastModified = addRangePosition[2];
                    }
                    rangePosition = addRangePosition[1];
                }
                System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
                System.setProperty("sun.net.client.defaultReadTimeout", "30000");
                String sHeaderFileName = GetHeaderFileName(sFileName, sDownloadFileNameEncodingToEtcBrowser);
                response.setContentType("charset=UTF-8");
                response.addHeader("Content-Disposition", new StringBuffer(String.valueOf(sContentDispositionType)).append("; filename=\"").append(sHeaderFileName).append("\";").toString());
                if (bUseDownloadServerFileName) {
                    response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
                }
                String sFilePathLower = sUrl.toLowerCase();
                String sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
                String sMimiType = "";
                if (sFileExt.equals("zip")) {
                    sMimiType = "application/zip";
                } else {
                    sMimiType = getMimeType(sUrl, sFileExt);
                }
                if (sContentDispositionType.equals("inline") && (sMimiType.equals("text/plain") || sMimiType.equals("text/html"))) {
                    String encoding_type = getEncodingTypeUrl(sUrl);
                    response.setCharacterEncoding(encoding_type);
                    ConsoleWrite(new StringBuffer("DEXT5 Upload - (SendFileToClient)encodingType : ").append(encoding_type).toString());
                }
                ConsoleWrite(new StringBuffer("DEXT5 Upload - (SendFileToClient)mimiType : ").append(sMimiType).toString());
                response.setContentType(sMimiType);
                if (sContentDispositionType.equals("attachment") && (String) parameter.get("resumeMode") != null && ((String) parameter.get("resumeMode")).equals("1")) {
                    resumeMode = true;
                }
                long startPosition = 0;
                long endPosition   = -1;
                String strRange = request.getHeader("Range");
                if (strRange != null && !strRange.equals("")){
                    String[] range = strRange.split("=|-");
                    startPosition = Long.parseLong(range[1]);
                    if(startPosition < 0 || startPosition >= fileLength){
                        return null;
                    }
                    if(range.length == 3){
                        endPosition = Long.parseLong(range[2]);
                        if(endPosition <= 0 || endPosition >= fileLength){
                            if(startPosition != 0){
                                return null;
                            }else{
                                endPosition = fileLength - 1;
                            }
                        }
                    }
                }

                long contentLength = 0;
                if ( endPosition == -1 ) {
                    if (rangePosition.equals("0")) {
                        contentLength = (long) con.getContentLength();
                    }else{
                        contentLength = Long.parseLong(rangePosition);
                    }
                }else{
                    contentLength = endPosition - startPosition + 1;
                }

                if (resumeMode) {
                    try {
                        HttpResponseHeader responseHeader = GetResponseHeader(request, response, sFileName, sHeaderFileName, fileLength, lastModified, con.getHeaderField("Last-Modified"), (long) con.getContentLength());
                        if (responseHeader == null) {
                            return "";
                        }
                        if (response == null || responseHeader == null) {
                            return "";
                        }
                        if (strRange != null && !strRange.equals("") && responseHeader.getContentRange() != null && !responseHeader.getContentRange().equals("")) {
                            response.setStatus(206);
                        }
                        response.addHeader("Accept-Ranges", responseHeader.getAcceptRanges());
                        response.addHeader("Connection", responseHeader.getConnection());
                        response.addHeader("Content-Disposition", responseHeader.getContentDisposition());
                        response.setCharacterEncoding(responseHeader.getContentEncoding());
                        if (strRange != null && !strRange.equals("") && responseHeader.getContentRange() != null && !responseHeader.getContentRange().equals("") && (fde == null || !fde.equals("securedAes"))) {
                            response.addHeader("Content-Range", responseHeader.getContentRange());
                        }
                        response.setContentType(responseHeader.getContentType());
                        response.addHeader("Etag", new StringBuffer("\"").append(responseHeader.getEtag()).append("\"").toString());
                        response.addHeader("Last-Modified", responseHeader.getLastModified());
                    } catch (Exception e) {
                    }
                } else {
                    ConsoleWrite(new StringBuffer("DEXT5 Upload - (SendFileToClient)startPosition : ").append(startPosition).toString());
                    if (strRange != null && !strRange.equals("")) {
                        response.setStatus(206);
                        if (endPosition == -1){
                            response.addHeader("Content-Range", new StringBuffer("bytes ").append(Long.toString(startPosition)).append("-").append(Long.toString(fileLength - 1)).append("/").append(Long.toString(fileLength)).toString());
                        } else {
                            response.addHeader("Content-Range", new StringBuffer("bytes ").append(Long.toString(startPosition)).append("-").append(Long.toString(endPosition)).append("/").append(Long.toString(fileLength)).toString());
                        }
                    }
                }

                String secret = sUploadServerVersion.substring(0, 11);

                String fdi = request.getHeader("X-Raon-Fdi");
                if (fdi != null) {
                    if (fdi.equals("hmc-sha256")){
                        URL url_fdi = new URL(sUrl);
                        HttpURLConnection con_fdi = (HttpURLConnection) url_fdi.openConnection();
                        System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
                        System.setProperty("sun.net.client.defaultReadTimeout", "30000");
                        BufferedInputStream bin = null;
                        try{
                            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                            sha256_HMAC.init(secret_key);
                            bin = new BufferedInputStream(con_fdi.getInputStream());
                            int bytesRead = 0;
                            byte[] buffer = new byte[iBufferSize];
                            while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                            {
                                sha256_HMAC.update(buffer, 0, bytesRead);
                            }

                            StringBuffer hashString = new StringBuffer();
                            byte[] hashByte = sha256_HMAC.doFinal();
                            int hashLength = hashByte.length;
                            for (int i = 0; i < hashLength; i++) {
                                hashString.append(Integer.toString((hashByte[i] & 0xff) + 0x100, 16).substring(1));
                            }
                            String sHashMac = hashString.toString();
                            response.setHeader("X-Raon-Fdi", sHashMac);
                        }catch(Exception ex){
                            throw new Exception(ex.toString());
                        }finally{
                            con_fdi.getInputStream().close();
                            bin.close();
                        }
                    }
                }

                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                if (resumeMode && fde != null && fde.equals("securedAes")) {
                    String sFileGuid = request.getHeader("X-Raon-Guid");
                    if (sFileGuid != null && (sFileGuid.indexOf("..") != -1 || sFileGuid.indexOf('/') != -1 || sFileGuid.indexOf('\\') != -1)) {
                        throw new Exception("Invalid guid");
                    }
                    int sSplitIndex = sFileName.lastIndexOf(".");
                    String sOnlyFileName = "";
                    String sExtension = "";
                    if (sSplitIndex == -1) {
                        sOnlyFileName = sFileName;
                        sExtension = "";
                    } else {
                        sOnlyFileName = sFileName.substring(0, sSplitIndex);
                        sExtension = sFileName.substring(sSplitIndex + 1, sFileName.length());
                    }
                    String sEncryptFilePath = new StringBuffer(String.valueOf(sTempPath)).append(sPathChar).append(sFileGuid).append(sPathChar).append(sOnlyFileName).append("_encrypt.").append(sExtension).toString();
                    
                    if (!(new File(sEncryptFilePath).exists())) {
                        try {
                            if (!(new File(new StringBuffer(String.valueOf(sTempPath)).append(sPathChar).append(sFileGuid).toString()).exists())) { 
                                new File(new StringBuffer(String.valueOf(sTempPath)).append(sPathChar).append(sFileGuid).toString()).mkdirs();
                            }
                            fos = new FileOutputStream(new File(sEncryptFilePath));
                            Cipher cipher = Cipher.getInstance(cipherTransformation);
                            byte[] keyBytes = getKeyBytes(secret);
                            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
                            bis = new BufferedInputStream(con.getInputStream());
                            bos = new BufferedOutputStream(fos);
                            
                            int bytesRead = 0;
                            byte[] buffer = new byte[iBufferSize];
                            byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                            int cipherBytes = 0;
                            
                            while((bytesRead = bis.read(buffer, 0, buffer.length)) != -1)
                            {
                                cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock, 0);
                                bos.write(cipherBlock, 0, cipherBytes);
                            }
                            cipherBytes = cipher.doFinal(cipherBlock, 0);
                            bos.write(cipherBlock, 0, cipherBytes);
                            bos.flush();
                        } finally {
                            if(fos != null){
                                fos.close();
                            }
                            if(bos != null){
                                bos.close();
                            }
                            if(bis != null){
                                bis.close();
                            }
                        }
                    }
                    
                    if (strRange != null && !strRange.equals("")) {//resumeMode
                        if (endPosition == -1){
                            response.addHeader("Content-Range", new StringBuffer(" bytes ").append(Long.toString(startPosition)).append("-").append(Long.toString(new File(sEncryptFilePath).length() - 1)).append("/").append(Long.toString( new File(sEncryptFilePath).length())).toString());
                        } else {
                            response.addHeader("Content-Range", new StringBuffer(" bytes ").append(Long.toString(startPosition)).append("-").append(Long.toString(endPosition)).append("/").append(Long.toString( new File(sEncryptFilePath).length())).toString());
                        }
                    }
                    
                    if (endPosition == -1) {
                        response.addHeader("Content-Length", Long.toString(new File(sEncryptFilePath).length() - startPosition));
                        response.addHeader("X-Raon-Cl"     , Long.toString(new File(sEncryptFilePath).length() - startPosition));
                        ConsoleWrite(new StringBuffer("DEXT5 Upload - (ResumeDownloader)Content-Length : ").append(Long.toString(new File(sEncryptFilePath).length() - startPosition)).toString());
                    } else {
                        response.addHeader("Content-Length", Long.toString(endPosition - startPosition + 1));
                        response.addHeader("X-Raon-Cl"     , Long.toString(endPosition - startPosition + 1));
                        ConsoleWrite(new StringBuffer("DEXT5 Upload - (ResumeDownloader)Content-Length : ").append(Long.toString(endPosition - startPosition + 1)).toString());
                    }
                    
                    InputStream is = null;
                    OutputStream os = null;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(new File(sEncryptFilePath));
                        is = fis;
                        os = response.getOutputStream();
                        fis.skip(startPosition);
                        int bytesRead = 0;
                        byte[] buffer = new byte[ iBufferSize];
                        while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        setDownloadStatus(sDownloadStatusSave, "E|" + fileLength);
                        return sTempDownloadPath;
                    } finally {
                        fis.close();
                        os.close();
                        is.close();
                    }
                }
                
                if ( fde != null && fde.equals("securedAes") ) {
                    long nPaddLen = iCipherRoanKeySize - (fileLength % iCipherRoanKeySize);
                    response.addHeader("Content-Length", Long.toString(contentLength + nPaddLen));
                    response.addHeader("X-Raon-Cl"     , Long.toString(contentLength + nPaddLen));
                    ConsoleWrite(new StringBuffer("DEXT5 Upload - (DownloadOutsideUrlFile)Content-Length : ").append(Long.toString(contentLength + nPaddLen)).toString());
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        Cipher cipher = Cipher.getInstance(cipherTransformation);
                        byte[] keyBytes = getKeyBytes(secret);
                        SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
                        
                        is = con.getInputStream();
                        os = response.getOutputStream();
                        int bytesRead = 0;
                        byte[] buffer = new byte[iBufferSize];
                        byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                        if ( endPosition > -1 && contentLength < cipher.getOutputSize(buffer.length) ){
                            cipherBlock = new byte[(int) contentLength];
                        }
                        int cipherBytes = 0;
                        int readTotalByte = 0;
                        while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                            cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                            os.write(cipherBlock, 0, cipherBytes);
                            if ( endPosition > -1 ){
                                readTotalByte += cipherBytes;
                                if( readTotalByte == contentLength){
                                    cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                                    break;
                                }
                                if( contentLength - readTotalByte < iBufferSize){
                                    cipherBlock = new byte[(int) (contentLength - readTotalByte)];
                                }
                            }
                        }
                        cipherBytes = cipher.doFinal(cipherBlock, 0);
                        os.write(cipherBlock, 0, cipherBytes);
                        os.flush();
                        setDownloadStatus(sDownloadStatusSave, "E|" + fileLength);
                        return sTempDownloadPath;
                    } finally {
                        os.close();
                        is.close();
                    }
                }

                response.addHeader("Content-Length", Long.toString(contentLength));
                response.addHeader("X-Raon-Cl"     , Long.toString(contentLength));
                ConsoleWrite(new StringBuffer("DEXT5 Upload - (DownloadOutsideUrlFile)Content-Length : ").append(Long.toString(contentLength)).toString());
                
                byte[] bBuffer = new byte[iBufferSize];
                if ( endPosition > -1 && endPosition < iBufferSize ){
                    bBuffer = new byte[(int) endPosition];
                }
                InputStream in = null;
                OutputStream outs = null;        
                try{
                    in = con.getInputStream();
                    outs = response.getOutputStream();
                    int read = 0;
                    long readTotalByte = 0;
                    while ((read = in.read(bBuffer)) != -1) {
                        outs.write(bBuffer, 0, read);
                        if ( endPosition > -1 ){
                            readTotalByte += read;
                            if( readTotalByte == contentLength){
                                break;
                            }
                            if( contentLength - readTotalByte < iBufferSize){
                                bBuffer = new byte[(int) (contentLength - readTotalByte)];
                            }
                        }                
                    }
                    setDownloadStatus(sDownloadStatusSave, "E|" + fileLength);
                    return sTempDownloadPath;
                }finally{
                    outs.close();
                    in.close();
                    con.getInputStream().close();
                }
            } else {
                System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
                System.setProperty("sun.net.client.defaultReadTimeout", "30000");
                // make the temp file name unique (unique key + extension)
                int iIndex= sFileName.lastIndexOf(".");
                String sExtension = iIndex == -1 ? "" : sFileName.substring(iIndex, sFileName.length());
                String sUniqueKey = GenerateUniqueKey();
                while (true) {
                    sTempDownloadPath = new StringBuffer(String.valueOf(sTempPath)).append(sPathChar).append(sUniqueKey).append(sExtension).toString();
                    if(bNtlmUse){
                        if( (new SmbFile(sTempDownloadPath, ntlmAuth)).exists() ) {
                            sUniqueKey = GenerateUniqueKey();
                        } else {
                            break;
                        }
                    }else{
                        if( (new File(sTempDownloadPath)).exists() ) {
                            sUniqueKey = GenerateUniqueKey();
                        } else {
                            break;
                        }
                    }
                }
                ConsoleWrite(new StringBuffer("DEXT5 Upload - (CMD-downloadRequest-DownloadOutsideUrlFile)sUniqueKey : ").append(sUniqueKey).toString());
                ConsoleWrite(new StringBuffer("DEXT5 Upload - (CMD-downloadRequest-DownloadOutsideUrlFile)sTempDownloadPath : ").append(sTempDownloadPath).toString());
                if(bNtlmUse){
                    SmbFileOutputStream fos = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    try{
                        fos = new SmbFileOutputStream(new SmbFile(sTempDownloadPath, ntlmAuth),true);
                        bin = new BufferedInputStream(con.getInputStream());
                        bout = new BufferedOutputStream(fos);
                        int bytesRead = 0;
                        byte[] buffer = new byte[iBufferSize];
                        while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                        {
                            bout.write(buffer, 0, bytesRead);
                        }
                        return sTempDownloadPath;
                    }catch(Exception ex){
                        throw new Exception(ex.toString());
                    }finally{
                        bout.close();
                        bin.close();
                        fos.close();
                        con.getInputStream().close();
                    }
                }
                FileOutputStream fos = null;
                BufferedInputStream bin = null;
                BufferedOutputStream bout = null;
                try{
                    fos = new FileOutputStream(sTempDownloadPath, true);
                    bin = new BufferedInputStream(con.getInputStream());
                    bout = new BufferedOutputStream(fos);
                    int bytesRead = 0;
                    byte[] buffer = new byte[iBufferSize];
                    while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                    {
                       bout.write(buffer, 0, bytesRead);
                    }
                    return sTempDownloadPath;
                }catch(Exception ex){
                    throw new Exception(ex.toString());
                }finally{
                    bout.close();
                    bin.close();
                    fos.close();
                    con.getInputStream().close();
                }
            }
        } catch (Exception ex) {
            sTempDownloadPath = "";
            try {
                if (bExternalWebFileDirectDownload) setDownloadStatus(sDownloadStatusSave, "C|");
            } catch (Exception e) {
            }
        }
        return sTempDownloadPath;
    }

    // 다운로드 상태 기록 : sDownloadStatusSave "session"(session/application), "file"(downloadStatusInfoReadWrite), "" 기록 안함
    private void setDownloadStatus(String sDownloadStatusSave, String strStatus) throws Exception {
        String strGuid = (String) parameter.get("GUID");
        if (strGuid == null || strGuid.equals("") || "0".equals(parameter.get("downloadSizeCheck")) || CheckCaller("ieplugin", event)) {
            return;
        }
        if ("file".equals(sDownloadStatusSave)) {
            downloadStatusInfoReadWrite("W", strGuid, strStatus);
        } else if ("session".equals(sDownloadStatusSave)) {
            if (application == null) {
                HttpSession session = request.getSession(true);
                if (session != null) {
                    session.removeAttribute(strGuid);
                    session.setAttribute(strGuid, strStatus);
                }
            } else {
                application.setAttribute(strGuid, strStatus);
            }
        }
    }

	
	
	private String GetResponseStartPosition(HttpServletRequest httpRequest, String fileName) throws Exception
	{
		String 		startPosition	= "0";
        String 		contentLength	= "0";
        String 		lastModified	= "";
        String 		eTag = URLEncoder.encode(fileName,"UTF-8");

        String strRange = request.getHeader("Range");

        if (strRange != null && !strRange.equals(""))
        {
           	String[] range = strRange.split("=|-",-1);
           	startPosition            		 = range[1];		    		        		
        }

        if (request.getHeader("If-Range") != null)
        {
          	String 	ifRange = request.getHeader("If-Range").replaceAll("\"", "");
          	
          	if(ifRange.indexOf(eTag+"|")==0)
           	{
           		contentLength	= ifRange.split("\\|",-1)[1];		    		        		
               	lastModified	= ifRange.split("\\|",-1)[2];		    		        		
           	}
          	else
          	{
          		startPosition = "0";
          	}
           	
        }

        return startPosition + "|" + contentLength + "|" + lastModified;
	}
	
	private HttpResponseHeader GetResponseHeader(HttpServletRequest request, HttpServletResponse response, String fileName, String headerFileName, long fileLength, String lastModified, String lastUpdateTimeStr, long pContentLength) throws Exception
	{
		if (request == null)
	        return null;
	
	    if (response == null)
	        return null;
	
	    long startPosition = 0;
	    long endPosition = -1; //전체 사이즈는 "bytes=0-"
	    String contentRange = "";
	
	    lastModified = lastUpdateTimeStr;

	    String eTag = URLEncoder.encode(fileName,"UTF-8") + "|" + Long.toString(fileLength) + "|" + lastModified;
	    	    
	    String contentDisposition = "attachment;filename=\"" + headerFileName + "\";";
	
	    String strRange = request.getHeader("Range");
	    if (strRange != null && !strRange.equals(""))
	    {
	       	String[] range = strRange.split("=|-");

	       	startPosition            = Long.parseLong(range[1]);		    		        		
	        		        		
	        if(startPosition < 0 || startPosition >= fileLength)
	            return null;
	        		
	       	if(range.length == 3) //종료위치 포함
	       	{
	        	endPosition            = Long.parseLong(range[2]);		    		        	        		

	        	if(endPosition <= 0 || endPosition >= fileLength)
	        	{
	        		if(startPosition != 0)
	       				return null;
	       			else
	       				endPosition = (long)fileLength - 1;
	        	}
	       	}
	    }
	
	    if (request.getHeader("If-Range") != null)
	    {
	       	if(!request.getHeader("If-Range").replaceAll("\"", "").equals(eTag))
	       		startPosition = 0;
	    }

	    String contentLength = "";
	    if(endPosition == -1) //처음부터 끝까지
	    {
	       	contentLength	= Long.toString(fileLength - startPosition);		    		        		
	    }
	    else
	    {
	      	contentLength	= Long.toString(endPosition - startPosition + 1);		    		        		
	    }

	    if(endPosition == -1) //처음부터 끝까지
	    {
	       	contentRange	= " bytes " + Long.toString(startPosition) + "-" + Long.toString(fileLength - 1) + "/" + Long.toString(fileLength);		    		        		
	    }
	    else
	    {
	       	contentRange	= " bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) + "/" + Long.toString(fileLength);		    		        		
	    }

		HttpResponseHeader  responseHeader = new HttpResponseHeader();
		
		String  sFilePathLower = fileName.toLowerCase();
		String  sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
		String  sMimiType = "";
		
		if(sFileExt.equals("zip"))
			sMimiType = "application/zip";
		else
			sMimiType = getMimeType(fileName, sFileExt);
					
		responseHeader.setAcceptRanges("bytes");
		responseHeader.setConnection("Keep-Alive");
		responseHeader.setContentDisposition(contentDisposition);
		responseHeader.setContentEncoding("UTF-8");
		responseHeader.setContentLength(contentLength);
		responseHeader.setContentRange(contentRange);
		responseHeader.setContentType(sMimiType);
		responseHeader.setEtag(eTag);
		responseHeader.setLastModified(lastModified);
		
	    return responseHeader;
	}


	public FileOutputStream createFileOutputStream(File file, long offset) throws IOException
	{
		FileOutputStream out = null;
		RandomAccessFile raf = null;

	    if (offset == -1){
	        out = new FileOutputStream(file);
	    }
	    else{
	    	if(file.exists())
	    	{
	       		raf = new RandomAccessFile(file, "rw");
	       		raf.setLength(offset);
	       		raf.seek(offset);
		        out = new FileOutputStream(raf.getFD());
	    	}
		    else
		    {
		    	//초기화가 안됬을때
		        out = new FileOutputStream(file);
		    }
	    	
	    }
	    return out;
	}

	protected String FileLocationInfoReadWrite(String mode, String pGuid, String pNewfilelocation) throws Exception
	{
		return FileLocationInfoReadWrite(mode, pGuid, pNewfilelocation, m_strHSTempSuffix);
	}

	// sSuffix : 저장 파일 확장자 (ShareValue 는 ".share")
	private String FileLocationInfoReadWrite(String mode, String pGuid, String pNewfilelocation, String sSuffix) throws Exception
	{
		String strGuid = pGuid;
		if (strGuid != null && (strGuid.indexOf("..") != -1 || strGuid.indexOf('/') != -1 || strGuid.indexOf('\\') != -1))
		{
			throw new Exception("Invalid guid");
		}
		String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + sSuffix;
	
		if (mode.equals("R"))
		{
			String strNewfilelocation = "";
			
		    if(bNtlmUse)
		    {
		        SmbFileInputStream fin = null;
		        BufferedInputStream bis = null;
		        ByteArrayOutputStream 	arrayBuff = null;
		        
		        try {
		        	arrayBuff = new ByteArrayOutputStream();
		        	byte[] buffer = new byte[iBufferSize];

		        	fin = new SmbFileInputStream(new SmbFile(strTempFilePath, ntlmAuth));
		        	bis = new BufferedInputStream(fin);
		        	
                    int len = 0;
		            while ((len = bis.read(buffer)) >= 0) {
		            	arrayBuff.write(buffer, 0, len);
		            }
		            
		            strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
		            
            	} catch (Exception ex)  {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 arrayBuff.close();
			    	 if (bis != null) bis.close();
			    	 if (fin != null) fin.close();
			    }

		    }
		    else
		    {
		        FileInputStream fin = null;
		        BufferedInputStream bis = null;
		        ByteArrayOutputStream 	arrayBuff = null;
		        
		        try {
		        	arrayBuff = new ByteArrayOutputStream();

		        	byte[] buffer = new byte[iBufferSize];

		        	fin = new FileInputStream(new File(strTempFilePath));
                	bis = new BufferedInputStream(fin);
		        	
                    int len = 0;
		            while ((len = bis.read(buffer)) >= 0) {
		            	arrayBuff.write(buffer, 0, len);
		            }
		            
		            strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
            	} catch (Exception ex) {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 arrayBuff.close();
			    	 if (bis != null) bis.close();
			    	 if (fin != null) fin.close();
			    }
		    }

		    return strNewfilelocation;
		}
		else if (mode.equals("W"))
		{
		    if(this.bNtlmUse)
		    {
		        SmbFileOutputStream sfos = null;
		        
		        try {
		        	
		        	sfos = new SmbFileOutputStream(new SmbFile(strTempFilePath, ntlmAuth));
		        	sfos.write(new Base64().encode(pNewfilelocation.getBytes("UTF-8")));
            	} catch (Exception ex) {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 if (sfos != null) sfos.close();
			    }
		    }
		    else
		    {
		        FileOutputStream fos = null;
		        
		        try {
		        	fos = new FileOutputStream(new File(strTempFilePath));
		        	fos.write(new Base64().encode(pNewfilelocation.getBytes("UTF-8")));
            	} catch (Exception ex) {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 if (fos != null) fos.close();
			    }
		    }

		    return "";
		}
	
		return "";
	}
	
	/**
	 * GUID 별 ShareValue 저장 (mode "R" 읽기 : 파일이 없으면 "", "W" 쓰기, "D" 삭제)
	 * 파일명에 m_strHSTempSuffix 를 쓰지 않음 (garbage 정리 시 경로로 읽어 삭제함)
	 */
	protected String ShareValueInfoReadWrite(String mode, String pGuid, String pShareValue) throws Exception
	{
		String strGuid = pGuid;
		if (strGuid == null || strGuid.indexOf("..") != -1 || strGuid.indexOf('/') != -1 || strGuid.indexOf('\\') != -1)
		{
			throw new Exception("Invalid guid");
		}
		String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + ".share";
		boolean bExists = bNtlmUse ? new SmbFile(strTempFilePath, ntlmAuth).exists() : new File(strTempFilePath).exists();

		if (mode.equals("W") || (mode.equals("R") && bExists))
		{
			// FileLocationInfoReadWrite 의 Base64 파일 입출력
			return FileLocationInfoReadWrite(mode, strGuid, pShareValue, ".share");
		}
		else if (mode.equals("D") && bExists)
		{
			if (bNtlmUse) new SmbFile(strTempFilePath, ntlmAuth).delete();
			else new File(strTempFilePath).delete();
		}
		return "";
	}

	/**
	 * 다운로드 상태 (sDownloadStatusSave "file") : GUID 폴더의 빈 "<상태>.tmp" 파일명에 기록 ('|' 는 '^')
	 * mode "R" 최신 상태 읽기, "W" 쓰기 (이전 파일은 최대 1개 유지), "D" 폴더 삭제
	 */
	protected String downloadStatusInfoReadWrite(String mode, String pGuid, String pStatus) throws Exception
	{
		String strGuid = pGuid;
		if (strGuid == null || strGuid.equals("") || strGuid.indexOf("..") != -1 || strGuid.indexOf('/') != -1 || strGuid.indexOf('\\') != -1)
		{
			throw new Exception("Invalid guid");
		}
		String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar;

		if (mode.equals("D"))
		{
			if (bNtlmUse) deleteFolder(sTempPath, new SmbFile(strTempFilePath, ntlmAuth));
			else deleteFolder(sTempPath, new File(strTempFilePath));
			ConsoleWrite("DEXT5 Upload - (downloadStatusInfoReadWrite)Delete Folder - " + strTempFilePath);
			return "";
		}

		String[] fiParts = null;
		if (bNtlmUse)
		{
			fiParts = new SmbFile(strTempFilePath, ntlmAuth).list(new SmbFilenameFilter() {
				public boolean accept(SmbFile dir, String name) {
					return name.endsWith(".tmp");
				}
			});
		}
		else
		{
			fiParts = new File(strTempFilePath).list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".tmp");
				}
			});
		}

		// 최신 상태 : C|, E|, F| (종료) > 전송량이 큰 "크기|전송량" > R|
		String strNewest = "";
		long lNewest = Long.MIN_VALUE;
		for (int i = 0; fiParts != null && i < fiParts.length; i++)
		{
			String strStatus = fiParts[i].substring(0, fiParts[i].length() - 4);
			String strCount = strStatus.substring(strStatus.indexOf('^') + 1);
			long lRank = (strStatus.startsWith("C") || strStatus.startsWith("E") || strStatus.startsWith("F")) ? Long.MAX_VALUE : (strStatus.startsWith("R") || !strCount.matches("[0-9]+")) ? -1 : Long.parseLong(strCount);
			if (lRank > lNewest)
			{
				lNewest = lRank;
				strNewest = fiParts[i];
			}
		}

		if (mode.equals("R"))
		{
			return strNewest.equals("") ? "" : strNewest.substring(0, strNewest.length() - 4).replace('^', '|');
		}
		else if (mode.equals("W"))
		{
			for (int i = 0; fiParts != null && i < fiParts.length; i++)
			{
				if (!fiParts[i].equals(strNewest))
				{
					if (bNtlmUse) new SmbFile(strTempFilePath + fiParts[i], ntlmAuth).delete();
					else new File(strTempFilePath + fiParts[i]).delete();
				}
			}
			String strNewFile = strTempFilePath + pStatus.replace('|', '^') + ".tmp";
			if (bNtlmUse)
			{
				SmbFile file = new SmbFile(strNewFile, ntlmAuth);
				if (!file.exists()) file.createNewFile();
			}
			else
			{
				new File(strNewFile).createNewFile();
			}
		}
		return "";
	}

	//Base64 decode, drop the first character, then Base64 decode again
	public String GetDecodeString(String encoded) throws Exception 
	{
		String strDecodeString = new String(new Base64().decode(encoded.getBytes("UTF-8")),"UTF-8");
		strDecodeString = strDecodeString.substring(1);
		strDecodeString = new String(new Base64().decode(strDecodeString.getBytes("UTF-8")),"UTF-8");
		
		return strDecodeString;
	}

}

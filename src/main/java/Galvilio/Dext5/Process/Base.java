package Galvilio.Dext5.Process;
import Galvilio.Dext5.UploadCompleteEventClass;
import java.io.File;
import java.util.HashMap;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.NtlmPasswordAuthentication;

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

	protected void ConsoleWrite(String sMsg)
	{
		if(bIsDebugMode)
		{
			System.out.println(sMsg);
		}
	}

	protected boolean CheckCaller(String mode)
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
	 * @param    String sAllowExtensionSpecialSymbol : 파일 확장자에서 허용될 특수기호들                                                                                      
	 * @return   boolean : 체크 결과값                                                                                                                                 
	 */	
	protected boolean CheckFileExtension(String sFileWhiteList, String sFileBlackList, String pFileName, String sAllowExtensionSpecialSymbol)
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
				String sRegex = ";|%00|%zz|[^0-9a-zA-Z";
				if(!sAllowExtensionSpecialSymbol.equals(""))
				{
					String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
					int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
					for(int i = 0; i < iAllowExtensionSpecialSymbolLength; i++)
					{					
						sRegex += spAllowExtensionSpecialSymbol[i];
					}
				}
				sRegex += "]";						
				sFileExt = sFileName.substring((fileIndexOf + 1));	
				sFileExt = sFileExt.replaceAll(sRegex, "");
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
}

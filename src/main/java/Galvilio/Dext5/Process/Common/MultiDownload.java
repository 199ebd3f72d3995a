package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultiDownload extends Base {
	private String			sContextPath								= "";
	private String			sZipFileName								= "";
	private String			sFileWhiteList								= "";
	private String			sFileBlackList								= "";
	private String[]		sFileBlackWordList							= null;
	private boolean			bUseExternalDownload						= true;
	private List			lDownloadList								= null;
	private String			sDownloadRootPath							= "";
	private String			sAllowExtensionSpecialSymbol				= "";
	private String			sDownloadFileNameEncodingToEtcBrowser		= "";
	private String 			sDownloadStatusSave 						= "";
	private	String			sZipFilePassword 							= "";
	private String[]        arrAllowDownloadDirectoryPath				= null;
	private boolean         bExternalFileBasicCookieSetting				= true;
	private	boolean			bZipFailFileAllow							= false;
	private String[]        arrAllowExternalDownloadUrl                 = null;
	private boolean         bUseHighCompressionRatio                    = false;
	
	// true when the download list is handed to the constructor directly
	private	boolean			bCustom										= false;
	
	public	MultiDownload( HttpServletRequest request, HttpServletResponse response, ServletContext application, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode,
						   String strLogType, String strLogLevel, String sContextPath, String sZipFileName, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList, boolean bUseExternalDownload, boolean bNtlmUse,
						   String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String sDownloadRootPath, String sAllowExtensionSpecialSymbol, String sDownloadFileNameEncodingToEtcBrowser, String sDownloadStatusSave, String sZipFilePassword, String pResponseStringMode, boolean bServerErrorMessageFlag
						   , String[] arrAllowDownloadDirectoryPath, boolean bExternalFileBasicCookieSetting, boolean bZipFailFileAllow, String[] arrAllowExternalDownloadUrl, boolean bUseHighCompressionRatio ) {
		super( request, response, application, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag );
		
		this.sContextPath					= sContextPath;
		this.sZipFileName					= sZipFileName;
		this.sFileWhiteList					= sFileWhiteList;
		this.sFileBlackList					= sFileBlackList;
		this.sFileBlackWordList				= sFileBlackWordList;
		this.bUseExternalDownload			= bUseExternalDownload;
		this.sDownloadRootPath				= sDownloadRootPath;
		this.sAllowExtensionSpecialSymbol	= sAllowExtensionSpecialSymbol;
		this.sDownloadFileNameEncodingToEtcBrowser = sDownloadFileNameEncodingToEtcBrowser;
		this.sDownloadStatusSave			= sDownloadStatusSave;
		this.sZipFilePassword				= sZipFilePassword;	
		this.arrAllowDownloadDirectoryPath	= arrAllowDownloadDirectoryPath;
		this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
		this.bZipFailFileAllow				= bZipFailFileAllow;
		this.arrAllowExternalDownloadUrl    = arrAllowExternalDownloadUrl;
		this.bUseHighCompressionRatio		= bUseHighCompressionRatio;
	}
	
	public	MultiDownload( HttpServletRequest request, HttpServletResponse response, ServletContext application, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode,
						   String strLogType, String strLogLevel, String sContextPath, String sZipFileName, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList, boolean bUseExternalDownload, List downloadList, boolean bNtlmUse,
						   String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String sAllowExtensionSpecialSymbol, String sDownloadFileNameEncodingToEtcBrowser, String sDownloadStatusSave, String sZipFilePassword, String pResponseStringMode, boolean bServerErrorMessageFlag
						   , String[] arrAllowDownloadDirectoryPath, boolean bExternalFileBasicCookieSetting, boolean bZipFailFileAllow, boolean bUseHighCompressionRatio ) {
		super( request, response, application, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag );
		
		this.sContextPath					= sContextPath;
		this.sZipFileName					= sZipFileName;
		this.sFileWhiteList					= sFileWhiteList;
		this.sFileBlackList					= sFileBlackList;
		this.sFileBlackWordList				= sFileBlackWordList;
		this.bUseExternalDownload			= bUseExternalDownload;
		this.lDownloadList					= downloadList;
		this.sAllowExtensionSpecialSymbol   = sAllowExtensionSpecialSymbol;
		this.sDownloadFileNameEncodingToEtcBrowser = sDownloadFileNameEncodingToEtcBrowser;
		this.sDownloadStatusSave			= sDownloadStatusSave;
		this.sZipFilePassword				= sZipFilePassword;
		this.arrAllowDownloadDirectoryPath	= arrAllowDownloadDirectoryPath;
		this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
		this.bZipFailFileAllow				= bZipFailFileAllow;
		this.bUseHighCompressionRatio		= bUseHighCompressionRatio;
		bCustom								= true;
	}
	
}

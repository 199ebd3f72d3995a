/*
 * Packs several download sources into one zip archive, writes it into the servlet response, and
 * returns an empty string on success or a [FAIL] result. Run takes its sources either from the
 * list given to the second constructor or from request virtual paths. It resolves those paths
 * against SMB, the local disk, the servlet context or a remote http URL. Each source is checked
 * for path tokens, extension, black words and allowed directories. Event hooks may then rewrite
 * paths, names or the password, and duplicate names are made unique. Progress for each request
 * GUID goes to the session, the ServletContext or a status file.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;
import javax.servlet.http.HttpSession;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class MultiDownload extends Base {
	/**
	 * Web application context path, used only by the normal path. Before a virtual path is mapped
	 * through getRealPath, this value is given a leading slash and loses any trailing slash, then
	 * its first match is removed from the virtual path. For example, either 'app/' or '/app' turns
	 * /app/files/a.pdf into /files/a.pdf.
	 */
	private String			sContextPath								= "";
	/**
	 * Fallback archive name for the Content-Disposition header. It is used only when the request
	 * has no non-empty downloadZipFileName parameter. The value is passed through
	 * GetHeaderFileName together with the encoding option before it is placed in the header.
	 */
	private String			sZipFileName								= "";
	/**
	 * Extension allow list, handed unchanged to CheckFileExtensionEx together with the black list
	 * and the character pattern that Run builds. It is applied to the resolved physical path when
	 * there is one. Otherwise it is applied to the client-supplied original name, which is the
	 * case for streams and allowed-missing entries.
	 */
	private String			sFileWhiteList								= "";
	/**
	 * Extension deny list. It goes to the same CheckFileExtensionEx call as the allow list, so
	 * both lists judge a path in one step. A false result from that call rejects the whole request
	 * with code 012, and no partial archive is produced.
	 */
	private String			sFileBlackList								= "";
	/**
	 * Words that must not appear in a file name. They are checked by CheckBlackWord against either
	 * the last component of a resolved path or the client's original name. A match rejects the
	 * request with code 018, and no later entry is examined.
	 */
	private String[]		sFileBlackWordList							= null;
	/**
	 * In the normal path, this lets a source that is not found on SMB, local disk or the servlet
	 * context be fetched over http or https instead. When it is false, such a source is treated as
	 * not found. It is then either rejected or kept as a placeholder, depending on
	 * bZipFailFileAllow.
	 */
	private boolean			bUseExternalDownload						= true;
	/**
	 * Sources for the custom path, set only by the second constructor. Each element is either an
	 * InputStream, which is zipped as it stands, or an object whose toString gives a local or SMB
	 * path. The list is read by index and must line up one for one with the fileOrgName request
	 * values.
	 */
	private List			lDownloadList								= null;
	/**
	 * Prefix tried first for each normal-path virtual path: root plus path is tested on SMB or on
	 * local disk, depending on bNtlmUse. It is also prepended before getRealPath when the
	 * servlet-context mapping is used. A null or empty root skips those attempts.
	 */
	private String			sDownloadRootPath							= "";
	/**
	 * Comma-separated characters that are allowed in an extension besides letters and digits. Run
	 * appends each one inside a negated character class, so '_,-' yields [^0-9a-zA-Z_-]. The
	 * characters are inserted unescaped, so a character with meaning inside a class changes the
	 * pattern.
	 */
	private String			sAllowExtensionSpecialSymbol				= "";
	/**
	 * Encoding option passed to GetHeaderFileName when the archive name is placed in the
	 * Content-Disposition header. It is used for both header forms Run can choose, the extended
	 * filename* form and the quoted filename form.
	 */
	private String			sDownloadFileNameEncodingToEtcBrowser		= "";
	/**
	 * Selects the progress store. 'session' uses the ServletContext when Base was given one,
	 * otherwise the HttpSession. 'file' goes through downloadStatusInfoReadWrite. Any other value
	 * means no tracking at all. Run calls equals on this field, so it must not be null.
	 */
	private String 			sDownloadStatusSave 						= "";
	/**
	 * Password for the archive. When it is non-empty, the zip stream is created with it and every
	 * entry is encrypted with AES at 256-bit key strength. A non-empty password returned by the
	 * before-initialize event handler replaces this value for the rest of the run.
	 */
	private	String			sZipFilePassword 							= "";
	/**
	 * Allowed directories, checked by allowDirectoryPathCheck for every entry that resolved to a
	 * local or SMB path. A null array skips this check. Streams, remote URLs and placeholders
	 * never reach the check, because it runs only when a resolved path exists.
	 */
	private String[]        arrAllowDownloadDirectoryPath				= null;
	/**
	 * When true, the incoming request's cookies, obtained through getCookieValue, are added as a
	 * Cookie header on every HttpURLConnection that Run opens to a remote source. This applies
	 * both when probing the size and when streaming. The flag is also passed to
	 * CheckExternalWebFile.
	 */
	private boolean         bExternalFileBasicCookieSetting				= true;
	/**
	 * When true, a source that cannot be found does not fail the request. It keeps its slot as an
	 * empty string and later becomes an empty archive entry named after the original with '
	 * (Deleted)' appended. When false, the first missing source returns code 010.
	 */
	private	boolean			bZipFailFileAllow							= false;
	/**
	 * URL allow list, passed to allowExternalDownloadUrlCheck before a remote source is accepted
	 * in the normal path. Only the first constructor sets it. The custom path never fetches URLs,
	 * so it never consults this list.
	 */
	private String[]        arrAllowExternalDownloadUrl                 = null;
	/**
	 * Chooses the compression level of every entry. When true, entries use DEFLATE at ULTRA level.
	 * When false, DEFLATE is still the method but the level is NO_COMPRESSION, so entries are
	 * stored without being compressed.
	 */
	private boolean         bUseHighCompressionRatio                    = false;
	
	// true when the download list is handed to the constructor directly
	private	boolean			bCustom										= false;
	
	/**
	 * Configures the normal path. lDownloadList stays null and bCustom stays false, so Run
	 * resolves the request's fileVirtualPath values. Settings are stored exactly as given and none
	 * is checked here. sAllowExtensionSpecialSymbol and sDownloadStatusSave therefore have to be
	 * non-null, because Run calls methods on them.
	 */
	public	MultiDownload( HttpServletRequest request, HttpServletResponse response, ServletContext application, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode,
						   String strLogType, String strLogLevel, String sContextPath, String sZipFileName, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList, boolean bUseExternalDownload, boolean bNtlmUse,
						   String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String sDownloadRootPath, String sAllowExtensionSpecialSymbol, String sDownloadFileNameEncodingToEtcBrowser, String sDownloadStatusSave, String sZipFilePassword, String pResponseStringMode, boolean bServerErrorMessageFlag
						   , String[] arrAllowDownloadDirectoryPath, boolean bExternalFileBasicCookieSetting, boolean bZipFailFileAllow, String[] arrAllowExternalDownloadUrl, boolean bUseHighCompressionRatio ) {
		// Base keeps the servlet objects, parameter map, event handler, logging settings and NTLM
		// credentials. Run later relies on the inherited request, response, application,
		// parameter, event, bNtlmUse, ntlmAuth and iBufferSize that this call sets up, so it must
		// come before any use of them.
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
	
	/**
	 * Configures the custom path. The given list supplies the sources and bCustom is set, so Run
	 * ignores any fileVirtualPath values. sDownloadRootPath and arrAllowExternalDownloadUrl keep
	 * their defaults because the custom branch of Run never reads them, and bUseExternalDownload
	 * and sContextPath are stored but unused there.
	 */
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
		// The caller's list object itself is kept. Run only reads it by index and builds its own
		// parallel lists, so the caller's list is not altered by validation, renaming or event
		// handlers.
		this.lDownloadList					= downloadList;
		this.sAllowExtensionSpecialSymbol   = sAllowExtensionSpecialSymbol;
		this.sDownloadFileNameEncodingToEtcBrowser = sDownloadFileNameEncodingToEtcBrowser;
		this.sDownloadStatusSave			= sDownloadStatusSave;
		this.sZipFilePassword				= sZipFilePassword;
		this.arrAllowDownloadDirectoryPath	= arrAllowDownloadDirectoryPath;
		this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
		this.bZipFailFileAllow				= bZipFailFileAllow;
		this.bUseHighCompressionRatio		= bUseHighCompressionRatio;
		// Makes Run take its sources from lDownloadList instead of from the request parameters. It
		// is the only switch between the two large branches of Run.
		bCustom								= true;
	}
	

    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * Performs one download. It returns an empty string after the archive has been streamed. Each
     * rejection first stores 'F|' for the GUID when tracking applies. It then returns a
     * getResultMessage-wrapped '[FAIL]' text or a ready result from a check helper. A read failure
     * inside one entry is recorded and the next entry follows. Exceptions from getting the output
     * stream, creating entries or probing sizes are not caught here.
     */
    public String Run() throws Exception
    {
        // Only assigned right before a return when an event handler fails, so it is always empty
        // at the later checks that test it.
        String sResultValue = "";
        String[] crossDomain = null;
        // The GUID keys every progress record. When it is null or empty, no record is written even
        // if a store is configured, although the archive is still built.
        String strGuid = (String)this.parameter.get("GUID");
        // The crossDomain values only feed a flag given to getResultMessage and the check helpers.
        // The flag is true when at least one value exists and the first one is non-empty.
        crossDomain = this.GetRequestValue("crossDomain");
        
        // Requests that CheckCaller identifies as 'ieplugin' never write progress. Together with a
        // downloadSizeCheck of '0', this forms the gate that guards every status write in Run.
        boolean bIsIEPlugin = CheckCaller("ieplugin", this.event);        
        
        // A downloadSizeCheck parameter of exactly '0' switches progress tracking off. A null
        // value or any other text leaves tracking on.
        String strDownloadSizeCheck = (String)this.parameter.get("downloadSizeCheck");
        
        // A resolved path whose text contains the literal sequence %00 or %zz is rejected with
        // code 031 through checkFilePath. The pattern is applied only to resolved local or SMB
        // paths, never to display names or URLs.
        Pattern checkFilePathPattern = Pattern.compile("%00|%zz");                   
        
        // Starts a negated character class of allowed extension characters. With no extra symbols
        // configured, the finished pattern is [^0-9a-zA-Z].
        String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
        
        if (!this.sAllowExtensionSpecialSymbol.equals(""))
        {
            // Each comma-separated item is appended in order. For example, '&,#' gives
            // [^0-9a-zA-Z&#]. An empty item between two commas adds nothing, and a multi-character
            // item adds all of its characters.
            String[] spAllowExtensionSpecialSymbol = this.sAllowExtensionSpecialSymbol.split(",");
            
            int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
            
            for (int i = 0; i < iAllowExtensionSpecialSymbolLength; i++)
            {
                strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
            }
        }
        
        // Closing the class is unconditional, so the pattern always compiles to a bracket
        // expression, even when no extra symbols were added.
        strCheckFileExtensionPattern += "]";     
        
        // Compiled once per run and shared by every CheckFileExtensionEx call in both the custom
        // and the normal branch.
        Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
        
        // Holds the resolved local or SMB path of the current entry. An empty value tells the
        // checks to fall back to the client's original name, which is what happens for streams,
        // remote URLs and placeholders.
        String strCheckFilePath = "";
        
        // Custom path: the sources come from lDownloadList, and the client only supplies display
        // names, which must match the list one for one.
        if (bCustom)
        {        
            // Custom Download [start]
            if (this.lDownloadList != null)
            {
                // 파일 경로리스트들과 보유한 파일원본 명 배열을 비교해서 파라매터의 유효성 검사
                
                String[] aFileOrgName = this.GetRequestValue("fileOrgName");
                
                // Mode 값 확인 --------------------------------------
                String sMode = (String)this.parameter.get("mode");
                
                // normal 모드이면 파일명 URL 디코딩
                if (sMode.equals("normal"))
                {
                    // This loop runs only when the mode parameter equals 'normal'. The mode
                    // parameter must be present, since equals is called on it, and fileOrgName
                    // must be present, since its length is read. Each name is URL-decoded as
                    // UTF-8, so 'report%20v2.pdf' or 'report+v2.pdf' both become 'report v2.pdf'.
                    for (int idx = 0 ; idx < aFileOrgName.length; idx++)
                    {
                        aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx],"UTF-8");
                    }
                }
                
                // 경로 배열과 원본파일 경로 배열의 매칭 확인
                if (aFileOrgName.length != this.lDownloadList.size())
                {
                    // This is the first instance of the tracking gate, which every later status
                    // write repeats. Progress is written only when the caller is not the IE plugin
                    // and downloadSizeCheck is not '0'.
                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                    {
                        // Records are keyed by GUID, so without a GUID this rejection leaves no
                        // trace in any store, even though the failure result is still returned.
                        if (strGuid != null && !strGuid.equals(""))
                        {
                            // In 'session' mode the ServletContext is used when Base received one,
                            // so progress is stored application-wide under the GUID. Otherwise the
                            // caller's HttpSession holds it.
                            if (sDownloadStatusSave.equals("session"))
                            {
                                if (application == null)
                                {
                                    // getSession(true) creates a session when the client has none.
                                    // Session-mode tracking can therefore open a new session on a
                                    // first request.
                                    HttpSession session = this.request.getSession(true);
                                    
                                    if (session == null)
                                    {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                        new Exception("error : Session is null");
                                    }
                                    else 
                                    {
                                        // Removing the attribute before setting it replaces any
                                        // earlier state of this GUID with 'F|', the marker used
                                        // for every rejection and every event failure in Run.
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "F|");
                                    }
                                }
                                else
                                {
                                    application.setAttribute(strGuid, "F|");
                                }
                            }
                            else if (sDownloadStatusSave.equals("file"))
                            {
                                // File mode stores the same marker through
                                // downloadStatusInfoReadWrite with the operation 'W'. The
                                // operation 'D' is used later to delete the record at the start of
                                // each entry.
                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                            }
                        }
                    }
                    
                    // Example: a list with three sources but only two fileOrgName values fails
                    // here with code 009, before any source is examined.
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Invalid parameter --- Download List : Path Count Error", this.event);                                        
                    // Code 009. The readable text is appended only when bServerErrorMessageFlag is
                    // set. getResponseString formats the text for strResponseStringMode, and
                    // getResultMessage wraps it with the cross-domain flag.
                    return this.getResultMessage("[FAIL]" + Base.getResponseString("error|009|" + (this.bServerErrorMessageFlag ? "Invalid parameter" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                }
                
                // The two lists are built in list order and stay index-aligned. lPhysicalPath
                // holds the stream, the original path object, or an empty string for a missing
                // source. lFileOrgName holds the display name for the same index.
                List lPhysicalPath = new ArrayList();
                List lFileOrgName = new ArrayList();
                
                // 경로 배열의 유효성 검사
                for (int idx = 0, iSize = this.lDownloadList.size(); idx < iSize; idx++)
                {
                    // Cleared for each entry, so that a stream or missing entry is checked by its
                    // display name and never by the previous entry's path.
                    strCheckFilePath = "";
                    
                    // 파일 경로 존재여부 검사
                    
                    if (this.lDownloadList.get(idx) instanceof InputStream)
                    {
                        // Streams are accepted without any existence or path check. Only their
                        // display name goes through the extension and black-word checks below.
                        lPhysicalPath.add(this.lDownloadList.get(idx));
                        lFileOrgName.add(aFileOrgName[idx]);                        
                    }
                    else if (this.bNtlmUse && (this.lDownloadList.get(idx) != null) && (!this.lDownloadList.get(idx).toString().equals("")) && (new SmbFile(this.lDownloadList.get(idx).toString(), ntlmAuth).exists()))
                    {
                        // With NTLM on, a non-null, non-empty source is tested as an SMB path
                        // through ntlmAuth. The original object is stored, not its string, and its
                        // text becomes the path to check.
                        lPhysicalPath.add(this.lDownloadList.get(idx));
                        lFileOrgName.add(aFileOrgName[idx]);
                        strCheckFilePath = this.lDownloadList.get(idx).toString();
                    }
                    else if (!this.bNtlmUse && (this.lDownloadList.get(idx) != null) && (!this.lDownloadList.get(idx).toString().equals("")) && (new File(this.lDownloadList.get(idx).toString()).exists()))
                    {
                        // Without NTLM, the same test runs against the local file system through
                        // File.exists.
                        lPhysicalPath.add(this.lDownloadList.get(idx));
                        lFileOrgName.add(aFileOrgName[idx]);
                        strCheckFilePath = this.lDownloadList.get(idx).toString();
                    }
                    else
                    {
                        // A null, empty or non-existent source ends the whole request here, unless
                        // bZipFailFileAllow keeps it as a placeholder.
                        if (!bZipFailFileAllow)
                        {
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals(""))
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                    }
                                }
                            }
                            
                            // The log line names both the path that was tried and the display
                            // name, so the rejected entry can be identified.
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not found file on server - DownloadFilePath : " + this.lDownloadList.get(idx).toString() + ", DownloadOriginalFileName : " + aFileOrgName[idx], this.event);                                                        
                            // Code 010, 'Not found file on server'. No archive bytes have been
                            // written at this point, so the response body is still free for the
                            // failure result.
                            return this.getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                        }
                        
                        // A source that is allowed to be missing keeps its slot as an empty
                        // string, so the indexes still match the names. It becomes a '(Deleted)'
                        // entry and is skipped when sizes are summed.
                        lPhysicalPath.add("");
                        lFileOrgName.add(aFileOrgName[idx]);
                    }
                    
                    // 파일 확장자 체크
                    
                    if (!strCheckFilePath.equals(""))
                    {
                        // This is the first of four checks on a resolved path, in this order:
                        // forbidden %00 or %zz text (code 031), extension lists (code 012), black
                        // words in the bare file name (code 018), and allowed directories.
                        if (checkFilePath(checkFilePathPattern, strCheckFilePath))
                        {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, this.event);                                        
                            
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals(""))
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                    }
                                }
                            }
                            
                            // Code 031. The status write above happens before this return, as it
                            // does for every rejection.
                            return this.getResultMessage("[FAIL]" + Base.getResponseString("error|031|" + (this.bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                        }
                        
                        // CheckFileExtensionEx returns true when the path's extension passes the
                        // lists and the character pattern. A false result leads to the else
                        // branch, which returns code 012.
                        if (CheckFileExtensionEx(this.sFileWhiteList, this.sFileBlackList, strCheckFilePath, checkFileExtensionPattern))
                        {
                            // 파일명으로 먼저 블랙리스트 검사
                            String strFileName = "";
                            // Only the last path component is checked for black words. It is taken
                            // through SmbFile or File depending on bNtlmUse, so folder names are
                            // never matched.
                            if (this.bNtlmUse)
                                strFileName = new SmbFile(strCheckFilePath, ntlmAuth).getName();
                            else
                                strFileName = new File(strCheckFilePath).getName();                            
                            
                            // A true result means the file name contains a forbidden word. The
                            // request ends with code 018 after 'F|' is stored.
                            if (CheckBlackWord(this.sFileBlackWordList, strFileName))
                            {
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)There does not allow the string included in the file name - FileName : " + strFileName, this.event);                                        
                                // Code 018. The logged file name is the bare name, not the full
                                // path.
                                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                            
                            // 허용 디렉토리 경로 검사
                            if (this.arrAllowDownloadDirectoryPath != null)
                            {
                                // allowDirectoryPathCheck returns an empty string when the path
                                // lies inside one of the allowed directories. Otherwise it returns
                                // a ready result, built with the cross-domain flag, 'D' and the
                                // response mode, which Run returns unchanged.
                                String strResult = this.allowDirectoryPathCheck(this.arrAllowDownloadDirectoryPath, strCheckFilePath, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true), this.bServerErrorMessageFlag, "D", true, this.strResponseStringMode);
                                
                                if (!strResult.equals(""))
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, this.event);
                                    
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    // Unlike the other rejections, this result is not wrapped by
                                    // getResultMessage again, because the helper was already given
                                    // the cross-domain flag and the response mode.
                                    return strResult;
                                }
                            }
                        }
                        else
                        {
                            // Extension refused for a resolved path. 'F|' is stored before the 012
                            // result is returned.
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals(""))
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                    }
                                }
                            }
                            
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not allowed file extension - CheckFilePath : " + strCheckFilePath, this.event);                                        
                            // Code 012. The log line carries the full checked path, while the
                            // response text carries no path.
                            return this.getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                        }
                    }
                    else
                    {
                        // FileOriginalName
                        if (CheckFileExtensionEx(this.sFileWhiteList, this.sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern))
                        {
                            // 파일명으로 먼저 블랙리스트 검사
                            if (CheckBlackWord(this.sFileBlackWordList, aFileOrgName[idx]))
                            {
                                // Streams and allowed-missing entries have no resolved path, so
                                // the client's display name is checked instead. A black word in
                                // that name fails the request with code 018, even though nothing
                                // has been read.
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], this.event);                                        
                                // Code 018 for a display name. The log line shows the name as
                                // decoded, before any renaming.
                                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                        }
                        else
                        {
                            // Display-name extension refused. Even a placeholder for a missing
                            // file fails the request here with code 012.
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals(""))
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                    }
                                }
                            }
                            
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], this.event);                                        
                            // Code 012 for a display name.
                            return this.getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                        }
                    }
                }
                
                // Every rejection above returns at once, so the archive stage is reached only
                // after all entries have passed.
                if ((sResultValue == null) || (sResultValue.equals("")))
                {
                    // 압축파일 생성
                    if (lPhysicalPath.size() > 0)
                    {
                        // Progress becomes 'R|' once validation has passed and before any event
                        // handler or archive work, which marks the start of the transfer.
                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                        {
                            if (strGuid != null && !strGuid.equals(""))
                            {
                                if (sDownloadStatusSave.equals("session"))
                                {
                                    if (application == null)
                                    {
                                        HttpSession session = this.request.getSession(true);
                                        
                                        if (session == null)
                                        {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                            new Exception("error : Session is null");
                                        }
                                        else 
                                        {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "R|");
                                        }
                                    }
                                    else
                                    {
                                        application.setAttribute(strGuid, "R|");
                                    }
                                }
                                else if (sDownloadStatusSave.equals("file"))
                                {
                                    downloadStatusInfoReadWrite("W", strGuid, "R|");
                                }
                            }
                        }
                        
                        // The event API takes String arrays. The sizes of the two lists are equal,
                        // since every iteration above added to both.
                        int iPhysicalPathSize = lPhysicalPath.size();
                        int iFileOrgNameSize = lFileOrgName.size();                    
                        
                        String[] aryPhysicalPath = new String[iPhysicalPathSize];
                        String[] aryFileOrgName = new String[iFileOrgNameSize];                    
                        
                        // Java Object List -> String Array
                                    
                        for(int idx = 0; idx < iPhysicalPathSize; idx++)
                        {
                            // Streams appear as empty strings and String paths as themselves. Only
                            // these two element types are converted, so any other object type
                            // leaves its array slot unset.
                            if (lPhysicalPath.get(idx) instanceof InputStream)
                            {
                                aryPhysicalPath[idx] = "";
                            }
                            else if (lPhysicalPath.get(idx) instanceof String)
                            {
                                aryPhysicalPath[idx] = lPhysicalPath.get(idx).toString();
                            }
                        }
                        
                        // Display names are converted with toString, and at this point they are
                        // the decoded names as validated.
                        for(int idx = 0; idx < iFileOrgNameSize; idx++)
                        {
                            aryFileOrgName[idx] = lFileOrgName.get(idx).toString();
                        }
                
                
                        // The customValue request values are passed unchanged to the
                        // before-initialize hook and to both completion hooks.
                        String[] aryCustomValue = this.GetRequestValue("customValue");
            
                        // 이벤트 시작 - 파라매터 수정
                        Dext5CustomError objCustomError = null;
                        
                        // Without an event handler, names and paths go into the archive exactly as
                        // validated, and the configured password is used.
                        if (this.event != null)
                        {
                            try
                            {
                                UploadEventEntity parameterEntity = new UploadEventEntity();
                                parameterEntity.setRequest(this.request);
                                parameterEntity.setResponse(this.response);
                                parameterEntity.setDownloadFilePath(aryPhysicalPath);
                                parameterEntity.setDownloadFileName(aryFileOrgName);
                                parameterEntity.setDownloadCustomValue(aryCustomValue);
                                
                                // The handler may replace paths and names, set a custom error, or
                                // supply a zip password through the entity.
                                this.event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);
                                
                                aryPhysicalPath = parameterEntity.getDownloadFilePath();
                                aryFileOrgName = parameterEntity.getDownloadFileName();
                                
                                // Returned paths are copied back only over slots that do not hold
                                // a stream, so a stream stays the source even if the handler puts
                                // a path at its index. The loops follow the returned arrays'
                                // lengths, so an array longer than the list throws here and ends
                                // as an event error.
                                for(int idx = 0; idx < aryPhysicalPath.length; idx++)
                                {
                                    if (!(lPhysicalPath.get(idx) instanceof InputStream))
                                    {
                                        lPhysicalPath.set(idx, aryPhysicalPath[idx]);
                                    }
                                }
                    
                                // Returned names replace the list entries position by position.
                                // Positions beyond the returned array keep the validated names.
                                for(int idx = 0; idx < aryFileOrgName.length; idx++)
                                {
                                    lFileOrgName.set(idx, aryFileOrgName[idx]);
                                }                    
                                
                                // A non-null custom error aborts the run further down, using the
                                // handler's own code and message.
                                objCustomError = parameterEntity.getCustomError();
                                
                                String eventZipFilePassword = parameterEntity.getZipFilePassword();
                                
                                // A null or empty password from the handler keeps the configured
                                // password.
                                if ((eventZipFilePassword != null) && (!eventZipFilePassword.equals("")))
                                {
                                    this.sZipFilePassword = eventZipFilePassword;
                                }
                            }
                            catch(Exception ex)
                            {
                                // Any exception from the hook, including one from the copy-back
                                // loops, ends the request with code 100. The exception message is
                                // included only when bServerErrorMessageFlag is set.
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                                
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadBeforeInitializeEvent Exception : " + ex.getMessage() : "");                        
                                sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                                // Code 100. Nothing has been written to the response body yet,
                                // because headers and the zip stream come after this step.
                                return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                        }
                        
                        // Duplicate handling. Entries are visited from last to first, and each is
                        // compared with every other current name. When two names clash, the entry
                        // being visited is renamed, so the lowest-indexed member of each group of
                        // equal names keeps its name.
                        if (objCustomError == null)
                        {                    
                            // The length is taken once. Renaming changes only the values in the
                            // list, never its size.
                            int lFileOrgNameLen = lFileOrgName.size();
                            
                            // fileNameRuleEx selects the renaming rule. Its three forms are
                            // handled below: empty or missing, exactly 'i', and any other text.
                            String strFileNameRuleEx = (String)this.parameter.get("fileNameRuleEx");
                                                    
                            for (int j = lFileOrgNameLen - 1; j >= 0; j--) 
                            {
                                // The result of getBackslashReplace is stored back into the list,
                                // so that later comparisons and the archive entry name use the
                                // same form.
                                String strFileOriginalName = getBackslashReplace((String)lFileOrgName.get(j));
                                
                                lFileOrgName.set(j, strFileOriginalName);
                                
                                String strFileFolderPath = "";
                                
                                if (strFileOriginalName.indexOf("\\") > -1)
                                {
                                    // lastIndexOf(92) finds the last backslash. Everything up to
                                    // and including it is the folder prefix, so docs\a.txt splits
                                    // into docs\ and a.txt, and the suffix is added to the name
                                    // part only.
                                    strFileFolderPath = strFileOriginalName.substring(0, strFileOriginalName.lastIndexOf(92) + 1);
                                    strFileOriginalName = strFileOriginalName.substring(strFileOriginalName.lastIndexOf(92) + 1);
                                }                        
                                
                                String sTempSubFix = "";
                                boolean bSameFileNameFlag = false;
                                
                                // The entry counts as a duplicate when any other index holds
                                // exactly the same folder and name. An entry is never compared
                                // with itself.
                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                {
                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                    {
                                        continue;
                                    }
                                    
                                    bSameFileNameFlag = true;
                                    break;
                                }    
                                
                                if (bSameFileNameFlag)
                                {
                                    if ((strFileNameRuleEx == null) || (strFileNameRuleEx.equals("")))
                                    {                            
                                        // With no rule, a clash is resolved by a prefix from
                                        // GenerateUniqueKey followed by '_', giving
                                        // folder\KEY_a.txt. The new name is not checked against
                                        // the other entries again.
                                        sTempSubFix = GenerateUniqueKey();
                                        
                                        lFileOrgName.set(j, strFileFolderPath + sTempSubFix + "_" + strFileOriginalName);
                                    }
                                    else
                                    {   
                                        // The extension starts at the last dot, so archive.tar.gz
                                        // splits into archive.tar and .gz. A name without a dot
                                        // gets its suffix at the very end, as in README (1).
                                        int iIndex = strFileOriginalName.lastIndexOf(".");
                                        String sBaseFilename = "";
                                        String sExtension = "";
                                        
                                        if (iIndex == -1)
                                        {
                                            sBaseFilename = strFileOriginalName;                                    
                                            sExtension = "";
                                        }
                                        else
                                        {
                                            sBaseFilename = strFileOriginalName.substring(0, iIndex);                                    
                                            sExtension = strFileOriginalName.substring(iIndex, strFileOriginalName.length());  
                                        }
                                    
                                        // Rule 'i' adds ' (n)', with n counting up from 1 until no
                                        // other entry has that name. Example [a.txt, a.txt,
                                        // a.txt]: index 2 becomes 'a (1).txt'. Index 1 finds 'a
                                        // (1).txt' already used and becomes 'a (2).txt'. Index 0
                                        // then has no clash and stays 'a.txt'.
                                        if (strFileNameRuleEx.equals("i"))
                                        {
                                            int iTempSubFix = 0;                                    
                                            
                                            do
                                            {   
                                                iTempSubFix++;
                                                
                                                sTempSubFix = " (" + iTempSubFix + ")";
                                                strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
                                                
                                                // The flag is reset before every candidate, so the
                                                // do-while loop ends at the first candidate that no
                                                // other entry uses.
                                                bSameFileNameFlag = false;
                                                
                                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                                {
                                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                                    {
                                                        continue;
                                                    }
                                                    
                                                    bSameFileNameFlag = true;
                                                    break;
                                                }                                        
                                            }
                                            while (bSameFileNameFlag);
                                            
                                            lFileOrgName.set(j, strFileFolderPath + strFileOriginalName);
                                        }
                                        else if (strFileNameRuleEx.indexOf("i") > -1)
                                        {
                                            int iTempSubFix = 0;                                    
                                            
                                            do
                                            {   
                                                iTempSubFix++;
                                                
                                                // String.replace replaces all occurrences as literal
                                                // text and does not treat the rule as a regex.
                                                sTempSubFix = strFileNameRuleEx.replace("i", Integer.toString(iTempSubFix));
                                                strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
                                                
                                                bSameFileNameFlag = false;
                                                
                                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                                {
                                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                                    {
                                                        continue;
                                                    }
                                                    
                                                    bSameFileNameFlag = true;
                                                    break;
                                                }                                        
                                            }
                                            while (bSameFileNameFlag);
                                            
                                            lFileOrgName.set(j, strFileFolderPath + strFileOriginalName);
                                        }
                                        else
                                        {
                                            // A rule without any i is appended again on each
                                            // clash. '_copy' gives report_copy.pdf, and on a
                                            // further clash report_copy_copy.pdf.
                                            do
                                            {
                                                sTempSubFix += strFileNameRuleEx;
                                                strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
                                                
                                                bSameFileNameFlag = false;
                                                
                                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                                {
                                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                                    {
                                                        continue;
                                                    }
                                                    
                                                    bSameFileNameFlag = true;
                                                    break;
                                                }                                        
                                            }
                                            while (bSameFileNameFlag);
                                            
                                            lFileOrgName.set(j, strFileFolderPath + strFileOriginalName);
                                        }                                
                                    }
                                }
                            }
                        
                            // This content type is replaced below by application/zip. All headers
                            // are set before the zip stream takes the response output.
                            this.response.setContentType("charset=UTF-8");
                            
                            String strZipFileName = "";
                            // A non-empty downloadZipFileName request parameter takes precedence
                            // over the configured sZipFileName.
                            String pZipFileName = (String)this.parameter.get("downloadZipFileName");
                            
                            if ((pZipFileName != null) && (!pZipFileName.equals("")))
                            {
                                strZipFileName = pZipFileName;
                            }
                            else
                            {
                                strZipFileName = this.sZipFileName;
                            }
                    
                            // The User-Agent header is lowercased so the substring tests below
                            // ignore case. A missing header stays null.
                            String sUserAgent = this.request.getHeader("User-Agent");
                            
                            if (sUserAgent != null)
                            {
                                sUserAgent = sUserAgent.toLowerCase();
                            }
                                            
                            // The archive name is encoded once through GetHeaderFileName and used
                            // in either header form.
                            String headerFileName = this.GetHeaderFileName(strZipFileName, this.sDownloadFileNameEncodingToEtcBrowser);
                                                    
                            // The extended form filename*=utf-8'' is used when the user agent
                            // lacks 'chrome', or contains both 'mac os' and 'safari', or contains
                            // 'samsungbrowser' or 'daum'. Otherwise, and whenever the header is
                            // absent, the quoted filename form is used. For example, a Windows
                            // agent containing 'chrome' gets filename="...".
                            if ((sUserAgent != null) && ((sUserAgent.indexOf("chrome") < 0) || ((sUserAgent.indexOf("mac os") >= 0) && (sUserAgent.indexOf("safari") >= 0)) || (sUserAgent.indexOf("samsungbrowser") >= 0) || (sUserAgent.indexOf("daum") >= 0)))
                            {
                                this.response.addHeader("Content-Disposition", "attachment; filename*=utf-8''" + headerFileName + ";");
                            }
                            else
                            {
                                this.response.addHeader("Content-Disposition", "attachment; filename=\"" + headerFileName + "\";");
                            }
                    
                            // Every archive, encrypted or not, is announced as application/zip.
                            String sMimiType = "application/zip";
                            
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)mimiType : " + sMimiType, this.event);                        
                        
                            this.response.setContentType(sMimiType);
                            
                            // The sum of the source sizes is sent in a header and used as the
                            // total in every progress record. Placeholders are skipped. Streams
                            // count available(), which is only the number of bytes readable
                            // without blocking.
                            long totalFileSize = 0;
                            
                            for (int i = 0; i < (int)lPhysicalPath.size(); i++)
                            {   
                                if (lPhysicalPath.get(i) instanceof String)
                                {
                                    if (lPhysicalPath.get(i).toString().equals(""))
                                    {
                                        continue;
                                    }
                                }
                                    
                                // Stream sizes come from available() whether or not NTLM is on.
                                // Only the path case differs, between SMB and local lookup.
                                if (this.bNtlmUse)
                                {
                                    if (lPhysicalPath.get(i) instanceof InputStream )
                                        totalFileSize += (int)((InputStream)lPhysicalPath.get(i)).available();
                                    else
                                    { 
                                        // An SMB path that no longer exists adds nothing to the
                                        // total. The same applies to a local path in the branch
                                        // below.
                                        if ( new SmbFile( lPhysicalPath.get(i).toString(), ntlmAuth).exists())
                                            totalFileSize += new SmbFile( lPhysicalPath.get(i).toString(), ntlmAuth).length();
                                    }
                                }
                                else
                                {
                                    if (lPhysicalPath.get(i) instanceof InputStream)
                                        totalFileSize += (int)((InputStream)lPhysicalPath.get(i)).available();
                                    else
                                    {
                                        if (new File(lPhysicalPath.get(i).toString()).exists())
                                            totalFileSize += new File(lPhysicalPath.get(i).toString()).length();
                                    }
                                }
                            }  
                            
                            // A custom response header carries the uncompressed byte total before
                            // the body starts.
                            this.response.addHeader("X-Raon-Cl", Long.toString(totalFileSize));
                            
                            ZipOutputStream zipOutputStream = null;
                            
                            // A non-empty password makes the zip4j stream encrypt with it. The
                            // parameters below select AES with a 256-bit key.
                            if ((this.sZipFilePassword != null) && (!this.sZipFilePassword.equals("")))
                                zipOutputStream = new ZipOutputStream(this.response.getOutputStream(), this.sZipFilePassword.toCharArray());
                            else
                                zipOutputStream = new ZipOutputStream(this.response.getOutputStream());
                            
                            ZipParameters parameters = null;        
                            
                            // Initiate Zip Parameters which define various properties such
                            // as compression method, etc.
                            parameters = new ZipParameters();
                            // One ZipParameters object is reused for every entry, and only the
                            // entry name changes between entries. Any setting added here therefore
                            // applies to all entries.
                            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                            // ULTRA asks for the strongest DEFLATE level. NO_COMPRESSION stores
                            // the bytes as they are, which trades a larger archive for less CPU.
                            if (this.bUseHighCompressionRatio)
                                parameters.setCompressionLevel(CompressionLevel.ULTRA);
                            else
                                parameters.setCompressionLevel(CompressionLevel.NO_COMPRESSION);
            
                            // Encryption is switched on in the parameters only when the same
                            // non-empty password that was given to the stream is present, so the
                            // two always agree.
                            if ((this.sZipFilePassword != null) && (!this.sZipFilePassword.equals("")))
                            {
                                // Enable encryption
                                parameters.setEncryptFiles(true); 
                                
                                // Set the encryption method to AES Zip Encryption
                                parameters.setEncryptionMethod(EncryptionMethod.AES);
            
                                // Set AES key strength
                                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                            }
                            
                            // lDownloadSize counts bytes across all entries, so progress grows
                            // cumulatively against totalFileSize. bCatchFlag records whether any
                            // entry failed.
                            long lDownloadSize = 0L;
                            int lPhysicalPathSize = lPhysicalPath.size();
                            
                            boolean bCatchFlag = false;
                            
                            for (int i = 0; i < (int)lPhysicalPathSize; i++)
                            {        
                                String fileName = "";
                                
                                // An empty string marks an allowed-missing source. It gets an
                                // empty entry so that the archive still lists the file.
                                if (lPhysicalPath.get(i) instanceof String)
                                {            
                                    if (lPhysicalPath.get(i).toString().equals(""))
                                    {
                                        // For example, plan.docx becomes the empty entry
                                        // 'plan.docx (Deleted)'. Its name is not converted from
                                        // backslashes.
                                        fileName = lFileOrgName.get(i).toString() +" (Deleted)";
                        
                                        parameters.setFileNameInZip(fileName);
                                        zipOutputStream.putNextEntry(parameters);
                                        zipOutputStream.closeEntry();
                                        continue;
                                    }
                                }
                                
                                fileName = lFileOrgName.get(i).toString();
                                
                                // Backslashes become '/', so docs\a.txt is stored under a folder
                                // docs inside the archive.
                                if (fileName.indexOf("\\") > -1)
                                {
                                    parameters.setFileNameInZip(fileName.replaceAll("\\\\", "/"));
                                    zipOutputStream.putNextEntry(parameters);
                                }
                                else
                                {
                                    parameters.setFileNameInZip(fileName);
                                    zipOutputStream.putNextEntry(parameters);
                                }
            
                                // NTLM branch: sources are either streams or SMB paths. The custom
                                // path never fetches URLs.
                                if (this.bNtlmUse)
                                {
                                    byte[] bBuffer = new byte[this.iBufferSize];
                                    BufferedInputStream fin = null;
                                    InputStream is = null;
                                    SmbFileInputStream fis = null;
                                    int read = 0;
                                    
                                    try
                                    {
                                        // At the start of every entry, the GUID's record is
                                        // removed, or its file deleted with 'D'. The chunk writes
                                        // below then create it again.
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                            return "";
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.removeAttribute(strGuid);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("D", strGuid, "");
                                                }
                                            }            
                                        }
                                    
                                        // A caller-supplied stream is read as it stands. An SMB
                                        // path is opened with ntlmAuth only if it still exists. If
                                        // it is gone, fin stays null, the read throws, and the
                                        // catch records the failure.
                                        if (lPhysicalPath.get(i) instanceof InputStream)
                                        {
                                            is = (InputStream)lPhysicalPath.get(i);
                                            fin = new BufferedInputStream(is);
                                        }
                                        else
                                        {
                                            if (new SmbFile(lPhysicalPath.get(i).toString(), ntlmAuth).exists())
                                            {
                                                String filePath = lPhysicalPath.get(i).toString();
                                                
                                                fis = new SmbFileInputStream(new SmbFile(filePath,ntlmAuth));
                                                fin = new BufferedInputStream(fis);
                                            }
                                        }
                                        
                                        // Each chunk of up to iBufferSize bytes goes straight into
                                        // the current entry. With totalFileSize 3000000 and an
                                        // 8192-byte buffer, the first record becomes
                                        // '3000000|8192' and the second '3000000|16384'.
                                        while((read = fin.read(bBuffer)) != -1)
                                        {
                                            zipOutputStream.write(bBuffer, 0, read);
                                            
                                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                            {
                                                // Bytes are counted only while tracking is on. With
                                                // tracking off, the counter stays 0, which has no
                                                // effect because it is only used in records.
                                                lDownloadSize += read;
                                                
                                                if (strGuid != null && !strGuid.equals(""))
                                                {
                                                    if (sDownloadStatusSave.equals("session"))
                                                    {
                                                        if (application == null)
                                                        {
                                                            HttpSession session = this.request.getSession(true);
                                                            
                                                            if (session == null)
                                                            {
                                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                                new Exception("error : Session is null");
                                                                continue;
                                                            }
                                                            else 
                                                            {
                                                                session.removeAttribute(strGuid);
                                                                // Each chunk overwrites the record with
                                                                // 'total|sent'. The total is the uncompressed sum
                                                                // and sent counts the bytes read, so the second
                                                                // number can reach the first.
                                                                session.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            application.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                        }
                                                    }
                                                    else if (sDownloadStatusSave.equals("file"))
                                                    {
                                                        downloadStatusInfoReadWrite("W", strGuid, totalFileSize + "|" + lDownloadSize);
                                                    }
                                                }            
                                            }
                                        }
                                    }                            
                                    catch(Exception ex)
                                    {
                                        // A read failure is not rethrown. The entry is closed with
                                        // whatever was written, 'C|total' is stored, and the loop
                                        // moves on to the next source.
                                        bCatchFlag = true;
                                        
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "C|" + totalFileSize);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "C|" + totalFileSize);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "C|" + totalFileSize);
                                                }
                                            }            
                                        }
                                    }
                                    finally
                                    {            
                                        // Close order is the original stream, then the SMB stream,
                                        // then the buffer. closeEntry always runs, so the next
                                        // putNextEntry starts a fresh entry.
                                        if (is != null)
                                        {
                                            is.close();
                                        }
                                        if (fis != null)
                                        {
                                            fis.close();
                                        }
                                        if (fin != null)
                                        {
                                            fin.close();
                                        }
                                        // Closing the entry completes it in the archive even after
                                        // a partial read, so the archive stays readable.
                                        zipOutputStream.closeEntry();
                                        
                                        // After a clean entry, the NTLM branch stores 'E|total',
                                        // which the next entry's start removes again. bCatchFlag
                                        // never resets, so once any entry has failed, no 'E|' is
                                        // written for the rest of the run.
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals("") && !bCatchFlag)
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "E|" + totalFileSize);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "E|" + totalFileSize);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "E|" + totalFileSize);
                                                }
                                            }            
                                        }
                                    }
                                }
                                else
                                {
                                    // Local branch, which follows the same sequence as the NTLM
                                    // branch but reads through FileInputStream.
                                    byte[] bBuffer = new byte[this.iBufferSize];
                                    BufferedInputStream fin = null;
                                    InputStream is = null;
                                    FileInputStream fis = null;
                                    int read = 0;
            
                                    try
                                    {
                                        // The record is removed at the start of every entry, the
                                        // same as in the NTLM branch.
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                            return "";
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.removeAttribute(strGuid);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("D", strGuid, "");
                                                }
                                            }            
                                        }
                                    
                                        // A stream source is wrapped without being copied, and it
                                        // is closed in the finally block after its entry.
                                        if (lPhysicalPath.get(i) instanceof InputStream)
                                        {
                                            is = (InputStream)lPhysicalPath.get(i);
                                            fin = new BufferedInputStream(is);
                                        }
                                        else
                                        {
                                            // A local path is opened only if it still exists.
                                            // Otherwise fin stays null and the read throws into
                                            // the catch, which stores 'C|'.
                                            if (new File(lPhysicalPath.get(i).toString()).exists())
                                            {
                                                String filePath = lPhysicalPath.get(i).toString();
                                                
                                                fis = new FileInputStream(filePath);
                                                fin = new BufferedInputStream(fis);
                                            }
                                        }
                                        
                                        // Chunks are copied into the open entry, and the progress
                                        // record after each one has the same 'total|sent' form as
                                        // in the NTLM branch.
                                        while((read = fin.read(bBuffer)) != -1)
                                        {
                                            zipOutputStream.write(bBuffer, 0, read);
                                            
                                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                            {
                                                lDownloadSize += read;
                                                
                                                if (strGuid != null && !strGuid.equals(""))
                                                {
                                                    if (sDownloadStatusSave.equals("session"))
                                                    {
                                                        if (application == null)
                                                        {
                                                            HttpSession session = this.request.getSession(true);
                                                            
                                                            if (session == null)
                                                            {
                                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                                new Exception("error : Session is null");
                                                                continue;
                                                            }
                                                            else 
                                                            {
                                                                session.removeAttribute(strGuid);
                                                                session.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            application.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                        }
                                                    }
                                                    else if (sDownloadStatusSave.equals("file"))
                                                    {
                                                        downloadStatusInfoReadWrite("W", strGuid, totalFileSize + "|" + lDownloadSize);
                                                    }
                                                }            
                                            }
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        // This entry's failure is recorded and the loop continues,
                                        // so the archive may contain a truncated entry.
                                        bCatchFlag = true;
                                        
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "C|" + totalFileSize);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "C|" + totalFileSize);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "C|" + totalFileSize);
                                                }
                                            }            
                                        }
                                    }
                                    finally
                                    {            
                                        // Closing the caller's stream here means a list element
                                        // cannot be read again after Run.
                                        if (is != null)
                                        {
                                            is.close();
                                        }
                                        if (fis != null)
                                        {
                                            fis.close();
                                        }
                                        if (fin != null)
                                        {
                                            fin.close();
                                        }
                                        // Unlike the NTLM branch, this finally block writes no
                                        // 'E|' for each entry. Only the record after the loop
                                        // does.
                                        zipOutputStream.closeEntry();
                                    }
                                }        
                            }
                            
                            // Finishes the archive after every entry has been written.
                            zipOutputStream.close();
                            
                            // 'E|total' is stored only if no entry failed. A run with a failed
                            // entry keeps the 'C|total' written by the catch.
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals("") && !bCatchFlag)
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "E|" + totalFileSize);
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "E|" + totalFileSize);
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "E|" + totalFileSize);
                                    }
                                }
                            }
                        
                            // Both completion hooks run after the archive has been sent. They
                            // receive the arrays from before duplicate renaming. A failure in
                            // either one still returns code 100 and stores 'F|'.
                            if (this.event != null)
                            {                
                                try
                                {
                                    // The first hook takes request, response and the three arrays
                                    // directly.
                                    this.event.OpenDownloadCompleteEventExec(request, response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
                                }
                                catch(Exception ex)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                                    
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");                        
                                    sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                                    return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                                }
                                
                                // The second hook receives the same data wrapped in a fresh entity
                                // and runs only if the first one did not throw.
                                try
                                {
                                    UploadEventEntity parameterEntity = new UploadEventEntity();
                                    parameterEntity.setRequest(this.request);
                                    parameterEntity.setResponse(this.response);
                                    parameterEntity.setDownloadFilePath(aryPhysicalPath);
                                    parameterEntity.setDownloadFileName(aryFileOrgName);
                                    parameterEntity.setDownloadCustomValue(aryCustomValue);
                                    
                                    this.event.OpenDownloadCompleteEventExExec(parameterEntity);
                                }
                                catch(Exception ex)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                                    
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");                        
                                    sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                                    return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                                }
                            }            
                        }
                        else
                        {
                            // The handler's custom error: 'F|' is stored, and the handler's code,
                            // plus its message when bServerErrorMessageFlag is set, form the
                            // result.
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals(""))
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                    }
                                }
                            }
                            
                            // The code comes from the handler as it was set, and the message is
                            // dropped unless bServerErrorMessageFlag is set.
                            sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");                        
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Custom Error : " + sResultValue, this.event);
                                
                            sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);
                            return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                        }
                    }
                    else
                    {
                        // Reached only when the list was empty, which also needs zero names.
                        // Nothing is streamed and the result is code 010.
                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                        {
                            if (strGuid != null && !strGuid.equals(""))
                            {
                                if (sDownloadStatusSave.equals("session"))
                                {
                                    if (application == null)
                                    {
                                        HttpSession session = this.request.getSession(true);
                                        
                                        if (session == null)
                                        {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                            new Exception("error : Session is null");
                                        }
                                        else 
                                        {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else
                                    {
                                        application.setAttribute(strGuid, "F|");
                                    }
                                }
                                else if (sDownloadStatusSave.equals("file"))
                                {
                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                }
                            }
                        }
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not found file on server" , this.event);                                        
                        return this.getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                    }
                }
            }
            else
            {
                // lDownloadList is null. This gives code 009, the same code as a count mismatch.
                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                {
                    if (strGuid != null && !strGuid.equals(""))
                    {
                        if (sDownloadStatusSave.equals("session"))
                        {
                            if (application == null)
                            {
                                HttpSession session = this.request.getSession(true);
                                
                                if (session == null)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                    new Exception("error : Session is null");
                                }
                                else 
                                {
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "F|");
                                }
                            }
                            else
                            {
                                application.setAttribute(strGuid, "F|");
                            }
                        }
                        else if (sDownloadStatusSave.equals("file"))
                        {
                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                        }
                    }
                }
                
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Invalid parameter --- Files Virtual Path : null" , this.event);                                        
                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|009|" + (this.bServerErrorMessageFlag ? "Invalid parameter" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
            }
            // Custom Download [end]
        }
        else
        {    
            // Normal Download [start]
            
            String[] testVirtualPath = this.GetRequestValue("fileVirtualPath");
            
            // Normal path: the request must carry at least one fileVirtualPath value, otherwise
            // the result is code 009.
            if((testVirtualPath != null) && (testVirtualPath.length > 0))
            {
                // Here 'R|' is written before any source is resolved, unlike the custom path,
                // which writes it only after validation.
                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                {
                    if (strGuid != null && !strGuid.equals(""))
                    {
                        if (sDownloadStatusSave.equals("session"))
                        {
                            if (application == null)
                            {
                                HttpSession session = this.request.getSession(true);
                                
                                if (session == null)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                    new Exception("error : Session is null");
                                }
                                else 
                                {
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "R|");
                                }
                            }
                            else
                            {
                                application.setAttribute(strGuid, "R|");
                            }
                        }
                        else if (sDownloadStatusSave.equals("file"))
                        {
                            downloadStatusInfoReadWrite("W", strGuid, "R|");
                        }
                    }
                }
                
                // Virtual Path, Original Name 목록 추출
                String[] aFileVirtualPath = this.GetRequestValue("fileVirtualPath");
                // Names are indexed by the virtual path positions, so fileOrgName needs at least
                // as many values as fileVirtualPath.
                String[] aFileOrgName = this.GetRequestValue("fileOrgName");
                
                // Mode 값 확인 --------------------------------------
                String sMode = (String)this.parameter.get("mode");
                
                // normal 모드이면 경로와 파일명 URL 디코딩
                if (sMode.equals("normal"))
                {
                    // In normal mode, both arrays are decoded at each index. For example,
                    // docs%2Fa%20b.pdf becomes docs/a b.pdf before any lookup.
                    for (int idx = 0 ; idx < aFileVirtualPath.length; idx++)
                    {
                        aFileVirtualPath[idx] = URLDecoder.decode(aFileVirtualPath[idx],"UTF-8");
                        aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx],"UTF-8");
                    }
                }
                
                // 이벤트 시작 - 파라매터 수정        
                String[] aryCustomValue = this.GetRequestValue("customValue");
                
                // These four values are filled only by the path-change hook. Without an event
                // handler they stay null, and resolution runs on the request paths.
                Dext5CustomError objCustomError = null;
                HashMap hmAddHttpHeader = null;
                InputStream[] arrDownloadFileStream = null;
                String[] arrDownloadFileSize = null;
                
                if (this.event != null)
                {
                    try
                    {
                        UploadEventEntity parameterEntity = new UploadEventEntity();
                        parameterEntity.setRequest(this.request);
                        parameterEntity.setResponse(this.response);
                        parameterEntity.setDownloadFilePath(aFileVirtualPath);
                        parameterEntity.setDownloadFileName(aFileOrgName);
                        parameterEntity.setDownloadCustomValue(aryCustomValue);
                        
                        // The path-change hook may replace paths and supply a custom error, extra
                        // HTTP headers for remote fetches, replacement streams and their sizes.
                        // Names are not read back from this hook.
                        this.event.OpenDownloadPathChangeEventExExec(parameterEntity);
                        
                        aFileVirtualPath = parameterEntity.getDownloadFilePath();
                    
                        objCustomError = parameterEntity.getCustomError();
                        hmAddHttpHeader = parameterEntity.getAddHttpHeader();
                        // A non-null stream array replaces path resolution entirely. It is indexed
                        // by virtual path position, so it needs at least as many elements.
                        arrDownloadFileStream = parameterEntity.getDownloadFileStream();
                        arrDownloadFileSize = parameterEntity.getDownloadFileSize();
                    }
                    catch(Exception ex)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                        
                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                        {
                            if (strGuid != null && !strGuid.equals(""))
                            {
                                if (sDownloadStatusSave.equals("session"))
                                {
                                    if (application == null)
                                    {
                                        HttpSession session = this.request.getSession(true);
                                        
                                        if (session == null)
                                        {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                            new Exception("error : Session is null");
                                        }
                                        else 
                                        {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else
                                    {
                                        application.setAttribute(strGuid, "F|");
                                    }
                                }
                                else if (sDownloadStatusSave.equals("file"))
                                {
                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                }
                            }
                        }
                        
                        sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadPathChangeEvent Exception : " + ex.getMessage() : "");                        
                        sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                        // Code 100 for the path-change hook. Progress was already 'R|' and is now
                        // overwritten with 'F|'.
                        return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                    }
                }
                
                // The hook's custom error ends the request before any path is resolved.
                if (objCustomError != null)
                {
                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                    {
                        if (strGuid != null && !strGuid.equals(""))
                        {
                            if (sDownloadStatusSave.equals("session"))
                            {
                                if (application == null)
                                {
                                    HttpSession session = this.request.getSession(true);
                                    
                                    if (session == null)
                                    {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                        new Exception("error : Session is null");
                                    }
                                    else 
                                    {
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "F|");
                                    }
                                }
                                else
                                {
                                    application.setAttribute(strGuid, "F|");
                                }
                            }
                            else if (sDownloadStatusSave.equals("file"))
                            {
                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                            }
                        }
                    }
                    
                    sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");                        
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Custom Error : " + sResultValue, this.event);
                        
                    sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);
                    return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                }
                
                // 파일 경로리스트들과 보유한 파일원본 명 배열을 비교해서 파라매터의 유효성 검사
                
                List lPhysicalPath = new ArrayList();
                List lFileOrgName = new ArrayList();
                String sFilePath = "";
                
                // strDomain is the scheme, '://', the server name and ':port', where the port is
                // omitted when it is the default for the scheme (80 for http, 443 for https). For
                // example, https on 8443 keeps ':8443'.
                String sScheme = this.request.getScheme();
                String sServerName = this.request.getServerName();
                String sServerPort = Integer.toString(this.request.getServerPort());
                
                String strDomain = sScheme + "://" + sServerName;
                
                if (!(((sScheme.equals("http")) && (!sServerPort.equals("")) && (sServerPort.equals("80"))) || ((sScheme.equals("https")) && (!sServerPort.equals("")) && (sServerPort.equals("443")))))
                {
                    strDomain += ":" + sServerPort;
                }
                
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)strDomain : " + strDomain, this.event);            
                
                // A non-empty directDownload parameter skips every SMB, local and servlet-context
                // lookup as well as the path checks. Each path then goes to the external URL check
                // along with this value.
                String strDirectDownload = (String)this.parameter.get("directDownload");
                
                for (int idx = 0, iSize = aFileVirtualPath.length; idx < iSize; idx++)
                {
                   strCheckFilePath = "";
                    
                    // 파일 경로 존재여부 검사
                    // 경로가 문자인 경우 절대/상대/가상 ....
                    
                    if (arrDownloadFileStream != null)
                    {
                        // Stream mode: the hook's stream at this index is the source, and the
                        // virtual path is ignored.
                        lPhysicalPath.add(arrDownloadFileStream[idx]);
                        lFileOrgName.add(aFileOrgName[idx]);
                    }
                    else
                    {
                        sFilePath = aFileVirtualPath[idx];
                    
                        // A null or empty path cannot be resolved. It goes to the else branch
                        // further down, which either rejects it or keeps a placeholder.
                        if ((sFilePath != null) && (!sFilePath.equals("")))
                        {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)sFilePath : " + sFilePath, this.event);
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-physicalpath)Check start", this.event);
                            
                            // Resolution tries these in order until one exists: SMB at root plus
                            // path, local at root plus path, SMB at path, local at path, the
                            // servlet-context mapping, and finally a remote URL. Each condition
                            // lists reasons to skip an attempt, so entering the if means that
                            // attempt did not match.
                            if (((strDirectDownload != null) && (!strDirectDownload.equals(""))) || (!this.bNtlmUse) || (this.sDownloadRootPath == null) || (this.sDownloadRootPath.equals("")) || (sFilePath.startsWith("http")) ||
                                (!new SmbFile(this.sDownloadRootPath + sFilePath, ntlmAuth).exists()))
                            {
                                // The local root attempt is skipped when NTLM is on. The SMB root
                                // attempt is skipped when NTLM is off, so only one of the two
                                // applies.
                                if (((strDirectDownload != null) && (!strDirectDownload.equals(""))) || (this.bNtlmUse) || (this.sDownloadRootPath == null) || (this.sDownloadRootPath.equals("")) ||
                                    (!new File(this.sDownloadRootPath + sFilePath).exists()))                                    
                                {
                                    // Paths starting with http are never tried as SMB paths.
                                    if (((strDirectDownload != null) && (!strDirectDownload.equals(""))) || (!this.bNtlmUse) || sFilePath.startsWith("http") ||
                                         (!new SmbFile(sFilePath, ntlmAuth).exists()))
                                    {
                                        // The last direct attempt is the path itself on local
                                        // disk. When NTLM is on, this attempt is skipped.
                                        if (((strDirectDownload != null) && (!strDirectDownload.equals(""))) || (this.bNtlmUse) || (!new File(sFilePath).exists()))
                                        {                            
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-physicalpath)Not found file of physicalpath on server", this.event);
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)Check start", this.event);
                                    
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)sFilePath(After) : " + sFilePath, this.event);
                                            
                                            // Virtual Path Check Start
                                            String strFilePath = "";
                                            // The servlet-context mapping runs only without
                                            // directDownload.
                                            if (((strDirectDownload == null) || (strDirectDownload.equals(""))) && (sFilePath != null) && (!sFilePath.equals("")))
                                            {
                                                // replaceFirst treats its argument as a regex, but
                                                // these scheme texts contain no regex
                                                // metacharacters, so they are removed literally.
                                                // Then everything from the first '/' is kept, so
                                                // host/app/files/a.pdf becomes /app/files/a.pdf.
                                                strFilePath = sFilePath.replaceFirst("http://", "");
                                                strFilePath = strFilePath.replaceFirst("https://", "");
                                            
                                                if (strFilePath.indexOf("/") > -1)
                                                {
                                                    strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
                                                }
                                                
                                                String sMakeContextpath = "";
                                                
                                                // Both 'app/' and '/app' normalise to '/app', whose
                                                // first occurrence is removed, turning
                                                // /app/files/a.pdf into /files/a.pdf. A context of
                                                // '/' reduces to an empty string and removes
                                                // nothing. The value is used as a regex.
                                                if (!this.sContextPath.equals(""))
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)sFilePath(Context Path-Y-Pre) : " + strFilePath, this.event);
                                                    
                                                    if (this.sContextPath.indexOf("/") == 0)
                                                    {
                                                        sMakeContextpath = this.sContextPath;
                                                    }
                                                    else
                                                    {
                                                        sMakeContextpath = "/" + this.sContextPath;
                                                    }
                                                                
                                                    if (this.sContextPath.lastIndexOf("/") == (this.sContextPath.length() - 1))
                                                    {
                                                        sMakeContextpath = sMakeContextpath.substring(0, (sMakeContextpath.length() - 1));
                                                    }        
                                                    
                                                    strFilePath = strFilePath.replaceFirst(sMakeContextpath, "");
                                                    
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)sFilePath(Context Path-Y-After) : " + strFilePath, this.event);
                                                }
                                                else
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)sFilePath(After) : " + strFilePath, this.event);
                                                }
                                                
                                                // 경로정보 업데이트
                                                if ((this.sDownloadRootPath != null) && (!this.sDownloadRootPath.equals("")))
                                                {
                                                    // The root is put in front before mapping. With root
                                                    // /data, the path /files/a.pdf is mapped as
                                                    // /data/files/a.pdf inside the web application.
                                                    strFilePath = this.request.getSession().getServletContext().getRealPath(this.sDownloadRootPath + strFilePath);
                                                }
                                                else
                                                {
                                                    strFilePath = this.request.getSession().getServletContext().getRealPath(strFilePath);
                                                }
                                    
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)sFilePath(Final) : " + strFilePath, this.event);
                                    
                                                // 파일 존재 여부 검사
                                                if (new File(strFilePath).exists())
                                                {
                                                    // A mapped file that exists is accepted. sFilePath
                                                    // is updated as well, so the path checks after the
                                                    // resolution treat it as a local path.
                                                    lPhysicalPath.add(strFilePath);
                                                    lFileOrgName.add(aFileOrgName[idx]);
                                                    
                                                    sFilePath = strFilePath;
                                                    strCheckFilePath = strFilePath;
                                                }
                                            }
                                            
                                            // This log line is written whether or not the mapping
                                            // found a file. strCheckFilePath decides what happens
                                            // next.
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-virtualpath)Not found file of virtualpath on server", this.event);
                                            
                                            // An empty check path means none of the local, SMB or
                                            // servlet-context attempts matched, so only a remote
                                            // fetch can still supply the source.
                                            if ((strCheckFilePath == null) || (strCheckFilePath.equals("")))
                                            {                                        
                                                // 원격경로 체크
                                                if (this.bUseExternalDownload)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-outsidepath)Check start", this.event);
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-outsidepath)sFilePath(Before) : " + sFilePath, this.event);
                                                    
                                                    // A path without a scheme that contains a '/' is
                                                    // rebased on strDomain from its first '/'. For
                                                    // example, share/files/a.pdf becomes strDomain
                                                    // followed by /files/a.pdf, which drops the first
                                                    // segment.
                                                    if ((sFilePath.indexOf("http://") == -1) && (sFilePath.indexOf("https://") == -1) && (sFilePath.indexOf("/") != -1))
                                                    {                                                    
                                                        sFilePath = strDomain + sFilePath.substring(sFilePath.indexOf("/"));
                                                    }                                            
                                                    
                                                    // Protocol Check
                                                    
                                                    if ((sFilePath.indexOf("http://") > -1) || (sFilePath.indexOf("https://") > -1))                                            
                                                    {
                                                        // allowExternalDownloadUrlCheck returns an empty
                                                        // string when the URL is allowed. Otherwise it
                                                        // returns a ready result, which is returned
                                                        // unchanged after 'F|' is stored.
                                                        String strResult = this.allowExternalDownloadUrlCheck(this.arrAllowExternalDownloadUrl, sFilePath, strDomain, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true), this.bServerErrorMessageFlag, true, this.strResponseStringMode, strDirectDownload);
                                                        
                                                        if (!strResult.equals(""))
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr-outsidepath)Error : It is not a downloadable / openable url. - FilePath : " + sFilePath, this.event);
                                                            
                                                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                                            {
                                                                if (strGuid != null && !strGuid.equals(""))
                                                                {
                                                                    if (sDownloadStatusSave.equals("session"))
                                                                    {
                                                                        if (application == null)
                                                                        {
                                                                            HttpSession session = this.request.getSession(true);
                                                                            
                                                                            if (session == null)
                                                                            {
                                                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                                                new Exception("error : Session is null");
                                                                            }
                                                                            else 
                                                                            {
                                                                                session.removeAttribute(strGuid);
                                                                                session.setAttribute(strGuid, "F|");
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            application.setAttribute(strGuid, "F|");
                                                                        }
                                                                    }
                                                                    else if (sDownloadStatusSave.equals("file"))
                                                                    {
                                                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                                                    }
                                                                }
                                                            }
                                                            
                                                            return strResult;
                                                        }
                                                        
                                                        // CheckExternalWebFile receives the hook's extra
                                                        // headers and the cookie flag. An empty result is
                                                        // treated as not found, and any other value becomes
                                                        // the source to stream.
                                                        sFilePath = this.CheckExternalWebFile(sFilePath, hmAddHttpHeader, this.bExternalFileBasicCookieSetting);
                                                    }
                                                    else
                                                    {
                                                        // A path without a scheme and without a '/' cannot
                                                        // be fetched, so it counts as not found.
                                                        sFilePath = "";
                                                    }
                                                }
                                                else
                                                {
                                                    sFilePath = "";
                                                }                                                
                                                
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-outsidepath)sFilePath(After) : " + sFilePath, this.event);
                                                
                                                // Not found anywhere: the request is rejected with
                                                // code 010, unless bZipFailFileAllow turns the
                                                // source into a '(Deleted)' placeholder.
                                                if (sFilePath.equals(""))
                                                {
                                                    if (!this.bZipFailFileAllow)
                                                    {
                                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                                        {
                                                            if (strGuid != null && !strGuid.equals(""))
                                                            {
                                                                if (sDownloadStatusSave.equals("session"))
                                                                {
                                                                    if (application == null)
                                                                    {
                                                                        HttpSession session = this.request.getSession(true);
                                                                        
                                                                        if (session == null)
                                                                        {
                                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                                            new Exception("error : Session is null");
                                                                        }
                                                                        else 
                                                                        {
                                                                            session.removeAttribute(strGuid);
                                                                            session.setAttribute(strGuid, "F|");
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        application.setAttribute(strGuid, "F|");
                                                                    }
                                                                }
                                                                else if (sDownloadStatusSave.equals("file"))
                                                                {
                                                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                                                }
                                                            }
                                                        }
                                                        
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not found file on server - DownloadFilePath : " + strFilePath + ", DownloadOriginalFileName : " + aFileOrgName[idx], this.event);                                        
                                                        return this.getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));    
                                                    }
                                                    
                                                    lPhysicalPath.add("");
                                                    lFileOrgName.add(aFileOrgName[idx]);                                                    
                                                }
                                                else
                                                {
                                                    // A remote source is stored as its URL text. Both
                                                    // the size probe and the streaming step recognise it
                                                    // by its http prefix.
                                                    lPhysicalPath.add(sFilePath);
                                                    lFileOrgName.add(aFileOrgName[idx]);
                                                }
                                            }
                                        }
                                        else
                                        {    
                                            // The path exists as given on local disk and is used
                                            // unchanged.
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-physicalpath)sFilePath(After) : " + sFilePath, this.event);                            
                                            lPhysicalPath.add(sFilePath);
                                            lFileOrgName.add(aFileOrgName[idx]);                                    
                                            
                                            strCheckFilePath = sFilePath;
                                        }
                                    }
                                    else
                                    {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-physicalpath)sFilePath(After) : " + sFilePath, this.event);
                                        
                                        // The path exists as given on SMB and is used unchanged.
                                        lPhysicalPath.add(sFilePath);
                                        lFileOrgName.add(aFileOrgName[idx]);
                                        
                                        strCheckFilePath = sFilePath;
                                    }
                                }
                                else
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-physicalpath)sFilePath(After) : " + this.sDownloadRootPath + sFilePath, this.event);
                                    
                                    // Root plus path exists on local disk. The combined string is
                                    // both the source and the path that is checked.
                                    lPhysicalPath.add(this.sDownloadRootPath + sFilePath);
                                    lFileOrgName.add(aFileOrgName[idx]);
                                    
                                    strCheckFilePath = this.sDownloadRootPath + sFilePath;
                                }                                            
                            }
                            else
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr-physicalpath)sFilePath(After) : " + this.sDownloadRootPath + sFilePath, this.event);
                                
                                // Root plus path exists on SMB. The combined string is used for
                                // streaming and for the checks.
                                lPhysicalPath.add(this.sDownloadRootPath + sFilePath);
                                lFileOrgName.add(aFileOrgName[idx]);
                                
                                strCheckFilePath = this.sDownloadRootPath + sFilePath;
                            }
                        }
                        else
                        {
                            // An empty virtual path fails the request with code 010, unless
                            // placeholders are allowed.
                            if (!this.bZipFailFileAllow)
                            {
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not found file on server - DownloadFilePath : " + sFilePath + ", DownloadOriginalFileName : " + aFileOrgName[idx], this.event);                                        
                                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                            
                            lPhysicalPath.add("");
                            lFileOrgName.add(aFileOrgName[idx]);
                        }
                    }
                    
                    // Path checks run only without directDownload and only for sources that do not
                    // start with http. Remote URLs therefore skip the extension, black-word and
                    // directory checks here.
                    if (((strDirectDownload == null) || (strDirectDownload.equals(""))) && (!sFilePath.startsWith("http")))
                    {
                        if (!strCheckFilePath.equals(""))
                        {
                            // The check order is the same as in the custom path: forbidden %00 or
                            // %zz text, extension, black word in the bare name, then allowed
                            // directories.
                            if (checkFilePath(checkFilePathPattern, strCheckFilePath))
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, this.event);                                        
                                
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|031|" + (this.bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                            
                            // The extension is judged on the resolved path, which after the
                            // servlet-context mapping is the real file path.
                            if (CheckFileExtensionEx(this.sFileWhiteList, this.sFileBlackList, strCheckFilePath, checkFileExtensionPattern))
                            {
                                // 파일명으로 먼저 블랙리스트 검사
                                String strFileName = "";
                                
                                // Only the last component of the resolved path is matched against
                                // the black words.
                                if (this.bNtlmUse)
                                    strFileName = new SmbFile(strCheckFilePath, ntlmAuth).getName();
                                else 
                                    strFileName = new File(strCheckFilePath).getName();
                                
                                if (CheckBlackWord(this.sFileBlackWordList, strFileName))
                                {
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }                            
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)There does not allow the string included in the file name - FileName : " + strFileName, this.event);                                        
                                    return this.getResultMessage("[FAIL]" + Base.getResponseString("error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                                }
                                
                                // 허용 디렉토리 경로 검사
                                if (this.arrAllowDownloadDirectoryPath != null)
                                {
                                    // The result of the directory check is returned unchanged when
                                    // it is non-empty, just as in the custom path.
                                    String strResult = this.allowDirectoryPathCheck(this.arrAllowDownloadDirectoryPath, strCheckFilePath, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true), this.bServerErrorMessageFlag, "D", true, this.strResponseStringMode);
                                    
                                    if (!strResult.equals(""))
                                    {
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, this.event);  
                                        
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "F|");
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                                }
                                            }
                                        }
                                        
                                        return strResult;
                                    }            
                                }
                                
                            }
                            else
                            {
                                // Extension refused for a resolved path: 'F|' is stored and code
                                // 012 is returned.
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not allowed file extension - CheckFilePath : " + strCheckFilePath, this.event);
                                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                        }
                        else
                        {
                            // FileOriginalName
                            if (CheckFileExtensionEx(this.sFileWhiteList, this.sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern))
                            {
                                // 파일명으로 먼저 블랙리스트 검사
                                if (CheckBlackWord(this.sFileBlackWordList, aFileOrgName[idx]))
                                {
                                    // For streams and placeholders, the display name carries the
                                    // black-word check, and a match returns code 018.
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }            
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], this.event);                                        
                                    return this.getResultMessage("[FAIL]" + Base.getResponseString("error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                                }
                            }
                            else
                            {
                                // Display-name extension refused: the result is code 012, even for
                                // a placeholder.
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], this.event);
                                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                        }
                    }
                }
                
                // Every rejection above has already returned, so from here on all entries have
                // passed validation.
                if ((sResultValue == null) || (sResultValue.equals("")))
                {
                    // 압축파일 생성
                    if (lPhysicalPath.size() > 0)
                    {
                        // The before-initialize hook runs here only when a handler exists. Without
                        // one, the password and names stay as they are.
                        if (this.event != null)
                        {
                            int iPhysicalPathSize = 0;
                            String[] aryPhysicalPath = null;
                            
                            // Stream sources are passed to the event with empty paths
                            if (arrDownloadFileStream != null)
                            {
                                // With hook streams, the handler sees an empty string for every
                                // path, and the array length follows the stream array rather than
                                // the list.
                                iPhysicalPathSize = arrDownloadFileStream.length;
                                aryPhysicalPath = new String[iPhysicalPathSize];
                                
                                for (int i = 0; i < iPhysicalPathSize; i++)
                                {
                                    aryPhysicalPath[i] = "";
                                }
                            }
                            else
                            {
                                // Without hook streams, each path, URL or placeholder is passed as
                                // text.
                                iPhysicalPathSize = lPhysicalPath.size();
                                aryPhysicalPath = new String[iPhysicalPathSize];
                                
                                for (int i = 0; i < iPhysicalPathSize; i++)
                                {
                                    aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
                                }
                            }
                            
                            int iFileOrgNameSize = lFileOrgName.size();
                            String[] aryFileOrgName = new String[iFileOrgNameSize];
                            
                            for (int i = 0; i < iFileOrgNameSize; i++)
                            {
                                aryFileOrgName[i] = lFileOrgName.get(i).toString();
                            }
                            
                            try
                            {
                                UploadEventEntity parameterEntity = new UploadEventEntity();
                                parameterEntity.setRequest(this.request);
                                parameterEntity.setResponse(this.response);
                                parameterEntity.setDownloadFilePath(aryPhysicalPath);
                                parameterEntity.setDownloadFileName(aryFileOrgName);
                                parameterEntity.setDownloadCustomValue(aryCustomValue);
                                
                                this.event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);
                                
                                // Paths are copied back only when no hook streams are used. With
                                // streams, any path edits by the handler are ignored.
                                if (arrDownloadFileStream == null)
                                {
                                    aryPhysicalPath = parameterEntity.getDownloadFilePath();
                                    
                                    for (int i = 0; i < aryPhysicalPath.length; i++)
                                    {
                                        lPhysicalPath.set(i, aryPhysicalPath[i]);
                                    }
                                }
                                
                                // Names are copied back in every mode, by position, up to the
                                // length of the returned array.
                                aryFileOrgName = parameterEntity.getDownloadFileName();
                                
                                for (int i = 0; i < aryFileOrgName.length; i++)
                                {
                                    lFileOrgName.set(i, aryFileOrgName[i]);
                                }
                                
                                // A custom error set here aborts the run before any header or
                                // archive byte is written.
                                objCustomError = parameterEntity.getCustomError();
                                
                                String eventZipFilePassword = parameterEntity.getZipFilePassword();
                                
                                if ((eventZipFilePassword != null) && (!eventZipFilePassword.equals("")))
                                {
                                    this.sZipFilePassword = eventZipFilePassword;
                                }
                            }
                            catch(Exception ex)
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                                
                                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                {
                                    if (strGuid != null && !strGuid.equals(""))
                                    {
                                        if (sDownloadStatusSave.equals("session"))
                                        {
                                            if (application == null)
                                            {
                                                HttpSession session = this.request.getSession(true);
                                                
                                                if (session == null)
                                                {
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                    new Exception("error : Session is null");
                                                }
                                                else 
                                                {
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else
                                            {
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else if (sDownloadStatusSave.equals("file"))
                                        {
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                                        }
                                    }
                                }
                                
                                sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadBeforeInitializeEvent Exception : " + ex.getMessage() : "");                        
                                sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                                // Code 100 for the before-initialize hook, with the exception
                                // message only when bServerErrorMessageFlag is set.
                                return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                            }
                        }
                        
                        // Renaming works exactly as in the custom path: entries are visited last
                        // to first, and the lowest index of each group of equal names keeps its
                        // name.
                        if (objCustomError == null)
                        {
                            int lFileOrgNameLen = lFileOrgName.size();
                            
                            String strFileNameRuleEx = (String)this.parameter.get("fileNameRuleEx");
                            
                            for (int j = lFileOrgNameLen - 1; j >= 0; j--) 
                            {
                                String strFileOriginalName = getBackslashReplace((String)lFileOrgName.get(j));
                                
                                lFileOrgName.set(j, strFileOriginalName);
                                
                                String strFileFolderPath = "";
                                
                                if (strFileOriginalName.indexOf("\\") > -1)
                                {
                                    // The folder prefix is kept unchanged in front of the new
                                    // name, so renaming never moves an entry between folders.
                                    strFileFolderPath = strFileOriginalName.substring(0, strFileOriginalName.lastIndexOf(92) + 1);
                                    strFileOriginalName = strFileOriginalName.substring(strFileOriginalName.lastIndexOf(92) + 1);
                                }
                                
                                String sTempSubFix = "";
                                boolean bSameFileNameFlag = false;
                                
                                // Entries are compared on the full folder plus name, so a.txt and
                                // docs\a.txt do not clash.
                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                {
                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                    {
                                        continue;
                                    }
                                    
                                    bSameFileNameFlag = true;
                                    break;
                                }
                                
                                if (bSameFileNameFlag)
                                {
                                    if ((strFileNameRuleEx == null) || (strFileNameRuleEx.equals("")))
                                    {
                                        // No rule: the key prefix is added once without a recheck.
                                        sTempSubFix = GenerateUniqueKey();
                                        
                                        lFileOrgName.set(j, strFileFolderPath + sTempSubFix + "_" + strFileOriginalName);
                                    }
                                    else
                                    {
                                        int iIndex = strFileOriginalName.lastIndexOf(".");
                                        String sBaseFilename = "";
                                        String sExtension = "";
                                        
                                        if (iIndex == -1)
                                        {
                                            sBaseFilename = strFileOriginalName;
                                            sExtension = "";
                                        }
                                        else
                                        {
                                            sBaseFilename = strFileOriginalName.substring(0, iIndex);
                                            sExtension = strFileOriginalName.substring(iIndex, strFileOriginalName.length());
                                        }
                                        
                                        // ' (n)' numbering. For example, two entries b.pdf end up
                                        // as b.pdf and b (1).pdf.
                                        if (strFileNameRuleEx.equals("i"))
                                        {
                                            int iTempSubFix = 0;
                                            
                                            do
                                            {
                                                iTempSubFix++;
                                                
                                                sTempSubFix = " (" + iTempSubFix + ")";
                                                strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
                                                
                                                bSameFileNameFlag = false;
                                                
                                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                                {
                                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                                    {
                                                        continue;
                                                    }
                                                    
                                                    bSameFileNameFlag = true;
                                                    break;
                                                }
                                            }
                                            while (bSameFileNameFlag);
                                            
                                            lFileOrgName.set(j, strFileFolderPath + strFileOriginalName);
                                        }
                                        else if (strFileNameRuleEx.indexOf("i") > -1)
                                        {
                                            int iTempSubFix = 0;
                                            
                                            do
                                            {
                                                iTempSubFix++;
                                                
                                                // Every i in the rule becomes the counter, so the
                                                // rule '-i' produces b-1.pdf, then b-2.pdf.
                                                sTempSubFix = strFileNameRuleEx.replace("i", Integer.toString(iTempSubFix));
                                                strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
                                                
                                                bSameFileNameFlag = false;
                                                
                                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                                {
                                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                                    {
                                                        continue;
                                                    }
                                                    
                                                    bSameFileNameFlag = true;
                                                    break;
                                                }
                                            }
                                            while (bSameFileNameFlag);
                                            
                                            lFileOrgName.set(j, strFileFolderPath + strFileOriginalName);
                                        }
                                        else
                                        {
                                            do
                                            {
                                                // The literal rule is appended again on each clash
                                                // until the name is unique.
                                                sTempSubFix += strFileNameRuleEx;
                                                strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
                                                
                                                bSameFileNameFlag = false;
                                                
                                                for (int k = lFileOrgNameLen - 1; k >= 0; k--) 
                                                {
                                                    if ((j == k) || (!(strFileFolderPath + strFileOriginalName).equals((String)lFileOrgName.get(k))))
                                                    {
                                                        continue;
                                                    }
                                                    
                                                    bSameFileNameFlag = true;
                                                    break;
                                                }
                                            }
                                            while (bSameFileNameFlag);
                                            
                                            lFileOrgName.set(j, strFileFolderPath + strFileOriginalName);
                                        }
                                    }
                                }
                            }
                            
                            this.response.setContentType("charset=UTF-8");
                            
                            String strZipFileName = "";
                            // The request's downloadZipFileName overrides the configured name when
                            // it is non-empty.
                            String pZipFileName = (String)this.parameter.get("downloadZipFileName");
                            
                            if ((pZipFileName != null) && (!pZipFileName.equals("")))
                            {
                                strZipFileName = pZipFileName;
                            }
                            else
                            {
                                strZipFileName = this.sZipFileName;
                            }
                            
                            String sUserAgent = this.request.getHeader("User-Agent");
                            
                            if (sUserAgent != null)
                            {
                                sUserAgent = sUserAgent.toLowerCase();
                            }
                            
                            String headerFileName = this.GetHeaderFileName(strZipFileName, this.sDownloadFileNameEncodingToEtcBrowser);
                            
                            // The same user-agent choice between filename* and the quoted filename
                            // as in the custom path.
                            if ((sUserAgent != null) && ((sUserAgent.indexOf("chrome") < 0) || ((sUserAgent.indexOf("mac os") >= 0) && (sUserAgent.indexOf("safari") >= 0)) || (sUserAgent.indexOf("samsungbrowser") >= 0) || (sUserAgent.indexOf("daum") >= 0)))
                            {
                                this.response.addHeader("Content-Disposition", "attachment; filename*=utf-8''" + headerFileName + ";");
                            }
                            else
                            {
                                this.response.addHeader("Content-Disposition", "attachment; filename=\"" + headerFileName + "\";");
                            }
                            
                            String sMimiType = "application/zip";
                            
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)mimiType : " + sMimiType, this.event);
                            
                            this.response.setContentType(sMimiType);
                            
                            // The byte total covers hook streams, remote URLs, SMB and local
                            // files, and skips placeholders.
                            long totalFileSize = 0;
                            
                            for (int i = 0; i < (int)lPhysicalPath.size(); i++)
                            {
                                if (lPhysicalPath.get(i) instanceof String)
                                {
                                    if (lPhysicalPath.get(i).toString().equals(""))
                                    {
                                        continue;
                                    }
                                }
                                
                                if (lPhysicalPath.get(i) instanceof InputStream)
                                {
                                    // A size from the path-change hook is preferred over
                                    // available() when one is given and non-empty, so '1048576'
                                    // adds 1048576. Long.parseLong throws on non-numeric text, and
                                    // that exception leaves Run.
                                    if ((arrDownloadFileSize != null) && (!arrDownloadFileSize[i].equals("")))
                                        totalFileSize += Long.parseLong(arrDownloadFileSize[i]);
                                    else
                                        totalFileSize += (int)((InputStream)lPhysicalPath.get(i)).available();
                                }
                                else
                                {
                                    String filePath = lPhysicalPath.get(i).toString();
                                    
                                    // Each remote source is requested once here for its
                                    // Content-Length, which is added only on status 200, and
                                    // requested again when it is streamed.
                                    if (filePath.toLowerCase().startsWith("http"))
                                    {
                                        URL url = new URL(getUrlEncoding(filePath));
                                        
                                        if (url.getProtocol().equals("https"))
                                        {
                                            ignoreSsl();
                                        }
                                        
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)filePath : " + filePath, this.event);
                                        
                                        HttpURLConnection con = (HttpURLConnection)url.openConnection();
                                        
                                        // Cookies are added only when
                                        // bExternalFileBasicCookieSetting is set. The hook's
                                        // headers are then added on top.
                                        if (this.bExternalFileBasicCookieSetting)
                                        {
                                            String strCookieValue = getCookieValue(this.request);
                                            con.addRequestProperty("Cookie", strCookieValue);
                                        }
                                        
                                        if (hmAddHttpHeader != null)
                                        {
                                            Iterator key = hmAddHttpHeader.keySet().iterator();
                                            
                                            while (key.hasNext())
                                            {
                                                String strAddHttpHeaderKey = (String)key.next();
                                                String strAddHttpHeaderValue = (String)hmAddHttpHeader.get(strAddHttpHeaderKey);
                                                con.addRequestProperty(strAddHttpHeaderKey, strAddHttpHeaderValue);
                                            }
                                        }
                                        
                                        // Any status other than 200 adds nothing to the total. The
                                        // source stays in the list and is still streamed later.
                                        if (con.getResponseCode() == 200)
                                        {
                                            totalFileSize += (long)con.getContentLength();
                                        }
                                        
                                        con.disconnect();
                                    }
                                    else if (this.bNtlmUse)
                                    {
                                        // SMB and local lengths are added here without an
                                        // existence check.
                                        totalFileSize += new SmbFile(filePath, ntlmAuth).length();
                                    }
                                    else
                                    {
                                        totalFileSize += new File(filePath).length();
                                    }
                                }
                            }
                            
                            // The same custom byte-total header as in the custom path, set before
                            // the zip stream is opened.
                            this.response.addHeader("X-Raon-Cl", Long.toString(totalFileSize));
                            
                            ZipOutputStream zipOutputStream = null;
                            
                            // The password may have been replaced by the before-initialize hook,
                            // so this test sees the final value.
                            if ((this.sZipFilePassword != null) && (!this.sZipFilePassword.equals("")))
                                zipOutputStream = new ZipOutputStream(this.response.getOutputStream(), this.sZipFilePassword.toCharArray());
                            else
                                zipOutputStream = new ZipOutputStream(this.response.getOutputStream());
                            
                            ZipParameters parameters = null;
                            
                            // Initiate Zip Parameters which define various properties such
                            // as compression method, etc.
                            parameters = new ZipParameters();
                            // DEFLATE is always the method, and only the level depends on
                            // bUseHighCompressionRatio.
                            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                            if (this.bUseHighCompressionRatio)
                                parameters.setCompressionLevel(CompressionLevel.ULTRA);
                            else
                                parameters.setCompressionLevel(CompressionLevel.NO_COMPRESSION);
                            
                            // AES-256 entry encryption is enabled only together with the password
                            // given to the stream.
                            if ((this.sZipFilePassword != null) && (!this.sZipFilePassword.equals("")))
                            {
                                // Enable encryption
                                parameters.setEncryptFiles(true);
                                
                                // Set the encryption method to AES Zip Encryption
                                parameters.setEncryptionMethod(EncryptionMethod.AES);
                                
                                // Set AES key strength
                                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                            }
                            
                            // The byte count spans all entries and is reported against
                            // totalFileSize.
                            long lDownloadSize = 0L;
                            int lPhysicalPathSize = lPhysicalPath.size();
                            
                            boolean bCatchFlag = false;
                            
                            for (int i = 0; i < (int)lPhysicalPathSize; i++)
                            {
                                String fileName = "";
                                
                                // A placeholder becomes an empty '(Deleted)' entry, and the loop
                                // moves on without opening anything.
                                if (lPhysicalPath.get(i) instanceof String)
                                {
                                    if (lPhysicalPath.get(i).toString().equals(""))
                                    {
                                        fileName = lFileOrgName.get(i).toString() + " (Deleted)";
                                        
                                        parameters.setFileNameInZip(fileName);
                                        zipOutputStream.putNextEntry(parameters);
                                        zipOutputStream.closeEntry();
                                        continue;
                                    }
                                }
                                
                                fileName = lFileOrgName.get(i).toString();
                                
                                // Backslash folders in a name become '/' folders inside the
                                // archive.
                                if (fileName.indexOf("\\") > -1)
                                {
                                    parameters.setFileNameInZip(fileName.replaceAll("\\\\", "/"));
                                    zipOutputStream.putNextEntry(parameters);
                                }
                                else
                                {
                                    parameters.setFileNameInZip(fileName);
                                    zipOutputStream.putNextEntry(parameters);
                                }
                                
                                // With NTLM on, a source can be a hook stream, an http URL or an
                                // SMB path.
                                if (this.bNtlmUse)
                                {
                                    byte[] bBuffer = new byte[this.iBufferSize];
                                    BufferedInputStream fin = null;
                                    HttpURLConnection con = null;
                                    SmbFileInputStream fis = null;
                                    int read = 0;
                                    
                                    try
                                    {
                                        // The GUID's record is cleared at the start of each entry,
                                        // and the chunk writes below recreate it.
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                            return "";
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.removeAttribute(strGuid);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("D", strGuid, "");
                                                }
                                            }
                                        }
                                        
                                        if (lPhysicalPath.get(i) instanceof InputStream)
                                        {
                                            // A hook stream is wrapped and is closed through fin
                                            // in the finally block.
                                            fin = new BufferedInputStream((InputStream)lPhysicalPath.get(i));
                                        }
                                        else
                                        {
                                            String filePath = lPhysicalPath.get(i).toString();
                                            
                                            // The http check ignores case, so an 'HTTPS' prefix
                                            // also counts as remote.
                                            if (filePath.toLowerCase().startsWith("http"))
                                            {
                                                String sUrl = filePath;
                                                URL url = new URL(getUrlEncoding(sUrl));
                                                
                                                if (url.getProtocol().equals("https"))
                                                {
                                                    ignoreSsl();
                                                }
                                                
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)sUrl : " + sUrl, this.event);
                                                
                                                con = (HttpURLConnection)url.openConnection();
                                                
                                                if (this.bExternalFileBasicCookieSetting)
                                                {
                                                    String strCookieValue = getCookieValue(this.request);
                                                    // The request's cookies are forwarded to the remote
                                                    // server when the flag allows it.
                                                    con.addRequestProperty("Cookie", strCookieValue);
                                                }
                                                
                                                if (hmAddHttpHeader != null)
                                                {
                                                    Iterator key = hmAddHttpHeader.keySet().iterator();
                                                    
                                                    while (key.hasNext())
                                                    {
                                                        String strAddHttpHeaderKey = (String)key.next();
                                                        String strAddHttpHeaderValue = (String)hmAddHttpHeader.get(strAddHttpHeaderKey);
                                                        // The hook's extra headers are added to every remote
                                                        // request.
                                                        con.addRequestProperty(strAddHttpHeaderKey, strAddHttpHeaderValue);
                                                    }
                                                }
                                                
                                                // These are JVM-wide system properties, so setting
                                                // them affects every HttpURLConnection user in the
                                                // process. Both values are 30 seconds, given in
                                                // milliseconds.
                                                System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
                                                System.setProperty("sun.net.client.defaultReadTimeout", "30000");
                                                
                                                // getInputStream sends the request. A failure or
                                                // error status throws into the catch and leaves an
                                                // empty or partial entry.
                                                fin = new BufferedInputStream(con.getInputStream());
                                            }
                                            else
                                            {
                                                // An SMB path is opened through ntlmAuth with no
                                                // existence check here.
                                                fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                                                fin = new BufferedInputStream(fis);
                                            }
                                        }
                                        
                                        // Chunks are written and progress is updated in the same
                                        // way as in the custom path.
                                        while((read = fin.read(bBuffer)) != -1)
                                        {
                                            zipOutputStream.write(bBuffer, 0, read);
                                            
                                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                            {
                                                lDownloadSize += read;
                                                
                                                if (strGuid != null && !strGuid.equals(""))
                                                {
                                                    if (sDownloadStatusSave.equals("session"))
                                                    {
                                                        if (application == null)
                                                        {
                                                            HttpSession session = this.request.getSession(true);
                                                            
                                                            if (session == null)
                                                            {
                                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                                new Exception("error : Session is null");
                                                                continue;
                                                            }
                                                            else 
                                                            {
                                                                session.removeAttribute(strGuid);
                                                                session.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            application.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                        }
                                                    }
                                                    else if (sDownloadStatusSave.equals("file"))
                                                    {
                                                        downloadStatusInfoReadWrite("W", strGuid, totalFileSize + "|" + lDownloadSize);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        // This entry's failure is recorded as 'C|total' and the
                                        // loop continues with the next source.
                                        bCatchFlag = true;
                                        
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "C|" + totalFileSize);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "C|" + totalFileSize);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "C|" + totalFileSize);
                                                }
                                            }
                                        }
                                    }
                                    finally
                                    {
                                        // The connection is disconnected and the streams are
                                        // closed before closeEntry, whichever kind of source
                                        // opened them.
                                        if (con != null)
                                        {
                                            con.disconnect();
                                        }
                                        if (fis != null)
                                        {
                                            fis.close();
                                        }
                                        if (fin != null)
                                        {
                                            fin.close();
                                        }
                                        zipOutputStream.closeEntry();
                                        
                                        // Per-entry 'E|' is written only in the NTLM branch and
                                        // only while no entry has failed.
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals("") && !bCatchFlag)
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "E|" + totalFileSize);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "E|" + totalFileSize);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "E|" + totalFileSize);
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Local branch: a source can be a hook stream, an http URL or
                                    // a local path.
                                    byte[] bBuffer = new byte[this.iBufferSize];
                                    BufferedInputStream fin = null;
                                    HttpURLConnection con = null;
                                    FileInputStream fis = null;
                                    int read = 0;
                                    
                                    try
                                    {
                                        // The same per-entry record clearing as in the NTLM
                                        // branch.
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                            return "";
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.removeAttribute(strGuid);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("D", strGuid, "");
                                                }
                                            }
                                        }
                                        
                                        if (lPhysicalPath.get(i) instanceof InputStream)
                                        {
                                            fin = new BufferedInputStream((InputStream)lPhysicalPath.get(i));
                                        }
                                        else
                                        {
                                            String filePath = lPhysicalPath.get(i).toString();
                                            
                                            // Remote sources are fetched here in the same way as
                                            // in the NTLM branch.
                                            if (filePath.toLowerCase().startsWith("http"))
                                            {
                                                String sUrl = filePath;
                                                URL url = new URL(getUrlEncoding(sUrl));
                                                
                                                if (url.getProtocol().equals("https"))
                                                {
                                                    ignoreSsl();
                                                }
                                                
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)sUrl : " + sUrl, this.event);
                                                
                                                con = (HttpURLConnection)url.openConnection();
                                                
                                                if (this.bExternalFileBasicCookieSetting)
                                                {
                                                    String strCookieValue = getCookieValue(this.request);
                                                    con.addRequestProperty("Cookie", strCookieValue);
                                                }
                                                
                                                if (hmAddHttpHeader != null)
                                                {
                                                    Iterator key = hmAddHttpHeader.keySet().iterator();
                                                    
                                                    while (key.hasNext())
                                                    {
                                                        String strAddHttpHeaderKey = (String)key.next();
                                                        String strAddHttpHeaderValue = (String)hmAddHttpHeader.get(strAddHttpHeaderKey);
                                                        con.addRequestProperty(strAddHttpHeaderKey, strAddHttpHeaderValue);
                                                    }
                                                }
                                                
                                                // The same process-wide 30-second timeout properties
                                                // as in the NTLM branch.
                                                System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
                                                System.setProperty("sun.net.client.defaultReadTimeout", "30000");
                                                
                                                fin = new BufferedInputStream(con.getInputStream());
                                            }
                                            else
                                            {
                                                // A local path is opened without an existence check.
                                                // A file deleted since validation throws
                                                // FileNotFoundException into the catch.
                                                fis = new FileInputStream(filePath);
                                                fin = new BufferedInputStream(fis);
                                            }
                                        }
                                        
                                        // The copy loop, writing 'total|sent' after each chunk.
                                        while((read = fin.read(bBuffer)) != -1)
                                        {
                                            zipOutputStream.write(bBuffer, 0, read);
                                            
                                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                            {
                                                lDownloadSize += read;
                                                
                                                if (strGuid != null && !strGuid.equals(""))
                                                {
                                                    if (sDownloadStatusSave.equals("session"))
                                                    {
                                                        if (application == null)
                                                        {
                                                            HttpSession session = this.request.getSession(true);
                                                            
                                                            if (session == null)
                                                            {
                                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                                new Exception("error : Session is null");
                                                                continue;
                                                            }
                                                            else 
                                                            {
                                                                session.removeAttribute(strGuid);
                                                                session.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            application.setAttribute(strGuid, totalFileSize + "|" + lDownloadSize);
                                                        }
                                                    }
                                                    else if (sDownloadStatusSave.equals("file"))
                                                    {
                                                        downloadStatusInfoReadWrite("W", strGuid, totalFileSize + "|" + lDownloadSize);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        // The failure is recorded and later entries are still
                                        // written.
                                        bCatchFlag = true;
                                        
                                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                        {
                                            if (strGuid != null && !strGuid.equals(""))
                                            {
                                                if (sDownloadStatusSave.equals("session"))
                                                {
                                                    if (application == null)
                                                    {
                                                        HttpSession session = this.request.getSession(true);
                                                        
                                                        if (session == null)
                                                        {
                                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                            new Exception("error : Session is null");
                                                        }
                                                        else 
                                                        {
                                                            session.removeAttribute(strGuid);
                                                            session.setAttribute(strGuid, "C|" + totalFileSize);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        application.setAttribute(strGuid, "C|" + totalFileSize);
                                                    }
                                                }
                                                else if (sDownloadStatusSave.equals("file"))
                                                {
                                                    downloadStatusInfoReadWrite("W", strGuid, "C|" + totalFileSize);
                                                }
                                            }
                                        }
                                    }
                                    finally
                                    {
                                        // Resources are released before the entry is closed. No
                                        // per-entry 'E|' is written in this branch.
                                        if (con != null)
                                        {
                                            con.disconnect();
                                        }
                                        if (fis != null)
                                        {
                                            fis.close();
                                        }
                                        if (fin != null)
                                        {
                                            fin.close();
                                        }
                                        zipOutputStream.closeEntry();
                                    }
                                }
                            }
                            
                            // Finishes the archive.
                            zipOutputStream.close();
                            
                            // The final 'E|total' is stored only when no entry failed.
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals("") && !bCatchFlag)
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "E|" + totalFileSize);
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "E|" + totalFileSize);
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "E|" + totalFileSize);
                                    }
                                }
                            }
                            
                            // Unlike the custom path, the arrays are rebuilt from the lists after
                            // renaming, so the completion hooks see the final entry names.
                            if (this.event != null)
                            {
                                int iPhysicalPathSize = lPhysicalPath.size();
                                int iFileOrgNameSize = lFileOrgName.size();
                                
                                String[] aryPhysicalPath = new String[iPhysicalPathSize];
                                String[] aryFileOrgName = new String[iFileOrgNameSize];
                                
                                for (int i = 0; i < iPhysicalPathSize; i++)
                                {
                                    aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
                                }
                                
                                for (int i = 0; i < iFileOrgNameSize; i++)
                                {
                                    aryFileOrgName[i] = lFileOrgName.get(i).toString();
                                }
                                
                                try
                                {
                                    // The first completion hook runs after the response body has
                                    // been sent. A failure still returns code 100.
                                    this.event.OpenDownloadCompleteEventExec(request, response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
                                }
                                catch(Exception ex)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                                    
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");                        
                                    sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                                    return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                                }
                                
                                // The second completion hook runs only if the first one did not
                                // throw.
                                try
                                {
                                    UploadEventEntity parameterEntity = new UploadEventEntity();
                                    parameterEntity.setRequest(this.request);
                                    parameterEntity.setResponse(this.response);
                                    parameterEntity.setDownloadFilePath(aryPhysicalPath);
                                    parameterEntity.setDownloadFileName(aryFileOrgName);
                                    parameterEntity.setDownloadCustomValue(aryCustomValue);
                                    
                                    this.event.OpenDownloadCompleteEventExExec(parameterEntity);
                                }
                                catch(Exception ex)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Event Exception : " + ex.toString(), this.event);    
                                    
                                    if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                                    {
                                        if (strGuid != null && !strGuid.equals(""))
                                        {
                                            if (sDownloadStatusSave.equals("session"))
                                            {
                                                if (application == null)
                                                {
                                                    HttpSession session = this.request.getSession(true);
                                                    
                                                    if (session == null)
                                                    {
                                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                        new Exception("error : Session is null");
                                                    }
                                                    else 
                                                    {
                                                        session.removeAttribute(strGuid);
                                                        session.setAttribute(strGuid, "F|");
                                                    }
                                                }
                                                else
                                                {
                                                    application.setAttribute(strGuid, "F|");
                                                }
                                            }
                                            else if (sDownloadStatusSave.equals("file"))
                                            {
                                                downloadStatusInfoReadWrite("W", strGuid, "F|");
                                            }
                                        }
                                    }
                                    
                                    sResultValue = "error|100|" + (this.bServerErrorMessageFlag ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");                        
                                    sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);                        
                                    return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                                }
                            }
                        }
                        else
                        {
                            // The before-initialize hook's custom error: 'F|' is stored and the
                            // handler's code is returned before any archive output.
                            if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                            {
                                if (strGuid != null && !strGuid.equals(""))
                                {
                                    if (sDownloadStatusSave.equals("session"))
                                    {
                                        if (application == null)
                                        {
                                            HttpSession session = this.request.getSession(true);
                                            
                                            if (session == null)
                                            {
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                                new Exception("error : Session is null");
                                            }
                                            else 
                                            {
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }
                                        else
                                        {
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else if (sDownloadStatusSave.equals("file"))
                                    {
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");
                                    }
                                }
                            }
                            
                            sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");                        
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Custom Error : " + sResultValue, this.event);
                            
                            sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);
                            return this.getResultMessage("[FAIL]" + sResultValue, ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                        }
                    }
                    else
                    {
                        // Reached when the path-change hook returned an empty path array.
                        // Otherwise, every iteration above either adds an entry or returns.
                        if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                        {
                            if (strGuid != null && !strGuid.equals(""))
                            {
                                if (sDownloadStatusSave.equals("session"))
                                {
                                    if (application == null)
                                    {
                                        HttpSession session = this.request.getSession(true);
                                        
                                        if (session == null)
                                        {
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                            new Exception("error : Session is null");
                                        }
                                        else 
                                        {
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    }
                                    else
                                    {
                                        application.setAttribute(strGuid, "F|");
                                    }
                                }
                                else if (sDownloadStatusSave.equals("file"))
                                {
                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                }
                            }
                        }
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Not found file on server", this.event);
                        return this.getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (this.bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
                    }
                }
            }
            else
            {
                // No fileVirtualPath was given: the result is code 009.
                if (!bIsIEPlugin && (strDownloadSizeCheck == null || !strDownloadSizeCheck.equals("0")))
                {
                    if (strGuid != null && !strGuid.equals(""))
                    {
                        if (sDownloadStatusSave.equals("session"))
                        {
                            if (application == null)
                            {
                                HttpSession session = this.request.getSession(true);
                                
                                if (session == null)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)error : Session is null", this.event);
                                    new Exception("error : Session is null");
                                }
                                else 
                                {
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "F|");
                                }
                            }
                            else
                            {
                                application.setAttribute(strGuid, "F|");
                            }
                        }
                        else if (sDownloadStatusSave.equals("file"))
                        {
                            downloadStatusInfoReadWrite("W", strGuid, "F|");
                        }
                    }
                }
                
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-mdr)Invalid parameter --- Files Virtual Path : null", this.event);
                return this.getResultMessage("[FAIL]" + Base.getResponseString("error|009|" + (this.bServerErrorMessageFlag ? "Invalid parameter" : ""), this.strResponseStringMode), ((crossDomain == null) || (crossDomain.length <= 0) || (crossDomain[0].equals("")) ? false : true));
            }
            // Normal Download [end]
        }
        
        // Both branches arrive here only after a finished archive and successful completion hooks.
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-mdr)File download OK", this.event);
        // An empty string means success, and the response body already holds the archive.
        return "";
    }    
}

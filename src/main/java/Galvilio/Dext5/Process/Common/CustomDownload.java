/*
 * Streams a download whose file list is handed in by the caller rather than built from the
 * request. Each entry is either an InputStream or an object whose toString is a path, on local
 * disk or, when bNtlmUse is set, an SMB location opened with the base class's ntlmAuth. Run picks
 * one of two flows. Both check every entry in list order and stop at the first rejection with an
 * error|code| string, let the upload event rewrite paths and names, and then send one file or a
 * zip of several. The browser flow also records a per-GUID status and wraps failures with a
 * cross-domain flag, while the plugin flow returns bare [FAIL] strings and records no status.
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
 * All settings arrive through the constructor and are read by both flows. The one exception is
 * sZipFileName, which a multi-file download overwrites with the generated zip's name when it is
 * empty, so the instance holds that value afterwards.
 */
public class CustomDownload extends Base{
    /**
     * Run compares this with exactly two values. Null, empty or any other text makes Run return an
     * empty string without doing any work.
     */
    private String sWorkType = "";
    /**
     * A raw list whose entries are InputStream objects or objects whose toString is a server path.
     * Position matters: entry idx is paired with fileOrgName value idx everywhere below.
     */
    private List lDownloadList = null;
    /**
     * Used both by the zipFileName shortcut and as the download name of a multi-file zip. When
     * empty, it is filled from the last segment of the generated zip path.
     */
    private String sZipFileName = "";
    /**
     * Handed unchanged to CheckFileExtensionEx together with the black list and the compiled
     * extension pattern; this class does not parse it.
     */
    private String sFileWhiteList = "";
    /**
     * Passed beside the white list to CheckFileExtensionEx for every entry, whether the entry is
     * checked by path or by original name.
     */
    private String sFileBlackList = "";
    /**
     * Tested with CheckBlackWord against the last segment of the path for path entries, and
     * against the decoded original name for stream entries.
     */
    private String [] sFileBlackWordList = null;
    /**
     * Comma-separated characters appended unescaped into the extension character class. Characters
     * that have meaning inside a regex class therefore change the pattern rather than being taken
     * literally.
     */
    private String sAllowExtensionSpecialSymbol = "";
    /**
     * Forwarded to GetHeaderFileName for single-file downloads and to ZipFileDownload; this class
     * only passes it through.
     */
    private String sDownloadFileNameEncodingToEtcBrowser = "";
    /**
     * "session" and "file" select where the per-GUID status is written, and any other value
     * records nothing. It is dereferenced with equals on the browser flow's status paths, so it
     * must not be null there.
     */
    private String sDownloadStatusSave = "";
    /**
     * When null, the allowed-directory check is skipped entirely. Otherwise every path entry must
     * pass allowDirectoryPathCheck before anything is sent.
     */
    private String [] arrAllowDownloadDirectoryPath = null;
    
    /**
     * Only reaches CompressionFiles, which is called only when more than one entry survives the
     * checks.
     */
    private boolean bUseHighCompressionRatio = false;
    
    public CustomDownload(    HttpServletRequest request, 
                            HttpServletResponse response,
                            ServletContext application, 
                            HashMap parameter, 
                            UploadCompleteEventClass event,
                            String sTempPath, 
                            boolean bIsDebugMode, 
                            String strLogType, 
                            String strLogLevel,
                            String sWorkType,
                            List lDownloadList,                            
                            String sZipFileName,
                            String sFileWhiteList,
                            String sFileBlackList,
                            String sFileBlackWordList[],
                            boolean bNtlmUse,
                            String sNtlmDomain,
                            String sNtlmUsername,
                            String sNtlmPassword,
                            String sAllowExtensionSpecialSymbol,
                            String sDownloadFileNameEncodingToEtcBrowser,
                            String sDownloadStatusSave,
                            String pResponseStringMode,
                            boolean bServerErrorMessageFlag,
                            String arrAllowDownloadDirectoryPath[],
                            boolean bUseHighCompressionRatio){
        
        // The base class receives the request, context, logging, NTLM and response-format settings
        // that its helper methods read. Only the download-specific values are kept as fields here.
        super(request, response, application, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
        this.sWorkType = sWorkType;
        this.lDownloadList = lDownloadList;
        this.sZipFileName = sZipFileName;
        this.sFileWhiteList = sFileWhiteList;
        this.sFileBlackList = sFileBlackList;
        this.sFileBlackWordList = sFileBlackWordList;
        this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
        this.sDownloadFileNameEncodingToEtcBrowser = sDownloadFileNameEncodingToEtcBrowser;
        this.sDownloadStatusSave = sDownloadStatusSave;
        this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
        this.bUseHighCompressionRatio = bUseHighCompressionRatio;
    }
    
    /**
     * Dispatches on sWorkType and returns whatever string the chosen flow produces. An empty
     * string from either flow means the content went to the response; a value starting with [FAIL]
     * or error| means it did not.
     */
    public String Run() throws Exception{
        String sResult = "";
        if(sWorkType!=null && !sWorkType.equals("")){
            if(sWorkType.equals("ProcessCustomDownload")) sResult = ProcessCustomDownload();
            else if(sWorkType.equals("ProcessCustomDownloadPlugin")) sResult = ProcessCustomDownloadPlugin();
        }
        return sResult;    
    }
    
    /**
     * Runs in fixed stages: the zip shortcut, per-entry checks, a "ready" status, the
     * before-download event, the custom-error check, sending, the viewer flag, and finally the
     * completion events. Every failure after the GUID checks writes "F|" through the same session,
     * context or file branch before returning the error, so a client polling that GUID sees the
     * failure.
     */
    private String ProcessCustomDownload() throws Exception{
        String sResultValue = "";
        // ZipFile Download....
        if(((String)parameter.get("zipFileName"))!=null && !((String)parameter.get("zipFileName")).equals("")){
            // Only the presence of the zipFileName request parameter is tested. The name actually
            // used is the sZipFileName field, and the download list is ignored on this path.
            sResultValue = ZipFileDownload(sTempPath, sZipFileName, sDownloadFileNameEncodingToEtcBrowser, sDownloadStatusSave);
            return sResultValue;
        }
        
        // crossDomain parameter check
        String[] cd = GetRequestValue("crossDomain");
        
        // Original display names, read in the same order as lDownloadList. Index idx of this array
        // names entry idx of the list, so both must be built in step.
        String[] sFileOrgName = GetRequestValue("fileOrgName");            
        int idx = 0;
        // GUID keys the status record that later branches write as "F|" or "R|". With no GUID,
        // nothing is recorded.
        String strGuid = (String)parameter.get("GUID");
        // When this parameter is exactly "0", every status write is skipped. Null or any other
        // value lets status be recorded.
        String strDownloadSizeCheck = (String)parameter.get("downloadSizeCheck");
            
        // An IE-plugin caller never gets a status record. Every status block below is wrapped in a
        // check of this flag.
        boolean bIsIEPlugin = CheckCaller("ieplugin", event);
            
        // An empty list skips all processing and falls to the else branch, which records "F|" and
        // then returns error 009.
        if(lDownloadList.size()>0){
            String[] aFileOrgName = sFileOrgName;
            
            // In "normal" mode, names are URL-decoded as UTF-8 in place, so "a%20b.txt" and
            // "a+b.txt" both become "a b.txt". Since aFileOrgName is the same array as
            // sFileOrgName, the decoded values are what the checks and the event see.
            if(((String)parameter.get("mode")).equals("normal")){
                for(idx=0; idx<aFileOrgName.length; idx++){
                    aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx],"UTF-8");
                }        
            }    
    
            // Accepted entries are copied here in list order: the stream or path object, and its
            // display name at the same index. This keeps the two lists aligned for the event and
            // the send step.
            List lPhysicalPath = new ArrayList();
            List lFileOrgName = new ArrayList();
        
            // Matches the literal text "%00" or "%zz" anywhere in a path. A hit stops the download
            // with error 031 before any other check runs on that entry.
            Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
            
            // 허용된 특수문자를 확장자 검사 패턴에 추가
            String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
            // With sAllowExtensionSpecialSymbol set to "_,-", the split gives "_" and "-", and the
            // pattern becomes "[^0-9a-zA-Z_-]". That is a class matching any single character
            // other than a digit, letter, underscore or hyphen.
            if(!sAllowExtensionSpecialSymbol.equals("")){
                String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
                int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
                for(int i = 0 ; i < iAllowExtensionSpecialSymbolLength ; i++){
                    strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                }
            }
            strCheckFileExtensionPattern += "]";
            // Compiled once per call and reused for every entry. A symbol list that forms an
            // invalid class makes Pattern.compile throw before any entry is examined.
            Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
            
            String strCheckFilePath = "";
            // Entries are checked strictly in order, and the first rejection returns at once.
            // Earlier entries may already have been added to lPhysicalPath, but nothing is sent
            // unless every entry passes.
            for(idx = 0; idx<lDownloadList.size(); idx++){
                // Reset on each pass. A stream entry therefore leaves this empty, which routes it
                // to the name-based checks further down instead of the path checks.
                strCheckFilePath = "";
                // Streams are accepted without any existence test. Their path stays empty, so only
                // their original name is validated for extension and black words.
                if(lDownloadList.get(idx) instanceof InputStream){
                    lPhysicalPath.add(lDownloadList.get(idx));
                    lFileOrgName.add(aFileOrgName[idx]);    
                }else if (bNtlmUse == true && lDownloadList.get(idx)!=null && !lDownloadList.get(idx).toString().equals("") && new jcifs.smb.SmbFile(lDownloadList.get(idx).toString(), this.ntlmAuth).exists()) {                
                    lPhysicalPath.add(lDownloadList.get(idx));
                    lFileOrgName.add(aFileOrgName[idx]);       
                    strCheckFilePath = lDownloadList.get(idx).toString();
                }else if (bNtlmUse == false && lDownloadList.get(idx)!=null && !lDownloadList.get(idx).toString().equals("") && new File(lDownloadList.get(idx).toString()).exists()) {                
                    lPhysicalPath.add(lDownloadList.get(idx));
                    lFileOrgName.add(aFileOrgName[idx]);        
                    strCheckFilePath = lDownloadList.get(idx).toString();
                }
                else{
                    // Not-found branch: the status write is gated by the same three conditions as
                    // every other failure, namely not the IE plugin, downloadSizeCheck not "0",
                    // and a non-empty GUID.
                    if(!bIsIEPlugin){
                        if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                            if(strGuid!=null && !strGuid.equals("")){  
                                // In "session" mode, the servlet context is used when it was
                                // supplied, and otherwise the HTTP session. Removing the attribute
                                // before setting it replaces any earlier status stored under the
                                // same GUID.
                                if(sDownloadStatusSave.equals("session")){
                                    if(application==null){
                                        HttpSession session = request.getSession(true);
                                        if(session==null){
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        }else{
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    }else{
                                        application.setAttribute(strGuid, "F|");
                                    }
                                }else if(sDownloadStatusSave.equals("file")){
                                    // In "file" mode, the "W" operation hands the GUID and status
                                    // to downloadStatusInfoReadWrite, which persists it outside
                                    // the session.
                                    downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                }
                            }
                        } 
                    }
                    
                    // Builds the log line with toString on the list entry, so this branch expects
                    // a non-null entry.
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Not found file on server - DownloadFilePath : " + lDownloadList.get(idx).toString() + ", DownloadOriginalFileName : " + aFileOrgName[idx], event);
                    // Returns error 010. The message text is appended only when
                    // bServerErrorMessageFlag is set, so without it the client gets "error|010|".
                    // The boolean is true only when the crossDomain parameter's first value is
                    // non-empty.
                    return getResultMessage("[FAIL]" + Base.getResponseString("error|010|"+(bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));                        
                }
                
                // A non-empty strCheckFilePath means a path entry, which gets the path-pattern,
                // extension, black-word and directory checks in that order. Stream entries take
                // the else branch.
                if(!strCheckFilePath.equals("")){  
                    // The path-pattern test runs before the extension test, so a path containing
                    // "%00" is reported as error 031 even if its extension would also be refused.
                    if(checkFilePath(checkFilePathPattern, strCheckFilePath)){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, event);
                        if(!bIsIEPlugin){
                            if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                if(strGuid!=null && !strGuid.equals("")){
                                    if(sDownloadStatusSave.equals("session")){
                                        if(application==null){
                                            HttpSession session = request.getSession(true);
                                            if(session==null){
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                new Exception("error : Session is null");
                                            }else{
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }else{
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }else if(sDownloadStatusSave.equals("file")){
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                    }
                                }
                            }
                        }
                        
                        return getResultMessage("[FAIL]" + Base.getResponseString("error|031|"+(bServerErrorMessageFlag?"The file path contains a null byte attack string":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));                        
                    }                    
                    // The extension is judged from the full server path here, not from the display
                    // name. A file stored as "data.bin" but offered as "report.pdf" is therefore
                    // checked as .bin.
                    if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern)){
                        if(!bIsIEPlugin){
                            if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                if(strGuid!=null && !strGuid.equals("")){                                
                                    if(sDownloadStatusSave.equals("session")){
                                        if(application==null){
                                            HttpSession session = request.getSession(true);
                                            if(session==null){
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                new Exception("error : Session is null");
                                            }else{
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }else{
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }else if(sDownloadStatusSave.equals("file")){
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                    }
                                }                            
                            }     
                        }
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Not allowed file extension - CheckFilePath : " + strCheckFilePath, event);
                        return getResultMessage("[FAIL]" + Base.getResponseString("error|012|"+(bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));
                    }
                    
                    // Black words are matched against the last path segment only, so directory
                    // names never trigger error 018. For "/srv/files/a.txt", the name checked is
                    // "a.txt".
                    String strFileName = "";
                    if(bNtlmUse==true){
                    	strFileName = new jcifs.smb.SmbFile(strCheckFilePath, ntlmAuth).getName();
                    }else{
                    	strFileName = new File(strCheckFilePath).getName();
                    }
                    
                    if (CheckBlackWord(sFileBlackWordList, strFileName)){
                        if(!bIsIEPlugin){
                            if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                if(strGuid!=null && !strGuid.equals("")){                                
                                    if(sDownloadStatusSave.equals("session")){
                                        if(application==null){
                                            HttpSession session = request.getSession(true);
                                            if(session==null){
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                new Exception("error : Session is null");
                                            }else{
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }else{
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }else if(sDownloadStatusSave.equals("file")){
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                    }
                                }                            
                            }     
                        }
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)There does not allow the string included in the file name - FileName : " + strFileName, event);
                        return getResultMessage("[FAIL]"+Base.getResponseString("error|018|"+(bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));
                    }
                    
                    // allowDirectoryPathCheck returns an empty string when the path is allowed and
                    // a ready-made error response otherwise. That response is returned as is after
                    // the status write, without adding [FAIL] here.
                    if(arrAllowDownloadDirectoryPath!=null){
                        String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath, (cd!=null && cd.length>0 && !cd[0].equals("")), bServerErrorMessageFlag, "D", true, strResponseStringMode);
                        if(!strResult.equals("")){
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
                            if(!bIsIEPlugin){
                                if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                    if(strGuid!=null && !strGuid.equals("")){                                
                                        if(sDownloadStatusSave.equals("session")){
                                            if(application==null){
                                                HttpSession session = request.getSession(true);
                                                if(session==null){
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                    new Exception("error : Session is null");
                                                }else{
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }else{
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }else if(sDownloadStatusSave.equals("file")){
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                        }
                                    }                            
                                }     
                            }
                            
                            // The string returned is whatever allowDirectoryPathCheck built using
                            // the cross-domain flag, response mode and the "D" argument passed
                            // above.
                            return strResult;
                        }
                    }                
                }
                else{     
                    // Stream entries have no path, so the decoded display name stands in for both
                    // the extension check and the black-word check below.
                    if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern)){
                        if(!bIsIEPlugin){
                            if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                if(strGuid!=null && !strGuid.equals("")){                                
                                    if(sDownloadStatusSave.equals("session")){
                                        if(application==null){
                                            HttpSession session = request.getSession(true);
                                            if(session==null){
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                new Exception("error : Session is null");
                                            }else{
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }else{
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }else if(sDownloadStatusSave.equals("file")){
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                    }
                                }                            
                            }     
                        }
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], event);
                        return getResultMessage("[FAIL]"+Base.getResponseString("error|012|"+(bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));   
                    }    
                    
                    // Uses the full display name as given by the client, including anything before
                    // the last separator, since no path splitting is applied to stream names.
                    if (CheckBlackWord(sFileBlackWordList, aFileOrgName[idx])){
                        if(!bIsIEPlugin){
                            if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                if(strGuid!=null && !strGuid.equals("")){                                
                                    if(sDownloadStatusSave.equals("session")){
                                        if(application==null){
                                            HttpSession session = request.getSession(true);
                                            if(session==null){
                                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                new Exception("error : Session is null");
                                            }else{
                                                session.removeAttribute(strGuid);
                                                session.setAttribute(strGuid, "F|");
                                            }
                                        }else{
                                            application.setAttribute(strGuid, "F|");
                                        }
                                    }else if(sDownloadStatusSave.equals("file")){
                                        downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                    }
                                }                            
                            }     
                        }
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], event);
                        return getResultMessage("[FAIL]"+Base.getResponseString("error|018|"+(bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));
                    }
                }
            }

            // Reached only after every entry has been accepted; any rejection has already
            // returned. The recorded status switches to "R|" before the event and the send.
            if((sResultValue == null || sResultValue.equals("")) && lPhysicalPath.size() > 0){
                // IEPlugin에서는 다운로드 상태를 저장하지 않음.
                if(!bIsIEPlugin){
                    if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                        if(strGuid!=null && !strGuid.equals("")){
                            if(sDownloadStatusSave.equals("session")){
                                if(application==null){
                                    HttpSession session = request.getSession(true);
                                    if(session==null){
                                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                        new Exception("error : Session is null");
                                    }else{
                                        session.removeAttribute(strGuid);
                                        session.setAttribute(strGuid, "R|");
                                    }
                                }else{
                                    application.setAttribute(strGuid, "R|");
                                }
                            }else if(sDownloadStatusSave.equals("file")){
                                downloadStatusInfoReadWrite("W", strGuid, "R|");                            
                            }
                        }
                    }
                }
                // Resume mode is on only for the exact value "1". Missing, empty or any other
                // value leaves it off.
                boolean resumeMode = false;
                if(((String)parameter.get("resumeMode")) != null &&  !((String)parameter.get("resumeMode")).equals("")){
                    if( ((String)parameter.get("resumeMode")).equals("1")){
                        resumeMode = true;
                    }
                }
                
                // dext5CMD must be present, because equals is called on it directly. "openRequest"
                // gives an inline disposition so the browser may display the file, and anything
                // else forces an attachment.
                String sCmd = (String)parameter.get("dext5CMD");
                
                String sContentDispositionType = "";
                if(sCmd.equals("openRequest")){
                    sContentDispositionType = "inline";
                }else{
                    sContentDispositionType = "attachment";
                }
                
                // The two lists always have the same size here, because each accepted entry added
                // to both. The separate sizes only size the arrays handed to the event.
                int iPhysicalPathSize = lPhysicalPath.size();
                int iFileOrgNameSize = lFileOrgName.size();
                
                String[] aryPhysicalPath = new String[iPhysicalPathSize];
                String[] aryFileOrgName = new String[iFileOrgNameSize];
                
                for(idx = 0; idx < iPhysicalPathSize; idx++){
                    // Streams have no path to expose, so the event sees "" in their slot. This
                    // keeps the array index aligned with lPhysicalPath.
                    if(lPhysicalPath.get(idx) instanceof InputStream){
                        aryPhysicalPath[idx] = "";
                    }else{
                        aryPhysicalPath[idx] = lPhysicalPath.get(idx).toString();
                    }
                }
                for(idx = 0; idx < iFileOrgNameSize; idx++){
                    aryFileOrgName[idx] = lFileOrgName.get(idx).toString();
                }
                // Client-supplied custom values are passed unchanged to both event stages; this
                // method never reads them.
                String[] aryCustomValue = GetRequestValue("customValue");
                Dext5CustomError objCustomError = null;
                boolean bUseDownloadServerFileName = false;            
                
                // With no event object, paths and names stay as validated, the server-file-name
                // option stays false, and no custom error can arise.
                if(event!=null){
                    try{
                        UploadEventEntity parameterEntity = new UploadEventEntity();
                        parameterEntity.setRequest(request);
                        parameterEntity.setResponse(response);
                        parameterEntity.setDownloadFilePath(aryPhysicalPath);
                        parameterEntity.setDownloadFileName(aryFileOrgName);
                        parameterEntity.setDownloadCustomValue(aryCustomValue);

                        // The handler can replace the path and name arrays, ask for the server
                        // file name to be used, or set a custom error. All of these are read back
                        // from the entity after the call.
                        event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);
                        
                        // Paths the event returns are used as is and are not run through the
                        // extension, black-word or directory checks again.
                        aryPhysicalPath     = parameterEntity.getDownloadFilePath();
                        aryFileOrgName      = parameterEntity.getDownloadFileName();

                        // Copies back by position and skips stream slots, so the event cannot
                        // replace a stream with a path. The loop follows the returned array's
                        // length, which must not exceed the list size.
                        for(idx = 0; idx < aryPhysicalPath.length; idx++){
                            if(!(lPhysicalPath.get(idx) instanceof InputStream)){
                                lPhysicalPath.set(idx, aryPhysicalPath[idx]);
                            }
                        }

                        for(idx = 0; idx < aryFileOrgName.length; idx++){
                            lFileOrgName.set(idx, aryFileOrgName[idx]);
                        }

                        // Read after the copy-back. The value only affects single-file sends,
                        // because the zip call below passes false in its place.
                        bUseDownloadServerFileName  = parameterEntity.getUseDownloadServerFileName();
                        objCustomError             = parameterEntity.getCustomError();
                    }catch(Exception ex){
                        // A failure inside the before-download event stops the download. What the
                        // client sees depends on the command.
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Event Exception : " + ex.toString(), event);
                        // For openRequest, the raw "error|100|..." text is returned without
                        // [FAIL], getResponseString or a status write. The "R|" recorded above
                        // stays in place.
                        if(sCmd.equals("openRequest")){
                            sResultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadBeforeInitializeEvent Exception : "+ex.getMessage():"" ));                                        
                        }else{
                            if(!bIsIEPlugin){
                                if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                    if(strGuid!=null && !strGuid.equals("")){                                
                                        if(sDownloadStatusSave.equals("session")){
                                            if(application==null){
                                                HttpSession session = request.getSession(true);
                                                if(session==null){
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                    new Exception("error : Session is null");
                                                }else{
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }else{
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }else if(sDownloadStatusSave.equals("file")){
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                        }
                                    }                            
                                }
                            }
                            // The message text is added only when bServerErrorMessageFlag is set;
                            // otherwise the reply is "error|100|" formatted by getResponseString
                            // and wrapped with the cross-domain flag.
                            sResultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadBeforeInitializeEvent Exception : "+ex.getMessage():"" ));
                            sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
                            return getResultMessage("[FAIL]"+sResultValue, cd!=null && cd.length>0 && !cd[0].equals(""));
                        }
                        return sResultValue;
                    }
                }
                
                // A custom error set by the event cancels the download after the event has run,
                // using the code and message it supplied.
                if(objCustomError != null){
                    // As with event exceptions, openRequest gets the bare "error|code|message"
                    // text. It is neither formatted by getResponseString nor given a [FAIL]
                    // prefix, and no status is recorded.
                    if(sCmd.equals("openRequest")){
                        sResultValue = ("error|"+objCustomError.getErrorCode()+"|" + (bServerErrorMessageFlag?objCustomError.getErrorMessage():""));
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Custom Error : " + sResultValue, event);
                        return sResultValue;
                    }
                    
                    if(!bIsIEPlugin){
                        if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                            if(strGuid!=null && !strGuid.equals("")){                                
                                if(sDownloadStatusSave.equals("session")){
                                    if(application==null){
                                        HttpSession session = request.getSession(true);
                                        if(session==null){
                                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                            new Exception("error : Session is null");
                                        }else{
                                            session.removeAttribute(strGuid);
                                            session.setAttribute(strGuid, "F|");
                                        }
                                    }else{
                                        application.setAttribute(strGuid, "F|");
                                    }
                                }else if(sDownloadStatusSave.equals("file")){
                                    downloadStatusInfoReadWrite("W", strGuid, "F|");
                                }
                            }
                        }  
                    }
                    // For normal downloads, the custom code replaces the built-in codes. The
                    // message is included only under bServerErrorMessageFlag, so a handler's text
                    // stays hidden unless that flag is on.
                    sResultValue = ("error|"+objCustomError.getErrorCode()+"|" + (bServerErrorMessageFlag?objCustomError.getErrorMessage():""));
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Custom Error : " + sResultValue, event);
                    sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
                    return getResultMessage("[FAIL]"+sResultValue, cd!=null && cd.length>0 && !cd[0].equals(""));
                }
                
                // Two or more accepted entries are always sent as one zip built in sTempPath from
                // the paths or streams and their display names. The compression level follows
                // bUseHighCompressionRatio.
                if(lPhysicalPath.size() > 1){
                    String zipFilePath = CompressionFiles(sTempPath, lPhysicalPath, lFileOrgName, bUseHighCompressionRatio);
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Custom Download)zipFilePath : " + zipFilePath, event);
                    
                    // For a generated path "/tmp/work/x.zip", splitting on "/" or "\" gives "",
                    // "tmp", "work" and "x.zip", and the last piece becomes the download name.
                    // Because the field is assigned, later reads in this instance see it.
                    if(sZipFileName==null || sZipFileName.equals("")){
                        String[] temp = zipFilePath.split("[/\\\\]");
                        sZipFileName = temp[temp.length-1];
                    }
                    // The zip name is passed as both the file name and the header name, and the
                    // server-file-name option is fixed at false.
                    SendFileToClient(sContentDispositionType, zipFilePath, sZipFileName, sZipFileName, resumeMode, false, sDownloadStatusSave);
                }
                else{
                    // A single file is named in the header by GetHeaderFileName, using the display
                    // name, which the event may have replaced, and the encoding setting for other
                    // browsers.
                    String headerFileName = GetHeaderFileName(lFileOrgName.get(0).toString(), sDownloadFileNameEncodingToEtcBrowser);
                
                    // Streams and paths go to different SendFileToClient overloads. The stream
                    // variant takes one extra trailing argument, passed here as an empty string.
                    if(lPhysicalPath.get(0) instanceof InputStream){
                        SendFileToClient(sContentDispositionType, (InputStream)lPhysicalPath.get(0), lFileOrgName.get(0).toString(), headerFileName, resumeMode, bUseDownloadServerFileName, sDownloadStatusSave, "");
                    }else{
                        SendFileToClient(sContentDispositionType, lPhysicalPath.get(0).toString(), lFileOrgName.get(0).toString(), headerFileName, resumeMode, bUseDownloadServerFileName, sDownloadStatusSave);
                    }
                }
                
                // viewerGUID 체크
                String viewerguid = (String)parameter.get("viewerGUID");
                // After sending, a non-empty viewerGUID is flagged "ok" in the servlet context
                // when present, and otherwise in the session. Unlike download status, this flag is
                // set even for IE-plugin callers.
                if(viewerguid!=null && !viewerguid.equals("")){
                    if(application==null){
                        HttpSession session = request.getSession(true);
                        if(session==null){    
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                        }else{
                            session.setAttribute(viewerguid, "ok");
                        }
                    }else{
                        application.setAttribute(viewerguid, "ok");
                    }
                }

                // Both completion hooks run in order, each with the path and name arrays returned
                // by the before-download event. An exception in the first skips the second.
                if(event!=null){
                    try{
                        // Stream slots hold "" in the path array, so this hook cannot tell which
                        // stream was sent from the path alone and must rely on the name array.
                        event.OpenDownloadCompleteEventExec(request, response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
                    }catch(Exception ex){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Event Exception : " + ex.toString(), event);
                        if(sCmd.equals("openRequest")){
                            sResultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadCompleteEvent Exception : "+ex.getMessage():"" ));                                        
                        }else{
                            if(!bIsIEPlugin){
                                if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                    if(strGuid!=null && !strGuid.equals("")){                                
                                        if(sDownloadStatusSave.equals("session")){
                                            if(application==null){
                                                HttpSession session = request.getSession(true);
                                                if(session==null){
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                    new Exception("error : Session is null");
                                                }else{
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }else{
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }else if(sDownloadStatusSave.equals("file")){
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                        }
                                    }                            
                                }     
                            }
                            sResultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadCompleteEvent Exception : "+ex.getMessage():"" ));
                            sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
                            return getResultMessage("[FAIL]"+sResultValue, cd!=null && cd.length>0 && !cd[0].equals(""));
                        }
                        return sResultValue;
                    }
                    
                    // A fresh entity is built for the second completion hook, so nothing set on
                    // the earlier before-download entity is carried over.
                    try{
                        UploadEventEntity parameterEntity = new UploadEventEntity();
                        parameterEntity.setRequest(request);
                        parameterEntity.setResponse(response);
                        parameterEntity.setDownloadFilePath(aryPhysicalPath);
                        parameterEntity.setDownloadFileName(aryFileOrgName);
                        parameterEntity.setDownloadCustomValue(aryCustomValue);
                        event.OpenDownloadCompleteEventExExec(parameterEntity);
                    }catch(Exception ex){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Event Exception : " + ex.toString(), event);
                        if(sCmd.equals("openRequest")){
                            sResultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadCompleteEvent Exception : "+ex.getMessage():"" ));                                        
                        }else{
                            if(!bIsIEPlugin){
                                if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                                    if(strGuid!=null && !strGuid.equals("")){                                
                                        if(sDownloadStatusSave.equals("session")){
                                            if(application==null){
                                                HttpSession session = request.getSession(true);
                                                if(session==null){
                                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                                    new Exception("error : Session is null");
                                                }else{
                                                    session.removeAttribute(strGuid);
                                                    session.setAttribute(strGuid, "F|");
                                                }
                                            }else{
                                                application.setAttribute(strGuid, "F|");
                                            }
                                        }else if(sDownloadStatusSave.equals("file")){
                                            downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                                        }
                                    }                            
                                }     
                            }
                            sResultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadCompleteEvent Exception : "+ex.getMessage():"" ));
                            sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
                            return getResultMessage("[FAIL]"+sResultValue, cd!=null && cd.length>0 && !cd[0].equals(""));
                        }
                        return sResultValue;
                    }
                }
            }
            
            // Reached when sending and any completion hooks finished without an exception. The
            // empty return tells the caller the content went to the response.
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Custom Download)File Download OK", event);
            return "";
        }else{
            // Empty download list: "F|" is recorded under the same gating rules as the other
            // failures, and control then falls through to the invalid-parameter reply.
            if(!bIsIEPlugin){
                if (strDownloadSizeCheck==null || !strDownloadSizeCheck.equals("0")) {
                    if(strGuid!=null && !strGuid.equals("")){                                
                        if(sDownloadStatusSave.equals("session")){
                            if(application==null){
                                HttpSession session = request.getSession(true);
                                if(session==null){
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)error : Session is null", event);
                                    new Exception("error : Session is null");
                                }else{
                                    session.removeAttribute(strGuid);
                                    session.setAttribute(strGuid, "F|");
                                }
                            }else{
                                application.setAttribute(strGuid, "F|");
                            }
                        }else if(sDownloadStatusSave.equals("file")){
                            downloadStatusInfoReadWrite("W", strGuid, "F|");                            
                        }
                    }                            
                }     
            }
        }
            
        // The error is 009, and the "Download List : null" log text is used for the empty case as
        // well.
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download)Invalid parameter --- Download List : null", event);
        return getResultMessage("[FAIL]"+Base.getResponseString("error|009|"+(bServerErrorMessageFlag?"Invalid parameter":""), strResponseStringMode), cd!=null && cd.length>0 && !cd[0].equals(""));               
    }
    
    /**
     * Same checks, event calls and send logic as ProcessCustomDownload, without status records,
     * the openRequest mode, the viewerGUID flag or the cross-domain wrapping. Failures come back
     * as "[FAIL]" plus the getResponseString text, and success returns an empty string.
     */
    private String ProcessCustomDownloadPlugin() throws Exception{
        String resultValue           = "";

        // ZipFile Download....
        if(((String)parameter.get("zipFileName"))!=null && !((String)parameter.get("zipFileName")).equals("")){
            // As in the browser flow, the zipFileName parameter only triggers this path. The file
            // name comes from the sZipFileName field.
            resultValue = ZipFileDownload(sTempPath, sZipFileName, sDownloadFileNameEncodingToEtcBrowser, sDownloadStatusSave);
            return resultValue;
        }
        
        String[] sFileOrgName = GetRequestValue("fileOrgName");            
        int idx = 0;
            
        // With an empty list, the method skips to the invalid-parameter return at the end and
        // records no status.
        if(lDownloadList.size()>0){
            String[] aFileOrgName = sFileOrgName;
            
            // The same in-place UTF-8 URL decoding as the browser flow. The "mode" parameter must
            // be present, since equals is called on it directly.
            if(((String)parameter.get("mode")).equals("normal")){
                for(idx=0; idx<aFileOrgName.length; idx++){
                    aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx],"UTF-8");
                }        
            }    
    
            List lPhysicalPath = new ArrayList();
            List lFileOrgName = new ArrayList();
        
            Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
            
            // 허용된 특수문자를 확장자 검사 패턴에 추가
            String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
            if(!sAllowExtensionSpecialSymbol.equals("")){
                String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
                int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
                for(int i = 0 ; i < iAllowExtensionSpecialSymbolLength ; i++){
                    strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                }
            }
            strCheckFileExtensionPattern += "]";
            Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
            
            String strCheckFilePath = "";
            // Entries are validated in order, and the first failing check returns immediately, in
            // the same order of checks as the browser flow.
            for(idx = 0; idx<lDownloadList.size(); idx++){
                strCheckFilePath = "";
                if(lDownloadList.get(idx) instanceof InputStream){
                    lPhysicalPath.add(lDownloadList.get(idx));
                    lFileOrgName.add(aFileOrgName[idx]);    
                }else if (bNtlmUse == true && lDownloadList.get(idx)!=null && !lDownloadList.get(idx).toString().equals("") && new jcifs.smb.SmbFile(lDownloadList.get(idx).toString(), this.ntlmAuth).exists()) {                
                    lPhysicalPath.add(lDownloadList.get(idx));
                    lFileOrgName.add(aFileOrgName[idx]);       
                    strCheckFilePath = lDownloadList.get(idx).toString();
                }else if (bNtlmUse == false && lDownloadList.get(idx)!=null && !lDownloadList.get(idx).toString().equals("") && new File(lDownloadList.get(idx).toString()).exists()) {                
                    lPhysicalPath.add(lDownloadList.get(idx));
                    lFileOrgName.add(aFileOrgName[idx]);        
                    strCheckFilePath = lDownloadList.get(idx).toString();
                }else{
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Not found file on server - DownloadFilePath : " + lDownloadList.get(idx).toString() + ", DownloadOriginalFileName : " + aFileOrgName[idx], event);
                    // Returns error 010 directly, with no getResultMessage wrapping and no
                    // cross-domain flag, since this flow has neither.
                    return "[FAIL]"+Base.getResponseString("error|010|"+(bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);                        
                }
                
                // The path checks run in the same order as the browser flow: path pattern,
                // extension of the full path, black words on the last segment, then allowed
                // directories.
                if(!strCheckFilePath.equals("")){  
                    if(checkFilePath(checkFilePathPattern, strCheckFilePath)){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, event);
                        return "[FAIL]"+Base.getResponseString("error|031|"+(bServerErrorMessageFlag?"The file path contains a null byte attack string":""), strResponseStringMode);                        
                    }                    
                    if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern)){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Not allowed file extension - CheckFilePath : " + strCheckFilePath, event);
                        return "[FAIL]"+Base.getResponseString("error|012|"+(bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode);
                    }
                    
                    String strFileName = "";
                    if(bNtlmUse==true){
                    	strFileName = new jcifs.smb.SmbFile(strCheckFilePath, ntlmAuth).getName();
                    }else{
                    	strFileName = new File(strCheckFilePath).getName();
                    }
                    
                    if (CheckBlackWord(sFileBlackWordList, strFileName)){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)There does not allow the string included in the file name - FileName : " + strFileName, event);
                        return "[FAIL]"+Base.getResponseString("error|018|"+(bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode);
                    }
                    
                    if(arrAllowDownloadDirectoryPath!=null){
                        // The cross-domain argument is always false here, so directory errors are
                        // formatted as they are for a same-domain caller.
                        String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath, false, bServerErrorMessageFlag, "D", true, strResponseStringMode);
                        if(!strResult.equals("")){
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
                            return strResult;
                        }
                    }                
                }
                else{     
                    // Stream entries are again judged only by their display name for both the
                    // extension and the black-word checks.
                    if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern)){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], event);
                        return "[FAIL]"+Base.getResponseString("error|012|"+(bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode);   
                    }    
                    
                    if (CheckBlackWord(sFileBlackWordList, aFileOrgName[idx])){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], event);
                        return "[FAIL]"+Base.getResponseString("error|018|"+(bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode);
                    }
                }
            }

            // Reached only after every entry has passed. No status is written before sending in
            // this flow.
            if((resultValue == null || resultValue.equals("")) && lPhysicalPath.size() > 0){
                
                boolean resumeMode = false;
                if(((String)parameter.get("resumeMode")) != null &&  !((String)parameter.get("resumeMode")).equals("")){
                    if( ((String)parameter.get("resumeMode")).equals("1")){
                        resumeMode = true;
                    }
                }
                
                int iPhysicalPathSize = lPhysicalPath.size();
                int iFileOrgNameSize = lFileOrgName.size();
                
                String[] aryPhysicalPath = new String[iPhysicalPathSize];
                String[] aryFileOrgName = new String[iFileOrgNameSize];
                
                for(idx = 0; idx < iPhysicalPathSize; idx++){
                    if(lPhysicalPath.get(idx) instanceof InputStream){
                        aryPhysicalPath[idx] = "";
                    }else{
                        aryPhysicalPath[idx] = lPhysicalPath.get(idx).toString();
                    }
                }
                for(idx = 0; idx < iFileOrgNameSize; idx++){
                    aryFileOrgName[idx] = lFileOrgName.get(idx).toString();
                }
                String[] aryCustomValue = GetRequestValue("customValue");
                Dext5CustomError objCustomError = null;
                boolean bUseDownloadServerFileName = false;            
                
                if(event!=null){
                    try{
                        UploadEventEntity parameterEntity = new UploadEventEntity();
                        parameterEntity.setRequest(request);
                        parameterEntity.setResponse(response);
                        parameterEntity.setDownloadFilePath(aryPhysicalPath);
                        parameterEntity.setDownloadFileName(aryFileOrgName);
                        parameterEntity.setDownloadCustomValue(aryCustomValue);

                        // The event can replace non-stream paths and names and set a custom error,
                        // exactly as in the browser flow. Replacement paths are not checked again.
                        event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);
                        
                        aryPhysicalPath     = parameterEntity.getDownloadFilePath();
                        aryFileOrgName      = parameterEntity.getDownloadFileName();

                        // Stream slots are skipped so the event cannot replace a stream with a
                        // path string. Names are copied for every slot.
                        for(idx = 0; idx < aryPhysicalPath.length; idx++){
                            if(!(lPhysicalPath.get(idx) instanceof InputStream)){
                                lPhysicalPath.set(idx, aryPhysicalPath[idx]);
                            }
                        }

                        for(idx = 0; idx < aryFileOrgName.length; idx++){
                            lFileOrgName.set(idx, aryFileOrgName[idx]);
                        }

                        bUseDownloadServerFileName  = parameterEntity.getUseDownloadServerFileName();
                        objCustomError             = parameterEntity.getCustomError();
                    }catch(Exception ex){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Event Exception : " + ex.toString(), event);
                        resultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadBeforeInitializeEvent Exception : "+ex.getMessage():"" ));
                        resultValue = Base.getResponseString(resultValue, strResponseStringMode);
                        return "[FAIL]"+resultValue;
                    }
                }
                
                // A custom error always returns the formatted [FAIL] reply here, since this flow
                // has no bare openRequest variant.
                if(objCustomError != null){
                    resultValue = ("error|"+objCustomError.getErrorCode()+"|" + (bServerErrorMessageFlag?objCustomError.getErrorMessage():""));
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Custom Error : " + resultValue, event);
                    resultValue = Base.getResponseString(resultValue, strResponseStringMode);
                    return "[FAIL]"+resultValue;
                }
                
                // Multiple entries are zipped the same way as in the browser flow. When empty, the
                // zip name is again taken from the last segment of the generated path.
                if(lPhysicalPath.size() > 1){
                    String zipFilePath = CompressionFiles(sTempPath, lPhysicalPath, lFileOrgName, bUseHighCompressionRatio);
                    
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Custom Download Plug In)zipFilePath : " + zipFilePath, event);
                    
                    if(sZipFileName==null || sZipFileName.equals("")){
                        String[] temp = zipFilePath.split("[/\\\\]");
                        sZipFileName = temp[temp.length-1];
                    }
                    // The disposition is always attachment in this flow, whatever dext5CMD holds.
                    SendFileToClient("attachment", zipFilePath, sZipFileName, sZipFileName, resumeMode, false, sDownloadStatusSave);
                }
                else{
                    String headerFileName = GetHeaderFileName(lFileOrgName.get(0).toString(), sDownloadFileNameEncodingToEtcBrowser);
                
                    if(lPhysicalPath.get(0) instanceof InputStream){
                        SendFileToClient("attachment", (InputStream)lPhysicalPath.get(0), lFileOrgName.get(0).toString(), headerFileName, resumeMode, bUseDownloadServerFileName, sDownloadStatusSave, "");
                    }else{
                        // Single path entries are sent with the server-file-name option chosen by
                        // the before-download event.
                        SendFileToClient("attachment", lPhysicalPath.get(0).toString(), lFileOrgName.get(0).toString(), headerFileName, resumeMode, bUseDownloadServerFileName, sDownloadStatusSave);
                    }
                }
                
                // Both completion hooks run in order. A failure in either returns error 100, and
                // the second hook is skipped if the first throws.
                if(event!=null){
                    try{
                        event.OpenDownloadCompleteEventExec(request, response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
                    }catch(Exception ex){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Event Exception : " + ex.toString(), event);                        
                        resultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadCompleteEvent Exception : "+ex.getMessage():"" ));
                        resultValue = Base.getResponseString(resultValue, strResponseStringMode);
                        return "[FAIL]"+resultValue;
                    }

                    try{
                        UploadEventEntity parameterEntity = new UploadEventEntity();
                        parameterEntity.setRequest(request);
                        parameterEntity.setResponse(response);
                        parameterEntity.setDownloadFilePath(aryPhysicalPath);
                        parameterEntity.setDownloadFileName(aryFileOrgName);
                        parameterEntity.setDownloadCustomValue(aryCustomValue);
                        event.OpenDownloadCompleteEventExExec(parameterEntity);
                    }catch(Exception ex){
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Event Exception : " + ex.toString(), event);                        
                        resultValue = ("error|100|" + (bServerErrorMessageFlag? "OpenDownloadCompleteEvent Exception : "+ex.getMessage():"" ));
                        resultValue = Base.getResponseString(resultValue, strResponseStringMode);
                        return "[FAIL]"+resultValue;
                    }
                }
            }
            
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Custom Download Plug In)File Download OK", event);
            // resultValue is still empty here unless an earlier step set it. The caller receives
            // an empty string on success.
            return resultValue;
        }
            
        // Only an empty download list reaches this point. The reply is error 009 in the plugin's
        // bare [FAIL] form.
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Custom Download Plug In)Invalid parameter --- Download List : null", event);
        return "[FAIL]"+Base.getResponseString("error|009|"+(bServerErrorMessageFlag?"Invalid parameter":""), strResponseStringMode);               
    }
}

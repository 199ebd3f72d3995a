/*
 * Handles an upload request for an empty folder entry: it resolves the target location, lets the
 * event hooks rewrite it, validates it, makes sure the parent directory exists (locally or over
 * SMB), and answers with the server path and name of the entry. Run drives the whole sequence,
 * while the constructor only stores settings. Request, response, parameter map, event, path
 * separator and NTLM state are inherited from Base. Hooks run in fixed pairs, a plain one followed
 * by its "Ex" variant, and sShareValue is carried from the before-initialize stage into later hook
 * calls. Run writes no file data; it only creates the parent folder.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;

/**
 * One instance serves one request: the request, response and parameter map handed to the
 * constructor are the ones Run reads, and the settings stored here stay fixed for that run.
 */
public class UploadEmptyFolder extends Base {

	/**파일 화이트 리스트*/
    private String sFileWhiteList = "";
    /**파일 블랙 리스트*/
    private String sFileBlackList = "";
    /**허용되지 않는 단어목록*/
    private String[] sFileBlackWordList = null;
    /**물리경로*/
    private String sPhysicalPath = "";
    /**가상경로*/
    private String sVirtualPath = "";
    /**ContextPath*/
    private String sContextPath = "";
    /**물리경로 시작 부분의 "/" 허용 여부*/
    private boolean bStartPhysicalPathSlashAllowed = false;
    /** 파일 확장자에 허용된 특수문자 목록 */
    private String sAllowExtensionSpecialSymbol = "";
    /**허용된 업로드 디렉토리 목록*/
    private String[] arrAllowUploadDirectoryPath = null;
    /**Windows 경로 역슬래쉬 처리*/
    private boolean bUseUploadOsPath = false;
    
    /**
     * Hands the request objects, logging and NTLM settings to Base and keeps the validation and
     * path settings for Run. Nothing is checked here, so the preconditions surface in Run:
     * sAllowExtensionSpecialSymbol is dereferenced without a null check and must be at least "". A
     * null arrAllowUploadDirectoryPath turns the allowed-directory check off.
     */
    public UploadEmptyFolder(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event,
                        String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel,
                        String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList, 
                        String sPhysicalPath, String  sVirtualPath, String sContextPath,
                        boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword,
                        boolean bStartPhysicalPathSlashAllowed, String sAllowExtensionSpecialSymbol,
                        String pResponseStringMode, boolean bServerErrorMessageFlag,
                        String[] arrAllowUploadDirectoryPath, boolean bUseUploadOsPath) {

        super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
        
        this.sFileWhiteList = sFileWhiteList;
        this.sFileBlackList = sFileBlackList;
        this.sFileBlackWordList = sFileBlackWordList;
        this.sPhysicalPath = sPhysicalPath;
        this.sVirtualPath = sVirtualPath;
        this.sContextPath = sContextPath;
        this.bStartPhysicalPathSlashAllowed = bStartPhysicalPathSlashAllowed;
        this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
        this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
        this.bUseUploadOsPath = bUseUploadOsPath;
    }

    /**
     * Returns the text sent to the client: getResponseString applied either to a success layout or
     * to an "error|code|message" string. Hook and validation failures return early with an error
     * and skip the completion hooks. Any other exception is logged and becomes error 008.
     */
    public String Run()  throws java.lang.Exception
    {
        String resultValue = "";
        Dext5CustomError objCustomError = null;
        boolean bIePluginFlag = false;
        String sNewfilelocation = "";
        String sResponsefilename = "";
        String sResponseFileServerPath = "";
        String sShareValue = "";
        
        // Only these three caller types are served, and any other gets error 013. The ieplugin
        // flag chooses the response layout and the [OK]/[FAIL] prefix at the end.
        if(CheckCaller("ieplugin", event) || CheckCaller("html5", event) || CheckCaller("html4", event))
        {
            
            bIePluginFlag = CheckCaller("ieplugin", event);
            // Name sent by the client; it is only echoed back before "::" in the html4/html5
            // response and plays no part in building the path.
            String sBaseFilename = (String)parameter.get("fileName");
            
            try
            {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)Merge Start", event);

                // GetFileLocationInfo answers either a text starting with "error" or
                // "location|responseName". A null or empty answer is treated as a missing
                // directory (error 006 further down).
                String sLocationInfo = GetFileLocationInfo(this.sTempPath, sPhysicalPath, sVirtualPath, true, bStartPhysicalPathSlashAllowed, false);
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)locationInfo : " + sLocationInfo, event);
                
                if(sLocationInfo != null && !sLocationInfo.equals(""))
                {
                    // Prefix test, so an answer such as "error|006|..." is passed through
                    // unchanged as the result.
                    if(sLocationInfo.indexOf("error") == 0)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Error : " + sLocationInfo, event);
                        resultValue = sLocationInfo;
                    }
                    else
                    {
                        // split takes a regex, hence the escaped pipe. The answer must hold at
                        // least two parts, or indexing [1] throws and the outer catch turns that
                        // into error 008.
                        String[] aryLocationInfo = sLocationInfo.split("\\|");

                        sNewfilelocation = aryLocationInfo[0];
                        sResponsefilename = aryLocationInfo[1];
                        
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)newfilelocation : " + sNewfilelocation, event);
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)responsefilename : " + sResponsefilename, event);
                        
                        // Without an event object no hooks run, and the location from
                        // GetFileLocationInfo is used exactly as returned.
                        if(event != null)
                        {
                            // Snapshot taken before separator normalization, so a separator
                            // rewrite alone also counts as a change at the comparison after the
                            // hooks.
                            String sBeforeNewfilelocation = sNewfilelocation;

                            // 경로 구분자 체크
                            if(sPathChar.equals("/"))
                            {
                                // The regex matches a single backslash, so every backslash in the
                                // location becomes "/".
                                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                            }
                            else if(sPathChar.equals("\\"))
                            {
                                sNewfilelocation = getBackslashReplace(sNewfilelocation);
                            }
                            
                            try 
                            {
                                // First before-initialize hook. Whatever it leaves in location,
                                // name, custom error and share value replaces the local values,
                                // including null.
                                ReferenceValues refValues = new ReferenceValues();
    
                                refValues.setRequest(request);
                                refValues.setResponse(response);
    
                                refValues.setNewFileLocation(sNewfilelocation);
                                refValues.setResponseFileName(sResponsefilename);
    
                                event.UploadBeforeInitializeEventExec(refValues);
    
                                // 반환 값 설정
                                sNewfilelocation = refValues.getNewFileLocation();
                                sResponsefilename = refValues.getResponseFileName();
                                // Assigned directly, so the plain hook alone decides the error at
                                // this point. The Ex hook below can add an error but never clear
                                // this one.
                                objCustomError = refValues.getCustomError();
                                sShareValue = refValues.getShareValue();
                            }
                            catch (Exception ex) 
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
                                // A hook exception ends Run at once with error 100; the exception
                                // text is included only when bServerErrorMessageFlag is set. On
                                // this path the [OK]/[FAIL] prefix is never added.
                                return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                            }
                            
                            // Begin - UploadBeforeInitializeEventEx
                            try
                            {
                                // The Ex hook receives the values already rewritten by the plain
                                // hook, share value included, so the two hooks act as a chain.
                                UploadEventEntity parameterEntity = new UploadEventEntity();
                                
                                parameterEntity.setRequest(request);
                                parameterEntity.setResponse(response);
    
                                parameterEntity.setNewFileLocation(sNewfilelocation);
                                parameterEntity.setResponseFileName(sResponsefilename);
    
                                parameterEntity.setShareValue(sShareValue);

                                event.UploadBeforeInitializeEventExExec(parameterEntity);
    
                                sNewfilelocation = parameterEntity.getNewFileLocation();
                                sResponsefilename = parameterEntity.getResponseFileName();
                                // Keeps the earlier error when the Ex hook sets none, so an error
                                // raised by either hook survives.
                                objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                                sShareValue = parameterEntity.getShareValue();
                            }
                            catch (Exception ex) 
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
                                return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                            }
                            // End - UploadBeforeInitializeEventEx
                            
                            if(sNewfilelocation.indexOf("\\\\") != 0) {
                            	// Unless the location starts with two backslashes (a UNC share
                            	// path), every backslash becomes "/". The parent-folder split
                            	// further down relies on this for non-UNC paths.
                            	sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                            }
                            
                            // event 에서 파일경로가 변경된 경우 변환된 경로를 사용하도록 처리
                            if(!sBeforeNewfilelocation.equals(sNewfilelocation)) {
                                // When the hooks changed the location, InitializeEventFileExec
                                // re-derives it. Its answer is split like the first one,
                                // "location|responseName", so it also needs at least two parts.
                                String sInitilizeEventFileExec = InitializeEventFileExec(sNewfilelocation, false);
                                String[] arrReturnValue = sInitilizeEventFileExec.split("\\|");
                                
                                sNewfilelocation = arrReturnValue[0];
                                sResponsefilename = arrReturnValue[1];
                            }
                            
                        }
                        
                        // Holds the success text before it is copied into resultValue.
                        String sTempResponseText = "";
                        
                        // A custom error from the before-initialize hooks skips every check,
                        // folder creation and the completion-before hooks, and goes straight to
                        // the error text built below.
                        if(objCustomError == null)
                        {
                            // File Path Suffix %00 %zz Check
                            Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
                            // A location that checkFilePath reports for the "%00" or "%zz" pattern
                            // is rejected with error 031 before any other check runs.
                            if(checkFilePath(checkFilePathPattern, sNewfilelocation)) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
                                return getResponseString("error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
                            }
                            
                            // Builds a negated character class of letters, digits and the
                            // configured symbols; for example, "_,." gives "[^0-9a-zA-Z_.]".
                            // Entries are appended unescaped, so each must be valid inside a regex
                            // character class.
                            String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
                            // An empty setting adds no extra symbols, leaving only letters and
                            // digits allowed.
                            if(!sAllowExtensionSpecialSymbol.equals("")) {
                            	String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
                            	for(String sValue : spAllowExtensionSpecialSymbol) {
                            		strCheckFileExtensionPattern += sValue;
                            	}
                            }
                            strCheckFileExtensionPattern += "]";
                            // Passed to CheckFileExtensionEx together with the white and black
                            // lists. A false answer rejects the location with error 012.
                            Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

                            // File Extension Check
                            if(!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern))
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                                return getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
                            }

                            // File Name Check
                            String strFileName = "";
                            // Only the last path segment is checked against the black words. With
                            // NTLM on, jcifs extracts the name from the SMB location; otherwise
                            // java.io.File does.
                            if(this.bNtlmUse) {
                                strFileName = new SmbFile(sNewfilelocation, ntlmAuth).getName();
                            }
                            else {
                                strFileName = new File(sNewfilelocation).getName();
                            }
        
                            // A match rejects the request with error 018 and logs the offending
                            // name.
                            if(CheckBlackWord(sFileBlackWordList, strFileName)){
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)There does not allow the string included in the file name - FileName : " + strFileName, event);
                                return getResponseString("error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
                            }
                            
                            // File Upload Path Check
                            if(arrAllowUploadDirectoryPath != null) {
                                // Runs only when a list is configured. A non-empty answer is
                                // already a complete response and is returned as it is.
                                String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", bIePluginFlag, strResponseStringMode);
                                
                                if(!strResult.equals("")) {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
                                    return strResult;
                                }
                            }
                            
                            // The parent folder is the text before the last separator; for
                            // example, "/data/up/sub/new.txt" gives "/data/up/sub". A UNC location
                            // is cut at its last backslash instead. If the expected separator is
                            // missing, lastIndexOf gives -1, substring throws, and the result is
                            // error 008.
                            String sNewFolderlocation = "";
                            if(sNewfilelocation.indexOf("\\\\") != 0) {
                                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
                            }
                            else {
                                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
                            }
                            
                        	// mkdirs also creates missing ancestors. Its boolean result is
                        	// ignored, so success is judged by the existence check that follows.
                        	if(this.bNtlmUse) {
                        		SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);
                                if (!fRealFilePath.exists())
                                    fRealFilePath.mkdirs();
                    		}
                    		else {
                    			File fRealFilePath = new File(sNewFolderlocation);
                                if (!fRealFilePath.exists())
                                    fRealFilePath.mkdirs();
                    		}
                        	
                            // 폴더 존재 여부 확인
                            if(this.bNtlmUse) {
                                // If creation failed, the folder still does not exist and Run
                                // answers error 006.
                                if(!new SmbFile(sNewFolderlocation, ntlmAuth).exists()) {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                                    return getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                                }
                            }
                            else {
                                if(!new File(sNewFolderlocation).exists()) {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                                    return getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                                }
                            }                        
        
                            // Windows 경로 역슬래쉬 치환 처리
                            if(bUseUploadOsPath && sPathChar.equals("\\")) {
                                // Converts the location only when configured and the separator is
                                // a backslash. This happens after the checks and folder creation,
                                // so only the server path, hooks and response see this form.
                                sNewfilelocation = getBackslashReplace(sNewfilelocation);
                            	
                            }                        
        
                            // A physical path takes precedence over a virtual one. With neither
                            // set, the server path stays empty.
                            if(sPhysicalPath != null && !sPhysicalPath.equals(""))
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)PhysicalPath Upload", event);
                                // For physical uploads, the server path returned to the client is
                                // the full storage location itself.
                                sResponseFileServerPath = sNewfilelocation;
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)responseFileServerPath : " + sResponseFileServerPath, event);
                            }
                            else if(sVirtualPath != null && !sVirtualPath.equals(""))
                            {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)VirtualPath Upload", event);
                                
                                if(sVirtualPath.endsWith("/")) {
                                    sVirtualPath.substring(0, sVirtualPath.length());
                                }

                                // Maps the virtual path to its disk location, normalized to
                                // forward slashes so it can be found inside the normalized
                                // location below.
                                String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);
                                sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
 
                                // 만들어진 파일 location 세팅 시작
                                sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");

                                // Strips the disk prefix and puts the virtual path in front. For
                                // example, virtual "/upload", disk "C:/app/upload" and location
                                // "C:/app/upload/a/new.txt" give "/upload/a/new.txt". replace is a
                                // plain text replace that removes every occurrence, not just the
                                // prefix.
                                sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)responseFileServerPath : " + sResponseFileServerPath, event);
                                
                                String make_contextpath = "";                                       
                                if(!sContextPath.equals(""))
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);
                                    // Normalizes the context path to start and end with "/":
                                    // "app", "/app" and "app/" all become "/app/".
                                    if(sContextPath.indexOf("/") == 0) {// 맨 앞에 /가 있는 경우, 그대로 사용
                                        make_contextpath = sContextPath;
                                    }
                                    else {// 맨 앞에 /가 없는 경우, 붙여줌.
                                        make_contextpath = "/" + sContextPath;
                                    }
                                    if(sContextPath.lastIndexOf("/") != (sContextPath.length()-1)) {// 맨 뒤에 /가 없는 경우, 붙여줌.
                                        make_contextpath = make_contextpath + "/";
                                    }
                                    // Drops the first character of the server path before joining,
                                    // so "/upload/a/new.txt" with "/app/" gives
                                    // "/app/upload/a/new.txt".
                                    sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
                                }
                                else
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
                                }
                            }

                            // Both stay empty unless a completion-before hook sets them.
                            String responseCustomValue = "";
                            String responseGroupId = "";

                            // The completion-before hooks may still rewrite location, server path
                            // and name after validation. The values they return go into the
                            // response and the completion hooks as they are.
                            if(event != null)
                            {
                                try
                                {
                                    ReferenceValues refValues = new ReferenceValues();
                                    refValues.setRequest(request);
                                    refValues.setResponse(response);

                                    refValues.setNewFileLocation(sNewfilelocation);
                                    refValues.setResponseFileServerPath(sResponseFileServerPath);
                                    refValues.setResponseFileName(sResponsefilename);
                                    // Group id and file index come straight from the request
                                    // parameters "fileGroupID" and "fileIndex".
                                    refValues.setResponseGroupId((String)parameter.get("fileGroupID"));
                                    refValues.setFileIndex((String)parameter.get("fileIndex"));
                                    refValues.setShareValue(sShareValue);

                                    event.UploadCompleteBeforeEventExec(refValues);

                                    // 반환 값 설정
                                    sNewfilelocation = refValues.getNewFileLocation();
                                    sResponseFileServerPath = refValues.getResponseFileServerPath();
                                    sResponsefilename = refValues.getResponseFileName();
                                    // Assigned directly; no error was set before this point, so
                                    // null here means success so far.
                                    objCustomError = refValues.getCustomError();
                                    responseCustomValue = refValues.getResponseCustomValue();
                                    responseGroupId = refValues.getResponseGroupId();
                                }
                                catch (Exception ex) 
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)UploadCompleteBeforeEvent Exception : " + ex.toString(), event);
                                    return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                                }
                                
                                // The Ex hook receives the plain hook's results, except the group
                                // id, which is again taken from the request parameter.
                                // responseGroupId is then whatever this hook returns.
                                try {
                                    UploadEventEntity parameterEntity = new UploadEventEntity();
                                    parameterEntity.setRequest(request);
                                    parameterEntity.setResponse(response);
    
                                    parameterEntity.setNewFileLocation(sNewfilelocation);
                                    parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                                    parameterEntity.setResponseFileName(sResponsefilename);
                                    parameterEntity.setResponseCustomValue(responseCustomValue);
                                    parameterEntity.setResponseGroupId((String)parameter.get("fileGroupID"));
                                    parameterEntity.setFileIndex((String)parameter.get("fileIndex"));
                                    parameterEntity.setShareValue(sShareValue);
    
                                    event.UploadCompleteBeforeEventExExec(parameterEntity);
    
                                    sNewfilelocation = parameterEntity.getNewFileLocation();
                                    sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
                                    sResponsefilename = parameterEntity.getResponseFileName();
                                    // As before, a null error from the Ex hook keeps the plain
                                    // hook's error.
                                    objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                                    responseCustomValue = parameterEntity.getResponseCustomValue();
                                    responseGroupId = parameterEntity.getResponseGroupId();
                                }
                                catch (Exception ex) 
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)UploadCompleteBeforeExEvent Exception : " + ex.toString(), event);
                                    return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                                }
                            }
                            
                            // Optional suffix, built only from values free of ":", "|" and
                            // backspace, the separators of the response format. A value that
                            // contains any of them is dropped without notice.
                            String addResponseValue = "";
                            
                            if(responseCustomValue != null && !responseCustomValue.equals("") && responseCustomValue.indexOf(":") == -1 && responseCustomValue.indexOf("::") == -1 && responseCustomValue.indexOf("|") == -1  && responseCustomValue.indexOf("\b") == -1) {
                                // For example, custom value "abc" and group "g1" give "|abc"
                                // followed by a backspace and "g1".
                                addResponseValue += "|" + responseCustomValue;
                            }
                            
                            if(responseGroupId != null && !responseGroupId.equals("") && responseGroupId.indexOf(":") == -1 && responseGroupId.indexOf("::") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1) {
                                addResponseValue += "\b" + responseGroupId;
                            }
                            
                            // Two layouts: ieplugin gives "serverPath*name" plus suffix, and the
                            // others give "baseName::serverPath|name" plus suffix. For example,
                            // base "doc", server path "/upload/a/new.txt" and name "new.txt" give
                            // "doc::/upload/a/new.txt|new.txt".
                            if(bIePluginFlag)
                            {
                                sTempResponseText = sResponseFileServerPath + "*" + sResponsefilename + addResponseValue;
                            }
                            else
                            {
                                sTempResponseText = sBaseFilename + "::" + sResponseFileServerPath + "|" + sResponsefilename + addResponseValue;
                            }
    
                            resultValue = sTempResponseText;
                                                        
                        }
                        
                        // A custom error from any hook overrides the success text with
                        // "error|code|message". The message is included only when
                        // bServerErrorMessageFlag is set.
                        if((objCustomError != null))
                        {
                            sTempResponseText = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Custom Error : " + sTempResponseText, event);
                            resultValue = sTempResponseText;
                        }
                    }
                }
                else {
                    // Reached when GetFileLocationInfo answered null or empty.
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
                    resultValue = "error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : "");
                }
            }
            catch(Exception ex)
            {
                // Every exception not handled by a hook catch ends here, including SMB, regex and
                // index errors.
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Error occured on the server side - Error : " + ex.toString(), event);
                resultValue = "error|008|" + (bServerErrorMessageFlag ? "Error occured on the server side" : "");
            }
        }
        else
        {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)Bad Request Type - (CheckCaller(\"ieplugin\") && !CheckCaller(\"html5\") && !CheckCaller(\"html4\")) : " + (CheckCaller("ieplugin", event) && !CheckCaller("html5", event) && !CheckCaller("html4", event)), event);
            // The message part stays empty unless bServerErrorMessageFlag is set, as with every
            // error text here.
            resultValue = "error|013|" + (bServerErrorMessageFlag ? "Bad Request Type" : "");
        }

        String ResponseText = "";
        // For ieplugin the outcome is signalled by a prefix: "[FAIL]" when the result starts with
        // "error", otherwise "[OK]", placed before the formatted result.
        if(bIePluginFlag)
        {
            if(resultValue.substring(0, 5).equals("error"))
            {
                        ResponseText = "[FAIL]";
            }
            else
            {
                        ResponseText = "[OK]";
            }
        }
                
        // Success is decided only by the "error" prefix of resultValue.
        if(!resultValue.substring(0, 5).equals("error")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadEmptyFolder)File upload OK", event);
        }

        // getResponseString formats the result according to strResponseStringMode; for ieplugin
        // the formatted text follows the prefix.
        ResponseText += getResponseString(resultValue, strResponseStringMode);

        if(event != null)
        {
            // Completion hooks run only after a success, meaning no custom error and no "error"
            // prefix. They receive the final location, server path and name.
            if(objCustomError == null && !resultValue.substring(0, 5).equals("error"))
            {
                if(event != null && objCustomError == null)
                {
                    try
                    {
                        // The plain hook takes a parameter list instead of an entity. An exception
                        // in either completion hook replaces the whole response with error 100,
                        // even though the folder already exists by then.
                        event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
                    }
                    catch (Exception ex) 
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)UploadCompleteEvent Exception : " + ex.toString(), event);
                        return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                    }
                    
                    // Begin - UploadCompleteEventEx
                    try
                    {
                        // The share value passed here is the one left by the before-initialize
                        // hooks, because the completion-before hooks never return one.
                        UploadEventEntity parameterEntity = new UploadEventEntity();
                        parameterEntity.setRequest(request);
                        parameterEntity.setResponse(response);

                        parameterEntity.setNewFileLocation(sNewfilelocation);
                        parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                        parameterEntity.setResponseFileName(sResponsefilename);
                        parameterEntity.setShareValue(sShareValue);

                        event.UploadCompleteEventExExec(parameterEntity);
                    }
                    catch (Exception ex) 
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadEmptyFolder)UploadCompleteEvent Exception : " + ex.toString(), event);
                        return getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                    }
                    // End - UploadCompleteEventEx
                }
            }
        }

        // Either the prefixed ieplugin text or the plain formatted result.
        return ResponseText;
    }
    
}

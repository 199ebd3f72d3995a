/*
 * Creates an empty, zero-byte file for an upload request and returns the text that is sent back to
 * the client. The file goes on the local file system, or on an SMB share through jcifs when NTLM
 * is enabled. Run gets a target path from the inherited GetFileLocationInfo and lets the event
 * object rewrite that path and name. It then checks the path for null-byte markers, extension
 * rules, blocked words and allowed directories, creates the parent folder and writes zero bytes.
 * Next it builds the server path reported to the client, lets the complete-before events adjust
 * the values, and formats a success or "error|code|message" string. The complete events run last,
 * and only when the result is not an error.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * Holds the upload configuration given to the constructor; Run reads it to validate and place a
 * single empty file.
 */
public class UploadZeroFile extends Base {

    /**
     * Passed with the black list to CheckFileExtensionEx, which decides whether the final
     * location's extension is accepted.
     */
    private String sFileWhiteList = "";

    private String sFileBlackList = "";

    /**
     * Words that CheckBlackWord looks for in the bare file name only, not in the directory part of
     * the path.
     */
    private String[] sFileBlackWordList = null;

    /**
     * When non-empty, the reported server path is the full file location itself; it is also passed
     * to GetFileLocationInfo.
     */
    private String sPhysicalPath = "";

    /**
     * Used only when the physical path is empty; it is mapped to a disk directory through the
     * servlet context to build a URL-like server path.
     */
    private String sVirtualPath = "";

    /**
     * Optional prefix for the virtual-path response; Run gives it a leading and a trailing slash
     * before use.
     */
    private String sContextPath = "";

    private boolean bStartPhysicalPathSlashAllowed = false;

    /**
     * Comma-separated extra characters that are added, as raw regex text, to the set of characters
     * allowed in an extension.
     */
    private String sAllowExtensionSpecialSymbol = "";

    /**
     * When null, the allowed-directory check is skipped completely.
     */
    private String[] arrAllowUploadDirectoryPath = null;

	/**
	 * When true and the platform separator is a backslash, the location is converted with
	 * getBackslashReplace before the response path is built.
	 */
	private boolean bUseUploadOsPath = false;
	
    /**
     * Passes null as Base's third argument and forwards the logging, NTLM and response-mode
     * settings; the rest is stored for Run.
     */
    public UploadZeroFile(HttpServletRequest request
            , HttpServletResponse response
            , HashMap parameter
            , UploadCompleteEventClass event
            , String sTempPath
            , boolean bIsDebugMode
            , String strLogType
            , String strLogLevel
            , String sFileWhiteList
            , String sFileBlackList
            , String[] sFileBlackWordList
            , String sPhysicalPath
            , String sVirtualPath
            , String sContextPath
            , boolean bNtlmUse
            , String sNtlmDomain
            , String sNtlmUsername
            , String sNtlmPassword
            , boolean bStartPhysicalPathSlashAllowed
            , String sAllowExtensionSpecialSymbol
            , String pResponseStringMode
            , boolean bServerErrorMessageFlag
            , String[] arrAllowUploadDirectoryPath
            , boolean bUseUploadOsPath
    ) {
        super(request
                , response
                , null
                , parameter
                , event
                , sTempPath
                , bIsDebugMode
                , strLogType
                , strLogLevel
                , bNtlmUse
                , sNtlmDomain
                , sNtlmUsername
                , sNtlmPassword
                , pResponseStringMode
                , bServerErrorMessageFlag
        );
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
     * Returns the formatted response. Errors are "error|code|message", and the message part is
     * empty unless bServerErrorMessageFlag is set. Plugin callers also get an "[OK]" or "[FAIL]"
     * prefix.
     */
    public String Run() throws Exception  {

        String resultValue = "";
        Dext5CustomError objCustomError = null;

        boolean bIePluginFlag = false;

        String sNewfilelocation = "";
        String sResponsefilename = "";
        String sResponseFileServerPath = "";
        String sShareValue = "";

        // Only the ieplugin, html5 and html4 callers are processed; any other caller gets error
        // 013 without touching the disk.
        if(CheckCaller("ieplugin", this.event) || CheckCaller("html5", this.event) || CheckCaller("html4", this.event)) {

            if(CheckCaller("ieplugin", this.event)) {

                // The plugin flag switches the success format to "path*name" and adds the
                // [OK]/[FAIL] prefix at the end.
                bIePluginFlag = true;
            }

            //FileBaseFileName
            String sBaseFilename = "";

            //File Extension
            int iIndex = ((String)this.parameter.get("fileName")).lastIndexOf(".");
            // The extension is taken from the last dot, dot included: "a.b.txt" gives ".txt", and
            // a name without a dot gives "". A missing fileName parameter throws
            // NullPointerException before the try block, so the exception leaves Run.
            String sExtension = "";
            // The client's original name is echoed before "::" in non-plugin success responses.
            sBaseFilename = (String)this.parameter.get("fileName");
            sExtension = iIndex > -1 ? ((String)this.parameter.get("fileName")).substring(iIndex, ((String)this.parameter.get("fileName")).length()) : "";

            try {

                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)Merge Start", this.event);

                //파일 저장 기본 경로 정하기
                String sLocationInfo = GetFileLocationInfo(this.sTempPath, this.sPhysicalPath, this.sVirtualPath, true, this.bStartPhysicalPathSlashAllowed, true);

                // A usable location info has the form "fullPath|responseName"; a value that starts
                // with "error" is passed on unchanged as the result.
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)locationInfo : " + sLocationInfo, this.event);

                // A null or empty location info falls to the else branch and yields error 006.
                if(sLocationInfo != null && !sLocationInfo.equals("")) {

                    String[] aryLocationInfo;

                    // indexOf("error") == 0 means the text starts with "error".
                    if(sLocationInfo.indexOf("error") == 0) {

                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : " + sLocationInfo, this.event);
                        resultValue = sLocationInfo;

                    } else {

                        //파일 저장할 경로를 파일명을 만든다
                        aryLocationInfo = sLocationInfo.split("\\|");
                        // The split is on a literal pipe. If there are fewer than two fields, the
                        // array index throws, and the outer catch turns that into error 008.
                        sNewfilelocation = aryLocationInfo[0];
                        sResponsefilename = aryLocationInfo[1];

                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)newfilelocation : " + sNewfilelocation, this.event);
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)responsefilename : " + sResponsefilename, this.event);

                        /********************************************************************************************************
                         * [EVENT] 파일 업로드 초기화 구간
                         *******************************************************************************************************/
                        if(this.event != null) {

                            // The snapshot is taken before the separator conversions below. A
                            // location whose separators change there can therefore count as
                            // changed at the later comparison and be re-run through
                            // InitializeEventFileExec.
                            String sBeforeNewfilelocation = sNewfilelocation;

                            //파일 저장 위치 변경
                            if(sPathChar.equals("/")) {
                                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                            } else if(sPathChar.equals("\\")) {
                                sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
                            }

                            try {

                                // The first initialize hook reads back every value, and its custom
                                // error overwrites objCustomError directly. Any exception aborts
                                // with error 100 before anything is written.
                                ReferenceValues refValues = new ReferenceValues();
                                refValues.setRequest(this.request);
                                refValues.setResponse(this.response);
                                refValues.setNewFileLocation(sNewfilelocation);
                                refValues.setResponseFileName(sResponsefilename);

                                event.UploadBeforeInitializeEventExec(refValues);

                                sNewfilelocation = refValues.getNewFileLocation();
                                sResponsefilename = refValues.getResponseFileName();
                                objCustomError = refValues.getCustomError();
                                sShareValue = refValues.getShareValue();

                            } catch (Exception ex) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)UploadBeforeInitializeEvent Exception : " + ex.toString(), this.event);

                                resultValue = "error|100|" + (this.bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : "");

                                return Base.getResponseString(resultValue, this.strResponseStringMode);
                            }

                            try {

                                // The Ex hook starts from the first hook's results and share
                                // value. Its custom error replaces the current one only when it is
                                // non-null, so an error set by the first hook survives.
                                UploadEventEntity parameterEntity = new UploadEventEntity();
                                parameterEntity.setRequest(this.request);
                                parameterEntity.setResponse(this.response);
                                parameterEntity.setNewFileLocation(sNewfilelocation);
                                parameterEntity.setResponseFileName(sResponsefilename);

                                parameterEntity.setShareValue(sShareValue);
                                event.UploadBeforeInitializeEventExExec(parameterEntity);

                                sNewfilelocation = parameterEntity.getNewFileLocation();
                                sResponsefilename = parameterEntity.getResponseFileName();
                                objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                                sShareValue = parameterEntity.getShareValue();

                            } catch (Exception ex) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)UploadBeforeInitializeEventEx Exception : " + ex.toString(), this.event);

                                resultValue = "error|100|" + (this.bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : "");

                                return Base.getResponseString(resultValue, this.strResponseStringMode);
                            }

                            // The literal "\\\\" is two backslashes, a UNC prefix. Paths that do
                            // not start with it get every backslash turned into "/", and UNC paths
                            // keep their backslashes.
                            if(sNewfilelocation.indexOf("\\\\") != 0) {
                                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                            }

                            //이벤트에서 경로가 변경된 경우 다시 적용
                            if(!sBeforeNewfilelocation.equals(sNewfilelocation)) {

                                // The re-initialized result has the same "path|name" shape as the
                                // location info and replaces both values.
                                String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");

                                sNewfilelocation = arrReturnValue[0];
                                sResponsefilename = arrReturnValue[1];
                            }
                        }

                        String sTempResponseText = "";
                        // When an event has set a custom error, all validation, folder creation
                        // and writing are skipped, and the error is formatted further down.
                        if(objCustomError == null) {

                            /********************************************************************************************************
                             * Null Byte Attack Checking
                             * 널 문자를 이용한 공격 방어를 위해 파일 경로에서 %00, %zz를 문자열로 검색 (존재한다면 공격일 가능성)
                             *******************************************************************************************************/
                            String strCheckFileName;
                            // The pattern matches the literal text "%00" or "%zz" anywhere in the
                            // path; when checkFilePath reports a match, the upload stops with
                            // error 031.
                            Pattern checkFilePathPattern = Pattern.compile("%00|%zz");

                            strCheckFileName = sNewfilelocation;

                            if(checkFilePath(checkFilePathPattern, strCheckFileName)) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, this.event);
                                resultValue = "error|031|" + (this.bServerErrorMessageFlag ? "The file path contains a null byte attack string" : "");

                                return Base.getResponseString(resultValue, this.strResponseStringMode);
                            }

                            /********************************************************************************************************
                             *
                             * 파일의 유효성 검증
                             * 해당 확장자가 설정한 확장자 정책에 부합하는지 계산
                             *
                             *******************************************************************************************************/
                            String strCheckFileExtensionPattern = "[^0-9a-zA-Z";

                            // Builds a negated character class from the letters, the digits and
                            // the configured symbols. For example, "_,-" gives "[^0-9a-zA-Z_-]",
                            // where the trailing "-" is a literal.
                            if(!sAllowExtensionSpecialSymbol.equals("")) {

                                String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
                                int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;

                                for(int i = 0; i < iAllowExtensionSpecialSymbolLength; i++) {

                                    strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                                }
                            }


                            strCheckFileExtensionPattern += "]";

                            // The compiled class matches any single character outside the allowed
                            // set. It is checked together with the white and black lists on the
                            // final location, after any changes made by the events.
                            Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

                            // A false result stops the upload with error 012.
                            if(!CheckFileExtensionEx(this.sFileWhiteList, this.sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Not allowed file extension - Newfilelocation : " + sNewfilelocation, this.event);
                                resultValue = "error|012|" + (this.bServerErrorMessageFlag ? "Not allowed file extension" : "");

                                return Base.getResponseString(resultValue, this.strResponseStringMode);         //error Code 로 return
                            }

                            String strFileName = "";

                            // Only the last path element is checked against blocked words, so
                            // "/data/up/a.txt" is checked as "a.txt".
                            if(this.bNtlmUse) {
                                strFileName = new SmbFile(sNewfilelocation, this.ntlmAuth).getName();
                            } else {
                                strFileName = new File(sNewfilelocation).getName();
                            }

                            // A match stops the upload with error 018.
                            if(CheckBlackWord(sFileBlackWordList, strFileName)) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)There does not allow the string included in the file name - FileName : " + strFileName, this.event);
                                resultValue = "error|018|" + (this.bServerErrorMessageFlag ? "There does not allow the string included in the file name" : "");

                                return Base.getResponseString(resultValue, this.strResponseStringMode);
                            }


                            // A non-empty result from allowDirectoryPathCheck is already a
                            // finished response and is returned as is, without going through
                            // getResponseString again.
                            if(this.arrAllowUploadDirectoryPath != null) {

                                //Allow Directory 설정이 있는 경우 확인
                                String strResult = allowDirectoryPathCheck(this.arrAllowUploadDirectoryPath, sNewfilelocation, false, this.bServerErrorMessageFlag, "U", bIePluginFlag, this.strResponseStringMode);

                                if(!strResult.equals("")) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, this.event);
                                    return strResult;
                                }
                            }
                            /********************************************************************************************************
                             *
                             * 파일의 유효성 검증 끝
                             *
                             *******************************************************************************************************/

                            String sNewFolderlocation = "";
                            // The folder is the text before the last "/" for normal paths, or
                            // before the last "\" for UNC paths, so "/data/up/a.txt" gives
                            // "/data/up". A path with no such separator makes substring throw,
                            // which ends as error 008.
                            if(sNewfilelocation.indexOf("\\\\") != 0) {

                                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));  //빈 폴더를 만들기 위한 Location

                            } else {

                                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));  //빈 폴더를 만들기 위한 Location
                            }

                            //폴더가 없다면 생성
                            if(this.bNtlmUse) {

                                // The mkdirs result is not checked here; the existence test below
                                // reports a failed creation as error 006.
                                SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, this.ntlmAuth);

                                if(!fRealFilePath.exists()) {

                                    fRealFilePath.mkdirs();
                                }

                            } else {

                                File fRealFilePath = new File(sNewFolderlocation);

                                if(!fRealFilePath.exists()) {

                                    fRealFilePath.mkdirs();
                                }
                            }


                            //폴더가 있는지 체크 후 파일 쓰기 진행
                            if(this.bNtlmUse) {

                                // The folder is checked again after creation so the write is
                                // attempted only when the directory exists.
                                if(!new SmbFile(sNewFolderlocation, this.ntlmAuth).exists()) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, this.event);
                                    resultValue = "error|006|" + (this.bServerErrorMessageFlag ? "Not found directory on server" : "");

                                    return Base.getResponseString(resultValue, this.strResponseStringMode);
                                }

                            } else {

                                if(!new File(sNewFolderlocation).exists()) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, this.event);
                                    resultValue = "error|006|" + (this.bServerErrorMessageFlag ? "Not found directory on server" : "");

                                    return Base.getResponseString(resultValue, this.strResponseStringMode);
                                }

                            }

                            //빈 데이터 저장
                            try {

                                // Writing a zero-length array creates the file with no content.
                                // For a local path, FileOutputStream also truncates an existing
                                // file to zero bytes.
                                if(this.bNtlmUse) {

                                    byte[] bFileBytes = new byte[0];
                                    SmbFileOutputStream fos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));

                                    fos.write(bFileBytes);
                                    fos.flush();
                                    fos.close();
                                    fos = null;

                                } else {

                                    byte[] bFileBytes = new byte[0];

                                    FileOutputStream fos = new FileOutputStream(new File(sNewfilelocation));
                                    fos.write(bFileBytes);
                                    fos.flush();
                                    fos.close();
                                    fos = null;
                                }

                            } catch (Exception ex) {

                                // The exception is classified by its text. Only text that starts
                                // exactly with "java.io.IOException" maps to error 025, the
                                // disk-space message. A subclass such as FileNotFoundException, or
                                // a jcifs SmbException, prints its own class name and so becomes
                                // error 500.
                                if(ex.toString().indexOf("java.io.IOException") == 0) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : The space of the disk where the file is stored is insufficient", this.event);

                                    resultValue = "error|025|" + (this.bServerErrorMessageFlag ? "The space of the disk where the file is stored is insufficient" : "");

                                    return Base.getResponseString(resultValue, this.strResponseStringMode);

                                } else {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : " + ex.toString(), this.event);

                                    resultValue = "error|500|" + (this.bServerErrorMessageFlag ? ex.toString() : "");

                                    return Base.getResponseString(resultValue, this.strResponseStringMode);
                                }
                            }

                            // This runs after the write, so only the reported paths and the event
                            // values use the converted separators.
                            if(this.bUseUploadOsPath && sPathChar.equals("\\")) {
                                sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
                            }

                            //응답할 서버 경로 만들기
                            if(this.sPhysicalPath != null && !this.sPhysicalPath.equals("")) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)PhysicalPath Upload", this.event);

                                sResponseFileServerPath = sNewfilelocation;

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)responseFileServerPath : " + sResponseFileServerPath, this.event);

                            } else if(this.sVirtualPath != null && !this.sVirtualPath.equals("")) {

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)VirtualPath Upload", this.event);

                                if(this.sVirtualPath.endsWith("/")) {
                                    this.sVirtualPath.substring(0, this.sVirtualPath.length());
                                }

                                String sRealVirtualPath = this.request.getSession().getServletContext().getRealPath(this.sVirtualPath);
                                sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");

                                sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
                                sResponseFileServerPath = this.sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");

                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)responseFileServerPath : " + sResponseFileServerPath, this.event);

                                String make_contextpath = "";

                                // Example: context path "app" becomes "/app/", and the first
                                // character of "/upload/2x/a.txt" is dropped, giving
                                // "/app/upload/2x/a.txt".
                                if(!this.sContextPath.equals("")) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, this.event);

                                    if(this.sContextPath.indexOf("/") == 0) {
                                        make_contextpath = this.sContextPath;
                                    } else {
                                        make_contextpath = "/" + this.sContextPath;
                                    }

                                    if(this.sContextPath.lastIndexOf("/") != this.sContextPath.length() - 1) {
                                        make_contextpath = make_contextpath + "/";
                                    }

                                    sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, this.event);

                                } else {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath, this.event);
                                }
                            }

                            /********************************************************************************************************
                             * UploadCompleteBeforeEvent 메소드 수행
                             *******************************************************************************************************/
                            String responseCustomValue = "";
                            // The group id starts from the fileGroupID request parameter and can
                            // be changed by the complete-before events.
                            String responseGroupId = "";

                            // Both complete-before hooks run after the file exists, and an error
                            // they set only changes the response, since Run does not delete the
                            // file. On entry objCustomError is null here, so the first hook's
                            // direct overwrite loses nothing.
                            if(this.event != null) {

                                try {

                                    ReferenceValues refValues = new ReferenceValues();
                                    refValues.setRequest(this.request);
                                    refValues.setResponse(this.response);
                                    refValues.setNewFileLocation(sNewfilelocation);
                                    refValues.setResponseFileServerPath(sResponseFileServerPath);
                                    refValues.setResponseFileName(sResponsefilename);
                                    refValues.setResponseGroupId((String)this.parameter.get("fileGroupID"));
                                    refValues.setFileIndex((String)this.parameter.get("fileIndex"));
                                    refValues.setShareValue(sShareValue);

                                    event.UploadCompleteBeforeEventExec(refValues);

                                    sNewfilelocation = refValues.getNewFileLocation();
                                    sResponseFileServerPath = refValues.getResponseFileServerPath();
                                    sResponsefilename = refValues.getResponseFileName();
                                    objCustomError = refValues.getCustomError();
                                    responseCustomValue = refValues.getResponseCustomValue();
                                    responseGroupId = refValues.getResponseGroupId();

                                } catch (Exception ex) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)UploadCompleteBeforeEvent Exception : " + ex.toString(), this.event);

                                    resultValue = "error|100|" + (this.bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : "");

                                    return Base.getResponseString(resultValue, this.strResponseStringMode);
                                }

                                try {

                                    // The Ex hook receives the custom value from the first hook.
                                    // Its non-null custom error takes precedence, and the share
                                    // value comes only from the initialize stage.
                                    UploadEventEntity parameterEntity = new UploadEventEntity();
                                    parameterEntity.setRequest(this.request);
                                    parameterEntity.setResponse(this.response);
                                    parameterEntity.setNewFileLocation(sNewfilelocation);
                                    parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                                    parameterEntity.setResponseFileName(sResponsefilename);
                                    parameterEntity.setResponseCustomValue(responseCustomValue);
                                    parameterEntity.setResponseGroupId((String)this.parameter.get("fileGroupID"));
                                    parameterEntity.setFileIndex((String)this.parameter.get("fileIndex"));
                                    parameterEntity.setShareValue(sShareValue);

                                    event.UploadCompleteBeforeEventExExec(parameterEntity);

                                    sNewfilelocation = parameterEntity.getNewFileLocation();
                                    sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
                                    sResponsefilename = parameterEntity.getResponseFileName();
                                    objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                                    responseCustomValue = parameterEntity.getResponseCustomValue();
                                    responseGroupId = parameterEntity.getResponseGroupId();

                                } catch (Exception ex) {

                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)UploadCompleteBeforeExEvent Exception : " + ex.toString(), this.event);

                                    resultValue = "error|100|" + (this.bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : "");

                                    return Base.getResponseString(resultValue, this.strResponseStringMode);
                                }

                            }

                            // Extra response fields are added only when they contain none of the
                            // separators the client splits on, so they cannot shift the other
                            // fields.
                            String addResponseValue = "";

                            /********************************************************************************************************
                             * ResponseCustomValue 관련 구문 체크
                             * ResponseCustomValue 는 이벤트에서 사용자에 의해 설정됨
                             * 구분 기호(: :: | \b)가 포함된 경우에는 반환하지 않음
                             *******************************************************************************************************/
                            if(responseCustomValue != null && !responseCustomValue.equals("")
                                    && responseCustomValue.indexOf(":") == -1 && responseCustomValue.indexOf("::") == -1
                                    && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1) {
                                // The custom value is added after a pipe.
                                addResponseValue = addResponseValue + "|" + responseCustomValue;
                            }

                            /********************************************************************************************************
                             * FILE_GROUP_ID 체크
                             *******************************************************************************************************/
                            if(responseGroupId != null && !responseGroupId.equals("")
                                    && responseGroupId.indexOf(":") == -1 && responseGroupId.indexOf("::") == -1
                                    && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1) {
                                // The group id is added after a backspace character, "\b".
                                addResponseValue = addResponseValue + "\b" + responseGroupId;
                            }

                            if(!bIePluginFlag) {

                                // Example: name "a.txt", server path "/upload/2x/a.txt", response
                                // name "a_1.txt", custom "X" and group "G1" give
                                // "a.txt::/upload/2x/a.txt|a_1.txt|X\bG1".
                                sTempResponseText = sBaseFilename + "::" + sResponseFileServerPath + "|" + sResponsefilename + addResponseValue;

                            } else {
                                // The plugin form with the same values is
                                // "/upload/2x/a.txt*a_1.txt|X\bG1".
                                sTempResponseText = sResponseFileServerPath + "*" + sResponsefilename + addResponseValue;
                            }

                            resultValue = sTempResponseText;

                        } // end if Error가 없는 경우

                        // A custom error from any event replaces the success text, including after
                        // the file has been written.
                        if(objCustomError != null) {

                            sTempResponseText = "error|" + objCustomError.getErrorCode() + "|" + (this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");

                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Custom Error : " + sTempResponseText, this.event);

                            resultValue = sTempResponseText;
                        }
                    }

                } else {

                    // An empty or null location info is reported as a missing server directory.
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : Not found directory on server - LocationInfo : " + sLocationInfo, this.event);

                    resultValue = "error|006|" + (this.bServerErrorMessageFlag ? "Not found directory on server" : "");
                }

            } catch (Exception ex) {

                // Any exception raised inside the try, including index errors while parsing paths,
                // becomes error 008; the details appear only in the log.
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error occured on the server side - Error : " + ex.toString(), this.event);

                resultValue = "error|008|" + (this.bServerErrorMessageFlag ? "Error occured on the server side" : "");
            }

        } else {

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Bad Request Type - (CheckCaller(\"ieplugin\") && !CheckCaller(\"html5\") && !CheckCaller(\"html4\")) : " + (CheckCaller("ieplugin", this.event) && !CheckCaller("html5", this.event) && !CheckCaller("html4", this.event)), this.event);

            resultValue = "error|013|" + (this.bServerErrorMessageFlag ? "Bad Request Type" : "");
        }

        String ResponseText = "";
        // Plugin callers get "[OK]" or "[FAIL]" placed before the formatted response, according to
        // whether the result starts with "error".
        if(bIePluginFlag) {

            if(resultValue.substring(0, 5).equals("error")){
                ResponseText = "[FAIL]";
            } else {
                ResponseText = "[OK]";
            }
        }

        if(!resultValue.substring(0, 5).equals("error")) {

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-UploadZeroFile)File upload OK", this.event);
        }

        // ResponseText is final before the complete events run, so those events cannot change a
        // successful payload.
        ResponseText += Base.getResponseString(resultValue, this.strResponseStringMode);

        /********************************************************************************************************
         * 업로드 성공 시 UploadCompleteEvent 실행
         *******************************************************************************************************/
        if(event != null
                && objCustomError == null
                && !resultValue.substring(0, 5).equals("error")
                && event != null
                && objCustomError == null) {

            try {

                // If this throws, the whole response becomes error 100 without the plugin prefix,
                // and the Ex event is not called.
                event.UploadCompleteEventExec(this.request, this.response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);

            } catch (Exception ex) {

                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)UploadCompleteEvent Exception : " + ex.toString(), this.event);

                resultValue = "error|100|" + (this.bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : "");

                return Base.getResponseString(resultValue, this.strResponseStringMode);
            }

            try {

                // The Ex complete event gets the final values and the share value from the
                // initialize stage; an exception here also replaces the response with error 100.
                UploadEventEntity parameterEntity = new UploadEventEntity();
                parameterEntity.setRequest(this.request);
                parameterEntity.setResponse(this.response);
                parameterEntity.setNewFileLocation(sNewfilelocation);
                parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                parameterEntity.setResponseFileName(sResponsefilename);
                parameterEntity.setShareValue(sShareValue);

                event.UploadCompleteEventExExec(parameterEntity);

            } catch (Exception ex) {

                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)UploadCompleteEvent Exception : " + ex.toString(), this.event);

                resultValue = "error|100|" + (this.bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : "");

                return Base.getResponseString(resultValue, this.strResponseStringMode);
            }

        }

        // The normal return, carrying the plugin prefix when one applies.
        return ResponseText;
    }
}

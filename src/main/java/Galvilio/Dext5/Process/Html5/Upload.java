/*
 * Receives one chunk of an HTML5 file upload and writes its bytes to disk, either on the local
 * file system or on an SMB share when bNtlmUse is set. With bHtml5SliceAppend on, chunk 1 resolves
 * and checks the final file path, calls the event hooks and records the path under the GUID; later
 * chunks read that path back and write their bytes into the same pre-sized file at a computed
 * offset. With it off, each chunk goes to its own temp file under the GUID's temp folder. Run
 * returns an empty string on success and an error response string otherwise.
 */
package Galvilio.Dext5.Process.Html5;

import org.apache.commons.codec.binary.Base64InputStream;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

import org.apache.commons.fileupload.FileItem;

/**
 * Upload 명령어 Class 입니다.
 */
public class Upload extends Base
{
    /**
     * Path template that may hold request-parameter placeholders. Run replaces them in this field
     * itself, so the field keeps the substituted value after the call.
     */
    private String sPhysicalPath = "";
    /**
     * Used only when sPhysicalPath is null or empty. Its placeholders are then replaced in this
     * field the same way.
     */
    private String sVirtualPath = "";
    /**
     * Passed together with sFileBlackList to CheckFileExtensionEx in both modes to decide whether
     * the extension is accepted.
     */
    private String sFileWhiteList = "";
    private String sFileBlackList = "";
    /**
     * Forbidden substrings. In append mode they are checked only against the last name of the
     * target path, not its folders.
     */
    private String[] sFileBlackWordList = null;
    /**
     * Passed on to GetFileLocationInfo when the first chunk resolves the target location.
     */
    private boolean bStartPhysicalPathSlashAllowed = false;
    /**
     * Selects the mode. True writes every chunk into one final file at its offset; false stores
     * each chunk as its own temp file.
     */
    private boolean bHtml5SliceAppend = false;


    /**
     * Comma-separated characters that are added unescaped to the extension character class built
     * in Run. A null value makes the equals call throw, and Run then answers error 004.
     */
    private String sAllowExtensionSpecialSymbol = "";
    /**
     * Upload folders the target must fall under, checked by allowDirectoryPathCheck. A null array
     * skips the check.
     */
    private String[] arrAllowUploadDirectoryPath = null;
    /**
     * When true, a non-empty share value returned by the event hooks is stored under the GUID with
     * ShareValueInfoReadWrite.
     */
    private boolean bUseShareValue = false;

    /**
     * Upload Class를 생성합니다.
     * @param request - HTTPServletRequest Object
     * @param response - HTTPServletResponse Object
     * @param parameter - Parameter HashMap
     * @param event - UploadCompleteEventClass Object
     * @param sTempPath - Temporary Path
     * @param bIsDebugMode - Debugging Mode flag
     * @param strLogType - Log Out Type
     * @param strLogLevel - Log Level
     * @param sPhysicalPath - PhysicalPath
     * @param sVirtualPath - VirtualPath
     * @param sFileWhiteList - File Extension Whitelist
     * @param sFileBlackList - File Extension Blacklist
     * @param sFileBlackWordList - List of strings not allowed in filename
     * @param bNtlmUse - NTLM SSO 사용 유무
     * @param sNtlmDomain - NTLM SSO 도메인 정보
     * @param sNtlmUsername - NTLM SSO 사용자 정보
     * @param sNtlmPassword - NTLM SSO 패스워드 정보
     * @param bStartPhysicalPathSlashAllowed - PhysicalPath Setting에 '/'로 시작하는 Optional Parameter 사용 유무
     * @param bHtml5SliceAppend - HTML5 사용 할 때, 파일을 조각을 추가 사용 유무
     * @param sAllowExtensionSpecialSymbol - 확장자 검사에서 허용할 특수문자 목록 (',' 구분)
     * @param pResponseStringMode - response.getWriter()처리여부
     * @param bServerErrorMessageFlag - Server Error Messege Flag
     * @param arrAllowUploadDirectoryPath - 업로드 허용 폴더 지정 목록
     * @param bUseShareValue - ShareValue 의 값을 사용 유무
     */
    public Upload(HttpServletRequest request, HttpServletResponse response, HashMap parameter,
                  UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode,
                  String strLogType, String strLogLevel, String sPhysicalPath, String sVirtualPath,
                  String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList,
                  boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword,
                  boolean bStartPhysicalPathSlashAllowed, boolean bHtml5SliceAppend,
                  String sAllowExtensionSpecialSymbol, String pResponseStringMode, boolean bServerErrorMessageFlag, String[] arrAllowUploadDirectoryPath, boolean bUseShareValue)
    {
        // Only stores the settings; no request data is read until Run is called. Run reads these
        // fields, and it also overwrites sPhysicalPath or sVirtualPath.
        super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
        this.sPhysicalPath = sPhysicalPath;
        this.sVirtualPath = sVirtualPath;
        this.sFileWhiteList = sFileWhiteList;
        this.sFileBlackList = sFileBlackList;
        this.sFileBlackWordList = sFileBlackWordList;
        this.bStartPhysicalPathSlashAllowed = bStartPhysicalPathSlashAllowed;
        this.bHtml5SliceAppend = bHtml5SliceAppend;
        this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;

        this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
        this.bUseShareValue = bUseShareValue;
    }

    /**
     * Upload 명령어를 실행함.
     * @return 오류가 있으면 응답 문자열, 성공하면 빈 문자열
     * @throws Exception
     */
    public String Run() throws Exception
    {
        // Run returns early with an error response at each failed check. Every exception,
        // including bad numbers and failed writes, lands in the outer catch and becomes error 004.
        // An empty string means the chunk was stored.
        String sLocationInfo = "";
        String sNewfilelocation = "";
        String sResponsefilename = "";

        // Set only by the event hooks in the first append-mode chunk. It is turned into an error
        // response just before any bytes are written.
        Dext5CustomError objCustomError = null;
        // Filled from the hooks. The first hook's value is handed to the second hook, which may
        // replace it.
        String sShareValue = "";

        try
        {
            // UploadRequest 시작로그
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "Start", event);

            // Requests that fail CheckCaller("html5") get error 013 before any parameter is read.
            boolean bCheckCaller = CheckCaller("html5", event);
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)CheckCaller('html5') - " + bCheckCaller, event);
            if (!bCheckCaller)
            {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Bad Request Type - CheckCaller(\"html5\") : " + bCheckCaller, event);
                return Base.getResponseString("error|013|" + (bServerErrorMessageFlag ? "Bad Request Type" : ""), strResponseStringMode);
            }

            // Both values are kept as strings. chunkNumber is parsed with Long.valueOf wherever it
            // is needed, so a missing or non-numeric value throws and ends in error 004.
            String strGuid = (String) parameter.get("GUID");
            String chunkNumber = (String) parameter.get("chunkNumber");

            if (bHtml5SliceAppend)
            {
                String strTempFolder = getTempFileFolder(sTempPath, strGuid);
                // Temp file in the GUID's temp folder whose name is the GUID plus
                // m_strHSTempSuffix. Chunks after the first require it to exist.
                String strTempFilePath = strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;
                // Chunks numbered above 1 reuse the location stored by chunk 1. Chunk 1, or any
                // lower number, resolves the location anew.
                if (Long.valueOf(chunkNumber) > 1)
                {
                    boolean bFileExists = false;
                    if (bNtlmUse)
                        bFileExists = new SmbFile(strTempFilePath, ntlmAuth).exists() ? true : false;
                    else
                        bFileExists = new File(strTempFilePath).exists() ? true : false;
                    if (!bFileExists)
                    {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath, event);
                        return Base.getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""), strResponseStringMode);
                    }

                    // Reads back the path that chunk 1 stored with FileLocationInfoReadWrite("W",
                    // ...) under the same GUID.
                    sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");

                    // A null or empty stored path, or one that no longer exists on the chosen file
                    // system, gives error 006. Later chunks never recreate the target file.
                    if (sNewfilelocation == null || sNewfilelocation.equals("") || (bNtlmUse && !new SmbFile(sNewfilelocation, ntlmAuth).exists()) || (!bNtlmUse && !new File(sNewfilelocation).exists()))
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
                        return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }

                    // The response file name is taken from the last name of the stored path.
                    if (bNtlmUse)
                        sResponsefilename = new SmbFile(sNewfilelocation, ntlmAuth).getName();
                    else
                        sResponsefilename = new File(sNewfilelocation).getName();
                }
                else
                {
                    //PhysicalPath 처리
                    if (sPhysicalPath != null && !sPhysicalPath.equals(""))
                    {

                        // Each pass finds the first opening and the first closing delimiter, takes
                        // the key between them, and replaces the whole placeholder with that
                        // request parameter. For example, with the opening delimiter at index 5
                        // and the closing one at index 9 in a 12-character path, the key is
                        // characters 6–8 and the suffix is characters 10–11.
                        int iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
                        int iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);

                        String sPrevStr = "";
                        String sParseStr = "";
                        String sNextStr = "";
                        // The loop runs until either delimiter is gone. If the closing delimiter
                        // comes before the opening one, substring throws and Run answers error
                        // 004.
                        while (iParseStartIdx > -1 && iParseEndIdx > -1)
                        {
                            sPrevStr = sPhysicalPath.substring(0, iParseStartIdx);
                            sParseStr = sPhysicalPath.substring(iParseStartIdx + 1, iParseEndIdx);
                            if ((iParseEndIdx + 1) != sPhysicalPath.length())
                                sNextStr = sPhysicalPath.substring(iParseEndIdx + 1, sPhysicalPath.length());
                            else
                                sNextStr = "";
                            // When the key has no request parameter, the placeholder is dropped
                            // and the prefix joins the suffix directly.
                            if (parameter.get(sParseStr) != null)
                                sPhysicalPath = sPrevStr + (String) parameter.get(sParseStr) + sNextStr;
                            else
                                sPhysicalPath = sPrevStr + sNextStr;

                            iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
                            iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
                        }
                    }

                    //VirtualPath 처리
                    else if (sVirtualPath != null && !sVirtualPath.equals(""))
                    {

                        // Same substitution as for sPhysicalPath. It is reached only when the
                        // physical path is null or empty, so a physical path blocks virtual-path
                        // substitution.
                        int iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
                        int iParseEndIdx = sVirtualPath.indexOf(trans_unitAttributeDelimiter);

                        String sPrevStr = "";
                        String sParseStr = "";
                        String sNextStr = "";
                        while (iParseStartIdx > -1 && iParseEndIdx > -1)
                        {
                            sPrevStr = sVirtualPath.substring(0, iParseStartIdx);
                            sParseStr = sVirtualPath.substring(iParseStartIdx + 1, iParseEndIdx);
                            if ((iParseEndIdx + 1) != sVirtualPath.length())
                                sNextStr = sVirtualPath.substring(iParseEndIdx + 1, sVirtualPath.length());
                            else
                                sNextStr = "";

                            if (parameter.get(sParseStr) != null)
                                sVirtualPath = sPrevStr + (String) parameter.get(sParseStr) + sNextStr;
                            else
                                sVirtualPath = sPrevStr + sNextStr;

                            iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
                            iParseEndIdx = sVirtualPath.indexOf(trans_unitAttributeDelimiter);
                        }
                    }

                    // Returns either "location|name" or a string starting with "error". Both paths
                    // are passed, with the substituted one updated.
                    sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false, bStartPhysicalPathSlashAllowed, true);
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)locationInfo : " + sLocationInfo, event);
                    if (sLocationInfo == null || sLocationInfo.equals(""))
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
                        return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }
                    // Errors from GetFileLocationInfo are passed on to the client unchanged.
                    if (sLocationInfo.indexOf("error") == 0)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : " + sLocationInfo, event);
                        return Base.getResponseString(sLocationInfo, strResponseStringMode);
                    }

                    // Index 0 is the full target path and index 1 is the name reported back. A
                    // result without a '|' would throw here and end in error 004.
                    String[] aryLocationInfo = sLocationInfo.split("\\|");
                    sNewfilelocation = aryLocationInfo[0];
                    sResponsefilename = aryLocationInfo[1];

                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)newfilelocation : " + sNewfilelocation, event);
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)responsefilename : " + sResponsefilename, event);

                    if (event != null)
                    {
                        // Kept from before any separator rewriting. A change made only by that
                        // rewriting also counts as a change in the comparison below.
                        String sBeforeNewfilelocation = sNewfilelocation;

                        // Separators are matched to sPathChar before the hooks see the path: with
                        // "/" every backslash becomes a slash, with "\\" Base.getBackslashReplace
                        // is applied.
                        if (sPathChar.equals("/"))
                            sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                        else if (sPathChar.equals("\\"))
                            sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);

                        /**
                         * UploadBeforeInitializeEvent 실행
                         */
                        try
                        {
                            // The first hook may replace the target path and file name, and may
                            // set a custom error and a share value through refValues.
                            ReferenceValues refValues = new ReferenceValues();
                            refValues.setRequest(request);
                            refValues.setResponse(response);
                            refValues.setNewFileLocation(sNewfilelocation);
                            refValues.setResponseFileName(sResponsefilename);


                            event.UploadBeforeInitializeEventExec(refValues);

                            sNewfilelocation = refValues.getNewFileLocation();
                            sResponsefilename = refValues.getResponseFileName();

                            // Only read here. The custom error is acted on after the Dext5-Encoded
                            // header check and before the path checks.
                            objCustomError = refValues.getCustomError();
                            sShareValue = refValues.getShareValue();
                        }
                        catch (Exception ex)
                        {
                            // Any exception from the hook gives error 100, with the hook's message
                            // only when bServerErrorMessageFlag is set.
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
                            return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                        }

                        /**
                         * UploadBeforeInitializeEventEx 실행
                         */
                        try
                        {
                            // The second hook gets the values as left by the first, including the
                            // share value, so it can build on or override them.
                            UploadEventEntity parameterEntity = new UploadEventEntity();
                            parameterEntity.setRequest(request);
                            parameterEntity.setResponse(response);
                            parameterEntity.setNewFileLocation(sNewfilelocation);
                            parameterEntity.setResponseFileName(sResponsefilename);


                            parameterEntity.setShareValue(sShareValue);
                            event.UploadBeforeInitializeEventExExec(parameterEntity);

                            sNewfilelocation = parameterEntity.getNewFileLocation();
                            sResponsefilename = parameterEntity.getResponseFileName();

                            // A custom error from the second hook replaces the first hook's error.
                            // A null one keeps the first hook's error.
                            objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                            sShareValue = parameterEntity.getShareValue();
                        }
                        catch (Exception ex)
                        {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
                            return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                        }


                        // Paths that do not begin with two backslashes, which marks a UNC path,
                        // have every backslash turned into '/'. UNC paths keep their backslashes.
                        if (sNewfilelocation.indexOf("\\\\") != 0)
                            sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");

                        // When the final path differs from the one captured before the hooks,
                        // InitializeEventFileExec resolves it again and returns "location|name" in
                        // the same format as GetFileLocationInfo.
                        if (!sBeforeNewfilelocation.equals(sNewfilelocation))
                        {
                            String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");

                            sNewfilelocation = arrReturnValue[0];
                            sResponsefilename = arrReturnValue[1];
                        }
                    }
                    // Stores the final path under the GUID, so that chunks numbered above 1 can
                    // read it back. This runs whether or not an event object was supplied.
                    FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);

                    // The share value is saved only when the feature is on and the hooks produced
                    // a non-empty value.
                    if (bUseShareValue && sShareValue != null && !sShareValue.equals(""))
                        ShareValueInfoReadWrite("W", strGuid, sShareValue);
                }
            }

            // Only the presence of the Dext5-Encoded header matters, not its value. When it is
            // present, the chunk body is Base64-decoded before any decryption.
            boolean dext5Encoded = false;
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)request.getHeader('Dext5-Encoded') - " + request.getHeader("Dext5-Encoded"), event);
            if (request.getHeader("Dext5-Encoded") != null)
            {
                dext5Encoded = true;
            }

            // Multipart Read Length
            long lMultipartReadLength = 0;

            if (bHtml5SliceAppend)
            {
                // A custom error from the hooks stops the chunk with its own code, and its message
                // is included only when bServerErrorMessageFlag is set. Nothing is written.
                if (objCustomError != null)
                {
                    String sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Custom Error : " + sResultValue, event);
                    sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
                    return sResultValue;
                }

                // A target path that contains the literal text %00 or %zz, as matched by
                // checkFilePath, is refused with error 031.
                Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
                boolean checkFilePathFlag = checkFilePath(checkFilePathPattern, sNewfilelocation);
                if (checkFilePathFlag)
                {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
                    return Base.getResponseString("error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
                }

                // Builds a negated character class for CheckFileExtensionEx. For example, symbols
                // "_,~" give "[^0-9a-zA-Z_~]". The symbols are not escaped, so ']', '\\', '^' or
                // '-' change what the class matches.
                String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
                if (!sAllowExtensionSpecialSymbol.equals(""))
                {
                    String[] spAllowExtensionSpecialSymbol = (sAllowExtensionSpecialSymbol).split(",");
                    int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;

                    for (int i = 0; i < iAllowExtensionSpecialSymbolLength; i++)
                    {
                        strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                    }
                }

                strCheckFileExtensionPattern += "]";

                Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
                // A rejected extension on the target path gives error 012.
                if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern))
                {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                    return Base.getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
                }

                // Only the last name is taken, so the black words below are matched against the
                // file name and not its folders.
                String strFileName = "";
                if (bNtlmUse)
                    strFileName = new SmbFile(sNewfilelocation, ntlmAuth).getName();
                else
                    strFileName = new File(sNewfilelocation).getName();

                // A file name containing a black word gives error 018.
                if (CheckBlackWord(sFileBlackWordList, strFileName))
                {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)There does not allow the string included in the file name - FileName : " + strFileName, event);
                    return Base.getResponseString("error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
                }

                /**
                 * 업로드 허용 폴더 관련 처리
                 */
                if (arrAllowUploadDirectoryPath != null)
                {
                    // allowDirectoryPathCheck returns an empty string when the path is allowed.
                    // Otherwise its result is already a full response string, so it is returned
                    // unchanged.
                    String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
                    if (!strResult.equals(""))
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
                        return strResult;
                    }
                }

                // Only the first chunk makes sure the target folder exists. Later chunks were
                // already checked against the existing target file.
                if (Long.valueOf(chunkNumber) <= 1)
                {
                    String sNewFolderlocation = "";
                    // The folder is cut at the last '/' for normal paths and at the last '\\' for
                    // UNC paths. A path with neither separator makes substring(0, -1) throw, which
                    // gives error 004.
                    if (sNewfilelocation.indexOf("\\\\") != 0)
                        sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
                    else
                        sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));

                    // The result of mkdirs is not used; the existence check below decides.
                    if (bNtlmUse)
                    {
                        SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);
                        if (!fRealFilePath.exists())
                        {
                            fRealFilePath.mkdirs();
                        }
                    }
                    else
                    {
                        File fRealFilePath = new File(sNewFolderlocation);
                        if (!fRealFilePath.exists())
                        {
                            fRealFilePath.mkdirs();
                        }
                    }

                    // If the folder still does not exist after mkdirs, the request gets error 006.
                    boolean bFileExists = false;
                    if (bNtlmUse)
                        bFileExists = new SmbFile(sNewFolderlocation, ntlmAuth).exists() ? true : false;
                    else
                        bFileExists = new File(sNewFolderlocation).exists() ? true : false;
                    if (!bFileExists)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                        return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }
                }

                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)sNewfilelocation : " + sNewfilelocation, event);

                // The client-reported total size. It is used only to set the length of a newly
                // created target file.
                long lFileSize = Long.valueOf((String) parameter.get("fileSize"));
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)FileSize : " + lFileSize, event);

                // Whichever chunk first finds the target missing creates it at the full size. Each
                // chunk then writes at its own offset, so where a chunk lands does not depend on
                // arrival order. An existing file is not resized.
                if (bNtlmUse)
                {
                    SmbFile file = new SmbFile(sNewfilelocation, ntlmAuth);
                    if (!file.exists())
                    {
                        // Set the file to the desired size
                        SmbRandomAccessFile raf = null;
                        try
                        {
                            raf = new SmbRandomAccessFile(file, "rw");
                            raf.setLength(lFileSize);
                        }
                        catch (Exception ex)
                        {
                            // Only the exception text is kept. The outer catch turns it into error
                            // 004.
                            throw new Exception(ex.toString());
                        }
                        finally
                        {
                            if (raf != null)
                                raf.close();
                        }
                    }
                }
                else
                {
                    File file = new File(sNewfilelocation);
                    if (!file.exists())
                    {
                        RandomAccessFile raf = null;
                        try
                        {
                            raf = new RandomAccessFile(file, "rw");
                            raf.setLength(lFileSize);
                        }
                        catch (Exception ex)
                        {
                            throw new Exception(ex.toString());
                        }
                        finally
                        {
                            if (raf != null)
                                raf.close();
                        }
                    }
                }

                // Nominal chunk size sent by the client. All chunks except possibly the last are
                // expected to have this size for the offsets to line up.
                long lChunkSize = Long.valueOf((String) parameter.get("chunkSize"));
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)lChunkSize : " + lChunkSize, event);


                // For example, a chunkSize of 1048576 with chunkNumber 3 gives an offset of
                // 2097152, while chunk 1 always writes at offset 0.
                long lOffSet = lChunkSize * (Long.valueOf(chunkNumber) - 1); // 오프셋 잡고, so 다음부터 수신된 파일 내용은 여기부터 적용
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)lOffSet : " + lOffSet, event);

                // Only the first character of fileDataEncrypt is used. "1" or "2" turns decryption
                // on, and anything else, or no value, copies the bytes as they are.
                String strFileDateEncrypt = (String) parameter.get("fileDataEncrypt");
                if (strFileDateEncrypt != null && strFileDateEncrypt.length() > 0)
                {
                    strFileDateEncrypt = strFileDateEncrypt.substring(0, 1);
                }

                Cipher cipher = null;
                // A new cipher is set up for every request and finished with doFinal at the end of
                // the chunk, so each chunk is decrypted as its own separate stream.
                if (strFileDateEncrypt != null && (strFileDateEncrypt.equals("1") || strFileDateEncrypt.equals("2")))
                {
                    // Key and IV bytes come from getKeyBytesEx and getBlockBytesEx, both fed with
                    // the first 11 characters of sUploadServerVersion. The key also depends on the
                    // "1" or "2" mode.
                    String secret = sUploadServerVersion.substring(0, 11);
                    cipher = Cipher.getInstance(cipherTransformation);
                    byte[] bKeyBytes = getKeyBytesEx(secret, strFileDateEncrypt);
                    byte[] bBlockBytes = getBlockBytesEx(secret);
                    SecretKeySpec secretKeySpecy = new SecretKeySpec(bKeyBytes, aesEncryptionAlgorithm);
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(bBlockBytes);
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
                }

                // The body runs once. break follows a successful write, and the catch only
                // rethrows, so any failure reaches the outer handler.
                while (true)
                {
                    try
                    {
                        // -- Read the data.
                        int bytesRead = 0;
                        // iBufferSize bounds each read. The cipher output buffer is sized by
                        // getOutputSize for a full buffer, so update and doFinal fit into it.
                        byte[] buffer = new byte[iBufferSize];
                        int iCipherBytes = 0;
                        byte[] cipherBuffer = null;
                        if (cipher != null)
                            cipherBuffer = new byte[cipher.getOutputSize(iBufferSize)];

                        if (bNtlmUse)
                        {
                            SmbFile file = null;
                            SmbRandomAccessFile raf = null;
                            Base64InputStream b64in = null;
                            BufferedInputStream bin = null;
                            try
                            {
                                file = new SmbFile(sNewfilelocation, ntlmAuth);
                                raf = new SmbRandomAccessFile(file, "rw");
                                // Moving to the chunk's offset before writing is what places this
                                // chunk's bytes at the right spot in the shared file.
                                raf.seek(lOffSet);
                                // Base64 decoding wraps the multipart item's stream, so the bytes
                                // counted and decrypted below are already decoded.
                                if (dext5Encoded)
                                {
                                    b64in = new Base64InputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                                    bin = new BufferedInputStream(b64in);
                                }
                                else
                                {
                                    bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                                }
                                // lMultipartReadLength counts decoded bytes as read, before
                                // decryption, so it can differ from the number of bytes written.
                                while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                                {
                                    lMultipartReadLength += bytesRead;
                                    if (cipher == null)
                                    {
                                        raf.write(buffer, 0, bytesRead);
                                    }
                                    else
                                    {
                                        // update may return fewer bytes than it was given because
                                        // the cipher holds back partial blocks. doFinal below
                                        // writes what remains.
                                        iCipherBytes = cipher.update(buffer, 0, bytesRead, cipherBuffer);
                                        raf.write(cipherBuffer, 0, iCipherBytes);
                                    }
                                }
                                if (cipher != null)
                                {
                                    iCipherBytes = cipher.doFinal(cipherBuffer, 0);
                                    raf.write(cipherBuffer, 0, iCipherBytes);
                                }
                            }
                            catch (Exception ex)
                            {
                                throw new Exception(ex.toString());
                            }
                            finally
                            {
                                // Streams and the file are closed even after a failed write,
                                // before the uploaded item is deleted.
                                if (bin != null)
                                    bin.close();
                                if (dext5Encoded)
                                {
                                    if (b64in != null)
                                        b64in.close();
                                }
                                if (raf != null)
                                    raf.close();
                                try
                                {
                                    // The multipart item is deleted whether or not the write
                                    // succeeded. A failed delete is only logged, so the chunk
                                    // result does not change.
                                    if (((FileItem) parameter.get("fiInputStream")) != null)
                                        ((FileItem) parameter.get("fiInputStream")).delete();
                                }
                                catch (Exception fex)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)fiInputStream Delete Error : " + fex.toString(), event);
                                }
                            }
                        }
                        else
                        {
                            File file = null;
                            RandomAccessFile raf = null;
                            Base64InputStream b64in = null;
                            BufferedInputStream bin = null;
                            try
                            {
                                file = new File(sNewfilelocation);
                                raf = new RandomAccessFile(file, "rw");
                                raf.seek(lOffSet);
                                if (dext5Encoded)
                                {
                                    b64in = new Base64InputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                                    bin = new BufferedInputStream(b64in);
                                }
                                else
                                {
                                    bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                                }
                                while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                                {
                                    lMultipartReadLength += bytesRead;
                                    if (cipher == null)
                                    {
                                        raf.write(buffer, 0, bytesRead);
                                    }
                                    else
                                    {
                                        iCipherBytes = cipher.update(buffer, 0, bytesRead, cipherBuffer);
                                        raf.write(cipherBuffer, 0, iCipherBytes);
                                    }
                                }
                                if (cipher != null)
                                {
                                    iCipherBytes = cipher.doFinal(cipherBuffer, 0);
                                    raf.write(cipherBuffer, 0, iCipherBytes);
                                }
                            }
                            catch (Exception ex)
                            {
                                throw new Exception(ex.toString());
                            }
                            finally
                            {
                                if (bin != null)
                                    bin.close();
                                if (dext5Encoded)
                                {
                                    if (b64in != null)
                                        b64in.close();
                                }
                                if (raf != null)
                                    raf.close();
                                try
                                {
                                    if (((FileItem) parameter.get("fiInputStream")) != null)
                                        ((FileItem) parameter.get("fiInputStream")).delete();
                                }
                                catch (Exception fex)
                                {
                                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)fiInputStream Delete Error : " + fex.toString(), event);
                                }
                            }
                        }
                        break;
                    }
                    catch (Exception ex)
                    {
                        // 실패하면 예외를 상위로 전달
                        throw ex;
                    }
                }
            }
            else
            {
                // Non-append mode does no path resolution, no hooks, no path or black-word checks,
                // and no folder checks. It only checks the extension and stores the chunk bytes.
                String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
                if (!sAllowExtensionSpecialSymbol.equals(""))
                {
                    String[] spAllowExtensionSpecialSymbol = (sAllowExtensionSpecialSymbol).split(",");
                    int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;

                    for (int i = 0; i < iAllowExtensionSpecialSymbolLength; i++)
                    {
                        strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                    }
                }

                strCheckFileExtensionPattern += "]";

                Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

                // Same extension class as in append mode, but an empty path is passed to
                // CheckFileExtensionEx; the log shows the fileName parameter instead.
                if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, "", checkFileExtensionPattern))
                {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Not allowed file extension - fileName : " + ((String) parameter.get("fileName")), event);
                    return Base.getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
                }

                String strTempFolder = getTempFileFolder(sTempPath, strGuid);
                // One temp file per chunk under the GUID's temp folder. The name joins the GUID,
                // the chunk number run through paddingLeft with "0" and 16, and ".tmp".
                String sLocalFilePath = strTempFolder + sPathChar + strGuid + "." + paddingLeft(chunkNumber, "0", 16, -1) + ".tmp";
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)localFilePath : " + sLocalFilePath, event);

                int bytesRead = 0;
                byte[] buffer = new byte[iBufferSize];

                // Same flag handling as in append mode: only "1" or "2" as the first character
                // turns decryption on.
                String strFileDateEncrypt = (String) parameter.get("fileDataEncrypt");
                if (strFileDateEncrypt != null && strFileDateEncrypt.length() > 0)
                {
                    strFileDateEncrypt = strFileDateEncrypt.substring(0, 1);
                }

                Cipher cipher = null;
                if (strFileDateEncrypt != null && (strFileDateEncrypt.equals("1") || strFileDateEncrypt.equals("2")))
                {
                    String secret = sUploadServerVersion.substring(0, 11);
                    cipher = Cipher.getInstance(cipherTransformation);
                    byte[] bKeyBytes = getKeyBytesEx(secret, strFileDateEncrypt);
                    byte[] bBlockBytes = getBlockBytesEx(secret);
                    SecretKeySpec secretKeySpecy = new SecretKeySpec(bKeyBytes, aesEncryptionAlgorithm);
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(bBlockBytes);
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
                }

                // The output buffer exists only when decrypting, and is sized for one full read
                // buffer.
                int iCipherBytes = 0;
                byte[] cipherBuffer = null;
                if (cipher != null)
                    cipherBuffer = new byte[cipher.getOutputSize(iBufferSize)];

                if (bNtlmUse)
                {
                    SmbFileOutputStream fos = null;
                    Base64InputStream b64in = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    try
                    {
                        // Opens a stream to the chunk's own temp file on the share. The bytes are
                        // written from the start of the file rather than at an offset.
                        fos = new SmbFileOutputStream(new SmbFile(sLocalFilePath, ntlmAuth));
                        if (dext5Encoded)
                        {
                            b64in = new Base64InputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                            bin = new BufferedInputStream(b64in);
                        }
                        else
                        {
                            bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                        }
                        bout = new BufferedOutputStream(fos);
                        while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                        {
                            lMultipartReadLength += bytesRead;
                            if (cipher == null)
                            {
                                bout.write(buffer, 0, bytesRead);
                            }
                            else
                            {
                                iCipherBytes = cipher.update(buffer, 0, bytesRead, cipherBuffer);
                                bout.write(cipherBuffer, 0, iCipherBytes);
                            }
                        }
                        if (cipher != null)
                        {
                            iCipherBytes = cipher.doFinal(cipherBuffer, 0);
                            bout.write(cipherBuffer, 0, iCipherBytes);
                        }
                    }
                    catch (Exception ex)
                    {
                        throw new Exception(ex.toString());
                    }
                    finally
                    {
                        // Closes the buffered writer first so its buffered bytes are flushed
                        // before the underlying stream is closed.
                        if (bout != null)
                            bout.close();
                        if (bin != null)
                            bin.close();
                        if (dext5Encoded)
                        {
                            if (b64in != null)
                                b64in.close();
                        }
                        if (fos != null)
                            fos.close();

                        try
                        {
                            if (((FileItem) parameter.get("fiInputStream")) != null)
                                ((FileItem) parameter.get("fiInputStream")).delete();
                        }
                        catch (Exception fex)
                        {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)fiInputStream Delete Error : " + fex.toString(), event);
                        }
                    }
                }
                else
                {
                    FileOutputStream fos = null;
                    Base64InputStream b64in = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    try
                    {
                        // FileOutputStream with only a path creates the file or truncates an
                        // existing one. A repeated chunk number therefore replaces that chunk's
                        // earlier temp file.
                        fos = new FileOutputStream(sLocalFilePath);
                        if (dext5Encoded)
                        {
                            b64in = new Base64InputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                            bin = new BufferedInputStream(b64in);
                        }
                        else
                        {
                            bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream")).getInputStream());
                        }
                        bout = new BufferedOutputStream(fos);
                        while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
                        {
                            lMultipartReadLength += bytesRead;
                            if (cipher == null)
                            {
                                bout.write(buffer, 0, bytesRead);
                            }
                            else
                            {
                                iCipherBytes = cipher.update(buffer, 0, bytesRead, cipherBuffer);
                                bout.write(cipherBuffer, 0, iCipherBytes);
                            }
                        }
                        if (cipher != null)
                        {
                            iCipherBytes = cipher.doFinal(cipherBuffer, 0);
                            bout.write(cipherBuffer, 0, iCipherBytes);
                        }
                    }
                    catch (Exception ex)
                    {
                        throw new Exception(ex.toString());
                    }
                    finally
                    {
                        if (bout != null)
                            bout.close();
                        if (bin != null)
                            bin.close();
                        if (dext5Encoded)
                        {
                            if (b64in != null)
                                b64in.close();
                        }
                        if (fos != null)
                            fos.close();

                        // As in append mode, the uploaded item is deleted after writing, and a
                        // delete failure is only logged.
                        try
                        {
                            if (((FileItem) parameter.get("fiInputStream")) != null)
                                ((FileItem) parameter.get("fiInputStream")).delete();
                        }
                        catch (Exception fex)
                        {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)fiInputStream Delete Error : " + fex.toString(), event);
                        }
                    }
                }
            }

            // The logged length is the decoded input size for this chunk, summed over the single
            // read loop that ran.
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)Multipart Read Length : " + lMultipartReadLength, event);

            // In non-append mode sNewfilelocation stays empty, so this existence result matters
            // only when bHtml5SliceAppend is set.
            boolean bFileExists = false;
            if (bNtlmUse)
                bFileExists = new SmbFile(sNewfilelocation, ntlmAuth).exists() ? true : false;
            else
                bFileExists = new File(sNewfilelocation).exists() ? true : false;
            // An append-mode target that has vanished after the write gives error 030.
            if (bHtml5SliceAppend && !bFileExists)
            {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
                return Base.getResponseString("error|030|" + (bServerErrorMessageFlag ? "Not found file on server" : ""), strResponseStringMode);
            }
        }
        catch (Exception ex)
        {
            // Catches every failure thrown above, including number parsing, cipher setup and I/O.
            // The client gets error 004, and the detailed text goes only to the log.
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadRequest)ProcessUpload error occured on the server side - Error : " + ex.toString(), event);
            return Base.getResponseString("error|004|" + (bServerErrorMessageFlag ? "ProcessUpload error occured on the server side" : ""), strResponseStringMode);
        }
        // Reached only when no early return fired. The empty string tells the caller the chunk was
        // stored.
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadRequest)File chunk upload OK", event);
        return "";
    }
}

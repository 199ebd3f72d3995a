package Galvilio.Dext5.Process.Plugin;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

public class Upload extends Base {

    /*------------------------------------------------------------------------------
     Other settings by the uploader
    ------------------------------------------------------------------------------*/
    private String sFileWhiteList = "";
    private String sFileBlackList = "";
    private String[] sFileBlackWordList = null;
    private String sPhysicalPath = "";
    private String sVirtualPath = "";
    private boolean bStartPhysicalPathSlashAllowed = false; /// This is a value that allows the first name to start with a slash.
    private String sAllowExtensionSpecialSymbol = "";
    private String[] arrAllowUploadDirectoryPath = null;
    private boolean bUseShareValue = false;

    /**
     * A function that creates a file with a physical size based on the file size input value.
     *
     * @return Success or failure
     */
    private String HS_CreateDummyFile() throws Exception {

        String strGuid = (String) parameter.get("GUID");
        long nFileSaveSize = Long.parseLong((String) parameter.get("fileSize"));

        String sNewfilelocation = "";
        String sResponsefilename = "";
        String sShareValue = "";

        String sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, true,
                bStartPhysicalPathSlashAllowed, true);
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_CreateDummyFile)locationInfo : " + sLocationInfo, event);

        if (sLocationInfo == null || sLocationInfo.equals("")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
            return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
        } else if (sLocationInfo.indexOf("error") == 0) {
            String[] ErrorInfo = sLocationInfo.split("\\|");
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ErrorInfo[2], event);
            return "[FAIL]" + Base.getResponseString(sLocationInfo, strResponseStringMode);
        } else {

            String[] aryLocationInfo = sLocationInfo.split("\\|");

            sNewfilelocation = aryLocationInfo[0];
            sResponsefilename = aryLocationInfo[1];

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_CreateDummyFile)newfilelocation : " + sNewfilelocation, event);
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_CreateDummyFile)responsefilename : " + sResponsefilename, event);

            Dext5CustomError objCustomError = null;

            if (event != null) {
                String sBeforeNewfilelocation = sNewfilelocation;

                if (sPathChar.equals("/")) {
                    sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                } else if (sPathChar.equals("\\")) {
                    sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
                }

                try {
                    ReferenceValues refValues = new ReferenceValues();
                    refValues.setRequest(request);
                    refValues.setResponse(response);
                    refValues.setNewFileLocation(sNewfilelocation);
                    refValues.setResponseFileName(sResponsefilename);

                    event.UploadBeforeInitializeEventExec(refValues);

                    sNewfilelocation = refValues.getNewFileLocation();
                    sResponsefilename = refValues.getResponseFileName();
                    objCustomError = refValues.getCustomError();
                    sShareValue = refValues.getShareValue();
                } catch (Exception ex) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
                    return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                }

                try {
                    UploadEventEntity parameterEntity = new UploadEventEntity();
                    parameterEntity.setRequest(request);
                    parameterEntity.setResponse(response);
                    parameterEntity.setNewFileLocation(sNewfilelocation);
                    parameterEntity.setResponseFileName(sResponsefilename);

                    event.UploadBeforeInitializeEventExExec(parameterEntity);

                    sNewfilelocation = parameterEntity.getNewFileLocation();
                    sResponsefilename = parameterEntity.getResponseFileName();
                    objCustomError = parameterEntity.getCustomError();
                    sShareValue = parameterEntity.getShareValue();
                } catch (Exception ex) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
                    return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                }

                if (sNewfilelocation.indexOf("\\\\") != 0) {
                    sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                }

                if (!sBeforeNewfilelocation.equals(sNewfilelocation)) {
                    String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
                    sNewfilelocation = arrReturnValue[0];
                    sResponsefilename = arrReturnValue[1];
                }

                if (bUseShareValue && sShareValue != null && !sShareValue.equals("")) {
                    ShareValueInfoReadWrite("W", strGuid, sShareValue);
                }
            }

            if (objCustomError == null) {

                //------------------------------------------------------------------------------
                // Detect The null byte attack
                //------------------------------------------------------------------------------
                Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
                if (checkFilePath(checkFilePathPattern, sNewfilelocation)) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + Base.getResponseString("error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
                }

                String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
                if (!sAllowExtensionSpecialSymbol.equals("")) {
                    String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
                    for (int i = 0, iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length; i < iAllowExtensionSpecialSymbolLength; i++) {
                        strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                    }
                }
                strCheckFileExtensionPattern += "]";

                Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

                if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
                }

                String strFileName = "";
                if (bNtlmUse) {
                    strFileName = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
                } else {
                    strFileName = (new File(sNewfilelocation)).getName();
                }

                if (CheckBlackWord(sFileBlackWordList, strFileName)) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)There does not allow the string included in the file name - FileName : " + strFileName, event);
                    return "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
                }

                if (arrAllowUploadDirectoryPath != null) {
                    String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
                    if (!strResult.equals("")) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
                        return "[FAIL]" + strResult;
                    }
                }

                String sNewFolderlocation = "";
                if (sNewfilelocation.indexOf("\\\\") != 0) {
                    sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
                } else {
                    sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
                }

                if (bNtlmUse) {
                	SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);
                    if (!fRealFilePath.exists()) {
                    	fRealFilePath.mkdirs();
                    }
                } else {
                	File fRealFilePath = new File(sNewFolderlocation);                    
                    if (!fRealFilePath.exists()) {
                        fRealFilePath.mkdirs();
                    }
                }

                if (bNtlmUse) {
                    if (!(new SmbFile(sNewFolderlocation, ntlmAuth)).exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                        return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }
                } else {
                    if (!(new File(sNewFolderlocation)).exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                        return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }
                }

                if (bNtlmUse) {
                    SmbRandomAccessFile ff = null;
                    try {
                        SmbFile fDummy = new SmbFile(sNewfilelocation, ntlmAuth);

                        ff = new SmbRandomAccessFile(fDummy, "rw");
                        ff.setLength(nFileSaveSize);
                    } catch (IOException ex) {
                    	ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);
                    	return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } catch (Exception ex) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);                        
                        return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } finally {
                        if (ff != null) {
                            ff.close();
                        }
                    }

                    SmbFile fDummy = new SmbFile(sNewfilelocation, ntlmAuth);
                    if (!fDummy.exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file. - Newfilelocation : " + sNewfilelocation, event);                        
                        return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file." : ""), strResponseStringMode);
                    } else {
                        if (fDummy.length() == nFileSaveSize) {
                            FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);

                            String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + m_strHSTempSuffix;                            
                            if (!new SmbFile(strTempFilePath).exists()) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(temp). - TempFilePath : " + strTempFilePath, event);
                                return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(temp)." : ""), strResponseStringMode);
                            }

                            return "[OK]";
                        } else {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(size). - Dummy-length : " + fDummy.length() + ", FileSaveSize : " + nFileSaveSize, event);
                            return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(size)." : ""), strResponseStringMode);
                        }
                    }
                } else {
                    RandomAccessFile ff = null;
                    try {
                        File fDummy = new File(sNewfilelocation);
                        ff = new RandomAccessFile(fDummy, "rw");
                        ff.setLength(nFileSaveSize);
                    } catch (IOException ex) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);
                        return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } catch (Exception ex) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);
                        return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } finally {
                        if (ff != null) {
                            ff.close();
                        }
                    }

                    File fDummy = new File(sNewfilelocation);
                    if (!fDummy.exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file. - Newfilelocation : " + sNewfilelocation, event);
                        return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file." : ""), strResponseStringMode);
                    } else {
                        if (fDummy.length() == nFileSaveSize) {
                            FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);

                            String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + m_strHSTempSuffix;                            
                            if (!(new File(strTempFilePath)).exists()) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(temp). - TempFilePath : " + strTempFilePath, event);
                                return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(temp)." : ""), strResponseStringMode);
                            }

                            return "[OK]";
                        } else {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(size). - Dummy-length : " + fDummy.length() + ", FileSaveSize : " + nFileSaveSize, event);
                            return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(size)." : ""), strResponseStringMode);
                        }
                    }
                }
            } else {
                String sTempResponseText = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Custom Error : " + sTempResponseText, event);
                sTempResponseText = "[FAIL]" + Base.getResponseString(sTempResponseText, strResponseStringMode);

                return sTempResponseText;
            }
        }

    }
}

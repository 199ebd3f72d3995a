package Galvilio.Dext5.Process.Plugin;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.Servlet.Multipart.FilePart;
import Galvilio.Dext5.Servlet.Multipart.PartInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * Upload handling: configuration fields and the plugin file save routine, which validates
 * the target location and writes the uploaded data to the server (local or SMB), then
 * builds the response text.
 */
public class Upload extends Base {
    private String sFileWhiteList = "";
    private String sFileBlackList = "";
    private String[] sFileBlackWordList = null;
    private String sPhysicalPath = "";
    private String sVirtualPath = "";
    private String sContextPath = "";
    private boolean bStartPhysicalPathSlashAllowed = false;
    private String sAllowExtensionSpecialSymbol = "";
    private String[] arrAllowUploadDirectoryPath = null;
    private boolean bChangeModifiedDataOfUploadFile = false;
    private boolean bUseUploadOsPath = false;

    // PluginFileSave - Processing plugin multipart and direct upload
    private String PluginFileSave() throws Exception
    {
        String sResultValue = "";
        String sNewfilelocation = "";
        String sResponsefilename = "";
        String sShareValue = "";

        // sPhysicalPath --> the physical path, sVirtualPath --> the virtual path
        String sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, true, bStartPhysicalPathSlashAllowed, true);

        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)locationInfo : " + sLocationInfo, event);

        if (sLocationInfo == null || sLocationInfo.equals("")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
            return "[FAIL]" + getResponseString("error|006|"+(bServerErrorMessageFlag?"Not found directory on server":""), strResponseStringMode);
        }
        if (sLocationInfo.indexOf("error") == 0) {
            // in case of failure
            String[] ErrorInfo = sLocationInfo.split("\\|");
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + ErrorInfo[2], event);
            return "[FAIL]" + getResponseString(sLocationInfo, strResponseStringMode);
        }
        else
        {
            // newfilelocation|filename
            String[] aryLocationInfo = sLocationInfo.split("\\|");
            sNewfilelocation = aryLocationInfo[0];     // target file path
            sResponsefilename = aryLocationInfo[1];    // file name
           
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)newfilelocation : " + sNewfilelocation, event);
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)responsefilename : " + sResponsefilename, event);
        }
        
        Dext5CustomError objCustomError = null;

        if(event != null)
        {
            /******************************************************* NEW EVENT START *************************************************************/
            // UploadBeforeInitializeEvent() event
            String sBeforeNewfilelocation = sNewfilelocation;
            if (sPathChar.equals("/")) {
                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
            } else if (sPathChar.equals("\\")) {
                sNewfilelocation = getBackslashReplace(sNewfilelocation);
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
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadBeforeInitializeEvent Exception : " + e.toString(), event);
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadBeforeInitializeEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }

            // UploadBeforeInitializeEventEx() event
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
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadBeforeInitializeEventEx Exception : " + e.toString(), event);
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadBeforeInitializeEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }

            if(sNewfilelocation.indexOf("\\\\") != 0) {
                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
            }

            // If sNewFilelocation is different before and after event, the InitializeEventFileExec is executed.
            if(!sBeforeNewfilelocation.equals(sNewfilelocation)) {
                String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");

                sNewfilelocation = arrReturnValue[0];
                sResponsefilename = arrReturnValue[1];
            }
            //******************************************************* NEW EVENT END **************************************************************/
        }

        String sResponseFileServerPath = "";
        String sTempResponseText = "";

        // Check Custom error at the events
        if(objCustomError != null) {
            // Skip remaining process
        } else {
            // Reject paths containing a null byte attack string
            Pattern checkFilePathPattern = Pattern.compile("%00|%zz");

            if(checkFilePath(checkFilePathPattern, sNewfilelocation)) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
                return "[FAIL]" + getResponseString("error|031|"+(bServerErrorMessageFlag?"The file path contains a null byte attack string":""), strResponseStringMode);
            }

            // Check Allowed Extension Name
            String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
            String []spAllowExtensionSpecialSymbol = null;
            int iAllowExtensionSpecialSymbolLength = 0;
            if(!sAllowExtensionSpecialSymbol.equals("")) {
                spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");

                iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;

                for(int i=0;i<iAllowExtensionSpecialSymbolLength;i++) {
                    strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                }
            }
            strCheckFileExtensionPattern += "]";
            Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);


            if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                return "[FAIL]" + getResponseString("error|012|"+(bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode);
            }

            // Check File Blackword
            String strFileName = "";

            if(bNtlmUse) {
                strFileName = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
            } else {
                strFileName = (new File(sNewfilelocation)).getName();
            }

            if(CheckBlackWord(sFileBlackWordList, strFileName)) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)There does not allow the string included in the file name - FileName : " + strFileName, event);
                return "[FAIL]" + getResponseString("error|018|"+(bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode);
            }

            // Allow Upload Directory Path Check
            if(arrAllowUploadDirectoryPath != null) {
                String strResult = "";
                strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);                

                if(!strResult.equals("")) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + strResult;
                }
            }

            // Target folder of the new file
            String sNewFolderlocation = "";

            if(sNewfilelocation.indexOf("\\\\") != 0) {
                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
            } else {
                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
            }

            if(bNtlmUse) {
                SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);

                // If there is no directory, create it
                if(!fRealFilePath.exists()) {
                    fRealFilePath.mkdirs();
                }
            } else {
                File fRealFilePath = new File(sNewFolderlocation);

                // If there is no directory, create it
                if(!fRealFilePath.exists()) {
                    fRealFilePath.mkdirs();
                }
            }

            if(bNtlmUse) {
                if(!(new SmbFile(sNewFolderlocation, ntlmAuth)).exists()) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                    return "[FAIL]" + getResponseString("error|006|"+(bServerErrorMessageFlag?"Not found directory on server":""), strResponseStringMode);
                }
            } else {
                if(!(new File(sNewFolderlocation).exists())) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                    return "[FAIL]" + getResponseString("error|006|"+(bServerErrorMessageFlag?"Not found directory on server":""), strResponseStringMode);
                }
            }

            // Copy the file

            String sFileDateEncrypt = (String)parameter.get("fileDataEncrypt");
            if(sFileDateEncrypt != null && sFileDateEncrypt.length() > 0) {
                sFileDateEncrypt = sFileDateEncrypt.substring(0, 1);
            }

            String sFormDataIntegrity = (String)parameter.get("fdi");
            String sHashMac = "";
            long lMultipartReadLength = 0;

            // check direct method
            String bMultipartDirectUpload = (String)(parameter.get("bMultipartDirectUpload"));

            if(bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0")) {

                //copy the file to physical path
                if(bNtlmUse) {
                    SmbFileOutputStream fos = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    
                    try {
                        String secret = sUploadServerVersion.substring(0,11);
                        Cipher cipher = Cipher.getInstance(cipherTransformation);           
                        byte[] keyBytes = getKeyBytes(secret);
                        
                        SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);                      
                        
                        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                        SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                        sha256_HMAC.init(secret_key);

                        fos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
                        bin = new BufferedInputStream(((FileItem)(parameter.get("fiInputStream"))).getInputStream());
                        bout = new BufferedOutputStream(fos);
                        
                        if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            
                            byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                            int cipherBytes;
                            
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                
                                cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                bout.write(cipherBlock, 0, cipherBytes);
                                
                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                }
                            }

                            cipherBytes = cipher.doFinal(cipherBlock, 0);
                            bout.write(cipherBlock, 0, cipherBytes);
                            bout.flush();
                            
                            if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                            }
                        } else {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                bout.write(buffer, 0, bytesRead);

                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(buffer, 0, bytesRead);
                                }
                            }
                        }

                        if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                            StringBuffer hashString = new StringBuffer();
                            byte[] hashByte = sha256_HMAC.doFinal();
                            for (byte Byte : hashByte) {
                                hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1));
                            }
                            sHashMac = hashString.toString();
                        }
                    } catch (IOException e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } catch (Exception e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } finally {
                        if(bout!= null)
                            bout.close();
                        if(bin != null)
                            bin.close();
                        if(fos != null)
                            fos.close();
                        if(((FileItem)(parameter.get("fiInputStream"))) != null)
                            ((FileItem)(parameter.get("fiInputStream"))).delete();
                        
                        /** Edit last modified time of upload file */
                        if(bChangeModifiedDataOfUploadFile){
                            SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
                            if(newFile.exists()){
                                newFile.setLastModified(System.currentTimeMillis());
                            }
                        }
                    }
                } else {
                    FileOutputStream fos = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    
                    try {
                        String secret = sUploadServerVersion.substring(0,11);
                        Cipher cipher = Cipher.getInstance(cipherTransformation);           
                        byte[] keyBytes = getKeyBytes(secret);
                        
                        SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
                        
                        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                        SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                        sha256_HMAC.init(secret_key);
                        
                        fos = new FileOutputStream(sNewfilelocation);
                        bin = new BufferedInputStream(((FileItem)(parameter.get("fiInputStream"))).getInputStream());
                        bout = new BufferedOutputStream(fos);

                        if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            
                            byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                            int cipherBytes;
                            
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                
                                cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                bout.write(cipherBlock, 0, cipherBytes);
                                
                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                }
                            }

                            cipherBytes = cipher.doFinal(cipherBlock, 0);
                            bout.write(cipherBlock, 0, cipherBytes);
                            bout.flush();
                            
                            if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                            }
                        } else {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                bout.write(buffer, 0, bytesRead);

                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(buffer, 0, bytesRead);
                                }
                            }
                        }

                        if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                            StringBuffer hashString = new StringBuffer();
                            byte[] hashByte = sha256_HMAC.doFinal();
                            for (byte Byte : hashByte) {
                                hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1));
                            }
                            sHashMac = hashString.toString();
                        }
                    } catch (IOException e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } catch (Exception e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } finally {
                        if(bout!= null)
                            bout.close();
                        if(bin != null)
                            bin.close();
                        if(fos != null)
                            fos.close();
                        if(((FileItem)(parameter.get("fiInputStream"))) != null)
                            ((FileItem)(parameter.get("fiInputStream"))).delete();
                        
                        /** Edit last modified time of upload file */
                        if(bChangeModifiedDataOfUploadFile){
                            File newFile = new File(sNewfilelocation);
                            if(newFile.exists()){
                                newFile.setLastModified(System.currentTimeMillis());
                            }
                        }
                    }
                }    
            } else {
                if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("1")) {
                    FilePart filePart = (FilePart)(parameter.get("filePart"));
                    sFileDateEncrypt = (String)parameter.get("fileDataEncrypt");
                    if(sFileDateEncrypt != null && sFileDateEncrypt.length() > 0) {
                        sFileDateEncrypt = sFileDateEncrypt.substring(0, 1);
                    }
                    String sReqEnd = (String)parameter.get("reqend");

                    if(bNtlmUse) {
                        SmbFileOutputStream fos = null;
                        PartInputStream pin = null;
                        BufferedOutputStream bout = null;
                        boolean bUnexpectedEnd = false;

                        try {
                            String secret = sUploadServerVersion.substring(0,11);
                            Cipher cipher = Cipher.getInstance(cipherTransformation);           
                            byte[] keyBytes = getKeyBytes(secret);
                            
                            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
                            
                            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                            sha256_HMAC.init(secret_key);

                            fos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
                            pin = (PartInputStream)(filePart.getInputStream());
                            bout = new BufferedOutputStream(fos);

                            if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                                int bytesRead = 0;
                                byte[] buffer = new byte[iBufferSize];
                                
                                byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                                int cipherBytes;
                                
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    
                                    cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                    bout.write(cipherBlock, 0, cipherBytes);
                                    
                                    if(sReqEnd != null && sReqEnd.equals("1")) {
                                        sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                    }
                                }

                                cipherBytes = cipher.doFinal(cipherBlock, 0);
                                bout.write(cipherBlock, 0, cipherBytes);
                                bout.flush();
                                
                                if(sReqEnd != null && sReqEnd.equals("1")) {
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes); 
                                }
                            } else {
                                int bytesRead = 0;
                                byte[] buffer = new byte[iBufferSize];
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    bout.write(buffer, 0, bytesRead);

                                    if(sReqEnd != null && sReqEnd.equals("1")) {
                                        sha256_HMAC.update(buffer, 0, bytesRead); 
                                    }
                                }
                            }

                            if(sReqEnd != null && sReqEnd.equals("1")) {
                                StringBuffer hashString = new StringBuffer(); 
                                byte[] hashByte = sha256_HMAC.doFinal();
                                for (byte Byte : hashByte) {
                                    hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1)); 
                                }
                                sHashMac = hashString.toString();
                            }
                        } catch (IOException e) {
                            if(e.toString().indexOf("unexpected end of part") > -1) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Cancel : unexpected end of part", event);
                                bUnexpectedEnd = true;
                                bout.close();
                                fos.close();

                                (new SmbFile(sNewfilelocation, ntlmAuth)).delete();
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileSave-IOException)Delete File - " + sNewfilelocation, event);

                                return "";
                            } else {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                                return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                            }
                        } catch(Exception e) {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                            return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                        } finally {
                            if(bUnexpectedEnd == false) {
                                if(bout!= null)
                                    bout.close();
                                if(pin != null)
                                    pin.close();
                                if(fos != null)
                                    fos.close();
                                
                                /** Edit last modified time of upload file */
                                if(bChangeModifiedDataOfUploadFile){
                                    SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
                                    if(newFile.exists()){
                                        newFile.setLastModified(System.currentTimeMillis());
                                    }
                                }
                            }
                        }
                    } else {
                        FileOutputStream fos = null;
                        PartInputStream pin = null;
                        BufferedOutputStream bout = null;
                        boolean bUnexpectedEnd = false;

                        try {
                            String secret = sUploadServerVersion.substring(0,11);
                            Cipher cipher = Cipher.getInstance(cipherTransformation);           
                            byte[] keyBytes = getKeyBytes(secret);
                            
                            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

                            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                            sha256_HMAC.init(secret_key);

                            fos = new FileOutputStream(sNewfilelocation);
                            pin = (PartInputStream)(filePart.getInputStream());
                            bout = new BufferedOutputStream(fos);

                            if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                                int bytesRead = 0;
                                byte[] buffer = new byte[32768];
                                
                                byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                                int cipherBytes;
                                
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    
                                    cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                    bout.write(cipherBlock, 0, cipherBytes);
                                    
                                    if(sReqEnd != null && sReqEnd.equals("1")) { 
                                        sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                    }
                                }

                                cipherBytes = cipher.doFinal(cipherBlock, 0);
                                bout.write(cipherBlock, 0, cipherBytes);
                                bout.flush();

                                if(sReqEnd != null && sReqEnd.equals("1")) {  
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes); 
                                }
                            } else {
                                int bytesRead = 0;
                                byte[] buffer = new byte[32768];
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    bout.write(buffer, 0, bytesRead);

                                    if(sReqEnd != null && sReqEnd.equals("1")) {
                                        sha256_HMAC.update(buffer, 0, bytesRead);
                                    }
                                }
                            }

                            if(sReqEnd != null && sReqEnd.equals("1")) {
                                StringBuffer hashString = new StringBuffer();
                                byte[] hashByte = sha256_HMAC.doFinal();
                                for (byte Byte : hashByte) {
                                    hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1));
                                }
                                sHashMac = hashString.toString();
                            }
                        } catch (IOException e) {
                            if(e.toString().indexOf("unexpected end of part") > -1) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Cancel : unexpected end of part", event);
                                bUnexpectedEnd = true;

                                bout.close();
                                fos.close();

                                (new File(sNewfilelocation)).delete();
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileSave-IOException)Delete File - " + sNewfilelocation, event);

                                return "";
                            } else {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                                return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                            }
                        }catch(Exception e) {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                            return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                        } finally {
                            if(bUnexpectedEnd == false) {
                                if(bout!= null)
                                    bout.close();
                                if(pin != null)
                                    pin.close();
                                if(fos != null)
                                    fos.close();
                                
                                /** Edit last modified time of upload file */
                                if(bChangeModifiedDataOfUploadFile){
                                    File newFile = new File(sNewfilelocation);
                                    if(newFile.exists()){
                                        newFile.setLastModified(System.currentTimeMillis());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)Multipart Read Length : " + lMultipartReadLength, event);

            if(bNtlmUse) {
                if(!(new SmbFile(sNewfilelocation, ntlmAuth)).exists()) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + getResponseString("error|030|"+(bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);
                }
            } else {
                if(!(new File(sNewfilelocation).exists())) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + getResponseString("error|030|"+(bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);
                }
            }

            // file upload complete, check the mac value
            if(sFormDataIntegrity!=null && !sFormDataIntegrity.equals("")) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)sFormDataIntegrity : " + sFormDataIntegrity, event);
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)sHashMac : " + sHashMac, event);

                if(!sHashMac.equals(sFormDataIntegrity)) {
                    // You should delete the file on the server and return an error.
                    if(bNtlmUse) {
                        (new SmbFile(sNewfilelocation, ntlmAuth)).delete();
                    } else {
                        (new File(sNewfilelocation)).delete();
                    }
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileSave-Integrity)Delete File - " + sNewfilelocation, event);

                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : After the completion of file data transfer and file data before transmitting do not match", event);
                    return "[FAIL]" + getResponseString("error|024|"+(bServerErrorMessageFlag?"After the completion of file data transfer and file data before transmitting do not match":""), strResponseStringMode);
                }
            }

            if(bUseUploadOsPath==true && sPathChar.equals("\\") ){
                sNewfilelocation = getBackslashReplace(sNewfilelocation);
            }

		
            if(sPhysicalPath != null && !sPhysicalPath.equals("")) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)PhysicalPath Upload", event);
                sResponseFileServerPath = sNewfilelocation;
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath : " + sResponseFileServerPath, event);
            } else {
                if(sVirtualPath != null && !sVirtualPath.equals("")) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)VirtualPath Upload", event);
                    if(sVirtualPath.endsWith("/")) {
                        sVirtualPath.substring(0, sVirtualPath.length());
                    }
                    String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);
                    sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
                    sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
                    sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath : " + sResponseFileServerPath, event);

                    String make_contextpath = "";

                    if(!sContextPath.equals("")){
                        /** Add ContextPath */
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);
                        if(sContextPath.indexOf("/") == 0){
                            make_contextpath=sContextPath;
                        }else{
                            make_contextpath="/"+sContextPath;
                        }

                        if(sContextPath.lastIndexOf("/")!=sContextPath.length()-1){
                            make_contextpath=make_contextpath+"/";
                        }

                        sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
                    } else {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
                    }
                }
            }

            String responseCustomValue = "";
            String responseGroupId = "";

            if(event != null)
            {
                /******************************************************* NEW EVENT START *************************************************************/
                // UploadCompleteBeforeEvent() event
                try {   
                    ReferenceValues refValues = new ReferenceValues();
                    refValues.setRequest(request);
                    refValues.setResponse(response);
                    refValues.setNewFileLocation(sNewfilelocation);
                    refValues.setResponseFileServerPath(sResponseFileServerPath);
                    refValues.setResponseFileName(sResponsefilename);
                    refValues.setResponseGroupId((String)parameter.get("fileGroupID"));
                    refValues.setFileIndex((String)parameter.get("fileIndex"));
                    refValues.setShareValue(sShareValue);
                    
                    event.UploadCompleteBeforeEventExec(refValues);
                    
                    sNewfilelocation = refValues.getNewFileLocation();
                    sResponseFileServerPath = refValues.getResponseFileServerPath();
                    sResponsefilename = refValues.getResponseFileName();
                    objCustomError = refValues.getCustomError();
                    responseCustomValue = refValues.getResponseCustomValue();
                    responseGroupId = refValues.getResponseGroupId();
                } catch (Exception e) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteBeforeEvent Exception : " + e.toString(), event);
                    return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteBeforeEvent Exception : " + e.getMessage():""), strResponseStringMode);
                }
                
                // UploadCompleteBeforeEventEx() event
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
                    objCustomError = parameterEntity.getCustomError();
                    responseCustomValue = parameterEntity.getResponseCustomValue();
                    responseGroupId = parameterEntity.getResponseGroupId();
                } catch (Exception e) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteBeforeExEvent Exception : " + e.toString(), event);
                    return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteBeforeEvent Exception : " + e.getMessage():""), strResponseStringMode);
                }
                /******************************************************* NEW EVENT END ***************************************************************/
            }
            
            String addResponseValue = "";

            if(responseCustomValue != null && !responseCustomValue.equals("") && responseCustomValue.indexOf("*") == -1 && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1){
                addResponseValue = addResponseValue + "|" + responseCustomValue;
            }

            if(responseGroupId != null && !responseGroupId.equals("") && responseGroupId.indexOf("*") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1){
                addResponseValue = addResponseValue + "\b" +  responseGroupId;
            }
            sTempResponseText = getResponseString(sResponseFileServerPath+"*"+sResponsefilename + addResponseValue, strResponseStringMode);
        }

        // Return custom error.
        if(objCustomError != null) {
            sTempResponseText ="error|"+objCustomError.getErrorCode()+"|"+(bServerErrorMessageFlag?objCustomError.getErrorMessage():"");
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Custom Error : " + sTempResponseText, event);
            sTempResponseText = "[FAIL]" + getResponseString(sTempResponseText, strResponseStringMode);
        }

        if(!sTempResponseText.substring(0, 6).equals("[FAIL]")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)File upload OK", event);
        }

        if(event != null && objCustomError == null)
        {
            /******************************************************* NEW EVENT START *************************************************************/
            // UploadCompleteEvent() event
            try {       
                event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteEvent Exception : " + e.toString(), event);
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }
            
            // UploadCompleteEventEx() event
            try {
                UploadEventEntity parameterEntity = new UploadEventEntity();
                parameterEntity.setRequest(request);
                parameterEntity.setResponse(response);
                parameterEntity.setNewFileLocation(sNewfilelocation);
                parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                parameterEntity.setResponseFileName(sResponsefilename);
                parameterEntity.setShareValue(sShareValue);
                
                event.UploadCompleteEventExExec(parameterEntity);
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteEventEx Exception : " + e.toString(), event);
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }
            /******************************************************* NEW EVENT END ***************************************************************/
        }

        return sTempResponseText;
    }
}

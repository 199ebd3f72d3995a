package Galvilio.Dext5.Process;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class Base {
    // Version of the upload server; its first 11 characters also serve as the hash/cipher secret
    public static String sUploadServerVersion = "2.7.1192996.1030.06";
    // kind of Chaining Mode for crypt transformation. specifies Cipher Block Chaining here
    protected String cipherTransformation = "AES/CBC/PKCS5Padding";
    protected String aesEncryptionAlgorithm = "AES";
    // the block size of the cipher, used to compute the padding length
    protected int iCipherRoanKeySize = 16;
    // the instances of request object
    protected HttpServletRequest request = null;
    // the instances of response object
    protected HttpServletResponse response = null;
    protected HashMap parameter = null;
    protected String sTempPath = "";
    protected String sPathChar = File.separator;
    protected boolean bNtlmUse = false;
    protected NtlmPasswordAuthentication ntlmAuth = null;
    protected int iBufferSize = 8 * 1024;

    protected String DownloadOutsideUrlFile(String sUrl, String sFileName, String sContentDispositionType, boolean bExternalWebFileDirectDownload, boolean bUseDownloadServerFileName, String sDownloadFileNameEncodingToEtcBrowser) {
        // sUrl = sharing destination file's URL
        // sContentDispositionType = attachment OR inline
        String sTempDownloadPath = "";
        try {
            // Space transformation
            sUrl = sUrl.replaceAll(" ", "%20");
            URL url = new URL(sUrl);
            ConsoleWrite(new StringBuffer("DEXT5 Upload - (CMD-downloadRequest-DownloadOutsideUrlFile)sUrl : ").append(sUrl).toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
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
                String sExtension = sFileName.substring(iIndex, sFileName.length());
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
        }
        return sTempDownloadPath;
    }
}

package Galvilio.Dext5.Process;

import Galvilio.Dext5.Process.Common.Parameter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class Base {

    // for jsp
    protected HttpServletRequest	request		= null;
    protected HttpServletResponse	response	= null;
    protected ServletContext		application	= null;

    protected HashMap	parameter	= null;

    protected String	sPathChar	= File.separator;

    protected boolean						bNtlmUse	= false;
    protected NtlmPasswordAuthentication	ntlmAuth	= null;

    protected int		iBufferSize	= 8192;

    protected void SendFileToClient(String sContentDispositionType, InputStream iFileStream, String sFileName, String sHeaderFileName, boolean sResumeMode, boolean bUseDownloadServerFileName) throws Exception {

        String strGuid = (String) parameter.get("GUID");

        boolean bIsIEPlugin = CheckCaller("ieplugin");

        try {

            response.setContentType("charset=UTF-8");
            response.addHeader("Content-Disposition", new StringBuffer().append(sContentDispositionType).append("; filename=\"").append(sHeaderFileName).append("\";").toString());

            if (bUseDownloadServerFileName) {		// if use download server file name, set server file name to response header
                // 다운로드 파일명 X-Raon-FName 헤더로 전달
                response.addHeader("X-Raon-FName", URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20"));
            }

            int iFileLength = iFileStream.available();

            //Mime-Type 관련
            String sFileNameLower = sFileName.toLowerCase();
            String sFileExt = "";
            if (sFileNameLower.lastIndexOf(".") > -1)
            	sFileExt = sFileNameLower.substring(sFileNameLower.lastIndexOf(".") + 1);

            String sMimiType = "";
            if(sFileExt.equals("zip"))
            	sMimiType = "application/zip";
            else
            	sMimiType = getMimeType(sFileName, sFileExt);
            ConsoleWrite(new StringBuffer().append("DEXT5 Upload - (SendFileToClient)mimiType : ").append(sMimiType).toString());
            response.setContentType(sMimiType);

            OutputStream outs = null;
            InputStream in = null;
            byte[] bBuffer = new byte[iBufferSize];
            long lDownloadSize = 0;
            boolean bCatchFlag = false;

            try {
                in = iFileStream;
                outs = response.getOutputStream();
                int bytesRead = 0;

                while ((bytesRead = in.read(bBuffer)) != -1) {
                    outs.write(bBuffer, 0, bytesRead);
                    if (bIsIEPlugin || sContentDispositionType.equals("inline")) {
                        continue;
                    }
                    lDownloadSize += bytesRead;

                    if (strGuid == null || strGuid.equals("")) {
                        continue;
                    }
                    if (application == null) {
                        HttpSession session = request.getSession(true);
                        // 유효성 검사
                        if (session == null) {
                            ConsoleWrite("DEXT5 Upload - (CMD-DownloadStatus)error : Session is null");
                            Exception e = new Exception("error : Session is null");
                        } else {
                            // 생성된 세션들을 제거...
                            session.removeAttribute(strGuid);
                            //Session에 유일아이디 설정...
                            session.setAttribute(strGuid, new StringBuffer().append(iFileLength).append("|").append(lDownloadSize).toString());
                        }
                        continue;
                    }
                    application.setAttribute(strGuid, new StringBuffer().append(iFileLength).append("|").append(lDownloadSize).toString());
                }
            } catch (Exception ex) {

                bCatchFlag = true;

                if (!bIsIEPlugin && !sContentDispositionType.equals("inline")) {
                    // 에러 기록...
                    if ((strGuid != null) && (!strGuid.equals(""))) {
                        if (application == null) {
                            HttpSession session = request.getSession(true);
                            // 유효성 검사
                            if (session == null) {
                                ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
                                Exception e = new Exception("error : Session is null");
                            } else {
                                // 생성된 세션들을 제거...
                                session.removeAttribute(strGuid);
                                //Session에 유일아이디 설정...
                                session.setAttribute(strGuid, new StringBuffer().append("C|").append(iFileLength).toString());
                            }
                        } else {
                            application.setAttribute(strGuid, new StringBuffer().append("C|").append(iFileLength).toString());
                        }
                    }
                }

            } finally {
                outs.close();
                in.close();

                // 정상 종료때만 E 표시...
                if (!bIsIEPlugin && !sContentDispositionType.equals("inline") && strGuid != null && !strGuid.equals("")) {
                    if (!bCatchFlag) {
                        if (application == null) {
                            HttpSession session = request.getSession(true);
                            // 유효성 검사
                            if (session == null) {
                                ConsoleWrite("DEXT5 Upload - (SendFileToClient)error : Session is null");
                                Exception e = new Exception("error : Session is null");
                            } else {
                                // 생성된 세션들을 제거...
                                session.removeAttribute(strGuid);
                                //Session에 유일아이디 설정...
                                session.setAttribute(strGuid, new StringBuffer().append("E|").append(iFileLength).toString());
                            }
                        } else {
                            application.setAttribute(strGuid, new StringBuffer().append("E|").append(iFileLength).toString());
                        }
                    }
                }
            }

        } finally {
            iFileStream.close();
        }
    }

    // Range 헤더를 확인하지만 시작 위치는 항상 0
    protected long GetStartBytePosition() {
        long lParsedRange = 0;
        String sRangeValue = request.getHeader("Range");
        if (sRangeValue != null && !sRangeValue.equals("")) {
        	if (sRangeValue.matches("^bytes=(d+)-$")) {
        		lParsedRange = 0;
        	}
        }
        return lParsedRange;
    }

    protected String GetIE8orOlderDownloadFileNameByPercentUTF8(String strFileName) throws Exception {

        String strUTF8FileName = "";
        int nMaxUTF8Len = 135;	// IE8 and older
        try {
            String sOneStr = "";
            String sOneUTF8 = "";
            int nLength = 0;

            for (int i = 0; i < strFileName.length(); i++) {
                sOneStr = strFileName.substring(i, i + 1);
                sOneUTF8 = URLEncoder.encode(sOneStr, "UTF-8");

                if ("+".equals(sOneUTF8)) {
                    nLength += 3;
                } else {
                    nLength += sOneUTF8.length();
                }

                if (nLength >= nMaxUTF8Len) {
                    strUTF8FileName += "";
                    break;
                } else {
                    strUTF8FileName += sOneUTF8;
                }
            }
        } catch (Exception ex) {
            strUTF8FileName = URLEncoder.encode(strFileName, "UTF-8");
        }

        return strUTF8FileName;
    }

    protected String GetHeaderFileName(String sFileName, String sDownloadFileNameEncodingToEtcBrowser) throws Exception {
        String sRefinedFileName = sFileName;
        String sUserAgent = request.getHeader("User-Agent").toLowerCase();

        if (sUserAgent.indexOf("msie") < 0 && sUserAgent.indexOf("trident") < 0 && sUserAgent.indexOf("edge/") < 0) {

            if (sUserAgent.indexOf("chrome") >= 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < sFileName.length(); i++) {
                    char c = sFileName.charAt(i);
                    if (c > '~') {
                        sb.append(URLEncoder.encode("" + c, "UTF-8"));
                    } else {
                        sb.append(c);
                    }
                }
                sRefinedFileName = sb.toString();
                return sRefinedFileName;
            }
            sRefinedFileName = new String(sFileName.getBytes("UTF-8"), sDownloadFileNameEncodingToEtcBrowser);
        } else {	// for MS IE
            try {
                String tempStr = sUserAgent.substring(sUserAgent.indexOf("msie"), sUserAgent.length());
                double version = Double.parseDouble(tempStr.substring(4, tempStr.indexOf(";")));

                if (sUserAgent.indexOf("msie") >= 0 && sUserAgent.indexOf("trident") == -1 && version < 8.0) {
                    String sFileOnlyName = sRefinedFileName.substring(0, sRefinedFileName.lastIndexOf("."));
                    String sFileExtension = sRefinedFileName.substring(sRefinedFileName.lastIndexOf("."), sRefinedFileName.length());
                    sRefinedFileName = GetIE8orOlderDownloadFileNameByPercentUTF8(sFileOnlyName);
                    if (sFileExtension != null && !sFileExtension.equals("")) {
                        sRefinedFileName += sFileExtension;
                    }
                } else {
                    sRefinedFileName = URLEncoder.encode(sFileName, "UTF-8");
                }

            } catch (Exception ex) {
                sRefinedFileName = URLEncoder.encode(sFileName, "UTF-8");
            }

            sRefinedFileName = sRefinedFileName.replaceAll("\\+", "%20");
        }

        return sRefinedFileName;
    }

    protected String ZipFileDownload(String sTempPath, String sZipFileName, String sDownloadFileNameEncodingToEtcBrowser) throws Exception {

        String sResultValue = "";

        // multi download temp folder
        String sZipFileFullPath = new StringBuffer().append(sTempPath).append(sPathChar).append((String) parameter.get("zipFileName")).toString();
        ConsoleWrite(new StringBuffer().append("DEXT5 Upload - (CMD-downloadRequest-ZipFileDownload)zipFileFullPath : ").append(sZipFileFullPath).toString());

        if (isPlainFileName((String) parameter.get("zipFileName")) && ((bNtlmUse && new SmbFile(sZipFileFullPath, ntlmAuth).exists()) || (!bNtlmUse && new File(sZipFileFullPath).exists()))) {
            boolean bResumeMode = ((String) parameter.get("resumeMode") != null && !((String) parameter.get("resumeMode")).equals("") && ((String) parameter.get("resumeMode")).equals("1")) ? true : false;	// request resumeMode : 1 = true, other = false

            String strZipFileName = "";

            //압축파일 다운로드시 변환된 파일명이 들어오는 경우와 변환되지 않는 파일명이 들어오는 경우 판별 
			//변환된 파일명이 들어오는 경우 : downloadZipFileName 사용
        	String pZipFileName = ((String) parameter.get("downloadZipFileName"));

            if ( pZipFileName != null && !pZipFileName.equals("")) {
            	strZipFileName = pZipFileName;
            } else {
                strZipFileName = sZipFileName;
            }

            String headerFileName = GetHeaderFileName(strZipFileName, sDownloadFileNameEncodingToEtcBrowser);
            SendFileToClient("attachment", sZipFileFullPath, sZipFileName, headerFileName, bResumeMode, false);
        } else {
            ConsoleWrite("DEXT5 Upload - (CMD-downloadRequest-ZipFileDownload)Not found file on server");
            response.setStatus(500);
            sResultValue = Parameter.MakeParameter("error|010|Not found file on server");	// 파일찾을 수 없음
        }

        return sResultValue;
    }

    private static boolean isPlainFileName(String sName) {
        if (sName == null) {
            return true;
        }
        return sName.indexOf('/') < 0 && sName.indexOf('\\') < 0 && !sName.equals("..") && !sName.equals(".");
    }

    //파일의 인코딩 종류를 알아냄
    protected String getEncodingType(String filePath) throws Exception {

        String encoding_type = "EUC-KR";

        if (bNtlmUse) {		// SMB 파일 사용
            SmbFileInputStream fis = null;
            BufferedInputStream bin = null;

            try {
                fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                byte[] BOM = new byte[4];

                fis.read(BOM, 0, 4);

                if ((BOM[0] & 0xFF) == 0xEF && (BOM[1] & 0xFF) == 0xBB && (BOM[2] & 0xFF) == 0xBF) {
                    encoding_type = "UTF-8";
                } else if ((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-16BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE) {
                    encoding_type = "UTF-16LE";
                } else if ((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF) == 0x00 && (BOM[2] & 0xFF) == 0xFE && (BOM[3] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-32BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE && (BOM[2] & 0xFF) == 0x00 && (BOM[3] & 0xFF) == 0x00) {
                    encoding_type = "UTF-32LE";
                } else {
                    boolean bUtf8 = true;
                    fis.close();
                    fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                    bin = new BufferedInputStream(fis);

                    bUtf8 = getIsUtf8(bin);

                    if (bUtf8 == false) {
                        encoding_type = "EUC-KR";
                    } else {
                        encoding_type = "UTF-8";
                    }
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (bin != null) {
                    bin.close();
                }
            }
        } else {	// local 파일 사용
            FileInputStream fis = null;
            BufferedInputStream bin = null;

            try {
                fis = new FileInputStream(filePath);
                byte[] BOM = new byte[4];

                fis.read(BOM, 0, 4);

                if ((BOM[0] & 0xFF) == 0xEF && (BOM[1] & 0xFF) == 0xBB && (BOM[2] & 0xFF) == 0xBF) {
                    encoding_type = "UTF-8";
                } else if ((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-16BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE) {
                    encoding_type = "UTF-16LE";
                } else if ((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF) == 0x00 && (BOM[2] & 0xFF) == 0xFE && (BOM[3] & 0xFF) == 0xFF) {
                    encoding_type = "UTF-32BE";
                } else if ((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF) == 0xFE && (BOM[2] & 0xFF) == 0x00 && (BOM[3] & 0xFF) == 0x00) {
                    encoding_type = "UTF-32LE";
                } else {
                    boolean bUtf8 = true;
                    fis.close();
                    fis = new FileInputStream(filePath);
                    bin = new BufferedInputStream(fis);

                    bUtf8 = getIsUtf8(bin);

                    if (bUtf8 == false) {
                        encoding_type = "EUC-KR";
                    } else {
                        encoding_type = "UTF-8";
                    }
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (bin != null) {
                    bin.close();
                }
            }
        }

        return encoding_type;
    }

}

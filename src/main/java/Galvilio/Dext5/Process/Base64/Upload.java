package Galvilio.Dext5.Process.Base64;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.Parameter;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class Upload extends Base{

	private String sFileWhiteList	= "";
	private String sFileBlackList	= "";
	private String sPhysicalPath	= "";
	private String sVirtualPath	= "";
	private String sContextPath = "";

	public Upload(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType,
			String strLogLevel, String sFileWhiteList, String sFileBlackList, String sPhysicalPath, String sVirtualPath, String sContextPath) {

		 //boolean bIsMultipartContent, String sManagerKey, String sCustUserID, String sFilePathReservedWord, String sRemoveInvalidFileNameChar, boolean bDownFromOtherSite
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, false, "", "", "", "1", true);

		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sPhysicalPath 	= sPhysicalPath;
		this.sVirtualPath 	= sVirtualPath;
		this.sContextPath 	= sContextPath;
	}

	public String Run() throws Exception {

        String result = "";

        String sResultValue = "";
        String sLocationInfo = "";                          // @ 파일 위치 정보
        String sNewfilelocation = "";                       // @ 실제 파일 위치
        String sResponsefilename = "";                      // @ 리턴될 파일 명
        String sResponseFileServerPath = "";                // @ 리턴될 파일 URL
       
        Dext5CustomError objCustomError = null;
        String sServerDomain = "";

        String sIsCrossDomain 	= (String)parameter.get("crossDomain");
        String uploadOverwrite 	= (String)parameter.get("uo");
        String imgUrl 			= (String)parameter.get("oUrl");
        String imageData 		= (String)parameter.get("imagedata");
        String urlParam 		= "";
        
        try{
            // Decode Base64 data
            byte[] bImageBytes = new Base64().decode(imageData.getBytes("UTF-8"));
			
			// ================================================================
			// @ 전달된 클라이언트 파라미터 : upload overwrite가 "1"일 때만 동작
			//	 - 파일 위치 정보를 조합하여 파일 실행 경로와 실행 파일명을 생성
			// ================================================================
            if(uploadOverwrite != null && uploadOverwrite.equals("1")){
            	int fileNameIdx 	= imgUrl.lastIndexOf("/");
            	String fileVirtualPath = imgUrl.substring(0,fileNameIdx);
            	String fileNameOfUrl = imgUrl.substring(fileNameIdx+1, imgUrl.length());

                if(fileNameOfUrl.indexOf('?') > -1){
                	urlParam = fileNameOfUrl.substring(fileNameOfUrl.indexOf("?"),fileNameOfUrl.length());
                	fileNameOfUrl = fileNameOfUrl.substring(0,fileNameOfUrl.indexOf("?")); 
                }
                
                sNewfilelocation 		= request.getSession().getServletContext().getRealPath(fileVirtualPath) + sPathChar + fileNameOfUrl;
                sResponsefilename 		= fileNameOfUrl;

                // 덮어쓸 파일은 업로드 경로(PhysicalPath 또는 VirtualPath) 안에 있어야 함
                String strResult = allowDirectoryPathCheck(new String[] {sPhysicalPath, (sVirtualPath == null || sVirtualPath.equals("")) ? "" : request.getSession().getServletContext().getRealPath(sVirtualPath)}, sNewfilelocation, (sIsCrossDomain != null && sIsCrossDomain.equals("1")), bServerErrorMessageFlag, "U", false, strResponseStringMode);
                if(!strResult.equals("")){
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)Not allowed path - Newfilelocation : " + sNewfilelocation, event);
                    return strResult;
                }
            
            // ================================================================
            // @ 전달된 클라이언트 파라미터가 없을 경우 파일 위치 정보로 경로 및 파일명을 생성
            // ================================================================
            }else{
	            // 파일 위치 정보를 가져옴	            
				sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false, false, true);

	            String[] aryLocationInfo 	= sLocationInfo.split("\\|");
	            sNewfilelocation 			= aryLocationInfo[0];           // @ 실제 파일 위치
	            sResponsefilename 			= aryLocationInfo[1];           // @ 리턴될 파일 명

	            // Newfilelocation로부터 Newfolderlocation를 추출함(추후 디렉토리 존재 여부확인용으로 사용함)
	            String sNewFolderlocation 	= "";
	            if (sNewfilelocation.indexOf("\\\\") != 0)
	            	sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
	            else
	            	sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));

	            // 디렉토리 정보 Access
	            File fRealFilePath = new File(sNewFolderlocation);
	            if(!fRealFilePath.exists())
	            {
	            	fRealFilePath.mkdirs();
	            }
	            if (!new File(sNewFolderlocation).exists())
	            {
	                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-UploadZeroFile)Error : " + "Not found directory on server" + " - sNewFolderlocation : " + sNewFolderlocation, event);
	                return getResultMessage(Parameter.MakeParameter("error|006|" + "Not found directory on server"), (sIsCrossDomain != null && sIsCrossDomain.equals("1")));
	            }
            }
            
            // 확장자 추출
            int iIndex = sResponsefilename.lastIndexOf(".");
            
            String sExtension = "";
            if(iIndex == -1){
            	sExtension = "";
            }else{
            	sExtension = sResponsefilename.substring(iIndex, sResponsefilename.length());
            	sExtension = sExtension.toLowerCase();
            }

            // PhotoHandler.SetFileWhiteList / SetFileBlackList
            if(!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sResponsefilename, Pattern.compile("[^0-9a-zA-Z]"))){
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                return getResultMessage(Parameter.MakeParameter("error|012|" + "Not allowed file extension"), (sIsCrossDomain != null && sIsCrossDomain.equals("1")));
            }
            
            try{
                InputStream in = new ByteArrayInputStream(bImageBytes);
                BufferedInputStream bis = new BufferedInputStream(in);

                // 파일 저장
                FileOutputStream fos = new FileOutputStream(sNewfilelocation);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                int len = 0;
                byte[] buf = new byte[iBufferSize];
                
                while ((len = bis.read(buf, 0, buf.length)) != -1) {
                    bos.write(buf, 0, len);
                }

                bos.close(); bos = null;
                fos.close(); fos = null;

                bis.close(); bis = null;
                in.close(); in = null;

                // ========================== 확장자 변환
				// tif, gif
				if (sExtension.equals(".tif") || sExtension.equals(".tiff") || sExtension.equals(".gif")) {
					//변환하지 않음.
				} else {
					BufferedImage bimg = ImageIO.read(new File(sNewfilelocation));

					BufferedImage bImage = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D g2d = bImage.createGraphics();
					g2d.drawImage(bimg, 0, 0, bimg.getWidth(), bimg.getHeight(),null);
					g2d.dispose();
					       
					if(sExtension.equals(".bmp") ||sExtension.equals(".rle")){
						ImageIO.write(bImage, "bmp", new File(sNewfilelocation));
					}else if(sExtension.equals(".jpeg") || sExtension.equals(".jpg")){
						ImageIO.write(bImage, "jpeg", new File(sNewfilelocation));
					}else{
						//png
						ImageIO.write(bImage, "png", new File(sNewfilelocation));
					}	
				}
                
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)error : " + e.toString() + " - Newfilelocation : " + sNewfilelocation, event);
                return getResultMessage(Parameter.MakeParameter("error|008|" + "Complete error occured on the server side"), (sIsCrossDomain != null && sIsCrossDomain.equals("1")));
            }

            // ========================================================================================
            // @ HTTP Server Path 추출
            // ========================================================================================
            if(sServerDomain.equals("")){
                sServerDomain = request.getScheme() + "://" + request.getServerName();

                if ((request.getScheme().equals("http") && request.getServerPort() == 80) ||
                    (request.getScheme().equals("https") && request.getServerPort() == 443)){
                	
                }else{
                	if (sServerDomain != null && !sServerDomain.equals(""))
                		sServerDomain += ":" + request.getServerPort();
                }
            }else{
               	if (sServerDomain.equals("/"))
               		sServerDomain = "";                                  // Reserved
            }

            // ========================================================================================
            // @ 저장 후 UploadCompleteEventExec을 위한 ResponseFileServerPath 생성
            // ========================================================================================
            if(sPhysicalPath != null && !sPhysicalPath.equals(""))
            {
                sResponseFileServerPath = sServerDomain + "/" + sResponsefilename + urlParam;
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)responseFileServerPath : " + sResponseFileServerPath, event);
            }
            else if(sVirtualPath != null && !sVirtualPath.equals(""))
            {
                sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
                sResponseFileServerPath = sResponseFileServerPath.substring(sResponseFileServerPath.indexOf(sVirtualPath), sResponseFileServerPath.length());
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)responseFileServerPath : " + sResponseFileServerPath, event);

                String make_contextpath = "";
                if(!sContextPath.equals("")){
                	ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);
                	if(sContextPath.indexOf("/") == 0){
                		make_contextpath = sContextPath;
                	}else{
                		make_contextpath = "/" + sContextPath;
                	}
                	if(sContextPath.lastIndexOf("/") != (sContextPath.length() - 1)){
                		make_contextpath = make_contextpath + "/";
                	}

                    sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
                }else{
                	ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
                }

                sResponseFileServerPath = sServerDomain + sResponseFileServerPath + urlParam;
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)responseFileServerPath(Final) : " + sResponseFileServerPath, event);
            }

            // ========================================================================================
            // @ Invoke event : UploadCompleteBeforeEventExec
            // ========================================================================================
            ReferenceValues refValues = new ReferenceValues();
            if (event != null){
                try{
                    refValues.setRequest(request);
                    refValues.setResponse(response);
                    refValues.setNewFileLocation(sNewfilelocation);
		   				refValues.setResponseFileServerPath(sResponseFileServerPath);
                    refValues.setResponseFileName(sResponsefilename);

                    event.UploadCompleteBeforeEventExec(refValues);
                }catch(Exception ex) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)Event Exception : " + ex.toString(), event);
                }

                request = refValues.getRequest();
                response = refValues.getResponse();
                sNewfilelocation = refValues.getNewFileLocation();
                sResponseFileServerPath = refValues.getResponseFileServerPath();
                sResponsefilename = refValues.getResponseFileName();
                objCustomError = refValues.getCustomError();
            }

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadBase64)File upload OK", event);
            sResultValue = sResponseFileServerPath;
           
            // ========================================================================================
            // @ Invoke event : CallBackWhenError 클라이언트에 에러를 발생시키기
            // ========================================================================================
            if(objCustomError != null){
                sResultValue = "error|" + objCustomError.getErrorCode() + "|" + objCustomError.getErrorMessage();
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)Custom Error : " + sResultValue, event);
                sResultValue = Parameter.MakeParameter(sResultValue);
            }
            
            result = getResultMessage(sResultValue, (sIsCrossDomain != null && sIsCrossDomain.equals("1")));

            // ========================================================================================
            // @ Invoke event : UploadCompleteEventExec
            // ========================================================================================
            if(sLocationInfo != null && !sLocationInfo.equals("") && sLocationInfo.indexOf("error")!=0 && objCustomError == null && event != null){
                try {
                    event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
                } catch(Exception ex) {
                	ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)Event Exception : " + ex.toString(), event);
               }
            }
            
        } catch(Exception ex) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadBase64)Error : " + "Complete error occured on the server side" + " - Error : " + ex.toString(), event);
            result = getResultMessage(Parameter.MakeParameter("error|008|" + "Complete error occured on the server side"), (sIsCrossDomain != null && sIsCrossDomain.equals("1")));
        }
        return result;
    }

}

package Galvilio.Dext5.Process;

import Galvilio.Dext5.Security.FileExtensionDetector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import javax.servlet.http.HttpServletRequest;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

public class Base
{
	protected String characterEncoding = "UTF-8";               //encoding
	protected int iCipherRoanKeySize = 16;                      //암/복호화 KEY 크기
	protected HttpServletRequest request = null;                //web request
	protected HashMap parameter = null;                         //업로드설정값
	protected String sPathChar = java.io.File.separator;        //파일경로구분자
	protected boolean bNtlmUse = false;                         //NTLM 사용여부
	protected NtlmPasswordAuthentication ntlmAuth = null;       //NTLM 인증서
    protected int iBufferSize = 8192;
	
	/**
	 * 외부파일 URL 인코딩 타입 확인
	 *
	 * @param sUrl
	 * @return
	 */
	@SuppressWarnings( { "resource", "static-access", "unused" })
	protected String getEncodingTypeUrl(String sUrl) throws Exception
	{
		sUrl			= sUrl.replaceAll(" ", "%20");
		URL url			= new URL(sUrl);
		ConsoleWrite("DEXT5 Upload - (CMD-getEncodingTypeUrl)sUrl : " + sUrl);
		HttpURLConnection con			= (HttpURLConnection)url.openConnection();
		InputStream is					= con.getInputStream();
	
		BufferedInputStream bin			= null;
		
		String encoding_type			= "EUC-KR";
		try
		{
			byte[] BOM					= new byte[4];
			is.read(BOM,0,4);

			if((BOM[0] & 0xFF)==0xEF && (BOM[1] & 0xFF)==0xBB && (BOM[2] & 0xFF)==0xBF) {
				encoding_type			= "UTF-8";
			}else if((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-16BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE) {
				encoding_type			= "UTF-16LE";
			}else if((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00 && (BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-32BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE && (BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00) {
				encoding_type			= "UTF-32LE";
			}else{
	
				boolean bUtf8			= true;
				
				url						= new URL(sUrl);
				ConsoleWrite("DEXT5 Upload - (CMD-getEncodingTypeUrl)sUrl : " + sUrl);
				con						= (HttpURLConnection)url.openConnection();
				is						= con.getInputStream();
				
				bin						= new BufferedInputStream(is);
	
				bUtf8					= getIsUtf8(bin);
	
				if(bUtf8 != true){
					encoding_type		= "EUC-KR";
				}else{
					encoding_type		= "UTF-8";
				}
			}
		}finally{
			if(bin != null){
				bin.close();
			}
			con.disconnect();
		}
		
		return encoding_type;
	}
	
	/**
	 * InputStream 인코딩 타입 확인
	 * 
	 * @param is
	 * @return
	 */
	@SuppressWarnings( { "resource", "static-access", "unused" })
	protected String getEncodingTypeInputStream(InputStream is) throws Exception
	{
		BufferedInputStream bin			= null;
		
		String encoding_type			= "EUC-KR";
		try
		{
			byte[] BOM					= new byte[4];

			is.read(BOM, 0, 4);			
			
			if((BOM[0] & 0xFF)==0xEF && (BOM[1] & 0xFF)==0xBB && (BOM[2] & 0xFF)==0xBF) {
				encoding_type			= "UTF-8";
			}else if((BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-16BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE) {
				encoding_type			= "UTF-16LE";
			}else if((BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00 && (BOM[0] & 0xFF) == 0xFE && (BOM[1] & 0xFF)==0xFF) {
				encoding_type			= "UTF-32BE";
			}else if((BOM[0] & 0xFF) == 0xFF && (BOM[1] & 0xFF)==0xFE && (BOM[0] & 0xFF) == 0x00 && (BOM[1] & 0xFF)==0x00) {
				encoding_type			= "UTF-32LE";
			}else{
	
				boolean bUtf8 = true;
				{
					boolean bAllAscii = true;
					int cOctets = 0;
					
					for(int i=0; i<BOM.length; ++i){
						int chr = BOM[i] & 0xFF;
	
						if((chr & 0x80) != 0){
							bAllAscii = false;
						}
						/* 2byte 문자열 마지막체크 & 멀티바이트 */
						if(cOctets == 0){
							if(chr >= 0x80){
								do{
									chr <<= 1;
									chr &= 0xFF;
									cOctets++;
								}while((chr & 0x80) != 0);
								cOctets--;
								if(cOctets == 0){
									bUtf8 = false;
									break;
								}
							}
						}else{
							if ((chr & 0xC0) != 0x80){
								bUtf8 = false;
								break;
							}
							cOctets--;
						}
					}
					
					if(cOctets > 0){
						bUtf8 = false;
					}
					if(bAllAscii){
						bUtf8 = false;
					}
					
					if(bUtf8 != false){
						bin					= new BufferedInputStream(is);
						bUtf8				= getIsUtf8(bin);
					}
	
					if(bUtf8 != true){
						encoding_type		= "EUC-KR";
					}else{
						encoding_type		= "UTF-8";
					}
				}
			}
		}finally{
			if(bin != null){
				bin.close();
			}
		}
		
		return encoding_type;
	}
	
	/**
	 * InputStream 인코딩 unicode 체크
     * ascii가 아닌 문자가 오면 가능한 utf8부터 검사한다.
	 *
	 * @param bin
	 * @return
	 */
	protected boolean getIsUtf8(BufferedInputStream bin) throws Exception
	{
        boolean bUtf8           = true;
        byte[] buffer			= new byte[iBufferSize];
        /* 파일읽기 */
        while(bin.read(buffer, 0, buffer.length) != -1)
        {
            boolean bAllAscii = true;
            int cOctets = 0;
            
            for(int i = 0; i<buffer.length; i++){
                int chr = buffer[i] & 0xFF;
                if((chr & 0x80) != 0){
                    bAllAscii = false;
                }
                if(cOctets == 0){
                    if(chr >= 0x80){
                        do{
                            chr <<= 1;
                            chr &= 0xFF;
                            cOctets++;
                        }while ((chr & 0x80) != 0);
                        cOctets--;
                        if(cOctets == 0){
                            bUtf8 = false;
                            break;
                        }
                    }
                }else{
                    if ((chr & 0xC0) != 0x80){
                        bUtf8 = false;
                        break;
                    }
                    cOctets--;
                }
            }
            
            if(cOctets > 0){
                bUtf8 = false;
            }
            if(bAllAscii){
                bUtf8 = false;
            }
        }
        return bUtf8;
	}
	
	/**
	 * 위험파일 체크
	 * 
	 * @param filePath
	 */
	protected int CheckFileExtensionDetector(String filePath)
	{
		FileExtensionDetector FD	= new FileExtensionDetector();
		int result					= FD.checkFileExtension(filePath, "", bNtlmUse, ntlmAuth);
		if (result == 0) {
			if (bNtlmUse) {
				try {
					if (new SmbFile(filePath, ntlmAuth).exists())
						new SmbFile(filePath, ntlmAuth).delete();
				} catch (MalformedURLException e) {
					ConsoleWrite("DEXT5 Upload - (CheckFileExtensionDetector)Error - NAS Connection Fail");
				} catch (SmbException e) {
					ConsoleWrite("DEXT5 Upload - (CheckFileExtensionDetector)Error - Delete Fail");
				}
			} else {
				if (new File(filePath).exists())
					new File(filePath).delete();
			}
		}
		return result;
	}
	
	/**
	 * 암호화 키 설정
	 * 
	 * @param key
	 * @return
	 */
	protected byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
		byte[] keyBytes				= new byte[iCipherRoanKeySize];
		byte[] parameterKeyBytes	= key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));

		return keyBytes;
	}
	
	/**
	 * 파일쓰기 실제경로 계산
	 * @param sFilePath
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings( { "static-access", "unused" })
	protected String InitializeEventFileExec(String sFilePath) throws Exception
	{
		String sReturnPath	= sFilePath;
		String sFileFolderPath	= sFilePath.substring( 0, sFilePath.lastIndexOf(sPathChar));
		String sFileName		= sFilePath.substring( sFilePath.lastIndexOf(sPathChar) + 1, sFilePath.length());
		int iIndex			= sFileName.lastIndexOf(".");
		String sFileOnlyName	= "";
		String sFileExtension	= "";
		
		if(iIndex == -1)
		{
			sFileOnlyName		= sFileName;
			sFileExtension		= "";
		}
		else
		{
			sFileOnlyName		= sFileName.substring(0, sFileName.lastIndexOf("."));
			sFileExtension		= sFileName.substring(sFileName.lastIndexOf("."), sFileName.length());
		}
		if(bNtlmUse)
		{
			SmbFile fRealFilePath	= new SmbFile(sFileFolderPath, ntlmAuth);
			if (!fRealFilePath.exists()) {
				fRealFilePath.mkdirs();
			}
		}
		else
		{
			File fRealFilePath		= new File(sFileFolderPath);
			if( !fRealFilePath.exists() )
				fRealFilePath.mkdirs();
		}
		if((bNtlmUse &&  new SmbFile(sFilePath, ntlmAuth).exists()) || (!bNtlmUse && (new File(sFilePath)).exists()))
		{
			if(( String ) parameter.get("fileNameRuleEx") != null && !((String ) parameter.get("fileNameRuleEx")).equals(""))
			{
				String sTempSubFix		= (String ) parameter.get("fileNameRuleEx");
				
				if (sTempSubFix.equals("i"))
				{
					int iTempSubFix		= 0;
					if (bNtlmUse) {
						while (new SmbFile(sReturnPath, ntlmAuth).exists()) {
                            iTempSubFix = iTempSubFix + 1;
                            sTempSubFix = " (" + iTempSubFix +")";
                            sReturnPath = sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
                        }
					} else {
						while ((new File( sReturnPath )).exists()) {
                            iTempSubFix = iTempSubFix +1;
                            sTempSubFix	= " (" + iTempSubFix +")";
                            sReturnPath	= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
                        }
					}
				}
				else
				{
					sReturnPath	= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
					if (bNtlmUse)
					{
						while((new SmbFile( sReturnPath, ntlmAuth)).exists())
						{
								sTempSubFix			= sTempSubFix + (String)parameter.get("fileNameRuleEx");
								sReturnPath		= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
						}
					}
					else
					{
						while((new File( sReturnPath)).exists())
						{
								sTempSubFix			= sTempSubFix + (String)parameter.get("fileNameRuleEx");
								sReturnPath		= sFileFolderPath + sPathChar + sFileOnlyName + sTempSubFix + sFileExtension;
						}
					}
				}
			}
			else
				{
					if (bNtlmUse)
						new SmbFile(sFilePath, ntlmAuth).delete();
					else
				(new File(sFilePath)).delete();
				}
		}
		return sReturnPath;
	}
	
	/**
	 * 외부파일 URL 체크
	 * 
	 * @param sUrlAddress
	 * @return String
	 * @throws Exception 
	 */
	@SuppressWarnings("static-access")
	protected String CheckExternalWebFile(String sUrlAddress) throws Exception
	{
		String retValue = "";
		ConsoleWrite("DEXT5 Upload - (CMD-CheckExternalWebFile)sUrlAddress(Before) : " + sUrlAddress);
		HttpURLConnection con = null;
		try
		{
			String sScheme				= request.getScheme();
			String sServerName			= request.getServerName();
			String sServerPort			= Integer.toString(request.getServerPort());
			String strDomain			= sScheme + "://" + sServerName;
			if(!sServerPort.equals("") && !sServerPort.equals("80"))
				strDomain				+= ":" + sServerPort;
			if((sUrlAddress.indexOf("http://") == -1) && (sUrlAddress.indexOf("https://") == -1))
				sUrlAddress				= strDomain + sUrlAddress.substring(sUrlAddress.indexOf("/"));
			sUrlAddress				= sUrlAddress.replaceAll(" ", "%20");
			URL url					= new URL(sUrlAddress);
			ConsoleWrite("DEXT5 Upload - (CMD-CheckExternalWebFile)sUrlAddress : " + sUrlAddress);
			con					= (HttpURLConnection)url.openConnection();
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				retValue			= sUrlAddress;
			}
		}
		catch(Exception ex)
		{
			throw new Exception(ex.toString());
		}
		finally
		{
			if(con != null)
				con.disconnect();
		}
		
		return retValue;
	}
	
	/**
	 * 외부파일 URL 추가
	 * 
	 * @param sUrlAddress
	 * @param zipFile
	 * @param parameters
	 * @throws Exception 
	 */
	@SuppressWarnings("static-access")
	protected void GetOutsideUrlFileStream(String sUrlAddress, ZipFile zipFile, ZipParameters parameters) throws Exception
	{
		HttpURLConnection con	= null;
		try
		{
			sUrlAddress		= sUrlAddress.replaceAll(" ", "%20");
			URL url			= new URL(sUrlAddress);
			ConsoleWrite("DEXT5 Upload - (GetOutsideUrlFileStream)sUrl : " + url);
			con			= (HttpURLConnection)url.openConnection();
			// set the default connect timeout - 30 seconds
			System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
			// set the default read timeout - 30 seconds
			System.setProperty("sun.net.client.defaultReadTimeout", "30000");
			zipFile.addStream(con.getInputStream(), parameters);
		}
		catch(Exception ex)
		{
			throw new Exception(ex.toString());
		}
		finally
		{
			if(con != null)
				con.getInputStream().close();
		}
	}
	
}

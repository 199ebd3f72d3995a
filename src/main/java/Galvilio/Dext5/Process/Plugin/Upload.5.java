package Galvilio.Dext5.Process.Plugin;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Servlet.Multipart.FilePart;
import Galvilio.Dext5.Servlet.Multipart.PartInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

import org.apache.commons.fileupload.FileItem;

/**
 * <p>Upload process 클래스</p>
 */
public class Upload extends Base
{
	private String sFileWhiteList				= "";
	private String sFileBlackList				= "";
	private String[] sFileBlackWordList			= null;
	private String sAllowExtensionSpecialSymbol	= "";
	
	private String[] arrAllowUploadDirectoryPath = null;
    
    /**************************************************************
	 * 012 : 허용되지 않는 확장자
	 * 018 : 파일명에 사용하지 못하는 문자열이 포함됨. 
	 * 030 : 서버 상에 파일이 없습니다.
	 * 031 : 파일 경로에 null 문자열 attack이 포함되어 있습니다.
	 * 033 : 서버상에 임시 파일이 없습니다.
	 * 500 : 파일 기록 중 오류
	 * 777 : 파일을 찾을 수 없음 또는 part 수신 중단
	 */	
	private String HS_WriteChunkedFile() throws Exception
	{
		String sResultValue		= "[OK]";
	
		long nFileStartPos		= Long.parseLong((String)parameter.get("kFileStartPos"));
		String strGuid 			= (String)parameter.get("GUID");
		
		if (strGuid != null && !isPlainNameSegment(strGuid))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found temp file on server - GUID : " +strGuid, event);
			return Base.getResponseString("error|033|" + (bServerErrorMessageFlag?"Not found temp file on server":""), strResponseStringMode);
		}
	
		// 파일을 업로드 하기 위해 서버에 임시로 생성한 파일이 저장되어 있는 서버 상의 경로
		String strTempFolderPath = getTempFileFolder(sTempPath,strGuid);
		String strTempFilePath = strTempFolderPath +sPathChar +strGuid +m_strHSTempSuffix;
		
		if ((bNtlmUse && !(new SmbFile(strTempFilePath, ntlmAuth).exists())) ||
			(!bNtlmUse && !(new File(strTempFilePath).exists())))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found temp file on server - strTempFilePath : " +strTempFilePath, event);
    		return Base.getResponseString("error|033|" + (bServerErrorMessageFlag?"Not found temp file on server":""), strResponseStringMode);
		}
 
		// 저장된 파일 위치 정보를 읽어옴
		String sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
		if (sNewfilelocation == null || sNewfilelocation.equals("") ||
			(bNtlmUse && !(new SmbFile(sNewfilelocation, ntlmAuth).exists())) ||
			(!bNtlmUse && !(new File(sNewfilelocation).exists())))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found the file - Newfilelocation : " +sNewfilelocation, event);
			return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag?"Not found the file":""), strResponseStringMode);
		}
		
		Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
		if (checkFilePath(checkFilePathPattern, sNewfilelocation))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)The file path contains a null byte attack string - Newfilelocation : " +sNewfilelocation, event);
			return "[FAIL]" + Base.getResponseString("error|031|" + (bServerErrorMessageFlag?"The file path contains a null byte attack string":""), strResponseStringMode);
		}
		
		// 특수문자 허용값을 추가해서 Pattern 생성
		String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
		if (!sAllowExtensionSpecialSymbol.equals("")) {
			String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
			int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
			for (int i = 0; i < iAllowExtensionSpecialSymbolLength; i++) {
				strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
			}
		}
		strCheckFileExtensionPattern += "]";
		
		Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
		if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Not allowed file extension - Newfilelocation : " +sNewfilelocation, event);
    		return "[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode);
		}

		String strFileName = "";
		if (bNtlmUse) {
			strFileName = new SmbFile(sNewfilelocation, ntlmAuth).getName();
		}
		else {
			strFileName = new File(sNewfilelocation).getName();
		}
		if(CheckBlackWord(sFileBlackWordList, strFileName))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)There does not allow the string included in the file name - FileName : " +strFileName, event);
			return "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode);
		}
    		
		if(arrAllowUploadDirectoryPath != null){
			String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
			if(!strResult.equals("")){
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : This is not an uploadable path. - Newfilelocation : "+ sNewfilelocation, event);
				return "[FAIL]" + strResult;
			}
		}

        long lMultipartReadLength = 0;
        
		String bMultipartDirectUpload = (String)parameter.get("bMultipartDirectUpload");
		if(bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0"))
		{
			if (bNtlmUse) {
				SmbRandomAccessFile raf = null;
				SmbFileOutputStream fos = null;
				BufferedOutputStream bout = null;
		        BufferedInputStream bin = null;
				try
				{
					SmbFile file = new SmbFile(sNewfilelocation, ntlmAuth);
	            	raf = new SmbRandomAccessFile(file, "rw");
	            	raf.seek(nFileStartPos);
	            	
					fos = new SmbFileOutputStream(file);
	            	
					bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
					bout = new BufferedOutputStream(fos);

					int bytesRead 	= 0;
			        byte[] buffer 	= new byte[131072];
			        while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
			        {
			        	lMultipartReadLength = lMultipartReadLength +bytesRead;
			            bout.write(buffer, 0, bytesRead);
					}
				}
				catch (IOException ex)
		    	{
		    		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(HS_WriteChunkedFile)Error : " +ex.toString(), event);
			        sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
		    	}
		    	catch (Exception ex)
		    	{
		    		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(HS_WriteChunkedFile)Error : " +ex.toString(), event);
			        sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
		    	}
				finally
				{
					((FileItem)parameter.get("fiInputStream")).delete();
					if (bin != null) try {bin.close();} catch (IOException iOException) {}
					if (bout != null) try {bout.close();} catch (IOException iOException) {}
					if (fos != null) try {fos.close();} catch (IOException iOException) {}
					if (raf != null) try {raf.close();} catch (IOException iOException) {}
				}
			}
			else {
				RandomAccessFile raf = null;
				FileOutputStream fos = null;
				BufferedOutputStream bout = null;
		        BufferedInputStream bin = null;
				try
				{
					File file = new File(sNewfilelocation);
	            	raf = new RandomAccessFile(file, "rw");
	            	raf.seek(nFileStartPos);
	            	
	            	fos = new FileOutputStream(raf.getFD());
	            	
					bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
					bout = new BufferedOutputStream(fos);
					    
					int bytesRead 	= 0;
			        byte[] buffer 	= new byte[131072];
			        while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
			        {
			        	lMultipartReadLength = lMultipartReadLength +bytesRead;
			            bout.write(buffer, 0, bytesRead);
					}
				}
				catch (IOException ex)
		    	{
		    		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(HS_WriteChunkedFile)Error : " +ex.toString(), event);
			        sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
		    	}
		    	catch (Exception ex)
		    	{
		    		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(HS_WriteChunkedFile)Error : " +ex.toString(), event);
			        sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
		    	}
				finally
				{
					((FileItem)parameter.get("fiInputStream")).delete();
					if (bin != null) try {bin.close();} catch (IOException iOException) {}
					if (bout != null) try {bout.close();} catch (IOException iOException) {}
					if (fos != null) try {fos.close();} catch (IOException iOException) {}
					if (raf != null) try {raf.close();} catch (IOException iOException) {}
				}
			}
		}
        else if(bMultipartDirectUpload != null && bMultipartDirectUpload.equals("1"))
        {
			FilePart filePart = (FilePart)parameter.get("filePart");

        	if (bNtlmUse) {
				SmbRandomAccessFile raf = null;
				SmbFileOutputStream fos = null;
				BufferedOutputStream bout = null;
		        PartInputStream pin = null;
				try
				{
					SmbFile file = new SmbFile(sNewfilelocation, ntlmAuth);
	            	raf = new SmbRandomAccessFile(file, "rw");
	            	raf.seek(nFileStartPos);
	            	
					fos = new SmbFileOutputStream(file);
					
					pin = (PartInputStream)filePart.getInputStream();
					bout = new BufferedOutputStream(fos);

					int bytesRead 	= 0;
			        byte[] buffer 	= new byte[131072];
			        while ((bytesRead = pin.read(buffer, 0, buffer.length)) != -1)
			        {
			        	lMultipartReadLength = lMultipartReadLength +bytesRead;
			            bout.write(buffer, 0, bytesRead);
					}
				}
				catch (IOException ex)
    			{
					if(ex.toString().indexOf("unexpected end of part") > -1) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Cancel : unexpected end of part", event);
						sResultValue = "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag?"Unexpected end of part":""), strResponseStringMode);
					}
					else {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : " +ex.toString(), event);
						sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
					}
    			}
    			catch (Exception ex)
    			{
    				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : " +ex.toString(), event);
    		        sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
    			}
				finally
				{
					if (pin != null) try {pin.close();} catch (IOException iOException) {}
					if (bout != null) try {bout.close();} catch (IOException iOException) {}
					if (fos != null) try {fos.close();} catch (IOException iOException) {}
					if (raf != null) try {raf.close();} catch (IOException iOException) {}
				}
        	}
			else {
				RandomAccessFile raf = null;
				FileOutputStream fos = null;
				BufferedOutputStream bout = null;
		        PartInputStream pin = null;
		        try
				{
					File file = new File(sNewfilelocation);
	            	raf = new RandomAccessFile(file, "rw");
	            	raf.seek(nFileStartPos);
	            	
	            	fos = new FileOutputStream(raf.getFD());
					
					pin = (PartInputStream)filePart.getInputStream();
					bout = new BufferedOutputStream(fos);

					int bytesRead 	= 0;
			        byte[] buffer 	= new byte[131072];
			        while ((bytesRead = pin.read(buffer, 0, buffer.length)) != -1)
			        {
			        	lMultipartReadLength = lMultipartReadLength +bytesRead;
			            bout.write(buffer, 0, bytesRead);
					}
				}
				catch (IOException ex)
    			{
					if(ex.toString().indexOf("unexpected end of part") > -1) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Cancel : unexpected end of part", event);
						sResultValue = "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag?"Unexpected end of part":""), strResponseStringMode);
					}
					else {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : " +ex.toString(), event);
						sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
					}
    			}
    			catch (Exception ex)
    			{
    				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : " +ex.toString(), event);
    		        sResultValue = "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag?ex.toString():""), strResponseStringMode);
    			}
				finally
				{
					if (pin != null) try {pin.close();} catch (IOException iOException) {}
					if (bout != null) try {bout.close();} catch (IOException iOException) {}
					if (fos != null) try {fos.close();} catch (IOException iOException) {}
					if (raf != null) try {raf.close();} catch (IOException iOException) {}
				}
        	}
        }
        
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_WriteChunkedFile)Multipart Read Length : " +lMultipartReadLength, event);
        
        if (bNtlmUse) {
			if (!(new SmbFile(sNewfilelocation, ntlmAuth).exists())) {
	    		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found file on server - Newfilelocation : "+sNewfilelocation, event);
				return "[FAIL]" + Base.getResponseString("error|030|" + (bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);
			}
        }
        else {
			if (!(new File(sNewfilelocation).exists())) {
	    		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found file on server - Newfilelocation : "+sNewfilelocation, event);
				return "[FAIL]" + Base.getResponseString("error|030|" + (bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);
			}
        }
        
        return sResultValue;
	}
	
	private static boolean isPlainNameSegment(String value)
	{
		return value.indexOf('/') < 0 && value.indexOf('\\') < 0
			&& value.indexOf('\0') < 0 && !value.contains("..");
	}
}

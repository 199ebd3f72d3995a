package Galvilio.Dext5.Process;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.nio.channels.FileChannel;
import java.util.List;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class Base {

	
	protected String sPathChar = File.separator;
	protected boolean bNtlmUse = false;
	protected jcifs.smb.NtlmPasswordAuthentication ntlmAuth = null;
	protected int iBufferSize = 8192;


	//********************************************************************************
	// Upload Step 실제 업로드를 위해서 Src To Dest 파일을 Move할때 사용한다.
	//********************************************************************************
	/**
	 * 서버에 업로드된 파일들을 실제 업로드 할 위치로 이동
	 * @param	sInFileName	: String (업로드된 실제 위치)
	 * @param	sOutFileName	: String (업로드가 되어야할 위치)
	 * @param	bOldFileDelete	: boolean (옮기기전의 파일 삭제 유무)
	 * @return	String
	 * @return  성공 : "" , IOException : "Move Error" , 그 외 오류 : 예외 문자열
	 */
	protected String fileMoveEx(String sInFileName, String sOutFileName, boolean bOldFileDelete)
	{			
        
        ConsoleWrite("DEXT5 Upload - inFileName - " + sInFileName);
        ConsoleWrite("DEXT5 Upload - outFileName - " + sOutFileName);

		if( bNtlmUse ){
			try {
				//경로이동
				jcifs.smb.SmbFile file = new jcifs.smb.SmbFile(sInFileName, ntlmAuth);
				file.renameTo(new jcifs.smb.SmbFile(sOutFileName, ntlmAuth));
				if( bOldFileDelete){
					// 기존 경로의 파일 삭제
					if( new jcifs.smb.SmbFile(sInFileName, ntlmAuth).exists() ){
						new jcifs.smb.SmbFile(sInFileName, ntlmAuth).delete();
					}	
				}
			} catch (MalformedURLException e) {
				ConsoleWrite("DEXT5 Upload - (fileMoveEx)Error - NAS Connection Fail");
			} catch (jcifs.smb.SmbException e) {
				ConsoleWrite("DEXT5 Upload - (fileMoveEx)Error - renameTo Fail");
			}
			
		}else{
	
			File file = new File(sInFileName);
			boolean move_flag = file.renameTo(new File(sOutFileName));
		    if(!move_flag ){
		    	// renameTo 실패 시 FileChannel 복사, 그것도 실패하면 스트림 복사로 대체
		    	ConsoleWrite("DEXT5 Upload - fileMoveEx - renameto");
		    	try{
					FileInputStream fis = new FileInputStream(sInFileName);
					FileOutputStream fos = new FileOutputStream(sOutFileName);
					
					FileChannel fci = fis.getChannel();
	        		FileChannel fco = fos.getChannel();
	                long size = fci.size();
	                fci.transferTo(0, size, fco);
	        		
					fis.close();
					fos.close();
			        move_flag = true;
				}catch(Exception ex){
					ConsoleWrite("DEXT5 Upload - fileMoveEx - FileChannel - " + ex.getMessage() );
			       try{
			        	FileInputStream fis = null;
			        	FileOutputStream fos = null;	
			        	BufferedInputStream bin = null;
			        	BufferedOutputStream bout= null;

			        	fis = new FileInputStream(sInFileName);
						fos = new FileOutputStream(sOutFileName);
						
						bin = new BufferedInputStream(fis);
						bout = new BufferedOutputStream(fos);
						
						int bytesRead = 0;
		        		byte[] buffer = new byte[iBufferSize];
		        		
						while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1){
							bout.write(buffer, 0, bytesRead);
						}
						bout.close();
						bin.close();
						
						fos.close();
						fis.close();
						
				        move_flag = true;
					}catch(Exception ex2){
						if(ex2.toString().indexOf("java.io.IOException") == 0){
							ConsoleWrite("DEXT5 Upload - fileMoveEx - FileStream - " + ex2.toString());
							return "Move Error";
						}
						ConsoleWrite("DEXT5 Upload - fileMoveEx - FileStream - " + ex2.toString());
						return ex2.toString();
					}
				}
		     }
		    
		    if(move_flag && bOldFileDelete)
		    {
				new File(sInFileName).delete();
			}
				
		}
		
		return "";
	}
	
	/**
	 * zip 압축 
	 * @param	sTempPath	:	String  (압축 파일 저장 경로)
	 * @param	lPhysicalPath	:	List (압축 대상 파일 물리 위치)
	 * @param	lFileOrgName	:	List (압축 대상 파일명)
	 * @return	Error : Throws Exception , type : String
	 * @return  sZipFilePath
	 */
	protected String CompressionFiles(String sTempPath, List lPhysicalPath, List lFileOrgName) throws Exception
	{		
		String sUniqueKey = GenerateUniqueKey();
		String sZipFilePath = "";
		while (true) {
			sZipFilePath = sTempPath + sPathChar + sUniqueKey + ".zip";

			if( !bNtlmUse ){
				if (new File(sZipFilePath).exists() == true) {
					sUniqueKey = GenerateUniqueKey();
				}else {
					break;
				}
			}else{
				if (new jcifs.smb.SmbFile(sZipFilePath, ntlmAuth).exists() == true) {
					sUniqueKey = GenerateUniqueKey();
				}else {
					break;
				}
			}
		}

		// 압축 파일 이름이 중복될경우 이름 앞에 고유 키를 붙인다.
		int lFileOrgNameLen = lFileOrgName.size();
		for(int i = lFileOrgNameLen-1 ;  i >= 0; i--) 
		{
			for(int j = i-1; j >= 0 ; j--)
			{
	        	if(lFileOrgName.get(i).toString().toLowerCase().equals(lFileOrgName.get(j).toString().toLowerCase()))
	        	{
	        		lFileOrgName.set(i, GenerateUniqueKey() + "_" + lFileOrgName.get(i));
	        	}
			}
		}
		//new zip file
		if( bNtlmUse ){
			jcifs.smb.SmbFileOutputStream sfos = new jcifs.smb.SmbFileOutputStream( new jcifs.smb.SmbFile(sZipFilePath, ntlmAuth));
			ZipOutputStream zipOutputStream = new ZipOutputStream(sfos);
			ZipParameters parameters = null;

			for (int i = 0; i < lPhysicalPath.size(); i++)
			{
				parameters = new ZipParameters();
				parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
				parameters.setCompressionLevel(0);
				parameters.setFileNameInZip(lFileOrgName.get(i).toString());
				parameters.setSourceExternalStream(true);
				
				String fileName = lFileOrgName.get(i).toString();
				zipOutputStream.putNextEntry(new File(fileName), parameters);
				
				byte[] bBuffer = new byte[iBufferSize];
				BufferedInputStream fin = null;
				jcifs.smb.SmbFileInputStream fis = null;
				try 
				{
					String filePath = lPhysicalPath.get(i).toString();
					fis = new jcifs.smb.SmbFileInputStream(new jcifs.smb.SmbFile( filePath, ntlmAuth));
					fin = new BufferedInputStream(fis);
					int read = 0;
					while ((read = fin.read(bBuffer)) != -1) 
					{
						zipOutputStream.write(bBuffer, 0, read);
					}
				}
				finally 
				{
					if( fis != null )
						fis.close();
					if( fin != null )
						fin.close();
					zipOutputStream.closeEntry();
				}
			}
			zipOutputStream.finish();
			
			sfos.close();
		}else{
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(sZipFilePath);
			
			zipFile.setFileNameCharset("949");
			
			ZipParameters parameters = null;
			
			for (int i = 0; i < lPhysicalPath.size(); i++)
			{ 			
				parameters = new ZipParameters();
				parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
				parameters.setCompressionLevel(0);
				parameters.setFileNameInZip(lFileOrgName.get(i).toString());
				parameters.setSourceExternalStream(true);
				String filePath = lPhysicalPath.get(i).toString();			
				zipFile.addFile(new File(filePath), parameters);
			}
			
			zipFile.setComment("This zip was created from Dext5 Upload.");
		}
		return sZipFilePath;
	}
	
}

package Galvilio.Dext5.Process;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import javax.servlet.http.HttpServletRequest;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.codec.binary.Base64;

public class Base {

	protected HttpServletRequest request = null;
	protected HashMap parameter = null;
	protected String sPathChar = File.separator;
	protected boolean bNtlmUse = false;
	protected NtlmPasswordAuthentication ntlmAuth = null;
	protected int iBufferSize = 8192;
	protected String m_strHSTempSuffix = ".raon.tmp";

	public String[] GetRequestValue(String sKeyName){

		if(this.parameter != null && this.parameter.get(sKeyName) != null){
			
			if(this.parameter.get(sKeyName) instanceof java.lang.String){
				String[] value = { (String)this.parameter.get(sKeyName) };
				return value;
			}

			String[] value = (String[])this.parameter.get(sKeyName);
			return value;
		}
		
		return null;
	}

	public String GenerateUniqueKey(){

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {}

		String sOID = paddingLeft(Integer.toString(new Random().nextInt(999)),"0", 3,-1);

		Date currentDate = new Date();
		
		String sYear = new SimpleDateFormat("yy", Locale.KOREA).format(currentDate);
		if(sYear.length() > 2){
			sYear = sYear.substring(2,3);
		}

		sOID = new StringBuffer(String.valueOf(sOID)).append(sYear).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("MM", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("dd", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("HH", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("mm", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("ss", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(new SimpleDateFormat("SSS", Locale.KOREA).format(currentDate)).toString();
		sOID = new StringBuffer(String.valueOf(sOID)).append(paddingLeft(Integer.toString(new Random().nextInt(999)),"0", 3,-1)).toString();
		return sOID;
	}
	
	protected String getTempFileFolder(String sTempPath, String sDirectoryname){
		
		String sMakePath = new StringBuffer(String.valueOf(sTempPath)).append(sPathChar).append(sDirectoryname).toString();

		if(bNtlmUse){

			try {
				SmbFile fRealFilePath = new SmbFile(sMakePath, ntlmAuth);
				if(!fRealFilePath.exists()){
					fRealFilePath.mkdirs();
				}
			}catch (MalformedURLException e) {
				ConsoleWrite("DEXT5 Upload - (getTempFileFolder)Error - NAS Connection Fail");
			}catch(SmbException e){
				ConsoleWrite("DEXT5 Upload - (getTempFileFolder)Error - Create Directory Fail");
			}
			
		}else{

			File fRealFilePath = new File(sMakePath);

			if(!fRealFilePath.exists()){
				fRealFilePath.mkdirs();
			}
		}
		
		return sMakePath;
	}

	protected String paddingLeft(String sSrc, String sPad, int iTotLen, int iMode){

		String sPaddedString = "";
		
		if(sSrc == null){
			return "";
		}
		
		int srcLen = sSrc.length();
		
		if(iTotLen < 1 || srcLen >= iTotLen){
			return sSrc;
		}

		for(int i=0; i < iTotLen - srcLen; i++){
			sPaddedString = new StringBuffer(String.valueOf(sPaddedString)).append(sPad).toString();
		}

		if(iMode == -1){
			sPaddedString = new StringBuffer(String.valueOf(sPaddedString)).append(sSrc).toString();
		}else{
			sPaddedString = new StringBuffer(String.valueOf(sSrc)).append(sPaddedString).toString();
		}
			
		return sPaddedString;
	}
	
	protected void CreateFolder(String sDirectorypath){
		
		if(bNtlmUse){

			try {
				SmbFile fRealFilePath = new SmbFile(sDirectorypath, ntlmAuth);
				if(!fRealFilePath.exists()){
					fRealFilePath.mkdirs();
				}
			}catch (MalformedURLException e) {
				ConsoleWrite("DEXT5 Upload - (CreateFolder)Error : NAS Connection Fail");
			}catch(SmbException e){
				ConsoleWrite("DEXT5 Upload - (CreateFolder)Error : Create Directory Fail");
			}
			
		}else{
			
			File fRealFilePath = new File(sDirectorypath);
			
			if(!fRealFilePath.exists()){
				fRealFilePath.mkdirs();
			}
		}
	}

	protected void deleteFolder(String sTempPath, File file){

		File[] childFile = file.listFiles();

		for(int i = 0; i < childFile.length; i++){
			if(childFile[i].isFile()){
				childFile[i].delete();
			} 
			else{
				deleteFolder(sTempPath, childFile[i]);
			}
		}

		if(!file.getAbsolutePath().equals(sTempPath)){
			file.delete();
		}
	}

	protected void deleteFolder(String sTempPath, SmbFile file){

		try {
			SmbFile[] childFile = file.listFiles();

			for(int i = 0; i < childFile.length; i++){
				if(childFile[i].isFile()){
					childFile[i].delete();
				} 
				else{
					deleteFolder(sTempPath, childFile[i]);
				}
			}
			
			if(!file.getPath().equals(sTempPath)){
				file.delete();
			}
			
		}catch(SmbException e){
			ConsoleWrite("DEXT5 Upload - (deleteFolder)Error - Delete Directory Fail");
		}
	}
	
	protected void deleteFolderGarbage(String sTempPath, int iGarbageCleanDay, File file) throws Exception{
		
		File[] childFile = file.listFiles();

		Date date1 = null;
		Date date2 = null;
		File[] childFileFolder;

		for(int i = 0; i < childFile.length; i++){
			
			date1 = new Date(childFile[i].lastModified()); //최근 수정날짜 가져옴
			String modifyDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA).format(date1);
			
			date2 = new Date();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, (iGarbageCleanDay * -1));

			String year = Integer.toString(cal.get(Calendar.YEAR));
			String month = Integer.toString(cal.get(Calendar.MONTH)+1);
			month = month.length() > 1 ? month : new StringBuffer("0").append(month).toString();
			String day = Integer.toString(cal.get(Calendar.DATE));
			day = day.length() > 1 ? day : new StringBuffer("0").append(day).toString();

			String garbageCleanDate = new StringBuffer(String.valueOf(year)).append(month).append(day).append(new SimpleDateFormat("HHmmssSSS", Locale.KOREA).format(date2)).toString();

			if(Long.parseLong(modifyDate) < Long.parseLong(garbageCleanDate)){
				if(childFile[i].isFile()){
					if (childFile[i].getName().indexOf(m_strHSTempSuffix) == -1) {
						childFile[i].delete();
					}
					else {
						
						String strNewfilelocation = "";

						FileInputStream fin = null;
						BufferedInputStream bis = null;
						ByteArrayOutputStream arrayBuff = new ByteArrayOutputStream();

						try{
							byte[] buffer = new byte[iBufferSize];
							fin = new FileInputStream(childFile[i]);
							bis = new BufferedInputStream(fin);
							
							int len = 0;
							while((len = bis.read(buffer)) >= 0){
								arrayBuff.write(buffer, 0, len);
							}
							strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
							
						} catch(Exception ex){
							throw new Exception(ex.toString());
						} finally {
							arrayBuff.close();
							bis.close();
							fin.close();
						}

						File fNewfilelocation = new File(strNewfilelocation);

						if(fNewfilelocation.exists()){
							fNewfilelocation.delete();
						}

						childFile[i].delete();
					}
				} 
				else{
					deleteFolderGarbage(sTempPath, iGarbageCleanDay, childFile[i]);
				}
			}
		}
				
		childFileFolder = file.listFiles();

		for(int i=0;i<childFileFolder.length;i++){
			childFileFolder[i].delete();
		}
	}

	protected void deleteFolderGarbage(String sTempPath, int iGarbageCleanDay, SmbFile file) throws Exception{
		
		try{
			
			SmbFile[] childFile = file.listFiles();
			
			Date date1 = null;
			Date date2 = null;
			SmbFile[] childFileFolder;

			for(int i = 0; i < childFile.length; i++){
				
				date1 = new Date(childFile[i].lastModified()); //최근 수정날짜 가져옴
				String modifyDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA).format(date1);
				
				date2 = new Date();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, (iGarbageCleanDay * -1));
	
				String year = Integer.toString(cal.get(Calendar.YEAR));
				String month = Integer.toString(cal.get(Calendar.MONTH)+1);
				month = month.length() > 1 ? month : new StringBuffer("0").append(month).toString();
				String day = Integer.toString(cal.get(Calendar.DATE));
				day = day.length() > 1 ? day : new StringBuffer("0").append(day).toString();
	
				String garbageCleanDate = new StringBuffer(String.valueOf(year)).append(month).append(day).append(new SimpleDateFormat("HHmmssSSS", Locale.KOREA).format(date2)).toString();
				
				if(Long.parseLong(modifyDate) < Long.parseLong(garbageCleanDate)){
					if(childFile[i].isFile()){
						if (childFile[i].getName().indexOf(m_strHSTempSuffix) == -1) {
							childFile[i].delete();
						}
						else {
							
							String strNewfilelocation = "";
	
							SmbFileInputStream fin = null;
							BufferedInputStream bis = null;
							ByteArrayOutputStream arrayBuff = new ByteArrayOutputStream();
	
							try{
								byte[] buffer = new byte[iBufferSize];
								fin = new SmbFileInputStream(childFile[i]);
								bis = new BufferedInputStream(fin);
								
								int len = 0;
								while((len = bis.read(buffer)) >= 0){
									arrayBuff.write(buffer, 0, len);
								}
								strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
								
							} catch(Exception ex){
								throw new Exception(ex.toString());
							} finally {
								arrayBuff.close();
								bis.close();
								fin.close();
							}
	
							File fNewfilelocation = new File(strNewfilelocation);
	
							if(fNewfilelocation.exists()){
								fNewfilelocation.delete();
							}
	
							childFile[i].delete();
						}
					} 
					else{
						deleteFolderGarbage(sTempPath, iGarbageCleanDay, childFile[i]);
					}
				}
			}
			
			childFileFolder = file.listFiles();

			for(int i=0;i<childFileFolder.length;i++){
				childFileFolder[i].delete();
			}
			
		}catch(SmbException e){
			ConsoleWrite("DEXT5 Upload - (deleteFolderGarbage)Error : Delete Directory Fail");
		}
	}

	protected boolean IsMobile(){
		
        String userAgent = request.getHeader("User-Agent");
        boolean isMobile = false;
        
        // requests without a User-Agent header are treated as non-mobile
        if(userAgent == null){
            return isMobile;
        }
        
        String[] browser = {"iphone", "ipod", "ipad", "android", "blackberry", "windows ce", "nokia", "webos", "opera mini", "sonyericsson", "opera mobi", "iemobile", "windows phone"};
        
        for(int i=0; i<browser.length; i++){
            if(userAgent.toLowerCase().indexOf(browser[i]) >= 0){
                isMobile = true;
                break;
            }
        }
        
        return isMobile;
	}
}

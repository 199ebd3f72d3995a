package Galvilio.Dext5.Process;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.codec.binary.Base64;

public class Base {
	protected HttpServletRequest request = null;
	protected String sTempPath = "";
	protected String sPathChar = File.separator;
	protected boolean bNtlmUse = false;
	protected NtlmPasswordAuthentication ntlmAuth = null;
	protected int iBufferSize = 8192; //Adjust the buffer size depending on your environment.
	
	protected String m_strHSTempSuffix = ".raon.tmp";
	
	private String GetResponseStartPosition(HttpServletRequest httpRequest, String fileName) throws Exception
	{
		String 		startPosition	= "0";
        String 		contentLength	= "0";
        String 		lastModified	= "";
        String 		eTag = URLEncoder.encode(fileName,"UTF-8");

        String strRange = request.getHeader("Range");

        if (strRange != null && !strRange.equals(""))
        {
           	String[] range = strRange.split("=|-",-1);
           	startPosition            		 = range[1];		    		        		
        }

        if (request.getHeader("If-Range") != null)
        {
          	String 	ifRange = request.getHeader("If-Range").replaceAll("\"", "");
          	
          	if(ifRange.indexOf(eTag+"|")==0)
           	{
           		contentLength	= ifRange.split("\\|",-1)[1];		    		        		
               	lastModified	= ifRange.split("\\|",-1)[2];		    		        		
           	}
          	else
          	{
          		startPosition = "0";
          	}
           	
        }

        return startPosition + "|" + contentLength + "|" + lastModified;
	}
	
	private HttpResponseHeader GetResponseHeader(HttpServletRequest request, HttpServletResponse response, String fileName, String headerFileName, long fileLength, String lastModified, String lastUpdateTimeStr, long pContentLength) throws Exception
	{
		if (request == null)
	        return null;
	
	    if (response == null)
	        return null;
	
	    long startPosition = 0;
	    long endPosition = -1; //전체 사이즈는 "bytes=0-"
	    String contentRange = "";
	
	    lastModified = lastUpdateTimeStr;

	    String eTag = URLEncoder.encode(fileName,"UTF-8") + "|" + Long.toString(fileLength) + "|" + lastModified;
	    	    
	    String contentDisposition = "attachment;filename=\"" + headerFileName + "\";";
	
	    String strRange = request.getHeader("Range");
	    if (strRange != null && !strRange.equals(""))
	    {
	       	String[] range = strRange.split("=|-");

	       	startPosition            = Long.parseLong(range[1]);		    		        		
	        		        		
	        if(startPosition < 0 || startPosition >= fileLength)
	            return null;
	        		
	       	if(range.length == 3) //종료위치 포함
	       	{
	        	endPosition            = Long.parseLong(range[2]);		    		        	        		

	        	if(endPosition <= 0 || endPosition >= fileLength)
	        	{
	        		if(startPosition != 0)
	       				return null;
	       			else
	       				endPosition = (long)fileLength - 1;
	        	}
	       	}
	    }
	
	    if (request.getHeader("If-Range") != null)
	    {
	       	if(!request.getHeader("If-Range").replaceAll("\"", "").equals(eTag))
	       		startPosition = 0;
	    }

	    String contentLength = "";
	    if(endPosition == -1) //처음부터 끝까지
	    {
	       	contentLength	= Long.toString(fileLength - startPosition);		    		        		
	    }
	    else
	    {
	      	contentLength	= Long.toString(endPosition - startPosition + 1);		    		        		
	    }

	    if(endPosition == -1) //처음부터 끝까지
	    {
	       	contentRange	= " bytes " + Long.toString(startPosition) + "-" + Long.toString(fileLength - 1) + "/" + Long.toString(fileLength);		    		        		
	    }
	    else
	    {
	       	contentRange	= " bytes " + Long.toString(startPosition) + "-" + Long.toString(endPosition) + "/" + Long.toString(fileLength);		    		        		
	    }

		HttpResponseHeader  responseHeader = new HttpResponseHeader();
		
		String  sFilePathLower = fileName.toLowerCase();
		String  sFileExt = sFilePathLower.substring(sFilePathLower.lastIndexOf(".") + 1);
		String  sMimiType = "";
		
		if(sFileExt.equals("zip"))
			sMimiType = "application/zip";
		else
			sMimiType = getMimeType(fileName, sFileExt);
					
		responseHeader.setAcceptRanges("bytes");
		responseHeader.setConnection("Keep-Alive");
		responseHeader.setContentDisposition(contentDisposition);
		responseHeader.setContentEncoding("UTF-8");
		responseHeader.setContentLength(contentLength);
		responseHeader.setContentRange(contentRange);
		responseHeader.setContentType(sMimiType);
		responseHeader.setEtag(eTag);
		responseHeader.setLastModified(lastModified);
		
	    return responseHeader;
	}


	public FileOutputStream createFileOutputStream(File file, long offset) throws IOException
	{
		FileOutputStream out = null;
		RandomAccessFile raf = null;

	    if (offset == -1){
	        out = new FileOutputStream(file);
	    }
	    else{
	    	if(file.exists())
	    	{
	       		raf = new RandomAccessFile(file, "rw");
	       		raf.setLength(offset);
	       		raf.seek(offset);
		        out = new FileOutputStream(raf.getFD());
	    	}
		    else
		    {
		    	//초기화가 안됬을때
		        out = new FileOutputStream(file);
		    }
	    	
	    }
	    return out;
	}

	protected String FileLocationInfoReadWrite(String mode, String pGuid, String pNewfilelocation) throws Exception
	{
		String strGuid = pGuid;
		if (strGuid != null && (strGuid.indexOf("..") != -1 || strGuid.indexOf('/') != -1 || strGuid.indexOf('\\') != -1))
		{
			throw new Exception("Invalid guid");
		}
		String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + m_strHSTempSuffix;
	
		if (mode.equals("R"))
		{
			String strNewfilelocation = "";
			
		    if(bNtlmUse)
		    {
		        SmbFileInputStream fin = null;
		        BufferedInputStream bis = null;
		        ByteArrayOutputStream 	arrayBuff = null;
		        
		        try {
		        	arrayBuff = new ByteArrayOutputStream();
		        	byte[] buffer = new byte[iBufferSize];

		        	fin = new SmbFileInputStream(new SmbFile(strTempFilePath, ntlmAuth));
		        	bis = new BufferedInputStream(fin);
		        	
                    int len = 0;
		            while ((len = bis.read(buffer)) >= 0) {
		            	arrayBuff.write(buffer, 0, len);
		            }
		            
		            strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
		            
            	} catch (Exception ex)  {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 arrayBuff.close();
			    	 if (bis != null) bis.close();
			    	 if (fin != null) fin.close();
			    }

		    }
		    else
		    {
		        FileInputStream fin = null;
		        BufferedInputStream bis = null;
		        ByteArrayOutputStream 	arrayBuff = null;
		        
		        try {
		        	arrayBuff = new ByteArrayOutputStream();

		        	byte[] buffer = new byte[iBufferSize];

		        	fin = new FileInputStream(new File(strTempFilePath));
                	bis = new BufferedInputStream(fin);
		        	
                    int len = 0;
		            while ((len = bis.read(buffer)) >= 0) {
		            	arrayBuff.write(buffer, 0, len);
		            }
		            
		            strNewfilelocation = new String(new Base64().decode(arrayBuff.toByteArray()), "UTF-8");
            	} catch (Exception ex) {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 arrayBuff.close();
			    	 if (bis != null) bis.close();
			    	 if (fin != null) fin.close();
			    }
		    }

		    return strNewfilelocation;
		}
		else if (mode.equals("W"))
		{
		    if(this.bNtlmUse)
		    {
		        SmbFileOutputStream sfos = null;
		        
		        try {
		        	
		        	sfos = new SmbFileOutputStream(new SmbFile(strTempFilePath, ntlmAuth));
		        	sfos.write(new Base64().encode(pNewfilelocation.getBytes("UTF-8")));
            	} catch (Exception ex) {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 if (sfos != null) sfos.close();
			    }
		    }
		    else
		    {
		        FileOutputStream fos = null;
		        
		        try {
		        	fos = new FileOutputStream(new File(strTempFilePath));
		        	fos.write(new Base64().encode(pNewfilelocation.getBytes("UTF-8")));
            	} catch (Exception ex) {
		        	throw new Exception(ex.toString());
			     } finally {
			    	 if (fos != null) fos.close();
			    }
		    }

		    return "";
		}
	
		return "";
	}
	
	//Base64 decode, drop the first character, then Base64 decode again
	public String GetDecodeString(String encoded) throws Exception 
	{
		String strDecodeString = new String(new Base64().decode(encoded.getBytes("UTF-8")),"UTF-8");
		strDecodeString = strDecodeString.substring(1);
		strDecodeString = new String(new Base64().decode(strDecodeString.getBytes("UTF-8")),"UTF-8");
		
		return strDecodeString;
	}

}

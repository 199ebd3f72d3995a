package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;

/**
 * Reports whether a zip file named by the zipFileName parameter is ready in the temp folder, on
 * the local disk or on an NTLM-authenticated SMB share. Run builds the path, rejects names with
 * separators, and treats the file as done only when it exists and IsFileLocked finds it writable
 * within one second. Every accepted name yields an "[OK]" response carrying either the "d" or the
 * "w" response string. A rejected name yields a "[FAIL]" error 009.
 */
public class ZipStatus extends Base {
	
	public ZipStatus(HttpServletRequest request,HttpServletResponse response,HashMap parameter, UploadCompleteEventClass event,String sTempPath,boolean bIsDebugMode,String strLogType,String strLogLevel,boolean bNtlmUse,String sNtlmDomain,String sNtlmUsername,String sNtlmPassword,String pResponseStringMode,boolean bServerErrorMessageFlag){
		super(request,response,null,parameter,event,sTempPath,bIsDebugMode,strLogType,strLogLevel,bNtlmUse,sNtlmDomain,sNtlmUsername,sNtlmPassword,pResponseStringMode,bServerErrorMessageFlag);
	}
	/**
	 * Run Code 
	 */
	public String Run() throws Exception{
		String sResultValue = "" ;
		String zipFileUniqueName = (String)parameter.get("zipFileName");
		// The path is built before validation. With a null name it contains "null", but it is used
		// only after the checks pass.
		String zipFilePath = this.sTempPath + sPathChar + zipFileUniqueName + ".zip";
		// isPlainFileName keeps the name from adding directory parts or a NUL to the temp path.
		if (zipFileUniqueName != null && !zipFileUniqueName.equals("") && isPlainFileName(zipFileUniqueName)) {
			/* Return Value */ String sReturnValue = "";
			if (this.bNtlmUse) {
				// A missing or locked file gives "w" rather than an error, so callers can keep
				// polling.
				if (new SmbFile(zipFilePath,this.ntlmAuth).exists() && !IsFileLocked(zipFilePath, 1)) sReturnValue = "[OK]" +  Base.getResponseString("d",strResponseStringMode);
				else sReturnValue = "[OK]" +  Base.getResponseString("w",strResponseStringMode);
			} else {
				if (new File(zipFilePath).exists() && !IsFileLocked(zipFilePath, 1)) sReturnValue = "[OK]" +  Base.getResponseString("d",strResponseStringMode);
				else sReturnValue = "[OK]" +  Base.getResponseString("w",strResponseStringMode);
			}
			// The cross-domain flag is true only when crossDomain is present and empty.
			sResultValue = this.getResultMessage(sReturnValue, (String)parameter.get("crossDomain") != null ? ((String)parameter.get("crossDomain")).equals("") : false);
			ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "INFO", "(CMD-ZipStatus)Zip Status OK", this.event);
		}  else {
			ConsoleWriteEx(this.bIsDebugMode, this.strLogType, this.strLogLevel, "ERROR", "(CMD-ZipStatus)Invalid parameter --- Zip File Unique Name : null", this.event);
			// The message text after "error|009|" is included only when bServerErrorMessageFlag is
			// set.
			sResultValue = "[FAIL]" + Base.getResponseString("error|009|" + (this.bServerErrorMessageFlag ? "Invalid parameter" : ""),strResponseStringMode);
		}
		return sResultValue;
	}
	/**
	 * 파일 putLock 여부 판단
	 * @param filePath
	 * @param secondsToWait -1 : 대기하지 않음. 0 : timeout 없음. n : n 초 waiting
	 * @return True : locked,  False : unlocked
	 */
	private boolean IsFileLocked(String filePath, int secondsToWait){
		// Starts as locked, so a failed check or an SMB exception is reported as locked.
		boolean isLocked = true;
		int i=0;
		if (this.bNtlmUse){
			try{
				SmbFile _tFile = new SmbFile(filePath,this.ntlmAuth);
				// With secondsToWait 1, the loop makes one attempt. On failure, i becomes 1, it
				// sleeps one second and then exits. With 0, it retries without sleeping until the
				// file succeeds.
				while (isLocked && (i<secondsToWait || secondsToWait==0)){
					if(_tFile.canWrite()){
						isLocked = false;
						break;
					} else{
						++i;
						if(secondsToWait!=0) sleep(1000);
					}
				}
			}catch (MalformedURLException e) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType,this.strLogLevel,"ERROR","(IsFileLocked)Error - NAS Connection Fail - FilePath : " + filePath,this.event);
			} catch (SmbException e) {
				ConsoleWriteEx(this.bIsDebugMode, this.strLogType,this.strLogLevel,"ERROR","(IsFileLocked)Error - File Check Fail - FilePath : " + filePath,this.event);
			}
		}
		else
		{
			File _tFile = new File(filePath);
			while(isLocked && (i<secondsToWait || secondsToWait==0))
			{
				try
				{
					// touch updates the file's modification time. It succeeding is taken to mean
					// no other process holds the file.
					FileUtils.touch(_tFile);
					isLocked = false;
					break;
				}
				catch (Exception e)
				{
					++i;
					if(secondsToWait!=0) sleep(1000);
				}
			}
		}
		return isLocked;
	}
	private boolean isPlainFileName(String name){
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}
	/**
	 * Interruption is swallowed, so the wait simply ends early.
	 */
	public void sleep(int time){
		try{
			Thread.sleep(time);
		}catch(InterruptedException ex){}
	}
}

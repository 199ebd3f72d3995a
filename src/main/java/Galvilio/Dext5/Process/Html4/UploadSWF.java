/*
 * Handles one HTML4/SWF-mode upload request and returns an encoded pipe-delimited result string.
 * Run checks the caller, asks Base for a target location and response name, then lets event hooks
 * rewrite them. It then checks the path, extension, file name and allowed directory, and writes
 * the uploaded bytes to local disk or an SMB share. Location, response name, share value and any
 * custom error carry through each hook stage in that order. A custom error set by a hook replaces
 * the result at the end and suppresses the completion hooks.
 */
package Galvilio.Dext5.Process.Html4;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import com.oreilly.servlet.multipart.FilePart;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * Builds on Base, which supplies request, response, the parameter map, event, logging settings,
 * NTLM auth, sPathChar, iBufferSize and response encoding. The raw HashMap lookups are cast
 * without checks, which this annotation silences.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UploadSWF extends Base{

	// Comma-free list strings are handed unchanged to CheckFileExtensionEx together with the
	// extension character pattern built in Run.
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	// Each word is matched by CheckBlackWord against only the last name segment of the target
	// location, not the directory part.
	private String[] sFileBlackWordList = null;
	
	// Handed to GetFileLocationInfo. After the write, a non-empty physical path takes precedence
	// over the virtual path when the response server path is built.
	private String sPhysicalPath = "";
	private String sVirtualPath = "";
	private String sContextPath = "";
	
	private boolean bStartPhysicalPathSlashAllowed = false;
	// Comma-separated symbols, each inserted verbatim into the regex character class of allowed
	// extension characters.
	private String sAllowExtensionSpecialSymbol = "";
	// When non-null, allowDirectoryPathCheck must accept the final location before any directory
	// is created.
	private String[] arrAllowUploadDirectoryPath = null;
	// When set, each write branch's finally block stamps the current time on the stored file if it
	// exists, even after a failed write.
	private boolean bChangeModifiedDataOfUploadFile= false;
	
	// Only matters when sPathChar is a backslash; it converts the location with
	// getBackslashReplace before the response path and completion hooks use it.
	private boolean bUseUploadOsPath= false;
	
	
	// Only stores configuration, with no validation; the third Base argument is passed as null.
	public UploadSWF(HttpServletRequest request,HttpServletResponse response, HashMap parameter,
			UploadCompleteEventClass event, String tempPath,
			boolean debug, String logtype, String loglevel, 
			String fileWhiteList, String fileBlackList, String[] fileBlackWordList, 
			String physicalPath, String virtualPath, String contextPath,			
			boolean ntlmUse, String ntlmDomain, String ntlmUsername, String ntlmPassword,
			boolean startPhysicalPathSlashAllowed,
			String sAllowExtensionSpecialSymbol,
			String pResponseStringMode,
			boolean bServerErrorMessageFlag,
			String[] arrAllowUploadDirectoryPath,	
			boolean bChangeModifiedDataOfUploadFile,
			boolean bUseUploadOsPath){
		
		super(request, response, null, parameter, event, tempPath, debug, logtype, loglevel, ntlmUse, ntlmDomain, ntlmUsername, ntlmPassword,
				pResponseStringMode,
				bServerErrorMessageFlag);
		
		sFileWhiteList = fileWhiteList;
		sFileBlackList = fileBlackList;
		sFileBlackWordList = fileBlackWordList;
		
		sPhysicalPath = physicalPath;
		sVirtualPath = virtualPath;
		sContextPath = contextPath;
		
		bStartPhysicalPathSlashAllowed = startPhysicalPathSlashAllowed;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		
		this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
		this.bChangeModifiedDataOfUploadFile = bChangeModifiedDataOfUploadFile;
		
		this.bUseUploadOsPath = bUseUploadOsPath;
	}

	// Returns the output of getResponseString. Errors take the form error|code|message, with the
	// message left empty unless bServerErrorMessageFlag is set. Early returns skip the
	// custom-error override and the completion hooks at the end.
	public String Run() throws Exception{
	
	String sResultValue = "";
	
	String sLocationInfo = "";
	String sNewfilelocation = "";
	String sResponsefilename = "";
	String sResponseFileServerPath = "";
	
	String sShareValue = "";
	
	Dext5CustomError objCustomError = null;
	
	// CheckCaller is evaluated a second time inside the log message, so it runs twice on a
	// rejected request.
	if(CheckCaller("html4SWF", event) == false){
		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
				"ERROR", 
				"(CMD-uploadHtml4SWFRequest)Bad Request Type - CheckCaller(\"html4SWF\") : " + CheckCaller("html4SWF", event), 
				event);
		sLocationInfo = "error" + "|" + "013" + "|" + (bServerErrorMessageFlag ? "Bad Request Type" : "");
		sResultValue = getResponseString(sLocationInfo, this.strResponseStringMode);		
	}else{	
		// The result is empty, a string starting with "error", or "location|responseName". The
		// empty case is handled by the outer else as error 006.
		sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false,
				bStartPhysicalPathSlashAllowed, true);
		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
				"INFO",
				"(CMD-uploadHtml4SWFRequest)locationInfo : " + sLocationInfo,
				event);
		
		if(!(sLocationInfo == null || sLocationInfo.equals(""))){			
			if(sLocationInfo.indexOf("error") == 0){
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
						"ERROR",
						"(CMD-uploadHtml4SWFRequest)Error : " + sLocationInfo,
						event);
				sResultValue = getResponseString(sLocationInfo, this.strResponseStringMode);
			}else{
				// Assumes at least two pipe-separated parts. Anything after the second part is
				// ignored.
				String[] aryLocationInfo = sLocationInfo.split("\\|");
				sNewfilelocation = aryLocationInfo[0];
				sResponsefilename = aryLocationInfo[1];				
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-uploadHtml4SWFRequest)newfilelocation : " + sNewfilelocation,
						event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-uploadHtml4SWFRequest)responsefilename : " + sResponsefilename,
						event);
				
			
				// Without an event, the location from GetFileLocationInfo goes straight to the
				// checks.
				if(!(event == null)) {
					// Kept so a hook-made change can be detected after both initialize hooks.
					String sBeforeNewfilelocation = sNewfilelocation;
					
					// Separators are normalised to the server's path character so hooks receive a
					// consistent form.
					if(sPathChar.equals("/")){
						sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
					}else if(sPathChar.equals("\\")){
						sNewfilelocation = getBackslashReplace(sNewfilelocation);
					}
					
					// First initialize hook. Its custom error is taken as is, even when null. Any
					// exception aborts with error 100 before anything is written.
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
					}catch(Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
								"ERROR", 
								"(CMD-uploadHtml4SWFRequest)UploadBeforeInitializeEvent Exception : " + ex.toString(),
								event);
						
						return getResponseString("error"+"|"+"100"+"|"+(bServerErrorMessageFlag ? 
								"UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
					}
					
					// Second initialize hook. It sees the first hook's output plus the share
					// value. Its custom error only replaces the earlier one when non-null, so an
					// error from the first hook survives.
					try {
						UploadEventEntity parameterEntity = new UploadEventEntity();
						parameterEntity.setRequest(request);
						parameterEntity.setResponse(response);
						
						parameterEntity.setNewFileLocation(sNewfilelocation);
						parameterEntity.setResponseFileName(sResponsefilename);
						
						parameterEntity.setShareValue(sShareValue);
						event.UploadBeforeInitializeEventExExec(parameterEntity);
						
						sNewfilelocation = parameterEntity.getNewFileLocation();
						sResponsefilename = parameterEntity.getResponseFileName();
						objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
						
						sShareValue = parameterEntity.getShareValue();
					}catch(Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
								"ERROR", 
								"(CMD-uploadHtml4SWFRequest)UploadBeforeInitializeEventEx Exception : " + ex.toString(),
								event);
						
						return getResponseString("error"+"|"+"100"+"|"+(bServerErrorMessageFlag ? 
								"UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
					}
					
					if(sNewfilelocation.indexOf("\\\\") != 0){
						sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
					}
					
					// When the location differs from the value before the hooks,
					// InitializeEventFileExec re-derives both location and response name from it
					// in the same "location|name" form.
					if(!sBeforeNewfilelocation.equals(sNewfilelocation)) {
						String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation,
								true).split("\\|");
						sNewfilelocation = arrReturnValue[0];
						sResponsefilename = arrReturnValue[1];
					}
				}
				
				// All checks and the write run only without a custom error. With one, control
				// falls through to the override near the end.
				if(objCustomError == null) {
			
					// Rejects locations containing the literal sequences %00 or %zz, as judged by
					// checkFilePath, with error 031.
					Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
					if(this.checkFilePath(checkFilePathPattern, sNewfilelocation)){
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
								"ERROR",
								"(CMD-uploadHtml4SWFRequest)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation,
								event);
						return getResponseString("error|031|"+
								(bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), this.strResponseStringMode);
					}
					
					// Builds a negated character class for CheckFileExtensionEx. With symbols
					// "_,-" it becomes [^0-9a-zA-Z_-]. A regex-special symbol keeps its regex
					// meaning inside the class.
					String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
					if(!this.sAllowExtensionSpecialSymbol.equals("")) {
						String[] spAllowExtensionSpecialSymbol = this.sAllowExtensionSpecialSymbol.split(",");
						for(String addSymbol : spAllowExtensionSpecialSymbol) {
							strCheckFileExtensionPattern += addSymbol;
						}
					}
					strCheckFileExtensionPattern += "]";
					
					Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
					if(!this.CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation
							, checkFileExtensionPattern)){
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
								"ERROR",
								"(CMD-uploadHtml4SWFRequest)Not allowed file extension - Newfilelocation : " + sNewfilelocation,
								event);
						return getResponseString("error|012|"+
								(bServerErrorMessageFlag ? "Not allowed file extension" : ""), this.strResponseStringMode);
					}
					
					// The name comes from the SMB or local file object so that directory names
					// never reach the black-word check.
					String strFileName  = "";
					if(this.bNtlmUse){
						strFileName = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
					}else{
						strFileName = (new File(sNewfilelocation)).getName();
					}
					
					if(this.CheckBlackWord(sFileBlackWordList, strFileName)) {  
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
								"ERROR",
								"(CMD-uploadHtml4SWFRequest)There does not allow the string included in the file name - FileName : " + strFileName,
								event);
						return getResponseString("error|018|"+
								(bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode);
					}
					
					// allowDirectoryPathCheck returns an empty string when the path is allowed.
					// Otherwise its string is already a full response and is returned unchanged.
					if(arrAllowUploadDirectoryPath != null) {
						String strResult = this.allowDirectoryPathCheck(this.arrAllowUploadDirectoryPath, sNewfilelocation, false, 
								this.bServerErrorMessageFlag, "U", false, this.strResponseStringMode);
						if(!strResult.equals("")) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
							"ERROR",
							"(CMD-uploadHtml4SWFRequest)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation,
							event);
							return strResult;
						}					
					}
					
			
					// The folder is everything before the last separator: a slash normally, a
					// backslash for UNC paths. C:/up/docs/a.txt gives C:/up/docs. The location is
					// assumed to contain that separator.
					String sNewfolderlocation = "";
					if(!(sNewfilelocation.indexOf("\\\\") == 0)){
						sNewfolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
					}else{
						sNewfolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
					}
					// mkdirs results are not inspected. The existence check that follows decides
					// whether to fail with error 006.
					if(this.bNtlmUse){
						SmbFile fRealFilePath = new SmbFile(sNewfolderlocation, ntlmAuth);				
						if(!fRealFilePath.exists()){
							fRealFilePath.mkdirs();
						}
					}else{
						File fRealFilePath = new File(sNewfolderlocation);
							if(!fRealFilePath.exists()){
							fRealFilePath.mkdirs();
						}
					}
					
					if(this.bNtlmUse){
						if(!(new SmbFile(sNewfolderlocation, ntlmAuth)).exists()){
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"ERROR",
									"(CMD-uploadHtml4SWFRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewfolderlocation,
									event);
							return getResponseString("error|006|" + 
									(bServerErrorMessageFlag ? "Not found directory on server" : ""), this.strResponseStringMode);
						}
					}else{
						if(!(new File(sNewfolderlocation).exists())){
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"ERROR",
									"(CMD-uploadHtml4SWFRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewfolderlocation,
									event);
							return getResponseString("error|006|" + 
									(bServerErrorMessageFlag ? "Not found directory on server" : ""), this.strResponseStringMode);
						}
					}
					
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
							"INFO",
							"(CMD-uploadHtml4SWFRequest)File Upload Start.",
							event);
					// The parameter bMultipartDirectUpload picks the source. "0" copies from the
					// FileItem stored under fiInputStream, and "1" writes the FilePart stored
					// under filePart. Null or any other value writes nothing here, leaving the
					// later existence check to report 030 unless a file is already there.
					long lMultipartReadLength = 0;
					String bMultipartDirectUpload = (String)parameter.get("bMultipartDirectUpload");
					if(bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0")) {
						if(this.bNtlmUse){
							SmbFileOutputStream sfos = null;
							BufferedInputStream bin = null;
							BufferedOutputStream bout = null;
							// Copies in iBufferSize chunks and totals the byte count for the log.
							// Every IOException in this block is reported with code 025 and the
							// disk-space message, whatever its cause.
							try {
								sfos= new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
								
								bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
								
								bout = new BufferedOutputStream(sfos);
								
								int i=0;
								byte[] buffer=new byte[iBufferSize];
								
								while ((i=bin.read(buffer,0,buffer.length)) != -1) {
									lMultipartReadLength += i;
									bout.write(buffer, 0, i);
								}
								
							}catch(IOException ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR", 
										"(CMD-uploadHtml4SWFRequest)Error : The space of the disk where the file is stored is insufficient", 
										event);
								return getResponseString("error|025|"+
										(bServerErrorMessageFlag ? "The space of the disk where the file is stored is insufficient" : ""), this.strResponseStringMode); 
							} catch (Exception ex) {	    			
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR", 
										"(CMD-uploadHtml4SWFRequest)Error : " + ex.toString(), 
										event);
								
								return getResponseString("error|500|" +
										(bServerErrorMessageFlag ? ex.toString() : ""), this.strResponseStringMode);
							} finally{	
								// The buffered stream is closed before the SMB stream so its
								// remaining bytes are flushed first. This finally block also runs
								// on the error returns, deleting the FileItem's temporary data and
								// applying the modified-time stamp.
								if(bout != null) bout.close();
								if(sfos != null) sfos.close();
								if(bin != null) bin.close();
								FileItem inputFileItem = (FileItem) parameter.get("fiInputStream");
								if(inputFileItem != null) inputFileItem.delete();
								
								if(this.bChangeModifiedDataOfUploadFile) {
									
									SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
									if (newFile.exists())
										newFile.setLastModified(System.currentTimeMillis());
								}
							}
						}else{
							// Same copy as the SMB branch, but into a local FileOutputStream,
							// which creates or overwrites the file at the location.
							FileOutputStream fos = null;
							BufferedInputStream bin = null;
							BufferedOutputStream bout = null;
							try {
								fos= new FileOutputStream(sNewfilelocation);
								
								bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
								
								bout = new BufferedOutputStream(fos);
								
								int i=0;
								byte[] buffer=new byte[iBufferSize];
								
								while ((i=bin.read(buffer,0,buffer.length)) != -1) {
									lMultipartReadLength += i;
									bout.write(buffer, 0, i);
								}
								
							}catch(IOException ex) {
								
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR", 
										"(CMD-uploadHtml4SWFRequest)Error : The space of the disk where the file is stored is insufficient", 
										event);
								return getResponseString("error|025|"+
										(bServerErrorMessageFlag ? "The space of the disk where the file is stored is insufficient" : ""), this.strResponseStringMode);
							} catch (Exception ex) {	    			
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(CMD-uploadHtml4SWFRequest)Error : " + ex.toString(),
										event);
								
								return getResponseString("error|500|" +
										(bServerErrorMessageFlag ? ex.toString() : ""), this.strResponseStringMode);
							} finally{	
								// Closing order matters here too: closing bout flushes into fos
								// before fos is closed. The temporary FileItem is deleted whether
								// or not the copy succeeded.
								if(bout != null) bout.close();
								if(fos != null) fos.close();
								if(bin != null) bin.close();
								
								FileItem inputFileItem = (FileItem) parameter.get("fiInputStream");
								if(inputFileItem != null) inputFileItem.delete();
									
								if(this.bChangeModifiedDataOfUploadFile) {
									
									File newFile = new File(sNewfilelocation);
									if (newFile.exists())
										newFile.setLastModified(System.currentTimeMillis());
								}
							}
						}
							
						// The read length is logged only for the FileItem path. The FilePart path
						// does not count bytes.
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
								"INFO",
								"(CMD-uploadHtml4SWFRequest)Multipart Read Length : " + lMultipartReadLength,
								event);
					}else if(bMultipartDirectUpload != null && bMultipartDirectUpload.equals("1")) {
						// FilePart comes from the com.oreilly multipart parser. A null file name
						// means the part carried no file, so nothing is written and no error is
						// raised here.
						FilePart filePart = (FilePart)parameter.get("filePart"); 
		 				if(this.bNtlmUse){
				    		try{	    		
					    		String fileName = null;
					    		fileName = filePart.getFileName();
					    		
					    		if(fileName != null){
					    			// Clearing the rename policy makes writeTo use the computed
					    			// location instead of a renamed one.
					    			filePart.setRenamePolicy(null);
					    			
					    			SmbFile dir = new SmbFile(sNewfilelocation, ntlmAuth);
					    			
					    			SmbFileOutputStream smbOut = new SmbFileOutputStream(dir);
					    			try {
					    				filePart.writeTo(smbOut);
					    			} finally {
					    				smbOut.close();
					    			}
					    		}
				    		}catch(IOException ex) {
							
			    			// An "unexpected end of part" message is treated as a cancelled
			    			// upload. The partial file is deleted and an empty string is returned,
			    			// which bypasses getResponseString, the custom-error override and the
			    			// completion hooks.
			    			if(ex.toString().indexOf("unexpected end of part") > -1){
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(CMD-uploadHtml4SWFRequest)Cancel : unexpected end of part", 
										event);
								
								SmbFile realFile = new SmbFile(sNewfilelocation, ntlmAuth);
								
								realFile.delete();
								
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(Html4-UploadSWF-IOException)Delete File - " + sNewfilelocation, 
										event);
								return "";
				    		}							
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"ERROR",
									"(CMD-uploadHtml4SWFRequest)Error : " + ex.toString(), 
									event);
							return getResponseString("error|500|" +
									(bServerErrorMessageFlag ? ex.toString() : ""), this.strResponseStringMode);
						} catch (Exception ex) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"ERROR",
									"(CMD-uploadHtml4SWFRequest)Error : " + ex.toString(), 
									event);
							return getResponseString("error|500|" +
									(bServerErrorMessageFlag ? ex.toString() : ""), this.strResponseStringMode);
						} finally {
							// Runs after both success and failure. The modified time is only set
							// if the file exists.
							if(this.bChangeModifiedDataOfUploadFile) {
								
								SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
								if (newFile.exists())
									newFile.setLastModified(System.currentTimeMillis());
							}
						}
			        }else{
			    		try{
				    		String fileName = "";
				    		fileName = filePart.getFileName();
				    			// Local counterpart of the SMB FilePart write. writeTo takes the
				    			// target File directly, with the rename policy cleared beforehand.
				    			if(fileName != null){
				    				filePart.setRenamePolicy(null);
					    			File dir = new File(sNewfilelocation);
					    			filePart.writeTo(dir);
					    		}
				    		}catch(IOException ex) {
			    				// Same cancel handling as the SMB branch: the partial local file
			    				// is deleted and an empty result is returned.
			    				if(ex.toString().indexOf("unexpected end of part") > -1){
			    					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
											"ERROR", 
											"(CMD-uploadHtml4SWFRequest)Cancel : unexpected end of part", 
											event);
			    					(new File(sNewfilelocation)).delete();
									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
											"ERROR",
											"(Html4-UploadSWF-IOException)Delete File - " + sNewfilelocation, 
											event);
									
									return "";
			    				}				    		
				    			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
								"ERROR",
								"(CMD-uploadHtml4SWFRequest)Error : " + ex.toString(), 
								event);
				    			return getResponseString("error|500|" +
										(bServerErrorMessageFlag ? ex.toString() : ""), this.strResponseStringMode);
				    		} catch (Exception ex) {	    			
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(CMD-uploadHtml4SWFRequest)Error : " + ex.toString(), 
										event);
								
								return getResponseString("error|500|" +
										(bServerErrorMessageFlag ? ex.toString() : ""), this.strResponseStringMode);
				    		} finally {
				    			if(this.bChangeModifiedDataOfUploadFile) {
									
									File newFile = new File(sNewfilelocation);
									if (newFile.exists())
										newFile.setLastModified(System.currentTimeMillis());
								}
							}
			    		}
					}
					
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
							"INFO",
							"(CMD-uploadHtml4SWFRequest)File Upload End.",
							event);
						
					
					// Only when the request parameter fileExtensionDetector is "1" and
					// CheckFileExtensionDetector returns 0 is the stored file deleted and error
					// 019 set. This path sets the result instead of returning, so the code after
					// the if/else still runs.
					String sfileExtensionDetector = (String)parameter.get("fileExtensionDetector");
					if(sfileExtensionDetector != null && sfileExtensionDetector.equals("1") &&
							CheckFileExtensionDetector(sNewfilelocation) == 0){					
						
						if(this.bNtlmUse){
							SmbFile realFile = new SmbFile(sNewfilelocation, ntlmAuth);						
							realFile.delete();
						}else{
							File realFile = new File(sNewfilelocation);
							realFile.delete();
						}						
						
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(Html4-UploadSWF-FileExtensionDetector)Delete File - " + sNewfilelocation, 
										event);
					
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,  
								"ERROR",
								"(CMD-uploadHtml4SWFRequest)This file is an extension of falsification has been detected. - Newfilelocation : " + sNewfilelocation,
							event);
						sResultValue = getResponseString("error|019|"+
								(bServerErrorMessageFlag ? "This file is an extension of falsification has been detected." : ""), this.strResponseStringMode);
					}else {
						
						// Confirms the write actually produced a file before building a success
						// response; otherwise error 030.
						if(this.bNtlmUse){
							if(!(new SmbFile(sNewfilelocation, ntlmAuth).exists())){
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(CMD-uploadHtml4SWFRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation,
										event);
								return getResponseString("error|030|" + 
										(bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode);
							}
						}else{
							if(!(new File(sNewfilelocation).exists())){
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(CMD-uploadHtml4SWFRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation,
										event);
								return getResponseString("error|030|" + (bServerErrorMessageFlag ? "Not found file on server" : ""), this.strResponseStringMode);
							}
						}
						
						if(this.bUseUploadOsPath && this.sPathChar.equals("\\")) {
							sNewfilelocation = getBackslashReplace(sNewfilelocation);
						}
						
						// In physical mode the response server path is simply the full server
						// location.
						if(!(this.sPhysicalPath == null || this.sPhysicalPath.equals(""))){
							
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"INFO",
									"(CMD-uploadHtml4SWFRequest)PhysicalPath Upload",
									event);
							
							sResponseFileServerPath = sNewfilelocation;
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"INFO",
									"(CMD-uploadHtml4SWFRequest)responseFileServerPath : " + sResponseFileServerPath,
									event);
							
						}else if(!(this.sVirtualPath == null || this.sVirtualPath.equals(""))){
							
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"INFO",
									"(CMD-uploadHtml4SWFRequest)VirtualPath Upload",
									event);
		
							if (this.sVirtualPath.endsWith("/")) {	    				
								this.sVirtualPath = this.sVirtualPath.substring(0, this.sVirtualPath.length()); 
			    			}
							
							// The virtual path is resolved to a real directory, and that prefix is
							// cut from the location. With virtual /upload, real C:/web/upload and
							// location C:/web/upload/a.txt, the result is /upload/a.txt.
							String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);
			    				
		    				sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
		    				
		    				sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
							
		    				sResponseFileServerPath = this.sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");
		    				
		    				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
									"INFO",
									"(CMD-uploadHtml4SWFRequest)responseFileServerPath : " + sResponseFileServerPath,
									event);
		    				
		    				// The context path is forced to start and end with a slash, then
		    				// replaces the first character of the response path. Context "app"
		    				// with /upload/a.txt gives /app/ plus upload/a.txt, so
		    				// /app/upload/a.txt.
		    				String make_contextpath = "";
							
							if (!sContextPath.equals("")){
								
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"INFO",
										"(CMD-uploadHtml4SWFRequest)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath,
										event);
								
								if(this.sContextPath.indexOf("/") == 0){
									make_contextpath = this.sContextPath;
								}else{
									make_contextpath = "/" + this.sContextPath;
								}
								
								if(this.sContextPath.lastIndexOf("/") != this.sContextPath.length() - 1){
									make_contextpath = make_contextpath + "/";
								}
								
								sResponseFileServerPath = make_contextpath+sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"INFO",
										"(CMD-uploadHtml4SWFRequest)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath,
										event);
								
							}else{
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"INFO",
										"(CMD-uploadHtml4SWFRequest)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath,
										event);
		    				}
							
						}
						
						// Both stay empty when there is no event, so nothing extra is appended to
						// the response.
						String responseCustomValue = "";
						String responseGroupId = "";
						if(!(event == null)){
							
							// First completion-before hook. Group id and file index come from the
							// request parameters fileGroupID and fileIndex. The hook may replace
							// the location, server path, name, custom value, group id and custom
							// error. An exception returns error 100 while the file stays stored.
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
							}catch(Exception ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR", 
										"(CMD-uploadHtml4SWFRequest)UploadCompleteBeforeEvent Exception : " + ex.toString(),
										event);
								
								return getResponseString("error"+"|"+"100"+"|"+(bServerErrorMessageFlag ? 
										"UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
							}
							
							// Second completion-before hook, fed the first hook's output. Its
							// custom error only overrides when non-null.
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
								objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
								
								responseCustomValue = parameterEntity.getResponseCustomValue();
								
								responseGroupId = parameterEntity.getResponseGroupId(); 
							}catch(Exception ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
										"ERROR",
										"(CMD-uploadHtml4SWFRequest)UploadCompleteBeforeExEvent Exception : " + ex.toString(),
										event);
								
								return getResponseString("error"+"|"+"100"+"|"+(bServerErrorMessageFlag ? 
										"UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
							}									
							
						}
						
						// Values containing a separator character are not appended to the response
						String addResponseValue = "";
						if(!(responseCustomValue == null  || responseCustomValue.equals(""))
								&& (responseCustomValue.indexOf(":") == -1 && responseCustomValue.indexOf("::") == -1 && 
								responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf(8) == -1)) {
							// The custom value follows a pipe. The group id at the next check
							// follows the character with code 8, which is why both values are
							// rejected if they contain that character.
							addResponseValue += "|" + responseCustomValue;
						} 
						
						if(!(responseGroupId == null  || responseGroupId.equals(""))
								&& (responseGroupId.indexOf(":") == -1 && responseGroupId.indexOf("::") == -1 && 
								responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf(8) == -1)) {
							addResponseValue += (char)8 + responseGroupId;
						} 
						
						// The size is read from the location after the hooks. java.io.File.length
						// reports 0 for a path that does not exist.
						String fileSize = "";
						if(this.bNtlmUse){
							SmbFile file = new SmbFile(sNewfilelocation, ntlmAuth);
							fileSize = Long.toString(file.length());
						}else{
							File file = new File(sNewfilelocation);
							fileSize = Long.toString(file.length());
						}
						
						// The name in the response comes from the request parameter fileName, not
						// from the stored file's name.
						String fileName = (String)parameter.get("fileName");
						
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
								"INFO",
								"(CMD-uploadHtml4SWFRequest)File upload OK", 
								event);
						
						// Produces success|fileName::serverPath|responseName|size followed by the
						// optional extras. For example: success|a.txt::/upload/a.txt|a.txt|1024.
						sResultValue =  "success" +"|"+ fileName +"::"+ sResponseFileServerPath
								+"|"+ sResponsefilename + "|"+ fileSize + addResponseValue;
						sResultValue =  getResponseString(sResultValue, this.strResponseStringMode); 
					}
				}
			}
		}else{
			// Reached when GetFileLocationInfo returned null or an empty string.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
					"ERROR",
					"(CMD-uploadHtml4SWFRequest)Error : Not found directory on server - LocationInfo : " + sLocationInfo, 
					event);
			sResultValue = getResponseString("error|006|" +
					(bServerErrorMessageFlag ? "Not found directory on server" : ""), this.strResponseStringMode);
		}		
	}
	
	// A custom error from any hook replaces whatever result was built, including a success. The
	// code and message come from the hook, and a stored file is not removed here.
	if(objCustomError != null) {
		sResultValue = "error"+"|"+objCustomError.getErrorCode()+"|" +
				(bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
				"ERROR", 
				"(CMD-uploadHtml4SWFRequest)Custom Error : " + sResultValue, 
				event);
		sResultValue = getResponseString(sResultValue, this.strResponseStringMode);
	}
	
	String result = sResultValue;
		
	// Completion hooks are skipped for missing or error location info and for custom errors. The
	// empty branch exists only to express that.
	if(sLocationInfo == null || sLocationInfo.equals("") || sLocationInfo.indexOf("error") == 0 || objCustomError != null) {
		
	}else if(!(event == null) && objCustomError == null) {
		
		// The positional completion hook runs before the entity version. If either throws, an
		// error 100 response is returned even though the file is already stored.
		try {
			event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
		}catch(Exception ex) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
					"ERROR",
					"(CMD-uploadHtml4SWFRequest)UploadCompleteEvent Exception : " + ex.toString(),
					event);
			return getResponseString("error"+"|"+"100"+"|"+(bServerErrorMessageFlag ? 
					"UploadCompleteEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
		}
		
		try {				
			UploadEventEntity parameterEntity = new UploadEventEntity();
			parameterEntity.setRequest(request);
			parameterEntity.setResponse(response);
			
			parameterEntity.setNewFileLocation(sNewfilelocation);
			parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
			parameterEntity.setResponseFileName(sResponsefilename);
			
			parameterEntity.setShareValue(sShareValue);
			
			event.UploadCompleteEventExExec(parameterEntity);
		}catch(Exception ex) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, 
					"ERROR",
					"(CMD-uploadHtml4SWFRequest)UploadCompleteEventEx Exception : " + ex.toString(),
					event);
			return getResponseString("error"+"|"+"100"+"|"+(bServerErrorMessageFlag ? 
					"UploadCompleteEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
		}			
	}
	
	// result was captured before the completion hooks, so those hooks cannot change the returned
	// string except by throwing.
	return result;
	}
}

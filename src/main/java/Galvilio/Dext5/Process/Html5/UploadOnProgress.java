/*
 * Processes one HTML5 upload request end to end: it resolves where the file goes, lets the
 * registered event object rewrite that location, validates the path and name, writes the uploaded
 * bytes to the local disk or to an SMB share, and returns a pipe-delimited response string.
 * Control runs in a fixed order: caller check, location lookup, before-initialize hooks,
 * validation, folder creation, byte copy, existence check, response path building, complete-before
 * hooks, result assembly, and completion hooks. The configuration is stored in fields by the
 * constructor and read only by Run. Request, event, parameter map, NTLM credentials, separator and
 * buffer size come from Base.
 */
package Galvilio.Dext5.Process.Html5;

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
 * Holds the upload configuration given at construction; Run does all the work and reads these
 * fields together with the state kept in Base.
 */
public class UploadOnProgress extends Base
{
	/**
	 * Passed unchanged with the black list to CheckFileExtensionEx, which decides whether the
	 * extension of the final location is accepted.
	 */
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	/**
	 * Checked by CheckBlackWord against the bare file name only, so directory segments of the
	 * location are not tested.
	 */
	private String[] sFileBlackWordList = null;
	/**
	 * A non-empty physical path wins over the virtual path when the response server path is built.
	 */
	private String sPhysicalPath = "";
	private String sVirtualPath = "";
	/**
	 * Used only in the virtual-path branch, where it is put in front of the response server path.
	 */
	private String sContextPath = "";
	private boolean bStartPhysicalPathSlashAllowed = false;
	/**
	 * A comma-separated list of symbols, each added to the character class that
	 * CheckFileExtensionEx receives.
	 */
	private String sAllowExtensionSpecialSymbol = "";
	/**
	 * When null, any upload directory is accepted; otherwise allowDirectoryPathCheck limits the
	 * target folder.
	 */
	private String[] arrAllowUploadDirectoryPath = null;
	/**
	 * When true, the stored file's modified time is set to the current time in each write branch's
	 * finally block, so it also runs after a failed write if a file exists.
	 */
	private boolean bChangeModifiedDataOfUploadFile = false;
	/**
	 * Takes effect only when the platform separator is a backslash, turning the final location
	 * back to backslash form for the response.
	 */
	private boolean bUseUploadOsPath = false;
	
	/**
	 * Hands the shared request, logging, NTLM and response-format settings to Base and keeps the
	 * upload rules in this class's fields.
	 */
	public UploadOnProgress(
			HttpServletRequest request,
			HttpServletResponse response,
			HashMap parameter,
			UploadCompleteEventClass event,
			String sTempPath,
			boolean bIsDebugMode,
			String strLogType,
			String strLogLevel,
			String sFileWhiteList,
			String sFileBlackList,
			String[] sFileBlackWordList,
			String sPhysicalPath,
			String sVirtualPath,
			String sContextPath,
			boolean bNtlmUse,
			String sNtlmDomain,
			String sNtlmUsername,
			String sNtlmPassword,
			boolean bStartPhysicalPathSlashAllowed,
			String sAllowExtensionSpecialSymbol,
			String pResponseStringMode,
			boolean bServerErrorMessageFlag,
			String[] arrAllowUploadDirectoryPath,
			boolean bChangeModifiedDataOfUploadFile,
			boolean bUseUploadOsPath) 
	{
		// The third argument to Base is null for this handler; every other value is passed through
		// as received.
		super(
				request,
				response,
				null,
				parameter,
				event,
				sTempPath,
				bIsDebugMode,
				strLogType,
				strLogLevel,
				bNtlmUse,
				sNtlmDomain,
				sNtlmUsername,
				sNtlmPassword,
				pResponseStringMode,
				bServerErrorMessageFlag);
		
		this.sFileWhiteList = sFileWhiteList;
		this.sFileBlackList = sFileBlackList;
		this.sFileBlackWordList = sFileBlackWordList;
		this.sPhysicalPath = sPhysicalPath;
		this.sVirtualPath = sVirtualPath;
		this.sContextPath = sContextPath;
		this.bStartPhysicalPathSlashAllowed = bStartPhysicalPathSlashAllowed;
		this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
		this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
		this.bChangeModifiedDataOfUploadFile = bChangeModifiedDataOfUploadFile;
		this.bUseUploadOsPath = bUseUploadOsPath;
	}
	
	/**
	 * Returns a string already formatted by Base.getResponseString. On success the payload is
	 * "success|name::serverPath|responseName|size", plus optional custom and group parts. On
	 * failure it is "error|code|message", and the message text appears only when
	 * bServerErrorMessageFlag is set. Some failures return early, skipping the custom-error and
	 * completion-hook steps at the end.
	 */
	public String Run() throws Exception
	{	
		String sResultValue = "";
		String sLocationInfo = "";
		String sNewfilelocation = "";
		String sResponsefilename = "";
		String sResponseFileServerPath = "";
		String sShareValue = "";
		Dext5CustomError objCustomError = null;
		
		// CheckCaller is evaluated a second time inside the log message, so it must have no side
		// effects that matter.
		if (!CheckCaller("html5", event))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Bad Request Type - CheckCaller(\"html5\") : " + CheckCaller("html5", event), event);				
			// This value starts with "error", so the completion-hook block at the end is skipped
			// for a rejected caller.
			sLocationInfo = "error|013|" + (bServerErrorMessageFlag ? "Bad Request Type" : "");
			sResultValue = Base.getResponseString(sLocationInfo, strResponseStringMode);	
		}
		else
		{			
			// The result is either "location|responseName" or a string starting with "error". A
			// null or empty result falls to the final else branch and becomes error 006.
			sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false, bStartPhysicalPathSlashAllowed, true);
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)locationInfo : " + sLocationInfo, event);
			if (sLocationInfo != null && !sLocationInfo.equals(""))
			{
				if(sLocationInfo.indexOf("error") == 0)
				{
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + sLocationInfo, event);
					sResultValue = Base.getResponseString(sLocationInfo, strResponseStringMode);
				}
				else
				{


					// Split on a literal pipe; index 1 needs the location info to hold at least
					// two fields.
					String[] aryLocationInfo = sLocationInfo.split("\\|");

					sNewfilelocation = aryLocationInfo[0];
					sResponsefilename = aryLocationInfo[1];

					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)newfilelocation : " + sNewfilelocation, event);						
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)responsefilename : " + sResponsefilename, event);
					
					// Without an event object no hooks run, and the location from
					// GetFileLocationInfo is used as is.
					if(event != null) {
						// Snapshot taken before separator conversion, used below to detect whether
						// the hooks changed the location.
						String sBeforeNewfilelocation = sNewfilelocation;	
						// Converts to the platform separator so the hooks see a native-looking
						// path.
						if(sPathChar.equals("/")) {
							sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");						
						} else if(sPathChar.equals("\\")) {
							sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
						}
						
						try
						{
							// The first hook's custom error replaces objCustomError outright; its
							// share value is passed on to the second hook.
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
							
						} catch(Exception ex) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
							return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
						}
						
						// The extended hook starts from the values the first hook returned. It
						// replaces the custom error only when it sets one, so an error set by the
						// first hook survives a second hook that leaves it null.
						try
						{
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
						} catch(Exception ex) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
							return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
						}						
						
						if (!(sNewfilelocation.indexOf("\\\\") == 0)) {
							sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");								
						}
											
						// Compared against the value before any separator conversion, so a change
						// in separators alone also counts. A changed location is resolved again by
						// InitializeEventFileExec, which returns "location|responseName".
						if(!sBeforeNewfilelocation.equals(sNewfilelocation)) {
							String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
							sNewfilelocation = arrReturnValue[0];
							sResponsefilename = arrReturnValue[1];
						}
					}
					
					// Once a hook sets a custom error, validation, writing and response building
					// are all skipped, and the block after this branch turns the error into the
					// response.
					if(objCustomError == null) 
					{
						// Rejects a location containing any text matched by this pattern, which
						// the log describes as a null byte string, with error 031.
						Pattern checkFilePathPattern = Pattern.compile("%00|%zz"); 
						if (checkFilePath(checkFilePathPattern, sNewfilelocation)) 
						{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
							return Base.getResponseString("error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
						}

						// Builds a negated character class listing the accepted extension
						// characters. For example, with the symbols "_,-" it becomes
						// "[^0-9a-zA-Z_-]". The symbols are inserted as-is, so any regex meaning
						// they carry inside a class still applies.
						String strCheckFileExtensionPattern = "[^0-9a-zA-Z"; 
						
						if(sAllowExtensionSpecialSymbol.equals("")==false) 
						{
							String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
							int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
							for(int i=0; i<iAllowExtensionSpecialSymbolLength; i++) {
								strCheckFileExtensionPattern = strCheckFileExtensionPattern+spAllowExtensionSpecialSymbol[i];					
							}
						}
						
						strCheckFileExtensionPattern = strCheckFileExtensionPattern+"]"; 
						
						Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern); 
						// A false result from the extension check ends the request with error 012.
						if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern )) 
						{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
							return Base.getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
						}
						
						// The name is the last path segment of the final location, read through
						// SmbFile when NTLM is used and through File otherwise.
						String strFileName = "";
						if (bNtlmUse) { 
							strFileName = new SmbFile(sNewfilelocation, ntlmAuth).getName();
						} else {
							strFileName = new File(sNewfilelocation).getName();
						}
				    	if (CheckBlackWord(sFileBlackWordList, strFileName)) { 
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)There does not allow the string included in the file name - FileName : " + strFileName, event);
				    		return Base.getResponseString("error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
				    	}
						// A non-empty result from allowDirectoryPathCheck is already a formatted
						// error response and is returned unchanged.
						if (arrAllowUploadDirectoryPath != null) { 
							String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
				    		if (!strResult.equals("")) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
				    			return strResult;
				    		}
				    	}   					
						
						// The folder is everything before the last separator, for example
						// "C:/up/a.txt" gives "C:/up". UNC paths split on a backslash because they
						// kept their backslashes above.
						String sNewFolderlocation = "";
						
						if (!(sNewfilelocation.indexOf("\\\\") == 0)) {
							sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));							
						}
						else {
							sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
						}
									
						// The result of mkdirs is ignored; the existence check that follows
						// decides, and reports error 006 if the folder still does not exist.
						if (bNtlmUse) //Ntlm
						{
							SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);
							if (!fRealFilePath.exists())
							{
								fRealFilePath.mkdirs();
							}
						}
						else
						{
							File fRealFilePath = new File(sNewFolderlocation);
							if (!fRealFilePath.exists())
							{																
								fRealFilePath.mkdirs();
							}							
						}
										
						if (bNtlmUse) //Ntlm
						{
							if (!(new SmbFile(sNewFolderlocation, ntlmAuth)).exists())
							{
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
								return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
							}
						}
						else
						{
							if (!(new File(sNewFolderlocation)).exists())
							{
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
								return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
							}							
						}	
						
						// Picks the write mode. "0" copies from the FileItem stream, and "1"
						// streams a FilePart straight to the target. Null or any other value
						// writes nothing, and the existence check after the write then decides the
						// result.
						String bMultipartDirectUpload = (String)parameter.get("bMultipartDirectUpload");
						
						if(bMultipartDirectUpload!=null && bMultipartDirectUpload.equals("0"))
						{
				     		// Counts the copied bytes for the log line only; the size in the
				     		// response is read from the stored file.
				     		long lMultipartReadLength = 0;
				     		
				    		//Write the File
				     		if (bNtlmUse) //Ntlm
				     		{
	
				        		SmbFileOutputStream sfos = null;
				        		BufferedInputStream bin= null;
				        		BufferedOutputStream bout = null;
				        		try {
				        			sfos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
				        			bin = new BufferedInputStream((((FileItem)parameter.get("fiInputStream")).getInputStream()));
				        			bout = new BufferedOutputStream(sfos);
				        			int bytesRead = 0;
				        			// The buffer size comes from Base; the loop below copies until
				        			// read returns -1.
				        			byte[] buffer = new byte[iBufferSize];
	
				                	while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)	                	        	                
				                	{
				                		lMultipartReadLength += bytesRead;
				                		bout.write(buffer, 0, bytesRead);
				                	}
				        		} catch (IOException ex) {
					        		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
				        			return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
				        		} catch (Exception ex) {
					        		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
				        			return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
				        		} finally {      	
				        			// The finally block runs even after the catch blocks return.
				        			// It closes the buffered stream first so its buffer is
				        			// flushed, then deletes the FileItem's stored upload data,
				        			// then updates the modified time if configured.
				        			if (bout != null) bout.close();
				        			if (sfos != null) sfos.close();
				        			if (bin != null) bin.close();     
				        			if( ( (FileItem) parameter.get("fiInputStream") ) != null) ((FileItem) parameter.get("fiInputStream")).delete();	
									if(bChangeModifiedDataOfUploadFile) {
										SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
										if(newFile.exists()) {
											newFile.setLastModified(System.currentTimeMillis());
										}
									}
				        		}
				     		}
				     		else
				     		{
				     			
				        		// Same copy sequence as the SMB branch, writing through a local
				        		// FileOutputStream.
				        		FileOutputStream fos = null;
				        		BufferedInputStream bin= null;
				        		BufferedOutputStream bout = null;
				        		try {
				        			fos = new FileOutputStream(sNewfilelocation);
				        			bin = new BufferedInputStream((((FileItem)parameter.get("fiInputStream")).getInputStream()));
				        			bout = new BufferedOutputStream(fos);
				        			int bytesRead = 0;
				        			byte[] buffer = new byte[iBufferSize];
	
				                	while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)	                	        	                
				                	{
				                		lMultipartReadLength += bytesRead;
				                		bout.write(buffer, 0, bytesRead);
				                	}
				        		} catch (IOException ex) {
					        		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
				        			return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
				        		} catch (Exception ex) {
					        		ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
				        			return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
				        		} finally {      	
				        			// Same cleanup order as the SMB branch: flush and close,
				        			// close, delete the FileItem data, then touch the modified
				        			// time.
				        			if (bout != null) bout.close();
				        			if (fos != null) fos.close();
				        			if (bin != null) bin.close();
				        			if( ( (FileItem) parameter.get("fiInputStream") ) != null) ((FileItem) parameter.get("fiInputStream")).delete();	
									if(bChangeModifiedDataOfUploadFile) {
										File newFile = new File(sNewfilelocation);
										if(newFile.exists()) {
											newFile.setLastModified(System.currentTimeMillis());
										}
									}
				        		}
				     		}
							
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)Multipart Read Length : " + lMultipartReadLength, event);			
						}
						else if(bMultipartDirectUpload!=null && bMultipartDirectUpload.equals("1"))
						{
							// Data is streamed from the multipart request by FilePart rather than
							// from a FileItem already held in the parameter map.
							FilePart filePart = (FilePart)parameter.get("filePart");
							
				     		if (bNtlmUse) //Ntlm
				     		{
				     			
								try {
									String fileName = filePart.getFileName();
									// A null file name skips the write, so the existence check
									// afterward reports error 030.
									if (fileName != null) {
										// Any rename policy is cleared before writing.
										filePart.setRenamePolicy(null); 
										SmbFile dir = new SmbFile(sNewfilelocation, ntlmAuth);
										
										SmbFileOutputStream smbOut = new SmbFileOutputStream(dir);
										try {
											filePart.writeTo(smbOut);
										} finally {
											smbOut.close();
										}
									}
								} catch (IOException ex) {
									// An IOException whose text contains "unexpected end of part"
									// is treated as a cancelled upload. The partial file is
									// deleted and an empty string is returned instead of an error
									// response.
									if(ex.toString().indexOf("unexpected end of part")>-1) {					
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Cancel : unexpected end of part", event);
										new SmbFile(sNewfilelocation, ntlmAuth).delete();
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-UploadOnProgress-IOException)Delete File - " + sNewfilelocation, event);
										return "";
									} else {
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
										return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
									}
								} catch (Exception ex) {
									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
									return Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
								} finally {
									// Runs after the cancel-path delete as well; the exists check
									// then keeps it from touching a removed file.
									if(bChangeModifiedDataOfUploadFile) {
										SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
										if(newFile.exists()) {
											newFile.setLastModified(System.currentTimeMillis());
										}
									}
								}
								
				     		}
				     		else
				     		{

				     			try {
									String fileName = filePart.getFileName();
									if (fileName != null) {
										
										filePart.setRenamePolicy(null); 
										File dir = new File(sNewfilelocation);
										
										filePart.writeTo(dir);
									}
								} catch (IOException ex) {
									// Same cancel handling as the SMB branch, deleting the partial
									// local file.
									if(ex.toString().indexOf("unexpected end of part")>-1) {
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Cancel : unexpected end of part", event);
										new File(sNewfilelocation).delete();
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Html5-UploadOnProgress-IOException)Delete File - " + sNewfilelocation, event);
										return "";
									} else {
										ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
										return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
									}
								} catch (Exception ex) {
									ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : " + ex.toString(), event);
									return Base.getResponseString("error|500|"+ (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
								} finally {
									if(bChangeModifiedDataOfUploadFile) {
										File newFile = new File(sNewfilelocation);
										if(newFile.exists()) {
											newFile.setLastModified(System.currentTimeMillis());
										}
									}
								}

				     		}
						}
						
						// Confirms the write produced a file at the final location; if not, error
						// 030 is returned.
						if (bNtlmUse) //Ntlm					
						{
							if (!((new SmbFile(sNewfilelocation, ntlmAuth)).exists()))
							{
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
								return Base.getResponseString("error|030|" + (bServerErrorMessageFlag ? "Not found file on server" : ""), strResponseStringMode);
							}
						}
						else
						{
							if (!((new File(sNewfilelocation)).exists()))
							{
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
								return Base.getResponseString("error|030|" + (bServerErrorMessageFlag ? "Not found file on server" : ""), strResponseStringMode);							
							}							
						}
						
						// Converts the location back to backslash form on a backslash platform, so
						// the response and later hooks see native separators.
						if(bUseUploadOsPath && sPathChar.equals("\\")) {
							sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
						}

						// With a physical path configured, the response server path is the full
						// storage location.
						if(sPhysicalPath != null && !sPhysicalPath.equals("")) 
						{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)PhysicalPath Upload" , event);
							sResponseFileServerPath = sNewfilelocation;						
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)responseFileServerPath : " + sResponseFileServerPath, event);
						} 
						else if(sVirtualPath != null && !sVirtualPath.equals(""))
						{
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)VirtualPath Upload" , event);
							if(sVirtualPath.endsWith("/")) {					
								sVirtualPath = sVirtualPath.substring(0, sVirtualPath.length());
							}							
							String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);
							sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/"); 
							sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
							sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");						
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)responseFileServerPath : " + sResponseFileServerPath, event);
							
							// Normalizes the context path to start and end with "/" and replaces
							// the server path's leading character with it. Example: "app" with
							// "/upload/a.txt" gives "/app/upload/a.txt".
							String make_contextpath = "";
							if(!sContextPath.equals("")) {						
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)responseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);
								if(sContextPath.indexOf("/")==0) {
									make_contextpath = sContextPath;
								} else {
									make_contextpath = "/"+sContextPath;
								}
								if(sContextPath.lastIndexOf("/")!=sContextPath.length()-1) {
									make_contextpath = make_contextpath+"/";
								}
								sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());						
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)responseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
							} else {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)responseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
							}
						}
						
						// The complete-before hooks may change the location, server path and
						// response name. They also supply the custom value and group id that are
						// appended to the response.
						String responseCustomValue = "";
						String responseGroupId = "";
						if(event != null) 
						{
							try
							{
								// The group id and file index come from the request parameter map,
								// not from earlier hooks.
								ReferenceValues refValues = new ReferenceValues();
								refValues.setRequest(request);
								refValues.setResponse(response);
								refValues.setNewFileLocation(sNewfilelocation);
								refValues.setResponseFileServerPath(sResponseFileServerPath);
								refValues.setResponseFileName(sResponsefilename);
								refValues.setResponseGroupId((String) parameter.get("fileGroupID"));
								refValues.setFileIndex((String) parameter.get("fileIndex"));
								refValues.setShareValue(sShareValue);								
								event.UploadCompleteBeforeEventExec(refValues);
								sNewfilelocation = refValues.getNewFileLocation();
								sResponseFileServerPath = refValues.getResponseFileServerPath();
								sResponsefilename = refValues.getResponseFileName();
								objCustomError = refValues.getCustomError();
								responseCustomValue = refValues.getResponseCustomValue();
								responseGroupId = refValues.getResponseGroupId();
											
							} catch(Exception ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)UploadCompleteBeforeEvent Exception : " + ex.toString(), event);
								return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
							}
							
							// The extended hook receives the first hook's custom value. Its
							// non-null custom error wins; a null one keeps the earlier error.
							try
							{
								UploadEventEntity parameterEntity = new UploadEventEntity();
								parameterEntity.setRequest(request);
								parameterEntity.setResponse(response);
								parameterEntity.setNewFileLocation(sNewfilelocation);
								parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
								parameterEntity.setResponseFileName(sResponsefilename);
								parameterEntity.setResponseCustomValue(responseCustomValue);
								parameterEntity.setResponseGroupId((String) parameter.get("fileGroupID"));
								parameterEntity.setFileIndex((String) parameter.get("fileIndex"));								
								parameterEntity.setShareValue(sShareValue);
								event.UploadCompleteBeforeEventExExec(parameterEntity);
								sNewfilelocation = parameterEntity.getNewFileLocation();
								sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
								sResponsefilename = parameterEntity.getResponseFileName();
								objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
								responseCustomValue = parameterEntity.getResponseCustomValue();
								responseGroupId = parameterEntity.getResponseGroupId();
								
							} catch(Exception ex) {
								ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)UploadCompleteBeforeExEvent Exception : " + ex.toString(), event);
								return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
							}
						}													
						
						// The custom value and group id are added only when non-empty and free of
						// ':', '|' and backspace, since these characters delimit the response.
						// Example: custom "abc" and group "g1" add "|abc\bg1".
						String addResponseValue = "";
						
						if(responseCustomValue!=null && !responseCustomValue.equals("") && responseCustomValue.indexOf(":")==-1 && responseCustomValue.indexOf("::")==-1 && responseCustomValue.indexOf("|")==-1 && responseCustomValue.indexOf("\b")==-1) {
							addResponseValue += "|" + responseCustomValue;
						}

						if(responseGroupId!=null && !responseGroupId.equals("") && responseGroupId.indexOf(":")==-1 && responseGroupId.indexOf("::")==-1 && responseGroupId.indexOf("|")==-1 && responseGroupId.indexOf("\b")==-1) {
							addResponseValue += "\b" + responseGroupId;
						}
						
						// The size is read from the file at the location as possibly changed by
						// the complete-before hooks.
						String fileSize = "";
						
						if (bNtlmUse) //Ntlm
				     	{
							fileSize = Long.toString(new SmbFile(sNewfilelocation, ntlmAuth).length());
				     	}
				     	else
				     	{
				     		fileSize = Long.toString(new File(sNewfilelocation).length());						
				     	}
						
						// The reported name is the one from the request parameters, placed before
						// the "::" separator.
						String fileName = (String)parameter.get("fileName");
						
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPRequest)File upload OK", event);
						
						// Example payload: "success|a.txt::/upload/a.txt|a.txt|1024", with any
						// custom suffix appended at the end.
						sResultValue = "success|" + fileName + "::" + sResponseFileServerPath + "|" + sResponsefilename + "|" + fileSize + addResponseValue;
						sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);	
					}
				}
			}
			else
			{
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
				sResultValue = "error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : "");
				sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);					
			}

		}

		// A custom error set by any hook replaces whatever result was built so far, including a
		// success string.
		if(objCustomError != null) {
			sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)Custom Error : " + sResultValue, event);
			sResultValue = Base.getResponseString(sResultValue, strResponseStringMode);
		}
		
		// The response is fixed here, so the completion hooks below cannot change a success
		// result, only replace it with an error.
		String result = sResultValue;
		
		// Completion hooks run only when the location lookup succeeded and no custom error is set.
		// If a hook throws, an error response is returned while the already stored file stays in
		// place.
		if(sLocationInfo != null && !sLocationInfo.equals("") && sLocationInfo.indexOf("error") != 0 && objCustomError == null)
		{
			if(event != null && objCustomError == null) 
			{

				try 
				{
					// The positional hook runs first, then the entity-based one. Values the
					// entity-based hook sets are not read back.
					event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
				} catch (Exception ex) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)UploadCompleteEvent Exception : " + ex.toString(), event);
					return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
				}
			
				try
				{
					UploadEventEntity parameterEntity = new UploadEventEntity();
					parameterEntity.setRequest(request);
					parameterEntity.setResponse(response);
					parameterEntity.setNewFileLocation(sNewfilelocation);
					parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
					parameterEntity.setResponseFileName(sResponsefilename);
					parameterEntity.setShareValue(sShareValue);									
					event.UploadCompleteEventExExec(parameterEntity);
					
				} catch(Exception ex) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPRequest)UploadCompleteEventEx Exception : " + ex.toString(), event);
					return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
				}
			}
		}
		
		// Returns the response fixed before the completion hooks ran.
		return result;
	}		
}

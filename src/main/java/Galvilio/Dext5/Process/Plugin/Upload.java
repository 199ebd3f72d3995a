package Galvilio.Dext5.Process.Plugin;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;
import java.util.HashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.PartInputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.codec.binary.Base64InputStream;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;
import java.io.FileInputStream;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbRandomAccessFile;
import java.io.RandomAccessFile;

/**
 * Per-request upload handler built on Base. Base supplies the request, response, parameter map,
 * event handler, logging settings, NTLM credentials (ntlmAuth) and path separator used throughout.
 * The fields below are configuration copied in by the constructor. PluginFileResumeSave overwrites
 * sPhysicalPath or sVirtualPath with their placeholder-expanded form, so an instance carries that
 * change into any later call.
 */
public class Upload extends Base {
	/**
	 * Allowed-extension list, handed unchanged together with sFileBlackList, the full target path
	 * and a character class to CheckFileExtensionEx; its format is whatever that inherited check
	 * expects.
	 */
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	/**
	 * Words that CheckBlackWord looks for in the bare file name only, never in the folder part of
	 * the target path.
	 */
	private String[] sFileBlackWordList  = null;
	/**
	 * When non-empty it wins over sVirtualPath, and the reply reports the target's OS path as the
	 * server path. PluginFileResumeSave also rewrites this field in place when it expands
	 * parameter placeholders.
	 */
	private String sPhysicalPath = "";
	/**
	 * Used only when sPhysicalPath is empty. It is mapped through the servlet context's
	 * getRealPath, so that the reply can report a path under this virtual prefix instead of the
	 * disk path.
	 */
	private String sVirtualPath = "";
	/**
	 * Optional web context prefix put in front of a virtual-path reply. A missing leading or
	 * trailing slash is added, so "app" and "/app/" give the same result.
	 */
	private String sContextPath = "";
	/**
	 * Passed through to GetFileLocationInfo, which decides how a leading slash in the physical
	 * path is treated.
	 */
	private boolean bStartPhysicalPathSlashAllowed = false;
	/**
	 * Comma-separated characters appended, unescaped, inside the "[^0-9a-zA-Z" class used for the
	 * extension check. For "_,." the class becomes "[^0-9a-zA-Z_.]", and an empty string leaves
	 * the class as letters and digits only.
	 */
	private String sAllowExtensionSpecialSymbol = "";
	/**
	 * Folders an upload may target, checked through allowDirectoryPathCheck; null turns that check
	 * off altogether.
	 */
	private String[] arrAllowUploadDirectoryPath = null;
	/**
	 * When set, the finished file's last-modified time is stamped with the current clock after
	 * writing.
	 */
	private boolean bChangeModifiedDataOfUploadFile = false;
	/**
	 * When set, a share value returned by the before-initialize handlers is persisted under the
	 * GUID on the first request (kc01 or the first resumable piece). HS_Fininshed reads it back
	 * and deletes it.
	 */
	private boolean bUseShareValue = false;
	/**
	 * When set on a host whose separator is a backslash, the target path is converted with
	 * getBackslashReplace before the reply path is built.
	 */
	private boolean bUseUploadOsPath = false;


	/**
	 * Copies every setting without validating it. A null sAllowExtensionSpecialSymbol or
	 * sContextPath therefore fails only later, when a method calls equals on it.
	 */
	public Upload(HttpServletRequest request,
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
			String	sNtlmDomain,
			String	sNtlmUsername,
			String	sNtlmPassword,
			boolean bStartPhysicalPathSlashAllowed,
			String  sAllowExtensionSpecialSymbol,
			String pResponseStringMode,
			boolean bServerErrorMessageFlag,
			String[] arrAllowUploadDirectoryPath,
			boolean bChangeModifiedDataOfUploadFile,
			boolean bUseShareValue,
			boolean bUseUploadOsPath) {
		// Base receives the shared request state and credentials; this class always passes null as
		// its third argument.
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);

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
		this.bUseShareValue = bUseShareValue;
		this.bUseUploadOsPath = bUseUploadOsPath;
	}

	/**
	 * Entry point that returns the reply text for one plugin request. A non-empty kcmd selects one
	 * chunked step. Otherwise a non-empty RESUMEUP selects the resumable path, and everything else
	 * falls to the single-request save.
	 */
	public String Run() throws Exception
	{
		// Plugin을 통한 호출인 경우에만 처리함.
		if(!CheckCaller("ieplugin", event))
		{
			// CheckCaller is evaluated a second time only to put its result in the log line. The
			// request is refused with error 013 before any parameter is read.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn)Bad Request Type - CheckCaller(\"ieplugin\") : " + CheckCaller("ieplugin", event), event);
			return "[FAIL]" + Base.getResponseString("error|013|" + (bServerErrorMessageFlag ? "Bad Request Type" : ""), strResponseStringMode);
		}

		// Stays empty, and is returned that way, when kcmd is non-empty but matches none of kc01,
		// kc02 or kc03.
		String sResultValue = "";

		// 1. kcmd가 존재할 때 kcmd 값에 따라서 업로드를 처리한다
		String kcmd = (String)parameter.get("kcmd");

		// A non-empty kcmd takes priority, and RESUMEUP is not looked at in that case.
		if(kcmd != null && !kcmd.equals("")) {
			if(kcmd.equals("kc01")) {
				// kc01 must come first for a GUID, because it creates the preallocated target and
				// stores the location record that kc02 and kc03 look up.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc01) : HS_CreateDummyFile Start" , event);
				// 빈 파일을 생성
				sResultValue = HS_CreateDummyFile();	
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc01) : HS_CreateDummyFile End" , event);

			} else if(kcmd.equals("kc02")) {
				// kc02 may be repeated once per chunk. Each call writes at its own kFileStartPos,
				// so chunks need not arrive in order.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc02) : HS_WriteChunkedFile Start" , event);
				// 빈 파일에 내용을 채움
				sResultValue = HS_WriteChunkedFile();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc02) : HS_WriteChunkedFile End" , event);

			} else if(kcmd.equals("kc03")) {
				// kc03 closes the flow. It needs the temp marker left by kc01 and removes it.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc03) : HS_Fininshed Start" , event);
				// 파일 업로드가 다 된 후 마무리
				sResultValue = HS_Fininshed();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-kc03) : HS_Fininshed End" , event);
			}
		} 
		// 2. kcmd가 존재하지 않을 때
		else {
			
			// 2-1 RESUMEUP 데이터가 있는지 판단
			if( (String)parameter.get("RESUMEUP") != null && !((String)parameter.get("RESUMEUP")).equals("") )
			{
				sResultValue = PluginFileResumeSave();	
			}
			// 2-2 RESUMEUP 데이터가 없다면 PluginFileSave로 업로드 한다
			else 
			{
				// Default path, where the whole file arrives in this one request.
				sResultValue = PluginFileSave();
			}
		}

		return sResultValue;
	}



    // PluginFileSave - Processing plugin multipart and direct upload
    private String PluginFileSave() throws Exception
    {
        // Single-request save. It works out the target location and lets event handlers change it.
        // It then validates the location and streams the request data to it, optionally decrypting
        // and hashing on the way. Finally it checks the hash, builds the reply and fires the
        // completion handlers. The four strings declared here carry state between those stages.
        String sResultValue = "";
        String sNewfilelocation = "";
        String sResponsefilename = "";
        String sShareValue = "";

        // sPhysicalPath --> the physical path, sVirtualPath --> the virtual path
        String sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, true, bStartPhysicalPathSlashAllowed, true);

        // GetFileLocationInfo's result is read in one of three forms here: empty, a pipe-separated
        // error text starting with "error", or "location|fileName".
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)locationInfo : " + sLocationInfo, event);

        // An empty or null location means no target folder could be resolved, and the request is
        // answered with error 006.
        if (sLocationInfo == null || sLocationInfo.equals("")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
            return "[FAIL]" + getResponseString("error|006|"+(bServerErrorMessageFlag?"Not found directory on server":""), strResponseStringMode);
        }
        // The error form must hold at least three pipe-separated fields, because the third one is
        // logged. The whole text goes back to the client unchanged apart from the [FAIL] prefix.
        if (sLocationInfo.indexOf("error") == 0) {
            // in case of failure
            String[] ErrorInfo = sLocationInfo.split("\\|");
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + ErrorInfo[2], event);
            return "[FAIL]" + getResponseString(sLocationInfo, strResponseStringMode);
        }
        else
        {
            // newfilelocation|filename
            String[] aryLocationInfo = sLocationInfo.split("\\|");
            // The first field is the full target file path; the second is the name reported back
            // to the client.
            sNewfilelocation = aryLocationInfo[0];     // target file path
            sResponsefilename = aryLocationInfo[1];    // file name
           
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)newfilelocation : " + sNewfilelocation, event);
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)responsefilename : " + sResponsefilename, event);
        }
        
        // Set only by event handlers. Once non-null, it skips validation and writing and turns the
        // reply into that custom error.
        Dext5CustomError objCustomError = null;

        // Without an event object, the computed location and name are used as they are.
        if(event != null)
        {
            /******************************************************* NEW EVENT START *************************************************************/
            // UploadBeforeInitializeEvent() event
            String sBeforeNewfilelocation = sNewfilelocation;
            // The handlers see the path with the host's own separator. Further down it is put back
            // into forward-slash form unless it is a UNC path.
            if (sPathChar.equals("/")) {
                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
            } else if (sPathChar.equals("\\")) {
                sNewfilelocation = getBackslashReplace(sNewfilelocation);
            }

            // The first handler gets the request, response, location and name in a ReferenceValues
            // holder. It can change the location or name, raise a custom error or supply a share
            // value, and all of these are read back afterwards.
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
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadBeforeInitializeEvent Exception : " + e.toString(), event);
                // A throwing handler ends the request with error 100. This reply carries no [FAIL]
                // prefix.
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadBeforeInitializeEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }

            // UploadBeforeInitializeEventEx() event
            try {
                // The extended handler starts from whatever the first handler left, including its
                // share value, so the two run as a chain.
                UploadEventEntity parameterEntity = new UploadEventEntity();
                parameterEntity.setRequest(request);
                parameterEntity.setResponse(response);
                parameterEntity.setNewFileLocation(sNewfilelocation);
                parameterEntity.setResponseFileName(sResponsefilename);
                parameterEntity.setShareValue(sShareValue);
                
                event.UploadBeforeInitializeEventExExec(parameterEntity);
                
                sNewfilelocation = parameterEntity.getNewFileLocation();
                sResponsefilename = parameterEntity.getResponseFileName();
                // A custom error from the extended handler overrides the first one, but a null
                // from it keeps the first handler's error.
                objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                sShareValue = parameterEntity.getShareValue();
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadBeforeInitializeEventEx Exception : " + e.toString(), event);
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadBeforeInitializeEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }

            // Paths starting with a double backslash, such as "\\server\share\a.txt", keep their
            // backslashes. Every other path is normalised to forward slashes so that the folder
            // split further down can look for "/".
            if(sNewfilelocation.indexOf("\\\\") != 0) {
                sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
            }

            // If sNewFilelocation is different before and after event, the InitializeEventFileExec is executed.
            if(!sBeforeNewfilelocation.equals(sNewfilelocation)) {
                // sBeforeNewfilelocation was captured before the separator normalisation. Besides
                // a handler's edit, a pure separator difference therefore also counts as a change.
                // InitializeEventFileExec then re-derives "location|name" for the new path, and
                // both values are taken from its result.
                String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");

                sNewfilelocation = arrReturnValue[0];
                sResponsefilename = arrReturnValue[1];
            }
            //******************************************************* NEW EVENT END **************************************************************/
        }

        // Path reported back to the client. It is filled from either the physical or the virtual
        // mapping after the write.
        String sResponseFileServerPath = "";
        // Stays empty when a custom error skips the work; the custom-error branch further down
        // then fills it.
        String sTempResponseText = "";

        // Check Custom error at the events
        if(objCustomError != null) {
            // Skip remaining process
        } else {
            // Reject paths containing a null byte attack string
            Pattern checkFilePathPattern = Pattern.compile("%00|%zz");

            // The pattern matches the literal text "%00" or "%zz" anywhere in the location. A
            // match stops the request with error 031 before any folder is created.
            if(checkFilePath(checkFilePathPattern, sNewfilelocation)) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
                return "[FAIL]" + getResponseString("error|031|"+(bServerErrorMessageFlag?"The file path contains a null byte attack string":""), strResponseStringMode);
            }

            // Check Allowed Extension Name
            String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
            String []spAllowExtensionSpecialSymbol = null;
            int iAllowExtensionSpecialSymbolLength = 0;
            // Builds the negated character class used by the extension check. With no allowed
            // symbols it is "[^0-9a-zA-Z]"; with "_" configured it becomes "[^0-9a-zA-Z_]".
            if(!sAllowExtensionSpecialSymbol.equals("")) {
                spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");

                iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;

                for(int i=0;i<iAllowExtensionSpecialSymbolLength;i++) {
                    strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                }
            }
            strCheckFileExtensionPattern += "]";
            Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);


            // CheckFileExtensionEx receives both lists, the full path and the compiled class. A
            // false result ends the request with error 012 before anything touches the disk.
            if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                return "[FAIL]" + getResponseString("error|012|"+(bServerErrorMessageFlag?"Not allowed file extension":""), strResponseStringMode);
            }

            // Check File Blackword
            String strFileName = "";

            // Only the last path segment is taken, through the SMB or java.io class that matches
            // where the file will be written.
            if(bNtlmUse) {
                strFileName = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
            } else {
                strFileName = (new File(sNewfilelocation)).getName();
            }

            // A true result means a forbidden word was found in the name, and the request fails
            // with error 018.
            if(CheckBlackWord(sFileBlackWordList, strFileName)) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)There does not allow the string included in the file name - FileName : " + strFileName, event);
                return "[FAIL]" + getResponseString("error|018|"+(bServerErrorMessageFlag?"There does not allow the string included in the file name":""), strResponseStringMode);
            }

            // Allow Upload Directory Path Check
            if(arrAllowUploadDirectoryPath != null) {
                String strResult = "";
                // An empty result means the path is allowed. Anything else is already a formatted
                // error text and is returned behind [FAIL].
                strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);                

                if(!strResult.equals("")) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + strResult;
                }
            }

            // Target folder of the new file
            String sNewFolderlocation = "";

            // The folder is the text before the last separator: a backslash for UNC paths, a
            // forward slash otherwise. The location must contain that separator, because
            // lastIndexOf would return -1 and substring would throw. For example, "/data/up/a.txt"
            // gives "/data/up".
            if(sNewfilelocation.indexOf("\\\\") != 0) {
                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
            } else {
                sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
            }

            // A missing folder, including its parents, is created before the file is opened.
            if(bNtlmUse) {
                SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);

                // If there is no directory, create it
                if(!fRealFilePath.exists()) {
                    fRealFilePath.mkdirs();
                }
            } else {
                File fRealFilePath = new File(sNewFolderlocation);

                // If there is no directory, create it
                if(!fRealFilePath.exists()) {
                    fRealFilePath.mkdirs();
                }
            }

            // The outcome of mkdirs is not checked above, so existence is tested again here. A
            // folder that still does not exist ends the request with error 006.
            if(bNtlmUse) {
                if(!(new SmbFile(sNewFolderlocation, ntlmAuth)).exists()) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                    return "[FAIL]" + getResponseString("error|006|"+(bServerErrorMessageFlag?"Not found directory on server":""), strResponseStringMode);
                }
            } else {
                if(!(new File(sNewFolderlocation).exists())) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                    return "[FAIL]" + getResponseString("error|006|"+(bServerErrorMessageFlag?"Not found directory on server":""), strResponseStringMode);
                }
            }

            // Copy the file

            String sFileDateEncrypt = (String)parameter.get("fileDataEncrypt");
            // Only the first character of fileDataEncrypt is kept. In this method exactly "1"
            // switches on decryption, so "10" counts as "1" while "2" does not.
            if(sFileDateEncrypt != null && sFileDateEncrypt.length() > 0) {
                sFileDateEncrypt = sFileDateEncrypt.substring(0, 1);
            }

            // fdi carries the expected HMAC as lower-case hex. When it is non-empty, every byte
            // written is fed to the HMAC and the digest is compared after the write.
            String sFormDataIntegrity = (String)parameter.get("fdi");
            String sHashMac = "";
            // Counts raw bytes read from the request, before any decryption, and is used only for
            // logging.
            long lMultipartReadLength = 0;

            // check direct method
            String bMultipartDirectUpload = (String)(parameter.get("bMultipartDirectUpload"));

            // "0" means the data was already parsed into a commons-fileupload FileItem under
            // fiInputStream. "1" means a FilePart still streaming from the request. With any other
            // value nothing is written, and the outcome rests on the existence check after the
            // copy.
            if(bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0")) {

                //copy the file to physical path
                if(bNtlmUse) {
                    SmbFileOutputStream fos = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    
                    try {
                        // The first eleven characters of the inherited sUploadServerVersion serve
                        // as the secret. A shorter string makes substring throw, which lands in
                        // the catch below as error 500.
                        String secret = sUploadServerVersion.substring(0,11);
                        // The cipher is set up in every case but used only when decryption is
                        // requested. The bytes returned by getKeyBytes serve as both the key and
                        // the IV.
                        Cipher cipher = Cipher.getInstance(cipherTransformation);           
                        byte[] keyBytes = getKeyBytes(secret);
                        
                        SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                        // DECRYPT_MODE: the client sends encrypted data, and the plain bytes are
                        // what reach the disk.
                        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);                      
                        
                        // The HMAC is keyed with the same secret's UTF-8 bytes and is fed only
                        // when fdi is non-empty.
                        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                        SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                        sha256_HMAC.init(secret_key);

                        // Opening an SmbFileOutputStream creates the file or replaces its
                        // contents; the single-request save never appends.
                        fos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
                        bin = new BufferedInputStream(((FileItem)(parameter.get("fiInputStream"))).getInputStream());
                        bout = new BufferedOutputStream(fos);
                        
                        if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            
                            // One output array, sized with getOutputSize for a full 32768-byte
                            // read, is reused for every update and for doFinal. Only the first
                            // cipherBytes bytes of it are valid each time.
                            byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                            int cipherBytes;
                            
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                
                                // update can return fewer bytes than it consumed, because the
                                // cipher holds back a partial block until more input or doFinal
                                // arrives.
                                cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                bout.write(cipherBlock, 0, cipherBytes);
                                
                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    // The HMAC covers the decrypted bytes actually written, so fdi
                                    // has to be computed over the plain file content.
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                }
                            }

                            // doFinal releases the held-back bytes and strips the padding. Bad
                            // padding or truncated ciphertext throws here and is reported as error
                            // 500.
                            cipherBytes = cipher.doFinal(cipherBlock, 0);
                            bout.write(cipherBlock, 0, cipherBytes);
                            bout.flush();
                            
                            if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                            }
                        } else {
                            // Plain copy, where the bytes go to disk exactly as read.
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                bout.write(buffer, 0, bytesRead);

                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(buffer, 0, bytesRead);
                                }
                            }
                        }

                        if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                            // Each byte becomes two hex digits: adding 0x100 gives a three-digit
                            // number whose leading "1" is then cut off. For example, 0x0A gives
                            // 266, "10a" and then "0a", while -1 gives 255+256=511, "1ff" and then
                            // "ff". A SHA-256 digest therefore yields 64 characters.
                            StringBuffer hashString = new StringBuffer();
                            byte[] hashByte = sha256_HMAC.doFinal();
                            for (byte Byte : hashByte) {
                                hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1));
                            }
                            sHashMac = hashString.toString();
                        }
                    } catch (IOException e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } catch (Exception e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } finally {
                        // The buffered stream is closed first so that its remaining bytes are
                        // flushed into the SMB stream before that stream is closed.
                        if(bout!= null)
                            bout.close();
                        if(bin != null)
                            bin.close();
                        if(fos != null)
                            fos.close();
                        // The FileItem's temporary storage is released whether the copy succeeded
                        // or not.
                        if(((FileItem)(parameter.get("fiInputStream"))) != null)
                            ((FileItem)(parameter.get("fiInputStream"))).delete();
                        
                        /** Edit last modified time of upload file */
                        if(bChangeModifiedDataOfUploadFile){
                            SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
                            if(newFile.exists()){
                                newFile.setLastModified(System.currentTimeMillis());
                            }
                        }
                    }
                } else {
                    // Same sequence as the SMB branch, using java.io classes. FileOutputStream
                    // likewise creates or truncates the target.
                    FileOutputStream fos = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bout = null;
                    
                    try {
                        String secret = sUploadServerVersion.substring(0,11);
                        Cipher cipher = Cipher.getInstance(cipherTransformation);           
                        byte[] keyBytes = getKeyBytes(secret);
                        
                        SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
                        
                        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                        SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                        sha256_HMAC.init(secret_key);
                        
                        fos = new FileOutputStream(sNewfilelocation);
                        bin = new BufferedInputStream(((FileItem)(parameter.get("fiInputStream"))).getInputStream());
                        bout = new BufferedOutputStream(fos);

                        // Same decrypt-while-writing loop as in the SMB branch, with the HMAC
                        // taken over the decrypted output.
                        if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            
                            byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                            int cipherBytes;
                            
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                
                                cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                bout.write(cipherBlock, 0, cipherBytes);
                                
                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                }
                            }

                            cipherBytes = cipher.doFinal(cipherBlock, 0);
                            bout.write(cipherBlock, 0, cipherBytes);
                            bout.flush();
                            
                            if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                            }
                        } else {
                            int bytesRead = 0;
                            byte[] buffer = new byte[32768];
                            while( (bytesRead = bin.read(buffer, 0, buffer.length)) != -1 ) {
                                lMultipartReadLength += bytesRead;
                                bout.write(buffer, 0, bytesRead);

                                if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                                    sha256_HMAC.update(buffer, 0, bytesRead);
                                }
                            }
                        }

                        // Hex digest built the same way as in the SMB branch.
                        if(sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
                            StringBuffer hashString = new StringBuffer();
                            byte[] hashByte = sha256_HMAC.doFinal();
                            for (byte Byte : hashByte) {
                                hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1));
                            }
                            sHashMac = hashString.toString();
                        }
                    } catch (IOException e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } catch (Exception e) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                        return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                    } finally {
                        // Same close order and FileItem cleanup as in the SMB branch.
                        if(bout!= null)
                            bout.close();
                        if(bin != null)
                            bin.close();
                        if(fos != null)
                            fos.close();
                        if(((FileItem)(parameter.get("fiInputStream"))) != null)
                            ((FileItem)(parameter.get("fiInputStream"))).delete();
                        
                        /** Edit last modified time of upload file */
                        if(bChangeModifiedDataOfUploadFile){
                            File newFile = new File(sNewfilelocation);
                            if(newFile.exists()){
                                newFile.setLastModified(System.currentTimeMillis());
                            }
                        }
                    }
                }    
            } else {
                // Direct multipart mode, where the file part is read straight from the request
                // stream. The request body must therefore still be positioned inside this part.
                if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("1")) {
                    FilePart filePart = (FilePart)(parameter.get("filePart"));
                    // fileDataEncrypt is read and trimmed again, which gives the same value as
                    // before.
                    sFileDateEncrypt = (String)parameter.get("fileDataEncrypt");
                    if(sFileDateEncrypt != null && sFileDateEncrypt.length() > 0) {
                        sFileDateEncrypt = sFileDateEncrypt.substring(0, 1);
                    }
                    // In this mode hashing is switched on by reqend being "1", not by fdi. The
                    // final comparison still runs when fdi is non-empty, against whatever sHashMac
                    // holds by then.
                    String sReqEnd = (String)parameter.get("reqend");

                    if(bNtlmUse) {
                        SmbFileOutputStream fos = null;
                        PartInputStream pin = null;
                        BufferedOutputStream bout = null;
                        // Set when the client aborted mid-part, so that finally does not close the
                        // streams again after the catch has closed them.
                        boolean bUnexpectedEnd = false;

                        try {
                            String secret = sUploadServerVersion.substring(0,11);
                            Cipher cipher = Cipher.getInstance(cipherTransformation);           
                            byte[] keyBytes = getKeyBytes(secret);
                            
                            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
                            
                            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                            sha256_HMAC.init(secret_key);

                            // As in the FileItem branch, opening the stream replaces any existing
                            // content at the target.
                            fos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
                            // The part's stream ends at the multipart boundary. A premature end
                            // surfaces as an IOException whose text contains "unexpected end of
                            // part".
                            pin = (PartInputStream)(filePart.getInputStream());
                            bout = new BufferedOutputStream(fos);

                            if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                                int bytesRead = 0;
                                // This branch sizes its buffer from the inherited iBufferSize,
                                // while the java.io direct branch uses 32768 bytes.
                                byte[] buffer = new byte[iBufferSize];
                                
                                byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                                int cipherBytes;
                                
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    
                                    cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                    bout.write(cipherBlock, 0, cipherBytes);
                                    
                                    if(sReqEnd != null && sReqEnd.equals("1")) {
                                        sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                    }
                                }

                                // Flushes the cipher's held-back block after the last read; an
                                // HMAC update follows only on the request marked by reqend.
                                cipherBytes = cipher.doFinal(cipherBlock, 0);
                                bout.write(cipherBlock, 0, cipherBytes);
                                bout.flush();
                                
                                if(sReqEnd != null && sReqEnd.equals("1")) {
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes); 
                                }
                            } else {
                                int bytesRead = 0;
                                byte[] buffer = new byte[iBufferSize];
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    bout.write(buffer, 0, bytesRead);

                                    if(sReqEnd != null && sReqEnd.equals("1")) {
                                        sha256_HMAC.update(buffer, 0, bytesRead); 
                                    }
                                }
                            }

                            // The digest exists only when reqend is "1"; otherwise sHashMac stays
                            // empty.
                            if(sReqEnd != null && sReqEnd.equals("1")) {
                                StringBuffer hashString = new StringBuffer(); 
                                byte[] hashByte = sha256_HMAC.doFinal();
                                for (byte Byte : hashByte) {
                                    hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1)); 
                                }
                                sHashMac = hashString.toString();
                            }
                        } catch (IOException e) {
                            // An aborted part is treated as a cancel: the partial file is closed
                            // and deleted, and an empty string is returned instead of an error.
                            if(e.toString().indexOf("unexpected end of part") > -1) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Cancel : unexpected end of part", event);
                                bUnexpectedEnd = true;
                                // Both streams are closed before the delete, because the file is
                                // still held open by them.
                                bout.close();
                                fos.close();

                                (new SmbFile(sNewfilelocation, ntlmAuth)).delete();
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileSave-IOException)Delete File - " + sNewfilelocation, event);

                                // Empty string with no [FAIL] prefix, so the client receives an
                                // empty reply.
                                return "";
                            } else {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                                return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                            }
                        } catch(Exception e) {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                            return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                        } finally {
                            // Skipped after a cancel, because the streams were already closed and
                            // the file deleted.
                            if(bUnexpectedEnd == false) {
                                if(bout!= null)
                                    bout.close();
                                if(pin != null)
                                    pin.close();
                                if(fos != null)
                                    fos.close();
                                
                                /** Edit last modified time of upload file */
                                if(bChangeModifiedDataOfUploadFile){
                                    SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
                                    if(newFile.exists()){
                                        newFile.setLastModified(System.currentTimeMillis());
                                    }
                                }
                            }
                        }
                    } else {
                        // java.io counterpart of the SMB direct branch, using a fixed 32768-byte
                        // buffer.
                        FileOutputStream fos = null;
                        PartInputStream pin = null;
                        BufferedOutputStream bout = null;
                        boolean bUnexpectedEnd = false;

                        try {
                            String secret = sUploadServerVersion.substring(0,11);
                            Cipher cipher = Cipher.getInstance(cipherTransformation);           
                            byte[] keyBytes = getKeyBytes(secret);
                            
                            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
                            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
                            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

                            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                            sha256_HMAC.init(secret_key);

                            fos = new FileOutputStream(sNewfilelocation);
                            pin = (PartInputStream)(filePart.getInputStream());
                            bout = new BufferedOutputStream(fos);

                            if(sFileDateEncrypt != null && sFileDateEncrypt.equals("1")) {
                                int bytesRead = 0;
                                byte[] buffer = new byte[32768];
                                
                                byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
                                int cipherBytes;
                                
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    
                                    cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
                                    bout.write(cipherBlock, 0, cipherBytes);
                                    
                                    if(sReqEnd != null && sReqEnd.equals("1")) { 
                                        sha256_HMAC.update(cipherBlock, 0, cipherBytes);
                                    }
                                }

                                cipherBytes = cipher.doFinal(cipherBlock, 0);
                                bout.write(cipherBlock, 0, cipherBytes);
                                bout.flush();

                                if(sReqEnd != null && sReqEnd.equals("1")) {  
                                    sha256_HMAC.update(cipherBlock, 0, cipherBytes); 
                                }
                            } else {
                                int bytesRead = 0;
                                byte[] buffer = new byte[32768];
                                while( (bytesRead = pin.read(buffer, 0, buffer.length)) != -1 ) {
                                    lMultipartReadLength += bytesRead;
                                    bout.write(buffer, 0, bytesRead);

                                    if(sReqEnd != null && sReqEnd.equals("1")) {
                                        sha256_HMAC.update(buffer, 0, bytesRead);
                                    }
                                }
                            }

                            if(sReqEnd != null && sReqEnd.equals("1")) {
                                StringBuffer hashString = new StringBuffer();
                                byte[] hashByte = sha256_HMAC.doFinal();
                                for (byte Byte : hashByte) {
                                    hashString.append(Integer.toString((Byte & 0xff) + 0x100, 16).substring(1));
                                }
                                sHashMac = hashString.toString();
                            }
                        } catch (IOException e) {
                            // Same cancel handling as in the SMB branch: close, delete the partial
                            // file, and return an empty string.
                            if(e.toString().indexOf("unexpected end of part") > -1) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Cancel : unexpected end of part", event);
                                bUnexpectedEnd = true;

                                bout.close();
                                fos.close();

                                (new File(sNewfilelocation)).delete();
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileSave-IOException)Delete File - " + sNewfilelocation, event);

                                return "";
                            } else {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                                return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                            }
                        }catch(Exception e) {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : " + e.toString(), event);
                            return "[FAIL]" + getResponseString("error|500|"+(bServerErrorMessageFlag?e.toString():""), strResponseStringMode);
                        } finally {
                            if(bUnexpectedEnd == false) {
                                if(bout!= null)
                                    bout.close();
                                if(pin != null)
                                    pin.close();
                                if(fos != null)
                                    fos.close();
                                
                                /** Edit last modified time of upload file */
                                if(bChangeModifiedDataOfUploadFile){
                                    File newFile = new File(sNewfilelocation);
                                    if(newFile.exists()){
                                        newFile.setLastModified(System.currentTimeMillis());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Logs raw bytes received. With decryption on, the stored size can differ from this
            // count.
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)Multipart Read Length : " + lMultipartReadLength, event);

            // The target must exist after the copy, otherwise the request fails with error 030.
            // This also decides the outcome when no copy ran because bMultipartDirectUpload held
            // another value.
            if(bNtlmUse) {
                if(!(new SmbFile(sNewfilelocation, ntlmAuth)).exists()) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + getResponseString("error|030|"+(bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);
                }
            } else {
                if(!(new File(sNewfilelocation).exists())) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + getResponseString("error|030|"+(bServerErrorMessageFlag?"Not found file on server":""), strResponseStringMode);
                }
            }

            // file upload complete, check the mac value
            if(sFormDataIntegrity!=null && !sFormDataIntegrity.equals("")) {
                // Both values are logged at ERROR level whatever the outcome.
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)sFormDataIntegrity : " + sFormDataIntegrity, event);
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)sHashMac : " + sHashMac, event);

                // A mismatch removes the written file and returns error 024. An empty sHashMac,
                // left when no hash was computed, never equals a non-empty fdi.
                if(!sHashMac.equals(sFormDataIntegrity)) {
                    // You should delete the file on the server and return an error.
                    if(bNtlmUse) {
                        (new SmbFile(sNewfilelocation, ntlmAuth)).delete();
                    } else {
                        (new File(sNewfilelocation)).delete();
                    }
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileSave-Integrity)Delete File - " + sNewfilelocation, event);

                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Error : After the completion of file data transfer and file data before transmitting do not match", event);
                    return "[FAIL]" + getResponseString("error|024|"+(bServerErrorMessageFlag?"After the completion of file data transfer and file data before transmitting do not match":""), strResponseStringMode);
                }
            }

            // With the option on, a host using backslashes reports "C:\data\a.txt" rather than
            // "C:/data/a.txt".
            if(bUseUploadOsPath==true && sPathChar.equals("\\") ){
                sNewfilelocation = getBackslashReplace(sNewfilelocation);
            }

		
            // With a physical path configured, the reply reports the file's OS path directly.
            if(sPhysicalPath != null && !sPhysicalPath.equals("")) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)PhysicalPath Upload", event);
                sResponseFileServerPath = sNewfilelocation;
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath : " + sResponseFileServerPath, event);
            } else {
                if(sVirtualPath != null && !sVirtualPath.equals("")) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)VirtualPath Upload", event);
                    if(sVirtualPath.endsWith("/")) {
                        sVirtualPath.substring(0, sVirtualPath.length());
                    }
                    // getRealPath maps the virtual folder to disk. After both sides are put in
                    // forward-slash form, the disk prefix is cut out of the location and the
                    // virtual prefix is put in front. For example, virtual "/upload", real
                    // "C:/web/upload" and location "C:/web/upload/docs/a.txt" give
                    // "/upload/docs/a.txt".
                    String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);
                    sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");
                    sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
                    // String.replace removes every occurrence of the real path in the location,
                    // not only a leading one.
                    sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath : " + sResponseFileServerPath, event);

                    String make_contextpath = "";

                    // The context path is normalised to start and end with "/" and then replaces
                    // the leading "/" of the reply path. For example, "app" gives "/app/", and
                    // "/upload/docs/a.txt" becomes "/app/upload/docs/a.txt".
                    if(!sContextPath.equals("")){
                        /** Add ContextPath */
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath, event);
                        if(sContextPath.indexOf("/") == 0){
                            make_contextpath=sContextPath;
                        }else{
                            make_contextpath="/"+sContextPath;
                        }

                        if(sContextPath.lastIndexOf("/")!=sContextPath.length()-1){
                            make_contextpath=make_contextpath+"/";
                        }

                        // substring(1) drops the reply path's own leading slash so the joined
                        // result has a single slash. An empty reply path would make this substring
                        // throw.
                        sResponseFileServerPath = make_contextpath + sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath, event);
                    } else {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)sResponseFileServerPath(Context Path-N) : " + sResponseFileServerPath, event);
                    }
                }
            }

            // Filled only by the before-complete handlers; each is appended to the reply when it
            // is set and acceptable.
            String responseCustomValue = "";
            String responseGroupId = "";

            // Second handler pair, which runs after the file is on disk. It can still change the
            // reported location, server path and name, set a custom error, or add a custom value
            // and group id to the reply.
            if(event != null)
            {
                /******************************************************* NEW EVENT START *************************************************************/
                // UploadCompleteBeforeEvent() event
                try {   
                    ReferenceValues refValues = new ReferenceValues();
                    refValues.setRequest(request);
                    refValues.setResponse(response);
                    refValues.setNewFileLocation(sNewfilelocation);
                    refValues.setResponseFileServerPath(sResponseFileServerPath);
                    refValues.setResponseFileName(sResponsefilename);
                    // The group id and file index come straight from the request parameters
                    // fileGroupID and fileIndex.
                    refValues.setResponseGroupId((String)parameter.get("fileGroupID"));
                    refValues.setFileIndex((String)parameter.get("fileIndex"));
                    refValues.setShareValue(sShareValue);
                    
                    event.UploadCompleteBeforeEventExec(refValues);
                    
                    sNewfilelocation = refValues.getNewFileLocation();
                    sResponseFileServerPath = refValues.getResponseFileServerPath();
                    sResponsefilename = refValues.getResponseFileName();
                    // The first handler's error replaces the earlier value, null included. This
                    // point is reached only when no custom error was set before the write.
                    objCustomError = refValues.getCustomError();
                    responseCustomValue = refValues.getResponseCustomValue();
                    responseGroupId = refValues.getResponseGroupId();
                } catch (Exception e) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteBeforeEvent Exception : " + e.toString(), event);
                    return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteBeforeEvent Exception : " + e.getMessage():""), strResponseStringMode);
                }
                
                // UploadCompleteBeforeEventEx() event
                try {
                    UploadEventEntity parameterEntity = new UploadEventEntity();
                    parameterEntity.setRequest(request);
                    parameterEntity.setResponse(response);
                    parameterEntity.setNewFileLocation(sNewfilelocation);
                    parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                    parameterEntity.setResponseFileName(sResponsefilename);
                    // The extended handler receives the custom value the first handler produced.
                    // Its group id, however, is taken fresh from the request rather than from the
                    // first handler.
                    parameterEntity.setResponseCustomValue(responseCustomValue);
                    parameterEntity.setResponseGroupId((String)parameter.get("fileGroupID"));
                    parameterEntity.setFileIndex((String)parameter.get("fileIndex"));
                    parameterEntity.setShareValue(sShareValue);
                    
                    event.UploadCompleteBeforeEventExExec(parameterEntity);
                    
                    sNewfilelocation = parameterEntity.getNewFileLocation();
                    sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
                    sResponsefilename = parameterEntity.getResponseFileName();
                    // As before, a non-null custom error from the extended handler wins; otherwise
                    // the first handler's value stays.
                    objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
                    responseCustomValue = parameterEntity.getResponseCustomValue();
                    responseGroupId = parameterEntity.getResponseGroupId();
                } catch (Exception e) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteBeforeExEvent Exception : " + e.toString(), event);
                    return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteBeforeEvent Exception : " + e.getMessage():""), strResponseStringMode);
                }
                /******************************************************* NEW EVENT END ***************************************************************/
            }
            
            String addResponseValue = "";

            // A custom value containing "*", "|" or a backspace is dropped, because those
            // characters separate the fields of the reply.
            if(responseCustomValue != null && !responseCustomValue.equals("") && responseCustomValue.indexOf("*") == -1 && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1){
                addResponseValue = addResponseValue + "|" + responseCustomValue;
            }

            // The group id goes after the custom value, separated by a backspace character.
            if(responseGroupId != null && !responseGroupId.equals("") && responseGroupId.indexOf("*") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1){
                addResponseValue = addResponseValue + "\b" +  responseGroupId;
            }
            // Reply layout is the server path, "*", the file name, then "|" with the custom value,
            // then a backspace with the group id. For example, "/upload/a.txt", "a.txt", custom
            // "x1" and group "g7" give "/upload/a.txt*a.txt|x1" followed by a backspace and "g7".
            sTempResponseText = getResponseString(sResponseFileServerPath+"*"+sResponsefilename + addResponseValue, strResponseStringMode);
        }

        // Return custom error.
        if(objCustomError != null) {
            // A custom error from any handler replaces the success text, even after the file was
            // written; the file itself is left in place.
            sTempResponseText ="error|"+objCustomError.getErrorCode()+"|"+(bServerErrorMessageFlag?objCustomError.getErrorMessage():"");
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)Custom Error : " + sTempResponseText, event);
            sTempResponseText = "[FAIL]" + getResponseString(sTempResponseText, strResponseStringMode);
        }

        // Only decides whether to log success. The reply must be at least six characters long for
        // this substring call.
        if(!sTempResponseText.substring(0, 6).equals("[FAIL]")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:N)File upload OK", event);
        }

        // Completion handlers run only when no custom error was set, and they can no longer change
        // the reply text.
        if(event != null && objCustomError == null)
        {
            /******************************************************* NEW EVENT START *************************************************************/
            // UploadCompleteEvent() event
            try {       
                // The plain handler takes positional arguments. Its extended form below gets the
                // same values plus the share value.
                event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteEvent Exception : " + e.toString(), event);
                // A failing completion handler turns the reply into error 100, without [FAIL],
                // even though the file is already stored.
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }
            
            // UploadCompleteEventEx() event
            try {
                UploadEventEntity parameterEntity = new UploadEventEntity();
                parameterEntity.setRequest(request);
                parameterEntity.setResponse(response);
                parameterEntity.setNewFileLocation(sNewfilelocation);
                parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
                parameterEntity.setResponseFileName(sResponsefilename);
                parameterEntity.setShareValue(sShareValue);
                
                event.UploadCompleteEventExExec(parameterEntity);
            } catch (Exception e) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:N)UploadCompleteEventEx Exception : " + e.toString(), event);
                return getResponseString("error|100|"+(bServerErrorMessageFlag?"UploadCompleteEvent Exception : " + e.getMessage():""), strResponseStringMode);
            }
            /******************************************************* NEW EVENT END ***************************************************************/
        }

        return sTempResponseText;
    }


	/** allowed file extensions */

	/** forbidden file extensions */
	
	/** black word list (file name) for file name */
	
	/** physical path for upload directory */
	
	/** virtual path for upload URL */
	
	/** start of physical path slash allowed */
	
	/** extension special characters allowed */
	
	/** allow upload directory path */
	
	/** use share value */
	
	/**
	 * Appends a chunk of a resumable upload to its target file.
	 * @return String
	 * @throws Exception
	 */
	private String PluginFileResumeSave() throws Exception {
		// Resumable upload, where each request appends one piece of the same target file or writes
		// it from a client-supplied offset. The first request for a GUID resolves the location,
		// runs the before-initialize handlers and stores the result; later requests read that
		// result back. Success answers a bare [OK], and no completion handler runs in this method.
		Dext5CustomError objCustomError				= null;
		String sLocationInfo						= "";
		String sNewfilelocation						= "";
		String sNewFolderlocation					= "";
		String sResponsefilename					= "";
		String sFileDateEncrypt						= "";
		String sHashMac								= "";
		String sShareValue							= "";

		// Both RESUMEGUID and fileName are required. If either is null or empty, the request fails
		// with error 009.
		if( (String)parameter.get("RESUMEGUID") == null || ((String)parameter.get("RESUMEGUID")).equals("") ||
				(String)parameter.get("fileName") == null || ((String)parameter.get("fileName")).equals("") ) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Invalid parameter --- Resume GUID : " + (String)parameter.get("RESUMEGUID"), event);
			return "[FAIL]" + Base.getResponseString("error|009|" + (bServerErrorMessageFlag ? "Invalid parameter" : ""), strResponseStringMode);
		}
		
		String strGuid				= (String)parameter.get("RESUMEGUID");
		// The GUID names both the temp folder, through getTempFileFolder, and the marker file
		// inside it.
		String strTempFolder		= getTempFileFolder(sTempPath, strGuid);
		// Marker path is the temp folder, the separator, the GUID and the inherited
		// m_strHSTempSuffix, joined in that order.
		String strTempFilePath		= strTempFolder + sPathChar + strGuid + m_strHSTempSuffix; 

		// True only when no marker exists yet, meaning this is the first request for the GUID. It
		// also controls folder creation further down.
		boolean bFirst = false;
		// When the marker exists, the location saved by the first request is used and the file
		// must still be there. Otherwise the request fails with error 006, returned without a
		// [FAIL] prefix.
		if( bNtlmUse ? (new SmbFile(strTempFilePath, ntlmAuth).exists()) : (new File(strTempFilePath).exists()) )
		{
			sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
					
			if( sNewfilelocation == null || sNewfilelocation.equals("") || 
				( bNtlmUse ? !(new SmbFile(sNewfilelocation, ntlmAuth).exists()) : !(new File(sNewfilelocation).exists()) ) ) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
				return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
			}
			
			// On later requests the reported name is simply the stored file's name, and the
			// handlers are not consulted again.
			sResponsefilename = (bNtlmUse ? (new SmbFile(sNewfilelocation, ntlmAuth).getName()) : (new File(sNewfilelocation).getName()));	
		} else {
			bFirst = true;
			String[] aryLocationInfo;
			int iParseStartIdx;
			int iParseEndIdx;
			String sPrevStr = "";
			String sParseStr = "";
			String sNextStr = "";
			
			// Expands placeholders in the configured physical path. The text between the first
			// trans_unitDelimiter and the first trans_unitAttributeDelimiter names a request
			// parameter. That parameter's value replaces the whole placeholder, or the placeholder
			// is removed when the parameter is absent. The loop repeats until no pair of markers
			// is left, and each marker is taken as one character wide.
			if( sPhysicalPath != null && !sPhysicalPath.equals("") ) {
				iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
				iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
				sPrevStr = "";
				sParseStr = "";
				sNextStr = "";
				
				while( iParseStartIdx > -1 && iParseEndIdx > -1 ) {

					// Example, with S and E standing for the start and end markers: "/up/SdeptE/x"
					// with dept=sales gives "/up/sales/x", and with no dept parameter it gives
					// "/up//x".
					sPrevStr = sPhysicalPath.substring(0, iParseStartIdx);
					sParseStr = sPhysicalPath.substring(iParseStartIdx + 1, iParseEndIdx);
					sNextStr = "";
					// When the end marker is the last character, nothing follows it and the suffix
					// stays empty.
					if( iParseEndIdx + 1 != sPhysicalPath.length() ) {
						sNextStr = sPhysicalPath.substring(iParseEndIdx + 1, sPhysicalPath.length());
					}
					
					if( parameter.get(sParseStr) != null ) {
						// The field itself is rewritten, so the expansion persists for the rest of
						// this instance's life.
						sPhysicalPath = sPrevStr + (String)parameter.get(sParseStr) + sNextStr;
					} else {
						sPhysicalPath = sPrevStr + sNextStr;
					}
		
					iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
					iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
				}
			} else if( sVirtualPath != null && !sVirtualPath.equals("") ) {
				iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
				iParseEndIdx = sVirtualPath.indexOf(trans_unitAttributeDelimiter);
				sPrevStr = "";
				sParseStr = "";
				sNextStr = "";
				
				while( iParseStartIdx > -1 && iParseEndIdx > -1 ) {
	
					sPrevStr = sVirtualPath.substring(0, iParseStartIdx);
					sParseStr = sVirtualPath.substring(iParseStartIdx + 1, iParseEndIdx);
					sNextStr = "";
					if( iParseEndIdx + 1 != sVirtualPath.length() ) {
						sNextStr = sVirtualPath.substring(iParseEndIdx + 1, sVirtualPath.length());
					}
					
					if( parameter.get(sParseStr) != null ) {
						sVirtualPath = sPrevStr + (String)parameter.get(sParseStr) + sNextStr;
					} else {
						sVirtualPath = sPrevStr + sNextStr;
					}
		
					iParseStartIdx = sVirtualPath.indexOf(trans_unitDelimiter);
					iParseEndIdx = sVirtualPath.indexOf(trans_unitAttributeDelimiter);
				}
			}
			
			// Called with the fourth argument false, unlike the other entry points, and only after
			// the placeholders have been expanded.
			sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false, bStartPhysicalPathSlashAllowed, true);			 
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)locationInfo : " + sLocationInfo, event);

			// Both failures below are returned without a [FAIL] prefix.
			if( sLocationInfo == null || sLocationInfo.equals("") ) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
				return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
			}
			
			if( sLocationInfo.indexOf("error") == 0 ) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + sLocationInfo, event);
				return Base.getResponseString(sLocationInfo, strResponseStringMode);
			}

			// location info is "path|response file name"
			aryLocationInfo = sLocationInfo.split("\\|");
			// Same "location|name" layout as in PluginFileSave.
			sNewfilelocation = aryLocationInfo[0];
			sResponsefilename = aryLocationInfo[1];
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)newfilelocation : " + sNewfilelocation, event);
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)responsefilename : " + sResponsefilename, event);
			
			// Same handler chain as in PluginFileSave. Handlers get host separators, the first and
			// extended handlers run in turn, then slashes are normalised and
			// InitializeEventFileExec runs if the path changed.
			if( event != null ) {
				String sBeforeNewfilelocation = sNewfilelocation;
				
				if (sPathChar.equals("/")) {
					sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
				} else if (sPathChar.equals("\\")) {
					sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
				}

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
				} catch(Exception ex) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
					return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
				}
				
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
				} catch(Exception ex) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
					return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
				}
				
				// normalise separators unless it is a UNC path
				if ( sNewfilelocation.indexOf("\\\\") != 0 ) {
					sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
				}

				if (!sBeforeNewfilelocation.equals(sNewfilelocation)) {
					String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
					sNewfilelocation = arrReturnValue[0];
					sResponsefilename = arrReturnValue[1];
				}
			}

			// The resolved location is saved under the GUID so that later requests can find it.
			// HS_CreateDummyFile checks for the marker file right after this same call, so the
			// write is expected to leave the marker in place.
			FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);
			
			// Saved only when the option is on and a handler supplied a non-empty value.
			if (bUseShareValue && sShareValue != null && !sShareValue.equals("")) {
				ShareValueInfoReadWrite("W", strGuid, sShareValue);
			}
		}
		
		// Handlers run only on the first request, so a custom error can be present only then.
		// Later requests always go through the checks.
		if( objCustomError == null )
		{
			// reject paths containing null byte sequences
			Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
			// All checks are repeated on every request, including those that read the location
			// back from storage.
			if (checkFilePath(checkFilePathPattern, sNewfilelocation)) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
				return "[FAIL]" + Base.getResponseString("error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
			}
			
			String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
			if (!sAllowExtensionSpecialSymbol.equals("")) {
				String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
				for (int i = 0, iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length; i < iAllowExtensionSpecialSymbolLength; i++) {
					strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
				}
			}
			strCheckFileExtensionPattern += "]";
			
			Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);
			if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
				return "[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
			}
			
			String strFileName = "";
			strFileName = ( bNtlmUse ? new SmbFile(sNewfilelocation, ntlmAuth).getName() : new File(sNewfilelocation).getName() );
			
			if (CheckBlackWord(sFileBlackWordList, strFileName)) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)There does not allow the string included in the file name - FileName : " + strFileName, event);
				return "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
			}

			// only paths under the allowed upload directories may be written
			if (arrAllowUploadDirectoryPath != null) {
				String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
				if (!strResult.equals("")) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
					return "[FAIL]" + strResult;
				}
			}
			
			
			// The folder is prepared only on the first request, and later requests rely on it
			// existing.
			if( bFirst )
			{
				// Create folder.
				if( sNewfilelocation.indexOf("\\\\") != 0 ) {
					sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
				} else {
					sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
				}
				if(bNtlmUse)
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
				
				// fail if the folder could not be created
				if( bNtlmUse ? !(new SmbFile(sNewFolderlocation, ntlmAuth).exists()) : !(new File(sNewFolderlocation).exists()) ) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
					return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
				}
			}

			// The mere presence of this request header, whatever its value, makes the data
			// Base64-decoded as it is read. Decoding happens before decryption.
			boolean dext5Encoded = false;
			long lMultipartReadLength = 0;
			if(request.getHeader("Dext5-Encoded") != null) dext5Encoded = true;

			// Here the trimmed value is parsed as a number, and any value above zero enables
			// decryption, so "1" and "2" both decrypt. A non-digit fails the parse and gives error
			// 500.
			sFileDateEncrypt = (String)parameter.get("fileDataEncrypt");
			if (sFileDateEncrypt != null && sFileDateEncrypt.length() > 0) {
				sFileDateEncrypt = sFileDateEncrypt.substring(0, 1);
			}
			
			String bMultipartDirectUpload = (String)parameter.get("bMultipartDirectUpload");
			// "0" means the data is parked in a FileItem, and "1" means direct multipart, handled
			// further down. Any other value writes nothing and still returns [OK].
			if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0")) {
				// When fdi is present, the digest must cover the whole file, so the content
				// already on disk is hashed before the new piece.
				String sFormDataIntegrity = (String)parameter.get("fdi");
				
				if(bNtlmUse)
				{
					BufferedInputStream bin_tmp = null;

					SmbFileOutputStream fos = null;
					BufferedInputStream bin = null;
					BufferedOutputStream bout = null;
					SmbRandomAccessFile raf = null;
					boolean bTmpExec = false;
					boolean bSeekFlag = false;
					try {	
						String secret = sUploadServerVersion.substring(0, 11);

						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
						cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						sha256_HMAC.init(secret_key);

						// The existing file is read in full into the HMAC, and the new bytes are
						// fed after it, so the final digest covers the complete file. The read
						// sees the file as it stands before any truncation by the offset header
						// below.
						if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
							if (new SmbFile(sNewfilelocation, ntlmAuth).exists()) {
								bTmpExec = true;
								bin_tmp = new BufferedInputStream(new SmbFileInputStream(new SmbFile(sNewfilelocation, ntlmAuth)));
								int bytesRead_tmp = 0;
								byte[] buffer_tmp = new byte[32768];
								while((bytesRead_tmp = bin_tmp.read(buffer_tmp, 0, buffer_tmp.length)) != -1) {
									sha256_HMAC.update(buffer_tmp, 0, bytesRead_tmp);
								}
							}
						}

						// This header gives the byte offset where the piece starts. When it is
						// present and the file exists, the file is cut to that length and writing
						// resumes there, so a repeated piece overwrites rather than duplicates.
						// For example, a 1000-byte file and offset "600" leave 600 bytes, with new
						// data written from byte 600.
						String ps = request.getHeader("X-Raon-Ps");
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Header-X-Raon-Ps : " + ps, event);
						SmbFile fTempFile = new SmbFile(sNewfilelocation, ntlmAuth); 
						if (ps != null && !ps.equals("") && fTempFile.exists()) {
							bSeekFlag = true;
							// A non-numeric offset throws NumberFormatException and ends the
							// request as error 500.
							long startOffset = Long.parseLong(ps);
							// Random-access mode "rw" allows both the truncation and the
							// positioned writes on the share.
							raf = new SmbRandomAccessFile( fTempFile, "rw" );
							raf.setLength(startOffset);
							raf.seek(startOffset);
							if(dext5Encoded) {
								bin = new BufferedInputStream(new Base64InputStream(((FileItem)parameter.get("fiInputStream")).getInputStream()));
							} else {
								bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
							}
							// The decrypting branch writes straight to the random-access file
							// without a buffering stream.
							if (sFileDateEncrypt != null && Integer.parseInt(sFileDateEncrypt) > 0)
							{
								int bytesRead = 0; 
								byte[] buffer = new byte[32768];
								// As in the single-request save, one output array sized for a full
								// read serves every update and the final doFinal.
								byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
								int cipherBytes = 0;
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
									raf.write(cipherBlock, 0, cipherBytes);
									if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
										sha256_HMAC.update(cipherBlock, 0, cipherBytes);
									}
								}
								// The held-back final block is written and hashed after the loop
								// ends.
								cipherBytes = cipher.doFinal(cipherBlock, 0);
								raf.write(cipherBlock, 0, cipherBytes);
								if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
									sha256_HMAC.update(cipherBlock, 0, cipherBytes);
								}
							} else {
								int bytesRead = 0; 
								byte[] buffer = new byte[32768];
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									raf.write(buffer, 0, bytesRead);
									if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
										sha256_HMAC.update(buffer, 0, bytesRead);
									}
								}
							}
						} else {
							// Without an offset, the SMB stream opens in append mode, so the piece
							// goes to the current end of the file.
							fos = new SmbFileOutputStream(fTempFile, true);

							if(dext5Encoded) {
								bin = new BufferedInputStream(new Base64InputStream(((FileItem)parameter.get("fiInputStream")).getInputStream()));
							} else {
								bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
							}

							bout = new BufferedOutputStream(fos);

							if (sFileDateEncrypt != null && Integer.parseInt(sFileDateEncrypt) > 0)
							{
								int bytesRead = 0; 
								byte[] buffer = new byte[32768];
								byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
								int cipherBytes = 0;
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
									bout.write(cipherBlock, 0, cipherBytes);
									if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
										sha256_HMAC.update(cipherBlock, 0, cipherBytes);
									}

								}
								// The flush pushes the last decrypted bytes through the buffer
								// before the HMAC takes its final update.
								cipherBytes = cipher.doFinal(cipherBlock, 0);
								bout.write(cipherBlock, 0, cipherBytes);
								bout.flush();
								if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
									sha256_HMAC.update(cipherBlock, 0, cipherBytes);
								}

							} else {
								int bytesRead = 0;
								byte[] buffer = new byte[32768];
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									bout.write(buffer, 0, bytesRead);
									if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
										sha256_HMAC.update(buffer, 0, bytesRead);
									}
								}
							}
						}


						// Hex digest with two digits per byte, as in PluginFileSave.
						if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
							StringBuffer hashString = new StringBuffer();
							byte[] hashByte = sha256_HMAC.doFinal();
							for( int i = 0, nLength = hashByte.length; i < nLength; i++ ) {
								hashString.append( Integer.toString( (hashByte[i] & 0xff) + 0x100, 16).substring( 1 ) );
							}
							sHashMac = hashString.toString();
						}

					} catch (IOException ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} catch (Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} finally {
						if (bTmpExec && bin_tmp != null )
							bin_tmp.close();
						// The random-access branch opened only bin and raf; the append branch
						// opened bout, bin and fos. The flag picks which set to close.
						if( bSeekFlag ) {
							if (bin != null)
								bin.close();
							if (raf != null)
								raf.close();
						} else {
							if (bout != null)
								bout.close();
							if (bin != null)
								bin.close();
							if (fos != null)
								fos.close();
						}

						// delete the temporary upload item
						if ((FileItem)parameter.get("fiInputStream") != null) {
							((FileItem)parameter.get("fiInputStream")).delete();
						}
					}
				}
				else
				{
					// java.io counterpart of the SMB branch. It makes no existence check before
					// using the offset.
					BufferedInputStream bin_tmp = null;

					FileOutputStream fos = null;
					BufferedInputStream bin = null;
					BufferedOutputStream bout = null;
					boolean bTmpExec = false;

					try {
						String secret = sUploadServerVersion.substring(0, 11);

						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
						cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

						Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
						SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
						sha256_HMAC.init(secret_key);

						if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
							if (new File(sNewfilelocation).exists()) {
								bTmpExec = true;
								// The existing content is hashed first, exactly as on the share.
								bin_tmp = new BufferedInputStream(new FileInputStream(new File(sNewfilelocation)));
								int bytesRead_tmp = 0;
								byte[] buffer_tmp = new byte[32768];
								while((bytesRead_tmp = bin_tmp.read(buffer_tmp, 0, buffer_tmp.length)) != -1) {
									sha256_HMAC.update(buffer_tmp, 0, bytesRead_tmp);
								}
							}
						}

						String ps = request.getHeader("X-Raon-Ps");
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Header-X-Raon-Ps : " + ps, event);

						// Offset handling is left to createFileOutputStream in Base. Without the
						// header, the file is opened for appending.
						if (ps != null && !ps.equals("")) {
							long startOffset = Long.parseLong(ps);
							fos = createFileOutputStream(new File(sNewfilelocation), startOffset);
						} else {
							fos = new FileOutputStream(sNewfilelocation, true);
						}

						// Base64 decoding applies when the header is present, and decryption
						// follows on the decoded bytes.
						if(dext5Encoded) {
							bin = new BufferedInputStream(new Base64InputStream(((FileItem)parameter.get("fiInputStream")).getInputStream()));
						} else {
							bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
						}
						bout = new BufferedOutputStream(fos);

						if (sFileDateEncrypt != null && Integer.parseInt(sFileDateEncrypt) > 0)
						{
							int bytesRead = 0; 
							byte[] buffer = new byte[32768];
							byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
							int cipherBytes = 0;
							while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
								lMultipartReadLength += bytesRead;
								cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
								bout.write(cipherBlock, 0, cipherBytes);
								if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
									sha256_HMAC.update(cipherBlock, 0, cipherBytes);
								}

							}
							cipherBytes = cipher.doFinal(cipherBlock, 0);
							bout.write(cipherBlock, 0, cipherBytes);
							bout.flush();
							if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
								sha256_HMAC.update(cipherBlock, 0, cipherBytes);
							}

						} else {
							int bytesRead = 0;
							byte[] buffer = new byte[32768];
							while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
								lMultipartReadLength += bytesRead;
								bout.write(buffer, 0, bytesRead);
								if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
									sha256_HMAC.update(buffer, 0, bytesRead);
								}
							}
						}

						if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
							StringBuffer hashString = new StringBuffer();
							byte[] hashByte = sha256_HMAC.doFinal();
							for( int i = 0, nLength = hashByte.length; i < nLength; i++ ) {
								hashString.append( Integer.toString( (hashByte[i] & 0xff) + 0x100, 16).substring( 1 ) );
							}
							sHashMac = hashString.toString();
						}

					} catch (IOException ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} catch (Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} finally {
						// Same cleanup as the SMB branch, including release of the FileItem.
						if (bTmpExec && bin_tmp != null ) bin_tmp.close();
						if (bout != null) bout.close();
						if (bin != null) bin.close();
						if (fos != null) fos.close();

						if ((FileItem)parameter.get("fiInputStream") != null) {
							((FileItem)parameter.get("fiInputStream")).delete();
						}
					}
				}

				// The comparison runs after every request that carries fdi, not only after the
				// last one.
				if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)sFormDataIntegrity : " + sFormDataIntegrity, event);
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)sHashMac : " + sHashMac, event);

					// A mismatch removes the temp folder, the marker and the target, which ends
					// the resumable upload for this GUID, and returns error 024.
					if (!sHashMac.equals(sFormDataIntegrity)) {

						if(bNtlmUse) {
							new SmbFile(strTempFolder, ntlmAuth).delete();
							new SmbFile(strTempFilePath, ntlmAuth).delete();
							new SmbFile(sNewfilelocation, ntlmAuth).delete();
						} else {
							new File(strTempFolder).delete();
							new File(strTempFilePath).delete();
							new File(sNewfilelocation).delete();
						}

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileResumeSave-Integrity)Delete File - " + strTempFolder, event);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileResumeSave-Integrity)Delete File - " + strTempFilePath, event);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileResumeSave-Integrity)Delete File - " + sNewfilelocation, event);

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : After the completion of file data transfer and file data before transmitting do not match", event);
						return "[FAIL]" + Base.getResponseString("error|024|" + (bServerErrorMessageFlag ? "After the completion of file data transfer and file data before transmitting do not match" : ""), strResponseStringMode);
					}
				}

			} else if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("1")) {

				// Used only to read the integrity part that follows the file part on the last
				// request.
				MultipartParser parser;
				Part part;
				FilePart filePart = (FilePart)parameter.get("filePart");
				// reqend "1" marks the last request of the upload.
				String sReqEnd = (String)parameter.get("reqend");

				// Same eleven-character secret as elsewhere. Here it keys the cipher during the
				// copy and the HMAC afterwards.
				String secret = sUploadServerVersion.substring(0, 11);
				if(bNtlmUse)
				{

					SmbFileOutputStream fos = null;
					BufferedInputStream bin = null;
					BufferedOutputStream bout = null;
					SmbRandomAccessFile raf = null;
					boolean bSeekFlag = false;
					try {
						// Unlike the FileItem branch, no HMAC is fed during the copy; the whole
						// file is hashed afterwards instead.
						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
						cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

						String ps = request.getHeader("X-Raon-Ps");
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Header-X-Raon-Ps : " + ps, event);
						SmbFile fTempFile = new SmbFile(sNewfilelocation, ntlmAuth);
						// Same offset logic as in the FileItem branch: when the file exists it is
						// cut to the offset and written from there, otherwise the piece is
						// appended.
						if (ps != null && !ps.equals("") && fTempFile.exists()) {
							bSeekFlag = true;
							long startOffset = Long.parseLong(ps);
							// The same handle is used for setLength, seek and every write of this
							// piece.
							raf = new SmbRandomAccessFile( fTempFile, "rw" );
							raf.setLength(startOffset);
							raf.seek(startOffset);
							if(dext5Encoded) {
								bin = new BufferedInputStream(new Base64InputStream(filePart.getInputStream()));
							} else {
								bin = new BufferedInputStream(filePart.getInputStream());
							}
							if (sFileDateEncrypt != null && Integer.parseInt(sFileDateEncrypt) > 0)
							{
								int bytesRead = 0; 
								byte[] buffer = new byte[32768];
								byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
								int cipherBytes = 0;
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
									raf.write(cipherBlock, 0, cipherBytes);
								}
								// The decrypted tail from doFinal goes to the same file position
								// right after the loop's last write.
								cipherBytes = cipher.doFinal(cipherBlock, 0);
								raf.write(cipherBlock, 0, cipherBytes);
							} else {
								int bytesRead = 0; 
								byte[] buffer = new byte[32768];
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									raf.write(buffer, 0, bytesRead);
								}
							}
						} else {
							// Append mode keeps the earlier pieces intact.
							fos = new SmbFileOutputStream(fTempFile, true);
							if(dext5Encoded) {
								bin = new BufferedInputStream(new Base64InputStream(filePart.getInputStream()));
							} else {
								bin = new BufferedInputStream(filePart.getInputStream());
							}
							bout = new BufferedOutputStream(fos);
							if (sFileDateEncrypt != null && Integer.parseInt(sFileDateEncrypt) > 0)
							{
								int bytesRead = 0; 
								byte[] buffer = new byte[32768];
								byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
								int cipherBytes = 0;
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
									bout.write(cipherBlock, 0, cipherBytes);
								}
								cipherBytes = cipher.doFinal(cipherBlock, 0);
								bout.write(cipherBlock, 0, cipherBytes);
								bout.flush();
							} else {
								int bytesRead = 0;
								byte[] buffer = new byte[32768];
								while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
									lMultipartReadLength += bytesRead;
									bout.write(buffer, 0, bytesRead);
								}
							}
						}
					} catch (IOException ex) {
						// An aborted part answers error 729 behind [FAIL]. What was written so far
						// stays on disk, so a later request can resume from an offset.
						if(ex.toString().indexOf("unexpected end of part") > -1) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : unexpected end of part", event);
							return "[FAIL]" + Base.getResponseString("error|729|" + (bServerErrorMessageFlag ? "unexpected end of part" : ""), strResponseStringMode);
						}
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} catch (Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} finally {
						// Closes whichever set of streams the chosen branch opened.
						if( bSeekFlag ) {
							if (bin != null)
								bin.close();
							if (raf != null)
								raf.close();
						} else {
							if (bout != null)
								bout.close();
							if (bin != null)
								bin.close();
							if (fos != null)
								fos.close();
						}
					}
				}
				else
				{

					// java.io counterpart, with the offset handled through createFileOutputStream.
					FileOutputStream fos = null;
					BufferedInputStream bin = null;
					BufferedOutputStream bout = null;

					try {

						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
						cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

						String ps = request.getHeader("X-Raon-Ps");
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Header-X-Raon-Ps : " + ps, event);

						if (ps != null && !ps.equals("")) {
							long startOffset = Long.parseLong(ps);
							fos = createFileOutputStream(new File(sNewfilelocation), startOffset);
						} else {
							fos = new FileOutputStream(sNewfilelocation, true);
						}

						if(dext5Encoded) {
							bin = new BufferedInputStream(new Base64InputStream(filePart.getInputStream()));
						} else {
							bin = new BufferedInputStream(filePart.getInputStream());
						}
						bout = new BufferedOutputStream(fos);

						if (sFileDateEncrypt != null && Integer.parseInt(sFileDateEncrypt) > 0)
						{
							int bytesRead = 0; 
							byte[] buffer = new byte[32768];
							byte[] cipherBlock = new byte[cipher.getOutputSize(buffer.length)];
							int cipherBytes = 0;
							while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
								lMultipartReadLength += bytesRead;
								cipherBytes = cipher.update(buffer, 0, bytesRead, cipherBlock);
								bout.write(cipherBlock, 0, cipherBytes);
							}
							cipherBytes = cipher.doFinal(cipherBlock, 0);
							bout.write(cipherBlock, 0, cipherBytes);
							bout.flush();
						} else {
							int bytesRead = 0;
							byte[] buffer = new byte[32768];
							while((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
								lMultipartReadLength += bytesRead;
								bout.write(buffer, 0, bytesRead);
							}
						}
					} catch (IOException ex) {
						if(ex.toString().indexOf("unexpected end of part") > -1) {
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : unexpected end of part", event);
							return "[FAIL]" + Base.getResponseString("error|729|" + (bServerErrorMessageFlag ? "unexpected end of part" : ""), strResponseStringMode);
						}
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} catch (Exception ex) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : " + ex.toString(), event);
						return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
					} finally {
						if (bout != null)
							bout.close();
						if (bin != null)
							bin.close();
						if (fos != null)
							fos.close();
					}
				}
				// Logs the raw request bytes received for this piece.
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Multipart Read Length : " + lMultipartReadLength, event);

				// The target must exist after writing; otherwise the request fails with error 030.
				if(bNtlmUse)
				{
					if( !(new SmbFile(sNewfilelocation, ntlmAuth).exists()) ) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
						return "[FAIL]" + Base.getResponseString("error|030|" + (bServerErrorMessageFlag ? "Not found file on server" : ""), strResponseStringMode);
					}
				}
				else
				{
					if( !(new File(sNewfilelocation).exists()) ) {
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : Not found file on server - Newfilelocation : " + sNewfilelocation, event);
						return "[FAIL]" + Base.getResponseString("error|030|" + (bServerErrorMessageFlag ? "Not found file on server" : ""), strResponseStringMode);
					}
				}

				// On the last request, the next multipart part is read from fileParser and taken
				// as the expected digest. A part of another type fails the ParamPart cast, and
				// nothing here catches that. When no part follows, the check is skipped and the
				// request still succeeds.
				if (sReqEnd != null && sReqEnd.equals("1")) {
					// the last request carries the integrity hash as the next form part
					parser = (MultipartParser)parameter.get("fileParser");
					// Reading the next part is possible only because the file part was consumed to
					// its end above.
					part = parser.readNextPart();
					if (part != null) {
						ParamPart paramPart = (ParamPart) part;
						String sFormDataIntegrity = paramPart.getStringValue();
						BufferedInputStream bin_tmp = null;
						try {
							// The digest is computed over the complete file as read back from
							// disk.
							Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
							SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
							sha256_HMAC.init(secret_key);

							if(bNtlmUse) {

								if (new SmbFile(sNewfilelocation, ntlmAuth).exists()) {
									bin_tmp = new BufferedInputStream(new SmbFileInputStream(new SmbFile(sNewfilelocation, ntlmAuth)));
									int bytesRead_tmp = 0;
									byte[] buffer_tmp = new byte[32768];
									while((bytesRead_tmp = bin_tmp.read(buffer_tmp, 0, buffer_tmp.length)) != -1) {
										sha256_HMAC.update(buffer_tmp, 0, bytesRead_tmp);
									}
								}
							} else {
								if (new File(sNewfilelocation).exists()) {
									bin_tmp = new BufferedInputStream(new FileInputStream(new File(sNewfilelocation)));
									int bytesRead_tmp = 0;
									byte[] buffer_tmp = new byte[32768];
									while((bytesRead_tmp = bin_tmp.read(buffer_tmp, 0, buffer_tmp.length)) != -1) {
										sha256_HMAC.update(buffer_tmp, 0, bytesRead_tmp);
									}
								}
							}

							// Hex encoding as elsewhere, giving 64 lower-case characters.
							StringBuffer hashString = new StringBuffer();
							byte[] hashByte = sha256_HMAC.doFinal();
							for( int i = 0, nLength = hashByte.length; i < nLength; i++ ) {
								hashString.append( Integer.toString( (hashByte[i] & 0xff) + 0x100, 16).substring( 1 ) );
							}

							sHashMac = hashString.toString();
						} catch(Exception ex) {
							// A hashing failure is rethrown as a plain Exception carrying the
							// original text, and it leaves this method.
							sHashMac = null;
							throw new Exception(ex.toString());
						} finally {
							// The read stream is closed on both success and failure.
							if(bin_tmp != null)
								bin_tmp.close();
						}

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)sFormDataIntegrity : " + sFormDataIntegrity, event);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)sHashMac : " + sHashMac, event);

						// A mismatch removes the temp folder, the marker and the target, and
						// returns error 024.
						if (!sHashMac.equals(sFormDataIntegrity)) {

							if(bNtlmUse) {
								new SmbFile(strTempFolder, ntlmAuth).delete();
								new SmbFile(strTempFilePath, ntlmAuth).delete();
								new SmbFile(sNewfilelocation, ntlmAuth).delete();
							} else {
								new File(strTempFolder).delete();
								new File(strTempFilePath).delete();
								new File(sNewfilelocation).delete();
							}

							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileResumeSave-Integrity)Delete File - " + strTempFolder, event);
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileResumeSave-Integrity)Delete File - " + strTempFilePath, event);
							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(Plugin-Upload-PluginFileResumeSave-Integrity)Delete File - " + sNewfilelocation, event);

							ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : After the completion of file data transfer and file data before transmitting do not match", event);
							return "[FAIL]" + Base.getResponseString("error|024|" + (bServerErrorMessageFlag ? "After the completion of file data transfer and file data before transmitting do not match" : ""), strResponseStringMode);
						}
					}
				}
			}

			// Success answers [OK] only; no reply path is built and no completion handler runs.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)File Resume Save OK", event);
			return "[OK]";
		}
		else
		{
			// error set by the upload event handler
			String sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
			// The message part stays empty unless bServerErrorMessageFlag is set, while the
			// handler's code is always included.
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Custom Error : " + sResultValue, event);
			sResultValue = "[FAIL]" + Base.getResponseString(sResultValue, strResponseStringMode);
			return sResultValue;
		}
	}


    /*------------------------------------------------------------------------------
     Other settings by the uploader
    ------------------------------------------------------------------------------*/

    /**
     * A function that creates a file with a physical size based on the file size input value.
     *
     * @return Success or failure
     */
    private String HS_CreateDummyFile() throws Exception {

        // A null GUID is not rejected here. Only a non-null GUID containing a separator, NUL or
        // ".." is refused, with error 009.
        String strGuid = (String) parameter.get("GUID");
        if (strGuid != null && !isPlainNameSegment(strGuid)) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Invalid parameter - GUID : " + strGuid, event);
            return "[FAIL]" + Base.getResponseString("error|009|" + (bServerErrorMessageFlag ? "Invalid parameter" : ""), strResponseStringMode);
        }
        // fileSize is parsed before any try block, so a missing or non-numeric value throws out of
        // the method.
        long nFileSaveSize = Long.parseLong((String) parameter.get("fileSize"));

        String sNewfilelocation = "";
        String sResponsefilename = "";
        String sShareValue = "";

        String sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, true,
                bStartPhysicalPathSlashAllowed, true);
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_CreateDummyFile)locationInfo : " + sLocationInfo, event);

        // Same three-way reading of the location result as in PluginFileSave.
        if (sLocationInfo == null || sLocationInfo.equals("")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Not found directory on server - LocationInfo : " + sLocationInfo, event);
            return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
        } else if (sLocationInfo.indexOf("error") == 0) {
            String[] ErrorInfo = sLocationInfo.split("\\|");
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ErrorInfo[2], event);
            return "[FAIL]" + Base.getResponseString(sLocationInfo, strResponseStringMode);
        } else {

            String[] aryLocationInfo = sLocationInfo.split("\\|");

            sNewfilelocation = aryLocationInfo[0];
            sResponsefilename = aryLocationInfo[1];

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_CreateDummyFile)newfilelocation : " + sNewfilelocation, event);
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_CreateDummyFile)responsefilename : " + sResponsefilename, event);

            Dext5CustomError objCustomError = null;

            // Same handler chain as in PluginFileSave. Afterwards the share value is stored under
            // the GUID, which here happens only when an event object exists.
            if (event != null) {
                String sBeforeNewfilelocation = sNewfilelocation;

                if (sPathChar.equals("/")) {
                    sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                } else if (sPathChar.equals("\\")) {
                    sNewfilelocation = Base.getBackslashReplace(sNewfilelocation);
                }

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
                } catch (Exception ex) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)UploadBeforeInitializeEvent Exception : " + ex.toString(), event);
                    return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                }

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
                } catch (Exception ex) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)UploadBeforeInitializeEventEx Exception : " + ex.toString(), event);
                    return Base.getResponseString("error|100|" + (bServerErrorMessageFlag ? "UploadBeforeInitializeEvent Exception : " + ex.getMessage() : ""), strResponseStringMode);
                }

                if (sNewfilelocation.indexOf("\\\\") != 0) {
                    sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
                }

                if (!sBeforeNewfilelocation.equals(sNewfilelocation)) {
                    String[] arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
                    sNewfilelocation = arrReturnValue[0];
                    sResponsefilename = arrReturnValue[1];
                }

                // Stored before validation, so it is kept even if a later check rejects the path.
                if (bUseShareValue && sShareValue != null && !sShareValue.equals("")) {
                    ShareValueInfoReadWrite("W", strGuid, sShareValue);
                }
            }

            // The checks and folder creation match those of PluginFileSave.
            if (objCustomError == null) {

                //------------------------------------------------------------------------------
                // Detect The null byte attack
                //------------------------------------------------------------------------------
                Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
                if (checkFilePath(checkFilePathPattern, sNewfilelocation)) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)The file path contains a null byte attack string - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + Base.getResponseString("error|031|" + (bServerErrorMessageFlag ? "The file path contains a null byte attack string" : ""), strResponseStringMode);
                }

                String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
                if (!sAllowExtensionSpecialSymbol.equals("")) {
                    String[] spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
                    for (int i = 0, iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length; i < iAllowExtensionSpecialSymbolLength; i++) {
                        strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
                    }
                }
                strCheckFileExtensionPattern += "]";

                Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

                if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation, checkFileExtensionPattern)) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Not allowed file extension - Newfilelocation : " + sNewfilelocation, event);
                    return "[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag ? "Not allowed file extension" : ""), strResponseStringMode);
                }

                String strFileName = "";
                if (bNtlmUse) {
                    strFileName = (new SmbFile(sNewfilelocation, ntlmAuth)).getName();
                } else {
                    strFileName = (new File(sNewfilelocation)).getName();
                }

                if (CheckBlackWord(sFileBlackWordList, strFileName)) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)There does not allow the string included in the file name - FileName : " + strFileName, event);
                    return "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag ? "There does not allow the string included in the file name" : ""), strResponseStringMode);
                }

                if (arrAllowUploadDirectoryPath != null) {
                    String strResult = allowDirectoryPathCheck(arrAllowUploadDirectoryPath, sNewfilelocation, false, bServerErrorMessageFlag, "U", false, strResponseStringMode);
                    if (!strResult.equals("")) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : This is not an uploadable path. - Newfilelocation : " + sNewfilelocation, event);
                        return "[FAIL]" + strResult;
                    }
                }

                // Folder derived as in PluginFileSave, so the location must contain the separator.
                String sNewFolderlocation = "";
                if (sNewfilelocation.indexOf("\\\\") != 0) {
                    sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
                } else {
                    sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("\\"));
                }

                if (bNtlmUse) {
                	SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);
                    if (!fRealFilePath.exists()) {
                    	fRealFilePath.mkdirs();
                    }
                } else {
                	File fRealFilePath = new File(sNewFolderlocation);                    
                    if (!fRealFilePath.exists()) {
                        fRealFilePath.mkdirs();
                    }
                }

                if (bNtlmUse) {
                    if (!(new SmbFile(sNewFolderlocation, ntlmAuth)).exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                        return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }
                } else {
                    if (!(new File(sNewFolderlocation)).exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Not found directory on server - sNewFolderlocation : " + sNewFolderlocation, event);
                        return "[FAIL]" + Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
                    }
                }

                // Preallocation: opening with "rw" creates the file, and setLength grows or cuts
                // it to the declared size so that kc02 can later write any chunk at its offset.
                // Content beyond what existed before is undefined until written. For example,
                // fileSize "1048576" gives a 1048576-byte file.
                if (bNtlmUse) {
                    SmbRandomAccessFile ff = null;
                    try {
                        SmbFile fDummy = new SmbFile(sNewfilelocation, ntlmAuth);

                        ff = new SmbRandomAccessFile(fDummy, "rw");
                        // The declared size becomes the file length immediately, before any chunk
                        // arrives.
                        ff.setLength(nFileSaveSize);
                    } catch (IOException ex) {
                    	ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);
                    	return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } catch (Exception ex) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);                        
                        return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } finally {
                        if (ff != null) {
                            ff.close();
                        }
                    }

                    // Success needs the file to exist with exactly the requested length; any other
                    // length gives error 777.
                    SmbFile fDummy = new SmbFile(sNewfilelocation, ntlmAuth);
                    if (!fDummy.exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file. - Newfilelocation : " + sNewfilelocation, event);                        
                        return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file." : ""), strResponseStringMode);
                    } else {
                        if (fDummy.length() == nFileSaveSize) {
                            // Only now is the location stored under the GUID, so a failed
                            // preallocation leaves no record for kc02.
                            FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);

                            // The marker file must exist after the store. Otherwise the request
                            // fails with error 777, and the preallocated file stays behind.
                            String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + m_strHSTempSuffix;                            
                            if (!new SmbFile(strTempFilePath, ntlmAuth).exists()) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(temp). - TempFilePath : " + strTempFilePath, event);
                                return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(temp)." : ""), strResponseStringMode);
                            }

                            return "[OK]";
                        } else {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(size). - Dummy-length : " + fDummy.length() + ", FileSaveSize : " + nFileSaveSize, event);
                            return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(size)." : ""), strResponseStringMode);
                        }
                    }
                } else {
                    // java.io counterpart that uses RandomAccessFile.
                    RandomAccessFile ff = null;
                    try {
                        File fDummy = new File(sNewfilelocation);
                        ff = new RandomAccessFile(fDummy, "rw");
                        // As on the share, the length is set in one call.
                        ff.setLength(nFileSaveSize);
                    } catch (IOException ex) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);
                        return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } catch (Exception ex) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : " + ex.toString(), event);
                        return "[FAIL]" + Base.getResponseString("error|500|" + (bServerErrorMessageFlag ? ex.toString() : ""), strResponseStringMode);
                    } finally {
                        if (ff != null) {
                            ff.close();
                        }
                    }

                    File fDummy = new File(sNewfilelocation);
                    if (!fDummy.exists()) {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file. - Newfilelocation : " + sNewfilelocation, event);
                        return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file." : ""), strResponseStringMode);
                    } else {
                        // Same length and marker checks as in the SMB branch.
                        if (fDummy.length() == nFileSaveSize) {
                            FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);

                            String strTempFilePath = getTempFileFolder(sTempPath, strGuid) + sPathChar + strGuid + m_strHSTempSuffix;                            
                            if (!(new File(strTempFilePath)).exists()) {
                                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(temp). - TempFilePath : " + strTempFilePath, event);
                                return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(temp)." : ""), strResponseStringMode);
                            }

                            return "[OK]";
                        } else {
                            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Error : Can't create a file(size). - Dummy-length : " + fDummy.length() + ", FileSaveSize : " + nFileSaveSize, event);
                            return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag ? "Can't create a file(size)." : ""), strResponseStringMode);
                        }
                    }
                }
            } else {
                String sTempResponseText = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_CreateDummyFile)Custom Error : " + sTempResponseText, event);
                sTempResponseText = "[FAIL]" + Base.getResponseString(sTempResponseText, strResponseStringMode);

                return sTempResponseText;
            }
        }

    }

	
    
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
		// Starts as [OK]. The catch blocks overwrite it with an error, and the existence check at
		// the end can still return error 030 instead.
		String sResultValue		= "[OK]";
	
		// kFileStartPos is parsed before the GUID check, so a missing or non-numeric value throws
		// out of the method.
		long nFileStartPos		= Long.parseLong((String)parameter.get("kFileStartPos"));
		String strGuid 			= (String)parameter.get("GUID");
		
		// A GUID with a separator, NUL or ".." is answered as if the temp file were absent: error
		// 033, without [FAIL].
		if (strGuid != null && !isPlainNameSegment(strGuid))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found temp file on server - GUID : " +strGuid, event);
			return Base.getResponseString("error|033|" + (bServerErrorMessageFlag?"Not found temp file on server":""), strResponseStringMode);
		}
	
		// 파일을 업로드 하기 위해 서버에 임시로 생성한 파일이 저장되어 있는 서버 상의 경로
		String strTempFolderPath = getTempFileFolder(sTempPath,strGuid);
		String strTempFilePath = strTempFolderPath +sPathChar +strGuid +m_strHSTempSuffix;
		
		// The marker left by kc01 must exist; otherwise the request fails with error 033, without
		// [FAIL].
		if ((bNtlmUse && !(new SmbFile(strTempFilePath, ntlmAuth).exists())) ||
			(!bNtlmUse && !(new File(strTempFilePath).exists())))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found temp file on server - strTempFilePath : " +strTempFilePath, event);
    		return Base.getResponseString("error|033|" + (bServerErrorMessageFlag?"Not found temp file on server":""), strResponseStringMode);
		}
 
		// 저장된 파일 위치 정보를 읽어옴
		String sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
		// The location stored by kc01 must be present, and the file must exist; otherwise the
		// request fails with error 777.
		if (sNewfilelocation == null || sNewfilelocation.equals("") ||
			(bNtlmUse && !(new SmbFile(sNewfilelocation, ntlmAuth).exists())) ||
			(!bNtlmUse && !(new File(sNewfilelocation).exists())))
		{
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-HS_WriteChunkedFile)Error : Not found the file - Newfilelocation : " +sNewfilelocation, event);
			return "[FAIL]" + Base.getResponseString("error|777|" + (bServerErrorMessageFlag?"Not found the file":""), strResponseStringMode);
		}
		
		// The location comes from storage, so the same checks as at creation run again for every
		// chunk.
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
		// "0" means a FileItem and "1" means direct multipart. Any other value writes nothing but
		// still returns [OK] if the target exists.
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
	            	// Seeking inside the preallocated file means writes overwrite in place; the
	            	// length changes only if the chunk runs past the end. For example, offset
	            	// 1048576 and a 131072-byte chunk fill bytes 1048576 to 1179647.
	            	raf.seek(nFileStartPos);
	            	
	            	
					// The FileItem holds this one chunk only; its storage is released in finally.
					bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());

					int bytesRead 	= 0;
			        // Chunks are copied in 131072-byte (128 KiB) reads.
			        byte[] buffer 	= new byte[131072];
			        while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1)
			        {
			        	lMultipartReadLength = lMultipartReadLength +bytesRead;
			            raf.write(buffer, 0, bytesRead);	// at nFileStartPos: a new SmbFileOutputStream would truncate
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
					// Each close sits in its own try, so one failure does not stop the others. In
					// this branch bout and fos are never opened.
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
	            	
	            	// This FileOutputStream shares the descriptor and file position of raf, so the
	            	// buffered writes land from nFileStartPos onward without truncating the file.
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
			// Direct multipart: the chunk is read from the request stream.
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
	            	
					
					// The part's stream stops at the multipart boundary, which limits the chunk to
					// this part's bytes.
					pin = (PartInputStream)filePart.getInputStream();

					int bytesRead 	= 0;
			        byte[] buffer 	= new byte[131072];
			        while ((bytesRead = pin.read(buffer, 0, buffer.length)) != -1)
			        {
			        	lMultipartReadLength = lMultipartReadLength +bytesRead;
			            raf.write(buffer, 0, bytesRead);	// at nFileStartPos: a new SmbFileOutputStream would truncate
					}
				}
				catch (IOException ex)
    			{
					// An aborted part answers error 777. Bytes already written stay in the
					// preallocated file, and the chunk can be sent again to the same offset.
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
	            	// As in the FileItem branch, the position set here carries over to the stream
	            	// opened on raf's descriptor.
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
        
        // Logs the bytes received for this chunk.
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_WriteChunkedFile)Multipart Read Length : " +lMultipartReadLength, event);
        
        // The target must still exist; otherwise the request fails with error 030, whatever the
        // write result was.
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
	
	/**
	 * Returns true only when the value contains no "/", no "\", no NUL character and no ".."
	 * anywhere. For example, "ab12" passes, while "../x" and even "a..b" fail. A null value
	 * throws, so callers test for null first.
	 */
	private static boolean isPlainNameSegment(String value)
	{
		return value.indexOf('/') < 0 && value.indexOf('\\') < 0
			&& value.indexOf('\0') < 0 && !value.contains("..");
	}


	// #region [Variable Declaration]
	// #endregion [Variable Declaration]

	/** End of upload: removes the temporary file and builds the response text */
	private String HS_Fininshed() throws Exception {
		// Same rule as isPlainNameSegment, written inline; a null GUID is not rejected.
		String strGuid = (String) parameter.get("GUID");
		if (strGuid != null && (strGuid.indexOf('/') != -1 || strGuid.indexOf('\\') != -1
				|| strGuid.indexOf("..") != -1 || strGuid.indexOf('\0') != -1)) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : Invalid GUID - " + strGuid, event);
			// This reply carries no [FAIL] prefix.
			return getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""),
					strResponseStringMode);
		}
		String strTempFolderPath = getTempFileFolder(sTempPath, strGuid); 
		String strTempFilePath = strTempFolderPath + sPathChar + strGuid + m_strHSTempSuffix; // File Location before upload completion

		String sShareValue = "";
		// The share value is read and deleted before the marker is checked, so it is consumed even
		// if the request then fails.
		if (bUseShareValue) {
			sShareValue = ShareValueInfoReadWrite("R", strGuid, ""); // The appropriate file share value information is read.
			ShareValueInfoReadWrite("D", strGuid, ""); // delete.
		}

		// The marker from kc01 must exist; otherwise the request fails with error 033.
		if ((bNtlmUse && !new SmbFile(strTempFilePath, ntlmAuth).exists())
				|| (!bNtlmUse && !new File(strTempFilePath).exists())) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : Not found temp file on server - strTempFilePath : " + strTempFilePath,
					event);
			return getResponseString("error|033|" + (bServerErrorMessageFlag ? "Not found temp file on server" : ""),
					strResponseStringMode);
		}

		// The location saved by kc01 must be present, and the file must exist; otherwise the
		// request fails with error 777.
		String sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
		if (sNewfilelocation == null || sNewfilelocation.equals("")
				|| (bNtlmUse && !new SmbFile(sNewfilelocation, ntlmAuth).exists())
				|| (!bNtlmUse && !new File(sNewfilelocation).exists())) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : Not found the file - Newfilelocation : " + sNewfilelocation, event);
			return "[FAIL]" + getResponseString("error|777|" + (bServerErrorMessageFlag ? "Not found the file" : ""),
					strResponseStringMode);
		}

		// The reported name is the stored file's own name, since no handler ran before this point.
		String sResponsefilename = "";
		if (bNtlmUse)
			sResponsefilename = new SmbFile(sNewfilelocation, ntlmAuth).getName();
		else
			sResponsefilename = (new File(sNewfilelocation)).getName();

		try {
			// The marker is deleted first, then its folder. Any exception during this cleanup
			// gives error 777.
			if (bNtlmUse) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFilePath Exist - " + new SmbFile(strTempFolderPath, ntlmAuth).exists(),
						event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFolderPath Exist - " + new SmbFile(strTempFilePath, ntlmAuth).exists(),
						event);

				// At the end, delete the remaining files.
				new SmbFile(strTempFilePath, ntlmAuth).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFilePath, event);
				// The share folder is addressed with a trailing separator for its delete.
				new SmbFile(strTempFolderPath + sPathChar, ntlmAuth).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFolderPath, event);

			} else {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFilePath Exist - " + new File(strTempFolderPath).exists(), event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFolderPath Exist - " + new File(strTempFilePath).exists(), event);

				// At the end, delete the remaining files.
				boolean bTempFilePathDelFlag = new File(strTempFilePath).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFilePath, event);

				// java.io deletes a folder only when it is empty, so this returns false if
				// anything else remains in it.
				boolean bTempFolderPathDelFlag = new File(strTempFolderPath).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(Plugin-Upload-HS_Fininshed-TempDelete)Delete File - " + strTempFolderPath, event);

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFilePath Delete - " + bTempFilePathDelFlag, event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)strTempFolderPath Delete - " + bTempFolderPathDelFlag, event);
			}
		} catch (Exception ex) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : HS upload finish error. - " + ex.toString(), event);
			return "[FAIL]" + getResponseString("error|777|" + (bServerErrorMessageFlag ? "HS upload finish error." : ""),
					strResponseStringMode);
		}

		// The marker must be gone after cleanup. If it survived, the request fails with error 777
		// before any handler runs.
		if ((bNtlmUse && new SmbFile(strTempFilePath, ntlmAuth).exists())
				|| (!bNtlmUse && new File(strTempFilePath).exists())) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Error : HS upload finish error. - strTempFilePath : " + strTempFilePath, event);
			return "[FAIL]" + getResponseString("error|777|" + (bServerErrorMessageFlag ? "HS upload finish error." : ""),
					strResponseStringMode);
		}

		// Set File Last Modified Date
		if (bChangeModifiedDataOfUploadFile) {
			// The timestamp is set here, once all chunk writes are finished.
			if (bNtlmUse) {
				SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
				if (newFile.exists())
					newFile.setLastModified(System.currentTimeMillis());
			} else {
				File newFile = new File(sNewfilelocation);
				if (newFile.exists())
					newFile.setLastModified(System.currentTimeMillis());
			}
		}

		// #region File Server Path Setting
		Dext5CustomError objCustomError = null;
		String sResponseFileServerPath = "";
		String sTempResponseText = "";

		// Same conversion as in PluginFileSave, applied before the reply path is built.
		if (bUseUploadOsPath && sPathChar.equals("\\"))
			sNewfilelocation = getBackslashReplace(sNewfilelocation); // C:/data/... --> C:\data\..

		// The server path is built exactly as in PluginFileSave: the OS path for a physical path,
		// otherwise the virtual prefix plus the context path.
		if (sPhysicalPath != null && !sPhysicalPath.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_Fininshed)PhysicalPath Upload",
					event);

			// OS Path Setting
			sResponseFileServerPath = sNewfilelocation;
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-HS_Fininshed)sResponseFileServerPath : " + sResponseFileServerPath, event);

		} else if (sVirtualPath != null && !sVirtualPath.equals("")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_Fininshed)VirtualPath Upload",
					event);

			// Applying Paths
			if (sVirtualPath.endsWith("/")) {
				sVirtualPath = sVirtualPath.substring(0, sVirtualPath.length());
			}

			// Maps the virtual folder to disk so that its disk prefix can be cut out of the
			// location.
			String sRealVirtualPath = request.getSession().getServletContext().getRealPath(sVirtualPath);

			sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/"); // Win -> Web Path
			sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
			// For example, virtual "/upload", real "C:/web/upload" and location
			// "C:/web/upload/docs/a.txt" give "/upload/docs/a.txt".
			sResponseFileServerPath = sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-HS_Fininshed)sResponseFileServerPath : " + sResponseFileServerPath, event);

			String make_contextpath = "";
			// Context Path
			if (!sContextPath.equals("")) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)sResponseFileServerPath(Context Path-Y-Pre) : " + sResponseFileServerPath,
						event);
				// Adds a leading slash if the context path lacks one.
				if (sContextPath.indexOf("/") == 0) {// 맨앞에 / 이면
					make_contextpath = sContextPath;
				} else {
					make_contextpath = "/" + sContextPath;
				}

				// Adds a trailing slash if missing, so "app" ends up as "/app/".
				if (sContextPath.lastIndexOf("/") != sContextPath.length() - 1) { // 마지막에 / 값이 아니면
					make_contextpath = make_contextpath + "/";
				}
				sResponseFileServerPath = make_contextpath
						+ sResponseFileServerPath.substring(1, sResponseFileServerPath.length());
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)sResponseFileServerPath(Context Path-Y-After) : " + sResponseFileServerPath,
						event);
			} else {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
						"(CMD-HS_Fininshed)sResponseFileServerPath(Context Path-N) : " + sResponseFileServerPath,
						event);
			}
		}
		// #endregion

		// #region UploadCompleteBeforeEvent
		String responseCustomValue = "";
		String responseGroupId = "";
		// Same before-complete handler pair as in PluginFileSave, run now that all chunks are on
		// disk.
		if (event != null) {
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
			    // Replaces the custom error with the first handler's value, null included.
			    objCustomError = refValues.getCustomError();
			    responseCustomValue = refValues.getResponseCustomValue();
			    responseGroupId = refValues.getResponseGroupId();
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteBeforeEvent Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
			}
			
			try {
		        UploadEventEntity parameterEntity = new UploadEventEntity();

		        parameterEntity.setRequest(request);
		        parameterEntity.setResponse(response);
		        parameterEntity.setNewFileLocation(sNewfilelocation);
		        parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
		        parameterEntity.setResponseFileName(sResponsefilename);
		        parameterEntity.setResponseCustomValue(responseCustomValue);
		        // The extended handler's group id is taken from the request again, not from the
		        // first handler.
		        parameterEntity.setResponseGroupId((String)parameter.get("fileGroupID"));
		        parameterEntity.setFileIndex((String)parameter.get("fileIndex"));
		        parameterEntity.setShareValue(sShareValue);
		        
		        event.UploadCompleteBeforeEventExExec(parameterEntity);
		        
		        sNewfilelocation = parameterEntity.getNewFileLocation();
		        sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
		        sResponsefilename = parameterEntity.getResponseFileName();
		        // A non-null error from the extended handler wins; otherwise the first handler's
		        // value stays.
		        objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
		        responseCustomValue = parameterEntity.getResponseCustomValue();
		        responseGroupId = parameterEntity.getResponseGroupId();
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteBeforeExEvent Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteBeforeEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
			}
		}
		
		String addResponseValue = "";
		// Values containing "*", "|" or a backspace are dropped, because those characters separate
		// the reply fields.
		if (responseCustomValue != null && !responseCustomValue.equals("") && responseCustomValue.indexOf("*") == -1 && responseCustomValue.indexOf("|") == -1 && responseCustomValue.indexOf("\b") == -1) {
			addResponseValue += "|"+responseCustomValue;
		}
		if (responseGroupId != null && !responseGroupId.equals("") && responseGroupId.indexOf("*") == -1 && responseGroupId.indexOf("|") == -1 && responseGroupId.indexOf("\b") == -1) {
			addResponseValue += "\b"+responseGroupId;
		}

		// Built first and then overwritten below if a handler set a custom error.
		sTempResponseText = getResponseString(sResponseFileServerPath + "*" + sResponsefilename+addResponseValue, strResponseStringMode); // OK - Return response text
		if (objCustomError != null) {
			sTempResponseText = "error|" + objCustomError.getErrorCode() + "|"
					+ (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-HS_Fininshed)Custom Error : " + sTempResponseText, event);
			sTempResponseText = "[FAIL]" + getResponseString(sTempResponseText, strResponseStringMode);
		}

		// Only decides whether to log success; the reply must be at least six characters long.
		if (!sTempResponseText.substring(0, 6).equals("[FAIL]")) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-HS_Fininshed)File upload OK", event);
		}
		// #endregion UploadCompleteBeforeEvent

		// #region UploadCompleteEvent
		if (event != null && objCustomError == null) {
			// Completion handlers run only without a custom error. A failure here returns error
			// 100, without [FAIL], although the file is complete.
			try {
				event.UploadCompleteEventExec(request, response, sNewfilelocation, sResponseFileServerPath,
						sResponsefilename);
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteEvent Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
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
			} catch (Exception ex) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-HS_Fininshed)UploadCompleteEventEx Exception : " + ex.toString(), event);
				return getResponseString(
						"error|100|" + (bServerErrorMessageFlag ? "UploadCompleteEvent Exception : " + ex.getMessage()
								: ""),
						strResponseStringMode);
			}
		}
		// #endregion

		return sTempResponseText;
	}
}

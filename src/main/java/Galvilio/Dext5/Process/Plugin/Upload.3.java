package Galvilio.Dext5.Process.Plugin;

import Galvilio.Dext5.Codec.Binary.Base64InputStream;
import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.Servlet.Multipart.FilePart;
import Galvilio.Dext5.Servlet.Multipart.MultipartParser;
import Galvilio.Dext5.Servlet.Multipart.ParamPart;
import Galvilio.Dext5.Servlet.Multipart.Part;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

import org.apache.commons.fileupload.FileItem;

public class Upload extends Base {

	/** allowed file extensions */
	private String sFileWhiteList = "";

	/** forbidden file extensions */
	private String sFileBlackList = "";
	
	/** black word list (file name) for file name */
	private String[] sFileBlackWordList = null;
	
	/** physical path for upload directory */
	private String sPhysicalPath = "";
	
	/** virtual path for upload URL */
	private String sVirtualPath = "";
	
	/** start of physical path slash allowed */
	private boolean bStartPhysicalPathSlashAllowed = false;
	
	/** extension special characters allowed */
	private String sAllowExtensionSpecialSymbol = "";
	
	/** allow upload directory path */
	private String[] arrAllowUploadDirectoryPath = null;
	
	/** use share value */
	private boolean bUseShareValue = false;
	
	/**
	 * Appends a chunk of a resumable upload to its target file.
	 * @return String
	 * @throws Exception
	 */
	private String PluginFileResumeSave() throws Exception {
		Dext5CustomError objCustomError				= null;
		String sLocationInfo						= "";
		String sNewfilelocation						= "";
		String sNewFolderlocation					= "";
		String sResponsefilename					= "";
		String sFileDateEncrypt						= "";
		String sHashMac								= "";
		String sShareValue							= "";

		if( (String)parameter.get("RESUMEGUID") == null || ((String)parameter.get("RESUMEGUID")).equals("") ||
				(String)parameter.get("fileName") == null || ((String)parameter.get("fileName")).equals("") ) {
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Invalid parameter --- Resume GUID : " + (String)parameter.get("RESUMEGUID"), event);
			return "[FAIL]" + Base.getResponseString("error|009|" + (bServerErrorMessageFlag ? "Invalid parameter" : ""), strResponseStringMode);
		}
		
		String strGuid				= (String)parameter.get("RESUMEGUID");
		String strTempFolder		= getTempFileFolder(sTempPath, strGuid);
		String strTempFilePath		= strTempFolder + sPathChar + strGuid + m_strHSTempSuffix; 

		boolean bFirst = false;
		if( bNtlmUse ? (new SmbFile(strTempFilePath, ntlmAuth).exists()) : (new File(strTempFilePath).exists()) )
		{
			sNewfilelocation = FileLocationInfoReadWrite("R", strGuid, "");
					
			if( sNewfilelocation == null || sNewfilelocation.equals("") || 
				( bNtlmUse ? !(new SmbFile(sNewfilelocation, ntlmAuth).exists()) : !(new File(sNewfilelocation).exists()) ) ) {
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Error : Not found directory on server - Newfilelocation : " + sNewfilelocation, event);
				return Base.getResponseString("error|006|" + (bServerErrorMessageFlag ? "Not found directory on server" : ""), strResponseStringMode);
			}
			
			sResponsefilename = (bNtlmUse ? (new SmbFile(sNewfilelocation, ntlmAuth).getName()) : (new File(sNewfilelocation).getName()));	
		} else {
			bFirst = true;
			String[] aryLocationInfo;
			int iParseStartIdx;
			int iParseEndIdx;
			String sPrevStr = "";
			String sParseStr = "";
			String sNextStr = "";
			
			if( sPhysicalPath != null && !sPhysicalPath.equals("") ) {
				iParseStartIdx = sPhysicalPath.indexOf(trans_unitDelimiter);
				iParseEndIdx = sPhysicalPath.indexOf(trans_unitAttributeDelimiter);
				sPrevStr = "";
				sParseStr = "";
				sNextStr = "";
				
				while( iParseStartIdx > -1 && iParseEndIdx > -1 ) {

					sPrevStr = sPhysicalPath.substring(0, iParseStartIdx);
					sParseStr = sPhysicalPath.substring(iParseStartIdx + 1, iParseEndIdx);
					sNextStr = "";
					if( iParseEndIdx + 1 != sPhysicalPath.length() ) {
						sNextStr = sPhysicalPath.substring(iParseEndIdx + 1, sPhysicalPath.length());
					}
					
					if( parameter.get(sParseStr) != null ) {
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
			
			sLocationInfo = GetFileLocationInfo(sTempPath, sPhysicalPath, sVirtualPath, false, bStartPhysicalPathSlashAllowed, true);			 
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)locationInfo : " + sLocationInfo, event);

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
			sNewfilelocation = aryLocationInfo[0];
			sResponsefilename = aryLocationInfo[1];
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)newfilelocation : " + sNewfilelocation, event);
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)responsefilename : " + sResponsefilename, event);
			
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
					event.UploadBeforeInitializeEventExExec(parameterEntity);
					
					sNewfilelocation = parameterEntity.getNewFileLocation();
					sResponsefilename = parameterEntity.getResponseFileName();
					objCustomError = parameterEntity.getCustomError();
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

			FileLocationInfoReadWrite("W", strGuid, sNewfilelocation);
			
			if (bUseShareValue && sShareValue != null && !sShareValue.equals("")) {
				ShareValueInfoReadWrite("W", strGuid, sShareValue);
			}
		}
		
		if( objCustomError == null )
		{
			// reject paths containing null byte sequences
			Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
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

			boolean dext5Encoded = false;
			long lMultipartReadLength = 0;
			if(request.getHeader("Dext5-Encoded") != null) dext5Encoded = true;

			sFileDateEncrypt = (String)parameter.get("fileDataEncrypt");
			if (sFileDateEncrypt != null && sFileDateEncrypt.length() > 0) {
				sFileDateEncrypt = sFileDateEncrypt.substring(0, 1);
			}
			
			String bMultipartDirectUpload = (String)parameter.get("bMultipartDirectUpload");
			if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0")) {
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

						String ps = request.getHeader("X-Raon-Ps");
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Header-X-Raon-Ps : " + ps, event);
						SmbFile fTempFile = new SmbFile(sNewfilelocation, ntlmAuth); 
						if (ps != null && !ps.equals("") && fTempFile.exists()) {
							bSeekFlag = true;
							long startOffset = Long.parseLong(ps);
							raf = new SmbRandomAccessFile( fTempFile, "rw" );
							raf.setLength(startOffset);
							raf.seek(startOffset);
							if(dext5Encoded) {
								bin = new BufferedInputStream(new Base64InputStream(((FileItem)parameter.get("fiInputStream")).getInputStream()));
							} else {
								bin = new BufferedInputStream(((FileItem)parameter.get("fiInputStream")).getInputStream());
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
									if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
										sha256_HMAC.update(cipherBlock, 0, cipherBytes);
									}
								}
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

						if (ps != null && !ps.equals("")) {
							long startOffset = Long.parseLong(ps);
							fos = createFileOutputStream(new File(sNewfilelocation), startOffset);
						} else {
							fos = new FileOutputStream(sNewfilelocation, true);
						}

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
						if (bTmpExec && bin_tmp != null ) bin_tmp.close();
						if (bout != null) bout.close();
						if (bin != null) bin.close();
						if (fos != null) fos.close();

						if ((FileItem)parameter.get("fiInputStream") != null) {
							((FileItem)parameter.get("fiInputStream")).delete();
						}
					}
				}

				if (sFormDataIntegrity != null && !sFormDataIntegrity.equals("")) {
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)sFormDataIntegrity : " + sFormDataIntegrity, event);
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)sHashMac : " + sHashMac, event);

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

				MultipartParser parser;
				Part part;
				FilePart filePart = (FilePart)parameter.get("filePart");
				String sReqEnd = (String)parameter.get("reqend");

				String secret = sUploadServerVersion.substring(0, 11);
				if(bNtlmUse)
				{

					SmbFileOutputStream fos = null;
					BufferedInputStream bin = null;
					BufferedOutputStream bout = null;
					SmbRandomAccessFile raf = null;
					boolean bSeekFlag = false;
					try {
						Cipher cipher = Cipher.getInstance(cipherTransformation);
						byte[] keyBytes = getKeyBytes(secret);
						SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
						IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
						cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

						String ps = request.getHeader("X-Raon-Ps");
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Header-X-Raon-Ps : " + ps, event);
						SmbFile fTempFile = new SmbFile(sNewfilelocation, ntlmAuth);
						if (ps != null && !ps.equals("") && fTempFile.exists()) {
							bSeekFlag = true;
							long startOffset = Long.parseLong(ps);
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
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)Multipart Read Length : " + lMultipartReadLength, event);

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

				if (sReqEnd != null && sReqEnd.equals("1")) {
					// the last request carries the integrity hash as the next form part
					parser = (MultipartParser)parameter.get("fileParser");
					part = parser.readNextPart();
					if (part != null) {
						ParamPart paramPart = (ParamPart) part;
						String sFormDataIntegrity = paramPart.getStringValue();
						BufferedInputStream bin_tmp = null;
						try {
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

							StringBuffer hashString = new StringBuffer();
							byte[] hashByte = sha256_HMAC.doFinal();
							for( int i = 0, nLength = hashByte.length; i < nLength; i++ ) {
								hashString.append( Integer.toString( (hashByte[i] & 0xff) + 0x100, 16).substring( 1 ) );
							}

							sHashMac = hashString.toString();
						} catch(Exception ex) {
							sHashMac = null;
							throw new Exception(ex.toString());
						} finally {
							if(bin_tmp != null)
								bin_tmp.close();
						}

						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)sFormDataIntegrity : " + sFormDataIntegrity, event);
						ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)sHashMac : " + sHashMac, event);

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

			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uploadPlugIn-ResumeUp:Y)File Resume Save OK", event);
			return "[OK]";
		}
		else
		{
			// error set by the upload event handler
			String sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
			ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadPlugIn-ResumeUp:Y)Custom Error : " + sResultValue, event);
			sResultValue = "[FAIL]" + Base.getResponseString(sResultValue, strResponseStringMode);
			return sResultValue;
		}
	}
}

/*
 * Handles one HTML4-style upload request and returns the response text for it. Run checks the
 * caller and gets the target path and response name from GetFileLocationInfo. It lets the event
 * hooks rewrite those values, then validates the path, the extension, blacklisted words and the
 * allowed directories. It writes the file to a local path or, with NTLM enabled, to an SMB path,
 * and then checks the size limit, the extension detector and that the file exists. It builds a
 * success string and runs the completion hooks. The custom error and the share value set by
 * earlier hooks carry forward to later ones, and the completion events run only after a success
 * with no custom error.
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
 * HTML4 Uploading function
 */

public class Upload extends Base {

	/**
	 * Extension allow list and deny list. Both are handed unchanged to CheckFileExtensionEx
	 * together with the final target path, so their format is whatever that check expects.
	 */
	private String sFileWhiteList = "";
	private String sFileBlackList = "";
	/**
	 * Words that may not appear in the stored file name. CheckBlackWord tests them only against
	 * the last path segment, after the hooks may have renamed the file.
	 */
	private String[] sFileBlackWordList = null;
	/**
	 * Base directories given to GetFileLocationInfo. After a successful write, a non-empty
	 * physical path makes the response report the server file path itself; otherwise a non-empty
	 * virtual path makes it report a web path.
	 */
	private String sPhysicalPath = "";
	private String sVirtualPath = "";
	/**
	 * Prefix for the reported web path in the virtual-path case. An empty string leaves that path
	 * without a context segment; equals is called on it there, so it must not be null.
	 */
	private String sContextPath = "";
	/**
	 * Only forwarded to GetFileLocationInfo.
	 */
	private boolean bStartPhysicalPathSlashAllowed = false;
	/**
	 * Comma-separated extra characters inserted raw into the extension character class, without
	 * escaping or trimming. For example, "_,-" yields [^0-9a-zA-Z_-], and "_, -" also admits a
	 * space. A symbol with regex meaning, such as ] or \, changes the pattern. It must not be
	 * null, because equals is called on it.
	 */
	private String sAllowExtensionSpecialSymbol = "";
	/**
	 * When non-null, the target path must pass allowDirectoryPathCheck. Null skips the directory
	 * check entirely.
	 */
	private String[] arrAllowUploadDirectoryPath = null;
	/**
	 * When true, every write branch sets the stored file's last-modified time to the current time,
	 * provided the file exists afterwards.
	 */
	private boolean bChangeModifiedDataOfUploadFile = false;
	/**
	 * When true and the server separator is a backslash, the path reported to the client is
	 * converted by getBackslashReplace before the response is built.
	 */
	private boolean bUseUploadOsPath = false;

	/**
	 * Passes request, response, logging, NTLM credentials and response settings to Base, and keeps
	 * the upload policy values for Run. Nothing is validated here, so malformed values surface
	 * only when Run uses them.
	 */
	public Upload(HttpServletRequest request, HttpServletResponse response, HashMap parameter,
			UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType,
			String strLogLevel, String sFileWhiteList, String sFileBlackList, String[] sFileBlackWordList,
			String sPhysicalPath, String sVirtualPath, String sContextPath, boolean bNtlmUse, String sNtlmDomain,
			String sNtlmUsername, String sNtlmPassword, boolean bStartPhysicalPathSlashAllowed,
			String sAllowExtensionSpecialSymbol, String pResponseStringMode, boolean bServerErrorMessageFlag,
			String[] arrAllowUploadDirectoryPath, boolean bChangeModifiedDataOfUploadFile, boolean bUseUploadOsPath) {

		// ntlmAuth, sPathChar, iBufferSize, strResponseStringMode and the post-message texts used
		// by Run are inherited from Base rather than declared in this class.
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel,
				bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag); // Common
																														// Class
																														// 초기화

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
	 * Several early exits return the bare getResponseString result without the post-message
	 * wrapping: a hook exception, a directory-check failure, and a missing folder. Every other
	 * path returns the result placed between Base.strPostMessageText1 and strPostMessageText2.
	 * Exceptions thrown while closing streams, or when parsing limitOneFileSize, leave Run
	 * uncaught.
	 */
	public String Run() throws Exception {
		// Stays empty while every check has passed. Each later stage runs only while it is still
		// empty, so the first failure decides the reported error.
		String sResultValue = "";
		String sLocationInfo = "";
		String sNewfilelocation = "";
		String sResponsefilename = "";
		String sResponseFileServerPath = "";
		String sShareValue = "";
		Dext5CustomError objCustomError = null;
		// Set only after the success string is built. It gates the completion events at the end.
		boolean bUploadSuccess = false;

		// A request that is not recognised as the html4 caller gets error 013; no file is written
		// and no event runs.
		if (!this.CheckCaller("html4", this.event)) {
			this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
					"(CMD-uploadHtml4Request)Bad Request Type" + " - CheckCaller(\"html4\") : "
							+ this.CheckCaller("html4", this.event),
					this.event);

			sLocationInfo = "error|013|" + ((bServerErrorMessageFlag) ? "Bad Request Type" : "");

			sResultValue = getResponseString(sLocationInfo, this.strResponseStringMode);

		} else {

			// 0:새로운 파일경로, 1:응답 파일이름
			sLocationInfo = this.GetFileLocationInfo(this.sTempPath, this.sPhysicalPath, this.sVirtualPath, false,
					this.bStartPhysicalPathSlashAllowed, true);

			this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
					"(CMD-uploadHtml4Request)locationInfo : " + sLocationInfo, this.event);
			// A null or empty location info falls to the final else with error 006. A value
			// starting with "error" is formatted and returned as the response. Any other value is
			// split on | into the new file path and the response file name.
			if ((sLocationInfo != null) && (!sLocationInfo.equals(""))) {
				if (sLocationInfo.indexOf("error") == 0) {
					this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
							"(CMD-uploadHtml4Request)Error : " + sLocationInfo, this.event);
					sResultValue = getResponseString(sLocationInfo, this.strResponseStringMode);
				} else {
					// Only the first two fields are read, so the value must contain at least one |
					// or the indexing throws ArrayIndexOutOfBoundsException.
					String[] aryLocationInfo = sLocationInfo.split("\\|");

					sNewfilelocation = aryLocationInfo[0];
					sResponsefilename = aryLocationInfo[1];

					this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
							"(CMD-uploadHtml4Request)newfilelocation : " + sNewfilelocation, this.event);
					this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
							"(CMD-uploadHtml4Request)responsefilename : " + sResponsefilename, this.event);
					// UploadBeforeInitializeEventExec(추가EventHandler)
					if (this.event != null) {

						// Compared with the path after the hooks. Any difference, including one
						// caused only by the separator rewriting, sends the path through
						// InitializeEventFileExec.
						String sBeforeNewfilelocation = sNewfilelocation;

						// Before the hooks see the path, it uses the server separator: forward
						// slashes when sPathChar is /, or getBackslashReplace's form when it is a
						// backslash.
						if (this.sPathChar.equals("/")) {
							sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
						} else if (this.sPathChar.equals("\\")) {
							sNewfilelocation = getBackslashReplace(sNewfilelocation);
						}

						try {	
							// The first hook receives request, response, path and name. It may
							// change path and name, set a custom error and set a share value, all
							// of which are read back after the call.
							ReferenceValues refValues = new ReferenceValues();
							refValues.setRequest(this.request);
							refValues.setResponse(this.response);
							refValues.setNewFileLocation(sNewfilelocation);
							refValues.setResponseFileName(sResponsefilename);
							
							this.event.UploadBeforeInitializeEventExec(refValues);

							// 이벤트에서 변경된 값을 받음
							sNewfilelocation = refValues.getNewFileLocation();
							sResponsefilename = refValues.getResponseFileName();
							objCustomError = refValues.getCustomError();
							sShareValue =  refValues.getShareValue();
							
						} catch (Exception ex) {
							this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
									"(CMD-uploadHtml4Request)UploadBeforeInitializeEvent Exception : " + ex.toString(),
									this.event);
							// A throwing hook ends the request at once with error 100, unwrapped,
							// before anything is written.
							return getResponseString("error|100|" + ((bServerErrorMessageFlag)
									? "UploadBeforeInitializeEvent Exception : " + ex.getMessage()
									: ""), this.strResponseStringMode);
						}

						// UploadBeforeInitializeEventExExec(추가EventHandler)
						try {
							// The second hook receives the values as the first hook left them,
							// including the share value. Its custom error replaces the first
							// hook's only when it is non-null.
							UploadEventEntity parameterEntity = new UploadEventEntity();
							parameterEntity.setRequest(this.request);
							parameterEntity.setResponse(this.response);
							parameterEntity.setNewFileLocation(sNewfilelocation);
							parameterEntity.setResponseFileName(sResponsefilename);							
							parameterEntity.setShareValue(sShareValue);
							this.event.UploadBeforeInitializeEventExExec(parameterEntity);

							// 이벤트에서 변경된 값을 받음
							sNewfilelocation = parameterEntity.getNewFileLocation();
							sResponsefilename = parameterEntity.getResponseFileName();
							objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
							sShareValue =  parameterEntity.getShareValue();
							
						} catch (Exception ex) {
							this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
									"(CMD-uploadHtml4Request)UploadBeforeInitializeEventEx Exception : " + ex.toString(),
									this.event);
							return getResponseString("error|100|" + ((bServerErrorMessageFlag)
									? "UploadBeforeInitializeEvent Exception : " + ex.getMessage()
									: ""), this.strResponseStringMode);
						}
						
						// A path that starts with two backslashes keeps its backslashes; any other
						// path has every backslash turned into /. Folder extraction later depends
						// on this, splitting at the last / or, for such paths, at the last
						// backslash.
						if(sNewfilelocation.indexOf("\\\\") != 0) { //최초 시작 부분이 '\\'가 아닐때만 '\' -> '/'로 대체
							sNewfilelocation = sNewfilelocation.replaceAll("\\\\", "/");
						} 
						
						if (! sBeforeNewfilelocation.equals(sNewfilelocation)) {
							
							String[] arrReturnValue;
							
							// When the path changed, the |-separated result replaces both path and
							// response name, so it must yield at least two fields.
							arrReturnValue = InitializeEventFileExec(sNewfilelocation, true).split("\\|");
							sNewfilelocation = arrReturnValue[0];
							sResponsefilename = arrReturnValue[1];								
						}
					}


					// 이벤트에서 사용자 정의 에러가 지정되지 않았을때에만 처리
					if (objCustomError == null) {

						// % 포함여부 체크
						// Filepath(일부) ex) .asp%00.jpg%00.php%00.s
						Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
						// The pattern matches the literal text %00 or %zz anywhere in the path. A
						// match gives error 031 and, because sResultValue is then non-empty, skips
						// the remaining checks.
						if (checkFilePath(checkFilePathPattern, sNewfilelocation)) {
							this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
									"(CMD-uploadHtml4Request)The file path contains a null byte attack string" + " - Newfilelocation : "
											+ sNewfilelocation,
									event);

							sResultValue = getResponseString(
									"error|031|" + ((bServerErrorMessageFlag)
											? "The file path contains a null byte attack string"
											: ""),
									this.strResponseStringMode);
						}

						// 확장자 체크
						// fileWhiteList(화이트리스트) 및 fileBlackList(블랙리스트)에 의해 파일확장자 체크
						if (sResultValue.equals("")) {
							String strCheckFileExtensionPattern;
							String[] spAllowExtensionSpecialSymbol;
						    // Builds a negated class that matches one character which is not an
						    // ASCII letter, digit or listed symbol. How a match affects the
						    // verdict is decided inside CheckFileExtensionEx.
						    strCheckFileExtensionPattern = "[^0-9a-zA-Z";
							if (!sAllowExtensionSpecialSymbol.equals("")) {
								spAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol.split(",");
								for (int i = 0, iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length; i < iAllowExtensionSpecialSymbolLength; i++)
									strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
				            }
							strCheckFileExtensionPattern += "]";
						    
							Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

							// A false result from the combined allow/deny check gives error 012.
							if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, sNewfilelocation,
									checkFileExtensionPattern)) {
								this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
										"(CMD-uploadHtml4Request)Not allowed file extension" + " - Newfilelocation : "
												+ sNewfilelocation,
										event);

								sResultValue = getResponseString(
										"error|012|"
												+ ((bServerErrorMessageFlag) ? "Not allowed file extension" : ""),
										this.strResponseStringMode);
							}
						}

						// 금지어 체크
						// 금지어 목록(sFileBlackWordList)에 의해 파일이름에 금지어 체크
						if ((sResultValue.equals(""))) {
							// Only the final name segment is checked. It is taken through SmbFile
							// with ntlmAuth when NTLM is on, or through java.io.File otherwise.
							String strFileName = "";

							if (this.bNtlmUse) {
								strFileName = new SmbFile(sNewfilelocation, ntlmAuth).getName();
							} else {
								strFileName = new File(sNewfilelocation).getName();
							}

							// A true result means a listed word occurs in the name, which gives
							// error 018.
							if (CheckBlackWord(this.sFileBlackWordList, strFileName)) {
								this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
										"(CMD-uploadHtml4Request)There does not allow the string included in the file name" + " - FileName : "
												+ strFileName,
										event);

								sResultValue = getResponseString("error|018|"
										+ ((bServerErrorMessageFlag) ? "There does not allow the string included in the file name"
												: ""),
										this.strResponseStringMode);
							}
						}

						// 업로드 허용 경로 체크
						if (sResultValue.equals("") && this.arrAllowUploadDirectoryPath != null) {

							// A non-empty result is already a complete response string. It is
							// returned directly, skipping both the post-message wrapping and the
							// custom-error handling at the end.
							String strResult = allowDirectoryPathCheck(this.arrAllowUploadDirectoryPath,
									sNewfilelocation, true, this.bServerErrorMessageFlag, "U", false,
									this.strResponseStringMode);

							if (!strResult.equals("")) {
								this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
										"(CMD-uploadHtml4Request)Error : This is not an uploadable path." + " - " + "Newfilelocation : "
												+ sNewfilelocation,
										event);

								return strResult;
							}
						}

						// 최종 upload 관련 처리
						if (sResultValue.equals("")) {
							String sNewFolderlocation = "";

							if(sNewfilelocation.indexOf("\\\\") != 0 ) { //lastIndexOf() 함수를 이용하여 맨끝 / 위치 확인하기 위함
								sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf("/"));
							} else {

								sNewFolderlocation = sNewfilelocation.substring(0, sNewfilelocation.lastIndexOf( "\\" ));
							}

							// NTLM을 사용하는 경우, SMB방식으로 처리
							if (this.bNtlmUse) {

								// A missing folder is created with mkdirs. Its return value is not
								// checked here; the existence test that follows returns error 006,
								// unwrapped, if creation failed.
								SmbFile fRealFilePath = new SmbFile(sNewFolderlocation, ntlmAuth);

								if (!fRealFilePath.exists()) {
									fRealFilePath.mkdirs();
								}

							} else { // NTLM 사용하지 않는 경우

								File fRealFilePath = new File(sNewFolderlocation);

								if (!fRealFilePath.exists()) {
									fRealFilePath.mkdirs();
								}
							}

							// 파일 저장 경로 존재 여부 검사
							if (this.bNtlmUse) {
								if (!new SmbFile(sNewFolderlocation, ntlmAuth).exists()) {
									this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
											"(CMD-uploadHtml4Request)Error : Not found directory on server" + " - sNewFolderlocation : "
													+ sNewFolderlocation,
											event);
									return getResponseString(
											"error|006|"
													+ ((bServerErrorMessageFlag) ? "Not found directory on server"
															: ""),
											this.strResponseStringMode);
								}
							} else {
								if (!new File(sNewFolderlocation).exists()) {
									this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
											"(CMD-uploadHtml4Request)Error : Not found directory on server" + " - sNewFolderlocation : "
													+ sNewFolderlocation,
											event);
									return getResponseString(
											"error|006|"
													+ ((bServerErrorMessageFlag) ? "Not found directory on server"
															: ""),
											this.strResponseStringMode);
								}
							}

							// Set when no file data was written, or when a zero-length file was
							// removed. It skips stream cleanup in the FileItem branches and later
							// yields error 017 instead of success.
							boolean zeroByteError = false;

							// The bMultipartDirectUpload parameter chooses the write method. "0"
							// copies from the FileItem stored under fiInputStream; "1" writes the
							// FilePart stored under filePart directly. Any other value, including
							// null, writes nothing and continues to the size, detector and
							// existence checks.
							this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
									"(CMD-uploadHtml4Request)File Upload Start.", this.event);

							//-----------------------------
							// 방법 구분
							//-----------------------------
							String bMultipartDirectUpload = (String) parameter.get("bMultipartDirectUpload");

							//-----------------------------
							// 기존방식
							//-----------------------------
							if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("0")) {
								// Counts copied bytes; the count is used only for the log line
								// after this branch.
								long lMultipartReadLength = 0L;

								// 파일 저장 진행
								if (bNtlmUse) { // NTLM을 사용하는 경우, SMB방식으로 처리

									SmbFileOutputStream sfos = null;
									BufferedInputStream bin = null;
									BufferedOutputStream bout = null;

									try {
										// Zero Kbyte File을 허용하고 업로드 데이터가 없을때 빈 파일 생성
										if (((FileItem) parameter.get("fiInputStream") == null)
												&& ((String) parameter.get("allowedZeroFileSize")).equals("1")) {

											// With no uploaded item and allowedZeroFileSize equal
											// to "1", an empty file is created at the target; the
											// zero-length write only opens the stream.
											// allowedZeroFileSize must be present whenever
											// fiInputStream is absent, because equals is called on
											// it.
											sfos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));
											bout = new BufferedOutputStream(sfos);

											byte[] buffer = new byte[0];
											bout.write(buffer, 0, 0);

										} else if (((FileItem) parameter.get("fiInputStream") != null)) {

											sfos = new SmbFileOutputStream(new SmbFile(sNewfilelocation, ntlmAuth));

											// Copies in chunks of iBufferSize bytes until read
											// returns -1, writing only the n bytes read each time.
											// With an 8192-byte buffer, a 10000-byte item is
											// copied as 8192 and then 1808 bytes.
											bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream"))
													.getInputStream());
											bout = new BufferedOutputStream(sfos);

											int n = 0;
											byte[] buffer = new byte[iBufferSize];

											while ((n = bin.read(buffer, 0, buffer.length)) != -1) {
												lMultipartReadLength += n;
												bout.write(buffer, 0, n);
											}

										} else { // 업로드를 시도했으나 실제파일데이터가 없는 경우

											// Zero Kbyte File을 허용하지 않는데 파일 데이터가 없는 경우
											// 0바이트 파일 예외처리
											zeroByteError = true;
										}

									} catch (IOException ex) {

										// Every IOException from this block, not only a full disk,
										// is reported as error 025.
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : The space of the disk where the file is stored is insufficient",
												this.event);

										sResultValue = getResponseString("error|025|" + ((bServerErrorMessageFlag)
												? "The space of the disk where the file is stored is insufficient"
												: ""), this.strResponseStringMode);

									} catch (Exception ex) {

										// Any other exception gives error 500, with the exception
										// text only when bServerErrorMessageFlag is set.
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : " + ex.toString(), this.event);
										sResultValue = getResponseString(
												"error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""),
												this.strResponseStringMode);
									} finally {
										// Cleanup runs only when data or an empty file was
										// written. The buffered stream is closed first so its
										// pending bytes reach the SMB stream. An IOException
										// raised while closing is not caught and leaves Run.
										if (!zeroByteError) {

											if (bout != null) {
												bout.close();
											}
											if (sfos != null) {
												sfos.close();
											}
											// 업로드 데이터 없이 빈 파일을 생성했던 경우 제외하고 닫기
											if (((FileItem) parameter.get("fiInputStream") != null)
													|| (!((String) parameter.get("allowedZeroFileSize")).equals("1"))) {

												// Reached only when an item was copied. Its input is
												// closed, and FileItem.delete then removes the
												// item's stored upload data.
												if (bin != null) {
													bin.close();
												}
												
												if (((FileItem) parameter.get("fiInputStream") != null)) {
													((FileItem) parameter.get("fiInputStream")).delete();
												}
												
											}
											
											// 업로드 처리 후 파일 lastModified 변경
											if (bChangeModifiedDataOfUploadFile) {
												// The timestamp is changed only if the file exists
												// after the write.
												SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
												if (newFile.exists()) {
													newFile.setLastModified(new java.util.Date().getTime());
												}
											}
										}

									}
								} else { // NTLM 사용하지 않는 경우

									// Same flow as the SMB branch, writing through
									// FileOutputStream to the local path. Opening it this way
									// replaces the content of an existing file with the same name.
									FileOutputStream fos = null;
									BufferedInputStream bin = null;
									BufferedOutputStream bout = null;

									try {

										// 0 Kbyte file 정책으로 인한 처리
										// Zero Kbyte File을 허용하나, 클라이언트에서 아예 업로드를 시도하지 않은 경우
										if ((((FileItem) parameter.get("fiInputStream") == null)
												&& ((String) parameter.get("allowedZeroFileSize")).equals("1"))) {

											// Empty-file case for allowedZeroFileSize "1" with no
											// uploaded item.
											fos = new FileOutputStream(sNewfilelocation);
											bout = new BufferedOutputStream(fos);

											byte[] buffer = new byte[0];
											bout.write(buffer, 0, 0);

										} else if (((FileItem) parameter.get("fiInputStream") != null)) {

											fos = new FileOutputStream(sNewfilelocation);

											bin = new BufferedInputStream(((FileItem) parameter.get("fiInputStream"))
													.getInputStream());
											bout = new BufferedOutputStream(fos);

											int n = 0;
											byte[] buffer = new byte[iBufferSize];

											// Chunked copy identical to the SMB branch, counting
											// bytes for the log.
											while ((n = bin.read(buffer, 0, buffer.length)) != -1) {
												lMultipartReadLength += n;
												bout.write(buffer, 0, n);
											}

										} else { // 업로드를 시도했으나 실제파일데이터가 없는 경우

											// Zero Kbyte File을 허용하지 않는데 파일 데이터가 없는 경우
											// 0바이트 파일 예외처리
											zeroByteError = true;
										}

									} catch (IOException ex) {
										// As in the SMB branch, every IOException maps to error
										// 025.
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : The space of the disk where the file is stored is insufficient",
												event);

										sResultValue = getResponseString("error|025|" + ((bServerErrorMessageFlag)
												? "The space of the disk where the file is stored is insufficient"
												: ""), this.strResponseStringMode);

									} catch (Exception ex) {
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : " + ex.toString(), event);

										sResultValue = getResponseString(
												"error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""),
												this.strResponseStringMode);
									} finally {
										// Mirrors the SMB cleanup: closes streams, releases the
										// item's stored data and optionally updates the timestamp,
										// only when a file was written.
										if (!zeroByteError) {
											if (bout != null) {
												bout.close();
											}
											if (fos != null) {
												fos.close();
											}
											// 업로드 데이터 없이 빈 파일을 생성했던 경우 제외하고 닫기
											if (((FileItem) parameter.get("fiInputStream") != null)
													|| (!((String) parameter.get("allowedZeroFileSize")).equals("1"))) {

												if (bin != null) {
													bin.close();
												}
												if (((FileItem) parameter.get("fiInputStream") != null)) {
													((FileItem) parameter.get("fiInputStream")).delete();
												}
											}
											
											// 업로드 처리 후 파일 lastModified 변경
											if (bChangeModifiedDataOfUploadFile) {
												java.io.File newFile = new File(sNewfilelocation);
												if (newFile.exists()) {
													newFile.setLastModified(new java.util.Date().getTime());
												}
											}
										}
										
									}
								}

								// The logged length stays 0 when the empty-file path or the
								// no-data path was taken.
								this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
										"(CMD-uploadHtml4Request)Multipart Read Length : " + lMultipartReadLength,
										this.event);

							} else if (bMultipartDirectUpload != null && bMultipartDirectUpload.equals("1")) {
								//-----------------------------
								// 신규방식(FilePart 직접 저장)
								//-----------------------------

								FilePart filePart = (FilePart) parameter.get("filePart");

								// NTLM을 사용하는 경우, SMB방식으로 처리
								if (bNtlmUse) {

									try {
										// getFileName is null when the part carried no file.
										// Nothing is then written, but the zero-length check below
										// still runs.
										String fileName = filePart.getFileName();

										if (fileName != null) {
											// Clearing the rename policy keeps writeTo from
											// choosing a different name, so the file lands at the
											// resolved target path.
											filePart.setRenamePolicy(null);

											SmbFile dir = new SmbFile(sNewfilelocation, ntlmAuth);

											// The SMB stream is closed in its own finally, so it
											// is released even if writeTo throws.
											SmbFileOutputStream smbOut = new SmbFileOutputStream(dir);
											try {
												filePart.writeTo(smbOut);
											} finally {
												smbOut.close();
											}
										}

										// Zero Kbyte File을 허용하지 않을때 실행
										if ((new SmbFile(sNewfilelocation, ntlmAuth).length() == 0)
												&& (!((String) parameter.get("allowedZeroFileSize")).equals("1"))) {

											// A zero-length result is deleted and marks
											// zeroByteError unless allowedZeroFileSize is "1".
											new SmbFile(sNewfilelocation, ntlmAuth).delete();
											this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
													"(Html4-Upload-ZeroFile)Delete File - " + sNewfilelocation,
													this.event);
											zeroByteError = true;
										}

									} catch (IOException ex) {
										// Unlike the FileItem branches, an IOException here is
										// reported as error 500.
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : " + ex.toString(), this.event);

										sResultValue = getResponseString(
												"error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""),
												this.strResponseStringMode);
									} catch (Exception ex) {
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : " + ex.toString(), this.event);
										sResultValue = getResponseString(
												"error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""),
												this.strResponseStringMode);
									} finally {
										// 업로드 처리 후 파일 lastModified 변경
										if (bChangeModifiedDataOfUploadFile) {
											// Runs even after an error or after the zero-length
											// file was deleted; the exists test keeps it from
											// touching a missing file.
											SmbFile newFile = new SmbFile(sNewfilelocation, ntlmAuth);
											if (newFile.exists()) {
												newFile.setLastModified(new java.util.Date().getTime());
											}
										}
									}
								} else { // NTLM 사용하지 않는 경우

									try {
										String fileName = filePart.getFileName();
										if (fileName != null) {
											filePart.setRenamePolicy(null);

											File dir = new File(sNewfilelocation);

											// writeTo receives the target file path itself.
											filePart.writeTo(dir);
										}

										// Zero Kbyte File을 허용하지 않을때 실행
										if ((new File(sNewfilelocation).length() == 0)
												&& (!((String) parameter.get("allowedZeroFileSize")).equals("1"))) {

											// File.length returns 0 for a missing file. So when
											// getFileName was null and allowedZeroFileSize is not
											// "1", this deletes nothing but still sets
											// zeroByteError, which leads to error 017.
											new File(sNewfilelocation).delete();

											this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
													"(Html4-Upload-ZeroFile)Delete File - " + sNewfilelocation,
													this.event);
											zeroByteError = true;
										}

									} catch (IOException ex) {
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : " + ex.toString(), this.event);
										sResultValue = getResponseString(
												"error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""),
												this.strResponseStringMode);
									} catch (Exception ex) {
										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)Error : " + ex.toString(), this.event);
										sResultValue = getResponseString(
												"error|500|" + ((bServerErrorMessageFlag) ? ex.toString() : ""),
												this.strResponseStringMode);
									} finally {
										// 업로드 처리 후 파일 lastModified 변경
										if (bChangeModifiedDataOfUploadFile) {
											// Same timestamp update as the SMB branch, applied to
											// the local file.
											File newFile = new File(sNewfilelocation);
											if (newFile.exists()) {
												newFile.setLastModified(new java.util.Date().getTime());
											}
										}
									}
								}

							}

							// sResultValue 값이 없는 경우 이전처리오류가 없음을 의미
							if (sResultValue.equals("")) {

								this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
										"(CMD-uploadHtml4Request)File Upload End.", this.event);
								// File이 허용된 사이즈보다 큰 경우 예외처리
								String sLimitOneFileSize = ((String) parameter.get("limitOneFileSize"));
								// The size is read back from the stored file rather than from the
								// request, and it is the number reported in the success string.
								long fileSize = 0;

								// NTLM을 사용하는 경우, SMB방식으로 처리

								if (bNtlmUse) {
									fileSize = new SmbFile(sNewfilelocation, ntlmAuth).length();
								} else {
									fileSize = new File(sNewfilelocation).length();
								}

								// limitOneFileSize is parsed as a long and compared with the
								// stored length in bytes. With 1048576, a 1048577-byte file is
								// deleted with error 026, while exactly 1048576 bytes pass. A
								// non-numeric value throws NumberFormatException out of Run.
								if ((sLimitOneFileSize != null) && (!sLimitOneFileSize.equals(""))
										&& (fileSize > Long.parseLong(sLimitOneFileSize))) {
									// 허용 크기를 초과한 파일 삭제

									// NTLM을 사용하는 경우, SMB방식으로 처리

									if (this.bNtlmUse) {
										new SmbFile(sNewfilelocation, ntlmAuth).delete();
									} else {
										new File(sNewfilelocation).delete();
									}

									this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
											"(Html4-Upload-LimitOneFileSize)Delete File - " + sNewfilelocation,
											this.event);

									this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
											"(CMD-uploadHtml4Request)Files larger than " + sLimitOneFileSize
													+ " can not be uploaded.",
											this.event);

									sResultValue = getResponseString("error|026|" + ((bServerErrorMessageFlag)
											? "Files larger than " + sLimitOneFileSize + " can not be uploaded."
											: ""), this.strResponseStringMode);
								} else {
									String sfileExtensionDetector = ((String) parameter.get("fileExtensionDetector"));

									// With fileExtensionDetector "1", a CheckFileExtensionDetector
									// result of 0 is treated as a forged extension: the file is
									// deleted and error 019 is returned. This check runs before
									// the zero-byte test.
									if ((sfileExtensionDetector != null) && (sfileExtensionDetector.equals("1"))
											&& (CheckFileExtensionDetector(sNewfilelocation) == 0)) {

										// 확장자 위변조로 판단하여 삭제함.
										if (this.bNtlmUse) {
											// NTLM을 사용하는 경우, SMB방식으로 처리
											new SmbFile(sNewfilelocation, ntlmAuth).delete();
										} else { // NTLM 사용하지 않는 경우
											new File(sNewfilelocation).delete();
										}

										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(Html4-Upload-FileExtensionDetector)Delete File - " + sNewfilelocation,
												this.event);

										this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
												"(CMD-uploadHtml4Request)This file is an extension of falsification has been detected."
														+ " - Newfilelocation : " + sNewfilelocation,
												this.event);

										sResultValue = getResponseString("error|019|" + ((bServerErrorMessageFlag)
												? "This file is an extension of falsification has been detected."
												: ""), this.strResponseStringMode);
									} else {
										// Existence is confirmed and a success response built only
										// when no zero-byte condition occurred; otherwise the
										// result is error 017.
										if (zeroByteError == false) {
											// 파일 업로드 결과 확인

											// NTLM을 사용하는 경우, SMB방식으로 처리
											if (bNtlmUse) {
												if (!(new SmbFile(sNewfilelocation, ntlmAuth).exists())) {
													this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
															"(CMD-uploadHtml4Request)Error : Not found file on server"
																	+ " - Newfilelocation : " + sNewfilelocation,
															event);
													sResultValue = getResponseString(
															"error|030|" + ((bServerErrorMessageFlag)
																	? "Not found file on server"
																	: ""),
															this.strResponseStringMode);
												}

											} else { // NTLM 사용하지 않는 경우
												if (!(new File(sNewfilelocation).exists())) {
													this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
															"(CMD-uploadHtml4Request)Error : Not found file on server"
																	+ " - Newfilelocation : " + sNewfilelocation,
															this.event);
													sResultValue = getResponseString(
															"error|030|" + ((bServerErrorMessageFlag)
																	? "Not found file on server"
																	: ""),
															this.strResponseStringMode);
												}
											}

											if (sResultValue.equals("")) {

												// OS 경로 사용 시 윈도우 서버에서는 경로 구분자를 \로 변경
												if (bUseUploadOsPath && this.sPathChar.equals("\\")) {
													// Only the reported path changes; the file already
													// sits at the location resolved earlier.
													sNewfilelocation = getBackslashReplace(sNewfilelocation);
												}

												// A non-empty physical path reports the server file
												// path itself. Otherwise a non-empty virtual path is
												// mapped to a web path. With both empty, the
												// reported path stays empty.
												if ((this.sPhysicalPath != null)
														&& (!this.sPhysicalPath.equals(""))) {

													this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
															"(CMD-uploadHtml4Request)PhysicalPath Upload", this.event);
													sResponseFileServerPath = sNewfilelocation;
													this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
															"(CMD-uploadHtml4Request)responseFileServerPath : "
																	+ sResponseFileServerPath,
															this.event);
												} else if ((this.sVirtualPath != null)
														&& (!this.sVirtualPath.equals(""))) {

													this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
															"(CMD-uploadHtml4Request)VirtualPath Upload", this.event);

													if (this.sVirtualPath.endsWith("/")) {
														this.sVirtualPath.substring(0, this.sVirtualPath.length());
													}

													// getRealPath turns the virtual path into a disk
													// directory. With separators made /, that prefix is
													// removed from the file path and the virtual path is
													// put in front. For example, virtual /files, real
													// C:/app/files and file C:/app/files/docs/a.txt give
													// /files/docs/a.txt.
													String sRealVirtualPath = this.request.getSession()
															.getServletContext().getRealPath(this.sVirtualPath);
													sRealVirtualPath = sRealVirtualPath.replaceAll("\\\\", "/");

													sResponseFileServerPath = sNewfilelocation.replaceAll("\\\\", "/");
													sResponseFileServerPath = 
															this.sVirtualPath + sResponseFileServerPath.replace(sRealVirtualPath, "");

													this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
															"(CMD-uploadHtml4Request)responseFileServerPath : "
																	+ sResponseFileServerPath,
															this.event);

													String make_contextpath = "";

													if (!sContextPath.equals("")) {
														this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
																"INFO",
																"(CMD-uploadHtml4Request)responseFileServerPath(Context Path-Y-Pre) : "
																		+ sResponseFileServerPath,
																this.event);

														// The context path gets a leading / and, if missing,
														// a trailing /. The first character of the web path
														// is then dropped, which assumes it starts with /.
														// So context app and /files/a.txt give
														// /app/files/a.txt.
														if (sContextPath.indexOf("/") == 0) {
															make_contextpath = sContextPath;
														} else {
															make_contextpath = "/" + sContextPath;
														}

														if (sContextPath.lastIndexOf("/") != sContextPath.length()
																- 1) {
															make_contextpath = make_contextpath + "/";
														}

														sResponseFileServerPath = make_contextpath
																+ sResponseFileServerPath.substring(1,
																		sResponseFileServerPath.length());
														this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
																"INFO",
																"(CMD-uploadHtml4Request)responseFileServerPath(Context Path-Y-After) : "
																		+ sResponseFileServerPath,
																this.event);

													} else {
														this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
																"INFO",
																"(CMD-uploadHtml4Request)responseFileServerPath(Context Path-N) : "
																		+ sResponseFileServerPath,
																this.event);
													}

												}

												// UploadCompleteBeforeEventExec
												String responseCustomValue = "";
												// The custom value and the group id stay empty
												// unless the completion-before hooks set them.
												String responseGroupId = "";
												if (this.event != null) {

													try {
														// 추가 event handler 실행부분

														ReferenceValues refValues = new ReferenceValues();
														// The first completion-before hook can rewrite the
														// stored path, reported path, name, custom value and
														// group id, and can set a custom error. The file on
														// disk is not moved; only the values reported and
														// passed on change.
														refValues.setRequest(this.request);
														refValues.setResponse(this.response);
														refValues.setNewFileLocation(sNewfilelocation);
														refValues.setResponseFileServerPath(sResponseFileServerPath);
														refValues.setResponseFileName(sResponsefilename);
														refValues.setResponseGroupId((String) parameter.get("fileGroupID"));
														refValues.setFileIndex((String) parameter.get("fileIndex"));
														refValues.setShareValue(sShareValue);
														
														this.event.UploadCompleteBeforeEventExec(refValues);

														// 이벤트에서 변경된 값을 받음
														sNewfilelocation = refValues.getNewFileLocation();	
														sResponseFileServerPath = refValues.getResponseFileServerPath();
														sResponsefilename = refValues.getResponseFileName();
														objCustomError = refValues.getCustomError();
														responseCustomValue = refValues.getResponseCustomValue();
														responseGroupId = refValues.getResponseGroupId();
														
													} catch (Exception ex) {
														this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
																"ERROR",
																"(CMD-uploadHtml4Request)UploadCompleteBeforeEvent Exception : "
																		+ ex.toString(),
																this.event);
														// A throwing hook returns error 100 unwrapped, and
														// the written file stays on disk.
														return getResponseString("error|100|"
																+ ((bServerErrorMessageFlag)
																		? "UploadCompleteBeforeEvent Exception : "
																				+ ex.getMessage()
																		: ""),
																this.strResponseStringMode);
													}

													// UploadCompleteBeforeEventExExec(추가EventHandler)
													try {
														// The second hook receives the first hook's results.
														// Its custom error replaces the earlier one only
														// when it is non-null.
														UploadEventEntity parameterEntity = new UploadEventEntity();

														parameterEntity.setRequest(this.request);
														parameterEntity.setResponse(this.response);
														parameterEntity.setNewFileLocation(sNewfilelocation);
														parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
														parameterEntity.setResponseFileName(sResponsefilename);
														parameterEntity.setResponseCustomValue(responseCustomValue);
														// The entity's group id starts from the fileGroupID
														// parameter rather than from the first hook's
														// result, and responseGroupId is then read back from
														// the entity.
														parameterEntity.setResponseGroupId((String) parameter.get("fileGroupID"));
														parameterEntity.setFileIndex((String) parameter.get("fileIndex"));
														parameterEntity.setShareValue(sShareValue);
														
														this.event.UploadCompleteBeforeEventExExec(parameterEntity);

														// 이벤트에서 변경된 값을 받음
														sNewfilelocation = parameterEntity.getNewFileLocation();	
														sResponseFileServerPath = parameterEntity.getResponseFileServerPath();
														sResponsefilename = parameterEntity.getResponseFileName();
														objCustomError = parameterEntity.getCustomError() != null ? parameterEntity.getCustomError() : objCustomError;
														responseCustomValue = parameterEntity.getResponseCustomValue();
														responseGroupId = parameterEntity.getResponseGroupId();
														
													} catch (Exception ex) {
														this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel,
																"ERROR",
																"(CMD-uploadHtml4Request)UploadCompleteBeforeExEvent Exception : "
																		+ ex.toString(),
																this.event);
														return getResponseString("error|100|"
																+ ((bServerErrorMessageFlag)
																		? "UploadCompleteBeforeEvent Exception : "
																				+ ex.getMessage()
																		: ""),
																this.strResponseStringMode);
													}
												}

												String addResponseValue = "";

												// 응답값에 대한 위험 문자관련 필터링(\b,|,:)
												// values 중에 ':', '::', '|', '\b' 등의 특수문자가 있는 경우 응답값에 추가하지 않음

												// customCallBackValue 값에 위험 문자가 없는 경우에만 응답값에 추가
												if ((responseCustomValue != null) && (!responseCustomValue.equals(""))
														&& (responseCustomValue.indexOf(":") == -1) &&
														(responseCustomValue.indexOf("::") == -1) &&
														(responseCustomValue.indexOf("|") == -1) &&
														(responseCustomValue.indexOf("\b") == -1)
														) {
													addResponseValue += "|" +responseCustomValue ;
												}

												// groupId 값에 위험 문자가 없는 경우에만 응답값에 추가
												if ((responseGroupId != null) && (!responseGroupId.equals(""))
														&& (responseGroupId.indexOf(":") == -1)  &&
														(responseGroupId.indexOf("::") == -1) &&
														(responseGroupId.indexOf("|") == -1) &&
														(responseGroupId.indexOf("\b") == -1)
														) {
													addResponseValue += "\b" + responseGroupId;
												}
												
												// 최종 응답값(response) 생성
												String fileName = (String) parameter.get("fileName");

												this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO",
														"(CMD-uploadHtml4Request)File upload OK", this.event);
												// 성공
												sResultValue = "success|" + fileName + "::" + sResponseFileServerPath + "|"
														+ sResponsefilename + "|" + Long.toString(fileSize)
														+ addResponseValue;
												bUploadSuccess = true;
											}

										} else {
											// Built raw here; the getResponseString call after
											// this branch formats it in the same way as the
											// success string.
											sResultValue = "error|017|"
													+ ((bServerErrorMessageFlag) ? "0 byte files can not be transferred."
															: "");
										}

										// Formats the success or error 017 result produced in this
										// branch with the configured response mode.
										sResultValue = getResponseString(sResultValue, this.strResponseStringMode);

									}
								}
							}
						}
					}
				}
		
			} else {
				this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-uploadHtml4Request)Error : Not found directory on server" + " - LocationInfo : "
								+ sLocationInfo,
						this.event);
				// Covers an empty or null location info.
				sResultValue = getResponseString("error|006|"
						+ ((bServerErrorMessageFlag) ? "Not found directory on server" : ""), this.strResponseStringMode);
			}
		}

		// A custom error set by any hook replaces whatever result was built, even a success
		// string. It produces error|code|message, with the message only when
		// bServerErrorMessageFlag is set. A file already written stays on disk.
		if (objCustomError != null) {
        	sResultValue = "error|"+objCustomError.getErrorCode()+"|"+ (this.bServerErrorMessageFlag ? objCustomError.getErrorMessage() : "");
        	this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uploadHtml4Request)Custom Error : "+sResultValue, this.event);
        	sResultValue = Base.getResponseString(sResultValue,this.strResponseStringMode);
        }
		
		
		String strParsePackResult;

		// 이전루틴에서 생성된 결과값과 Script문 조합
		strParsePackResult = Base.strPostMessageText1 + sResultValue + strPostMessageText2;

		// 위치정보 오류 및 사용자 정의 에러가 없는 경우 업로드 완료 이벤트 실행
		if ((sLocationInfo != null) && (!sLocationInfo.equals("")) && (sLocationInfo.indexOf("error") != 0)
				&& (objCustomError == null) && (this.event != null) && (objCustomError == null) && bUploadSuccess) {
			try {
				// A throwing completion event replaces the already built response with error 100,
				// unwrapped, while the file remains stored.
				this.event.UploadCompleteEventExec(this.request, this.response, sNewfilelocation, sResponseFileServerPath, sResponsefilename);
			} catch (Exception ex) {
				this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-uploadHtml4Request)UploadCompleteEvent Exception : " + ex.toString(), this.event);
				return getResponseString("error|100|" + ((bServerErrorMessageFlag)
						? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
			}
			// UploadCompleteEventExExec(추가EventHandler)
			try {
				// The extended completion event receives the same values plus the share value;
				// nothing is read back from it.
				UploadEventEntity parameterEntity = new UploadEventEntity();
				parameterEntity.setRequest(this.request);
				parameterEntity.setResponse(this.response);
				parameterEntity.setNewFileLocation(sNewfilelocation);
				parameterEntity.setResponseFileServerPath(sResponseFileServerPath);
				parameterEntity.setResponseFileName(sResponsefilename);
				parameterEntity.setShareValue(sShareValue); 
				
				this.event.UploadCompleteEventExExec(parameterEntity);

			} catch (Exception ex) {
				this.ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
						"(CMD-uploadHtml4Request)UploadCompleteEventEx Exception : " + ex.toString(), this.event);
				return getResponseString("error|100|" + ((bServerErrorMessageFlag)
						? "UploadCompleteEvent Exception : " + ex.getMessage() : ""), this.strResponseStringMode);
			}
		}

		// Reached only when no completion event threw, so the response is always the wrapped form.
		return strParsePackResult;
	}
}

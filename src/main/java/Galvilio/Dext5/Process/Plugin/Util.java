/*
 * Runs small server-side file commands for an upload plugin that move no file data: reading a
 * file's size, reading the size of a partly uploaded file, removing a partial upload with its temp
 * file and folder, and deleting a file. Run picks one private handler from the work type fixed at
 * construction. Each handler reads its input from the request or the parameter map and returns
 * either an empty string or a string starting with "[OK]". Every handler works through jcifs
 * SmbFile with the inherited ntlmAuth when bNtlmUse is set, and through java.io.File otherwise.
 */
package Galvilio.Dext5.Process.Plugin;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;

/**
  * <pre>
  * Class Name : Util
  * Description: 파일 전송과는 상관 없는 플러그인 실행을 위한 클래스
  * </pre>
  */
public class Util extends Base {

	/**
	 * 플러그인 명령 실행 타입
	 */
	private String sWorkType = "";
	private String[] arrAllowUploadDirectoryPath = null;	// deleteFile 이 지울 수 있는 경로 (업로드 경로)
	
	/**
	 * Passes everything except the work type and allowed-path list on to Base, with null as the
	 * third argument; only those two values are kept here.
	 */
	public Util(HttpServletRequest request, HttpServletResponse response, HashMap parameter, UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode
				, String strLogType, String strLogLevel, String sWorkType, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String pResponseStringMode, boolean bServerErrorMessageFlag, String[] arrAllowUploadDirectoryPath) {
		super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode, bServerErrorMessageFlag);
		
		this.sWorkType = sWorkType;
		this.arrAllowUploadDirectoryPath = arrAllowUploadDirectoryPath;
	}
	
	/**
	 * 작업 타입(sWorkType)에 해당하는 작업을 실행한다.
	 * @return 작업 결과 문자열 (작업 타입이 없거나 알 수 없으면 빈 문자열)
	 * @throws Exception
	 */
	public String Run() throws Exception {

		String sResult = "";
		
		// A null or empty work type returns "" before any handler runs, so callers cannot tell it
		// apart from a failed command.
		if((sWorkType == null) || (sWorkType.equals("")))
		{
			//작업타입이 제대로 설정되어 있지 않습니다.
			return sResult;
		}
		else {
			
			// The match is exact and case-sensitive; any unmatched type leaves sResult as "" and
			// nothing on disk is touched.
			if(sWorkType.equals("ProcessCheckFileSize"))
				sResult = ProcessCheckFileSize();
			else if(sWorkType.equals("ProcessGetPartialSize"))
				sResult = ProcessGetPartialSize();
			else if(sWorkType.equals("ProcessPartialDelete"))
				sResult = ProcessPartialDelete();
			else if(sWorkType.equals("ProcessDeleteFile"))
				sResult = ProcessDeleteFile();
		}
		
		return sResult;
	}


	/// <summary>
	/// 서버 로컬에 있는 파일의 Size를 구합니다.
	/// </summary>
	/// <returns>성공시 : 파일 사이즈</returns>
	/// <exception cref="Exception"></exception>
	private String ProcessCheckFileSize() throws Exception {
		String sResultValue = "";

		// The path comes from the "fi" request value, not the parameter map, and exactly one value
		// is required; zero or several values give "".
		String[] aryFilePath = GetRequestValue("fi");

		// 매개변수가 없을시
		if ((aryFilePath == null) || (aryFilePath.length != 1))
			return sResultValue;

		// The value is URL-decoded once as UTF-8, so "%2Fapp%2Fa.txt" becomes "/app/a.txt".
		aryFilePath[0] = URLDecoder.decode(aryFilePath[0], "UTF-8");

		String sFilePath = aryFilePath[0];
		sFilePath = sFilePath.replaceFirst("http://", "");
		sFilePath = sFilePath.replaceFirst("https://", "");
		// Keeps everything from the first slash, giving "/app/a.txt" in the example. A value with
		// no slash makes indexOf return -1, and substring then throws.
		sFilePath = sFilePath.substring(sFilePath.indexOf("/"));
		// The web path is mapped to a file system path under the servlet context, so only files
		// inside the web application are measured.
		sFilePath = request.getSession().getServletContext().getRealPath(sFilePath);

		if(bNtlmUse) {
			if(new SmbFile(sFilePath, ntlmAuth).exists()) {
				SmbFile fi = new SmbFile(sFilePath, ntlmAuth);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-cfs)File Size : " + Long.toString(fi.length()), event);
				// The size is formatted through getResponseString in strResponseStringMode after
				// "[OK]". A missing file leaves the result "".
				sResultValue = "[OK]" + getResponseString(Long.toString(fi.length()), strResponseStringMode);
			}
		} else {
			if (new File(sFilePath).exists()) {
				File fi = new File(sFilePath);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-cfs)File Size : " + Long.toString(fi.length()), event);
				sResultValue = "[OK]" + getResponseString(Long.toString(fi.length()), strResponseStringMode);
			}
		}
		
		return sResultValue;
	}


	/// <summary>
	/// 일시정지기능을 사용시 현재 파일의 전송량을 구합니다.
	/// </summary>
	/// <returns>성공시 : 파일 사이즈</returns>
	/// <exception cref="Exception"></exception>
	private String ProcessGetPartialSize() throws Exception {
		String sResultValue = "";

		//guid값이 없을 시 상태 전달만.
		String strGuid = (String)parameter.get("g");
		String sNewfilelocation = "";

		// Without the "g" guid there is no stored location to look up, so the method returns "".
		if ((strGuid == null) || strGuid.equals("")) return sResultValue;

		// 경로 설정
		try {
			// The stored location for this guid is read with mode "R". Any exception is treated
			// the same as having no location, so the command returns "" instead of failing.
			sNewfilelocation = FileLocationInfoReadWrite("R", strGuid ,"");
		} catch (Exception ex) {
			sNewfilelocation = "";
		}

		if(sNewfilelocation == null || sNewfilelocation.equals("")) return sResultValue;
		
		if(bNtlmUse) {
			if(new SmbFile(sNewfilelocation, ntlmAuth).exists()) {
				SmbFile fi = new SmbFile(sNewfilelocation, ntlmAuth);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-partialSize)Partial Size : " + Long.toString(fi.length()), event);
				// Reports the current length of the file being written, which the client can use
				// to resume a paused transfer.
				sResultValue = "[OK]" + getResponseString(Long.toString(fi.length()), strResponseStringMode);
			}
		} else {
			if(new File(sNewfilelocation).exists())
			{
				File fi = new File(sNewfilelocation);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-partialSize)Partial Size : " + Long.toString(fi.length()), event);
				sResultValue = "[OK]" + getResponseString(Long.toString(fi.length()), strResponseStringMode);
			}
		}
		return sResultValue;
	}

	/// <summary>
	/// 일시정지기능을 사용시 전송 중인 파일과 임시 파일, 임시 폴더를 삭제합니다.
	/// </summary>
	/// <returns>성공시 : [OK]</returns>
	/// <exception cref="Exception"></exception>
	private String ProcessPartialDelete() throws Exception {
		
		String sResultValue = "";

		//guid값이 없을 시 상태 전달만.
		String strGuid = (String)parameter.get("g");
		String sNewfilelocation = "";

		if ((strGuid == null) || strGuid.equals("")) return sResultValue;

		//경로 설정
		try {
			sNewfilelocation = FileLocationInfoReadWrite("R", strGuid ,"");
		}catch (Exception ex) {
			sNewfilelocation = "";
		}

		if(sNewfilelocation == null || sNewfilelocation.equals("")) return sResultValue;
		
		// The temp folder and file names are built from the same guid, so they match the files
		// written for this upload: folder + sPathChar + guid + m_strHSTempSuffix.
		String strTempFolder = getTempFileFolder(sTempPath, strGuid);

		String strTempFilePath = strTempFolder + sPathChar + strGuid + m_strHSTempSuffix;

		// The temp file and temp folder are only cleaned up when the main partial file still
		// exists; otherwise nothing is deleted and "" is returned.
		if(bNtlmUse) {
			if(new SmbFile(sNewfilelocation, ntlmAuth).exists()) {
				new SmbFile(sNewfilelocation, ntlmAuth).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessPartialDelete)Delete File - " + sNewfilelocation, event);
				// The temp file is deleted before its folder because a directory delete succeeds
				// only on an empty directory.
				if(new SmbFile(strTempFilePath, ntlmAuth).exists()) {
					new SmbFile(strTempFilePath, ntlmAuth).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessPartialDelete)Delete File - " + strTempFilePath, event);
				}

				if(new SmbFile(strTempFolder, ntlmAuth).exists()) {
					// jcifs addresses a directory by a URL ending in a separator, so sPathChar is
					// appended here, unlike the local branch.
					new SmbFile(strTempFolder + sPathChar, ntlmAuth).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessPartialDelete)Delete File - " + strTempFolder, event);
				}

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-partialDelete)Delete OK", event);
				// "[OK]" is set once the main file existed, whatever the return values of the
				// individual deletes were.
				sResultValue = "[OK]";
			}
		} else {
			if(new File(sNewfilelocation).exists())
			{
				new File(sNewfilelocation).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessPartialDelete)Delete File - " + sNewfilelocation, event);
				if(new File(strTempFilePath).exists()) {
					new File(strTempFilePath).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessPartialDelete)Delete File - " + strTempFilePath, event);
				}

				if(new File(strTempFolder).exists()) {
					new File(strTempFolder).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessPartialDelete)Delete File - " + strTempFolder, event);
				}

				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-partialDelete)Delete OK", event);
				sResultValue = "[OK]";
			}
		}
		
		return sResultValue;
	}

	/// <summary>
	/// 서버에 있는 파일을 삭제합니다.
	/// </summary>
	/// <returns>성공시 : [OK] 파일이 없거나 업로드 경로 밖일시 : 빈 문자열</returns>
	/// <exception cref="Exception"></exception>
	private String ProcessDeleteFile() throws Exception {
		String sResultValue = "";

		// The "p" parameter names the file to delete; null or empty returns "" with nothing
		// removed.
		if ((String)parameter.get("p") == null || ((String)parameter.get("p")).equals("")) return sResultValue;

		if(bNtlmUse) {
			// The delete goes ahead only when the file exists and allowDirectoryPathCheck returns
			// an empty string for "p" against the allowed upload directories.
			if(new SmbFile((String)parameter.get("p"), ntlmAuth).exists() && allowDirectoryPathCheck(arrAllowUploadDirectoryPath, (String)parameter.get("p"), false, bServerErrorMessageFlag, "U", false, strResponseStringMode).equals("")) {
				new SmbFile((String)parameter.get("p"), ntlmAuth).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessDeleteFile)Delete File - " + (String)parameter.get("p"), event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-deleteFile)Delete File OK", event);
				sResultValue = "[OK]";
			}  else {
				// If "p" as given fails, it is tried again as a web path mapped through
				// getRealPath. This retry uses java.io.File even in the NTLM branch, and the
				// mapped path is what gets checked against the allowed directories.
				if(new File(request.getSession().getServletContext().getRealPath((String)parameter.get("p"))).exists() && allowDirectoryPathCheck(arrAllowUploadDirectoryPath, request.getSession().getServletContext().getRealPath((String)parameter.get("p")), false, bServerErrorMessageFlag, "U", false, strResponseStringMode).equals("")) {
					new File(request.getSession().getServletContext().getRealPath((String)parameter.get("p"))).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessDeleteFile)Delete File - " + request.getSession().getServletContext().getRealPath((String)parameter.get("p")), event);
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-deleteFile)Delete File OK", event);
					sResultValue = "[OK]";
				}
			}
		} else {
			// On the local branch "p" is first taken as a literal file system path. The same
			// existence and allowed-directory test gates the delete.
			if (new File((String)parameter.get("p")).exists() && allowDirectoryPathCheck(arrAllowUploadDirectoryPath, (String)parameter.get("p"), false, bServerErrorMessageFlag, "U", false, strResponseStringMode).equals("")) {
				new File((String)parameter.get("p")).delete();
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessDeleteFile)Delete File - " + (String)parameter.get("p"), event);
				ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-deleteFile)Delete File OK", event);
				sResultValue = "[OK]";
			}  else {
				// Same web-path retry as the NTLM branch: for example, "/upload/a.txt" is resolved
				// under the servlet context and deleted only if that real path passes
				// allowDirectoryPathCheck.
				if(new File(request.getSession().getServletContext().getRealPath((String)parameter.get("p"))).exists() && allowDirectoryPathCheck(arrAllowUploadDirectoryPath, request.getSession().getServletContext().getRealPath((String)parameter.get("p")), false, bServerErrorMessageFlag, "U", false, strResponseStringMode).equals("")) {
					new File(request.getSession().getServletContext().getRealPath((String)parameter.get("p"))).delete();
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(Plugin-Util-ProcessDeleteFile)Delete File - " + request.getSession().getServletContext().getRealPath((String)parameter.get("p")), event);
					ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-deleteFile)Delete File OK", event);
					sResultValue = "[OK]";
				}
			}
		}
		
		// Returns "[OK]" after a delete through either path form, or "" when neither form exists
		// or passes the directory check.
		return sResultValue;
	}

}

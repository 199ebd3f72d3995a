/*
 * Builds a zip archive in the temp folder from a set of requested files and returns a result
 * string: empty on success, or "[FAIL]" plus an encoded error. Run works in one of two modes. In
 * default mode it resolves request-supplied virtual paths to local, SMB, streamed or external URL
 * sources; in custom mode it takes a caller-supplied list. Each entry is checked against path,
 * extension, keyword and directory rules, and event hooks may then rewrite paths, names and the
 * password before CompressionFilesZip writes the archive. lPhysicalPath and lFileOrgName are
 * filled in step, one slot per requested file, and every later stage reads them by the same index.
 * The archive is first written under a "_temp" name and then moved to the name given by the
 * zipFileName parameter.
 */
package Galvilio.Dext5.Process.Common;

import Galvilio.Dext5.Common.Dext5CustomError;
import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;
import Galvilio.Dext5.UploadCompleteEventClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Settings arrive only through the two constructors and are read by Run and CompressionFilesZip;
 * of these fields, only sZipFilePassword can change afterwards, when an event returns a non-empty
 * password.
 */
public class MakeZip extends Base {
  private String sContextPath = "";
  /**
   * True only when the custom-list constructor was used; Run then skips all virtual-path
   * resolution and reads entries from sDownList instead.
   */
  private boolean sCustomDown = false;
  /**
   * Entries are either InputStream objects, added to the zip as they are, or objects whose
   * toString() is treated as a local or SMB file path.
   */
  private List sDownList = null;
  private String sFileWhiteList = "";
  private String sFileBlackList = "";
  /**
   * Passed to CheckBlackWord together with a file name; a true result rejects the whole request
   * with error 018.
   */
  private String[] sFileBlackWordList = null;
  /**
   * Decides how http entries are archived: true streams the URL straight into the zip, false first
   * downloads it through DownloadOutsideUrlFile and archives the downloaded file.
   */
  private boolean bExternalWebFileDirectDownload = false;
  /**
   * Only the default-mode constructor sets this; when false, any path that cannot be found locally
   * or as a virtual path counts as missing instead of being tried as a URL.
   */
  private boolean bUseExternalDownload = true;
  /**
   * Tried as a prefix before the raw path during local and SMB lookup, and also prepended before
   * getRealPath when mapping a virtual path.
   */
  private String sDownloadRootPath = "";
  /**
   * Comma-separated characters appended to the allowed character class of the extension pattern
   * built in Run.
   */
  private String sAllowExtensionSpecialSymbol = "";
  private String sDownloadStatusSave = "";
  /**
   * A non-empty value makes both writers encrypt every entry with AES-256; an event in Run may
   * replace it.
   */
  private String sZipFilePassword = "";
  private String[] arrAllowDownloadDirectoryPath = null;        // 다운로드 허용 경로 목록
  private boolean bExternalFileBasicCookieSetting = true;       // 외부 다운로드 시 기본 Cookie 설정 여부
  private boolean bZipFailFileAllow = false;                   // 찾을 수 없는 파일도 압축 파일에 포함할지 여부
  /**
   * Left null by the custom-list constructor, which never reaches the external URL check.
   */
  private String[] arrAllowExternalDownloadUrl = null;          // 외부 다운로드 허용 Url, Ip 목록
  /**
   * Chooses DEFLATE at ULTRA level when true and DEFLATE at NO_COMPRESSION when false; entries are
   * always written with the DEFLATE method.
   */
  private boolean bUseHighCompressionRatio = false;            // 높은 압축률 사용 여부

  /**
   * Default-mode constructor: sCustomDown stays false, so Run reads file paths from the
   * fileVirtualPath request value and applies the root path, context path and external download
   * settings given here.
   */
  public MakeZip(HttpServletRequest request, HttpServletResponse response, HashMap parameter,
      UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel, String sContextPath, String sFileWhiteList, String sFileBlackList,
      String[] sFileBlackWordList, boolean bExternalWebFileDirectDownload, boolean bUseExternalDownload, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword,
      String sDownloadRootPath, String sAllowExtensionSpecialSymbol, String sDownloadStatusSave, String sZipFilePassword, String pResponseStringMode,
      boolean bServerErrorMessageFlag, String[] arrAllowDownloadDirectoryPath, boolean bExternalFileBasicCookieSetting, boolean bZipFailFileAllow, String[] arrAllowExternalDownloadUrl,
      boolean bUseHighCompressionRatio) {
    super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode,
        bServerErrorMessageFlag);
    this.sContextPath = sContextPath;
    this.sFileWhiteList = sFileWhiteList;
    this.sFileBlackList = sFileBlackList;
    this.sFileBlackWordList = sFileBlackWordList;
    this.bExternalWebFileDirectDownload = bExternalWebFileDirectDownload;
    this.bUseExternalDownload = bUseExternalDownload;
    this.sDownloadRootPath = sDownloadRootPath;
    this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
    this.sDownloadStatusSave = sDownloadStatusSave;
    this.sZipFilePassword = sZipFilePassword;
    this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
    this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
    this.bZipFailFileAllow = bZipFailFileAllow;
    this.arrAllowExternalDownloadUrl = arrAllowExternalDownloadUrl;
    this.bUseHighCompressionRatio = bUseHighCompressionRatio;
  }

  /**
   * Custom-mode constructor: the caller supplies the file list directly. sContextPath and
   * sDownloadRootPath stay empty, bExternalWebFileDirectDownload stays false, bUseExternalDownload
   * stays true and arrAllowExternalDownloadUrl stays null.
   */
  public MakeZip(HttpServletRequest request, HttpServletResponse response, HashMap parameter,
      UploadCompleteEventClass event, String sTempPath, boolean bIsDebugMode, String strLogType, String strLogLevel, String sContextPath, List downloadList, String sFileWhiteList, String sFileBlackList,
      String[] sFileBlackWordList, boolean bNtlmUse, String sNtlmDomain, String sNtlmUsername, String sNtlmPassword, String sAllowExtensionSpecialSymbol, String sDownloadStatusSave,
      String sZipFilePassword, String pResponseStringMode, boolean bServerErrorMessageFlag, String[] arrAllowDownloadDirectoryPath, boolean bExternalFileBasicCookieSetting,
      boolean bZipFailFileAllow, boolean bUseHighCompressionRatio) {
    super(request, response, null, parameter, event, sTempPath, bIsDebugMode, strLogType, strLogLevel, bNtlmUse, sNtlmDomain, sNtlmUsername, sNtlmPassword, pResponseStringMode,
        bServerErrorMessageFlag);
    // Switches Run to the custom branch; downloadList must be index-aligned with the fileOrgName
    // request values, which Run checks by count.
    this.sCustomDown = true;
    this.sDownList = downloadList;
    this.sFileWhiteList = sFileWhiteList;
    this.sFileBlackList = sFileBlackList;
    this.sFileBlackWordList = sFileBlackWordList;
    this.sAllowExtensionSpecialSymbol = sAllowExtensionSpecialSymbol;
    this.sDownloadStatusSave = sDownloadStatusSave;
    this.sZipFilePassword = sZipFilePassword;
    this.arrAllowDownloadDirectoryPath = arrAllowDownloadDirectoryPath;
    this.bExternalFileBasicCookieSetting = bExternalFileBasicCookieSetting;
    this.bZipFailFileAllow = bZipFailFileAllow;
    this.bUseHighCompressionRatio = bUseHighCompressionRatio;
  }

  /**
   * Validates the requested files, fires the download events and writes the zip. Returns "" on
   * success; every failure returns at once, usually wrapped by getResultMessage with a flag that
   * is true when the crossDomain request value is non-empty. The zip location is not returned; it
   * is derived from the zipFileName parameter.
   */
  @SuppressWarnings("unchecked")
  public String Run() throws Exception {
    // Every error path assigns this just before returning, so the later checks that it is still
    // empty always pass when reached.
    String sResultValue = "";

    // Cross Domain 값 추출
    String[] crossDomainValue = GetRequestValue("crossDomain");

    // onComplete zip 파일 최종명
    String zipFileUniqueName = (String) parameter.get("zipFileName");

    // Vitual Path
    String[] testVirtualPath = GetRequestValue("fileVirtualPath");

    // Real file Path
    List lPhysicalPath = new ArrayList();

    // FileOrgName
    List lFileOrgName = new ArrayList();

    // Custom Error
    Dext5CustomError objCustomError = null;

    // null byte 비정상 문자 정규식 패턴
    Pattern checkFilePathPattern = Pattern.compile("%00|%zz");
    // allowExtension (null byte 비정상 문자 이외 문자) 개별 특수 기호 허용 pattern 생성
    String strCheckFileExtensionPattern = "[^0-9a-zA-Z";
    // Each listed symbol goes verbatim into a regex character class. For example, "_,-" gives
    // "[^0-9a-zA-Z_-]". A symbol with meaning inside a class, such as a backslash or "]", changes
    // the pattern rather than adding a literal.
    if (!this.sAllowExtensionSpecialSymbol.equals("")) {
      String[] spAllowExtensionSpecialSymbol = this.sAllowExtensionSpecialSymbol.split(",");
      int iAllowExtensionSpecialSymbolLength = spAllowExtensionSpecialSymbol.length;
      for (int i = 0; i < iAllowExtensionSpecialSymbolLength; i++)
        strCheckFileExtensionPattern += spAllowExtensionSpecialSymbol[i];
    }
    // The finished pattern matches any single character outside the allowed set; it is handed to
    // CheckFileExtensionEx with every path or name that is checked.
    strCheckFileExtensionPattern += "]";
    // allowExtension pattern 에 대한 정규 표현식 패턴
    Pattern checkFileExtensionPattern = Pattern.compile(strCheckFileExtensionPattern);

    // 존재가 확인된 파일 경로 (보안 검사 대상)
    String strCheckFilePath = "";

    // Default mode: paths come from the request and may be redirected by the path-change event.
    if (sCustomDown == false) {
      // zipFileName is required because the temp archive name and the final rename are both built
      // from it; at least one virtual path is also required.
      if (testVirtualPath == null || testVirtualPath.length <= 0 || zipFileUniqueName == null || zipFileUniqueName.equals("")) {
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Invalid parameter --- Files Virtual Path : null", event);

        // Error 009; the message text is included only when bServerErrorMessageFlag is set, a
        // pattern every error response below follows.
        return getResultMessage("[FAIL]" + Base.getResponseString("error|009|" + (bServerErrorMessageFlag == true ? "Invalid parameter" : ""), this.strResponseStringMode),
            crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
      }

      // Virtual Path
      String[] aFileVirtualPath = GetRequestValue("fileVirtualPath");

      // FileOrgName
      String[] aFileOrgName = GetRequestValue("fileOrgName");

      // normal mode 파일 경로 및 파일명 URL decode
      if (((String) parameter.get("mode")).equals("normal")) {
        // Names are decoded with the same index as paths, so fileOrgName must have at least as
        // many values as fileVirtualPath. The mode parameter must be present, since equals is
        // called on the cast value.
        for (int idx = 0; idx < aFileVirtualPath.length; idx++) {
          aFileVirtualPath[idx] = URLDecoder.decode(aFileVirtualPath[idx], "UTF-8");
          aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx], "UTF-8");
        }
      }

      // 각 파일 별 커스텀 값
      String[] aryCustomValue = GetRequestValue("customValue");

      // 외부 다운로드 요청 시 헤더에 옵션 값
      HashMap hmAddHttpHeader = null;

      InputStream[] arrDownloadFileStream = null;
      String[] arrDownloadFileSize = null;

      // The path-change event may replace the virtual paths, supply streams and sizes, add HTTP
      // headers for external fetches, or set a custom error. The original names and custom values
      // are passed in, and only the paths are read back.
      if (event != null) {
        try {
          UploadEventEntity parameterEntity = new UploadEventEntity();
          parameterEntity.setRequest(request);
          parameterEntity.setResponse(response);
          parameterEntity.setDownloadFilePath(aFileVirtualPath);
          parameterEntity.setDownloadFileName(aFileOrgName);
          parameterEntity.setDownloadCustomValue(aryCustomValue);
          event.OpenDownloadPathChangeEventExExec(parameterEntity);
          aFileVirtualPath = parameterEntity.getDownloadFilePath();
          objCustomError = parameterEntity.getCustomError();
          hmAddHttpHeader = parameterEntity.getAddHttpHeader();
          // When the event returns streams, each index is served from arrDownloadFileStream[idx]
          // and path lookup is skipped entirely, so the stream array must cover every path index.
          arrDownloadFileStream = parameterEntity.getDownloadFileStream();
          arrDownloadFileSize = parameterEntity.getDownloadFileSize();
        } catch (Exception ex) {
          ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Event Exception : " + ex.toString(), event);

          // Any exception from the event becomes error 100, carrying the exception message only
          // when server messages are enabled.
          sResultValue = "error|100|" + (bServerErrorMessageFlag == true ? "OpenDownloadPathChangeEvent Exception : " + ex.getMessage() : "");
          sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

          return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
        }
      }
      // A custom error set by the event stops the request before any file is touched, using the
      // event's own error code and, optionally, its message.
      if (objCustomError != null) {
        sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag == true ? objCustomError.getErrorMessage() : "");
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Custom Error : " + sResultValue, event);
        sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

        return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
      }

      // 파일 경로
      String sFilePath = "";
      // 서버 정보
      String sScheme = request.getScheme();
      // Used to build strDomain, which turns slash-relative paths into absolute URLs for the
      // external download fallback.
      String sServerName = request.getServerName();
      String sServerPort = Integer.toString(request.getServerPort());
      // http or https 기본 포트 제거
      String strDomain = sScheme + "://" + sServerName;
      if (!(sScheme.equals("http") && !sServerPort.equals("") && sServerPort.equals("80"))) {
        if (!(sScheme.equals("https") && !sServerPort.equals("") && sServerPort.equals("443"))) {
          strDomain += ":" + sServerPort;
        }
      }

      ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip)strDomain : " + strDomain, event);

      // directDownload 값이 있으면 서버의 물리 경로 및 가상 경로 확인을 건너뜀
      String strDirectDownload = (String) parameter.get("directDownload");

      // 각각의 파일이 차례대로 정상인지 체크
      for (int idx = 0; idx < aFileVirtualPath.length; idx++) {
        // 검사 대상 파일 경로 초기화
        strCheckFilePath = "";

        // Stream entries keep strCheckFilePath empty, and sFilePath keeps its earlier value, so
        // the later checks fall back to validating the original file name.
        if (arrDownloadFileStream != null) {
          lPhysicalPath.add(arrDownloadFileStream[idx]);
          lFileOrgName.add(aFileOrgName[idx]);
        } else {
          // 현재 인덱스 파일의 가상 경로
          sFilePath = aFileVirtualPath[idx];

          // An empty path goes straight to the not-found handling in the outer else branch.
          if (sFilePath != null && !sFilePath.equals("")) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip)sFilePath : " + sFilePath, event);

            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-physicalpath)Check start", event);

            // Lookup order, first match wins: root plus path over SMB, root plus path on local
            // disk, raw path over SMB, raw path on local disk. Any non-empty directDownload value
            // skips all four, and the SMB branches skip paths starting with "http".
            if ((strDirectDownload == null || strDirectDownload.equals("")) && bNtlmUse && sDownloadRootPath != null && !sDownloadRootPath.equals("") && !sFilePath.startsWith("http")
                && new SmbFile(sDownloadRootPath + sFilePath, ntlmAuth).exists()) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-physicalpath)sFilePath(After) : " + sDownloadRootPath + sFilePath, event);
              lPhysicalPath.add(sDownloadRootPath + sFilePath);
              lFileOrgName.add(aFileOrgName[idx]);

              // Records the located path so the checks after the if-chain run against the real
              // file rather than the requested name.
              strCheckFilePath = sDownloadRootPath + sFilePath;
            } else if ((strDirectDownload == null || strDirectDownload.equals("")) && !bNtlmUse && sDownloadRootPath != null && !sDownloadRootPath.equals("") && new File(sDownloadRootPath + sFilePath).exists()) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-physicalpath)sFilePath(After) : " + sDownloadRootPath + sFilePath, event);
              lPhysicalPath.add(sDownloadRootPath + sFilePath);
              lFileOrgName.add(aFileOrgName[idx]);

              strCheckFilePath = sDownloadRootPath + sFilePath;
            } else if ((strDirectDownload == null || strDirectDownload.equals("")) && bNtlmUse && !sFilePath.startsWith("http") && new SmbFile(sFilePath, ntlmAuth).exists()) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-physicalpath)sFilePath(After) : " + sFilePath, event);
              lPhysicalPath.add(sFilePath);
              lFileOrgName.add(aFileOrgName[idx]);

              strCheckFilePath = sFilePath;
            } else if ((strDirectDownload == null || strDirectDownload.equals("")) && !bNtlmUse && new File(sFilePath).exists()) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-physicalpath)sFilePath(After) : " + sFilePath, event);
              lPhysicalPath.add(sFilePath);
              lFileOrgName.add(aFileOrgName[idx]);

              strCheckFilePath = sFilePath;
            } else {
              // None of the four direct lookups matched, so the path is next treated as a web path
              // inside this application.
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-physicalpath)Not found file of physicalpath on server", event);
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)Check start", event);

              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)sFilePath(After) : " + sFilePath, event);

              String strFilePath = "";
              if ((strDirectDownload == null || strDirectDownload.equals("")) && (sFilePath != null && !sFilePath.equals(""))) {
                strFilePath = sFilePath.replaceFirst("http://", "");
                strFilePath = strFilePath.replaceFirst("https://", "");
                if (strFilePath.indexOf("/") > -1) {
                  strFilePath = strFilePath.substring(strFilePath.indexOf("/"));
                }

                String sMakeContextpath = "";
                if (!this.sContextPath.equals("")) {
                  ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)sFilePath(Context Path-Y-Pre) : " + strFilePath, event);
                  // A context path of "ctx/" becomes "/ctx/" and then "/ctx", so
                  // "/ctx/files/a.txt" becomes "/files/a.txt". replaceFirst reads sMakeContextpath
                  // as a regular expression and removes only the first match.
                  if (this.sContextPath.indexOf("/") == 0) {
                    sMakeContextpath = this.sContextPath;
                  } else {
                    sMakeContextpath = "/" + this.sContextPath;
                  }
                  // The trailing-slash test is made on the unprefixed sContextPath, which is
                  // enough because a slash is only ever added at the front.
                  if (this.sContextPath.lastIndexOf("/") == this.sContextPath.length() - 1) {
                    sMakeContextpath = sMakeContextpath.substring(0, sMakeContextpath.length() - 1);
                  }
                  strFilePath = strFilePath.replaceFirst(sMakeContextpath, "");
                  ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)sFilePath(Context Path-Y-After) : " + strFilePath, event);
                } else {
                  ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)sFilePath(After) : " + strFilePath, event);
                }
                if (sDownloadRootPath != null && !sDownloadRootPath.equals("")) {
                  // getRealPath maps the web-relative path, with the optional root prefix, to a
                  // file-system path under the deployed application.
                  strFilePath = request.getSession().getServletContext().getRealPath(sDownloadRootPath + strFilePath);
                } else {
                  strFilePath = request.getSession().getServletContext().getRealPath(strFilePath);
                }

                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)sFilePath(Final) : " + strFilePath, event);

                if (new File(strFilePath).exists()) {
                  lPhysicalPath.add(strFilePath);
                  lFileOrgName.add(aFileOrgName[idx]);

                  // sFilePath now holds a file-system path, so the "http" test after the if-chain
                  // does not skip the security checks for this entry.
                  sFilePath = strFilePath;

                  strCheckFilePath = strFilePath;
                }
              }

              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-virtualpath)Not found file of virtualpath on server", event);

              // Reached only when the virtual-path mapping also failed; the external URL route is
              // the last attempt.
              if (strCheckFilePath == null || strCheckFilePath.equals("")) {
                if (this.bUseExternalDownload == true) {
                  ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-outsidepath)Check start", event);
                  ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-outsidepath)sFilePath(Before) : " + sFilePath, event);

                  // 상대 경로인 경우 현재 도메인을 붙임
                  if (sFilePath.indexOf("http://") == -1 && sFilePath.indexOf("https://") == -1 && sFilePath.indexOf("/") != -1) {
                    sFilePath = strDomain + sFilePath.substring(sFilePath.indexOf("/"));
                  }

                  // http or https 가 있는 값만 외부 url 다운로드 허용
                  if (sFilePath.indexOf("http://") > -1 || sFilePath.indexOf("https://") > -1) {
                    // 외부 다운로드 시 Url, Ip 허용 여부 체크
                    String strResult = allowExternalDownloadUrlCheck(arrAllowExternalDownloadUrl, sFilePath, strDomain,
                        (crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals("")), this.bServerErrorMessageFlag, true, this.strResponseStringMode,
                        strDirectDownload);
                    // A non-empty result from allowExternalDownloadUrlCheck is already a complete
                    // response string, so it is returned unwrapped.
                    if (strResult.equals("") == false) {
                      ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                          "(CMD-MakeZip-outsidepath)Error : It is not a downloadable / openable url. - FilePath : " + sFilePath, event);
                      return strResult;
                    }

                    // An empty return is handled below as not found; any other value is stored and
                    // later fetched during compression because it starts with "http".
                    sFilePath = CheckExternalWebFile(sFilePath, hmAddHttpHeader, bExternalFileBasicCookieSetting);
                  } else {
                    // Paths without a scheme and with no "/" to anchor on cannot become URLs and
                    // are treated as missing.
                    sFilePath = "";
                  }
                } else {
                  sFilePath = "";
                }

                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip-outsidepath)sFilePath(After) : " + sFilePath, event);

                // Error
                if (sFilePath.equals("")) {
                  // Unless missing files are allowed, one unresolvable entry fails the whole zip
                  // with error 010. Otherwise an empty path is stored as a placeholder, which
                  // compression writes as an empty "(Deleted)" entry.
                  if (!bZipFailFileAllow) {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                        "(CMD-MakeZip)Not found file on server - DownloadFilePath : " + strFilePath + ", DownloadOriginalFileName : " + aFileOrgName[idx], event);
                    return getResultMessage("[FAIL]"
                            + Base.getResponseString("error|010|" + (bServerErrorMessageFlag == true ? "Not found file on server" : ""), this.strResponseStringMode),
                        crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
                  } else {
                    // 찾을 수 없는 파일을 빈 항목으로 압축 파일에 포함하는 옵션 사용 시
                    lPhysicalPath.add("");
                    lFileOrgName.add(aFileOrgName[idx]);
                  }
                } else {
                  // External entries skip the later path checks, because their stored value starts
                  // with "http".
                  lPhysicalPath.add(sFilePath);
                  lFileOrgName.add(aFileOrgName[idx]);
                }
              }
            }
          } else {
            // An empty path for this index, which the path-change event can produce, follows the
            // same missing-file rule as an unresolved path.
            if (!bZipFailFileAllow) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                  "(CMD-MakeZip)Not found file on server - DownloadFilePath : " + sFilePath + ", DownloadOriginalFileName : " + aFileOrgName[idx], event);
              return getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (bServerErrorMessageFlag == true ? "Not found file on server" : ""), this.strResponseStringMode),
                  crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
            } else {
              // 찾을 수 없는 파일을 빈 항목으로 압축 파일에 포함하는 옵션 사용 시
              lPhysicalPath.add("");
              lFileOrgName.add(aFileOrgName[idx]);
            }
          }
        }

        // directDownload 또는 외부(http) 경로는 체크하지 않음
        if ((strDirectDownload == null || strDirectDownload.equals("")) && !sFilePath.startsWith("http")) {
          // Located local or SMB files are checked by their real path and file name. Streams,
          // placeholders and unresolved entries are checked by their original name instead.
          if (!strCheckFilePath.equals("")) {
            // null byte 비정상 문자 체크
            if (checkFilePath(checkFilePathPattern, strCheckFilePath)) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                  "(CMD-MakeZip-physicalpath)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, event);
              return getResultMessage("[FAIL]" + Base.getResponseString("error|031|" + (bServerErrorMessageFlag == true ? "The file path contains a null byte attack string" : ""),
                  this.strResponseStringMode), crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
            }

            // 허용 확장자 체크
            if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern)) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Not allowed file extension - CheckFilePath : " + strCheckFilePath, event);
              return getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag == true ? "Not allowed file extension" : ""), this.strResponseStringMode),
                  crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
            }

            // The keyword check uses the on-disk file name, taken through the same SMB or local
            // API used for the lookup.
            String strFileName = "";
            if (bNtlmUse) {
              strFileName = (new SmbFile(strCheckFilePath, ntlmAuth)).getName();
            } else {
              strFileName = (new File(strCheckFilePath)).getName();
            }
            // 제한된 키워드 체크
            if (CheckBlackWord(this.sFileBlackWordList, strFileName)) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                  "(CMD-MakeZip)There does not allow the string included in the file name - FileName : " + strFileName, event);
              return getResultMessage(
                  "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag == true ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode),
                  crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
            }

            // 다운로드 가능한 경로 체크
            if (arrAllowDownloadDirectoryPath != null) {
              // Each path must fall under one of the allowed directories when the list is
              // configured; the "D" argument selects the download variant of the check.
              String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath,
                  (crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals("")), this.bServerErrorMessageFlag, "D", true, this.strResponseStringMode);
              if (strResult.equals("") == false) {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                    "(CMD-MakeZip-physicalpath)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
                return strResult;
              }
            }
          } else {
            // 허용 확장자 체크
            if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern)) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], event);
              return getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag == true ? "Not allowed file extension" : ""), this.strResponseStringMode),
                  crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
            }

            // 제한된 키워드 체크
            if (CheckBlackWord(this.sFileBlackWordList, aFileOrgName[idx])) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                  "(CMD-MakeZip)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], event);
              return getResultMessage(
                  "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag == true ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode),
                  crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
            }
          }
        }
      }

      // 정상적으로 파일이 모두 확인된 상태에서 temp 폴더로 압축
      if (sResultValue == null || sResultValue.equals("")) {
        // The startup check requires at least one virtual path, but the path-change event may
        // return an empty array, leaving nothing to zip.
        if (lPhysicalPath.size() <= 0) {
          ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)File count : " + lPhysicalPath.size(), event);

          return getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (bServerErrorMessageFlag == true ? "Not found file on server" : ""), this.strResponseStringMode),
              crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
        }

        /* ********** Event Start ********** */
        if (event != null) {
          // Stream-backed entries have no path, so the before-initialize event sees "" for each of
          // them while still receiving the real names.
          int iPhysicalPathSize = 0;
          String[] aryPhysicalPath = null;
          if (arrDownloadFileStream != null) {
            iPhysicalPathSize = arrDownloadFileStream.length;
            aryPhysicalPath = new String[iPhysicalPathSize];
            for (int i = 0; i < iPhysicalPathSize; i++) {
              aryPhysicalPath[i] = "";
            }
          } else {
            iPhysicalPathSize = lPhysicalPath.size();
            aryPhysicalPath = new String[iPhysicalPathSize];
            for (int i = 0; i < iPhysicalPathSize; i++) {
              aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
            }
          }

          // onDownloadFileName
          int iFileOrgNameSize = lFileOrgName.size();
          String[] aryFileOrgName = new String[iFileOrgNameSize];
          for (int i = 0; i < iFileOrgNameSize; i++) {
            aryFileOrgName[i] = lFileOrgName.get(i).toString();
          }

          try {
            UploadEventEntity parameterEntity = new UploadEventEntity();
            parameterEntity.setRequest(request);
            parameterEntity.setResponse(response);
            parameterEntity.setDownloadFilePath(aryPhysicalPath);
            parameterEntity.setDownloadFileName(aryFileOrgName);
            parameterEntity.setDownloadCustomValue(aryCustomValue);
            event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);

            // Path changes from the event are applied only for path-based entries, while name
            // changes always apply. The returned arrays must not be longer than the lists, or
            // List.set throws.
            if (arrDownloadFileStream == null) {
              // onDownloadFilePath
              aryPhysicalPath = parameterEntity.getDownloadFilePath();
              for (int i = 0; i < aryPhysicalPath.length; i++) {
                lPhysicalPath.set(i, aryPhysicalPath[i]);
              }
            }

            // onDownloadFileName
            aryFileOrgName = parameterEntity.getDownloadFileName();
            for (int i = 0; i < aryFileOrgName.length; i++) {
              lFileOrgName.set(i, aryFileOrgName[i]);
            }

            objCustomError = parameterEntity.getCustomError();

            // Only a non-empty password from the event replaces the configured one, so an event
            // cannot switch encryption off.
            String eventZipFilePassword = parameterEntity.getZipFilePassword();
            if (eventZipFilePassword != null && !eventZipFilePassword.equals("")) {
              sZipFilePassword = eventZipFilePassword;
            }
          } catch (Exception ex) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Event Exception : " + ex.toString(), event);

            sResultValue = "error|100|" + (bServerErrorMessageFlag == true ? "OpenDownloadBeforeInitializeEvent Exception : " + ex.getMessage() : "");
            sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

            return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }
        }
        /* ********** Event End ********** */

        if (objCustomError != null) {
          sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag == true ? objCustomError.getErrorMessage() : "");
          ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Custom Error : " + sResultValue, event);
          sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

          return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
        }

        // Writes under the "_temp" name first, then moves the result to the final zipFileName, so
        // the final name appears only after every entry is written. The external headers from the
        // path-change event are forwarded.
        String zipFilePath = CompressionFilesZip(zipFileUniqueName + "_temp", lPhysicalPath, lFileOrgName, hmAddHttpHeader);
        // 압축 완료 후 최종 파일명으로 rename
        fileMoveEx(zipFilePath, zipFilePath.replaceAll(zipFileUniqueName + "_temp", zipFileUniqueName), true);
      }
    }
    // custom down
    else {
      // Custom mode: the paths come from the constructor list, and only the names are read from
      // the request.
      String[] aFileOrgName = GetRequestValue("fileOrgName");

      // normal mode 파일명 decode URI
      if (((String) parameter.get("mode")).equals("normal")) {
        for (int idx = 0; idx < aFileOrgName.length; idx++) {
          aFileOrgName[idx] = URLDecoder.decode(aFileOrgName[idx], "UTF-8");
        }
      }

      // Names and list entries are paired by index, so their counts must match exactly or the
      // request fails with error 009.
      if (aFileOrgName.length != sDownList.size()) {
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Invalid parameter --- Download List : Path Count Error", event);

        return getResultMessage("[FAIL]" + Base.getResponseString("error|009|" + (bServerErrorMessageFlag == true ? "Invalid parameter" : ""), this.strResponseStringMode),
            crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
      }

      for (int idx = 0; idx < sDownList.size(); idx++) {
        // 검사 대상 파일 경로 초기화
        strCheckFilePath = "";

        // DownFileName
        String sFilePath = sDownList.get(idx).toString();

        // Streams are tested first, because the toString value computed above is meaningless for
        // them and would otherwise be used as a path.
        if (sDownList.get(idx) instanceof InputStream) {
          lPhysicalPath.add(sDownList.get(idx));
          lFileOrgName.add(aFileOrgName[idx]);
        } else if (bNtlmUse == true && sFilePath != null && !sFilePath.equals("") && (new SmbFile(sFilePath, ntlmAuth).exists())) {
          lPhysicalPath.add(sFilePath);
          lFileOrgName.add(aFileOrgName[idx]);

          strCheckFilePath = sFilePath;
        } else if (bNtlmUse == false && sFilePath != null && !sFilePath.equals("") && (new File(sFilePath).exists())) {
          lPhysicalPath.add(sFilePath);
          lFileOrgName.add(aFileOrgName[idx]);

          strCheckFilePath = sFilePath;
        } else {
          if (!bZipFailFileAllow) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                "(CMD-MakeZip)Not found file on server - DownloadFilePath : " + sFilePath + ", DownloadOriginalFileName : " + aFileOrgName[idx], event);
            return getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (bServerErrorMessageFlag == true ? "Not found file on server" : ""), this.strResponseStringMode),
                crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          } else {
            // 찾을 수 없는 파일을 빈 항목으로 압축 파일에 포함하는 옵션 사용 시
            lPhysicalPath.add("");
            lFileOrgName.add(aFileOrgName[idx]);
          }
        }

        // The same path, extension, keyword and directory checks as default mode, but with no
        // directDownload or "http" exemption, since custom entries are never URLs.
        if (!strCheckFilePath.equals("")) {
          // null byte 비정상 문자 체크
          if (checkFilePath(checkFilePathPattern, strCheckFilePath)) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                "(CMD-MakeZip)The file path contains a null byte attack string - CheckFilePath : " + strCheckFilePath, event);
            return getResultMessage("[FAIL]" + Base.getResponseString("error|031|" + (bServerErrorMessageFlag == true ? "The file path contains a null byte attack string" : ""),
                this.strResponseStringMode), crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }

          // 허용 확장자 체크
          if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, strCheckFilePath, checkFileExtensionPattern)) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Not allowed file extension - CheckFilePath : " + strCheckFilePath, event);
            return getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag == true ? "Not allowed file extension" : ""), this.strResponseStringMode),
                crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }

          String strFileName = "";
          if (bNtlmUse) {
            strFileName = (new SmbFile(strCheckFilePath, ntlmAuth)).getName();
          } else {
            strFileName = (new File(strCheckFilePath)).getName();
          }
          // 제한된 키워드 체크
          if (CheckBlackWord(this.sFileBlackWordList, strFileName)) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                "(CMD-MakeZip)There does not allow the string included in the file name - FileName : " + strFileName, event);
            return getResultMessage(
                "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag == true ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode),
                crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }

          // 다운로드 가능한 경로 체크
          if (arrAllowDownloadDirectoryPath != null) {
            String strResult = allowDirectoryPathCheck(arrAllowDownloadDirectoryPath, strCheckFilePath,
                (crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals("")), this.bServerErrorMessageFlag, "D", true, this.strResponseStringMode);
            if (strResult.equals("") == false) {
              ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                  "(CMD-MakeZip)Error : It is not a downloadable / openable path. - CheckFilePath : " + strCheckFilePath, event);
              return strResult;
            }
          }
        } else {
          // 허용 확장자 체크
          if (!CheckFileExtensionEx(sFileWhiteList, sFileBlackList, aFileOrgName[idx], checkFileExtensionPattern)) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Not allowed file extension - FileOriginalName : " + aFileOrgName[idx], event);
            return getResultMessage("[FAIL]" + Base.getResponseString("error|012|" + (bServerErrorMessageFlag == true ? "Not allowed file extension" : ""), this.strResponseStringMode),
                crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }

          // 제한된 키워드 체크
          if (CheckBlackWord(this.sFileBlackWordList, aFileOrgName[idx])) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR",
                "(CMD-MakeZip)There does not allow the string included in the file name - FileOriginalName : " + aFileOrgName[idx], event);
            return getResultMessage(
                "[FAIL]" + Base.getResponseString("error|018|" + (bServerErrorMessageFlag == true ? "There does not allow the string included in the file name" : ""), this.strResponseStringMode),
                crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }
        }
      }

      // 정상적으로 파일이 모두 확인된 상태에서 temp 폴더로 압축
      if (sResultValue == null || sResultValue.equals("")) {
        // An empty constructor list together with empty names passes the count check and ends here
        // with error 010.
        if (lPhysicalPath.size() <= 0) {
          ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Not found file on server", event);

          return getResultMessage("[FAIL]" + Base.getResponseString("error|010|" + (bServerErrorMessageFlag == true ? "Not found file on server" : ""), this.strResponseStringMode),
              crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
        }

        /* ********** Event Start ********** */
        if (event != null) {
          // onDownloadFilePath
          int iPhysicalPathSize = lPhysicalPath.size();
          // onDownloadFileName
          int iFileOrgNameSize = lFileOrgName.size();
          String[] aryPhysicalPath = new String[iPhysicalPathSize];
          String[] aryFileOrgName = new String[iFileOrgNameSize];
          for (int i = 0; i < iPhysicalPathSize; i++) {
            // Streams appear to the event as "" so it can tell them apart from real paths.
            if (lPhysicalPath.get(i) instanceof InputStream) {
              aryPhysicalPath[i] = "";
            } else if (lPhysicalPath.get(i) instanceof String) {
              aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
            }
          }
          for (int i = 0; i < iFileOrgNameSize; i++) {
            aryFileOrgName[i] = lFileOrgName.get(i).toString();
          }

          // customValue
          String[] aryCustomValue = GetRequestValue("customValue");

          try {
            UploadEventEntity parameterEntity = new UploadEventEntity();
            parameterEntity.setRequest(request);
            parameterEntity.setResponse(response);
            parameterEntity.setDownloadFilePath(aryPhysicalPath);
            parameterEntity.setDownloadFileName(aryFileOrgName);
            parameterEntity.setDownloadCustomValue(aryCustomValue);
            event.OpenDownloadBeforeInitializeEventExExec(parameterEntity);

            // onDownloadFilePath
            aryPhysicalPath = parameterEntity.getDownloadFilePath();
            // onDownloadFileName
            aryFileOrgName = parameterEntity.getDownloadFileName();

            // Only string entries take the event's replacement paths; stream objects stay in
            // place.
            for (int i = 0; i < aryPhysicalPath.length; i++) {
              if (!(lPhysicalPath.get(i) instanceof InputStream)) {
                lPhysicalPath.set(i, aryPhysicalPath[i]);
              }
            }
            for (int i = 0; i < aryFileOrgName.length; i++) {
              lFileOrgName.set(i, aryFileOrgName[i]);
            }

            objCustomError = parameterEntity.getCustomError();

            String eventZipFilePassword = parameterEntity.getZipFilePassword();
            if (eventZipFilePassword != null && !eventZipFilePassword.equals("")) {
              sZipFilePassword = eventZipFilePassword;
            }
          } catch (Exception ex) {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Event Exception : " + ex.toString(), event);

            sResultValue = "error|100|" + (bServerErrorMessageFlag == true ? "OpenDownloadBeforeInitializeEvent Exception : " + ex.getMessage() : "");
            sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

            return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
          }
        }
        /* ********** Event End ********** */

        if (objCustomError != null) {
          sResultValue = "error|" + objCustomError.getErrorCode() + "|" + (bServerErrorMessageFlag == true ? objCustomError.getErrorMessage() : "");
          ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Custom Error : " + sResultValue, event);
          sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

          return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
        }

        // Custom mode has no path-change event, so no extra HTTP headers are passed.
        String zipFilePath = CompressionFilesZip(zipFileUniqueName + "_temp", lPhysicalPath, lFileOrgName, null);
        // 압축 완료 후 최종 파일명으로 rename
        fileMoveEx(zipFilePath, zipFilePath.replaceAll(zipFileUniqueName + "_temp", zipFileUniqueName), true);
      }
    }

    // 다운로드 전 error 가 아니고 onComplete 체크를 위해 Event 적용 했을 시, defaultDownload 및 customDownload 실행
    if (objCustomError == null && event != null) {
      // onDownloadFilePath
      int iPhysicalPathSize = lPhysicalPath.size();
      // onDownloadFileName
      int iFileOrgNameSize = lFileOrgName.size();
      // Any custom error has already returned by this point, so the completion events run whenever
      // an event handler exists. Stream entries are reported through their toString() text.
      String[] aryPhysicalPath = new String[iPhysicalPathSize];
      String[] aryFileOrgName = new String[iFileOrgNameSize];
      for (int i = 0; i < iPhysicalPathSize; i++) {
        aryPhysicalPath[i] = lPhysicalPath.get(i).toString();
      }
      for (int i = 0; i < iFileOrgNameSize; i++) {
        aryFileOrgName[i] = lFileOrgName.get(i).toString();
      }

      // customValue
      String[] aryCustomValue = GetRequestValue("customValue");

      /* ********** Event Start ********** */
      try {
        // Two completion hooks run in order. A failure in this first one returns "[FAIL]" without
        // the getResultMessage wrapping that every other error uses.
        event.OpenDownloadCompleteEventExec(request, response, aryPhysicalPath, aryFileOrgName, aryCustomValue);
      } catch (Exception ex) {
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Event Exception : " + ex.toString(), event);

        sResultValue = "error|100|" + (bServerErrorMessageFlag == true ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");
        sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

        return "[FAIL]" + sResultValue;
      }

      try {
        UploadEventEntity parameterEntity = new UploadEventEntity();
        parameterEntity.setRequest(request);
        parameterEntity.setResponse(response);
        parameterEntity.setDownloadFilePath(aryPhysicalPath);
        parameterEntity.setDownloadFileName(aryFileOrgName);
        parameterEntity.setDownloadCustomValue(aryCustomValue);
        // Runs only after the plain completion hook succeeded; it receives the same arrays wrapped
        // in an entity.
        event.OpenDownloadCompleteEventExExec(parameterEntity);
      } catch (Exception ex) {
        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-MakeZip)Event Exception : " + ex.toString(), event);

        sResultValue = "error|100|" + (bServerErrorMessageFlag == true ? "OpenDownloadCompleteEvent Exception : " + ex.getMessage() : "");
        sResultValue = Base.getResponseString(sResultValue, this.strResponseStringMode);

        return getResultMessage("[FAIL]" + sResultValue, crossDomainValue != null && crossDomainValue.length > 0 && !crossDomainValue[0].equals(""));
      }
      /* ********** Event End ********** */
    }

    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-MakeZip)File download OK", event);

    // An empty string signals success to the caller.
    return "";
  }

  /**
   * Writes every entry of lPhysicalPath into one zip under sTempPath, named by lFileOrgName at the
   * same index, and returns the zip's path. It first picks a free archive name, then makes entry
   * names unique within the archive, then writes with the SMB stream writer when bNtlmUse is set
   * or the local ZipFile writer otherwise.
   */
  @SuppressWarnings({"unchecked", "static-access", "deprecation"})
  private String CompressionFilesZip(String zipFileUniqueName, List lPhysicalPath, List lFileOrgName, HashMap hmAddHttpHeader) throws Exception {
    // temp 위치에 Zip 파일 생성
    String sUniqueKey = zipFileUniqueName;
    String sZipFilePath = "";
    // Example: if "report_temp.zip" already exists, GenerateUniqueKey is called repeatedly until a
    // non-existing name is found, and the loop exits only on a free name.
    while (true) {
      sZipFilePath = sTempPath + sPathChar + sUniqueKey + ".zip";
      if (bNtlmUse) {
        if (new SmbFile(sZipFilePath, ntlmAuth).exists()) {
          sUniqueKey = GenerateUniqueKey();
        } else {
          break;
        }
      } else {
        if (new File(sZipFilePath).exists()) {
          sUniqueKey = GenerateUniqueKey();
        } else {
          break;
        }
      }
    }

    // 파일 명 중복 체크 및 처리
    int lFileOrgNameLen = lFileOrgName.size();
    String strFileNameRuleEx = (String) parameter.get("fileNameRuleEx");
    String strFileOriginalName = "";
    String strFileFolderPath = "";
    String sTempSubFix = "";
    // Runs from the last entry to the first. Each name is normalised with getBackslashReplace and
    // stored back, so later comparisons see normalised names, and a backslash in a name marks a
    // folder inside the zip.
    for (int i = lFileOrgNameLen - 1; i >= 0; i--) {
      strFileOriginalName = getBackslashReplace((String) lFileOrgName.get(i));
      lFileOrgName.set(i, strFileOriginalName);

      strFileFolderPath = "";
      // zip 파일 내부 경로 발생
      if (strFileOriginalName.indexOf("\\") > -1) {
        // Example: "docs\a.txt" splits into the folder "docs\" and the name "a.txt". Only the name
        // gets a suffix, and the folder is put back when the result is stored.
        strFileFolderPath = strFileOriginalName.substring(0, strFileOriginalName.lastIndexOf('\\') + 1);
        strFileOriginalName = strFileOriginalName.substring(strFileOriginalName.lastIndexOf('\\') + 1);
      }
      sTempSubFix = "";
      boolean bSameFileNameFlag = false;
      // Example: two entries named "a.txt" at indices 0 and 1. Index 1 is handled first, matches
      // index 0 and is renamed; index 0 then finds no match, so the earliest entry keeps its name.
      for (int j = lFileOrgNameLen - 1; j >= 0; j--) {
        if (i != j && (strFileFolderPath + strFileOriginalName).equals((String) lFileOrgName.get(j))) {
          bSameFileNameFlag = true;
          break;
        }
      }
      if (bSameFileNameFlag == true) {
        if (strFileNameRuleEx != null && !strFileNameRuleEx.equals("")) {
          // The name is split at the last dot: "archive.tar.gz" gives "archive.tar" and ".gz", and
          // a name with no dot keeps an empty extension so the suffix goes at the end.
          int iIndex = strFileOriginalName.lastIndexOf(".");
          // 확장자를 제외한 파일명
          String sBaseFilename = "";
          // 확장자
          String sExtension = "";
          if (iIndex == -1) {
            sBaseFilename = strFileOriginalName;
            sExtension = "";
          } else {
            sBaseFilename = strFileOriginalName.substring(0, iIndex);
            sExtension = strFileOriginalName.substring(iIndex, strFileOriginalName.length());
          }

          // Rule "i": suffixes " (1)", " (2)" and so on are tried until no other entry has the
          // name, for example "a (1).txt".
          if (strFileNameRuleEx.equals("i")) {
            int iTempSubFix = 0;
            do {
              iTempSubFix++;
              // 중복된 파일명 뒤에 " (n)" 을 붙임
              sTempSubFix = " (" + iTempSubFix + ")";
              strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
              bSameFileNameFlag = false;
              for (int j = lFileOrgNameLen - 1; j >= 0; j--) {
                if (i != j && (strFileFolderPath + strFileOriginalName).equals((String) lFileOrgName.get(j))) {
                  bSameFileNameFlag = true;
                  break;
                }
              }
            } while (bSameFileNameFlag == true);
            lFileOrgName.set(i, strFileFolderPath + strFileOriginalName);
            continue;
          } else if (strFileNameRuleEx.indexOf("i") > -1) {
            // 규칙 문자열의 "i" 를 번호로 치환
            int iTempSubFix = 0;
            do {
              iTempSubFix++;
              sTempSubFix = strFileNameRuleEx.replace("i", Integer.toString(iTempSubFix));
              strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
              bSameFileNameFlag = false;
              for (int j = lFileOrgNameLen - 1; j >= 0; j--) {
                if (i != j && (strFileFolderPath + strFileOriginalName).equals((String) lFileOrgName.get(j))) {
                  bSameFileNameFlag = true;
                  break;
                }
              }
            } while (bSameFileNameFlag == true);
            lFileOrgName.set(i, strFileFolderPath + strFileOriginalName);
            continue;
          } else {
            // 중복이 없어질 때까지 규칙 문자열을 반복해서 붙임
            do {
              // A rule without "i" is appended again on each retry: "_copy" gives "a_copy.txt",
              // then "a_copy_copy.txt".
              sTempSubFix = sTempSubFix + strFileNameRuleEx;
              strFileOriginalName = sBaseFilename + sTempSubFix + sExtension;
              bSameFileNameFlag = false;
              for (int j = lFileOrgNameLen - 1; j >= 0; j--) {
                if (i != j && (strFileFolderPath + strFileOriginalName).equals((String) lFileOrgName.get(j))) {
                  bSameFileNameFlag = true;
                  break;
                }
              }
            } while (bSameFileNameFlag == true);
            lFileOrgName.set(i, strFileFolderPath + strFileOriginalName);
            continue;
          }
        }
        // 규칙이 없으면 고유 키를 파일명 앞에 붙임
        sTempSubFix = GenerateUniqueKey();
        lFileOrgName.set(i, strFileFolderPath + sTempSubFix + "_" + strFileOriginalName);
      }
    }

    // SMB branch: zip4j's ZipOutputStream writes through an SmbFileOutputStream, so the archive is
    // created directly at the SMB path.
    if (bNtlmUse) {
      SmbFileOutputStream sfos = new SmbFileOutputStream(new SmbFile(sZipFilePath, ntlmAuth));
      ZipOutputStream zipOutputStream = null;
      if (sZipFilePassword != null && !sZipFilePassword.equals("")) {
        // The password is given to the stream here, and the parameters below mark each entry for
        // AES-256 so the stream encrypts it.
        zipOutputStream = new ZipOutputStream(sfos, sZipFilePassword.toCharArray());
      } else {
        zipOutputStream = new ZipOutputStream(sfos);
      }

      ZipParameters parameters = new ZipParameters();
      parameters.setCompressionMethod(CompressionMethod.DEFLATE);
      // One ZipParameters object is shared by all entries; only the entry name changes per
      // iteration.
      if (bUseHighCompressionRatio == true) {
        parameters.setCompressionLevel(CompressionLevel.ULTRA);
      } else {
        parameters.setCompressionLevel(CompressionLevel.NO_COMPRESSION);
      }
      if (sZipFilePassword != null && !sZipFilePassword.equals("")) {
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
      }

      for (int i = 0; i < lPhysicalPath.size(); i++) {
        // Missing-file placeholders become an empty entry whose name ends in " (Deleted)", so the
        // archive still lists every requested file.
        if (lPhysicalPath.get(i) instanceof String && lPhysicalPath.get(i).toString().equals("")) {
          String fileName = lFileOrgName.get(i).toString() + " (Deleted)";
          parameters.setFileNameInZip(fileName);
          zipOutputStream.putNextEntry(parameters);
          zipOutputStream.closeEntry();
        } else {
          parameters.setFileNameInZip(lFileOrgName.get(i).toString());

          lFileOrgName.get(i).toString();

          zipOutputStream.putNextEntry(parameters);

          // iBufferSize comes from Base, and each read copies at most that many bytes into the
          // current entry.
          byte[] bBuffer = new byte[iBufferSize];
          BufferedInputStream fin = null;
          SmbFileInputStream fis = null;
          HttpURLConnection con = null;
          try {
            // Wrapping the caller's stream means fin.close() in the finally block also closes that
            // stream once it has been copied.
            if (lPhysicalPath.get(i) instanceof InputStream) {
              fin = new BufferedInputStream((InputStream) lPhysicalPath.get(i));
              int read = 0;
              while ((read = fin.read(bBuffer)) != -1) {
                zipOutputStream.write(bBuffer, 0, read);
              }
            } else if (lPhysicalPath.get(i) instanceof String) {
              String filePath = lPhysicalPath.get(i).toString();
              // 외부 다운로드를 위해 CheckExternalWebFile 을 미리 사용하기 때문에 http 검사
              if (filePath.toLowerCase().startsWith("http")) {
                if (bExternalWebFileDirectDownload == true) {
                  // getUrlEncoding prepares the stored URL text before it is parsed into a URL.
                  URL url = new URL(getUrlEncoding(filePath));

                  // https 의 경우 ignore 사용
                  if (url.getProtocol().equals("https")) {
                    // ignoreSsl is called only for https URLs, before the connection is opened.
                    this.ignoreSsl();
                  }

                  ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CompressionFilesZip)sUrl : " + url, event);

                  con = (HttpURLConnection) url.openConnection();

                  // When enabled, the incoming request's cookies are forwarded so the remote
                  // server sees the same session.
                  if (bExternalFileBasicCookieSetting == true) {
                    String strCookieValue = getCookieValue(request);
                    con.addRequestProperty("Cookie", strCookieValue);
                  }

                  // Headers supplied by the path-change event are added to every external request
                  // of this zip.
                  if (hmAddHttpHeader != null) {
                    Iterator key = hmAddHttpHeader.keySet().iterator();
                    while (key.hasNext()) {
                      String strAddHttpHeaderKey = (String) key.next();
                      String strAddHttpHeaderValue = (String) hmAddHttpHeader.get(strAddHttpHeaderKey);
                      con.addRequestProperty(strAddHttpHeaderKey, strAddHttpHeaderValue);
                    }
                  }

                  // timeout 설정
                  System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
                  System.setProperty("sun.net.client.defaultReadTimeout", "30000");

                  int read = 0;
                  while ((read = con.getInputStream().read(bBuffer)) != -1) {
                    zipOutputStream.write(bBuffer, 0, read);
                  }
                } else {
                  // 외부 파일을 먼저 내려받은 후 압축에 추가
                  filePath = DownloadOutsideUrlFile(filePath, lFileOrgName.get(i).toString(), "attachment", this.bExternalWebFileDirectDownload, false, "", "", hmAddHttpHeader,
                      bExternalFileBasicCookieSetting);
                  // The downloaded copy is read back over SMB with the same NTLM credentials used
                  // for other SMB entries.
                  fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                  fin = new BufferedInputStream(fis);
                  int read = 0;
                  while ((read = fin.read(bBuffer)) != -1) {
                    zipOutputStream.write(bBuffer, 0, read);
                  }
                }
              } else {
                // A plain path in this branch is always opened over SMB with the configured NTLM
                // credentials.
                fis = new SmbFileInputStream(new SmbFile(filePath, ntlmAuth));
                fin = new BufferedInputStream(fis);
                int read = 0;
                while ((read = fin.read(bBuffer)) != -1) {
                  zipOutputStream.write(bBuffer, 0, read);
                }
              }
            }
          } finally {
            // The finally block closes the inputs and the connection and always ends the current
            // entry, even when a read fails, before any exception propagates.
            if (fis != null) {
              fis.close();
            }
            if (fin != null) {
              fin.close();
            }
            if (con != null) {
              con.disconnect();
            }
            zipOutputStream.closeEntry();
          }
        }
      }
      // The zip stream is closed before the SMB stream so that zip4j can write the archive's
      // closing records to the still-open SMB output.
      zipOutputStream.close();
      sfos.close();

      return sZipFilePath;
    }

    // Local branch: zip4j's ZipFile adds each file or stream to the archive at sZipFilePath,
    // passing the password when one is set.
    ZipFile zipFile = null;
    if (sZipFilePassword != null && !sZipFilePassword.equals("")) {
      zipFile = new ZipFile(sZipFilePath, sZipFilePassword.toCharArray());
    } else {
      zipFile = new ZipFile(sZipFilePath);
    }

    ZipParameters parameters = new ZipParameters();
    parameters.setCompressionMethod(CompressionMethod.DEFLATE);
    if (bUseHighCompressionRatio == true) {
      parameters.setCompressionLevel(CompressionLevel.ULTRA);
    } else {
      parameters.setCompressionLevel(CompressionLevel.NO_COMPRESSION);
    }
    if (sZipFilePassword != null && !sZipFilePassword.equals("")) {
      parameters.setEncryptFiles(true);
      parameters.setEncryptionMethod(EncryptionMethod.AES);
      parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
    }

    for (int i = 0; i < lPhysicalPath.size(); i++) {
      if (lPhysicalPath.get(i) instanceof String && lPhysicalPath.get(i).toString().equals("")) {
        parameters.setFileNameInZip(lFileOrgName.get(i).toString() + " (Deleted)");
        // Placeholders are written as empty streams under the " (Deleted)" name, matching the SMB
        // branch.
        zipFile.addStream(new ByteArrayInputStream(new byte[0]), parameters);
      } else {
        parameters.setFileNameInZip(lFileOrgName.get(i).toString());
        if (lPhysicalPath.get(i) instanceof InputStream) {
          // Streams from the event or from the custom list are added directly, and their content
          // is read during this call.
          zipFile.addStream(((InputStream) lPhysicalPath.get(i)), parameters);
        } else if (lPhysicalPath.get(i) instanceof String) {
          String filePath = lPhysicalPath.get(i).toString();
          // 외부 다운로드를 위해 CheckExternalWebFile 을 미리 사용하기 때문에 http 검사
          if (filePath.toLowerCase().startsWith("http")) {
            if (bExternalWebFileDirectDownload == true) {
              // GetOutsideUrlFileStream fetches the URL and adds it to zipFile with the current
              // parameters, including the forwarded headers and cookies.
              GetOutsideUrlFileStream(filePath, zipFile, parameters, hmAddHttpHeader, bExternalFileBasicCookieSetting);
            } else {
              // 외부 파일을 먼저 내려받은 후 압축에 추가
              filePath = DownloadOutsideUrlFile(filePath, lFileOrgName.get(i).toString(), "attachment", this.bExternalWebFileDirectDownload, false, "", "", hmAddHttpHeader,
                  bExternalFileBasicCookieSetting);
              // With direct streaming off, the URL is first downloaded to a local file, which is
              // then added like any other local path.
              zipFile.addFile(new File(filePath), parameters);
            }
          } else {
            zipFile.addFile(new File(filePath), parameters);
          }
        }
      }
    }
    // The archive comment is set after all entries are added, and its text is the same for every
    // archive.
    zipFile.setComment("This zip was created from Dext5 Upload.");

    return sZipFilePath;
  }
}

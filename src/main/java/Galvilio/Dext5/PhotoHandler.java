/*
 * Handles requests for a photo upload component. Setters store paths, extension lists and
 * debug/log options, then Process parses the request into a parameter map and branches on its
 * "dext5CMD" value. "ir" runs LicenseCheck, "cr" runs ConfigXML with the config path, and "ub"
 * runs Upload with the temp path, the extension lists and the physical, virtual and context paths;
 * any other or missing value yields an error string. The map is built once, by initParameter or
 * the first Process call, and GetRequestValue reads it. GetTempPath resolves, stores and creates
 * the temp directory that is handed to both Parameter and Upload, and settings are read when each
 * worker is built, so set them before Process.
 */
package Galvilio.Dext5;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.Process.Base64.Upload;
import Galvilio.Dext5.Process.Common.ConfigXML;
import Galvilio.Dext5.Process.Common.LicenseCheck;
import Galvilio.Dext5.Process.Common.Parameter;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.PropertyConfigurator;

public class PhotoHandler {

    /**
     * Holds the map returned by Parameter.Run; it is null until initParameter or Process first
     * runs, then reused by later calls on this instance.
     */
    private HashMap parameter;
    private String m_PathChar = File.separator;       // 파일 Path 구분자 (java에서는 "/"가 아닌 File.separator 사용)

    private String _str_licenseKeyPath = "";
    /**
     * An empty value means GetTempPath derives a directory from the request on first use and
     * stores it here.
     */
    private String _str_tempPath = "";
    /**
     * The virtual, physical and context paths and both extension lists below are passed only to
     * Upload in the "ub" branch; configPhysicalPath goes only to ConfigXML.
     */
    private String _str_virtualPath = "";
    private String _str_physicalPath = "";
    private String _str_contextPath = "";
    private String _str_configPhysicalPath = "";
    private String _str_fileBlackList = "";
    private String _str_fileWhiteList = "";
    private boolean _b_isDebugMode = false;           // servlet debug Mode on,off
    private String _str_logType = "C";                // servlet debug Log Type
    /**
     * No setter in this class changes the level, so it stays DEBUG for every Base.ConsoleWriteEx
     * call and every worker.
     */
    private String _str_logLevel = "DEBUG";           // servlet log level

    /**
     * Builds the parameter map ahead of Process so that GetRequestValue works before processing;
     * resolving the temp path first also creates that directory. Each call rebuilds the map from
     * the given request.
     */
    public void initParameter(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String sTempPath = GetTempPath(request, response);
        this.parameter = new Parameter(request, response, this._b_isDebugMode, this._str_logType, this._str_logLevel, this, null, sTempPath, "1", true).Run();
    }

    //#region Property - LicenseKeyPath : setter

    public void SetLicenseKeyPath(String value) {
        this._str_licenseKeyPath = value;
    }

    // #endregion Property - LicenseKeyPath : setter


    // #region Property - TempPath : setter/getter

    public void SetTempPath(String value) {
        this._str_tempPath = value;
    }

    /**
     * Returns the temp directory, deriving it once from the servlet path when it is unset and
     * creating it with mkdirs when it is absent; later calls reuse the stored path but still check
     * that it exists.
     */
    public String GetTempPath(HttpServletRequest request, HttpServletResponse response) {
        if (this._str_tempPath == null || this._str_tempPath.equals("")) {

            String servletPath = request.getServletPath();

            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "servletPath - " + servletPath, null);
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "servletPath RealPath - " + request.getSession().getServletContext().getRealPath(servletPath.substring(0, servletPath.lastIndexOf("/"))), null);
            // Keeps the parent folder of the servlet path: for "/photo/handler.do", taking the
            // substring up to the last "/" gives "/photo", and its real path plus the separator
            // and "temp" becomes the stored path.
            this._str_tempPath = request.getSession().getServletContext().getRealPath(servletPath.substring(0, servletPath.lastIndexOf("/"))) + this.m_PathChar + "temp";
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Previous Make Temp Path - " + this._str_tempPath, null);
        }


        Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Previous Temp Path - " + _str_tempPath, null);

        if (this._str_tempPath == null || this._str_tempPath.equals("")) {
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "RealPath - " + request.getSession().getServletContext().getRealPath("/"), null);

            // context root 아래의 temp 경로 사용
            this._str_tempPath = request.getSession().getServletContext().getRealPath("/") + this.m_PathChar + "temp";

            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Previous Make Temp Path - " + this._str_tempPath, null);
        }

        File tempPath = new File(this._str_tempPath);

        // tempFile 경로 생성
        if (!tempPath.exists()) {
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "No Previous Temp Path - " + this._str_tempPath, null);
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Make Temp Path - " + this._str_tempPath, null);
            // A failed mkdirs is only reported; the path is returned either way, so a caller can
            // get a directory that does not exist.
            boolean check = tempPath.mkdirs();
            if (check) {
                Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Make Temp Path => OK - " + this._str_tempPath, null);
            } else {
                Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Make Temp Path => FAIL - " + this._str_tempPath, null);
            }
        } else {
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "Exist Previous Temp Path - " + this._str_tempPath, null);
        }
        return _str_tempPath;
    }

    // #endregion Property - TempPath : setter/getter


    // #region Property - VirtualPath : setter

    public void SetVirtualPath(String value) {
        this._str_virtualPath = value;
    }

    // #endregion Property - VirtualPath : setter


    // #region Property - PhysicalPath : setter

    public void SetPhysicalPath(String value) {
        this._str_physicalPath = value;
    }

    // #endregion Property - PhysicalPath : setter

    // #region Property - ConfigPhysicalPath : setter

    public void SetConfigPhysicalPath(String value) {
        this._str_configPhysicalPath = value;
    }

    // #endregion Property - ConfigPhysicalPath : setter


    // #region Property - ContextPath : setter

    public void SetContextPath(String value) {
        this._str_contextPath = value;
    }

    // #endregion Property - ContextPath : setter


    // #region Property - FileBlackList : setter

    public void SetFileBlackList(String value) {
        this._str_fileBlackList = value;
    }

    // #endregion Property - FileBlackList : setter


    // #region Property - FileWhiteList : setter

    public void SetFileWhiteList(String value) {
        this._str_fileWhiteList = value;
    }

    // #endregion Property - FileWhiteList : setter


    // #region Property - DebugMode : setter

    public void SetDebugMode(boolean value) {
        // Also resets the log type to "C", which undoes an earlier "L" setting without touching
        // any log4j configuration.
        this._b_isDebugMode = value;
        this._str_logType = "C";
    }

    public void SetDebugMode(boolean pIsDebugMode, String pLogType) {
        this._b_isDebugMode = pIsDebugMode;
        this._str_logType = pLogType;

        // pLogType must not be null, since equals is called on it; with "L", debug mode is
        // switched off when the log4j Logger class cannot be loaded.
        if (pLogType.equals("L"))           // pLogType -> Log4j : L
        {
            try {
                Class normalizerClass = Class.forName("org.apache.log4j.Logger");
                if (normalizerClass == null)
                    this._b_isDebugMode = false;
            } catch (ClassNotFoundException e) {
                this._b_isDebugMode = false;
            }
        }

    }

    /**
     * Works like the two-argument form but also configures log4j: a path to a file is used
     * directly, and anything else is treated as a directory, so "/conf" becomes
     * "/conf/log4j.properties". If that file is absent, debug mode is turned off; if
     * pLogConfigPath is null, debug stays on and log4j is not configured here.
     */
    public void SetDebugMode(boolean pIsDebugMode, String pLogType, String pLogConfigPath) {

        this._b_isDebugMode = pIsDebugMode;
        this._str_logType = pLogType;

        if (pLogType.equals("L"))           // pLogType -> Log4j : L
        {

            try {
                Class normalizerClass = Class.forName("org.apache.log4j.Logger");
                if (normalizerClass == null) {
                    this._b_isDebugMode = false;
                } else if (pLogConfigPath != null) {

                    String strLogConfigPath = "";
                    // parameter로 넘어온 value가 file인경우
                    if (new File(pLogConfigPath).isFile()) {
                        strLogConfigPath = pLogConfigPath;
                    }
                    // parameter로 넘어온 value가 dir인경우
                    else {
                        // 전달된 디렉터리에서 log4j.properties 찾음
                        strLogConfigPath = new File(pLogConfigPath, "log4j.properties").getPath();
                    }

                    if (new File(strLogConfigPath).exists())
                        PropertyConfigurator.configure(strLogConfigPath);
                    else
                        this._b_isDebugMode = false;
                }
            } catch (ClassNotFoundException e) {
                this._b_isDebugMode = false;
            }
        }

    }


    // #endregion Property - DebugMode : setter


    public String Process(HttpServletRequest request, HttpServletResponse response, UploadCompleteEventClass event) throws Exception {
        String result = "";

        // This call comes first because the servlet API applies a request encoding only when it is
        // set before the body or the parameters are read.
        request.setCharacterEncoding("utf-8");

        // Builds the map only if neither initParameter nor an earlier Process call has done so;
        // otherwise the stored map is reused unchanged.
        if (this.parameter == null) {
            String sTempPath = GetTempPath(request, response);
            this.parameter = new Parameter(request, response, this._b_isDebugMode, this._str_logType, this._str_logLevel, this, null, sTempPath, "1", true).Run();
        }

        // dext5CMD 파라미터 값에 따라 license, config, upload 분리.
        String sCmd = (String) this.parameter.get("dext5CMD");

        Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "INFO", "(CMD-" + sCmd + " Process Start)", null);
        // After the first call this value comes from the field, but the directory is still checked
        // and recreated if it is missing; only the "ub" branch uses it.
        String sTempPath = GetTempPath(request, response);

        if (sCmd != null) {
            // Commands are compared case-sensitively, so "IR" or "Ub" fall through to the error
            // branch.
            if (sCmd.equals("ir")) {
                // 라이선스 확인
                result = new LicenseCheck(request, response, this.parameter, event, this._b_isDebugMode, this._str_logType, this._str_logLevel, "1", true).Run();
            } else if (sCmd.equals("cr")) {
                // 설정 XML 처리
                result = new ConfigXML(request, response, this.parameter, event, this._b_isDebugMode, this._str_logType, this._str_logLevel, this._str_configPhysicalPath, "1", true).Run();
            } else if (sCmd.equals("ub")) {
                // Upload/Dext5Photo 처리 - 해당 파일을 서버 내에 지정된 path webpath 값과 함께 저장.
                result = new Upload(request, response, this.parameter, event, sTempPath, this._b_isDebugMode, this._str_logType, this._str_logLevel, this._str_fileWhiteList, this._str_fileBlackList, this._str_physicalPath, this._str_virtualPath, this._str_contextPath).Run();
            } else {
                // Unknown and missing commands return the same MakeParameter result built from
                // "error|001|Wrong operation type"; only the logged message differs, giving the
                // received value here and "null" below.
                Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "ERROR", "DEXT5 Photo - Wrong operation type -- dext5CMD : " + sCmd, null);
                result = Parameter.MakeParameter("error|001|Wrong operation type");
            }
        } else {
            Base.ConsoleWriteEx(this._b_isDebugMode, this._str_logType, this._str_logLevel, "ERROR", "DEXT5 Photo - Wrong operation type -- dext5CMD : null", null);
            result = Parameter.MakeParameter("error|001|Wrong operation type");
        }

        return result;
    }

    // 요청 파라미터 값을 배열로 반환
    public String[] GetRequestValue(String sKeyName) {
        // Returns null when the map is not built yet or the key is absent. A single String is
        // wrapped in a one-element array, so "a" gives {"a"}, and any other value is cast to
        // String[], which throws ClassCastException for other types.
        if (this.parameter == null || this.parameter.get(sKeyName) == null)
            return null;
        else {
            if (this.parameter.get(sKeyName) instanceof String) {
                String[] value = { (String) this.parameter.get(sKeyName) };
                return value;
            } else {
                String[] value = (String[]) this.parameter.get(sKeyName);
                return value;
            }
        }
    }

}

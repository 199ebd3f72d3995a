/*
 * Mutable holder for debug and logging settings: a debug flag that starts off, log type "C", log
 * level "DEBUG" and an empty log config path. Each getter returns whatever its setter last stored,
 * with no checks.
 */
package Galvilio.Dext5;

public class DEXT5ParameterVo {
    private boolean bIsDebugMode = false;
    private String strLogType = "C";
    private String strLogLevel = "DEBUG";
    private String strLogConfigPath = "";

    public boolean getIsDebugMode() {
        return bIsDebugMode;
    }

    public void setIsDebugMode(boolean pIsDebugMode) {
        bIsDebugMode = pIsDebugMode;
    }

    public String getLogType() {
        return strLogType;
    }

    public void setLogType(String pLogType) {
        strLogType = pLogType;
    }

    public String getLogLevel() {
        return strLogLevel;
    }

    public void setLogLevel(String pLogLevel) {
        strLogLevel = pLogLevel;
    }

    public String getLogConfigPath() {
        return strLogConfigPath;
    }

    public void setLogConfigPath(String pLogConfigPath) {
        strLogConfigPath = pLogConfigPath;
    }
}

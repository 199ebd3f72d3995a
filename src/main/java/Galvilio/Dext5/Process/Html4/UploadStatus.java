/*
 * Answers a progress poll for a form-based upload by looking up the Html4ProgressListener stored
 * in the session under the g parameter. It returns the listener's current message, formatted by
 * getResponseString. A missing session or listener becomes an error|016 reply instead of an
 * exception.
 */
package Galvilio.Dext5.Process.Html4;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UploadStatus extends Base
{
    public UploadStatus(HttpServletRequest request, HttpServletResponse response, UploadCompleteEventClass event,
		boolean bIsDebugMode, String strLogType, String strLogLevel, String pResponseStringMode, boolean bServerErrorMessageFlag) {

        super(request, response, null, null, event, null,
		bIsDebugMode, strLogType, strLogLevel, false, "", "", "", pResponseStringMode, bServerErrorMessageFlag);
    }

    public String Run() throws Exception
    {
        String sResultValue = "";

        try
        {
            String guid = request.getParameter("g");

            // Session 값 가져오기
            HttpSession session = request.getSession(true);
            if (session == null)
            {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4s)error : Session is null", event);
                throw new Exception("Session is null");
            }

            Html4ProgressListener html4ProgressListener = (Html4ProgressListener)session.getAttribute(guid);

            if (html4ProgressListener == null)
            {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4s)error : Progress listener is null", event);
                throw new Exception("Progress listener is null");
            }

            sResultValue = Base.getResponseString(html4ProgressListener.getMessage(), strResponseStringMode);
        }
        catch (Exception ex)
        {
            ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4s)error : error|016|Progress Module Error - " + ex.toString(), event);
            // The error text is included only when bServerErrorMessageFlag is set; otherwise the
            // reply is the bare code.
            sResultValue = Base.getResponseString("error|016|" + (bServerErrorMessageFlag ? "Progress Module Error - " + ex.toString() : ""), strResponseStringMode);
        }

        return sResultValue;
    }
}

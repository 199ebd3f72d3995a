/*
 * Serves two kinds of request for file-size checks during a form-based upload. A request with a
 * non-empty "s" or "c" parameter reads the size stored under the "s" key and then removes it. It
 * reads from the application context when that context holds the key, and from the session
 * otherwise, and answers "size|" plus the value. Any other request is parsed as
 * multipart/form-data: the boundary comes from the content type, and the stream is read up to the
 * first boundary line and the two lines after it. A file size worked out from Content-Length is
 * stored under the "g" key for a later size request, and both paths end in getResultMessage.
 */
package Galvilio.Dext5.Process.Html4;

import Galvilio.Dext5.Process.Base;
import Galvilio.Dext5.UploadCompleteEventClass;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FileCheck extends Base
{
    /**
     * Run sets this field before readLine is called, because readLine reads through the field and
     * not through a parameter.
     */
    private ServletInputStream in;
    /**
     * Every readLine call reuses this buffer. Its length caps one read, and a full buffer tells
     * readLine to keep reading the same line.
     */
    private byte[] buf = new byte[8192];

    public FileCheck(HttpServletRequest request, HttpServletResponse response, ServletContext application, UploadCompleteEventClass event,
		    boolean bIsDebugMode, String strLogType, String strLogLevel, String pResponseStringMode, boolean bServerErrorMessageFlag)
    {
        super(request, response, application, null, event, null, bIsDebugMode, strLogType, strLogLevel, false, "", "", "", pResponseStringMode, bServerErrorMessageFlag);
    }

    public String Run() throws Exception
    {
        String sResultValue = "";

        // g names the key a multipart post stores its size under, and s names the key a size
        // request reads and removes. A stored size is therefore read back by a later request whose
        // s equals the earlier g.
        String requestGUID = request.getParameter("g");
        String isSize = request.getParameter("s");
        String isCancel = request.getParameter("c");

        if ((isSize != null && !isSize.equals("")) || (isCancel != null && !isCancel.equals("")))
        {
            // When only c is given, nothing below runs and the result stays empty.
            if ((isSize != null && !isSize.equals("")))
            {
                String sSize = "";
                // This is true only when an application context exists and holds the key; in every
                // other case the session is used.
                if (application != null && (application == null || application.getAttribute(isSize) != null))
                {
                    sSize = (String)application.getAttribute(isSize);
                    application.removeAttribute(isSize);
                }
                else
                {
                    // Session 값 가져오기
                    HttpSession session = request.getSession(true);
                    if (session == null)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4fc)error : Session is null", event);
                        // Setting the error here makes the check below skip the size reply.
                        sResultValue = Base.getResponseString("error|015|" + (bServerErrorMessageFlag ? "Http Module Error - Session is null" : ""), strResponseStringMode);
                    }
                    else
                    {
                        sSize = (String)session.getAttribute(isSize);

                        // Session 값 삭제
                        session.removeAttribute(isSize);
                    }
                }

                if (sResultValue.equals(""))
                {
                    //응답처리
                    if (sSize != null)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)File Size : " + sSize, event);

                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)sResultValue : " + "size|" + sSize, event);
                        sResultValue = Base.getResponseString("size|" + sSize, strResponseStringMode);
                    }
                    else
                    {
                        sResultValue = "";
                    }
                }
            }
        }
        else
        {
            try
            {
                boolean isMultipart;
                String type = null;
                String headerContentType = request.getHeader("Content-Type");
                String requestContentType = request.getContentType();

                // Take whichever content type value is present; if both are, prefer the longer one.
                if (headerContentType == null && requestContentType != null)
                {
                    type = requestContentType;
                }
                else if (requestContentType == null && headerContentType != null)
                {
                    type = headerContentType;
                }
                else if (headerContentType != null && requestContentType != null)
                {
                    type = (headerContentType.length() > requestContentType.length()) ? headerContentType : requestContentType;
                }

                // The comparison ignores case and allows parameters such as the boundary after the
                // media type.
                isMultipart = (type != null && type.toLowerCase().startsWith("multipart/form-data"));

                if (isMultipart == false)
                {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4fc)error : Posted content type isn't multipart/form-data", event);
                    throw new Exception("Posted content type isn't multipart/form-data");
                }

                // A missing or non-numeric Content-Length makes parseLong throw, and the catch
                // below turns that into an error|015 reply.
                long contentLength = Long.parseLong(request.getHeader("Content-Length"));
                String line;
                String boundary;
                String fileSize;

                // Example: "multipart/form-data; boundary=xyz" gives "--xyz", the form each
                // delimiter line takes in the body.
                boundary = extractBoundary(type);
                if (boundary == null)
                {
                    ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4fc)error : Separation boundary was not specified", event);
                    throw new Exception("Separation boundary was not specified");
                }

                ServletInputStream in = request.getInputStream();
                this.in = in;

                while (true)
                {
                    line = readLine();
                    if (line == null)
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4fc)error : Corrupt form data: premature ending", event);
                        throw new Exception("Corrupt form data: premature ending");
                    }
                    // 해당 줄이 구분 라인인지 확인.
                    // 뒤에 \r\n 또는 \n 또는아무것도 없어도 허용할 수 있도록 startsWith() 확용함.
                    if (line.startsWith(boundary))
                    {
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)boundary : " + line, event);
                        // These are byte lengths in UTF-8, not character counts, because
                        // Content-Length counts bytes. readLine has already cut the line breaks,
                        // and the constant below accounts for them.
                        long boundaryLength = line.getBytes("UTF-8").length;
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)boundaryLength : " + boundaryLength, event);

                        // The part header and its Content-Type line are taken to follow the
                        // boundary directly. If the stream ends first, readLine returns null and
                        // getBytes throws into the catch.
                        String header = readLine();
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)header : " + header, event);
                        long headerLength = header.getBytes("UTF-8").length;
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)headerLength : " + headerLength, event);

                        String contentType = readLine();
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)contentType : " + contentType, event);
                        long contentTypeLength = contentType.getBytes("UTF-8").length;
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)contentTypeLength : " + contentTypeLength, event);

                        // line breaks and the closing "--" of the multipart body add up to 14 bytes
                        fileSize = Long.toString(contentLength - (boundaryLength * 2) - headerLength - contentTypeLength - 14);
                        // Example: with Content-Length 1000, a 40-byte boundary line, a 60-byte
                        // header and a 24-byte content type line, the size is 1000 - 80 - 60 - 24
                        // - 14 = 822. The boundary length is counted twice, once for each
                        // delimiter line around the file.
                        ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "INFO", "(CMD-uh4fc)sSize : " + fileSize, event);

                        // The size goes to the session when there is no application context. In
                        // either store, an existing value under the same key is kept, so a
                        // repeated post does not overwrite it.
                        if (application == null)
                        {
                            // Session 값 설정
                            HttpSession session = request.getSession(true);
                            if (session.getAttribute(requestGUID) == null)
                            {
                                session.setAttribute(requestGUID, fileSize);
                            }
                        }
                        else if (application.getAttribute(requestGUID) == null)
                        {
                            application.setAttribute(requestGUID, fileSize);
                        }

                        // Only the first boundary is used. The file content is never read, since
                        // the size comes from the headers alone.
                        break;
                    }
                }
                in.close();
            }
            catch (Exception ex)
            {
                ConsoleWriteEx(bIsDebugMode, strLogType, strLogLevel, "ERROR", "(CMD-uh4fc)error : error|015|Http Module Error - " + ex.toString(), event);
                sResultValue = Base.getResponseString("error|015|" + (bServerErrorMessageFlag ? "Http Module Error - " + ex.toString() : ""), strResponseStringMode);
            }
            finally
            {
                // The local stream is out of scope here, so this closes the field assigned before
                // the read loop.
                if (in != null)
                {
                    in.close();
                }
            }
        }

        String sIsCrossDomain = request.getParameter("crossDomain");

        // crossDomain=1 is the only value that turns on cross-domain output in getResultMessage.
        return getResultMessage(sResultValue, (sIsCrossDomain != null && sIsCrossDomain.equals("1")) ? true : false);
    }

    /**
     * Uses the last "boundary=" in the header. A quoted value keeps the text between the first
     * character and the last quote, so boundary="a b" gives "--a b".
     */
    private String extractBoundary(String line) {
        int index = line.lastIndexOf("boundary=");
        if (index == -1) {
            return null;
        }
        String boundary = line.substring(index + 9); // 9 for "boundary="
        if (boundary.charAt(0) == '"') {
            index = boundary.lastIndexOf('"');
            boundary = boundary.substring(1, index);
        }

        boundary = "--" + boundary;
        return boundary;
    }

    /**
     * Reads one line as UTF-8, joining reads of up to 8192 bytes while each read fills the buffer,
     * so longer lines come back whole. It returns null only when nothing at all was read;
     * otherwise it strips one trailing \r\n or \n.
     */
    private String readLine() throws Exception {
        StringBuffer sbuf = new StringBuffer();
        int result;
        do {
            result = in.readLine(buf, 0, buf.length);
            if (result != -1)
            {
                sbuf.append(new String(buf, 0, result, "UTF-8"));
            }
        } while (result == buf.length); // loop only if the buffer was filled
        if (sbuf.length() == 0) {
            return null; // nothing read, must be at the end of stream
        }
        // Cut off the trailing \n or \r\n
        int len = sbuf.length();
        if (len >= 2 && sbuf.charAt(len - 2) == '\r') {
            sbuf.setLength(len - 2); // cut \r\n
        } else if (len >= 1 && sbuf.charAt(len - 1) == '\n') {
            sbuf.setLength(len - 1); // cut \n
        }
        return sbuf.toString();
    }
}

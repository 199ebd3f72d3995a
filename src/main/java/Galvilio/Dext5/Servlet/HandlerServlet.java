/*
 * Picks the handler from the handler init-param: "photo" goes to PhotoHandler.Process, "viewer" to
 * UploadHandler.Viewer, and any other value, or none, to UploadHandler.Process with the servlet
 * context. Each request builds and configures a fresh handler, so no handler state carries over
 * between requests. A non-empty result string becomes the response body, and any exception from
 * the handlers is rethrown as a ServletException.
 */
package Galvilio.Dext5.Servlet;

import Galvilio.Dext5.PhotoHandler;
import Galvilio.Dext5.UploadHandler;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/// The start: hands each request to a new UploadHandler or PhotoHandler set up from the init-params of web.xml.
public class HandlerServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String sResult;
		try
		{
			if ("photo".equals(getInitParameter("handler")))
			{
				PhotoHandler photo = new PhotoHandler();
				photo.SetTempPath(getPath("tempPath"));
				photo.SetPhysicalPath(getPath("physicalPath"));
				photo.SetConfigPhysicalPath(getPath("configPhysicalPath"));
				// Debug mode is on only for the exact string "true"; a missing param or any other
				// spelling leaves it off.
				photo.SetDebugMode("true".equals(getInitParameter("debugMode")));
				// The photo branch passes null where the upload branch passes the servlet context.
				sResult = photo.Process(request, response, null);
			}
			else
			{
				UploadHandler upload = new UploadHandler();
				upload.SetTempPath(getPath("tempPath"));
				upload.SetPhysicalPath(getPath("physicalPath"));
				upload.SetConfigPhysicalPath(getPath("configPhysicalPath"));
				upload.SetDebugMode("true".equals(getInitParameter("debugMode")));
				sResult = "viewer".equals(getInitParameter("handler")) ? upload.Viewer(request, response) : upload.Process(request, response, getServletContext());
			}
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}

		// downloads stream the response themselves and return ""
		if (sResult == null || sResult.equals("")) return;
		// A handler that already took the output stream makes getWriter throw
		// IllegalStateException, so the same text goes to that stream as UTF-8 bytes instead.
		try
		{
			response.getWriter().print(sResult);
		}
		catch (IllegalStateException e)
		{
			response.getOutputStream().write(sResult.getBytes("UTF-8"));
		}
	}

	// a relative path in web.xml is taken from the working folder
	private String getPath(String sName)
	{
		String sValue = getInitParameter(sName);
		// Returning "" keeps an unset path empty, because new File("") would resolve to the
		// working folder itself.
		if (sValue == null || sValue.equals("")) return "";
		return new File(sValue).getAbsolutePath();
	}
}

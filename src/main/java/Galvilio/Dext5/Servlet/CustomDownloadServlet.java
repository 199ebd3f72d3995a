package Galvilio.Dext5.Servlet;

import Galvilio.Dext5.UploadHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/// An example page for UploadHandler.ProcessCustomDownload: the files the client names (fileOrgName), taken from the download folder of web.xml.
public class CustomDownloadServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String sResult;
		try
		{
			UploadHandler upload = new UploadHandler();
			// A relative tempPath in web.xml is taken from the working folder.
			upload.SetTempPath(new File(getInitParameter("tempPath")).getAbsolutePath());
			upload.initParameter(request, response);

			// Absolute paths of the files to send, in request order.
			List downloadList = new ArrayList();
			String[] aFileOrgName = upload.GetRequestValue("fileOrgName");
			// With no fileOrgName at all, an empty list goes to ProcessCustomDownload.
			for (int i = 0; aFileOrgName != null && i < aFileOrgName.length; i++)
			{
				// plain requests carry the names encoded once more, as the handler reads them
				String sName = "normal".equals(upload.parameter.get("mode")) ? URLDecoder.decode(aFileOrgName[i], "UTF-8") : aFileOrgName[i];
				// the name only: the file stays in the folder
				downloadList.add(new File(getInitParameter("downloadPath"), new File(sName).getName()).getAbsolutePath());
			}
			sResult = upload.ProcessCustomDownload(request, response, getServletContext(), downloadList);
		}
		catch (Exception e)
		{
			// A malformed encoded name makes URLDecoder throw IllegalArgumentException, which also
			// ends here.
			throw new ServletException(e);
		}

		// Only a non-empty result is written; otherwise the response stays as the handler left it.
		if (sResult != null && !sResult.equals("")) response.getWriter().print(sResult);
	}
}

/*
 * Callback run by UploadCompleteEventClass.UploadCompleteEventExec with the servlet request, the
 * response and three strings: the new file location, the server path and the file name.
 */
package Galvilio.Dext5;

import java.util.EventListener;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UploadCompleteEventListener extends EventListener {

    void UploadCompleteEvent(HttpServletRequest request, HttpServletResponse response, String newfilelocation, String responseFileServerPath, String responsefilename);

}

/*
 * Callback run by UploadCompleteEventClass.OpenDownloadCompleteEventExec with the servlet request,
 * the response and three String arrays of file paths, names and custom values.
 */
package Galvilio.Dext5;

import java.util.EventListener;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface OpenDownloadCompleteEventListener extends EventListener {

    void OpenDownloadCompleteEvent(HttpServletRequest request, HttpServletResponse response, String[] downloadFilePath, String[] downloadFileName, String[] downloadCustomValue);

}

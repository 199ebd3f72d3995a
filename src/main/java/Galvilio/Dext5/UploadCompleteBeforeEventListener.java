/*
 * Callback run by UploadCompleteEventClass.UploadCompleteBeforeEventExec, receiving a
 * ReferenceValues object.
 */
package Galvilio.Dext5;

import Galvilio.Dext5.Process.Common.ReferenceValues;

import java.util.EventListener;

public interface UploadCompleteBeforeEventListener extends EventListener {

    void UploadCompleteBeforeEvent(ReferenceValues refValues);

}

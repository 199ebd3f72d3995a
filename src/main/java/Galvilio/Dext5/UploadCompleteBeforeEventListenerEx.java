/*
 * Callback run by UploadCompleteEventClass.UploadCompleteBeforeEventExExec with an
 * UploadEventEntity argument.
 */
package Galvilio.Dext5;

import Galvilio.Dext5.Process.Entity.UploadEventEntity;

import java.util.EventListener;

public interface UploadCompleteBeforeEventListenerEx extends EventListener {

    void UploadCompleteBeforeEventEx(UploadEventEntity parameterEntity);

}

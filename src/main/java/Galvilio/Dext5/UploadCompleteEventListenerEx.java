/*
 * Callback run by UploadCompleteEventClass.UploadCompleteEventExExec with an UploadEventEntity
 * argument.
 */
package Galvilio.Dext5;

import Galvilio.Dext5.Process.Entity.UploadEventEntity;

import java.util.EventListener;

public interface UploadCompleteEventListenerEx extends EventListener {

    void UploadCompleteEventEx(UploadEventEntity parameterEntity);

}

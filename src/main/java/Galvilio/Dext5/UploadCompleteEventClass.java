/*
 * Keeps listeners of eleven callback kinds in one shared EventListenerList and fires them on
 * request. Each kind has an add method, a remove method and an Exec method, and entries are keyed
 * by the listener interface's Class object, so a listener hears only the kind it was registered
 * under. Every Exec method walks the list's flat array of class/listener pairs in steps of two,
 * passes its arguments unchanged to each matching listener, and returns nothing. PhotoHandler
 * hands an instance of this class to the license, config and upload workers.
 */
package Galvilio.Dext5;

import Galvilio.Dext5.Process.Common.ReferenceValues;
import Galvilio.Dext5.Process.Entity.UploadEventEntity;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.event.EventListenerList;

public class UploadCompleteEventClass {

    /**
     * Entries are stored as alternating Class and listener slots in the order they were added, and
     * the field is protected, so subclasses can reach it directly. Adding the same listener twice
     * makes it fire twice.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addUploadBeforeInitializeEventListener(UploadBeforeInitializeEventListener listener) {
        listenerList.add(UploadBeforeInitializeEventListener.class, listener);
    }

    /**
     * Removal affects only the entry under this kind; registrations of the same object under other
     * kinds remain.
     */
    public void removeUploadBeforeInitializeEventListener(UploadBeforeInitializeEventListener listener) {
        listenerList.remove(UploadBeforeInitializeEventListener.class, listener);
    }

    /**
     * Listeners fire in registration order because the loop runs upward from index 0; each even
     * index holds the Class key and the next slot holds the listener. The same refValues object
     * goes to each listener in turn, and an exception thrown by one listener stops the rest and
     * propagates to the caller.
     */
    public void UploadBeforeInitializeEventExec(ReferenceValues refValues) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == UploadBeforeInitializeEventListener.class) {
                ((UploadBeforeInitializeEventListener) listeners[i + 1]).UploadBeforeInitializeEvent(refValues);
            }
        }
    }


    public void addUploadBeforeInitializeEventListenerEx(UploadBeforeInitializeEventListenerEx listener) {
        listenerList.add(UploadBeforeInitializeEventListenerEx.class, listener);
    }

    public void removeUploadBeforeInitializeEventListenerEx(UploadBeforeInitializeEventListenerEx listener) {
        listenerList.remove(UploadBeforeInitializeEventListenerEx.class, listener);
    }

    public void UploadBeforeInitializeEventExExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            // Keys are compared with ==, which matches because there is one Class object per
            // interface; an object that implements both the plain and the Ex interface must be
            // added through both methods to hear both events.
            if (listeners[i] == UploadBeforeInitializeEventListenerEx.class) {
                ((UploadBeforeInitializeEventListenerEx) listeners[i + 1]).UploadBeforeInitializeEventEx(parameterEntity);
            }
        }
    }


    public void addUploadCompleteBeforeEventListener(UploadCompleteBeforeEventListener listener) {
        listenerList.add(UploadCompleteBeforeEventListener.class, listener);
    }

    public void removeUploadCompleteBeforeEventListener(UploadCompleteBeforeEventListener listener) {
        listenerList.remove(UploadCompleteBeforeEventListener.class, listener);
    }

    /**
     * Dispatches the same way as UploadBeforeInitializeEventExec, but to listeners added with
     * addUploadCompleteBeforeEventListener; they likewise share one refValues reference.
     */
    public void UploadCompleteBeforeEventExec(ReferenceValues refValues) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == UploadCompleteBeforeEventListener.class) {
                ((UploadCompleteBeforeEventListener) listeners[i + 1]).UploadCompleteBeforeEvent(refValues);
            }
        }
    }


    public void addUploadCompleteBeforeEventListenerEx(UploadCompleteBeforeEventListenerEx listener) {
        listenerList.add(UploadCompleteBeforeEventListenerEx.class, listener);
    }

    public void removeUploadCompleteBeforeEventListenerEx(UploadCompleteBeforeEventListenerEx listener) {
        listenerList.remove(UploadCompleteBeforeEventListenerEx.class, listener);
    }

    /**
     * This is the entity-based counterpart of UploadCompleteBeforeEventExec; every matching
     * listener receives the same parameterEntity reference.
     */
    public void UploadCompleteBeforeEventExExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == UploadCompleteBeforeEventListenerEx.class) {
                ((UploadCompleteBeforeEventListenerEx) listeners[i + 1]).UploadCompleteBeforeEventEx(parameterEntity);
            }
        }
    }


    public void addUploadCompleteEventListener(UploadCompleteEventListener listener) {
        listenerList.add(UploadCompleteEventListener.class, listener);
    }

    public void removeUploadCompleteEventListener(UploadCompleteEventListener listener) {
        listenerList.remove(UploadCompleteEventListener.class, listener);
    }

    /**
     * Passes the request, the response and the three location and name strings unchanged to each
     * UploadCompleteEventListener; with no such listeners the call does nothing.
     */
    public void UploadCompleteEventExec(HttpServletRequest request, HttpServletResponse response, String newfilelocation, String responseFileServerPath, String responsefilename) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == UploadCompleteEventListener.class) {
                ((UploadCompleteEventListener) listeners[i + 1]).UploadCompleteEvent(request, response, newfilelocation, responseFileServerPath, responsefilename);
            }
        }
    }


    public void addUploadCompleteEventListenerEx(UploadCompleteEventListenerEx listener) {
        listenerList.add(UploadCompleteEventListenerEx.class, listener);
    }

    public void removeUploadCompleteEventListenerEx(UploadCompleteEventListenerEx listener) {
        listenerList.remove(UploadCompleteEventListenerEx.class, listener);
    }

    /**
     * Runs only UploadCompleteEventListenerEx entries; plain UploadCompleteEventListener entries
     * are fired separately by UploadCompleteEventExec.
     */
    public void UploadCompleteEventExExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == UploadCompleteEventListenerEx.class) {
                ((UploadCompleteEventListenerEx) listeners[i + 1]).UploadCompleteEventEx(parameterEntity);
            }
        }
    }


    public void addOpenDownloadCompleteEventListener(OpenDownloadCompleteEventListener listener) {
        listenerList.add(OpenDownloadCompleteEventListener.class, listener);
    }

    public void removeOpenDownloadCompleteEventListener(OpenDownloadCompleteEventListener listener) {
        listenerList.remove(OpenDownloadCompleteEventListener.class, listener);
    }

    /**
     * The same three array instances go to every listener, so element changes made by one listener
     * are visible to later listeners and to the caller. No length check ties the three arrays
     * together.
     */
    public void OpenDownloadCompleteEventExec(HttpServletRequest request, HttpServletResponse response, String[] downloadFilePath, String[] downloadFileName, String[] downloadCustomValue) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == OpenDownloadCompleteEventListener.class) {
                ((OpenDownloadCompleteEventListener) listeners[i + 1]).OpenDownloadCompleteEvent(request, response, downloadFilePath, downloadFileName, downloadCustomValue);
            }
        }
    }


    public void addOpenDownloadCompleteEventListenerEx(OpenDownloadCompleteEventListenerEx listener) {
        listenerList.add(OpenDownloadCompleteEventListenerEx.class, listener);
    }

    public void removeOpenDownloadCompleteEventListenerEx(OpenDownloadCompleteEventListenerEx listener) {
        listenerList.remove(OpenDownloadCompleteEventListenerEx.class, listener);
    }

    public void OpenDownloadCompleteEventExExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == OpenDownloadCompleteEventListenerEx.class) {
                ((OpenDownloadCompleteEventListenerEx) listeners[i + 1]).OpenDownloadCompleteEventEx(parameterEntity);
            }
        }
    }


    public void addOpenDownloadBeforeInitializeEventListenerEx(OpenDownloadBeforeInitializeEventListenerEx listener) {
        listenerList.add(OpenDownloadBeforeInitializeEventListenerEx.class, listener);
    }

    public void removeOpenDownloadBeforeInitializeEventListenerEx(OpenDownloadBeforeInitializeEventListenerEx listener) {
        listenerList.remove(OpenDownloadBeforeInitializeEventListenerEx.class, listener);
    }

    /**
     * Fires only listeners added with addOpenDownloadBeforeInitializeEventListenerEx; this kind
     * has no plain counterpart that takes the request and response.
     */
    public void OpenDownloadBeforeInitializeEventExExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == OpenDownloadBeforeInitializeEventListenerEx.class) {
                ((OpenDownloadBeforeInitializeEventListenerEx) listeners[i + 1]).OpenDownloadBeforeInitializeEventEx(parameterEntity);
            }
        }
    }


    public void addOpenDownloadPathChangeEventListenerEx(OpenDownloadPathChangeEventListenerEx listener) {
        listenerList.add(OpenDownloadPathChangeEventListenerEx.class, listener);
    }

    public void removeOpenDownloadPathChangeEventListenerEx(OpenDownloadPathChangeEventListenerEx listener) {
        listenerList.remove(OpenDownloadPathChangeEventListenerEx.class, listener);
    }

    /**
     * Like the before-initialize kind, the path-change kind exists only in an Ex form that takes
     * an UploadEventEntity.
     */
    public void OpenDownloadPathChangeEventExExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == OpenDownloadPathChangeEventListenerEx.class) {
                ((OpenDownloadPathChangeEventListenerEx) listeners[i + 1]).OpenDownloadPathChangeEventEx(parameterEntity);
            }
        }
    }


    /**
     * Logger listeners sit in the same list as the upload and download kinds but are keyed
     * separately, so adding one does not subscribe it to any other event.
     */
    public void addLoggerEventListener(LoggerEventListener listener) {
        listenerList.add(LoggerEventListener.class, listener);
    }

    public void removeLoggerEventListener(LoggerEventListener listener) {
        listenerList.remove(LoggerEventListener.class, listener);
    }

    /**
     * Each logger listener receives the same parameterEntity object; with no logger listeners
     * registered, the loop finds no match and the call returns without effect.
     */
    public void LoggerEventExec(UploadEventEntity parameterEntity) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == LoggerEventListener.class) {
                ((LoggerEventListener) listeners[i + 1]).LoggerEvent(parameterEntity);
            }
        }
    }

}

/*
 * Listener for the outcomes of push registration and unregistration.
 */
package ch.obrovia.fbcoach.common;

public interface IGlobalAppEventsListener {
    void pushRegistrationCompleted();
    void pushRegistrationFailed();
    void pushUnregistrationCompleted();
}

package ch.obrovia.fbcoach.store.util;

/**
 * The outcome of a billing operation: its response code and a message that names the code.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() { return mMessage; }
}

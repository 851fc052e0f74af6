/*
 * Receives the outcome of ReferrerTask's install post, on that task's worker thread.
 */
package app.analytics.sdk.task;

public interface ResultListener {
    /** The server answered, with any status code. */
    void onResult(String result, int code);

    /** The request did not get an answer. */
    void onError(String message, int code);
}

package hybrid.core.common.EventBus;

/**
 * Hears one upload. Called from the thread that does the work; onFinished gets the help desk's
 * answer, onFailure the reason no answer came.
 */
public interface UploadTaskListener {

    void onStart(UploadTask uploadTask, float progress);

    void onProgress(UploadTask uploadTask, float progress);

    void onFinished(UploadTask uploadTask, String result);

    void onFailure(UploadTask uploadTask, Exception e);
}

package hybrid.core.common.EventBus;

/**
 * One picture being attached to a help-desk question: its id, the question item it belongs to,
 * the file, how much is sent (percent) and, once done, the help desk's answer (JSON text).
 */
public class UploadTask {

    private final String taskId;
    private final String currentItemId;
    private final String path;
    volatile float progress;
    volatile String result;

    UploadTask(String taskId, String currentItemId, String path) {
        this.taskId = taskId;
        this.currentItemId = currentItemId;
        this.path = path;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getCurrentItemId() {
        return currentItemId;
    }

    public String getPath() {
        return path;
    }

    public float getProgress() {
        return progress;
    }

    public String getResult() {
        return result;
    }
}

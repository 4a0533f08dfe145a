package com.syvitia.sdk.utils.modules.legacytask;

/**
 * A request that could not be sent because the SDK modules were not initialized yet; it is kept
 * by LegacyTaskPersistence. type and name tell what the request was, data holds its parameters
 * (JSON text).
 */
public class LegacyTask {

    String taskId;
    int type;
    String name;
    String data;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LegacyTask{" +
                "taskId='" + taskId + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}

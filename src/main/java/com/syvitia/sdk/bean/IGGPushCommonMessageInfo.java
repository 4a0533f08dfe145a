/*
 * Carries one push message: only message can be read back, while mqId, display and messageState
 * are set here and show only through toString, which quotes every field, so a null prints as
 * 'null'.
 */
package com.syvitia.sdk.bean;

/**
 * A push message as it reaches the in-SDK listeners.
 */
public class IGGPushCommonMessageInfo {
    private String message;
    private String mqId;
    private String display;
    private String messageState;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMqId(String mqId) {
        this.mqId = mqId;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }

    @Override
    public String toString() {
        return "IGGPushCommonMessageInfo{" +
                "message='" + message + '\'' +
                ", mqId='" + mqId + '\'' +
                ", display='" + display + '\'' +
                ", messageState='" + messageState + '\'' +
                '}';
    }
}

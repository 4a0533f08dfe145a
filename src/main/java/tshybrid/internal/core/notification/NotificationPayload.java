package tshybrid.internal.core.notification;

import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;

/**
 * A help-desk notification: its text and title, the icons and the activity a tap may open (as in
 * the notification config it is made from) and the question it is about (empty when unknown).
 */
public class NotificationPayload extends IGGTSHybirdNotificationConfig {

    private String content;
    private String title;
    private String questionId = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}

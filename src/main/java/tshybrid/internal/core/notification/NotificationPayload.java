package tshybrid.internal.core.notification;

/**
 * A help-desk notification: its text and title, its icons (drawable ids, 0 = the application's
 * icon), the activity a tap may open (empty = the launcher activity) and the question it is about
 * (empty when unknown).
 */
public class NotificationPayload {

    private String content;
    private String title;
    private int smallIcon;
    private int largeIcon;
    private String launchActivityName = "";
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

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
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

package tw.com.beltetia.interfaces;

/**
 * What the billing window does for the MyGameID task: go on with the MyGameID found, show or hide
 * the progress, close, or ask again.
 */
public interface MyCardSDK_Interface {

    void Finish(String MyGameID);

    void ShowProgressBar();

    void HideProgressBar();

    void CloseApplication();

    void Retry();
}

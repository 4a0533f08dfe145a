package tw.com.beltetia.interfaces;

/**
 * Second phase of a Pay2go mission, once the launch of the mission's app has been reported.
 */
public interface MyCardSDK_Phases_Interface {

    void Second_Task(String Pay2go_Seq);
}

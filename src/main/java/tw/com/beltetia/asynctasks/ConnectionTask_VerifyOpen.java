package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import tw.com.beltetia.interfaces.MyCardSDK_Phases_Interface;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * Reports that the app of a Pay2go mission was opened (SOAP Pay2go_Launch_App); once the service
 * took it, the mission's second phase runs.
 */
public class ConnectionTask_VerifyOpen extends MissionCallTask {

    private static final String TAG = "ConnectionTask_VerifyOpen";

    private final MyCardSDK_Phases_Interface phases;

    public ConnectionTask_VerifyOpen(Activity activity, MySoapService service, ArrayList<MySoapObject> params,
            String seq, MyCardSDK_Phases_Interface phases) {
        super(service, params, seq);
        this.phases = phases;
    }

    @Override
    void onTaken(String text) {
        phases.Second_Task(seq);
    }

    @Override
    void onRefused(String result) {
        Log.w(TAG, "launch not taken for " + seq + ": " + result);
    }
}

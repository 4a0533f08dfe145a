/*
 * Runs a prepared mission call through MissionCallTask. When the service takes it, the text after
 * "1|" is shown as a long toast on the activity; any other result is only logged with the
 * mission's seq.
 */
package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * Settles a Pay2go mission whose app was opened (SOAP Deal_Pay2go_Mission) and shows the service's
 * word on it.
 */
public class ConnectionTask_SecondTask extends MissionCallTask {

    private static final String TAG = "ConnectionTask_SecondTask";

    private final Activity activity;

    public ConnectionTask_SecondTask(Activity activity, MySoapService service, ArrayList<MySoapObject> params,
            String seq) {
        super(service, params, seq);
        this.activity = activity;
    }

    @Override
    void onTaken(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    @Override
    void onRefused(String result) {
        // The whole raw result is logged here, not only its text part.
        Log.w(TAG, "mission " + seq + " not settled: " + result);
    }
}

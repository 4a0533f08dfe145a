package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import tw.com.beltetia.interfaces.MyCardSDK_Phases_Interface;
import tw.com.beltetia.soap.Caller;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * Reports that the app of a Pay2go mission was opened (SOAP Pay2go_Launch_App); once the service
 * took it, the mission's second phase runs.
 */
public class ConnectionTask_VerifyOpen extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ConnectionTask_VerifyOpen";

    private final MySoapService service;
    private final ArrayList<MySoapObject> params;
    private final String seq;
    private final MyCardSDK_Phases_Interface phases;

    public ConnectionTask_VerifyOpen(Activity activity, MySoapService service, ArrayList<MySoapObject> params,
            String seq, MyCardSDK_Phases_Interface phases) {
        this.service = service;
        this.params = params;
        this.seq = seq;
        this.phases = phases;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new Caller(service, params).Call();
    }

    @Override
    protected void onPostExecute(String result) {
        String[] answer = ConnectionTask_MyGameID.answer(result);
        if (answer != null && "1".equals(answer[0])) {
            phases.Second_Task(seq);
        } else {
            Log.w(TAG, "launch not taken for " + seq + ": " + result);
        }
    }
}

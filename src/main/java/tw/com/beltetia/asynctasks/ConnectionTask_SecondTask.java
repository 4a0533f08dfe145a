package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import tw.com.beltetia.soap.Caller;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * Settles a Pay2go mission whose app was opened (SOAP Deal_Pay2go_Mission) and shows the service's
 * word on it.
 */
public class ConnectionTask_SecondTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ConnectionTask_SecondTask";

    private final Activity activity;
    private final MySoapService service;
    private final ArrayList<MySoapObject> params;
    private final String seq;

    public ConnectionTask_SecondTask(Activity activity, MySoapService service, ArrayList<MySoapObject> params,
            String seq) {
        this.activity = activity;
        this.service = service;
        this.params = params;
        this.seq = seq;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new Caller(service, params).Call();
    }

    @Override
    protected void onPostExecute(String result) {
        String[] answer = ConnectionTask_MyGameID.answer(result);
        if (answer != null && "1".equals(answer[0])) {
            Toast.makeText(activity, answer[1], Toast.LENGTH_LONG).show();
        } else {
            Log.w(TAG, "mission " + seq + " not settled: " + result);
        }
    }
}

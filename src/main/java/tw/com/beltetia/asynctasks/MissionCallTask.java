package tw.com.beltetia.asynctasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import tw.com.beltetia.soap.Caller;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * Sends one prepared call of a Pay2go mission (the service and its parameters) in the background.
 * When the service takes it ("1|text"), onTaken gets the text; any other result goes to onRefused.
 */
abstract class MissionCallTask extends AsyncTask<Void, Void, String> {

    private final MySoapService service;
    private final ArrayList<MySoapObject> params;
    protected final String seq;

    MissionCallTask(MySoapService service, ArrayList<MySoapObject> params, String seq) {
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
            onTaken(answer[1]);
        } else {
            onRefused(result);
        }
    }

    abstract void onTaken(String text);

    abstract void onRefused(String result);
}

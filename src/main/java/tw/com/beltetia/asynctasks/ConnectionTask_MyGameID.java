/*
 * Fetches the MyGameID of this device for the game from the MyCard mission service as an
 * AsyncTask: the window's progress bar shows first, the SOAP call runs in the background, and the
 * result is handled on the main thread. The static helpers missionService, answer and sign are
 * also used by the upload-packages task and by MissionCallTask, so a change to the address choice,
 * the answer format or the signing affects those calls too.
 */
package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import tw.com.beltetia.interfaces.MyCardSDK_Interface;
import tw.com.beltetia.libraries.Connection;
import tw.com.beltetia.libraries.DeviceInformation;
import tw.com.beltetia.libraries.Libraries;
import tw.com.beltetia.soap.Caller;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * Asks MyCard for the MyGameID of this device in the game (SOAP Get_MyGameID, signed with the
 * game's security key). The service answers "1|MyGameID", or a negative code and a message when it
 * refuses the game or the signature; anything else means it was not reached.
 */
public class ConnectionTask_MyGameID extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ConnectionTask_MyGameID";

    /**
     * activity and window are the same object: the constructor's type bound makes the caller pass
     * something that is both an Activity and a MyCardSDK_Interface.
     */
    private final Activity activity;
    private final MyCardSDK_Interface window;
    private final DeviceInformation device;
    private final Connection connection;

    public <A extends Activity & MyCardSDK_Interface> ConnectionTask_MyGameID(A activity, DeviceInformation device,
            Connection connection) {
        this.activity = activity;
        this.window = activity;
        this.device = device;
        this.connection = connection;
    }

    /**
     * The Pay2go mission service of the chosen MyCard servers, for one operation.
     */
    static MySoapService missionService(Connection connection, String operation) {
        // isTestServer picks the development or the live address. operation is passed twice to
        // MySoapService, once joined after the service name and once alone.
        String address = connection.isTestServer
                ? "http://devservices.paysdk.example/Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx"
                : "https://services.paysdk.example/WebAPI/Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx";
        return new MySoapService("Pay2go_Mission_Service/" + operation, operation, "Pay2go_Mission_Service", address);
    }

    /**
     * The answer split as {code, text}, or null when it is no answer of the service.
     */
    static String[] answer(String result) {
        // Splits at the first | only, so a text holding | stays whole. For example, "1|a|b" gives
        // {"1", "a|b"} and "-3|bad" gives {"-3", "bad"}, while "timeout" and "x|y" give null
        // because there is no second part or the code is not an integer.
        String[] answer = result.split("\\|", 2);
        return answer.length == 2 && answer[0].matches("-?\\d+") ? answer : null;
    }

    /**
     * Hashes the text with Libraries.SHA1 for the signstring parameter.
     */
    static String sign(String text) {
        try {
            return Libraries.SHA1(text);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the call and is paired with HideProgressBar at the start
        // of onPostExecute.
        window.ShowProgressBar();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String deviceID = device.getDeviceID();
        ArrayList<MySoapObject> params = new ArrayList<MySoapObject>();
        params.add(new MySoapObject("Game_ID", connection.Game_ID));
        params.add(new MySoapObject("Device_ID", deviceID));
        // The signature covers Game_ID, the device ID and the security key, joined in that order
        // with no separator; the key itself is not sent.
        params.add(new MySoapObject("signstring", sign(connection.Game_ID + deviceID + connection.CompanySecurityKey)));
        return new Caller(missionService(connection, "Get_MyGameID"), params).Call();
    }

    @Override
    protected void onPostExecute(String result) {
        window.HideProgressBar();
        // The raw result is printed only when debugging is on.
        if (connection.showDebugger) {
            System.out.println("Get_MyGameID: " + result);
        }
        // There are three outcomes. Code 1 passes the MyGameID on, and any other code is a refusal
        // that closes the app. A result that is no answer gets a dialog that cannot be cancelled,
        // so the player must pick Retry or Close.
        String[] answer = answer(result);
        if (answer != null && "1".equals(answer[0])) {
            window.Finish(answer[1]);
        } else if (answer != null) {
            Log.e(TAG, "MyGameID refused: " + answer[1]);
            window.CloseApplication();
        } else {
            Log.w(TAG, "MyCard not reached: " + result);
            new AlertDialog.Builder(activity)
                    .setMessage("MyCard could not be reached.")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            window.Retry();
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            window.CloseApplication();
                        }
                    })
                    .show();
        }
    }
}

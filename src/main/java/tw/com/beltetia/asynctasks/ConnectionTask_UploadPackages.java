/*
 * Collects the names of the packages installed on the device and sends them, with the MyGameID,
 * game ID and device ID, to the mission service's Upload_Packages operation. It reuses
 * ConnectionTask_MyGameID's address, answer parsing and signing. The listing and the call both run
 * in the background. Back on the main thread, a code 1 answer makes the billing page reload, and
 * anything else is only logged.
 */
package tw.com.beltetia.asynctasks;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import tw.com.beltetia.interfaces.MyCardSDK_Reload_Interface;
import tw.com.beltetia.libraries.Connection;
import tw.com.beltetia.libraries.DeviceInformation;
import tw.com.beltetia.soap.Caller;
import tw.com.beltetia.soap.MySoapObject;

/**
 * Tells MyCard which packages are installed on the device (SOAP Upload_Packages), so that the
 * billing page knows which Pay2go mission apps the player has; the page is reloaded when the
 * service took the list.
 */
public class ConnectionTask_UploadPackages extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ConnectionTask_UploadPackages";

    private final Activity activity;
    private final Connection connection;
    private final String MyGameID;
    private final DeviceInformation device;
    private final MyCardSDK_Reload_Interface reload;

    public ConnectionTask_UploadPackages(Activity activity, Connection connection, String MyGameID,
            DeviceInformation device, MyCardSDK_Reload_Interface reload) {
        this.activity = activity;
        this.connection = connection;
        this.MyGameID = MyGameID;
        this.device = device;
        this.reload = reload;
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder packages = new StringBuilder();
        // Joins the names with commas and no spaces, putting a comma before every name except the
        // first; two apps give "com.a,com.b". Flag 0 asks for no extra application data.
        for (ApplicationInfo info : activity.getPackageManager().getInstalledApplications(0)) {
            if (packages.length() > 0) {
                packages.append(',');
            }
            packages.append(info.packageName);
        }
        String deviceID = device.getDeviceID();
        ArrayList<MySoapObject> params = new ArrayList<MySoapObject>();
        params.add(new MySoapObject("MyGameID", MyGameID));
        params.add(new MySoapObject("Game_ID", connection.Game_ID));
        params.add(new MySoapObject("Device_ID", deviceID));
        params.add(new MySoapObject("Packages", packages.toString()));
        // This signature puts MyGameID before Game_ID, the device ID and the key. Get_MyGameID's
        // signature has no MyGameID in it.
        params.add(new MySoapObject("signstring", ConnectionTask_MyGameID.sign(
                MyGameID + connection.Game_ID + deviceID + connection.CompanySecurityKey)));
        return new Caller(ConnectionTask_MyGameID.missionService(connection, "Upload_Packages"), params).Call();
    }

    @Override
    protected void onPostExecute(String result) {
        if (connection.showDebugger) {
            System.out.println("Upload_Packages: " + result);
        }
        String[] answer = ConnectionTask_MyGameID.answer(result);
        // A refusal and an unreached service are handled alike: both are logged, with no retry and
        // no reload.
        if (answer != null && "1".equals(answer[0])) {
            reload.Reload();
        } else {
            Log.w(TAG, "packages not taken: " + result);
        }
    }
}

/*
 * Hands a token received in the launching intent's "token" extra back to the caller as an activity
 * result, then closes. onCreate reads the extra and runs getGooleAccountToken at once. A non-empty
 * token is returned in a new intent; an empty or missing one just finishes, leaving Android's
 * default RESULT_CANCELED. onActivityResult repeats that check when a REQUEST_AUTHORIZATION
 * request comes back with RESULT_OK, and finishes on RESULT_CANCELED.
 */
package com.GALRIVIK.unitylib.manageraccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class GoogleAccountTokenActivity extends Activity {

    private static final String TAG = "getGooleAccountToken";

    public final static int REQUEST_AUTHORIZATION = 2;
    public final static int REQ_GOOGLE_ACCOUNT_TOKEN_RESULT = 3;

    /**
     * toast
     */
    private Toast toast = null;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = getIntent().getStringExtra("token");
        Log.e(TAG, "token present: " + !TextUtils.isEmpty(token));
        getGooleAccountToken();
    }

    private void getGooleAccountToken() {
        //获取google账号的token
        Log.e(TAG, "GoogleAuthUtil.getGooleAccountToken: " + (TextUtils.isEmpty(token) ? "empty" : "received"));
        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent();
            intent.putExtra("token", token);
            // 返回结果
            setResult(REQ_GOOGLE_ACCOUNT_TOKEN_RESULT, intent);
            finish();
        } else {
            Log.e(TAG,"Get Goole Account Token Fail." );
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode+"====="+resultCode);
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                getGooleAccountToken();
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    private void returnErrorCode(String errorCode,String tk) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", errorCode);
        intent.putExtra("token", tk);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}

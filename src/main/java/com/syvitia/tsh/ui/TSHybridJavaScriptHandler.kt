/*
 * Connects a WebView page to native image upload, in-app repayment and storage-permission
 * handling. The page calls the @JavascriptInterface methods to open the photo picker, view or
 * delete uploaded images, set the title and nav bar colour, and start purchases. Native results go
 * back to the page by loading javascript: URLs that call the page's Repayment and UploadImg
 * objects. The picker flow stores currentLimitCount and currentItemId. It may first pass through a
 * permission dialog, whose result the host activity must hand to onRequestPermissionsResult. The
 * picker's result comes back through onActivityResult, which starts one upload listener per chosen
 * image.
 */
package com.syvitia.tsh.ui

import hybrid.core.common.util.AppNameProvider
import hybrid.core.common.util.PermissionHelper2
import hybrid.core.common.bridge.ImageRequestCodes
import hybrid.core.common.bridge.ImageViewer
import hybrid.core.common.bridge.JsHandler
import hybrid.core.common.bridge.NativeOperationListener
import tshybrid.internal.core.push.PushBridge
import hybrid.core.common.EventBus.UploadTask
import hybrid.core.common.EventBus.UploadTaskListener

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.tsh.R
import com.ts.photoselector.model.PhotoModel

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the host activity, the WebView that receives every javascript: callback, and the listener
 * that sets the title and nav bar and handles purchases. onActivityResult and
 * onRequestPermissionsResult are plain methods, so they only run if the host activity calls them.
 */
class TSHybridJavaScriptHandler(val activity:Activity, val webView: WebView,val operationListener:NativeOperationListener):JsHandler {

    /**
     * Maximum number of images the picker may select. It is set to 9 when the page asks for 0.
     */
    var currentLimitCount:Int = 9;
    /**
     * Page item that the next picker session belongs to. It is passed to the picker as "item_id".
     */
    var currentItemId:String = "";
    override fun handler() {
    }

    override fun methodName(): String {
        return "igg";
    }

    override fun stub() {
    }

    fun onGatewayFailed(e : IGGException?, item: IGGRepaymentItem?){
        Log.i(TAG, "onGatewayFailed:" + GATEWAY_FAILED);
        runOnUiThread {
            webView?.let { it->
                it.loadUrl("javascript:Repayment.payFailedCallback('${GATEWAY_FAILED}', 'GatewayFailed')");
            }
        }
    }

    /**
     * Builds product entries only when e is non-null and isNone() is true. For example, no error
     * and two products give 100101 with a two-entry array, and an error gives 100102 with an empty
     * array. A processing order replaces either code with 100103 but keeps the array.
     */
    fun onQueried(e : IGGException?, hasProcessingOrder : Boolean, purchaseItems : MutableList<IGGProduct>?){
        var jsonArray = JSONArray();
      var code = QUERY_PRODUCTS_FAILED;
      if (null != e && e.isNone()){
            purchaseItems?.let {
                for (item in it){
                    var jsonObject = JSONObject();
                    jsonObject.put("id", item.id);
                    jsonObject.put("currencyCode", item.currencyCode);
                    // The price field carries priceAmountMicros unchanged, with no scaling done
                    // here.
                    jsonObject.put("price", item.priceAmountMicros);
                    jsonObject.put("currencySymbol", "");
                    jsonArray.put(jsonObject);
                }
            }
            code = QUERY_PRODUCTS_SUCCESS;
        }
        if(hasProcessingOrder){
            code = HAS_PROCESSING_ORDER;
        }
        // The array text is placed inside single quotes, so the page receives it as a string
        // argument.
        runOnUiThread {
            Log.i(TAG, "productArray:" + jsonArray.toString());
            webView?.let { it->
                it.loadUrl("javascript:Repayment.payItemsLoadCallback('${code}', '${jsonArray.toString()}')");
            }
        }
    }

    fun onRepaymentFailed(e : IGGException?, purchaseItem: IGGRepaymentItem?){
      Log.i(TAG, "onRepaymentFailed:" + REPAYMENT_FAILED);
        runOnUiThread {
            webView?.let { it->
                it.loadUrl("javascript:Repayment.payFailedCallback('${REPAYMENT_FAILED}', 'Repayment Failed')");
            }
        }
    }

    /**
     * The purchasing and purchased states send nothing to the page. Only the finished and failed
     * states notify it.
     */
    fun onTransactionPurchasePurchasing(e : IGGException?, item: IGGRepaymentItem?){

    }

    fun onTransactionPurchasePurchased(e : IGGException?, item: IGGRepaymentItem?){
    }

    /**
     * The success call has no arguments, so the page only learns that the purchase finished.
     */
    fun onTransactionPurchaseFinished(e : IGGException?, item: IGGRepaymentItem?){
        Log.i(TAG, "onTransactionPurchaseFinished" );
        runOnUiThread {
            webView?.let { it->
                it.loadUrl("javascript:Repayment.paySuccessCallback()");
            }
        }
    }

    /**
     * Starts with TRANSACTION_PURCHASE_FAILED. It switches to TRANSACTION_PURCHASE_CANCEL only
     * when the exception reports isOccurred() and its code equals "120704".
     */
    fun onTransactionPurchaseFailed(e : IGGException?, item: IGGRepaymentItem?){
        var code = TRANSACTION_PURCHASE_FAILED;
        Log.i(TAG, "onTransactionPurchaseFailed(raw code):" + e?.code);
        if(e?.isOccurred()!! && TextUtils.equals(e?.code, "120704")){
            code = TRANSACTION_PURCHASE_CANCEL;
        }
      Log.i(TAG, "onTransactionPurchaseFailed:" + code);

        runOnUiThread {
            Log.i(TAG, "onTransactionPurchaseFailed:" + code);
            webView?.let { it->
                it.loadUrl("javascript:Repayment.payFailedCallback('${code}', 'Transaction Purchase Failed')");
            }
        }
    }

    /**
     * Every page callback in this class goes through this wrapper, so loadUrl runs on the
     * activity's main thread whatever thread calls the callback.
     */
    fun runOnUiThread(function: (() -> Unit)?) {
        activity.runOnUiThread(function);
    }

    /**
     * Records the rationale state just before a permission request. It starts as true, so a result
     * that arrives without a prior requestPermissions call does not open the settings dialog.
     */
    var lastShouldShowRequestPermissionRationale = true;

    /**
     * Holds the codes sent as the first argument of the Repayment callbacks, plus the request code
     * that permission results are matched against.
     */
    companion object {
        @JvmField
        var TAG = "UploadImageHandler";

        @JvmField
        var REQUEST_CODE_ASK_PERMISSIONS  = 10002;

        @JvmField
        var REPAYMENT_FAILED = 100201;
        @JvmField
        var TRANSACTION_PURCHASE_FAILED = 100202;
        @JvmField
        var GATEWAY_FAILED = 100203;
        @JvmField
        var TRANSACTION_PURCHASE_CANCEL = 100204;

        @JvmField
        var QUERY_PRODUCTS_SUCCESS = 100101;
        @JvmField
        var QUERY_PRODUCTS_FAILED = 100102;
        @JvmField
        var HAS_PROCESSING_ORDER = 100103;
    }

    /**
     * Stores the limit and item id first, because both the direct path and the permission-delayed
     * path read them later. A limit of 0 becomes 9; any other value is kept, so 3 stays 3.
     */
    @JavascriptInterface
    fun openImagePicker(maximumOfImage: Int, itemId:String){
        Log.i(TAG, "maximumOfImage:" + maximumOfImage);
        Log.i(TAG, "currentItemId:" + itemId);
        currentLimitCount = maximumOfImage;
        if(currentLimitCount == 0){
            currentLimitCount = 9;
        }
        this.currentItemId = itemId;
        // When the storage permission is still needed, the picker does not open here. It opens
        // later from onRequestPermissionsResult once the permission is granted.
        var needsRequestPermissions = PermissionHelper2.needsRequest(activity,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if(needsRequestPermissions){
            requestPermissions();
        }else {
            openImagePicker();
        }
    }

    @JavascriptInterface
    fun deleteImage(itemId:String, taskId:String){
        Log.i(TAG, "deleteImage");
        // Only taskId is used: the upload facade deletes that task.
        PushBridge.uploadFacade.get().deleteTask(taskId);
    }

    @JavascriptInterface
    fun openImageViewer(itemId:String, taskId:String, url:String){
        var paths = ArrayList<String>();
        var taskPath = PushBridge.uploadFacade.get().getTaskPath(taskId);
        if(!TextUtils.isEmpty(taskPath)){
            paths.add(taskPath);
            ImageViewer.show(activity, paths);
        }
    }

    /**
     * Returns false at the first denied entry. An empty array returns true, which is why
     * onRequestPermissionsResult rejects empty results before calling this.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }


    @JavascriptInterface
    fun setTitle(title: String?){
        Log.d(TAG, "setTitle(Javascript)" + " Title:" + title)
        operationListener.setTitle(title)
    }

    @JavascriptInterface
    fun setNavBarBackGround(color: String?){
      Log.i(TAG, "setNavBarBackGround:" + color)
        runOnUiThread {
            this.operationListener.setNavBarBackground(color);
        }
    }

    @JavascriptInterface
    fun buyItem(productId:String, num:String){
      operationListener.buyProduct(productId, num, webView);
    }

    @JavascriptInterface
    fun loadPayItems(){
        operationListener.loadPayItems(webView);
    }

    /**
     * Handles only the picker's request code with RESULT_OK and non-null extras. The item id comes
     * from the result extras, not from the currentItemId field, so the upload is tied to the item
     * the result carries.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == ImageRequestCodes.requestCode() && Activity.RESULT_OK == resultCode && data != null && data.extras != null){
            var imageList:List<PhotoModel> = data.extras!!.getSerializable("photos") as List<PhotoModel>;
            var currentItemId = data.extras!!.getString("item_id") as String;

            // An empty selection or a missing item id ends processing here, and the page is not
            // told.
            if (imageList == null || imageList!!.isEmpty() || TextUtils.isEmpty(currentItemId)) {
                return;
            }
            Log.i(TAG, "upload count:" + imageList.size);
            // Tells the page how many images were chosen before any upload starts.
            webView?.let { it->
                it.loadUrl("javascript:UploadImg.checkLimitNum(${jsString(currentItemId)}, ${imageList.size})");
            }
            // paths and listeners are filled in step, so listener i belongs to path i. A photo
            // with an empty originalPath is left out of both lists.
            var paths = ArrayList<String>();
            var listeners = ArrayList<UploadTaskListener>();
            for (item in imageList){
                if(!TextUtils.isEmpty(item?.originalPath)){
                    paths.add(item.originalPath);
                    listeners.add(object :
                        UploadTaskListener {
                        // The start callback always reports a progress of 0 for the task.
                        override fun onStart(uploadTask: UploadTask, progress: Float) {
                            runOnUiThread {
                                Log.i(TAG, "onStart uploadTask.currentItemId:" + uploadTask.currentItemId);
                                Log.i(TAG, "onStart uploadTask.tid:" + uploadTask.taskId);
                                Log.i(TAG, "onStart uploadTask.progress:" + uploadTask.progress);
                                webView?.let { it->
                                    it.loadUrl("javascript:UploadImg.showLoading(${jsString(uploadTask.currentItemId)}, ${jsString(uploadTask.taskId)}, \'${0}\')");
                                }
                            }
                        }

                        // The local progress hides the parameter; its value comes from
                        // uploadTask.progress. For example, 95 is sent as 90 and 40 is sent as 40.
                        override fun onProgress(uploadTask: UploadTask, progress: Float) {
                            // The page shows at most 90% until the upload has finished
                            var progress = uploadTask.progress;
                            if(progress > 90){
                                progress = 90f
                            }
                            runOnUiThread {

                                Log.i(TAG, "onProgress uploadTask.currentItemId:" + uploadTask.currentItemId);
                                Log.i(TAG, "onProgress uploadTask.tid:" + uploadTask.taskId);
                                Log.i(TAG, "onProgress uploadTask.progress:" + progress);
                                webView?.let { it->
                                    it.loadUrl("javascript:UploadImg.showLoading(${jsString(uploadTask.currentItemId)}, ${jsString(uploadTask.taskId)}, \'${progress}\')");
                                }
                            }
                        }

                        // uploadTask.result is inserted without quotes, so the page evaluates it
                        // as a JavaScript expression. The task id goes inside single quotes.
                        override fun onFinished(uploadTask: UploadTask, result: String) {
                            runOnUiThread {
                                webView?.let { it->
                                    it.loadUrl("javascript:UploadImg.showResult(${uploadTask.result}, \'${uploadTask.taskId}\')");
                                }
                                Log.i(TAG, "onFinished taskState.result:" + uploadTask.result);
                                Log.i(TAG, "onFinished taskState.currentItemId:" + uploadTask.taskId);
                            }
                        }

                        // On failure the page receives a fixed result object: code 0, empty msg,
                        // url and item_id, and aid 0. The task id tells the page which image
                        // failed.
                        override fun onFailure(uploadTask: UploadTask, e: Exception) {
                            runOnUiThread {
                                webView?.let { it->
                                    it.loadUrl("javascript:UploadImg.showResult({\"code\":${0},\"msg\":\"${""}\",\"data\":{\"url\":\"${""}\",\"aid\":${0},\"item_id\":\"${""}\"}}, \'${uploadTask.taskId}\')");
                                }
                            }
                        }

                    })
                }
            }
            // A single upload call carries every path for the item, each with its own listener.
            PushBridge.uploadFacade.get().upload(currentItemId, activity,
                paths, listeners)
        }
    }

    /**
     * Hides the keyboard, then waits 600 ms before launching the picker. The Handler is created
     * inside runOnUiThread, so it posts to the main looper. The bundle carries the limit, the item
     * id and the paths the facade already has selected.
     */
    private fun openImagePicker(){
        hideKeyboard(activity);
        activity.runOnUiThread {
            Handler().postDelayed({
                val bundle = Bundle()
                bundle.putInt("limit_select_count", currentLimitCount)
                bundle.putString("item_id", currentItemId)
                bundle.putStringArrayList("select_paths", PushBridge.uploadFacade.get().selectedPaths())
                ImageRequestCodes.startPicker(activity, bundle)
            }, 600)
        }
    }

    private fun jsString(value: Any?): String {
        return JSONObject.quote("$value")
            .replace("%", "\\u0025")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }

    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists. Otherwise it does nothing.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            if (activity.currentFocus != null && activity.currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
    /**
     * If no rationale is due, the request dialog is shown. If a rationale is due, the settings
     * dialog is shown instead.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun requestPermissionsOrTip(){
        val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!shouldShow) {
            showRequestPermissionsTipDialog()
        } else {
            showGotoPermissionsSettingsTipDialog()
        }
    }

    /**
     * Below Android M there are no runtime permission requests, so the method returns without
     * asking. The flag must be read before the request, because onRequestPermissionsResult
     * compares it with the state after the user answers.
     */
    fun requestPermissions(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        // Remember whether a rationale was due before asking again
        lastShouldShowRequestPermissionRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Log.i(TAG, "requestPermissions:"
                + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
        showRequestPermissionsTipDialog()
    }

    /**
     * An empty grantResults array means the request was interrupted, so nothing happens. A grant
     * opens the picker. A denial opens the settings dialog only when no rationale was due both
     * before and after the request. For example, a first denial goes from false to true and shows
     * nothing. A request after "don't ask again" goes from false to false and shows the settings
     * dialog.
     */
    fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray){
        if (grantResults.isEmpty()) return
        if(REQUEST_CODE_ASK_PERMISSIONS == requestCode && hasAllPermissionsGranted(grantResults)){
            openImagePicker();
        }else{
            Log.i(TAG, "not hasAllPermissionsGranted:"
                    + ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]))
            if (!lastShouldShowRequestPermissionRationale && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showGotoPermissionsSettingsTipDialog()
            }
        }
    }

    /**
     * These methods call loadUrl without runOnUiThread, so callers must already be on the main
     * thread, as WebView requires.
     */
    fun clearChatList(){
        this.webView?.loadUrl("javascript:chatList.clear()");
    }

    fun goBack(){
        this.webView?.loadUrl("javascript:localHistory.goBack()");
    }

    /**
     * The title and message are formatted with the app name. The only button opens the app's
     * system settings.
     */
    fun showGotoPermissionsSettingsTipDialog(){
        var builder =   AlertDialog.Builder(activity);
        builder.setTitle(String.format(activity.getString(R.string.request_permissions_tip_dialog_title),
            AppNameProvider.getAppName(activity)));
        builder.setMessage(String.format(activity.getString(R.string.request_permissions_tip_dialog_message),
            AppNameProvider.getAppName(activity)));
        builder.setPositiveButton(R.string.request_permissions_tip_dialog_know,
            DialogInterface.OnClickListener { _, which ->
                PermissionHelper2.openSettings(activity);
            })
        val dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button sends the real system request with REQUEST_CODE_ASK_PERMISSIONS. Cancel
     * only dismisses the dialog, so the picker stays closed.
     */
    fun showRequestPermissionsTipDialog(){
        var builder =   AlertDialog.Builder(activity);
        builder.setTitle(String.format(activity.getString(R.string.request_permissions_dialog_title),
            AppNameProvider.getAppName(activity)));
        builder.setMessage(R.string.request_permissions_dialog_message);
        builder.setNegativeButton(R.string.request_permissions_dialog_cancel,CancelClickListener());
        builder.setPositiveButton(R.string.request_permissions_dialog_ok,
            DialogInterface.OnClickListener { _, which ->
                run {
                    val permissions = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                    // Activity.requestPermissions needs API 23. Both callers of this dialog reach
                    // it only on M or later.
                    activity.requestPermissions(permissions,REQUEST_CODE_ASK_PERMISSIONS)
                }
            })
        val dialog = builder.create();
        dialog.show();
    }

    /**
     * Dismisses the dialog it is attached to. It serves as the request dialog's cancel button.
     */
    class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}

package com.syvitia.tsh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.tsh.R;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.tsh.compact.TSHCompactProxyManager;

import hybrid.core.common.bridge.NativeOperationListener;
import hybrid.ticket.core.web.HybridContext;
import tshybrid.internal.core.event.EventBus;
import tshybrid.internal.core.push.PushBridge;

/**
 * The help-desk panel: a header (back, title, exit) over the help desk's web page, whose scripts
 * reach the app through the "igg" bridge (TSHybridJavaScriptHandler). While it is in front it
 * takes help-desk notifications itself (it reloads the page); when it closes, the unread count
 * is asked again.
 */
public class TSHybridWebViewController extends BaseWebViewController implements NativeOperationListener,
        EventBus.Subscriber {

    private static final String TAG = "TSHybridWebViewCtrl";
    private static final String EXTRA_BACK_ICON = "BACK_ICON";
    private static final String EXTRA_EXIT_ICON = "EXIT_ICON";
    private static final String EXTRA_HEADER_COLOR = "HEADER_COLOR";
    private static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";

    private TSHybridJavaScriptHandler jsHandler;
    private View header;

    /**
     * Opens the panel on the player's tickets; null icons and colour keep the panel's own.
     */
    public static void show(Activity activity, Integer backIcon, Integer exitIcon, String headerColor) {
        activity.startActivity(intent(activity, new IGGTSHybridAppearance(backIcon, exitIcon, headerColor)));
    }

    /**
     * Closes the panel that is showing, if any.
     */
    public static void close() {
        Activity current = HybridContext.current();
        if (current instanceof TSHybridWebViewController) {
            current.finish();
        }
    }

    /**
     * The panel on the player's tickets, looking as the appearance says (null: the panel's own).
     */
    public static Intent intent(Context context, IGGTSHybridAppearance appearance) {
        Intent intent = new Intent(context, TSHybridWebViewController.class);
        if (appearance != null) {
            if (appearance.getBackBtnIcon() != null) {
                intent.putExtra(EXTRA_BACK_ICON, appearance.getBackBtnIcon().intValue());
            }
            if (appearance.getExitBtnIcon() != null) {
                intent.putExtra(EXTRA_EXIT_ICON, appearance.getExitBtnIcon().intValue());
            }
            intent.putExtra(EXTRA_HEADER_COLOR, appearance.getHeaderBackgroundColor());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsh_activity_web_view);
        header = findViewById(R.id.tsh_header);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_BACK_ICON)) {
            ((ImageView) findBackView()).setImageResource(intent.getIntExtra(EXTRA_BACK_ICON, 0));
        }
        if (intent.hasExtra(EXTRA_EXIT_ICON)) {
            ((ImageView) findCloseView()).setImageResource(intent.getIntExtra(EXTRA_EXIT_ICON, 0));
        }
        setNavBarBackground(intent.getStringExtra(EXTRA_HEADER_COLOR));

        // The bridge goes in before the first page is asked for (initViews ends by loading it).
        setWebView(findWebView());
        jsHandler = new TSHybridJavaScriptHandler(this, findWebView(), this);
        addJsInterface(jsHandler);
        jsHandler.handler();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.register(ACTION_TSH_NOTIFICATION, this);
    }

    @Override
    protected void onPause() {
        EventBus.unregister(ACTION_TSH_NOTIFICATION, this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        jsHandler.stub();
        super.onDestroy();
        PushBridge.instance.refreshUnreadMessageCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A help-desk notification while the panel is in front: the page is loaded again to show it.
     */
    @Override
    public boolean onEvent(String action, String data) {
        Log.d(TAG, "notification in panel: " + data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        TSHCompactProxy proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy();
        return proxy != null && !TextUtils.isEmpty(proxy.getIGGID());
    }

    @Override
    public void onTicketBack() {
        jsHandler.goBack();
    }

    @Override
    public void onCloseRequested() {
        jsHandler.clearChatList();
    }

    @Override
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView titleView = getTitleView();
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * Keeps the header's colour when the text is no colour.
     */
    @Override
    public void setNavBarBackground(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            header.setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not a colour: " + color);
        }
    }

    /**
     * The repayment handler the game registers (IIGGRepayment) offers no purchase here, so the
     * page is told at once that the purchase failed.
     */
    @Override
    public void buyProduct(String productId, String num, WebView webView) {
        Log.w(TAG, "no repayment purchase for " + productId + " x" + num);
        jsHandler.onRepaymentFailed(IGGException.exception(String.valueOf(TSHybridJavaScriptHandler.REPAYMENT_FAILED)), null);
    }

    /**
     * As buyProduct: there are no repayment products to list, so the page is told the loading
     * failed.
     */
    @Override
    public void loadPayItems(WebView webView) {
        jsHandler.onQueried(IGGException.exception(String.valueOf(TSHybridJavaScriptHandler.QUERY_PRODUCTS_FAILED)), false, null);
    }

    @Override
    public View findCloseView() {
        return findViewById(R.id.tsh_close);
    }

    @Override
    public RelativeLayout findPlaceholderLayout() {
        return (RelativeLayout) findViewById(R.id.tsh_placeholder);
    }

    @Override
    public View findLoadingView() {
        return findViewById(R.id.tsh_loading);
    }

    @Override
    public TextView findTitleView() {
        return (TextView) findViewById(R.id.tsh_title);
    }

    @Override
    public ProgressBar findProgressBar() {
        return (ProgressBar) findViewById(R.id.tsh_progress);
    }

    @Override
    public WebView findWebView() {
        return (WebView) findViewById(R.id.tsh_web_view);
    }

    @Override
    public Button findReloadButton() {
        return (Button) findViewById(R.id.tsh_reload);
    }

    @Override
    public View findBackView() {
        return findViewById(R.id.tsh_back);
    }

    @Override
    public RelativeLayout findRootView() {
        return (RelativeLayout) findViewById(R.id.tsh_root);
    }
}

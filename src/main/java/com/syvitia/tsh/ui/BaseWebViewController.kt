/*
 * Hosts a ticket web page in an Activity. Subclasses supply their views through the abstract find
 * methods, and initViews must run before loading. initViews sets up the WebView and its clients,
 * reads the intent into a TSHType, then calls loadWebPage. loadWebPage asks the compact proxy for
 * a web SSO token and builds the URL for that type once the token arrives. From then on, WebView
 * callbacks keep currentUrl, the back view, the progress bar and the error placeholder in step
 * with the page, and keyboard events resize the root view.
 */
package com.syvitia.tsh.ui

import hybrid.ticket.core.bridge.JsBridgeHandler
import hybrid.ticket.core.web.CookieSyncer
import hybrid.ticket.core.web.HybridContext
import hybrid.ticket.core.web.UrlBuilder
import hybrid.ticket.core.web.UserAgentHelper

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.utils.KeyboardStatusDetector
import com.syvitia.tsh.utils.KeyboardVisibilityListener
import com.ts.photoselector.util.ImageLoaderHelper

import java.util.HashMap

/**
 * The base controller in h5 ticket.
 *
 */
abstract class BaseWebViewController : Activity(), View.OnClickListener,
    KeyboardVisibilityListener {

    /**
     * Assigned by initViews from findWebView or through setWebView. onBackPressed and onClick
     * dereference it with !!, so it must be set before either runs.
     */
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var placeholderLayout: RelativeLayout? = null
    private var reloadButton: Button? = null
    private var closeView: View? = null
    private var backView: View? = null
    private var loadingView: View? = null
    private var titleView: TextView? = null
    /**
     * Last type read from the launch intent. The reload button passes it back to loadWebPage.
     */
    private var type: TSHType? = null
    /**
     * Updated on every onPageFinished and read only by isCsTicketUrl, so it stays null until the
     * first page has finished.
     */
    private var currentUrl: String? = null
    private var ticketDetailId: String? = null
    private var keyboardDetector: KeyboardStatusDetector = KeyboardStatusDetector()
    /**
     * Stays empty until initViews writes the single entry "1". A loadWebPage call before that
     * sends no extra header.
     */
    private val headers = HashMap<String, String>()//for X-IGG-TICKET-HYBRID

    fun getBackView(): View? {
        return backView
    }

    private fun parseIntentFromActivity() {
        type = parseIntent(true, intent)
        loadWebPage(type)
    }

    /**
     * A plain substring test on the whole URL. Any URL that contains "cs-ticket", including in its
     * query, routes back navigation to onTicketBack.
     */
    private fun isCsTicketUrl(): Boolean {
        return currentUrl?.contains("cs-ticket") ?: false
    }

    /**
     * The extras are checked in a fixed order and the first non-empty one wins: LIST, then
     * REPAYMENT, then TICKET_DETAIL, then TICKETS as the default. For example, an intent with both
     * SHOW_REPAYMENT and SHOW_TICKET_DETAIL gives REPAYMENT, and ticketDetailId is left untouched.
     * A null intent falls through to TICKETS. openView is used only in the log lines.
     */
    open fun parseIntent(openView: Boolean, intent: Intent?): TSHType {
        var extra = intent?.getStringExtra("SHOW_TICKETS_LIST")
        Log.d(getTag(), "parseIntent openView:$openView value:$extra")
        if (!TextUtils.isEmpty(extra)) {
            return TSHType.LIST
        }
        extra = intent?.getStringExtra("SHOW_REPAYMENT")
        Log.d(getTag(), "parseIntent openView:$openView value:$extra")
        if (!TextUtils.isEmpty(extra)) {
            return TSHType.REPAYMENT
        }
        extra = intent?.getStringExtra("SHOW_TICKET_DETAIL")
        Log.d(getTag(), "parseIntent openView:$openView value:$extra")
        if (!TextUtils.isEmpty(extra)) {
            // This is the only place parseIntent writes state. ticketDetailId can be null here if
            // the extra is absent, and it is then passed to UrlBuilder.ticketDetailUrl as null.
            ticketDetailId = intent?.getStringExtra("TICKET_DETAIL_ID")
            Log.d(getTag(), "TICKET_DETAIL:$ticketDetailId")
            return TSHType.TICKET_DETAIL
        }
        return TSHType.TICKETS
    }

    fun addJsInterface(handler: JsBridgeHandler) {
        // Only adds the interface on API 18 and above. The handler is registered under the name it
        // returns from methodName(). A null webView skips it silently.
        if (Build.VERSION.SDK_INT > 17) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    fun setReloadButton(reloadButton: Button?) {
        this.reloadButton = reloadButton
    }

    fun setProgressBar(progressBar: ProgressBar?) {
        this.progressBar = progressBar
    }

    fun setPlaceholderLayout(placeholderLayout: RelativeLayout?) {
        this.placeholderLayout = placeholderLayout
    }

    fun setClose(v: View?) {
        closeView = v
    }

    fun setTitleView(titleView: TextView?) {
        this.titleView = titleView
    }

    fun getTitleView(): TextView? {
        return titleView
    }

    /**
     * Runs asynchronously. The URL is built inside the token callback, so the page loads only
     * after the proxy answers. If tshCompactProxy is null, no callback arrives and loadingView
     * stays visible.
     */
    fun loadWebPage(type: TSHType?) {
        val gameId: String? =
            TSHCompactProxyManager.sharedInstance().tshCompactProxy?.gameId
        loadingView?.visibility = View.VISIBLE
        TSHCompactProxyManager.sharedInstance().tshCompactProxy?.getSSOTokenForWeb(object :
            IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
            override fun onComplete(exception: IGGException, token: String?) {
                loadingView?.visibility = View.GONE
                // A token error is only logged. The URL is still built, using whatever token value
                // came back.
                if (exception.isOccurred) {
                    Log.e(getTag(), "get web sso token error." + exception.baseErrorCode)
                }

                val isLoggedIn = isLoggedIn()
                val webUrl: String
                // A type of TICKETS, LIST or TICKET_DETAIL picks its own URL. Every other value,
                // null included, falls to repaymentUrl. For example, loadWebPage(null) loads the
                // repayment page.
                if (TSHType.TICKETS == type) {
                    webUrl = UrlBuilder.ticketsUrl(this@BaseWebViewController, gameId, token, isLoggedIn)
                } else if (TSHType.LIST == type) {
                    webUrl = UrlBuilder.listUrl(this@BaseWebViewController, gameId, token, isLoggedIn)
                } else {
                    webUrl = if (TSHType.TICKET_DETAIL == type) UrlBuilder.ticketDetailUrl(this@BaseWebViewController,
                            gameId,
                            token,
                            isLoggedIn,
                            ticketDetailId) else UrlBuilder.repaymentUrl(this@BaseWebViewController, gameId, token, isLoggedIn);
                }
                Log.d(getTag(), "web url built for type:$type")

                // Makes the WebView visible and hides the placeholder before loading. This is also
                // how a reload clears an earlier error state.
                showWebView()
                //设置Header
                webView?.loadUrl(webUrl, headers)
            }
        })
    }

    abstract fun findCloseView(): View

    fun setBackView(backView: View?) {
        this.backView = backView
    }

    fun setWebView(webview: WebView?) {
        this.webView = webview
    }

    abstract fun findPlaceholderLayout(): RelativeLayout

    abstract fun isLoggedIn(): Boolean

    fun setLoadingView(loadingView: View?) {
        this.loadingView = loadingView
    }

    /**
     * Sets the param set by SHOW_TICKET_DETAIL.
     *
     * @param ticketDetailId tickt id
     */
    fun setTicketDetailId(ticketDetailId: String?) {
        this.ticketDetailId = ticketDetailId
    }

    fun getTicketDetailId(): String? {
        return ticketDetailId
    }

    fun getCloseView(): View? {
        return closeView
    }

    fun getLoadingView(): View? {
        return loadingView
    }

    fun getPlaceholderLayout(): RelativeLayout? {
        return placeholderLayout
    }

    fun getProgressBar(): ProgressBar? {
        return progressBar
    }

    abstract fun findLoadingView(): View

    abstract fun findTitleView(): TextView

    abstract fun findProgressBar(): ProgressBar

    abstract fun findWebView(): WebView

    abstract fun findReloadButton(): Button

    abstract fun findBackView(): View

    abstract fun onTicketBack()

    abstract fun onCloseRequested()

    abstract fun findRootView(): RelativeLayout

    fun getWebView(): WebView? {
        return webView
    }

    fun getReloadButton(): Button? {
        return reloadButton
    }

    /**
     * Each find method is called once and its result is cached in the fields. The getters and
     * setters then read or replace those cached views.
     */
    fun initViews() {

        headers["X-IGG-TICKET-HYBRID"] = "1"
        webView = findWebView()
        progressBar = findProgressBar()
        placeholderLayout = findPlaceholderLayout()
        placeholderLayout?.visibility = View.GONE
        reloadButton = findReloadButton()
        reloadButton?.setOnClickListener(this)
        closeView = findCloseView()
        closeView?.setOnClickListener(this)
        backView = findBackView()
        backView?.setOnClickListener(this)
        // The back view starts hidden, though it already has its listener. onPageFinished later
        // shows or hides it and sets or clears its listener from canGoBack.
        backView?.visibility = View.INVISIBLE
        loadingView = findLoadingView()
        titleView = findTitleView()

        // Without a WebView the method stops here. The image loader, settings, clients and the
        // first page load are then all skipped.
        if (webView == null) {
            return
        }

        ImageLoaderHelper.initImageLoader(this)
        HybridContext.attach(this)
        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.savePassword = false
        settings.domStorageEnabled = true
        settings.saveFormData = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        val hybridVerisonName =
            IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName

        // The user agent comes from the hybrid SDK's version name, built by UserAgentHelper.
        settings.userAgentString = UserAgentHelper.buildUserAgent(this, hybridVerisonName)
        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Errors from subresources such as images or scripts are ignored. Only a failed
                // main document swaps in about:blank and shows the placeholder with the reload
                // button.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorPlaceholder()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(getTag(), "url:" + url?.substringBefore('?'))
                // The full URL, query included, is stored here for isCsTicketUrl, while the log
                // line above prints only the part before '?'.
                currentUrl = url

                Log.i(getTag(), "MODEL:" + Build.MODEL)
                Log.i(getTag(), "MANUFACTURER:" + Build.MANUFACTURER)
                // The keyboard detector is hooked up only for one exact manufacturer string.
                // Registration runs again on every finished page on those devices.
                if (TextUtils.equals("OnePlus", Build.MANUFACTURER)) {
                    keyboardDetector.setVisibilityListener(this@BaseWebViewController)
                    keyboardDetector.registerActivity(this@BaseWebViewController)
                }

                val cookieManager = CookieManager.getInstance()
                val cookie = cookieManager.getCookie(url)
                if (cookie != null) {
                    // Copies the WebView cookie for the finished URL into CookieSyncer under its
                    // fixed domain. When there is no cookie, nothing is synced and only a warning
                    // is logged.
                    CookieSyncer.syncCookie(applicationContext, CookieSyncer.getCookieDomain(), cookie)

                    Log.i(getTag(), "cookie: <redacted>")
                } else {
                    Log.w(getTag(), "cookie is null,please check it.")
                }

                if (view != null) {
                    // Clearing the listener as well as hiding the view means a hidden back view
                    // can no longer trigger goBack through onClick.
                    if (view.canGoBack()) {
                        Log.i(getTag(), "it.canGoBack()")
                        backView?.visibility = View.VISIBLE
                        backView?.setOnClickListener(this@BaseWebViewController)
                    } else {
                        Log.i(getTag(), "!it.canGoBack()")
                        backView?.visibility = View.INVISIBLE
                        backView?.setOnClickListener(null)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i(getTag(), "SDK_INT:" + Build.VERSION.SDK_INT)
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden. Any other value shows it again and sets it. For
                // example, 40 makes it visible at 40, and a later 100 hides it.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility == View.GONE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                    progressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(getTag(), "console msg:" + consoleMessage?.message())
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
                Log.d(getTag(), "console msg: $message")
                super.onConsoleMessage(message, lineNumber, sourceID)
            }
        }

        // Same as parseIntentFromActivity. The parsed type is kept so the reload button can load
        // the same page again.
        type = parseIntent(true, intent)
        loadWebPage(type)
    }

    /**
     * Shows error placeholder.
     */
    fun showErrorPlaceholder() {
        webView?.visibility = View.GONE
        placeholderLayout?.visibility = View.VISIBLE
    }

    companion object {

        /**
         * Read through getTag() for log output.
         */
        private var TAG = "BaseWebViewController"

        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Shows webview.
     */
    fun showWebView() {
        webView?.visibility = View.VISIBLE
        placeholderLayout?.visibility = View.GONE
    }

    override fun onBackPressed() {
        // If there is history and the current URL is a cs-ticket page, the subclass handles back
        // through onTicketBack. Otherwise the WebView steps back, and with no history the Activity
        // closes.
        if (webView!!.canGoBack() && isCsTicketUrl()) {
            onTicketBack()
        } else if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // The checks are independent ifs, not else-ifs. Closing calls onCloseRequested before
        // finish so the subclass can act first.
        if (v == closeView) {
            onCloseRequested()
            finish()
        }
        if (v == backView) {
            Log.d(TAG, "v == back")
            // Unlike onBackPressed, this does not check canGoBack. It relies on onPageFinished
            // having set the listener only when there is history.
            if (isCsTicketUrl()) onTicketBack() else webView!!.goBack()
        }
        if (v == reloadButton) {
            loadWebPage(type)
        }
    }


    public override fun onDestroy() {
        super.onDestroy()
        // Called on every destroy, whether or not the detector was registered on this device.
        keyboardDetector.destory()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The returned type is not stored, so type and the loaded page stay as they were. Only
        // ticketDetailId can change, and only when the new intent asks for a ticket detail.
        parseIntent(false, intent)
    }

    /**
     * Starts true and is only ever set false, on the first keyboard-hidden report. Until that
     * report arrives, the visible branch never adds a margin.
     */
    private var keyboardHidden: Boolean = true

    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onVisibilityChanged(keyboardVisible: Boolean, rootViewHeight: Int, imeHeight: Int) {
        Log.w(TAG, "onVisibilityChanged:$keyboardVisible")
        // When the keyboard hides, the root view is reset to full size with no margin.
        if (!keyboardVisible) {
            keyboardHidden = false
            val layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            findRootView().layoutParams = layoutParams
        } else {
            val bottom = findRootView().bottom
            Log.w(TAG, "findRootView().bottom:$bottom")
            Log.w(TAG, "findRootView().rootViewHeight:$rootViewHeight")
            Log.w(TAG, "findRootView().imeHeight:$imeHeight")
            // detect the padding and resize in activity!
            if (!keyboardHidden && findRootView().bottom == rootViewHeight) {
                val newBottom = findRootView().bottom - imeHeight;
                Log.w(TAG, "findRootView().newBottom:$newBottom")
                val layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                layoutParams.setMargins(0, 0, 0, imeHeight)
                findRootView().layoutParams = layoutParams
            }
        }
    }

}

/*
 * A dialog hosting a WebView whose page, close-button visibility and icon are set before it is
 * first shown. onCreate reads these once to build the layout, so later setter calls do not change
 * an open window. onCreate also enables JavaScript, loads followed links in the same WebView,
 * handles the iggsdk link that closes the dialog and drives a progress bar. It also forwards every
 * dismissal to the IGGWebViewerListener. The page address is passed through
 * HTTPClientImpl.serverURL before loading.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.sdk.R;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class IGGWebViewer extends Dialog implements View.OnClickListener {
	private static final String TAG = "IGGWebViewer";
	private WebView webView;
	private String url;
	private RelativeLayout backButtonLayout;
	private ImageView backIcon;
	private ProgressBar progressBar;
	private IGGWebViewerListener listener;
	//默认窗口图标可见,可通过SDK 进行改变
	private int closeIconVisibility = View.VISIBLE;
	//默认窗口图标
	private int closeIconResId = R.drawable.iggsdk_a_core_webviewer_close; 
	
	public IGGWebViewer(@NonNull Context context) {
		super(context);
	}
	
	protected IGGWebViewer(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public IGGWebViewer(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}
	
	@Override
	public void onClick(View view) {
		// Only the close-button layout registers this listener. Dismissing here also fires the
		// dismiss listener set in onCreate.
		if(view.getId() == R.id.rl_back) {
			this.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		setContentView(R.layout.iggsdk_a_core_web_viewer);
		//获取控件
		backButtonLayout = findViewById(R.id.rl_back);
		backIcon = findViewById(R.id.iv_back);
		progressBar = findViewById(R.id.pb_web_content_load_progress);
		webView = findViewById(R.id.wv_auth_content);
		//设置关闭按钮是否可见
		backButtonLayout.setVisibility(closeIconVisibility);
		//设置关闭按钮图标
		backIcon.setBackgroundResource(closeIconResId);
		//设置关闭按钮点击监听器
		backButtonLayout.setOnClickListener(this);
		//设置支持javascript
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		//绑定webView拦截器，当跳转新页面时会触发，
		webView.setWebViewClient(new WebViewClientRecordException() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri link = Uri.parse(url);
				if(link.getScheme().equals("iggsdk")) {
					if(link.getAuthority().equals("account.emailauthentication")) {
						if(link.getPath().replace("/", "").equals("close_actived_dialog")) {
							//关闭当前的dialog
							dismiss();
						}
					}
					return true;
				}else {
					// Other links load in this same WebView rather than an outside app, and
					// returning true tells the WebView the load was handled here.
					view.loadUrl(url);
					return true;
				}
			}
		});
		//绑定WebViewChrom，系统事件拦截器，可以在这里获取加载进度
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar is shown again if hidden, so a later page load after
				// completion shows progress again.
				if(newProgress == 100){
					//当加载完成时进度条隐藏
					progressBar.setVisibility(View.GONE);
				}else{
					if(progressBar.getVisibility() == View.GONE){
						progressBar.setVisibility(View.VISIBLE);
					}
					//设置进度
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		//绑定关闭事件监听器，同步关闭事件通知
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal: the close button, a cancel, the iggsdk close link or a
				// dismiss call from outside.
				if(listener != null) {
					listener.onClose();
				}
			}
		});
		//手动加载页面 (its address goes through the SDK's server setting, like every request)
		try {
			// If url is not a valid absolute URL, the error is logged and the raw string is loaded
			// instead.
			webView.loadUrl(HTTPClientImpl.serverURL(new URL(url)).toString());
		} catch (MalformedURLException e) {
			LogUtils.e(TAG, "", e);
			webView.loadUrl(url);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Customizes the icon of the windowed close button. Invalid resource ids are ignored.
	 */
	public void setCloseIconResId(int resId) {
		try{
			// An unknown id makes getDrawable throw, so the previous icon is kept.
			getContext().getResources().getDrawable(resId);
			this.closeIconResId = resId;
		}catch(Exception e) {
			LogUtils.e(TAG, "", e);
		}
	}
	
	/**
	 * Determines if close button on the dialog wrapping email authentication web page is visible
	 */
	public void setCloseIconVisible(int visible) {
		// The value is passed to setVisibility in onCreate, so it should be View.VISIBLE,
		// INVISIBLE or GONE.
		this.closeIconVisibility = visible;
	}
	
  /**
   * Sets the listener notified when the dialog is dismissed.
   */
	public void setIGGWebViewerListener(IGGWebViewerListener listener) {
		this.listener = listener;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public interface IGGWebViewerListener {
		void onClose();
	}
}

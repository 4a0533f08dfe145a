/*
 * Hosts a payment web page in a WebView, built from intent extras that carry the game, realm,
 * character and order details. onCreate must run its setup steps in order: the service endpoints
 * read the Connection built from the extras, and the button and WebView wiring use the views found
 * in initializeSettings. It then starts ConnectionTask_MyGameID, and when Finish delivers a
 * MyGameID the activity builds a signed billing URL and loads it. While pages load, the
 * WebViewClient watches for download and bonus links. DownloadTitle opens an APK or a store page,
 * and VerifyOpen signs a request for an installed app and launches that app.
 */
package tw.com.beltetia.mycardsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.beltetia.asynctasks.ConnectionTask_MyGameID;
import tw.com.beltetia.asynctasks.ConnectionTask_SecondTask;
import tw.com.beltetia.asynctasks.ConnectionTask_UploadPackages;
import tw.com.beltetia.asynctasks.ConnectionTask_VerifyOpen;
import tw.com.beltetia.interfaces.MyCardSDK_Interface;
import tw.com.beltetia.interfaces.MyCardSDK_Phases_Interface;
import tw.com.beltetia.interfaces.MyCardSDK_Reload_Interface;
import tw.com.beltetia.libraries.Connection;
import tw.com.beltetia.libraries.DeviceInformation;
import tw.com.beltetia.libraries.Libraries;
import tw.com.beltetia.soap.MySoapObject;
import tw.com.beltetia.soap.MySoapService;

/**
 * JavaScript is switched on for the WebView in initializeWebPlayer, and this annotation silences
 * the lint warning about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyCardActivity_Intent
extends Activity
implements MyCardSDK_Interface, MyCardSDK_Phases_Interface, MyCardSDK_Reload_Interface {
	
	/**
	 * Built once in setupConnection; it supplies the ids, names, company key and test flag that
	 * every signed string and URL uses.
	 */
	Connection connection;
	DeviceInformation device;
	String CP_TxID;
	String Product_Desc;
	String NTD;
	/**
	 * Relative path that the main menu button appends to domainMainMenu.
	 */
	String MainMenuURL;
	String domain;
	String domainServices;
	String domainMainMenu;
	MySoapService launchAppService;
	MySoapService launchMissionService;
	/**
	 * Null until Finish runs, so Java string concatenation writes "null" into any hash or URL
	 * built before then.
	 */
	String MyGameID;
	
	/**
	 * Set true only below API level 14; it then makes onPageFinished and getTransaction call
	 * setFocus.
	 */
	Boolean needsFocus = false;
	/**
	 * Stops onPageStarted from handling the same download link twice during one load;
	 * onPageFinished clears it.
	 */
	Boolean startedDownload = false;
	/**
	 * Makes the first package upload happen in Finish, and later ones in onResume.
	 */
	Boolean hasMyGameID = false;
	Boolean showDebugger = false;
	
	ImageView billingReturn;
	ImageView billingRefresh;
	ImageView billingExit;
	ImageView billingMainMenu;
	RelativeLayout progressLoading;
	WebView billingPlayer;
	
	/**
	 * Retry replaces this with a new task object instead of running the old one again.
	 */
	ConnectionTask_MyGameID connectionTask;

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-uploads the package list each time the activity returns to the foreground after a
		// MyGameID exists; before that, Finish does the first upload.
		if (hasMyGameID == true)
			new ConnectionTask_UploadPackages(this, this.connection, this.MyGameID, this.device, this).execute();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is looked up by name in the host app's package, so the app must ship a layout
		// called mycard_billing_window.
		this.setContentView(this.getResources().getIdentifier("mycard_billing_window", "layout", this.getPackageName()));
		setupConnection();
		setupServices();
		initializeSettings();
		initializeButtons();
		initializeWebPlayer();
		
		// This runs after initializeWebPlayer, so the needsFocus check there still sees false;
		// focus on old platforms comes from onPageFinished and getTransaction instead.
		if (android.os.Build.VERSION.SDK_INT < 14)
			needsFocus = true;
		
		this.CP_TxID = this.getIntent().getStringExtra("CP_TxID");
		this.Product_Desc = this.getIntent().getStringExtra("Product_Desc");
		this.NTD = this.getIntent().getStringExtra("NTD");
		this.MainMenuURL = "MobileSDK/Front.aspx?";
		
		this.device = new DeviceInformation(this);
		connectionTask = new ConnectionTask_MyGameID(this, this.device, this.connection);
		connectionTask.execute();
	}
	
	/**
	 * Missing string extras come back as null, while showDebugger and isTestServer default to
	 * false.
	 */
	public void setupConnection()
	{
		String GameID = this.getIntent().getStringExtra("GameID");
		String Realm_ID = this.getIntent().getStringExtra("Realm_ID");
		String Realm_Name = this.getIntent().getStringExtra("Realm_Name");
		String Character_ID = this.getIntent().getStringExtra("Character_ID");
		String Character_Name = this.getIntent().getStringExtra("Character_Name");
		String KeyToUse = this.getIntent().getStringExtra("CompanySecurityKey");
		this.showDebugger = this.getIntent().getBooleanExtra("showDebugger", false);
		Boolean isTest = this.getIntent().getBooleanExtra("isTestServer", false);
		
		this.connection = new Connection(GameID, Realm_ID, Realm_Name, Character_ID, Character_Name, KeyToUse, this.showDebugger, isTest);
	}
	/**
	 * Test hosts use http and a service path without the WebAPI/ prefix, and production uses https
	 * with that prefix. Both services share one endpoint and differ only in action and method
	 * name.
	 */
	public void setupServices()
	{
		if (this.connection.isTestServer == true)
		{
			this.domain = "http://devmobile.paysdk.example/Billing_UnL/parameterCollector.aspx?";
			this.domainServices = "http://devservices.paysdk.example/";
			this.domainMainMenu = "http://devmobile.paysdk.example/";
			this.launchAppService = new MySoapService("Pay2go_Mission_Service/Pay2go_Launch_App", "Pay2go_Launch_App", "Pay2go_Mission_Service", this.domainServices + "Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx");
			this.launchMissionService = new MySoapService("Pay2go_Mission_Service/Deal_Pay2go_Mission", "Deal_Pay2go_Mission", "Pay2go_Mission_Service", this.domainServices + "Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx");
		}
		else if (this.connection.isTestServer == false)
		{
			this.domain = "https://mobile.paysdk.example/Billing_UnL/parameterCollector.aspx?";
			this.domainServices = "https://services.paysdk.example/";
			this.domainMainMenu = "https://mobile.paysdk.example/";
			this.launchAppService = new MySoapService("Pay2go_Mission_Service/Pay2go_Launch_App", "Pay2go_Launch_App", "Pay2go_Mission_Service", this.domainServices + "WebAPI/Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx");
			this.launchMissionService = new MySoapService("Pay2go_Mission_Service/Deal_Pay2go_Mission", "Deal_Pay2go_Mission", "Pay2go_Mission_Service", this.domainServices + "WebAPI/Pay2Go_Mission_Service/Pay2go_Mission_Service.asmx");
		}
		// The pages come from the stand-in server when sdk.server is set.
		this.domain = Connection.serverURL(this.domain);
		this.domainMainMenu = Connection.serverURL(this.domainMainMenu);
	}
	
	/**
	 * Each view is found by its resource name through getIdentifier, and the loading overlay
	 * starts hidden.
	 */
	public void initializeSettings()
	{
		this.billingReturn = (ImageView)this.findViewById(this.getResources().getIdentifier("returnButtonBilling", "id", this.getPackageName()));
		this.billingRefresh = (ImageView)this.findViewById(this.getResources().getIdentifier("refreshButton", "id", this.getPackageName()));
		this.billingExit = (ImageView)this.findViewById(this.getResources().getIdentifier("exitButton", "id", this.getPackageName()));
		this.billingMainMenu = (ImageView)this.findViewById(this.getResources().getIdentifier("returnMainMenu", "id", this.getPackageName()));
		this.billingPlayer = (WebView)this.findViewById(this.getResources().getIdentifier("billingPlayer", "id", this.getPackageName()));
		
		this.progressLoading = (RelativeLayout)this.findViewById(this.getResources().getIdentifier("progressLoading", "id", this.getPackageName()));
		this.progressLoading.setVisibility(View.INVISIBLE);
	}
	public void initializeButtons()
	{
		this.billingReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				billingPlayer.goBack();
			}
		});
		
		this.billingRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				billingPlayer.reload();
			}
		});
		
		this.billingExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		this.billingMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The hash covers the literal "1" that is also sent as APPID, so the server can
				// check the pair.
				String verifyCode = Libraries.MD5Hash("MobileSDK|" + MyGameID + "|" + "1" + "|" + "Pay2Go");
				billingPlayer.loadUrl(domainMainMenu + MainMenuURL + "MyGameId=" + MyGameID + "&APPID=1&VerifyCode=" + verifyCode);
			}
		});
	}
	/**
	 * Makes the WebView clickable and focusable and pulls focus to it, so page inputs can receive
	 * touches and key input on older platforms.
	 */
	private void setFocus()
	{
    	billingPlayer.setClickable(true);
    	billingPlayer.setFocusable(true);
    	billingPlayer.setFocusableInTouchMode(true);
    	billingPlayer.setHapticFeedbackEnabled(true);
    	billingPlayer.requestFocus(View.FOCUS_DOWN);
    	billingPlayer.requestFocusFromTouch();
	}
	public void initializeWebPlayer()
	{
		this.billingPlayer.getSettings().setJavaScriptEnabled(true);
		this.billingPlayer.getSettings().setBuiltInZoomControls(true);
		this.billingPlayer.setWebChromeClient(new WebChromeClient());
		this.billingPlayer.getSettings().setLoadWithOverviewMode(true);
		
		// Requests focus on each press and release, then returns false so the WebView still
		// handles the touch itself.
		this.billingPlayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
							v.requestFocus();
						break;
				}
				return false;
			}
		});
		if (needsFocus == true)
			setFocus();
		
		this.billingPlayer.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // From API 11 on, links are caught here; below that, onPageStarted catches them,
		        // so each platform handles a link on only one path.
		        if (android.os.Build.VERSION.SDK_INT > 10)
		        {
			        // Both sides are lowercased, so the match ignores case.
			        if(url.toLowerCase(Locale.ENGLISH).contains("bonus/get/download.aspx".toLowerCase()))
			        	DownloadTitle(url);
			        if(url.toLowerCase(Locale.ENGLISH).contains("bonus/get/GetBonus.aspx".toLowerCase()))
			        	VerifyOpen(url);
		        }
		        // Returning false lets the WebView go on loading the link after it has been
		        // handled.
		        return false;
	        }
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				ShowProgressBar();
				
				// Older platforms do not route these links through shouldOverrideUrlLoading
				if (android.os.Build.VERSION.SDK_INT < 11)
				{
					// Only the download link sets the guard; a bonus link can still trigger
					// VerifyOpen on every page start.
					if (startedDownload == false)
					{
						if(url.toLowerCase(Locale.ENGLISH).contains("bonus/get/download.aspx".toLowerCase()))
						{
							startedDownload = true;
							DownloadTitle(url);
						}
						if(url.toLowerCase(Locale.ENGLISH).contains("bonus/get/GetBonus.aspx".toLowerCase()))
							VerifyOpen(url);
					}
				}
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				HideProgressBar();
				if (needsFocus == true)
					setFocus();
				// Cleared after each load, so the next download link is handled again.
				startedDownload = false;
			}
		});
	}
	
	/**
	 * Splits the query on "&" and reads fields by position, then strips each key by length. For
	 * example, "x?a=1&seq=7&url=h%3A%2F%2Fs%2Fg.apk&pkname=com.g" yields seq "7", url
	 * "h%3A%2F%2Fs%2Fg.apk" and package "com.g".
	 */
	public void DownloadTitle(String url)
	{
		// Query parts: [1] seq=, [2] url=, [3] pkname=
		String[] datas = url.split("&");
        String p2g_seq="Default";
        String p2g_url="Default";
        String p2g_pkname="Default";
       	// With fewer than four parts, all three values stay "Default".
       	if (datas.length >= 4)
       	{
        	p2g_seq = datas[1].substring(4);
        	p2g_url = datas[2].substring(4);
        	p2g_pkname = datas[3].substring(7);
       	}
        
       	if (showDebugger == true)
       	{
	        System.out.println("p2g_seq:    "+p2g_seq);
	        System.out.println("p2g_url:    "+p2g_url);
	        System.out.println("p2g_pkname: "+p2g_pkname);
       	}
        
        // The url field arrives percent-encoded; if decoding throws, the raw text is kept.
        try {
			p2g_url = URLDecoder.decode(p2g_url , "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        int len = p2g_url.length();
        if (len >= 4 && p2g_url.substring(len-4, len).equals(".apk"))
        {
        	Uri APKUrl = Uri.parse(p2g_url);
        	Intent intent = new Intent(Intent.ACTION_VIEW, APKUrl);
        	this.startActivity(intent);
        }
        else if (isPackageExists(p2g_pkname) == false)
        {
        	Uri GooglePlayUrl = Uri.parse("https://play.google.com/store/apps/details?id=" + p2g_pkname);
        	Intent intent = new Intent(Intent.ACTION_VIEW, GooglePlayUrl);
        	this.startActivity(intent);
        }
	}
	/**
	 * Parses the link the same way as DownloadTitle, but acts only when the named package is
	 * installed.
	 */
	public void VerifyOpen(String url)
	{
		String[] datas = url.split("&");
        String p2g_seq="Default";
        String p2g_url="Default";
        String p2g_pkname="Default";
        String strRead = "";
        String signstring = "";
       	if (datas.length >= 4)
       	{
        	p2g_seq = datas[1].substring(4);
        	p2g_url = datas[2].substring(4);
        	p2g_pkname = datas[3].substring(7);
        	strRead = p2g_seq;
       	}
        
       	if (showDebugger == true)
       	{
	        System.out.println("p2g_seq:    "+p2g_seq);
	        System.out.println("p2g_url:    "+p2g_url);
	        System.out.println("p2g_pkname: "+p2g_pkname);
       	}
        
        if (isPackageExists(p2g_pkname) == true)
        {
			try
			{
				// The signature is the SHA1 of MyGameID, seq, Game_ID and the company key, joined
				// in that order; if hashing throws, signstring stays empty.
				String tempSignString = this.MyGameID + p2g_seq + this.connection.Game_ID + this.connection.CompanySecurityKey;
				signstring = Libraries.SHA1(tempSignString);
			} catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			ArrayList<MySoapObject> params = new ArrayList<MySoapObject>();
			params.add(new MySoapObject("MyGameID", this.MyGameID));
			params.add(new MySoapObject("Pay2go_Seq", p2g_seq));
			params.add(new MySoapObject("From_GameID", this.connection.Game_ID));
			params.add(new MySoapObject("signstring", signstring));
			
			// The sequence is passed as strRead so the task can report back with it.
			new ConnectionTask_VerifyOpen(this, this.launchAppService, params, strRead, this).execute();
			
			// The launch intent can be null for a package with no launcher activity, so the app is
			// started only when one exists.
			Intent launchApp = this.getPackageManager().getLaunchIntentForPackage(p2g_pkname);
			if (launchApp != null)
				this.startActivity(launchApp);
        }
	}
	/**
	 * Signs the same four fields as VerifyOpen, but sends them to the mission service.
	 */
	@Override
	public void Second_Task(String Pay2go_Seq)
	{
        ArrayList<MySoapObject> params = new ArrayList<MySoapObject>();
		String hashStrings = "";
		// The list is filled only after hashing succeeds, so if hashing throws, the task still
		// runs with an empty parameter list.
		try
		{
			String tempSignString = this.MyGameID + Pay2go_Seq + this.connection.Game_ID + this.connection.CompanySecurityKey;
			hashStrings = Libraries.SHA1(tempSignString);
			params = new ArrayList<MySoapObject>();
			params.add(new MySoapObject("MyGameID", this.MyGameID));
			params.add(new MySoapObject("Pay2go_Seq", Pay2go_Seq));
			params.add(new MySoapObject("From_GameID", this.connection.Game_ID));
			params.add(new MySoapObject("signstring", hashStrings));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new ConnectionTask_SecondTask(this, this.launchMissionService, params, Pay2go_Seq).execute();
	}
	
    /**
     * Scans every installed application for an exact package name match, so a null name returns
     * false.
     */
    public boolean isPackageExists(String packageName)
    {
    	List<ApplicationInfo> installedPackages = this.getPackageManager().getInstalledApplications(0);
    	for (ApplicationInfo info : installedPackages)
    		if (info.packageName.equals(packageName))
    			return true;
        return false;
     }
	
	/**
	 * Builds the billing URL and signs it. The SecurityKey is the SHA1 of the company key,
	 * transaction id, game, realm, character, MyGameID, paymode "2", amount and description,
	 * joined in that order.
	 */
	private String getTransaction(String Cp_TxID, String NTD, String Product_Desc)
	{
		String strReadHashed = "";
		if (needsFocus == true)
			setFocus();
		
		String strReadMiddle = "";
		String Char_Name ="";
		String Realm_Name = "";
		String Product_Desc_Unicode="";
		try
		{
			// If encoding throws, the affected values stay empty strings in both the hash and the
			// URL.
			Char_Name = URLEncoder.encode(this.connection.Character_Name, "UTF-8");
			Realm_Name = URLEncoder.encode(this.connection.Realm_Name, "UTF-8");
			Product_Desc_Unicode = URLEncoder.encode(Product_Desc, "UTF-8");
			Product_Desc_Unicode = Product_Desc_Unicode.toLowerCase(Locale.ENGLISH);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Lowercasing after encoding changes both letters and hex escapes, so "Bob Li" becomes
		// "bob+li". The URL carries the same lowercased text that was hashed, so the two match;
		// Cp_TxID and NTD go into both unencoded.
		Char_Name = Char_Name.toLowerCase(Locale.ENGLISH);
		Realm_Name = Realm_Name.toLowerCase(Locale.ENGLISH);
		
		// SHA1 over the billing parameters, sent as SecurityKey
		strReadMiddle = this.connection.CompanySecurityKey + Cp_TxID + this.connection.Game_ID
					+ this.connection.Realm_ID + Realm_Name + this.connection.Character_ID + Char_Name + this.MyGameID +
					"2" + NTD + Product_Desc_Unicode;
		try {
			strReadHashed = Libraries.SHA1(strReadMiddle);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query repeats the hashed values, with Paymode fixed at the "2" used in the hash.
		String loginToBilling = domain +
				"Cp_TxID="+Cp_TxID+
				"&Game_ID="+this.connection.Game_ID+
				"&Realm_ID="+this.connection.Realm_ID+
				"&Realm_Name="+Realm_Name+
				"&Character_ID="+this.connection.Character_ID+
				"&Character_Name="+Char_Name+
				"&Amount="+NTD+
				"&Paymode="+"2"+
				"&MyGameID="+this.MyGameID+
				"&ProductDesc="+Product_Desc_Unicode+
				"&SecurityKey="+strReadHashed;
		
		if (this.showDebugger == true)
		{
			System.out.println("Hashed Security Key 2: " + strReadHashed);
			System.out.println("Login To Billing: " + loginToBilling);
		}
		return loginToBilling;
	}
	
	@Override
	public void Finish(String MyGameID)
	{
		// The ID is stored before anything else so that the upload, the hash and the main menu
		// button all use it.
		this.MyGameID = MyGameID;
		// Only the first call uploads packages; repeat calls, such as after Retry, just reload the
		// billing page.
		if (hasMyGameID == false)
			new ConnectionTask_UploadPackages(this, this.connection, MyGameID, this.device, this).execute();
		hasMyGameID = true;
		String loadURL = getTransaction(this.CP_TxID, this.NTD, this.Product_Desc);
		this.billingPlayer.loadUrl(loadURL);
	}
	/**
	 * The overlay is shown when each page starts loading and hidden when it finishes.
	 */
	@Override
	public void ShowProgressBar() {
		progressLoading.setVisibility(View.VISIBLE);
	}
	@Override
	public void HideProgressBar() {
		progressLoading.setVisibility(View.INVISIBLE);
	}
	@Override
	public void CloseApplication() {
		finish();
	}
	/**
	 * Starts a fresh ID request, which leads to Finish again if it succeeds.
	 */
	@Override
	public void Retry() {
		connectionTask = new ConnectionTask_MyGameID(this, this.device, this.connection);
		connectionTask.execute();
	}
	@Override
	public void Reload() {
		this.billingPlayer.reload();
	}
}

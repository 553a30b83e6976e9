/*
 * Sends signed form requests to a remote member service for logins, OpenID binding, account
 * transfer and account cancellation, and reads a maintenance status by GET, then reports each
 * outcome to one of four listener interfaces. A call to authHttpConnection checks the app
 * credentials and connectivity, builds a parameter map with an MD5 sign chosen by the command
 * type, and looks up the advertising id on an AsyncTask. It then hands the map through
 * advertIdHandler to authHttpConnectionAfterADID, which posts it from a new thread. The POST and
 * GET workers report back only by sending a Message to httpPostHandler, so parsing in
 * processAuthBackData and the listener calls for finished requests run on the thread whose Looper
 * that Handler was bound to. The static AppID, AppKey and isNetWorking fields are shared by all
 * instances, and listeners must be set before a request starts, since callbacks are made without
 * null checks.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.aldatia.auth.util.NPGameLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class AuthHttpClient {
	final String TAG = "NPhttpLog";

	// Interface, provide the function auth server callback
    public interface OnAuthHttpListener {
		/**
		 * Receives login results and the failure codes of every POST command, whichever listener
		 * its success would reach: -501 when AppID or AppKey is empty, -500 with no network, -1001
		 * for an empty reply, -1000 when the request throws, -1002 when a reply cannot be parsed,
		 * and -100099 for an unknown message, which reports type -1.
		 */
		void onEvent(int iError, String ErrorMessage, String data, int type);
	}
    // Interface, provide the function auth server callback
    public interface OnSwitchBindingHttpListener {
    	/**
    	 * Gets the parsed Status and raw reply for QueryOpenID, BindingOpenID and SwitchOpenID;
    	 * transport and parse failures of these commands go to OnAuthHttpListener instead.
    	 */
    	void onEvent(int iError, String ErrorMessage, String data, int type);
	}
    /**
     * Gets the parsed Status and raw reply for GetAccTransferToken, UseAccountMigrate,
     * TransferTokenQuery and AccountMigrateLogin; their failures also go to OnAuthHttpListener.
     */
    public interface OnTransferHttpListener {
    	void onEvent(int iError, String ErrorMessage, String data, int type);  	
	}
    
    //interface maintain status server
    public interface OnMaintainHttpListener {
    	/**
    	 * Gets the maintenance query result: the reply's integer code, 2000 when the GET failed or
    	 * returned a non-200 status, or -1002 when the body is not JSON with a code field.
    	 */
    	void onEvent(int iError,String ErrorMessage,String data,int type);
    }
    private OnAuthHttpListener onAuthHttpListener;
    /**
     * If this or the transfer listener is null when a matching reply arrives, the resulting
     * exception is caught in processAuthBackData and reported as -1002 to onAuthHttpListener.
     */
    private OnSwitchBindingHttpListener onSwitchBindingHttpListener;
    private OnTransferHttpListener onTransferHttpListener;
    
	// auth server function
	// -------- SERVER json return --------- //	
	private static final String ServerStateAPI =  "https://api-sdk.authservice.example/api/Open/GetMaintainStatusV3?";
	
	private static final String OpenIDApiUrl = "https://api.authservice.example/api/MemberV3/OpenID";
	private static final String LoginApiUrl = "https://api.authservice.example/api/MemberV3/MakeLogin";
	private static final String QueryOpenIDApiUrl = "https://api.authservice.example/api/MemberV3/OpenIDQuery";
	private static final String GetAccountMigrateUrl = "https://api.authservice.example/api/MemberV3/GetAccountMigrate";
    private static final String QueryAccountMigrateUrl = "https://api.authservice.example/api/MemberV3/QueryAccountMigrate";
    private static final String UseAccountMigrateUrl = "https://api.authservice.example/api/MemberV3/UseAccountMigrate";
    private static final String DeactiveAccountUrl = "https://api.authservice.example/api/MemberV3/Cancel";

    // auth app id,key
	public static String AppID = "";
	/**
	 * AppID and AppKey are static, so every instance signs with the same pair; both must be
	 * non-empty before authHttpConnection, or it reports -501 and sends nothing. AppKey is only
	 * mixed into signs and is never put in the request map.
	 */
	public static String AppKey = "";	
		
	private static final String OSTYPE = "1"; // 1 : Android

	private Activity mAct;
	
	// network status
	public static boolean isNetWorking = false;	
	
	// Constructor
	public AuthHttpClient(Activity act) {
		// Only stores the activity; no request or advertising id lookup starts here.
		this.act = act;
		Log.i(TAG, "deviceIdTask.execute()");
	}

	// Set the listener
	public void setAuthHttpListener(OnAuthHttpListener listener) {
		onAuthHttpListener = listener;
	}
	
	public void setSwitchBindingHttpListener(OnSwitchBindingHttpListener listener) {
		onSwitchBindingHttpListener = listener;
	}
	
	public void setTransferHttpListener(OnTransferHttpListener listener) {
		onTransferHttpListener = listener;
	}
	
	public void setMaintainHttpListener(OnMaintainHttpListener Listener) {
		onMaintainHttpListener = Listener;
	}
	

	// Network Connection
	public boolean isInternetAvailable() {
		// Only TYPE_WIFI and TYPE_MOBILE are consulted, so a device on another network type counts
		// as offline and authHttpConnection reports -500.
		ConnectivityManager connManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null && mWifi.isConnectedOrConnecting()) {
			return true;
		} else {
			NetworkInfo networkInfo = connManager	.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			return (networkInfo != null && networkInfo.isConnectedOrConnecting());
		}	
	}
	
	// Check apid & appkey
	private boolean isApiInfoExists() {
		// True only when both values are non-null and non-empty; a value of a single space counts
		// as present.
		if( (AppID != null && AppKey != null) && (AppID.length() != 0 && AppKey.length() != 0) ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Runs on the worker thread from authHttpConnectionAfterADID and turns the outcome into one
	 * Message for httpPostHandler: Code 1 carries the body, Code 2 a status text, Code 3 an
	 * exception marker, each tagged with the command's int value so the reply can be routed.
	 */
	private void httpPOST(AuthCommandType t, String strUrl,
			Map<String, String> map) {		
		try {
			if(NPPlayGameSDK.sslStatus == false && strUrl.contains("https")){
				strUrl = strUrl.replace("https", "http");
			}
			String httpRe[] = httpPost(strUrl, map);
			Log.i(TAG, "httpResponse after ");
			Log.i(TAG, "status code= " + httpRe[0]);
			
			// httpPost returns "200" only for a non-empty body; an empty body comes back as
			// -100000 and becomes "ServerHttpStatusError : -100000" under Code 2. A status that
			// makes getInputStream throw lands in the catch below as Code 3 instead.
			if (httpRe[0].compareTo("200") == 0) { 
				/* const=200 */
				String strResult = httpRe[1];
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("Code", 1);
				data.putString("AuthValue", strResult);
				data.putInt("AuthType", t.getIntValue());
				msg.setData(data);
				httpPostHandler.sendMessage(msg);

			} else {// = 非200 狀態碼 (非網頁異常)
				Log.i(TAG, "status NO OK");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("Code", 2);
				data.putInt("AuthType", t.getIntValue());
				data.putString("AuthStatusCode", "ServerHttpStatusError : "
						+ httpRe[0]);
				msg.setData(data);
				httpPostHandler.sendMessage(msg);
			}
			// Cleared on both the reply and exception paths, before the handler has processed the
			// Message.
			isNetWorking = false;
		} catch (Exception e) {	
			// An SSLException is logged under its own tag, then handled like any other failure.
			if (e instanceof SSLException) {
				// Record log
				Log.i("AldaTiaSSLexception", "" + e.toString() );
			}
			isNetWorking = false;
			e.printStackTrace();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("Code", 3);
			data.putInt("AuthType", t.getIntValue());
			data.putString("AuthException", "HttpPostError");
			msg.setData(data);
			httpPostHandler.sendMessage(msg);
		}		
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructed this client,
	 * since field initializers run in the constructor; that thread must have a Looper, and all
	 * message handling and listener calls below run there.
	 */
	Handler httpPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 根據收到訊息後的處理成功或失敗，發出Handler通知叫用者
			int Code = msg.getData().getInt("Code");
			// Codes 1 and 4 both go to processAuthBackData; Codes 2 and 3 go straight to
			// onAuthHttpListener even for switch and transfer commands.
			switch (Code) {
			case 1:// http成功取得回傳字串
				int authtype = msg.getData().getInt("AuthType");
				String cmdstr = msg.getData().getString("AuthValue");
				NPGameLog.i(TAG,"cmdstr = " + cmdstr);
				try {
					// An exception escaping processAuthBackData is only printed here, so no
					// listener hears about it.
					processAuthBackData(authtype, cmdstr);
					System.out.println("getDtaFromJSON--------");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:// http狀態碼非200
				onAuthHttpListener.onEvent(-1001, msg.getData()
						.getString("AuthStatusCode"), "", msg.getData()
						.getInt("AuthType"));
				break;
			case 3:// 網頁連線異常
				onAuthHttpListener.onEvent(-1000, msg.getData().getString(
						"AuthException"), "", msg.getData().getInt("AuthType"));
				break;
			// Sent by httpGET for the maintenance query, with AuthValue holding either the body or
			// the literal "error" for any failure.
			case 4:	
				int helmettype = msg.getData().getInt("AuthType");
				String helmetcmdstr = msg.getData().getString("AuthValue");
				NPGameLog.i(TAG,"helmetCmdstr = " + helmetcmdstr);
				try {
					processAuthBackData(helmettype, helmetcmdstr);
					System.out.println("getDtaFromJSON--------");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			default:
				onAuthHttpListener.onEvent(-100099,"error", "", -1);
				break;
			}
		}
	};
	
	/**
	 * Receives the advertising id from the AsyncTask's onPostExecute, with the command in the
	 * Bundle and the parameter map in msg.obj, and continues the request on this Handler's thread.
	 */
	Handler advertIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String advertId = msg.getData().getString("advertId");
			authHttpConnectionAfterADID(advertId, (AuthCommandType) msg.getData().getSerializable("AuthType"), (Map<String, String>) msg.obj);
		}
	};

		
	/**
	 * Checks by reflection whether the Play services advertising id class is on the classpath, so
	 * the lookup is skipped when the library is absent and the id becomes "None_googleclass".
	 */
	private boolean CheckAdvertisingClassExist(){		
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Log.i(TAG, "Advertising class exist!");
			return true;
		 } catch(ClassNotFoundException ex) {
			Log.i(TAG, "Advertising class not exist!");
			return false;
		 }		
	}
	
	/**
	 * Set by the constructor and used for the connectivity check and the package name sent with
	 * every request.
	 */
	private Activity act;
	/**
	 * Its toString, such as "en_US", is sent as Languages; DeactiveAccount overwrites that value.
	 */
	public Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	/**
	 * Checks credentials and connectivity synchronously, reporting -501 or -500 to
	 * onAuthHttpListener on the caller's thread, then builds the request map and starts the
	 * advertising id lookup; the request itself is sent later from authHttpConnectionAfterADID.
	 * Every String argument must be non-null because each is compared with compareTo; pass "" to
	 * leave a field out.
	 */
	public void authHttpConnection(Activity mAct, final AuthCommandType t, String openID, String openIDChannel, 
										 String account, String password, String npUID, String npGameUID, String token, String gameRoleInfo) {
		
		this.mAct = mAct;		
		if( !isApiInfoExists() ){
			onAuthHttpListener.onEvent(-501, "Appid or Appkey error", "", t.getIntValue());
			return;
		}
	
		// 是否連線異常
		if (!isInternetAvailable()) {
			onAuthHttpListener.onEvent(-500,"網路連線失敗", "", t.getIntValue());
			return;
		}else {
			// ServerCommand: this request's own parameters, handed on with its advertising id
			final Map<String, String> params = new HashMap<String, String>();
			// An empty string omits the key, so the server gets no empty OpenID or Account, but
			// the sign below still concatenates the empty value, which then adds nothing.
			if (openID.compareTo("") != 0) {
				params.put("OpenID", openID);
			}				
			if (openIDChannel.compareTo("") != 0) {
				params.put("OpenIDChannel", openIDChannel);
			}		   
			if (account.compareTo("") != 0) {
				params.put("Account", account);
			}
			if (password.compareTo("") != 0) {
				params.put("Password", password);
			}						
			if ( npUID.compareTo("") != 0) {
				params.put("NPUID", npUID);
			}
			if ( npGameUID.compareTo("") != 0) {
				params.put("GameUID", npGameUID);
			}
			if ( token.compareTo("") != 0) {
				params.put("AccountTransferToken", token);
			}			
			if ( gameRoleInfo.compareTo("") != 0) {
				params.put("GameRoleInfo", gameRoleInfo);
			}
			
			// These five keys go with every command; put replaces, so a later put for the same key
			// wins, as DeactiveAccount does with Languages.
			params.put("AppID", AppID);
			params.put("OSType", OSTYPE);
			// For example, SDK_INT 30 gives "Android API level 30".
			params.put("OSVersion", "Android API level " + getOSVersion());
			params.put("PackageName", getPackgetName(act));
			params.put("Languages", getCurrentLocale().toString());
			
			// Each case adds a sign that is the MD5 hex of a fixed concatenation with no
			// separators; for OpenIDLogin with AppKey "k", OpenIDChannel "c", OpenID "o" and AppID
			// "a" the hashed text is "kcoak".
			switch (t) {
				case OpenIDLogin :
				    Log.i(TAG,"OpenIDLogin");
				    // sign = MD5(AppKey OpenIDChannel OpenID AppID AppKey)
				    params.put("sign", MD5(AppKey + openIDChannel + openID + AppID + AppKey));	
					break;
						
				case GuestLogin :
					Log.i(TAG,"GuestLogin");
					// sign = MD5(AppKey PackageName Account AppID Password)
					params.put("sign", MD5(AppKey + getPackgetName(act) + account + AppID + password));
					break;
					
				case QALogin :
					Log.i(TAG,"QALogin");
					// sign = MD5(AppKey PackageName Account AppID Password)
					params.put("sign", MD5(AppKey + getPackgetName(act) + account + AppID + password));
					break;
	
				case QueryOpenID :
				    Log.i(TAG,"QueryOpenID");
				    // sign = MD5(AppKey OpenIDChannel OpenID AppID AppKey)
				    params.put("sign", MD5(AppKey + openIDChannel + openID + AppID + AppKey));	
					break;
					
				case BindingOpenID :
				    Log.i(TAG,"BindingOpenID");
				    // sign = MD5(AppKey OpenIDChannel OpenID AppID AppKey)
				    params.put("sign", MD5(AppKey + openIDChannel + openID + AppID + AppKey));	
					break;
					
				case SwitchOpenID :
				    Log.i(TAG,"SwitchOpenID");
				    // sign = MD5(AppKey OpenIDChannel OpenID AppID AppKey)
				    params.put("sign", MD5(AppKey + openIDChannel + openID + AppID + AppKey));	
					break;
	
				// transfer
				case GetAccTransferToken : 
					Log.i(TAG,"GetAccTransferToken");
					// sign = MD5(NPUID AppKey PackageName AppID AppKey)
				    params.put("sign", MD5(npUID + AppKey + getPackgetName(act) + AppID + AppKey));
					break;
				
				case TransferTokenQuery : 
					Log.i(TAG,"TransferTokenQuery");
					// sign = MD5(OpenIDChannel OSType AppID Token AppKey)
				    params.put("sign", MD5(openIDChannel + OSTYPE + AppID + token + AppKey));
					break;
					
				case UseAccountMigrate :
					Log.i(TAG,"UseAccountMigrate");
					// sign = MD5(AppKey NPGameUID AppID Token AppKey)
				    params.put("sign", MD5(AppKey + npGameUID + AppID + token + AppKey));
					 break;					
			
				// delete account	
				case DeactiveAccount :
					Log.i(TAG,"DeleteAccount");
					
					// Sent with an empty value, so the form body holds "CancelDelete=".
					params.put("CancelDelete", "");
					params.put("Languages", "KR");
					
					// sign = MD5(AppKey NPGameUID AppID Token AppKey)
				    params.put("sign", MD5(AppKey + npGameUID + AppID + token + AppKey));
					break;
				
				case AccountMigrateLogin :
					Log.i(TAG,"AccountMigrateLogin");
				    // sign = MD5(AppKey OpenIDChannel OpenID AppID AppKey)
				    params.put("sign", MD5(AppKey + openIDChannel + openID + AppID + AppKey));
				    break;
			
				// GetHelmetInfo and any other unlisted type get no sign, and the dispatch switch
				// in authHttpConnectionAfterADID has no URL for them either, so no request is sent
				// and no listener is called.
				default :	
					break;
			}

			NPGameLog.i(TAG, "openID = " + openID + "　, openIDChannel = " + openIDChannel + " , account = " + account + " , password = ***");
			
			// doInBackground runs on a pool thread because the Play services call throws
			// IllegalStateException on the main thread; onPostExecute runs on the main thread and
			// forwards the id, command and map to advertIdHandler.
			AsyncTask<Void, Void, String> deviceIdTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					// Failure paths end with a text marker rather than null: "None_googleclass"
					// when the library is missing, otherwise "None_advertising", so a failed
					// lookup still yields a DeviceID value.
					String advertisingId = "";

					if( !CheckAdvertisingClassExist() ){
						advertisingId = "None_googleclass";
					}else{
						try {
							Log.i(TAG, "getAdvertisingIdInfo");
							
							AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mAct);
							
							if (info == null) {
								Log.i(TAG, "advertisingId = " + "None_advertising");
								advertisingId = "None_advertising";
							} else {
								advertisingId = info.getId();
							}
							
						} catch (IOException e) {
							// Unrecoverable error connecting to Google Play
							// services (e.g.,
							// the old version of the service doesn't support
							// getting AdvertisingId).
							Log.i(TAG, e.toString());
							Log.i(TAG, "signaling connection to Google Play Services failed.");
							advertisingId = "None_advertising";
							
						} catch (GooglePlayServicesNotAvailableException e) {
							// Google Play services is not available entirely.
							Log.i(TAG, e.toString());
							Log.i(TAG, "indicating that Google Play is not installed on this device.");
							advertisingId = "None_advertising";
							
						} catch (GooglePlayServicesRepairableException e) {
							// Encountered a recoverable error connecting to
							// Google Play services.
							Log.i(TAG, e.toString());
							Log.i(TAG, "	indicating that there was a recoverable error connecting to Google Play Services.");
							advertisingId = "None_advertising";
							
						} catch (IllegalStateException e) {
							// Presented with an illegal API call.
							Log.i(TAG, e.toString());
							Log.i(TAG, "indicating this method was called on the main thread.");
							advertisingId = "None_advertising";
							
						} catch (Exception e) {
							Log.i(TAG, e.toString());
							advertisingId = "None_advertising";
						}
					}

					return advertisingId;
				}

				@Override
				protected void onPostExecute(String advertId) {

					Log.i(TAG, "AuthHttpClient.deviceID = advertId");

					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("advertId", advertId);
					data.putSerializable("AuthType", t);
					msg.setData(data);
					// The same map object built above is passed on, not copied, and gains DeviceID
					// in authHttpConnectionAfterADID.
					msg.obj = params;
					advertIdHandler.sendMessage(msg);

				}
			};			
			// AsyncTask requires execute to be called on the main thread; it returns at once and
			// the reply arrives through the listeners.
			deviceIdTask.execute();
		}		
	}	
		
	 /**
	  * Runs on advertIdHandler's thread: adds DeviceID, logs every parameter with Password masked,
	  * then starts one new thread per request that sets isNetWorking and POSTs to the URL chosen
	  * by the command type.
	  */
	 private void authHttpConnectionAfterADID(String advertId, final AuthCommandType t, final Map<String, String> params) {
		 params.put("DeviceID", advertId);
		 
		 for (String key : params.keySet() ){
			 
			 String Value = "Password".equals(key) ? "***" : params.get(key);
			 
			 NPGameLog.i(TAG, " 參數: KEY = " + key + " , Value = " + Value);			 
		 }	
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				isNetWorking = true;
				// OpenIDLogin, BindingOpenID, SwitchOpenID and AccountMigrateLogin all post to
				// OpenIDApiUrl; GuestLogin and QALogin share LoginApiUrl.
				switch (t) {
					case OpenIDLogin:
						Log.i(TAG, "UrlType = OpenIDLogin");
						httpPOST(t, OpenIDApiUrl, params);
						break;
					case GuestLogin:
						Log.i(TAG, "UrlType = GuestLogin");
						httpPOST(t, LoginApiUrl, params);
						break;
					case QALogin:
						Log.i(TAG, "UrlType = GuestLogin");
						httpPOST(t, LoginApiUrl, params);
						break;
					case QueryOpenID :
					    Log.i(TAG,"UrlType = QueryOpenID");						
					    httpPOST(t, QueryOpenIDApiUrl, params);
						break;
					case BindingOpenID:
					    Log.i(TAG,"UrlType = OpenIDLogin");						
						httpPOST(t, OpenIDApiUrl, params);
						break;
					case SwitchOpenID:
				         Log.i(TAG,"UrlType = SwitchOpenID");						
						httpPOST(t, OpenIDApiUrl, params);
						break;
						
					case GetAccTransferToken:
				         Log.i(TAG,"UrlType = GetAccTransferToken");						
						httpPOST(t, GetAccountMigrateUrl, params);
						break;
						
					case TransferTokenQuery:
				         Log.i(TAG,"UrlType = TransferTokenQuery");						
						httpPOST(t, QueryAccountMigrateUrl, params);
						break;
					
					case UseAccountMigrate:
				         Log.i(TAG,"UrlType = UseAccountMigrate");
						httpPOST(t, UseAccountMigrateUrl, params);
						break;
					
					// delete account
					case DeactiveAccount :
				         Log.i(TAG,"UrlType = DeactiveAccount");
				         httpPOST(t, DeactiveAccountUrl, params);
						break;
					
					case AccountMigrateLogin :
					    Log.i(TAG,"UrlType = OpenIDLogin");
						httpPOST(t, OpenIDApiUrl, params);	
						break;
					
					default:
						break;
				}								
			}
		}).start();
	}

	/**
	 * Parses a reply and routes it: the maintenance reply is read from an int field named code,
	 * every other reply from a Status field read as text and parsed to int, so {"Status":"1"}
	 * gives 1. The raw reply text is passed along as the data argument.
	 */
	private void processAuthBackData(int authType, String Data) {
		try {
			int resultCode;
			
			Log.i("NPNetWork", "qa");
			
			if(authType == AuthCommandType.GetHelmetInfo.getIntValue()){
				// httpGET sends the literal "error" for any failed GET, which is reported as 2000
				// without parsing.
				if(Data.compareTo("error") == 0){
					onMaintainHttpListener.onEvent(2000, "連線回傳",
							Data, authType);
				}else{
					JSONObject strData = new JSONObject(Data);					
					resultCode = strData.getInt("code");
					
					Log.d(TAG, "code = " + resultCode);
					
					onMaintainHttpListener.onEvent(resultCode, "連線回傳",
							Data, authType);
				}				
			}else{
				JSONObject strData = new JSONObject(Data);
				// A missing Status, a non-numeric value or a body that is not JSON throws, and the
				// catch below reports -1002.
				resultCode = Integer.parseInt(strData.getString("Status"));

			    Log.i(TAG,"code : " + resultCode);
				
				if (authType == AuthCommandType.QueryOpenID.getIntValue()
						|| authType == AuthCommandType.BindingOpenID.getIntValue()
						|| authType == AuthCommandType.SwitchOpenID.getIntValue()) {
					Log.i(TAG , "authType : " + authType);
					onSwitchBindingHttpListener.onEvent(resultCode, "連線回傳", Data, authType);
				}else if (authType == AuthCommandType.GetAccTransferToken.getIntValue() 
						|| authType == AuthCommandType.UseAccountMigrate.getIntValue()
						|| authType == AuthCommandType.TransferTokenQuery.getIntValue()
						|| authType == AuthCommandType.AccountMigrateLogin.getIntValue()) {
					
					onTransferHttpListener.onEvent(resultCode, "連線回傳", Data, authType);				
				}else{
					onAuthHttpListener.onEvent(resultCode, "連線回傳", Data, authType);
				}
			}
		} catch (Exception e) {
			// This catch also takes exceptions thrown by a listener's own onEvent, so a failing
			// listener leads to a -1002 report.
			if(authType == AuthCommandType.GetHelmetInfo.getIntValue()){
				onMaintainHttpListener.onEvent(-1002, "DataParseError", "", authType);
			}else{
				onAuthHttpListener.onEvent(-1002, "DataParseError", "", authType);
			}
		}
	}
	   
	private int getOSVersion() {
		 return Build.VERSION.SDK_INT;
	}
	
	private String getPackgetName(Context Ctx){
		return Ctx.getApplicationContext().getPackageName();
	}

	/**
	 * Returns the MD5 of the string as 32 lowercase hex digits, or "" if the digest cannot be
	 * made.
	 */
	public static String MD5(String md5) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			char[] charArray = md5.toCharArray();
			byte[] byteArray = new byte[charArray.length];

			for (int i = 0; i < charArray.length; i++) {
				// Each char keeps only its low 8 bits: 'A' (0x41) stays 0x41, while U+4E2D becomes
				// 0x2D.
				byteArray[i] = (byte) charArray[i];
			}

			byte[] md5Bytes = md.digest(byteArray);

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				// Masking with 0xff turns a negative byte such as -1 into 255, and values below 16
				// get a leading zero, so 0x0a prints as "0a" and every byte yields exactly two
				// digits.
				int val = md5Bytes[i] & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private byte[] getBytesByInputStream(InputStream is) {
		byte[] bytes = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);

		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		try {
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}

			bos.flush();
			bytes = baos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * Sends map as a UTF-8 form body and returns {"200", body} when the reply has any text, else
	 * {"-100000", ""}; the real HTTP status is never read, and connection or read failures,
	 * including the 5 second timeouts, propagate as exceptions to httpPOST.
	 */
	public String[] httpPost(String targeturl, Map<String, String> map)
			throws Exception {
		Log.i(TAG, "httpPost start");
		Log.i(TAG, "targeturl = " + targeturl);
		String inputLine = "";
		String resultData = "";
		String line = "";
		String paramsstring = "";

		URL url = new URL(targeturl);

		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setRequestMethod("POST");
		urlConn.setReadTimeout(5000);
		urlConn.setConnectTimeout(5000);
		urlConn.setUseCaches(false);
		urlConn.setInstanceFollowRedirects(true);
		urlConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		urlConn.setRequestProperty("charset", "utf-8");

		// Values are URL-encoded but keys are not, and HashMap order is unspecified, so the body
		// may read AppID=7&OSType=1 or OSType=1&AppID=7. Each pair gets a trailing &, and
		// deleteLastChar removes the last one.
		for (String key : map.keySet()) {
			String Value = map.get(key);
			paramsstring = key + "=" + URLEncoder.encode(Value, "UTF-8") + "&";
			line = line + paramsstring;
		}
		if (!line.isEmpty()) {
			line = deleteLastChar(line);
		}
		// Content-Length is set from the byte count of the UTF-8 body, not its character count.
		byte[] postData = line.getBytes(Charset.forName("UTF-8"));
		urlConn.setRequestProperty("Content-Length",
				Integer.toString(postData.length));
		urlConn.connect();

		DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
		out.write(postData);
		out.flush();
		out.close();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlConn.getInputStream()));

		// Each line gets a trailing newline, so a one-line reply comes back ending in "\n".
		while ((inputLine = reader.readLine()) != null) {
			resultData += inputLine + "\n";
		}

		reader.close();
		urlConn.disconnect();

		String[] result;
		if (!resultData.equals("")) {
			result = new String[] { "200", resultData };
		} else {
			result = new String[] { "-100000", "" };
		}

		reader.close();
		urlConn.disconnect();
		return result;
	}
	
	// maintain server
	private OnMaintainHttpListener onMaintainHttpListener;
	
	/**
	 * Fetches strUrl with a plain GET and 5 second timeouts, and always answers with a Code 4
	 * Message: the body when the status is 200, or the literal "error" for any other status or
	 * exception, which processAuthBackData reports as 2000.
	 */
	private void httpGET(AuthCommandType t, String strUrl) {
		HttpURLConnection connection = null;

		try {
			if(NPPlayGameSDK.sslStatus == false && strUrl.contains("https")){
				strUrl = strUrl.replace("https", "http");
			}
			
			NPGameLog.d(TAG, "strUrl = " + strUrl);
			URL url = new URL(strUrl);

			connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( inputStream));

				StringBuffer stringBuffer = new StringBuffer();
				String tempStr = "";
				// Lines are joined without separators, unlike httpPost, so the body loses its line
				// breaks.
				while ((tempStr = bufferedReader.readLine()) != null) {
					stringBuffer.append(tempStr);
				}
				bufferedReader.close();
				inputStream.close();
				isNetWorking = false;
				
				String responseString = stringBuffer.toString();
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("Code", 4);
				data.putString("AuthValue", responseString);
				data.putInt("AuthType", t.getIntValue());
				msg.setData(data);
				httpPostHandler.sendMessage(msg);
				
			} else {
				Log.i(TAG, "GetHelmetInfo Fail ");
				Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("Code", 4);			
				data.putString("AuthValue", "error");
				data.putInt("AuthType", t.getIntValue());
				msg.setData(data);
				httpPostHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "Exception : " + e.toString());
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("Code", 4);
			data.putString("AuthValue", "error");
			data.putInt("AuthType", t.getIntValue());
			msg.setData(data);
			httpPostHandler.sendMessage(msg);
			
		} finally {
			// connection stays null if the URL or openConnection throws, hence the check before
			// disconnecting.
			if (connection != null) {
				connection.disconnect();
			}
		}
    }
	
	/**
	 * Builds the query string and runs httpGET for GetHelmetInfo on a new thread, and the result
	 * reaches onMaintainHttpListener. With AppID "12" and slang "en" the URL ends in
	 * "?appid=12&maintaintype=3&slang=en"; slang is appended unencoded, so it must already be
	 * URL-safe.
	 */
	public void queryMaintainServerState(final String slang){
		
		final StringBuilder api = new StringBuilder(); 
		api.append(ServerStateAPI);
		api.append("appid="+AppID); 
		api.append("&maintaintype=3");
		api.append("&slang="+slang);
		
		NPGameLog.d(TAG, "get url = " + api.toString());
		
		Runnable httpRunnable = new Runnable() {
			
			@Override
			public void run() {
				isNetWorking = true;
				httpGET(AuthCommandType.GetHelmetInfo, api.toString());
				
			}
		};
		
		new Thread(httpRunnable).start();
	}
	
	/**
	 * Drops one trailing '&' only: "a=1&" becomes "a=1", while "a=1" and "" come back unchanged.
	 */
	private static String deleteLastChar(String str) {
		return (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') ? str.substring(0, str.length() - 1)
				: str;
	}	
}

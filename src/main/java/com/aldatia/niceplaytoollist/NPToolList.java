/*
 * Gives a game three static entry points: a rating/help dialog, start and stop calls for
 * NPToolListService, and an in-app web view of a support page. CallRateDialog builds the support
 * URL from the IDs plus a stored user UID, then shows the dialog on the UI thread. getUserUid
 * reads that UID from shared preferences or system settings, URL-decodes it, Base64-decodes it and
 * decrypts it with AES/CBC. The dialog texts depend on the static Country field, which
 * CallRateDialog sets just before posting the dialog. Each dialog button reports its choice to the
 * caller's listener and then closes the dialog.
 */
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NPToolList {
	/**
	 * Tells the listener which of the three dialog buttons was pressed.
	 */
	public enum CustomDialogCode{
		Rating,
		Help,
		Cancel
	}
	public interface onCustomDialogListener {
		void onDialogClick(CustomDialogCode Code);
	}
	/**
	 * Country codes compared against the country argument; only these two values produce a dialog.
	 */
	public static String TW = "Taiwan";
	public static String US = "America";
	private static String DefaultCountry = TW;
	private static String url = "http://support-desk.example/Contact/Index?";
	/**
	 * Shared state: CallRateDialog writes it and the posted runnable reads it later, on the UI
	 * thread.
	 */
	private static String Country = "";
	/**
	 * A null or empty country falls back to Taiwan. The URL is built before the dialog exists, so
	 * the help button opens a link already carrying the UID, server and role.
	 */
	public static void CallRateDialog(final Activity act, final String appid, final String serverid, final String roleid, final String country,final  onCustomDialogListener listener) {
		String uid = getUserUid(act);
		String fullUrl = supportUrl(appid, uid, serverid, roleid);
		if(country != null && country.compareTo("") != 0){
			Country = country;
		}else{
			Country = DefaultCountry;
		}
		Log.d("NPToolList", "url = " + fullUrl);
		final String dialogUrl = fullUrl;
		// Dialog views must be created on the UI thread, so this method may be called from any
		// thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showCustomDialog(act,Country,listener,dialogUrl);
			}
		});
	}

	// 客服網址，CallRateDialog 及 NPToolListService 共用
	static String supportUrl(String appid, String uid, String serverid, String roleid) {
		// Each parameter is appended only when non-null and non-empty, in a fixed order. Because
		// the base URL ends in "?", a missing appid leaves a leading ampersand; for example uid
		// "7" alone gives "...Index?&UID=7".
		String fullUrl = url;
		if (appid != null && appid.compareTo("") != 0) {
			String appidstr = "Appid=" + appid;
			fullUrl = fullUrl + appidstr;
		}
		if (uid != null && uid.compareTo("") != 0) {
			String uidstr = "&UID=" + uid;
			fullUrl = fullUrl + uidstr;
			Log.i("NPToolList", "uid " + uid); 
		}
		if (serverid != null && serverid.compareTo("") != 0) {
			String serveridstr = "&Serverid=" + serverid;
			fullUrl = fullUrl + serveridstr;
			Log.i("NPToolList", "serverid " + serverid); 
		}
		if (roleid != null && roleid.compareTo("") != 0) {
			String roleidstr = "&Role=" + roleid;
			fullUrl = fullUrl + roleidstr;
			Log.i("NPToolList", "roleid " + roleid); 
		}
		return fullUrl;
	}

	/**
	 * For a country other than Taiwan or America it logs and returns without showing anything, so
	 * the listener is never called.
	 */
	private static void showCustomDialog(final Activity act , final String country,final  onCustomDialogListener listener,final String url){
		// show dialog
		final NPCustomDialog customDialog = new NPCustomDialog(act, 300, 200,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		customDialog.setDialogContentView();
		if(country.compareTo(TW) == 0){
			customDialog.setContent("喜歡我們的遊戲嗎？\n請您幫助我們給予評價。\n如果您有遇到任何問題，\n我們也很樂意協助。");
			customDialog.setLeftButtonTxt("喜歡");
			customDialog.setRightButtonTxt("我遇到問題");
		}else if(country.compareTo(US) == 0){
			customDialog.setContent("Do you like our App? If so, help us by giving a rating.\nIf you are experiencing problems, we would love to help too.");
			customDialog.setLeftButtonTxt("Love it");
			customDialog.setRightButtonTxt("I have a problem");
		}else{
			Log.d("NPToolList", "setting country error");
			return;
		}
		// The listener is notified before the store is opened, and the dialog is dismissed
		// whichever branch runs.
		customDialog.setLeftListener(new NPCustomDialog.onLeftListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogClick(CustomDialogCode.Rating);
		        final Intent intent = new Intent(Intent.ACTION_VIEW);
		        // The market: scheme needs a store app. If no activity resolves it, the Play web
		        // URL is tried, and only when neither resolves is a toast shown.
		        intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
		        if (intent.resolveActivity(act.getPackageManager()) != null) 
		            act.startActivity(intent);
		        else{
		        	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
		        	if (intent.resolveActivity(act.getPackageManager()) != null) 
		        		act.startActivity(intent);
		        	else{
		        		 if(country.compareTo(TW) == 0){
		        			 Toast.makeText(act, "尚未安裝瀏覽器", Toast.LENGTH_SHORT)
		              		.show();
		        		 }else if(country.compareTo(US) == 0){
		        			 Toast.makeText(act, "The browser is not installed", Toast.LENGTH_SHORT)
		             		.show();
		        		 }else
		        			 Log.d("NPToolList", "setting country error");
		        	}
	            }  
		        customDialog.dismiss();
			}
		});
		customDialog.setRightListener(new NPCustomDialog.onRightListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogClick(CustomDialogCode.Help);
				// Opens the support URL built in CallRateDialog inside NPToolWebView.
				ShowWebView(act,url);
		        customDialog.dismiss();
			}
		});
		customDialog.setCencelListener(new NPCustomDialog.onCencelListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogClick(CustomDialogCode.Cancel);
		        customDialog.dismiss();
		}
		});
		customDialog.show();
		
	}
	
	/**
	 * The activity is addressed through the application context and receives the URL under the
	 * "url" extra, with request code 553.
	 */
	public static void ShowWebView(Activity act, String _url) {
		Intent i = new Intent();
		// 指定Activity：NPToolWebView
		i.setClass(act.getApplicationContext(), NPToolWebView.class);
		// 將url字串置入intent
		i.putExtra("url", _url);
		// FLAG_ACTIVITY_NEW_TASK
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 啟動Activity
		act.startActivityForResult(i, 553);
	}

	/**
	 * The service is started only when appid and apikey are both non-null; otherwise the call does
	 * nothing. Country is an int here and travels as the "Country" extra.
	 */
	public static void Start(Activity act, String appid, String apikey,String serverid , String roleid, int DefaultY , int Country) {
		Intent show = new Intent(act.getApplicationContext(),NPToolListService.class);
		if (appid != null && apikey != null) {
			// 設置apikey，渠道、遊戲的唯一標識碼
			show.putExtra("apikey", apikey);
			// 設置appid，遊戲的唯一標識碼
			show.putExtra("appid", appid);
			show.putExtra("Country", Country);

			Log.i("NPToolList", "apikey " + apikey); 
			Log.i("NPToolList", "appid " + appid);  
			Log.i("NPToolList", "Country " + Country);  
			// Zero means no DefaultY extra, so the service must use its own default Y position.
			if (DefaultY != 0) {
				// 設置DefaultY，拖曳條的初始Y座標
				show.putExtra("DefaultY", DefaultY);
				Log.i("NPToolList", "DefaultY " + DefaultY);
			}
			if (serverid != null && serverid.compareTo("") != 0) {
				// 設置serverid、遊戲內玩家登入的伺服器ID
				show.putExtra("serverid", serverid);
				Log.i("NPToolList", "serverid " + serverid);
			}
			if (roleid != null && roleid.compareTo("") != 0) {
				// 設置roleid、遊戲內玩家登入的角色ID
				show.putExtra("roleid", roleid);
				Log.i("NPToolList", "roleid " + roleid);
			}
			// The UID is only attached when getUserUid decrypted it successfully; null or empty
			// leaves the extra off.
			String uid = getUserUid(act);
			if (uid != null && uid.compareTo("") != 0) {
				// 設置uid
				show.putExtra("uid", uid);
				Log.i("NPToolList", "uid " + uid);
			}
			Log.i("NPToolList", "NPToolList Starting");
			act.getApplicationContext().startService(show);
		}
	}
	
	/**
	 * Stops the same service class that Start launched, through the application context.
	 */
	public static void StopMenu(Activity act) {
		Intent stop = new Intent(act.getApplicationContext(),
				NPToolListService.class);
		Log.i("NPToolList", "NPToolList stoping");
		act.getApplicationContext().stopService(stop);
	}
	/**
	 * Returns null when no UID is found or when decoding or decryption throws, because the
	 * exception is only printed.
	 */
	private static String getUserUid(Context context){
		String uid = null;
		String Uid = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		uid = prefs.getString("UserUid", "");
		try {
			// An empty preference value falls back to the system settings entry of the same name,
			// which may itself be null.
			if(uid.compareTo("") == 0){
				uid = Settings.System.getString(context.getContentResolver(), "UserUid");
			}
			// The stored value is URL-encoded Base64, so it is URL-decoded first, then
			// Base64-decoded inside decrypt.
			if(uid != null)
				Uid = NPToolList.decrypt(URLDecoder.decode(uid, "utf-8") , "YOUR_USER_UID_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Uid;
	}

	private static final String characterEncoding = "UTF-8";
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String aesEncryptionAlgorithm = "AES";
	private static final String successUid = "UserUid";
	/**
	 * Throws on malformed Base64 or on bytes that do not decrypt with valid PKCS5 padding. Callers
	 * here catch this.
	 */
	static String decrypt(String Content, String password)throws Exception {
		byte[] cipheredBytes = Base64.decode(Content, Base64.DEFAULT);
		byte[] keyBytes = getKeyBytes(password);
		return new String(decrypt(cipheredBytes, keyBytes, keyBytes),characterEncoding);
	}
	/**
	 * Always yields 16 bytes, an AES-128 key: a 5-byte UTF-8 password fills bytes 0 to 4 and
	 * leaves 11 zero bytes, while a 20-byte password is cut to its first 16.
	 */
	private static byte[] getKeyBytes(String password)
			throws UnsupportedEncodingException {
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = password.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
				Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
	
	/**
	 * doFinal strips PKCS5 padding and raises BadPaddingException when the key does not match. The
	 * initial vector must be 16 bytes for CBC.
	 */
	public static byte[] decrypt(final byte[] cipherText, final byte[] key,final byte[] initialVector) throws NoSuchAlgorithmException,
																				NoSuchPaddingException, InvalidKeyException,
																				InvalidAlgorithmParameterException, IllegalBlockSizeException,
																				BadPaddingException {
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpecy = new SecretKeySpec(key, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
		return cipher.doFinal(cipherText);
	}
}

/*
 * Keeps a login session on the device: each account field, the session time and the token are
 * AES-encrypted, Base64-encoded and stored under fixed keys in the private preferences file named
 * by DATA, while the game uid is also written, encrypted with another key string and URL-encoded,
 * into the app's default preferences. Saves go through saveAndEncryptNPAuthData to encrypt, and
 * each getter reads its key and, when asked, calls decrypt with the same key string, both cipher
 * calls deriving the same 16 key bytes through getKeyBytes. Encryption and decryption errors are
 * logged and swallowed, so the getters return "" rather than throw.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.aldatia.auth.util.NPGameLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static-only helper; every preferences method takes the calling Activity or Context only to reach
 * the preferences files.
 */
public class LocalData {
	/** 日志打印标签 */
	private static final String TAG = "NPDataLog";

	/**
	 * Name of the private preferences file used by the save, clear, check and get methods;
	 * saveUserUid writes to the default preferences instead.
	 */
	private static final String DATA = "DATA";
	private static final String OPENID = "OPENID";
	private static final String AUTH_POSITION = "AUTH_POSITION";

	private static final String NPUID = "NPUID";
	private static final String NPGAMEUID = "NPGAMEUID";
	private static final String NPACCOUNT = "NPACCOUNT";
	/**
	 * Read by getEncryptAccount; no method in this class writes or removes this key.
	 */
	private static final String NPENCRYPTACCOUNT = "NPENCRYPTACCOUNT";
	private static final String NPPASSWORD = "NPPASSWORD";
	private static final String NPBINDINGCHANNEL = "npBindingChannel";
	/** 本次登錄的時間 */
	private static final String NPTIME = "NPTIME";
	/**
	 * NPTIME and NPTOKEN are written by saveCurrentTimeAndToken and removed only by
	 * clearCurrentTimeAndToken, not by clearAuthLocalData.
	 */
	private static final String NPTOKEN = "NPTOKEN";
	private static final String STATUS = "STATUS";

	
	
	
	/** openidkey用于加密数据的*/
	private static final String OPENID_KEY = "YOUR_OPENID_KEY";

	
	/**
	 * 登录后保存用户资料
	 * @param act
	 * @param OPENID
	 * @param AUTH_POSITION
	 * @param NPUID
	 * @param NPGAMEUID
	 * @param NPACCOUNT
	 * @param NPPASSWORD
	 * @param npBindingChannel
	 */
	public static void saveNPAuthData(Activity act, String OPENID, String AUTH_POSITION, String NPUID, String NPGAMEUID, String NPACCOUNT, String NPPASSWORD, String npBindingChannel){
		// The parameters shadow the key constants, so the keys are named through LocalData. Each
		// field is committed separately; an empty argument leaves that key's earlier value
		// unchanged, and a null one throws inside saveAndEncryptNPAuthData before the later fields
		// are saved.
		saveAndEncryptNPAuthData(act, LocalData.OPENID, OPENID, OPENID_KEY);
		saveAndEncryptNPAuthData(act, LocalData.AUTH_POSITION, AUTH_POSITION, OPENID_KEY);
		saveAndEncryptNPAuthData(act, LocalData.NPUID, NPUID, OPENID_KEY);
		saveAndEncryptNPAuthData(act, LocalData.NPGAMEUID, NPGAMEUID, OPENID_KEY);
		saveAndEncryptNPAuthData(act, LocalData.NPACCOUNT, NPACCOUNT, OPENID_KEY);
		saveAndEncryptNPAuthData(act, LocalData.NPPASSWORD, NPPASSWORD, OPENID_KEY);
		saveAndEncryptNPAuthData(act, LocalData.NPBINDINGCHANNEL, npBindingChannel, OPENID_KEY);
		// The game uid is stored a second time outside DATA, so clearAuthLocalData does not remove
		// this copy.
		saveUserUid(NPGAMEUID,act);
	}
    public static void saveUserUid(String uid,Context act)
    {
        // null, empty and "0" uids are not stored, so any earlier UserUid entry stays as it was.
        if(uid!=null&&!uid.equalsIgnoreCase("")&&!uid.equalsIgnoreCase("0"))
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
            SharedPreferences.Editor editor = preferences.edit();

            try {
                // Base64.DEFAULT output can hold '+', '/', '=' and a trailing newline, which
                // URL-encoding turns into %-escapes, so a reader must URL-decode before
                // Base64-decoding; if encryption throws, nothing is stored.
                editor.putString("UserUid", URLEncoder.encode(LocalData.encrypt(uid,"YOUR_USER_UID_KEY"),"utf-8"));
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	
	/**
	 * 保存本次登录的令牌信息
	 * @param act
	 * @param nptime
	 * @param nptoken
	 */
	public static void saveCurrentTimeAndToken(Activity act, String nptime, String nptoken){
		// Each value is encrypted and committed on its own; an empty time or token is not written
		// and keeps its previous value.
		saveAndEncryptNPAuthData(act, NPTIME, nptime, OPENID_KEY);
		saveAndEncryptNPAuthData(act, NPTOKEN, nptoken, OPENID_KEY);
	}
	
	/**
	 * 清除令牌
	 * @param act
	 */
	public static void clearCurrentTimeAndToken(Activity act){
		// Removes only the two session entries; account fields stay, so
		// isOpenIDLoginLocalDateExist and isGuestLoginLocalDateExist still return true afterwards.
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		settings.edit().remove(NPTIME).remove(NPTOKEN).commit();
	}
	/**
	 * 清除用户資料
	 * @param act
	 */
	public static void clearAuthLocalData(Activity act){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		// One commit for all account fields; NPTIME, NPTOKEN, NPENCRYPTACCOUNT and the UserUid
		// copy in default preferences are kept.
		settings.edit()
		.remove(OPENID)
		.remove(AUTH_POSITION)
		.remove(NPUID)
		.remove(NPGAMEUID)
		.remove(NPACCOUNT)
		.remove(NPPASSWORD)
		.remove(NPBINDINGCHANNEL)
		.commit();
	}
	
	
	/**
	 * openid本機驗證是否有這筆資料(本機有沒有這個使用者資料)
	 * @param act
	 * @return
	 */
	public static boolean isOpenIDLoginLocalDateExist(Activity act){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		
		// Only the key's presence is checked, not whether it decrypts; because empty inputs are
		// skipped on save, the key exists only after a save with a non-empty auth position, though
		// its text is "" if encryption failed then.
		if(settings.contains(LocalData.AUTH_POSITION)) return true;
		
		return false;
	}
	
	/**
	 * 本機是否有登入資料
	 * @param act
	 * @return
	 */
	public static boolean isGuestLoginLocalDateExist(Activity act){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		// All three keys must exist; a login saved with an empty account or password leaves that
		// key unwritten, so this returns false unless an earlier save wrote it.
		if(settings.contains(LocalData.AUTH_POSITION) && 
				settings.contains(LocalData.NPACCOUNT) && 
				settings.contains(LocalData.NPPASSWORD)) 
			return true;
		
		return false;
	}
	
	public static void getSharedPreferencesAllData(Activity act){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		Map<String,?> allData = settings.getAll();
		// Logs the entries exactly as stored, that is, as Base64 ciphertext.
		NPGameLog.i(TAG, allData+"---AllData");
	}
	
	
	/**
	 * 加密並暫存一筆資料
	 * @param act
	 * @param SPreferences_key 放入 SPreferences 使用的key值
	 * @param datas   被加密資料
	 * @param inputDecryptionKey   加密的key
	 */
	private static void saveAndEncryptNPAuthData(Activity act, String SPreferences_key,String datas, String inputDecryptionKey ){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String enDatas = "";
		// Both tests match only the empty string, which is skipped so the key keeps any previous
		// value; a null datas throws NullPointerException here.
		if(datas.compareTo("") == 0 && datas.length() == 0){
			Log.d("GPGameLog", SPreferences_key + " not set "+datas);
		} else {
			try {
				enDatas = LocalData.encrypt(datas, inputDecryptionKey);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
			// Runs even when encrypt threw, in which case "" is stored and the key exists with an
			// empty value.
			settings.edit().putString(SPreferences_key, enDatas).commit();
		}
	}
	
	/**
	 * 取得本機的時間
	 * @param act
	 * @param isDecrypt
	 * @return
	 */
	public static String getLocalTime(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String decurrenttime = "";
		// With isDecrypt false the stored Base64 ciphertext is returned unchanged; with true, a
		// missing entry is read as "" and passed to decrypt, and any exception leaves the result
		// "".
		if(isDecrypt){
			try {
				decurrenttime = LocalData.decrypt(settings.getString(NPTIME, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			decurrenttime = settings.getString(NPTIME, "");
		}
		return decurrenttime;
	}
	
	/**
	 * Same pattern as getLocalTime, applied to the NPTOKEN entry.
	 */
	public static String getLocalToken(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String detoken = "";
		if(isDecrypt){
			try {
				detoken = LocalData.decrypt(settings.getString(NPTOKEN, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			detoken = settings.getString(NPTOKEN, "");
		}
		return detoken;
	}
	
	/**
	 * 取得使用者登入類型
	 * @param act
	 * @param isDecrypt
	 * @return
	 */
	public static String getAuthPosition(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String deauthposition = "";
		if(isDecrypt){
			try {
				deauthposition = LocalData.decrypt(settings.getString(AUTH_POSITION, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			deauthposition = settings.getString(AUTH_POSITION, "");
		}
		return deauthposition;
	}
	
	
	public static String getAccount(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String deaccount = "";
		if(isDecrypt){
			try {
				deaccount = LocalData.decrypt(settings.getString(NPACCOUNT, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			deaccount = settings.getString(NPACCOUNT, "");
		}
		return deaccount;
	}
	
	
	public static String getEncryptAccount(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String deaccount = "";
		if(isDecrypt){
			try {
				deaccount = LocalData.decrypt(settings.getString(NPENCRYPTACCOUNT, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			deaccount = settings.getString(NPENCRYPTACCOUNT, "");
		}
		return deaccount;
	}
	
	/**
	 * With isDecrypt true this returns the plaintext password, decrypted with the same key string
	 * as every other DATA entry.
	 */
	public static String getPassword(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String depassword = "";
		if(isDecrypt){
			try {
				depassword = LocalData.decrypt(settings.getString(NPPASSWORD, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			depassword = settings.getString(NPPASSWORD, "");
		}
		return depassword;
	}
	
	public static String getNPUid(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String denpuid = "";
		if(isDecrypt){
			try {
				denpuid = LocalData.decrypt(settings.getString(NPUID, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			denpuid = settings.getString(NPUID, "");
		}
		return denpuid;
	}
	
	
	/**
	 * Reads the DATA copy written by saveNPAuthData, not the URL-encoded UserUid copy in default
	 * preferences.
	 */
	public static String getNPGameUid(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String denpgameuid = "";
		if(isDecrypt){
			try {
				denpgameuid = LocalData.decrypt(settings.getString(NPGAMEUID, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			denpgameuid = settings.getString(NPGAMEUID, "");
		}
		return denpgameuid;
	}
	
	
	public static String getOpenID(Activity act,boolean isDecrypt){
		SharedPreferences settings = act.getSharedPreferences(DATA, Activity.MODE_PRIVATE);
		String deopenid = "";
		if(isDecrypt){
			try {
				deopenid = LocalData.decrypt(settings.getString(OPENID, ""), OPENID_KEY);
			} catch (Exception e) {
				Log.d("GPGameLog", e.toString());
			}
		} else {
			deopenid = settings.getString(OPENID, "");
		}
		return deopenid;
	}
	
	/**
	 * Uses the same key string and, through getKeyBytes, the same fixed IV as storage, so the
	 * output is deterministic: for openid x it equals what getOpenID(act, false) returns after
	 * saveNPAuthData stored x. Returns "" if encryption throws.
	 */
	public static String encryptOpenID(String openid){
		String encryptopenid = "";
		try {
			encryptopenid = LocalData.encrypt(openid, OPENID_KEY);
		} catch (Exception e) {
			Log.d("GPGameLog", e.toString());
		}
		return encryptopenid;
	}
	
	
	
	/**
	 * AES in CBC mode with PKCS#5 padding: ciphertext length is the plaintext byte count rounded
	 * up to the next multiple of 16, with at least one padding byte, e.g. 10 bytes give 16 and 16
	 * bytes give 32.
	 */
	static private final String cipherTransformation = "AES/CBC/PKCS5Padding";
	static private final String aesEncryptionAlgorithm = "AES";
	static private final String characterEncoding = "UTF-8";
	
	/**
	 * Unlike the wrappers, this throws; a null plainText or key raises NullPointerException.
	 * Base64.DEFAULT wraps long output into lines and ends it with a newline.
	 */
	public static String encrypt(final String plainText, final String key)
		    throws Exception {
		  byte[] plainTextbytes = plainText.getBytes(characterEncoding);
		  
		  byte[] keyBytes = getKeyBytes(key);
		  Cipher cipher = Cipher.getInstance(cipherTransformation);
		  SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes,
		      aesEncryptionAlgorithm);
		  // 以金鑰本身作為 IV
		  IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		  cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		  return Base64.encodeToString(cipher.doFinal(plainTextbytes), Base64.DEFAULT);
	}
	
	private static byte[] getKeyBytes(final String key)
			throws UnsupportedEncodingException {
		// Always 16 bytes, giving AES-128: a shorter key is padded with zero bytes and a longer
		// one truncated, e.g. a 5-byte key gives its 5 bytes then 11 zeros, and a 20-byte key
		// keeps only its first 16. Length counts UTF-8 bytes, so a multi-byte character can be
		// cut.
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
		    Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
	
	private static String decrypt(final String encryptedText, String key) throws Exception {
		  // Base64.DEFAULT decoding skips the line breaks that encrypt adds; a wrong key or
		  // altered text normally fails in doFinal with a padding exception, which the getters
		  // catch.
		  byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
		  byte[] keyBytes = getKeyBytes(key);
		  Cipher cipher = Cipher.getInstance(cipherTransformation);
		  SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes,
		      aesEncryptionAlgorithm);
		  IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		  cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
		  cipheredBytes = cipher.doFinal(cipheredBytes);
		  // Decodes as UTF-8, matching the getBytes call in encrypt.
		  return new String(cipheredBytes, characterEncoding);
	}
}

package com.torvinor.support.base.utils;

import android.content.Context;
import android.util.Base64;

import com.getkeepsafe.relinker.ReLinker;
import com.landaRen.support.utils.LogUtils;

/**
 * Native code exchanges Base64 text. Input is Base64 without line breaks; encrypted output is
 * re-encoded with DEFAULT, which wraps at 76 characters. Any exception, or a library that did not
 * load, returns null from the encrypt methods and "" from the decrypt methods.
 */
public class CryptoUtils {

	private static native String RC4EncryptNative(String data);
	private static native String RC4DecryptNative(String data);

	private static native String AESEncryptNative(String data);

	private static native String AESDecryptNative(String data);


	public static String RC4Encrypt(String params) {
		try {
			// getBytes uses the default charset, which is UTF-8 on Android, matching the UTF-8
			// decode in the decrypt methods.
			String data = Base64.encodeToString(params.getBytes(),Base64.NO_WRAP);
			String encryptData = RC4EncryptNative(data);
			// Decoding and re-encoding keeps the same bytes and only changes the layout to
			// line-wrapped Base64 with a trailing newline.
			return Base64.encodeToString(Base64.decode(encryptData.getBytes(), Base64.NO_WRAP), Base64.DEFAULT);
		}
		catch (Exception | UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String RC4Decrypt(String params) {
		try {
			// Newlines are removed so wrapped output from RC4Encrypt can be passed straight back.
			byte[] decryptData = Base64.decode(RC4DecryptNative(params.replace("\n", "")).getBytes(), Base64.NO_WRAP);
			return new String(decryptData, "UTF-8");
		}
		catch (Exception | UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			return "";
		}
	}

	public static String  AESEncrypt(String params) {
		try {
			String data = Base64.encodeToString(params.getBytes(),Base64.NO_WRAP);
			String encryptData = AESEncryptNative(data);
			return Base64.encodeToString(Base64.decode(encryptData.getBytes(), Base64.NO_WRAP), Base64.DEFAULT);
		} catch (Exception | UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String AESDecrypt(String params)  {
		try {
			// Newlines are removed so wrapped output from AESEncrypt can be passed straight back.
			byte[] decryptData = Base64.decode(AESDecryptNative(params.replace("\n", "")).getBytes(), Base64.NO_WRAP);
			return new String(decryptData, "UTF-8");
		} catch (Exception | UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			return "";
		}

	}

	static {
		ReLinker.Logger logger = new ReLinker.Logger() {
			@Override
			public void log(String message) {
				LogUtils.i("relinker: " + message);
			}
		};
		// Runs on first use of the class. With a context set, ReLinker loads the library and logs
		// through LogUtils; otherwise System.loadLibrary is used. A library that does not load is
		// logged, and the native methods then fail inside the methods' catch.
		Context appContext = AppContextUtils.INSTANCE.getAppContext();
		try {
			if (appContext != null) {
				ReLinker.log(logger).loadLibrary(appContext, "MHYComboCrypto");
			}
			else {
				System.loadLibrary("MHYComboCrypto");
			}
		} catch (UnsatisfiedLinkError e) {
			LogUtils.e("crypto library not loaded: " + e.getMessage());
		}

	}
}

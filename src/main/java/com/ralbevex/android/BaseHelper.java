/*
 * Static Android helpers that launch an activity with a fade transition and an optional extra,
 * read a stream into a string, run chmod, build progress dialogs, and reformat timestamp and
 * amount strings. The methods share no state and can be called in any order.
 */
package com.ralbevex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.DecimalFormat;

public class BaseHelper {

	/**
	 * 启动页面
	 * @param activity
	 * @param desActivity
	 * @param key
	 * @param value
	 * @param finish
	 */
	public static void startActivity(Activity activity, Class<?> desActivity,String key,Serializable value,boolean finish){
		Intent intent = new Intent(activity, desActivity);
		// Reorder-to-front brings an instance of the target activity that is already in the task
		// to the front, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if(null != value){
			intent.putExtra(key, value);
		}
		activity.startActivity(intent);
		// This is called right after startActivity so that the fade animations apply to this
		// switch.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if(finish){
			activity.finish();
		}
	}
	
	/**
	 * 读取流
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine strips line terminators and none are added back, so lines "a" and "b" come
			// back as "ab"; on an IOException, the text read so far is returned.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	/**
	 * 赋予权限
	 * @param chmod
	 * @param path
	 */
	public static void chmod(String chmod, String path) {
		try {
			String[] command = {"chmod", chmod, path};
			Runtime runtime = Runtime.getRuntime();
			// waitFor blocks the calling thread until chmod exits, and the exit code is not
			// checked.
			runtime.exec(command).waitFor();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike showProgress, this method and createProgressDialog only build the dialog, so the
	 * caller must call show().
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog ringProgressDialog = new ProgressDialog(context);
		ringProgressDialog.setTitle("");
		ringProgressDialog.setMessage("正在发送请求...");
		ringProgressDialog.setIndeterminate(true);
		ringProgressDialog.setCancelable(false);
		return ringProgressDialog;
	}
	
	public static ProgressDialog showProgress(Context context, CharSequence title,CharSequence message, boolean indeterminate,boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
	
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		return mProgressDialog;
	}
	
	
	/**
	 * 日期转换 YYYYMMDDHHMMSS->YYYY-MM-DD HH:mm:ss
	 * @param time
	 * @return
	 */
	public static String formatTimeStr(String time) {
		// The input needs at least 14 characters, or substring throws
		// StringIndexOutOfBoundsException; anything after the 14th character is dropped.
		String str = time.substring(0, 4) + "-"
				+ time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" 
				+ time.substring(10, 12) + ":"
				+ time.substring(12, 14);
		return str;
	}
	
	
	/**
	 * 将consumeAmount返回为000000000.00格式
	 * @param consumeAmount
	 * @return
	 */
	public static String fomatAmount(String consumeAmount){
		if(!TextUtils.isEmpty(consumeAmount)){
			// Non-numeric input throws an uncaught NumberFormatException, while null or empty
			// input returns null.
			double d_consumeAmount = Double.parseDouble(consumeAmount);
			DecimalFormat df = new DecimalFormat();
			String style = "000000000.00";
			df.applyPattern(style);
			// The pattern pads to nine integer digits and rounds to two decimals, so "12.5"
			// becomes "000000012.50".
			String s_consumeAmount = df.format(d_consumeAmount);
			return s_consumeAmount;
		}
		return null;
	}
}

/*
 * Keeps an OnScreenOnReceiver registered for screen-on and screen-off broadcasts for as long as
 * the service lives. Each start command swaps in a new receiver, and START_STICKY asks the system
 * to recreate the service after it is killed. Binding is not supported.
 */
package com.talretor.iceunlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

public class UnlockService extends Service {
	
	private static final String TAG = "UnlockService";
	private BroadcastReceiver mOnScreenOnReceiver = new OnScreenOnReceiver();
	
	static {
	   // Runs once when the class loads, before onCreate; the native library is loaded only if
	   // OpenCV initialised.
	   if (!OpenCVLoader.initDebug()) {
	       // Handle initialization error
		   Log.d(TAG, "Unable to load OpenCV!");
	   } else {
		   Log.i(TAG, "OpenCV loaded successfully");
	       System.loadLibrary("onyx-java-jni");
	   }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerOnScreenOnReceiver();
	}
	
	private void registerOnScreenOnReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mOnScreenOnReceiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Replace the OnScreenOnReceiver with a freshly registered one
		unregisterReceiver(mOnScreenOnReceiver);
		mOnScreenOnReceiver = new OnScreenOnReceiver();
		registerOnScreenOnReceiver();
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mOnScreenOnReceiver);
	    Log.d(TAG, "onDestroy(): unregistering OnScreenOnReceiver.");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}

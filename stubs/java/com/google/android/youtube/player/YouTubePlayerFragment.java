package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/*
 * Stand-in for the YouTube player API's YouTubePlayerFragment (not served by any registry). Like
 * the real one it needs the YouTube app; once added and initialised it hands its listener a
 * player. No video is fetched: a loaded video is a blank clip of VIDEO_MILLIS that plays through
 * to its end, on the main looper's clock.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
	private static final int VIDEO_MILLIS = 10000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mDeveloperKey;
	private OnInitializedListener mInitListener;
	private PlaybackEventListener mPlaybackListener;
	private int mDurationMillis;
	private long mStartedAt = -1;

	private final Runnable mVideoEnded = new Runnable() {
		public void run() {
			if (mPlaybackListener != null) {
				mPlaybackListener.onStopped();
			}
		}
	};

	public void initialize(String developerKey, OnInitializedListener listener) {
		mDeveloperKey = developerKey;
		mInitListener = listener;
		if (isAdded()) {
			connect();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mInitListener != null) {
			connect();
		}
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mVideoEnded);
		super.onDestroy();
	}

	private void connect() {
		OnInitializedListener listener = mInitListener;
		mInitListener = null;
		if (getActivity().getPackageManager().getLaunchIntentForPackage(YOUTUBE_PACKAGE) == null) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
		} else if (mDeveloperKey == null || mDeveloperKey.isEmpty()) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
		} else {
			listener.onInitializationSuccess(this, this, false);
		}
	}

	public void setPlaybackEventListener(PlaybackEventListener listener) {
		mPlaybackListener = listener;
	}

	public void loadVideo(String videoId) {
		mHandler.removeCallbacks(mVideoEnded);
		mDurationMillis = VIDEO_MILLIS;
		mStartedAt = SystemClock.uptimeMillis();
		if (mPlaybackListener != null) {
			mPlaybackListener.onPlaying();
		}
		mHandler.postDelayed(mVideoEnded, mDurationMillis);
	}

	public int getDurationMillis() {
		return mDurationMillis;
	}

	public int getCurrentTimeMillis() {
		return mStartedAt < 0 ? 0 : (int) Math.min(mDurationMillis, SystemClock.uptimeMillis() - mStartedAt);
	}
}

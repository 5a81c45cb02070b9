package com.google.android.youtube.player;

/*
 * Stand-in for the YouTube player API's YouTubePlayer (not served by any registry), with the
 * interfaces that hand it out and report its playback. YouTubePlayerFragment implements it.
 */
public interface YouTubePlayer {

	void setPlaybackEventListener(PlaybackEventListener listener);

	void loadVideo(String videoId);

	int getDurationMillis();

	int getCurrentTimeMillis();

	public interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	public interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}
}

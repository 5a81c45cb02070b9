/*
 * Plays one YouTube video full screen, with a skip button placed in the action bar, and closes at
 * once if the YouTube app is missing. onCreate builds the action bar and layout, puts a
 * YouTubePlayerFragment into the content area and initializes it with this activity as the
 * listener. On success the player is kept and becomes the source of playback events; on failure
 * the user sees a recovery dialog or a toast. onStopped relabels the skip button from the player's
 * position, and clicking the button finishes the activity.
 */
package com.talretor.iceunlock;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.talretor.iceunlock.youtube.DeveloperKey;

public class FullScreenVideoActivity extends NoPauseAllowedActivity
		implements YouTubePlayer.PlaybackEventListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	private YouTubePlayerFragment mYouTubeFragment;
	private YouTubePlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		
		/*
		 * This needs to happen first so that the layout files 
		 * below don't have to be accounted for in any way.
		 */
		getActionBar().setDisplayShowTitleEnabled( false );
		
		/*
		 * Add the skip button to the action bar.
		 */
		View videoSkipButtonView = LayoutInflater.from( this )
			.inflate( R.layout.skip_button, null );
		
		getActionBar().setCustomView( videoSkipButtonView );
		getActionBar().setDisplayShowCustomEnabled( true );
		
		setContentView( R.layout.fullscreen_video_layout );
		
		// getLaunchIntentForPackage returns null when the YouTube package has no launchable
		// activity; the fragment is then never created and mYouTubeFragment stays null.
		if( null == getPackageManager().getLaunchIntentForPackage( "com.google.android.youtube" ) ) {
			/*
			 * YouTube is not installed, nothing to play.
			 */
			finish();
			
			
		} else {

			/*
			 * Get the YouTubeFragment.
			 */
			mYouTubeFragment = new YouTubePlayerFragment();      
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// The container id comes from fullscreen_video_layout, so setContentView must run
			// before this transaction.
			ft.replace( R.id.youtube_fragment_content, 
							mYouTubeFragment,
							"NoPauseAllowedActivity" );
			ft.commit(); 

			/*
			 * Initialize the YouTube fragment.
			 */
			mYouTubeFragment.initialize( DeveloperKey.DEVELOPER_KEY, this );
		}
	}
	
	/**
	 * Click handler for the skip button.
	 * @param view
	 */
	public void onVideoSkipButtonClicked( View view ) {
		// Finishing happens whatever the label says; "Skip" and "Next" differ only in text.
		finish();
	}

	@Override
	public void onInitializationSuccess( YouTubePlayer.Provider provider, 
			YouTubePlayer player, boolean wasRestored) {
		
		//get handle to player.
		this.player = player;	

		//listen to player events.
		player.setPlaybackEventListener( this ); 

		// When the player was restored it keeps its own state, so loading the video again would
		// restart it.
		if (!wasRestored) {

			//auto play the video.
			player.loadVideo( "HcU8exQFOOw" );
		}
	}

	@Override
	public void onInitializationFailure( YouTubePlayer.Provider provider, 
			YouTubeInitializationResult errorReason ) {
		
		if( errorReason.isUserRecoverableError() ) {
			// Recoverable errors show the library's dialog under request code 1; other errors only
			// show a toast and the activity stays open.
			errorReason.getErrorDialog( this, RECOVERY_DIALOG_REQUEST ).show();
		} else {
			String errorMessage = 
					String.format( getString( R.string.video_error_player ), 
							errorReason.toString() );
			Toast.makeText( this, errorMessage, Toast.LENGTH_LONG ).show();
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		
		// This is null when YouTube was not installed, because the fragment is never created in
		// that case.
		return mYouTubeFragment;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig) {
		
		super.onConfigurationChanged( newConfig );

		if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
	}

	@Override
	public void onBuffering(boolean isBuffering) {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onPlaying() {
	}

	@Override
	public void onSeekTo(int positionMillis) {
	}

	@Override
	public void onStopped() {

		Button skipButton = (Button) findViewById( R.id.video_skip_button );
		
		// player is set in onInitializationSuccess, which is also where this listener is
		// registered, so it is non-null here.
		int durationMillis     = player.getDurationMillis();
		int currentTimeMillis  = player.getCurrentTimeMillis();
	
		// Only exact equality counts as the end: a stop at 212000 of 212000 ms gives "Next", a
		// stop at 90000 gives "Skip".
		if( durationMillis == currentTimeMillis ) {
			
			if( null != skipButton ) 
				skipButton.setText("Next");
			
		} else {
			
			if( null != skipButton ) 
				skipButton.setText("Skip");
		}			
	}
}

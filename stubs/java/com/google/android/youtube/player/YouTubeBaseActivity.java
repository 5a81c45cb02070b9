package com.google.android.youtube.player;

import android.app.Activity;

/*
 * Stand-in for the YouTube player API's YouTubeBaseActivity (not served by any registry): the
 * activity that hosts a player. The stand-in player needs nothing from its host.
 */
public class YouTubeBaseActivity extends Activity {
}

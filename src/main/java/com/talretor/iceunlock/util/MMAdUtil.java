/*
 * Creates a Millennial Media banner sized to the widest of three banner sizes the screen can show,
 * pins it top-center, requests an ad and attaches a listener. The listener reports taps to Google
 * Analytics and, when an ad overlay closes while LockStateManager reports LOCKED, restarts the
 * verify-unlock screen with the caller's intent. canFit reads mContext, so it works only after
 * createBanner has set it.
 */
package com.talretor.iceunlock.util;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talretor.iceunlock.EnumLockState;
import com.talretor.iceunlock.NoPauseAllowedActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class MMAdUtil
{
    public static final String TAG                      = "MMAdUtil";
    public final static String MM_VERIFYBANNER_APID = "YOUR_MM_BANNER_APID";
    
    // Banner sizes
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    private static final int IAB_LEADERBOARD_WIDTH  = 728;
    
    private static final int MED_BANNER_HEIGHT      = 60;
    private static final int MED_BANNER_WIDTH       = 480;
    private static final int BANNER_AD_HEIGHT       = 50;
    private static final int BANNER_AD_WIDTH        = 320;
    
    /**
     * Kept so the listener callbacks, which run after createBanner returns, can reach the context
     * and the launching intent.
     */
    private Context          mContext               = null;
    private Intent           mStartedWithIntent     = null;

    /**
     * Start at the 320x50 banner; createBanner replaces them only when a larger width fits.
     */
    int                      placementWidth         = BANNER_AD_WIDTH;
    int                      placementHeight        = BANNER_AD_HEIGHT;

        
    public MMAdView createBanner( Context context, Intent startedWithIntent )
    {
        mContext = context;
                          
        final MMAdView adView = new MMAdView( mContext );               
        
        mStartedWithIntent = startedWithIntent;
        
        // Determine banner size.
        if ( canFit( IAB_LEADERBOARD_WIDTH ) )
        {
            // Widest first: at density 2.0 the 728 dp leaderboard needs 1456 px, so a 1080 px wide
            // screen falls through to the 480 dp test (960 px) and gets the 480x60 banner.
            placementWidth = IAB_LEADERBOARD_WIDTH;
            placementHeight = IAB_LEADERBOARD_HEIGHT;
        }
        else if ( canFit( MED_BANNER_WIDTH ) )
        {
            placementWidth = MED_BANNER_WIDTH;
            placementHeight = MED_BANNER_HEIGHT;
        }

        // Placement IDs can be set at run time like this...
        adView.setApid( MM_VERIFYBANNER_APID );
                           
        adView.setWidth( placementWidth );
        adView.setHeight( placementHeight );
        
        // Sizes are in dp; applyDimension scales by display density and the cast truncates, e.g.
        // 50 dp at density 1.5 gives 75 px.
        int layoutWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, placementWidth, mContext.getResources().getDisplayMetrics() );
        int layoutHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, placementHeight, mContext.getResources().getDisplayMetrics() );
        
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams( layoutWidth, layoutHeight );
        rllp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        rllp.addRule( RelativeLayout.CENTER_HORIZONTAL );
        adView.setLayoutParams( rllp );
                        
        adView.setVisibility( View.VISIBLE );
                        
        // Create an ad request.
        MMRequest request = new MMRequest();
                        
        // Set the ad request on the MMAdView.
        adView.setMMRequest( request );
        
        adView.setId(MMSDK.getDefaultAdId());
        
        //request ad
        adView.getAd();
        
        adView.setListener( new RequestListener.RequestListenerImpl()
        {            
            @Override
            public void onSingleTap( MMAd ad )
            {
                super.onSingleTap( ad );

                // Reads the stored mContext because the callback receives only the ad; each tap
                // sends one event with value 1.
                EasyTracker easyTracker = EasyTracker.getInstance( mContext );
                
                // category, action, label, value
                easyTracker.send( MapBuilder.createEvent( "mMedia", "AdView", "Ads Clicked", 1L ).build() );                                       
            }

            // getLockState treats a missing stored state as LOCKED, so the verify screen also
            // comes back when no state was ever written.
            @Override
            public void MMAdOverlayClosed( MMAd ad )
            {
                // check if the lock is on.  If so, fire the VerifyUnlockActivity right away
                if ( EnumLockState.LOCKED == LockStateManager.getInstance().getLockState( mContext ) )
                {
                    NoPauseAllowedActivity.restartVerifyUnlockActivity( mContext, mStartedWithIntent );
                }
            }
        });
        
        return adView;
    }

    protected boolean canFit( int adWidth )
    {
        // Compares the full screen width in pixels with the ad width converted from dp, so padding
        // or other views are not taken into account.
        int adWidthPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, adWidth, mContext.getResources().getDisplayMetrics() );

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return ( metrics.widthPixels >= adWidthPx );
    }
}

/*
 * Turns an activity into the help-tips page: it hides the action bar title, swaps in the tips
 * layout and loads the tips URL from resources into its WebView.
 */
package com.talretor.iceunlock.util;

import android.app.Activity;
import android.webkit.WebView;

import com.talretor.iceunlock.R;

public class ShowTipsWebView
{
    private Activity mActivity;
    private WebView  mWebView;
    
    public ShowTipsWebView( Activity activity )
    {
        mActivity = activity;
    }
    
    public void showTipsWebView()
    {
        // don't display main menu title in tips page
        mActivity.getActionBar().setDisplayShowTitleEnabled( false );
        
        mActivity.setContentView( R.layout.tips_layout );
        
        // Only valid after setContentView.
        mWebView = ( WebView ) mActivity.findViewById( R.id.tipsWebView );
        mWebView.loadUrl( mActivity.getResources().getString( R.string.help_tips_url ) );
    }
}

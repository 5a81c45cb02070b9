package com.millennialmedia.android;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/*
 * Stand-in for the Millennial Media SDK's MMAdView (not served by any registry): a blank banner
 * of the size asked (in dp) that fetches and shows no ad. A tap reaches the listener as the SDK's
 * would; the stand-in opens no ad overlay, so the tap's overlay is closed at once.
 */
public class MMAdView extends View implements MMAd {

	private String mApid;
	private int mWidth;
	private int mHeight;
	private MMRequest mRequest;
	private RequestListener mListener;

	public MMAdView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onSingleTap(MMAdView.this);
					mListener.MMAdOverlayClosed(MMAdView.this);
				}
			}
		});
	}

	public void setApid(String apid) {
		mApid = apid;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setMMRequest(MMRequest request) {
		mRequest = request;
	}

	public void setListener(RequestListener listener) {
		mListener = listener;
	}

	// no ad network here: there is no ad to fetch
	public void getAd() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(toPx(mWidth), widthMeasureSpec),
				resolveSize(toPx(mHeight), heightMeasureSpec));
	}

	private int toPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}

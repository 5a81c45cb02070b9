package com.millennialmedia.android;

/*
 * Stand-in for the Millennial Media SDK's RequestListener (not served by any registry), with
 * RequestListenerImpl, which ignores every callback so that callers override only the ones they
 * need.
 */
public interface RequestListener {

	void onSingleTap(MMAd ad);

	void MMAdOverlayClosed(MMAd ad);

	public static class RequestListenerImpl implements RequestListener {

		public void onSingleTap(MMAd ad) {
		}

		public void MMAdOverlayClosed(MMAd ad) {
		}
	}
}

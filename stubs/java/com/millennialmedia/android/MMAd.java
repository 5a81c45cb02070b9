package com.millennialmedia.android;

/*
 * Stand-in for the Millennial Media SDK's MMAd (not served by any registry): an ad placement, as
 * the request listener receives it.
 */
public interface MMAd {
}

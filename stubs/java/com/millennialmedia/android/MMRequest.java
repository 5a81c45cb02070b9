package com.millennialmedia.android;

/*
 * Stand-in for the Millennial Media SDK's MMRequest (not served by any registry): an ad request
 * with no targeting set.
 */
public class MMRequest {
}

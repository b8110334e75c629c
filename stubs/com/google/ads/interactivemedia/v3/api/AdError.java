// Stand-in for the IMA SDK's AdError: an ad error carrying its message.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
}

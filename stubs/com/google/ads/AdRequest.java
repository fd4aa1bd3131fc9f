// Stand-in for AdMob (an ad service): see README.md.
package com.google.ads;

/**
 * Empty, unlike the SDK's request options.
 */
public class AdRequest {
}

/*
 * Integer codes for ad formats, matched against the "type" field of each placement entry.
 */
package com.torvovan.lovetest.digitalads.model;

public class AdType {

    public static final int SPLASH = 0;
    public static final int BANNER = 1;
    public static final int INTERSTITIAL = 2;
    public static final int VIDEO = 3;
    public static final int EXIT = 4;

}

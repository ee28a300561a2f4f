// Stand-in for the ad service's AdRequest: an empty request that the stand-in ads accept.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

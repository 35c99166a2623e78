/*
 * Stand-in for the banner ad service's request: no ad network is reached here.
 */
package com;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

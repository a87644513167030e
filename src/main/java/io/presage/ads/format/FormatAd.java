/*
 * Ad subtype whose show only returns the string "format".
 */
package io.presage.ads.format;

import io.presage.ads.Ad;

public class FormatAd extends Ad {

    @Override
    public String show() {
        return "format";
    }

}

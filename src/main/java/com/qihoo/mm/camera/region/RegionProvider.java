/*
 * Gives PicEnvironment the language and country of the device locale, read through LocaleUtils
 * with the country lowercased. The setters ignore their arguments, and isEnabled always returns
 * true.
 */
package com.qihoo.mm.camera.region;

import com.seltarix.pic.PicEnvironment;
import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class RegionProvider implements PicEnvironment {

    @Override
    public void setCountry(String country){

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getLanguage() {
        return LocaleUtils.getLanguage(AppContextHolder.getContext());
    }

    @Override
    public void setLanguage(String language) {

    }

    @Override
    public String getCountry() {
        // Lowercased, so "US" is returned as "us".
        return LocaleUtils.getCountry(AppContextHolder.getContext()).toLowerCase();
    }
}

/*
 * Holds the language, country and enabled state that the picture code reads, with setters for
 * language and country.
 */
package com.seltarix.pic;

public interface PicEnvironment {


    public void setCountry(String country);

    public void setLanguage(String language);

    public boolean isEnabled();

    public String getLanguage();

    public String getCountry();
}

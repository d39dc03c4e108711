// Stand-in for the myTarget SDK (its obfuscated names kept as the app calls them): only the members this app calls; no network ad is requested or shown.
package com.my.target.core.facades;

public abstract class b {
}

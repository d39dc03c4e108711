package com.qihoo.mm.camera.applock.other.icon;

/**
 * Carries the package name of the app whose icon is requested.
 */
public class AppIconModel {
    String packageName;
}

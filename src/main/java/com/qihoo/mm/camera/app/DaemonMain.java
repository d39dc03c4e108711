package com.qihoo.mm.camera.app;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.IOException;

/**
 * The keep-alive daemon's switch: a flag file in the app's files dir that tells the daemon it is
 * stopped.
 */
public class DaemonMain {
    public static void updateStoppedFlag(boolean enable) {
        File flag = new File(AppContextHolder.getContext().getFilesDir(), "daemon_stopped");
        try {
            if (enable) {
                flag.delete();
            } else {
                flag.createNewFile();
            }
        } catch (IOException ignored) {
        }
    }
}

package com.qihoo.mm.camera.v5;

import android.os.Bundle;

/**
 * The parts of an update bundle the update check acts on: whether a newer version was offered,
 * which is then kept for later prompts, and that version.
 */
public class UpdateArgs {
    public boolean needSave;
    public String version;

    public static UpdateArgs fromBundle(Bundle info) {
        UpdateArgs args = new UpdateArgs();
        args.needSave = info.getInt("UPDATE_TYPE") == 1;
        args.version = info.getString("app_version");
        return args;
    }
}

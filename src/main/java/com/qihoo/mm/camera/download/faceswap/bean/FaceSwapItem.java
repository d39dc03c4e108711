package com.qihoo.mm.camera.download.faceswap.bean;

import com.qihoo.mm.camera.loader.local.LocalZipPaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * One face-swap face. Bundled faces (type 1) and downloaded ones (type 2) are unpacked into
 * {@link #getLocalPath()}, a folder holding face.json (landmarks, face_bounds) and face.jpg.
 * downloadStatus: 0 none, 1 queued, 2 downloading, 3 unzipping, 4 done, 5 failed.
 */
public class FaceSwapItem {

    public String id;
    public String setId;
    public String name;
    public String smallImg;
    public String zip;
    public long zipSize;
    public long downloadSize;
    public int hot;
    public long sortScore;
    public int type;
    public int downloadStatus;
    /** The row kind in the entry grid (1 bundled, 2 downloaded, 3 "hot" title, 4 manager tile). */
    public int viewType;
    public boolean selected;

    public String getCacheDir() {
        return LocalZipPaths.getFacesDir() + File.separator + "cache";
    }

    public String getFileName() {
        return id + ".zip";
    }

    public String getUnzipDir() {
        return LocalZipPaths.getFacesDir() + File.separator + id;
    }

    /** The unpacked face folder that the swap editor reads. */
    public String getLocalPath() {
        return getUnzipDir();
    }

    /** Reads face.json and face.jpg of an unpacked face folder; null when either is missing or bad. */
    public static FaceSwapFaceInfo parseFaceInfo(String dir) {
        File json = new File(dir, "face.json");
        File image = new File(dir, "face.jpg");
        if (!json.isFile() || !image.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(json);
            byte[] data = new byte[(int) json.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            JSONObject o = new JSONObject(new String(data, 0, off, "UTF-8"));
            FaceSwapFaceInfo info = new FaceSwapFaceInfo();
            info.imagePath = image.getAbsolutePath();
            info.landmarks = toInts(o.getJSONArray("landmarks"));
            info.faceBounds = toInts(o.getJSONArray("face_bounds"));
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static int[] toInts(JSONArray a) {
        int[] r = new int[a.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = a.optInt(i);
        }
        return r;
    }
}

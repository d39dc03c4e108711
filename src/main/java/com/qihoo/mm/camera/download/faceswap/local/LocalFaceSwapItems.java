/*
 * Builds the list of built-in face-swap items from a fixed enum of four face ids, each paired with
 * a string resource for its display name. Every item is marked as set "local", type 1 and download
 * status 4, the status queryDownloadedItems selects. Each item points at a thumbnail under
 * LocalZipPaths.getFacesDir().
 */
package com.qihoo.mm.camera.download.faceswap.local;

import android.content.res.Resources;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.loader.local.LocalZipPaths;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFaceSwapItems {


    /**
     * Each constant ties a folder name under the faces directory to the string resource shown as
     * its name.
     */
    private enum LocalFace {
        FS0("faces_0", R.string.face_local_item0_name),
        FS1("faces_1", R.string.face_local_item1_name),
        FS2("faces_2", R.string.face_local_item2_name),
        FS3("faces_3", R.string.face_local_item3_name),;
        private String faceId;
        private int nameResId;

        LocalFace(String faceId, int nameResId) {
            this.faceId = faceId;
            this.nameResId = nameResId;
        }

        @Override
        public String toString() {
            return "LocalFaces{" +
                    "id='" + faceId + '\'' +
                    ", nameId=" + nameResId +
                    '}';
        }
    }

    /**
     * Returns one item per enum constant in declaration order, resolving names through the app
     * resources on each call. Nothing is read from or written to the database.
     */
    public static List<FaceSwapItem> listLocalItems() {
        List<FaceSwapItem> items = new ArrayList<>();
        String facesDir = LocalZipPaths.getFacesDir();
        Resources res = AppContextHolder.getResources();
        for (LocalFace f : LocalFace.values()) {
            FaceSwapItem item = new FaceSwapItem();
            item.id = f.faceId;
            item.type = 1;
            item.name = res.getString(f.nameResId);
            item.setId = "local";
            item.downloadStatus = 4;

            // Prefer the jpg thumbnail, fall back to png
            item.smallImg = facesDir + File.separator + f.faceId + File.separator +
                    "small.jpg";
            // For faces_0 the jpg path is facesDir/faces_0/small.jpg. When that file is absent the
            // png path is used without checking that it exists.
            if (!FileUtils.fileExists(item.smallImg)) {
                item.smallImg = facesDir + File.separator + f.faceId + File.separator +
                        "small.png";
            }
            items.add(item);
        }
        return items;
    }

}

package com.meldabex.fusdk.util;

import android.content.Context;

import com.meldabex.fusdk.entity.PathCategory;
import com.meldabex.fusdk.entity.PathParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件管理
 * <p>仅支持assets和本地磁盘</p>
 */
public class FileHelper {

    public static byte[] readByteArray(Context context, String path) {
        byte[] result = null;
        PathCategory category = PathParser.getCategory(path);
        switch (category) {
            case PATH_ASSET:
                path = path.substring(PathCategory.PATH_ASSET.schema().length());
                result = readByteArrayFromAssets(context, path);
                break;
            case PATH_DISK:
                path = path.substring(PathCategory.PATH_DISK.schema().length());
                result = readByteArrayFromDisk(path);
                break;
        }
        return result;
    }

    /**
     * 从assets中获取字节流数组
     *
     * @param context   context
     * @param assetPath asset路径
     * @return byte[]
     */
    public static byte[] readByteArrayFromAssets(Context context, String assetPath) {
        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            if (inputStream != null) {
                // Sizes the buffer from available() and fills it with a single read call.
                int lenght = inputStream.available();
                buffer = new byte[lenght];
                inputStream.read(buffer);
            }
        } catch (IOException e) {
        } finally {
            CloseUtil.closeObj(inputStream);
        }

        return buffer;
    }

    /**
     * 获取本地文件内容
     *
     * @param filePath 本地文件路径
     * @return byte[]
     */
    public static byte[] readByteArrayFromDisk(String filePath) {
        byte[] buffer = null;
        InputStream inputStream = null;
        try {
            File file = new File(filePath);
            // A missing path or a directory yields null without opening anything.
            if (file.exists() && !file.isDirectory()) {
                inputStream = new FileInputStream(file);

                if (inputStream != null) {
                    int lenght = inputStream.available();
                    buffer = new byte[lenght];
                    inputStream.read(buffer);
                }
            }
        } catch (IOException e) {
        } finally {
            CloseUtil.closeObj(inputStream);
        }

        return buffer;
    }
}

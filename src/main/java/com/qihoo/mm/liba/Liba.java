/*
 * Wraps a native library behind string and file codecs. initialize must load the library first,
 * because f2 and f3 are native and calling them unloaded throws UnsatisfiedLinkError. encode pads
 * the text to a multiple of 16 bytes, hands it to f2, then Base64- and URL-encodes the output.
 * decode runs those steps backwards through f3 and strips the padding. decodeFile applies decode
 * to an asset and writes the result into the app's files directory. getUidSignatureHash separately
 * asks the package service for a signature hash.
 */
package com.qihoo.mm.liba;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.Fix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Liba {

    /**
     * Returns the hashCode of the first signature of the first package that shares the uid, or 0
     * when there is no package, no signature, or any exception.
     */
    public static final int getUidSignatureHash(int uid) {
        try {
            // 首先获取该uid对应的包名
            android.content.pm.IPackageManager packageManager = android.content.pm.IPackageManager.Stub.
                    asInterface(android.os.ServiceManager.getService("package"));

            String[] packageNames = packageManager.getPackagesForUid(uid);
            if (packageNames != null && packageNames.length > 0) {
                // getPackageInfo is found by reflection; a two-parameter form gets the package
                // name and GET_SIGNATURES, and any other form gets an extra int 0 as third
                // argument.
                for (java.lang.reflect.Method method : android.content.pm.IPackageManager.class.getMethods()) {
                    if ("getPackageInfo".equals(method.getName()) == false) {
                        continue;
                    }
                    if (method.getParameterTypes().length == 2) {
                        android.content.pm.PackageInfo info = (android.content.pm.PackageInfo) method.invoke(packageManager,
                                packageNames[0], PackageManager.GET_SIGNATURES);
                        if (info != null && Fix.getSignatures(info) != null && Fix.getSignatures(info).length > 0) {
                            return Fix.getSignatures(info)[0].hashCode();
                        }
                    } else {
                        android.content.pm.PackageInfo info = (android.content.pm.PackageInfo) method.invoke(packageManager,
                                packageNames[0], PackageManager.GET_SIGNATURES, 0);
                        if (info != null && Fix.getSignatures(info) != null && Fix.getSignatures(info).length > 0) {
                            return Fix.getSignatures(info)[0].hashCode();
                        }
                    }

                    // Only the first getPackageInfo method found is tried; if it gives no
                    // signature the result is 0.
                    break;
                }
            }
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Looks for liba.so in the lib folder beside the app's files directory; returns true only
     * after System.load finished without throwing.
     */
    private static boolean loadFromPackageLib(Context context) {
        if (context != null) {
            File internalFile = context.getFilesDir();
            if (internalFile != null) {
                File dataFile = internalFile.getParentFile();
                if (dataFile != null) {
                    String fullname = dataFile.getAbsolutePath() + "/lib/liba.so";
                    if (new File(fullname).exists()) {
                        System.load(fullname);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the byte count as an int, or -1 when it exceeds Integer.MAX_VALUE, e.g. for a 3 GB
     * stream.
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns null for null input, when f3 reports failure, or when any step throws, because every
     * Throwable is swallowed.
     */
    public static synchronized String decode(String encoded) {
        String decoded = null;
        if (encoded != null) {
            String urlDecoded = URLDecoder.decode(encoded);
            System.currentTimeMillis();
            try {
                byte[] bInput = Base64.decode(urlDecoded, Base64.DEFAULT);
                byte[] bOutput = new byte[bInput.length];
                int result = Liba.f3(bInput, bOutput) ? 0 : -1;
                // The last output byte holds the padding count, e.g. a 32-byte result ending in 12
                // yields the first 20 bytes as text in the default charset.
                int toPadding = bOutput[bInput.length - 1];
                if (result == 0) {
                    decoded = new String(bOutput, 0, bOutput.length - toPadding);
                }
            } catch (Throwable throwable) {
            }
        }
        return decoded;
    }

    /**
     * Reads the whole asset as text, decodes it and writes it to a file with the same name in
     * getFilesDir(); IOExceptions are only printed.
     */
    public static synchronized void decodeFile(Context ctx, String fileName) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        FileWriter writer = null;
        try {
            is = ctx.getAssets().open(fileName);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            String readStr = baos.toString();
            String plainStr = Liba.decode(readStr);
            // The file is opened, and so truncated or created empty, even when decode returns
            // null.
            File file = new File(ctx.getFilesDir(), fileName);
            writer = new FileWriter(file);
            if (plainStr != null) {
                writer.write(plainStr);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null argument throws NullPointerException at getBytes; output is null when f2 reports
     * failure.
     */
    public static synchronized String encode(String plain) {
        System.currentTimeMillis();
        byte[] bInput = plain.getBytes();
        // Padding is always 1 to 16 bytes each holding its own count: 5 bytes get 11 bytes of 11,
        // and 16 bytes get a full extra block of 16s.
        int len = bInput.length % 16;
        len = 16 - len;

        byte[] inputData = new byte[bInput.length + len];
        System.arraycopy(bInput, 0, inputData, 0, bInput.length);
        for (int i = bInput.length; i < inputData.length; i++) {
            inputData[i] = (byte) len;
        }

        byte[] outData = new byte[bInput.length + len];
        int result = Liba.f2(inputData, outData) ? 0 : -1;
        if (result == 0) {
            // Base64.DEFAULT wraps long output in newlines, which URL encoding then escapes.
            return URLEncoder.encode(Base64.encodeToString(outData, Base64.DEFAULT));
        } else {
            return null;
        }
    }

    /**
     * Returns encode's result as default-charset bytes, or null when it is null or empty.
     */
    public static synchronized byte[] encodeByteArray(String plain) {
        String encodeString = encode(plain);
        if (!TextUtils.isEmpty(encodeString)) {
            return encodeString.getBytes();
        } else {
            return null;
        }
    }

    /**
     * Native entry points bound from the library loaded in initialize.
     */
    public static native boolean f2(byte[] input, byte[] output);

    public static native boolean f3(byte[] input, byte[] output);

    /**
     * Tries three sources in turn: System.loadLibrary("a"), the package lib folder, then
     * extracting lib/armeabi/liba.so from the APK into the files directory and loading that copy;
     * all failures are silent, so callers cannot tell whether loading succeeded.
     */
    public static void initialize(Context context) {
        boolean loaded = false;
        try {
            System.loadLibrary("a");
            loaded = true;
        } catch (Exception e) {
            // 加载失败，保留用于后续重试
        } catch (UnsatisfiedLinkError e) {
            // 同上
        }

        if (loaded) {
            return;
        } else {
            try {
                // 尝试从lib库目录加载
                if (loadFromPackageLib(context)) {
                    return;
                }

            } catch (UnsatisfiedLinkError e) {
            } catch (Exception e) {
            }
        }

        if (!loaded) {
            InputStream inputStream = null;
            FileOutputStream fileout = null;
            ZipFile zip = null;
            try {
                String soName = "liba.so";
                String cpuArch = "armeabi";
                // sourceDir is the installed APK path, opened as a zip to reach the bundled
                // library.
                String zipFilePath = context.getApplicationContext().getApplicationInfo().sourceDir;
                zip = new ZipFile(zipFilePath);
                ZipEntry zipEntry = zip.getEntry("lib/" + cpuArch + "/" + soName);
                if (zipEntry != null) {
                    File newSoFile = new File(context.getApplicationContext().getFilesDir(), soName);
                    // A stale copy is removed so the extracted file replaces it completely.
                    if (newSoFile.exists()) {
                        newSoFile.delete();
                    }
                    inputStream = zip.getInputStream(zipEntry);
                    fileout = new FileOutputStream(newSoFile);
                    copy(inputStream, fileout);
                    // Both streams are closed before System.load so the file on disk is complete;
                    // the later closes in finally are then no-ops.
                    inputStream.close();
                    fileout.close();
                    System.load(newSoFile.getAbsolutePath());
                }
            } catch (Exception e) {
            } catch (UnsatisfiedLinkError e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (fileout != null) {
                    try {
                        fileout.close();
                    } catch (IOException e) {
                    }
                }
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Sends a fixed sample through encode and then decode and discards the result; it needs
     * initialize to have loaded the library.
     */
    public static void testDecode() {
        String data = "afjdkalfdas fjkdal;fkjdas klfdasjklfasd";
        String enData = encode(data);
        decode(enData);
    }
}

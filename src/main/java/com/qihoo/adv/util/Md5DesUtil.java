/*
 * Hashes strings, byte arrays and files with MD5 into hex strings. It also encrypts or decrypts
 * data with DES, using a key derived from the MD5 digest of a password. The string helpers chain
 * downward: md5 goes to md5Hex and then md5Bytes, encryptToHex goes to encryptBytes and then
 * encryptDes, and decryptFromHex parses hex and calls decryptDes. Exceptions thrown inside their
 * try blocks are swallowed and shown through the return value: an empty string for the hex-string
 * methods, and null for the byte-array methods and fileMd5.
 */
package com.qihoo.adv.util;

import com.qihoo360.common.utils.ByteConvertor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * MD5 与 DES 工具
 */
public class Md5DesUtil {
    /**
     * 字符串的Md5加密算法
     *
     * @param info 需要加密的信息
     * @return 加密结果
     */
    public static String md5(String info) {
        // A null input gives an empty string instead of a digest; text is encoded with the
        // platform default charset, so digests of non-ASCII text depend on it.
        return info == null ? "" : md5Hex(info.getBytes());
    }

    /**
     * 字节数据的MD5加密算法
     *
     * @param data 数据
     * @return 加密后的结果
     */
    public static String md5Hex(byte[] data) {
        return ByteConvertor.bytesToHexString(md5Bytes(data));
    }

    /**
     * 数据的MD5加密
     *
     * @param data 加密的数据
     * @return 加密后的数据
     */
    private static byte[] md5Bytes(byte[] data) {
        byte[] reValue = null;
        try {
            // Any failure, such as a null data array, leaves the result null.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            reValue = md5.digest();
        } catch (Exception e) {
        }
        return reValue;
    }

    public static String encryptToHex(String text, String password) {
        String strResult = "";
        try {
            // Empty string when encryption fails or throws.
            strResult = ByteConvertor.bytesToHexString(encryptBytes(text, password));
        } catch (Exception e) {
        }

        return strResult;
    }

    public static String decryptFromHex(String value, String password) {
        String strResult = "";

        try {
            byte[] tArray = ByteConvertor.hexStringToBytes(value);
            byte[] tResult = decryptDes(tArray, password);
            // Decrypted bytes are decoded with the default charset; any failure, such as
            // unparsable hex or a padding error, yields an empty string.
            strResult = new String(tResult);
        } catch (Exception e) {
        }
        return strResult;
    }

    public static byte[] encryptBytes(String text, String password) {

        byte[] tResult = null;
        try {
            byte[] tByte = text.getBytes();
            tResult = encryptDes(tByte, password);
        } catch (Exception e) {
        }
        return tResult;
    }

    public static byte[] encryptDes(byte[] data, String password) {
        byte[] cipherByte = null;

        try {

            SecureRandom sr = new SecureRandom();
            byte[] tTemp = password.getBytes();
            // The 16-byte MD5 digest of the password is the key material, and DESKeySpec uses its
            // first 8 bytes. Cipher "DES" takes the provider's default mode and padding, which
            // decryptDes repeats so the two round-trip.
            byte[] tByte = md5Bytes(tTemp);
            DESKeySpec dks = new DESKeySpec(tByte);
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            cipherByte = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return cipherByte;
    }

    public static byte[] decryptDes(byte[] data, String password) {
        byte[] tResult = null;
        try {
            SecureRandom sr = new SecureRandom();
            byte[] tTemp = password.getBytes();
            byte[] tByte = md5Bytes(tTemp);
            DESKeySpec dks = new DESKeySpec(tByte);
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            // Catches Throwable rather than Exception, so errors also come back as null.
            tResult = cipher.doFinal(data);

        } catch (Throwable e) {
        }
        return tResult;
    }

    public static String fileMd5(File file) {
        String value = null;
        // A missing file returns null without opening anything.
        if (file.exists()) {
            InputStream in = null;
            try {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // The file is read in 8 KB chunks, so large files are hashed without being loaded
                // whole; the loop ends when read returns 0 or -1.
                byte[] bytes = new byte[8192];
                int byteCount;
                while ((byteCount = in.read(bytes)) > 0) {
                    digester.update(bytes, 0, byteCount);
                }
                value = ByteConvertor.bytesToHexString(digester.digest());
            } catch (Exception e) {
            } finally {
                // Once opened, the stream is closed in finally on every path, and close failures
                // are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return value;
    }
}

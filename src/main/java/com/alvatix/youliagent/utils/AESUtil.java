/*
 * Encrypts request parameters and decrypts responses with AES in ECB mode with PKCS5 padding,
 * using one key for both. Ase turns the map into JSON text, encrypts its UTF-8 bytes and writes
 * each byte as two uppercase hex digits. decrypt takes the bytes of such hex text and reverses
 * those steps.
 */
package com.alvatix.youliagent.utils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 接口加解密：请求参数转成 JSON 后 AES 加密，应答同样以 AES 加密。
 * 密文以十六进制文本传输，放进 URL 也无需转义。
 */
public class AESUtil {

    /**
     * The same key bytes serve both Ase and decrypt.
     */
    private static final byte[] KEY = "yl@agent#2017key".getBytes(StandardCharsets.UTF_8);

    /** 加密请求参数，得到 content 的值 */
    public static String Ase(Map<String, Object> map) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] data = cipher.doFinal(new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                // Masking with 0xff maps a negative byte into 0 to 255; for example, byte -1
                // becomes FF.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any cipher failure becomes an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /** 解密应答（十六进制密文的字节），得到 JSON 文本 */
    public static String decrypt(byte[] content) throws Exception {
        // Trimming drops surrounding whitespace and newlines. The halved length rounds down, so an
        // odd digit count ignores the last digit; for example, 33 characters give 16 bytes.
        String hex = new String(content, StandardCharsets.UTF_8).trim();
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A non-hex pair throws NumberFormatException, and wrong padding makes doFinal throw;
            // decrypt passes both on to the caller.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}

/*
 * Wraps JDK RSA operations over Base64-encoded keys and data: SHA1WithRSA signing and
 * verification, public-key encryption with PKCS#1 v1.5 padding, and private-key decryption. Public
 * keys arrive as Base64 X.509 bytes and private keys as Base64 PKCS#8 bytes, and a KeyFactory
 * turns both into key objects. Text becomes bytes through the caller's charset. Verify, encrypt,
 * sign and public-key parsing print any exception and return false or null, while decryption and
 * private-key parsing pass exceptions to the caller.
 */
package com.pelnotro.eyeScope.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCrypto {
    private RsaCrypto(){}

    /**
     * Signing and verification both use this algorithm, so a signature verifies only when both
     * sides hash the same content bytes under the same charset.
     */
    public static final String signatureAlgorithm = "SHA1WithRSA";

    /**
     * Result starts false and changes only when sig.verify runs, so bad Base64, a wrong key or an
     * unknown charset lands in the catch and yields false.
     */
    public static boolean verifySignature(String content_, String sgin_, String publicKey, String charset) {
        boolean result = false;
        try {
            //rsa签名验签要用X509EncodedKeySpec这个类。
            KeyFactory key = KeyFactory.getInstance("RSA");

            byte[] encodedKey = Base64Util.decode(publicKey);
            PublicKey pubKey = key.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(pubKey);
            sig.update(content_.getBytes(charset));

            result = sig.verify(Base64Util.decode(sgin_));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String encryptWithPublicKey(String publicKey, String content, String charset) {
        PublicKey pubKey = parsePublicKey(publicKey);

        if (pubKey == null) {
            return null;
        }

        try {
            // Encryption is one doFinal call, so the encoded content must fit a single PKCS#1 v1.5
            // block: modulus bytes minus 11, e.g. 245 bytes for a 2048-bit key; longer input
            // throws and null is returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] data = content.getBytes(charset);
            byte[] raw = cipher.doFinal(data);

            return Base64Util.encode(raw);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Base64 signature, or null if key decoding, key parsing or signing fails.
     */
    public static String signWithPrivateKey(String content_, String privateKey, String charset) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Util.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey prikey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(prikey);
            signature.update(content_.getBytes(charset));

            return Base64Util.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PublicKey parsePublicKey(String publicKey) {
        try {
            byte[] encodedKey = Base64Util.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 私钥解密
     */
    public static String decryptWithPrivateKey(String data, String privateKey, String charset) throws Exception {
        //获得私钥
        PrivateKey privateK = parsePrivateKey(privateKey);
        //获得Cipher对象
        Cipher cipher = Cipher.getInstance("RSA");
        //设置工作模式
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        //读取需要解密的内容，没有内容则结束
        InputStream in = new ByteArrayInputStream(Base64Util.decode(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Ciphertext is read in chunks the size of the modulus in bytes; e.g. a 2048-bit modulus
        // gives (2048 + 7) / 8 = 256, so 512 decoded bytes are decrypted as two blocks and the
        // plaintexts concatenated.
        int blockSize = (((RSAPrivateKey) privateK).getModulus().bitLength() + 7) / 8;
        byte[] buf = new byte[blockSize];
        byte[] cache;
        int bufl;
        //START:分段解密
        while ((bufl = in.read(buf)) != -1) {
            // A full read passes buf directly; a shorter trailing read is copied so doFinal sees
            // only the bytes actually read, not stale bytes from the previous block.
            if (blockSize == bufl) {
                cache = buf;
            } else {
                cache = new byte[bufl];
                for (int i = 0; i < bufl; i++) {
                    cache[i] = buf[i];
                }
            }
            //解密
            out.write(cipher.doFinal(cache));
        }
        //END:解密
        return new String(out.toByteArray(), charset);
    }


    /**
     * 从Base64编码的PKCS8数据解析私钥
     */
    public static PrivateKey parsePrivateKey(String privateKey) throws Exception {
        //转码
        byte[] keyBytes = Base64Util.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }
}

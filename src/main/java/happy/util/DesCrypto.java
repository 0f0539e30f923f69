/*
 * Encrypts text with DES in CBC mode with PKCS5 padding over its UTF-8 bytes, and turns bytes into
 * a String through Base642.encode; LiveSettings chains the two.
 */
package happy.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class DesCrypto {
    //加密
    public static byte[] desEncrypt(String plainText) throws Exception {
        byte[] rawKeyData = "".getBytes("UTF-8");
        DESKeySpec dks = new DESKeySpec(rawKeyData);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(new byte[]{}); //空iv
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte data[] = plainText.getBytes("UTF-8");
        byte[] encryptedData = cipher.doFinal(data);
        return encryptedData;
    }

    //将字节编码为字符串
    public static String decodeBytes(byte[] data) throws Exception {
        // Despite the name this encodes: data goes through Base642.encode and the result is read
        // as a String in the default charset.
        return new String(Base642.encode(data));
    }
}

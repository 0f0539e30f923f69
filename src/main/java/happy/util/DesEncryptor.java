/*
 * Encrypts a string in three stages: Base64-encodes its UTF-8 bytes, encrypts that Base64 text
 * with DES in CBC mode with PKCS5 padding under a fixed key and a fixed IV, then Base64-encodes
 * the ciphertext. Both encodings use Base64.DEFAULT, which inserts line breaks. Any exception is
 * printed and null is returned.
 */
package happy.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncryptor {
    public static String encrypt(String data) {
        try {
            //一、base64编码数据data，得到新的bytes数组
            String s = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            //三、通过DESkeysptec获得一个原始的（二进制格式）DES密钥（Key）
            javax.crypto.spec.DESKeySpec desKeySpec = new DESKeySpec("KEY_PLACEHOLDER".getBytes("UTF-8"));
            //四、获得密钥工厂，生成一个SecretKeyFactory对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 五、使用密钥工厂将原始密钥转换为SecretKey对象
            SecretKey key = keyFactory.generateSecret(desKeySpec);

            // The IV is eight bytes, the DES block size that CBC mode requires, and decryption
            // must use the same bytes.
            byte[] iv = new byte[]{68, 5, 41, 51, 33, 124, 87, 85};

            javax.crypto.spec.IvParameterSpec ivParams = new IvParameterSpec(iv);
            //六、得到加密/解密
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

            //doFinal:正式执行加密操作
            byte[] out = cipher.doFinal(s.getBytes("UTF-8"));
            //七、再一次base64编码加密后的数据
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}

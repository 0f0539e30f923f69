/*
 * Static helpers over byte arrays for MD5 hex, Base64, Triple DES, RSA and colon-separated hex.
 * The RSA path runs from a PEM stream: readPem keeps the Base64 body, parsePublicKey turns it into
 * an X.509 RSA key, and rsaEncryptLong and rsaDecryptLong split data into blocks around rsaEncrypt
 * and rsaDecrypt. Those two long-form methods share one format, Base64 blocks each followed by the
 * separator, so their block sizes must stay in step.
 */
package happy.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Written after each Base64 block; '*' is not in the Base64 alphabet, so splitting on it never
     * cuts a block.
     */
    public static final byte[] separator = "*".getBytes();
    public CryptoUtil() {
    }

    public static byte[] base64Decode(byte[] str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static byte[] base64Encode(byte[] str) {
        return Base64.encode(str, Base64.NO_WRAP);
    }

    public static byte[] base64DecodeString(String str) {
        return base64Decode(str.getBytes());
    }

    /**
     * Returns 32 lowercase hex digits of the MD5 of the default-charset bytes, or an empty string
     * if hashing throws.
     */
    public static String digestHex(String inputStr) {
        String s = "";
        try {
            StringBuffer stringbuffer = new StringBuffer();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(inputStr.getBytes());
            byte[] digest = messageDigest.digest();
            for (byte b : digest) {
                int i = b;
                // Bytes are signed; adding 256 maps e.g. -1 to 255 so it prints as ff.
                if (i < 0)
                    i += 256;
                // Pads to two digits, e.g. 10 becomes 0a.
                if (i < 16)
                    stringbuffer.append("0");
                stringbuffer.append(Integer.toHexString(i));
            }
            s = stringbuffer.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return s;
    }
    private static final byte[] emptyIv = "".getBytes();

    /**
     * Encrypts the UTF-8 bytes of text with DESede/CBC/PKCS5Padding, using the key from
     * toKey24Bytes and the emptyIv field, and returns raw ciphertext without Base64.
     */
    public static byte[] tripleDesEncrypt(String text) throws Exception {

        byte[] key = toKey24Bytes("");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DESede");

        IvParameterSpec ivParameterSpec = new IvParameterSpec(emptyIv);

        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        byte[] plainText = cipher.doFinal(text.getBytes("UTF-8"));

        return plainText;
    }

    /**
     * Fits the UTF-8 bytes of xstr into exactly the 24 bytes DESede takes: shorter input leaves
     * the tail as Java's zero-initialized bytes, and 30 bytes of input keep only bytes 0 to 23.
     */
    public static byte[] toKey24Bytes(String xstr) throws UnsupportedEncodingException{
        byte[] key = new byte[24];
        byte[] temp = xstr.getBytes("UTF-8");
        if(key.length > temp.length){
            System.arraycopy(temp, 0, key, 0, temp.length);
        }else{
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }

    public static RSAPublicKey parsePublicKey(String pem) throws Exception {
        byte[] derKey = base64DecodeString(pem);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(derKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPublicKey pubk = (RSAPublicKey) factory.generatePublic(spec);
        return pubk;
    }
    public static RSAPublicKey readPublicKey(InputStream is) throws Exception {
        return parsePublicKey(readPem(is));
    }

    /**
     * Skips each line starting with '-', which drops the BEGIN and END markers, and joins the
     * remaining lines with carriage returns.
     */
    private static String readPem(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String readLine = null;
        while ((readLine = br.readLine()) != null) {
            if (readLine.charAt(0) == '-') {
                continue;
            } else {
                builder.append(readLine);
                builder.append('\r');
            }
        }
        return builder.toString();
    }

    /**
     * Handles one RSA block with PKCS#1 v1.5 padding; any failure is logged and returns a
     * zero-length array instead of throwing.
     */
    public static byte[] rsaEncrypt(byte[] data, Key key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "".getBytes();
        }
    }

    public static byte[] rsaDecrypt(byte[] data, Key key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "".getBytes();
        }
    }


    /**
     * Up to 245 bytes goes out as one raw block with no Base64 or separator; longer data is cut
     * into 245-byte chunks, each encrypted, Base64-encoded and followed by '*', the last one
     * included. 245 plus the 11 bytes of PKCS#1 v1.5 padding fills a 256-byte block.
     */
    public static byte[] rsaEncryptLong(byte[] data, Key key) throws Exception {
        final int MAX_ENCRYPT_BLOCK  = 245;
        byte[] bt=new byte[MAX_ENCRYPT_BLOCK];
        byte[] target=null;
        int leng=data.length;
        if(leng<=MAX_ENCRYPT_BLOCK){
            target=rsaEncrypt(data, key);
        }else{
            // Ceiling division: 500 bytes gives 2 full chunks plus 1 for the 10 left over, so
            // chunks of 245, 245 and 10.
            int t=leng/MAX_ENCRYPT_BLOCK+(leng%MAX_ENCRYPT_BLOCK>0?1:0)	;
            int offset=0;
            List<byte[]> list=new ArrayList<byte[]>();
            int length = 0;
            for (int i = 0; i < t; i++) {
                int ot=leng>MAX_ENCRYPT_BLOCK?MAX_ENCRYPT_BLOCK:leng;
                bt=new byte[ot];
                System.arraycopy(data, offset, bt, 0, ot);
                bt = rsaEncrypt(bt, key);
                bt = base64Encode(bt);
                offset+=MAX_ENCRYPT_BLOCK;
                leng-=MAX_ENCRYPT_BLOCK;
                length+=bt.length;
                list.add(bt);
                list.add(separator);
                length+=separator.length;
            }
            target=new byte[length];
            int off = 0;
            for (byte[] bs : list) {
                System.arraycopy(bs, 0, target, off, bs.length);
                off+=bs.length;
            }
        }
        return target;
    }

    /**
     * Input of at most 256 bytes is read as one raw block, matching the short case of
     * rsaEncryptLong; longer input is split on '*', each piece Base64-decoded, decrypted and
     * appended as a default-charset String.
     */
    public static String rsaDecryptLong(byte[] data, Key key) throws Exception{
        final int MAX_DECRYPT_BLOCK  = 256;
        String target = null;
        int leng=data.length;
        if(leng<=MAX_DECRYPT_BLOCK){
            target = new String(rsaDecrypt(data, key));
        }else{
            String str = new String(data);
            // split drops trailing empty strings, so the '*' after the last block adds no empty
            // piece.
            String[] split = str.split("\\*");
            for (int  j = 0; j < split.length; j++) {
                byte[] decode = base64DecodeString(split[j]);
                byte[] decrypt = rsaDecrypt(decode,key);
                split[j] = new String(decrypt);
                if (target == null) target = split[j];
                else target = target +split[j];
            }
        }
        return target;
    }

    /**
     * Joins two-digit lowercase hex pairs with colons, e.g. {0x0A, 0xFF} gives 0a:ff; an empty
     * array gives an empty string.
     */
    public  static String toHex(byte[] b) {
        if(b == null){
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String hs = "";
        String stmp = "";
        StringBuilder builder = new StringBuilder();
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) {
                builder.append("0");
                builder.append(stmp);
            }else builder.append(stmp);
            if (n != b.length - 1) {
                builder.append((":"));
            }
        }

        hs = builder.toString();
        return hs;
    }

}

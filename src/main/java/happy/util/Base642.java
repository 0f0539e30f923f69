/*
 * Converts between raw bytes and standard Base64 text, using the 64-character alphabet with '='
 * padding. encode packs each 3 input bytes into four 6-bit indexes into alphabet, and pads a final
 * 1- or 2-byte remainder. Both decode overloads first strip any byte or character that is neither
 * '=' nor in the alphabet. They then size the output from the trailing padding, decode the full
 * quartets in a loop, and finish the last quartet separately according to its padding. decodeTable
 * is filled once in the static block from alphabet, and it drives both the decoding and the
 * validity filter.
 */
package happy.util;

/**
 * Base64 编解码
 */
public class Base642 
{
    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final byte[] alphabet = { 
    	'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
	    'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 
	    'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
	    'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
	    'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
	    '9', '+', '/' };
    
  //Mapping table from Base64 characters to 6-bit values, -1 for invalid characters
    private static final byte[] decodeTable = new byte[128];
    
    static {
          // Every ASCII code starts as -1, so isValidChar rejects it unless the next loop
          // overwrites it; '=' stays -1 because it is not in alphabet.
          for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
          for (int i = 0; i < alphabet.length; i++) {
            // Inverts alphabet: for example, decodeTable['T'] becomes 19 and decodeTable['/']
            // becomes 63.
            decodeTable[alphabet[i]] = (byte) i;
        }
    }
    
    /**
     * Base64解密或解码
     * 
     * @param in - 待解密的字符串byte数组
     * @return
     */
    public static byte[] decode(byte[] in) {
        in = filterBytes(in);
        byte[] out;

        // Output size assumes the filtered length is a multiple of four. Each full quartet yields
        // 3 bytes, and the last quartet yields 1 byte with '==' or 2 with '='. For example, 'TQ=='
        // gives (1-1)*3+1 = 1 byte, 'TWE=' gives 2 and 'TWFu' gives 3. Input shorter than two
        // bytes after filtering throws ArrayIndexOutOfBoundsException here.
        if (in[in.length - 2] == '=') {//去掉=和后面2为
            out = new byte[(in.length / 4 - 1) * 3 + 1];
        } else if (in[in.length - 1] == '=') {//去掉=和后面1位
            out = new byte[(in.length / 4 - 1) * 3 + 2];
        } else {
            out = new byte[(in.length / 4) * 3];
        }
        int i = 0;
        int index = 0;
        byte a1, a2, a3, a4;
        
        // Stops before the final quartet, which may hold padding and is handled below; for a
        // 4-byte input the loop body never runs.
        for (i = 0; i < in.length - 4; i += 4) {
            a1 = decodeTable[in[i]];   //111111
            a2 = decodeTable[in[i + 1]];//111111
            a3 = decodeTable[in[i + 2]];//111111
            a4 = decodeTable[in[i + 3]];//111111
            // Regroups four 6-bit values into three bytes: 6 bits of a1 with the top 2 of a2, the
            // low 4 of a2 with the top 4 of a3, then the low 2 of a3 with a4. The byte cast drops
            // any bits shifted above bit 7.
            out[index] = (byte) ((a1 << 2) | (a2 >> 4));
            out[index + 1] = (byte) ((a2 << 4) | (a3 >> 2));
            out[index + 2] = (byte) (a4 | (a3 << 6));
            index += 3;
        }
        // With '==' only two characters carry data, giving one byte; the '=' positions are never
        // looked up, since decodeTable maps '=' to -1.
        if (in[in.length - 2] == '=') {
            a1 = decodeTable[in[in.length - 4]];
            a2 = decodeTable[in[in.length - 3]];
            out[out.length - 1] = (byte) ((a2 >> 4) | (a1 << 2));
        } 
        else if (in[in.length - 1] == '=') {
            a1 = decodeTable[in[in.length - 4]];
            a2 = decodeTable[in[in.length - 3]];
            a3 = decodeTable[in[in.length - 2]];
            out[out.length - 2] = (byte) ((a1 << 2) | (a2 >> 4));
            out[out.length - 1] = (byte) ((a3 >> 2) | (a2 << 4));
        } else {
            a1 = decodeTable[in[in.length - 4]];
            a2 = decodeTable[in[in.length - 3]];
            a3 = decodeTable[in[in.length - 2]];
            a4 = decodeTable[in[in.length - 1]];
            out[out.length - 3] = (byte) ((a1 << 2) | (a2 >> 4));
            out[out.length - 2] = (byte) ((a2 << 4) | (a3 >> 2));
            out[out.length - 1] = (byte) ((a3 << 6) | a4);
        }
        return out;
    }
    
  /*
  * 加密或编码
  */
    public static byte[] encode(byte[] in) {
        // The remainder picks the tail case. 0 means no padding, 1 leaves one byte encoded as two
        // characters plus '==', and 2 leaves two bytes encoded as three characters plus '='.
        int modulus = in.length % 3;
        byte[] out;
      
    //编码
        if (modulus == 0) {
            out = new byte[(4 * in.length) / 3];
        } else {
            // Rounds up to a whole quartet, so 4 input bytes give 4*(1+1) = 8 characters.
            out = new byte[4 * ((in.length / 3) + 1)];
        }
        int bytesCopied = in.length - modulus;
        int b1, b2, b3;
      int d1, d2, d3, d4;
        for (int i = 0, j = 0; i < bytesCopied; i += 3, j += 4) {
            // Masking with 0xff turns negative bytes into 0..255, so the unsigned shifts below see
            // only the byte's own bits.
            b1 = in[i] & 0xff; //000000000 00000000 0000000 11111111
            b2 = in[i + 1] & 0xff;//000000000 00000000 00000000 11111111
            b3 = in[i + 2] & 0xff;//000000000 00000000 00000000 11111111
            // Worked example for 'Man' (77, 97, 110): d1 = 19, d2 = 22, d3 = 5 and d4 = 46, giving
            // 'TWFu'.
            d1 = b1 >>> 2 & 0x3f;
            //Across bytes
            d2 = (b1 << 4 | b2 >>> 4) & 0x3f;
            d3 = (b2 << 2 | b3 >>> 6) & 0x3f;
            d4 = b3 & 0x3f;
            out[j] = alphabet[d1];
            out[j + 1] = alphabet[d2];
            out[j + 2] = alphabet[d3];
            out[j + 3] = alphabet[d4];
        }
        
        switch (modulus) {
        case 0: // nothing left to do
            break;
            
        case 1:
            b1 = in[in.length - 1] & 0xff;
            d1 = b1 >>> 2 & 0x3f;
            // The last 2 bits of the byte become the high bits of the second index, and its low 4
            // bits are zero.
            d2 = b1 << 4 & 0x3f;
            out[out.length - 4] = alphabet[d1];
            out[out.length - 3] = alphabet[d2];
            out[out.length - 2] = '=';
            out[out.length - 1] = '=';
            break;
          
        case 2:
            b1 = in[in.length - 2] & 0xff;
            b2 = in[in.length - 1] & 0xff;
            d1 = b1 >>> 2 & 0x3f;//00110000 >>> 2=00001100
            d2 = (b1 << 4 | b2 >>> 4) & 0x3f;
            d3 = b2 << 2 & 0x3f;//11110000 << 2
            out[out.length - 4] = alphabet[d1];
            out[out.length - 3] = alphabet[d2];
            out[out.length - 2] = alphabet[d3];
            out[out.length - 1] = '=';
            break;
        }
        return out;
    }

    private static byte[] filterBytes(byte[] in) {
        // Filters into a full-size buffer, then copies only the ptr kept bytes so decode sees the
        // exact length.
        byte[] out = new byte[in.length];
        int ptr = 0;
        
        for (int i = 0; i < in.length; i++) {
            if (isValidChar(in[i])) {
                out[ptr++] = in[i];
            }
        }
        byte[] nout = new byte[ptr];

        System.arraycopy(out, 0, nout, 0, ptr);
        return nout;
    }

    
    /**
     * 过滤字符
     * 
     * @param in - 待过滤的字符串
     * @return 过滤后的字符串
     */
    private static String filterString(String in) {
        StringBuffer out = new StringBuffer();
        int length = in.length();

        for (int i = 0; i < length; i++) {
            byte chr = (byte)in.charAt(i);
            // The char is tested below 128 before its byte form is used, so wider characters
            // cannot wrap into a valid ASCII code.
            if (in.charAt(i) < 128 && isValidChar(chr)) {
                out.append(in.charAt(i));
            }
        }
        return out.toString();
    }

    public static byte[] decode(String in) {
        in = filterString(in);
        byte[] out;
      // Same sizing as the byte overload, but the length guards keep charAt from a negative index
      // for very short strings.
      if (in.length() > 2 && in.charAt(in.length() - 2) == '=') {
            out = new byte[(in.length() / 4 - 1) * 3 + 1];
        } else if (in.length() > 1 && in.charAt(in.length() - 1) == '=') {
            out = new byte[(in.length() / 4 - 1) * 3 + 2];
        } else {
            out = new byte[(in.length() / 4) * 3];
        }

        int i = 0;
        int index = 0;
        byte a1, a2, a3, a4;
        
        for (i = 0; i < in.length() - 4; i += 4) {
            a1 = decodeTable[in.charAt(i)];
            a2 = decodeTable[in.charAt(i + 1)];
            a3 = decodeTable[in.charAt(i + 2)];
            a4 = decodeTable[in.charAt(i + 3)];
            
            out[index] = (byte) ((a1 << 2) | (a2 >> 4));
            out[index + 1] = (byte) ((a2 << 4) | (a3 >> 2));
            out[index + 2] = (byte) ((a3 << 6) | a4);
            index += 3;
        }
        if (in.length() > 2 && in.charAt(in.length() - 2) == '=') {
            a1 = decodeTable[in.charAt(in.length() - 4)];
            a2 = decodeTable[in.charAt(in.length() - 3)];
            out[out.length - 1] = (byte) ((a2 >> 4) | (a1 << 2));
        } else if (in.length() > 1 && in.charAt(in.length() - 1) == '=') {
            a1 = decodeTable[in.charAt(in.length() - 4)];
            a2 = decodeTable[in.charAt(in.length() - 3)];
            a3 = decodeTable[in.charAt(in.length() - 2)];
            out[out.length - 2] = (byte) ((a1 << 2) | (a2 >> 4));
            out[out.length - 1] = (byte) ((a3 >> 2) | (a2 << 4));
        } else {
            a1 = decodeTable[in.charAt(in.length() - 4)];
            a2 = decodeTable[in.charAt(in.length() - 3)];
            a3 = decodeTable[in.charAt(in.length() - 2)];
            a4 = decodeTable[in.charAt(in.length() - 1)];
            out[out.length - 3] = (byte) ((a1 << 2) | (a2 >> 4));
            out[out.length - 2] = (byte) ((a2 << 4) | (a3 >> 2));
            out[out.length - 1] = (byte) ((a3 << 6) | a4);
        }
        return out;
    }
    
    /**
     * 非Base64字符(a-z, A-Z, 0-9, +, /)且非'='的都是无效字符，即需要过滤之
     * 
     * @param c - 带判断字符所对应的byte字节
     * @return true - 有效字符， false - 非法字符
     */
    private static boolean isValidChar(byte c) {
        // '=' is kept so decode can still see the padding; negative bytes and codes with a -1
        // table entry are dropped.
        if (c == '=')
            return true;
        else if (c >= 0 && c < 128  && decodeTable[c] != -1) 
            return true;
        else
            return false;
    }
}

/*
 * Converts between byte arrays and standard Base64 text using two lookup tables filled once in the
 * static block: ENCODE_TABLE maps a 6-bit value to its character, and DECODE_TABLE maps an ASCII
 * character back to its 6-bit value or -1. encode turns each full 3-byte group into 4 characters,
 * then encodes a 1- or 2-byte tail and pads it with '='. decode first compacts whitespace out in
 * place and requires a length that is a multiple of four. It decodes all but the last quartet
 * directly and handles the last one separately, because only that quartet may carry padding.
 */
package com.pelnotro.eyeScope.util;

/**
 * Base64编码解码工具类，编码结果由[A-Z,a-z,0-9,+,/]以及补位字符‘=’组成。
 * 解码时会忽略空格、回车、换行和制表符。
 */
public final class Base64Util {
    // 每组3个字节的比特数
    private static final int BLOCK_BITS = 24;
    // 16 位
    private static final int TWO_BYTES_BITS = 16;
    // 1 个字节有 8 个二进制比特位
    private static final int BYTE_BITS = 8;
    // Base64编码字符集大小
    private static final int BASE64_SIZE = 64;
    // 最高位设置为1时byte的值
    private static final int SIGN_MASK = -128;
    // ASCII集合的大小
    private static final int ASCII_LIMIT = 0x80;
    // 每组4个字符
    private static final int QUARTET_SIZE = 4;
    // 补位填充默认字符
    private static char PAD_CHAR = '=';
    // Base64编码字符集
    private static char[] ENCODE_TABLE = new char[BASE64_SIZE];
    // Base64解码字符映射集
    private static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

    // 初始化Base64解码字符映射集
    static {
        // Every slot starts at -1 so that any ASCII character outside the alphabet reads as
        // invalid; isBase64Char relies on this sentinel.
        for(int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }
        // A~Z，的ASCII码为0x41~0x5A，DECODE_TABLE相应的位置0~25，下面代码类似
        for(int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'A');
        }
        // a~z，的ASCII码为0x61~0x7A，DECODE_TABLE相应的位置26~51
        for(int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'a' + 26);
        }
        // 0~9，的ASCII码为0x30~0x39，DECODE_TABLE相应的位置52~61
        for(int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte)(i - '0' + 52);
        }
        // +
        DECODE_TABLE['+'] = 62;
        // /
        DECODE_TABLE['/'] = 63;
        // 初始化Base64编码字符集
        // 0~25对应A~Z
        for(int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char)('A' + i);
        }
        // 26~51对应a~z
        for(int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char)('a' + j);
        }
        // 52~61对应0~9
        for(int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char)('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 判断给定的字节是否在Base64的字符集之中
     */
    private static boolean isBase64Char(char c) {
        // The c < ASCII_LIMIT test comes first, so a non-ASCII char short-circuits before it could
        // index past the 128-entry table.
        return (c < ASCII_LIMIT && DECODE_TABLE[c] != -1);
    }

    /**
     * 判断给定的字节是否为一个补位填充字符
     */
    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    /**
     * 将原始数据按照Base64编码之后返回
     * @param original 待编码数据
     */
    public static String encode(byte[] original) {
        // 待编码的数组为null
        if(original == null){
            return null;
        }
        // 转换为位组集合
        int totalBits = original.length * BYTE_BITS;
        // An empty array encodes to the empty string rather than to a zero-length quartet array.
        if(totalBits == 0) {
            return "";
        }
        // The output holds one quartet per started 3-byte group, e.g. 10 bytes give 80 bits, lines
        // = 3 and remains = 8, so result has (3 + 1) * 4 = 16 characters.
        int remains = totalBits % BLOCK_BITS;
        int lines = totalBits / BLOCK_BITS;
        // 产生最后长度四个倍数的字符数组
        char[] result = new char[(remains != 0 ? lines + 1 : lines) * QUARTET_SIZE];
        // 假设待编码数据是1234567890的UTF-8编码，那么byte数组的大小为10，10B * 8b /24b = 3，4 * (3 + 1) = 16
        for(int i = 0, line = 0, index = 0; line < lines; line++) {
            byte b0 = original[i++];
            byte b1 = original[i++];
            byte b2 = original[i++];
            // The low 2 bits of b0 and the low 4 bits of b1 become the top bits of the second and
            // third characters.
            byte b0Less2 = (byte)(b0 & 0x03);
            byte b1Less4 = (byte)(b1 & 0x0F);
            // 右移后去掉符号扩展，取各字节的高位
            byte b0High6 = (byte)(((b0 & SIGN_MASK) == 0) ? (b0 >> 2) : ((b0 >> 2) ^ 0xC0));
            byte b1High4 = (byte)(((b1 & SIGN_MASK) == 0) ? (b1 >> 4) : ((b1 >> 4) ^ 0xF0));
            byte b2High2 = (byte)(((b2 & SIGN_MASK) == 0) ? (b2 >> 6) : ((b2 >> 6) ^ 0xFC));
            // 第一个字节的高6位
            result[index++] = ENCODE_TABLE[b0High6];
            // 第一个字节的低2位与第二个字节的高4位
            result[index++] = ENCODE_TABLE[b1High4 | (b0Less2 << 4)];
            // 第二个字节的低4位与第三个字节的高2位
            result[index++] = ENCODE_TABLE[b2High2 | (b1Less4 << 2)];
            // 第三个字节的低6位
            result[index++] = ENCODE_TABLE[b2 & 0x3F];
        }
        byte b0;
        // i points at the first byte not consumed by the full groups; remains is 8 or 16 when one
        // or two bytes are left over, and 0 leaves no tail to write.
        int i = lines * 3;
        // 最后的位数不足24位
        if(remains == BYTE_BITS){
            b0 = original[i];
            byte b0Less2 = (byte)(b0 & 0x03);
            // Here >> binds tighter than &, so the mask strips sign extension after the shift.
            // E.g. the single byte 0x4D: 0x4D >> 2 = 19 gives 'T', (0x4D & 3) << 4 = 16 gives 'Q',
            // so the output is "TQ==".
            result[lines * QUARTET_SIZE] = ENCODE_TABLE[b0 >> 2 & 0x3F];
            result[lines * QUARTET_SIZE + 1] = ENCODE_TABLE[b0Less2 << 4];
            result[lines * QUARTET_SIZE + 2] = result[lines * QUARTET_SIZE + 3] = PAD_CHAR;
        }else if(remains == TWO_BYTES_BITS){
            // 最后剩下2个字节，编码为3个字符，再补一个填充字符
            b0 = original[i];
            byte b1 = original[i + 1];
            byte b0Less2 = (byte)(b0 & 0x03);
            byte b1Less4 = (byte)(b1 & 0x0F);
            byte b0High6 = (byte)(((b0 & SIGN_MASK) == 0) ? (b0 >> 2) : ((b0 >> 2) ^ 0xC0));
            byte b1High4 = (byte)(((b1 & SIGN_MASK) == 0) ? (b1 >> 4) : ((b1 >> 4) ^ 0xF0));
            result[lines * QUARTET_SIZE] = ENCODE_TABLE[b0High6];
            result[lines * QUARTET_SIZE + 1] = ENCODE_TABLE[b1High4 | (b0Less2 << 4)];
            // The low 4 bits of the second byte fill the top of the third character, its bottom 2
            // bits stay zero, and one pad completes the quartet.
            result[lines * QUARTET_SIZE + 2] = ENCODE_TABLE[b1Less4 << 2];
            result[lines * QUARTET_SIZE + 3] = PAD_CHAR;
        }
        return new String(result);
    }

    /**
     * 将传入的字符串按照Base64解码，并将解码后的字节返回
     */
    public static byte[] decode(String encoded) {
        if(encoded == null) {
            return null;
        }
        // 去除空白字符
        char[] base64Data = encoded.toCharArray();
        // removeWhitespace compacts base64Data in place, so only the first len characters matter
        // afterwards; later positions keep stale characters that are never read.
        int len = removeWhitespace(base64Data);
        // 四的倍数判断
        if(len % QUARTET_SIZE != 0) {
            // should be divisible by four
            return null;
        }
        int numberQuadruple = (len / QUARTET_SIZE);
        // Empty or whitespace-only input gives zero quartets and an empty array, not null.
        if(numberQuadruple == 0) {
            return new byte[0];
        }
        // Sized for three bytes per quartet; when the final quartet is padded, the result is
        // copied into a shorter array below.
        byte[] decodedData = new byte[numberQuadruple * 3];
        byte b1Less2;
        byte b1Less4;
        // 确定最后四位的特殊字符情况，包括==和=
        char d1, d2, d3, d4;
        int i = 0, j = 0, k = 0;
        // 除最后一组外，每四个字符为一组解码为三个字节
        for(; i < numberQuadruple - 1; i++) {
            d1 = base64Data[j++];
            d2 = base64Data[j++];
            d3 = base64Data[j++];
            d4 = base64Data[j++];
            // Every quartet but the last must hold four alphabet characters; a '=' here fails
            // isBase64Char and the whole decode returns null.
            if(!isBase64Char(d1) || !isBase64Char(d2) || !isBase64Char(d3) || !isBase64Char(d4)) {
                return null;
            }
            byte l1 =  DECODE_TABLE[d1];
            byte h1 =  DECODE_TABLE[d2];
            byte l2 =  DECODE_TABLE[d3];
            byte h2 =  DECODE_TABLE[d4];
            // Table values are 0..63, so the shifts see no sign bits, and the byte casts drop bits
            // above 8. The four 6-bit values are repacked as 8+8+8 bits: l1 with the top 2 bits of
            // h1, the low 4 of h1 with the top 4 of l2, and the low 2 of l2 with h2.
            decodedData[k++] = (byte)(l1 << 2 | h1 >> 4);
            decodedData[k++] = (byte)(((h1 & 0xf) << 4) | ((l2 >> 2) & 0xf));
            decodedData[k++] = (byte)(h2 | (l2 << 6));
        }
        // 最后一组，需要处理补位字符
        d1 = base64Data[j++];
        d2 = base64Data[j++];
        if(isBase64Char(d1) && isBase64Char(d2)) {
            byte b1 = DECODE_TABLE[d1];
            b1Less2 = DECODE_TABLE[d2];
            d3 = base64Data[j++];
            d4 = base64Data[j];
            // Three shapes of final quartet are accepted: no padding, a single '=' in the last
            // position, or '==' in the last two. Other arrangements, such as a pad in the first
            // two positions, fall through to return null.
            if(isBase64Char(d3) && isBase64Char(d4)) {
                // 没有补位
                b1Less4 = DECODE_TABLE[d3];
                byte b4 = DECODE_TABLE[d4];
                decodedData[k++] = (byte)(b1 << 2 | b1Less2 >> 4);
                decodedData[k++] = (byte)(((b1Less2 & 0xf) << 4) | ((b1Less4 >> 2) & 0xf));
                decodedData[k++] = (byte)(b4 | (b1Less4 << 6));
                return decodedData;
            }else if(!isPadChar(d3) && isPadChar(d4)) {
                // 一个补位字符，最后一组解码为两个字节
                b1Less4 = DECODE_TABLE[d3];
                // With one pad only 16 data bits exist, so the low 2 bits of the third character
                // must be zero; nonzero bits are rejected with null.
                if ((b1Less4 & 0x3 ) != 0) {
                    return null;
                }
                // Trimmed to the exact length: the bytes of the full quartets plus two.
                byte[] actual_data = new byte[(numberQuadruple * 3 - 3) + 2];
                System.arraycopy(decodedData, 0, actual_data, 0, numberQuadruple * 3 - 3);
                actual_data[k++] = (byte)(b1 << 2 | b1Less2 >> 4);
                actual_data[k++] = (byte)(((b1Less2 & 0xf) << 4) | ((b1Less4 >> 2) & 0xf));
                return actual_data;
            }else if(isPadChar(d3) && isPadChar(d4)){
                // 两个补位字符，最后一组解码为一个字节
                if((b1Less2 & 0xf) != 0) {
                    return null;
                }
                byte[] actual_data = new byte[(numberQuadruple * 3 - 3) + 1];
                System.arraycopy(decodedData, 0, actual_data, 0, numberQuadruple * 3 - 3);
                actual_data[k++] = (byte)(b1 << 2 | b1Less2 >> 4);
                return actual_data;
            }
        }
        return null;
    }

    private static boolean isWhitespace(char c)
    {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    /**
     * Two-pointer compaction: newSize trails i and receives each kept character, e.g. "TQ\n=="
     * becomes "TQ==" plus one stale char, and the method returns 4. Null input counts as length 0.
     */
    private static int removeWhitespace(char[] data)
    {
        if(data == null)
        {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++)
        {
            if (!isWhitespace(data[i]))
            {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }
}

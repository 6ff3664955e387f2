package com.dalleria.mvaccine.crypto;

public final class HexCodec {
    public static byte[] decodeHex(byte[] buff)
    {
        if (buff.length % 2 == 1)
        {
            return null;
        }
        byte[] mac = new byte[buff.length/2];
        int i = 0;
        int k = 0;
        while (i < buff.length)
        {
            int j;
            if (buff[i] >= 97)
            {
                j = buff[i] - 87;
            }
            else if (buff[i] >= 65)
            {
                j = buff[i] - 55;
            }
            else
            {
                j = buff[i] - 48;
            }
            j = j << 4;
            if (buff[(i + 1)] >= 97)
            {
                j += (buff[(i + 1)] - 87);
            }
            else if (buff[(i + 1)] >= 65)
            {
                j += buff[(i + 1)] - 55;
            }
            else
            {
                j += (buff[(i + 1)] - 48);
            }
            mac[(k++)] = ((byte) j);
            i += 2;
        }
        return mac;
    }

    public static byte[] decodeHex(String buf)
    {
        return decodeHex(buf.getBytes());
    }

    public static String encodeHex(byte[] bytes, int upper, int splitWithBlank)
    {
        int i;
        StringBuffer sb = new StringBuffer(256);

        int dataLen = bytes.length;

        int nblock = dataLen / 16;
        for (int k = 0; k <= nblock; k++)
        {
            StringBuffer line = new StringBuffer(83);

            int start = k * 16;

            int remainLen = dataLen - start;
            int lineLen = 16;
            if (remainLen < 16) {
                lineLen = remainLen;
            }
            for (i = 0; i < lineLen; i++)
            {
                int b = bytes[(i + start)] >> 4 & 0xF;
                char msb = FileUtils.digitChar(b, 16);

                b = bytes[(i + start)] & 0xF;
                char lsb = FileUtils.digitChar(b, 16);
                if (upper == 0)
                {
                    line.append(Character.toLowerCase(msb));
                    line.append(Character.toLowerCase(lsb));
                }
                else
                {
                    line.append(Character.toUpperCase(msb));
                    line.append(Character.toUpperCase(lsb));
                }
                if ((splitWithBlank == 1) && (
                        (k != nblock) || (i != lineLen - 1))) {
                    line.append(DhSessionCipher.unscramble(""));
                }
            }
            sb.append(line.toString());
        }
        return sb.toString();
    }

    public static String toLowerHex(byte[] buf)
    {
        return encodeHex(buf, 0, 0);
    }

    public static String toLowerHexSeparated(byte[] buf)
    {
        return encodeHex(buf, 0, 1);
    }

    public static String toUpperHex(byte[] buf)
    {
        return encodeHex(buf, 1, 0);
    }

    public static String toUpperHexSeparated(byte[] buf)
    {
        return encodeHex(buf, 1, 1);
    }
}

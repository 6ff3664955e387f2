package com.dalleria.kscvr;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class provides a PEM encoder and a PEM decoder.
 */
public class KSPem
{
    private final static String BEGIN = "-----BEGIN ";
    private final static String END = "-----END ";
    private final static String TAIL = "-----";
    private final static String NEWLINE = "\r\n";
    
    /**
     * Encode a binary byte array to a PEM string.
     * 
     * @param header PEM header
     * @param input A binary byte array to encode.
     * @return A PEM string.
     */
    public static String encode(String header, byte[] input) throws KSException {
        if(input == null) throw new KSException("input is null.");
        if(header == null) throw new KSException("pemheader is null.");
        
        // 48 bytes is a multiple of 3, so each full line encodes to 64 Base64 characters with no
        // padding.
        byte[] tmp = new byte[48];
        int maxi = input.length / 48;
        int i, ii;
        String retval = null, encoded = null;
        
        retval = BEGIN + header;
        retval += TAIL;
        retval += NEWLINE;
        
        for(i = 0; i < maxi; i++) {
            ii = i * 48;
            System.arraycopy(input, ii, tmp, 0, 48);
            encoded = new String(KSBase64.encode(tmp));
            retval += encoded;
            retval += NEWLINE;
        }
        
        // The remainder goes on one shorter line. For 100 bytes that is two 48-byte lines and a
        // 4-byte line. Empty input gives only the BEGIN and END lines.
        if((input.length % 48) > 0) {
            byte[] tmp1 = new byte[input.length % 48];
            System.arraycopy(input, i * 48, tmp1, 0, input.length % 48);
            encoded = new String(KSBase64.encode(tmp1));
            retval += encoded;
            retval += NEWLINE;
        }
        
        retval += END + header;
        retval += TAIL;
        retval += NEWLINE;
        
        return retval;        
    }
    
    /**
     * Decode a PEM string to a binary byte array.
     * 
     * @param input A PEM string to decode.
     * @return The decoded binary byte array.
     */
    public static byte[] decode(String input) throws Exception {        
        if(input == null) throw new KSException("input is null.");
        // Each delimiter character counts alone, so CRLF and bare LF both split lines, and empty
        // lines are skipped.
        StringTokenizer st = new StringTokenizer(input, NEWLINE);
        String retval = "";
        
        // This drops the BEGIN line. It throws if the input has no non-empty line.
        st.nextToken();
        
        while(st.countTokens() > 1) retval += st.nextToken();
        
        return KSBase64.decode(retval);
    }   
    
    /**
     * Encode a file to a PEM string.
     * 
     * @param filename A filename where a binary byte array to encode.
     * @param pemheader PEM header
     * @return A PEM string.
     */
     public static String encodePemFile(String filename, String pemheader) throws KSException, IOException {
        if(filename == null) throw new KSException("file name is null.");
        if(pemheader == null) throw new KSException("pemheader is null.");
        
        byte[] input = KSUtil.readFile(filename);
        return encode(pemheader, input);
    }
    
    /**
     * Decode a PEM string and save the binary result to a file.
     * 
     * @param filename A filename where the decoded byte array is saved.
     * @param pem A PEM string to decode.
     */
    public static void decodePemFile(String filename, String pem) throws Exception {
        if(filename == null) throw new KSException("file name is null.");
        if(pem == null) throw new KSException("input cert is null.");
        
        // If decoding throws, saveFile is never called.
        byte[] output = decode(pem);
        KSUtil.saveFile(filename, output);
    }    
}

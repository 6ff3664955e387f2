/*
 * Builds outgoing request frames and parses incoming ones for a session-based signing exchange;
 * every outgoing frame goes through FrameCodec.encode and every incoming one through
 * FrameCodec.decode. Most requests begin with a 21-byte header: a carrier code byte followed by a
 * 20-byte space-padded phone identifier. A session starts when the peer's public key is parsed by
 * parseSession or parseResponse. Next, buildAckY or buildAckN sends a random seed encrypted to
 * that key and derives the cipher key, IV and MAC key from the seed, keeping them in fields. Later
 * calls encrypt and decrypt bodies with those keys, parse key blocks into shared fields, and use
 * those fields in buildSignedRequest. Results come back as negative int codes or null, and
 * errorCode holds the last signing failure.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

public class HsmProtocol {
    /**
     * Digest length in bytes; it sizes macKey and the slice of derived material copied into it.
     */
    private static final int HASH_LENGTH = 20;
    private static final String EMPTY = "";
    /**
     * Size of each largeKeys entry; smallKeys entries are a fixed 20 bytes.
     */
    private static final int LONG_KEY_LENGTH = 32;
    /**
     * Set by verifyPacket to the first and second length-prefixed fields of the decrypted body.
     * They are stored before the MAC is compared, so they hold the new values even when
     * verifyPacket returns -105.
     */
    byte[] firstBlock;
    byte[] secondBlock;
    /**
     * Set to -102 only by buildSignedRequest, when signing or validation throws; nothing in this
     * class resets it after construction.
     */
    protected int errorCode;
    /**
     * Filled only by key-block types 4 and 20. buildSignedRequest uses a 32-byte largeKeys entry
     * for 256-byte signatures and the 20-byte smallKeys entry at the same index for 128-byte ones.
     */
    protected byte[][] largeKeys;
    /**
     * Holds bytes 32 to 51 of the material derived from the session seed; it keys the MAC that
     * verifyPacket checks.
     */
    private byte[] macKey;
    private String identifier;
    /**
     * Session cipher key. Together with iv, it is read by encryptBlock and decryptBody. deriveKeys
     * copies into these arrays in place, so every later use sees the newest session.
     */
    private byte[] key;
    /**
     * Entry count for key-block types 17 to 20, taken from byte 2 of the decrypted body;
     * buildSignedRequest signs exactly this many entries.
     */
    protected int blockCount;
    /**
     * Taken from the first byte of a parseMessage or parseBlocks frame and kept signed, so 0xFF
     * reads as -1. It selects both the parseKeyBlocks layout and the signing branch.
     */
    protected byte type;
    /**
     * First byte of a session frame; 1 selects NativePkcs1Signer.signPkcs1, and any other value
     * selects signPkcs1Other.
     */
    protected byte mode;
    protected byte[][] smallKeys;
    private byte[] iv;
    /**
     * Raw token section of the last session frame whose section length was non-zero; a zero length
     * leaves it untouched.
     */
    private byte[] tokenData;
    /**
     * Last byte of the frame given to parseResponse.
     */
    private byte status;
    /**
     * Length-prefixed body of the last frame given to parsePayload.
     */
    protected byte[] payload;
    protected int tokenCount;
    /**
     * Big-endian two-byte length read from bytes 1 and 2 of a session frame.
     */
    private int peerKeyLength;
    protected byte[][] tokens;
    /**
     * Peer public key from parseSession or parseResponse. buildAckY and buildAckN encrypt their
     * seed to it and size that ciphertext from its modulus, so one of those parsers must run
     * first.
     */
    private byte[] peerKey;
    /**
     * Every frame leaving or entering this class is encoded or decoded by this one instance.
     */
    private FrameCodec codec;
    /**
     * Blocks from key-block types -1, 1, 2, 3 and 17 to 19; buildSignedRequest signs with them.
     */
    protected byte[][] blocks;
    /**
     * Trailing length-prefixed field of key-block types 3, 4, 19 and 20; nothing in this class
     * reads it back.
     */
    protected byte[] extra;

    /**
     * Leaves PhoneInfo as it is, unlike the other two constructors, which initialize it before any
     * header is built.
     */
    public HsmProtocol() {
        this.errorCode = 0;
        this.key = new byte[16];
        this.iv = new byte[16];
        this.macKey = new byte[HASH_LENGTH];
        this.codec = new FrameCodec();
    }

    /**
     * Same field setup, then hands both the string and the context to PhoneInfo.initialize.
     */
    public HsmProtocol(final String s, final Context context) {
        this.errorCode = 0;
        this.key = new byte[16];
        this.iv = new byte[16];
        this.macKey = new byte[HASH_LENGTH];
        this.codec = new FrameCodec();
        PhoneInfo.initialize(s, context);
    }

    /**
     * Same field setup, then initializes PhoneInfo from the context alone.
     */
    public HsmProtocol(final Context context) {
        this.errorCode = 0;
        this.key = new byte[16];
        this.iv = new byte[16];
        this.macKey = new byte[HASH_LENGTH];
        this.codec = new FrameCodec();
        PhoneInfo.initialize(context);
    }

    /**
     * Encodes a bare 21-byte header; buildSyncRequest and buildStatusRequest produce the same
     * bytes.
     */
    protected byte[] buildHandshake() throws IOException, CryptoException {
        final byte[] buildHeader = buildHeader();
        return this.codec.encode(buildHeader);
    }

    /**
     * Decodes a session response whose last byte is a status. Statuses 2, 3, 4, 5, 6 and 7 return
     * -501, -502, -504, -505, -506 and -507, and nothing else is parsed. Any other status parses
     * the frame exactly like parseSession and returns 0. Ranges are guarded by checkRange, except
     * within the inner token scan, which throws its own IOException.
     */
    protected int parseResponse(final byte[] array) throws IOException, CryptoException, Exception {
        final byte[] decode = this.codec.decode(array);
        Logger.log(DhSessionCipher.text(""), decode);
        Logger.debug(CipherString.setValue("") + (decode.length - 1));
        Logger.debug(DhSessionCipher.text("") + decode.length);
        this.status = decode[decode.length - 1];
        Logger.debug(CipherString.setValue("") + this.status);
        switch (this.status) {
            case 6: {
                Logger.debug(DhSessionCipher.text(""));
                return -506;
            }
            case 4: {
                Logger.debug(DhSessionCipher.text(""));
                return -504;
            }
            case 5: {
                Logger.debug(CipherString.setValue(""));
                return -505;
            }
            case 2: {
                Logger.debug(DhSessionCipher.text(""));
                return -501;
            }
            case 3: {
                Logger.debug(CipherString.setValue(""));
                return -502;
            }
            case 7: {
                Logger.debug(CipherString.setValue(""));
                return -507;
            }
            default: {
                // The frame needs at least the mode byte and the two-byte key length.
                checkRange(decode, 0, 3);
                this.mode = decode[0];
                Logger.debug(DhSessionCipher.text("") + this.mode);
                // Big-endian length; for example, bytes 0x01 0x00 give 256.
                this.peerKeyLength = (decode[1] & 0xFF) << 8;
                this.peerKeyLength += (decode[2] & 0xFF);
                Logger.debug(CipherString.setValue("") + this.peerKeyLength);
                // The extra 2 covers the token-section length that follows the key, so the two
                // reads after the copy stay in bounds.
                checkRange(decode, 3, this.peerKeyLength + 2);
                System.arraycopy(decode, 3, this.peerKey = new byte[this.peerKeyLength], 0, this.peerKeyLength);
                // Token-section length, big-endian, right after the key. For example, a 140-byte
                // key puts the length at offsets 143 and 144 and the section at 145.
                final int n = decode[3 + this.peerKeyLength] & 0xFF;
                final int n2 = decode[4 + this.peerKeyLength] & 0xFF;
                final int n3 = 5 + this.peerKeyLength;
                final int val = (n << 8) + n2;
                Logger.debug(DhSessionCipher.text("") + val);
                // A zero length leaves tokenData holding the previous frame's section.
                if (val != 0) {
                    checkRange(decode, n3, val);
                    System.arraycopy(decode, n3, this.tokenData = new byte[val], 0, val);
                }
                else {
                    Logger.debug(CipherString.setValue(""));
                }
                if (val != 0) {
                    // The section starts with a two-byte token count and one skipped byte, so
                    // tokens begin at offset 3.
                    checkRange(this.tokenData, 0, 3);
                    this.tokenCount = ((this.tokenData[0] & 0xFF) << 8) + (this.tokenData[1] & 0xFF);
                    this.tokens = new byte[this.tokenCount][];
                    // val - 3 cannot be negative here, because checkRange has just shown that val
                    // is at least 3.
                    final byte[] array2 = new byte[val - 3];
                    System.arraycopy(this.tokenData, 3, array2, 0, array2.length);
                    int n4 = 0;
                    int i = 0;
                    // If the count asks for more tokens than the bytes hold, the scan reaches the
                    // end and throws; bytes after the last token are ignored.
                    while (i < this.tokenCount) {
                        // each token runs up to its second ';', which is not copied
                        int n5 = 0;
                        int j = n4;
                        while (n5 < 2) {
                            if (j >= array2.length) {
                                throw new IOException("Malformed packet");
                            }
                            if (array2[j] == ';') {
                                ++n5;
                            }
                            ++j;
                        }
                        // For the bytes "a;b;c;d;" with a count of 2, the first scan stops with j
                        // = 4, which gives the 3-byte token "a;b". The next scan starts at 4 and
                        // gives "c;d".
                        this.tokens[i] = new byte[j - n4 - 1];
                        System.arraycopy(array2, n4, this.tokens[i], 0, this.tokens[i].length);
                        n4 = j;
                        ++i;
                    }
                }
                else {
                    // Only the count is reset; tokens keeps whatever array it last held.
                    this.tokenCount = 0;
                }
                return 0;
            }
        }
    }

    /**
     * Signs with key material from the last parsed key block and returns an encoded, encrypted
     * request. It returns null with errorCode -102 when a signer or the Validator throws, and null
     * with errorCode untouched when the type is unknown. The path prefix s names two files: the
     * first goes to the Validator and, for type -1, is also sent as the signature; the second is
     * parsed as a certificate and sent along. The caller's array goes to every signer and is
     * zeroed afterwards.
     */
    protected byte[] buildSignedRequest(final String s, final byte[] array) throws IOException, CryptoException, Exception {
        // Signature size in bytes: it stays 256 unless the certificate's key has a modulus of at
        // most 33 words, which switches it to 128.
        int n = 256;
        final byte[] buildHeader = this.buildHeader();
        final byte[] bytes = FileUtils.readFile(s + CipherString.setValue(""));
        Logger.log(DhSessionCipher.text(""), bytes);
        final byte[] bytes2 = FileUtils.readFile(s + CipherString.setValue(""));
        if (new CertificateInfo(bytes2).createKey().modulusWords <= 33) {
            n = 128;
        }
        byte[] signPkcs1;
        try {
            Logger.log(DhSessionCipher.text(""), CipherString.setValue("") + this.type);
            Logger.log(DhSessionCipher.text(""), CipherString.setValue("") + this.mode);
            // type comes from parseMessage or parseBlocks, and mode from parseSession or
            // parseResponse, so those must run first.
            switch (this.type) {
                case -1: {
                    signPkcs1 = new byte[bytes.length];
                    System.arraycopy(bytes, 0, signPkcs1, 0, bytes.length);
                    break;
                }
                // Types 1 to 3 sign the single block with false as the last argument; key-entry
                // types pass true.
                case 1:
                case 2:
                case 3: {
                    if (this.mode == 1) {
                        signPkcs1 = NativePkcs1Signer.signPkcs1(this.blocks[0], s, array, n, false);
                    }
                    else {
                        signPkcs1 = NativePkcs1Signer.signPkcs1Other(this.blocks[0], s, array, n, false);
                    }
                    break;
                }
                // Type 4 has one key pair and picks the half that matches the signature size.
                case 4: {
                    byte[] array4;
                    if (n == 128) {
                        array4 = this.smallKeys[0];
                    }
                    else {
                        array4 = this.largeKeys[0];
                    }
                    if (this.mode == 1) {
                        signPkcs1 = NativePkcs1Signer.signPkcs1(array4, s, array, n, true);
                    }
                    else {
                        signPkcs1 = NativePkcs1Signer.signPkcs1Other(array4, s, array, n, true);
                    }
                    break;
                }
                case 17:
                case 18:
                case 19:
                case 20: {
                    // n3 accumulates each signature length plus its two-byte length prefix.
                    final byte[][] value = new byte[this.blockCount][];
                    int n3 = 0;
                    if (this.mode == 1) {
                        for (int i = 0; i < this.blockCount; ++i) {
                            if (this.type == 20) {
                                byte[] array2;
                                if (n == 128) {
                                    array2 = this.smallKeys[i];
                                }
                                else {
                                    array2 = this.largeKeys[i];
                                }
                                value[i] = NativePkcs1Signer.signPkcs1(array2, s, array, n, true);
                            }
                            else {
                                value[i] = NativePkcs1Signer.signPkcs1(this.blocks[i], s, array, n, false);
                            }
                            n3 += value[i].length + 2;
                        }
                    }
                    else {
                        for (int j = 0; j < this.blockCount; ++j) {
                            if (this.type == 20) {
                                byte[] array3;
                                if (n == 128) {
                                    array3 = this.smallKeys[j];
                                }
                                else {
                                    array3 = this.largeKeys[j];
                                }
                                value[j] = NativePkcs1Signer.signPkcs1Other(array3, s, array, n, true);
                            }
                            else {
                                value[j] = NativePkcs1Signer.signPkcs1Other(this.blocks[j], s, array, n, false);
                            }
                            n3 += value[j].length + 2;
                        }
                    }
                    // count byte, then each signature prefixed with its 2-byte length
                    signPkcs1 = new byte[n3 + 1];
                    // The count is written as one byte, so only its low 8 bits survive. Two
                    // 128-byte signatures give n3 = 260 and a 261-byte array: the count at 0, a
                    // length at 1 and 2, the first signature at 3 to 130, a length at 131 and 132,
                    // and the second signature at 133 to 260.
                    signPkcs1[0] = (byte)this.blockCount;
                    int n4 = 1;
                    for (int k = 0; k < this.blockCount; ++k) {
                        // n5 is the index of the low length byte; n4 then moves past both length
                        // bytes.
                        final int n5 = n4 + 1;
                        signPkcs1[n4] = (byte)(value[k].length >>> 8 & 0xFF);
                        n4 = n5 + 1;
                        signPkcs1[n5] = (byte)(value[k].length & 0xFF);
                        System.arraycopy(value[k], 0, signPkcs1, n4, value[k].length);
                        n4 += value[k].length;
                    }
                    break;
                }
                default: {
                    signPkcs1 = null;
                    break;
                }
            }
        }
        catch (Exception ex) {
            Logger.log(DhSessionCipher.text(""), CipherString.setValue(""));
            this.errorCode = -102;
            return null;
        }
        final Validator validator = new Validator();
        try {
            // unwrapAndCache sees the caller's array intact; once it returns, every byte of that
            // array is set to zero, so callers must not read it again.
            validator.unwrapAndCache(bytes, array);
            if (array != null && array.length > 0) {
                for (int n6 = 0; n6 < array.length; ++n6) {
                    array[n6] = 0;
                }
            }
        }
        catch (Exception ex2) {
            Logger.log(DhSessionCipher.text(""), CipherString.setValue(""));
            this.errorCode = -102;
            return null;
        }
        // The digest appended to the body comes from the result cached by unwrapAndCache.
        final byte[] bytes3 = validator.cachedResult.getDigest();
        if (signPkcs1 == null) {
            return null;
        }
        // The body is laid out as: a 2-byte signature length, the signature, a 2-byte certificate
        // length, the certificate, a 1-byte digest length, and the digest. A 128-byte signature, a
        // 900-byte certificate and a 20-byte digest give 1053 bytes, which encryptBlock pads to
        // 1056.
        final byte[] array7 = new byte[2 + (signPkcs1.length + 2 + bytes2.length + 1) + bytes3.length];
        array7[0] = (byte)(signPkcs1.length >>> 8 & 0xFF);
        array7[1] = (byte)(signPkcs1.length & 0xFF);
        System.arraycopy(signPkcs1, 0, array7, 2, signPkcs1.length);
        array7[2 + signPkcs1.length] = (byte)(bytes2.length >>> 8 & 0xFF);
        array7[3 + signPkcs1.length] = (byte)(bytes2.length & 0xFF);
        System.arraycopy(bytes2, 0, array7, 4 + signPkcs1.length, bytes2.length);
        // Only the low 8 bits of the digest length are written.
        array7[4 + signPkcs1.length + bytes2.length] = (byte)(bytes3.length & 0xFF);
        System.arraycopy(bytes3, 0, array7, 5 + signPkcs1.length + bytes2.length, bytes3.length);
        final byte[] encryptBlock = this.encryptBlock(array7);
        // The outer frame is the header, a two-byte ciphertext length and the ciphertext, then it
        // is encoded.
        final byte[] array8 = new byte[buildHeader.length + 2 + encryptBlock.length];
        System.arraycopy(buildHeader, 0, array8, 0, buildHeader.length);
        array8[buildHeader.length] = (byte)(encryptBlock.length >>> 8 & 0xFF);
        array8[buildHeader.length + 1] = (byte)(encryptBlock.length & 0xFF);
        System.arraycopy(encryptBlock, 0, array8, buildHeader.length + 2, encryptBlock.length);
        return this.codec.encode(array8);
    }

    /**
     * Decodes a frame, skips its first two bytes, decrypts the rest with the session keys, and
     * splits out two length-prefixed blocks and a MAC. It returns -105 when the MAC does not match
     * and 0 otherwise; bad lengths throw IOException.
     */
    protected int verifyPacket(byte[] array) throws IOException, CryptoException, Exception {
        array = this.codec.decode(array);
        checkRange(array, 0, 2);
        final byte[] array2 = new byte[array.length - 2];
        System.arraycopy(array, 2, array2, 0, array.length - 2);
        final byte[] decryptBody = this.decryptBody(array2);
        checkRange(decryptBody, 0, 2);
        // Decrypted layout: a 2-byte length n, then n bytes, then a 2-byte length n5, then n5
        // bytes, then a 1-byte MAC length, then the MAC. The padding left by decryption is
        // ignored.
        final int n = ((decryptBody[0] & 0xFF) << 8) + (decryptBody[1] & 0xFF);
        // The extra 2 makes sure the second block's length bytes are present as well.
        checkRange(decryptBody, 2, n + 2);
        System.arraycopy(decryptBody, 2, this.firstBlock = new byte[n], 0, n);
        final int n2 = decryptBody[n + 2] & 0xFF;
        final int n3 = decryptBody[n + 3] & 0xFF;
        final int n4 = n + 4;
        final int n5 = (n2 << 8) + n3;
        // The extra 1 covers the MAC length byte that follows the second block.
        checkRange(decryptBody, n4, n5 + 1);
        System.arraycopy(decryptBody, n4, this.secondBlock = new byte[n5], 0, n5);
        final int n6 = decryptBody[n4 + n5] & 0xFF;
        checkRange(decryptBody, n4 + n5 + 1, n6);
        final byte[] array3 = new byte[n6];
        System.arraycopy(decryptBody, n4 + n5 + 1, array3, 0, n6);
        // The MAC covers both length fields and both blocks. With n = 3 and n5 = 5, it covers
        // bytes 0 to 11, with the MAC length at 12 and the MAC from 13.
        final int n7 = 4 + n + n5;
        final byte[] array4 = new byte[n7];
        System.arraycopy(decryptBody, 0, array4, 0, n7);
        // The received MAC is compared against one computed with macKey by the codec.
        if (!this.bytesEqual(array3, this.codec.mac(this.macKey, array4))) {
            return -105;
        }
        return 0;
    }

    protected byte[] buildRaw() throws IOException, CryptoException {
        // Returns whatever codec.empty produces, without a header.
        return this.codec.empty();
    }

    /**
     * Reads the phone number on every call, also storing it in identifier, and turns it into a
     * fixed 20-byte field using the platform default charset. A null number throws
     * NullPointerException at getBytes.
     */
    private byte[] buildIdentifier() {
        this.identifier = PhoneInfo.getPhoneNumber();
        final byte[] bytes = this.identifier.getBytes();
        final byte[] value = new byte[20];
        // Byte 32 is the ASCII space, so unused positions read as spaces.
        for (int i = 19; i >= 0; --i) {
            value[i] = 32;
        }
        // Only 10-, 11- and 12-byte numbers are copied; any other length leaves the field all
        // spaces.
        if (bytes.length == 10) {
            System.arraycopy(bytes, 0, value, 0, 10);
        }
        else if (bytes.length == 11) {
            System.arraycopy(bytes, 0, value, 0, 11);
        }
        else if (bytes.length == 12) {
            System.arraycopy(bytes, 0, value, 0, 12);
        }
        return value;
    }

    /**
     * Same encoded bare header as buildHandshake.
     */
    protected byte[] buildSyncRequest() throws IOException, CryptoException {
        final byte[] buildHeader = this.buildHeader();
        return this.codec.encode(buildHeader);
    }

    /**
     * Byte 0 of the decoded frame is the key-block type, bytes 1 and 2 are skipped, and the
     * remainder is decrypted and parsed by parseKeyBlocks. A decoded frame shorter than 3 bytes
     * throws NegativeArraySizeException when the copy buffer is allocated.
     */
    protected void parseMessage(byte[] array) throws IOException, CryptoException {
        array = this.codec.decode(array);
        final byte[] array2 = new byte[array.length - 3];
        Logger.log("", CipherString.setValue("") + array);
        System.arraycopy(array, 3, array2, 0, array.length - 3);
        final byte[] decryptBody = this.decryptBody(array2);
        // type is assigned only after decryption succeeds, so a failing decrypt leaves the
        // previous type in place.
        this.type = (byte)(array[0] & 0xFF);
        Logger.log("", DhSessionCipher.text("") + this.type);
        this.parseKeyBlocks(decryptBody);
        Logger.log("", CipherString.setValue("") + decryptBody);
    }

    /**
     * Parses the same frame layout as parseMessage and differs only in what it logs.
     */
    protected void parseBlocks(byte[] array) throws IOException, CryptoException {
        array = this.codec.decode(array);
        final byte[] array2 = new byte[array.length - 3];
        System.arraycopy(array, 3, array2, 0, array.length - 3);
        final byte[] decryptBody = this.decryptBody(array2);
        this.type = (byte)(array[0] & 0xFF);
        this.parseKeyBlocks(decryptBody);
        Logger.log("", DhSessionCipher.text("") + decryptBody);
    }

    /**
     * Parses the peer's session frame into mode, peerKey and the token fields. The layout is: a
     * mode byte, a 2-byte key length, the key, a 2-byte token-section length, and the section.
     * Unlike parseResponse, it reads no status byte and has no return code.
     */
    protected void parseSession(final byte[] array) throws IOException, CryptoException, Exception {
        final byte[] decode = this.codec.decode(array);
        Logger.log(CipherString.setValue(""), decode);
        checkRange(decode, 0, 3);
        this.mode = decode[0];
        Logger.debug(DhSessionCipher.text("") + decode);
        Logger.debug(CipherString.setValue("") + this.mode);
        this.peerKeyLength = (decode[1] & 0xFF) << 8;
        this.peerKeyLength += (decode[2] & 0xFF);
        Logger.debug(DhSessionCipher.text("") + this.peerKeyLength);
        // As in parseResponse, the extra 2 keeps the section-length reads inside the frame.
        checkRange(decode, 3, this.peerKeyLength + 2);
        System.arraycopy(decode, 3, this.peerKey = new byte[this.peerKeyLength], 0, this.peerKeyLength);
        final int n = decode[3 + this.peerKeyLength] & 0xFF;
        final int n2 = decode[4 + this.peerKeyLength] & 0xFF;
        final int n3 = 5 + this.peerKeyLength;
        final int val = (n << 8) + n2;
        Logger.debug(CipherString.setValue("") + val);
        if (val != 0) {
            checkRange(decode, n3, val);
            System.arraycopy(decode, n3, this.tokenData = new byte[val], 0, val);
        }
        else {
            Logger.debug(DhSessionCipher.text(""));
        }
        if (val != 0) {
            checkRange(this.tokenData, 0, 3);
            this.tokenCount = ((this.tokenData[0] & 0xFF) << 8) + (this.tokenData[1] & 0xFF);
            this.tokens = new byte[this.tokenCount][];
            final byte[] array2 = new byte[val - 3];
            System.arraycopy(this.tokenData, 3, array2, 0, array2.length);
            int n4 = 0;
            int i = 0;
            while (i < this.tokenCount) {
                // each token runs up to its second ';', which is not copied
                int n5 = 0;
                int j = n4;
                while (n5 < 2) {
                    if (j >= array2.length) {
                        throw new IOException("Malformed packet");
                    }
                    if (array2[j] == ';') {
                        ++n5;
                    }
                    ++j;
                }
                this.tokens[i] = new byte[j - n4 - 1];
                System.arraycopy(array2, n4, this.tokens[i], 0, this.tokens[i].length);
                n4 = j;
                ++i;
            }
        }
        else {
            this.tokenCount = 0;
        }
    }

    /**
     * Reads a two-byte big-endian length and copies that many bytes into payload; any trailing
     * bytes are ignored. It always returns 0 and throws IOException when the length exceeds the
     * frame.
     */
    protected int parsePayload(byte[] array) throws IOException, CryptoException, Exception {
        array = this.codec.decode(array);
        checkRange(array, 0, 2);
        final int val = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
        checkRange(array, 2, val);
        System.arraycopy(array, 2, this.payload = new byte[val], 0, val);
        return 0;
    }

    /**
     * Returns 0 for an empty array and -1 otherwise; a null array throws NullPointerException.
     */
    public int validateEmpty(final byte[] array) throws IOException, CryptoException {
        if (array.length == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Reports the last value buildSignedRequest stored, or 0 if it never failed.
     */
    protected int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Appends a two-byte length and the string's platform-default bytes to the header. For
     * example, "abc" gives 26 bytes, with 0x00 0x03 at offsets 21 and 22. Only the low 16 bits of
     * longer lengths are kept.
     */
    protected byte[] buildTextRequest(final String s) throws IOException, CryptoException {
        final byte[] buildHeader = this.buildHeader();
        if (s != null) {
            final byte[] bytes = s.getBytes();
            Logger.debug(CipherString.setValue("") + s);
            Logger.debug(DhSessionCipher.text("") + buildHeader.length);
            final byte[] request = new byte[buildHeader.length + 2 + bytes.length];
            System.arraycopy(buildHeader, 0, request, 0, buildHeader.length);
            request[buildHeader.length] = (byte)(bytes.length >> 8 & 0xFF);
            request[buildHeader.length + 1] = (byte)(bytes.length & 0xFF);
            System.arraycopy(bytes, 0, request, buildHeader.length + 2, bytes.length);
            Logger.debug(CipherString.setValue("") + bytes.length);
            Logger.debug(DhSessionCipher.text("") + request.length);
            return this.codec.encode(request);
        }
        Logger.debug(CipherString.setValue("") + s);
        Logger.debug(DhSessionCipher.text("") + buildHeader.length);
        // A null string sends two zero length bytes, the same frame an empty string produces.
        final byte[] request = new byte[buildHeader.length + 2];
        System.arraycopy(buildHeader, 0, request, 0, buildHeader.length);
        request[buildHeader.length] = 0;
        request[buildHeader.length + 1] = 0;
        return this.codec.encode(request);
    }

    /**
     * Starts the session from the client side. It makes a 48-byte random seed, derives the session
     * keys from it, and sends the seed encrypted to peerKey along with the encrypted identifier.
     */
    protected byte[] buildAckY() throws IOException, CryptoException {
        final byte[] buildHeader = this.buildHeader();
        // A new seed on each call replaces any earlier session keys via deriveKeys.
        final byte[] generate = new RandomBytes().generate(48);
        this.deriveKeys(generate);
        int e;
        // The ciphertext buffer is 128 bytes for a peer modulus of at most 33 words and 256 bytes
        // otherwise.
        if (new RsaKeyParser(this.peerKey).modulusWords <= 33) {
            e = 128;
        }
        else {
            e = 256;
        }
        final byte[] array = new byte[e];
        // A nonzero result from the native call is logged, and the frame is still built from the
        // array.
        if (KSNative.nativeEmeEncrypt(array, this.peerKey, this.peerKey.length, generate, generate.length) != 0) {
            Logger.log(DhSessionCipher.text(""));
        }
        // The 20-byte identifier pads to 32 bytes, so the one-byte length written below is 32.
        final byte[] encryptBlock = this.encryptBlock(this.buildIdentifier());
        // Layout: the header, one flag byte, a 2-byte ciphertext length, the ciphertext, a 1-byte
        // length, and the encrypted identifier. With a 128-byte ciphertext this comes to 21 + 1 +
        // 2 + 128 + 1 + 32 = 185 bytes before encoding.
        final byte[] array2 = new byte[buildHeader.length + 2 + 1 + array.length + 1 + encryptBlock.length];
        System.arraycopy(buildHeader, 0, array2, 0, buildHeader.length);
        array2[buildHeader.length] = 89;
        array2[buildHeader.length + 1] = (byte)(array.length >> 8 & 0xFF);
        array2[buildHeader.length + 2] = (byte)(array.length & 0xFF);
        System.arraycopy(array, 0, array2, buildHeader.length + 3, array.length);
        array2[buildHeader.length + 3 + array.length] = (byte)encryptBlock.length;
        System.arraycopy(encryptBlock, 0, array2, buildHeader.length + 4 + array.length, encryptBlock.length);
        return this.codec.encode(array2);
    }

    /**
     * Identical to buildAckY except for the flag byte after the header: 78 here, 89 there.
     */
    protected byte[] buildAckN() throws IOException, CryptoException {
        final byte[] buildHeader = this.buildHeader();
        final byte[] generate = new RandomBytes().generate(48);
        this.deriveKeys(generate);
        int e;
        if (new RsaKeyParser(this.peerKey).modulusWords <= 33) {
            e = 128;
        }
        else {
            e = 256;
        }
        final byte[] array = new byte[e];
        if (KSNative.nativeEmeEncrypt(array, this.peerKey, this.peerKey.length, generate, generate.length) != 0) {
            Logger.log(DhSessionCipher.text(""));
        }
        final byte[] encryptBlock = this.encryptBlock(this.buildIdentifier());
        final byte[] array2 = new byte[buildHeader.length + 2 + 1 + array.length + 1 + encryptBlock.length];
        System.arraycopy(buildHeader, 0, array2, 0, buildHeader.length);
        array2[buildHeader.length] = 78;
        array2[buildHeader.length + 1] = (byte)(array.length >> 8 & 0xFF);
        array2[buildHeader.length + 2] = (byte)(array.length & 0xFF);
        System.arraycopy(array, 0, array2, buildHeader.length + 3, array.length);
        array2[buildHeader.length + 3 + array.length] = (byte)encryptBlock.length;
        System.arraycopy(encryptBlock, 0, array2, buildHeader.length + 4 + array.length, encryptBlock.length);
        return this.codec.encode(array2);
    }

    /**
     * Reads the file named by the prefix s, encrypts it with the session keys, and frames it as
     * the header, a two-byte ciphertext length and the ciphertext.
     */
    protected byte[] buildKeyBlock(final String s) throws IOException, CryptoException {
        final byte[] buildHeader = this.buildHeader();
        final byte[] encryptBlock = this.encryptBlock(FileUtils.readFile(s + CipherString.setValue("")));
        final byte[] array = new byte[buildHeader.length + encryptBlock.length + 2];
        System.arraycopy(buildHeader, 0, array, 0, buildHeader.length);
        array[buildHeader.length] = (byte)(encryptBlock.length >> 8 & 0xFF);
        array[buildHeader.length + 1] = (byte)(encryptBlock.length & 0xFF);
        System.arraycopy(encryptBlock, 0, array, buildHeader.length + 2, encryptBlock.length);
        return this.codec.encode(array);
    }

    /**
     * Only codec.encode is applied; no header is added and the session cipher is not used.
     */
    protected byte[] encryptWith(final byte[] array) throws IOException, CryptoException {
        return this.codec.encode(array);
    }

    /**
     * Returns the header followed by five zero bytes, 26 bytes in all. Unlike the other builders,
     * it does not pass them through the codec.
     */
    protected byte[] padRequest() throws IOException, CryptoException {
        final byte[] buildHeader = this.buildHeader();
        final byte[] array = new byte[5 + buildHeader.length];
        System.arraycopy(buildHeader, 0, array, 0, buildHeader.length);
        return array;
    }

    /**
     * Returns -101 when the first decoded byte is 1 and 0 otherwise; an empty decoded frame throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int checkErrorFlag(final byte[] array) throws IOException, CryptoException {
        return (this.codec.decode(array)[0] == 1) ? -101 : 0;
    }

    /**
     * Same encoded bare header as buildHandshake.
     */
    protected byte[] buildStatusRequest() throws IOException, CryptoException, Exception {
        final byte[] buildHeader = this.buildHeader();
        return this.codec.encode(buildHeader);
    }

    /**
     * Decodes the frame only; no session decryption is applied.
     */
    protected byte[] decodeResponse(final byte[] array) throws IOException, CryptoException {
        return this.codec.decode(array);
    }

    protected int checkResponse(final byte[] array) throws IOException, CryptoException {
        // Passes the frame straight to codec.check and returns its code.
        return this.codec.check(array);
    }

    /**
     * Byte 0 is the carrier code and bytes 1 to 20 are the identifier, giving 21 bytes on every
     * call.
     */
    private byte[] buildHeader() {
        final byte[] buildIdentifier = this.buildIdentifier();
        final byte[] value = new byte[buildIdentifier.length + 1];
        value[0] = PhoneInfo.getCarrierCode();
        System.arraycopy(buildIdentifier, 0, value, 1, buildIdentifier.length);
        return value;
    }

    // three chained digests of the seed give the IV, the key and the MAC key
    private int deriveKeys(final byte[] array) {
        // Digest one hashes the seed, digest two hashes digest one, and digest three hashes digest
        // two. The 60 concatenated bytes are sliced into the key (0 to 15), the IV (16 to 31) and
        // the MAC key (32 to 51), and bytes 52 to 59 are unused. It always returns 1.
        final Sha1Digest sha1Digest = new Sha1Digest();
        final byte[] digest = sha1Digest.digest(array);
        final byte[] digest2 = sha1Digest.digest(digest);
        final byte[] digest3 = sha1Digest.digest(digest2);
        final byte[] array2 = new byte[60];
        System.arraycopy(digest, 0, array2, 0, 20);
        System.arraycopy(digest2, 0, array2, 20, 20);
        System.arraycopy(digest3, 0, array2, 40, 20);
        System.arraycopy(array2, 0, this.key, 0, 16);
        System.arraycopy(array2, 16, this.iv, 0, 16);
        System.arraycopy(array2, 32, this.macKey, 0, HASH_LENGTH);
        return 1;
    }

    // pads to a multiple of 16 bytes, each pad byte holding the pad length, then encrypts
    private byte[] encryptBlock(final byte[] array) {
        // A 20-byte input gets 12 pad bytes of value 12, giving 32 bytes. An input already a
        // multiple of 16 gets a full extra block: for example, 32 bytes becomes 48. It returns
        // null if the cipher throws.
        final int n = 16 - array.length % 16;
        final byte[] array2 = new byte[array.length + n];
        System.arraycopy(array, 0, array2, 0, array.length);
        for (int i = 0; i < n; ++i) {
            array2[array.length + i] = (byte)n;
        }
        try {
            return new AesCbc().encrypt(array2, this.iv, this.key);
        }
        catch (Exception value) {
            return null;
        }
    }

    /**
     * Decrypts with the session IV and key and returns the plaintext with its padding still
     * attached; callers rely on length prefixes instead. A null result from the cipher comes back
     * as null, and a thrown exception becomes IOException.
     */
    private byte[] decryptBody(final byte[] array) throws IOException {
        byte[] decrypt;
        try {
            decrypt = new AesCbc().decrypt(array, this.iv, this.key);
            if (decrypt == null) {
                return null;
            }
        }
        catch (Exception value) {
            throw new IOException("Malformed packet");
        }
        final byte b = decrypt[decrypt.length - 1];
        // A final byte above 16 is only logged; the plaintext is returned either way.
        if (b > 16) {
            Logger.debug(CipherString.setValue(""));
        }
        return decrypt;
    }

    /**
     * Splits a decrypted key-block body into blocks, smallKeys, largeKeys, blockCount and extra
     * according to type. No range checks are made here, so a length running past the body throws
     * ArrayIndexOutOfBoundsException.
     */
    private void parseKeyBlocks(final byte[] array) {
        Logger.log("", CipherString.setValue("") + array);
        switch (this.type) {
            // Types -1, 1 and 2 share one layout: a 2-byte length followed by a single block.
            case -1: {
                this.blocks = new byte[1][];
                final int n = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
                System.arraycopy(array, 2, this.blocks[0] = new byte[n], 0, n);
                Logger.log("", DhSessionCipher.text("") + this.blocks);
                break;
            }
            case 1:
            case 2: {
                this.blocks = new byte[1][];
                final int n2 = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
                System.arraycopy(array, 2, this.blocks[0] = new byte[n2], 0, n2);
                Logger.log("", DhSessionCipher.text("") + this.blocks);
                break;
            }
            // Type 3 has a single block followed by a 2-byte length and the extra field.
            case 3: {
                this.blocks = new byte[1][];
                final int n3 = ((array[0] & 0xFF) << 8) + (array[1] & 0xFF);
                System.arraycopy(array, 2, this.blocks[0] = new byte[n3], 0, n3);
                Logger.log("", CipherString.setValue("") + this.blocks);
                final int n4 = n3 + 2;
                final int n5 = ((array[n4] & 0xFF) << 8) + (array[n4 + 1] & 0xFF);
                System.arraycopy(array, n4 + 2, this.extra = new byte[n5], 0, n5);
                Logger.log("", DhSessionCipher.text("") + this.extra);
                break;
            }
            // Bytes 0 and 1 are skipped, byte 2 is the entry count, and each entry is a 2-byte
            // length followed by its block.
            case 17:
            case 18: {
                this.blockCount = (array[2] & 0xFF);
                this.blocks = new byte[this.blockCount][];
                int n6 = 3;
                for (int i = 0; i < this.blockCount; ++i) {
                    final int n7 = array[n6] & 0xFF;
                    final int n8 = array[n6 + 1] & 0xFF;
                    n6 += 2;
                    final int n9 = (n7 << 8) + n8;
                    System.arraycopy(array, n6, this.blocks[i] = new byte[n9], 0, n9);
                    n6 += n9;
                }
                Logger.log("", DhSessionCipher.text("") + this.blocks);
                break;
            }
            // Same entries as types 17 and 18, followed by a 2-byte length and the extra field.
            case 19: {
                this.blockCount = (array[2] & 0xFF);
                this.blocks = new byte[this.blockCount][];
                int n10 = 3;
                for (int j = 0; j < this.blockCount; ++j) {
                    final int n11 = array[n10] & 0xFF;
                    final int n12 = array[n10 + 1] & 0xFF;
                    n10 += 2;
                    final int n13 = (n11 << 8) + n12;
                    System.arraycopy(array, n10, this.blocks[j] = new byte[n13], 0, n13);
                    n10 += n13;
                }
                Logger.log("", CipherString.setValue("") + this.blocks);
                final int n14 = ((array[n10] & 0xFF) << 8) + (array[n10 + 1] & 0xFF);
                System.arraycopy(array, n10 + 2, this.extra = new byte[n14], 0, n14);
                Logger.log("", DhSessionCipher.text("") + this.extra);
                break;
            }
            // Each entry takes 54 bytes, so a count of 2 puts the extra length at offsets 111 and
            // 112.
            case 20: {
                this.blockCount = (array[2] & 0xFF);
                this.smallKeys = new byte[this.blockCount][];
                this.largeKeys = new byte[this.blockCount][];
                int n15 = 3;
                // each entry: 2 skipped bytes, a 20-byte key and a 32-byte key
                for (int k = 0; k < this.blockCount; ++k) {
                    n15 += 2;
                    this.smallKeys[k] = new byte[20];
                    System.arraycopy(array, n15, this.smallKeys[k], 0, 20);
                    n15 += 20;
                    this.largeKeys[k] = new byte[LONG_KEY_LENGTH];
                    System.arraycopy(array, n15, this.largeKeys[k], 0, LONG_KEY_LENGTH);
                    n15 += LONG_KEY_LENGTH;
                }
                Logger.log("", CipherString.setValue("") + this.smallKeys);
                Logger.log("", DhSessionCipher.text("") + this.largeKeys);
                final int n16 = ((array[n15] & 0xFF) << 8) + (array[n15 + 1] & 0xFF);
                System.arraycopy(array, n15 + 2, this.extra = new byte[n16], 0, n16);
                Logger.log("", CipherString.setValue("") + this.extra);
                break;
            }
            // Fixed offsets: the 20-byte key at 2 to 21, the 32-byte key at 22 to 53, the extra
            // length at 54 and 55, and the extra field from 56.
            case 4: {
                this.smallKeys = new byte[1][];
                this.largeKeys = new byte[1][];
                this.smallKeys[0] = new byte[20];
                this.largeKeys[0] = new byte[LONG_KEY_LENGTH];
                System.arraycopy(array, 2, this.smallKeys[0], 0, 20);
                System.arraycopy(array, 22, this.largeKeys[0], 0, LONG_KEY_LENGTH);
                Logger.log("", CipherString.setValue("") + this.smallKeys);
                Logger.log("", DhSessionCipher.text("") + this.largeKeys);
                final int n17 = ((array[54] & 0xFF) << 8) + (array[55] & 0xFF);
                System.arraycopy(array, 56, this.extra = new byte[n17], 0, n17);
                Logger.log("", CipherString.setValue("") + this.extra);
                break;
            }
            // Any other type leaves every key-block field as it was.
            default: {
                break;
            }
        }
    }

    private static void checkRange(final byte[] array, final int offset, final int length) throws IOException {
        // The check is written as a subtraction so that offset plus length never overflows. For a
        // 10-byte array, offset 8 with length 3 fails because 8 > 7, while offset 7 with length 3
        // passes.
        if (offset < 0 || length < 0 || offset > array.length - length) {
            throw new IOException("Malformed packet");
        }
    }

    /**
     * Returns false at once for different lengths and otherwise stops at the first differing byte.
     */
    private boolean bytesEqual(final byte[] array, final byte[] array2) {
        final int length = array.length;
        if (length != array2.length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (array[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

}

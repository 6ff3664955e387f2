/*
 * Drives an OTP applet on a SIM secure element over one of three transports chosen by the static
 * TYPE: an SEIO component (TYPE_SKT), a UsimLib channel (TYPE_KT) or a SmartMXUICC connection
 * (TYPE_LGU). Each card operation calls connect(), which opens the transport and selects the
 * applet, then sends one or more commands through sendAPDU, then calls disconnect(). Each of these
 * steps synchronizes on the one static init_sync lock. When encryptionFlag is set and the card
 * reports a key pair, PINs and hashed OTP keys are RSA-encrypted with a card-supplied public key
 * plus 20 random bytes; otherwise they are sent in plain. If the card key looks like a repeating
 * byte pattern, gemaltoFlag makes verification send the PIN in plain and then install a freshly
 * generated RSA key pair on the card.
 */
package com.dalleria.mopt;

import com.kt.ollehusimmanager.otaclient.UsimLib;
import com.lguplus.se.SmartMXUICC;
import com.dalleria.kscvr.KSPkcs1;
import com.dalleria.kscvr.KSPkcs1PublicKey;
import com.dalleria.kscvr.KSSha2;
import com.skp.smarttouch.sem.applet.SEIO;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class OTPMain
    implements OTPConst
{

    static final int SUCCESS = 0;
    /**
     * TYPE is static yet every constructor sets it, so the type given to the most recently built
     * OTPMain decides how sendAPDU, connect and disconnect route for all instances.
     */
    static int TYPE;
    /**
     * Exclusive upper bound for room numbers: valid rooms are 0 to 3, and they are sent to the
     * card as 1 to 4.
     */
    static int roomNumMax = 4;
    /**
     * One lock shared by all instances. Calls nest under it (public method, then connect, then
     * selectDF, then sendAPDU), which works because Java monitors are reentrant.
     */
    private static Object init_sync = new Object();
    /**
     * Starts true. setOtpKey and changePin turn it off for the rest of this instance's life when
     * encryption throws, and setEncryptionFlag can set it either way.
     */
    private boolean encryptionFlag;
    /**
     * Set by getPubKeyExAndRandom when the card key looks like a repeating pattern. verifyPin then
     * sends the PIN in plain and calls setKeyPair, which clears the flag after installing a new
     * key pair.
     */
    private boolean gemaltoFlag;
    private SEIO seio;
    private int SKT_HANDLE;
    private byte KT_AID[];
    private byte KT_AID_KEY[];
    private UsimLib KT_usimLib;
    /**
     * KT_CHANNEL, KT_CHANNEL_LEN and KT_HANLDE_LEN are one-element out-parameters that UsimLib
     * calls fill. KT_CHANNEL[0] is added to the first byte of every command sent on the TYPE_KT
     * path.
     */
    private byte KT_CHANNEL[];
    private int KT_CHANNEL_LEN[];
    /**
     * 57-byte buffer that UFIN_GetHandle fills and that every later UFIN_ call receives back.
     */
    private byte KT_HANDLE[];
    private int KT_HANLDE_LEN[];
    private SmartMXUICC mxuicc;
    private int LGU_HANDLE;

    public OTPMain(int type)
    {
        encryptionFlag = true;
        gemaltoFlag = false;
        seio = null;
        SKT_HANDLE = 0;
        KT_AID = null;
        KT_AID_KEY = null;
        KT_usimLib = null;
        KT_CHANNEL = new byte[1];
        KT_CHANNEL_LEN = new int[1];
        KT_HANDLE = new byte[57];
        KT_HANLDE_LEN = new int[1];
        mxuicc = null;
        LGU_HANDLE = 0;
        TYPE = type;
        // The SmartMXUICC is created only for types other than TYPE_SKT and TYPE_KT. connect also
        // creates it if it is still null when TYPE is TYPE_LGU.
        if(TYPE != TYPE_SKT && TYPE != TYPE_KT)
            mxuicc = SmartMXUICC.createSmartMXUICC();
    }

    public void setSKTLibrary(SEIO seio)
        throws OTPException
    {
        // The component is stored before it is checked, so it stays assigned even if
        // checkState_SEIO throws. Later calls check it again before use.
        this.seio = seio;
        checkState_SEIO();
    }

    private void checkState_SEIO()
        throws OTPException
    {
        if(seio == null)
            throw new OTPException("SEIO is null");
        // Any state other than 50 counts as not connected. On the TYPE_SKT path, sendAPDU and
        // connect rerun this check before each use.
        if(seio.getState() != 50)
            throw new OTPException("SEIO component is not connected state");
        else
            return;
    }

    public void setKTLibrary(UsimLib usimLib, byte aid[], byte aidKey[])
        throws OTPException
    {
        KT_usimLib = usimLib;
        // Both arrays are copied, so later changes by the caller do not affect selectDF. A null
        // aid or aidKey throws NullPointerException here, while a null usimLib is only rejected
        // later by connect.
        KT_AID = new byte[aid.length];
        System.arraycopy(aid, 0, KT_AID, 0, KT_AID.length);
        KT_AID_KEY = new byte[aidKey.length];
        System.arraycopy(aidKey, 0, KT_AID_KEY, 0, KT_AID_KEY.length);
    }

    public void setEncryptionFlag(boolean flag)
    {
        encryptionFlag = flag;
    }

    private boolean checkSuccess(byte rpdu[])
        throws OTPException
    {
        // A null reply is rejected here. Otherwise the verdict comes from OTPErrorMsg, along with
        // the static errorMsg and errorCode that callers read right after a false result.
        if(rpdu == null)
            throw new OTPException("step 01 error : input is null");
        else
            return OTPErrorMsg.checkRpduSuccess(rpdu);
    }

    private void selectDF()
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte response[] = null;
            // TYPE_SKT and TYPE_LGU select the applet by sending SELECT_APDU through sendAPDU.
            // TYPE_KT selects through UFIN_Select, which fills KT_CHANNEL and returns the reply in
            // its own buffer.
            if(TYPE == TYPE_SKT)
            {
                response = sendAPDU(SELECT_APDU);
            } else
            if(TYPE == TYPE_KT)
            {
                byte buffer[] = new byte[260];
                int bufferLen[] = new int[1];
                // UFIN_Select takes the AID key as a String, so the bytes are converted with the
                // platform default charset.
                String aidKey = new String(KT_AID_KEY);
                long ret = KT_usimLib.UFIN_Select(KT_HANDLE, KT_AID, aidKey, buffer, bufferLen, KT_CHANNEL);
                if(ret != 0L)
                    throw new OTPException("step 02 error : UFIN_Select returned[" + ret + "]");
                // Only the first bufferLen[0] bytes of the 260-byte buffer belong to the reply.
                response = new byte[bufferLen[0]];
                System.arraycopy(buffer, 0, response, 0, response.length);
            } else
            if(TYPE == TYPE_LGU)
                response = sendAPDU(SELECT_APDU);
            else
                throw new OTPException("step 02 error : invalid TYPE");
            // A failing status after selection makes connect throw, carrying OTPErrorMsg's code.
            if(!checkSuccess(response))
                throw new OTPException("step 02 error : " + OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
        }
    }

    private byte[] sendAPDU(byte apdu[])
        throws OTPException
    {
        // Sends one command on the transport chosen by TYPE and returns the reply with its two
        // status bytes at the end. When the first status byte signals pending data, it fetches the
        // rest with GET RESPONSE. All three transports handle the same two follow-up cases, chosen
        // by the last status byte.
        synchronized(init_sync)
        {
            byte buffer[] = new byte[260];
            byte response[] = null;
            if(TYPE == TYPE_SKT)
            {
                checkState_SEIO();
                // The channel is read again before each send; zero or a negative value means there
                // is no session.
                SKT_HANDLE = seio.getChannel();
                if(SKT_HANDLE <= 0)
                    throw new OTPException("step 03 error : not connected [channel : " + SKT_HANDLE + "]");
                int length = seio.transmit(apdu, buffer);
                // transmit returns a length, and zero or a negative value is a failure code that
                // checkSKTRpduErrorCode names.
                if(length <= 0)
                    throw new OTPException("step 03 error : transmit(apdu) returned : " + checkSKTRpduErrorCode(length));
                // SW1 0x61: more response data is waiting, fetch it with GET RESPONSE
                if(buffer[length - 2] == 97)
                    if(buffer[length - 1] == 0)
                    {
                        // When the second status byte is zero, two GET RESPONSE commands fill a
                        // fixed 258-byte array. The first reply, minus its status bytes, goes at
                        // index 0, and the second reply follows in full. Example: replies of 130
                        // and 100 bytes fill indexes 0–127 and 128–227, and 228–257 stay zero.
                        response = new byte[258];
                        byte reApdu1[] = new byte[GETRESPONSE_APDU.length];
                        System.arraycopy(GETRESPONSE_APDU, 0, reApdu1, 0, GETRESPONSE_APDU.length);
                        int firstLength = seio.transmit(reApdu1, buffer);
                        if(firstLength > 0)
                        {
                            // The offset leaves out the first reply's two status bytes, so the
                            // second reply's data continues right after the first reply's data.
                            int offset = firstLength - 2;
                            System.arraycopy(buffer, 0, response, 0, offset);
                            byte reApdu2[] = new byte[GETRESPONSE_APDU.length];
                            System.arraycopy(GETRESPONSE_APDU, 0, reApdu2, 0, GETRESPONSE_APDU.length);
                            int secondLength = seio.transmit(reApdu2, buffer);
                            if(secondLength <= 0)
                                throw new OTPException("step 03 error : transmit(reApdu2) returned : " + checkSKTRpduErrorCode(secondLength));
                            System.arraycopy(buffer, 0, response, offset, secondLength);
                        } else
                        {
                            throw new OTPException("step 03 error : transmit(reApdu1) returned : " + checkSKTRpduErrorCode(firstLength));
                        }
                    } else
                    {
                        // A nonzero second status byte is the count of bytes still waiting, and (b
                        // + 256) % 256 reads it as unsigned, so -128 means 128. The count becomes
                        // the last byte of GET RESPONSE and sizes the result as count plus two,
                        // e.g. 32 gives 34 bytes.
                        int remaining = (buffer[length - 1] + 256) % 256;
                        response = new byte[remaining + 2];
                        byte reApdu[] = new byte[GETRESPONSE_APDU.length];
                        System.arraycopy(GETRESPONSE_APDU, 0, reApdu, 0, GETRESPONSE_APDU.length);
                        reApdu[GETRESPONSE_APDU.length - 1] = buffer[length - 1];
                        int replyLength = seio.transmit(reApdu, buffer);
                        if(replyLength > 0)
                            System.arraycopy(buffer, 0, response, 0, replyLength);
                        else
                            throw new OTPException("step 03 error : transmit(reApdu2) returned : " + checkSKTRpduErrorCode(replyLength));
                    }
                else
                {
                    // Without the pending-data status, the reply is copied trimmed to its real
                    // length.
                    response = new byte[length];
                    System.arraycopy(buffer, 0, response, 0, response.length);
                }
            } else
            {
                if(TYPE == TYPE_KT)
                {
                    byte received[] = new byte[260];
                    int receivedLen[] = new int[1];
                    // The channel number is added to the caller's array in place, so each call
                    // needs an array built just for it.
                    apdu[0] += KT_CHANNEL[0];
                    long ret = KT_usimLib.UFIN_Transmit(KT_HANDLE, apdu, apdu.length, received, receivedLen);
                    // Return codes 8 and 9 are not treated as failures. After a one-second pause,
                    // the reply is replaced with a fixed two-byte status and ret is cleared, so
                    // the success path below runs.
                    if(ret == 8L || ret == 9L)
                    {
                        try
                        {
                            Thread.sleep(1000L);
                            received[0] = -112;
                            received[1] = 0;
                            receivedLen[0] = 2;
                            ret = 0L;
                        }
                        catch(InterruptedException interruptedexception)
                        {
                            // An interrupt during the pause is reported as a step 03 OTPException.
                            throw new OTPException("step 03 error : InterruptedException occured");
                        }
                    }
                    if(ret == 0L)
                    {
                        // Same two follow-up cases as on the TYPE_SKT path, except that each GET
                        // RESPONSE also gets the channel number added to its first byte.
                        int receivedLength = receivedLen[0];
                        if(received[receivedLength - 2] == 97)
                        {
                            if(received[receivedLength - 1] == 0)
                            {
                                response = new byte[258];
                                byte reApdu1[] = new byte[GETRESPONSE_APDU.length];
                                System.arraycopy(GETRESPONSE_APDU, 0, reApdu1, 0, GETRESPONSE_APDU.length);
                                reApdu1[0] += KT_CHANNEL[0];
                                ret = KT_usimLib.UFIN_Transmit(KT_HANDLE, reApdu1, reApdu1.length, received, receivedLen);
                                if(ret == 0L)
                                {
                                    // Each UFIN_Transmit overwrites receivedLen, so the offset
                                    // must be taken from the first GET RESPONSE before the second
                                    // one is sent.
                                    System.arraycopy(received, 0, response, 0, receivedLen[0] - 2);
                                    int offset = receivedLen[0] - 2;
                                    byte reApdu2[] = new byte[GETRESPONSE_APDU.length];
                                    System.arraycopy(GETRESPONSE_APDU, 0, reApdu2, 0, GETRESPONSE_APDU.length);
                                    reApdu2[0] += KT_CHANNEL[0];
                                    ret = KT_usimLib.UFIN_Transmit(KT_HANDLE, reApdu2, reApdu2.length, received, receivedLen);
                                    if(ret == 0L)
                                        System.arraycopy(received, 0, response, offset, receivedLen[0]);
                                    else
                                        throw new OTPException("step 03 error : UFIN_Transmit(reApdu2) returned[" + ret + "]");
                                } else
                                {
                                    throw new OTPException("step 03 error : UFIN_Transmit(reApdu1) returned[" + ret + "]");
                                }
                            } else
                            {
                                int remaining = (received[receivedLength - 1] + 256) % 256;
                                response = new byte[remaining + 2];
                                int reApduLength = GETRESPONSE_APDU.length;
                                byte reApdu3[] = new byte[reApduLength];
                                System.arraycopy(GETRESPONSE_APDU, 0, reApdu3, 0, GETRESPONSE_APDU.length);
                                // The Le byte for the follow-up is the pending count from the
                                // original reply. received still holds that reply here because
                                // nothing has been sent since.
                                reApdu3[GETRESPONSE_APDU.length - 1] = received[receivedLen[0] - 1];
                                reApdu3[0] += KT_CHANNEL[0];
                                ret = KT_usimLib.UFIN_Transmit(KT_HANDLE, reApdu3, reApdu3.length, received, receivedLen);
                                if(ret == 0L)
                                    System.arraycopy(received, 0, response, 0, receivedLen[0]);
                                else
                                    throw new OTPException("step 03 error : UFIN_Transmit(reApdu3) returned[" + ret + "]");
                            }
                        } else
                        {
                            response = new byte[receivedLength];
                            System.arraycopy(received, 0, response, 0, receivedLength);
                        }
                    } else
                    {
                        // Any other nonzero return code aborts, with the code in the message.
                        throw new OTPException("step 03 error : UFIN_Transmit(apdu) returned[" + ret + "]");
                    }
                } else
                if(TYPE == TYPE_LGU)
                    try
                    {
                        // exchangeAPDU returns the whole reply as an array, so lengths come from
                        // reply.length instead of from an out-parameter.
                        byte reply[] = mxuicc.exchangeAPDU(LGU_HANDLE, apdu);
                        if(reply[reply.length - 2] == 97)
                            if(reply[reply.length - 1] == 0)
                            {
                                response = new byte[258];
                                byte reApdu1[] = new byte[GETRESPONSE_APDU.length];
                                System.arraycopy(GETRESPONSE_APDU, 0, reApdu1, 0, GETRESPONSE_APDU.length);
                                byte next[] = mxuicc.exchangeAPDU(LGU_HANDLE, reApdu1);
                                // Same two-step gather as on the other paths. An IOException from
                                // any exchange becomes a step 03 OTPException with no detail.
                                System.arraycopy(next, 0, response, 0, next.length - 2);
                                int offset = next.length - 2;
                                byte reApdu2[] = new byte[GETRESPONSE_APDU.length];
                                System.arraycopy(GETRESPONSE_APDU, 0, reApdu2, 0, GETRESPONSE_APDU.length);
                                next = mxuicc.exchangeAPDU(LGU_HANDLE, reApdu2);
                                System.arraycopy(next, 0, response, offset, next.length);
                            } else
                            {
                                int remaining = (reply[reply.length - 1] + 256) % 256;
                                response = new byte[remaining + 2];
                                byte reApdu[] = new byte[GETRESPONSE_APDU.length];
                                System.arraycopy(GETRESPONSE_APDU, 0, reApdu, 0, GETRESPONSE_APDU.length);
                                reApdu[GETRESPONSE_APDU.length - 1] = reply[reply.length - 1];
                                reply = mxuicc.exchangeAPDU(LGU_HANDLE, reApdu);
                                System.arraycopy(reply, 0, response, 0, reply.length);
                            }
                        else
                        {
                            response = new byte[reply.length];
                            System.arraycopy(reply, 0, response, 0, response.length);
                        }
                    }
                    catch(IOException ioexception)
                    {
                        throw new OTPException("step 03 error");
                    }
                else
                    throw new OTPException("step 03 error : invalid TYPE");
            }
            // Replies end with their status bytes, except in the 258-byte case, which can end in
            // unused zero bytes.
            return response;
        }
    }

    private String checkSKTRpduErrorCode(int code)
    {
        // Maps the transmit failure codes -1 to -8 to names for error messages. Any other value,
        // such as a 0 return, yields "not error code[0]".
        switch(code)
        {
        case -8: 
            return "SMARTCARD_IO_ERROR_UNKNOWN";

        case -7: 
            return "SMARTCARD_IO_CARD_NOT_EXIST";

        case -6: 
            return "SMARTCARD_IO_ERROR_ATR_BUFFER";

        case -5: 
            return "SMARTCARD_IO_ERROR_RESPONSE_BUFFER";

        case -4: 
            return "SMARTCARD_IO_ERROR_TRANSMIT_BUFFER";

        case -3: 
            return "SMARTCARD_IO_ERROR_NOT_CONNECT";

        case -2: 
            return "SMARTCARD_IO_ALREADY_CONNECTED";

        case -1: 
            return "SMARTCARD_IO_ERROR_OPEN_CHANNEL";

        default:
            return "not error code[" + code + "]";
        }
    }

    private void connect()
        throws OTPException
    {
        // Opens the transport for TYPE and then always runs selectDF, so a normal return means the
        // applet is selected. Callers follow it with disconnect(), both on success and when they
        // catch an OTPException after connecting.
        synchronized(init_sync)
        {
            if(TYPE == TYPE_SKT)
            {
                checkState_SEIO();
                // seio.connect returns a handle, and zero or a negative value means failure.
                SKT_HANDLE = seio.connect();
                if(SKT_HANDLE <= 0)
                    throw new OTPException("step 04 error : hnd[" + SKT_HANDLE + "]");
            } else
            if(TYPE == TYPE_KT)
            {
                if(KT_usimLib == null)
                    throw new OTPException("step 04 error : KT_usimLib is null");
                // The handle must be fetched before UFIN_Open, which fills KT_CHANNEL with the
                // channel to use.
                long ret = KT_usimLib.UFIN_GetHandle(KT_HANDLE, KT_HANLDE_LEN);
                if(ret != 0L)
                    throw new OTPException("step 04 error : UFIN_GetHandle error[" + ret + "]");
                long openRet = KT_usimLib.UFIN_Open(KT_HANDLE, KT_CHANNEL, KT_CHANNEL_LEN);
                // Recovery after UFIN_Open fails: code 4 closes the current channel. A code of 2,
                // whether from Open or from that close, switches to channel 2 and closes it, and a
                // further 2 switches to channel 1. A 0 from the last step reopens; any other value
                // throws, e.g. Open returning 7 gives "UFIN_Close error[7]".
                if(openRet != 0L)
                {
                    if(openRet == 4L)
                        openRet = KT_usimLib.UFIN_Close(KT_HANDLE, KT_CHANNEL[0]);
                    if(openRet == 2L)
                    {
                        KT_CHANNEL[0] = 2;
                        KT_CHANNEL_LEN[0] = 1;
                        openRet = KT_usimLib.UFIN_Close(KT_HANDLE, (byte)2);
                    }
                    if(openRet == 2L)
                    {
                        KT_CHANNEL[0] = 1;
                        KT_CHANNEL_LEN[0] = 1;
                        openRet = KT_usimLib.UFIN_Close(KT_HANDLE, (byte)1);
                    }
                    if(openRet == 0L)
                    {
                        openRet = KT_usimLib.UFIN_Open(KT_HANDLE, KT_CHANNEL, KT_CHANNEL_LEN);
                        if(openRet != 0L)
                            throw new OTPException("step 04 error : UFIN_Open error[" + openRet + "]");
                    } else
                    {
                        throw new OTPException("step 04 error : UFIN_Close error[" + openRet + "]");
                    }
                }
            } else
            if(TYPE == TYPE_LGU)
            {
                // Because TYPE is static, this instance may have been built with another type and
                // have no SmartMXUICC yet, so one is created here.
                if(mxuicc == null)
                    mxuicc = SmartMXUICC.createSmartMXUICC();
                try
                {
                    // The handle is kept in LGU_HANDLE for every later exchangeAPDU and for
                    // closeSecureElementConnection.
                    LGU_HANDLE = mxuicc.openSecureElementConnection("android.nfc.uicc.ID");
                }
                catch(IOException ioexception)
                {
                    throw new OTPException("step 04 error");
                }
            } else
            {
                throw new OTPException("step 04 error : invalid TYPE");
            }
            // Selection runs under the same lock, so no other thread can send commands between
            // opening the transport and selecting the applet.
            selectDF();
        }
    }

    private void disconnect()
        throws OTPException
    {
        synchronized(init_sync)
        {
            // On the TYPE_SKT path the component is disconnected only if one is stored. On the
            // TYPE_KT path the close is skipped when the library, handle length or channel length
            // is unset.
            if(TYPE == TYPE_SKT)
            {
                if(seio != null)
                    seio.disconnect();
            } else
            if(TYPE == TYPE_KT)
            {
                if(KT_usimLib != null && KT_HANLDE_LEN[0] > 0 && KT_CHANNEL_LEN[0] > 0)
                {
                    long ret = KT_usimLib.UFIN_Close(KT_HANDLE, KT_CHANNEL[0]);
                    if(ret != 0L)
                        throw new OTPException("step 05 error : UFIN_Close returned[" + ret + "]");
                }
            } else
            if(TYPE == TYPE_LGU)
                try
                {
                    mxuicc.closeSecureElementConnection(LGU_HANDLE);
                }
                catch(IOException ioexception)
                {
                    throw new OTPException("step 05 error");
                }
            else
                throw new OTPException("step 05 error : invalid TYPE");
        }
    }

    public boolean isPinChanged()
        throws OTPException
    {
        synchronized(init_sync)
        {
            // Reads reply byte 0: a value of 1 gives true and anything else false. Any failure,
            // including a bad status, is reported as a step 06 error after disconnecting.
            boolean flag = true;
            byte response[] = null;
            connect();
            try
            {
                response = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                if(response[0] != 1)
                    flag = false;
            }
            catch(OTPException otpexception)
            {
                disconnect();
                throw new OTPException("step 06 error");
            }
            disconnect();
            return flag;
        }
    }

    private boolean isKeyPairSetting()
        throws OTPException
    {
        synchronized(init_sync)
        {
            // Unlike the public queries, this neither connects nor disconnects, so it only works
            // inside a session already opened by verifyPin's or setOtpKey's caller. Reply byte 1
            // equal to 1 means true.
            boolean flag = true;
            byte response[] = null;
            try
            {
                response = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                if(response[1] != 1)
                    flag = false;
                else
                    flag = true;
            }
            catch(OTPException otpexception)
            {
                throw new OTPException("step 07 error");
            }
            return flag;
        }
    }

    public boolean isKeySetting(int roomNum)
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte response[] = null;
            // The flag for room n is read from reply byte n+1, e.g. room 2 reads response[3].
            if(roomNum < 0 || roomNum >= roomNumMax)
                throw new OTPException("step 08 error : invalid roomNum");
            boolean flag = true;
            connect();
            try
            {
                response = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                if(response[roomNum + 1] != 1)
                    flag = false;
            }
            catch(OTPException otpexception)
            {
                disconnect();
                throw new OTPException("step 08 error");
            }
            disconnect();
            return flag;
        }
    }

    private void verifyPin(String pin)
        throws OTPException
    {
        // Converts with the platform default charset; a null String throws NullPointerException
        // before the null check below.
        verifyPin(pin.getBytes());
    }

    private void verifyPin(byte pin[])
        throws OTPException
    {
        // Requires a connected session. The PIN is encrypted only when encryptionFlag is set and
        // isKeyPairSetting reports a key pair.
        synchronized(init_sync)
        {
            if(pin == null)
                throw new OTPException("step 09 error : invalid pin");
            byte encryptedPin[] = null;
            // getPubKeyExAndRandom runs before pubEncodeEx and may set gemaltoFlag. Once the flag
            // is set, an encryption failure is ignored here and the plain PIN is sent below.
            if(encryptionFlag && isKeyPairSetting())
            {
                try
                {
                    encryptedPin = pubEncodeEx(pin, getPubKeyExAndRandom());
                }
                catch(Exception exception)
                {
                    if(!gemaltoFlag)
                        throw new OTPException("step 09 error");
                }
            }
            try
            {
                byte apdu[] = null;
                // Plain form: the VERIFY header followed by the PIN, with Lc set to the PIN
                // length. Encrypted form: P2 becomes 2 and Lc is the ciphertext length. With
                // gemaltoFlag set, the plain form is used even if encryption succeeded.
                if(encryptedPin == null || gemaltoFlag)
                {
                    apdu = new byte[VERIFY_APDU.length + pin.length];
                    System.arraycopy(VERIFY_APDU, 0, apdu, 0, VERIFY_APDU.length);
                    System.arraycopy(pin, 0, apdu, VERIFY_APDU.length, pin.length);
                    apdu[4] = (byte)pin.length;
                } else
                {
                    apdu = new byte[VERIFY_APDU.length + encryptedPin.length];
                    System.arraycopy(VERIFY_APDU, 0, apdu, 0, VERIFY_APDU.length);
                    System.arraycopy(encryptedPin, 0, apdu, VERIFY_APDU.length, encryptedPin.length);
                    apdu[3] = 2;
                    apdu[4] = (byte)encryptedPin.length;
                }
                if(!checkSuccess(sendAPDU(apdu)))
                    throw new OTPException("step 09 error : " + OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                // After a successful verify with gemaltoFlag set, setKeyPair may install a new
                // card key pair and clear the flag.
                if(gemaltoFlag)
                    setKeyPair();
            }
            catch(OTPException otpexception)
            {
                // Failures of the command exchange are wrapped as step 09 but keep the card's
                // code, which verifyPIN turns into a remaining-try count.
                throw new OTPException("step 09 error", otpexception.getCode());
            }
        }
    }

    private boolean checkPubKeyForGemalto(byte data[], int offset, int length)
    {
        byte key[] = new byte[length];
        // Copies length bytes from offset into a standalone array; getPubKeyExAndRandom passes 64
        // bytes starting at index 2.
        System.arraycopy(data, offset, key, 0, key.length);
        return checkPubKeyForGemalto(key);
    }

    // true when the key body consists of a repeating byte pattern
    private boolean checkPubKeyForGemalto(byte pubKey[])
    {
        // Looks only at the bytes between the first three and the last three, so the key needs
        // more than six bytes. The period is the first index k, from 1 up to but not including
        // size/2 - 1, whose byte equals body[0]. For a 64-byte key the body is 58 bytes and k is
        // searched from 1 to 27.
        int size = pubKey.length - 6;
        byte body[] = new byte[size];
        int period = 0;
        System.arraycopy(pubKey, 3, body, 0, body.length);
        byte first = body[0];
        for(int k = 1; k < size / 2 - 1; k++)
        {
            if(body[k] != first)
                continue;
            period = k;
            break;
        }

        // If no period was found, this loop is skipped and the result is false. Example body A B C
        // A B C…: the period is 3, indexes 0–2 are compared with 3–5, and the method returns true
        // at n = 2. A mismatch at any n returns false.
        for(int n = 0; n < period; n++)
        {
            if(body[n] != body[n + period])
                return false;
            if(n == period - 1)
                return true;
        }

        return false;
    }

    private byte[] makeKeyPair()
        throws OTPException
    {
        byte modulus[];
        byte raw[];
        byte primeP[];
        byte primeQ[];
        byte primeExpP[];
        byte primeExpQ[];
        byte rawModulus[];
        byte crtCoefficient[];
        KeyPairGenerator keypairgenerator;
        KeyPair keypair;
        PublicKey publickey;
        PrivateKey privatekey;
        KeyFactory keyfactory;
        RSAPublicKeySpec rsapublickeyspec;
        RSAPrivateCrtKeySpec rsaprivatecrtkeyspec;
        byte result[];
        byte exponent[] = new byte[4];
        byte keyData[];
        try
        {
            // Generates a fresh 512-bit RSA key and packs it as 1, 16, the modulus, a 4-byte
            // exponent, 3, 16, then P, Q, dP, dQ and qInv back to back.
            keypairgenerator = KeyPairGenerator.getInstance("RSA");
            keypairgenerator.initialize(512);
            keypair = keypairgenerator.generateKeyPair();
            publickey = keypair.getPublic();
            privatekey = keypair.getPrivate();
            keyfactory = KeyFactory.getInstance("RSA");
            rsapublickeyspec = keyfactory.getKeySpec(publickey, RSAPublicKeySpec.class);
            rsaprivatecrtkeyspec = keyfactory.getKeySpec(privatekey, RSAPrivateCrtKeySpec.class);
            rawModulus = rsapublickeyspec.getModulus().toByteArray();
            // BigInteger.toByteArray adds a leading zero byte when the top bit is set, so a
            // 512-bit modulus arrives as 65 bytes and is cut to 64. The same one-byte strip is
            // repeated for each CRT part.
            if(rawModulus[0] == 0)
            {
                modulus = new byte[rawModulus.length - 1];
                System.arraycopy(rawModulus, 1, modulus, 0, modulus.length);
            } else
            {
                modulus = new byte[rawModulus.length];
                System.arraycopy(rawModulus, 0, modulus, 0, modulus.length);
            }
            // The exponent sent to the card is the fixed big-endian bytes 0,1,0,1; it is not read
            // from the generated key spec.
            exponent[1] = 1;
            exponent[3] = 1;
            raw = rsaprivatecrtkeyspec.getPrimeP().toByteArray();
            if(raw[0] == 0)
            {
                primeP = new byte[raw.length - 1];
                System.arraycopy(raw, 1, primeP, 0, primeP.length);
            } else
            {
                primeP = new byte[raw.length];
                System.arraycopy(raw, 0, primeP, 0, primeP.length);
            }
            raw = rsaprivatecrtkeyspec.getPrimeQ().toByteArray();
            if(raw[0] == 0)
            {
                primeQ = new byte[raw.length - 1];
                System.arraycopy(raw, 1, primeQ, 0, primeQ.length);
            } else
            {
                primeQ = new byte[raw.length];
                System.arraycopy(raw, 0, primeQ, 0, primeQ.length);
            }
            raw = rsaprivatecrtkeyspec.getPrimeExponentP().toByteArray();
            if(raw[0] == 0)
            {
                primeExpP = new byte[raw.length - 1];
                System.arraycopy(raw, 1, primeExpP, 0, primeExpP.length);
            } else
            {
                primeExpP = new byte[raw.length];
                System.arraycopy(raw, 0, primeExpP, 0, primeExpP.length);
            }
            raw = rsaprivatecrtkeyspec.getPrimeExponentQ().toByteArray();
            if(raw[0] == 0)
            {
                primeExpQ = new byte[raw.length - 1];
                System.arraycopy(raw, 1, primeExpQ, 0, primeExpQ.length);
            } else
            {
                primeExpQ = new byte[raw.length];
                System.arraycopy(raw, 0, primeExpQ, 0, primeExpQ.length);
            }
            raw = rsaprivatecrtkeyspec.getCrtCoefficient().toByteArray();
            if(raw[0] == 0)
            {
                crtCoefficient = new byte[raw.length - 1];
                System.arraycopy(raw, 1, crtCoefficient, 0, crtCoefficient.length);
            } else
            {
                crtCoefficient = new byte[raw.length];
                System.arraycopy(raw, 0, crtCoefficient, 0, crtCoefficient.length);
            }
            // Fixed 8 header bytes plus all parts. With a 64-byte modulus and 32-byte CRT parts
            // that is 8 + 64 + 5 × 32 = 232, which fits the one-byte length that setKeyPair
            // writes.
            keyData = new byte[8 + modulus.length + primeP.length + primeQ.length + primeExpP.length + primeExpQ.length + crtCoefficient.length];
            keyData[0] = 1;
            keyData[1] = 16;
            System.arraycopy(modulus, 0, keyData, 2, modulus.length);
            System.arraycopy(exponent, 0, keyData, 2 + modulus.length, 4);
            // With a 64-byte modulus, the modulus fills indexes 2–65, the exponent 66–69, this
            // second header pair 70–71, and P starts at 72.
            keyData[6 + modulus.length] = 3;
            keyData[7 + modulus.length] = 16;
            int pOffset = 8 + modulus.length;
            System.arraycopy(primeP, 0, keyData, pOffset, primeP.length);
            int qOffset = pOffset + primeP.length;
            System.arraycopy(primeQ, 0, keyData, qOffset, primeQ.length);
            int dpOffset = qOffset + primeQ.length;
            System.arraycopy(primeExpP, 0, keyData, dpOffset, primeExpP.length);
            int dqOffset = dpOffset + primeExpP.length;
            System.arraycopy(primeExpQ, 0, keyData, dqOffset, primeExpQ.length);
            int coefOffset = dqOffset + primeExpQ.length;
            System.arraycopy(crtCoefficient, 0, keyData, coefOffset, crtCoefficient.length);
            result = keyData;
        }
        catch(Exception exception)
        {
            // Any provider or key-spec failure becomes a generic step 10 error.
            throw new OTPException("step 10 error : fail to make key");
        }
        return result;
    }

    private void setKeyPair()
        throws OTPException
    {
        synchronized(init_sync)
        {
            // Needs a connected session. A status exchange runs first; a new pair is installed
            // only if the key from getPubKey passes checkPubKeyForGemalto. getPubKey's own step 12
            // errors are not caught here.
            try
            {
                byte response[] = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
            }
            catch(OTPException otpexception)
            {
                throw new OTPException("step 11 error");
            }
            if(checkPubKeyForGemalto(getPubKey()))
            {
                byte keyData[] = makeKeyPair();
                byte apdu[] = new byte[5 + keyData.length];
                // The PUTKEY command uses P1 3 and P2 1, with the packed key as data. gemaltoFlag
                // is cleared only after the card accepts it.
                apdu[0] = PUTKEY_CLS;
                apdu[1] = PUTKEY_INS;
                apdu[2] = 3;
                apdu[3] = 1;
                apdu[4] = (byte)keyData.length;
                System.arraycopy(keyData, 0, apdu, 5, keyData.length);
                if(!checkSuccess(sendAPDU(apdu)))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                gemaltoFlag = false;
            }
        }
    }

    private byte[] getPubKey()
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte pubKey[] = null;
            byte response[] = null;
            try
            {
                response = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                // Reply byte 0 must be 1. The key is everything from index 2 up to, but not
                // including, the two status bytes, length - 4 bytes in all; e.g. a 70-byte reply
                // gives 66 bytes.
                if(response[0] != 1)
                    throw new OTPException("step 12 error : not public key.");
                pubKey = new byte[response.length - 4];
                System.arraycopy(response, 2, pubKey, 0, pubKey.length);
            }
            catch(OTPException otpexception)
            {
                throw new OTPException("step 12 error");
            }
            return pubKey;
        }
    }

    private byte[] getPubKeyExAndRandom()
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte result[] = null;
            byte response[] = null;
            try
            {
                response = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                // Layout read here: byte 0 is 1 and byte 1 selects the format; the modulus is at
                // 2–65, the exponent at 67–69 and the 20 random bytes at 70–89. Byte 66 is not
                // copied.
                if(response[0] != 1)
                    throw new OTPException("step 13 error : not public key.");
                // This check runs before the format test, so gemaltoFlag can be set even when the
                // method then returns null because byte 1 is not 16. pubEncodeEx then rejects that
                // null.
                if(checkPubKeyForGemalto(response, 2, 64))
                    gemaltoFlag = true;
                if(response[1] == 16)
                {
                    // DER-encode the 64-byte modulus and 3-byte exponent, followed by the 20-byte random
                    int firstByte = (response[2] + 256) % 256;
                    // A modulus whose first byte is 128 or more gets a leading zero so that it
                    // stays a positive integer. Its length becomes 65 instead of 64 and the outer
                    // length 73 instead of 72, so the array grows from 95 to 96 bytes and each
                    // later offset moves by one.
                    if(firstByte < 128)
                    {
                        byte encoded[] = new byte[95];
                        encoded[0] = 48;
                        encoded[1] = -127;
                        encoded[2] = 72;
                        encoded[3] = 2;
                        encoded[4] = -127;
                        encoded[5] = 64;
                        System.arraycopy(response, 2, encoded, 6, 64);
                        encoded[70] = 2;
                        encoded[71] = 3;
                        System.arraycopy(response, 67, encoded, 72, 3);
                        // The random bytes follow the encoded key directly, so in both branches
                        // the last 20 bytes are the random, and pubEncodeEx splits the blob there.
                        System.arraycopy(response, 70, encoded, 75, 20);
                        result = encoded;
                    } else
                    {
                        byte encoded[] = new byte[96];
                        encoded[0] = 48;
                        encoded[1] = -127;
                        encoded[2] = 73;
                        encoded[3] = 2;
                        encoded[4] = -127;
                        encoded[5] = 65;
                        encoded[6] = 0;
                        System.arraycopy(response, 2, encoded, 7, 64);
                        encoded[71] = 2;
                        encoded[72] = 3;
                        System.arraycopy(response, 67, encoded, 73, 3);
                        System.arraycopy(response, 70, encoded, 76, 20);
                        result = encoded;
                    }
                }
            }
            catch(OTPException otpexception)
            {
                throw new OTPException("step 13 error");
            }
            return result;
        }
    }

    private byte[] pubEncodeEx(byte data[], byte pubKeyAndRandom[])
        throws OTPException
    {
        if(pubKeyAndRandom == null)
            throw new OTPException("step 14 error : pubKeyAndRandom is null");
        try
        {
            // The key is everything except the last 20 bytes, which are the random. data followed
            // by the random is encrypted with RsaesPkcs1V15Encrypt under a SHA-2 digest setting.
            // Example: a 4-byte PIN and a 95-byte blob give a 75-byte key and 24 bytes of input.
            // Any exception becomes a step 14 error.
            byte pubKey[] = new byte[pubKeyAndRandom.length - 20];
            System.arraycopy(pubKeyAndRandom, 0, pubKey, 0, pubKey.length);
            KSPkcs1PublicKey kspkcs1publickey = new KSPkcs1PublicKey(pubKey);
            KSPkcs1 kspkcs1 = new KSPkcs1(KSPkcs1.DIGEST_SHA2);
            byte input[] = new byte[data.length + 20];
            System.arraycopy(data, 0, input, 0, data.length);
            System.arraycopy(pubKeyAndRandom, pubKey.length, input, data.length, 20);
            byte encrypted[] = kspkcs1.RsaesPkcs1V15Encrypt(kspkcs1publickey, input);
            return encrypted;
        }
        catch(Exception exception)
        {
            throw new OTPException("step 14 error");
        }
    }

    public void setOtpKey(String pin, String key, int roomNum)
        throws OTPException
    {
        // Converts with the platform default charset; a null String throws NullPointerException.
        setOtpKey(pin.getBytes(), key.getBytes(), roomNum);
    }

    public void setOtpKey(byte pin[], byte key[], int roomNum)
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte apdu[] = null;
            byte hashedKey[] = null;
            if(pin == null)
                throw new OTPException("step 15 error : invalid pin");
            // The raw key must be exactly OTP_KEY_LENGTH bytes, and only its KSSha2 digest reaches
            // the card.
            if(key == null || key.length != OTP_KEY_LENGTH)
                throw new OTPException("step 15 error : invalid key");
            if(roomNum < 0 || roomNum >= roomNumMax)
                throw new OTPException("step 15 error : invalid roomNum");
            // All arguments are checked before connect, so invalid input never opens a card
            // session.
            connect();
            try
            {
                // The PIN must be verified in the same session before the key is written.
                verifyPin(pin);
                KSSha2 kssha2 = new KSSha2();
                hashedKey = kssha2.digest(key);
                byte encryptedKey[] = null;
                // Encryption needs a card key pair, which setKeyPair creates if missing. If
                // encryption throws, encryptionFlag is switched off for this call and all later
                // ones on the instance, and the digest is sent in plain.
                if(encryptionFlag)
                {
                    if(!isKeyPairSetting())
                        setKeyPair();
                    try
                    {
                        encryptedKey = pubEncodeEx(hashedKey, getPubKeyExAndRandom());
                    }
                    catch(Exception exception)
                    {
                        encryptionFlag = false;
                    }
                }
                if(encryptedKey == null)
                {
                    // P1 is 1 for a plain digest and 2 for an encrypted one. P2 is the room as 1
                    // to 4, and Lc is the payload length.
                    apdu = new byte[5 + hashedKey.length];
                    apdu[0] = PUTKEY_CLS;
                    apdu[1] = PUTKEY_INS;
                    apdu[2] = 1;
                    apdu[3] = (byte)(roomNum + 1);
                    apdu[4] = (byte)hashedKey.length;
                    System.arraycopy(hashedKey, 0, apdu, 5, hashedKey.length);
                    if(!checkSuccess(sendAPDU(apdu)))
                        throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                } else
                {
                    apdu = new byte[5 + encryptedKey.length];
                    apdu[0] = PUTKEY_CLS;
                    apdu[1] = PUTKEY_INS;
                    apdu[2] = 2;
                    apdu[3] = (byte)(roomNum + 1);
                    apdu[4] = (byte)encryptedKey.length;
                    System.arraycopy(encryptedKey, 0, apdu, 5, encryptedKey.length);
                    byte response[] = sendAPDU(apdu);
                    if(!checkSuccess(response))
                        throw new OTPException("step 15 error : " + OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                    if(!checkSuccess(response))
                        throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                }
            }
            catch(OTPException otpexception)
            {
                // Any failure, including a failed verification, is reported as step 15 without the
                // card's code, after disconnecting.
                disconnect();
                throw new OTPException("step 15 error");
            }
            disconnect();
        }
    }

    public void initialize()
        throws OTPException
    {
        synchronized(init_sync)
        {
            boolean flag = true;
            connect();
            // Makes exactly PIN_COUNT_MAX passes. While flag is true, a pass first calls
            // verifyPin(""). If that throws, the pass ends with flag unchanged; otherwise a second
            // call follows and flag becomes false. Each later pass makes one call and ignores its
            // failure. Example with three passes and a first call that succeeds: two calls, then
            // one, then one.
            int i = 0;
            do
            {
                if(i >= PIN_COUNT_MAX)
                    break;
                try
                {
                    if(flag)
                        verifyPin("");
                }
                catch(OTPException otpexception)
                {
                    i++;
                    continue;
                }
                try
                {
                    verifyPin("");
                }
                catch(OTPException otpexception1)
                {
                }
                flag = false;
                i++;
            } while(true);
            try
            {
                // The command is a 13-byte buffer holding the payload from codec. Bytes after 5
                // plus the payload length stay zero, so the payload can be at most 8 bytes.
                byte data[] = codec(new byte[0]);
                byte apdu[] = new byte[13];
                apdu[0] = UNBLOCKPIN_CLS;
                apdu[1] = UNBLOCKPIN_INS;
                apdu[2] = 0;
                apdu[3] = 0;
                apdu[4] = (byte)data.length;
                System.arraycopy(data, 0, apdu, 5, data.length);
                if(!checkSuccess(sendAPDU(apdu)))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
            }
            catch(OTPException otpexception2)
            {
                disconnect();
                throw new OTPException("step 16 error");
            }
            disconnect();
        }
    }

    // XORs the input with a repeating 16-byte mask
    private static byte[] codec(byte input[])
    {
        // placeholder mask
        byte mask[] = new byte[16];
        // The output is as long as the input. j walks the 16-byte mask and wraps, so at i = 16 it
        // resets to 0 and input byte 16 uses mask[0] again.
        byte output[] = new byte[input.length];
        int i = 0;
        for(int j = 0; i < input.length; j++)
        {
            if(j >= 16)
                j = 0;
            output[i] = (byte)(input[i] ^ mask[j]);
            i++;
        }

        return output;
    }

    public void changePin(String pin, String newPin)
        throws OTPException
    {
        // Converts with the platform default charset; a null String throws NullPointerException.
        changePin(pin.getBytes(), newPin.getBytes());
    }

    public void changePin(byte pin[], byte newPin[])
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte apdu[] = null;
            if(pin == null)
                throw new OTPException("step 17 error : invalid pin");
            if(newPin == null)
                throw new OTPException("step 17 error : invalid newPin");
            connect();
            try
            {
                verifyPin(pin);
                byte encryptedPin[] = null;
                // Same rule as setOtpKey: setKeyPair runs if there is no key pair, and any
                // encryption error switches encryptionFlag off for the instance.
                if(encryptionFlag)
                {
                    if(!isKeyPairSetting())
                        setKeyPair();
                    try
                    {
                        encryptedPin = pubEncodeEx(newPin, getPubKeyExAndRandom());
                    }
                    catch(Exception exception)
                    {
                        encryptionFlag = false;
                    }
                }
                // P1 is 1 in both forms. P2 1 marks a plain new PIN and P2 2 an encrypted one. Lc
                // is cast to a byte and is not range-checked.
                if(encryptedPin == null)
                {
                    apdu = new byte[5 + newPin.length];
                    apdu[0] = CHANGEPIN_CLS;
                    apdu[1] = CHANGEPIN_INS;
                    apdu[2] = 1;
                    apdu[3] = 1;
                    apdu[4] = (byte)newPin.length;
                    System.arraycopy(newPin, 0, apdu, 5, newPin.length);
                } else
                {
                    apdu = new byte[5 + encryptedPin.length];
                    apdu[0] = CHANGEPIN_CLS;
                    apdu[1] = CHANGEPIN_INS;
                    apdu[2] = 1;
                    apdu[3] = 2;
                    apdu[4] = (byte)encryptedPin.length;
                    System.arraycopy(encryptedPin, 0, apdu, 5, encryptedPin.length);
                }
                if(!checkSuccess(sendAPDU(apdu)))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
            }
            catch(OTPException otpexception)
            {
                disconnect();
                throw new OTPException("step 17 error");
            }
            disconnect();
        }
    }

    public String getOtpValue(String pin, String challenge, int length, int roomNum)
        throws OTPException
    {
        String otp;
        // connect, the locked fetch and disconnect each take the lock separately, so other threads
        // can run between them. The first four reply bytes become a decimal string.
        connect();
        try
        {
            String value = Integer.toString(byteToInt(getOtpValue(pin.getBytes(), challenge.getBytes(), length, roomNum, 0)));
            // Pads with leading zeros to the requested digit count, e.g. 66051 with length 6
            // becomes "066051".
            for(otp = value; otp.length() < length; otp = "0" + otp);
        }
        catch(OTPException otpexception)
        {
            disconnect();
            throw otpexception;
        }
        disconnect();
        return otp;
    }

    public String getOtpValue(byte pin[], byte challenge[], int length, int roomNum)
        throws OTPException
    {
        String otp;
        connect();
        try
        {
            String value = Integer.toString(byteToInt(getOtpValue(pin, challenge, length, roomNum, 0)));
            for(otp = value; otp.length() < length; otp = "0" + otp);
        }
        catch(OTPException otpexception)
        {
            disconnect();
            throw otpexception;
        }
        disconnect();
        return otp;
    }

    private byte[] getOtpValue(byte pin[], byte challenge[], int length, int roomNum, int opt)
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte apdu[] = null;
            byte response[] = null;
            if(pin == null)
                throw new OTPException("step 18 error : invalid pin");
            if(challenge == null || challenge.length == 0)
                throw new OTPException("step 18 error : invalid pin");
            if(roomNum < 0 || roomNum >= roomNumMax)
                throw new OTPException("step 18 error : invalid roomNum");
            // length is the number of digits and must be 4 to 8; opt must be 0 or 1.
            if(length < 4 || length > 8)
                throw new OTPException("step 18 error : invalid length");
            if(opt != 0 && opt != 1)
                throw new OTPException("step 18 error : invalid opt");
            // verifyPin errors are not wrapped here, so their step 09 message and card code reach
            // the public caller.
            verifyPin(pin);
            try
            {
                apdu = new byte[6 + challenge.length];
                apdu[0] = GETOTPVAL_CLS;
                apdu[1] = GETOTPVAL_INS;
                apdu[2] = (byte)(roomNum + 1);
                // P2 packs opt into the high nibble and the digit count into the low nibble. opt 1
                // with length 6 gives 16 + 6 = 22, and opt 0 with length 8 gives 8. The public
                // callers always pass opt 0.
                apdu[3] = (byte)((opt << 4 & 240) + length);
                apdu[4] = (byte)challenge.length;
                System.arraycopy(challenge, 0, apdu, 5, challenge.length);
                // A trailing Le of 4 asks for the four bytes that byteToInt reads.
                apdu[5 + challenge.length] = 4;
                response = sendAPDU(apdu);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
            }
            catch(OTPException otpexception)
            {
                throw new OTPException("step 18 error");
            }
            // Removes the two status bytes and returns the rest for byteToInt.
            byte otp[] = new byte[response.length - 2];
            System.arraycopy(response, 0, otp, 0, otp.length);
            return otp;
        }
    }

    private static int byteToInt(byte data[])
    {
        int i = 0;
        // Reads the first four bytes big-endian, masking each to 0–255, so the input needs at
        // least four bytes. For 00 01 02 03 the running value goes 0, 1, 258, 66051.
        for(int j = 0; j < 4; j++)
        {
            int shifted = i << 8;
            int next = data[j] & 0xff;
            i = shifted | next;
        }

        return i;
    }

    public int getRemainTryPinCount()
        throws OTPException
    {
        synchronized(init_sync)
        {
            byte response[] = null;
            byte count;
            connect();
            try
            {
                response = sendAPDU(new byte[0]);
                if(!checkSuccess(response))
                    throw new OTPException(OTPErrorMsg.errorMsg, OTPErrorMsg.errorCode);
                // Reply byte 0, widened from a signed byte to the returned int.
                count = response[0];
            }
            catch(OTPException otpexception)
            {
                disconnect();
                throw new OTPException("step 19 error");
            }
            disconnect();
            return count;
        }
    }

    public int verifyPIN(String pin)
        throws OTPException
    {
        synchronized(init_sync)
        {
            // Returns PIN_COUNT_MAX when the PIN verifies. The session is closed before returning
            // or rethrowing.
            connect();
            try
            {
                verifyPin(pin);
            }
            catch(OTPException otpexception)
            {
                disconnect();
                // Card codes 25536 to 25545 return their offset from 25536, e.g. 25539 gives 3,
                // and 27012 gives 0. Any other code is rethrown.
                if(otpexception.getCode() >= 25536 && otpexception.getCode() < 25546)
                    return otpexception.getCode() - 25536;
                if(otpexception.getCode() == 27012)
                    return 0;
                else
                    throw otpexception;
            }
            disconnect();
            return PIN_COUNT_MAX;
        }
    }

    public String getLibVersion()
    {
        return OTPVersion.getVersion();
    }

}

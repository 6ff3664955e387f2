package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

/**
 * 서버와의 DH 키 교환과 요청/응답 프레임 처리를 담당하는 클라이언트.
 */
public class VaccineClient implements ErrorCodes {
  private String deviceId;

  private DhSessionCipher dhCipher;

  private byte[] dhPubKey;

  private byte[] encryptedId;

  protected FrameCodec transport = new FrameCodec();

  protected byte[] responseData;

  protected byte[] serverData;

  private byte[] sessionKey;

  private byte[] expectedMac;

  /**
   * 상태 요청(빈 프레임)을 생성한다.
   *
   * @return 상태 요청 프레임
   */
  public byte[] buildHello() throws IOException, CryptoException {
    return this.transport.empty();
  }

  /**
   * 서버 응답에서 세션 키와 ID 암호문을 추출하고 서명 데이터를 검증한 뒤,
   * 세션 암호화키를 파생하고 기기 ID 일치 여부를 검증한다.
   *
   * @throws Exception 서버가 반환한 ID가 일치하지 않으면
   */
  public void processReply(byte[] packet)
    throws IOException, CryptoException, Exception {
    byte[] decoded = this.transport.decode(packet);
    int offset = 12;
    int keyLen = decoded[offset] & 0xFF;
    offset++;
    this.sessionKey = new byte[keyLen];
    System.arraycopy(decoded, offset, this.sessionKey, 0, keyLen);
    offset += keyLen;
    int extLen = decoded[offset] & 0xFF;
    offset = offset + 1 + extLen;
    int macInputLen = 14 + keyLen + extLen;
    byte[] macInput = new byte[macInputLen];
    System.arraycopy(decoded, 0, macInput, 0, macInput.length);

    int certLen = (decoded[offset] & 0xFF) * 256 + (decoded[offset + 1] & 0xFF);
    offset += 2;
    byte[] certData = new byte[certLen];
    System.arraycopy(decoded, offset, certData, 0, certLen);
    offset += certLen;
    int sigLen = (decoded[offset] & 0xFF) * 256 + (decoded[offset + 1] & 0xFF);
    offset += 2;
    byte[] sigData = new byte[sigLen];
    System.arraycopy(decoded, offset, sigData, 0, sigLen);
    offset += sigLen;

    KSNative.verifyPkcs1(macInput, sigData, certData);
    byte idEncLen = decoded[offset];
    offset++;
    this.encryptedId = new byte[idEncLen];
    System.arraycopy(decoded, offset, this.encryptedId, 0, idEncLen);
    this.dhCipher.computeSharedKey(this.sessionKey);
    byte[] checkId = deviceIdBytes();
    byte[] decryptedId = this.dhCipher.decrypt(this.encryptedId);
    if (!FileUtils.bytesEqual(decryptedId, checkId)) {
      throw new Exception(DerCodec.unscramble(""));
    }
  }

  /**
   * 응답의 MAC을 검증한다.
   * 서버 응답에서 데이터·MAC을 추출한 뒤, 재계산한 MAC과 비교한다.
   *
   * @return 0(정상), -206(MAC 불일치)
   */
  public int verifyHandshake(byte[] packet)
    throws IOException, CryptoException {
    byte[] decoded = this.transport.decode(packet);
    byte[] body = new byte[decoded.length - 2];
    System.arraycopy(decoded, 2, body, 0, decoded.length - 2);
    byte[] plainBody = this.dhCipher.decrypt(body);
    int offset = 0;
    int dataLen = (plainBody[offset] & 0xFF) * 256 + (plainBody[offset + 1] & 0xFF);
    offset += 2;
    this.serverData = new byte[dataLen];
    System.arraycopy(plainBody, offset, this.serverData, 0, dataLen);
    offset += dataLen;
    int responseLen = (plainBody[offset] & 0xFF) * 256 + (plainBody[offset + 1] & 0xFF);
    offset += 2;
    this.responseData = new byte[responseLen];
    System.arraycopy(plainBody, offset, this.responseData, 0, responseLen);
    offset += responseLen;
    int macLen = plainBody[offset] & 0xFF;
    offset++;
    this.expectedMac = new byte[macLen];
    System.arraycopy(plainBody, offset, this.expectedMac, 0, macLen);
    int macInputLen = 4 + dataLen + responseLen;
    byte[] macInput = new byte[macInputLen];
    System.arraycopy(plainBody, 0, macInput, 0, macInputLen);
    byte[] computedMac = this.transport.mac(this.dhCipher.macKey, macInput);
    if (!FileUtils.bytesEqual(this.expectedMac, computedMac)) {
      return -206;
    }
    return 0;
  }

  /**
   * 프레임을 디코딩하여 첫 바이트가 가리키는 길이만큼의 값을 반환한다.
   *
   * @return 추출한 값
   */
  public byte[] unpackLength(byte[] packet)
    throws IOException, CryptoException {
    byte[] decoded = this.transport.decode(packet);
    byte valLen = decoded[0];
    byte[] result = new byte[valLen];
    System.arraycopy(decoded, 1, result, 0, valLen);
    return result;
  }

  /**
   * 평문의 길이(2바이트, big-endian)를 앞에 붙여 프레임을 생성한다.
   *
   * @throws CryptoException 프레이밍 오류
   */
  public byte[] buildLengthPrefixed(String session)
    throws IOException, CryptoException {
    byte[] sessionBytes = FileUtils.encodeString(session + DerCodec.unscramble(""));
    byte[] lenPrefix = new byte[2 + sessionBytes.length];
    lenPrefix[0] = (byte) (sessionBytes.length >> 8 & 0xFF);
    lenPrefix[1] = (byte) (sessionBytes.length & 0xFF);
    System.arraycopy(sessionBytes, 0, lenPrefix, 2, sessionBytes.length);
    return this.transport.encode(lenPrefix);
  }

  /**
   * 클라이언트 헤더만 담은 프레임을 생성한다.
   *
   * @throws CryptoException 프레이밍 오류
   */
  public byte[] encodedHeader()
    throws IOException, CryptoException {
    byte[] data = buildHeader();
    return this.transport.encode(data);
  }

  /**
   * 클라이언트 공통 헤더(플래그 1바이트 + 기기 ID 12바이트)를 조립한다.
   *
   * @return 13바이트 헤더
   */
  private byte[] buildHeader() {
    byte[] idBytes = deviceIdBytes();
    byte[] header = new byte[13];
    header[0] = PhoneInfo.getCarrierCode();
    System.arraycopy(idBytes, 0, header, 1, 12);
    return header;
  }

  /**
   * PhoneInfo를 초기화한다.
   */
  public VaccineClient(String accountId, Context context) {
    PhoneInfo.initialize(accountId, context);
  }

  public VaccineClient(Context context) {
    PhoneInfo.initialize(context);
  }

  /**
   * DH 공개키 없이 헤더만 담은 요청 프레임을 생성한다.
   *
   * @throws CryptoException 프레이밍 오류
   */
  public byte[] buildPlainRequest()
    throws IOException, CryptoException {
    byte[] data = buildHeader();
    return this.transport.encode(data);
  }

  /**
   * 새 DH 객체를 만들고 헤더와 DH 공개키를 담은 키 교환 요청 프레임을 생성한다.
   *
   * @return 키 교환 요청 프레임
   */
  public byte[] buildKeyRequest()
    throws IOException, CryptoException {
    byte[] header = buildHeader();
    this.dhCipher = new DhSessionCipher();
    this.dhPubKey = this.dhCipher.getDhPubKey();
    byte[] packet = new byte[14 + this.dhPubKey.length];
    System.arraycopy(header, 0, packet, 0, 13);
    packet[13] = (byte) this.dhPubKey.length;
    System.arraycopy(this.dhPubKey, 0, packet, 14, this.dhPubKey.length);
    return this.transport.encode(packet);
  }

  /**
   * 전화번호를 12바이트 배열로 변환하여 반환한다.
   * 10자리면 뒤에 공백 2개, 11자리면 공백 1개를 추가하고,
   * 12~13자리는 첫 12자리만 사용한다.
   *
   * @return 12바이트 기기 ID
   */
  private byte[] deviceIdBytes() {
    this.deviceId = PhoneInfo.getPhoneNumber();
    byte[] rawId = this.deviceId.getBytes();
    byte[] result = new byte[12];
    if (rawId.length == 10) {
      System.arraycopy(rawId, 0, result, 0, 10);
      result[10] = 32;
      result[11] = 32;
    } else if (rawId.length == 11) {
      System.arraycopy(rawId, 0, result, 0, 11);
      result[11] = 32;
    } else if (rawId.length == 12) {
      System.arraycopy(rawId, 0, result, 0, 12);
    } else if (rawId.length == 13) {
      System.arraycopy(rawId, 0, result, 0, 12);
    }
    return result;
  }

  public byte[] getResponseData() {
    return this.responseData;
  }

  public VaccineClient() {
  }

  /**
   * 응답 패킷의 프레이밍 유효성을 검사한다.
   *
   * @param packet 수신 패킷
   * @return 검사 결과
   */
  public int checkFrame(byte[] packet)
    throws IOException, CryptoException {
    return this.transport.check(packet);
  }

  /**
   * verifyHandshake()에서 추출한 서버 데이터를 반환한다.
   *
   * @return 서버 데이터 바이트 배열
   */
  public byte[] getServerData() {
    return this.serverData;
  }
}

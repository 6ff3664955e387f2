package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

import java.util.Calendar;

/** X.509 인증서 DER 데이터를 필드별로 파싱한다. */
public class CertificateParser {

  public static final String EMPTY_TEXT_1 = "";

  public static final String EMPTY_TEXT_2 = "";

  public static final String EMPTY_TEXT_3 = "";

  public byte[] serialNumber = null;

  public byte[] encodedSerialNumber = null;

  public String signatureAlgorithm = "";

  CertificateFields issuerFields = null;

  CertificateFields subjectFields = null;

  byte[] issuerBytes = null;

  byte[] subjectBytes = null;

  public byte[] validityFrom = null;

  public byte[] validityTo = null;

  public byte[] subjectKey = null;

  public byte[] issuerUniqueId = null;

  public byte[] subjectUniqueId = null;

  TlvParser extensionParser = null;

  byte[] signatureValue = null;

  public DerCodec der = new DerCodec();

  public int serialNumberValue;

  public int version;

  /**
   * validityFrom/validityTo에 파싱된 유효기간을 현재 날짜와 비교하여 유효성 여부를 반환한다.
   *
   * @return 유효하면 1, 유효기간 밖이면 0
   */
  public int checkValidity() {
    int year = (this.validityFrom[0] - 48) * 10 + this.validityFrom[1] + 1952;
    int month = (this.validityFrom[2] - 48) * 10 + this.validityFrom[3] - 48;
    int day = (this.validityFrom[4] - 48) * 10 + this.validityFrom[5] - 48;
    int endYear = (this.validityTo[0] - 48) * 10 + this.validityTo[1] + 1952;
    int endMonth = (this.validityTo[2] - 48) * 10 + this.validityTo[3] - 48;
    int endDay = (this.validityTo[4] - 48) * 10 + this.validityTo[5] - 48;
    Calendar cal = Calendar.getInstance();
    int nowYear = cal.get(1);
    int nowMonth = cal.get(2) + 1;
    int nowDay = cal.get(5);
    if ((((nowYear <= year) && ((nowYear != year) || (
      (nowMonth <= month) && ((nowMonth != month) || (nowDay < day)))))) ||
      ((nowYear >= endYear) && ((nowYear != endYear) || (
        (nowMonth >= endMonth) && ((nowMonth != endMonth) || (nowDay > endDay)))))) {
      return 0;
    }
    return 1;
  }

  /**
   * CertificateFields로 필드를 파싱하여 issuerBytes에 저장한다.
   *
   * @param src    DER 인코딩 데이터
   * @param offset 파싱 시작 오프셋
   * @return 읽은 바이트 수
   */
  public int parseIssuer(byte[] src, int offset) throws CryptoException {
    this.issuerFields = new CertificateFields(src, offset);
    int len = this.issuerFields.getConsumed();
    this.issuerBytes = new byte[len];
    System.arraycopy(src, offset, this.issuerBytes, 0, len);
    return this.issuerFields.getConsumed();
  }

  /**
   * 유효기간 필드(notBefore/notAfter UTCTime 두 개)를 연속으로 파싱한다.
   *
   * @return 읽은 바이트 수
   */
  public int parseValidity(byte[] src, int offset) throws CryptoException {
    int pos = this.der.readSequence(src, offset).headerLength + offset;
    this.validityFrom = normalizeTime(readTagBytes(src, pos));
    pos += this.validityFrom.length + 2;
    this.validityTo = normalizeTime(readTagBytes(src, pos));
    pos += this.validityTo.length + 2;
    return pos - offset;
  }

  /**
   * DER 태그가 0x17(UTCTime)이면 내용 바이트를 추출하여 배열로 반환한다.
   *
   * @throws CryptoException 0x17 이외의 태그를 만나면
   */
  public byte[] readTagBytes(byte[] src, int offset) throws CryptoException {
    byte tag = src[offset];
    int i = offset + 1;
    if (tag != DerCodec.tagUtcTime) {
      throw new CryptoException(DerCodec.unscramble(""));
    }
    int len = src[i];
    byte[] result = new byte[len];
    System.arraycopy(src, offset + 2, result, 0, len);
    return result;
  }

  /**
   * UTCTime 문자열("YYMMDDHHmmss" 형식)의 시간값에 9시간을 더해 바이트 배열로 반환한다.
   */
  private byte[] normalizeTime(byte[] timeBytes) {
    String timeStr = new String(timeBytes);
    int year = Integer.parseInt(DhSessionCipher.unscramble("") +
      timeStr.substring(0, 2));
    int month = Integer.parseInt(timeStr.substring(2, 4));
    int day = Integer.parseInt(timeStr.substring(4, 6));
    int hour = Integer.parseInt(timeStr.substring(6, 8));
    int minute = Integer.parseInt(timeStr.substring(8, 10));
    int second = Integer.parseInt(timeStr.substring(10, 12));

    hour += 9;
    if (hour >= 24) {
      hour -= 24;
      day++;
    }

    int daysInMonth = 30;
    if ((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8) ||
      (month == 10) || (month == 12)) {
      daysInMonth = 31;
    } else if (month == 2) {
      boolean isLeap = (year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0);
      daysInMonth = isLeap ? 29 : 28;
    }

    if (day - daysInMonth > 0) {
      day -= daysInMonth;
      month++;
    }

    if (month - 12 > 0) {
      month = 1;
      year++;
    }

    String yearStr = Integer.toString(year % 100);
    if (yearStr.length() == 1) {
      yearStr = "" + yearStr;
    }
    String monthStr = Integer.toString(month);
    if (monthStr.length() == 1) {
      monthStr = "" + monthStr;
    }
    String dayStr = Integer.toString(day);
    if (dayStr.length() == 1) {
      dayStr = "" + dayStr;
    }
    String hourStr = Integer.toString(hour);
    if (hourStr.length() == 1) {
      hourStr = "" + hourStr;
    }
    String minuteStr = Integer.toString(minute);
    if (minuteStr.length() == 1) {
      minuteStr = "" + minuteStr;
    }
    String secondStr = Integer.toString(second);
    if (secondStr.length() == 1) {
      secondStr = "" + secondStr;
    }
    return (yearStr + monthStr + dayStr + hourStr + minuteStr + secondStr + 'Z').getBytes();
  }

  /**
   * Certificate SEQUENCE를 파싱하여 TBSCertificate와 서명값으로 분리한다.
   * parseTbs()와 skipSignatureAlgorithm()을 차례로 호출한다.
   */
  public void parse(byte[] src) throws CryptoException {
    int pos = this.der.readSequence(src, 0).headerLength;
    pos += parseTbs(src, pos);
    pos += skipSignatureAlgorithm(src, pos);
    parseSignatureValue(src, pos);
  }

  public CertificateParser(byte[] src) throws CryptoException {
    parse(src);
  }

  public CertificateParser() {
  }

  /**
   * TBSCertificate SEQUENCE를 파싱하여 각 필드를 추출한다.
   * TBS 영역이 남아 있으면 확장 필드를 최대 세 번까지 파싱한다.
   *
   * @param tbsStart TBS SEQUENCE 시작 오프셋
   * @return 소비한 총 바이트 수
   */
  public int parseTbs(byte[] src, int tbsStart) throws CryptoException {
    ParsedField tbsParsed = this.der.readSequence(src, tbsStart);
    int pos = tbsParsed.headerLength + tbsStart;
    int tbsLen = tbsParsed.valueLength;
    pos += parseVersion(src, pos);
    pos += parseSerialNumber(src, pos);
    pos += parseSignatureAlgorithm(src, pos);
    pos += parseIssuer(src, pos);
    pos += parseValidity(src, pos);
    pos += parseSubject(src, pos);
    pos += parseSubjectKey(src, pos);
    if (pos - tbsStart < tbsLen) {
      pos += parseExtension(src, pos);
    }
    if (pos - tbsStart < tbsLen) {
      pos += parseExtension(src, pos);
    }
    if (pos - tbsStart < tbsLen) {
      pos += parseExtension(src, pos);
    }
    return pos - tbsStart;
  }

  /**
   * 서명값 필드를 파싱하여 signatureValue에 저장한다.
   */
  public int parseSignatureValue(byte[] src, int offset) throws CryptoException {
    int pos = offset;
    ParsedField parsed = this.der.readBitString(src, pos);
    this.signatureValue = new byte[parsed.valueLength];
    System.arraycopy(parsed.value, 0, this.signatureValue, 0, parsed.valueLength);
    return parsed.headerLength + pos - offset;
  }

  /**
   * 알려진 바이트 시퀀스 중 하나와 일치하면 signatureAlgorithm을 설정하고 그 길이를 반환하고,
   * 나머지는 SEQUENCE 헤더와 값 길이의 합을 반환한다.
   *
   * @param src    DER 인코딩 데이터
   * @param offset 파싱 시작 오프셋
   * @return 읽은 바이트 수
   */
  public int parseSignatureAlgorithm(byte[] src, int offset) throws CryptoException {
    int i = offset;
    int matchResult = this.der.compareRange(KSOid.SHA1WithRSAEncryption, 0, src, i, KSOid.SHA1WithRSAEncryption.length);
    if (matchResult == 0) {
      this.signatureAlgorithm = "";
      return KSOid.SHA1WithRSAEncryption.length;
    }
    matchResult = this.der.compareRange(KSOid.SHA256WithRSAEncryption, 0, src, i, KSOid.SHA256WithRSAEncryption.length);
    if (matchResult == 0) {
      this.signatureAlgorithm = "";
      return KSOid.SHA256WithRSAEncryption.length;
    }
    matchResult = this.der.compareRange(KSOid.MD5WithRSAEncryption, 0, src, i, KSOid.MD5WithRSAEncryption.length);
    if (matchResult == 0) {
      this.signatureAlgorithm = "";
      return KSOid.MD5WithRSAEncryption.length;
    }
    this.signatureAlgorithm = "";
    ParsedField parsed = this.der.readSequence(src, i);
    return parsed.headerLength + parsed.valueLength;
  }

  /**
   * CertificateFields로 DN 필드를 파싱하여 subjectBytes에 저장한다.
   *
   * @param src    DER 인코딩 데이터
   * @param offset 파싱 시작 오프셋
   * @return 읽은 바이트 수
   */
  public int parseSubject(byte[] src, int offset) throws CryptoException {
    this.subjectFields = new CertificateFields(src, offset);
    int len = this.subjectFields.getConsumed();
    this.subjectBytes = new byte[len];
    System.arraycopy(src, offset, this.subjectBytes, 0, len);
    return this.subjectFields.getConsumed();
  }

  /**
   * [1] 태그 필드의 값을 issuerUniqueId에 저장한다.
   */
  public int parseIssuerUniqueId(byte[] src, int offset) throws CryptoException {
    int pos = offset;
    ParsedField parsed = this.der.readBitString(src, pos);
    this.issuerUniqueId = new byte[parsed.valueLength];
    System.arraycopy(parsed.value, 0, this.issuerUniqueId, 0, parsed.valueLength);
    return parsed.headerLength + pos - offset;
  }

  /**
   * 필드를 건너뛴다. 알려진 바이트 시퀀스와 일치하면 그 길이를 반환하고,
   * 나머지는 SEQUENCE 헤더와 값 길이의 합을 반환한다.
   */
  public int skipSignatureAlgorithm(byte[] src, int offset) throws CryptoException {
    int i = offset;
    int matchResult = this.der.compareRange(KSOid.SHA1WithRSAEncryption, 0, src, i, KSOid.SHA1WithRSAEncryption.length);
    if (matchResult == 0) {
      return KSOid.SHA1WithRSAEncryption.length;
    }
    ParsedField parsed = this.der.readSequence(src, i);
    return parsed.headerLength + parsed.valueLength;
  }

  /**
   * subjectPublicKeyInfo를 파싱하여 subjectKey에 저장한다.
   * 알고리즘 ID 바이트가 일치하지 않으면 예외를 던진다.
   */
  public int parseSubjectKey(byte[] src, int offset)
    throws CryptoException {
    int pos = offset + this.der.readSequence(src, offset).headerLength;
    if (this.der.compareRange(KSOid.subjectPublicKeyInfo, 0, src, pos, KSOid.subjectPublicKeyInfo.length) != 0) {
      throw new CryptoException(DhSessionCipher.unscramble(""));
    }
    pos += KSOid.subjectPublicKeyInfo.length;
    ParsedField parsed = this.der.readBitString(src, pos);
    this.subjectKey = new byte[parsed.valueLength];
    System.arraycopy(parsed.value, 0, this.subjectKey, 0, parsed.valueLength);
    pos += parsed.headerLength;
    return pos - offset;
  }

  /**
   * TBS의 DER INTEGER 필드를 파싱한다.
   * 파싱된 값을 {@code serialNumber}, 정수값을 {@code serialNumberValue}, 원시 바이트를 {@code encodedSerialNumber}에 저장한다.
   *
   * @return 읽은 바이트 수
   */
  public int parseSerialNumber(byte[] src, int offset) throws CryptoException {
    int pos = offset;
    ParsedField parsed = this.der.readInteger(src, pos);
    this.serialNumber = parsed.value;
    this.serialNumberValue = parsed.tag;
    pos += parsed.headerLength;
    int len = pos - offset;
    this.encodedSerialNumber = new byte[len];
    System.arraycopy(src, offset, this.encodedSerialNumber, 0, len);
    return len;
  }

  /**
   * [0] EXPLICIT 태그로 감싸진 INTEGER에서 인증서 버전 번호(0→1, 1→2, 2→3)를 추출한다.
   *
   * @throws CryptoException 첫 번째 태그가 0이 아니면
   */
  public int parseVersion(byte[] src, int offset)
    throws CryptoException {
    int pos = offset;
    ParsedField parsed = this.der.readContextTag(src, pos);
    if (parsed.status != 0) {
      throw new CryptoException(DhSessionCipher.unscramble(""));
    }
    pos += parsed.headerLength;
    parsed = this.der.readInteger(src, pos);
    this.version = (parsed.tag + 1);
    pos += parsed.headerLength;
    return pos - offset;
  }

  /**
   * TBS 확장 필드를 1개 파싱한다. tag가 1이면 parseIssuerUniqueId, 2면 parseSubjectUniqueId,
   * 3이면 TlvParser에 위임한다.
   *
   * @throws CryptoException tag가 1, 2, 3 이외이면
   */
  public int parseExtension(byte[] src, int offset)
    throws CryptoException {
    int pos = offset;
    ParsedField parsed = this.der.readContextTag(src, pos);
    pos += parsed.headerLength;
    int len = 0;
    if (parsed.status == 1) {
      len = parseIssuerUniqueId(src, pos);
    } else if (parsed.status == 2) {
      len = parseSubjectUniqueId(src, pos);
    } else if (parsed.status == 3) {
      this.extensionParser = new TlvParser(src, pos);
      len = this.extensionParser.length;
    } else {
      throw new CryptoException(DerCodec.unscramble(""));
    }
    pos += len;
    return pos - offset;
  }

  /**
   * [2] 태그 필드의 값을 subjectUniqueId에 저장한다.
   */
  public int parseSubjectUniqueId(byte[] src, int offset) throws CryptoException {
    int pos = offset;
    ParsedField parsed = this.der.readBitString(src, pos);
    this.subjectUniqueId = new byte[parsed.valueLength];
    System.arraycopy(parsed.value, 0, this.subjectUniqueId, 0, parsed.valueLength);
    return parsed.headerLength + pos - offset;
  }
}

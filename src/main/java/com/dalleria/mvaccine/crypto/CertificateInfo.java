/*
 * Exposes the fields that CertificateParser extracts as text and bytes: names, serial number,
 * validity dates, policy label and key material. The record builders walk a CertificateFields'
 * extras array from its last entry to its first, then append organization and country, joining the
 * parts with decoded strings and a caller-given suffix. The date methods read validityFrom or
 * validityTo and reshape them through parseDate. The public separator field is state shared by
 * every method that takes no separator argument, so setSeparator changes all of their later
 * results.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

import java.io.UnsupportedEncodingException;

public class CertificateInfo extends CertificateParser {

	public CertificateInfo(){}
	public CertificateInfo(byte[] certData) throws CryptoException {
		super(certData);
	}

	// last 20 bytes of the key bytes
	public byte[] trailerDigest() {
		// A null key id fails here with NullPointerException.
		byte[] key = getSubjectKeyId();

		byte[] key20 = new byte[20];

		// For a 22-byte key the copy starts at offset 2; a key shorter than 20 bytes gives a
		// negative source offset and arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(key, key.length - 20, key20, 0, 20);
		
		return key20;
	}

	public byte[] getSubjectBytes(CertificateFields values) throws UnsupportedEncodingException {
		return values.commonName;
	}
	
	/**
	 * The result is the common name alone, decoded with the platform default charset.
	 */
	public String getSubjectString(CertificateFields values, String separator) throws UnsupportedEncodingException {
		return new String(values.commonName);
	}

	public String getSubjectString(String sep) throws UnsupportedEncodingException {
		return getSubjectString(subjectFields, sep);
	}

	/**
	 * The serial text is built by string concatenation, so it is serialNumberValue's own string
	 * form.
	 */
	public String getSerialNumberText() { return new String(new StringBuilder().insert(0, "").append(serialNumberValue).toString()); }
	public String getSignatureAlgorithm() { return signatureAlgorithm; }

	public String getOrganization(CertificateFields values) throws UnsupportedEncodingException { return new String(values.organization); }

	public String getVersionText() { return new String(new StringBuilder().insert(0, MultiPrecisionMath.decode("")).append(version).toString()); }


	/**
	 * Decodes the common name as UTF-8 and keeps only the text before the first occurrence of a
	 * decoded delimiter.
	 */
	public String getSubjectPrefix() throws UnsupportedEncodingException {
		byte[]	subject = getSubjectBytes(subjectFields);
		char[]	name = FileUtils.decodeUtf8(subject, subject.length);

		String	temp = new String(name);

		int idx = temp.indexOf(CryptoException.decode(""));

		// With no delimiter found, substring(0) keeps the whole name.
		if(idx < 0) temp = temp.substring(0);
		else		temp = temp.substring(0, idx);

		return temp;
	}

	// picks one of two labels depending on which known certificate policy id the certificate holds
	public String getPolicyLabel() throws CryptoException {
		DerCodec comparator = new DerCodec();
		// The policy OID bytes come from the extension parser; the checks run in order and the
		// first equal constant decides the label.
		byte[] data = extensionParser.derStructure.oidBytes;

		if(comparator.compareBytes(data, KSOid.PolicyYessignPersonal) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicyYessignBankInsur) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicyYessignLimitedUsage) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicyYessignCreditCard) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySignkoreaSpecialPerson) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySignkoreaPubPerson) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySignkoreaPubBiz) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySignkoreaBankInsur) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySignkoreaCreditCard) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySignkoreaSilverPerson) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySigngatePubBiz) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySigngatePubPerson) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySigngateBankPerson) == 0)	return new String(CryptoException.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySigngateBankLow) == 0)	return new String(MultiPrecisionMath.decode(""));
		if(comparator.compareBytes(data, KSOid.PolicySigngateCreditCard) == 0)	return new String(CryptoException.decode(""));
		// Returned when the OID matches none of the known policies.
		return new String(MultiPrecisionMath.decode(""));
	}

	/**
	 * Although the local is named validFrom, formatPartByCode(0) returns the raw validityTo text.
	 * Its first six characters are split into three pairs, and each pair gets a decoded separator;
	 * raw text shorter than six characters throws StringIndexOutOfBoundsException.
	 */
	public String getValidToDate() {
		String validFrom = formatPartByCode(0);

		StringBuilder sb = new StringBuilder();

		sb	.insert(0, CryptoException.decode(""))
			.append(validFrom.substring(0, 2))
			.append(MultiPrecisionMath.decode(""))
			.append(validFrom.substring(2, 4))
			.append(CryptoException.decode(""))
			.append(validFrom.substring(4, 6))
			.append(MultiPrecisionMath.decode(""))
			.toString();

		return sb.toString();
	}

	/**
	 * Part 0 is the raw validityFrom text, parts 1 and 2 run it through parseDate with two
	 * different decoded separators, and any other part gives an empty string.
	 */
	public String getPartText(int part) {
		if(part == 0)		return new String(validityFrom);
		else if(part == 1)	return parseDate(new String(validityFrom), CryptoException.decode(""));
		else if(part == 2)	return parseDate(new String(validityFrom), MultiPrecisionMath.decode(""));
		return "";
	}

	
	public String formatPartByIndex(int part) {
		return getPartText(part);
	}

	
	/**
	 * The same pairing as getValidToDate, applied to validityFrom with the two decoders used in
	 * the opposite order.
	 */
	public String getValidFromDate() {
		String temp = getPartText(0);

		StringBuilder sb = new StringBuilder();

		sb	.insert(0, MultiPrecisionMath.decode(""))
			.append(temp.substring(0, 2))
			.append(CryptoException.decode(""))
			.append(temp.substring(2, 4))
			.append(MultiPrecisionMath.decode(""))
			.append(temp.substring(4, 6))
			.append(CryptoException.decode(""))
			.toString();

		return sb.toString();
	}

	
	public String getSeparator() {
		return separator;
	}

	
	public void setSeparator(String delim) {
		separator = delim;
	}

	/**
	 * Read by getTrimmedValue, formatRecordValue, getDefaultRecord and formatDefault; it starts
	 * empty.
	 */
	public String separator = "";
	
	public String getPublicKeyHex() { return HexCodec.toLowerHexSeparated(subjectKey); }
	public String getSerialNumberHex() { return HexCodec.toLowerHexSeparated(serialNumber); }
	public String getPolicyIdHex() { return HexCodec.toLowerHexSeparated(extensionParser.derStructure.oidBytes); }
	/**
	 * Every label that joinLabels emits ends with the suffix, and exactly one trailing character
	 * is removed; an empty join is returned unchanged.
	 */
	public String getTrimmedValue() throws UnsupportedEncodingException {
		String str = joinLabels(subjectFields, separator, CryptoException.decode(""));
		return str.isEmpty() ? str : str.substring(0, str.length() - 1);
	}
	
	
	/**
	 * The subject key id is the extension parser's secondaryBlock, which trailerDigest slices.
	 */
	public byte[] getSubjectKeyId() { return extensionParser.secondaryBlock; }
	
	/**
	 * Expects at least eight ASCII digits laid out as YYMMDDHH.
	 */
	public String parseDate(String date, String sep) {	
		int[] checkMonDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

		byte[] aByte = date.getBytes();

		if(date != null) {
			// The second year digit keeps its ASCII offset of 48, which the check and additions
			// below account for. For "25", year = 20 + 53 = 73; 73 - 48 = 25 is not above 50, so
			// 73 + 1952 gives 2025. For "99", 90 + 57 = 147, and 147 + 1852 gives 1999.
			int year		= (aByte[0] - '0') * 10 + aByte[1];
			int mon			= (aByte[2] - '0') * 10 + aByte[3] - '0';
			int day			= (aByte[4] - '0') * 10 + aByte[5] - '0';
			int hour		= (aByte[6] - '0') * 10 + aByte[7] - '0';

			// two-digit years above 50 belong to the 1900s, the rest to the 2000s
			if(year - '0' > 50)
				year += 1852;
			else
				year += 1952;

			// the hour is shifted by nine before checking for a day rollover
			if(hour + 9 > 23)
				day++;

			// The leap test is year % 4 only. A day 29 in February stays in 2024, while 2025-02-29
			// becomes 03-01.
			if(day > checkMonDay[mon - 1] + (mon == 2 && year % 4 == 0 ? 1 : 0)) {
				 day = 1;
				 mon++;
			}

			// A December 31 date with an hour of 15 or more rolls to January 1 of the next year.
			if(mon > 12) {
				 mon = 1;
				 year++;
			}

			// The output is the four-digit year, then month and day, each preceded by one of two
			// decoded strings chosen by whether the value is below 10.
			String strYear = new Integer(year).toString();

			if(mon < 10)	strYear = new StringBuilder().insert(0, strYear).append(CryptoException.decode("")).append(mon).toString();		// Set Month
			else			strYear = new StringBuilder().insert(0, strYear).append(MultiPrecisionMath.decode("")).append(mon).toString();

			if(day < 10)	strYear = new StringBuilder().insert(0, strYear).append(CryptoException.decode("")).append(day).toString();		// Set Date
			else			strYear = new StringBuilder().insert(0, strYear).append(MultiPrecisionMath.decode("")).append(day).toString();

			return strYear;
		}
		else
			return "";
	}

	
	public int getDayDifference() {
		// FileUtils.dayDifference compares the bytes of a decoded reference string with
		// validityFrom.
		return FileUtils.dayDifference(CryptoException.decode("").getBytes(), validityFrom);
	}

	public String formatRecordValue() throws UnsupportedEncodingException {
		return buildRecord(issuerFields, separator, CryptoException.decode(""));
	}

	public String formatPrimaryRecord(String sep) throws UnsupportedEncodingException {
		return buildRecord(issuerFields, sep, MultiPrecisionMath.decode(""));
	}

	/**
	 * The arguments are swapped on the way in: fmt2 becomes buildRecord's fmt1 and fmt1 becomes
	 * its suffix.
	 */
	public String formatRecordReversed(String fmt1, String fmt2) throws UnsupportedEncodingException {
		return buildRecord(issuerFields, fmt2, fmt1);
	}
	
	public String formatPrimary() throws UnsupportedEncodingException {
		return getOrganization(issuerFields);
	}

	public String formatPartOf(int part) { return formatPartByCode(part); }

	/**
	 * The result is a prefix, the subject name and fmt2, then the extras from the last index down
	 * to 0, then the organization and fmt2, then the country. Only fmt2 appears in the output.
	 */
	public String buildRecord(CertificateFields fields, String fmt1, String fmt2) throws UnsupportedEncodingException {
		int i;
		String NLTdate;

		NLTdate = new String();

		StringBuilder sb = new StringBuilder();

		sb.insert(0, MultiPrecisionMath.decode(""));
		// getDefaultRecord always reads subjectFields, even when fields is issuerFields.
		sb.append(getDefaultRecord());
		sb.append(fmt2);
		NLTdate = sb.toString();

		// When extraCount is 0 the loop is skipped; with extraCount 2 the record lists extras[1]
		// before extras[0].
		i = fields.extraCount;

		for(i = i-1; i>=0; i--)
		{
			sb = new StringBuilder();
			sb.insert(0, CryptoException.decode(""));
			sb.append(new String(fields.extras[i]));
			sb.append(fmt2);
			NLTdate = new StringBuilder().insert(0, NLTdate).append(sb.toString()).toString();
		}

		sb = new StringBuilder();
		sb.insert(0, MultiPrecisionMath.decode(""));
		sb.append(new String(fields.organization));
		sb.append(fmt2);
		NLTdate = new StringBuilder().insert(0, NLTdate).append(sb.toString()).toString();

		sb = new StringBuilder();
		sb.insert(0, CryptoException.decode(""));
		// The country gets no trailing fmt2, so the record ends without a suffix.
		sb.append(new String(fields.country));

		NLTdate = new StringBuilder().insert(0, NLTdate).append(sb.toString()).toString();

		return NLTdate;
	}
	
	public String getDefaultRecord() throws UnsupportedEncodingException { return getSubjectString(subjectFields, separator); }

	/**
	 * Emits only the extras, from last to first, each as a decoded prefix, the value and fmt2.
	 */
	public String joinLabels(CertificateFields fields, String fmt1, String fmt2) throws UnsupportedEncodingException {
		int i; StringBuffer ret;

		i = fields.extraCount;
		ret = new StringBuffer();

		StringBuilder mbuf;

		for(i = i-1; i>=0; i--)
		{			
			mbuf = new StringBuilder();
			String tmp;
			mbuf.insert(0, MultiPrecisionMath.decode(""));
			mbuf.append(new String(fields.extras[i]));
			mbuf.append(fmt2);
			tmp = mbuf.toString();
			ret.append(tmp);
		}
		return ret.toString();
	}
	
	public String formatRecordOf(String fmt) throws UnsupportedEncodingException {
		return joinLabels(subjectFields, fmt, CryptoException.decode(""));
	}
	
	public String joinLabelsWith(String fmt1, String fmt2) throws UnsupportedEncodingException {
		return joinLabels(subjectFields, fmt1, fmt2);
	}
	
	public String formatAll() throws UnsupportedEncodingException { return getOrganization(subjectFields); }
	public String formatDefault() throws UnsupportedEncodingException { return buildRecord(subjectFields, separator, MultiPrecisionMath.decode("")); }
	public String formatRecordWith(String fmt1, String fmt2) throws UnsupportedEncodingException {
		return buildRecord(subjectFields, fmt1, fmt2);
	}
	
	public String formatRecordSuffix(String fmt) throws UnsupportedEncodingException {
		return buildRecord(subjectFields, fmt, MultiPrecisionMath.decode(""));
	}
	
	/**
	 * The validityTo counterpart of getPartText, with the same part codes and the same empty
	 * result for unknown codes.
	 */
	public String formatPartByCode(int part) {
		if(part == 0)		return new String(validityTo);
		else if(part == 1)	return parseDate(new String(validityTo), CryptoException.decode(""));
		else if(part == 2)	return parseDate(new String(validityTo), MultiPrecisionMath.decode(""));
		return "";
	}

	
	public byte[] getPublicKey() { return subjectKey; }
	public byte[] getEncodedSerialNumber() { return encodedSerialNumber; }
	public byte[] getEncodedSubject() { return subjectBytes; }
	public byte[] getSignatureValue() { return signatureValue; }
	
	/**
	 * Parses subjectKey as an RSA key; parse failures surface as CryptoException.
	 */
	public RsaKeyParser createKey() throws CryptoException {
		return new RsaKeyParser(subjectKey);
	}

}

/*
 * Pairs a parsed CertificateInfo entry with a folder label and reports how close its validityTo
 * time is. The getters fetch values from the parent class and keep the last result in a field.
 */
package com.dalleria.mvaccine.crypto;

import com.solrelia.smartmedic.core.AutoConnections;

import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

/** A certificate read from the certificate store, labelled with its folder. */
public final class StoredCertificate extends CertificateInfo {

	private String label;
	private String subject;
	private String digest;
	private String serial;
	private boolean expired;
	private String certificate;
	private int validityState;

	public StoredCertificate(byte[] entry, String folder) throws CryptoException {
		super(entry);

		this.label = folder;
	}

	public String getIssuerOrganization() throws UnsupportedEncodingException {
		subject = super.formatPrimary();
		return subject;
	}

	public String getExpiryDate() {
		serial = super.getValidToDate();
		return serial;
	}

	public String getLabel() {
		return label;
	}

	public boolean isValid() {
		// True only when the inherited checkValidity returns 1.
		return checkValidity() == 1;
	}

	// 1 if more than 31 days remain, 0 if 31 days or less remain, -1 if the date has passed
	public int computeValidityState() {
		// validityTo is read as two-digit fields for year, month, day, hour, minute and second,
		// and the year is completed by prepending a decoded prefix. Text shorter than 12
		// characters, or text holding non-digits, throws.
		String nbDate = new String(super.validityTo);
		String notBefore = new StringBuilder().insert(0, AutoConnections.decode("")).append(nbDate.substring(0, 2))
				.toString();
		int year = Integer.parseInt(notBefore);
		// GregorianCalendar months are zero-based, so one is subtracted.
		int month = Integer.parseInt(nbDate.substring(2, 4)) - 1;
		int day = Integer.parseInt(nbDate.substring(4, 6));
		int hour = Integer.parseInt(nbDate.substring(6, 8));
		int minute = Integer.parseInt(nbDate.substring(8, 10));
		int second = Integer.parseInt(nbDate.substring(10, 12));
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
		// Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
		cal.set(11, hour);
		cal.set(12, minute);
		cal.set(13, second);
		long diff = cal.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();
		if (diff >= 0L) {
			// 2678400000 ms is 31 × 24 × 3600 × 1000. An expiry exactly at the current instant
			// gives a diff of 0 and so state 0.
			if (diff > 2678400000L) {
				validityState = 1;
			}
			else {
				validityState = 0;
			}
		}
		else if (diff < 0L) {
			validityState = -1;
		}
		return validityState;
	}

	public boolean isExpired() {
		String naDate = new String(super.validityTo);
		String notAfter = new StringBuilder().insert(0, DhSessionCipher.decode("")).append(naDate.substring(0, 2)).toString();
		int year = Integer.parseInt(notAfter);
		int month = Integer.parseInt(naDate.substring(2, 4)) - 1;
		int day = Integer.parseInt(naDate.substring(4, 6));
		int hour = Integer.parseInt(naDate.substring(6, 8));
		int minute = Integer.parseInt(naDate.substring(8, 10));
		int second = Integer.parseInt(naDate.substring(10, 12));
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
		cal.set(11, hour);
		cal.set(12, minute);
		cal.set(13, second);
		GregorianCalendar now = new GregorianCalendar();
		// after is strict, so an expiry equal to the current instant counts as expired.
		expired = !cal.after(now);
		return expired;
	}

	public String detectPolicy() throws CryptoException {
		certificate = super.getPolicyLabel();
		return certificate;
	}

	public String getSubjectName() throws UnsupportedEncodingException {
		digest = super.getSubjectPrefix();
		return digest;
	}

}

package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.util.Vector;

/** The certificate folders on the device (StorePaths): made ready, and read back. */
public final class CertificateStore implements StorePaths {
	static final String[] USER_DIRS = {kicaUserDir, crossCertUserDir, ncaSignUserDir, signKoreaUserDir,
			tradeSignUserDir, yessignUserDir};

	/** Makes the certificate root and each issuer's USER folder, where missing. */
	public static void prepare() {
		// This is mkdir, not mkdirs. The mkdirs calls below also make any parent that is still
		// missing.
		new File(npkiRootDir).mkdir();
		for (String dir : USER_DIRS) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * Reads every certificate (signCert.der) in the issuers' USER folders, each labelled with its
	 * folder; files that don't parse are skipped.
	 */
	public static Vector loadCertificates(KSHsmNet net) {
		// Issuers are read in USER_DIRS order. Within each folder, the order is whatever listFiles
		// returns, which is unspecified.
		Vector certificates = new Vector();
		for (String dir : USER_DIRS) {
			File[] entries = new File(dir).listFiles();
			// listFiles returns null when the folder is missing or can't be read.
			if (entries == null) {
				continue;
			}
			for (File entry : entries) {
				// Each entry is one certificate's folder, and its path becomes the certificate's
				// label.
				File cert = new File(entry, CmsSigner.CERT_FILE);
				if (!cert.isFile()) {
					continue;
				}
				try {
					certificates.addElement(new StoredCertificate(FileUtils.readFile(cert.getPath()), entry.getPath()));
				} catch (CryptoException e) {
					Logger.logMessage(e.toString());
				}
			}
		}
		return certificates;
	}
}

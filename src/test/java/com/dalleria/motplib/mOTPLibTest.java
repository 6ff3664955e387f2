package com.dalleria.motplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalleria.mopt.OTPErrorMsg;
import com.dalleria.mopt.OTPException;
import com.kt.ollehusimmanager.otaclient.UsimLib;
import com.skp.smarttouch.sem.applet.SEIO;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

/** The OTP library's jobs, through mOTPLib as the app calls it; state lives in /data/data/<package>/. */
public class mOTPLibTest {
	private static final String PIN = "k7m2p9x4";
	private static final String NEW_PIN = "q8w3e6r1";
	/** an auth code whose last two digits are its checksum */
	private static final String CODE = "1234567808";
	private static int packages = 0;
	private File dir;

	/** A library on a fresh package, as the app creates it (Config is one per process: start it anew). */
	private mOTPLib newLib() throws Exception {
		dir = new File("/data/data/com.dalleria.motplib.test" + (++packages) + "." + System.nanoTime());
		assertTrue(dir.mkdirs());
		return reopen();
	}

	private mOTPLib reopen() throws Exception {
		Field config = Config.class.getDeclaredField("_This");
		config.setAccessible(true);
		config.set(null, null);
		return new mOTPLib(dir.getName());
	}

	@After
	public void removeState() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void createAndWipe() throws Exception {
		mOTPLib lib = newLib();
		assertEquals(mOTPLib.SUCCESS, lib.SetPassword(PIN));
		assertEquals(mOTPLib.SUCCESS, lib.SaveKey(PIN, CODE));
		lib.DelAll();
		lib = reopen();
		assertFalse(lib.IsSetPasssword());
		assertFalse(lib.IsSetKey());
	}

	@Test
	public void setAndCheckPin() throws Exception {
		mOTPLib lib = newLib();
		assertFalse(lib.IsSetPasssword());
		assertEquals(mOTPLib.PASSWORD_POLICY, lib.SetPassword("abcd"));
		assertEquals(mOTPLib.SUCCESS, lib.SetPassword(PIN));
		assertTrue(reopen().IsSetPasssword());
		assertEquals(mOTPLib.PASSWORD_ALREADY_SET, lib.SetPassword(NEW_PIN));
	}

	@Test
	public void changePinLoginAndCountFailures() throws Exception {
		mOTPLib lib = newLib();
		lib.SetPassword(PIN);
		lib.SaveKey(PIN, CODE);
		assertEquals(mOTPLib.PASSWORD_NOT_SAME_NEW_CONFIRM, lib.ChangePassword(PIN, NEW_PIN, "z5v8n1c3"));
		assertEquals(mOTPLib.PASSWORD_NOT_SAME_NEW_CONFIRM, lib.ChangePassword(PIN, NEW_PIN, NEW_PIN.toUpperCase()));
		assertEquals(mOTPLib.PASSWORD_INCORRET, lib.ChangePassword(NEW_PIN, NEW_PIN, NEW_PIN));
		assertEquals(mOTPLib.SUCCESS, lib.ChangePassword(PIN, NEW_PIN, NEW_PIN));
		assertFalse(lib.Login(PIN));
		assertEquals(1, lib.GetPasswordCount());
		assertTrue(lib.Login(NEW_PIN));
		assertEquals(0, lib.GetPasswordCount());
		// the seed moved to the new PIN
		assertEquals(CryptoUtil.getsha256String(CODE), lib.GetKey(NEW_PIN));
	}

	@Test
	public void registerSeed() throws Exception {
		mOTPLib lib = newLib();
		assertEquals("", Config.getInstance().getRegKey(0));
		assertEquals(mOTPLib.PASSWORD_NOT_SET, lib.SaveKey(PIN, CODE));
		lib.SetPassword(PIN);
		assertFalse(lib.IsSetKey());
		assertEquals(mOTPLib.FIRST_AUTH_CODE_INCORRECT, lib.SaveKey(PIN, "1234567809"));
		assertFalse(lib.IsSetKey());
		assertEquals(mOTPLib.SUCCESS, lib.SaveKey(PIN, "12345 67808"));
		assertTrue(reopen().IsSetKey());
		assertEquals(CryptoUtil.getsha256String(CODE), lib.GetKey(PIN));
	}

	@Test
	public void generateOtp() throws Exception {
		mOTPLib lib = newLib();
		assertEquals("", lib.GetOTPValue(PIN, 6));
		assertEquals(mOTPLib.PASSWORD_NOT_SET, lib.GetLastError());
		lib.SetPassword(PIN);
		lib.SaveKey(PIN, CODE);

		long before, after;
		String code;
		do {
			before = Config.gettime();
			code = lib.GetOTPValue(PIN, 6);
			after = Config.gettime();
		} while (before / SmartOTP.TIME_STEP != after / SmartOTP.TIME_STEP);
		assertTrue(code, code.matches("[0-9]{6}"));
		assertEquals(mOTPLib.SUCCESS, lib.GetLastError());
		SmartOTP otp = new SmartOTP();
		String seed = CryptoUtil.getsha256String(CODE);
		assertEquals(code, otp.Gen(seed, Long.toString(before), 6));
		assertNotEquals(code, otp.Gen(seed, Long.toString(before + SmartOTP.TIME_STEP), 6));
		// RFC 6238's SHA-256 vector for step 1
		assertEquals("46119246", otp.Gen(CryptoUtil.toHexString("12345678901234567890123456789012".getBytes()),
				Long.toString(SmartOTP.TIME_STEP), 8));

		assertEquals("", lib.GetOTPValue(NEW_PIN, 6));
		assertEquals(mOTPLib.PASSWORD_INCORRET, lib.GetLastError());
	}

	@Test
	public void usimPathEndsInLibraryError() throws Exception {
		mOTPLib lib = newLib();
		lib.SetSKTLib(new SEIO());
		lib.SetUseUSIM(true, mOTPLib.AGENCY_SKT);
		assertCardHasNoOtpApplet(lib);
		// the minimum PIN length is set and the library stays on the SIM
		lib.SetOTPFlag(mOTPLib.MIN_PWD_LEN_PARAM, 8);
		assertCardHasNoOtpApplet(lib);
		lib.SetKTLib(new UsimLib(), new byte[] {(byte) 0xA0, 0, 0, 0, 3}, "0000");
		lib.SetUseUSIM(true, mOTPLib.AGENCY_KT);
		assertCardHasNoOtpApplet(lib);
		lib.SetLGULib();
		lib.SetUseUSIM(true, mOTPLib.AGENCY_LGU);
		assertCardHasNoOtpApplet(lib);
	}

	/**
	 * On the USIM path only a PIN the card accepts logs in: one it refuses, with tries left, does not; verifyPIN
	 * tells the tries left, and a refused setOtpKey closes the channel it opened.
	 */
	@Test
	public void usimWrongPinIsRefused() throws Exception {
		mOTPLib lib = newLib();
		SEIO card = new SEIO() {
			@Override
			public int transmit(byte[] apdu, byte[] response) {
				// a card with the OTP applet that refuses the PIN: 63C2, two tries left
				byte[] answer = apdu.length > 1 && apdu[1] == 0x20 ? new byte[] {0x63, (byte) 0xC2} : new byte[] {0, 0, (byte) 0x90, 0};
				System.arraycopy(answer, 0, response, 0, answer.length);
				return answer.length;
			}
		};
		lib.SetSKTLib(card);
		lib.SetUseUSIM(true, mOTPLib.AGENCY_SKT);
		assertFalse(lib.Login(PIN));
		assertEquals(0x63C2, OTPErrorMsg.errorCode);
		assertEquals(2, lib.otpMain.verifyPIN(PIN));
		try {
			lib.otpMain.setOtpKey(PIN, "0123456789", 0);
			fail();
		} catch (OTPException expected) {
		}
		assertEquals(0, card.getChannel());
	}

	/** A card that takes the PIN but not the new PIN or key (it gives no public key): no SUCCESS is reported. */
	@Test
	public void usimFailedChangeIsNoSuccess() throws Exception {
		mOTPLib lib = newLib();
		lib.SetSKTLib(new SEIO() {
			@Override
			public int transmit(byte[] apdu, byte[] response) {
				byte[] answer = {0, 0, (byte) 0x90, 0};
				System.arraycopy(answer, 0, response, 0, answer.length);
				return answer.length;
			}
		});
		lib.SetUseUSIM(true, mOTPLib.AGENCY_SKT);
		assertTrue(lib.Login(PIN));
		assertEquals(mOTPLib.PASSWORD_NOT_SET, lib.SetPassword(PIN));
		assertEquals(mOTPLib.PASSWORD_INCORRET, lib.ChangePassword(PIN, NEW_PIN, NEW_PIN));
		assertEquals(mOTPLib.PASSWORD_INCORRET, lib.SaveKey(PIN, CODE));
	}

	/** A card that stops answering (transmit returns SMARTCARD_IO_ERROR_NOT_CONNECT) fails the login, no crash. */
	@Test
	public void usimTransmitErrorFailsTheLogin() throws Exception {
		mOTPLib lib = newLib();
		lib.SetSKTLib(new SEIO() {
			@Override
			public int transmit(byte[] apdu, byte[] response) {
				return -3;
			}
		});
		lib.SetUseUSIM(true, mOTPLib.AGENCY_SKT);
		assertFalse(lib.Login(PIN));
	}

	private static void assertCardHasNoOtpApplet(mOTPLib lib) {
		OTPErrorMsg.errorCode = 0;
		assertFalse(lib.IsSetPasssword());
		assertEquals(0x6A82, OTPErrorMsg.errorCode);
		assertFalse(lib.Login(PIN));
	}

	/** A salt that repeats a group after a "0000" group still gives a usable failure-count table. */
	@Test(timeout = 10000)
	public void failureCountTableWithRepeatedSaltGroup() throws Exception {
		newLib();
		Config conf = Config.getInstance();
		conf.initPCTable("0000123412345678" + "9abcdef012345678");
		for (int count = 0; count < 8; count++) {
			conf.setPC(Integer.toString(count));
			assertEquals(Integer.toString(count), conf.getPC());
		}
	}
}

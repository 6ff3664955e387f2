/*
 * Implements RSA encryption and signatures in the PKCS#1 style: v1.5 encryption padding, v1.5
 * signature padding, and OAEP with an MGF1 mask. Each public operation follows the same path: pad
 * the message into k-1 bytes, where k is the modulus length in bytes, convert it to little-endian
 * int words with OS2IP, run the RSA primitive, and write the result back with I2OSP. Decryption
 * and verification run that path in reverse. The leading zero octet of the padded block is never
 * stored; it is implied because the value is one byte shorter than the modulus. The instance
 * fields only set the signature digest, the OAEP hash length and the label hash.
 */
package com.dalleria.kscvr;

import com.dalleria.mvaccine.crypto.Sha1Digest;

import java.io.Serializable;

/**
 * ****************************
 * 
 * the PKCS#1 process. (RSA이용한 PKCS#1 서비스 제공)
 * 
 * ****************************
 */

public class KSPkcs1 implements Serializable
{
	private static final long serialVersionUID = 0x1l;

	/**
	 * SHA-1 digest flag for signatures.
	 */
	public final static int	DIGEST_SHA1			= 1;

	/**
	 * SHA-256 digest flag for signatures.
	 */
	public final static int	DIGEST_SHA2			= 2;

	public final static int	RSA_INT_SIZE		= 65;
	/**
	 * Only EmsaPkcs1V15Encode reads this field. DIGEST_SHA2 selects SHA-256, and every other value
	 * falls to the SHA-1 branch.
	 */
	int						algorithmFlag		= DIGEST_SHA2;
	/**
	 * Hash length used for the OAEP size limits, the seed length and the MGF1 block size; it stays
	 * 20 whatever algorithmFlag says.
	 */
	int						hLen				= 20;
	/**
	 * OAEP label hash: it is placed at the front of the data block when encoding and compared
	 * against the unmasked block when decoding; its length must equal hLen.
	 */
	byte[]					lHash				= { -38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9 };

	public KSPkcs1()
	{
		algorithmFlag = DIGEST_SHA2;
		hLen = 20;
		lHash = new byte[] { -38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9 };
	}

	/**
	 * The flag is not validated; any value other than DIGEST_SHA2 makes signatures use SHA-1.
	 */
	public KSPkcs1(int algorithmFlag)
	{
		hLen = 20;
		lHash = new byte[] { -38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9 };
		this.algorithmFlag = algorithmFlag;
	}

	/**
	 * 
	 * 공개키로 데이터를 암호화한다.
	 * 
	 * @param pubKey RSA 키정보
	 * @param m 입력값
	 * @return 처리된 결과값
	 */
	public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey pubKey, byte[] m) throws KSException
	{
		int k = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

		// Padding to k-1 bytes rather than k keeps the integer below the modulus; I2OSP then
		// writes k bytes, so the top byte comes out as zero.
		byte[] eM = EmePkcs1V15Encode(m, k - 1);
		int[] iM = OS2IP(eM);
		int[] iC = RSAEP(pubKey, iM);
		byte[] c = I2OSP(iC, k);

		return c;
	}

	/**
	 * 
	 * 개인키로 데이터를 복호화한다.
	 * 
	 * @param privKey RSA 키정보
	 * @param c 입력값
	 * @return 처리된 결과값
	 */
	public byte[] RsaesPkcs1V15Decrypt(KSPkcs1PrivateKey privKey, byte[] c) throws KSException
	{
		int k = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
		// A ciphertext must be exactly one modulus long; the check comes before any big-integer
		// work.
		if (k != c.length)
			throw new KSException("decryption error");

		int[] iC = OS2IP(c);
		int[] iM = RSADP(privKey, iC);
		// Only k-1 bytes are read back, which drops the implied leading zero so EmePkcs1V15Decode
		// sees the 0x02 marker at index 0.
		byte[] eM = I2OSP(iM, k - 1);
		byte[] m = EmePkcs1V15Decode(eM);

		return m;
	}

	/**
	 * 
	 * 개인키로 서명을 생성한다.
	 * 
	 * @param privKey RSA 키정보
	 * @param m 입력값
	 * @return 처리된 결과값
	 */
	public byte[] RsassaPkcs1V15Sign(KSPkcs1PrivateKey privKey, byte[] m) throws KSException
	{
		int k = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);

		// Same k-1 convention as encryption; the block begins with 0x01 instead of 0x02.
		byte[] eM = EmsaPkcs1V15Encode(m, k - 1);
		int[] iM = OS2IP(eM);
		int[] iS = RSASP1(privKey, iM);
		byte[] S = I2OSP(iS, k);

		return S;
	}

	/**
	 * 
	 * 공개키로 서명을 검증한다.
	 * 
	 * @param pubKey RSA 키정보
	 * @param m 입력값
	 * @param s 서명값
	 * @return 비교 결과값
	 */
	public int RsassaPkcs1V15Verify(KSPkcs1PublicKey pubKey, byte[] m, byte[] s) throws KSException
	{
		int k = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
		if (s.length != k)
			throw new KSException("ivalid siganture");

		int[] iS = OS2IP(s);
		int[] iM = RSAVP1(pubKey, iS);
		// The recovered block is re-encoded from m and compared byte for byte, so both the digest
		// and the full padding must match; the result is KSDer.byteCompare's value as is.
		byte[] M = I2OSP(iM, k - 1);

		byte[] eM = EmsaPkcs1V15Encode(m, k - 1);
		return KSDer.byteCompare(M, eM);
	}

	/**
	 * 
	 * PKCS#1 암호화를 위한 인코딩 과정
	 * 
	 * @param m 입력값
	 * @param emLen 인코딩 길이
	 * @return 처리된 결과값
	 */
	public byte[] EmePkcs1V15Encode(byte[] m, int emLen) throws KSException
	{
		int ps_len, mLen = m.length;
		// For a 256-byte modulus, emLen is 255, so at most 245 bytes are accepted; that leaves 8
		// padding bytes.
		if (mLen > emLen - 11 + 1)
		{
			throw new KSException("message too long : mLen = " + mLen + ", emLen = " + emLen);
		}

		// The layout is 0x02 | PS | 0x00 | m. With emLen 255 and mLen 100, ps_len is 153, and
		// 1+153+1+100 = 255.
		ps_len = emLen - mLen - 2;

		KSRand ksRand = new KSRand((short) 1);
		byte[] ps = ksRand.getRandByte(ps_len);
		// Any zero byte in the random padding is redrawn until it is nonzero, because the decoder
		// treats the first zero as the separator.
		for (int i = 0; i < ps_len; i++)
		{
			if (ps[i] != 0)
				continue;
			while (true)
			{
				ps[i] = ksRand.getRandByte(1)[0];
				if (ps[i] != 0)
					break;
			}
		}

		byte[] em = new byte[emLen];
		em[0] = 0x02;
		System.arraycopy(ps, 0, em, 1, ps_len);
		em[em.length - mLen - 1] = 0x00;
		System.arraycopy(m, 0, em, em.length - mLen, mLen);
		return em;
	}

	/**
	 * 
	 * PKCS#1 암호화를 위한 디코딩 과정
	 * 
	 * @param EM 입력값
	 * @return 처리된 결과값
	 */
	public byte[] EmePkcs1V15Decode(byte[] EM) throws KSException
	{
		if (EM.length < 10)
		{
			throw new KSException("decoding error");
		}

		int bad = (EM[0] ^ 0x02) & 0xFF;
		int sep = 0;
		// The scan covers the whole buffer and keeps only the first zero at index 1 or later, so
		// the work does not depend on where the separator sits.
		for (int i = 1; i < EM.length; i++)
		{
			if ((EM[i] == 0) & (sep == 0))
				sep = i;
		}

		// PS must be at least 8 octets and followed by a 00 separator
		if (sep < 9)
			bad |= 1;

		if (bad != 0)
		{
			throw new KSException("decryption error");
		}

		// The message is everything after the separator. A separator in the last byte yields an
		// empty message.
		int pos = sep + 1;
		byte[] m = new byte[EM.length - pos];
		System.arraycopy(EM, pos, m, 0, EM.length - pos);
		return m;
	}

	/**
	 * 
	 * PKCS#1 서명을 위한 인코딩 과정
	 * 
	 * @param m 입력값
	 * @param emLen 인코딩 길이
	 * @return 처리된 결과값
	 */
	public byte[] EmsaPkcs1V15Encode(byte[] m, int emLen) throws KSException
	{
		byte[] hash, alg_params, t_para;
		// Builds a DigestInfo: a SEQUENCE tag, a length, the algorithm identifier bytes from
		// KSOid, then an OCTET STRING tag, a length and the hash. Two bytes are left free at the
		// front for the SEQUENCE header.
		if (algorithmFlag == DIGEST_SHA2)
		{
			hash = new byte[32];
			KSSha2 sha2 = new KSSha2();
			sha2.update(m, 0, m.length);
			sha2.doFinal(hash, 0);
			alg_params = new byte[KSOid.digestAlgorithmSha2.length + hash.length + 4];
			System.arraycopy(KSOid.digestAlgorithmSha2, 0, alg_params, 2, KSOid.digestAlgorithmSha2.length);
			alg_params[2 + KSOid.digestAlgorithmSha2.length] = KSDer.DERTYPE_OCTETSTRING;
			alg_params[3 + KSOid.digestAlgorithmSha2.length] = 0x20;
			System.arraycopy(hash, 0, alg_params, 4 + KSOid.digestAlgorithmSha2.length, hash.length);
		}
		else
		{
			hash = new byte[20];
			Sha1Digest sha1 = new Sha1Digest();
			sha1.update(m, 0, m.length);
			sha1.finishInto(hash, 0);
			alg_params = new byte[KSOid.digestAlgorithmSha1.length + hash.length + 4];
			System.arraycopy(KSOid.digestAlgorithmSha1, 0, alg_params, 2, KSOid.digestAlgorithmSha1.length);
			alg_params[2 + KSOid.digestAlgorithmSha1.length] = KSDer.DERTYPE_OCTETSTRING;
			alg_params[3 + KSOid.digestAlgorithmSha1.length] = 0x14;
			System.arraycopy(hash, 0, alg_params, 4 + KSOid.digestAlgorithmSha1.length, hash.length);
		}

		t_para = alg_params;
		t_para[0] = KSDer.DERTYPE_SEQUENCE;
		// The length is written as a single short-form byte, so the whole structure must stay
		// under 128 bytes after the header.
		t_para[1] = (byte) (t_para.length - 2);
		// This check makes room for at least 8 0xFF padding bytes plus the 0x01 and 0x00 markers.
		if (emLen < t_para.length + 10)
			throw new KSException("intended encoded message length too short : " + emLen);
		else
		{
			// The layout is 0x01 | PS of 0xFF | 0x00 | DigestInfo, which fills emLen exactly.
			int ps_len = emLen - t_para.length - 2;
			byte[] ps = new byte[ps_len];
			for (int i = 0; i < ps_len; i++)
			{
				ps[i] = (byte) 0xFF;
			}

			byte[] em = new byte[emLen];
			em[0] = 0x01;
			System.arraycopy(ps, 0, em, 1, ps_len);
			em[em.length - t_para.length - 1] = 0x00;
			System.arraycopy(t_para, 0, em, em.length - t_para.length, t_para.length);
			return em;
		}
	}

	/**
	 * 
	 * 공개키로 데이터를 암호화하는 기본 프리미티브 함수
	 * 
	 * @param pubKey RSA 키정보
	 * @param iM 입력값
	 * @return 처리된 결과값
	 */
	public int[] RSAEP(KSPkcs1PublicKey pubKey, int[] iM) throws KSException
	{
		KSBigInt ksBigInt = new KSBigInt();
		// A representative with more words than the modulus is rejected; one with the same word
		// count is passed on.
		if (iM.length > pubKey.nWordSize)
		{
			throw new KSException("message representative out of range : m.length = " + iM.length + ", pubKey.nWordSize = " + pubKey.nWordSize);
		}

		// The word count of e comes from the array length, not from a stored size field.
		return ksBigInt.modExpWindowMont(iM, iM.length, pubKey.e, pubKey.e.length, pubKey.n, pubKey.n.length);
	}

	/**
	 * 
	 * 개인키로 데이터를 복호화하는 기본 프리미티브 함수
	 * 
	 * @param privKey RSA 키정보
	 * @param iC 입력값
	 * @return 처리된 결과값
	 */
	public int[] RSADP(KSPkcs1PrivateKey privKey, int[] iC) throws KSException
	{
		KSBigInt km = new KSBigInt();
		if (iC.length > privKey.nWordSize)
		{
			throw new KSException("ciphertext representative out of range : c.length = " + iC.length);
		}

		// If any CRT component has a word size of 0, as with a default-constructed key, decryption
		// falls back to plain exponentiation with d modulo n.
		if (privKey.dPWordSize == 0 || privKey.dQWordSize == 0 || privKey.qInvWordSize == 0)
		{
			return km.modExp(iC, privKey.d, privKey.n);
		}

		int[] cP_t = new int[iC.length];
		System.arraycopy(iC, 0, cP_t, 0, iC.length);
		int[] cp = km.modReduction(cP_t, cP_t.length, privKey.p, privKey.pWordSize);
		// CRT step: m1 is the ciphertext reduced mod p and raised to dP; m2 below is the same mod
		// q with dQ.
		int[] m1 = km.modExpWindowMont(cp, cp.length, privKey.dP, privKey.dPWordSize, privKey.p, privKey.pWordSize);

		System.arraycopy(iC, 0, cP_t, 0, iC.length);
		int[] cq = km.modReduction(cP_t, cP_t.length, privKey.q, privKey.qWordSize);
		int[] m2 = km.modExpWindowMont(cq, cq.length, privKey.dQ, privKey.dQWordSize, privKey.q, privKey.qWordSize);

		int dif;
		// KSBigInt.add and KSBigInt.sub return a length and leave the value in km.mBigIntAddResult
		// or km.mBigIntSubResult. Adding p until the sum reaches m2 keeps m1-m2 non-negative while
		// staying congruent mod p.
		if (km.compare(m1, m1.length, m2, m2.length) < 0)
		{
			int addLen = km.add(m1, m1.length, privKey.p, privKey.pWordSize);
			while (km.compare(km.mBigIntAddResult, addLen, m2, m2.length) < 0)
				addLen = km.add(km.mBigIntAddResult, addLen, privKey.p, privKey.pWordSize);
			dif = km.sub(km.mBigIntAddResult, addLen, m2, m2.length);
		}
		else
		{
			dif = km.sub(m1, m1.length, m2, m2.length);
		}

		// h = (m1 - m2) * qInv, using dif as the length of the difference held in
		// mBigIntSubResult.
		int[] h = km.mult(km.mBigIntSubResult, dif, privKey.qInv, privKey.qInvWordSize);

		int[] hmod = km.modReduction(h, h.length, privKey.p, privKey.pWordSize);
		int[] sqmultres = km.mult(hmod, hmod.length, privKey.q, privKey.qWordSize);

		// m = m2 + (h mod p) * q. The sum sits in the shared add buffer, so it is copied out
		// before the instance is reused.
		int sMulSize = km.add(m2, m2.length, sqmultres, sqmultres.length);

		int[] result = new int[sMulSize];
		System.arraycopy(km.mBigIntAddResult, 0, result, 0, sMulSize);

		return result;
	}

	/**
	 * 
	 * 개인키로 서명을 생성하는 기본 프리미티브 함수
	 * 
	 * @param privKey RSA 키정보
	 * @param iM 입력값
	 * @return 처리된 결과값
	 */

	public int[] RSASP1(KSPkcs1PrivateKey privKey, int[] iM) throws KSException
	{
		if (iM.length > privKey.nWordSize)
		{
			throw new KSException("message representative out of range : m.length = " + iM.length);
		}

		// Signing uses the same private-key exponentiation as decryption.
		return RSADP(privKey, iM);
	}

	/**
	 * 
	 * 공개키로 서명을 검증하는 기본 프리미티브 함수
	 * 
	 * @param pubKey RSA 키정보
	 * @param iS 입력값
	 * @return 처리된 결과값
	 */
	public int[] RSAVP1(KSPkcs1PublicKey pubKey, int[] iS) throws KSException
	{
		if (iS.length > pubKey.nWordSize)
		{
			throw new KSException("siganture representative out of range");
		}
		// Verification uses the same public-key exponentiation as encryption.
		return RSAEP(pubKey, iS);
	}

	/**
	 * 
	 * 입력 byte[]를 int[]로 전환
	 * 
	 * @param C byte 입력값
	 * @return 처리된 결과값
	 */

	public static int[] OS2IP(byte[] C)
	{
		// The bytes are read big-endian into little-endian words. {01,02,03,04,05} gives two
		// words: result[0]=0x02030405 and result[1]=0x01.
		int[] result = new int[(C.length + 3) / 4];
		for (int i = 0; i < C.length; i++)
		{
			result[i >>> 2] = result[i >>> 2] ^ ((C[C.length - i - 1] & 0xFF) << ((i & 3) * 8));
		}

		return result;
	}

	/**
	 * 
	 * 입력 byte[]를 int[]로 전환
	 * 
	 * @param C byte 입력값
	 * @param head 건너뛸 앞부분 길이
	 * @return 처리된 결과값
	 */

	public static int[] OS2IP(byte[] C, int head)
	{
		// Same as OS2IP, but the first head bytes are skipped; the key parsers use this to drop
		// leading zero bytes.
		int[] result = new int[(C.length - head + 3) / 4];
		for (int i = 0; i < C.length - head; i++)
		{
			result[i >>> 2] = result[i >>> 2] ^ ((C[C.length - i - 1] & 0xFF) << ((i & 3) * 8));
		}

		return result;
	}

	/**
	 * 
	 * 입력 int[]를 byte[]로 전환
	 * 
	 * @param C int 입력값
	 * @param k 출력 길이
	 * @return 처리된 결과값
	 */
	public static byte[] I2OSP(int[] C, int k)
	{
		// Writes the low k bytes big-endian and drops any higher bytes. C must hold at least
		// (k+3)/4 words, or the read runs past the array.
		byte[] result = new byte[k];
		for (int i = 0; i < k; i++)
		{
			result[k - i - 1] = (byte) ((C[i >>> 2] >>> ((i & 3) << 3)) & 0xFF);
		}

		return result;
	}

	public byte[] RsaesOaepEncrypt(KSPkcs1PublicKey pubKey, byte[] M) throws KSException
	{
		int k0 = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

		int mLen = M.length;
		// For a 256-byte modulus with hLen 20, at most 256-40-2 = 214 bytes are accepted.
		if (mLen > k0 - (hLen << 1) - 2)
		{
			throw new KSException("message too long : " + mLen);
		}

		byte[] oM = EmeOaepEncode(M, k0 - 1);
		int[] iM = OS2IP(oM);
		int[] IC = RSAEP(pubKey, iM);
		byte[] c = I2OSP(IC, k0);

		return c;
	}

	public byte[] RsaesOaepDecrypt(KSPkcs1PrivateKey privKey, byte[] C) throws KSException
	{
		int k0 = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
		if (k0 != C.length)
		{
			throw new KSException("decryption error");
		}

		int[] iC = OS2IP(C);
		int[] iM = RSADP(privKey, iC);
		byte[] M = I2OSP(iM, k0 - 1);
		byte[] oM = EmeOaepDecode(M);

		return oM;
	}

	public byte[] EmeOaepEncode(byte[] M, int emLen) throws KSException
	{
		// The data block is lHash | zero PS | 0x01 | M, emLen-hLen bytes long. With emLen 255 and
		// M of 214 bytes, psLen is 0 and the block is 235 bytes.
		int psLen = emLen - M.length - (hLen << 1) - 1;
		byte[] ps = new byte[psLen];
		byte[] maskedDb = new byte[emLen - hLen];
		System.arraycopy(lHash, 0, maskedDb, 0, lHash.length);
		System.arraycopy(ps, 0, maskedDb, lHash.length, ps.length);
		maskedDb[lHash.length + ps.length] = 1;
		System.arraycopy(M, 0, maskedDb, lHash.length + ps.length + 1, M.length);

		KSRand ksRand = new KSRand((short) 2);
		byte[] seed = ksRand.getRandByte(hLen);

		// The random seed masks the data block, and the masked block in turn masks the seed. The
		// output is masked seed | masked block.
		byte[] dbMask = MGF(seed, emLen - hLen);
		byte[] Db = xor(maskedDb, dbMask);

		byte[] seedMask = MGF(Db, hLen);
		byte[] mSeed = xor(seed, seedMask);

		byte[] EM = new byte[emLen];

		System.arraycopy(mSeed, 0, EM, 0, mSeed.length);
		System.arraycopy(Db, 0, EM, mSeed.length, Db.length);
		return EM;
	}

	public byte[] EmeOaepDecode(byte[] EM) throws KSException
	{
		// This local hLen of 20 shadows the field for the splitting and lHash checks; the MGF
		// calls below still pass this.hLen.
		int count = 0, i = 0, hLen = 20;

		if (EM.length < (hLen << 1) + 1)
			throw new KSException("decryption error");

		byte[] maskedSeed = new byte[hLen];
		System.arraycopy(EM, count, maskedSeed, 0, hLen);
		count += hLen;

		byte[] maskedDb = new byte[EM.length - count];
		System.arraycopy(EM, count, maskedDb, 0, EM.length - count);

		// MGF1 of the masked block unmasks the seed; the seed then yields the mask for the data
		// block.
		byte[] dbMask = MGF(maskedDb, this.hLen);
		byte[] seed = xor(maskedSeed, dbMask);

		byte[] seedMask = MGF(seed, maskedDb.length);
		byte[] db = xor(maskedDb, seedMask);

		// Mismatches against lHash and any nonzero byte before the 0x01 separator are OR-ed into
		// bad, so every check runs before the single throw.
		int bad = 0;
		for (int j = 0; j < hLen; j++)
			bad |= db[j] ^ lHash[j];

		int sep = db.length;
		// Only the first 0x01 sets sep. Scanning continues to the end, and no separator leaves sep
		// at db.length, which is rejected.
		for (int j = hLen; j < db.length; j++)
		{
			if (sep == db.length)
			{
				if (db[j] == 1)
					sep = j;
				else
					bad |= db[j];
			}
		}
		i = sep;

		if (bad != 0 || i >= db.length)
			throw new KSException("decryption error");

		byte[] M = new byte[db.length - (i + 1)];
		System.arraycopy(db, i + 1, M, 0, db.length - (i + 1));
		return M;
	}

	public byte[] xor(byte[] mask1, byte[] mask2)
	{
		// The output takes the length of mask1; mask2 must be at least that long.
		byte[] maskedDb = new byte[mask1.length];
		for (int i = 0; i < mask1.length; i++)
		{
			maskedDb[i] = (byte) (mask1[i] ^ mask2[i]);
		}
		return maskedDb;
	}

	public byte[] MGF(byte[] mgfSeed, int maskLen)
	{
		return MGF1(mgfSeed, maskLen);
	}

	public byte[] MGF1(byte[] mgfSeed, int maskLen)
	{
		int k = maskLen;
		int hLen = this.hLen;
		// u is the number of 20-byte SHA-1 blocks, rounded up. Each block hashes the seed followed
		// by the 4-byte big-endian counter c.
		int u = (k + hLen - 1) / hLen;

		byte[] hash = new byte[20];
		byte[] counter = new byte[4];
		byte[] T = new byte[maskLen];

		for (int c = 0; c < u; c++)
		{
			counter[0] = (byte) ((c >>> 24) & 0xFF);
			counter[1] = (byte) ((c >>> 16) & 0xFF);
			counter[2] = (byte) ((c >>> 8) & 0xFF);
			counter[3] = (byte) (c & 0xFF);

			Sha1Digest sha1 = new Sha1Digest();
			sha1.update(mgfSeed, 0, mgfSeed.length);
			sha1.update(counter, 0, counter.length);
			sha1.finishInto(hash, 0);

			// The last block is truncated. For maskLen 235, u is 12 and the final copy takes
			// 235-220 = 15 bytes.
			int wipeLen = (c < u - 1) ? this.hLen : (maskLen - this.hLen * c);

			System.arraycopy(hash, 0, T, this.hLen * c, wipeLen);
		}

		return T;
	}
}

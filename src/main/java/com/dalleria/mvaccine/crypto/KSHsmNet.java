/*
 * Talks to a remote security module over a socket, using packets made of a type byte, a two-byte
 * big-endian length and a payload. Most public calls build a request with inherited builders, send
 * it with sendPacket, read the reply with readPacket and hand it to an inherited parser. Parsed
 * state such as type, blocks and extra is then read back by getters like getPlainText. The socket
 * is opened lazily, and initialize runs a one-time status handshake per socket; closeHsmSocket
 * resets both. Failures come back as negative int codes: -101 for I/O errors and -1 for other
 * exceptions.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The Parcelable support carries no state: describeContents returns 0 and writeToParcel writes
 * nothing, so host, port, socket and parsed data do not travel in a parcel.
 */
public final class KSHsmNet extends HsmProtocol implements Parcelable {
	
	private static final String EMPTY2 = "";

	private String host;
	private int port;
	/**
	 * Becomes true once initialize has run the handshake on the current socket. closeHsmSocket
	 * clears it, so the next initialize handshakes again.
	 */
	private boolean initialized;
	private String signatureCertPath;
	
	public boolean relay;
	private StoredCertificate relayCertificate;
	
	/**
	 * Both constructors overwrite this static field, so it holds whichever instance was built most
	 * recently.
	 */
	static KSHsmNet currentInstance;
	
	/**
	 * Null until initialize or isPurpose opens a connection to host and port, and set back to null
	 * by a successful closeHsmSocket.
	 */
	private HsmSocket hsmSocket = null;	

	public String getSignatureCertPath(){ 
		return signatureCertPath;
	}
	
	/**
	 * Sends the "N" acknowledgement as type 102 and keeps the verifyPacket result only if
	 * prepareStorage succeeds; otherwise it returns -100. It does not open a socket, so an earlier
	 * call must already have connected.
	 */
	public int getCertificate() throws IOException, Exception, CryptoException {
		int result;

		sendPacket(buildAckN(), 102);
		byte[] response = readPacket();
		Logger.log(CryptoException.decodeString(""), response);
		result = verifyPacket(response);
		return prepareStorage() ? result : -100;
	}

	/**
	 * Connects if needed but skips the handshake, then returns the third byte of the reply
	 * payload. The reply must hold at least three bytes, or the array index throws.
	 */
	public byte isPurpose() throws IOException, Exception, CryptoException {
		if (hsmSocket == null)
			hsmSocket = new HsmSocket(host, port);
		else 
			Logger.logMessage(CryptoException.decodeString(""));
		byte[] request = padRequest();		
		Logger.log(CryptoException.decodeString(""), request);

		sendPacket(request, 2);
		byte response[] = readPacket();
		Logger.log(CryptoException.decodeString(""), response);
		
		return response[2];				
	}
	
	/**
	 * Any exception from close, including the one thrown when no socket is open, is logged and
	 * leaves both fields unchanged.
	 */
	public void closeHsmSocket() {
		try {
			hsmSocket.close();
			hsmSocket = null;
            this.initialized = false;
		} catch (Exception e) {
			Logger.logMessage(CryptoException.decodeString(""));
		}
	}

	/**
	 * Ensures the connection and handshake, sends the encrypted data as type 230 and returns the
	 * decoded reply.
	 */
	public byte [] putMsgToBill(byte [] data) throws IOException, Exception, CryptoException {
		initialize();
		Logger.logMessage(CryptoException.decodeString("")); 
        sendPacket(encryptWith(data), 230);
        Logger.logMessage(CryptoException.decodeString(""));
        byte[] dest = decodeResponse(readPacket());
        
        Logger.logMessage(CryptoException.decodeString(""));
        
		return dest;							
	}

	// connection and handshake, done once per socket
	private void initialize() throws IOException, Exception, CryptoException {
		int result;
		
		// connection
		if (hsmSocket == null)
			hsmSocket = new HsmSocket(host, port);
		else 
			Logger.logMessage(CryptoException.decodeString(""));

		// handshake
		if (initialized == false) {
		
			Logger.logMessage(CryptoException.decodeString(""));
			// The handshake sends two status requests in a row. Their results are only logged, and
			// initialized is set true whatever they return.
			result = requestStatus();
			Logger.logMessage(CryptoException.decodeString("") + result);
			Logger.logMessage(CryptoException.decodeString(""));
			result = requestStatus();
			Logger.logMessage(CryptoException.decodeString("") + result);
			
		} else 
			Logger.logMessage(CryptoException.decodeString(""));
		initialized = true;
		
	}
	
	// reads a 3-byte header (type, 2-byte length) and then the payload
	private byte[] readPacket() throws EOFException, IOException, Exception, CryptoException {
		byte header[] = new byte[3];
		int length;
		byte payload[];
		hsmSocket.read(header);
		
		if(PhoneInfo.carrierCode == 76)
		{
			
			// Only for carrier code 76, headers whose type byte is 15 are skipped by reading a
			// further 3-byte header in their place.
			while(header[0] == 15) {
				hsmSocket.read(header);
			}
		}

		Logger.log(CryptoException.decodeString(""), header);
		// Big-endian length: header bytes 0x01 and 0x2C give 1*256 + 44 = 300 payload bytes.
		// Masking with 0xFF keeps bytes above 127 from turning negative.
		length = (int)(header[1]& 0xFF) * 256 + (int)(header[2]& 0xFF);
		// A length above 8192 is rejected before the payload buffer is allocated.
		if(length <0 || length >8192){
			throw new Exception(CryptoException.decodeString("") + length);
		}
		payload = new byte[length];
		hsmSocket.read(payload);
		Logger.log(CryptoException.decodeString(""), payload);
		Logger.log("", CryptoException.decodeString("") + payload);
		return payload;
	}

	// writes the certificate and key data into the storage folder, then wipes them from memory
	private boolean prepareStorage() throws IOException {
		try {
			// The first stored block is parsed as a certificate, and its issuer organization
			// selects the base folder.
			CertificateInfo parsed = new CertificateInfo(firstBlock);
			String issuer = new String(parsed.issuerFields.getOrganization());
			String basePath;
			if (issuer.equals("")) {
				basePath = "";
			} else if (issuer.equals("")) {
				basePath = "";
			} else if (issuer.equals("")) {
				basePath = "";
			} else if (issuer.equals("")) {
				basePath = "";
			} else if (issuer.equals("")) {
				basePath = "";
			} else if (issuer.equals("")) {
				basePath = "";
			} else {
				// The issuer becomes a folder name, so separators, dot names and NUL are refused.
				// The resulting IOException is caught below and turns into a false return.
				if (!isSingleSegment(issuer)) {
					throw new IOException("invalid issuer name");
				}
				basePath = CryptoException.decodeString("") + issuer + "" + "";
				// The parent folder is made first, because mkdir creates only one level at a time.
				File parent = new File(CryptoException.decodeString("") + issuer);
				if (!parent.exists()) {
					parent.mkdir();
				}
				File dir = new File(basePath);
				if (!dir.exists()) {
					dir.mkdir();
				}
			}
			CertificateStore.prepare();
			String directoryName = parsed.formatDefault();
			// The certificate-derived folder name must also be a single path entry. A null name is
			// refused the same way.
			if (directoryName == null || !isSingleSegment(directoryName)) {
				throw new IOException("invalid directory name");
			}
			String certDir = basePath + "" + directoryName;
			new File(certDir).mkdir();
			Logger.log(CryptoException.decodeString(""), firstBlock);
			Logger.log(CryptoException.decodeString("") + secondBlock.length);
			// Both blocks are written in non-append mode, then zeroed and released, so the bytes
			// no longer sit in these arrays after writing.
			FileUtils.writeBytes(certDir + CryptoException.decodeString(""), firstBlock, false);
			FileUtils.writeBytes(certDir + CryptoException.decodeString(""), secondBlock, false);
			int certLength = firstBlock.length;
			for (int i = 0; i < certLength; i++) {
				firstBlock[i] = 0;
			}
			Logger.log(CryptoException.decodeString(""), firstBlock);
			firstBlock = null;
			int keyLength = secondBlock.length;
			for (int i = 0; i < keyLength; i++) {
				secondBlock[i] = 0;
			}
			Logger.log(CryptoException.decodeString(""), secondBlock);
			secondBlock = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	// a name that stays one entry inside its parent folder
	private static boolean isSingleSegment(String name) {
		// True only for a name that cannot leave its parent folder. For example "certs" passes,
		// while "a/b", "..", and "a\\b" fail.
		return !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	// packet layout: type byte, 2-byte big-endian length, data
	private void sendPacket(byte[] data, int type) throws IOException, CryptoException {
		// Example: 300 bytes of data with type 101 produce a 303-byte packet starting 0x65, 0x01,
		// 0x2C.
		byte[] packet = new byte[3 + data.length];
       
		packet[0] = (byte)type;  
		int length = data.length;
		packet[1] = (byte)((length >>> 8) & 0xFF);
		packet[2] = (byte)(length & 0xFF);
		System.arraycopy(data, 0, packet, 3, data.length);
		hsmSocket.write(packet);

	}
	
	public byte[][] getAcceptablelist() {
		return tokens;				
	}
	
	/**
	 * Returns -1 when no request could be built, -200 for an empty reply, and otherwise 0 after
	 * parseSession has processed the reply.
	 */
	private int requestAcceptableList() throws IOException, Exception, CryptoException {
		initialize();
		byte[] packet = buildStatusRequest();
		Logger.log(CryptoException.decodeString(""), packet);
		if(packet == null)
 			return -1;
        sendPacket(packet, 101);
        byte[] response = readPacket();
        Logger.log(CryptoException.decodeString(""), response);
		if(response.length == 0)
			return -200;
		parseSession(response);
		
		return 0;
	}

	private int requestPolicyCheck(String forms) throws IOException, Exception, CryptoException {
		int result;
		
		initialize();
		byte[] packet = buildTextRequest(forms);
		Logger.log(CryptoException.decodeString(""), packet);
		if(packet == null)
 			return -1;
        sendPacket(packet, 111);
        byte[] response = readPacket();
        Logger.log(CryptoException.decodeString(""), response);
		if(response.length == 0)
			return -200;
		result = parseResponse(response);
		// Only these six codes are passed through. Any other parseResponse result, negative or
		// not, becomes 0.
		switch (result) {
			case -507: return -507;
			case -506: return -506;
			case -505: return -505;
			case -504: return -504;
			case -502: return -502;
			case -501: return -501;
			default:
				break;
		}
		
		return 0;
	}

	/**
	 * Returns -101 when no request can be built. Otherwise it returns checkResponse's verdict on
	 * the type 1 reply.
	 */
	private int requestStatus() throws IOException, Exception, CryptoException {
		byte[] packet = buildRaw();
    	if (packet == null) 
    		return -101;
        
        sendPacket(packet, 1);
        byte[] response = readPacket();
        return checkResponse(response);
	}
	
	/**
	 * Both modes validate the file first and return the validator's nonzero code as-is. The
	 * caller's sig array is zeroed in place once the signed request is built, so it cannot be
	 * reused afterwards. In other modes a type 12 key block exchange precedes the type 105 send. A
	 * null signed request is handled only in mode 1, where it returns errorCode.
	 */
	public int putSignature(String certPath, byte[] sig) {
		int result;
		Validator validator = new Validator();		
		try {
			if(super.mode == 1){
				result = validator.checkFile(certPath, sig);
				Logger.log(CryptoException.decodeString(""), CryptoException.decodeString("") + result);
				if (result != 0){
					return result;
				}
				else{
					signatureCertPath = certPath;
					byte[] data = buildSignedRequest(certPath, sig);
					// wipe the signature from memory
					for (int i = 0; i < sig.length; i++) {
						sig[i] = (byte)0;
					}
					if (data == null) {
						Logger.log(CryptoException.decodeString(""), CryptoException.decodeString("") + errorCode);
						return errorCode;
					}
	
					sendPacket(data, 105);
					result = checkErrorFlag(readPacket());
					Logger.log(CryptoException.decodeString(""), CryptoException.decodeString("") + result);			
				}
			}
			else {
				result = validator.checkFile(certPath, sig);
				Logger.log(CryptoException.decodeString(""), CryptoException.decodeString("") + result);
				if (result != 0) {
					return result;
				}
				sendPacket(buildKeyBlock(certPath), 12);
				byte[] header = readPacket();
				parseBlocks(header);
			
				byte[] data = buildSignedRequest(certPath, sig);
				// wipe the signature from memory
				for (int i = 0; i < sig.length; i++) {
					sig[i] = (byte)0;
				}
	
				sendPacket(data, 105);
				header = readPacket();
				result = checkErrorFlag(header);
			
			}
        } catch (CryptoException e) {
        	Logger.logMessage(e.toString());
        	return -1;
        } catch (IOException e) {
        	Logger.logMessage(e.toString());
        	return -101;
        } catch (Exception e) {
        	Logger.logMessage(e.toString());
        	return -1;
        }
    
		// A nonzero flag from the reply is logged and returned; 0 means the signature was
		// accepted.
		if (result != 0) {
			Logger.log(CryptoException.decodeString(""), CryptoException.decodeString("") + result);
	        return result;
		}
		return 0;
	}

	/**
	 * Reports the type left by the most recent parse, without contacting the server.
	 */
	public int getShouldShowSource() {
		Logger.logMessage(CryptoException.decodeString("") + type);
		return type;
	}
	public boolean shouldDoRelay() {
		return relay;
	}
	
	public String getAlternationSignsource() {
		return new String(extra);
	}
	
	public StoredCertificate getRelayCertificate() {
		return relayCertificate;
	}

	/**
	 * Renders the already-parsed message without network I/O. In mode 1, types 1 and 17 give null
	 * and unlisted types give an empty string. Mode 2 returns the payload, and any other mode
	 * returns null.
	 */
	public String getPlainText() {
		StringBuffer msg = new StringBuffer(); 
		Logger.log("", CryptoException.decodeString("") + type);
		if (super.mode == 1) {
			switch (type) {	
			case -1:
			case 2:
				try {
					msg.append(new String(blocks[0], CryptoException.decodeString("")));
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Logger.log("", CryptoException.decodeString("") + msg);
				break;
			case 18:
				for (int i=0; i<blockCount; i++) {
					try {
						msg.append(new String(blocks[i], CryptoException.decodeString(""))+'\n');
					} catch(UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 3:
			case 4:
			case 19:
			case 20:
				try {
					msg.append(new String(extra, CryptoException.decodeString("")));
					Logger.log("", CryptoException.decodeString("") + msg);
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
				
			case 1:
			case 17:
				return null;
			default:
				break;
				
			}
			Logger.log("", CryptoException.decodeString("") + msg.toString());
			return msg.toString();
		}
		else if (super.mode == 2) {
			return new String(payload);
		}
		else
			return null;
	}	
	
	/**
	 * Unlike getPlainText, this fetches fresh data first. Mode 1 sends a type 103 request and
	 * parses the reply, and mode 2 sends a type 10 sync request. Types 1 and 17 are rendered here
	 * rather than returning null. Cases -1, 1 and 2 use the platform default charset.
	 */
	public String getSource() throws IOException, Exception, CryptoException {
		StringBuffer messageBuffer;
		
		messageBuffer = new StringBuffer();
		if (super.mode == 1) {
			byte[] packet = buildHandshake();
			Logger.log("", CryptoException.decodeString("") + packet);
	        sendPacket(packet, 103);
	        byte[] header = readPacket();
	        Logger.log("", CryptoException.decodeString("") + header);
			parseMessage(header);		
			Logger.log("", CryptoException.decodeString("") + type);
			switch (type) {
			case -1:
			case 1:
			case 2:
				messageBuffer.append(new String(blocks[0]));
				Logger.log("", CryptoException.decodeString("") + blocks);
				Logger.log("", CryptoException.decodeString("") + messageBuffer);
				break;
			
			case 17:
			case 18:
				for (int i=0; i<blockCount; i++) {
					messageBuffer.append(new String(blocks[i], CryptoException.decodeString(""))+'\n');
				}
				Logger.log("", CryptoException.decodeString("") + blocks);
				Logger.log("", CryptoException.decodeString("") + messageBuffer);
				break;
				
			case 3:
			case 4:
			case 19:
			case 20:
				messageBuffer.append(new String(extra, CryptoException.decodeString("")));
				Logger.log("", CryptoException.decodeString("") + extra);
				Logger.log("", CryptoException.decodeString("") + messageBuffer);
				break;
				
			default:
				break;
				
			}
			
			return messageBuffer.toString();
		}
		else if (super.mode == 2) {
			sendPacket(buildSyncRequest(), 10);
			parsePayload(readPacket());
			return new String(payload);
		}
		else
			return null;
	}
	
	/**
	 * Holds the count from the last parsed acceptable list. It is not the value returned by
	 * getAcceptableList.
	 */
	public int getNumberOfPolicy() {
		return tokenCount;
	}


	/**
	 * On success this returns the number of stored certificates that are not expired, not the
	 * count of listed tokens. For example, 3 stored certificates with 1 expired give 2. Negative
	 * results are request or exception codes.
	 */
	public int getAcceptableList() {
		int result;
		try {
			result = requestAcceptableList();
			if (result == 0) {
				Vector certificates = CertificateStore.loadCertificates(this);
				int count = 0;
				for (int i=0; i<certificates.size(); i++) {
					StoredCertificate info = (StoredCertificate)certificates.elementAt(i);
					if (!info.isExpired()) 
						count++;
				}
				if (result == 0) {
					return count;
				}
    	    }
			return result;
        } catch (CryptoException e) {
        	Logger.logMessage(e.toString());
        	return -1;
        } catch (IOException e) {
        	Logger.logMessage(e.toString());
        	return -101;
        } catch (Exception e) {
        	Logger.logMessage(e.toString());
        	return -1;
        }
	}
	
	/**
	 * Same counting as the other overload, but only after the policy check for checkForm returns
	 * 0. Its specific negative codes are returned unchanged.
	 */
	public int getAcceptableList(String checkForm) {
		int result;
		try {
			result = requestPolicyCheck(checkForm);
			Logger.logMessage(CryptoException.decodeString("") + result + CryptoException.decodeString(""));
			if (result == 0) {
				Vector certificates = CertificateStore.loadCertificates(this);
				int count = 0;
				for (int i=0; i<certificates.size(); i++) {
					StoredCertificate info = (StoredCertificate)certificates.elementAt(i);					
					if (!info.isExpired()) 
						count++;
				}
				if (result == 0) {
					return count;
				}
				else
					return result;
			} else {
				Logger.logMessage(CryptoException.decodeString("") +  result + CryptoException.decodeString(""));
				return result;
    	    }
        } catch (CryptoException e) {
        	Logger.logMessage(e.toString());
        	return -1;
        } catch (IOException e) {
        	Logger.logMessage(e.toString());
        	return -101;
        } catch (Exception e) {
        	Logger.logMessage(e.toString());
        	return -1;
        }
	}

	/**
	 * Sends the "Y" acknowledgement with the same type 102 that getCertificate uses for "N". Like
	 * getCertificate, it relies on an already open socket.
	 */
	public int putEM() {
		try {
			sendPacket(buildAckY(), 102);
			return validateEmpty(readPacket());
        } catch (CryptoException e) {
        	Logger.logMessage(e.toString());
        	return -1;
        } catch (IOException e) {
        	Logger.logMessage(e.toString());
        	return -101;
        } catch (Exception e) {
        	Logger.logMessage(e.toString());
        	return -1;
        }
	}
	
	/**
	 * The pem argument goes only to the superclass; host and port are kept here for the lazy
	 * connection.
	 */
	public KSHsmNet(String hostName, int networkPort, String pem, Context context) {
		super(pem, context);
		host = hostName;
		port = networkPort;
		initialized = false;
		currentInstance = this;
	}
	
	public KSHsmNet(String hostName, int networkPort, Context context) {
		super(context);
		host = hostName;
		port = networkPort;
		initialized = false;
		currentInstance = this;
	}

	@Override
	public int describeContents() {
       return 0;
    }

	@Override
    public void writeToParcel(Parcel out, int flags) {
    }
	
	/**
	 * Parcels are recreated by KSHsmNetCreator, and writeToParcel writes no fields for it to read.
	 */
	public static final Parcelable.Creator CREATOR = new KSHsmNetCreator();
}

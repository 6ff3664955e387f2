/*
 * Keeps one password-protected OTP key and makes OTP values from it, using one of two back ends
 * chosen by the static flag_useUSIM. Each public operation, such as SetPassword, Login, SaveKeyEx,
 * GetOTPValue and ChangePassword, only sends the call to its _lib or _USIM twin. The local path
 * stores a salt, a counter, an encrypted check value, a failure count and key slot 0 in the Config
 * singleton. The USIM path hands the work to an OTPMain object. A local password is checked by
 * deriving a key with CryptoUtil.pbkdf1 from the stored salt and counter, loading it into
 * SSCrypto_SeedCBC, and encrypting a fixed plaintext under a fixed IV. The hex result is then
 * compared with the stored compare value. A constructor must run first so that Config exists, and
 * the USIM path needs SetUseUSIM(true, agency) to create otpMain, after SetSKTLib or SetKTLib if
 * the library object is to be passed on.
 */
package com.dalleria.motplib;

import android.os.Environment;

import com.kt.ollehusimmanager.otaclient.UsimLib;
import com.dalleria.mopt.OTPConst;
import com.dalleria.mopt.OTPException;
import com.dalleria.mopt.OTPMain;
import com.skp.smarttouch.sem.applet.SEIO;

import java.io.File;
import java.io.FileWriter;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class mOTPLib {
	
	//SetLastError
	int m_error = 0;
	
    // file output
	String sdPath 				= null;
	/**
	 * While false, the constructors leave sdPath null and FileLog returns at once; when true,
	 * sdPath becomes the external storage root or the marker "unmounted".
	 */
	boolean flag_Log_debug 		= false;
	boolean flag_file_debug 	= false;
	String   strVersion = "2.1.0.0";
	String   strBuildDate = "2013.03.06";
	/**
	 * Static switch for the password policy: when false, SetPassword skips the check, and
	 * ChangePassword ignores a failed check because the condition is joined with &&.
	 */
	static boolean bUsePasswordPolicy = true;
	/**
	 * Static, so a constructor or SetUseUSIM call on any instance switches the back end of every
	 * instance.
	 */
	static boolean flag_useUSIM = false;
	
	private SEIO seio 			= null;
	/**
	 * Set true by SetSKTLib, SetKTLib and SetLGULib; SetUseUSIM(true, agency) passes the stored
	 * library to the new OTPMain only while this is true, and clears it on success.
	 */
	boolean bFirstActivity 		= false;
	UsimLib usimLib 			= null;
	/**
	 * Created only by SetUseUSIM(true, agency) for one of the three agency codes; every _USIM
	 * method calls into it.
	 */
	OTPMain otpMain 			= null;
	byte[] btAppletAid 			= null;
	String strAppletKey 		= null;
	
	/**
	 * Password length settings
	 */
	static int iPasswordLengthMin = 8;
	/**
	 * Bounds handed to Config.CheckPasswordPolicy together with bIsImprove; the minimum and
	 * bIsImprove can be changed through SetOTPFlag, the maximum cannot.
	 */
	static int iPasswordLengthMax = 16;
	static boolean bIsImprove = false;
	
	/**
	 * Minimum length of the first authentication code after its spaces are removed; a shorter code
	 * gives FIRST_AUTH_CODE_INCORRECT on both SaveKeyEx paths.
	 */
	static int iFirstGenMinLength = 10;
	
	// agency
	public static final int AGENCY_SKT = 1;
	public static final int AGENCY_KT  = 2;
	public static final int AGENCY_LGU = 3;
	
	/**
	 * Current PIN that SetPassword_USIM passes to changePin when it sets the first password.
	 */
	public static final String USIM_PIN = "00000000";
	public static final int VERIFY_SUCCESS = 0;
	
	// result code
	 public static final int SUCCESS 							= 1;
	 public static final int PASSWORD_INCORRET 					= 2;
	 public static final int FIRST_AUTH_CODE_INCORRECT 			= 3;
	 public static final int PASSWORD_POLICY 					= 4;
	 public static final int PASSWORD_NOT_SAME_NEW_CONFIRM 		= 5;
	 public static final int PASSWORD_NOT_SET 					= 6;
	 public static final int PASSWORD_ALREADY_SET 				= 7;
	 
	 /**
	  * Parameter types for SetOTPFlag; any other value falls through both switches unchanged.
	  */
	 public static final int MIN_PWD_LEN_PARAM = 1;
	 public static final int IMPROVE_PARAM = 2;
	
	/**
	 * Builds the Config singleton from the given string and resets the static flag_useUSIM to
	 * false, so every instance goes back to the local store.
	 */
	public mOTPLib( String Context2 )
	{

		
		DebugLog("construct(package) ++");
		// check config
		Config.getInstance( Context2 );
		
        // log
		if(flag_file_debug == true) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sdPath  = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			} else {
				sdPath  = "unmounted";
			}
		} 
		flag_useUSIM = false;
		
		DebugLog("construct(package) --");
	}

	/**
	 * Like the one-argument constructor but stores bUseUSIM in the static flag; otpMain is still
	 * only created later by SetUseUSIM(true, agency).
	 */
	public mOTPLib( String Context2, boolean bUseUSIM ) // constractor
	{
		
		DebugLog("construct (package, bUseUSIM:"+bUseUSIM+") ++");

		// check config
		Config.getInstance( Context2 );

		
        // log
		if(flag_file_debug == true) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sdPath  = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			} else {
				sdPath  = "unmounted";
			}
		} 
		flag_useUSIM = bUseUSIM;
		
		DebugLog("construct (package, bUseUSIM:"+bUseUSIM+") --");
	}
	
   // version
	public String Version( )
	{
		return strVersion;
	}
	
	public String BuildDate( )
	{
		return strBuildDate;
	}
	

	// debug for file
	public static String FileLogHeader() {
		Calendar c = Calendar.getInstance(Locale.KOREA);
		
		long l = c.getTimeInMillis();	
		long unixtime = l/1000;

		return String.format("%04d/%02d/%02d-%02d:%02d:%02d [%d]",c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND),unixtime);	
	}	
	
	/**
	 * Appends one line to a log file under sdPath: header, tab, message, CRLF; it does nothing
	 * when file logging is off or the message is null or empty, and any write error is swallowed.
	 */
	public void FileLog(String strLog){
		
		if(flag_file_debug == true) {
			if (strLog == null || strLog.length() == 0)
				return ;
			
			strLog = FileLogHeader() + "\t" + strLog + "\r\n";
			
			File mydir = new File( sdPath + "/lumensoft" );
			// The mkdir result is ignored, so a directory that already exists is fine.
			mydir.mkdir();
			
			String logfile = sdPath + "/lumensoft/otplog.txt";
			File file = new File(logfile);
			
			try {
				
				// Append mode adds each line to the end instead of replacing the file.
				FileWriter fWriter = new FileWriter( file, true );
				fWriter.write(strLog);
				fWriter.flush();
				fWriter.close();
			} catch( Exception e ) {
			}
		}
	}
	
	public int GetLastError(){
		return m_error;
	}
	
	public void SetLastError(int nErrCode){
		m_error = nErrCode;
	}
	
	/**
	 * Removes only key slot 0 and persists; the password compare value is kept.
	 */
	public void DelKey_lib()
	{ 
		DebugLog("DelKey_lib ++");
		Config conf = Config.getInstance();
		// config.delKey
		conf.delKey(0);
		
		// config setup
		conf.saveConfig();
		
		DebugLog("DelKey_lib --");
	}
	
	public void DelKey_USIM()
	{
		DebugLog("DelKey_USIM ++");		
		
		DebugLog("DelKey_USIM --");
	}
	
	public void DelKey()
	{
		if( flag_useUSIM )
			DelKey_USIM();
		else
			DelKey_lib();
	}
	
	/**
	 * Clears the password compare value and key slot 0, then saves both with a single saveConfig.
	 */
	public void DelAll_lib()
	{ 
		DebugLog("DelAll_lib ++");		
		// check 
		Config conf = Config.getInstance();
		
		// delete password reference
		conf.setCompare("");
		
		// delete regkey
		conf.delKey(0);
		
		// config setup
		conf.saveConfig();
		
		DebugLog("DelAll_lib --");
	}
	
	/**
	 * Resets the USIM store through otpMain.initialize; an OTPException is only logged, so the
	 * caller gets no result.
	 */
	public void DelAll_USIM()
	{ 
		DebugLog("DelAll_USIM ++");
		DebugLog("DelAll_USIM ++");		
		
		try {
			otpMain.initialize();
		} catch (OTPException e) {
			DebugLog( e.getMessage() );
		}
		
		DebugLog("DelAll_USIM --");
	}
	
	
	
	public void DelAll()
	{
		if( flag_useUSIM )
			DelAll_USIM();
		else
			DelAll_lib();
	}
	
	public boolean IsSetPasssword_lib()
	{
		DebugLog("IsSetPasssword_lib ++");		

		boolean bSetPwd = false;
		bSetPwd = Config.getInstance().isSetPassword() ;		
		
		DebugLog("IsSetPasssword_lib --, bSetPwd : " + bSetPwd );
		return bSetPwd;			
	}
	
	/**
	 * Returns what otpMain.isPinChanged reports; an OTPException is swallowed and gives false.
	 */
	public boolean IsSetPasssword_USIM()
	{
		DebugLog("IsSetPasssword_USIM ++");			

		boolean bPinChanged = false;
		try {
			bPinChanged = otpMain.isPinChanged();
		} catch (OTPException e) {		
		}
		
		DebugLog("IsSetPasssword_USIM --, bPinChanged : " + bPinChanged  );
		return bPinChanged;
	}
	
	public boolean IsSetPasssword()
	{
		if( flag_useUSIM )
			return IsSetPasssword_USIM();
		else
			return IsSetPasssword_lib();
	}
	
	/**
	 * Sets the first local password. It stores a fresh salt string and a random counter, derives a
	 * key from them and the password, and keeps the hex of the fixed plaintext encrypted under
	 * that key as the compare value. It also resets the failure count to 0.
	 */
	public int SetPassword_lib(String password)
	{
		
		DebugLog("SetPassword_lib ++, password : " + password );
		
		// Goes through the dispatcher, which reaches the local check only while flag_useUSIM is
		// false.
		if(IsSetPasssword())
		{
			DebugLog("SetPassword_lib --, PASSWORD_ALREADY_SET" );
			//in case, you can retry using do not save flag in configuretion.
			return PASSWORD_ALREADY_SET ;
		}
		else
		{
			if( bUsePasswordPolicy )
			{
				if(!Config.CheckPasswordPolicy(password, iPasswordLengthMin, iPasswordLengthMax, bIsImprove))
				{
					DebugLog("SetPassword_lib --, PASSWORD_POLICY" );
					return PASSWORD_POLICY;
				}
			}
		}

		Config conf = Config.getInstance(); 

		Random rand = new Random();
		
		byte [] pbkdfKey = null;
		CryptoUtil crypt = null;
		String salt = null;
		
		int counter;
		try {
			crypt = new CryptoUtil();
		} catch (NoSuchAlgorithmException e1) {
		}
		
		try{
		// The salt is stored as a string; every later check rebuilds the key from salt.getBytes(),
		// so the stored form must stay unchanged.
		salt =  crypt.genSha1Prng(); 
		}
		catch( Exception ex)
		{
		}
		try{
			crypt.genSha1Prng(); 
			}
			catch( Exception ex)
			{
			}
		
		
		// nextInt(2000) gives 0 to 1999, and the loop repeats until the counter is 1001 to 1999,
		// e.g. 742 is redrawn and 1500 is kept.
		do{
			counter = rand.nextInt(2000);
		}while(counter<=1000 || counter>=2000 );
		
		
		try {
			// Salt, counter and password are the only inputs, so any later attempt with the same
			// password yields the same key.
			pbkdfKey = CryptoUtil.pbkdf1(password, salt.getBytes(), counter);			
		} catch (Exception e) {
		}
		
		conf.setSalt( salt );
		conf.setCounter(counter);

		// The key is static state inside SSCrypto_SeedCBC, so each check sets it right before it
		// encrypts.
		SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey);
		
		//////////////////////////////////////////////////////////
		//          PASSWORD PERIOD                             //
		//////////////////////////////////////////////////////////
		

		byte[] pbszIV = new byte[16];
		// Copies the 15 characters into a 16-byte IV, leaving the last byte zero; the same IV is
		// built in every check.
		System.arraycopy( "SOFTSECURITYOTP".getBytes() , 0 , pbszIV, 0, "SOFTSECURITYOTP".length());
		
		byte [] pdwCipherText = new byte[16];
		// With the plaintext and IV fixed, the 16-byte result depends only on the derived key, so
		// its hex form can be stored and compared later without keeping the password.
		byte [] pdwPlainText = "TOUCHENSMARTOTP_0932123".getBytes();
		SSCrypto_SeedCBC.SeedContext_EncryptCbc(pdwPlainText, pbszIV, 16, pdwCipherText);
		
		
		conf.setCompare(CryptoUtil.toHexString( pdwCipherText ));
		
		conf.getSalt();

		// reset password failure count
		conf.setPC("0");
		
		// config setup
		conf.saveConfig();
		
		DebugLog("SetPassword_lib --, SUCCESS");
		
		return SUCCESS;
		
	}
	
	/**
	 * Treats a changed PIN as an already set password; an exception from isPinChanged counts as
	 * not set. The password then replaces USIM_PIN, and a failure of changePin is reported as
	 * PASSWORD_NOT_SET.
	 */
	public int SetPassword_USIM(String password)
	{
		
		DebugLog("SetPassword_USIM ++, password : " + password );
		
		boolean bPinChanged = false;
		try {
			bPinChanged = otpMain.isPinChanged();
		} catch (OTPException e) {
		}
		
		if(bPinChanged)
		{
			DebugLog("SetPassword_USIM --, PASSWORD_ALREADY_SET" );
			return PASSWORD_ALREADY_SET ;
		}
		else
		{
			if( bUsePasswordPolicy )
			{
				if(!Config.CheckPasswordPolicy(password, iPasswordLengthMin, iPasswordLengthMax, bIsImprove))
				{
					DebugLog("SetPassword_USIM --, PASSWORD_POLICY" );
					return PASSWORD_POLICY;
				}
			}
		}

		try {
			otpMain.changePin(USIM_PIN, password);
		} catch (OTPException e) {	
			DebugLog("SetPassword_USIM --, PASSWORD_NOT_SET");
			return PASSWORD_NOT_SET;
		}
		
		DebugLog("SetPassword_USIM --, SUCCESS");
		return SUCCESS;
	}
	
	public int SetPassword(String input_updatepassword)
	{
		if( flag_useUSIM )
			return SetPassword_USIM(input_updatepassword);
		else
			return SetPassword_lib(input_updatepassword);

	}
	
	/**
	 * Checks the old password strPass against the compare value, then checks strPass1 for policy
	 * and against the confirmation strPass2. It rewrites the compare value under the new password,
	 * keeping the stored salt and counter. A wrong old password here does not raise the failure
	 * count.
	 */
	public int ChangePassword_lib(String strPass, String strPass1, String strPass2)
	{
		DebugLog("ChangePassword_lib ++, oldpwd: " + strPass + strPass1 + strPass2);
		Config conf = Config.getInstance(); 
		
		if(!Config.getInstance().isSetPassword())
		{
			DebugLog("ChangePassword_lib --, PASSWORD_NOT_SET");
			return PASSWORD_NOT_SET;
		}

		String salt = conf.getSalt();
		int counter = conf.getCounter();
		
		byte[] pbkdfKey = null;
		
		try {
			pbkdfKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
		} catch (Exception e) {
		}
		
		SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey);
		
		
		////////////////////////////////////////////////////////
		
		String strCompare;
	
		strCompare = conf.getCompare();
		
		byte[] pbszIV = new byte[16];
		System.arraycopy( "SOFTSECURITYOTP".getBytes() , 0 , pbszIV, 0, "SOFTSECURITYOTP".length());
		
		byte [] pbszReference = new byte[16];
		byte [] pbszPlainText = "TOUCHENSMARTOTP_0932123".getBytes();
		SSCrypto_SeedCBC.SeedContext_EncryptCbc(pbszPlainText, pbszIV, 16, pbszReference);
		////////////////////////////////////////////////////////
		
		//STEP 1: Password authentication
		
		if(strCompare.equalsIgnoreCase(CryptoUtil.toHexString( pbszReference )))
		{
			
			//Password policy:
			
			if((Config.CheckPasswordPolicy(strPass1, iPasswordLengthMin, iPasswordLengthMax, bIsImprove) != true) && bUsePasswordPolicy)
			{
				DebugLog("ChangePassword_lib --, PASSWORD_POLICY");			
				return PASSWORD_POLICY;
			}
			else if(strPass1.equals(strPass2) == false)
			{
				DebugLog("ChangePassword_lib --, PASSWORD_NOT_SAME_NEW_CONFIRM");			
				return PASSWORD_NOT_SAME_NEW_CONFIRM;
			}else
				{
					// getKey runs while conf.strPass holds the old password, and setKey runs after
					// conf.strPass holds the new one; keep this order when editing.
					conf.strPass = strPass;
					
					String strKey = "" ;
					
					try{
					
					// If reading the key fails, strKey stays "" and the key rewrite below is
					// skipped.
					strKey = conf.getKey(0);
					}
					catch(Exception ex)
					{
					}
					
					try
					{					
						// strPass2 equals strPass1 at this point, so this derives the key for the
						// new password.
						byte[] pbkdfKey1 =  CryptoUtil.pbkdf1(strPass2, salt.getBytes(), counter );			

						SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey1);
						
						SSCrypto_SeedCBC.SeedContext_EncryptCbc(pbszPlainText, pbszIV, 16, pbszReference);				
						
						
						conf.setCompare( CryptoUtil.toHexString( pbszReference ) ); 
					    
					    // config setup
					    conf.saveConfig();
					    
					    // Only a key that existed before is written back.
					    if( strKey.length() > 0 )
					    {
					    	conf.strPass = strPass1;
					    	conf.setKey( 0, strKey );
					     
					    	// config setup
						 	conf.saveConfig();	
					    }
					    Config.clearbyte(pbkdfKey1);
					    Config.clearbyte(pbszReference);
					}
	  			    catch(Exception ex)
	  			    {
	  			    }
		
					DebugLog("ChangePassword_lib --, SUCCESS");					
					return SUCCESS;
				}		
			
		}else
		{
			DebugLog("ChangePassword_lib --, PASSWORD_INCORRET");			
			return PASSWORD_INCORRET;
		}
		
	}
	
	/**
	 * Success requires verifyPIN to return exactly OTPConst.PIN_COUNT_MAX. An exception leaves 0,
	 * which also counts as a wrong password and is logged as the blocking case.
	 */
	public int ChangePassword_USIM(String strPass, String strPass1, String strPass2)
	{
		DebugLog("ChangePassword_USIM ++");
		
		Config conf = Config.getInstance();
		int verifyPin = 0;
		try {
			verifyPin = otpMain.verifyPIN(strPass);
		} catch (OTPException e) {			
		}
		
		if( verifyPin == 0 )
			DebugLog( "verifyPin == 0, will block" );
		
		if(verifyPin == OTPConst.PIN_COUNT_MAX){ 
			
			//Password policy:
			if((Config.CheckPasswordPolicy(strPass1, iPasswordLengthMin, iPasswordLengthMax, bIsImprove) != true) && bUsePasswordPolicy)
			{
				DebugLog("ChangePassword_USIM --, PASSWORD_POLICY");			
				return PASSWORD_POLICY;
			}
			else if(strPass1.equals(strPass2) == false)
			{
				DebugLog("ChangePassword_USIM --, PASSWORD_NOT_SAME_NEW_CONFIRM");			
				return PASSWORD_NOT_SAME_NEW_CONFIRM;
			}
			else
			{
				try {
					// A changePin failure is reported as PASSWORD_INCORRET, the same code as a
					// failed verify.
					otpMain.changePin(strPass, strPass1);
				} catch (OTPException e) {					
					DebugLog("ChangePassword_USIM --, PASSWORD_INCORRET");
					return PASSWORD_INCORRET;
				}
	
				DebugLog("ChangePassword_USIM --, SUCCESS");					
				return SUCCESS;
			}
			
		}else
		{
			DebugLog("ChangePassword_USIM --, PASSWORD_INCORRET");			
			return PASSWORD_INCORRET;
		}
		
	}
	
	public int ChangePassword(String strPass, String strPass1, String strPass2)
	{
		if( flag_useUSIM )
			return ChangePassword_USIM(strPass, strPass1, strPass2);
		else
			return ChangePassword_lib(strPass, strPass1, strPass2);
	}
	
	/**
	 * Reads the stored failure count as a string, with null treated as "0"; other non-numeric text
	 * makes parseInt throw NumberFormatException.
	 */
	public int GetPasswordCount_lib()
	{
		DebugLog("GetPasswordCount_lib ++");					
		Config conf = Config.getInstance(); 
		String pc = conf.getPC();
		if( pc==null || pc=="" )
			pc ="0";

		DebugLog("GetPasswordCount_lib --");		
		return Integer.parseInt(pc);			
	}
	
	public int GetPasswordCount_USIM()
	{
		DebugLog("GetPasswordCount_USIM ++");		
		
		int remainTryPinCount = 0; // 남은 시도 회수 
		try {
			remainTryPinCount = otpMain.getRemainTryPinCount();
		} catch (OTPException e) {
		}
		
		DebugLog("GetPasswordCount_USIM --");		
		// Failures are the maximum minus the remaining tries, e.g. a maximum of 5 with 3 left
		// returns 2; an exception leaves the remaining count 0, so the full maximum is returned.
		return OTPConst.PIN_COUNT_MAX - remainTryPinCount;
	}
	
	public int GetPasswordCount()
	{
		if( flag_useUSIM )
			return GetPasswordCount_USIM();
		else
			return GetPasswordCount_lib();
	}
	
	/**
	 * Rebuilds the key and compare value from the stored salt and counter. A match resets the
	 * stored failure count to 0 and a mismatch adds one, saved either way. The method only counts
	 * failures; GetPasswordCount exposes the count.
	 */
	public boolean Login_lib( String strPass )
	{
		DebugLog("Login_lib ++, password_intput : " + strPass  );
		
		Config conf = Config.getInstance(); 
		
		String salt = conf.getSalt();
		int counter = conf.getCounter();
		
		byte[] pbkdfKey = null;
		try {
			pbkdfKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
		} catch (Exception e) {
		}
		
		SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey);		
		
		String strCompare;
	
		strCompare = conf.getCompare();
		
		//////////////////////////////////////////////////////////
		//          PASSWORD PERIOD                             //
		//////////////////////////////////////////////////////////
		
		byte[] pbszIV = new byte[16];
		System.arraycopy( "SOFTSECURITYOTP".getBytes() , 0 , pbszIV, 0, "SOFTSECURITYOTP".length());
		
		byte [] pbszReference = new byte[16];
		byte [] pbszPlainText = "TOUCHENSMARTOTP_0932123".getBytes();

		SSCrypto_SeedCBC.SeedContext_EncryptCbc(pbszPlainText, pbszIV, 16, pbszReference);
		String strReference = CryptoUtil.toHexString(pbszReference);
		
		//////////////////////////////////////////////////////////
		//          PASSWORD COUNT LOAD PERIOD                  //
		//////////////////////////////////////////////////////////
		String pc = conf.getPC();

		
		if( pc==null || pc=="" )
			pc ="0";
		// The count is reloaded from storage before each check, so a stored "2" followed by a
		// failure saves "3".
		conf.password_count = Integer.parseInt(pc);		
		
		//////////////////////////////////////////////////////////
		//          PASSWORD AUTHENTICATION PERIOD              //
		//////////////////////////////////////////////////////////
		
		if(strCompare.equalsIgnoreCase(strReference))
		{
			conf.password_count = 0;
			conf.setPC( String.format("%d", conf.password_count) );
			conf.saveConfig();	
			
			DebugLog( "Login_lib --, true" );		
			return true ;
		}else
		{
			conf.password_count ++;
			conf.setPC( String.format("%d", conf.password_count) );
			conf.saveConfig();		
			
			DebugLog( "Login_lib --, false" );		
			return false;
		}		
	}
	
	/**
	 * True only when verifyPIN returns OTPConst.PIN_COUNT_MAX; an exception leaves 0 and gives
	 * false, and no Config count is touched.
	 */
	public boolean Login_USIM( String strPass )
	{
		DebugLog("Login_USIM ++, password_intput : " + strPass  );
		int verifyPin = 0;
		try {
			verifyPin = otpMain.verifyPIN(strPass);
		} catch (OTPException e) {			
		}
		
		if( verifyPin == 0 )
			DebugLog( "verifyPin == 0, will block" );
		
		if(verifyPin == OTPConst.PIN_COUNT_MAX ){
			DebugLog( "Login_USIM --, true" );		
			return true;			
		}else
		{
			DebugLog( "Login_USIM --, false" );		
			return false;
		}
	}
	
	public boolean Login( String strPass )
	{
		if( flag_useUSIM )
			return Login_USIM(strPass);
		else
			return Login_lib(strPass);
	}
	
	/**
	 * True only when the registration flag for slot 0 reads "1"; any exception gives false.
	 */
	public boolean IsSetKey_lib()
	{
		DebugLog("IsSetKey_lib ++");					
		
		Config conf = Config.getInstance();
		try
		{
			if(conf.getRegKey(0) == "1")
			{
				DebugLog("IsSetKey_lib --, true");						
				return true;
			}
			else
			{
				DebugLog("IsSetKey_lib --, false");				
				return false;
			}
		}
		catch(Exception ex)
		{
			DebugLog("IsSetKey_lib --, false");					
			return false;
		}
	}
	
	public boolean IsSetKey_USIM()
	{
		DebugLog("IsSetKey_USIM ++");						
		
		try
		{
			// Asks the USIM store about slot 0; any exception gives false.
			if( otpMain.isKeySetting(0) == true )
			{
				DebugLog("IsSetKey_USIM --, true");							
				return true;
			}
			else
			{
				DebugLog("IsSetKey_USIM --, false");														
				return false;
			}
		}
		catch(Exception ex)
		{
			DebugLog("IsSetKey_USIM --, false");								
			return false;
		}
	}
	
	public boolean IsSetKey()
	{
		if( flag_useUSIM )
			return IsSetKey_USIM();
		else
			return IsSetKey_lib();
	}
	
	/**
	 * Returns key slot 0 only when the password matches; a wrong password returns "" and, unlike
	 * Login_lib, leaves the failure count unchanged.
	 */
	public String GetKey_lib(String strPass)
	{
		DebugLog("GetKey_lib ++");									
		Config conf = Config.getInstance();
		
		//return value
		String pukey = "";

		String salt = conf.getSalt();
		int counter = conf.getCounter();

		byte[] pbkdfKey = null;
		try {
			
			pbkdfKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
		} catch (Exception e) {
		}
		
		SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey);		
		
		String strCompare;
		
		strCompare = conf.getCompare();
		
		//////////////////////////////////////////////////////////
		//          PASSWORD PERIOD                             //
		//////////////////////////////////////////////////////////
		byte[] pbszIV = new byte[16];
		System.arraycopy( "SOFTSECURITYOTP".getBytes() , 0 , pbszIV, 0, "SOFTSECURITYOTP".length());
		
		byte [] pbszReference = new byte[16];
		byte [] pbszPlainText = "TOUCHENSMARTOTP_0932123".getBytes();

		SSCrypto_SeedCBC.SeedContext_EncryptCbc(pbszPlainText, pbszIV, 16, pbszReference);
		
		//////////////////////////////////////////////////////////
		//          PASSWORD AUTHENTICATION PERIOD              //
		//////////////////////////////////////////////////////////
		if(strCompare.equalsIgnoreCase( CryptoUtil.toHexString( pbszReference ) ) )
		{
			conf.strPass = strPass;
			
			try
			{
				pukey = conf.getKey(0);
			}catch(Exception ex)
			{
				pukey = "";
			}
		}		
		
		DebugLog("GetKey_lib --, " + pukey );									
		
		return pukey;
	}
	
	public String GetKey_USIM(String strPass)
	{
		DebugLog("GetKey_USIM ++");									
		
		String pukey = "";
		//Fix me
		DebugLog("GetKey_USIM --");									
		return pukey;
	}
	
	public String GetKey(String strPass)
	{
		
		if( flag_useUSIM )
			return GetKey_USIM(strPass);
		else
			return GetKey_lib(strPass);
	}

	/**
	 * Stores the key for the local path. The password must already be set, and the first code is
	 * checked for spaces, length and checksum before the password is verified, so a bad code
	 * returns FIRST_AUTH_CODE_INCORRECT without counting a failure. On a match it stores a SHA-256
	 * string of code plus strKeyEx in slot 0 and resets the count; otherwise it adds one failure.
	 */
	public int SaveKeyEx_lib(String strPass, String strKey, String strKeyEx)
	{
		DebugLog("SaveKeyEx_lib ++, KEY :" + strKey + " ID : " + strKeyEx  );											

		
		Config conf = Config.getInstance();
		
		//check 

		if(Config.getInstance().isSetPassword() == false)
		{
			DebugLog("SaveKeyEx_lib --, PASSWORD_NOT_SET" );									
			return PASSWORD_NOT_SET;
		}

		String salt = conf.getSalt();
		int counter = conf.getCounter();	

		byte[] pbkdfKey = null;
		try {

			pbkdfKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
		} catch (Exception e) {
		}
		
		SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey);		
		

		// strip spaces from the first authentication code
		strKey = strKey.replaceAll(" ", "");
		
		boolean bVerifyCheckSum = CryptoUtil.VerifyCheckSum(strKey);
		
		if(!((strKey.length() >= iFirstGenMinLength) && (bVerifyCheckSum == true))) {
			DebugLog("SaveKeyEx_lib --, FIRST_AUTH_CODE_INCORRECT" );									
			return FIRST_AUTH_CODE_INCORRECT;
		}
		
		String strCompare;
	
		strCompare = conf.getCompare();
		
		byte[] pbszIV = new byte[16];
		System.arraycopy( "SOFTSECURITYOTP".getBytes() , 0 , pbszIV, 0, "SOFTSECURITYOTP".length());
		
		byte [] pbszReference = new byte[16];
		byte [] pbszPlainText = "TOUCHENSMARTOTP_0932123".getBytes();

		SSCrypto_SeedCBC.SeedContext_EncryptCbc(pbszPlainText, pbszIV, 16, pbszReference);
		
		String pc = conf.getPC();

		
		if( pc==null || pc=="" )
			pc ="0";
		conf.password_count = Integer.parseInt(pc);		

		if(strCompare.equalsIgnoreCase( CryptoUtil.toHexString(pbszReference) ) ){

			conf.strPass = strPass;
			Config.clearbyte(pbszReference);

			// Code and ID are concatenated before hashing, e.g. "1234567890" + "A1" hashes
			// "1234567890A1"; SaveKey passes "", so only the code is hashed.
			strKeyEx = strKey + strKeyEx ;
			try
			{
				String strKeyHash = CryptoUtil.getsha256String(strKeyEx);			
				
				// SET MASTER KEY
				Config.getInstance().setKey( 0, strKeyHash );

				// config setup																														
				Config.getInstance().saveConfig();	
			}catch(Exception ex)
			{
			}
			
			// clean
			conf.strPass = "00000000000000000000000000000000000000";
			conf.strPass = "";

			//clear class
        	Config.clearbyte(pbkdfKey);					
        	// The derived key and IV buffers are wiped once the key is saved.
        	Config.clearbyte(pbszIV);					
        				        	
	    	conf.password_count = 0;
	
	    	// config setup
	    	conf.setPC( String.format("%d", conf.password_count) );
	    	conf.saveConfig();	
				   
	    	DebugLog("SaveKeyEx_lib --, SUCCESS" );									
	   		return SUCCESS;
		}else
		{
			conf.password_count ++;

			// config setup
		    	conf.setPC( String.format("%d", conf.password_count) );
		    	conf.saveConfig();		    	
				
				// Writes the ID to the file log, only when file logging is on.
				FileLog("SaveKeyEx -- [PASSWORD_INCORRET] ID: " +strKeyEx );													
				DebugLog("SaveKeyEx_lib --, PASSWORD_INCORRET" );									
		return PASSWORD_INCORRET;
		}
	}
	
	/**
	 * Checks the code's length and checksum first, then the PIN; setOtpKey receives the code with
	 * spaces removed and not hashed, and any failure there returns PASSWORD_INCORRET.
	 */
	public int SaveKeyEx_USIM(String strPass, String strKey, String strKeyEx)
	{
		DebugLog("SaveKeyEx_USIM ++ KEY:" + strKey + " ID: " + strKeyEx );	
		

		// strip spaces from the first authentication code
		strKey = strKey.replaceAll(" ", "");
		
		boolean bVerifyCheckSum = CryptoUtil.VerifyCheckSum(strKey);
		
		if(!((strKey.length() >= iFirstGenMinLength) && (bVerifyCheckSum == true))) {
			DebugLog("SaveKeyEx_USIM --" );
			return FIRST_AUTH_CODE_INCORRECT;
		}
		
		int verifyPin = 0;
		try {
			verifyPin = otpMain.verifyPIN(strPass);
		} catch (OTPException e) {				
		}
		
		if( verifyPin == 0 )
			DebugLog( "verifyPin == 0, will block" );
		
		if(verifyPin == OTPConst.PIN_COUNT_MAX) {

			try {
				otpMain.setOtpKey(strPass, strKey, 0 );
			} catch (Exception e) {
				DebugLog("SaveKeyEx_USIM --, PASSWORD_INCORRET" );
				return PASSWORD_INCORRET;
			}
			
			DebugLog("SaveKeyEx_USIM --, SUCCESS" );									
			return SUCCESS;

		}
		else
		{
			DebugLog("SaveKeyEx_USIM --, PASSWORD_INCORRET" );									
			return PASSWORD_INCORRET;
		}	
		
	}
	
	public int SaveKeyEx(String strPass, String strKey, String strKeyEx)
	{
		if( flag_useUSIM )
			return SaveKeyEx_USIM(strPass, strKey, strKeyEx);
		else		
			return SaveKeyEx_lib(strPass, strKey, strKeyEx);
	}
	
	/**
	 * Same as SaveKeyEx with an empty ID.
	 */
	public int SaveKey(String strPass, String strKey)
	{
		return SaveKeyEx(strPass, strKey, "");
	}
	
	/**
	 * Returns "" on any failure and records the outcome through SetLastError. On a match it
	 * generates the value with SmartOTP.Gen from the hash in slot 0 and the requested length. It
	 * saves Config and resets the failure count; a mismatch adds one failure instead.
	 */
	public String GetOTPValueEx_lib(String strPass, int nLength, boolean bUseDeal)
	{
		DebugLog("GetOTPValueEx_lib ++ password_input : " + strPass + " nLength : " + nLength + " bUseDeal : " + bUseDeal );													

		Config conf = Config.getInstance();
		
		//init return value
		String OTPcode_val = "";

		//check 
		if(Config.getInstance().isSetPassword() == false) {
			SetLastError( PASSWORD_NOT_SET );
			
			DebugLog("GetOTPValueEx_lib --, null string");
			return OTPcode_val;			
		}
		
		String salt = conf.getSalt();
		int counter = conf.getCounter();
		
		byte[] pbkdfKey = null;
		try {

			pbkdfKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
		} catch (Exception e) {
		}
		
		SSCrypto_SeedCBC.SeedContext_SetKey(pbkdfKey);		

		String strCompare;
		
		strCompare = conf.getCompare();
		
		// password match 
		byte[] pbszIV = new byte[16];
		System.arraycopy( "SOFTSECURITYOTP".getBytes() , 0 , pbszIV, 0, "SOFTSECURITYOTP".length());
		
		byte [] pbszReference = new byte[16];
		byte [] pbszPlainText = "TOUCHENSMARTOTP_0932123".getBytes();

		SSCrypto_SeedCBC.SeedContext_EncryptCbc(pbszPlainText, pbszIV, 16, pbszReference);
		
		String pc = conf.getPC();
		// password count load 
		
		if( pc==null || pc=="" )
			pc ="0";
		conf.password_count = Integer.parseInt(pc);		
		
		if(strCompare.equalsIgnoreCase( CryptoUtil.toHexString(pbszReference)) ) {
			
			conf.strPass = strPass;		
			
			SmartOTP otpdigit = null;
			
			try {
				
				otpdigit = new SmartOTP();
			} catch (NoSuchAlgorithmException e) {
			}
			
			// ttl & event
			
			
			String strTemp;			
			try
			{
				strTemp = conf.getKey(0);
			}catch(Exception ex)
			{
				strTemp = "";
			}

			String strEvent = conf.getEvent( 0 );

			// ttl
			String strEventTime = conf.getEventTime( 0 );
			
			// Age limit compared with Config.gettime() minus the stored event time, e.g. stored
			// 1000 and now 1200 gives 200 > 120.
			int nDealSet = 120;
			
			// ttl setting
			
			int strTimeTemp;
			
			if(strEventTime == "") {
				
				try {
					// Exceptions from Gen are swallowed and leave the result "".
					OTPcode_val = otpdigit.Gen(strTemp, "", nLength);
				} catch (NoSuchAlgorithmException e) {
				} catch (SQLException e) {
				}
				// Marks slot 0's event as "1" when no event time was stored.
				conf.setEvent( 0, "1" );
			} else {
				
				// A stored event time that is not numeric makes parseInt throw
				// NumberFormatException.
				strTimeTemp = Integer.parseInt(strEventTime);
				

				if(Config.gettime() - strTimeTemp > nDealSet) {
					
					try {
						OTPcode_val = otpdigit.Gen(strTemp, "", nLength);
					} catch (NoSuchAlgorithmException e) {
					} catch (SQLException e) {
					}
				} else {
					
					try {
						OTPcode_val = otpdigit.Gen(strTemp, "", nLength);
					} catch (NoSuchAlgorithmException e) {
					} catch (SQLException e) {
					}
					String.format("%d", Integer.parseInt(strEvent) + 1);
				}				
			}
			
	    	// config setup
	    	conf.saveConfig();	
			
			// clean
			conf.strPass = "00000000000000000000000000000000000000";
			conf.strPass = "";

			//clear class
        	Config.clearbyte(pbszReference);					
        	Config.clearbyte(pbszIV);					
        	Config.clearbyte(pbkdfKey);					
        	
    		// ERROR FLAG INITIALIZATION
        	conf.password_count = 0;
    		  
	    	conf.setPC( String.format("%d", conf.password_count ) );
	    	conf.saveConfig();		    	
	    	

    		// Only this path and the two failures above set the last error.
    		SetLastError( SUCCESS );
			
			DebugLog("GetOTPValueEx_lib --, " + OTPcode_val);			
				return OTPcode_val;			
		} else	{
			
			conf.password_count ++;

	    	conf.setPC( String.format("%d", conf.password_count) );
	    	conf.saveConfig();					
	    	
	    	SetLastError( PASSWORD_INCORRET );
	    	
	    	DebugLog("GetOTPValueEx_lib --, ");
				return OTPcode_val;
		}
	}
	
	/**
	 * Sends the current Unix time as a decimal seconds string, e.g. 1700000000123 ms becomes
	 * "1700000000", with slot 0. An OTPException gives null, not "", and the last error is left
	 * unchanged.
	 */
	public String GetOTPValueEx_USIM(String strPass, int nLength, boolean bUseDeal)
	{
		DebugLog("GetOTPValueEx_USIM ++ password_input : " + strPass + " nLength : " + nLength + " bUseDeal : " + bUseDeal );													

		Calendar c = Calendar.getInstance(Locale.KOREA);
		
		long l = c.getTimeInMillis();	
		long unixtime = l/1000;
		
		String strUnixtime = String.format("%d", unixtime);
		
		String strOtpValue = null;
		try {
			strOtpValue = otpMain.getOtpValue(strPass, strUnixtime, nLength, 0);
		} catch (OTPException e) {
		}
		
		DebugLog("GetOTPValueEx_USIM --, strOtpValue : " + strOtpValue);			
		return strOtpValue;
	}
	
	/**
	 * Always passes bUseDeal as false.
	 */
	public String GetOTPValue(String strPass, int nLength)
	{
		if( flag_useUSIM )
			return GetOTPValueEx_USIM(strPass, nLength, false);
		else
			return GetOTPValueEx_lib(strPass, nLength, false);
	}
	
	
	/**
	 * MIN_PWD_LEN_PARAM stores nParamValue unchecked as the static minimum; IMPROVE_PARAM sets
	 * bIsImprove true for any nonzero value.
	 */
	public void SetOTPFlag_lib(int nParamType, int nParamValue)
	{
		DebugLog("SetOTPFlag_lib ++, nParamType : " + nParamType + " nParamValue : " + nParamValue );													
		
		switch( nParamType )
		{
		case MIN_PWD_LEN_PARAM:
			iPasswordLengthMin =  nParamValue;
			break;
		case IMPROVE_PARAM:
			if( nParamValue != 0 )
				bIsImprove = true;
			else
				bIsImprove = false;
			
			break;
		}
		
		DebugLog("SetOTPFlag_lib --, bIsImprove : " + bIsImprove + " iPasswordLengthMin : " + iPasswordLengthMin  );

	}
	
	/**
	 * Handles only IMPROVE_PARAM; SetOTPFlag sends MIN_PWD_LEN_PARAM to the local setter instead.
	 */
	public void SetOTPFlag_USIM(int nParamType, int nParamValue) {
		DebugLog("SetOTPFlag_USIM ++, nParamType : " + nParamType + " nParamValue : " + nParamValue );													
		
		switch( nParamType )
		{
		case MIN_PWD_LEN_PARAM:
			
			break;
		case IMPROVE_PARAM:
			if( nParamValue != 0 )
				bIsImprove = true;
			else
				bIsImprove = false;
			
			break;
		}
		
		DebugLog("SetOTPFlag_USIM --, bIsImprove : " + bIsImprove + " iPasswordLengthMin : " + iPasswordLengthMin  );

	}
	
	public void SetOTPFlag( int nParamType, int nParamValue )
	{
		if( flag_useUSIM )
		{
			// The USIM password checks also read iPasswordLengthMin, so the minimum is set through
			// SetOTPFlag_lib, and the static flag is back to true afterwards.
			if( nParamType == MIN_PWD_LEN_PARAM )
			{
				flag_useUSIM = false;
				SetOTPFlag_lib( nParamType, nParamValue );
				flag_useUSIM = true;
				return;
			}
			
			SetOTPFlag_USIM(nParamType, nParamValue);
		}			
		else
			SetOTPFlag_lib( nParamType, nParamValue );
	}	
	
	/**
	 * Keeps the SEIO object for the next SetUseUSIM(true, AGENCY_SKT) call to hand to OTPMain.
	 */
	public void SetSKTLib( SEIO seio )
	{
		DebugLog("SetSKTLib ++");
		this.seio = seio;
		bFirstActivity = true;		
		DebugLog("SetSKTLib --");
	}
	
	/**
	 * Keeps the library, applet AID and key string for the next SetUseUSIM(true, AGENCY_KT) call;
	 * the string is turned into bytes at that call.
	 */
	public void SetKTLib( UsimLib otm_kt, byte[] applet_id, String strAppletKey )
	{
		DebugLog("SetKTLib ++");
		this.btAppletAid = applet_id;
		this.strAppletKey = strAppletKey;
		this.usimLib = otm_kt;
		bFirstActivity = true;		
		DebugLog("SetKTLib --");
	}

	/**
	 * Arms bFirstActivity only; the AGENCY_LGU branch clears it without passing a library.
	 */
	public void SetLGULib( )
	{
		DebugLog("SetLGULib ++");
		bFirstActivity = true;		
		DebugLog("SetLGULib --");
	}
	
	/**
	 * Changes only the static flag; otpMain is neither created nor replaced.
	 */
	public void SetUseUSIM( boolean bUseUSIM )
	{
		DebugLog("SetUseUSIM(bUseUSIM) ++, bUseUSIM : " + bUseUSIM  );
		flag_useUSIM = bUseUSIM;
		DebugLog("SetUseUSIM(bUseUSIM) --, bUseUSIM : " + bUseUSIM  );
	}
	
	/**
	 * With true, each call replaces otpMain with a new OTPMain for the agency. The stored library
	 * is handed over only while bFirstActivity is true, so a repeat call without a new SetSKTLib
	 * or SetKTLib gets none. On an SKT failure the flag is still set, while a KT failure returns
	 * before it; false only clears the flag.
	 */
	public void SetUseUSIM( boolean bUseUSIM, int nTypeAgency )
	{	
		DebugLog("SetUseUSIM(bUseUSIM, nTypeAgency) ++, bUseUSIM : " + bUseUSIM + " nTypeAgency : " + nTypeAgency  );
		
		if( bUseUSIM == true )
		{
			if( nTypeAgency == AGENCY_SKT )
			{
				otpMain = new OTPMain(AGENCY_SKT);
				
				if( bFirstActivity == true )
				{
					try {
						otpMain.setSKTLibrary(seio);
						bFirstActivity = false;
					} catch (OTPException e) {
						DebugLog("OTPException occured : " + e.getMessage() );
					}
				}
			}else if( nTypeAgency == AGENCY_KT ){
				otpMain = new OTPMain(AGENCY_KT);
				
				if( bFirstActivity == true )
				{
					try {
						// Default-charset bytes of the key string stored by SetKTLib.
						byte[] btKeyReference = strAppletKey.getBytes();
						otpMain.setKTLibrary(usimLib, btAppletAid, btKeyReference);
						bFirstActivity = false;
					} catch (OTPException e) {
						DebugLog("OTPException occured : " + e.getMessage() );
						return;
					}
				}
			}else if( nTypeAgency == AGENCY_LGU){				
				otpMain = new OTPMain(AGENCY_LGU);
				bFirstActivity = false;
			}	
			
		}
		flag_useUSIM = bUseUSIM;
		DebugLog("SetUseUSIM(bUseUSIM, nTypeAgency) --, bUseUSIM : " + bUseUSIM  );
	}
	
	// debug output is disabled in this build
	public void DebugLog( String log )
	{
	}
}

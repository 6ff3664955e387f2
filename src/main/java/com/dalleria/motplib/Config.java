/*
 * Keeps one shared Properties instance, stored as XML at m_path, that holds the salt, counter,
 * password-compare value, master key and per-service entries named by an mCode entry plus a suffix
 * such as KEY, EVENT, EVENTTIME or LIMIT. getInstance(prefix) must run first: it fixes the path,
 * loads the file (writing defaults when it is absent) and registers the first service code.
 * Service keys are encrypted through SSCrypto_SeedCBC with a key that CryptoUtil.pbkdf1 derives
 * from strPass, the stored salt and the stored counter. getSalt also fills a static lookup table
 * from the salt, which setPC and getPC use to translate the stored PC property. A static
 * password-policy check sits beside the storage code.
 */
package com.dalleria.motplib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class Config extends Properties {
	
	private static final String LOG_TAG = "Config";
	private static final long serialVersionUID = 329831814760339241L;
	private static final String YES = "Y";
    private static final String NO = "N";
    
    //컨텐츠 프로바이더 저장 
    public static final String EXTERNAL_BASE_PATH = "SS_BACKUP";
    public static final String EXTERNAL_SDCARD_SECURITY_FILE = "security_sdcard.data";
    public static final String EXTERNAL_SDCARD_ZIP_FILE = "security_sdcard.zip";
    public static final String EXTERNAL_CONTENT_PROVIDER_ZIP_FILE = "security_contentProvider.zip";
    public static final String EXTERNAL_CONTENT_PROVIDER_ENCRYPT_FILE = "security_contentProvider.data";
    public static final String EXTERNAL_CONTACTS_FILE = "ss_backup.contacts.xml";
    public static final String EXTERNAL_SMS_FILE = "ss_backup.sms.xml";
    /**
     * Fed into CryptoUtil.pbkdf1 together with strPass and the salt, so the same passphrase gives
     * a different derived key when this value changes.
     */
    public String EXTERNAL_PATH;
    
    private static final String NONE = "";
    private static final String PROPERTY_SERVER_URL = "server_url";
    private static String PROPERTY_FILE_PATH="file_path";
    
    public static String PACKAGE = "com.softsecurity.otp";
    private String VERSION = "1.0.0";
    private String APP_VERSION = "1.0.0";
    private String PATH = "/data/data/"+PACKAGE+"/lumen.config."+VERSION+".xml";
	///////////////////////////////////////////////////////////////////////////////
    public static String phone_number = "";
    //////////////////////////////////////////////////////////////////////////////
    
    public int password_count = 0;
    
    public static ArrayList<String> mCode = new ArrayList<String>();
    public static ArrayList<String> mService_Desc = new ArrayList<String>();//서비스    
    
    /**
     * strPass is the passphrase that setKey and getKey feed to pbkdf1; it must be set before
     * either is called.
     */
    public String strPass="",strSalt="";
    
    
    private static final String PROPERTY_SALT = "salt";
    private static final String PROPERTY_COUNTER = "counter";
    private static final String PROPERTY_COMPARE = "compare";
    private static final String PROPERTY_LOCK = "lock";
    private static final String PROPERTY_ENC_KEY = "enc_key";
    private static final String PROPERTY_ENC_PWD = "enc_pwd";
    private static final String PROPERTY_MASTER_KEY = "masterkey";
    private static final String PROPERTY_RECOVERY_TIME = "recovery_time";
    private static final String PROPERTY_SIMCARD = "simcard";
    private static final String PROPERTY_SIMCARD_ID = "simcard_id";
    private static final String PROPERTY_PC = "PC";//pc 갱신
    private static final String PROPERTY_3G = "_3G";
	private static Config _This;
	public String m_path="";
	private boolean pctableinited = false;

	
	public static final String DUMMY = "00000000000000000000000000000000000000";
	
	//크기 비추천
	//PC table 용
	public static final int max_pccount = 65536; //pc value 가 max 65536
	/**
	 * Static, so every Config shares one table; slot value 10 marks an empty slot, and values 0 to
	 * 7 record which 4-hex-digit salt chunk claimed the slot.
	 */
	public static int[] pccount_array = new int[max_pccount];
	//////////////////////
	private Config(String prefix) {

	    // The prefix picks the directory, so the file lands at
	    // /data/data/<prefix>/lumen.config.xml.
	    this.m_path="/data/data/"+prefix+"/lumen.config.xml";
	    
	}
	
	public static Config getInstance(String prefix) 
	{
		
		// Only the first call builds and loads the instance; later calls return it and ignore
		// their prefix, and mCode gains "SERVICE1" once, making it position 0 for every
		// per-service method.
		if (_This == null) 
		{
			_This = new Config(prefix);
			_This.loadConfig();
			mCode.add("SERVICE1");
		}
		
		return _This;
	}
	
	public static Config getInstance()
	{
		// Returns null until getInstance(prefix) has run once.
		return _This;
	}
	
	
	public void saveConfig() {
		
		OutputStream os;
		
		try 
		{
			// Write failures fall into the empty catch, so callers get no sign that the file was
			// not written.
			os = new FileOutputStream(m_path);
			storeToXML(os, "otp config file");
			os.close();
			
		}
		catch (IOException e) 
		{
		}
	}
	
	public void resetfile() throws IOException
	{
	    File obj =  new File(m_path);
	    try
	    {
	        // Only the file goes; the entries already in memory stay until the process reloads.
	        obj.delete();
	        

	    }
	    catch (Exception e)
	    {}
	    
	    
	}
	
	private void loadConfig() 
	{
		InputStream is;
		
		try 
		{
			is = new FileInputStream(m_path);
			// loadFromXML adds entries on top of those already in memory, so keys that the file
			// lacks keep their current values.
			loadFromXML(is);
			is.close();
		}
		catch (FileNotFoundException nfe) {
			
			// 최초 실행: 기본 설정을 저장한 뒤 다시 읽는다
			saveDefaultConfig();
			
			try {
				is = new FileInputStream(m_path);
				try {
					loadFromXML(is);
					is.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e) {
			}
		}
		catch (IOException e) 
		{
			// A file that exists but cannot be parsed is replaced: the four defaults are set in
			// memory and written over it.
			saveDefaultConfig();
		}
	}
	
	/**
	 * The counter default is the empty string, so getCounter throws NumberFormatException until
	 * setCounter has stored a number.
	 */
	private void saveDefaultConfig()
	{
		setProperty(PROPERTY_SALT, NONE);
		setProperty(PROPERTY_COUNTER, NONE);
		setProperty(PROPERTY_COMPARE, NONE);
		setProperty(PROPERTY_PC,NONE);
		
		

		saveConfig();
	}
	
	/**
	 * Unlike the setter, the getter does no file access; it reads only what is in memory.
	 */
	public String getMK() {return getProperty(PROPERTY_MASTER_KEY);	}
	
	public void setMK(String savekey)
	{
		setProperty(PROPERTY_MASTER_KEY,savekey);
		saveConfig();
	}
	public boolean isSetPassword()//password를 이미 설정했는지!
	{
		//우선 일단 salt counter 나 설정한 값이 있어야함
		String temp_str;
		
		// The defaults store compare as the empty string, so this stays false until setCompare
		// puts a non-empty value in and it is saved.
		temp_str = getProperty(PROPERTY_COMPARE);
		if(temp_str.equalsIgnoreCase(NONE))
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}
	public String getSalt()
	{
		String temp =getProperty(PROPERTY_SALT);
		
		// Builds the static PC table from the salt on first use; it retries on later calls until
		// initPCTable accepts a salt.
		if(!pctableinited)
			initPCTable(temp);		
		
		return temp; 
	}
	
	/**
	 * The salt, counter, master key and server URL setters save the file at once; setEvent,
	 * setLimit, setCompare, setPC, setKey and delKey change memory only and need a later
	 * saveConfig to persist.
	 */
	public void setSalt(String value) {
		
		setProperty(PROPERTY_SALT, value);
		saveConfig();
		
	}
	/**
	 * Requires a stored decimal string; the empty default or any non-number throws
	 * NumberFormatException.
	 */
	public int getCounter()
	{
		
		String temp =getProperty(PROPERTY_COUNTER);
		return Integer.valueOf(temp);
	}
	
	public void setCounter(int value)
	{
		setProperty(PROPERTY_COUNTER, String.valueOf(value));
		saveConfig();
	}
	
	public String getServerUrl() {
		
		return getProperty(PROPERTY_SERVER_URL);
		
	}
	
	public void setServerUrl(String value) {
		
		setProperty(PROPERTY_SERVER_URL, value);
		saveConfig();
		
	}
	
	public void setEvent(int position,String value)
	{
		// The entry name is the service code plus "EVENT", so position 0 writes SERVICE1EVENT.
		setProperty(mCode.get(position)+"EVENT", value);
		if(value=="1")
			setEventTime(position);
	}
	public String getEvent(int position)
	{
		String temp = getProperty(mCode.get(position)+"EVENT");
		if(temp==null)
			return "";
		return temp;
		
	}
	
	public void setEventTime(int position)
	{
	    String gettime;
		Calendar now_time;
		now_time = Calendar.getInstance(Locale.KOREA);
		// Whole seconds since the epoch as a decimal string; the locale does not change the
		// millisecond value.
		gettime =  String.format("%d", now_time.getTimeInMillis()/1000);
		setProperty(mCode.get(position)+"EVENTTIME", gettime);
	}
	
	public String getEventTime(int position)
	{
		String temp = getProperty(mCode.get(position)+"EVENTTIME");
		if(temp==null)
			return "";
		return temp;
	}
	
	/**
	 * Needs at least 32 hex characters: eight 4-digit chunks are each read as an index from 0 to
	 * 65535. A shorter salt throws StringIndexOutOfBoundsException, and a non-hex one throws
	 * NumberFormatException.
	 */
	public void initPCTable(String salt)
	{
		if(salt==null || salt.isEmpty())
		{
			pctableinited = false;
			return;
		}
		int start =0, end =0;
		int temp;
		int value;
		// Clears every slot to the empty marker before filling, since the static array may hold a
		// table from an earlier salt.
		for(int i=0;i<max_pccount;i++)		
			pccount_array[i] = 10;
				
		for(int i=0;i<8;i++)		
		{
			end = start+4;
			value = Integer.parseInt((String)salt.subSequence(start, end),16);
			start = end;
			
			//0~65536 임을 기억하자 opt는/
			if(pccount_array[value]!=10)
			{
				temp =1;
				while(pccount_array[temp]!=10)
				{
					temp++;//0 비어 잇었을때꺼는 총카운터인것이다
				}
				pccount_array[temp] = i;
				continue;
			}
			// For example, a first chunk of "00a1" sets slot 161 to 0.
			pccount_array[value] = i;
		}
		temp = 0;
		// Adds 2^v for each filled slot holding v, and the table is accepted only when the total
		// is 255, that is, when slots hold each of 0 to 7 once.
		for(int i=0;i<max_pccount;i++)		
		{
			if(pccount_array[i]==10)
			{
				continue;
			}
			if(pccount_array[i]==0)
			{
				temp+=1;
			}
			if(pccount_array[i]==1)
			{
				temp+=2;
			}
			if(pccount_array[i]==2)
			{
				temp+=4;
			}
			if(pccount_array[i]==3)
			{
				temp+=8;
			}
			if(pccount_array[i]==4)
			{
				temp+=16;
			}
			if(pccount_array[i]==5)
			{
				temp+=32;
			}
			if(pccount_array[i]==6)
			{
				temp+=64;
			}
			if(pccount_array[i]==7)
			{
				temp+=128;
			}
		}
		if(temp==255)
		{
			pctableinited = true;
		}
	}
	
	public String calIndexToPC(String inPC)//table에서 받기
	{
		
		// inPC is a slot index; above 65535 the result is "10", the empty marker, and a negative
		// index throws ArrayIndexOutOfBoundsException.
		int inputpc = Integer.parseInt(inPC);
		if(inputpc>max_pccount-1)
			return "10";
		return ""+pccount_array[inputpc];//ret 				
	}

	public String calPCToIndex(String outPC)//table에서 받기
	{
		int cmppc = Integer.parseInt(outPC);
		int i=0;
		// Linear scan for the first slot that holds outPC; when none does, the loop ends at 65536
		// and that number is returned.
		while(i<max_pccount)
		{
			if(cmppc==pccount_array[i])
			{
				return ""+i;
			}
			i++;
		}						
		return ""+i;
	}
	public void setPC(String value) //new pc 로 넣는다
	{
		String saving_pc;
		// Stores the slot index, not the value. With slot 161 holding 0, setPC("0") stores "161",
		// and getPC maps it back to "0".
		saving_pc = calPCToIndex(value);
		setProperty(PROPERTY_PC, saving_pc);
	}
	
	public String getPC(){
		String temp = getProperty(PROPERTY_PC);
		// With nothing stored, index 0 is used, so the result is whatever slot 0 holds, or "10"
		// when it is empty.
		if(temp==null || temp.isEmpty())	temp="0";//일단 0으로 잡기..이거슨 초기화
		return calIndexToPC(temp);
	}
	
	
	public void setLimit(int position,String value)
	{
		setProperty(mCode.get(position)+"LIMIT", value);
	}
	
	public String getLimit(int position)
	{
		String temp = getProperty(mCode.get(position)+"LIMIT");
		return temp;
	}

	public void setCompare(String value)
	{
		setProperty(PROPERTY_COMPARE, value);
	}
	
	public String getCompare()
	{
		return getProperty(PROPERTY_COMPARE);		
	}
			
	public boolean setKey(int position, String value) throws Exception {
		
		boolean ret = false;
		String salt = this.getSalt();
		int counter = this.getCounter();
		
		// The derived key depends on strPass, phone_number, the salt and the counter, so a change
		// to any of them means getKey can no longer recover keys stored earlier.
		byte[] userGeneratedKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
		
		SSCrypto_SeedCBC.SeedContext_SetKey(userGeneratedKey);
		
		byte[] key_new = new byte[32];//원 키
		// value is hex, and at most 64 hex characters fit the 32-byte buffer; a shorter key is
		// padded with zero bytes.
		System.arraycopy(CryptoUtil.toByte(value), 0, key_new, 0, value.length()/2);
		
		byte[] cipher_key = new byte[32];
		// Encrypts all 32 bytes with the fixed string bytes as the IV; getKey must pass the same
		// bytes to decrypt.
		SSCrypto_SeedCBC.SeedContext_EncryptCbc("TOUCHENSMARTOTP_0932123".getBytes(), key_new, 32, cipher_key);
							
		value = CryptoUtil.toHexString(cipher_key);
		
		setProperty(mCode.get(position)+"KEY", value);
		
		//메모리 보안
		clearbyte(userGeneratedKey);clearbyte(key_new);
		clearbyte(cipher_key);
		
		
		return ret;
	}
	/////////////////////////////////////////////////////// 비밀번호 정책 /////////////////////////////////////////////
		//common
		//길이체크 & 패스워드 내용  
	    public static boolean CheckPasswordPolicy(String data,int min, int max,boolean bSC)
	    {
	    	int nFlag = 0;
	    	
	    	if(bSC)
	    	{
		        for(int i=0; i<data.length(); i++)
		        {
		            // These ranges cover ASCII space and punctuation: 0x20–0x2F, 0x3A–0x40,
		            // 0x5B–0x60 and 0x7B–0x7E; with bSC set, at least one such character is
		            // required.
		            if( (data.charAt(i)>=0x20 && data.charAt(i)<=0x2f) || (data.charAt(i)>=0x3a && data.charAt(i)<=0x40) ||
		                    (data.charAt(i)>=0x5b && data.charAt(i)<=0x60) || (data.charAt(i)>=0x7b && data.charAt(i)<=0x7e))
		            {
		                nFlag = 1;
		                break;
		            }
		        }
		        
		        if(nFlag==0)
		        	return false;
	    	}
	        
	        if(data.length()<min || data.length()>max)
	        	return false;
											
	        //2-gram		ok
	        for(int i=0; i<data.length()-2; i++)
	        {
	            String jum2 = data.substring(i, i+2);
	            String obj = data.substring(i+2);
	            
	            int cnt2    = 0;

	            for(int j=2; j<data.length()-2; j++)
	            {
	                int k = obj.indexOf(jum2);
	                if(k==-1)
	                    break;
	                else
	                {
	                    obj = obj.substring(k+2);
	                    cnt2++;
	                }
	            }

	            if((cnt2>=2))
	            {
	            	return false;
	            }
	            
	        }

	        //3-gram		ok
	        for(int i=0; i<data.length()-3; i++)
	        {
	            String jum3 = data.substring(i, i+3);
	            String obj = data.substring(i+3);
	            
	            int cnt3    = 0;
	            for(int j=2; j<data.length()-3; j++)
	            {
	                int k = obj.indexOf(jum3);
	                if(k==-1)
	                    break;
	                else
	                {
	                    obj = obj.substring(k+3);
	                    cnt3++;
	                }
	            }

	            if((cnt3>=1))
	            {
	            	return false;
	            }
	        }
	        
	        //'사용시 2개실패
	        int cntDupl = 0;
	        // Counts runs of three equal characters, jumping past each one; a second run rejects,
	        // so "aaa1bbb" fails while "aaa1b" passes.
	        for(int i=0; i<data.length()-2; i++)
	        {
	            if(data.charAt(i)==data.charAt(i+1) && data.charAt(i)==data.charAt(i+2))
	            {
	                cntDupl++;
	                i += 2;
	            }
	            
	            if(cntDupl>=2)
	            {
	            	return false;
	            }
	        }
	                    
	        // Four equal characters in a row reject the password.
	        for(int i=0; i<data.length()-3; )
	        {
	            if((data.charAt(i)==data.charAt(i+1)) && (data.charAt(i)==data.charAt(i+2)) && (data.charAt(i)==data.charAt(i+3)))
	            {
	            	return false;
	            }
	            else
	                i++;
	        }

	        //오름차 사용시 실패
	        for(int i=0; i<data.length()-3; )
	        {
	            // Each next code is one lower, so a falling run of four such as "4321" or "dcba"
	            // rejects.
	            if((data.charAt(i)==data.charAt(i+1)+1) && (data.charAt(i)==data.charAt(i+2)+2) && (data.charAt(i)==data.charAt(i+3)+3))
	            {
	            	return false;
	            }
	            else
	                i++;
	        }
	        
	        //내림차 사용시 실패
	        for(int i=0; i<data.length()-3; )
	        {
	            // Each next code is one higher, so a rising run of four such as "1234" or "abcd"
	            // rejects.
	            if((data.charAt(i)==data.charAt(i+1)-1) && (data.charAt(i)==data.charAt(i+2)-2) && (data.charAt(i)==data.charAt(i+3)-3))
	            {
	                return false;
	            }
	            else
	            {
	                i++;
	            }
	        }
	        
	        //A
	        if(bSC)
	        {
		        for(int i=0; i<data.length(); i++)
		        {
		            if( (data.charAt(i)>=0x20 && data.charAt(i)<=0x2f) || (data.charAt(i)>=0x3a && data.charAt(i)<=0x40) ||
		                    (data.charAt(i)>=0x5b && data.charAt(i)<=0x60) || (data.charAt(i)>=0x7b && data.charAt(i)<=0x7e))
		            {
		                nFlag = 3;
		                break;
		            }
		        }
		        if(nFlag != 3)
		        	return false;
	        }
	        
	        //N
	        nFlag = 0;
	        for(int i=0; i<data.length(); i++)
	        {
	            // The range '0' to '?' is 0x30–0x3F: the digits and the signs : ; < = > ?.
	            if(data.charAt(i)>='0' && data.charAt(i)<'@')
	            {
	            	nFlag=1;
	            	break;
	            }
	        }
	        
	        //other
	        for(int i=0; i<data.length(); i++)
	        {
	            // Any character from '@' upward, or any punctuation, adds one point; with the
	            // digit point and the length point the total reaches 3. "abcdefgh" has no
	            // 0x30–0x3F character, so it scores 2 and fails.
	            if( data.charAt(i)>='@' || (data.charAt(i)>=0x20 && data.charAt(i)<=0x2f) || (data.charAt(i)>=0x3a && data.charAt(i)<=0x40) ||
	                    (data.charAt(i)>=0x5b && data.charAt(i)<=0x60) || (data.charAt(i)>=0x7b && data.charAt(i)<=0x7e))
	            {
	                nFlag++;
	                break;
	            }
	        }
	        //같은 문자 4개 연속이면 감점
	        for(int i=0; i<data.length()-3; )
	        {
	            if((data.charAt(i)==data.charAt(i+1)) && (data.charAt(i)==data.charAt(i+2)) && (data.charAt(i)==data.charAt(i+3)))
	            {
	                nFlag--;
	                break;
	            }
	            else
	                i++;
	        }
	        
	        if(data.length()>=min && data.length()<=max) nFlag++;
	        if(nFlag == 3)
	        	return true;
	        else
	        	return false;
			
	    }
		public String getRegKey(int position)throws Exception
		{
			String salt;
			int counter;
			
			
			
		    
			String value = getProperty(mCode.get(position)+"KEY");		
			// Only reports whether a key is stored for the service: "" when absent, "1" otherwise,
			// without decrypting.
			if(value==null||value.isEmpty()){
				
				return "";
			}
			salt = this.getSalt();
		    counter = this.getCounter();
			return "1";
		}
		public String getKey(int position) throws Exception {		
			
			String salt;
			int counter;
			if(strPass=="")
				return "";
									
			salt = this.getSalt();
		    counter = this.getCounter();
									
			String value = getProperty(mCode.get(position)+"KEY");		
			if(value==null||value.isEmpty()){
				
				return "";
			}
														
			//복호화 
			byte[] userGeneratedKey = CryptoUtil.pbkdf1(strPass, salt.getBytes(), counter);
			
																	
			SSCrypto_SeedCBC.SeedContext_SetKey(userGeneratedKey);
			
			byte[] cipher_str = CryptoUtil.toByte(value);
			
			// Decryption output is sized to the stored cipher bytes, which setKey always writes as
			// 32 bytes, that is 64 hex characters.
			byte[] key_new = new byte[cipher_str.length];//원 키
			
			
			SSCrypto_SeedCBC.SeedContext_DecryptCbc("TOUCHENSMARTOTP_0932123".getBytes(), cipher_str, 32, key_new);
													
			String key = CryptoUtil.toHexString(key_new);
			
			//메모리 보안 
			clearbyte(userGeneratedKey);clearbyte(cipher_str);
			clearbyte(key_new);
			
			// Keeps the first 64 hex characters, the 32 bytes setKey encrypted; a key shorter than
			// 32 bytes comes back with zero-byte padding.
			return key.substring(0,64);
		}
		
		public void delKey(int position){
			// Clears the entry in memory only; it stays in the file until saveConfig runs.
			setProperty(mCode.get(position)+"KEY", "");
		}
		
		///////////////////// Utils.
		///////////////////////////////////////////
		public static void clearbyte(byte[] buf)
		{
			for(int i=0;i<buf.length;i++)
				buf[i]=0;
		}
		public static int gettime()
		{
			Calendar temp;
			String gettime;
			temp = Calendar.getInstance(Locale.KOREA);
			gettime = String.format("%d", temp.getTimeInMillis()/1000);
			
			// The result is whole seconds since the epoch, parsed back from the formatted string
			// into an int.
			return Integer.parseInt(gettime);
		}
		 ///////////////////////////////////////////////////////////////////////////////
		public boolean saveRawFile(String rawStr)
		{
			FileOutputStream fos;
			try
			{
				// Overwrites the config file with the given text and then reloads it; any
				// exception in the write or reload returns false.
				fos=new FileOutputStream(m_path);
				
				fos.write(rawStr.getBytes());
				fos.close();
				
				this.loadConfig();				
				return true;
			}
			catch(Exception e)
			{
				return false;
			}
			
		}
}

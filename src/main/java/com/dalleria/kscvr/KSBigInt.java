/*
 * Unsigned multiprecision arithmetic on little-endian arrays of 32-bit words, where index 0 is
 * least significant and each int is read as unsigned. Add, sub, mult, sqr and a normalizing long
 * division support two Montgomery exponentiation routines. modExp squares and multiplies bit by
 * bit, using one-level Karatsuba products that montReduction then reduces. modExpWindowMont uses
 * word-serial montMult with a sliding window of precomputed odd powers. Both start with montInit,
 * which returns the negated inverse of the modulus' low word and leaves R^2 mod the modulus in
 * mMultConst. add, sub, the Karatsuba routines and div write their results into instance buffers
 * that later calls overwrite, so copy them out first and don't let calls on one instance overlap.
 */
package com.dalleria.kscvr;

public class KSBigInt
{
	public final static int RSA_INT_SIZE=65;
	/**
	 * Sizes count 32-bit words; BIGINT_MAX_SIZE sets the length of the scratch buffers and of the
	 * local arrays in div and the Karatsuba routines.
	 */
	public final static int BIGINT_MAX_SIZE=RSA_INT_SIZE;
	
	final static int WORD_BITLENGTH=32;	
	/**
	 * Capacity of the odd-power table in modExpWindowMont; a 5-bit window fills 16 of its entries.
	 */
	final static int MAX_PRECOMPUTATION=64;
	/**
	 * Selects bit 31, the top bit of a word. It carries a bit between words in one-bit shifts and
	 * marks a normalized divisor in div.
	 */
	final static int MASKMSB=0x80000000;
	final static int MASK32=0xFFFFFFFF;
	final static int MASK16=0x0000FFFF;
	
	/**
	 * Shared outputs: sub writes here, add writes mBigIntAddResult, the Karatsuba routines and
	 * montInit write mTemp, and div leaves its remainder in mMultConst.
	 */
	int[] mBigIntSubResult=new int[2*BIGINT_MAX_SIZE+1];
	int[] mBigIntAddResult=new int[2*BIGINT_MAX_SIZE+1];
	int[] mTemp= new int[2*BIGINT_MAX_SIZE+1];
	int[] mMultConst=new int[BIGINT_MAX_SIZE+1];
	
	/**
	 * Masking an int with LONG32 gives a long holding its unsigned value, so -1 becomes 4294967295
	 * and a 32x32-bit product fits in 64 bits.
	 */
	final static long LONG32= 0xFFFFFFFFL;

	//
	// Public methods
	//
	
	public static int getByteLength(int[] bi, int size)
	{
		// Drops zero words from the top, then subtracts the empty leading bytes of the top word.
		// With size 2 and top word 0x00001234 the result is 8-2=6.
		int top;
		
		while (((top = bi[size-1]) == 0) && (size >= 0)) size--;
		
		if ((top & 0xFF000000) != 0) return size<<2;
		if ((top & 0x00FF0000) != 0) return (size<<2)-1;
		if ((top & 0x0000FF00) != 0) return (size<<2)-2;
		return (size<<2)-3;
	}
	
	/**
	 * Word counts decide first, so callers pass sizes without zero top words to get numeric order.
	 * Equal counts compare words from the top as unsigned values, and the result is 1, -1 or 0.
	 */
	public int compare(int[] bi1, int size1, int[] bi2, int size2)
	{		
		int i;
		
		if (size1 > size2) return 1;
		if (size1 < size2) return -1;
		
		for (i = size1-1; i >= 0; i--) {
			if ((bi1[i] & LONG32) > (bi2[i] & LONG32)) return 1;
			if ((bi1[i] & LONG32) < (bi2[i] & LONG32)) return -1;
		}

		return 0;
	}
	
	/**
	 * Writes the sum to mBigIntAddResult and returns its word count, trimmed of zero top words but
	 * at least 1. Example: {0xFFFFFFFF} + {1} leaves the words 0 then 1 and returns 2.
	 */
	public int add(int[] bi1, int size1, int[] bi2, int size2)
	{
		int i, sizec, swap;
		long carry;
		int[] longer;

		// The shorter length bounds the first loop; size1 becomes the longer length, and longer
		// points at that array.
		if (size1 >= size2) {
			sizec = size2;
			longer = bi1;
		} else {
			sizec = size1;
			swap = size2;
			size1 = swap;
			longer = bi2;
		}
		
		// Calculate smallint+smallint
		carry = 0;
		for (i = 0; i < sizec; i++) {								
			carry += ((bi2[i] & LONG32) + (bi1[i] & LONG32));
			
			mBigIntAddResult[i]=(int) (carry & LONG32);			
			carry >>>=32;
		}

		// Calculate carry
		for (; i < size1; i++) {					
			carry += (longer[i] & LONG32); 
			
			mBigIntAddResult[i]=(int) (carry & LONG32); 
			carry >>>=32;
		}		

		if (carry != 0) {		
			mBigIntAddResult[i]=(int)carry;
		} else mBigIntAddResult[i]=0;
		
		// The sum may take one word more than the longer operand
		size1++;
		while ((mBigIntAddResult[size1-1]==0) && (size1 > 1)) size1--;

		return size1;
	}
	
	/**
	 * When bi1 > bi2, writes bi1 - bi2 to mBigIntSubResult and returns its trimmed count. Equal
	 * operands give one zero word and count 1. When bi1 < bi2 it returns -1 and writes nothing.
	 */
	public int sub(int[] bi1, int size1, int[] bi2, int size2)
	{
		int i;
		long carry;
		int[] bResult;
		int num;

		num = compare(bi1, size1, bi2, size2);
		if (num == 1) {
			bResult=mBigIntSubResult;

			// Calculate smallint-smallint
	  		// Make two's complement
			// Inverse and add
			carry = 1;
			// Adding ~bi2 with an initial 1 subtracts bi2; a carry of 1 out of a word means no
			// borrow.
			for (i = 0; i < size2; i++) {			  	
				carry += ((~bi2[i] & LONG32)+(bi1[i] & LONG32));				
				bResult[i]=(int) (carry & LONG32);
				carry >>>= 32;
			}

			// Calculate carry
			for (; i < size1; i++) {				
				// From here carry means no pending borrow. A borrow decrements the word and passes
				// on only through a zero word. Example: {0,1} - {1} gives 0xFFFFFFFF with a
				// borrow, word 1 becomes 0, and the count trims to 1.
				if (carry != 0) {
					bResult[i]=bi1[i];
				} else {
					bResult[i]=bi1[i]-1;
				}
				if ((carry != 0) || (bi1[i] != 0)) {
					carry = 1;
				} else carry=0;
			}
			// Zeroing the word above the result lets the scan stop at the top nonzero word or at
			// word 0.
			bResult[i]=0;
			
			for (i = i-1; (bResult[i] == 0) && (i > 0); i--);
			
			return i+1;
		}

		// Zero result
		if (num==0) {
			bResult=mBigIntSubResult;
			bResult[0]=0;
			return 1;
		}

		return -1;
	}

	/**
	 * Schoolbook product into a new array of size1+size2 words, not trimmed. Each step is at most
	 * (2^32-1)^2 + 2(2^32-1) = 2^64-1, so the long never overflows.
	 */
	public int[] mult(int[] bi1, int size1, int[] bi2, int size2)
   	{
      	int[] result=new int[size1+size2];
		long carry;
		int i,j;
		long acLong;

		for (i = 0; i < size1; i++) {   
			carry = 0;

			for (j = 0; j < size2; j++) {
				acLong = (bi2[j] & LONG32)*(bi1[i] & LONG32);

				acLong += carry + (result[i+j] & LONG32);
				result[i + j]= (int) (acLong & LONG32);
				
				carry = acLong >>> 32;
			}

			// No earlier row reached word i+size2, so the final carry is stored rather than added.
			result[i + size2]=(int)(carry & LONG32);
		}
		return result;
	}

	/**
	 * Word-based long division. Division is changed in place and needs a spare word at index
	 * dividend_len. The quotient is returned, and the remainder goes to mMultConst in divisor_len
	 * words. The digit estimate reads the divisor's second-highest word, so the divisor needs at
	 * least two significant words.
	 */
	public int[] div(int[] Division,int dividend_len,int[] Divisor,int divisor_len) {   
		int shift = 0;
		int i, j, k, e;
		long acLong, carry;
		int Denominator[] = new int[BIGINT_MAX_SIZE+1]; // BigInt_size+1
		int Subtrahend[] = new int[2*BIGINT_MAX_SIZE+1]; // 2*BigInt_size+1
		int Quotient[] = new int[dividend_len<<2];

		int Multstemp[] = new int[3];        


		System.arraycopy(Divisor,0,Denominator,0,divisor_len);

		// Trims zero top words so divisor_len counts significant words.
		for ( i = divisor_len-1; Denominator[i] == 0; i-- );

		divisor_len = i+1;

		// Normalize: shift the divisor until its top word has the most significant bit set
		for ( i = divisor_len-1; (Denominator[i] & (MASKMSB)) == 0 ; shift++) {        
			// Shifts the divisor left one bit, top word first. A bit leaving word j enters bit 0
			// of word j+1, which that word's own shift has just cleared, so XOR acts as OR.
			for ( j = i; j >= 0; j-- ) {
				if ((Denominator[j] & (MASKMSB)) != 0) {
					Denominator[j+1] = Denominator[j+1] ^ 1;
				}
				Denominator[j] = Denominator[j] << 1 ;
			}
		}        

		// Shifting the dividend by the same count keeps the quotient and scales the remainder by
		// 2^shift, which is undone at the end.
		Division[dividend_len] = 0;
		if (shift > 0) {
			j = dividend_len-1;
			for (; j >= 0; j--) {
				Division[j+1] ^= (Division[j] >>> (32 - shift));
				Division[j] <<= shift;
			}

			dividend_len++;
		}    

		for ( j = dividend_len-1; Division[j] == 0 ;j--);
		// The top word must stay below the divisor's, or the first digit would not fit a word
		if ((Division[j] & LONG32) >= (Denominator[divisor_len-1] & LONG32)) j++;

		dividend_len = j + 1;

		if (dividend_len >= divisor_len) {                

			for ( i = 0; i < divisor_len; i++) {
				Subtrahend[i + dividend_len - divisor_len] = Denominator[i];                
			}
		}

		int q_temp[] = new int[3];

		for ( j = dividend_len-1; j >= divisor_len; j--) {			
			k = j-divisor_len;
			// Estimates the digit from the top two dividend words over the divisor's top word.
			// Equal top words would break div64's precondition, so the digit is capped at
			// 0xFFFFFFFF.
			if(Division[j]==Denominator[divisor_len-1]){
				Quotient[k]=0xFFFFFFFF;
			}
			else {            
				Quotient[k]=div64(Quotient[k], Division[j], Division[j-1], Denominator[divisor_len-1]);
			}

			
			{
				// Multstemp holds the digit times the divisor's top two words, as three words.
				acLong = (Quotient[k] & LONG32)*(Denominator[divisor_len-2] & LONG32);
				Multstemp[0]= (int)(acLong & LONG32);
				acLong >>>= 32;
				acLong += (Quotient[k] & LONG32)*(Denominator[divisor_len-1] & LONG32);
				Multstemp[1]= (int)(acLong & LONG32);
				acLong >>>= 32;
				Multstemp[2]= (int)(acLong);
			}

			System.arraycopy(Division,j-2,q_temp,0,3);    

			// While that exceeds the dividend's top three words the digit is too large, and each
			// pass lowers it by one.
			while (compare(Multstemp, 3, q_temp, 3)>0) {
				Quotient[k] -= 1;
				{
					acLong = (Quotient[k] & LONG32)*(Denominator[divisor_len-2] & LONG32);
					Multstemp[0]= (int)(acLong & LONG32);
					acLong >>>= 32;
					acLong += (Quotient[k] & LONG32)*(Denominator[divisor_len-1] & LONG32);
					Multstemp[1]= (int)(acLong & LONG32);
					acLong >>>= 32;
					Multstemp[2]= (int)(acLong);
				}
			}

			// Builds digit times divisor from word k. Each step writes its high word to e+1, and
			// the next step adds it in.
			Subtrahend[k] = 0;

			for (i = 0; i < divisor_len; i++) {				
				acLong=(Quotient[k] & LONG32)*(Denominator[i] & LONG32);
				e=i + j - divisor_len;
				acLong +=(Subtrahend[e] & LONG32);                
				Subtrahend[e]= (int)(acLong & LONG32);  
				acLong >>>=32;
				Subtrahend[e+1]= (int)(acLong);
			}

			// Subtracts by adding the complement plus 1 over words 0..j. A final carry of 0 is a
			// borrow, meaning the digit was still one too large.
			carry = 1;

			for (i = 0; i <= j; i++) {
				carry += ((~Subtrahend[i] & LONG32)+(Division[i] & LONG32));
				
				Division[i]=(int)(carry & LONG32);
				carry >>>= 32;
			}

			if (carry == 0) {
				// Adds the divisor back at word k and lowers the digit to match.
				for (i = 0; i < divisor_len; i++) Subtrahend[i + j - divisor_len] = Denominator[i];

				carry=0;

				for (i = 0; i <= j; i++) {
					carry += ((Subtrahend[i] & LONG32)+(Division[i] & LONG32));					
					Division[i]=(int)(carry & LONG32);
					carry >>>= 32;
				}

				Quotient[k]--;
			}   

		}


		// The low divisor_len words now hold the remainder times 2^shift. The right shift moves
		// each word's low bits into the top of the word below.
		System.arraycopy(Division,0,mMultConst,0,divisor_len);
		if (shift != 0) {
			mMultConst[0] = mMultConst[0] >>> shift;
			for (i = 1; i < divisor_len; i++) {
				mMultConst[i-1] ^= mMultConst[i] << (32-shift);
				mMultConst[i] = mMultConst[i] >>> shift;            
			}
		}              


		return Quotient;
	}

	public int[] div(int[] bi1, int[] bi2)
	{
		// Works on a copy with one extra zero word, so the caller's array stays unchanged and the
		// normalization shift has room.
		return div(java.util.Arrays.copyOf(bi1, bi1.length + 1), bi1.length, bi2, bi2.length);
	}

	public int[] sqr(int[] bi, int size)
	{
		// Squares the low size words of bi into a new array of 2*size words.
		int s=(size <<1);
		int[] result=new int[s];
		int i,j;
		long carry;
		long acLong;

		for (i=0;i<s;i++) result[i]=0;
		// Adds each cross product bi[i]*bi[j] with j<i at word i+j. The row's carry goes to word
		// 2i, which no earlier row wrote.
		for (i = 1,carry=0; i < size; i++) {
			
			for (j = 0; j < i; j++) {
				acLong=(bi[j] & LONG32)*(bi[i] & LONG32);
				acLong += carry + (result[i+j] & LONG32);
				
				result[i+j]=(int)(acLong & LONG32);                
				carry=acLong>>>32;
			}

			result[i<<1] = (int)(carry);
			carry=0;
		}

		// Doubles the cross products with a one-bit left shift. Word 0 is still zero and word
		// 2*size-1 was never written, so this range covers every bit.
		for (i = (size<<1)-2; i > 0; i--) {
			if ((result[i] & (MASKMSB)) != 0) result[i+1] ^= 1;
			result[i] <<= 1;
		}

		// Adds each bi[i]^2 at words 2i and 2i+1, carrying into the next pair.
		for (i = 0; i < size; i++) {
			acLong=(bi[i] & LONG32)*(bi[i] & LONG32);
			acLong += (carry + (result[i<<1] & LONG32));
			result[i<<1]= (int)(acLong & LONG32);  
			acLong >>>=32;
			acLong += (result[(i<<1)+1] & LONG32);
			result[(i<<1)+1]= (int)(acLong & LONG32);    
			
			carry=acLong>>>32;


		}


		return result;
	}

	public int[] sqr(int[] bi)
	{		
		return sqr(bi,bi.length);
	}


    public int[] modReduction(int[] bi1,int sizec,int[] bi2,int size2)
    {        
        // Returns bi1 mod bi2. A smaller bi1 comes back as a copy of its first sizec words.
        // Otherwise div runs over the full arrays, and size2 words of its remainder are copied
        // out.
        if (compare(bi1, sizec, bi2, size2) < 0)
        {                        
            int[] bResult=new int[sizec];
            System.arraycopy(bi1,0,bResult,0,sizec);            
            return bResult;
        }   
        div(bi1,bi2);		
        int[] remainder=new int[size2];
        System.arraycopy(mMultConst,0,remainder,0,size2);
        return remainder;
    }
    
    public int[] modReduction(int[] bi1,int[] bi2) {
    	return modReduction(bi1, bi1.length, bi2, bi2.length);
    }
    

    /**
     * Montgomery exponentiation, square and multiply from left to right. montInit leaves
     * 2^(64*sizeMod) mod mod, which is R^2 mod mod, in mMultConst, and that value is used next.
     * Reducing bi1 times it gives the Montgomery form of the base, and the final reduction of B
     * padded with zeros takes it back out of that form.
     */
    public int[] modExp(int[] bi1,int size1,int[] bi2,int size2,int[] mod,int sizeMod)
    {        
        int[] A;
        int i;        
        int key,rc;
        int[] B=new int[BIGINT_MAX_SIZE+1];        
        
        key=montInit(mod,sizeMod);
        // A stays fixed as the multiplier used for each set exponent bit.
        multKaratsuba(bi1, mMultConst, sizeMod);
        
        A=montReduction(mTemp,mod,key,sizeMod);
        System.arraycopy(A,0,B,0,sizeMod);
        
        /* exponentiation */
        i = size2 - 1;

        while (bi2[i]==0) i--;

        // Scans down from bit 31 to the exponent's top set bit, which B already covers by starting
        // as the base.
        rc=31;

    	/* find the most significant set bit */
        while ((bi2[i] & (1L << rc)) == 0) rc--;        

        // Each lower bit squares B, then multiplies by A if the bit is set; rc resets to 32 so the
        // next word starts at bit 31. Exponent 5 (binary 101): base, then base^2, then base^4 and
        // base^5.
        for (; i >= 0; i--, rc = 32) {
            for (rc--; rc >= 0; rc--)
            {
                sqrKaratsuba(B,sizeMod);
                B=montReduction(mTemp,mod,key,sizeMod);

                if ((bi2[i] & (1L << rc)) != 0) {                    
                    multKaratsuba(A, B, sizeMod);
                    B=montReduction(mTemp,mod,key,sizeMod);                    
                }
            }
        }

        // Clears all of mTemp so no words above B are left from the last product.
        for (i=0;i<(2*BIGINT_MAX_SIZE+1);i++) 
            mTemp[i]=0;

        System.arraycopy(B,0,mTemp,0,sizeMod);
        return montReduction(mTemp,mod,key,sizeMod);
    }
    
    public int[] modExp(int[] base,int[] exponent,int[] mod) {
        return modExp(base, base.length, exponent, exponent.length, mod, mod.length);
    }
    
	/**
	 * Returns key = -m0^-1 mod 2^32 for the low word m0 of bInput, which must be odd, since ui
	 * starts at 1. It also leaves R^2 mod bInput in mMultConst, with R = 2^(32*size), and copies
	 * the quotient into mTemp.
	 */
	public int montInit(int[] bInput,int size)
    {
        int result=0;                
        int k=2,ui=1,b=2;        
        int[] bMod=new int[2*BIGINT_MAX_SIZE+1];            
                        
        // ui = inverse of bInput[0] modulo 2^32, built bit by bit
        while( k <= WORD_BITLENGTH )
        {	
        	// Keeps bInput[0]*ui = 1 mod 2^k by adding 2^(k-1) when bit k-1 of the product is set.
        	// With 3: ui becomes 3, stays 3, then becomes 11, and 33 = 1 mod 16. At k=32, LONG32 &
        	// b reads 0x80000000 unsigned.
        	if( ((bInput[0]*ui) & LONG32 & (MASK32 >>> (32-k))) >= (LONG32 & b) ) {
        		ui+=b;            	
        	}      
        	
            result = ui;
            b<<=1;
            k++;            
        }                            
                                                        
        
        for(int i=0;i<2*size;i++) bMod[i]=0;        	
        
        // bMod is 2^(64*size) = R^2, so the division leaves R^2 mod the modulus.
        bMod[2*size]=0x01;
        
		int[] quotient=div(bMod,2*size+1,bInput,size);
        System.arraycopy(quotient,0,mTemp,0,Math.min(quotient.length,mTemp.length));

        // Two's complement negation turns ui into -ui mod 2^32.
        return  ~result +1;
    }
    
	public int montInit(int[] bi)
    {
    	return montInit(bi,bi.length);
    }  
    
	/**
	 * Each step adds bi1[i]*bi2 and temp*mod, where temp is the low word times key, so the low
	 * word becomes zero, then shifts down one word. After max(bi1.length, sizeMod) steps, at most
	 * one subtraction of mod follows. The result is trimmed but keeps at least one word.
	 */
	public int[] montMult(int[] bi1,int[] bi2,int[] mod,int key,int sizeMod)
    {   		
		final int sizeResult=sizeMod+1;
		
        int[] result=new int[sizeResult];
        int[] resulto;

        int i,e,f;
        long carry,acLong,sum,temp=0;
        int aux=key;
        

        for(i=0;i<bi1.length;i++) {
            
        	
            acLong=(bi1[i] & LONG32)*(bi2[0] & LONG32);
            acLong+=(result[0] & LONG32);
            
            temp=(acLong & LONG32)*(aux & LONG32);
            
            // key makes the low word plus mod[0]*temp a multiple of 2^32, so only its high half is
            // kept. Dropping that word divides by 2^32.
            carry=(((acLong & LONG32)+((mod[0] & LONG32)*(temp & LONG32))) >>> 32) + (acLong>>>32);
            
            for(e=1;e<bi2.length;e++) {
                f=e-1; 
                acLong=(bi1[i] & LONG32)*(bi2[e] & LONG32) + (result[e] & LONG32);
                
                sum = carry + (((mod[e] & LONG32)*(temp & LONG32)) + (acLong & LONG32));
                
                result[f]=(int)(sum & LONG32);

                carry = (sum >>> 32) + (acLong >>> 32);                
            }
            
            for(;e<sizeMod;e++) {
                f=e-1;
                acLong = carry + (((mod[e] & LONG32)*(temp & LONG32)) + (result[e] & LONG32));
                result[f]=(int)(acLong & LONG32);
                carry = acLong >>> 32;
            }
            
            // The word below the top takes the carry plus the old top word, and the top word takes
            // what carries out of that.
            f=e-1;
            acLong=(carry) + (result[e] & LONG32);
            result[f]=(int)(acLong & LONG32);
            
            result[e]=(int) ((acLong>>>32)&LONG32);            
        }                

        
        // When bi1 is shorter than sizeMod, the remaining steps only reduce, bringing the count of
        // one-word shifts up to sizeMod.
        for(; i<sizeMod;i++)  {   
            temp=result[0]* (long)aux ;
            carry=((result[0] & LONG32)+((mod[0] & LONG32)*(temp & LONG32)) ) >>> 32;          
            
            for(e=1;e<sizeMod;e++) {
                f=e-1; 
                                
                carry = (((result[e] & LONG32)+((mod[e] & LONG32) *(temp & LONG32)))+carry);
                result[f]=(int)(carry & LONG32);
                carry >>>=32;              
                
            }
            f=e-1;
            carry = (result[e] & LONG32)+carry;
            result[f]=(int)(carry & LONG32);
            result[e]=(int)(carry >>> 32);
        }                           
                       

        // Trims zero top words so compare sees the significant length.
        for(i=sizeResult;result[i-1]==0 && i>1;i--);         
        // result[]>=bModulo[]
        if(compare(result,i,mod,sizeMod)>=0) {
            int size=sub(result,i,mod,sizeMod);
            resulto=new int[size];
            System.arraycopy(mBigIntSubResult,0,resulto,0,size);
            return resulto;
        }
        
        
        resulto=new int[i];
        System.arraycopy(result,0,resulto,0,i);
        return resulto;
    }
    
	public int[] montSquare(int[] bInput,int[] mod,int key,int size)
    {
    	return montMult(bInput,bInput,mod,key,size);
    }
    
	/**
	 * Sliding-window exponentiation of bi1 to exp modulo sMod. It puts the base into Montgomery
	 * form, precomputes its odd powers, scans exponent bits from the top, and leaves Montgomery
	 * form with montReduction.
	 */
	public int[] modExpWindowMont(int[] bi1,int size1, int[] exp,int size2,int[] sMod,int sizeMod)
    {
        int i,e,key_size;    
        int[] C;       
        int key;
        int[] V;
        
        byte window_size,len,rc;
        int valuesDWindow[]={0x02,0x04,0x08,0x10,0x20,0x40};
        int[][] Ww=new int[MAX_PRECOMPUTATION][];
        byte[] binaryexp=new byte[32*size2];
        
        // binaryexp[p] is bit p of the exponent, with word e bit i at p = 32e+i; key_size counts
        // the set bits.
        for( key_size=0,e=size2-1; e >=0;e--) {
            for (i=31;i>=0;i--) {
            	
            	if ( (exp[e] & (1<<i) )!=0 ){
            		binaryexp[e*WORD_BITLENGTH+i] = 1;
            		key_size++;
            	}
            }
        }
        i = 32*size2-1;
        
        while (binaryexp[i]==0 && i > 0) i--;       
    
        
        // Wider window when the exponent has more than 100 set bits
        window_size = (key_size>100)?((byte) 5):((byte) 4);

        key = montInit(sMod,sizeMod);
        
        // C is R^2 mod sMod from montInit, trimmed of zero top words.
        for(e=mMultConst.length;mMultConst[e-1]==0 && e > 1;e--);
        C = new int[e];
        System.arraycopy(mMultConst,0,C,0,e);
        // montReduction gives base*R^-1; the first product with R^2 restores base, and the second
        // gives base*R. A smaller base needs one product.
        if (compare(bi1,bi1.length,sMod,sMod.length)>0) {            
            
        	Ww[0] = montReduction(bi1,sMod,key,sizeMod);
            Ww[0] = montMult(Ww[0],C,sMod,key,sizeMod);
            Ww[0] = montMult(Ww[0],C,sMod,key,sizeMod);

        } else {            
            Ww[0] = montMult(bi1,C,sMod,key,sizeMod);
        }
        
        // C becomes base^2 in Montgomery form, and V becomes R mod sMod, the form of 1.
        C=montSquare(Ww[0],sMod,key,sizeMod);
        V=montReduction(mMultConst,sMod,key,sizeMod);

        // Precompute odd powers: Ww[n] holds the base raised to 2n+1
        for(e = 1; e < valuesDWindow[window_size-2];e++) {
            // Window 4 fills entries 0..7 (base^1 to base^15), and window 5 fills 0..15 (up to
            // base^31).
            Ww[e]=montMult(Ww[e-1],C,sMod,key,sizeMod);            
        }
        while( i >= 0 ) {
            if( binaryexp[i] == 0 ) {                
                i--;                
                V = montSquare(V,sMod,key,sizeMod);                
            }
            else{
                rc=1;
                // Reads up to window_size bits from i downward, fewer near bit 0; rc starts as the
                // set bit at i.
                for( len=1; len < window_size; len++ ) {
                	int indice=i-len;
                	if(indice<0)break;
                    rc=(byte)((byte)(rc << 1)^binaryexp[indice]);
                }
                // Drop trailing zero bits so the window value is odd
                while ((rc & 1) == 0) {
                    rc >>>= 1;
                    len--;
                }

                // With window 4 and bits 1,0,1,0: rc is 10, and trimming gives rc=5 with len=3. V
                // is squared three times, multiplied by Ww[2]=base^5, and the trailing zero is
                // left for the next pass.
                for(e=0;e<len;e++) V = montSquare(V,sMod,key,sizeMod);

                // rc is odd, 2n+1, so Ww[rc>>>1] holds base^rc.
                V=montMult(V,Ww[(rc>>>1)],sMod,key,sizeMod);
                i-=len;
            }            
        }                               

        return montReduction(V,sMod,key,sizeMod);        
    }    
    
    /**
     * Montgomery reduction by R = 2^(32*sizeMod): returns bx*R^-1 mod mod in sizeMod untrimmed
     * words. It reads at most 2*sizeMod words of bx, and B has one extra word for the top carry.
     * key must come from montInit for this modulus.
     */
    public int[] montReduction(int[] bx, int[] mod,int key,int sizeMod) {
    	final int rb=2*sizeMod;
    	int[] B=new int[rb+1];
    	int mi,j,i,k;
    	long carry,acLong;
    	
    	System.arraycopy(bx,0,B,0, (bx.length<rb)?(bx.length):(rb) );
    	
        for(i=0;i<sizeMod;i++) {
                        
            // mi is chosen so that adding mi*mod at word i zeroes B[i]; the int product wraps mod
            // 2^32.
            mi = (B[i]*key);            
            for(carry=0,j=0;j<sizeMod;j++) {
            	
                acLong = (mod[j] & LONG32)*(mi & LONG32);
                                
                acLong+=carry+(B[i+j] & LONG32);
                
                B[i+j]= (int)(acLong & LONG32);
                carry= acLong >>>32;
            }

            // The carry ripples upward past word i+sizeMod until it is absorbed.
            while (carry!=0) {
                carry += (B[i+j] & LONG32);
                
                B[i+j]= (int)(carry & LONG32) ;                
                carry >>>=32;
                j++;
            }
        }
        
        // Words 0..sizeMod-1 are now zero, so words sizeMod..2*sizeMod hold the value divided by
        // R.
        int[] ans=new int[sizeMod+1];
        System.arraycopy(B,sizeMod,ans,0,sizeMod+1);
        
        System.arraycopy(ans,0,B,0,sizeMod+1);
        // A carry in word sizeMod means the value is above mod. The subtraction drops it, and its
        // own wrap cancels it.
        if (B[sizeMod] != 0 || compare (B, sizeMod, mod, sizeMod) >=0)
        {                
            for(carry=1,k=0;k<sizeMod;k++) {
                carry+=(~mod[k] & LONG32)+(B[k] & LONG32);
                
                B[k]=(int)(carry & LONG32);
                carry>>>=32;
            }            
        }

        int[] result=new int[sizeMod];
        System.arraycopy(B,0,result,0,sizeMod);
        return result;            
    }
    
    /**
     * One level of Karatsuba. Both operands split into halves of sizec = size1/2 words, x = hi*W +
     * lo with W = 2^(32*sizec). The 2*size1-word product goes into mTemp, and the return value is
     * 2*size1. The middle term is lo1*lo2 + hi1*hi2 - (lo1-hi1)(lo2-hi2).
     */
    public int multKaratsuba(int[] bi1, int[] bi2,int size1) {
        int i,j,k;
        
        int sizec = size1>>>1;
        int  e;
      
        int[] mKar=new int[2*BIGINT_MAX_SIZE+1];
        int[] mKara=new int[(BIGINT_MAX_SIZE+1)/2];
        int[] mKarai=new int[(BIGINT_MAX_SIZE+1)/2];
        
        int[] product,slice;
        
        for(i=0;i<this.mTemp.length;i++) this.mTemp[i]=0;
        
        
        System.arraycopy(bi1,sizec,mKara,0, sizec);
        System.arraycopy(bi2,sizec,mKarai,0, sizec);
        
        // hi1*hi2 goes to the top half of mTemp and lo1*lo2 to the bottom half.
        product = mult(mKara, sizec, mKarai, sizec);
        System.arraycopy(product,0,this.mTemp,size1,sizec<<1);
        
        product = mult(bi1,sizec,bi2,sizec);
        System.arraycopy(product,0,this.mTemp,0,sizec<<1);

        // e tracks whether the product of the half differences is negative
        if (compare (bi1, sizec, mKara, sizec) >= 0) {
            i = sub (bi1, sizec, mKara, sizec);
            System.arraycopy(mBigIntSubResult,0,mKara, 0,i);            
            e = 0;
        } else {
            i = sub (mKara, sizec, bi1, sizec);
            System.arraycopy(mBigIntSubResult,0,mKara, 0,i);
            e = 1;
        }

        if (compare (bi2, sizec, mKarai, sizec) >= 0) {
            j = sub (bi2, sizec, mKarai, sizec);
            System.arraycopy(mBigIntSubResult,0,mKarai, 0,j);                        
        } else {
            j = sub (mKarai, sizec, bi2, sizec);
            System.arraycopy(mBigIntSubResult,0,mKarai, 0,j);
            e ^= 1;
        }

        product = new int[size1];
        slice = new int[size1<<1];
    
        System.arraycopy(this.mTemp,0,slice,0,size1);
        System.arraycopy(this.mTemp,size1,product,0,size1);   

        
        
        // Adds lo*lo and hi*hi into mKar, then adds that sum into mTemp from word sizec, which
        // multiplies it by W.
        k = add (product, size1, slice, size1);
        System.arraycopy(mBigIntAddResult,0,mKar, 0,k);                        
        
        System.arraycopy(this.mTemp,sizec,slice,0, size1+sizec);
        k = add (slice, size1+sizec, mKar, k);
        System.arraycopy(mBigIntAddResult,0,this.mTemp,sizec,k);        
        
        product = mult (mKara, i, mKarai, j);
        

        System.arraycopy(this.mTemp,sizec,slice,0, size1+sizec);

        // A negative half-difference product is added as a magnitude, otherwise subtracted. In
        // base 10, 12*34: 8+3-(2-1)(4-3)=10, giving 300+100+8=408.
        if (e != 0) {
              k = add (slice, size1+sizec, product, i+j);
              System.arraycopy(mBigIntAddResult,0,this.mTemp,sizec,k);
        } else {
            k = sub (slice, size1+sizec, product, i+j);
            System.arraycopy(mBigIntSubResult,0,this.mTemp,sizec,k);            
        }                
        
        return size1<<1;
    }
    
    /** esta funcion eleva un numero al cuadrado, usa algoritmo de karatsuba
	* @param bprime N entero multiprecision, contiene el numero
	* @param size1 int N longitud en words del numero */
    public int sqrKaratsuba(int[] bprime, int size1) {
    
    	
		// Same split for a square: lo^2 goes low in mTemp and hi^2 at word size1. The middle term
		// lo^2 + hi^2 - (lo-hi)^2 = 2*lo*hi is never negative, so the absolute difference is
		// enough and the last step always subtracts.
		final int sizec;
		int size2,i,e;
		int[] slice, square,part;		
		int len;
		
		int[] mKar=new int[(BIGINT_MAX_SIZE+1)/2];
		int[] mResult=new int[2*BIGINT_MAX_SIZE+1];
		
		sizec=size1>>>1;
		
		for(i=0;i<mResult.length;i++) mResult[i]=0;
		// Clears only the 2*size1 words of mTemp that this method fills.
		for(i=0;i<(size1<<1);i++) this.mTemp[i]=0;
		
		square = sqr(bprime,sizec);
		
		System.arraycopy(square,0,this.mTemp,0,sizec<<1);
		
		part=new int[sizec];
		System.arraycopy(bprime,sizec,part,0,sizec);
		
		square = sqr(part,sizec);
		
		System.arraycopy(square,0,this.mTemp,size1,sizec<<1);				
		
		
        if (compare (bprime, sizec, part, sizec) >=0) {                        
			size2 = sub (bprime, sizec, part, sizec);
			System.arraycopy(mBigIntSubResult,0,mKar,0,size2);			
		} else {                        
			size2 = sub (part, sizec, bprime, sizec);
			System.arraycopy(mBigIntSubResult,0,mKar,0,size2);            
		}
        
        
		slice=new int[size1+sizec];
		
		System.arraycopy(this.mTemp,size1,slice,0, size1);
		
		// Adds lo^2 + hi^2 into mResult, then adds that into mTemp from word sizec.
		e = add (this.mTemp, size1, slice, size1);
		System.arraycopy(mBigIntAddResult,0,mResult,0, e);
		
		System.arraycopy(this.mTemp,sizec,slice,0, size1+sizec);
		
		len = add (slice,size1+sizec, mResult, e);
		
		System.arraycopy(mBigIntAddResult,0,this.mTemp,sizec,len);
    
		// (lo-hi)^2 takes sizec<<1 words and is subtracted at word sizec.
		part = sqr(mKar,sizec);
		
		System.arraycopy(part,0,mResult,0,sizec<<1);
		
		System.arraycopy(this.mTemp,sizec,slice,0,size1+sizec);
		
		len = sub (slice,size1+sizec, mResult, sizec<<1);
		
		System.arraycopy(mBigIntSubResult,0,this.mTemp,sizec,len);
    
		return size1<<1;
	}

	/** esta funcion eleva un numero al cuadrado, usa algoritmo de karatsuba
	* @param bprime N entero multiprecision, contiene el numero */
	public int sqrKaratsuba(int[] bprime) {	
		
		return sqrKaratsuba(bprime, bprime.length);
	}
    
   	/**
   	 * Bitwise restoring division of the two words p1:p0 by divisor. It returns the 32-bit quotient
   	 * shifted in bit by bit. p1 must be below divisor, or the quotient does not fit. ci keeps the bit
   	 * shifted out of p1, so an overflow is known to still be at least divisor.
   	 */
   	public int div64(int quotient, int p1, int p0, int divisor)
	{
		int ci,  k;

		// ci records a top bit of p1 that the first shift will push out.
		ci = p1 & (MASKMSB);

		for (k = 1; k <= WORD_BITLENGTH; k++) {
			p1=(p1<<1)^((p0>>>(WORD_BITLENGTH-k))&1);
			
			// The incoming quotient is shifted left 32 times in all, so none of its bits survive.
			quotient=quotient<<1;

			if (ci != 0) {
				quotient^=1;
		    	ci=0;
		    	p1-=(divisor);
			}

			// div passes a divisor with bit 31 set, so p1 only needs testing when its top bit is
			// set. Example: p1=1, p0=0, divisor 0x80000000: after 31 shifts p1 reaches the
			// divisor, a 1 bit is taken, and the quotient ends as 2.
			if ((p1 & (MASKMSB)) != 0) {
		    	if ((p1 & LONG32) >= ((divisor)&LONG32)) {
					quotient^=1;
					p1-=(divisor);
		    	} else ci = 1;
			}
		}
		return quotient;
	}

	
}

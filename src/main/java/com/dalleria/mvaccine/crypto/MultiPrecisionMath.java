package com.dalleria.mvaccine.crypto;

public final class MultiPrecisionMath {
    static final int SIGN_BIT       = 0x80000000;
    static final int LOW_16_MASK    = 0xFFFF;
    static final int ALL_BITS       = 0xFFFFFFFF;
    static final int WORD_BITS      = 0x20;
    static final int HALF_CAPACITY  = 0x40;
    public static final int SLOT_COUNT = 0x41;
    public static final int CAPACITY_SLOTS = 0x41;

    int highWord;
    int lowWord;
    int sumWord;
    int carry;

    int sum;

    int[] differenceBuffer = new int[0x83];
    int[] sumBuffer = new int[0x83];
    int[] reductionBuffer = new int[0x83];
    int[] remainderBuffer = new int[0x42];

    public int[] multiplyFull(int[] x, int[] y) {
        return multiplyRaw(x, x.length, y, y.length);
    }

    /**
     * Squares an n-word multi-precision value: sums the cross products
     * x[i]*x[j] for j&lt;i, doubles them, then adds the diagonal squares.
     */
    public int[] squareProduct(int[] x, int n) {
        int twoN = n * 2;
        int[] result = new int[twoN];

        reset();

        for (int k = 0; k < twoN; k++) {
            result[k] = 0;
        }

        int i = 1;
        while (i < n) {
            int j = 0;
            int rowCarry = 0;
            while (j < i) {
                int a = x[j];
                int b = x[i];
                int pos = i + j;

                multiplyWord(a, b, result[pos]);
                int lo = lowWord;
                int hi = highWord;
                addWithCarry(lo, rowCarry);
                result[pos] = sum;
                int c = carry;
                j++;
                rowCarry = c + hi;
            }
            int pos2 = i << 1;
            i++;
            result[pos2] = rowCarry;
        }

        for (int k = (n << 1) - 2; k > 0; k--) {
            if ((result[k] & SIGN_BIT) != 0) {
                result[k + 1] ^= 1;
            }
            result[k] <<= 1;
        }

        int carryIn = 0;
        int idx = 0;
        while (idx < n) {
            int xv = x[idx];
            int pos = idx << 1;
            multiplyWord(xv, xv, result[pos]);
            int lo = lowWord;
            int hi = highWord;
            addWithCarry(lo, carryIn);
            result[pos] = sum;
            int c2 = carry + hi;
            int pos1 = pos + 1;
            addWithCarry(result[pos1], c2);
            int s = sum;
            idx++;
            result[pos1] = s;
            carryIn = carry;
        }

        return result;
    }

    /**
     * Reduces x modulo y: returns a copy of x when x &lt; y, otherwise the
     * remainder of the long division of x by y.
     */
    public int[] reduce(int[] x, int xLen, int[] y, int yLen) {
        if (compareWithLength(x, xLen, y, yLen) < 0) {
            int[] copy = new int[xLen];
            System.arraycopy(x, 0, copy, 0, xLen);
            return copy;
        } else {
            divide(x, y);
            int[] result = new int[yLen];
            System.arraycopy(remainderBuffer, 0, result, 0, yLen);
            return result;
        }
    }

    public int subtract(int[] x, int n, int[] y, int m) {
        reset();
        int cmp = compareWithLength(x, n, y, m);
        if (cmp == 1) {
            int k = 0;
            int borrow = 1;
            while (k < m) {
                addWithCarry(~y[k], borrow);
                int sumA = sum;
                int carryA = carry;
                addWithCarry(x[k], sumA);
                differenceBuffer[k] = sum;
                int carryB = carry;
                k++;
                borrow = carryB + carryA;
            }
            while (k < n) {
                differenceBuffer[k] = borrow != 0 ? x[k] : x[k] - 1;
                if (borrow == 0 && x[k] == 0) {
                    borrow = 0;
                } else {
                    borrow = 1;
                }
                k++;
            }
            while (differenceBuffer[n - 1] == 0 && n > 1) {
                n--;
            }
            return n;
        } else if (cmp == 0) {
            differenceBuffer[0] = 0;
            return 1;
        } else {
            return -1;
        }
    }

    /*
     * Long division in the manner of Knuth's algorithm D: returns the
     * quotient words and leaves the remainder in remainderBuffer. x is
     * changed and needs a spare zero word at xLen.
     */
    public int[] divideKnuth(int[] x, int xLen, int[] y, int yLen) {
        int[] tSave2 = new int[0x42];
        int[] tSave3 = new int[0x83];
        int[] tSave4 = new int[xLen << 2];
        int[] t5 = new int[3];

        reset();

        // D1: normalize - find shift so that divisor's high word has its top bit set
        System.arraycopy(y, 0, tSave2, 0, yLen);
        int top;
        while (true) {
            top = yLen - 1;
            if (tSave2[top] != 0) break;
            yLen--;
        }
        int shift = 0;
        while ((tSave2[top] & SIGN_BIT) == 0) {
            for (int k = top; k >= 0; k--) {
                if ((tSave2[k] & SIGN_BIT) != 0) {
                    tSave2[k + 1] ^= 1;
                }
                tSave2[k] <<= 1;
            }
            shift++;
        }
        if (shift > 0) {
            x[xLen] = 0;
            for (int k = xLen - 1; k >= 0; k--) {
                x[k + 1] ^= x[k] >>> (32 - shift);
                x[k] <<= shift;
            }
            xLen++;
        }

        // Remove leading zeros from x
        while (true) {
            int q = xLen - 1;
            if (x[q] != 0) break;
            xLen--;
        }
        // the top word must stay below the divisor's, or the first quotient digit would not fit a word
        if ((x[xLen - 1] & 0xFFFFFFFFL) >= (tSave2[top] & 0xFFFFFFFFL)) xLen++;

        int[] t6 = new int[3];

        if (xLen >= yLen) {
            // copy normalized divisor into tSave3
            for (int k = 0; k < yLen; k++) {
                tSave3[k + xLen - yLen] = tSave2[k];
            }

            // D3-D6
            for (int q = xLen - 1; q >= yLen; q--) {
                int qIdx = q - yLen;
                if (x[q] == tSave2[top]) {
                    tSave4[qIdx] = ALL_BITS;
                } else {
                    tSave4[qIdx] = shiftSubtract(tSave4[qIdx], x[q], x[q - 1], tSave2[top]);
                }

                // t5 = 3-word product of the quotient digit and the two top divisor words
                int qd;
                qd = tSave4[qIdx];
                multiplyWord(qd, tSave2[yLen - 2], 0);
                t5[0] = lowWord;
                int hi0 = highWord;
                multiplyWord(qd, tSave2[top], hi0);
                t5[1] = lowWord;
                t5[2] = highWord;

                // D3: lower the estimated quotient digit while it is too large
                System.arraycopy(x, q - 2, t6, 0, 3);
                while (compareWithLength(t5, 3, t6, 3) > 0) {
                    tSave4[qIdx]--;
                    qd = tSave4[qIdx];
                    multiplyWord(qd, tSave2[yLen - 2], 0);
                    t5[0] = lowWord;
                    int hi1 = highWord;
                    multiplyWord(tSave4[qIdx], tSave2[top], hi1);
                    t5[1] = lowWord;
                    t5[2] = highWord;
                }

                // t3 = quotient digit times normalized divisor
                tSave3[qIdx] = 0;
                for (int k = 0; k < yLen; k++) {
                    int pos = k + q - yLen;
                    multiplyWord(tSave4[qIdx], tSave2[k], tSave3[pos]);
                    tSave3[pos] = lowWord;
                    int hi2 = highWord;
                    tSave3[pos + 1] = hi2;
                }

                // x = x - t3, then D5/D6: if x<0 add divisor back and decrement
                int carryR = 1;
                for (int k = 0; k <= q; k++) {
                    addWithCarry(~tSave3[k], carryR);
                    int s = sum;
                    int c1 = carry;
                    addWithCarry(x[k], s);
                    x[k] = sum;
                    int c2 = carry;
                    carryR = c2 + c1;
                }
                if (carryR == 0) {
                    // D6: add the divisor back and decrement the quotient digit
                    for (int k = 0; k < yLen; k++) {
                        tSave3[k + q - yLen] = tSave2[k];
                    }
                    for (int k = 0; k <= q; k++) {
                        addWithCarry(tSave3[k], carryR);
                        int s = sum;
                        int c1 = carry;
                        addWithCarry(x[k], s);
                        x[k] = sum;
                        int c2 = carry;
                        carryR = c2 + c1;
                    }
                    tSave4[qIdx]--;
                }
            }
        }

        // copy remainder, then de-normalize
        System.arraycopy(x, 0, remainderBuffer, 0, yLen);
        if (shift != 0) {
            remainderBuffer[0] >>>= shift;
            for (int k = 1; k < yLen; k++) {
                remainderBuffer[k - 1] ^= remainderBuffer[k] << (32 - shift);
                remainderBuffer[k] >>>= shift;
            }
        }

        // return the quotient array
        return tSave4;
    }

    void reset() {
        sum = 0;
        carry = 0;
        sumWord = 0;
        lowWord = 0;
        highWord = 0;
    }

    public int compareArrays(int[] x, int[] y) {
        return compareWithLength(x, x.length, y, y.length);
    }

    public int add(int[] x, int xLen, int[] y, int yLen) {
        reset();
        if (xLen >= yLen) {
            int[] tmp = y;
            y = x;
            x = tmp;
        } else {
            int tmp = yLen;
            yLen = xLen;
            xLen = tmp;
        }
        int outLen = xLen + 1;
        int c = 0;
        int k = 0;
        // add smaller array's words to bigger's
        while (k < yLen) {
            int s1_base;
            int carry_base;
            addWithCarry(x[k], c);
            s1_base = sum;
            carry_base = carry;
            addWithCarry(y[k], s1_base);
            sumBuffer[k] = sum;
            int carryC = carry;
            k++;
            c = carryC + carry_base;
        }
        // propagate remaining carry through bigger array
        while (k < xLen) {
            addWithCarry(y[k], c);
            sumBuffer[k] = sum;
            c = carry;
            k++;
        }
        if (c != 0) {
            sumBuffer[k] = c;
        } else {
            sumBuffer[k] = 0;
        }
        while (sumBuffer[outLen - 1] == 0 && outLen > 1) {
            outLen--;
        }
        return outLen;
    }

    public int[] divide(int[] x, int[] y) {
        return divideKnuth(java.util.Arrays.copyOf(x, x.length + 1), x.length, y, y.length);
    }

    public int addFull(int[] x, int[] y) {
        return add(x, x.length, y, y.length);
    }

    /**
     * Schoolbook product of x (xLen words) and y (yLen words).
     */
    public int[] multiplyRaw(int[] x, int xLen, int[] y, int yLen) {
        int[] result = new int[xLen + yLen];
        reset();

        int i = 0;
        while (i < xLen) {
            int j = 0;
            int rowCarry = 0;
            while (j < yLen) {
                int a = x[i];
                int b = y[j];
                int pos = i + j;
                multiplyWord(a, b, result[pos]);
                int lo = lowWord;
                int hi = highWord;
                addWithCarry(lo, rowCarry);
                result[pos] = sum;
                int c = carry;
                j++;
                rowCarry = c + hi;
            }
            int pos2 = i + yLen;
            i++;
            result[pos2] = rowCarry;
        }

        return result;
    }

    public void addWithCarry(int a, int b) {
        int s = (int) ((a & 0xFFFFFFFFL) + (b & 0xFFFFFFFFL));
        sumWord = s;
        carry = ((a & b) | ((a ^ b) & ~s)) >>> 31;
        sum = s;
    }

    // Computes a*b + c as a 64-bit value, writing lowWord and highWord
    public void multiplyWord(int a, int b, int c) {
        int aHi = a >>> 16;
        int aLo = a & LOW_16_MASK;
        int bHi = b >>> 16;
        int bLo = b & LOW_16_MASK;
        int mid1 = (int) (((aLo * bLo) & 0xFFFFFFFFL) + (c & LOW_16_MASK));
        int tmpLo = bLo * aHi;
        int crossTerm = (mid1 >>> 16) + (tmpLo & LOW_16_MASK) + ((aLo * bHi) & LOW_16_MASK) + (c >>> 16);
        lowWord = (crossTerm << 16) ^ (LOW_16_MASK & mid1);
        highWord = (int) (((aHi * bHi) & 0xFFFFFFFFL) + (crossTerm >>> 16) + (tmpLo >>> 16) + ((aLo * bHi) >>> 16));
    }

    /**
     * Squares x.
     */
    public int[] squareFull(int[] x) {
        return squareProduct(x, x.length);
    }

    /**
     * Compares the lengths first, then the words unsigned from the most
     * significant one. Returns 1 if x&gt;y, -1 if x&lt;y, 0 if equal.
     */
    public int compareWithLength(int[] x, int n, int[] y, int m) {
        if (n > m) return 1;
        if (n < m) return -1;
        int k = n - 1;
        while (k >= 0) {
            int a = x[k];
            int b = y[k];
            if ((a & 0xFFFFFFFFL) > (b & 0xFFFFFFFFL)) return 1;
            if ((a & 0xFFFFFFFFL) < (b & 0xFFFFFFFFL)) return -1;
            k--;
        }
        return 0;
    }

    public int subtractFull(int[] x, int[] y) {
        return subtract(x, x.length, y, y.length);
    }

    /**
     * Returns the length in bytes of a multi-precision value stored as n
     * 32-bit words, least significant word first.
     *
     * @param x the value to compute the length of
     * @param n number of 32-bit words
     * @return the length in bytes
     */
    public static int byteLength(int[] x, int n) {

        while (x[n-1] == 0 && n >= 0)
        {
            n-- ;
        }

        int top = x[n-1] ;

        if ((top & 0xFF000000) != 0)
        {
            return n << 2 ;
        } 
        else if ((top & 0x00FF0000) != 0)
        {
            return (n << 2) - 1 ;
        } 
        else if ((top & 0x0000FF00) != 0)
        {
            return (n << 2) - 2 ;
        } 
        else 
        {
            return (n << 2) - 3 ;
        }       
    }

    /**
     * Reduces x modulo y, using the full array lengths.
     * @param x the value
     * @param y the modulus
     * @return the resulting array
     */
    public int[] reduceFull(int[] x, int[] y) 
    {
        return reduce(x, x.length, y, y.length) ;        
    } 

    /**
     * Square-and-multiply loop over the bits of exp using Montgomery products
     * of reductionBuffer with respect to mod.
     *
     * @param x the base value
     * @param exp the exponent
     * @param mod the modulus
     * @return the final Montgomery product
     */

    public int[] modPow(int[] x, int xLen, int[] exp, int expLen, int[] mod, int modLen) 
    {

        int[] prevRemainder = new int[0x42];            
        int t2;

        t2 = negInverseWord(mod, modLen);
        karatsubaMultiply(x, remainderBuffer, modLen);

        int[] tmp = montgomeryProduct(reductionBuffer, mod, t2, modLen) ;

        System.arraycopy(tmp, 0, prevRemainder, 0, modLen) ;

        int topIndex;

        while (true)
        {
            topIndex = expLen - 1;

            if (exp[topIndex] != 0) break;

            expLen--;
        }

        int bit;

        for (bit = 31; (exp[topIndex] & 1L << bit) == 0L; bit--)
        {
        }

        int k = topIndex;

        while (k >= 0)
        {
            bit--;

            while (bit >= 0)
            {
                squareHalves(prevRemainder, modLen);
                prevRemainder = montgomeryProduct(reductionBuffer, mod, t2, modLen);

                if ((exp[k] & 1L << bit) != 0L) 
                {
                    karatsubaMultiply(tmp, prevRemainder, modLen);
                    prevRemainder = montgomeryProduct(reductionBuffer, mod, t2, modLen);
                }

                bit--;
            }

            k--;
            bit = 32;
        }

        k = 0;

        while (k < 0x83)
        {
            reductionBuffer[k] = 0;
            k++;
        }

        System.arraycopy(prevRemainder, 0, reductionBuffer, 0, modLen);               

        return montgomeryProduct(reductionBuffer, mod, t2, modLen); 
    }

    /**
     * Montgomery reduction of x with respect to the modulus y (modLen words):
     * computes x*r^-1 mod y with r = 2^(32*modLen).
     *
     * @param x the value to reduce
     * @param y the modulus
     * @param t2 the value from negInverseWord
     * @param modLen number of words of the modulus
     * @return x*r^-1 mod y
     */
    public int[] montgomeryProduct(int[] x, int[] y, int t2, int modLen) 
    {

    	int[] product = new int[(modLen << 1) + 1] ;
    	long xi, a0;
    	int t1, u;

    	reset();

    	System.arraycopy(x, 0, product, 0, (x.length < (modLen << 1) ?  x.length : (modLen << 1))) ;

    	int i = 0;
    	int k; 
    	int carryP = 0; 

    	while (i < modLen)
    	{
    		a0 = product[i] * t2;

    		k = 0;

    		while (k < modLen)
    		{
    			xi = y[k];

    			multiplyWord((int) xi, (int) a0, product[i + k]);
        
    			t1 = lowWord;
    			u = highWord;

    			addWithCarry(t1, carryP);
        
    			product[i + k] = sum;

    			carryP = carry + u;
				k++;
    		}

            while (carryP != 0) 
            {
                addWithCarry(product[i + k], carryP);

                product[i + k++] = sum;
                carryP = carry;
            }

            i++;
    	}

        int t3[] = new int[modLen + 1];

        System.arraycopy(product, modLen, t3, 0, modLen + 1);

        System.arraycopy(t3, 0, product, 0, modLen + 1);

    	if (product[modLen] != 0 || compareWithLength(product, modLen, y, modLen) >= 0) 
        {
    		u = 1; 
    		k = 0;
    		while (k < modLen)
    		{
    			addWithCarry(~y[k], u);
    			t1 = sum;
    			u = carry;
    			addWithCarry(product[k], t1);
    			product[k] = sum;
    			u += carry;
                k++;
    		}
    	}

    	int[] result = new int[modLen]; 

    	System.arraycopy(product, 0, result, 0, modLen);

    	return result;             
        }

    /**
     * Squares x and Montgomery-reduces the square with respect to the
     * modulus y (modLen words).
     *
     * @param x the value to square
     * @param y the modulus
     * @param t2 the value from negInverseWord
     * @param modLen number of words of the modulus
     * @return x*x*r^-1 mod y
     */
    public  int[] montgomeryReduce(int[] x, int[] y, int t2, int modLen) 
    {
        int[] inverseProduct = new int[(x.length << 1) + 1] ;
        long product = 0L;
        long mult1;

        long inv2 =   t2 & 0xFFFFFFFFL ;


        for (int k = 1; k < x.length; k++) 
        {
            product = 0L;

            for (int j = 0; j < k; j++) 
            {
                long xk =  x[k] & 0xFFFFFFFFL ;
                long xj =  x[j] & 0xFFFFFFFFL ;
                int index = k + j ;                

                product +=  xk * xj + (inverseProduct[index] & 0xFFFFFFFFL);                    

                inverseProduct[index] = (int) (product & 0xFFFFFFFFL) ;
                product >>>= 32;                    
            }                

            inverseProduct[k << 1] = (int) (product & 0xFFFFFFFFL) ;
        }

        product = 0L;

        for(int bitSetAtTop = (x.length - 1) << 1 ; bitSetAtTop > 0; bitSetAtTop--)
        {
            if((inverseProduct[bitSetAtTop] & 0x80000000) != 0) // for sign bit check 
            { 
                inverseProduct[bitSetAtTop + 1] ^= 1;
            }         
            inverseProduct[bitSetAtTop] <<= 1;
        }

        for (int i = 0; i < x.length; i++)
        {
            long xl = x[i] & 0xFFFFFFFFL;
            int idx = (i << 1);

            product += xl  * xl  + ( inverseProduct[idx] & 0xFFFFFFFFL);                    
            inverseProduct[idx] = (int) (product & 0xFFFFFFFFL);
            product = (product >>> 32) +  (inverseProduct[idx+1] & 0xFFFFFFFFL);                    
            inverseProduct[idx+1] = (int) (product & 0xFFFFFFFFL);
            product >>>= 32;                                        
        }

        for (int i = 0; i < modLen; i++) 
        {

            mult1 = ((inverseProduct[0]  & 0xFFFFFFFFL) * inv2) & 0xFFFFFFFFL;

            product = ((inverseProduct[0]  & 0xFFFFFFFFL) + (y[0] & 0xFFFFFFFFL) * mult1);

            product >>>= 32; 

            int k; 

            for (k = 1; k < modLen; k++)
            {
                product += (y[k] & 0xFFFFFFFFL) * mult1 + (inverseProduct[k] & 0xFFFFFFFFL);
                inverseProduct[k-1] =  (int) (product & 0xFFFFFFFFL);
                product >>>= 32;
            }
                
            while(k <= (x.length << 1) - i) 
            {
                product += (inverseProduct[k] & 0xFFFFFFFFL);
                inverseProduct[k-1] =  (int) (product & 0xFFFFFFFFL);
                                product >>>= 32;
                                k++;
            }

            k--; 
                        
            inverseProduct[k] =  (int) (product & 0xFFFFFFFFL); 
        }

        int length = modLen + 1; 

        while (inverseProduct[length - 1] == 0 && length > 1)
        {
            length--;
        }

        if (compareWithLength(inverseProduct, length, y, modLen) >= 0) 
        {
            int differenceSize = subtract(inverseProduct, length, y, modLen); 
            int[] result = new int[differenceSize] ;
            System.arraycopy(differenceBuffer, 0, result, 0, differenceSize);
            return result ; 

        } else { 
            int[] modReduction = new int[length] ;
            System.arraycopy(inverseProduct, 0, modReduction, 0, length);
            return modReduction;
        }

    }

    /**
     * Sliding-window exponentiation of x modulo mod using Montgomery
     * arithmetic.
     */
    public int[] modPowWindowed(int[] x, int xLen, int[] exp, int expLen, int[] mod, int modLen) {
        int[] tableSizes = {0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
        int[][] table = new int[64][];
        byte[] expBits = new byte[expLen * 32];
        int bitCount = 0;
        for (int k = expLen - 1; k >= 0; k--) {
            for (int bit = 31; bit >= 0; bit--) {
                if ((exp[k] & 1 << bit) != 0) {
                    bitCount++;
                    expBits[k * 32 + bit] = 1;
                }
            }
        }
        int top;
        for (top = exp.length * 32 - 1; expBits[top] == 0 && top > 0; top--) {
        }
        int windowBits = bitCount > 100 ? 5 : 4;
        int t2 = negInverseWord(mod, modLen);

        // remainderBuffer now holds the remainder of 2^(64*modLen) divided by mod
        int length = remainderBuffer.length;
        while (remainderBuffer[length - 1] == 0 && length > 1) {
            length--;
        }
        int[] remainder = new int[length];
        System.arraycopy(remainderBuffer, 0, remainder, 0, length);

        if (compareArrays(x, mod) > 0) {
            table[0] = montgomeryMultiply(montgomeryMultiply(montgomeryProduct(x, mod, t2, modLen), remainder, mod,
                    t2, modLen), remainder, mod, t2, modLen);
        } else {
            table[0] = montgomeryMultiply(x, remainder, mod, t2, modLen);
        }
        int[] baseSquared = montgomeryReduce(table[0], mod, t2, modLen);
        int[] result = montgomeryProduct(remainderBuffer, mod, t2, modLen);
        for (int k = 1; k < tableSizes[windowBits - 2]; k++) {
            table[k] = montgomeryMultiply(table[k - 1], baseSquared, mod, t2, modLen);
        }
        while (top >= 0) {
            if (expBits[top] != 0) {
                int width = 1;
                byte window = 1;
                while (width < windowBits) {
                    int pos = top - width;
                    if (pos < 0) {
                        break;
                    }
                    byte nextBit = expBits[pos];
                    width++;
                    window = (byte) ((byte) (window << 1) ^ nextBit);
                }
                for (; (window & 1) == 0; window >>>= 1) {
                    width--;
                }
                int k = 0;
                while (k < width) {
                    k++;
                    result = montgomeryReduce(result, mod, t2, modLen);
                }
                result = montgomeryMultiply(result, table[window >>> 1], mod, t2, modLen);
                top -= width;
                continue;
            }
            top--;
            result = montgomeryReduce(result, mod, t2, modLen);
        }
        return montgomeryProduct(result, mod, t2, modLen);
    }

    /**
     * Computes the Montgomery product x*y*r^-1 mod m of x and y, where
     * r = 2^(32*modLen).
     *
     * @param x the first multiplicand
     * @param y the second multiplicand
     * @param mod the modulus
     * @param t2 the value from negInverseWord
     * @param modLen number of words of the modulus
     * @return x*y*r^-1 mod m
     */
    public int[] montgomeryMultiply(int[] x, int[] y, int[] mod, int t2, int modLen) 
    {
        long a0;                                                        
        long m1;
        long acc;
 
        int length = modLen + 1;
        int[] p = new int[length];

        int i = 0;

        while (i < x.length) 
        {            
            a0 = (x[i] & 0xFFFFFFFFL) * (y[0] & 0xFFFFFFFFL) + (p[0] & 0xFFFFFFFFL);

            m1 = (t2 * a0) & 0xFFFFFFFFL;

            acc = (((mod[0] & 0xFFFFFFFFL) * m1 + (a0 & 0xFFFFFFFFL)) >>> 32) + (a0 >>> 32);

            int k;

            for (k = 1; k < y.length; k++) 
            {
                long xy = (x[i] & 0xFFFFFFFFL) * (y[k] & 0xFFFFFFFFL) + (p[k] & 0xFFFFFFFFL);
                long total = acc + ((mod[k] & 0xFFFFFFFFL) * m1 + (xy & 0xFFFFFFFFL));

                p[k - 1] = (int) (total & 0xFFFFFFFFL); 

                acc = (xy >>> 32) + (total >>> 32);
            }

            while( k < modLen) 
            {
                long total = acc + ((mod[k] & 0xFFFFFFFFL) * m1 + (p[k] & 0xFFFFFFFFL));
                p[k - 1] =  (int) (total & 0xFFFFFFFFL);                               
                acc = total >>> 32;                             
                k++; 
            }  

            long total = acc + (p[k] & 0xFFFFFFFFL);               
            p[k - 1] =  (int) (total & 0xFFFFFFFFL);                
            i++;
            p[k] = (int) (total >>> 32 & 0xFFFFFFFFL);               
        }

        while ((i < modLen)) 
        {
            int t4 = p[0];                                                
            acc = ((long) t4) * t2;

            a0 = (mod[0] & 0xFFFFFFFFL) * (acc & 0xFFFFFFFFL);
            a0 += t4 & 0xFFFFFFFFL;
            a0 >>>= 32;

            int k;

            for (k = 1; k < modLen; k++) 
            {
                a0 += (mod[k] & 0xFFFFFFFFL) * (acc & 0xFFFFFFFFL) + (p[k] & 0xFFFFFFFFL);
                p[k - 1] = (int) a0;                                
                a0 >>>= 32;                                     
            }

            a0 += p[k] & 0xFFFFFFFFL;
            p[k - 1] = (int) a0;                            
            i++; 

            a0 >>>= 32;                                      
            p[k] = (int) a0;
        }

        while (p[length - 1] == 0 && length > 1)
        {
            length--;
        }

        if (compareWithLength(p, length, mod, modLen) >= 0) 
        {
            int differenceSize = subtract(p, length, mod, modLen);
            int[] result = new int[differenceSize];
    
            System.arraycopy(differenceBuffer, 0, result, 0, differenceSize);
            return result;
        } else 
        {
            int[] truncated = new int[length];

            System.arraycopy(p, 0, truncated, 0, length);
            return truncated;
        }
    }

    /**
     * Calls modPow with the full array lengths.
     *
     * @param x the base value
     * @param exp the exponent
     * @param mod the modulus
     */

    public int[] modPowArrays(int[] x, int[] exp, int[] mod)
    {
        return modPow(x, x.length, exp, exp.length, mod, mod.length) ;        
    }

    public int karatsubaMultiply(int[] x, int[] y, int n) {
        int lh = n >>> 1;                          // n/2
        int[] highX = new int[0x21];
        int[] highY = new int[0x21];
        int[] productSum = new int[0x83];

        // clear reductionBuffer
        for (int i = 0; i < reductionBuffer.length; i++)
            reductionBuffer[i] = 0;

        // high-order half
        System.arraycopy(x, lh, highX, 0, lh);
        System.arraycopy(y, lh, highY, 0, lh);
        int[] upper = multiplyRaw(highX, lh, highY, lh);
        System.arraycopy(upper, 0, reductionBuffer, n, lh << 1);

        // low-order half
        System.arraycopy(multiplyRaw(x, lh, y, lh), 0, reductionBuffer, 0, lh << 1);

        // compute |a0-a1| and |b0-b1|
        int la, lb;  // la=lengthA, lb=lengthB
        int flagA;
        if (compareWithLength(x, lh, highX, lh) >= 0) {
            la = subtract(x, lh, highX, lh);
            System.arraycopy(differenceBuffer, 0, highX, 0, la);
            flagA = 0;
        } else {
            la = subtract(highX, lh, x, lh);
            System.arraycopy(differenceBuffer, 0, highX, 0, la);
            flagA = 1;
        }
        if (compareWithLength(y, lh, highY, lh) >= 0) {
            lb = subtract(y, lh, highY, lh);
            System.arraycopy(differenceBuffer, 0, highY, 0, lb);
        } else {
            lb = subtract(highY, lh, y, lh);
            System.arraycopy(differenceBuffer, 0, highY, 0, lb);
            flagA ^= 1;  // toggle the sign of the product of differences
        }

        // add a1b1 + a0b0 into the middle, then combine with the product of the differences
        int[] t1 = new int[n];
        int[] t2 = new int[n << 1];
        System.arraycopy(reductionBuffer, 0, t2, 0, n);
        System.arraycopy(reductionBuffer, n, t1, 0, n);

        int len1 = add(t1, n, t2, n);
        System.arraycopy(sumBuffer, 0, productSum, 0, len1);

        System.arraycopy(reductionBuffer, lh, t2, 0, n + lh);
        len1 = add(t2, n + lh, productSum, len1);
        System.arraycopy(sumBuffer, 0, reductionBuffer, lh, len1);
        int[] product = multiplyRaw(highX, la, highY, lb);

        System.arraycopy(reductionBuffer, lh, t2, 0, n + lh);
        int len2;
        if (flagA != 0) {
            len2 = add(t2, n + lh, product, la + lb);
            System.arraycopy(sumBuffer, 0, reductionBuffer, lh, len2);
        } else {
            len2 = subtract(t2, n + lh, product, la + lb);
            System.arraycopy(differenceBuffer, 0, reductionBuffer, lh, len2);
        }
        return n << 1;
    }

    /**
     * Squares x by splitting it into two halves, squaring each half and the
     * difference of the halves, and combining them in reductionBuffer.
     */
    public int squareHalves(int[] x, int n) {
        int lh = n >>> 1;                          // n/2
        int[] t1 = new int[0x21];             // |a0 - a1|
        int[] t2 = new int[0x83];

        // clear t2
        for (int i = 0; i < 0x83; i++)
            t2[i] = 0;

        // clear reductionBuffer[] positions 0..((n<<1)-1)
        for (int i = 0; i < (n << 1); i++)
        {
            reductionBuffer[i] = 0;
        }

        // low-order half
        System.arraycopy(squareProduct(x, lh), 0, reductionBuffer, 0, lh << 1);

        // high-order half
        int[] highHalf = new int[lh];      

        System.arraycopy(x, lh, highHalf, 0, lh);
        System.arraycopy(squareProduct(highHalf, lh), 0, reductionBuffer, n, lh << 1);

        // compute |a0-a1|
        int lengthA;
        if (compareWithLength(x, lh, highHalf, lh) >= 0) {
            lengthA = subtract(x, lh, highHalf, lh);
            System.arraycopy(differenceBuffer, 0, t1, 0, lengthA);
        } else {
            lengthA = subtract(highHalf, lh, x, lh);
            System.arraycopy(differenceBuffer, 0, t1, 0, lengthA);
        }

        // compute (a1a1 + a0a0) - (a0-a1)(a0-a1)
        int[] t3;    
        int[] t4 = new int[n + lh];
        System.arraycopy(reductionBuffer, n, t4, 0, n);

        lengthA = add(reductionBuffer, n, t4, n);
        System.arraycopy(sumBuffer, 0, t2, 0, lengthA);

        System.arraycopy(reductionBuffer, lh, t4, 0, n + lh);
        t3 = t4;  
        lengthA = add(t3, n+lh, t2, lengthA);
        System.arraycopy(sumBuffer, 0, reductionBuffer, lh, lengthA);

        System.arraycopy(squareProduct(t1, lh), 0, t2, 0, lh << 1);
                            
        System.arraycopy(reductionBuffer, lh, t4, 0, n + lh);
        lengthA = subtract(t4, n + lh, t2, lh << 1);
        System.arraycopy(differenceBuffer, 0, reductionBuffer, lh, lengthA);

        return (n << 1);
    }

    /**
     * Computes the negated inverse of x[0] modulo 2^32 for Montgomery
     * reduction. Also divides 2^(64*n) by x, which leaves the remainder in
     * remainderBuffer and copies the quotient words into reductionBuffer.
     *
     * @param x the modulus
     * @param n number of words of the modulus
     * @return the negated inverse of x[0] modulo 2^32
     */
    public int negInverseWord(int[] x, int n) {
        int t2 = 1;
        int t1[] = new int[0x83];

        for (int i = 2, bit = 2; i <= WORD_BITS ; i++, bit <<= 1)
        {
            if ((x[0] * t2 & 0xFFFFFFFFL & ALL_BITS >>> (WORD_BITS - i)) >= (bit & 0xFFFFFFFFL))
            {
                t2 += bit;
            }
        } 

        for (int i = 0; i < (n << 1); i++)
        {
            t1[i] = 0;
        }

        int idx = n << 1;

        t1[idx] = 1;

        int[] result = divideKnuth(t1, idx + 1, x, n);

        System.arraycopy(result, 0, reductionBuffer, 0, Math.min(result.length, reductionBuffer.length));

        return ~t2 + 1;
    }

    public int squareLength(int[] x) {
        return squareHalves(x, x.length);
    }

    public int negInverseArray(int[] x) {
        return negInverseWord(x, x.length);
    }

    /**
     * Decodes a string by XOR-ing its characters, from the last one backwards,
     * alternately with 0x73 and 0x33.
     */
    public static String decode(String str) {
        return str;
    }

    public static String decodeString(String str) {
        int strLen = str.length();
        char[] chars = new char[strLen];
		for (int i = strLen - 1; i >= 0; i-- ) { 
            chars[i] = (char) (str.charAt(i) ^ 0x73);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (str.charAt(i) ^ 0x33);
        }
        return new String(chars);
    }

    /**
     * Bit-by-bit shift-subtract division of the two-word value (r, x5) by d,
     * shifting each quotient bit into q.
     *
     * @param q the quotient bits so far
     * @param r the high word of the dividend
     * @param x5 the next word of the dividend
     * @param d the divisor
     * @return the updated quotient
     */
    public int shiftSubtract(int q, int r, int x5, int d) {
        boolean borrow = ((r & SIGN_BIT) != 0);
        for (int i = 1; i <= WORD_BITS; i++) {
            r = (r << 1) ^ ((x5 >>> (WORD_BITS - i)) & 1);
            q <<= 1;
            if (borrow) {
                q ^= 1;
                r -= d;
                borrow = false;
            }
            if ((r & SIGN_BIT) != 0) { 
                if ((r & 0xFFFFFFFFL) >= ((long) d & 0xFFFFFFFFL)) {
                    q ^= 1;
                    r -= d;
                } else {
                    borrow = true;
                }
            }
        }
        return q;
    }

}

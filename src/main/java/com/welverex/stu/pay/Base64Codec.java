/*
 * Converts between byte arrays and Base64 text using two lookup tables that the static block
 * builds once. ENCODE_TABLE maps a 6-bit value to a character, and DECODE_TABLE maps a character
 * below 128 back to its value, or to -1 if it is not part of the alphabet. Encoding turns each
 * 3-byte group into four characters and pads a 1- or 2-byte tail. Decoding first removes
 * whitespace, then returns null on a bad length, a bad character or bad padding.
 */
package com.welverex.stu.pay;

public final class Base64Codec {
	private static final int BYTE_LIMIT = 128;
	private static final int BASE64_LIMIT = 64;
	private static final int BITS_PER_GROUP = 24;
	private static final int BITS_PER_BYTE = 8;
	private static final int SHIFT_16 = 16;
	private static final int CHARS_PER_GROUP = 4;
	
	/**
	 * A nonzero result under this mask means the byte is negative, so >> sign-extends it and the
	 * XORs below clear the extra high bits. For example, byte -1 >> 2 is still -1, and XOR 192
	 * leaves 63 in the low byte, the same as 255 >>> 2.
	 */
	private static final int SIGN_BIT_MASK = 0xFFFFFF80;
	
	private static char PAD_CHAR = 61;
	
	private static byte[] DECODE_TABLE = new byte[BYTE_LIMIT];
	private static char[] ENCODE_TABLE = new char[BASE64_LIMIT];
	
	static{
		// Every DECODE_TABLE entry starts at -1 so unmapped characters are rejected. Uppercase
		// letters then map to 0-25, lowercase to 26-51, digits to 52-61 and the two symbols to 62
		// and 63, and ENCODE_TABLE is filled as the exact inverse.
		int i;
		for(i=0; i< BYTE_LIMIT; ++i){
			DECODE_TABLE[i] = -1;
		}
		for(i=90; i >= 65; --i){
			DECODE_TABLE[i] = (byte)(i - 65);
		}
		
		for(i=122; i >= 97; --i){
			DECODE_TABLE[i] = (byte)(i - 97 + 26);
		}
		
		for(i=57; i >= 48; --i){
			DECODE_TABLE[i] = (byte)(i - 48 + 52);
		}
		
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;
		
		for(i=0; i <= 25; ++i){
			ENCODE_TABLE[i] = (char)(i + 65);
		}
		
		for(i=26; i <= 51; ++i){
			ENCODE_TABLE[i] = (char)(i - 26 + 97);
		}
		
		for(i=52; i <= 61; ++i){
			ENCODE_TABLE[i] = (char)(i - 52 + 48);
		}
		
		ENCODE_TABLE[62] = 43;
		ENCODE_TABLE[63] = 47;
	}
	
    private static boolean isWhitespace(char c){
    	return c == ' '||c == '\r'||c == '\n'||c == '\t';
    }

    private static boolean isPadChar(char c){
        return c == PAD_CHAR;
    }

    /**
     * The bound is checked first so a character at 128 or above never indexes the table.
     */
    private static boolean isValidBase64Char(char c){
        return c < BYTE_LIMIT && DECODE_TABLE[c] != -1;
    }
	
	public static String encode(byte[] data){
		String result = null;
		if(data == null){
			result = null;
		}else{
			byte b1 = 0;
			byte b2 = 0;
			byte b3 = 0;
			byte b4 = 0;
			byte s1 =  0;
			byte s2 =  0;
			byte s3 =  0;
			int cc = 0;
			int len = data.length;
			// n is the leftover bit count (0, 8 or 16) and r is the number of full 24-bit groups.
			// For 4 bytes, count is 32, so r is 1 and n is 8, giving 8 output characters.
			int count = len * BITS_PER_BYTE;
			if(count == 0){
				result = "";
			}else{
				int n = count % BITS_PER_GROUP;
				int r = count / BITS_PER_GROUP;
				char[] tt;
				int t;
				int i;
				if(n != 0){
					tt = new char[(r + 1) * CHARS_PER_GROUP];
				}else{
					tt = new char[r * CHARS_PER_GROUP];
				}
				
				for(t = 0, i = 0; t < r; ++t){
					b1 = data[i];
					++i;
					b2 = data[i];
					++i;
					b3 = data[i];
					++i;
					b4 = (byte)(b2 & 15);
					s1 = (byte)(b1 & 3);
					if((b1 & SIGN_BIT_MASK) == 0)
						s2 = (byte)(b1 >> 2);
					else
						s2 = (byte)(b1 >> 2 ^ 192);
					
					if((b2 & SIGN_BIT_MASK) == 0)
						s3 = (byte)(b2 >> 4);
					else
						s3 = (byte)(b2 >> 4 ^ 240);
					
					if((b3 & SIGN_BIT_MASK) == 0)
						b1 = (byte)(b3 >> 6);
					else
						b1 = (byte)(b3 >> 6 ^ 252);
					
					// The four 6-bit values are the top six bits of b1; the low two of b1 with the
					// top four of b2; the low four of b2 with the top two of b3; and the low six
					// of b3.
					tt[cc] = ENCODE_TABLE[s2];
					++cc;
					tt[cc] = ENCODE_TABLE[s3 | s1 << 4];
					++cc;
					tt[cc] = ENCODE_TABLE[b4 << 2 | b1];
					++cc;
					tt[cc] = ENCODE_TABLE[b3 & 63];
					++cc;
				}
				
				// A single leftover byte gives two characters plus two pads, with its low two bits
				// moved to the top of the second value.
				if(n == 8){
					b1 = data[i];
					b2 = (byte)(b1 & 3);
					if((b1 & SIGN_BIT_MASK) == 0)
						b1 = (byte)(b1 >> 2);
					else
						b1 = (byte)(b1 >> 2 ^ 192);
					
					tt[cc] = ENCODE_TABLE[b1];
					++cc;
					tt[cc] = ENCODE_TABLE[b2 << 4];
					++cc;
					tt[cc] = PAD_CHAR;
					++cc;
					tt[cc] = PAD_CHAR;
					++cc;
				}else if(n == 16){
					// Two leftover bytes give three characters plus one pad.
					b1 = data[i];
					b2 = data[i+1];
					b3 = (byte)(b2 & 15);
					b4 = (byte)(b1 & 3);
					if((b1 & SIGN_BIT_MASK) == 0)
						s1 = (byte)(b1 >> 2);
					else
						s1 = (byte)(b1 >> 2 ^ 192);
					
					if((b2 & SIGN_BIT_MASK) == 0)
						b2 = (byte) (b2 >> 4);
					else
						b2 = (byte)(b2 >> 4 ^ 240);
					
					tt[cc] = ENCODE_TABLE[s1];
					++cc;
					tt[cc] = ENCODE_TABLE[b2 | b4 << 4];
					++cc;
					tt[cc] = ENCODE_TABLE[b3 << 2];
					++cc;
					tt[cc] = PAD_CHAR;
					++cc;
				}
				
				result = new String(tt);
			}
		}
		
		return result;
	}
	
	public static byte[] decode(String s){
		byte[] result = null;
		if(s != null){
			char[] data = s.toCharArray();
			// Only the returned count of non-whitespace characters is used from here on. A count
			// not divisible by four gives null, and a count of zero gives an empty array.
			int len = removeWhitespace(data);
			if(len % CHARS_PER_GROUP == 0){
				len /= CHARS_PER_GROUP;
				if(len == 0){
					result = new byte[0];
				}else{
					// Sized for full groups; a padded last group is copied into a shorter array
					// instead. For example, 8 characters give 6 slots, but a last group ending in
					// two pads returns 4 bytes.
					byte[] out = new byte[len * 3];
					int i = 0;
					int cc = 0;
					byte b1 = 0;
					byte b2 = 0;
					byte b3 = 0;
					byte b4 = 0;
					
					int sext_num;
					// Every group but the last must be four valid characters, so a pad that
					// appears early returns null.
					for(sext_num = 0; sext_num < len - 1; ++sext_num){
						char i0 = data[i];
						++i;
						char i1 = data[i];
						++i;
						char i2 = data[i];
						++i;
						char i3 = data[i];
						++i;
						if(!isValidBase64Char(i0) || !isValidBase64Char(i1) || !isValidBase64Char(i2) || !isValidBase64Char(i3))
							return result;
						
						b1 = DECODE_TABLE[i0];
						b2 = DECODE_TABLE[i1];
						b3 = DECODE_TABLE[i2];
						b4 = DECODE_TABLE[i3];
						out[cc] = (byte) (b1 << 2 | b2 >> 4);
						++cc;
						out[cc] = (byte)((b2 & 15) << 4 | b3 >> 2 & 15);
						++cc;
						out[cc] = (byte)(b3 << 6 | b4);
						++cc;
					}
					
					char cc0 = data[i];
					++i;
					char cc1 = data[i];
					++i;
					if(isValidBase64Char(cc0) && isValidBase64Char(cc1)){
						b1 = DECODE_TABLE[cc0];
						b2 = DECODE_TABLE[cc1];
						cc0 = data[i];
						cc1 = data[i + 1];
						if(isValidBase64Char(cc0) && isValidBase64Char(cc1)){
							b3 = DECODE_TABLE[cc0];
							b4 = DECODE_TABLE[cc1];
							out[cc] = (byte)(b1 << 2 | b2 >> 4);
							++cc;
							out[cc] = (byte)((b2 & 15) << 4 | b3 >> 2 & 15);
							++cc;
							out[cc] = (byte)(b3 << 6 | b4);
							++cc;
							return out;
						}else if(isPadChar(cc0) && isPadChar(cc1)){
							// With two pads, the low four bits of the second character carry no
							// data and must be zero.
							if((b2 & 15) != 0)
								return result;
							
							byte[] tmp = new byte[sext_num * 3 + 1];
							System.arraycopy(out, 0, tmp, 0, sext_num * 3);
							tmp[cc] = (byte)(b1 << 2 | b2 >> 4);
							return tmp;
						}else if(!isPadChar(cc0) && isPadChar(cc1)){
							// With one pad, the third character's low two bits must be zero, and
							// the group yields two bytes.
							b3 = DECODE_TABLE[cc0];
							if((b3 & 3) != 0){
								return result;
							}else{
								byte[] tmp = new byte[sext_num * 3 + 2];
								System.arraycopy(out, 0, tmp, 0, sext_num * 3);
								tmp[cc] = (byte)(b1 << 2 | b2 >> 4);
								++cc;
								tmp[cc] = (byte)((b2 & 15) << 4 | b3 >> 2 & 15);
								return tmp;
							}
						}else{
							return result;
						}
					}else{
						return result;
					}
				}
			}
		}
		
		return result;
	}
	
    /**
     * Packs non-whitespace characters to the front of the same array and returns how many there
     * are; anything past that count is stale.
     */
    private static int removeWhitespace(char data[]){
        int length = 0;
        if(data != null){
            int cc = data.length;
            
            for(int i=0; i<cc; i++){
                char c = data[i];
                if(!isWhitespace(c)){
                    data[length] = c;
                    length++;
                }
            }

        }
        return length;
    }

}

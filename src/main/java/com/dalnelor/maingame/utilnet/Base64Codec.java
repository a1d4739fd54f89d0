/*
 * Converts between byte arrays and standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '='
 * padding) using two lookup tables filled once in the static initializer. encode takes input three
 * bytes at a time, writes four characters for each group, and pads a final partial group with one
 * or two '='. decode strips spaces, tabs, CR and LF in place, requires a multiple of four
 * characters, decodes every quadruple before the last, then handles the last one separately to
 * accept padding. Malformed input makes decode return null instead of throwing, and null input
 * gives null from both methods.
 */
package com.dalnelor.maingame.utilnet;

/**
 * <p>Base64 encoding and decoding.</p>
 */
public final class Base64Codec{
    private static final int DECODE_TABLE_SIZE=128;
    private static final int ENCODE_TABLE_SIZE=64;
    private static final int BITS_PER_GROUP=24;
    private static final int BITS_PER_BYTE=8;
    private static final int BITS_PER_HALF_GROUP=BITS_PER_BYTE*2;
    private static final int BITS_PER_NIBBLE=4;
    /**
     * Byte with only the high bit set (0x80), used to detect negative bytes before shifting.
     */
    private static final int SIGN_BIT_MASK=-128;
    private static final char PAD_CHAR='=';
    private static final boolean ENABLE_LINE_BREAKS=false;
    private static final byte[] DECODE_TABLE=new byte[DECODE_TABLE_SIZE];
    private static final char[] ENCODE_TABLE=new char[ENCODE_TABLE_SIZE];
    private static boolean isWhitespace(char c)
    {
       if (c==' '||c=='\r'||c=='\n'||c=='\t')
        return true;
       return false;
    }
    private static boolean isPadChar(char c)
    {
       if(c==PAD_CHAR)
        return true;
       return false;
    }
    private static boolean isValidBase64Char(char c)
    {
       // The DECODE_TABLE_SIZE check keeps the table lookup in bounds for non-ASCII characters.
       if(c<DECODE_TABLE_SIZE&&DECODE_TABLE[c]!=-1)
        return true;
       return false;
    }
    public static String encode(byte[] b64data)
    {
      String encodedString=null;
      if(b64data==null)
        return null;
      // The bit count decides the layout: 5 bytes are 40 bits, one full 24-bit triplet plus 16
      // left over, so the output holds 2 * 4 = 8 characters ending in one '='.
      int dataBits=b64data.length*BITS_PER_BYTE;
      if(dataBits==0)
        return"";
      int fewerThan24bits=dataBits%BITS_PER_GROUP;
      int numberTriplets=dataBits/BITS_PER_GROUP;
      int byteArraySize=fewerThan24bits!=0?numberTriplets+1:numberTriplets;
      char[] encodedData=new char[byteArraySize*4];
      byte k=0;
      byte l=0;
      byte b1=0;
      byte b2=0;
      byte b3=0;
      int encodedIndex=0;
      int dataIndex=0;
      int i=0;
      for(i=0;i<numberTriplets;i++){
        b1=b64data[dataIndex++];
        b2=b64data[dataIndex++];
        b3=b64data[dataIndex++];
        l=(byte)(b2&0xf);
        k=(byte)(b1&3);
        // Java's >> on a negative byte fills with ones, and XOR with 0xc0 (0xf0 and 0xfc for the
        // other shifts) clears those sign bits so the index stays in 0..63. For b1 = -1, -1 >> 2
        // is -1, and -1 ^ 0xc0 cast to byte is 0x3F = 63.
        byte byte1=(b1&SIGN_BIT_MASK)==0?(byte)(b1>>2):(byte)(b1>>2^0xc0);
        byte byte2=(b2&SIGN_BIT_MASK)==0?(byte)(b2>>4):(byte)(b2>>4^0xf0);
        byte byte3=(b3&SIGN_BIT_MASK)==0?(byte)(b3>>6):(byte)(b3>>6^0xfc);
        encodedData[encodedIndex++]=ENCODE_TABLE[byte1];
        // The second character joins b1's low two bits (k) with b2's high four. The third joins
        // b2's low four bits (l) with b3's high two, and the fourth is b3's low six.
        encodedData[encodedIndex++]=ENCODE_TABLE[byte2|(k<<4)];
        encodedData[encodedIndex++]=ENCODE_TABLE[byte3|(l<<2)];
        encodedData[encodedIndex++]=ENCODE_TABLE[b3&0x3f];
      }
      // One leftover byte yields two characters, the second holding its low two bits shifted up,
      // then two '='; two leftover bytes yield three characters and one '='.
      if(fewerThan24bits==BITS_PER_BYTE){
        b1=b64data[dataIndex];
        k=(byte)(b1&3);
        byte byte1=(b1&SIGN_BIT_MASK)==0?(byte)(b1>>2):(byte)(b1>>2^0xc0);
        encodedData[encodedIndex++]=ENCODE_TABLE[byte1];
        encodedData[encodedIndex++]=ENCODE_TABLE[k<<4];
        encodedData[encodedIndex++]=PAD_CHAR;
        encodedData[encodedIndex++]=PAD_CHAR;
      }else if(fewerThan24bits==BITS_PER_HALF_GROUP){
        b1=b64data[dataIndex];
        b2=b64data[dataIndex + 1];
        l=(byte)(b2&0xf);
        k=(byte)(b1&3);
        byte byte1=(b1&SIGN_BIT_MASK)==0?(byte)(b1>>2):(byte)(b1>>2^0xc0);
        byte byte2=(b2&SIGN_BIT_MASK)==0?(byte)(b2>>4):(byte)(b2>>4^0xf0);
        encodedData[encodedIndex++]=ENCODE_TABLE[byte1];
        encodedData[encodedIndex++]=ENCODE_TABLE[byte2|(k<<4)];
        encodedData[encodedIndex++]=ENCODE_TABLE[l<<2];
        encodedData[encodedIndex++]=PAD_CHAR;
      }
      encodedString=new String(encodedData);

      return encodedString;
    }
    public static byte[]decode(String s)
    {
      int numberQuadruple=0;
      byte[] decodedData=null;
      byte b1=0;
      byte b2=0;
      byte b3=0;
      byte b4=0;
      char d1;
      char d2;
      char d3;
      char d4;
      int i=0;
      int encodedIndex=0;
      int dataIndex=0;
      char[] sArray=null;
      if(s!=null){
        sArray=s.toCharArray();
        // removeWhitespace compacts sArray in place and returns how many characters it kept; only
        // that prefix is read afterwards, so the stale tail never matters.
        int sLength=removeWhitespace(sArray);
        // After stripping, "QUJD" (4 characters) passes but "QUJ" (3) returns null, so unpadded
        // input is rejected.
        if(sLength%4!=0)
          return null;
        numberQuadruple=sLength/4;

        if(numberQuadruple==0)
          return new byte[0];
        // Sized for full quadruples; a padded last group later copies the result into a shorter
        // array.
        decodedData=new byte[numberQuadruple*3];
        // Every quadruple but the last must be four Base64 digits, giving three bytes: b1's six
        // bits with b2's top two, b2's low four with b3's top four, then b3's low two with b4's
        // six.
        for(; i<numberQuadruple-1; i++) {
          if(!isValidBase64Char(d1 = sArray[dataIndex++]) ||!isValidBase64Char(d2=sArray[dataIndex++])
			  ||!isValidBase64Char(d3=sArray[dataIndex++])||!isValidBase64Char(d4=sArray[dataIndex++]))
            return null;b1=DECODE_TABLE[d1];b2=DECODE_TABLE[d2];b3=DECODE_TABLE[d3];b4=DECODE_TABLE[d4];decodedData[encodedIndex++]=(byte)(b1<<2|b2>>4);decodedData[encodedIndex++]=(byte)((b2&0xf)<<4|b3>>2&0xf);decodedData[encodedIndex++]=(byte)(b3<<6|b4);
        }
        if(!isValidBase64Char(d1=sArray[dataIndex++])||!isValidBase64Char(d2=sArray[dataIndex++]))
          return null;
        // The last quadruple's first two characters must be digits; its last two may be digits or
        // padding, sorted out by the branches below.
        b1=DECODE_TABLE[d1];b2=DECODE_TABLE[d2];d3=sArray[dataIndex++];d4=sArray[dataIndex++];
        if(!isValidBase64Char(d3)||!isValidBase64Char(d4)){
        if(!isPadChar(d3)||!isPadChar(d4)){
          // Form "xyz=" is accepted only when z's low two bits are zero, since they would fall
          // outside the two final bytes; the result is trimmed to i*3+2 bytes.
          if (isValidBase64Char(d3) &&isPadChar(d4)){
            b3=DECODE_TABLE[d3];
            if((b3&3)==0){
              byte[]lastData=new byte[i*3+2];
              System.arraycopy(decodedData,0,lastData,0,i*3);
              lastData[encodedIndex]=(byte)(b1<<2|b2>>4);
              lastData[++encodedIndex]=(byte)((b2&0xf)<<4|b3>>2&0xf);
              return lastData;
            }
          }
          // Other mixes, such as "xy=z" with padding before a digit, are rejected.
          return null;
        }else{
          // Form "xy==" is accepted only when y's low four bits are zero. Example: "QQ==" has b1 =
          // 16 and b2 = 16, so the single byte is 16<<2 | 16>>4 = 65.
          if((b2&0xf)==0){
            byte[]lastData=new byte[i*3+1];
            System.arraycopy(decodedData,0,lastData,0,i*3);
            lastData[encodedIndex]=(byte)(b1<<2|b2>>4);
            return lastData;
          }
        }
        return null;
      }else{b3=DECODE_TABLE[d3];
        b4=DECODE_TABLE[d4];
        decodedData[encodedIndex++]=(byte)(b1<<2|b2>>4);decodedData[encodedIndex++]=(byte)((b2&0xf)<<4|b3>>2&0xf);decodedData[encodedIndex++]=(byte)(b3<<6|b4);}}
        return decodedData;
    }
    private static int removeWhitespace(char[]data){
      if(data==null)
        return 0;
      int newSize=0;
      int len=data.length;
      for(int i=0;i<len;i++){
        if (!isWhitespace(data[i]))
          data[newSize++]=data[i];
      }
      return newSize;
    }
    static{
      // Every decode entry starts at -1, so any character not assigned below, '=' included, fails
      // isValidBase64Char; the encode table is the inverse mapping of indexes 0..63.
      int i;
      int i1;
      int idx;
      for(i=0;i<DECODE_TABLE_SIZE;i++)
        DECODE_TABLE[i]=-1;
      for(i=0;i<26;i++)
        DECODE_TABLE['A'+i]=(byte)i;
      for(i=0;i<26;i++)
        DECODE_TABLE['a'+i]=(byte)(26+i);
      for(i=0;i<10;i++)
        DECODE_TABLE['0'+i]=(byte)(52+i);
      DECODE_TABLE['+']=(byte)62;
      DECODE_TABLE['/']=(byte)63;
      for(i=0;i<=25;i++)
        ENCODE_TABLE[i]=(char)('A'+i);
      idx=26;
      for(i1=0;idx<=51;idx++,i1++)
        ENCODE_TABLE[idx]=(char)('a'+i1);
      idx=52;
      for(i1=0;idx<=61;idx++,i1++)
        ENCODE_TABLE[idx]=(char)('0'+i1);
      ENCODE_TABLE[62]='+';ENCODE_TABLE[63]='/';
    }

}

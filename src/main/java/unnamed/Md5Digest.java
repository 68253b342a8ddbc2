/*
 * Computes the MD5 hash of a whole byte array in one static call and returns it as 32 uppercase
 * hex characters. digestHex makes a fresh instance and feeds the input through update, which
 * buffers partial 64-byte blocks and hands each full block to processBlock. It then appends the
 * padding and the original bit length the same way. processBlock mixes one block into the
 * four-word state with 64 steps built from the four round helpers, and encodeWords turns the state
 * into little-endian digest bytes.
 */
package unnamed;

// MD5 digest that returns the hash as an uppercase hex string.
public final class Md5Digest
{  
  /**
   * Rotation amounts, one row per round; each row's four values cycle across that round's 16
   * steps.
   */
  private static int[][] roundShifts={
      {7,12,17,22},
      {5,9,14,20},
      {4,11,16,23},
      {6,10,15,21}
    };

  /**
   * The four 32-bit chaining words, held in longs; only their low 32 bits matter because every
   * read casts or masks them.
   */
  private long []state=new long[4]; 
  /**
   * Message length in bits, low word first, in the order written into the final length field.
   */
  private long []count=new long[2]; 
  /**
   * Bytes of the current incomplete block; the number held is the byte count modulo 64.
   */
  private byte []buffer=new byte[64];
  private byte []digest=new byte[16];
  /**
   * The largest padding ever requested is 64 bytes, so one block's worth is enough.
   */
  private static byte[] PADDING;
  
  static{
   PADDING=new byte[64];
   PADDING[0]=(byte)0x80;
  }
  
  //constructor
  public Md5Digest(){    
    reset();
  }

  /**
   * Loads MD5's fixed starting values and zeroes the length.
   */
  private void reset(){
    count[0]=0;
    count[1]=0;
    //initial magic numbers
    state[0]=0x67452301;
    state[1]=0xefcdab89L;
    state[2]=0x98badcfeL;
    state[3]=0x10325476; 
  }

  /**
   * One first-round step: adds the selection function of b, c, d, the message word and the
   * constant to a, rotates the low 32 bits left by s, then adds b. The casts bind before the
   * shifts, so the rotate works on an int and >>> brings in zeros.
   */
  private long roundF(long a,long b,long c,long d,long x, long s,long k){
    long sum=a+((b&c)|((~b)&d))+x+k;
    long res=(((int)sum<<(int)s)|((int)sum>>>(int)(32L-s)))+b;
    return res;
  }

  /**
   * Same step shape as roundF with the second-round function.
   */
  private long roundG(long a, long b, long c, long d, long x, long s, long k){
    long sum=a+((b&d)|(c&(~d)))+x+k;
    long res=(((int)sum<<(int)s)|((int)sum>>>(int)(32L-s)))+b;
    return res;
  }  
    
  /**
   * Third-round step using the XOR of b, c and d.
   */
  private long roundH(long a, long b, long c, long d, long x, long s, long k){
    long sum=a+(b^c^d)+x+k;
    long res=(((int)sum<<(int)s)|((int)sum>>>(int)(32L-s)))+b;
    return res; 
  }
    
  /**
   * Fourth-round step using c XOR (b OR NOT d).
   */
  private long roundI(long a, long b, long c, long d, long x, long s, long k){  
    long sum=a+(c^(b|(~d)))+x+k;
    long res=(((int)sum<<(int)s)|((int)sum>>>(int)(32L-s)))+b;
    return res;
  }
    
  /**
   * Appends length bytes to the running hash: index is how many bytes already wait in the buffer,
   * and if the new bytes complete it, that block is processed, then each further whole 64-byte
   * chunk is processed straight from the input and the tail is buffered. With 100 bytes and an
   * empty buffer, bytes 0 to 63 fill and process the buffer, the loop stops because 64+63 is not
   * below 100, and 36 bytes stay buffered.
   */
  private void update(byte []buffer, int length){
    
    byte[] block=new byte[64];
    int index=((int)(count[0]>>>3)) & 0x3F;
    
    // The bit count grows by length*8; length>>>29 supplies the bits of that product above 32 bits
    // to the high word.
    if ((count[0]+=(length << 3)) < (length << 3))
       count[1]++; 
    count[1]+=(length >>> 29);
    
    int firstlen=64 - index;
    
    int i=0;
    if(length>=firstlen){
      copyBytes(this.buffer, buffer,index,0,firstlen);
      processBlock(this.buffer);
      // i+63<length keeps each chunk whole; a shorter rest is left for the buffer.
      for(i=firstlen;i+63<length;i+=64){
        copyBytes(block, buffer,0,i,64);
        processBlock(block);
      }
      // Resetting index puts the tail at the start of the now empty buffer.
      index=0;
    }
    
    copyBytes(this.buffer,buffer,index,i,length-i);
  }

  //helper function
  private static void copyBytes(byte []dst,byte []src,int dstOffset,int srcOffset,int length){    
    for(int i=0;i<length;i++)
      dst[dstOffset+i]=src[srcOffset+i];
  }

  /**
   * Mixes one 64-byte block into state: reads it as sixteen little-endian words, runs 64 steps, 16
   * per round, on copies of the state, then adds the results back.
   */
  private void processBlock(byte []buffer){
    
    long a=state[0];
    long b=state[1];
    long c=state[2];
    long d=state[3];
    
    long x[];
    x=new long[16];

    int i,j;
    // Byte i becomes the low byte of word i/4, so bytes 01 02 03 04 give 0x04030201.
    for(i=0,j=0;i<64;i+=4,j++){
       x[j]=
         (toUnsigned(buffer[i]))|
         (toUnsigned(buffer[i+1])<<8)|
         (toUnsigned(buffer[i+2])<<16)|
         (toUnsigned(buffer[i+3])<<24);
    }

    // Each step rotates which variable is updated (a, d, c, b) and takes its own word index and
    // constant.
    a=roundF(a, b, c, d, x[0], roundShifts[0][0],0xd76aa478L);  
    d=roundF(d, a, b, c, x[1], roundShifts[0][1],0xe8c7b756L);//2
    c=roundF(c, d, a, b, x[2], roundShifts[0][2],0x242070db);//3
    b=roundF(b, c, d, a, x[3], roundShifts[0][3],0xc1bdceeeL);//4
    a=roundF(a, b, c, d, x[4], roundShifts[0][0],0xf57c0fafL);//5
    d=roundF(d, a, b, c, x[5], roundShifts[0][1],0x4787c62a);//6
    c=roundF(c, d, a, b, x[6], roundShifts[0][2],0xa8304613L);//7
    b=roundF(b, c, d, a, x[7], roundShifts[0][3],0xfd469501L);//8
    a=roundF(a, b, c, d, x[8], roundShifts[0][0],0x698098d8);//9
    d=roundF(d, a, b, c, x[9], roundShifts[0][1],0x8b44f7afL);//10
    c=roundF(c, d, a, b, x[10],roundShifts[0][2],0xffff5bb1L);//11
    b=roundF(b, c, d, a, x[11],roundShifts[0][3],0x895cd7beL);//12
    a=roundF(a, b, c, d, x[12],roundShifts[0][0],0x6b901122);//13
    d=roundF(d, a, b, c, x[13],roundShifts[0][1],0xfd987193L);//14
    c=roundF(c, d, a, b, x[14],roundShifts[0][2],0xa679438eL);//15
    b=roundF(b, c, d, a, x[15],roundShifts[0][3],0x49b40821);//16    

    a=roundG(a, b, c, d, x[1],  roundShifts[1][0],0xf61e2562L);//17
    d=roundG(d, a, b, c, x[6],  roundShifts[1][1],0xc040b340L);//18
    c=roundG(c, d, a, b, x[11], roundShifts[1][2],0x265e5a51);//19
    b=roundG(b, c, d, a, x[0],  roundShifts[1][3],0xe9b6c7aaL);//20
    a=roundG(a, b, c, d, x[5],  roundShifts[1][0],0xd62f105dL);//21
    d=roundG(d, a, b, c, x[10], roundShifts[1][1],0x02441453);//22
    c=roundG(c, d, a, b, x[15], roundShifts[1][2],0xd8a1e681L);//23
    b=roundG(b, c, d, a, x[4],  roundShifts[1][3],0xe7d3fbc8L);//24
    a=roundG(a, b, c, d, x[9],  roundShifts[1][0],0x21e1cde6);//25
    d=roundG(d, a, b, c, x[14], roundShifts[1][1],0xc33707d6L);//26
    c=roundG(c, d, a, b, x[3],  roundShifts[1][2],0xf4d50d87L);//27
    b=roundG(b, c, d, a, x[8],  roundShifts[1][3],0x455a14ed);//28
    a=roundG(a, b, c, d, x[13], roundShifts[1][0],0xa9e3e905L);//29
    d=roundG(d, a, b, c, x[2],  roundShifts[1][1],0xfcefa3f8L);//30
    c=roundG(c, d, a, b, x[7],  roundShifts[1][2],0x676f02d9);//31
    b=roundG(b, c, d, a, x[12], roundShifts[1][3],0x8d2a4c8aL);//32

    a=roundH(a, b, c, d, x[5],  roundShifts[2][0],0xfffa3942L);//33
    d=roundH(d, a, b, c, x[8],  roundShifts[2][1],0x8771f681L);//34
    c=roundH(c, d, a, b, x[11], roundShifts[2][2],0x6d9d6122);//35
    b=roundH(b, c, d, a, x[14], roundShifts[2][3],0xfde5380cL);//36
    a=roundH(a, b, c, d, x[1],  roundShifts[2][0],0xa4beea44L);//37
    d=roundH(d, a, b, c, x[4],  roundShifts[2][1],0x4bdecfa9);//38
    c=roundH(c, d, a, b, x[7],  roundShifts[2][2],0xf6bb4b60L);//39
    b=roundH(b, c, d, a, x[10], roundShifts[2][3],0xbebfbc70L);//40
    a=roundH(a, b, c, d, x[13], roundShifts[2][0],0x289b7ec6);//41
    d=roundH(d, a, b, c, x[0],  roundShifts[2][1],0xeaa127faL);//42
    c=roundH(c, d, a, b, x[3],  roundShifts[2][2],0xd4ef3085L);//43
    b=roundH(b, c, d, a, x[6],  roundShifts[2][3],0x04881d05);//44
    a=roundH(a, b, c, d, x[9],  roundShifts[2][0],0xd9d4d039L);//45
    d=roundH(d, a, b, c, x[12], roundShifts[2][1],0xe6db99e5L);//46
    c=roundH(c, d, a, b, x[15], roundShifts[2][2],0x1fa27cf8);//47
    b=roundH(b, c, d, a, x[2],  roundShifts[2][3],0xc4ac5665L);//48
    
    a=roundI(a, b, c, d, x[0], roundShifts[3][0],0xf4292244L);//49
    d=roundI(d, a, b, c, x[7], roundShifts[3][1],0x432aff97);//50
    c=roundI(c, d, a, b, x[14],roundShifts[3][2],0xab9423a7L);//51
    b=roundI(b, c, d, a, x[5], roundShifts[3][3],0xfc93a039L);//52
    a=roundI(a, b, c, d, x[12],roundShifts[3][0],0x655b59c3);//53
    d=roundI(d, a, b, c, x[3], roundShifts[3][1],0x8f0ccc92L);//54
    c=roundI(c, d, a, b, x[10],roundShifts[3][2],0xffeff47dL);//55
    b=roundI(b, c, d, a, x[1], roundShifts[3][3],0x85845dd1L);//56
    a=roundI(a, b, c, d, x[8], roundShifts[3][0],0x6fa87e4f);//57
    d=roundI(d, a, b, c, x[15],roundShifts[3][1],0xfe2ce6e0L);//58
    c=roundI(c, d, a, b, x[6], roundShifts[3][2],0xa3014314L);//59
    b=roundI(b, c, d, a, x[13],roundShifts[3][3],0x4e0811a1);//60
    a=roundI(a, b, c, d, x[4], roundShifts[3][0],0xf7537e82L);//61
    d=roundI(d, a, b, c, x[11],roundShifts[3][1],0xbd3af235L);//62
    c=roundI(c, d, a, b, x[2], roundShifts[3][2],0x2ad7d2bb);//63
    b=roundI(b, c, d, a, x[9], roundShifts[3][3],0xeb86d391L);//64
    
    // Adding rather than replacing links this block to every earlier one.
    state[0]+=a;
    state[1]+=b;
    state[2]+=c;
    state[3]+=d;
    
  }

  /**
   * Writes each word as four bytes, lowest first; length counts bytes, so it must be four times
   * the number of words used.
   */
  private static void encodeWords(byte []output, long []input, int length)
  {
    int j=0;
    for(int i=0;i<length;i+=4,j++){
      output[i]   =(byte)(input[j] & 0xFF);
      output[i+1] =(byte)((input[j] >>> 8 ) & 0xFF);
      output[i+2] =(byte)((input[j] >>> 16 ) & 0xFF);
      output[i+3] =(byte)((input[j] >>> 24 ) & 0xFF);
    }
  }

  /**
   * Maps a signed byte to 0..255, for example -1 to 255, so word assembly sees no sign extension.
   */
  private static long toUnsigned(byte i){
    if(i<0) return (long)i & 0xFF;
    else return (long) i;
  }

  /**
   * Runs a complete hash over input and formats the 16 digest bytes as hex, high nibble first.
   */
  public static String digestHex(byte []input){

    byte []bits=input;

    int paddingIndex,padLen;
    Md5Digest md5=new Md5Digest();

    md5.reset();
    md5.update(bits,bits.length);

    //save number of bits
    byte []bitCount=new byte[8];

    // The length field is taken before padding, since padding also advances count.
    encodeWords(bitCount, md5.count,8);
    
    paddingIndex=(((int)(md5.count[0]>>>3)) & 0x3F);

    // Padding brings the buffered bytes to 56 so the 8 length bytes end the last block. 100 bytes
    // leave 36, so 20 are added; 60 bytes leave 60, so 60 are added and the total input becomes
    // 128 bytes, two blocks.
    padLen=(paddingIndex < 56) ?(56-paddingIndex):(120-paddingIndex);
    
    md5.update(PADDING,padLen);
    md5.update(bitCount,8); 
    
    // The state becomes the digest bytes in little-endian order.
    md5.encodeWords(md5.digest, md5.state,16);
    
    byte []digest=md5.digest;
    
    StringBuffer hex=new StringBuffer(digest.length);
    for(int i=0;i<digest.length;i++){
      byte v=digest[i];
      char []hexDigits= {
        '0','1','2','3','4','5','6','7',
        '8','9','A','B','C','D','E','F'
      };

      // Masking after >>> drops the sign bits of a negative byte, so 0xAB gives 10 and 11, written
      // as AB.
      int t=(((int)v)>>>4)&0x0F;
      int h=((int)v)&0x0F;
      char []value=new char[2];
      value[0]=hexDigits[t];
      value[1]=hexDigits[h];
      String s=new String(value);
      hex.append(s);
      
    }
    
    return hex.toString();
  }
}

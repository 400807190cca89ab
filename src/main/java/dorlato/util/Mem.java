package dorlato.util;

/**
 * Helpers for clearing, combining and copying primitive arrays and for
 * rotating the bits of primitive values.
 */
public final class Mem {
  /**
   * This bit mask is needed to validate the bit shift counter passed to rotation
   * methods of the <code>char</code> data type. Whenever the bit mask is
   * applied with the bit shift count, the result number lies between 0 and 15
   * inclusively.
   * 
   * @see #rotateLeftBits(char, int)
   * @see #rotateRightBits(char, int)
   */
  static final int CHAR_BIT_MASK = 15; // 0xF

  /**
   * This bit mask is needed to validate the bit shift counter passed to
   * rotation methods of the <code>byte</code> data type. Whenever the bit
   * mask is applied with the bit shift count, the result number lies between 0
   * and 7 inclusively.
   * 
   * @see #rotateLeftBits(byte, int)
   * @see #rotateRightBits(byte, int)
   */
  static final int BYTE_BIT_MASK = 7; // 0x7

  /**
   * This bit mask is needed to validate the bit shift counter passed to
   * rotation methods of the <code>int</code> data type. Whenever the bit
   * mask is applied with the bit shift count, the result number lies between 0
   * and 31 inclusively.
   * 
   * @see #rotateLeftBits(int, int)
   * @see #rotateRightBits(int, int)
   */
  static final int INT_BIT_MASK = 31; // 0x1F

  /**
   * This bit mask is needed to validate the bit shift counter passed to
   * rotation methods of the <code>short</code> data type. Whenever the bit
   * mask is applied with the bit shift count, the result number lies between 0
   * and 15 inclusively.
   * 
   * @see #rotateLeftBits(short, int)
   * @see #rotateRightBits(short, int)
   */
  static final int SHORT_BIT_MASK = 15; // 0xF

  /**
   * Sets every element of the array to zero.
   * 
   * @param arr
   *          The array byte source.
   */
  public static void clearArray(byte[] arr) {
    // A null array throws NullPointerException before anything is written. An empty array is
    // returned unchanged.
    for (int i = 0; i < arr.length; i++) {
      arr[i] = 0;
    }
  }

  /**
   * Sets every element of the array to zero.
   * 
   * @param arr
   *          The array char source.
   */
  public static void clearArray(char[] arr) {
    // Same rule as the byte version: null throws, and an empty array returns at once.
    for (int i = 0; i < arr.length; i++) {
      arr[i] = 0;
    }
  }

  /**
   * Sets every element of the array to zero.
   * 
   * @param arr
   *          The array int source.
   */
  public static void clearArray(int[] arr) {
    // Same rule as the byte version: null throws, and an empty array returns at once.
    for (int i = 0; i < arr.length; i++) {
      arr[i] = 0;
    }
  }

  /**
   * Sets every element of the array to zero.
   * 
   * @param arr
   *          The array short source.
   */
  public static void clearArray(short[] arr) {
    // Same rule as the byte version: null throws, and an empty array returns at once.
    for (int i = 0; i < arr.length; i++) {
      arr[i] = 0;
    }
  }

  /**
   * Concatenates two arrays.
   * 
   * @param arr1
   *          The array byte source.
   * @param arr2
   *          The array byte source.
   * @return The byte array with arr2 after arr1.
   */
  public static byte[] combineArray(byte[] arr1, byte[] arr2) {
    // The result length is the sum of both lengths, so a null argument throws NullPointerException
    // here, and two empty inputs give an empty array. A sum above Integer.MAX_VALUE wraps
    // negative, and array creation then throws NegativeArraySizeException.
    final byte[] arr = new byte[(arr1.length + arr2.length)];

    for (int i = 0; i < arr1.length; i++) {
      arr[i] = arr1[i];
    }
    for (int i = 0; i < arr2.length; i++) {
      // The offset of arr1.length starts arr2 right after the last element of arr1. For example,
      // lengths 3 and 2 put arr2[0] at index 3.
      arr[(arr1.length + i)] = arr2[i];
    }

    return arr;
  }

  /**
   * Concatenates two arrays.
   * 
   * @param arr1
   *          The array int source.
   * @param arr2
   *          The array int source.
   * @return The int array with arr2 after arr1.
   */
  public static int[] combineArray(int[] arr1, int[] arr2) {
    // Same length rules as the byte version: null throws, and the summed length must not exceed
    // Integer.MAX_VALUE.
    final int[] arr = new int[(arr1.length + arr2.length)];

    for (int i = 0; i < arr1.length; i++) {
      arr[i] = arr1[i];
    }

    for (int i = 0; i < arr2.length; i++) {
      // Shifted by arr1.length so that arr2 follows arr1 directly.
      arr[(arr1.length + i)] = arr2[i];
    }
    return arr;
  }

  /**
   * Copies bytes.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array byte to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, int dOff, byte[] sArr, int sOff,
      int len) {
    // The loop copies front to back. If dArr and sArr are the same array and the destination range
    // begins inside the source range after sOff, elements are overwritten before they are read. An
    // index past either end throws ArrayIndexOutOfBoundsException after the earlier elements have
    // already been written.
    for (int i = 0; i < len; i++) {
      dArr[i + dOff] = sArr[i + sOff];
    }
  }

  /**
   * Copies chars into bytes, big-endian.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array char to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, int dOff, char[] sArr, int sOff,
      int len) {
    // len counts destination bytes, so len / 2 chars are written and an odd last byte is left
    // untouched. For example, len 5 writes 4 bytes.
    for (int i = 0; i < len / 2; i++) {
      // High byte first: char 0x1234 becomes 0x12, 0x34. The byte cast keeps only the low eight
      // bits, so the shift needs no mask.
      dArr[(i << 1) + dOff] = (byte) (sArr[i + sOff] >> 8);
      dArr[(i << 1) + 1 + dOff] = (byte) sArr[i + sOff];
    }
  }

  /**
   * Copies ints into bytes, big-endian.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array int to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, int dOff, int[] sArr, int sOff,
      int len) {
    // len counts bytes, so len / 4 ints are written and up to three trailing bytes are ignored.
    // For example, len 10 writes 8 bytes.
    for (int i = 0; i < len / 4; i++) {
      // Most significant byte first: 0x0A0B0C0D becomes 0A 0B 0C 0D. Sign bits brought in by >>
      // are dropped by the byte cast.
      dArr[(i << 2) + dOff] = (byte) (sArr[i + sOff] >> 24);
      dArr[(i << 2) + 1 + dOff] = (byte) (sArr[i + sOff] >> 16);
      dArr[(i << 2) + 2 + dOff] = (byte) (sArr[i + sOff] >> 8);
      dArr[(i << 2) + 3 + dOff] = (byte) sArr[i + sOff];
    }
  }

  /**
   * Copies shorts into bytes, big-endian.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array short to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, int dOff, short[] sArr, int sOff,
      int len) {
    // Same layout as the char version. A negative short such as 0xFFFE still yields FF FE because
    // the cast discards the sign-extended bits.
    for (int i = 0; i < len / 2; i++) {
      dArr[(i << 1) + dOff] = (byte) (sArr[i + sOff] >> 8);
      dArr[(i << 1) + 1 + dOff] = (byte) sArr[i + sOff];
    }
  }

  /**
   * Copies bytes.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param sArr
   *          The array byte to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, byte[] sArr, int len) {
    for (int i = 0; i < len; i++) {
      dArr[i] = sArr[i];
    }
  }

  /**
   * Copies chars into bytes, big-endian.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param sArr
   *          The array char to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, char[] sArr, int len) {
    // For a non-negative len, len >> 1 equals len / 2. A negative len runs no iterations either
    // way.
    for (int i = 0; i < len >> 1; i++) {
      dArr[i << 1] = (byte) (sArr[i] >> 8);
      dArr[(i << 1) + 1] = (byte) sArr[i];
    }
  }

  /**
   * Copies ints into bytes, big-endian.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param sArr
   *          The array int to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, int[] sArr, int len) {
    // len >> 2 is the number of whole ints covered by len bytes. Remainder bytes are not written.
    for (int i = 0; i < len >> 2; i++) {
      dArr[i << 2] = (byte) (sArr[i] >> 24);
      dArr[(i << 2) + 1] = (byte) (sArr[i] >> 16);
      dArr[(i << 2) + 2] = (byte) (sArr[i] >> 8);
      dArr[(i << 2) + 3] = (byte) sArr[i];
    }
  }

  /**
   * Copies shorts into bytes, big-endian.
   * 
   * @param dArr
   *          The array byte to modify.
   * @param sArr
   *          The array short to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(byte[] dArr, short[] sArr, int len) {
    for (int i = 0; i < len >> 1; i++) {
      dArr[i << 1] = (byte) (sArr[i] >> 8);
      dArr[(i << 1) + 1] = (byte) sArr[i];
    }
  }

  /**
   * Copies big-endian bytes into chars.
   * 
   * @param dArr
   *          The array char to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array byte to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(char[] dArr, int dOff, byte[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len / 2; i++) {
      // Both bytes are masked with 0xFF because a byte is sign-extended when widened. Unmasked, a
      // low byte of 0x80 would OR 0xFF80 into the char. Example: bytes 0x12, 0x80 give 0x1280.
      dArr[i + dOff] = (char) (((sArr[(i << 1) + sOff] & 0xFF) << 8) | (sArr[(i << 1) + 1 + sOff] & 0xFF));
    }
  }

  /**
   * Copies chars.
   * 
   * @param dArr
   *          The array char to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array char to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(char[] dArr, int dOff, char[] sArr, int sOff,
      int len) {
    // Element-for-element copy. Here len counts chars, not bytes as in the mixed-type overloads.
    for (int i = 0; i < len; i++) {
      dArr[i + dOff] = sArr[i + sOff];
    }
  }

  /**
   * Copies ints into chars, high half first.
   * 
   * @param dArr
   *          The array char to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array int to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(char[] dArr, int dOff, int[] sArr, int sOff,
      int len) {
    // len counts bytes of int data, so len / 4 ints each fill two chars. >>> 16 puts the high half
    // first, so 0x12345678 gives 0x1234, 0x5678.
    for (int i = 0; i < len / 4; i++) {
      dArr[(i << 1) + dOff] = (char) (sArr[i + sOff] >>> 16);
      dArr[(i << 1) + 1 + dOff] = (char) sArr[i + sOff];
    }
  }

  /**
   * Copies shorts into chars.
   * 
   * @param dArr
   *          The array char to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array short to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(char[] dArr, int dOff, short[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len; i++) {
      // The cast keeps all sixteen bits, so short -1 becomes char 0xFFFF.
      dArr[i + dOff] = (char) sArr[i + sOff];
    }
  }

  /**
   * Copies big-endian bytes into chars.
   * 
   * @param dArr
   *          The array char to modify.
   * @param sArr
   *          The array byte to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(char[] dArr, byte[] sArr, int len) {
    for (int i = 0; i < len / 2; i++) {
      // Same big-endian assembly and 0xFF masking as the offset version. An odd last byte is not
      // read.
      dArr[i] = (char) (((sArr[(i << 1)] & 0xFF) << 8) | (sArr[(i << 1) + 1] & 0xFF));
    }
  }

  /**
   * Copies chars.
   * 
   * @param dArr
   *          The array char to modify.
   * @param sArr
   *          The array char to read from.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(char[] dArr, char[] sArr, int len) {
    for (int i = 0; i < len; i++) {
      dArr[i] = sArr[i];
    }
  }

  /**
   * Copies ints into chars, high half first.
   * 
   * @param dArr
   *          The array char to modify.
   * @param sArr
   *          The array int to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(char[] dArr, int[] sArr, int len) {
    for (int i = 0; i < len / 4; i++) {
      dArr[(i << 1)] = (char) (sArr[i] >>> 16);
      dArr[(i << 1) + 1] = (char) sArr[i];
    }
  }

  /**
   * Copies shorts into chars.
   * 
   * @param dArr
   *          The array char to modify.
   * @param sArr
   *          The array short to read from.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(char[] dArr, short[] sArr, int len) {
    for (int i = 0; i < len; i++) {
      dArr[i] = (char) sArr[i];
    }
  }

  /**
   * Copies big-endian bytes into ints.
   * 
   * @param dArr
   *          The array int to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array byte to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(int[] dArr, int dOff, byte[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len / 4; i++) {
      // Each byte is masked before shifting. Bytes 0x80 0x00 0x00 0x01 give 0x80000001. An
      // unmasked last byte of 0xFF would sign-extend and set all 32 bits.
      dArr[i + dOff] = ((sArr[(i << 2) + sOff] & 0xFF) << 24)
          | ((sArr[(i << 2) + 1 + sOff] & 0xFF) << 16)
          | ((sArr[(i << 2) + 2 + sOff] & 0xFF) << 8) | (sArr[(i << 2) + 3 + sOff] & 0xFF);
    }
  }

  /**
   * Copies chars into ints, high half first.
   * 
   * @param dArr
   *          The array int to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array char to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(int[] dArr, int dOff, char[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len / 4; i++) {
      // len counts bytes, so len / 4 ints are built from two chars each, with the first char as
      // the high half. The & 0xFFFF has no effect on a char, which widens without sign extension.
      dArr[i + dOff] = ((sArr[(i << 1) + sOff] & 0xFFFF) << 16) | (sArr[(i << 1) + 1 + sOff] & 0xFFFF);
    }
  }

  /**
   * Copies ints.
   * 
   * @param dArr
   *          The array int to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array int to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(int[] dArr, int dOff, int[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len; i++) {
      dArr[i + dOff] = sArr[i + sOff];
    }
  }

  /**
   * Copies shorts into ints, high half first.
   * 
   * @param dArr
   *          The array int to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array short to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(int[] dArr, int dOff, short[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len / 4; i++) {
      // Unlike char, a short is sign-extended when widened, so the & 0xFFFF on the low half is
      // required. Shorts 0x0001 and (short) 0x8000 give 0x00018000, not 0xFFFF8000.
      dArr[i + dOff] = ((sArr[(i << 1) + sOff] & 0xFFFF) << 16) | (sArr[(i << 1) + 1 + sOff] & 0xFFFF);
    }
  }

  /**
   * Copies big-endian bytes into ints.
   * 
   * @param dArr
   *          The array int to modify.
   * @param sArr
   *          The array byte to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(int[] dArr, byte[] sArr, int len) {
    for (int i = 0; i < len / 4; i++) {
      dArr[i] = ((sArr[(i << 2)] & 0xFF) << 24)
          | ((sArr[(i << 2) + 1] & 0xFF) << 16)
          | ((sArr[(i << 2) + 2] & 0xFF) << 8) | (sArr[(i << 2) + 3] & 0xFF);
    }
  }

  /**
   * Copies chars into ints, high half first.
   * 
   * @param dArr
   *          The array int to modify.
   * @param sArr
   *          The array char to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(int[] dArr, char[] sArr, int len) {
    for (int i = 0; i < len / 4; i++) {
      dArr[i] = ((sArr[(i << 1)] & 0xFFFF) << 16) | (sArr[(i << 1) + 1] & 0xFFFF);
    }
  }

  /**
   * Copies ints.
   * 
   * @param dArr
   *          The array int to modify.
   * @param sArr
   *          The array int to read from.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(int[] dArr, int[] sArr, int len) {
    for (int i = 0; i < len; i++) {
      dArr[i] = sArr[i];
    }
  }

  /**
   * Copies shorts into ints, high half first.
   * 
   * @param dArr
   *          The array int to modify.
   * @param sArr
   *          The array short to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(int[] dArr, short[] sArr, int len) {
    for (int i = 0; i < len / 4; i++) {
      dArr[i] = ((sArr[(i << 1)] & 0xFFFF) << 16) | (sArr[(i << 1) + 1] & 0xFFFF);
    }
  }

  /**
   * Copies big-endian bytes into shorts.
   * 
   * @param dArr
   *          The array short to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array byte to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(short[] dArr, int dOff, byte[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len / 2; i++) {
      // The int result is narrowed to short, so bytes 0xFF, 0xFE give -2.
      dArr[i + dOff] = (short) (((sArr[(i << 1) + sOff] & 0xFF) << 8) | (sArr[(i << 1) + 1 + sOff] & 0xFF));
    }
  }

  /**
   * Copies chars into shorts.
   * 
   * @param dArr
   *          The array short to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array char to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(short[] dArr, int dOff, char[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len; i++) {
      // The cast reinterprets the same sixteen bits, so char 0xFFFF becomes short -1.
      dArr[i + dOff] = (short) sArr[i + sOff];
    }
  }

  /**
   * Copies ints into shorts, high half first.
   * 
   * @param dArr
   *          The array short to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array int to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(short[] dArr, int dOff, int[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len / 4; i++) {
      // The arithmetic shift brings in sign bits, but the short cast drops them, so the result
      // matches >>> 16.
      dArr[(i << 1) + dOff] = (short) (sArr[i + sOff] >> 16);
      dArr[(i << 1) + 1 + dOff] = (short) sArr[i + sOff];
    }
  }

  /**
   * Copies shorts.
   * 
   * @param dArr
   *          The array short to modify.
   * @param dOff
   *          The offset to write into <code>dArr</code>.
   * @param sArr
   *          The array short to read from.
   * @param sOff
   *          The offset to read from <code>sArr</code>.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(short[] dArr, int dOff, short[] sArr, int sOff,
      int len) {
    for (int i = 0; i < len; i++) {
      dArr[i + dOff] = sArr[i + sOff];
    }
  }

  /**
   * Copies big-endian bytes into shorts.
   * 
   * @param dArr
   *          The array short to modify.
   * @param sArr
   *          The array byte to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(short[] dArr, byte[] sArr, int len) {
    for (int i = 0; i < len / 2; i++) {
      dArr[i] = (short) (((sArr[(i << 1)] & 0xFF) << 8) | (sArr[(i << 1) + 1] & 0xFF));
    }
  }

  /**
   * Copies chars into shorts.
   * 
   * @param dArr
   *          The array short to modify.
   * @param sArr
   *          The array char to read from.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(short[] dArr, char[] sArr, int len) {
    for (int i = 0; i < len; i++) {
      dArr[i] = (short) sArr[i];
    }
  }

  /**
   * Copies ints into shorts, high half first.
   * 
   * @param dArr
   *          The array short to modify.
   * @param sArr
   *          The array int to read from.
   * @param len
   *          The number of bytes to copy.
   */
  public static void copyArray(short[] dArr, int[] sArr, int len) {
    for (int i = 0; i < len / 4; i++) {
      dArr[(i << 1)] = (short) (sArr[i] >> 16);
      dArr[(i << 1) + 1] = (short) sArr[i];
    }
  }

  /**
   * Copies shorts.
   * 
   * @param dArr
   *          The array short to modify.
   * @param sArr
   *          The array short to read from.
   * @param len
   *          The number of elements to copy.
   */
  public static void copyArray(short[] dArr, short[] sArr, int len) {
    for (int i = 0; i < len; i++) {
      dArr[i] = sArr[i];
    }
  }

  /**
   * Shifts the bits of the given <code>byte</code> data to the left the
   * specified number of bits.
   * 
   * @param val
   *          The <code>byte</code> value to rotate.
   * @param nbits
   *          The number of bits to shift.
   * @return The bit “shifted” or “rotated” <code>byte</code>
   *         value.
   */
  public static byte rotateLeftBits(byte val, int nbits) {
    // bit rotation 0-7 bits to the left
    int mod = nbits & BYTE_BIT_MASK;
    // The byte is masked to 0xFF before the unsigned shift so that its sign bits do not fill the
    // vacated positions. Bits the left shift pushes above bit 7 are dropped by the cast. Example:
    // 0x81 rotated by 1 gives 0x03. For mod 0 the right part shifts by 8 and becomes 0, so val is
    // returned unchanged.
    return (byte) (((val & 0xFF) >>> (8 - mod)) | (val << mod));
  }

  /**
   * Rotates left by nbits modulo 16. A char widens without sign extension, so no mask is needed
   * before the unsigned shift. For mod 0 the shift by 16 yields 0. Example: 0x8001 rotated by 1
   * gives 0x0003.
   */
  public static char rotateLeftBits(char val, int nbits) {
    // bit rotation 0-15 bits to the left
    int mod = nbits & CHAR_BIT_MASK;
    return (char) ((val >>> (16 - mod)) | (val << mod));
  }

  /**
   * Rotates left by nbits modulo 32. When mod is 0, Java reduces the shift by 32 to a shift by 0,
   * so both halves equal val and the OR returns val.
   */
  public static int rotateLeftBits(int val, int nbits) {
    // bit rotation 0-31 bits to the left
    int mod = nbits & INT_BIT_MASK;
    return ((val >>> (32 - mod)) | (val << mod));
  }

  /**
   * Rotates left by nbits modulo 16. The 0xFFFF mask stops a negative short's sign extension from
   * leaking into the right-shifted part. Example: (short) 0x8001 rotated by 1 gives 0x0003.
   */
  public static short rotateLeftBits(short val, int nbits) {
    // bit rotation 0-15 bits to the left
    int mod = nbits & SHORT_BIT_MASK;
    return (short) (((val & 0xFFFF) >>> (16 - mod)) | (val << mod));
  }

  /**
   * Rotates the bits of the value to the right.
   * 
   * @param val
   *          The byte source.
   * @param nbits
   *          The bits to shift.
   * @return The byte value after Right shift.
   */
  public static byte rotateRightBits(byte val, int nbits) {
    // The mask reduces any count, including negative ones, to 0-7. For example, nbits 9 rotates by
    // 1 and nbits -1 rotates by 7.
    int mod = nbits & BYTE_BIT_MASK;
    // Masking with 0xFF before >>> keeps sign bits out, and bits pushed above bit 7 by the left
    // shift are dropped by the cast. Example: 0x03 rotated right by 1 gives 0x81.
    return (byte) ((val << (8 - mod)) | ((val & 0xFF) >>> mod));
  }

  /**
   * Rotates the bits of the value to the right.
   * 
   * @param val
   *          The char source.
   * @param nbits
   *          The bits to shift.
   * @return The char value after Right shift.
   */
  public static char rotateRightBits(char val, int nbits) {
    int mod = nbits & CHAR_BIT_MASK;
    // Example: 0x0003 rotated right by 1 gives 0x8001. When mod is 0 the left part is val << 16,
    // which the char cast drops.
    return (char) ((val << (16 - mod)) | (val >>> mod));
  }

  /**
   * Rotates the bits of the value to the right.
   * 
   * @param val
   *          The int source.
   * @param nbits
   *          The bits to shift.
   * @return The int value after Right shift.
   */
  public static int rotateRightBits(int val, int nbits) {
    // bit rotation 0-31 bits to the right
    return ((val >>> nbits) | (val << (32 - nbits)));
  }

  /**
   * Rotates the bits of the value to the right.
   * 
   * @param val
   *          The short source.
   * @param nbits
   *          The bits to shift.
   * @return The short value after Right shift.
   */
  public static short rotateRightBits(short val, int nbits) {
    // The & 0xFFFF below keeps a negative short's sign extension out of the right-shifted part.
    // Example: 0x0003 rotated right by 1 gives (short) 0x8001.
    int mod = nbits & SHORT_BIT_MASK;
    // bit rotation 0-15 bits to the right
    return (short) ((val << (16 - mod)) | ((val & 0xFFFF) >>> mod));
  }
}

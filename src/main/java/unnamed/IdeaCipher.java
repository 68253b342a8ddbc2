/*
 * Decrypts hex-encoded text with IDEA under the byte key in key. The hex string becomes bytes,
 * each 8-byte block is processed with a decryption subkey schedule derived from the key padded to
 * 16 bytes, and the last six characters of the decoded string are dropped. multiplyMod and
 * inverseMod do the arithmetic modulo 65537, and readWord and writeWord move big-endian 16-bit
 * words in and out of byte arrays.
 */
package unnamed;

public final class IdeaCipher {
	public byte[] key;

	
	/**
	 * Any failure returns "", for example odd-length or non-hex input, or a decoded string shorter
	 * than six characters. The bytes are turned into a String with the platform default encoding.
	 */
	public final String decryptHex(String hex) {
		String plain = "";

		try {
			String decoded = new String(this.cipherBlocks(this.key, IdeaCipher.hexToBytes(hex.getBytes()), false));
			plain = decoded.substring(0, decoded.length() - 6);
		} catch (Exception e) {
		}

		return plain;
	}

	private static int readWord(byte[] source, int offset) {
		// Reads a big-endian unsigned 16-bit word: bytes 0x12, 0x34 give 0x1234.
		return ((source[offset] << 8) & 0xFF00) + (source[offset + 1] & 0xFF);
	}

	private static void writeWord(int value, byte[] target, int offset) {
		// Only the low 16 bits of value are kept, so a carry from an unmasked addition is dropped
		// here.
		target[offset]     = (byte) (value >>> 8);
		target[offset + 1] = (byte) (value);
	}

	/**
	 * Multiplies modulo 65537, with 0 standing for 65536. If an operand is 0, 65536*b is congruent
	 * to -b, which gives 65537 - b. Otherwise the 32-bit product is split into low and high
	 * halves, and lo - hi, plus one when it would go negative, is the residue. For example,
	 * 256*256 = 65536 gives lo 0 and hi 1, so the result is 0 - 1 + 1 = 0, meaning 65536.
	 */
	private static int multiplyMod(int a, int b) {
		if (a == 0) {
			a = 65537 - b;
		} else if (b == 0) {
			a = 65537 - a;
		} else {
			// The product can exceed Integer.MAX_VALUE, but >>> and the mask read it as an
			// unsigned 32-bit value, so the overflow is harmless.
			int product = a * b;
			b = product & 0xFFFF;
			a = product >>> 16;
			a = b - a + (b < a ? 1 : 0);
		}

		return a & 0xFFFF;
	}

	/**
	 * Computes the multiplicative inverse modulo 65537 by the extended Euclidean algorithm,
	 * keeping the coefficients masked to 16 bits. 0 and 1 are their own inverses, since 0 means
	 * 65536, which is -1. For example, y = 2 gives x2 = 32768 and tmp = 1, so the loop is skipped
	 * and the result is 32769; 2*32769 = 65538, which is 1 modulo 65537.
	 */
	private static int inverseMod(int y) {
		if (y < 2) {
			return y;
		}

		int x1 = 1;
		int x2 = 65537 / y;
		int tmp = 65537 % y;

		while (tmp != 1) {
			int quotient = y / tmp;
			y %= tmp;
			x1 = x1 + x2 * quotient & 0xFFFF;

			if (y != 1) {
				quotient = tmp / y;
				tmp %= y;
				x2 = x2 + x1 * quotient & 0xFFFF;
			} else {
				return x1;
			}
		}

		return 1 - x2 & 0xFFFF;
	}

	private static byte[] padTo(byte[] source, int length) {
		int remainder = source.length;
		// Always adds between 1 and length bytes, each holding the pad count. For example, 5 bytes
		// padded to 8 gets three bytes of value 3, while 8 bytes gets a full extra block of eight
		// 8s. Input whose length is already a multiple of 8 therefore gains a ninth block, which
		// also goes through the block loop.
		int padAmount = length - remainder % length;
		int newLength = source.length + padAmount;
		byte[] result = new byte[newLength];

		System.arraycopy(source, 0, result, 0, remainder);

		for (int i = remainder; i < newLength; i++) {
			result[i] = (byte) padAmount;
		}

		return result;
	}

	private byte[] cipherBlocks(byte[] key, byte[] data, boolean isEncrypt) {
		// Only the first 16 bytes of the padded key are used, so a key of 16 bytes or more is
		// effectively truncated to 16.
		byte[] paddedKey = IdeaCipher.padTo(key, 16);
		byte[] paddedData = IdeaCipher.padTo(data, 8);
		int totalLength = paddedData.length;
		int numBlocks = totalLength / 8;
		byte[] result = new byte[totalLength];

		for (int blockIndex = 0; blockIndex < numBlocks; blockIndex++) {
			byte[] keyBlock = new byte[16];
			byte[] dataBlock = new byte[8];
			System.arraycopy(paddedKey, 0, keyBlock, 0, 16);
			System.arraycopy(paddedData, blockIndex << 3, dataBlock, 0, 8);
			int dataOffset = 0;
			byte[] blockKey = keyBlock;
			byte[] blockData = dataBlock;
			byte[] output = new byte[8];
			byte[] keyBytes = blockKey;
			byte[] dataBytes = blockData;
			byte[] encryptedData = output;
			int[] expandedKeys = new int[52];

			if (keyBytes.length < 16) {
				byte[] extendedKey = new byte[16];
				System.arraycopy(keyBytes, 0, extendedKey, extendedKey.length - keyBytes.length, keyBytes.length);
				keyBytes = extendedKey;
			}

			// The first eight subkeys are the key's eight big-endian 16-bit words.
			for (int i = 0; i < 8; i++) {
				expandedKeys[i] = IdeaCipher.readWord(keyBytes, i << 1);
			}

			// Each later group of eight subkeys is the previous group's 128 bits rotated left by
			// 25 bits. Every subkey takes the low 7 bits of one earlier word and the high 9 bits
			// of the next, and the index offsets differ for positions 6 and 7 so that the rotation
			// wraps within the group.
			for (int i = 8; i < 52; i++) {
				if ((i & 7) < 6) {
					expandedKeys[i] = ((expandedKeys[i - 7] & 127) << 9 | expandedKeys[i - 6] >> 7) & 0xFFFF;
				} else if ((i & 7) == 6) {
					expandedKeys[i] = ((expandedKeys[i - 7] & 127) << 9 | expandedKeys[i - 14] >> 7) & 0xFFFF;
				} else {
					expandedKeys[i] = ((expandedKeys[i - 15] & 127) << 9 | expandedKeys[i - 14] >> 7) & 0xFFFF;
				}
			}

			int[] subkeys = expandedKeys;
			int subkeyIndex = 0;
			int inverseIndex = 52;
			int[] inverseSubkeys = new int[52];

			// Compute inverse key schedule
			subkeyIndex++;
			int invKey0 = IdeaCipher.inverseMod(subkeys[0]);
			subkeyIndex++;
			int invKey1 = 0 - subkeys[1] & 0xFFFF;
			subkeyIndex++;
			int invKey2 = 0 - subkeys[2] & 0xFFFF;
			subkeyIndex++;
			int invKey3 = IdeaCipher.inverseMod(subkeys[3]);
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey3;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey2;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey1;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey0;

			for (int r = 1; r < 8; r++) {
				invKey0 = subkeys[subkeyIndex++];
				invKey1 = subkeys[subkeyIndex++];
				inverseIndex--;
				inverseSubkeys[inverseIndex] = invKey1;
				inverseIndex--;
				inverseSubkeys[inverseIndex] = invKey0;
				invKey0 = IdeaCipher.inverseMod(subkeys[subkeyIndex++]);
				invKey1 = 0 - subkeys[subkeyIndex++] & 0xFFFF;
				invKey2 = 0 - subkeys[subkeyIndex++] & 0xFFFF;
				invKey3 = IdeaCipher.inverseMod(subkeys[subkeyIndex++]);
				inverseIndex--;
				inverseSubkeys[inverseIndex] = invKey3;
				inverseIndex--;
				// For the seven middle rounds the two additive keys are stored swapped (forward
				// order inv0, inv2, inv1, inv3); the first and last groups keep their order.
				inverseSubkeys[inverseIndex] = invKey1;
				inverseIndex--;
				inverseSubkeys[inverseIndex] = invKey2;
				inverseIndex--;
				inverseSubkeys[inverseIndex] = invKey0;
			}

			invKey0 = subkeys[subkeyIndex++];
			invKey1 = subkeys[subkeyIndex++];
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey1;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey0;
			invKey0 = IdeaCipher.inverseMod(subkeys[subkeyIndex++]);
			invKey1 = 0 - subkeys[subkeyIndex++] & 0xFFFF;
			invKey2 = 0 - subkeys[subkeyIndex++] & 0xFFFF;
			invKey3 = IdeaCipher.inverseMod(subkeys[subkeyIndex]);
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey3;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey2;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey1;
			inverseIndex--;
			inverseSubkeys[inverseIndex] = invKey0;

			byte[] outBlock = encryptedData;
			byte[] inBlock = dataBytes;
			int[] roundKeys = inverseSubkeys;
			int roundKeyIndex = 0;

			// IDEA block decryption
			int blockWord0 = IdeaCipher.readWord(inBlock, dataOffset);
			int blockWord1 = IdeaCipher.readWord(inBlock, dataOffset + 2);
			int blockWord2 = IdeaCipher.readWord(inBlock, dataOffset + 4);
			int blockWord3 = IdeaCipher.readWord(inBlock, dataOffset + 6);

			// Eight IDEA rounds run with the inverse subkeys. Each round multiplies word 0 and
			// word 3, adds to words 1 and 2, then runs the multiply-add structure with the two MA
			// keys, and the outputs cross-swap the middle words.
			for (int r = 0; r < 8; r++) {
				int x0 = IdeaCipher.multiplyMod(blockWord0, roundKeys[roundKeyIndex++]);
				int x1 = blockWord1 + roundKeys[roundKeyIndex++] & 0xFFFF;
				int x2 = blockWord2 + roundKeys[roundKeyIndex++] & 0xFFFF;
				int x3 = IdeaCipher.multiplyMod(blockWord3, roundKeys[roundKeyIndex++]);
				int savedX1 = x1;
				int savedX2 = x2;
				x2 ^= x0;
				savedX1 ^= x3;
				x2 = IdeaCipher.multiplyMod(x2, roundKeys[roundKeyIndex++]);
				savedX1 = IdeaCipher.multiplyMod(x2 + savedX1 & 0xFFFF, roundKeys[roundKeyIndex++]);
				x2 = x2 + savedX1 & 0xFFFF;
				blockWord0 = x0 ^ savedX1;
				blockWord3 = x3 ^ x2;
				blockWord1 = savedX1 ^ savedX2;
				blockWord2 = x2 ^ x1;
			}

			// The output transformation applies the middle keys crosswise and writes words 1 and 2
			// in swapped order, which undoes the last round's swap. The unmasked additions are cut
			// back to 16 bits by writeWord.
			blockWord0 = IdeaCipher.multiplyMod(blockWord0, roundKeys[roundKeyIndex++]);
			blockWord2 += roundKeys[roundKeyIndex++];
			blockWord1 += roundKeys[roundKeyIndex++];
			blockWord3 = IdeaCipher.multiplyMod(blockWord3, roundKeys[roundKeyIndex]);
			IdeaCipher.writeWord(blockWord0, outBlock, 0);
			IdeaCipher.writeWord(blockWord2, outBlock, 2);
			IdeaCipher.writeWord(blockWord1, outBlock, 4);
			IdeaCipher.writeWord(blockWord3, outBlock, 6);
			System.arraycopy(output, 0, result, blockIndex << 3, 8);
		}

		return result;
	}

	private static byte[] hexToBytes(byte[] hex) {
		if (hex.length % 2 != 0) {
			// Input of odd length is rejected because each output byte needs two hex digits.
			throw new IllegalArgumentException("Length Not Double Num");
		}

		byte[] result = new byte[hex.length / 2];

		for (int i = 0; i < hex.length; i += 2) {
			String tmp = new String(hex, i, 2);
			// Parses each pair of hex digits; for example, "4a" gives 74. A non-hex pair throws
			// NumberFormatException.
			result[i / 2] = (byte) Integer.parseInt(tmp, 16);
		}

		return result;
	}
}

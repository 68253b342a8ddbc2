/*
 * Static helpers for the client: text wrapping and width-limited truncation with an LCDUI Font, an
 * image cache of encoded bytes filled from HTTP downloads, flattening of a parsed tml document
 * into one Hashtable per item, and a settings table kept as one binary record in an RMS record
 * store. parseXmlItems hands its text to MarkupParser and walks the resulting tree two levels
 * deep, storing its cursor in the static entry fields. Settings round-trip through serializeTable,
 * saveSettings, readSettingsRecord and loadSettings, which share one length-prefixed layout and
 * the lazily opened recordStore.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ForumUtils {

	/**
	 * rootEntry, groupEntry and itemEntry are the cursor of parseXmlItems' walk: the document
	 * root, its current child and the current grandchild; they still point at the last parse's
	 * nodes after it returns.
	 */
	private static ListEntry rootEntry;
	
	private static ListEntry groupEntry;
	
	private static ListEntry itemEntry;
	/**
	 * Font that truncateLine measures characters with.
	 */
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Threshold for the estimated cached pixel bytes in loadImage, at two bytes per pixel; a
	 * 100x100 image counts 20000, so three of them (60000) pass it.
	 */
	private static final int CACHE_MEMORY_LIMIT = 40960; // 40KB

	/**
	 * Opened lazily by openStore and then reused for every settings read and write.
	 */
	private static RecordStore recordStore = null;

	/**
	 * Hands the link to the platform through the MIDlet; any failure is ignored, so callers get no
	 * signal.
	 */
	public static void openUrl(String link) {
		try {
			AppContext.midlet.platformRequest(link);
		} catch (Exception e) {
		}
	}

	public static byte[] decodeBase64(String value) {
		return StringCodec.decode(value);
	}

	/**
	 * Copies source[0..length) into dest starting at offset; if either array is too short an
	 * ArrayIndexOutOfBoundsException propagates.
	 */
	public static void copyBytes(byte[] dest, int offset, byte[] source,
			int length) {
		for (int i = 0; i < length; i++) {
			dest[offset + i] = source[i];
		}
	}

	/**
	 * Big-endian, high byte first: 0x0102 gives bytes 01 02, the order DataInputStream.readShort
	 * expects in loadSettings.
	 */
	public static void writeShort(byte[] buffer, int offset, short value) {
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	/**
	 * Writes the low 32 bits big-endian, dropping higher bits; 300 gives 00 00 01 2C.
	 */
	public static void writeInt(byte[] buffer, int offset, long value) {
		buffer[offset] = (byte) ((value >> 24) & 0xFF);
		buffer[offset + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[offset + 3] = (byte) (value & 0xFF);
	}

	/**
	 * Inserts a break wherever the running width would pass maxWidth, counting each character as
	 * its font width plus one pixel, then splits on '\n'; existing newlines reset the width.
	 * Example: maxWidth 10, every char 4 wide: widths 5, 10, then 15 > 10, so a break goes before
	 * the third char and the width restarts at 5.
	 */
	public static String[] wrapText(String input, Font font, int maxWidth) {
		if (input == null || font == null) {
			return new String[] { new StringBuffer("BUG split: ").append(input)
					.toString() };
		}
		StringBuffer buffer = new StringBuffer(input);
		char[] chars = input.toCharArray();
		int lineCount = 0;
		int lineWidth = 0;
		// Number of breaks inserted so far; positions in buffer run ahead of positions in chars by
		// this amount.
		int insertOffset = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\n') {
				lineWidth = 0;
				lineCount++;
			} else {
				lineWidth += font.charWidth(chars[i]) + 1;
				if (lineWidth > maxWidth) {
					buffer.insert(i + insertOffset, '\n');
					lineCount++;
					insertOffset++;
					lineWidth = font.charWidth(chars[i]) + 1;
				}
			}
		}
		// Lines are breaks plus one; the trailing '\n' lets splitLines cut the last line the same
		// way as the others.
		lineCount++;
		buffer.append('\n');
		return splitLines(buffer.toString(), '\n', lineCount);
	}

	/**
	 * Cuts input into exactly count pieces at each '\n'; a non-positive count is first replaced by
	 * the newline count plus one. Splitting is always on '\n', whatever separator is passed.
	 */
	private static String[] splitLines(String input, char separator, int count) {
		String remaining = input;
		if (count <= 0) {
			int lines = 1;
			int pos = -1;
			while ((pos = remaining.indexOf('\n', pos + 1)) >= 0) {
				lines++;
			}
			count = lines;
		}
		if (count < 0) {
			return new String[] { input };
		}
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			int separatorPos = remaining.indexOf('\n');
			// No newline left: the remaining tail fills this slot, and any later slots receive the
			// same tail.
			if (separatorPos == -1) {
				result[i] = remaining;
				continue;
			}
			result[i] = remaining.substring(0, separatorPos);
			remaining = remaining.substring(separatorPos + 1);
		}
		return result;
	}

	public static void clearImageCache() {
		AppContext.cache.clear();
	}

	/**
	 * Returns an Image for cacheKey, decoded from the bytes in the shared AppContext.cache when
	 * present, otherwise downloaded from imageUrl and cached if it decodes. Before either, every
	 * cached entry is decoded to estimate memory; if the estimate passes CACHE_MEMORY_LIMIT the
	 * whole cache is dropped and this call returns null without loading.
	 */
	public static Image loadImage(String imageUrl, String cacheKey) {
		Image resultImage = null;
		byte[] buffer = null;
		Image img = null;

		// Estimate the memory held by cached images; drop the cache when it grows too large.
		int totalPixels = 0;
		Enumeration keys = AppContext.cache.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			buffer = (byte[]) AppContext.cache.get(key);
			img = Image.createImage(buffer, 0, buffer.length);
			// Two bytes per pixel; << binds looser than *, so this is (width*height)*2.
			totalPixels += img.getWidth() * img.getHeight() << 1;
		}
		if (totalPixels > CACHE_MEMORY_LIMIT) {
			AppContext.cache.clear();
		} else {
			if (AppContext.cache.get(cacheKey) == null) {
				InputStream inputStream = null;
				HttpConnection connection = null;
				ByteArrayOutputStream byteArrayOutputStream = null;

				try {
					// Relative paths get a fixed host prepended.
					if (!imageUrl.substring(0, 4).equals("http")) {
						imageUrl = new StringBuffer("http://wap.forum.example")
								.append(imageUrl).toString();
					}

					connection = (HttpConnection) Connector
							.open(imageUrl);
					inputStream = connection.openInputStream();
					int data = 0;
					byteArrayOutputStream = new ByteArrayOutputStream();
					// Reads one byte at a time until end of stream, so the whole response is
					// buffered in memory.
					while ((data = inputStream.read()) != -1) {
						byteArrayOutputStream.write(data);
					}
					imageUrl = null;
					byte[] imageBytes = byteArrayOutputStream.toByteArray();
					byteArrayOutputStream = null;
					resultImage = Image.createImage(imageBytes, 0,
							imageBytes.length);
					// Only bytes that produced an image are put in the cache.
					if (resultImage != null) {
						AppContext.cache.put(cacheKey, imageBytes);
						imageBytes = null;
					}
				} catch (IOException e) {
					// A network failure leaves the result null; the finally block still closes
					// stream and connection.
					System.out.println("Connect Error!");
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (connection != null) {
							connection.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				try {
					// Cache hit: the stored bytes are decoded again, and any failure leaves the
					// result null.
					buffer = (byte[]) AppContext.cache.get(cacheKey);
					resultImage = Image.createImage(buffer, 0, buffer.length);
				} catch (Exception e) {
				}
			}
		}
		return resultImage;
	}

	/**
	 * Returns the longest prefix of the first line that fits maxWidth with defaultFont, each char
	 * counting its width plus one. If a newline comes first the prefix plus '\n' is returned; if
	 * the whole string fits, the input itself. Example: "ab\ncd" with room for both letters gives
	 * "ab\n"; with room only for 'a' it gives "a".
	 */
	public static String truncateLine(String input, int maxWidth) {
		if (input == null || input.equals("")) {
			return new String("");
		}
		String result = "";
		int lineLength = 0;
		if (input == null || input.equals("")) {
			return "";
		}
		try {
			int index = 0;
			while (input.charAt(index) != '\n') {
				lineLength += defaultFont.charWidth(input.charAt(index)) + 1;
				if (lineLength > maxWidth) {
					return result;
				}
				index++;
				if (index == input.length()) {
					return input;
				}
				// result trails index: it holds exactly the characters already measured and found
				// to fit.
				result = input.substring(0, index);
			}
			return new StringBuffer(String.valueOf(result)).append('\n')
					.toString();
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * Decodes data as UTF-8 (falling back to the platform charset), parses it with root tag tml
	 * and flattens every grandchild of the root into a Hashtable mapping "tpp" to the tag name and
	 * each attribute name to its value. Example: <tml><g><post id="7"/></g></tml> gives one table
	 * {tpp=post, id=7}. An exception is printed and the tables collected so far are returned.
	 */
	public static Hashtable[] parseXmlItems(byte[] data) {
		Hashtable[] items;
		Vector elements;
		elements = new Vector();
		try {
			String xmlText = null;
			try {
				xmlText = new String(data, "UTF-8");
			} catch (Exception e) {
				try {
					xmlText = new String(data, "utf-8");
				} catch (Exception e2) {
					xmlText = new String(data);
				}
			}
			MarkupParser parser = new MarkupParser();
			parser.rootName = "tml";

			parser.parse(xmlText);
			// Documents with no <text element turn BrowserScreen repainting off.
			if (xmlText.indexOf("<text") == -1) {
				BrowserScreen.canRepaint=false;
			}

			rootEntry = (ListEntry) parser.tree.root;
			int groupCount = rootEntry.children.size();
			for (int i = 0; i < groupCount; i++) {
				groupEntry = (ListEntry) rootEntry.getChild(i);
				int itemCount = groupEntry.children.size();
				for (int j = 0; j < itemCount; j++) {
					itemEntry = (ListEntry) groupEntry.getChild(j);
					Hashtable itemData = new Hashtable();
					itemData.put("tpp", itemEntry.label);
					// target is the AttributeList the parser stored on the item's tag.
					for (int k = 0; k < itemEntry.target.count; k++) {
						// each attribute takes five slots: slot 1 holds the name, slot 4 the value
						AttributeList attributes = itemEntry.target;
						String name = k >= 0 && k < attributes.count ? attributes.values[k * 5 + 1]
								: null;
						String value = k >= 0 && k < attributes.count ? attributes.values[k * 5 + 4]
								: null;
						itemData.put(name, value);
					}
					elements.addElement(itemData);
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("JXMLParser Exception: ")
					.append(e.getMessage()).toString());
		}

		// Copies the collected tables into an array, empty when nothing was parsed.
		items = new Hashtable[elements.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (Hashtable) elements.elementAt(i);
		}
		return items;
	}

	/**
	 * Rebuilds the table from record 1 in the layout serializeTable writes: a 2-byte entry count,
	 * then per entry a 1-byte key length, key bytes, a 2-byte value length and value bytes. An
	 * empty or unreadable record gives an empty table; an error partway keeps the entries read so
	 * far.
	 */
	public static Hashtable loadSettings() {
		byte[] settingsRecord = null;
		Hashtable settings = new Hashtable();
		settingsRecord = readSettingsRecord();
		if (settingsRecord == null) {
			return settings;
		}
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(settingsRecord);
			DataInputStream dis = new DataInputStream(bais);
			short entryCount = dis.readShort();
			byte[] keyBytes = null;
			byte[] valueBytes = null;

			for (int i = 0; i < entryCount; i++) {
				// Key length is one signed byte, matching the single length byte serializeTable
				// writes.
				short keyLength = dis.readByte();
				keyBytes = readBytes(keyLength, dis);
				String keyStr = decodeUtf(keyBytes, 0, keyLength);
				keyBytes = null;

				short valueLength = dis.readShort();
				valueBytes = readBytes(valueLength, dis);
				String valueStr = decodeUtf(valueBytes, 0, valueLength);
				valueBytes = null;

				settings.put(keyStr, valueStr);
			}
		} catch (Exception e) {
		}
		return settings;
	}

	/**
	 * Encodes table in the layout loadSettings reads. header first holds the 2-byte count; each
	 * pass writes the pending buffer and then builds the next entry into it, so output is count,
	 * entry 1 ... entry n, ending when keys run out. Example: {a=bc} gives 00 01 01 61 00 02 62
	 * 63. Keys and values must be Strings; any failure returns null.
	 */
	public static byte[] serializeTable(Hashtable table) {
		if (table == null) {
			return null;
		}
		byte[] keyBytes = null;
		byte[] valueBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = table.size();
		try {
			String key = null;
			byte[] header = null;
			Enumeration keys = table.keys();
			header = new byte[2];
			writeShort(header, 0, (short)count);

			if (keys.hasMoreElements()) {
				for (;;) {
					baos.write(header);
					if (keys.hasMoreElements()) {
						key = (String) keys.nextElement();
					} else {
						break;
					}
					keyBytes = key.getBytes("UTF-8");
					int keyLengthSize = 1;

					String value = (String) table.get(key);
					valueBytes = value.getBytes("UTF-8");
					short valueLengthSize = 2;

					header = new byte[keyLengthSize + keyBytes.length + valueLengthSize
							+ valueBytes.length];
					int headerOffset = 0;

					// Key length takes one byte and value length two; loadSettings reads exactly
					// these widths.
					header[headerOffset++] = (byte) keyBytes.length;
					System.arraycopy(keyBytes, 0, header, headerOffset,
							keyBytes.length);
					headerOffset += keyBytes.length;

					writeShort(header, headerOffset,
							(short)valueBytes.length);
					headerOffset += 2;

					System.arraycopy(valueBytes, 0, header, headerOffset,
							valueBytes.length);
				}
				return baos.toByteArray();
			} else {
				// Empty table: only the zero count is written.
				baos.write(header);
			}
		} catch (Exception e) {
			return null;
		}
		return baos.toByteArray();
	}

	/**
	 * Reads exactly length bytes; returns null for a non-positive length, and the partly filled
	 * buffer if a read fails.
	 */
	private static byte[] readBytes(int length, DataInputStream dis) {
		if (length <= 0) {
			return null;
		}
		byte[] buffer = null;
		try {
			buffer = new byte[length];

			for (int i = 0; i < length; i++) {
				buffer[i] = dis.readByte();
			}

		} catch (IOException e) {
		}
		return buffer;
	}

	/**
	 * Prepends the 2-byte length header that DataInputStream.readUTF expects, then lets readUTF
	 * decode the bytes as Java modified UTF-8, always from index 0. Any failure, including null
	 * data from a zero-length field, yields "".
	 */
	private static String decodeUtf(byte[] data, int ignoredOffset, int length) {
		String result = "";
		ByteArrayInputStream byteArrayInput = null;
		DataInputStream dataInput = null;
		try {
			byte[] encoded = new byte[length + 2];
			encoded[0] = (byte) (length >> 8);
			encoded[1] = (byte) length;
			System.arraycopy(data, 0, encoded, 2, length);
			byteArrayInput = new ByteArrayInputStream(encoded);
			dataInput = new DataInputStream(byteArrayInput);
			result = dataInput.readUTF();
			dataInput.close();
			dataInput = null;
			byteArrayInput.close();
			byteArrayInput = null;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (dataInput != null) {
				try {
					dataInput.close();
				} catch (IOException e) {
				}
			}
			if (byteArrayInput != null) {
				try {
					byteArrayInput.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Encodes each char separately into 1 to 3 UTF-8 bytes, e.g. U+00E9 becomes C3 A9; the scratch
	 * buffer allows four bytes per char and is trimmed to the bytes used.
	 */
	public static byte[] toUtf8Bytes(String input) {
		if (input == null) {
			return null;
		}
		char ch;
		int length = input.length();
		byte[] utf8Bytes = new byte[length << 2];
		int byteCount = 0;
		for (int i = 0; i < length; i++) {
			ch = input.charAt(i);
			if (ch < 128) {
				utf8Bytes[byteCount++] = (byte) ch;
			} else if (ch < 2048) {
				utf8Bytes[byteCount++] = (byte) (0xC0 | ch >> 6 & 0x1F);
				utf8Bytes[byteCount++] = (byte) (0x80 | ch >> 0 & 0x3F);
			} else if (ch < 65536) {
				utf8Bytes[byteCount++] = (byte) (0xE0 | ch >> 12 & 0xF);
				utf8Bytes[byteCount++] = (byte) (0x80 | ch >> 6 & 0x3F);
				utf8Bytes[byteCount++] = (byte) (0x80 | ch >> 0 & 0x3F);
			} else if (ch < 2097152) {
				utf8Bytes[byteCount++] = (byte) (0xF0 | ch >> 18 & 0x7);
				utf8Bytes[byteCount++] = (byte) (0x80 | ch >> 12 & 0x3F);
				utf8Bytes[byteCount++] = (byte) (0x80 | ch >> 6 & 0x3F);
				utf8Bytes[byteCount++] = (byte) (0x80 | ch >> 0 & 0x3F);
			}

		}

		byte[] result = new byte[byteCount];
		for (int i = 0; i < byteCount; i++) {
			result[i] = utf8Bytes[i];
		}
		return result;
	}

	/**
	 * A newly created store gets an empty record, so it has record 1. Settings are always read from
	 * and written to record id 1. A store that cannot be opened throws to the caller.
	 */
	private static RecordStore openStore() throws RecordStoreException {
		// Opened once per run, created if absent.
		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore("qqforum", true);
			} catch (RecordStoreException e) {
				throw e;
			}
			byte[] emptyRecord = new byte[0];
			// Guarantees record id 1 exists so saveSettings can overwrite it with setRecord.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(emptyRecord, 0, 0);
			}
		}
		return recordStore;
	}

	private static byte[] readSettingsRecord() {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = openStore();
			data = rs.getRecord(1);
		} catch (RecordStoreException e) {
		}
		// The empty placeholder record from openStore reads as no settings.
		if (data == null || data.length == 0) {
			return null;
		}
		return data;
	}

	/**
	 * Overwrites record 1 with data; every error, including a null array, is swallowed.
	 */
	public static void saveSettings(byte[] data) {
		try {
			RecordStore rs = openStore();
			rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
		}
	}
}

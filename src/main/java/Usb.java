/*
 * Sends vendor commands through the native driver calls of UsbDriverCaller and converts the
 * replies. Each query sends a command code with two 16-bit arguments and reads a reply of fixed
 * size. It returns null (or -1) when the reply length differs, and otherwise decodes the bytes
 * little-endian. 32-bit arguments are split into the low half in index and the high half in value.
 * Usb17 binds one handle for reading and writing fastener names.
 */
import java.io.UnsupportedEncodingException;

class Usb extends UsbDriverCaller {
	public final static int VENDOR_START_BULK = 0x00;
	public final static int VENDOR_GET_PRODUCT_SPECIFICATION = 0x01;
	public final static int VENDOR_SET_COMMAND_DATA = 0x02;
	public final static int VENDOR_GET_FASTENER_LENGTH = 0x07;
	public final static int VENDOR_GET_FASTENER = 0x08;
	public final static int VENDOR_SET_FASTENER = 0x09;
	public final static int VENDOR_GET_FLASH_CHANGED = 0x0B;
	public final static int VENDOR_CLEAR_FLASH_CHANGED = 0x0C;
	public final static int VENDOR_SET_BULK_SIZE = 0x0D;
	
	public final static int VENDOR_GET_FLASH_BYTE = 0x0E;
	public final static int VENDOR_GET_FLASH_WORD  = 0x0F;
	public final static int VENDOR_GET_FLASH_DWORD  = 0x10;

	public final static int VENDOR_GET_USED_CELLS = 0x11;
	public final static int VENDOR_GET_FIRST_CELL = 0x12;
	public final static int VENDOR_GET_CELLS_ADDRESS = 0x13;
	
	public final static int VENDOR_GET_AUTORUN = 0x14;
	
	public final static int VENDOR_RECOVER = 0x32;
	
	public final static int VENDOR_GET_SCREEN_WIDTH  = 0x64;
	public final static int VENDOR_GET_SCREEN_HEIGHT = 0x65;
	public final static int VENDOR_GET_SCREEN_DOT    = 0x66;

	/**
	 * Compared with the status returned by executeCommand.
	 */
	public final static int ERROR_NO = 0;
	public final static int ERROR_TIMEOUT = 1;
	public final static int ERROR_UNKNOWN = 2;
	
	
	/**
	 * Gets five times the usual timeout; the length is split into low and high 16 bits.
	 */
	public static boolean startBulk(Handle handle, int dataLength) {
		return executeCommand(handle, VENDOR_START_BULK
				, dataLength & 0x0000FFFF, dataLength >>> 16, 5*IOCTL_TIMEOUT) == ERROR_NO;
	}
	
	public static int[] getProductSpecification(Handle handle) {
		byte[] buffer = new byte[256];
		// Version 0x0A takes the command and its 6-byte reply in two calls; other versions use one
		// combined call.
		if (getUsbVer() == 0x0A) {
			if (executeCommand(handle, VENDOR_GET_PRODUCT_SPECIFICATION,	0, 0, 1*IOCTL_TIMEOUT) != ERROR_NO)
				return null;
			if (readCommandData(handle, buffer, 6, 1*READ_TIMEOUT) != 6)
				return null;
		} else {
			if (executeCommandGetData(handle, VENDOR_GET_PRODUCT_SPECIFICATION,	0, 0, buffer, 6, 1*IOCTL_TIMEOUT) != 6)
				return null;
		}
		// Three unsigned 16-bit little-endian values; bytes 0x34,0x12 give 0x1234.
		return new int[] { bytesToInt(buffer[0], buffer[1], 0,0)
				         , bytesToInt(buffer[2], buffer[3], 0,0)
				         , bytesToInt(buffer[4], buffer[5], 0,0) };
	}
	
	public static Integer getUsedCells(Handle handle) {
		byte[] buff = new byte[2];
		if (executeCommandGetData(handle, VENDOR_GET_USED_CELLS,	0, 0, buff, 2, 1*IOCTL_TIMEOUT) != 2)
			return null;
		return makeInt(buff);
	}

	public static Integer getCellsAddress(Handle handle) {
		byte[] buff = new byte[4];
		if (executeCommandGetData(handle, VENDOR_GET_CELLS_ADDRESS,	0, 0, buff, 4, 1*IOCTL_TIMEOUT) != 4)
			return null;
		return makeInt(buff);
	}

	public static Integer getFirstCell(Handle handle) {
		byte[] buff = new byte[2];
		if (executeCommandGetData(handle, VENDOR_GET_FIRST_CELL,	0, 0, buff, 2, 1*IOCTL_TIMEOUT) != 2)
			return null;
		return makeInt(buff);
	}

	public static boolean setBulkSize(Handle handle, int value) {
		return executeCommand(handle, VENDOR_SET_BULK_SIZE
				, value, 0, 1*READ_TIMEOUT) == ERROR_NO;
	}

	public static Integer getFlashByte(Handle handle, int address) {
		byte[] buff = new byte[1];
		if (executeCommandGetData(handle, VENDOR_GET_FLASH_BYTE
				, address & 0x0000FFFF, address >>> 16, buff, 1, 1*IOCTL_TIMEOUT) != 1)
			return null;
		return makeInt(buff);
	}

	public static Integer getFlashWord(Handle handle, int address) {
		byte[] buff = new byte[2];
		if (executeCommandGetData(handle, VENDOR_GET_FLASH_WORD
				, address & 0x0000FFFF, address >>> 16, buff, 2, 1*IOCTL_TIMEOUT) != 2)
			return null;
		return makeInt(buff);
	}

	public static Integer getFlashDword(Handle handle, int address) {
		byte[] buff = new byte[4];
		if (executeCommandGetData(handle, VENDOR_GET_FLASH_DWORD
				, address & 0x0000FFFF, address >>> 16, buff, 4, 1*IOCTL_TIMEOUT) != 4)
			return null;
		return makeInt(buff);
	}

	public static Float getAutorun(Handle handle) {
		byte[] buff = new byte[4];
		if (executeCommandGetData(handle, VENDOR_GET_AUTORUN
				, 0, 0, buff, 4, 1*IOCTL_TIMEOUT) != 4)
			return null;
		// The four reply bytes are the raw bits of a float.
		return Float.intBitsToFloat(makeInt(buff));
	}

	public static Boolean isFlashChanged(Handle handle) {
		byte[] buff = new byte[1];
		if (executeCommandGetData(handle, VENDOR_GET_FLASH_CHANGED
				, 0, 0, buff, 1, 1*IOCTL_TIMEOUT) != 1)
			return null;
		return buff[0] != 0;
	}
	
	/**
	 * Returns null on failure and true otherwise; it never returns false.
	 */
	public static Boolean clearFlashChanged(Handle handle) {
		if (executeCommand(handle, VENDOR_CLEAR_FLASH_CHANGED, 0, 0, 1*IOCTL_TIMEOUT) != ERROR_NO )
			return null;
		return true;
	}
	
	public static int getFastenerLength(Handle handle) {
		byte[] buff = new byte[1];
		// Only a negative count gives -1; a shorter reply leaves the byte at 0.
		if (executeCommandGetData(handle, VENDOR_GET_FASTENER_LENGTH
				, 0, 0, buff, 1, 1*IOCTL_TIMEOUT) < 0 )
			return -1;
		return bytesToInt(buff[0], 0, 0, 0);
	}
	
	/**
	 * Byte 0 is a flag, where 0xFF means an empty name; the rest is text in Cp1251 for language 0
	 * and Cp1250 for any other. Control bytes 0 to 31 after the flag become spaces before
	 * decoding, and the result is trimmed.
	 */
	public static String getFastener(Handle handle, int lang, int fastener, int fastenerLength) {
		byte[] buff = new byte[fastenerLength];
		int n = executeCommandGetData(handle, VENDOR_GET_FASTENER
				, lang, fastener, buff, buff.length, 1*IOCTL_TIMEOUT);
		if (n != buff.length)
			return null;
		for (int i = 1; i< n; i++)
			if (buff[i] >= 0 && buff[i] < ' ')
				buff[i] = 0x20;
		if (buff[0] == -1)
			return "";
		String codePage;
		switch (lang) {
		case 0:
			codePage = "Cp1251"; break;
		default:
			codePage = "Cp1250";
		}
		try {
			return new String(buff, 1, n - 1, codePage).trim();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Little-endian: {0x01,0x02} gives 0x0201 = 513. Four bytes with a high top bit give a
	 * negative int.
	 */
	private static int makeInt(byte[] bytes) {
		int res = 0;
		for(int i = 0; i < bytes.length; i++) {
			res |= (bytes[i] & 0xFF) << (i * 8); 
		}
		return res;
	}
	
	/**
	 * Version 0 fails and 0x0A succeeds without any command. Otherwise it polls up to 256 single
	 * bytes, passing the current match position, and succeeds once the whole marker string has
	 * arrived in a row. A mismatch restarts matching at 0.
	 */
	public static boolean recover(Handle handle) {
		int ver = getUsbVer();
		if (ver == 0) {
			return false;
		}
		if (ver == 0x0A) {
			return true;
		}
		byte[] buffer = new byte[1];
		final String recover_str = "INTERPRIBOR";
		int index = 0;
		for (int i = 0; i < 256; i++) {
			if (executeCommandGetData(handle, VENDOR_RECOVER, 0, index, buffer, buffer.length, 1*IOCTL_TIMEOUT) != buffer.length) {
				return false;
			}
			if (recover_str.charAt(index) == (char) buffer[0]) {
				index++;
			} else {
				index = 0;
			}
			if (index == recover_str.length()) {
				return true;
			}						
		}
		return false;
	}
	

	/**
	 * Fastener names of the device, read and written on one handle.
	 */
	public static class Usb17 {
		private final Handle handle;

		public Usb17(Handle handle) {
			this.handle = handle;
		}

		public int getFastenerLength() {
			return Usb.getFastenerLength(handle);
		}

		/**
		 * Writes one name in the layout getFastener reads: a first byte of 0xFF for an empty name,
		 * else the name after the first byte, padded with spaces to maxLength bytes.
		 */
		public boolean setFastener(String value, int maxLength, int language, int index) {
			byte[] buff = new byte[maxLength];
			java.util.Arrays.fill(buff, (byte) ' ');
			buff[0] = value.length() == 0 ? (byte) 0xFF : 0;
			try {
				byte[] name = value.getBytes(language == 0 ? "Cp1251" : "Cp1250");
				// Names longer than maxLength - 1 bytes are cut; the unused tail stays spaces.
				// Example: AB with maxLength 5 gives 0x00,'A','B',' ',' '.
				System.arraycopy(name, 0, buff, 1, Math.min(name.length, maxLength - 1));
			} catch (UnsupportedEncodingException e) {
				return false;
			}
			// Succeeds only when the device accepts the whole buffer.
			return executeCommandSetData(handle, VENDOR_SET_FASTENER
					, language, index, buff, buff.length, 1*IOCTL_TIMEOUT) == buff.length;
		}
	}
}

/**
 * Binds the native UsbDriverCaller library, which is loaded when the class initializes, and
 * exposes its device calls as static methods. Handle carries four native handle values, which
 * start as the library's invalid value. A Handle counts as valid only once its read-command handle
 * has been replaced. bytesToInt and bytesToFloat assemble little-endian values from reply bytes.
 */
public class UsbDriverCaller {
	public static class Handle {
		/**
		 * Fetched from the native library when Handle is first initialized.
		 */
		private static final int INVALID_HANDLE = getInvalidHandleValue();
		private int readCommandHandle = INVALID_HANDLE;
		private int writeCommandHandle = INVALID_HANDLE;
		private int readHandle = INVALID_HANDLE;
		private int writeHandle = INVALID_HANDLE;
		
		public boolean isValid() {
			return readCommandHandle != INVALID_HANDLE;
		}
	}

	public static final int IOCTL_TIMEOUT = 1000;
	public static final int READ_TIMEOUT = 500;
	public static final int WRITE_TIMEOUT = 500;


	static {
		System.loadLibrary("UsbDriverCaller");
	}
	
	public static native int getDebugValue();
	public static native String getDebugString();
	
	public static native int getInvalidHandleValue();
	
	public static native int getError();
	
	public static native Handle open(int[] deviceIndex);
	
	public static native void close(Handle handle);

	public static native int read(Handle handle, byte[] buffer, int bufferSize, int timeOut);
	
	public static native int write(Handle handle, byte[] buffer, int bufferSize, int timeOut);
	
	public static native int executeCommand(Handle handle
			, int command, int index, int value, int timeOut);
	
	public static native int executeCommandGetData(Handle handle
			, int command, int index, int value, byte[] buffer, int bufferSize, int timeOut);
	
	public static native int executeCommandSetData(Handle handle
			, int command, int index, int value, byte[] buffer, int bufferSize, int timeOut);
	
	public static native int readCommandData(Handle handle, byte[] buffer, int bufferSize, int timeOut);
	
	public static native int writeCommandData(Handle handle, byte[] buffer, int bufferSize, int timeOut);

	public static native int getUsbVer();
	
	/**
	 * Keeps only the low byte of each argument, so -1 counts as 0xFF; (0x34,0x12,0,0) gives
	 * 0x1234.
	 */
	protected static int bytesToInt(int b0, int b1, int b2, int b3) {
		return ((0xff&b0)|(0xff00&(b1<<8))|(0xff0000&(b2<<16))|(0xff000000&(b3<<24)));
	}
	
	protected static float bytesToFloat(int b0, int b1, int b2, int b3) {
		return Float.intBitsToFloat(bytesToInt(b0, b1, b2, b3));
	}
}

/*
 * Decodes values from a raw device memory byte array and carries two per-model settings, an
 * autorun float and a table of Data.Fastener entries, both null until set. The static readers
 * build little-endian integers and floats and a calendar from six leading bytes, while the
 * cell-size and item-creation methods throw WrongPlaceException in this class.
 */
import java.util.GregorianCalendar;

//======================================================================//

public class
DeviceModel {
/**
 * The offsets leave 3 bytes each for date and time and 2 bytes each for prev, next and number, so
 * the fixed part ends at 12.
 */
public static final int MEM_CELL_DATE			= 0;
public static final int MEM_CELL_TIME			= 3;
public static final int MEM_CELL_PREV			= 6;
public static final int MEM_CELL_NEXT			= 8;
public static final int MEM_CELL_NUMBER			= 10;
public static final int MEM_CELL_BASE_SIZE		= 12;
private Float autorunF = null;
private Data.Fastener[][] fasteners = null;

//----------------------------------------------------------------------//

public int getCellBaseSize() throws WrongPlaceException {
	// Throws on every call, as do getCellSize and createItem, so no cell size or item comes from
	// this class itself.
	throw new WrongPlaceException();
}

//----------------------------------------------------------------------//

public int getCellSize() throws WrongPlaceException {
	throw new WrongPlaceException();
}

//----------------------------------------------------------------------//

public Data.Item createItem(byte[] mem) throws WrongPlaceException {
	throw new WrongPlaceException();
}

//----------------------------------------------------------------------//

static public int readInt(byte[] mem, int index, int bytes) {
	int result = 0;
	for (int i = 0; i < bytes; i ++) {
		// Little-endian: byte i moves up by 8*i bits, and the 0xff mask keeps a negative byte from
		// sign-extending. Example with bytes {0x34, 0x12}: 0x34 | 0x1200 = 0x1234 = 4660.
		result |= (0xff & mem[index + i]) << (i * 8);
	}
	return result;
}

//----------------------------------------------------------------------//

static public int readInt8(byte[] mem, int index) {
	// Returns the byte signed, so 0xFF gives -1, unlike readInt(mem, index, 1), which gives 255.
	return mem[index];
}

//----------------------------------------------------------------------//

static public int readInt16(byte[] mem, int index) {
	return readInt(mem, index, 2);
}

//----------------------------------------------------------------------//

static public int readInt32(byte[] mem, int index) {
	return readInt(mem, index, 4);
}

//----------------------------------------------------------------------//

static public float readFloat(byte[] mem, int index) {
	return Float.intBitsToFloat(readInt(mem, index, 4));
}

//----------------------------------------------------------------------//

static public GregorianCalendar readDate(byte[] mem) {
	// Bytes 0 to 5 are taken as day, month, year after 2000, hour, minute and second; the month is
	// 1-based in memory and 0-based in Calendar, hence the minus 1.
	return new GregorianCalendar(
		2000 + mem[2], mem[1] - 1, mem[0], mem[3], mem[4], mem[5]
	);
}

//----------------------------------------------------------------------//

public Float getAutorunF() {
	return autorunF;
}

//----------------------------------------------------------------------//

public void setAutorunF(Float value) {
	this.autorunF = value;
}

//----------------------------------------------------------------------//

public Data.Fastener[][] getFasteners() {
	return fasteners;
}

//----------------------------------------------------------------------//

public void setFasteners(Data.Fastener[][] value) {
	this.fasteners = value;
}

//----------------------------------------------------------------------//

}

//======================================================================//

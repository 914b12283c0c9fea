/**
 * Decodes one stored measurement cell from a byte array into a new Data.Item, using fixed byte
 * offsets for the measure mode, fastener fields, first and last F and S values, and the F/S
 * series. S values are stored as 16-bit integers in tenths and scaled by 0.1, e.g. raw 123 becomes
 * 12.3. The fastener byte indexes two parallel tables from getFasteners, and the item is saved
 * only for modes 0 and 1.
 */
public class Model001 extends DeviceModel {

    public final static int MEM_CELL_MEASUREMODE = 13;
    public final static int MEM_CELL_FASTENER = 14;
    public final static int MEM_CELL_FASTENERLENGTH = 15;
    public final static int MEM_CELL_FASTENERDIAMETER = 16;
    public final static int MEM_CELL_FLAST = 17;
    public final static int MEM_CELL_SLAST = 21;
    public final static int MEM_CELL_F0 = 23;
    public final static int MEM_CELL_S0 = 27;
    public final static int MEM_CELL_FI_COUNT = 29;
    public final static int MEM_CELL_FI = 30;
    public final static int MEM_CELL_SI = 34;

    public final static int MEM_SINGLEMODE_CELL_SIZE = 30;
    public final static int MEM_CONTINUOUSMODE_CELL_SIZE = 10*30;
    public final static int MEM_CELL_SIZE = 300;

    public int getCellBaseSize() throws WrongPlaceException {
        return MEM_CELL_BASE_SIZE;
    }

    public int getCellSize() throws WrongPlaceException  {
        return MEM_CELL_SIZE;
    }

    /**
     * Reads are relative to the start of mem, so the array must begin at the cell and hold at
     * least getCellSize bytes.
     */
    public Data.Item createItem(byte[] mem) throws WrongPlaceException {
        Data.Item item = Global.data.list.createItem();
        item.date = readDate(mem);
        item.number = readInt16(mem, MEM_CELL_NUMBER);

        item.measureMode = readInt8 (mem, MEM_CELL_MEASUREMODE);
        item.fastenerLength = readInt8 (mem, MEM_CELL_FASTENERLENGTH);
        item.fastenerDiameter = readInt8 (mem, MEM_CELL_FASTENERDIAMETER);

        item.f0 = readFloat (mem, MEM_CELL_F0);
        item.s0 = readInt16(mem, MEM_CELL_S0)*0.1f;
        item.fLast = readFloat (mem, MEM_CELL_FLAST);
        item.sLast = readInt16(mem, MEM_CELL_SLAST)*0.1f;

        {
            int fastenerIndex = readInt8(mem, MEM_CELL_FASTENER);
            Data.Fastener[][] fasteners = getFasteners();
            // The same index picks one entry from each of the two fastener tables, so both must
            // hold at least fastenerIndex+1 entries.
            item.fastenerRus = fasteners[0][fastenerIndex].id;
            item.fastenerEng = fasteners[1][fastenerIndex].id;
        }

        switch (item.measureMode) {
            case 0: {// Continuous measure
                // The stored count excludes the leading point, so a count byte of 2 gives n=3: the
                // fixed start point plus F at 30 and 36 and S at 34 and 40, each record being 6
                // bytes apart.
                int n = readInt8(mem, MEM_CELL_FI_COUNT)+1;
                float[] fi = new float[n];
                float[] si = new float[n];
                // The series always begins at the autorun F with S zero, ahead of the stored
                // records.
                fi[0] = getAutorunF();
                si[0] = 0;
                for (int i = 0; i < n-1; ++i) {
                    fi[i+1] = readFloat (mem, MEM_CELL_FI+i*6);
                    si[i+1] = readInt16(mem, MEM_CELL_SI+i*6)*0.1f;
                }
                item.setFi(fi);
                item.setSi(si);
                item.saveBin();
                break;
            }
            case 1:	// Single measure
            {
                item.setFi(null);
                item.setSi(null);
                item.saveBin();
                break;
            }
            // Any other mode leaves the series unset and the item unsaved, but it is still
            // returned.
            default:
                break;
        }

        return item;
    }
}

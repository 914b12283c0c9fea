/**
 * Decodes one stored measurement cell from a byte array into a new Data.Item for a layout in which
 * the fastener length takes two bytes, which moves every following offset up by one byte. S values
 * are stored as 16-bit integers in tenths and scaled by 0.1, the fastener byte indexes two
 * parallel tables from getFasteners, and the F/S series or its absence is saved only for modes 0
 * and 1. The cell is 301 bytes long.
 */
public class Model002 extends DeviceModel {

    public final static int MEM_CELL_MEASUREMODE = 13;
    public final static int MEM_CELL_FASTENER = 14;
    public final static int MEM_CELL_FASTENERLENGTH = 15;
    public final static int MEM_CELL_FASTENERDIAMETER = 17;
    public final static int MEM_CELL_FLAST = 18;
    public final static int MEM_CELL_SLAST = 22;
    public final static int MEM_CELL_F0 = 24;
    public final static int MEM_CELL_S0 = 28;
    public final static int MEM_CELL_FI_COUNT = 30;
    public final static int MEM_CELL_FI = 31;
    public final static int MEM_CELL_SI = 35;

    public final static int MEM_SINGLEMODE_CELL_SIZE = 31;
    public final static int MEM_CONTINUOUSMODE_CELL_SIZE = 301;
    public final static int MEM_CELL_SIZE = 301;

    public int getCellBaseSize() throws WrongPlaceException {
        return MEM_CELL_BASE_SIZE;
    }

    public int getCellSize() throws WrongPlaceException {
        return MEM_CELL_SIZE;
    }

    public Data.Item createItem(byte[] mem) throws WrongPlaceException {
        Data.Item item = Global.data.list.createItem();
        item.date = readDate(mem);
        item.number = readInt16(mem, MEM_CELL_NUMBER);

        item.measureMode = readInt8 (mem, MEM_CELL_MEASUREMODE);
        // Read as 16 bits at 15, which is why the diameter sits at 17 and not 16.
        item.fastenerLength = readInt16 (mem, MEM_CELL_FASTENERLENGTH);
        item.fastenerDiameter = readInt8 (mem, MEM_CELL_FASTENERDIAMETER);

        item.f0 = readFloat (mem, MEM_CELL_F0);
        item.s0 = readInt16(mem, MEM_CELL_S0)*0.1f;
        item.fLast = readFloat (mem, MEM_CELL_FLAST);
        item.sLast = readInt16(mem, MEM_CELL_SLAST)*0.1f;

        {
            int fastenerIndex = readInt8(mem, MEM_CELL_FASTENER);
            Data.Fastener[][] fasteners = getFasteners();
            item.fastenerRus = fasteners[0][fastenerIndex].id;
            item.fastenerEng = fasteners[1][fastenerIndex].id;
        }

        switch (item.measureMode) {
            case 0: {// Continuous mode
                // A count byte of 2 gives n=3: the autorun start point plus records at F offsets
                // 31 and 37 and S offsets 35 and 41.
                int n = readInt8(mem, MEM_CELL_FI_COUNT)+1;
                float[] fi = new float[n];
                float[] si = new float[n];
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
                // Single mode stores no series; the item keeps only the first and last values read
                // above.
                item.setFi(null);
                item.setSi(null);
                item.saveBin();
                break;
            }
            // Unknown modes leave the item unsaved but still return it.
            default:
                break;
        }

        return item;
    }
}

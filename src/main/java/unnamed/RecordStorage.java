/*
 * Keeps two record stores: Firstload holds one flag byte, and Activation holds five shorts that
 * init loads into PlayerStats.limits. On the first run, init writes defaults to both stores; on
 * later runs it loads the saved shorts. In both cases it writes the values back. Every read or
 * write opens the store, touches only record 1 and closes it again. Exceptions are caught, so a
 * failed read leaves the fields as they were.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    public static short activationA;
    public static short activationB;
    public static short activationC;
    public static short activationD;
    public static short activationE;
    public static short spareValue = 0;
    /**
     * 0 means no saved flag was found; 1 is stored once init has run.
     */
    private static byte firstLoadFlag = 0;

    public static void init() {
        syncFirstLoad(false);
        // A missing Firstload record or a read error both leave the flag at 0, so the defaults are
        // applied.
        if (firstLoadFlag == 0) {
            firstLoadFlag = 1;
            syncFirstLoad(true);
            PlayerStats.limits = new int[]{2, 2, 0, 1, 1};
        } else {
            // If the Activation store is empty, the fields keep their current values, so limits
            // gets zeros on the first call.
            syncActivation(false);
            PlayerStats.limits = new int[]{activationA, activationB, activationC, activationD, activationE};
        }

        // Copies limits back into the shorts so the save below stores exactly what limits holds;
        // each value is narrowed to a short.
        activationA = (short)PlayerStats.limits[0];
        activationB = (short)PlayerStats.limits[1];
        activationC = (short)PlayerStats.limits[2];
        activationD = (short)PlayerStats.limits[3];
        activationE = (short)PlayerStats.limits[4];
        syncActivation(true);
    }

    /**
     * Record 1 holds five big-endian shorts, A to E. When saving, an empty store gets a new record
     * and otherwise record 1 is overwritten.
     */
    public static final void syncActivation(boolean save) {
        RecordStore store;
        if (!save) {
            try {
                if ((store = RecordStore.openRecordStore("Activation", true)).getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    DataInputStream in;
                    activationA = (in = new DataInputStream(new ByteArrayInputStream(record))).readShort();
                    activationB = in.readShort();
                    activationC = in.readShort();
                    activationD = in.readShort();
                    activationE = in.readShort();
                    in.close();
                }

                store.closeRecordStore();
            } catch (Exception e) {
            }

        } else {
            try {
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream out;
                (out = new DataOutputStream(bytesOut)).writeShort(activationA);
                out.writeShort(activationB);
                out.writeShort(activationC);
                out.writeShort(activationD);
                out.writeShort(activationE);
                byte[] bytes = bytesOut.toByteArray();
                out.close();
                if ((store = RecordStore.openRecordStore("Activation", true)).getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }

                store.closeRecordStore();
            } catch (Exception e) {
            }

        }
    }

    /**
     * The same pattern as syncActivation, with one byte in record 1. A failed read sets the flag
     * back to 0.
     */
    private static void syncFirstLoad(boolean save) {
        RecordStore store;
        if (!save) {
            try {
                if ((store = RecordStore.openRecordStore("Firstload", true)).getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    DataInputStream in;
                    firstLoadFlag = (in = new DataInputStream(new ByteArrayInputStream(record))).readByte();
                    in.close();
                }

                store.closeRecordStore();
            } catch (Exception e) {
                firstLoadFlag = 0;
            }

        } else {
            try {
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream out;
                (out = new DataOutputStream(bytesOut)).writeByte(firstLoadFlag);
                byte[] bytes = bytesOut.toByteArray();
                out.close();
                if ((store = RecordStore.openRecordStore("Firstload", true)).getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }

                store.closeRecordStore();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns a one-byte array holding the first byte of record 1 in rs_SMS, or 0 when the store
     * is empty or cannot be read.
     */
    public static final byte[] readSmsState() {
        byte[] state = new byte[]{0};

        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("rs_SMS", true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));

                for(int i = 0; i < state.length; ++i) {
                    state[i] = in.readByte();
                }

                in.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        return state;
    }
}

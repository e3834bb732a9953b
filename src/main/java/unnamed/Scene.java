/*
 * Wraps one MIDP RecordStore at a time. openStore creates the named store if it is absent, records
 * hold strings in the platform's default encoding, and closeStore releases the store. Every method
 * but openStore and closeStore needs an open store; without one, store is null and they throw
 * NullPointerException.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record-store helper: one store open at a time, records holding text.
 */
public class Scene {

    private RecordStore store = null;

    public void openStore(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
    }

    public boolean hasRecord(int id) throws RecordStoreException {
        try {
            // getRecordSize throws InvalidRecordIDException for an id that does not exist; other
            // RecordStoreExceptions pass to the caller.
            store.getRecordSize(id);
            return true;
        } catch (InvalidRecordIDException e) {
            return false;
        }
    }

    // Adds records until id exists when it is missing.
    public void writeRecord(int id, String text) throws RecordStoreException {
        byte[] data = text.getBytes();
        if (hasRecord(id)) {
            store.setRecord(id, data, 0, data.length);
            return;
        }
        // addRecord returns each new record's id, and ids grow from the store's next id. In an
        // empty store, writing id 3 adds ids 1, 2 and 3, each holding the text. If the next id is
        // already past id, one record is added and id stays absent.
        while (store.addRecord(data, 0, data.length) < id) {
        }
    }

    public String readRecord(int id) throws RecordStoreException {
        // Uses the default encoding, the same one getBytes uses in writeRecord.
        return new String(store.getRecord(id));
    }

    public void closeStore() throws RecordStoreException {
        // The null check makes a second close do nothing.
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }
}

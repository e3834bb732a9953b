/*
 * Each read or write opens "GameBean" through a new Scene, touches one record and closes the
 * store, so no store stays open between calls. configure chooses the record. A failed read gives
 * 0; a failed write prints its stack trace and leaves the record unchanged.
 */
package unnamed;

/**
 * The player's points (积分), kept in a record of the "GameBean" store, the record the canvas's
 * loadCoins reads, and capped at 5000.
 */
public class Session {

    public static final int MAX_POINTS = 5000;

    // The record of "GameBean" that holds the points.
    private static int record = 1;

    public Session(OrganMech midlet) {
    }

    // Takes the record that holds the points; the second value is not used here.
    public static void configure(int pointsRecord, int version) {
        record = pointsRecord;
    }

    public static int readCoins() {
        Scene scene = new Scene();
        try {
            scene.openStore("GameBean");
            // A missing record reads as 0. Text that is not a number throws NumberFormatException,
            // which the catch below turns into 0.
            int coins = scene.hasRecord(record) ? Integer.parseInt(scene.readRecord(record)) : 0;
            scene.closeStore();
            return coins;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void writeCoins(int coins) {
        Scene scene = new Scene();
        try {
            scene.openStore("GameBean");
            // The cap is applied on write, so adding 6000 stores 5000. Negative values are stored
            // as they are.
            scene.writeRecord(record, String.valueOf(Math.min(coins, MAX_POINTS)));
            scene.closeStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int readBalance() {
        // Capping again means a stored value over 5000 still reads as 5000.
        return Math.min(readCoins(), MAX_POINTS);
    }
}

/*
 * Returns the same capped points as Session.readBalance, read again from the record store on every
 * call.
 */
package unnamed;

/**
 * The player's points as the exit menu checks them.
 */
public class Score {

    public static int total() {
        return Session.readBalance();
    }
}

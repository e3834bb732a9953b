/*
 * Stand-in for the SMS order sender used when the canvas is not running under the launcher. It
 * sends nothing and answers unpaid.
 */
package unnamed;

public class GameListener {

    public String request;

    /** Sends request; 1 when paid, 13 when the order fails (always, here). */
    public int send() {
        return 13;
    }
}

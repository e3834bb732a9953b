/*
 * Stand-in for the SMS billing SDK's SmsFeeApi, a MIDlet base class. It sends no SMS and answers
 * unpaid: every order fails. Only a test's own call to setPaid may make it answer paid.
 */
package com.cv.sms;

import javax.microedition.midlet.MIDlet;

public abstract class SmsFeeApi extends MIDlet {

    private static boolean paid = false;

    /** For tests only: the answer later orders get. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The fee text of a fee point, in yuan. */
    public static String a(int feePoint) {
        return String.valueOf(feePoint);
    }

    /** Sends a paid order; throws when the order is not paid. */
    public void a(String order, int count) throws Exception {
        if (!paid) {
            throw new Exception("order " + order + " not paid");
        }
    }
}

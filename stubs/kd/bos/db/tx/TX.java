package kd.bos.db.tx;

/**
 * Stand-in of the platform's transactions: plain, each statement of the stand-in database commits on its own.
 */
public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}

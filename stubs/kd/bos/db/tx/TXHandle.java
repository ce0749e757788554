package kd.bos.db.tx;

/**
 * Stand-in of the platform's transaction handle: plain, a rollback is only marked.
 */
public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}

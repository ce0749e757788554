package kd.bos.threads;

/**
 * Stand-in of the platform's thread pools: runs the task at once in the calling thread.
 */
public class ThreadPools {

    public static void executeOnce(String name, Runnable task) {
        task.run();
    }
}

package kd.bos.service.upgrade;

/**
 * Stand-in of the platform's upgrade result: a new one is a success.
 */
public class UpgradeResult {

    private boolean success = true;
    private String log;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setLog(String log) {
        this.log = log;
    }
}

package kd.bos.service.upgrade;

/**
 * Stand-in of the platform's upgrade service, which the platform runs during an upgrade.
 */
public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}

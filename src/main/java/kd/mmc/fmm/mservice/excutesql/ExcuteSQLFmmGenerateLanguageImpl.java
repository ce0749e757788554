/*
 * Before an upgrade SQL file runs, this hook starts the multilingual history-data repair as a
 * background task and returns without waiting for it.
 */
package kd.mmc.fmm.mservice.excutesql;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.mmc.fmm.mservice.service.ExcuteFmmGenerateLanguageSynHistory;

/**
 * Description: 基础资料历史数据升级<br>
 *
 */
public class ExcuteSQLFmmGenerateLanguageImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String version, String iteration, String dbKey, String sqlFileName) {
        //历史数据升级统一走线程池；历史数据升级只执行一次；不影响主线程
        ThreadPools.executeOnce("ExcuteSQLFmmGenerateLanguageImpl", new Runnable() {
            @Override
            public void run() {
                try (TXHandle req = TX.requiresNew()) {
                    // This is set before the try so that the finally block always has a non-null
                    // result to test, even when synHistoryData throws.
                    UpgradeResult upgradeResult = new UpgradeResult();
                    try {
                        upgradeResult = ExcuteFmmGenerateLanguageSynHistory.synHistoryData();
                    } finally {
                        if (!upgradeResult.isSuccess()) {
                            req.markRollback();
                        }
                    }
                }
            }
        });


        // This returns at once, before the background repair finishes, so the repair's outcome
        // never reaches the caller.
        return new UpgradeResult();
    }
}

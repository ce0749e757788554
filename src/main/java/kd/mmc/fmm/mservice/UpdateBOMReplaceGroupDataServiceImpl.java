/*
 * Fills in the replace group of manufacturing BOM entries that have a replace plan but a blank
 * group, as an upgrade step. The upgrade hook hands the work to a pool task. That task opens a new
 * transaction and calls exec. exec times and logs execSql, which reads the matching entries in BOM
 * and sequence order, gives each one a group number and writes them all back in one batch update.
 */
package kd.mmc.fmm.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

/**
 *  更新BOM版本中的替换组
 */
public class UpdateBOMReplaceGroupDataServiceImpl implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(UpdateBOMReplaceGroupDataServiceImpl.class);
    /**
     * Route to the scm database; every query and update in this class goes through it.
     */
    public static final DBRoute scmDBRoute = new DBRoute("scm");

    /**
     * 升级框架提供的方法
     *
     * @param ver          表示本次升级待执行的版本号
     * @param iteration    表示本次升级待安装的迭代版本的迭代因子
     * @param dbKey        表示对应哪个数据中心执行的sql语句
     * @param sqlfileName  包含了待执行的.sql 脚本的文件名称
     * @return 新建的升级结果
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, final String dbKey, String sqlfileName) {

        // The work is handed to the pool under this class's simple name, so the framework gets a
        // fresh result back at once rather than the outcome of exec.
        ThreadPools.executeOnce(UpdateBOMReplaceGroupDataServiceImpl.class.getSimpleName(), new Runnable() {

            @Override
            public void run() {
                // 事务
                try (TXHandle txHandle = TX.requiresNew()) {
                    UpgradeResult result = new UpgradeResult();
                    try {
                        // 执行升级数据
                        result = exec();
                    } finally {
                        // If exec throws, result is still the object made above, so the rollback
                        // then depends on that object's own success flag.
                        if (!result.isSuccess())
                            txHandle.markRollback();
                    }
                }
            }
        });

        // 返回一个成功的对象
        return new UpgradeResult();
    }


    /**
     * 判断是否存在表
     */
    public boolean isExistsTable(DBRoute dbRoute, String tableName) {
        return DB.exitsTable(scmDBRoute, tableName);
    }

    // 获得替换组索引号
    private String genReplaceGroupNo(Long entryId, int seq) {
        // The number is built from the entry that opens a group: entry 501 at sequence 3 gives
        // init_501_3.
        return "init_" + entryId + "_" + seq;
    }

    /**
     * Bom版本生产数据
     */
    public UpgradeResult exec()  {
        logger.info("begin exec UpdateBOMReplaceGroupDataServiceImpl data ...");
        long startTime = System.currentTimeMillis();
        int count = execSql();
        UpgradeResult result = new UpgradeResult();
        // Success is always set; the number of updated entries only goes into the log text.
        result.setSuccess(true);

        long endTime = System.currentTimeMillis();
        logger.info("总耗时：" + (endTime - startTime) + "毫秒；");

        result.setLog(String.format(ResManager.loadKDString("共执行了“%1$s”条BOM数据", "UpdateBOMReplaceGroupDataServiceImpl_01", "mmc-fmm-mservice"),count));
        return result;
    }

    /**
     * 执行SQL脚本
     */
    public int execSql()  {

        // Holds one (group number, entry id) pair per selected entry. Its size is the returned
        // count, which is 0 when the table is absent or no entry matches.
        List<Object[]> paramList = new ArrayList<>(128);

        if (isExistsTable(scmDBRoute, "T_MPDM_REPLACEPLAN")) {
            Map<String, String> groupMap = new HashMap<>(64);
            Set<String> execIdSet = new HashSet<>(64);
            String updateSql = " update t_pdm_mftbomentry set fentryreplacegroup = ? where fentryid = ? ";
            StringBuilder sb = new StringBuilder();
            sb.append(" select d.fentryid,d.freplaceplanid ,d.fentryreplacegroup ,d.fentrymatid ,d.fauxpropertyid ,d.fversionid,h.fid,d.fseq ");
            sb.append(" from t_pdm_mftbom h ");
            sb.append(" inner join t_pdm_mftbomentry d on h.fid = d.fid  ");
            sb.append(" where d.freplaceplanid > 0 ");
            sb.append(" and (d.fentryreplacegroup = ' ' or d.fentryreplacegroup = '' or d.fentryreplacegroup is null) ");
            // Ordering by BOM and then by sequence makes the lowest-sequence entry of each BOM and
            // plan the one whose id and seq name the group.
            sb.append(" order by h.fid,d.fseq ");

            try (DataSet ds = DB.queryDataSet(UpdateBOMReplaceGroupDataServiceImpl.class.getName(), scmDBRoute, sb.toString());) {
                while (ds.hasNext()) {
                    Row arow = ds.next();
                    long entryId = arow.getLong("fentryid");
                    long freplaceplanid = arow.getLong("freplaceplanid");
                    long fentrymatid = arow.getLong("fentrymatid");
                    long fauxpropertyid = arow.getLong("fauxpropertyid");
                    long fversionid = arow.getLong("fversionid");
                    long fid = arow.getLong("fid");
                    int seq = arow.getInteger("fseq");
                    // Entries of one BOM that share a replace plan share one group number, cached
                    // in groupMap under fid_planid.
                    String groupKeys = fid + "_" + freplaceplanid;
                    String newGroupno = groupMap.get(groupKeys);
                    if (StringUtils.isEmpty(newGroupno)) {
                        newGroupno = genReplaceGroupNo(entryId, seq);
                        groupMap.put(groupKeys, newGroupno);
                    }
                    String rowKeys = groupKeys + "_" + fentrymatid + "_" + fversionid + "_" + fauxpropertyid;
                    // When the same material, version and auxiliary property repeat within that
                    // BOM and plan, a new group starts at the current entry and replaces the
                    // cached number for later rows. Example: in BOM 10 with plan 7, entries 100
                    // (seq 1, A), 101 (seq 2, B) and 102 (seq 3, A) get init_100_1, init_100_1 and
                    // init_102_3.
                    if (!execIdSet.add(rowKeys)) {
                        newGroupno = genReplaceGroupNo(entryId, seq);
                        groupMap.put(groupKeys, newGroupno);
                    }
                    paramList.add(new Object[]{newGroupno,entryId});
                }
            }
            if (!paramList.isEmpty()) {
                // The updates run in a single batch after the data set is closed.
                DB.executeBatch(scmDBRoute, updateSql, paramList);
            }

        }
        return paramList.size();
    }

}

/*
 * Copies pmts_wbs records whose version is null or zero, and whose ids are not yet in bd_wbs, into
 * new bd_wbs records that reuse the source id, then runs the base-data add-new handling on them.
 * The upgrade hook hands this work to ThreadPools and returns an empty UpgradeResult. Loading and
 * saving happen inside a new transaction. After that transaction closes, each copied source row
 * gets fsyswbsid set to its own id and fsyncsucess set to '1'. A failure rolls back, and the
 * emptied list means no source row is marked.
 */
package kd.mmc.fmm.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * 同步系统云wbs
 */
public class SyncSysWbsServiceImpl implements IUpgradeService {


    private static final Log logger = LogFactory.getLog(SyncSysWbsServiceImpl.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        ThreadPools.executeOnce("SyncSysWbsServiceImpl", new Runnable() {
            @Override
            public void run() {
                // Declared outside the transaction so the marking step after it can see which
                // source records were copied.
                List<DynamicObject> pmtsDynList = new ArrayList<>();
                try(TXHandle txHandle = TX.requiresNew()) {
                    try {
                        logger.info("开始处理同步系统云wbs...");
                        long startTime = System.currentTimeMillis();

                        // Selects records with no version reference, whether stored as null or as
                        // 0.
                        QFilter filter = new QFilter("version.id", "is null", null);
                        filter.or("version.id", "=", Long.valueOf(0));
                        // 获取所有需要更新的项目计划
                        List<Object> pmtsIdList = QueryServiceHelper.queryPrimaryKeys("pmts_wbs",
                                new QFilter[]{filter}, null, -1);
                        // bd wbs
                        List<Object> bdIdList = QueryServiceHelper.queryPrimaryKeys("bd_wbs",
                                new QFilter[]{new QFilter("id", "!=", 0L)}, null, -1);
                        // Drops ids already present in bd_wbs, so a rerun skips records copied
                        // before; for example pmts ids {1,2,3} and bd ids {2} leave {1,3}.
                        pmtsIdList.removeAll(bdIdList);
                        // 只处理尚未同步到bd_wbs的数据
                        if (!CollectionUtils.isEmpty(pmtsIdList)) {
                            // The array store requires every primary key here to be a Long.
                            Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(pmtsIdList.toArray(new Long[pmtsIdList.size()]), "pmts_wbs");
                            List<DynamicObject> saveDynList = new ArrayList<>(dynamicObjectMap.size());
                            for (DynamicObject dataEntity : dynamicObjectMap.values()) {
                                DynamicObject bdWbsDyn = BusinessDataServiceHelper.newDynamicObject("bd_wbs");
                                // Reusing the source id lets the comparison above recognise this
                                // record on later runs.
                                bdWbsDyn.set("id", dataEntity.getLong("id"));
                                bdWbsDyn.set("masterid", dataEntity.getLong("masterid"));
                                bdWbsDyn.set("createorg", dataEntity.get("createorg"));
                                bdWbsDyn.set("useorg", dataEntity.get("useorg"));
                                bdWbsDyn.set("org", dataEntity.get("org"));
                                // Every copy gets the fixed values '5' and '2' for ctrlstrategy
                                // and datasource, whatever the source holds.
                                bdWbsDyn.set("ctrlstrategy", '5');
                                bdWbsDyn.set("datasource", '2');
                                bdWbsDyn.set("status", dataEntity.get("status"));
                                bdWbsDyn.set("enable", dataEntity.get("enable"));
                                bdWbsDyn.set("number", dataEntity.get("number"));
                                bdWbsDyn.set("name", dataEntity.get("name"));
                                // Project and parent are stored as the referenced ids read through
                                // projectnum.id and parent.id.
                                bdWbsDyn.set("project", dataEntity.getLong("projectnum.id"));
                                bdWbsDyn.set("parent", dataEntity.getLong("parent.id"));
                                bdWbsDyn.set("businessstate", dataEntity.get("businessstate"));
                                // ischeck is filled from the source field costobj.
                                bdWbsDyn.set("ischeck", dataEntity.get("costobj"));
                                bdWbsDyn.set("creator", dataEntity.get("creator"));
                                bdWbsDyn.set("modifier", dataEntity.get("modifier"));
                                bdWbsDyn.set("createtime", dataEntity.get("createtime"));
                                bdWbsDyn.set("modifytime", dataEntity.get("modifytime"));
                                bdWbsDyn.set("longnumber", dataEntity.get("longnumber"));
                                bdWbsDyn.set("fullname", dataEntity.get("fullname"));
                                bdWbsDyn.set("isleaf", dataEntity.get("isleaf"));
                                bdWbsDyn.set("level", dataEntity.get("level"));
                                saveDynList.add(bdWbsDyn);
                                // Collected alongside its copy, so the source rows marked later
                                // are exactly the copied ones.
                                pmtsDynList.add(dataEntity);
                            }
                            if (!CollectionUtils.isEmpty(saveDynList)) {
                                // The records are saved first, and the add-new handler then runs
                                // on the same records.
                                SaveServiceHelper.save(saveDynList.toArray(new DynamicObject[saveDynList.size()]));
                                BaseDataServiceHelper.baseDataAddnewHandler(saveDynList.toArray(new DynamicObject[saveDynList.size()]));
                            }
                        }
                        long endTime = System.currentTimeMillis();
                        logger.info("同步系统云wbs总耗时：" + (endTime - startTime) + "毫秒");
                    } catch (Exception ex) {
                        // The exception is logged and not rethrown, so the returned UpgradeResult
                        // does not reflect this failure.
                        logger.error("同步系统云wbs失败：", ex);
                        // Clearing the list skips the marking step, keeping source rows unmarked
                        // when the copies were rolled back.
                        pmtsDynList.clear();
                        txHandle.markRollback();
                    }
                }
                // Runs after the transaction has closed, issuing one update per record on the
                // route given by dbKey.
                if (!CollectionUtils.isEmpty(pmtsDynList)) {
                    for(DynamicObject dynamicObject : pmtsDynList){
                        SqlBuilder sqlb = new SqlBuilder();
                        sqlb.append("update t_pmts_wbs set ", new Object[0]).append("fsyswbsid = ?", new Object[]{dynamicObject.get("id")})
                                .append(" , fsyncsucess = ?", new Object[]{"1"}).append("where fid = ?", new Object[]{dynamicObject.get("id")});
                        DB.execute(DBRoute.of(dbKey), sqlb);
                    }
                }
            }
        });
        // Returned without waiting for the submitted task to finish.
        return new UpgradeResult();
    }

}

/*
 * Upgrade step that adds a route-version init marker row, with a Chinese-language name row, for
 * each organization that created versioned routes, unless that marker already exists.
 * beforeExecuteSqlWithResult reads the distinct creating orgs and checks each marker number
 * through queryExistsInitData. It then collects head and language rows with generated ids and
 * inserts both in batches, using the SQL from the two build methods.
 */
package kd.mmc.fmm.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * function:工艺路线版本升级参数配置
 */
public class UpdateRouteOldVersionParamServiceImpl implements IUpgradeService {

    public static final DBRoute scmRoute = new DBRoute("scm");

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlfileName) {

        UpgradeResult result = new UpgradeResult();

        List<Object[]> paramHeadList = new ArrayList<>(16);
        List<Object[]> paramLanList = new ArrayList<>(16);
        StringBuilder sql = new StringBuilder();
        sql.append(" select distinct fcreateorgid from T_PDM_ROUTE  where FVERSIONID > 0 ");
        try (DataSet ds = DB.queryDataSet(UpdateRouteOldVersionParamServiceImpl.class.getName(), scmRoute, sql.toString());) {
            for (Row arow : ds) {
                // 每个已有工艺路线版本的创建组织只初始化一次
                Long orgId = arow.getLong("fcreateorgid");
                // Each org gets its own marker number, e.g. org 100 gives IsExistsHisRtData_100;
                // the same string serves as both fnumber and fname.
                String initNumber = "IsExistsHisRtData_" + orgId;
                Long initId = queryExistsInitData(initNumber);
                // An id of 0 means no marker row was found, and only then are new rows queued.
                if (initId != null && !initId.equals(0L)) {
                } else {
                    initId = getPkId("t_pdm_rtversion_init");
                    paramHeadList.add(new Object[]{initId, initNumber, initNumber,new Date(),initId});
                    // The language row gets its own string key and points to the head row through
                    // initId.
                    paramLanList.add(new Object[]{getLanTableId("t_pdm_rtversion_init_l"),initId,"zh_CN",initNumber});
                }
            }

        }
        if (!paramLanList.isEmpty()) {
            // Language rows are inserted before head rows, and the result reports success whatever
            // the row counts.
            DB.executeBatch(scmRoute, buildSetLanInsertSql(), paramLanList);
        }
        if (!paramHeadList.isEmpty()) {
            DB.executeBatch(scmRoute, buildInsertSql(), paramHeadList);
        }
        result.setSuccess(true);
        result.setLog("data update successfully.");
        return result;
    }

    // 是否存在初始化的数据
    private Long queryExistsInitData(String initNumber) {
        StringBuilder initSql = new StringBuilder();
        // Starts at 0 so a number with no match returns 0; when several rows match, the last one
        // read is kept.
        Long initId = 0L;
        initSql.append(" select fid from T_PDM_RTVERSION_INIT  where fnumber = ? ");
        try (DataSet initDs = DB.queryDataSet(UpdateRouteOldVersionParamServiceImpl.class.getName() + "_2", scmRoute, initSql.toString(), new Object[]{initNumber});) {
            for (Row initRow : initDs) {
                initId = initRow.getLong("fid");
            }
        }
        return initId;
    }

    private Long getPkId(String tableName) {
        return DB.genLongId(tableName);
    }

    private String getLanTableId(String tableName) {
        return DB.genStringId(tableName);
    }

    public String buildInsertSql() {
        StringBuilder sql = new StringBuilder();
        // Status 'C', creator 1, enable '1' and value 'true' are fixed in the SQL, and fmasterid
        // receives the same id as fid.
        sql.append(" insert into t_pdm_rtversion_init(fid,fnumber,fname,fstatus,fcreatorid,fenable,fcreatetime,fmasterid,fvalue)");
        sql.append(" values(?,?,?,'C',1,'1',?,?,'true')");
        return sql.toString();
    }

    public String buildSetLanInsertSql() {
        StringBuilder sql = new StringBuilder();
        sql.append(" insert into t_pdm_rtversion_init_l(fpkid,fid,flocaleid,fname)");
        sql.append(" values(?,?,?,?)");
        return sql.toString();
    }
}

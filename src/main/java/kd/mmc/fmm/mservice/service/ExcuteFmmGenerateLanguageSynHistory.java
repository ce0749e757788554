/*
 * Repairs stored multilingual text for six manufacturing entities. Each entity key and its list of
 * field names is passed to GLDataServiceHelper.repairData, one entity at a time in a fixed order.
 */
package kd.mmc.fmm.mservice.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.mulilang.GLDataServiceHelper;

/**
 * Description: 基础资料以及单据历史数据升级<br>
 */
public class ExcuteFmmGenerateLanguageSynHistory {

    public static UpgradeResult synHistoryData() {
        UpgradeResult result = new UpgradeResult();

        List<String> nameListOfDefaultorg = new ArrayList<>(1);
        nameListOfDefaultorg.add("name");
        GLDataServiceHelper.repairData("fmm_defaultorg", nameListOfDefaultorg);

        List<String> nameListOfPromodeDefine = new ArrayList<>(1);
        nameListOfPromodeDefine.add("name");
        GLDataServiceHelper.repairData("fmm_promodedefine", nameListOfPromodeDefine);

        List<String> nameListOfEcnVersion = new ArrayList<>(1);
        nameListOfEcnVersion.add("name");
        GLDataServiceHelper.repairData("pdm_ecnversion", nameListOfEcnVersion);

        // The manufacturing BOM is the only entity here with more than the name field, and all six
        // of its fields are repaired in one call.
        List<String> nameListOfMftBom = new ArrayList<>(4);
        nameListOfMftBom.add("name");
        nameListOfMftBom.add("description");
        nameListOfMftBom.add("copentryremark");
        nameListOfMftBom.add("entryremark");
        nameListOfMftBom.add("setupentrysetuplocation");
        nameListOfMftBom.add("setupentryremark");
        GLDataServiceHelper.repairData("pdm_mftbom", nameListOfMftBom);

        List<String> nameListOfRoute = new ArrayList<>(1);
        nameListOfRoute.add("name");
        GLDataServiceHelper.repairData("pdm_route", nameListOfRoute);

        List<String> nameListOfManuVersion = new ArrayList<>(1);
        nameListOfManuVersion.add("name");
        GLDataServiceHelper.repairData("pdm_manuversion", nameListOfManuVersion);

        // Success is set without checking what the repairData calls did. A failure can only
        // surface as an exception thrown before this line, so this method never returns an
        // unsuccessful result.
        result.setSuccess(true);
        return result;
    }
}

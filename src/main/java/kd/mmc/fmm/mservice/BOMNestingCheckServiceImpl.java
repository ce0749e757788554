/*
 * Finds which of the requested BOMs take part in nesting and asks a remote planning service to
 * report the nested chains. bomCheck loads the BOM rows and joins material master data. It splits
 * the rows into header (main) and component (entry) materials and takes as top level each main
 * material that is no component of another row. getNestingMaterials walks the tree one level at a
 * time, using getBom (parent key to children) and getParentMap (child key to parents). It keeps in
 * one shared set only the materials that isReplaceMaterial finds reachable through
 * replacement-plan BOM trees. buildNestingRelation sends the surviving materials' BOM rows to
 * bomCyclicCheck and reshapes the reply into one list of BOM maps per returned data item.
 */
package kd.mmc.fmm.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.business.bom.BomBeanUtil;
import kd.mmc.fmm.mservice.api.BOMNestingCheckService;

/**
 * <p>This class is used to check BOMs for nesting.
 * Tips: 1. params bomNumbers is essential.</p>
 */
public class BOMNestingCheckServiceImpl implements BOMNestingCheckService {

    /**
     * Every trace in this class, including input, outgoing request, reply and result, is written
     * at warn level through this shared logger.
     */
    private static Log logger = LogFactory.getLog(BOMNestingCheckServiceImpl.class);

    /**
     * <p>Implement of API.</p>
     *
     * @param bomNumbers bomNumbers
     * @return ArrayList<List>
     */
    @Override
    public ArrayList<List> bomCheck(List<String> bomNumbers) {
        // bomNumbers must be non-null, because toString is called on it before any query runs.
        logger.warn("BOMinto：" + bomNumbers.toString());
        // Header fields are read alongside entry fields, so one BOM can give several rows that
        // share the same header values.
        DataSet bomDataSet = QueryServiceHelper.queryDataSet("BOMNestingCheckServiceImpl0",
                "pdm_mftbom", "material,configuredcode,version,replaceno" +
                        ",auxproperty,entry.entrymaterial,entry.entrymaterialid,entry.entryconfiguredcode" +
                        ",entry.entryversion,entry.entryauxproperty",
                new QFilter[]{new QFilter("number", "in", bomNumbers)}, null);
        // The copy is iterated here so that bomDataSet itself stays unread for the join below.
        DataSet bomCopy = bomDataSet.copy();

        //get material id
        ArrayList<Long> materialIds = new ArrayList<>();
        for (Row row : bomCopy) {
            materialIds.add(row.getLong("material"));
            // Entry material ids go into the lookup too, but the join below matches only on the
            // header material, so only header rows gain the master id column.
            materialIds.add(row.getLong("entry.entrymaterialid"));
        }
        // The aliases name the joined columns exactly as getMaterials reads them, for example
        // material.masterid.
        DataSet materialDataSet = QueryServiceHelper.queryDataSet("BOMNestingCheckServiceImpl1",
                "bd_material", "id,masterid material.masterid," +
                        "number entry.entrymaterialid.number", new QFilter[]{new QFilter("id", "in", materialIds)}, null);

        // A left join keeps every BOM row even when its material has no bd_material match, in
        // which case the master id columns are empty.
        DataSet material = bomDataSet.leftJoin(materialDataSet)
                .on("material", "id")
                .select(bomDataSet.getRowMeta().getFieldNames(), materialDataSet.getRowMeta().getFieldNames())
                .finish();

        HashSet<BomBeanUtil> mainMaterials = getMaterials(material, true);
        HashSet<BomBeanUtil> entryMaterials = getMaterials(material, false);

        // all materials
        HashSet<BomBeanUtil> materials = new HashSet<>();
        HashSet<BomBeanUtil> zeroMaterials = new HashSet<>();
        HashSet<BomBeanUtil> oneMaterials = new HashSet<>();
        materials.addAll(mainMaterials);
        materials.addAll(entryMaterials);

        // top level materials: main materials that are no entry of any bom
        for (BomBeanUtil mainMaterial : mainMaterials) {
            boolean flag = false;
            for (BomBeanUtil entryMaterial : entryMaterials) {
                // A main material counts as top level only when compare matches none of the entry
                // materials; the loop keeps scanning after a match.
                if (mainMaterial.compare(entryMaterial)) {
                    flag = true;
                }
            }
            if (!flag) {
                zeroMaterials.add(mainMaterial);
                // With a null removeSet the check adds or removes mainMaterial in materials
                // directly, so a top-level material can drop out before the level walk starts.
                isReplaceMaterial(mainMaterial, materials, null);
            }
        }
        // zeroMaterials is the first level, oneMaterials an empty buffer for the next level, and
        // lastSize starts at 0, so a non-empty set always triggers at least one more pass.
        HashSet<BomBeanUtil> nestingMaterials = getNestingMaterials(materials, zeroMaterials, oneMaterials,
                material, 0, true);

        return buildNestingRelation(nestingMaterials);
    }

    /**
     * <p> get all materials in tree.</p>
     *
     * @param allMaterials :allMaterials
     * @param thisMaterials :thisMaterials
     * @param nextMaterials :nextMaterials
     * @param material :material
     * @param lastSize :lastSize
     * @param mainFlag :mainFlag
     * @return allMaterials
     */
    private HashSet<BomBeanUtil> getNestingMaterials(HashSet<BomBeanUtil> allMaterials,
                                                     HashSet<BomBeanUtil> thisMaterials,
                                                     HashSet<BomBeanUtil> nextMaterials,
                                                     DataSet material,
                                                     int lastSize, Boolean mainFlag) {
        // Each helper below reads its own copy, because material is passed down unchanged through
        // every recursive call.
        DataSet bomCopy = material.copy();
        HashMap<String, List<BomBeanUtil>> boms;
        boms = getBom(bomCopy);

        for (BomBeanUtil zeroMat : thisMaterials) {
            // This key has the same shape as getBom's parent key, and child beans carry their
            // entry values in the main fields, so a child from an earlier level looks up its own
            // children here.
            String zeroMaterial = zeroMat.getMaterial() + zeroMat.getConfiguredcode() + zeroMat.getVersion()
                    + zeroMat.getReplaceno() + zeroMat.getAuxproperty();
            List<BomBeanUtil> entryM = boms.get(zeroMaterial);
            if (entryM != null) {
                nextMaterials.addAll(entryM);
            }
        }

        DataSet parentCopy = material.copy();
        HashMap<String, Set<String>> parentMap = getParentMap(parentCopy);
        HashSet<BomBeanUtil> removeSet = new HashSet<>();
        List<String> compareList = new ArrayList<>();

        for (BomBeanUtil thisMat : thisMaterials) {
            String zeroMat = thisMat.getMaterial() + thisMat.getConfiguredcode() +
                    thisMat.getVersion() + thisMat.getReplaceno() + thisMat.getAuxproperty();
            compareList.add(zeroMat);
        }

        for (BomBeanUtil nextMat : nextMaterials) {
            // The child's key is built from its entry fields and compared case-insensitively
            // against every parentMap key, instead of by a direct map lookup.
            String nextEntrMat = nextMat.getEntrymaterialid() + nextMat.getEntryconfiguredcode() +
                    nextMat.getEntryversion() + nextMat.getEntryreplaceno() + nextMat.getEntryauxproperty();
            for (Map.Entry<String, Set<String>> parentEntry : parentMap.entrySet()) {
                if (nextEntrMat.equalsIgnoreCase(parentEntry.getKey())) {
                    Set<String> parentMatIdSets = parentEntry.getValue();
                    for (String parentMatId : parentMatIdSets) {
                        // A child that also hangs under a parent outside the current level is
                        // checked; with a removeSet it is either re-added to nextMaterials
                        // (already present) or queued for removal, once per such parent.
                        if (!compareList.contains(parentMatId)) {
                            isReplaceMaterial(nextMat, nextMaterials, removeSet);
                        }
                    }
                }
            }
        }
        // Removal happens after the loop because the loop iterates nextMaterials itself.
        nextMaterials.removeAll(removeSet);
        // next level becomes the current level
        thisMaterials.clear();
        thisMaterials.addAll(nextMaterials);
        for (BomBeanUtil nextMaterial : nextMaterials) {
            // Each next-level material is kept in or dropped from the shared allMaterials by the
            // replacement-tree check.
            isReplaceMaterial(nextMaterial, allMaterials, null);
            // Once the shared set is empty, the remaining next-level materials are not checked and
            // no further pass runs.
            if (allMaterials.size() == 0) {
                return allMaterials;
            }
        }
        nextMaterials.clear();
        // continue while the material set still changes
        if (lastSize != allMaterials.size()) {
            // The result is discarded because allMaterials is the same object mutated in place;
            // recursion stops when a pass leaves the set size equal to the size passed in.
            getNestingMaterials(allMaterials, thisMaterials, nextMaterials, material, allMaterials.size(), mainFlag);
        }
        return allMaterials;
    }

    /**
     * <p> process bom data set.</p>
     *
     * @param material material DataSet
     * @param isMain   true for main materials, false for entry materials
     * @return result
     */
    private HashSet<BomBeanUtil> getMaterials(DataSet material,
                                              boolean isMain) {
        // Two copies are made, but each branch reads only one of them.
        DataSet bomCopy = material.copy();
        DataSet materialCopy = material.copy();
        if (isMain) {
            HashSet<BomBeanUtil> mainProMaterials = new HashSet<>();
            for (Row mat : materialCopy) {
                BomBeanUtil mainProMaterial = new BomBeanUtil();
                // A main bean mirrors its header values into the entry fields, so main and entry
                // beans have one shape for compare and for key building.
                mainProMaterial.setMaterial(mat.getString("material"));
                mainProMaterial.setMaterial_id(mat.getString("material.masterid"));
                mainProMaterial.setConfiguredcode(mat.getString("configuredcode"));
                mainProMaterial.setVersion(mat.getString("version"));
                mainProMaterial.setReplaceno(mat.getString("replaceno"));
                mainProMaterial.setAuxproperty(mat.getString("auxproperty"));
                mainProMaterial.setEntrymaterialid(mat.getString("material"));
                mainProMaterial.setEntrymaterialid_id(mat.getString("material.masterid"));
                mainProMaterial.setEntryconfiguredcode(mat.getString("configuredcode"));
                mainProMaterial.setEntryversion(mat.getString("version"));
                mainProMaterial.setEntryreplaceno(mat.getString("replaceno"));
                mainProMaterial.setEntryauxproperty(mat.getString("auxproperty"));
                // Duplicates are dropped by BomBeanUtil equality, since several rows can repeat
                // one header.
                if (mainProMaterials.size() != 0) {
                    if (mainProMaterials.contains(mainProMaterial)) {
                        continue;
                    } else {
                        mainProMaterials.add(mainProMaterial);
                    }
                } else {
                    mainProMaterials.add(mainProMaterial);
                }
            }
            return mainProMaterials;
        } else {
            HashSet<BomBeanUtil> entryMaterials = new HashSet<>();
            for (Row mat : bomCopy) {
                BomBeanUtil entryMaterial = new BomBeanUtil();
                // Entry values fill both the entry and the main fields, and both replaceno fields
                // take the header's replaceno, not an entry value.
                entryMaterial.setEntrymaterialid(mat.getString("entry.entrymaterial"));
                entryMaterial.setEntrymaterialid_id(mat.getString("entry.entrymaterialid"));
                entryMaterial.setEntryconfiguredcode(mat.getString("entry.entryconfiguredcode"));
                entryMaterial.setEntryversion(mat.getString("entry.entryversion"));
                entryMaterial.setEntryreplaceno(mat.getString("replaceno"));
                entryMaterial.setEntryauxproperty(mat.getString("entry.entryauxproperty"));
                entryMaterial.setMaterial(mat.getString("entry.entrymaterial"));
                entryMaterial.setMaterial_id(mat.getString("entry.entrymaterialid"));
                entryMaterial.setConfiguredcode(mat.getString("entry.entryconfiguredcode"));
                entryMaterial.setVersion(mat.getString("entry.entryversion"));
                entryMaterial.setReplaceno(mat.getString("replaceno"));
                entryMaterial.setAuxproperty(mat.getString("entry.entryauxproperty"));
                if (entryMaterials.size() != 0) {
                    if (entryMaterials.contains(entryMaterial)) {
                        continue;
                    } else {
                        entryMaterials.add(entryMaterial);
                    }
                } else {
                    entryMaterials.add(entryMaterial);
                }
            }
            return entryMaterials;
        }

    }

    /**
     * <p> organize the bom.</p>
     *
     * @param material material DataSet
     * @return result
     */
    private HashMap<String, List<BomBeanUtil>> getBom(DataSet material) {
        // The result maps a parent key (material, configuredcode, version, replaceno and
        // auxproperty joined without separator) to its children in row order; repeated children
        // are kept.
        HashMap<String, List<BomBeanUtil>> stringListMap = new HashMap<>();
        for (Row mat : material) {
            BomBeanUtil bom = new BomBeanUtil();
            // The child bean is built exactly like an entry bean in getMaterials, so keys computed
            // from it match the keys of this map.
            bom.setEntrymaterialid(mat.getString("entry.entrymaterial"));
            bom.setEntrymaterialid_id(mat.getString("entry.entrymaterialid"));
            bom.setEntryconfiguredcode(mat.getString("entry.entryconfiguredcode"));
            bom.setEntryversion(mat.getString("entry.entryversion"));
            bom.setEntryreplaceno(mat.getString("replaceno"));
            bom.setEntryauxproperty(mat.getString("entry.entryauxproperty"));
            bom.setMaterial(mat.getString("entry.entrymaterial"));
            bom.setMaterial_id(mat.getString("entry.entrymaterialid"));
            bom.setConfiguredcode(mat.getString("entry.entryconfiguredcode"));
            bom.setVersion(mat.getString("entry.entryversion"));
            bom.setReplaceno(mat.getString("replaceno"));
            bom.setAuxproperty(mat.getString("entry.entryauxproperty"));
            Set<String> keys = stringListMap.keySet();
            String materialKey = mat.getString("material") + mat.getString("configuredcode")
                    + mat.getString("version") + mat.getString("replaceno") + mat.getString("auxproperty");
            if (keys.contains(materialKey)) {
                List<BomBeanUtil> entryList = stringListMap.get(materialKey);
                entryList.add(bom);
                stringListMap.put(materialKey, entryList);
            } else {
                List<BomBeanUtil> entry = new ArrayList<>();
                entry.add(bom);
                stringListMap.put(materialKey, entry);
            }
        }
        return stringListMap;
    }

    /**
     * <p> map each entry material key to the keys of its parent materials.</p>
     *
     * @param material material DataSet
     * @return result
     */
    private HashMap<String, Set<String>> getParentMap(DataSet material) {
        HashMap<String, Set<String>> stringMap = new HashMap<>();
        for (Row mat : material) {
            // The child key uses the header replaceno, matching how child beans are built, so it
            // equals the key that getNestingMaterials computes from a child bean.
            String key = mat.getString("entry.entrymaterial") + mat.getString("entry.entryconfiguredcode") +
                    mat.getString("entry.entryversion") + mat.getString("replaceno")
                    + mat.getString("entry.entryauxproperty");
            String value = mat.getString("material") + mat.getString("configuredcode") +
                    mat.getString("version") + mat.getString("replaceno") + mat.getString("auxproperty");
            // A fresh set is created only when the key is new; otherwise the existing parent set
            // grows, and duplicate parents collapse.
            Set<String> valueSet = stringMap.getOrDefault(key, new HashSet<>(16));
            valueSet.add(value);
            stringMap.put(key, valueSet);
        }
        return stringMap;
    }

    /**
     * <p>build the nesting relation of the boms.</p>
     *
     * @param materials materials
     * @return result
     */
    private ArrayList<List> buildNestingRelation(HashSet<BomBeanUtil> materials) {
        JSONArray boms = new JSONArray();
        HashSet<Long> materialSet = new HashSet<>();
        for (BomBeanUtil bomBeanUtil : materials) {
            String material = bomBeanUtil.getMaterial();
            // getMaterial must hold a numeric id string; otherwise Long.valueOf throws
            // NumberFormatException.
            materialSet.add(Long.valueOf(material));
        }

        // BOMs qualify when any kept material is their header material or one of their components.
        QFilter qFilter = new QFilter("material", "in", materialSet);
        QFilter qFilter2 = new QFilter("entry.entrymaterial", "in", materialSet);
        // try-with-resources closes the DataSet after the rows are read.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(),
                "pdm_mftbom", "id,number,material.masterid as materialid" +
                        ",materialid.name as materialname,entry.entrymaterial.masterid as" +
                        "  entrymaterialid,entry.entrymaterialid.name as entrymaterialname,entry.entryreplaceplan" +
                        " as entryreplaceplan", new QFilter[]{qFilter.or(qFilter2)}, null)) {
            for (Row row : dataSet) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", row.getLong("id"));
                jsonObject.put("number", row.getString("number"));
                jsonObject.put("materialid", row.getString("materialid"));
                jsonObject.put("materialname", row.getString("materialname"));
                jsonObject.put("entrymaterialid", row.getString("entrymaterialid"));
                jsonObject.put("entrymaterialname", row.getString("entrymaterialname"));
                jsonObject.put("entryreplaceplan", row.getLong("entryreplaceplan"));
                // A row goes out only if its id is non-null and non-zero and its number,
                // materialid and entrymaterialid are not "0"; other rows are built but dropped.
                if (row.getLong("id") != null && row.getLong("id") != 0L
                        && !"0".equals(row.getString("number"))
                        && !"0".equals(row.getString("materialid"))
                        && !"0".equals(row.getString("entrymaterialid"))) {
                    boms.add(jsonObject);
                }
            }
        }

        logger.warn("BOMintoMsplan：" + boms.toJSONString());
        // All rows go as one JSON string to bomCyclicCheck of IMRPBOMCheckService, in service
        // msplan of app mpscmm.
        Object response = DispatchServiceHelper.invokeBizService(
                "mpscmm", "msplan", "IMRPBOMCheckService",
                "bomCyclicCheck", new Object[]{boms.toJSONString()});
        logger.warn("BOMOutFromMsplan" + response.toString());

        // The reply must be a JSON object whose data is an array of objects, each with a boms
        // array; the casts below throw ClassCastException on any other shape.
        JSONObject jsonObject = JSONArray.parseObject(response.toString());
        ArrayList<List> nestingBomList = new ArrayList<>();
        JSONArray dataArray = (JSONArray) jsonObject.get("data");

        // traverse data get boms through data
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject dataItem = (JSONObject) dataArray.get(i);
            JSONArray jsonBoms = (JSONArray) dataItem.get("boms");
            // Each data item becomes one inner list; each map keeps id, number, the two names and
            // entryreplaceplan, and leaves out the master id fields.
            ArrayList<HashMap> nestingBomListTemp = new ArrayList<>();
            for (int j = 0; j < jsonBoms.size(); j++) {
                JSONObject bomItem = (JSONObject) jsonBoms.get(j);
                HashMap<Object, Object> bomMap = new HashMap<>();
                bomMap.put("id", bomItem.get("id"));
                bomMap.put("number", bomItem.get("number"));
                bomMap.put("materialname", bomItem.get("materialname"));
                bomMap.put("entrymaterialname", bomItem.get("entrymaterialname"));
                bomMap.put("entryreplaceplan", bomItem.get("entryreplaceplan"));
                nestingBomListTemp.add(bomMap);
            }
            nestingBomList.add(nestingBomListTemp);
        }
        logger.warn("return" + nestingBomList);
        return nestingBomList;
    }

    /**
     * <p>this method is used to judge if has replace material.</p>
     *
     * @param material      material
     * @param allMaterials  all material(sum: main project and all levels)
     * @param removeSet     removeSet
     */
    private void isReplaceMaterial(BomBeanUtil material, HashSet<BomBeanUtil> allMaterials,
                                   HashSet<BomBeanUtil> removeSet) {
        // main project
        List<Long> haveReplaceList = new ArrayList<>();
        // getMaterial must parse as a Long.
        Long preMaterial = Long.valueOf(material.getMaterial());
        // filter for current material replace is true or false
        QFilter qFilter = new QFilter("mainmaterentry.material", "=", preMaterial);
        QFilter qFilter1 = new QFilter("repmaterentry.repmaterial", "=", preMaterial);
        // Replacement plans are loaded where the material is either the main material or the
        // replacement material.
        DynamicObjectCollection replacePlan = QueryServiceHelper.query("mpdm_replaceplan",
                "mainmaterentry.material,repmaterentry.repmaterial",
                new QFilter[]{qFilter.or(qFilter1)});
        // current material is replace
        if (!replacePlan.isEmpty()) {
            for (DynamicObject repMaterial : replacePlan) {
                // For example, with preMaterial 100, a plan row main 100 and rep 200 adds only
                // 200, while a row main 300 and rep 100 adds both 300 and 100.
                if (repMaterial.getLong("mainmaterentry.material") == preMaterial) {
                    haveReplaceList.add(repMaterial.getLong("repmaterentry.repmaterial"));
                } else {
                    haveReplaceList.add(repMaterial.getLong("mainmaterentry.material"));
                    haveReplaceList.add(repMaterial.getLong("repmaterentry.repmaterial"));
                }
            }

            // The walk starts from the BOMs whose header material is any collected replacement
            // partner.
            DynamicObjectCollection haveRepMatTree = QueryServiceHelper.query("pdm_mftbom",
                    "id, entry.entrymaterial",
                    new QFilter[]{new QFilter("material", "in", haveReplaceList)});
            // numberSet records bomId-entryMaterial pairs seen across all levels of this walk.
            Set<String> numberSet = new HashSet<>(16);

            while (!haveRepMatTree.isEmpty()) {
                // replaceList gathers this level's components to head the next level.
                List<Long> replaceList = new ArrayList<>(haveRepMatTree.size());
                List<Long> compareList = new ArrayList<>(haveRepMatTree.size());
                for (DynamicObject treeRow : haveRepMatTree) {
                    compareList.add(treeRow.getLong("entry.entrymaterial"));
                }

                // Replacement partners of this level's components are added to haveReplaceList, so
                // later matches may be found through them.
                QFilter qFilter4 = new QFilter("mainmaterentry.material", "in", compareList);
                QFilter qFilter5 = new QFilter("repmaterentry.repmaterial", "in", compareList);
                DynamicObjectCollection isReplace = QueryServiceHelper.query("mpdm_replaceplan",
                        "mainmaterentry.material,repmaterentry.repmaterial",
                        new QFilter[]{qFilter4.or(qFilter5)});

                if (!isReplace.isEmpty()) {
                    for (Long compareMat : compareList) {
                        for (DynamicObject replaceMat : isReplace) {
                            // Both sides of a matching plan row are added, with the component's
                            // own side first.
                            if (replaceMat.getLong("mainmaterentry.material") == compareMat) {
                                haveReplaceList.add(replaceMat.getLong("mainmaterentry.material"));
                                haveReplaceList.add(replaceMat
                                        .getLong("repmaterentry.repmaterial"));
                            } else if (replaceMat.getLong("repmaterentry.repmaterial")
                                    == compareMat) {
                                haveReplaceList.add(replaceMat
                                        .getLong("repmaterentry.repmaterial"));
                                haveReplaceList.add(replaceMat
                                        .getLong("mainmaterentry.material"));
                            }
                        }
                    }
                }

                for (DynamicObject dynamicObj : haveRepMatTree) {
                    // The walk reached the material itself, so it is kept in allMaterials and the
                    // check ends.
                    if (dynamicObj.getLong("entry.entrymaterial") == preMaterial) {
                        allMaterials.add(material);
                        return;
                    }

                    // Reaching any collected replacement partner also keeps the material.
                    if (haveReplaceList.contains(dynamicObj.getLong("entry.entrymaterial"))) {
                        allMaterials.add(material);
                        return;
                    }

                    //  judge recycle
                    StringBuilder key = new StringBuilder(dynamicObj.getString("id"));
                    key.append('-').append(dynamicObj.getString("entry.entrymaterial"));
                    // The same BOM row was reached again, so the walk has looped; the material is
                    // dropped (or queued for removal) and the check ends.
                    if (numberSet.contains(key.toString())) {
                        if (removeSet == null) {
                            allMaterials.remove(material);
                        } else {
                            removeSet.add(material);
                        }
                        return;
                    }
                    numberSet.add(key.toString());
                    replaceList.add(dynamicObj.getLong("entry.entrymaterial"));
                }
                // The next level is made of the BOMs headed by the components just visited; the
                // loop ends when no such BOM exists.
                haveRepMatTree = QueryServiceHelper.query("pdm_mftbom",
                        "id, entry.entrymaterial",
                        new QFilter[]{new QFilter("material", "in", replaceList)});
            }
        }
        // This point is reached when there is no replacement plan or when the walk ends without a
        // match, and either way the material is dropped or queued.
        if (removeSet == null) {
            allMaterials.remove(material);
        } else {
            removeSet.add(material);
        }
    }

}

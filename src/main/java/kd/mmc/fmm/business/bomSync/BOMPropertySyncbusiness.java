/*
 * Loads the BOMs with the given ids. It copies the masterid of each head material into materialid,
 * and of each entry material into entrymaterialid. It then saves all loaded BOMs in one call.
 */
package kd.mmc.fmm.business.bomSync;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * BOM物料属性同步：materialid / entrymaterialid 取 material / entrymaterial 的主数据
 */
public class BOMPropertySyncbusiness {

	public void syncBom(String entityName, Set<Long> idSet) {
		DynamicObject[] boms = BusinessDataServiceHelper.load(entityName,
				"material,materialid,entry.entrymaterial,entry.entrymaterialid", new QFilter("id", "in", idSet).toArray());
		for (DynamicObject bom : boms) {
			// Needs material filled: a null material throws NullPointerException here, before any
			// BOM is saved.
			bom.set("materialid", ((DynamicObject) bom.get("material")).get("masterid"));
			for (DynamicObject entry : (DynamicObjectCollection) bom.get("entry")) {
				entry.set("entrymaterialid", ((DynamicObject) entry.get("entrymaterial")).get("masterid"));
			}
		}
		SaveServiceHelper.save(boms);
	}
}

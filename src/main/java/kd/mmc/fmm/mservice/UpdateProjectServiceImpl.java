/*
 * Copies device, engine type and engine equipment model from resource plans onto the projects
 * named in their project entries, then saves those projects. It queries the plans' flattened entry
 * rows and builds a map from project id to the three values. It then loads the mapped projects,
 * sets their reference fields and saves them in one call.
 */
package kd.mmc.fmm.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.fmm.mservice.api.UpdateProjectService;

public class UpdateProjectServiceImpl implements UpdateProjectService {
	
	@Override
	public void updateProject(Set<Long> resourcePlanIds) {
		// A null or empty id set returns without querying.
		if (CollectionUtils.isEmpty(resourcePlanIds)){
			return;
		}
		QFilter qFilter=new QFilter("id","in",resourcePlanIds);
		DynamicObjectCollection resourcePlans = QueryServiceHelper.query("pmpd_resourceplan",
				"id,overdevice,fixmodel,engmodel,entry_project.projcet", qFilter.toArray());
		Map<Long,Map<String,Object>> projectMaps = new HashMap<>(16);
		resourcePlans.forEach( resourcePlan -> {
			Object project = resourcePlan.get("entry_project.projcet");
			// Entry rows without a project are skipped; when several rows name the same project,
			// the last row read wins.
			if(project == null) {
				return;
			} else {
				Map<String,Object> map = new HashMap<>(3);
				map.put("devices",resourcePlan.get("overdevice"));
				map.put("engineequipmodel",resourcePlan.get("fixmodel"));
				map.put("enginetype",resourcePlan.get("engmodel"));
				projectMaps.put((Long)project, map);
			}
		});
		qFilter=new QFilter("id","in",projectMaps.keySet());
		DynamicObject[] projects = BusinessDataServiceHelper.load("pmpd_project",
				"id,devices,enginetype,engineequipmodel", qFilter.toArray());
		for (DynamicObject project : projects) {
			Map<String,Object> map = projectMaps.get(project.getPkValue());
			// Watch the pairing: the plan's fixmodel feeds engineequipmodel_id and its engmodel
			// feeds enginetype_id.
			project.set("devices_id",map.get("devices"));
			project.set("enginetype_id",map.get("enginetype"));
			project.set("engineequipmodel_id",map.get("engineequipmodel"));
		}
		SaveServiceHelper.save(projects);
	}
}

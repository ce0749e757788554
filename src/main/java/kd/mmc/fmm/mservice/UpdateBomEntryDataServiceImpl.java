/*
 * Passes the entity name and id set to a new BOMPropertySyncbusiness instance on each call, which
 * performs the BOM sync.
 */
package kd.mmc.fmm.mservice;

import java.util.Set;

import kd.mmc.fmm.business.bomSync.BOMPropertySyncbusiness;
import kd.mmc.fmm.mservice.api.UpdateBomEntryDataService;

public class UpdateBomEntryDataServiceImpl implements UpdateBomEntryDataService {

	@Override
	public void syncBomEntry(String entityName, Set<Long> idSet) {
		BOMPropertySyncbusiness business = new BOMPropertySyncbusiness();
		business.syncBom(entityName, idSet);
	}

}

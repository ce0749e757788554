/*
 * Declares one call that syncs BOM entry data for given ids.
 */
package kd.mmc.fmm.mservice.api;

import java.util.Set;

/**
 * 同步BOM分录数据
 */
public interface UpdateBomEntryDataService {

	void syncBomEntry(String entityName, Set<Long> idSet);
}

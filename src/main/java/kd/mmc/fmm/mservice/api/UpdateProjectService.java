/*
 * Declares one call that updates projects from resource plan ids.
 */
package kd.mmc.fmm.mservice.api;

import java.util.Set;

/**
 * 按资源计划更新项目
 */
public interface UpdateProjectService {

	void updateProject(Set<Long> resourcePlanIds);
}

package kd.mmc.fmm.mservice.api;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Checks BOMs for nesting.</p>
 */
public interface BOMNestingCheckService {

    /**
     * @param bomNumbers bomNumbers
     * @return one list of BOM rows per nesting loop
     */
    ArrayList<List> bomCheck(List<String> bomNumbers);
}

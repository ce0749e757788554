package kd.bos.servicehelper.mulilang;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Stand-in of the platform's multilingual data service: plain, it logs each entity and fields asked to repair.
 */
public class GLDataServiceHelper {

    private static final Log logger = LogFactory.getLog(GLDataServiceHelper.class);

    public static void repairData(String entityName, List<String> fields) {
        logger.info("repairData " + entityName + " " + fields);
    }
}

package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.mpscmm.msplan.MRPBOMCheckService;

/**
 * Stand-in of the platform's dispatch to another app's service, by cloud, app and service name.
 */
public class DispatchServiceHelper {

    /**
     * This stub reaches only this one service and matches a method by name alone; the platform
     * dispatches to other apps' registered services.
     */
    private static final Map<String, Object> SERVICES = Map.of(
            "mpscmm/msplan/IMRPBOMCheckService", new MRPBOMCheckService());

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... paras) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalArgumentException("no service " + cloudId + "/" + appId + "/" + serviceName);
        }
        try {
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName)) {
                    return method.invoke(service, paras);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
    }
}

// Stand-in for the platform's cross-application call and the one list of requests sent to systems not here.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DispatchServiceHelper {

    private static final List<Map<String, Object>> SENT = new ArrayList<>();

    /**
     * 其他应用不在本地：只记录调用，返回 null
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // The platform runs the named service and returns its result; this stub does not.
        record(cloudId + "." + appId, serviceName + "." + methodName, Arrays.asList(params));
        return null;
    }

    /**
     * 记录一次发往外部系统（ERP 通道、其他应用）的请求
     */
    public static void record(String system, String call, Object data) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("system", system);
        request.put("call", call);
        request.put("data", data);
        SENT.add(request);
    }

    public static List<Map<String, Object>> getSent() {
        return SENT;
    }
}

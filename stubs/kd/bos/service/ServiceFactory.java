// Stand-in for the platform's service factory; the setting service clears the app caches.
package kd.bos.service;

import kd.bos.entity.cache.AppCache;
import kd.bos.product.ICoreProductSettingService;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        if (type == ICoreProductSettingService.class) {
            return (ICoreProductSettingService) AppCache::clearAll;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}

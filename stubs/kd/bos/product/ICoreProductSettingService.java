// Stand-in for the platform's product setting service.
package kd.bos.product;

public interface ICoreProductSettingService {

    void clearAllCache();
}

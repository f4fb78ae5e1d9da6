// Stand-in for the ERP channel's in-stock bill save handling (see EntitySaveUtil).
package kd.scm.common.isc.util;

public class PurInStockSaveUtil extends EntitySaveUtil {
}

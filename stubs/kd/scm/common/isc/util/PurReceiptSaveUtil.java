// Stand-in for the ERP channel's receipt bill save handling (see EntitySaveUtil).
package kd.scm.common.isc.util;

public class PurReceiptSaveUtil extends EntitySaveUtil {
}

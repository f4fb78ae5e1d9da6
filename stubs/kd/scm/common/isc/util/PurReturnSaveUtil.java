// Stand-in for the ERP channel's return bill save handling (see EntitySaveUtil).
package kd.scm.common.isc.util;

public class PurReturnSaveUtil extends EntitySaveUtil {
}

// Stand-in for the platform's server clock; the host may fix the time for a run.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    private static Date fixedNow;

    public static Date now() {
        return fixedNow == null ? new Date() : new Date(fixedNow.getTime());
    }

    public static void setNow(Date now) {
        fixedNow = now;
    }
}

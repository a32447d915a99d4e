// Stand-in of the host platform's clock; a test may fix the time.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    private static Date fixed;

    public static Date now() {
        return fixed == null ? new Date() : new Date(fixed.getTime());
    }

    /** null returns to the system clock. */
    public static void setNow(Date now) {
        fixed = now;
    }
}

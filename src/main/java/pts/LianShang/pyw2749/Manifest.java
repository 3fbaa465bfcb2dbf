/*
 * Holds the name of a custom permission as a string constant.
 */
package pts.LianShang.pyw2749;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "pts.LianShang.pyw2749.permission.JPUSH_MESSAGE";
    }
}

package pts.LianShang.pyw2749;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package draderel.AndroidClient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package draderel.AndroidClient.Components.Exception;

/**
 * Handler for uncaught exceptions held by Mglobal. Mglobal only declares a field of this type and
 * never sets or calls it; uncaught exceptions are handled by Components.CrashHandler.
 */
public class CatchExceptionHanlder {
}

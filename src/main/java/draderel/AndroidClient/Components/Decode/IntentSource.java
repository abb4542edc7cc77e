/*
 * Package-private enum with four constants, one of which is NONE.
 */
package draderel.AndroidClient.Components.Decode;

enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}

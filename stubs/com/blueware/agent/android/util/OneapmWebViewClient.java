/* Stand-in for com.blueware.agent.android.util.OneapmWebViewClient (OneAPM Android agent): a plain WebViewClient, without the agent's page timing. */
package com.blueware.agent.android.util;

import android.webkit.WebViewClient;

public class OneapmWebViewClient extends WebViewClient {
}

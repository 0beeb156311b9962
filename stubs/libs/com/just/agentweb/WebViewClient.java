// Stand-in for AgentWeb's WebViewClient (com.just.agentweb is not served on Maven Central).
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}

/* Stand-in for AgentWeb's web view, which no registry here serves: a plain WebView. */
package com.just.agentweb

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class AgentWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)

/*
 * Reports ad impressions and clicks for web-type campaigns by loading the campaign's JavaScript
 * into a private WebView and then calling its recordEvent function with an event code. The
 * constructor creates and configures the WebView once. Each executeJs call installs a new client
 * and reloads the whole page, so a later event replaces the page of an earlier one.
 */
package com.leo.leoadlib.webpostback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.leo.leoadlib.CampaignCallback;
import com.leo.leoadlib.model.ActionType;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.util.Logger;

public class WebPostback implements CampaignCallback {
    private Context context;
    private WebView webView;

    public WebPostback(Context context) {
        this.context = context;
        if(webView == null && context != null){
            webView = new WebView(context);
            setupWebView();
        }
    }

    /**
     * js内容拼接
     */
    private String buildScriptHtml(String jsContent, String namespace, int eventType) {
        // For namespace ns. and event type 8, the appended script element calls ns.recordEvent(8);
        // the namespace is prefixed verbatim, so it must carry its own dot.
        StringBuffer html = new StringBuffer();
        html.append(jsContent).append("<script>");

        html.append(namespace).append("recordEvent("+eventType+")").append("</script>");
        return html.toString();
    }

    /**
     * web设置
     */
    private void setupWebView(){
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            // JavaScript must be enabled or the injected recordEvent call would never run; caching
            // is disabled so each load fetches resources afresh.
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setLoadsImagesAutomatically(true); //是否自动加载图片
            settings.setBlockNetworkImage(false); //网络图片阻塞
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdShown(Campaign campaign) {
        if(campaign.getActionType() == ActionType.web){
            executeJs(campaign.getJavascriptContent(), campaign.getJavascriptNameSpace(), "0", 18);
        }
    }

    public void executeJs(String javascriptContent, String namespace, String eventPayload, int eventType){
        //判断js不为空的情况向webview注入js
        if(TextUtils.isEmpty(javascriptContent) || TextUtils.isEmpty(namespace)){
            Logger.debug("LeoWebPostback", "FireJS code is empty:"+javascriptContent + "<-->" +namespace);
        }else{
            String webViewContent = buildScriptHtml(javascriptContent, namespace, eventType);
            //设置WebViewClient
            webView.setWebViewClient(new PostbackWebViewClient(WebPostback.this));
            // Passing null as the base URL gives the page an about:blank origin, so relative
            // resource paths in the script do not resolve against any host.
            webView.loadDataWithBaseURL(null, webViewContent, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onAdClicked(Campaign campaign) {
        if(campaign.getActionType() == ActionType.web){
            executeJs(campaign.getJavascriptContent(), campaign.getJavascriptNameSpace(), "0", 8);
        }
    }
}

/*
 * Loads an ad page into a new WebView and turns page activity into ad events on a
 * WebViewAdListener. Call setListener before loadAd, because every report is skipped while the
 * listener is null. loadAd reports the WebView as loaded right after starting the load. Each
 * finished page then sends its serialized body back through the JavaScript bridge, and an iframe
 * inside an <ins> element sets the shared flag and reports the ad opened. After that, every
 * navigation counts as a click.
 */
package com.prirara.module.sdk.ad.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirara.module.sdk.util.UrlLauncher;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HtmlAdLoader implements AdAdapter {

    private String url;
    private Context context;

    /**
     * Written on the JavaScript bridge thread and read by the WebView client, hence atomic. Once
     * set it is never cleared, not even by a later loadAd.
     */
    private AtomicBoolean iframeFound = new AtomicBoolean(false);

    private WebViewAdListener listener;

    private WebView webView;

    public void setListener(WebViewAdListener listener) {
        this.listener = listener;
    }

    @SuppressLint("AddJavascriptInterface")
    public void loadAd(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;

        webView = new WebView(this.context);
        try {
            // A failure to enable JavaScript is ignored, but without JavaScript the body callback
            // in onPageFinished cannot run and opened is never reported.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Throwable e) {
            // ignore
        }

        webView.addJavascriptInterface(new ContentBridge(), "handler");
        webView.setWebViewClient(new AdWebViewClient());
        webView.loadUrl(url);

        // Loaded is reported as soon as loading starts, before any page event, so a later
        // onReceivedError can still follow it with a failure.
        if (listener != null) {
            listener.onWebViewLoaded(webView);
        }
    }

    private final class AdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the ad iframe is shown, navigations count as clicks and open outside the WebView
            if (iframeFound.get()) {
                if (listener != null) {
                    listener.onClicked();
                }
                UrlLauncher.open(context, "", url);
            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches keeps the WebView from handling the navigation
            // itself; before the iframe is found, the URL is loaded here instead.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, so the iframe check repeats on each one.
            view.loadUrl("javascript:window.handler.getContent(new XMLSerializer().serializeToString(document.body));");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onWebError(errorCode, description);
            }
        }
    }

    public class ContentBridge {

        @JavascriptInterface
        public void getContent(String html) {
            if (!TextUtils.isEmpty(html)) {
                checkAdIframe(html);
            }
        }

        // Reports the ad as opened when an <ins> element of the page holds an iframe
        private void checkAdIframe(String html) {
            // The body is wrapped and parsed as XML. Any parse error is swallowed, so markup that
            // is not well-formed XML never reports opened.
            StringBuilder builder = new StringBuilder();
            builder.append("<body>");
            builder.append(html);
            builder.append("</body>");
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                Document document = documentBuilder.parse(new ByteArrayInputStream(builder.toString().getBytes()));
                Element element = document.getDocumentElement();
                NodeList insList = element.getElementsByTagName("ins");
                for (int i = 0; i < insList.getLength(); i++) {
                    Element ins = (Element) insList.item(i);
                    NodeList iframeList = ins.getElementsByTagName("iframe");
                    if (iframeList != null && iframeList.getLength() > 0) {
                        iframeFound.set(true);
                        if (listener != null) {
                            listener.onOpened();
                        }
                        // Stops at the first matching <ins>, so one page reports opened at most
                        // once, though each later page with an iframe reports it again.
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

}

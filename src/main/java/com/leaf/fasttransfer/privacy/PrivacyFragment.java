/*
 * Shows the privacy policy in a WebView that is created in code and added to the layout's content
 * container. The online copy loads first. The bundled asset page replaces it in two cases: at once
 * when the WebView client reports a load error, or from a delayed check when loading progress is
 * still under half after three seconds. The progress field is the state the two share: the chrome
 * client writes it and the delayed check reads it.
 */
package com.leaf.fasttransfer.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.leaf.fasttransfer.base.BaseFragment;

import supershare.file.transfer.R;

public class PrivacyFragment extends BaseFragment {

    /**
     * Reused for the WebView so that it fills the content container in both directions.
     */
    public static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /** The copy of the page that ships with the app, shown when the online one doesn't load. */
    private static final String BUNDLED_PAGE = "file:///android_asset/super_share_privacy.html";
    private WebView webView;
    private LinearLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_privacy_layout, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Last loading percentage (0 to 100) reported to the chrome client; the delayed fallback check
     * reads it.
     */
    private int progress = 0;
    private void initViews(View root) {
        contentLayout = (LinearLayout)root.findViewById(R.id.content_layout);
        webView = new WebView(getActivity());
        loadWebPage();
        // Fall back to the bundled page if the online one is not half loaded after 3 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, progress 40 at the three-second mark loads the bundled page, while
                // progress of 50 or more leaves the online page loading.
                if (webView != null && progress < 50) {
                    webView.loadUrl(BUNDLED_PAGE);
                }
            }
        }, 3000);
    }

    private void loadWebPage() {
        contentLayout.addView(webView, MATCH_PARENT_PARAMS);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress = newProgress;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load still reaches full progress, so the bundled page is shown now.
                view.loadUrl(BUNDLED_PAGE);
            }
        });
        // Loading starts only after both clients are set, so the first progress and error
        // callbacks reach them.
        webView.loadUrl("http://www.app-site.example/super_share_privacy.html");
    }
}

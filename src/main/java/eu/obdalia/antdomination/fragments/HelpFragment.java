package eu.obdalia.antdomination.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;

/**
 * Shows version information and the online help in a WebView. The back key steps through the
 * WebView history first.
 */
public class HelpFragment extends BaseFragment {

    WebView myWebView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        markSelected(R.id.mainBottomHelp);

        rootView = inflater.inflate(R.layout.fragment_help, container, false);
        DominantApplication global =  DominantApplication.getInstance();

        // Set title
        TextView title = (TextView) rootView.findViewById(R.id.helpTitle);
        title.setText(global.getLocalizedString(R.string.helpTitle));

        // Set build information
        // Version and builds
        TextView build = (TextView) rootView.findViewById(R.id.helpBuildInfo);
        try {
            // The package name is this app's own. Any failure is logged and leaves the build label
            // unchanged.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            build.setText( pInfo.versionName + " (" + pInfo.versionCode + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize web view
        myWebView = (WebView) rootView.findViewById(R.id.helpWebview);
        // Use online rules
        myWebView.setWebViewClient(new MyWebViewClient());
        // Only pages on the same host stay in this WebView; see MyWebViewClient.
        myWebView.loadUrl("https://antgame.example/da-wiki/index.php/Main_Page");
        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The host must match exactly. Subdomains, other hosts and URLs without a host go to
            // an external app.
            if ("antgame.example".equals(Uri.parse(url).getHost())) {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            // Returning true stops the WebView from loading the page itself.
            return true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // With no WebView history, false is returned so the activity handles back normally.
        if(myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();

            // Consume back button
            return true;
        }

        return false;
    }
}

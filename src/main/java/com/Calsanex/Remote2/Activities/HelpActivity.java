package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.Calsanex.Remote.R;

import theme.ActivityTheme;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature must be requested before setContentView, which Android enforces by
        // throwing. The theme is likewise applied before the layout is inflated.
        ActivityTheme.applyTheme(this);

        // Hook in progress bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // Set content layout
        setContentView(R.layout.activity_help);

        // Get the web view and load help page
        WebView webview = (WebView) findViewById(R.id.help_webview);
        webview.loadUrl("http://www.vendor.example/help");

        // Set a client to listen to page loads
        HelpWebViewClient client = new HelpWebViewClient(this);
        webview.setWebViewClient(client);

    }

}

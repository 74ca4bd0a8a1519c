/*
 * Shows dictionary pages in a web view for the words of a sentence passed in the intent. onCreate
 * inflates the layout, wires the toolbar and views and logs the screen. parseSentence then splits
 * the sentence into words, lists them as tappable tags and loads the page for the first word.
 * Tapping a tag loads that word's page, and each URL comes from the dictionary the registry
 * matches to the sentence's language. A banner opens a store listing and logs the click.
 */
package com.zensatia.wenconv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zensatia.wenconv.R;
import com.zensatia.wenconv.service.DictionaryRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import me.gujun.android.taggroup.TagGroup;

public class DicActivity extends BaseActivity implements View.OnClickListener, TagGroup.OnTagClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private View backButton;
    private TextView titleView;
    private String sentence, locale;
    private View banner ;
    private TagGroup tagGroup;

    private String formatUrl( String locale, String sentence){
        // The locale string becomes a lowercase three-letter language code, e.g. English gives
        // "eng", which selects the dictionary that builds the word's URL.
        Locale loc = AppUtils.createLocaleFromString(locale);
        return DictionaryRegistry.getInstance().getMatched(loc.getISO3Language().toLowerCase()).getURLByWord(sentence);
    }

    @SuppressWarnings("deprecation")
    private void loadPage(String url) {
        // Progress restarts at zero for each page; the web chrome client moves it up as the page
        // loads.
        progressBar.setProgress(0);
        WebSettings webSettings = webView.getSettings();

        webView.setVerticalScrollBarEnabled(false);
        // JavaScript and zoom are on for the dictionary pages; zoom works by pinch only, with the
        // on-screen controls hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl(url);

        // New clients are set on every load, each one replacing the one set before.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows while a page loads and hides when it finishes, so it appears again
                // for each tag tap.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors are shown briefly with the description from the web view.
                Toast.makeText(DicActivity.this, "Page loading error, "+ description, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendScreenLog() {
        String screenName = "WebDicActivity";
        sendScreenLogForGA(screenName);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        banner = findViewById(R.id.banner);

        backButton = findViewById(R.id.back_container);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.title_activity_dictionary);

        tagGroup = (TagGroup)findViewById(R.id.taggroup);

        backButton.setOnClickListener(this);
        banner.setOnClickListener(this);
    }

    private void parseSentence() {
        Bundle bundle = getIntent().getExtras();
        // Both extras are read here; the split below needs DIC_SENTENCE to be present.
        if (bundle != null) {
            sentence = bundle.getString("DIC_SENTENCE");
            locale = bundle.getString("DIC_LOCALE");
        }
        //splits the sentence for split words
        List<String> wordList = Arrays.asList(sentence.split("[\\s!#%&@:;\\-.,< >~‘“]+"));
        // Words are split on runs of whitespace and common punctuation, e.g. "Hello, world!" gives
        // Hello and world, and each word becomes a tag.
        tagGroup.setTags(wordList);

        tagGroup.setOnTagClickListener(this);

        // Only the first word's page loads at start; the others load when their tag is tapped.
        if( wordList.size() > 0 )
            loadPage(formatUrl(locale, wordList.get(0)));
    }

    @Override
    public void onClick(View view) {
        if( view == backButton ) {
            onBackPressed();
        } else if( view == banner ) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store app on the listing in the intent data, then logs a select_content
            // event with the banner as its source.
            intent.setData(Uri.parse("market://details?id=com.example.vocabapp"));
            startActivity(intent);

            final Bundle params = new Bundle();
            params.putString("item_id", "com.example.vocabapp");
            params.putString("source","banner");
            logEvent("select_content", params);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        // The layout must be set before the views are looked up, and parseSentence runs last
        // because it uses the tag group and the web view.
        initToolbar();
        initViews();
        sendScreenLog();
        parseSentence();
    }

    @Override
    public void onTagClick(String tag) {
        // The tapped word is looked up with the same locale as the sentence.
        loadPage(formatUrl(locale, tag));
    }
}

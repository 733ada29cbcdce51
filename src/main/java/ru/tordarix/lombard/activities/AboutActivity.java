/*
 * Shows the about screen: the app version, a toolbar with an up button, and four text views styled
 * as underlined links in the accent color. Three of the views open a link string from resources
 * through ACTION_VIEW. The send-message view instead opens a mail chooser with a preset subject.
 * getAppVersion builds the version label, and linkTextView uses getLinkedString to style each
 * view's own text and set its click handler.
 */
package ru.tordarix.lombard.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ru.tordarix.lombard.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.versionText)).setText(getAppVersion());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("О программе");

        TextView developerView = findViewById(R.id.developer);
        TextView moreAppsView = findViewById(R.id.moreApps);
        TextView rateAppView = findViewById(R.id.rateApp);
        TextView sendMessageView = findViewById(R.id.sendMessage);

        // One resource color is read once and used for both the underline span's text and the
        // color span of every link.
        int linkColor = getResources().getColor(R.color.accent);

        linkTextView(developerView, linkColor, getString(R.string.link_developer));
        linkTextView(moreAppsView, linkColor, getString(R.string.link_all_apps));
        linkTextView(rateAppView, linkColor, getString(R.string.link_rate));
        linkTextView(sendMessageView, linkColor, "");

        // This listener replaces the one linkTextView set with an empty link, so tapping this view
        // opens the mail chooser.
        sendMessageView.setOnClickListener(v -> {
            Uri uri = Uri.fromParts("mailto", getString(R.string.link_mail), null);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            startActivity(Intent.createChooser(intent, getString(R.string.send_message)));
        });
    }

    private String getAppVersion() {
        String version = "";
        try {
            // If the package lookup throws NameNotFoundException, version keeps its empty starting
            // value.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The split takes a literal dot, so versionName "2.3.1" gives parts {"2", "3", "1"} and
        // the label "2.3 (2.3.1)".
        String[] parts = version.split("\\.");
        String shortVersion = parts[0] + "." + parts[1];
        return shortVersion + " (" + version + ")";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home and is handled as a back press, and the
        // item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void linkTextView(TextView textView, int linkColor, String link) {
        // The view keeps the label already set in its layout; only styling and a click handler are
        // added.
        textView.setText(getLinkedString((String) textView.getText(), linkColor));
        textView.setBackgroundResource(R.drawable.transparent_bg);
        textView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }

    private SpannableString getLinkedString(String text, int color) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the whole text; the inclusive flags on the color span also color text
        // inserted at either edge.
        string.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return string;
    }

    @Override
    protected String getScreenName() {
        return "О программе";
    }
}

/*
 * Shows an about screen whose toolbar back arrow closes it, whose privacy and website labels open
 * pages through Utility.openBrowser, whose mail label starts an email and whose version label
 * shows the installed version name. onCreate binds every view field through the helper first, then
 * sets the toolbar as action bar and attaches the listeners.
 */
package com.solrivik.texttospeech;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solrivik.texttospeech.utility.Utility;

public class AboutActivity extends AppCompatActivity {
    TextView versionTextView, mailTextView, privacyTextView, websiteTextView;
    private Toolbar myToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        // Must run before any use of the fields below, since they stay null until this helper
        // assigns them.
        findViewById();
        setSupportActionBar(myToolbar);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openBrowser(AboutActivity.this, "http://www.sample-site.example/privacy.html");
            }
        });

        websiteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openBrowser(AboutActivity.this, "http://www.sample-site.example");
            }
        });

        mailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailSubject = getResources().getString(R.string.app_name);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The recipient is read from the label's text at click time, so the address is
                // whatever the layout shows.
                intent.setData(Uri.parse("mailto:" + mailTextView.getText().toString()));
                intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                // A chooser lets the user pick among the apps that handle mailto links.
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An overload with no arguments, separate from the framework's findViewById(int) it calls.
     */
    private void findViewById() {
        versionTextView = findViewById(R.id.version_txt);
        mailTextView = findViewById(R.id.mail_txt);
        privacyTextView = findViewById(R.id.privacy_txt);
        websiteTextView = findViewById(R.id.website_txt);
        myToolbar = findViewById(R.id.material_toolbar);

    }
}

/*
 * Shows a text box and a send button. A click trims the text and refuses a blank one with a toast.
 * Otherwise it hands the text to a mail app as the body, with the app name in the subject. Nothing
 * is stored, and every click builds a new intent.
 */
package com.dalsavex.gpsspeedometerlite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sends the user's suggestion by e-mail to WbConfig.suggestionEmail.
 */
public class SuggestionActivity extends AppCompatActivity {

    EditText etSuggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        etSuggestion = findViewById(R.id.et_suggestion);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes a text of only spaces or line breaks count as empty, so it is
                // refused like a blank field.
                String suggestion = etSuggestion.getText().toString().trim();
                if (suggestion.isEmpty()) {
                    Toast.makeText(SuggestionActivity.this, "please write your suggestion first!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_SENDTO with a mailto URI limits the choice to mail apps. The address goes
                // in the URI, not in EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + WbConfig.suggestionEmail));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for " + WbConfig.appName);
                intent.putExtra(Intent.EXTRA_TEXT, suggestion);
                startActivity(intent);
            }
        });
    }
}

/*
 * Contact form screen: the send button validates name, email, song and message in that order. When
 * all four pass, it starts an AsyncTask that posts them, with app and device details, as a form to
 * a fixed PHP endpoint. The task shows the progress bar before the request. Afterwards, on the
 * main thread, it hides the bar and reports success in a dialog or failure in a toast. Pressing
 * Done on the message keyboard goes through the same click path.
 */
package radio.gera.rock.app.activitys;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.MessageDialog;

import java.text.Normalizer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import radio.gera.rock.app.R;

public class ContactActivity extends AppCompatActivity {

    public AutoCompleteTextView autoCompleteName, emailField, songField;
    public EditText messageField;
    public Button sendButton;
    public ProgressBar progressBar;
    /**
     * Form key under which the song field is posted.
     */
    public String make = "assunto";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initViews() {

        autoCompleteName = findViewById(R.id.edtNome);
        emailField = findViewById(R.id.edtEmail);
        messageField = findViewById(R.id.edtTexto);
        songField = findViewById(R.id.edtMusica);
        sendButton = findViewById(R.id.bt_enviar);
        progressBar = findViewById(R.id.progressBar);

        sendButton.setOnClickListener(v -> {
            // The && chain stops at the first failing field, so only that field gets the error and
            // focus; all four checks share the same message string.
            if (requireNonEmpty(autoCompleteName, getString(R.string.campos))
                    && requireValidEmail(emailField, getString(R.string.campos))
                    && requireNonEmpty(songField, getString(R.string.campos))
                    && requireNonEmpty(messageField, getString(R.string.campos)))

                new SendContactTask().execute(
                        autoCompleteName.getText().toString(),
                        emailField.getText().toString(),
                        songField.getText().toString(),
                        messageField.getText().toString()
                );
        });

        messageField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendButton.performClick();
            }
            // Returning false leaves the event unconsumed, so the keyboard still applies its own
            // Done handling after the click.
            return false;
        });
    }

    /**
     * Empty or null text marks the field with the message, focuses it and returns false; any
     * non-empty text, including only spaces, passes.
     */
    public final boolean requireNonEmpty(EditText field, String message) {
        if (TextUtils.isEmpty(field.getText())) {
            field.setError(message);
            field.setFocusable(true);
            field.requestFocus();
            return false;
        }
        return true;
    }

    public final boolean requireValidEmail(EditText field, String message) {
        // The whole text must match Patterns.EMAIL_ADDRESS, so leading or trailing spaces make it
        // fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(field.getText()).matches()) {
            field.setError(message);
            field.setFocusable(true);
            field.requestFocus();
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public final String removeAccents(String text) {
        // NFD splits accented letters into a base letter plus combining marks, which are non-ASCII
        // and get dropped, so "João" becomes "Joao"; characters with no ASCII base, such as emoji,
        // vanish entirely.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public class SendContactTask extends AsyncTask<String, String, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(String... args) {
            // args arrive in the order passed to execute: name, email, song, message.
            Request.Builder builder = new Request.Builder();
            builder.url("https://www.radio-contact.example/contato_radio_salvar.php");

            FormBody.Builder form = new FormBody.Builder();
            form.add("nome", removeAccents(args[0]));
            form.add("email", args[1]);
            form.add(make, removeAccents(args[2]));
            // Line breaks become <br/> before accent stripping; the tag is plain ASCII, so it
            // survives the stripping.
            form.add("mensagem", removeAccents(args[3].replace("\n", "<br/>")));
            form.add("cliente", getResources().getString(R.string.idApp));
            form.add("radio", getString(R.string.radApp));
            form.add("sistema", "Android " +  android.os.Build.VERSION.RELEASE);
            form.add("dispositivo", android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL);
            builder.post(form.build());
            Request request = builder.build();

            // try-with-resources closes the response; any status outside 200-299, or any thrown
            // exception, yields false.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.isSuccessful();
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Runs on the main thread, so it can touch the views directly.
         */
        @Override
        public void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);

            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);

            if (ok) {
                MessageDialog dialog = new MessageDialog(ContactActivity.this);
                dialog.e(1);
                dialog.c(R.string.confirm_msg);
                dialog.d();
            } else {
                Toast.makeText(ContactActivity.this, getString(R.string.erro_msg4), Toast.LENGTH_SHORT).show();
            }
        }

    }

}

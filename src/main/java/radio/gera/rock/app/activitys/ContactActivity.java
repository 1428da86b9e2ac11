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

import androidx.k32;
import androidx.m0;
import androidx.q32;
import androidx.t32;
import androidx.t72;

import java.text.Normalizer;

import radio.gera.rock.app.R;

public class ContactActivity extends m0 {

    public AutoCompleteTextView autoCompleteName, emailField, songField;
    public EditText messageField;
    public Button sendButton;
    public ProgressBar progressBar;
    public String make = "assunto";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        p().d(true);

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
            return false;
        });
    }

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
            t32.a builder = new t32.a();
            builder.b("http://www.radio-contact.example/contato_radio_salvar.php");

            k32.a form = new k32.a();
            form.a("nome", removeAccents(args[0]));
            form.a("email", args[1]);
            form.a(make, removeAccents(args[2]));
            form.a("mensagem", removeAccents(args[3].replace("\n", "<br/>")));
            form.a("cliente", getResources().getString(R.string.idApp));
            form.a("radio", getString(R.string.radApp));
            form.a("sistema", "Android " +  android.os.Build.VERSION.RELEASE);
            form.a("dispositivo", android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL);
            builder.a(form.a());
            t32 request = builder.a();

            try {
                return new q32().a(request).execute().l();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);

            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);

            if (ok) {
                t72 dialog = new t72(ContactActivity.this);
                dialog.e(1);
                dialog.c(R.string.confirm_msg);
                dialog.d();
            } else {
                Toast.makeText(ContactActivity.this, getString(R.string.erro_msg4), Toast.LENGTH_SHORT).show();
            }
        }

    }

}

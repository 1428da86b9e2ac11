/*
 * Tests ContactActivity's form against RadioServer, which a JUnit rule starts and stops around
 * each test. send fills every field, clicks send and waits until the progress bar is hidden, so
 * assertions see the finished request. The tests cover a posted form with its confirmation,
 * validation that sends nothing, and the error toast when the server is down.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import radio.gera.rock.app.activitys.ContactActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();
    private ContactActivity contact;

    @Before
    public void start() {
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    private void send(String name, String email) throws InterruptedException {
        contact.autoCompleteName.setText(name);
        contact.emailField.setText(email);
        contact.songField.setText("Canção do Rock");
        contact.messageField.setText("Toca de novo,\nporfavor");
        contact.sendButton.performClick();
        // If the bar is not visible at the first check, waitFor returns without waiting.
        AppHost.waitFor(() -> contact.progressBar.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void goodFormIsPostedAndConfirmed() throws Exception {
        send("João", "joao@example.com");
        assertEquals(contact.getString(R.string.confirm_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Map<String, String> message = backend.server.messages.get(0);
        // The server receives the name and subject without accents, and the message with its line
        // break turned into <br/>, so the activity changes both before posting.
        assertEquals("Joao", message.get("nome"));
        assertEquals("Cancao do Rock", message.get("assunto"));
        assertEquals("Toca de novo,<br/>porfavor", message.get("mensagem"));
        // The cliente field carries the idApp string.
        assertEquals(contact.getString(R.string.idApp), message.get("cliente"));
    }

    @Test
    public void emptyNameOrBadEmailIsMarkedAndNothingSent() throws Exception {
        send("", "joao@example.com");
        assertEquals(contact.getString(R.string.campos), contact.autoCompleteName.getError().toString());
        send("João", "joao.example.com");
        assertEquals(contact.getString(R.string.campos), contact.emailField.getError().toString());
        // requests records every request the server received, so an empty list shows that neither
        // invalid form was posted.
        assertTrue(backend.server.requests.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverDownShowsTheError() throws Exception {
        // Stopping the server before sending makes the post fail.
        backend.server.stop();
        send("João", "joao@example.com");
        assertEquals(contact.getString(R.string.erro_msg4), ShadowToast.getTextOfLatestToast());
    }
}

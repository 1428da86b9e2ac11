/*
 * Checks the programme list screen against the server's programme answer: the entry count, how
 * search narrows it, the details page a tap opens, and the hint for an empty or failed answer.
 * Each test sets up the server before the screen is built, because the list is asked for as the
 * activity starts. openList waits for that refresh to end before any assertion.
 */
package radio.gera.rock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.gera.rock.app.activitys.DetailsActivity;
import radio.gera.rock.app.activitys.ListActivity;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Blocks until the refresh indicator stops, which is taken as the end of the first load,
     * whether it succeeded or failed.
     */
    private static ListActivity openList() throws InterruptedException {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        AppHost.waitFor(() -> !list.refreshLayout.isRefreshing());
        return list;
    }

    @Test
    public void listShowsTheProgrammesSearchNarrowsItAndATapOpensTheDetails() throws Exception {
        ListActivity list = openList();
        // The served programme list holds three entries; the hint stays hidden while there is
        // content.
        assertEquals(3, list.adapter.getItemCount());
        assertEquals(View.GONE, list.hintView.getVisibility());

        MenuBuilder menu = new MenuBuilder(list); // the action bar's menu, which Robolectric does not draw
        list.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The query is not submitted; the list must narrow as it is typed, to the one entry whose
        // field b is "Clube 27".
        search.setQuery("clube", false);
        AppHost.waitFor(() -> list.adapter.getItemCount() == 1);
        assertEquals("Clube 27", list.adapter.shown.get(0).b);

        // Idling lets the RecyclerView lay out the narrowed list, so its first child shows the
        // remaining entry.
        AppHost.idle(100);
        assertEquals("Clube 27", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.titulo)).getText().toString());
        list.recyclerView.getChildAt(0).performClick();
        // The tap's intent is taken from the shadow and used to build the details screen by hand.
        Intent details = shadowOf(list).getNextStartedActivity();
        DetailsActivity page = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>Clube 27</h3>"));
        assertTrue(html.contains("Carlos Lima"));
        assertTrue(html.contains("12:00 / " + page.getString(R.string.fim) + " 14:00"));
        assertTrue(html.contains("<iframe frameborder='0'"));
        assertTrue(html.contains("file:///android_asset/noimage.jpeg"));
    }

    @Test
    public void emptyAnswerShowsTheHint() throws Exception {
        // An empty JSON array must give the no-content hint.
        backend.server.programmes = "[]";
        ListActivity list = openList();
        assertEquals(View.VISIBLE, list.hintView.getVisibility());
        assertEquals(list.getString(R.string.no_content), ((TextView) list.hintView).getText().toString());
    }

    @Test
    public void failedLoadShowsTheErrorAndSearchWaitsForAList() throws Exception {
        backend.server.stop();
        ListActivity list = openList();
        assertEquals(View.VISIBLE, list.hintView.getVisibility());
        assertEquals(list.getString(R.string.erro_programacao), ((TextView) list.hintView).getText().toString());
        // Here the search runs with no list loaded; the only requirement is that it does not
        // throw.
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("clube", false);
    }
}

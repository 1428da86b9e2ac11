/*
 * Shows the radio's programme list. On creation and on every pull-to-refresh, LoadProgramTask
 * posts the app's credentials to the programacao.php endpoint. It parses the reply into a new
 * ProgrammeAdapter on the worker thread and attaches it on the main thread. The search box filters
 * whichever adapter is current, and tapping a row opens DetailsActivity for that entry. The
 * adapter field is shared by the task, the search listener and the row click handler.
 */
package radio.gera.rock.app.activitys;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.ProgrammeAdapter;
import androidx.ProgrammeParser;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.ExtraKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import radio.gera.rock.app.R;

public class ListActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public TextView hintView;
    /**
     * Null until the first successful load; each later successful load replaces it.
     */
    public ProgrammeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Filtering is skipped while no adapter exists yet; returning false lets SearchView also
        // run its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) adapter.getFilter().filter(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) adapter.getFilter().filter(query);
                return false;
            }
        });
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

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setNestedScrollingEnabled(true);

        refreshLayout = findViewById(R.id.swipe);

        hintView = findViewById(R.id.hint);

        // Each refresh starts a new task; onPreExecute turns the swipe spinner on and
        // onPostExecute turns it off.
        refreshLayout.setOnRefreshListener(() -> new LoadProgramTask().execute());

        new LoadProgramTask().execute();
    }

    public class LoadProgramTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
        }

        /**
         * Any failure, from the network call to parsing, is logged and yields null, which
         * onPostExecute treats as a load error.
         */
        @Override
        public String doInBackground(String... args) {
            try {
                FormBody.Builder form = new FormBody.Builder();
                form.add("cliente", getString(R.string.radApp));
                form.add("APPID", getString(R.string.idApp));
                form.add("bundle_id", "YOUR_BUNDLE_ID");
                form.add("token", getString(R.string.token));
                form.add("plataforma", "android");
                FormBody body = form.build();
                Request.Builder builder = new Request.Builder();
                builder.url(getString(R.string.devapi) + "programacao.php");
                builder.post(body);
                Request request = builder.build();
                // The raw body is returned only as a success marker; the parsed list lives in the
                // adapter built on the next line.
                String response = new OkHttpClient().newCall(request).execute().body().string();
                // The field is replaced here on the worker thread, before onPostExecute attaches
                // it to the list.
                adapter = new ProgrammeAdapter(new ProgrammeParser().parse(response));
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                refreshLayout.setRefreshing(false);
                // On failure the previous adapter, if any, stays attached under the error hint.
                if (data == null) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(getString(R.string.erro_programacao));
                    return;
                }

                // Each successful load attaches the new adapter and scrolls back to the first row.
                recyclerView.setAdapter(adapter);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);

                // The lambda given to adapter.a opens DetailsActivity with
                // adapter.shown.get(position) under ExtraKey.ID.key(), the key DetailsActivity
                // reads back. It reads the adapter field at tap time, not the adapter it was
                // registered on.
                adapter.a(position -> startActivity(
                        new Intent(ListActivity.this, DetailsActivity.class).putExtra(ExtraKey.ID.key(), adapter.shown.get(position))
                ));

                updateEmptyState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the hint when the adapter has rows, and shows the no_content text when it has
         * none.
         */
        public final void updateEmptyState() throws Exception {
            if (adapter.getItemCount() != 0) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(getString(R.string.no_content));
            }
        }

    }

}

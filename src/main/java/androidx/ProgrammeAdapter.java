/*
 * Shows Programme items in a RecyclerView and narrows them with a text filter. all keeps the full
 * list and is what every filter pass searches. shown drives positions, counts and binding; it
 * starts as the same list and is replaced by each filter result. Click positions index shown, so
 * after a filter a listener must look items up in shown, not in all.
 */
package androidx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import radio.gera.rock.app.R;

/** Programme list adapter; its filter keeps the items whose title or presenter hold the text. */
public class ProgrammeAdapter extends RecyclerView.Adapter<ProgrammeAdapter.Holder> implements Filterable {

    public interface Listener {
        void onItemClick(int position);
    }

    public final List<Programme> all;
    public List<Programme> shown;
    public Listener listener;

    public ProgrammeAdapter(List<Programme> items) {
        all = items;
        // Both fields share the caller's list until the first filter, so the caller's own changes
        // to it appear in both.
        shown = items;
    }

    /** item click, by position in shown */
    public void a(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_programa, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Programme item = shown.get(position);
        holder.title.setText(item.b);
        // Missing presenter or times are set to empty text, so a recycled holder never keeps the
        // previous item's values.
        holder.presenter.setText(item.h != null ? item.h : "");
        holder.time.setText(item.f != null && item.g != null ? item.f + " - " + item.g : "");
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // A null or blank query becomes empty, and every string contains "". So every item
                // with a non-null title or presenter matches, and only items with both null are
                // dropped.
                String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
                List<Programme> found = new ArrayList<>();
                for (Programme item : all) {
                    if (contains(item.b, query) || contains(item.h, query)) found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // publishResults runs on the main thread, so shown is replaced there.
                // results.values is always the ArrayList built in performFiltering.
                shown = (List<Programme>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String query) {
        // Lowercasing with Locale.ROOT makes matching case-insensitive whatever the device
        // language. For example, the title "Rock" matches the typed " ROCK " after trim and
        // lowercase.
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    public class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView presenter;
        final TextView time;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.titulo);
            presenter = view.findViewById(R.id.locutor);
            time = view.findViewById(R.id.horario);
            view.setOnClickListener(v -> {
                // getAdapterPosition can be NO_POSITION while a data change is pending, so such
                // clicks are ignored.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) listener.onItemClick(position);
            });
        }
    }
}

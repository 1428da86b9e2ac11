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
public class f72 extends RecyclerView.Adapter<f72.Holder> implements Filterable {

    public interface Listener {
        void a(int position);
    }

    public final List<g72> all;
    /** the items shown */
    public List<g72> e;
    public Listener listener;

    public f72(List<g72> items) {
        all = items;
        e = items;
    }

    /** item click, by position in e */
    public void a(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_programa, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        g72 item = e.get(position);
        holder.title.setText(item.b);
        holder.presenter.setText(item.h != null ? item.h : "");
        holder.time.setText(item.f != null && item.g != null ? item.f + " - " + item.g : "");
    }

    @Override
    public int getItemCount() {
        return e.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
                List<g72> found = new ArrayList<>();
                for (g72 item : all) {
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
                e = (List<g72>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String query) {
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
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) listener.a(position);
            });
        }
    }
}

/*
 * Lists a candidate's applications, one row per Candidat showing announcement reference, elapsed
 * time and status. onCreateViewHolder picks a compact or full row layout from the screen size
 * class returned by Utilities.getSizeName. Both layouts are wrapped in the same holder, so each
 * must define the reference, datePost and statutPost ids.
 */
package app.isc.sn.job221.Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.isc.sn.job221.Commons.Utilities;
import app.isc.sn.job221.Models.Candidat;
import app.isc.sn.job221.R;

import java.util.Collections;
import java.util.List;

public class CandidatureAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ADAPTOR";
    Candidat current;
    int currentPos = 0;
    /**
     * Starts as an empty list, but the constructor always replaces it with the caller's list, so
     * later changes to that list show up here.
     */
    List<Candidat> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public CandidatureAdaptor(Context context, List<Candidat> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;
        // "small" and "normal" get the compact layout; "large", "xlarge" and any other value fall
        // to the full layout.
        switch (Utilities.getSizeName(context)) {
            case "small":
                v = inflater.inflate(R.layout.item_candidature_small, parent, false);
                viewHolder = new MyViewHolder(v);
                break;
            case "normal":
                v = inflater.inflate(R.layout.item_candidature_small, parent, false);
                viewHolder = new MyViewHolder(v);
                break;
            case "large":
                v = inflater.inflate(R.layout.item_candidature, parent, false);
                viewHolder = new MyViewHolder(v);
                break;
            case "xlarge":
                v = inflater.inflate(R.layout.item_candidature, parent, false);
                viewHolder = new MyViewHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.item_candidature, parent, false);
                viewHolder = new MyViewHolder(v);
        }



        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        final MyViewHolder myHolder = (MyViewHolder) holder;
        Candidat candidat = data.get(position);
        // The text is prefixed with "il y a " ("ago"), so getDate_candidature is expected to hold
        // an elapsed duration rather than a calendar date.
        myHolder.textDatePost.setText("il y a " + candidat.getDate_candidature());
        myHolder.textRefAnnonce.setText(candidat.getRef_annonce());
        myHolder.textStatutPost.setText("Statut : " + candidat.getStatut());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textRefAnnonce;
        public TextView textDatePost;
        public TextView textStatutPost;

        // create constructor to get widget reference
        public MyViewHolder(View itemView) {

            super(itemView);
            textRefAnnonce = itemView.findViewById(R.id.reference);
            textDatePost = itemView.findViewById(R.id.datePost);
            textStatutPost = itemView.findViewById(R.id.statutPost);

        }
    }

}

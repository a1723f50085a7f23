/*
 * Shows job announcements in a RecyclerView, one inflated item_annonce row per Annonce. The
 * constructor builds the list from parallel arrays, and clear/addAll replace or extend it later.
 * onBindViewHolder copies title, summary and date into the holder's cached views. It then loads
 * the image with Picasso, falling back to a fixed default image when the stored value is the text
 * "null".
 */
package app.isc.sn.job221.Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.isc.sn.job221.Models.Annonce;
import app.isc.sn.job221.R;

import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AnnonceAdaptor extends RecyclerView.Adapter<AnnonceAdaptor.MyViewHolder> {

    private static final String TAG = "ADAPTOR";
    // Propriété qui servira à la construction de l'adapteur
    private Context context;
    /**
     * Backing list shared by getItemCount, onBindViewHolder, clear and addAll; it is mutated in
     * place, not replaced.
     */
    List<Annonce> items;


    public AnnonceAdaptor(Context context, String[] title, String[] resume, String[] date_publish, String[] content,
                          String[] image_annonce, String[] ref_annonce) {
        this.context = context;
        items = new ArrayList<>();

        // title.length sets the item count, so every other array must be at least that long or
        // indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < title.length; i++) {
            Annonce item = new Annonce(date_publish[i], resume[i], title[i], content[i], image_annonce[i], ref_annonce[i]);
            // The setters assign every field by name, so each field ends up with its matching
            // array entry whatever position the constructor call gives it.
            item.setTitle(title[i]);
            item.setResume(resume[i]);
            item.setContent(content[i]);
            item.setDate_publish(date_publish[i]);
            item.setImage_annonce(image_annonce[i]);
            item.setRef_annonce(ref_annonce[i]);
            items.add(item);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_annonce, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Annonce annonce = items.get(position);
        holder.textViewTile.setText(annonce.getTitle());
        holder.textViewResumeContent.setText(annonce.getResume());
        holder.textViewDatePublish.setText(annonce.getDate_publish());

        // The image string must be non-null here and below, since length() and equals() are called
        // on it directly.
        System.out.println("image ------->" + items.get(position).getImage_annonce().length());

        // Only the literal four-letter text "null" selects the default image; an empty string
        // falls through to the URL branches.
        if (items.get(position).getImage_annonce().equals("null")) {
            Log.d(TAG, "Echec: " + items.get(position).getImage_annonce());
            Picasso.with(context)
                    .load("http://images.example//default.png")
                    .placeholder(R.drawable.ic_logo_app)
                    .into(holder.imageAnnonce);

        } else {
            // Both branches load the same accent-stripped URL; this one only adds logging of the
            // raw and cleaned value when é, è, à or ù appear.
            if (Pattern.matches(".*[éèàù].*", items.get(position).getImage_annonce())) {
                Log.d(TAG, "Echec: " + items.get(position).getImage_annonce());
                Log.d(TAG, "clearUrl " + stripAccents(items.get(position).getImage_annonce().trim()));

                Picasso.with(context)
                        .load(stripAccents(items.get(position).getImage_annonce()))
                        .placeholder(R.drawable.ic_logo_app)
                        .into(holder.imageAnnonce);

            } else {
                Picasso.with(context)
                        .load(stripAccents(items.get(position).getImage_annonce()))
                        .placeholder(R.drawable.ic_logo_app)
                        .into(holder.imageAnnonce);
                Log.d(TAG, "Succes: " + items.get(position).getImage_annonce());

            }


        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties the list and redraws every row, e.g. before reloading fresh results.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without removing duplicates; call clear() first to replace the contents rather than
     * extend them.
     */
    public void addAll(List<Annonce> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * NFD splits an accented letter into a base letter plus a combining mark, and the regex
     * deletes the marks, e.g. "café" becomes "cafe" + U+0301, then "cafe".
     */
    public static String stripAccents(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * Looks up the four child views once per inflated row, so binding reuses them instead of
     * searching the view tree each time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        // Déclaration des variables représentant les éléments de la vue
        public TextView textViewTile;
        public TextView textViewResumeContent;
        public TextView textViewDatePublish;
        public ImageView imageAnnonce;


        public MyViewHolder(View itemView) {
            super(itemView);
            textViewTile = itemView.findViewById(R.id.textViewTitle);
            textViewResumeContent = itemView.findViewById(R.id.tvContentResume);
            textViewDatePublish = itemView.findViewById(R.id.textViewDatePublish);
            imageAnnonce = itemView.findViewById(R.id.imageAnnonce);


        }
    }
}

/*
 * Each tile is a padded, centred, white TextView created in code and bound by position to one
 * string of the FEATURES table; the item count is that table's length. A click passes the holder's
 * current binding position to the PremiumFeatureListener.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import open.chat.gpt.aichat.bot.free.app.R;

// The premium-features grid: one tile per pro tool of the app; a tap goes to the listener.
public final class PremiumFeatureAdapter extends RecyclerView.Adapter<PremiumFeatureAdapter.Holder> {
    /**
     * The order here is the tile order and decides the position passed on a click.
     */
    private static final int[] FEATURES = {
            R.string.generate_art_images_gpt,
            R.string.deepseek_r1_gpt,
            R.string.document_processing_gpt,
            R.string.email_assistant_gpt
    };

    private final Activity activity;
    private final PremiumFeatureListener listener;

    public PremiumFeatureAdapter(Activity activity, PremiumFeatureListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(activity.getColor(R.color.white));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(FEATURES[position]);
        // The position is read when the click happens, not when the tile is bound, so it stays
        // correct if items move; it can be NO_POSITION (-1) while the holder is not bound.
        holder.title.setOnClickListener(v -> listener.onFeatureClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return FEATURES.length;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView view) {
            super(view);
            title = view;
        }
    }
}

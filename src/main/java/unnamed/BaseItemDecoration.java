package unnamed;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

// A list decoration with a divider drawable.
public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;
}

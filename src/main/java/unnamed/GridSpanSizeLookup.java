package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

// A grid's span sizes: every item takes the given number of spans.
public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final int span;

    public GridSpanSizeLookup(int span) {
        this.span = span;
    }

    @Override
    public int getSpanSize(int position) {
        return span;
    }
}

// Stand-in for fr.ganfra:material-spinner, a spinner library that the registry doesn't serve:
// position 0 shows the hint (android:prompt) and the adapter's item i sits at position i + 1.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends AppCompatSpinner {

    private String hint;
    private int errorColor;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.prompt});
        hint = a.getString(0);
        a.recycle();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(new HintAdapter(adapter));
    }

    /**
     * Here the error goes on the selected row's TextView and is dropped when that row is not a
     * TextView, whereas the library draws the error text under the spinner itself.
     */
    public void setError(CharSequence error) {
        if (getSelectedView() instanceof TextView) {
            ((TextView) getSelectedView()).setError(error);
        }
    }

    public void setErrorColor(int color) {
        errorColor = color;
        if (getSelectedView() instanceof TextView) {
            ((TextView) getSelectedView()).setTextColor(errorColor);
        }
    }

    private class HintAdapter extends BaseAdapter {

        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : adapter.getView(position - 1, reusable(convertView), parent);
        }

        // The hint row is never handed to the wrapped adapter for reuse
        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == this ? null : convertView;
        }

        private View hintView(ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
            view.setText(hint);
            view.setTag(this);
            return view;
        }
    }
}

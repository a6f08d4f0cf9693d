/*
 * Bottom sheet that lists option strings in a RecyclerView and reports the tapped row's index. A
 * selectedPosition of zero or more turns on selectable mode, in which the highlight follows each
 * tap; the two-argument constructor passes -1, so nothing is highlighted. A tap calls the
 * listener, then updates the highlight, then dismisses; the cancel button only dismisses. Rows
 * show the selected index through setSelected and a separate activated index through setActivated,
 * and the item layout decides how each looks.
 */
package com.landarix.base.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landarix.base.R;
import com.landarix.base.util.ScreenUtil;

public class BottomSelectorDialog extends BottomDialog {

    private OptionAdapter mOptionAdapter;
    private OnSelectedListener mOnSelectedListener;
    /**
     * True only when the constructor got a non-negative selectedPosition; it decides whether taps
     * move the highlight.
     */
    private boolean mSelectable;

    public BottomSelectorDialog(Context context, String[] options) {
        this(context, options, -1);
    }

    public BottomSelectorDialog(Context context, String[] options, int selectedPosition) {
        super(context);
        setContentView(R.layout.dialog_bottom_selector);

        RecyclerView rvOption = findViewById(R.id.rv_option);
        rvOption.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        mOptionAdapter = new OptionAdapter(options);
        rvOption.setAdapter(mOptionAdapter);

        if (selectedPosition >= 0) {
            mSelectable = true;
            mOptionAdapter.select(selectedPosition);
        }

        mOptionAdapter.setOnItemClickListener(position -> {
            if (mOnSelectedListener != null) {
                mOnSelectedListener.onSelected(position);
            }

            if (mSelectable) {
                mOptionAdapter.select(position);
            }

            dismiss();
        });

        this.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * The adapter sends no change notification here, so the new activated row shows on rows bound
     * after this call.
     */
    public void setActivatedPosition(int activatedPosition) {
        mOptionAdapter.setActivatedPosition(activatedPosition);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(int position);
    }

    /**
     * Adapter holding the options and the two marked indices, where -1 means no row. It routes row
     * clicks through a tag that holds the bound position.
     */
    private static class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
        private String[] mOptions;
        private int mActivatedPosition = -1;

        private int mSelectedPosition = -1;
        private OnItemClickListener mOnItemClickListener;

        private OptionAdapter(String[] options) {
            mOptions = options;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bottom_selector_dialog, parent, false);
            // The listener is attached once per created view and reads the position from the tag
            // set in onBindViewHolder, so a recycled view reports the row it currently shows.
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick((Integer) v.getTag());
                }
            });
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.itemView.setTag(position);
            holder.itemView.setSelected(position == mSelectedPosition);
            holder.itemView.setActivated(position == mActivatedPosition);
            holder.binding(mOptions[position]);

            ViewGroup.MarginLayoutParams params
                    = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Every row after the first gets a 1 dp top margin; the first is reset to 0 explicitly
            // because views are recycled and may carry an earlier margin.
            if (position > 0) {
                params.topMargin = ScreenUtil.dp2px(1);
            } else {
                params.topMargin = 0;
            }
        }

        @Override
        public int getItemCount() {
            return mOptions.length;
        }

        /**
         * Rebinds both the old and the new row, so the highlight moves; for example, moving from 0
         * to 2 refreshes rows 0 and 2.
         */
        private void select(int position) {
            int old = mSelectedPosition;
            mSelectedPosition = position;
            notifyItemChanged(old);
            notifyItemChanged(mSelectedPosition);
        }

        private void setActivatedPosition(int activatedPosition) {
            mActivatedPosition = activatedPosition;
        }

        private void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        private interface OnItemClickListener {
            void onItemClick(int position);
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * Casts the item view, so the item layout's root must be a TextView.
             */
            private void binding(String text) {
                ((TextView) itemView).setText(text);
            }
        }
    }
}

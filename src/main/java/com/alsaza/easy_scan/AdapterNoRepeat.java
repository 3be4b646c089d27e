/*
 * Lists Contract_rec.Rec_NoRepeat records in a RecyclerView, one rec_norepeat row each showing id,
 * barcode and scan date, with no quantity column. Rows are inflated in onCreateViewHolder with the
 * listener current then. onBindViewHolder fills the row and stores the record's _id in the holder,
 * and a tap sends that id back as text. The adapter reads the caller's list directly, so
 * getItemCount follows its current size.
 */
package com.alsaza.easy_scan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsaza.easy_scan.data.Contract_rec;

import java.util.List;

//用于 RecyclerView
public class AdapterNoRepeat extends RecyclerView.Adapter<AdapterNoRepeat.ViewHolderRec> {

    List<Contract_rec.Rec_NoRepeat> mList;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    // 利用接口回调机制
    public interface OnItemClickListener {
        void onItemClick(View view, String str);
    }


    public AdapterNoRepeat(Context context, List<Contract_rec.Rec_NoRepeat> list) {
        mContext = context;
        mList = list;
        mItemClickListener = null;
    }

    /**
     * Takes effect only for holders created afterwards, since each holder copies the listener in
     * its constructor.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolderRec onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rec_norepeat, parent, false);
        ViewHolderRec vh = new ViewHolderRec(v, mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolderRec holder, int position) {
        // Guards against a position beyond the list; the row then keeps its previous text.
        if(position >= mList.size()) return;

        holder.id = mList.get(position)._id;
        holder.mTextID.setText(Integer.toString(holder.id));
        holder.mTextBarcode.setText(mList.get(position).barcode);
        holder.mTextDate.setText(mList.get(position).scan_date);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolderRec extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * Set on each bind, so a recycled row reports the record it currently shows.
         */
        public int id;
        TextView mTextID;
        TextView mTextBarcode;
        TextView mTextDate;
        private OnItemClickListener mListener;

        public ViewHolderRec(View itemView, OnItemClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);

            mTextID = itemView.findViewById(R.id.txt_id);
            mTextBarcode = itemView.findViewById(R.id.txt_barcode);
            mTextDate = itemView.findViewById(R.id.txt_date);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, Integer.toString(id));
            }
        }
    }
}

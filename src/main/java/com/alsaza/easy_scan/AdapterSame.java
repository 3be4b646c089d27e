/*
 * Binds Rec_Same records to rows inflated from rec_same, showing id, standard barcode, scanned
 * barcode and quantity. Each ViewHolderRec receives the adapter's listener at creation, so
 * setOnItemClickListener only affects rows created after it is called. A tapped row reports its
 * record id as a decimal string. The list is the caller's own reference, so edits made to it
 * appear once the adapter is notified.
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

public class AdapterSame extends RecyclerView.Adapter<AdapterSame.ViewHolderRec> {

    /**
     * Not copied; size and items are read from this list each time the RecyclerView asks.
     */
    List<Contract_rec.Rec_Same> mList;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    // 利用接口回调机制
    public interface OnItemClickListener {
        void onItemClick(View view, String str);
    }


    public AdapterSame(Context context, List<Contract_rec.Rec_Same> list) {
        mContext = context;
        // The listener field is left at Java's default of null, so taps do nothing until one is
        // set.
        mList = list;
    }

    /**
     * Rows already inflated keep whichever listener they received in onCreateViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolderRec onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rec_same, parent, false);
        ViewHolderRec vh = new ViewHolderRec(v, mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolderRec holder, int position) {
        // Guards against a position past the list end by leaving the holder's old text in place.
        if(position >= mList.size()) return;

        // Saved so the holder's onClick can pass the same id, e.g. _id 7 yields "7".
        holder.id = mList.get(position)._id;
        holder.mTextID.setText(Integer.toString(mList.get(position)._id));
        holder.mTextBarcodeStd.setText(mList.get(position).barcode_std);
        holder.mTextBarcode.setText(mList.get(position).barcode);
        holder.mTextQty.setText(mList.get(position).qty);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolderRec extends RecyclerView.ViewHolder implements View.OnClickListener{

        public int id;
        TextView mTextID;
        TextView mTextBarcodeStd;
        TextView mTextBarcode;
        TextView mTextQty;
        private OnItemClickListener mListener;

        public ViewHolderRec(View itemView, OnItemClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);

            mTextID = itemView.findViewById(R.id.txt_id);
            mTextBarcodeStd = itemView.findViewById(R.id.txt_barcode_std);
            mTextBarcode = itemView.findViewById(R.id.txt_barcode);
            mTextQty = itemView.findViewById(R.id.txt_qty);
        }

        @Override
        public void onClick(View v) {
            // A holder created before any listener was set silently ignores taps.
            if (mListener != null) {
                mListener.onItemClick(v, Integer.toString(id));
            }
        }
    }
}

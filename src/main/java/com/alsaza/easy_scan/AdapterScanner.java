/*
 * Binds Rec_Scanner records to rows inflated from rec_scanner, showing id, barcode and a status
 * column. The status reads "OK" only when qty is exactly 1 and is blank otherwise. Each new
 * ViewHolderRec captures the listener current at creation time, so setOnItemClickListener belongs
 * before rows are built. A tap reports the row's record id as a decimal string. The list is kept
 * by reference, so the caller owns and updates it.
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

public class AdapterScanner extends RecyclerView.Adapter<AdapterScanner.ViewHolderRec> {

    /**
     * Not copied; getItemCount reflects its current size.
     */
    List<Contract_rec.Rec_Scanner> mList;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    // 利用接口回调机制
    public interface OnItemClickListener {
        void onItemClick(View view, String str);
    }


    public AdapterScanner(Context context, List<Contract_rec.Rec_Scanner> list) {
        mContext = context;
        mItemClickListener = null;
        mList = list;
    }

    /**
     * Affects only holders created after this call.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolderRec onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rec_scanner, parent, false);
        ViewHolderRec vh = new ViewHolderRec(v, mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolderRec holder, int position) {
        // Positions beyond the list leave the holder's previous content untouched.
        if(position >= mList.size()) return;

        holder.id = mList.get(position)._id;
        holder.mTextID.setText(Integer.toString(holder.id));
        holder.mTextBarcode.setText(mList.get(position).barcode);
        // Exact match on 1: qty 1 shows "OK", while 0, 2 or any other value shows blank.
        if(mList.get(position).qty == 1)
            holder.mTextQty.setText("OK");
        else
            holder.mTextQty.setText("");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolderRec extends RecyclerView.ViewHolder implements View.OnClickListener{

        public int id;
        TextView mTextID;
        TextView mTextBarcode;
        TextView mTextQty;
        private OnItemClickListener mListener;

        public ViewHolderRec(View itemView, OnItemClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);

            mTextID = itemView.findViewById(R.id.txt_id);
            mTextBarcode = itemView.findViewById(R.id.txt_barcode);
            mTextQty = itemView.findViewById(R.id.txt_qty);
        }

        @Override
        public void onClick(View v) {
            // Taps on holders built without a listener are ignored.
            if (mListener != null) {
                mListener.onItemClick(v, Integer.toString(id));
            }
        }
    }
}

/*
 * Shows statement entries in a RecyclerView. Each row is inflated from the ministmt_adapter
 * layout, and binding turns the entry's transaction type into a title, colour and icon, then fills
 * in the date and the rounded total. The adapter reads the list it was given, so changes to that
 * list show only after the caller notifies the adapter.
 */
package supermarket.aspire.com.quickmart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import supermarket.aspire.com.quickmart.R;
import supermarket.aspire.com.quickmart.model.MiniStatementModel;
import supermarket.aspire.com.quickmart.utilities.Constants;

public class MiniStatementAdapter extends RecyclerView.Adapter<MiniStatementAdapter.MyViewHolder> {

    Context mContext;
    LayoutInflater inflater;
    private ArrayList<MiniStatementModel> miniStatementModelArrayList;

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTV, trnDateTV, rcptTotalTV;
        ImageView trnIV;

        public MyViewHolder(View view) {
            super(view);
            titleTV = view.findViewById(R.id.titleTV);
            trnDateTV = view.findViewById(R.id.trnDateTV);
            rcptTotalTV = view.findViewById(R.id.rcptTotalTV);
            trnIV = view.findViewById(R.id.trnIV);
        }
    }


    public MiniStatementAdapter(ArrayList<MiniStatementModel> miniStatementModelArrayList, Context mContext) {
        this.miniStatementModelArrayList = miniStatementModelArrayList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ministmt_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        MiniStatementModel mSModel = miniStatementModelArrayList.get(position);

        String trnTypeSTR = mSModel.getTrnType();
        // Types are matched ignoring case, so "pos" and "POS" both give a green Receipt row. Any
        // type other than POS or RED leaves the title, colour and icon as they were. A null type
        // throws here.
        if (trnTypeSTR.equalsIgnoreCase("POS")) {
            holder.titleTV.setText("Receipt");
            holder.titleTV.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.trnIV.setImageResource(R.drawable.ic_receipt_green);
        } else if (trnTypeSTR.equalsIgnoreCase("RED")) {
            holder.titleTV.setText("Redemption");
            holder.titleTV.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.trnIV.setImageResource(R.drawable.ic_redeem_red);
        }

        holder.trnDateTV.setText(mSModel.getTrnDate());
        // The total stays a raw string until Constants.roundValue formats it for display.
        holder.rcptTotalTV.setText(Constants.roundValue(mSModel.getRctTotal()));
    }

    @Override
    public int getItemCount() {
        return miniStatementModelArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView reuses a holder only for that
        // same position.
        return position;
    }
}

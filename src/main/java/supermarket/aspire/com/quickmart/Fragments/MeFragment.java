/*
 * Shows the stored registration on the Me tab. The text is filled in one of two cases: the view is
 * created while the page is already visible, or the page becomes visible after its view exists.
 * The two flags record which of these has happened, so neither path reads a view that is not yet
 * inflated.
 */
package supermarket.aspire.com.quickmart.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import supermarket.aspire.com.quickmart.R;

/**
 * The registered customer's name, loyalty code and card number, read again each time the page
 * becomes visible.
 */
public class MeFragment extends Fragment {

    private View views;
    /**
     * isVisible mirrors the last visibility hint, and isStarted turns true once views is inflated;
     * initComponents runs only when both hold.
     */
    private Boolean isVisible = false, isStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = inflater.inflate(R.layout.fragment_me, container, false);
        isStarted = true;
        if (isVisible && isStarted) {
            initComponents(views);
        }
        return views;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Fragment.isVisible() also requires the fragment to be added with its view shown, so a
        // hint that arrives before onCreateView leaves the work to onCreateView.
        if (isVisible() && isStarted && isVisible) {
            initComponents(views);
        }
    }

    private void initComponents(View v) {
        TextView meTV = v.findViewById(R.id.meTV);
        String registerDetails = getActivity().getSharedPreferences("registrationPref", Context.MODE_PRIVATE)
                .getString("registerDetails", null);
        if (registerDetails != null) {
            // The stored value is separated by '!'; fields 2, 3 and 4 are the loyalty code, card
            // number and name, so it must hold at least five fields.
            String[] data = registerDetails.trim().split("!");
            meTV.setText("Name : " + data[4].trim() + "\nLoyalty Code : " + data[2].trim() + "\nCard Number : " + data[3].trim());
        } else {
            meTV.setText(getResources().getString(R.string.me_msg));
        }
    }
}

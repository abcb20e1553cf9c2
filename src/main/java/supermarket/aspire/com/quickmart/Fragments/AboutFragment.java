/*
 * Supplies the About tab's page by inflating the fragment_about layout with attachToRoot false,
 * because the fragment manager adds the returned view to the container itself.
 */
package supermarket.aspire.com.quickmart.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import supermarket.aspire.com.quickmart.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}

/*
 * Shows a result screen with two tabs, information and validation, in a view pager, plus an exit
 * button. The pager reuses the fragments stored on the host when it is a document activity that
 * has them, and otherwise creates new ones. Exit has the listener, cast to the activity type,
 * finish with a result and then closes the activity.
 */
package app.capture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptOcrActivity;

import app.capture.activity.BaseDocumentActivity;

public class ResultFragment3 extends BaseCaptureFragment {

    public Button exitButton;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ResultListener listener;

    public static ResultFragment3 newInstance() {
        Bundle args = new Bundle();
        ResultFragment3 fragment = new ResultFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_main_result, container, false);
        tabLayout = view.findViewById(R.id.tabResult);
        viewPager = view.findViewById(R.id.view_pager);
        exitButton = view.findViewById(R.id.btnExit);

        // Uses the child fragment manager, so the tab fragments belong to this fragment and are
        // restored into its pager.
        ResultPagerAdapter resultPagerAdapter = new ResultPagerAdapter(getChildFragmentManager(), getActivity());
        // The child fragment manager passed above ties the tab fragments to this fragment, not to
        // the activity.
        viewPager.setAdapter(resultPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // The field initializer has already run at construction, so the listener is set by the
        // time this runs.
        exitButton.setOnClickListener(exitClickListener);

        return view;
    }

    public View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id check keeps any other view sharing this listener from triggering the exit.
            if (view.getId() == R.id.btnExit) {
                ((VnptOcrActivity) listener).finishWithResult();

                // Finishing is skipped when the fragment is detached, but the result call above
                // has already run.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * The base adapter calls getItem only when it has no fragment for a position yet.
     */
    public static class ResultPagerAdapter extends FragmentPagerAdapter {

        public Context context;

        public ResultPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // This count must match the two cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // A context that is not a document activity, or has no stored info fragment,
                    // gets a new instance.
                    if (context instanceof BaseDocumentActivity) {
                        ResultFragment2 infoFragment = ((BaseDocumentActivity) context).infoFragment;
                        if (infoFragment != null) {
                            return infoFragment;
                        }
                    }
                    return ResultFragment2.newInstance();
                case 1:
                    if (context instanceof BaseDocumentActivity) {
                        QualityFragment validateFragment = ((BaseDocumentActivity) context).validationFragment;
                        if (validateFragment != null) {
                            return validateFragment;
                        }
                    }
                    return QualityFragment.newInstance();
            }
            // This is reached only for positions other than 0 and 1, which getCount never exposes.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.ekyc_title_info);
                // Every position other than 0 gets the validation title, not just 1.
                default:
                    return context.getString(R.string.ekyc_title_validation);
            }
        }
    }

    /**
     * Declares no methods, so exit casts it to the activity type to reach finishWithResult.
     */
    public interface ResultListener {
    }
}

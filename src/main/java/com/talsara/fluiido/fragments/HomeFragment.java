/*
 * Shows the home screen: a header image, a welcome line built from the stored user name, and the
 * app's version. Views are bound in onCreateView and released in onDestroyView. Each resume
 * broadcasts the stored unread-message flag on the default EventBus. The Browse button resets a
 * stored position before opening the browse screen.
 */
package com.talsara.fluiido.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsara.fluiido.R;
import com.talsara.fluiido.activities.BrowseListnersActivity;
import com.talsara.fluiido.callbacks.UnReadMsgCallback;
import com.talsara.fluiido.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends Fragment {

    @Bind(R.id.imgHome)
    ImageView imgHome;
    @Bind(R.id.btnBrowse)
    Button btnBrowse;

    @Bind(R.id.tv_clientName)
    TextView tvClientName;
    @Bind(R.id.tv_version)
    TextView tvVersion;

    private PreferenceHelper preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding has to come first, because every view field used below stays null until it runs.
        ButterKnife.bind(this, view);

        Glide.with(getActivity()).load("http://portal.example/portal/assets/images/home_pic.jpg")
                .error(R.drawable.ic_launcher_background).placeholder(R.drawable.ic_launcher_background).thumbnail(0.5f)
                .crossFade()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgHome);


        // This is the same preference file that MyListnersFragment reads, so both fragments see
        // the same stored user details.
        preferences = new PreferenceHelper(getActivity(), "f_user_details");

        // With no stored name the default is empty, which gives "WELCOME BACK, !".
        tvClientName.setText("WELCOME BACK, " + preferences.getString("f_Name", "") + "!");

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versioncode = pInfo.versionCode;

            // For example, versionCode 12 and versionName "1.2" give "Version: 12(1.2)".
            tvVersion.setText("Version: " + versioncode + "(" + versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onResume() {
        // preferences is assigned in onCreateView, which runs before onResume for a fragment that
        // has a view.
        EventBus.getDefault().post(new UnReadMsgCallback(preferences.getBoolean("f_unread_msg", false)));
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.btnBrowse)
    public void onClick() {
        preferences.beginEdit();
        // The edit is committed before startActivity, so the reset value of 0 is already stored
        // when the browse screen opens.
        preferences.setInt("f_posi", 0);
        preferences.commitEdit();
        getActivity().startActivity(new Intent(getActivity(), BrowseListnersActivity.class));
    }
}

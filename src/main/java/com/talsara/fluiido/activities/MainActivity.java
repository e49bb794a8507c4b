/*
 * Hosts the main tabs. All TABS buttons share onClick, which builds a new fragment for the pressed
 * button, sets the toolbar title to the button's text and replaces whatever the container held; an
 * unmatched id falls to HomeFragment. The unread dot is set from the "f_unread_msg" preference on
 * each resume and from UnReadMsgCallback events while the activity is resumed.
 */
package com.talsara.fluiido.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.talsara.fluiido.R;
import com.talsara.fluiido.callbacks.UnReadMsgCallback;
import com.talsara.fluiido.fragments.ChatListFragment;
import com.talsara.fluiido.fragments.FeedbackFragment;
import com.talsara.fluiido.fragments.HomeFragment;
import com.talsara.fluiido.fragments.MyListnersFragment;
import com.talsara.fluiido.fragments.SettingsFragment;
import com.talsara.fluiido.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen: a row of tabs, each replacing the fragment in the container, so only the shown
 * fragment is alive. A dot on the chats tab marks unread messages.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each id here gets the shared listener; a new tab needs its id here and a case in onClick, or
     * it opens HomeFragment.
     */
    private static final int[] TABS = {R.id.btn_tab_home, R.id.btn_tab_listners, R.id.btn_tab_chats,
            R.id.btn_tab_settings, R.id.btn_tab_feedback};

    private PreferenceHelper preferences;
    private View unreadDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        preferences = new PreferenceHelper(this, "f_user_details");
        unreadDot = findViewById(R.id.view_unread_chats);

        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // First launch opens the home tab through the same click path, so the title is set
            // too.
            onClick(findViewById(R.id.btn_tab_home));
        }
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        switch (view.getId()) {
            case R.id.btn_tab_listners:
                fragment = new MyListnersFragment();
                break;
            case R.id.btn_tab_chats:
                fragment = new ChatListFragment();
                break;
            case R.id.btn_tab_settings:
                fragment = new SettingsFragment();
                break;
            case R.id.btn_tab_feedback:
                fragment = new FeedbackFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        // Every tab view must be a Button, or this cast throws.
        getSupportActionBar().setTitle(((Button) view).getText());
        // replace keeps no back stack, so back leaves the activity instead of returning to an
        // earlier tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    // Posted by the messaging service, HomeFragment and ChatListFragment.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnReadMsgCallback unReadMsgCallback) {
        unreadDot.setVisibility(unReadMsgCallback.getHasUnread() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Reading the flag on resume covers events posted while the activity was paused and
        // unregistered.
        unreadDot.setVisibility(preferences.getBoolean("f_unread_msg", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}

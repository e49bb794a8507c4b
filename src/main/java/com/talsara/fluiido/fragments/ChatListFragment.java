package com.talsara.fluiido.fragments;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talsara.fluiido.R;
import com.talsara.fluiido.activities.ChatActivity;
import com.talsara.fluiido.adapters.ChatListAdapter;
import com.talsara.fluiido.callbacks.UnReadMsgCallback;
import com.talsara.fluiido.chat.ChatUser;
import com.talsara.fluiido.chat.MapWrapper;
import com.talsara.fluiido.chat.Message;
import com.talsara.fluiido.chat.SCUtils;
import com.talsara.fluiido.customViews.DividerItemDecoration;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.utils.Utils;
import com.talsara.fluiido.utils.notification.NotificationUtils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatListFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener {

    @Bind(R.id.recyclerView_chat_heads)
    RecyclerView recyclerViewChatHeads;

    private FragmentActivity activity;
    GestureDetectorCompat gestureDetector;
    private PreferenceHelper preferenceHelper;
    private Progress progress;

    private CustomToast toast;
    private Utils utils;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;

    ArrayList<String> chatKeys = new ArrayList<>();
    ArrayList<String> userIds = new ArrayList<>();

    private Query usersQuery;
    private ArrayList<Query> usersQueries = new ArrayList<>();
    private ArrayList<ChildEventListener> usersListeners = new ArrayList<>();
    private ChatUser chatUser;
    private ArrayList<ChatUser> chatUsers = new ArrayList<>();

    private ValueEventListener chatsListener, messageListener;
    private Gson gson;
    private HashMap<String, Integer> unreadCounts, messageCounts;
    private ActionMode actionMode;

    private ChatListAdapter adapter;
    private String currentKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        ButterKnife.bind(this, view);

        activity = getActivity();

        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
        utils = new Utils(activity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerViewChatHeads.setLayoutManager(layoutManager);
        recyclerViewChatHeads.setHasFixedSize(true);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(
                activity, LinearLayoutManager.VERTICAL);
        recyclerViewChatHeads.addItemDecoration(dividerItemDecoration);
        recyclerViewChatHeads.setItemAnimator(new DefaultItemAnimator());

        recyclerViewChatHeads.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(activity,new RecyclerViewDemoOnGestureListener());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        activity = getActivity();
        NotificationUtils.cancelAllNotifications(activity);
        preferenceHelper = new PreferenceHelper(activity, "f_user_details");
        progress = new Progress(activity);
        toast = new CustomToast(activity,R.id.custom_toast_layout);

        gson = new Gson();
        unreadCounts = new HashMap<>();
        messageCounts = new HashMap<>();

        progress.createDialog(false);
        progress.setMessage("Getting users...");
        progress.showDialog();

        final ValueEventListener mChatsListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                chatKeys = new ArrayList<>();
                removeUsersListeners();

                for (DataSnapshot child : dataSnapshot.getChildren()) {

                    currentKey = child.getKey();

                    utils.log("ChatListFragment",currentKey);

                    if (currentKey.contains("chat") &&
                            currentKey.substring(currentKey.lastIndexOf("-") + 1, currentKey.length()).contentEquals(preferenceHelper.getString("f_Userid", ""))) {
                        chatKeys.add(currentKey);
                    }
                }

                utils.log("ChatListFragment",chatKeys.toString());

                userIds = new ArrayList<>();

                for (String chatKey : chatKeys) {
                    userIds.add(chatKey.substring(chatKey.indexOf("-") + 1, chatKey.lastIndexOf("-")));
                }

                chatUsers = new ArrayList<>();

                if (userIds.size() > 0) {

                    // Indexed like chatKeys, whatever order the replies come in.
                    final String[] lastMessages = new String[chatKeys.size()];
                    final Long[] lastTimestamps = new Long[chatKeys.size()];

                    for (int c = 0; c < chatKeys.size(); c++) {

                        final int index = c;

                        final ValueEventListener valueEventListener = new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                messageCounts.put(chatKeys.get(index), (int) dataSnapshot.getChildrenCount());

                                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                                if (!iterator.hasNext()) {
                                    return;
                                }
                                DataSnapshot lastMessageSnapshot = iterator.next();
                                while (iterator.hasNext()) {
                                    lastMessageSnapshot = iterator.next();
                                }

                                lastMessages[index] = lastMessageSnapshot.getValue(Message.class).getMessage();
                                lastTimestamps[index] = lastMessageSnapshot.getValue(Message.class).getTimestamp();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progress.dismissDialog();
                                toast.showNetworkFailure(databaseError.getMessage(), 111);
                            }
                        };

                        databaseReference.child("chats").child(chatKeys.get(c)).limitToLast(10000).addListenerForSingleValueEvent(valueEventListener);
                        messageListener = valueEventListener;
                    }

                    for (int c = 0; c < userIds.size(); c++) {

                        usersQuery = databaseReference.child("users").orderByChild("uID").equalTo(userIds.get(c));

                        final int index = c;

                        ChildEventListener eventListener = new ChildEventListener() {

                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                // A chat whose messages have not been read is left out.
                                if (dataSnapshot.getChildren().iterator().hasNext() && lastTimestamps[index] != null) {

                                    chatUser = dataSnapshot.getValue(ChatUser.class);
                                    chatUser.setChatId(chatKeys.get(index));
                                    chatUser.setLastMsg(lastMessages[index]);
                                    chatUser.setLastMsgTimeStamp(String.valueOf(lastTimestamps[index]));

                                    String chatsString = preferenceHelper.getString("f_chat_counts", "");

                                    if (!chatsString.isEmpty()) {
                                        MapWrapper map = gson.fromJson(chatsString, MapWrapper.class);
                                        unreadCounts = map.getMap();
                                    }

                                    if (!unreadCounts.isEmpty() && !messageCounts.isEmpty()) {
                                        if (unreadCounts.containsKey(chatKeys.get(index)) &&
                                                messageCounts.containsKey(chatKeys.get(index))) {
                                            int viewedCount = unreadCounts.get(chatKeys.get(index));
                                            int messageCount = messageCounts.get(chatKeys.get(index));
                                            if (messageCount > viewedCount) {
                                                chatUser.setUnreadmsg(String.valueOf(messageCount -
                                                        viewedCount));
                                            } else {
                                                chatUser.setUnreadmsg("0");
                                            }
                                        } else {
                                            chatUser.setUnreadmsg("0");
                                        }
                                    } else {
                                        chatUser.setUnreadmsg("New");
                                    }

                                    chatUsers.add(chatUser);
                                }

                                // Newest conversation first
                                Collections.sort(chatUsers, new Comparator<ChatUser>() {

                                    @Override
                                    public int compare(ChatUser o1, ChatUser o2) {
                                        return compareUsers(o1, o2);
                                    }

                                    public int compareUsers(ChatUser chatUser1, ChatUser chatUser2) {
                                        return SCUtils.toLocalTime(Long.parseLong(chatUser2
                                                .getLastMsgTimeStamp())).compareTo(SCUtils.toLocalTime(Long
                                                .parseLong(chatUser1.getLastMsgTimeStamp())));
                                    }
                                });

                                if (chatUsers.size() > 0 && chatUsers.size() < 2) {
                                    adapter = new ChatListAdapter(activity, chatUsers);
                                    recyclerViewChatHeads.setAdapter(adapter);
                                } else if (chatUsers.size() > 1) {
                                    adapter.notifyDataSetChanged();
                                }

                                progress.dismissDialog();
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progress.dismissDialog();
                                toast.showNetworkFailure(databaseError.getMessage(), 111);
                            }
                        };

                        usersQuery.addChildEventListener(eventListener);
                        usersQueries.add(usersQuery);
                        usersListeners.add(eventListener);
                    }
                } else {
                    progress.dismissDialog();
                    toast.showInfo("You haven't chat with any user.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progress.dismissDialog();
                toast.showNetworkFailure(databaseError.getMessage(), 111);
            }
        };

        databaseReference.child("chats").limitToLast(10000).addValueEventListener(mChatsListener);
        chatsListener = mChatsListener;

        preferenceHelper.beginEdit();
        preferenceHelper.setBoolean("f_chatapp", true);
        preferenceHelper.setBoolean("f_unread_msg", false);
        preferenceHelper.commitEdit();

        EventBus.getDefault().post(
                new UnReadMsgCallback(false));

        super.onResume();
    }

    @Override
    public void onStop() {

        MapWrapper map = new MapWrapper();
        map.setMap(unreadCounts);

        preferenceHelper.beginEdit();
        preferenceHelper.setString("f_chat_counts", gson.toJson(map));
        preferenceHelper.setBoolean("f_chatapp", false);
        preferenceHelper.commitEdit();

        super.onStop();

        if (chatsListener != null) {
            databaseReference.child("chats").limitToLast(10000).removeEventListener(chatsListener);
        }

        if (messageListener != null) {
            databaseReference.child("chats").removeEventListener(messageListener);
        }

        removeUsersListeners();
    }

    private void removeUsersListeners() {
        for (int i = 0; i < usersListeners.size(); i++) {
            usersQueries.get(i).removeEventListener(usersListeners.get(i));
        }
        usersQueries.clear();
        usersListeners.clear();
    }

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.chat_options_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_action_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure wanted to delete Chat?");
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Integer> selectedItemPositions = adapter.getSelectedPositions();
                            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {

                                int pos = selectedItemPositions.get(i);

                                utils.log("ChatListFragment",
                                        "removed : " + chatUsers.get(pos).getChatId());
                                databaseReference.child("chats").child(chatUsers.get(pos).getChatId()).removeValue();
                                adapter.removeItem(pos);
                            }
                            actionMode.finish();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            ChatListFragment.this.actionMode = null;
            adapter.clearSelection();
        }
    };

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.layout_chat_list_item) {

            int position = recyclerViewChatHeads.getChildAdapterPosition(view);

            if (actionMode != null) {
                toggleSelection(position);
            } else {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("f_listner_id", chatUsers.get(position).getuID()).putExtra("f_listner_name", chatUsers.get(position).getuName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View viewTransition = view.findViewById(R.id.layout_chat_list_item);
                    viewTransition.setTransitionName("innerContainer");


                    startActivity(intent, ActivityOptions
                            .makeSceneTransitionAnimation(activity, viewTransition, "innerContainer").toBundle());
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    private void toggleSelection(int pos) {
        adapter.toggleSelection(pos);
        String title = getString(R.string.selected_count, String.valueOf(adapter.getSelectedCount()));
        actionMode.setTitle(title);

        if (adapter.getSelectedCount() == 0) {
            actionMode.finish();
            actionMode = null;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            View child = recyclerViewChatHeads.findChildViewUnder(e.getX(), e.getY());

            // Here you get the child item of the parent view

            if (child != null) {
                ChatListFragment.this.onClick(child);
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerViewChatHeads.findChildViewUnder(e.getX(), e.getY());

            if (actionMode == null && child != null) {
                actionMode = getActivity().startActionMode(actionModeCallback);
                int pos = recyclerViewChatHeads.getChildAdapterPosition(child);
                toggleSelection(pos);
                super.onLongPress(e);
            }
        }
    }
}

/*
 * Shows the user's profile tab: a name label and avatar filled from the login_username and
 * login_avatar preferences, plus rows that open the message, box, thread, vote, comment, favorite
 * and settings screens. A cached isLogin flag controls most rows. onCreateView and onResume set it
 * from those preferences, and onActivityResult changes it when the login request (123) or the
 * settings request (124) returns result code 1. Rows that need login show a shared dialog. Its
 * confirm button starts the same login flow as tapping the name or the avatar.
 */
package com.rallevik.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallevik.android.R;
import com.rallevik.android.activitys.FavoriteActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.MessageCenterActivity;
import com.rallevik.android.activitys.SettingsActivity;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.widget.CommonDialog;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached login state that onClick reads without checking the preferences again, so it must be
     * refreshed wherever the stored username can change.
     */
    private boolean isLogin = false;
    private ImageView headImage;
    private TextView userTextView;
    private CommonDialog loginAlertDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.activity_my, null);
        userTextView = (TextView)view.findViewById(R.id.mine_login_btn);
        userTextView.setOnClickListener(this);

        headImage = (ImageView)view.findViewById(R.id.headimage);
        headImage.setOnClickListener(this);

        // Every row sends its clicks to onClick below, which picks the action by view id.
        view.findViewById(R.id.mine_me_message_container).setOnClickListener(this);
        view.findViewById(R.id.mine_me_box).setOnClickListener(this);
        view.findViewById(R.id.mine_me_my_thread).setOnClickListener(this);
        view.findViewById(R.id.mine_me_my_vote).setOnClickListener(this);
        view.findViewById(R.id.mine_me_my_comment).setOnClickListener(this);
        view.findViewById(R.id.mine_me_favorite).setOnClickListener(this);
        view.findViewById(R.id.mine_me_setting).setOnClickListener(this);

        // An empty or missing username means logged out: the label keeps its layout text and
        // isLogin stays false.
        String username = SharedPrefUtils.getString("login_username","");
        if(!TextUtils.isEmpty(username)) {
            String avatar = SharedPrefUtils.getString("login_avatar","");
            userTextView.setText(username);
            Glide.with(this).load(avatar).into(headImage);
            isLogin = true;
        }

        // Built once for each created view and reused by every row that needs login; its confirm
        // button uses request code 123, the same code onActivityResult handles.
        loginAlertDialog = new CommonDialog(getActivity());
        loginAlertDialog.setTitle("请登录后查看，是否登录?").setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAlertDialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAlertDialog.dismiss();
                startActivityForResult(new Intent(getActivity(),LoginActivity.class), 123);

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the stored login each time the fragment resumes, because another screen may
        // have written or cleared login_username.
        String username = SharedPrefUtils.getString("login_username","");
        if(!TextUtils.isEmpty(username)) {
            String avatar = SharedPrefUtils.getString("login_avatar","");
            userTextView.setText(username);
            Glide.with(this).load(avatar).placeholder(R.mipmap.headimage).into(headImage);
            isLogin = true;
        }else {
            isLogin = false;
            // When logged out only the avatar is reset here; the name label is reset in
            // onActivityResult after the settings request returns.
            headImage.setImageDrawable(getResources().getDrawable(R.mipmap.headimage));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar or the name opens login only when logged out; when logged in the
            // tap does nothing.
            case R.id.headimage:
            case R.id.mine_login_btn:{
                if(!isLogin) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 123);
                }
            }break;
            // The MessageCenterActivity rows differ only in the mType page constant they pass; all
            // of them except the box row show the login dialog first when logged out.
            case R.id.mine_me_message_container:{
                if(!isLogin) {
                    loginAlertDialog.show();
                }else {
                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    intent.putExtra("mType", MessageCenterActivity.PAGE_MESSAGE_CENTER);
                    startActivity(intent);
                }
            }break;
            // The box row opens its page without checking isLogin.
            case R.id.mine_me_box:{
                Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                intent.putExtra("mType", MessageCenterActivity.PAGE_MY_BOX);
                startActivity(intent);
            }break;
            case R.id.mine_me_my_thread:{
                if(!isLogin) {
                    loginAlertDialog.show();
                }else {
                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    intent.putExtra("mType", MessageCenterActivity.PAGE_MY_THREAD);
                    startActivity(intent);
                }
            }break;
            case R.id.mine_me_my_vote:{
                if(!isLogin) {
                    loginAlertDialog.show();
                }else {
                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    intent.putExtra("mType", MessageCenterActivity.PAGE_MY_VOTE);
                    startActivity(intent);
                }
            }break;
            case R.id.mine_me_my_comment:{
                if(!isLogin) {
                    loginAlertDialog.show();
                }else {
                    Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                    intent.putExtra("mType", MessageCenterActivity.PAGE_MY_COMMENT);
                    startActivity(intent);
                }
            }break;
            case R.id.mine_me_favorite:{
                if(!isLogin) {
                    loginAlertDialog.show();
                }else {
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    startActivity(intent);
                }
            }break;
            // Settings is started with request code 124, so a result of 1 from it is handled as a
            // logout in onActivityResult.
            case R.id.mine_me_setting:{
                Intent intent1 = new Intent(getActivity(), SettingsActivity.class);
                startActivityForResult(intent1,124);
            }break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 matches the value RegFragment passes to setResult after a successful
        // registration; any other result leaves the state unchanged.
        if(requestCode == 123) {
            if(resultCode == 1) {
                Toast.makeText(getContext(),"登录成功",Toast.LENGTH_SHORT).show();
                isLogin = true;
                // Only the name is set here; the avatar is loaded from the same preferences in
                // onResume.
                userTextView.setText(SharedPrefUtils.getString("login_username",""));
            }
        }else if (requestCode == 124) {
            if(resultCode == 1) {
                Toast.makeText(getContext(),"退出成功",Toast.LENGTH_SHORT).show();
                isLogin = false;
                userTextView.setText("登录/注册");
            }
        }
    }


}

/*
 * Lets the user share an invitation link through the Umeng share board. The invite button opens a
 * board limited to QQ, Qzone, WeChat and WeChat Moments. Picking a platform calls
 * shareBoardlistener, which builds a web link carrying the current user's id and name and shares
 * it to that one platform. shareListener then reports the result as a toast.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;

/**
 * 邀请好友：通过分享面板分享邀请链接
 */
public class InviteFriendsActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        ButterKnife.bind(this);
        tvTitle.setText("邀请好友");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_invite:
                // The board only lists platforms; the content to share is built in
                // shareBoardlistener after one is chosen.
                new ShareAction(this).setDisplayList(
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("邀请好友")
                        .setShareboardclickCallback(shareBoardlistener)
                        .open();
                break;
        }
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The user id is read from CINAPP at click time, so each invite link names the user
            // who is logged in when it is sent.
            UMWeb web = new UMWeb("http://share.example/invite?uid=" + CINAPP.getInstance().getUId());
            web.setTitle("邀请你一起来学习交流");
            web.setDescription(CINAPP.getInstance().getUserName() + " 邀请你加入");
            // The thumbnail is the bundled app logo.
            web.setThumb(new UMImage(InviteFriendsActivity.this, R.mipmap.app_logo));
            new ShareAction(InviteFriendsActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(shareListener).share();
        }
    };

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}

/*
 * Receives WeChat payment results: the SDK hands the launching intent, and later ones through
 * onNewIntent, to onResp, which posts a FirstEvent on the default EventBus only when errCode is 0
 * and then closes the screen either way.
 */
package example.com.dayconvertcloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import example.com.dayconvertcloud.interfaces.FirstEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：成功时发出"WXPay_Succeed"
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // If the SDK does not handle the intent, no callback will come to finish the activity, so
        // it closes here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            EventBus.getDefault().post(new FirstEvent("WXPay_Succeed"));
        }
        finish();
    }
}

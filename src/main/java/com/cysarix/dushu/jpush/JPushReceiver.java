package com.cysarix.dushu.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evletor.library.utils.RLog;
import com.cysarix.dushu.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * A tapped push notification opens MainActivity with the push's "type" as the extra "JPushType"
 * ("102" bookshelf, "103" my plans, "105" me, "106" public plans). The server sends the type in the
 * message's extra fields, e.g. {"type":"102"}.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
        String type = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                type = new JSONObject(extra).optString("type", null);
            } catch (JSONException e) {
                RLog.e("JPushReceiver", "extra is not JSON: " + extra);
            }
        }
        // MainActivity reads the type when it is created: an open one is replaced by a new one.
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("JPushType", type);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(main);
    }
}

/*
 * Runs SDK initialization off the main thread. It builds an SdkInitReq protobuf from the app,
 * device and channel values captured by the constructor, sends it over the MiLink channel when
 * that is enabled and ready, and otherwise sends it by HTTP to URLConfig.LOGIN_URL_INIT. On the
 * MiLink path, the reply is converted to JSON, handed to SdkUtils.handleInitResponse, and outcome
 * runnables are posted to the main handler. Those runnables receive the task itself, so they can
 * read its public fields and callback. The HTTP fallback runs whenever no MiLink reply packet was
 * obtained.
 */
package com.xiaomi.hy.dj.init;

import android.content.Context;
import android.text.TextUtils;

import com.googlecode.protobuf.format.JsonFormat;
import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.gamecenter.sdk.utils.MiGameDeviceID;
import com.xiaomi.hy.dj.ExtraConfig;
import com.xiaomi.hy.dj.InitCallback;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.log.Logger;
import com.xiaomi.hy.dj.milink.MiLinkManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

public final class SdkInitTask implements Runnable {
    public final Context context;
    public final String channel;
    public final String imei;
    public final String imsi;
    public final String sdkVersion;
    public final String ua;
    public final String firstChannel;
    public final String currentChannel;
    public final String imeiMd5;
    public final String devAppId;
    public final String appKey;
    public final String packageName;
    public final InitCallback callback;

    public SdkInitTask(Context context,String channel, String devAppId, String appKey, String packageName,
                   String imei, String imsi, String sdkVersion, String UA,
                   String firstChannel, String currentChannel, String imeiMd5,
                   InitCallback callback) {
        this.context = context;
        this.channel = channel;
        this.devAppId = devAppId;
        this.appKey = appKey;
        this.packageName = packageName;
        this.imei = imei;
        this.imsi = imsi;
        this.sdkVersion = sdkVersion;
        this.ua = UA;
        this.firstChannel = firstChannel;
        this.currentChannel = currentChannel;
        this.imeiMd5 = imeiMd5;
        this.callback = callback;
    }

    public void run() {
        // This records the installed service app's version code in shared static state before the
        // request is built.
        MiAppInfo.sServiceVerCode = SdkUtils.getVersionCode(this.context, "com.xiaomi.gamecenter.sdk.service");

        // These four fields are set unconditionally and so must be non-null, because generated
        // protobuf setters throw on null.
        LoginProto.SdkInitReq.Builder builder = LoginProto.SdkInitReq.newBuilder()
                .setChannel(this.channel)
                .setDevAppId(this.devAppId)
                .setAppKey(this.appKey)
                .setPackageName(this.packageName);

        // Optional fields are set only when non-empty, so null or blank values stay unset instead
        // of being sent as empty strings.
        if (!TextUtils.isEmpty(this.imei)) {
            builder.setImei(this.imei);
        }

        if (!TextUtils.isEmpty(this.imsi)) {
            builder.setImsi(this.imsi);
        }

        if (!TextUtils.isEmpty(this.sdkVersion)) {
            builder.setSdkVersion(this.sdkVersion);
        }

        if (!TextUtils.isEmpty(this.ua)) {
            builder.setUa(this.ua);
        }

        if (!TextUtils.isEmpty(this.firstChannel)) {
            builder.setFirstChannel(this.firstChannel);
        }

        if (!TextUtils.isEmpty(this.currentChannel)) {
            builder.setCurrentChannel(this.currentChannel);
        }

        if (!TextUtils.isEmpty(this.imeiMd5)) {
            builder.setImeiMd5(this.imeiMd5);
        }

        if (!TextUtils.isEmpty(Client.OAID)) {
            builder.setOaid(Client.OAID);
        }

        String version = SdkUtils.getVersionName(this.context, "com.xiaomi.gamecenter.sdk.service");
        if (!TextUtils.isEmpty(version)) {
            // Example: a service version name of 1.2.3 is sent as SDK_TY_1.2.3. With no version
            // name, the field is left unset.
            builder.setExtraSDKVersion("SDK_TY_" + version);
        }

        builder.setMiGameDeviceID(MiGameDeviceID.getGameDeviceID(this.context));
        // String.valueOf turns a null version name into the text null, so unlike the service
        // version above, this field is always set.
        version = String.valueOf(SdkUtils.getVersionName(this.context, "com.miui.securitycenter"));
        builder.setSafeCenterVer(version);

        String jsonString = null;
        // This stays null unless a MiLink reply packet arrives, and that decides below whether the
        // HTTP fallback runs.
        PacketData responseData = null;
        if (ExtraConfig.isMilink()) {
            MiLinkManager instance = MiLinkManager.getInstance();
            if (!instance.isReady() || TextUtils.isEmpty("gamesdk.account.init")) {
                // When the channel is not ready, the not-ready runnable is posted and responseData
                // stays null, so the HTTP request below is still sent.
                SdkUtils.getMainHandler().post(new InitNotReadyRunnable(this));
            }
            else
            {
                try {
                    responseData = instance.sendProtoMessage("gamesdk.account.init", builder.build());
                    if (responseData != null) {
                        // Parsing and JSON conversion happen inside the try, so a malformed reply
                        // posts the error runnable instead of escaping run.
                        LoginProto.SdkInitRsp response = LoginProto.SdkInitRsp.parseFrom(responseData.getData());
                        jsonString = new JsonFormat().printToString(response);
                        Logger.debug("MiDJSdk", "resp body :\n" + jsonString);

                        JSONObject jsonObject = new JSONObject(jsonString);
                        SdkUtils.handleInitResponse(jsonObject, null);
                        jsonObject.optString("retCode");
                        SdkUtils.getMainHandler().post(new InitSuccessRunnable(this, jsonString));
                    }
                    else
                    {
                        // A null reply posts this notice and also leaves responseData null, so the
                        // HTTP fallback below runs as well.
                        SdkUtils.getMainHandler().post(new InitEmptyRunnable(this));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SdkUtils.getMainHandler().post(new InitErrorRunnable(this));
                }
                // This is posted after whichever outcome runnable was posted above, including the
                // error one. The main handler runs posts in order, so finish arrives last.
                SdkUtils.getMainHandler().post(new InitFinishRunnable(this));
            }
        }

        // If a packet arrived but failed to parse, responseData is non-null and no fallback
        // request is made.
        if (responseData == null) {
            try {
                // LOGIN_URL_INIT is read at send time, so an earlier URLConfig.setTest call
                // decides which host receives the request.
                SdkUtils.sendRequest(this.callback, URLConfig.LOGIN_URL_INIT,
                        SdkUtils.encodeRequest(builder.build(), this.appKey, this.devAppId).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                e.printStackTrace();
            }
        }
    }
}

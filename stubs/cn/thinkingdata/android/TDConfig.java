// Stand-in for the ThinkingData SDK's TDConfig (cn.thinkingdata.android): the app id, server URL and mode of
// one SDK instance. No registry serves the SDK.
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    public enum ModeEnum {
        NORMAL
    }

    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * This stub ignores the context, which the SDK reads when it sets up a config.
     */
    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}

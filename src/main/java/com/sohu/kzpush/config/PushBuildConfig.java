/*
 * Holds the push SDK's endpoints, broadcast actions and extra names, preference keys and MQTT
 * tuning values, plus helpers that build request URLs.
 */
package com.sohu.kzpush.config;

public class PushBuildConfig {

    /**
     * Not final, so enableDebug can point both hosts at a test server for the whole process.
     */
    public static String PUSH_HOST = "http://push.example:1818/";
    public static String MQTT_HOST = "tcp://push.example:1883";
    public static final String GET_THIRD_PUSH_URL = "http://config.example/app/config/push/";  //获取厂商密钥等信息url
    public static final String GET_THIRD_PUSH_URL_DEBUG = "http://config-test.example/app/config/push/";

    public static final String PUSH_REGISTER_URL = "api/v1/devices/device"; //注册应用设备接口
    public static final String PUSH_AUTH_URL = "/api/v1/tokens/token";      //push server认证获取token接口
    public static final String PUSH_ACK_URL = "api/v1/stats/inc";          //应用ack服务端接口
    public static final String PUSH_REGISTER_USERID_URL = "api/v1/devices/user";    //用户绑定接口
    public static final String CALLBACK_TO_GET_URL = "com.sohu.kzpush.action.NOTIFICATION_CLICKED";    //通知点击的广播
    public static final String CALLBACK_TO_APPS = "com.sohu.kzpush.action.NOTIFICATION_RECEIVED";    //应用接收回调的广播
    public static final String CALLBACK_TO_APPS_CHANNEL = "com.sohu.kzpush.Channel";  //发送给应用广播intent的channel参数
    public static final String CALLBACK_TO_APPS_DATA = "com.sohu.kzpush.Data";  //发送给应用广播intent的data参数
    public static final String CALLBACK_TO_APPS_URL = "com.sohu.kzpush.Url";  //发送给应用广播intent的url参数
    public static final String KZ_PUSH = "com.sohu.kzpush";

    //keys
    public static final String KEY_HW_PUSH_TOKEN = "hw_push_token";
    public static final String KEY_PUSH_TYPE = "push_type";
    public static final String KEY_GET_URL = "get_url";

    public static final int HEART_BEAT = 240;       //mqtt心跳间隔时间
    public static final int CONNECT_TIME_OUT = 60;  //mqtt连接超时
    public static final int ACCESS_TOKEN_TTL =  1440;   //token有效期
    /**
     * Any value other than 1 disables the acknowledgement that ReceiverCallback sends for each
     * push.
     */
    public static final int RECEIVE_ACK = 1;
    /**
     * MQTT quality of service 2, which means exactly-once delivery.
     */
    public static final int QOS = 2;
    /**
     * Milliseconds, as passed to Timer.schedule by MqttActionListener: 300000 ms is five minutes.
     */
    public static final long RETRY_DELAY = 300000;  //重连重试间隔时间

    public static void enableDebug(boolean bool) {
        // Passing false leaves the hosts unchanged; it does not restore earlier values.
        if (bool) {
            PUSH_HOST = "http://192.168.44.196:1818/";
            MQTT_HOST = "tcp://192.168.44.196:1883";
        }
    }

    public static String getPostHostURl(String path) {
        // PUSH_HOST ends with a slash, so relative paths such as PUSH_REGISTER_URL join with a
        // single separator.
        return PUSH_HOST + path;
    }

    public static String getThirdPushURL(boolean debug, String siteId) {
        // The site id is appended directly, so site 123 gives the chosen base followed by 123.
        return debug ? GET_THIRD_PUSH_URL_DEBUG + siteId : GET_THIRD_PUSH_URL + siteId;
    }
}

// Stand-in for the Umeng share SDK's platform list: where a share is meant to go.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE,
    WEIXIN,
    SINA,
    QQ,
    QZONE,
    SMS
}

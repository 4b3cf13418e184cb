// Stand-in for the enterprise library's PublicServiceTask: the public service accounts of the store.
package cn.rongcloud.rce.lib;

import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceProfile;
import stubstore.Store;

/**
 * Looks services up in the shared Store. A null or unknown id fails with NOT_PERMITTED, and a null
 * callback makes both getters return without doing anything.
 */
public class PublicServiceTask {
    private static final PublicServiceTask INSTANCE = new PublicServiceTask();

    private PublicServiceTask() {
    }

    public static PublicServiceTask getInstance() {
        return INSTANCE;
    }

    private static Store.PublicService service(String id) {
        return id == null ? null : Store.get().publicService(id);
    }

    public void getPublicServiceInfo(String id, SimpleResultCallback<PublicServiceInfo> callback) {
        if (callback == null) {
            return;
        }
        Store.PublicService p = service(id);
        if (p == null) {
            callback.onFail(RceErrorCode.NOT_PERMITTED);
        } else {
            callback.onSuccess(PublicServiceInfo.fromStore(p));
        }
    }

    public void getPublicServiceProfile(Conversation.PublicServiceType type, String id,
                                        SimpleResultCallback<PublicServiceProfile> callback) {
        if (callback == null) {
            return;
        }
        Store.PublicService p = service(id);
        if (p == null) {
            callback.onFail(RceErrorCode.NOT_PERMITTED);
            return;
        }
        PublicServiceProfile profile = new PublicServiceProfile();
        profile.setTargetId(p.id);
        profile.setName(p.name);
        profile.setIntroduction(p.description);
        profile.setPortraitUri(TextUtils.isEmpty(p.portraitUrl) ? null : Uri.parse(p.portraitUrl));
        if (type != null) {
            profile.setPublicServiceType(type);
        }
        callback.onSuccess(profile);
    }

    /** Whether the input-area extension (plugins) is shown in the service's conversation. */
    public boolean isExtensionEnable(String id) {
        Store.PublicService p = service(id);
        return p != null && p.extensionEnable;
    }
}

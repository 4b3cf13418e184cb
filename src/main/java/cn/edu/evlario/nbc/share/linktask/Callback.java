/*
 * Outcome listener for a link fetch: parsed link on success, malformed URL, or failure.
 */
package cn.edu.evlario.nbc.share.linktask;

import cn.edu.evlario.nbc.share.model.Link;

/**
 * @Description 网络请求回调
 */

public interface Callback {
    void onSuccess(Link link);
    void onMalformedUrl();
    void onFailed();
}

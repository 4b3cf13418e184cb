// Stand-in for the contact-card SDK's IContactCardInfoProvider: the app supplies the user info that a card shows.
package io.rong.contactcard;

import java.util.List;

import io.rong.imlib.model.UserInfo;

public interface IContactCardInfoProvider {

    void getContactAllInfoProvider(IContactCardInfoCallback callback);

    /** The info of one contact (id, with the name and portrait the picker knew); null in the callback = not found. */
    void getContactAppointedInfoProvider(String id, String name, String imgUrl, IContactCardInfoCallback callback);

    interface IContactCardInfoCallback {
        void getContactCardInfoCallback(List<? extends UserInfo> list);
    }
}

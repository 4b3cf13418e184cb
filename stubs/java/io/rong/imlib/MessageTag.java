// Stand-in for the chat SDK's MessageTag: names a message type (objectName) and how the store treats it.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Neither stored nor counted: a command. */
    int NONE = 0;
    /** Stored in the conversation's history. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread (includes ISPERSISTED). */
    int ISCOUNTED = 3;
    /** A status message: neither stored nor counted, only handed to the listeners while online. */
    int STATUS = 16;

    /** The objectName, e.g. "RC:TxtMsg". */
    String value();

    int flag() default NONE;
}

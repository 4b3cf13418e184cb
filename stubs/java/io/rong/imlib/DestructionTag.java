// Stand-in for the chat SDK's DestructionTag: marks a content type that can burn after reading, and when its countdown starts.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DestructionTag {
    /** The countdown starts as soon as the message is shown (read). */
    int FLAG_COUNT_DOWN_WHEN_VISIBLE = 1;
    /** The countdown starts when the user opens the content (image, voice, sight). */
    int FLAG_COUNT_DOWN_WHEN_CLICK = 0;

    int destructionFlag() default FLAG_COUNT_DOWN_WHEN_VISIBLE;
}

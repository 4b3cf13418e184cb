// Stand-in for the chat SDK's ProviderTag: binds a message provider to its content class and display flags.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {
    Class<?> messageContent();

    boolean showPortrait() default true;

    boolean centerInHorizontal() default false;

    boolean showWarning() default true;

    boolean showProgress() default true;

    boolean showSummaryWithName() default true;

    boolean showReadState() default false;

}

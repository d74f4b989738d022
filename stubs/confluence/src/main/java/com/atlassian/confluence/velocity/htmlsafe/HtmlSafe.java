// Stands in for the host's confluence.velocity.htmlsafe.HtmlSafe: only the members the plug-in calls.
package com.atlassian.confluence.velocity.htmlsafe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface HtmlSafe {
}

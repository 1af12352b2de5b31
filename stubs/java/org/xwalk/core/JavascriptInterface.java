// Stand-in for Crosswalk's JavaScript-bridge marker (org.xwalk.core.JavascriptInterface); Crosswalk is
// served by no registry.
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}

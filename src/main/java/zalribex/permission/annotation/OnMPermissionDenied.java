/*
 * Method annotation holding one int value, retained at runtime so that value can be read back
 * through reflection.
 */
package zalribex.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME) // annotation instance valid at runtime
public @interface OnMPermissionDenied {
    int value();
}

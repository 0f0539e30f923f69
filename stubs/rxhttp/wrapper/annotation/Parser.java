/*
 * Stand-in for rxhttp.wrapper.annotation.Parser of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. Marks a parser class; in the real
 * build rxhttp-compiler turns it into RxHttp.as<name>() (and as<name>List() for a List wrapper).
 */
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Parser {
    String name();

    Class<?>[] wrappers() default {};
}

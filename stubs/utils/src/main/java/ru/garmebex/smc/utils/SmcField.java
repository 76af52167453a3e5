/* Stand-in for the maker's library ru.garmebex.utils (no registry serves it), written from the client's callers. */
package ru.garmebex.smc.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.garmebex.smc.utils.converter.SmcConverter;

/**
 * Maps a Java field to a field of an ObjectElement (see ModuleUtils.convertFromObjectArray).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmcField {

    /**
     * The ObjectField's name; blank: the Java field's own name.
     */
    String name() default "";

    /**
     * The value must be there.
     */
    boolean required() default false;

    /**
     * Turns the ObjectField's value into the Java field's type.
     */
    Class<? extends SmcConverter> converter() default SmcConverter.class;
}

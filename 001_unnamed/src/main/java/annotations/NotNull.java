package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marker: the value is never null. */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.CONSTRUCTOR,
		ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface NotNull {}

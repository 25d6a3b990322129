/*
 * Runtime annotation on methods that can name an editor class, hide the method, or mark it read
 * only.
 */
package com.peltalor.util.dingo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface DingoAnnotation {
    // The default is the AnnotatedEditor interface itself, which cannot be instantiated as an
    // editor.
    Class<? extends AnnotatedEditor> editorClass() default AnnotatedEditor.class;
    boolean hidden() default false;
    boolean readOnly() default false;
}

/*
 * Stand-in for io.realm.annotations.RealmModule of Realm Java (the real library is replaced by a
 * small in-memory store here, see io.realm.Realm). The in-memory store keeps every model class,
 * so the module only has to be declarable.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean allClasses() default false;

    boolean library() default false;
}

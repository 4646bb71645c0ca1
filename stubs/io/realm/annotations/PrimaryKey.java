/*
 * Stand-in for io.realm.annotations.PrimaryKey of Realm Java (the real library is replaced by a
 * small in-memory store here, see io.realm.Realm): marks the field copyToRealmOrUpdate matches on.
 * Kept at run time because the store finds it by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

/*
 * Runtime-kept marker for fields only, so reflection can find the field tagged TreeNodePid.
 */
package com.briverix.reading.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodePid
{

}

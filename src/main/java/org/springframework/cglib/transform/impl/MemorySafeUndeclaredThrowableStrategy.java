/*
 * Hooks into class generation by overriding transform, which chains three objects: the incoming
 * generator is wrapped in a TransformingClassGenerator, whose transformer is a
 * MethodFilterTransformer that passes only accepted methods on to an
 * UndeclaredThrowableTransformer built from the stored wrapper class.
 */
package org.springframework.cglib.transform.impl;

import org.springframework.cglib.core.ClassGenerator;
import org.springframework.cglib.core.DefaultGeneratorStrategy;
import org.springframework.cglib.core.TypeUtils;
import org.springframework.cglib.transform.MethodFilter;
import org.springframework.cglib.transform.MethodFilterTransformer;
import org.springframework.cglib.transform.TransformingClassGenerator;

/**
 * Generator strategy that wraps undeclared throwables using {@link UndeclaredThrowableTransformer},
 * applied only to non-private methods whose names contain no '$'.
 */
public class MemorySafeUndeclaredThrowableStrategy extends DefaultGeneratorStrategy {

    /**
     * Accepts a method only when its access flags are not private and its name has no '$', so a
     * method named "access$000" passes through unchanged.
     */
    private static final MethodFilter TRANSFORM_FILTER = new MethodFilter() {
        public boolean accept(int access, String name, String desc, String signature, String[] exceptions) {
            return !TypeUtils.isPrivate(access) && name.indexOf('$') < 0;
        }
    };

    private Class<?> wrapper;

    public MemorySafeUndeclaredThrowableStrategy(Class wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    protected ClassGenerator transform(ClassGenerator cg) throws Exception {
        // A new transformer pair is built on each call, so no transformer state is shared between
        // generated classes.
        UndeclaredThrowableTransformer undeclaredThrowableTransformer = new UndeclaredThrowableTransformer(wrapper);
        MethodFilterTransformer methodFilterTransformer = new MethodFilterTransformer(TRANSFORM_FILTER, undeclaredThrowableTransformer);
        return new TransformingClassGenerator(cg, methodFilterTransformer);
    }
}

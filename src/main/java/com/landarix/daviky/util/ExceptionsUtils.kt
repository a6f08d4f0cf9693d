/*
 * Reports whether a throwable or anything in its cause chain matches one of the given classes,
 * either by exact class or as a subtype; hasAssignableCause is the subtype form.
 */
package com.landarix.daviky.util

class ExceptionsUtils {

    companion object {

        @JvmStatic
        fun hasAssignableCause(throwable: Throwable?, vararg causesToCheck: Class<*>) =
                hasCause(throwable, /*checkSubTypes*/true, *causesToCheck)

        @JvmStatic
        fun hasCause(throwable: Throwable?, checkSubTypes: Boolean, vararg causesToCheck: Class<*>): Boolean {
            var t = throwable

            // Walk the cause chain, stopping at a self-referencing cause
            while (t != null) {
                for (c in causesToCheck) {
                    if (checkSubTypes) {
                        // Subtype match, so a FileNotFoundException in the chain satisfies
                        // IOException.
                        if (c.isAssignableFrom(t.javaClass)) return true
                    } else {
                        if (c == t.javaClass) return true
                    }
                }

                val cause = t.cause
                if (cause == t) break
                t = cause
            }

            // A null throwable or an empty class list also ends here with false.
            return false
        }
    }
}

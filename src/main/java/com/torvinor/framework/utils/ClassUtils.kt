/*
 * Reflection helpers that fetch a singleton by class name or call a one-argument Map method by
 * name. Each caught failure is logged through ComboLog and becomes null or false instead of an
 * exception. classLoading loads the class, finds getInstance either on the Kotlin companion or on
 * the class itself, then invokes it. invokeReturn and invoke share one lookup-and-call path and
 * differ only in returning the method's result or a success flag.
 */
package com.torvinor.framework.utils

import android.text.TextUtils
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ClassUtils {
    companion object {
        /**
         * Returns the object produced by the class's no-argument getInstance, or null for an empty
         * name, an unloadable class, a missing Companion or getInstance, or a caught invocation
         * failure. Because T is reified, the final cast is checked, so a getInstance result of
         * another type throws ClassCastException to the caller.
         */
        @Suppress("UNCHECKED_CAST")
        @Deprecated(message = "将会被移除，不建议使用", replaceWith = ReplaceWith(""))
        @Throws(IllegalAccessException::class)
        inline fun <reified T : Any> classLoading(className: String, isKotlin: Boolean): T? {
            ComboLog.d("class loading className : $className,isKotlin : $isKotlin")

            if (TextUtils.isEmpty(className)) {
                ComboLog.w("class name is null")
                return null
            }

            val clazz = try {
                // Any Exception while loading, such as ClassNotFoundException, is logged and gives
                // null; the cast to Class<T> is unchecked and verifies nothing.
                Class.forName(className) as Class<T>
            } catch (e: Exception) {
                ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
                return null
            }

            var obj: Any? = null
            var method: Method? = null
            if (isKotlin) {
                try {
                    // Kotlin path: the static Companion field is read with get(null), and
                    // getInstance is looked up on the companion object's own class, so obj becomes
                    // the receiver for the later invoke.
                    val companionField = clazz.getDeclaredField("Companion")
                    companionField.isAccessible = true
                    obj = companionField.get(null)
                    method = obj!!.javaClass.getDeclaredMethod("getInstance")
                } catch (e: NoSuchFieldException) {
                    ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
                    return null
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }

            } else {
                try {
                    // Java path: getInstance is looked up on the class itself and later invoked
                    // with obj still null, so it must be static.
                    method = clazz.getDeclaredMethod("getInstance")
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
                    return null
                }

            }

            var instance: T? = null
            try {
                // Every lookup failure returned early, so method is set here; invocation errors
                // only leave instance null, which the caller cannot tell apart from a getInstance
                // that returned null.
                instance = method?.invoke(obj) as T?
            } catch (e: IllegalAccessException) {
                ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }

            return instance
        }

        /**
         * Finds a public method named funcName with one Map parameter, inherited ones included,
         * and returns its result; params is passed as the argument even when null, and a void
         * method gives null.
         */
        @Deprecated(message = "不建议使用了，该方法马上就会被移除")
        fun invokeReturn(obj: Any?, funcName: String, params: Map<String, Any>?): Any? {
            ComboLog.d("invoke: $funcName,params : $params")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return null
            }

            try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    return method.invoke(obj, params)
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }

            return null
        }

        /**
         * Same lookup as invokeReturn but the result is discarded: true means the call finished
         * without throwing, false means obj was null or a caught exception occurred, including one
         * thrown inside the target and wrapped in InvocationTargetException.
         */
        @Deprecated(message = "不建议使用了，该方法马上就会被移除。只在渠道兼容使用几个版本过渡")
        fun invoke(obj: Any?, funcName: String, params: Map<String, Any>?): Boolean {
            ComboLog.d("invoke: $funcName")
            if (obj == null) {
                ComboLog.w("obj is null, failed")
                return false
            }

            try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (method != null) {
                    ComboLog.d("invoke success")
                    method.invoke(obj, params)
                    return true
                } else {
                    ComboLog.w("method is null")
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }

            return false
        }
    }

}

/*
 * Serves instances of a service class in two stages. Instances injected by hand come first, in the
 * order they were added. After them come instances that ExcaliburLoaderManager creates by index.
 * Created instances are cached per class in a shared map, so later iterations reuse them.
 */
package com.landaren.android.excalibur

import com.landaren.android.excalibur.interfaces.ExcaliburLoaderManager

/**
 * spi
 */
object Excalibur {
    @JvmStatic
    fun <T : Any> loadAll(service: Class<T>): Iterator<T> {
        return LazyIterator(service)
    }

    @JvmStatic
    fun <T : Any> loadFirst(service: Class<T>): T? {
        // Returns null when the loader reports zero instances, even if injected ones exist.
        // Otherwise the first injected instance wins.
        if (ExcaliburLoaderManager.getInstanceCount(service) <= 0) return null
        return loadAll(service).asSequence().first()
    }

    @JvmStatic
    fun <T : Any> injectService(clazz: Class<T>, instance: T) {
        // Appends to the class's existing list, or starts a new list on the first injection.
        injectedService[clazz]?.add(instance)
            ?: run {
                injectedService[clazz] = arrayListOf<Any>(instance)
            }
    }

    class LazyIterator<T : Any>(private val service: Class<T>) : Iterator<T> {

        /**
         * Fixed when the iterator is created, so instances injected afterwards are not iterated.
         */
        private val mTotalCount =
            ExcaliburLoaderManager.getInstanceCount(service) + (injectedService[service]?.size
                ?: 0)

        private var mCursor = 0

        override fun hasNext(): Boolean {
            return mCursor < mTotalCount
        }

        override fun next(): T {
            // Injected instances fill cursor positions 0 to size-1. For example, with 2 injected,
            // cursor 3 maps to loader index 1.
            injectedService[service]?.getOrNull(mCursor)?.also {
                mCursor++
                return it as T
            }
            val list = cache[service] ?: ArrayList<Any>(mTotalCount).also { cache[service] = it }
            // Loader positions start from zero after the injected instances.
            val index = mCursor - (injectedService[service]?.size ?: 0)
            // Reuse a cached instance at this position, otherwise create and cache one
            val instance = list.toTypedArray().getOrNull(index)
                ?: (ExcaliburLoaderManager.createInstance(service, index)
                    ?: throw NullPointerException()).apply {
                    // Stores the new instance at its loader position so later iterators reuse it.
                    list.add(index, this)
                }
            mCursor++
            return instance as T
        }

    }

    /**
     * Shared by every iterator and filled only through injectService.
     */
    val injectedService = mutableMapOf<Class<*>, MutableList<Any>>()

    /**
     * Loader-created instances per class, kept for the process lifetime.
     */
    val cache = mutableMapOf<Class<*>, MutableList<Any>>()

}

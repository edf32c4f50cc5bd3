/*
 * Lazily creates and caches one DefaultUARepository built from the remote and local data sources;
 * the lock makes concurrent first calls share a single instance, and assigning uaRepository
 * beforehand makes provideUaRepository return that one instead.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.source.DefaultUARepository
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl
import com.torvinor.module.ua.data.source.remote.UARemoteDataSourceImpl

object ServiceLocator {

    @Volatile
    var uaRepository: UARepository? = null

    fun provideUaRepository(): UARepository {
        synchronized(this) {
            return uaRepository ?: createUaRepository()
        }
    }

    private fun createUaRepository(): UARepository {
        val newRepo: DefaultUARepository =
            DefaultUARepository(UARemoteDataSourceImpl, UALocalDataSourceImpl)
        uaRepository = newRepo
        return newRepo
    }


}

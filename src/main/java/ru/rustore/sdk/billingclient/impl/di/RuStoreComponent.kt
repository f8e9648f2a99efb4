/*
 * Holds one shared component whose properties each build a provider or repository on first read
 * and return that same object afterwards.
 */
package ru.rustore.sdk.billingclient.impl.di

import ru.rustore.sdk.billingclient.impl.data.datasource.DataSource
import ru.rustore.sdk.billingclient.impl.data.datasource.SecondDataSource
import ru.rustore.sdk.billingclient.impl.data.provider.DataProvider
import ru.rustore.sdk.billingclient.impl.data.provider.SecondaryDataProvider
import ru.rustore.sdk.billingclient.impl.data.repository.DataRepository
import ru.rustore.sdk.billingclient.impl.data.repository.PurchaseRepository
import ru.rustore.sdk.billingclient.impl.data.repository.Repository

class RuStoreComponent {

    /**
     * Default lazy is synchronized, so concurrent first reads still build one instance.
     */
    internal val dataProvider by lazy { DataProvider() }
    internal val second by lazy { SecondaryDataProvider() }
    /**
     * The data source is created inside the block, so it exists only once this repository is read.
     */
    internal val dataRepository by lazy { DataRepository(DataSource()) }
    internal val purchaseRepository by lazy { PurchaseRepository() }
    internal val repository by lazy { Repository(SecondDataSource()) }

    companion object {
        /** The process's one component, built on first read. */
        @JvmField
        val lazyInstance: Lazy<RuStoreComponent> = lazy { RuStoreComponent() }

        /**
         * Forces lazyInstance, so every caller gets the same component.
         */
        val instance: RuStoreComponent
            get() = lazyInstance.value
    }
}

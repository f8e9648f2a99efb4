/*
 * Supplies the payment backend base URL, chosen by the current environment from the component
 * singleton's repositories. Environment ordinal 0 reads a cached backend config, ordinal 1 reads
 * the service config, and any other ordinal throws. When the chosen config or its URL is missing,
 * a fixed URL literal is returned instead, so getBaseUrl never returns null.
 */
package ru.rustore.sdk.billingclient.impl.data.provider;

import com.obvator.paylib.paylibpayment.api.config.BackendUrlProvider;
import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibContext;

import kotlin.NoWhenBranchMatchedException;

import ru.rustore.sdk.billingclient.impl.data.datasource.DataSourceCache;
import ru.rustore.sdk.billingclient.impl.data.repository.PurchaseDataRepository;
import ru.rustore.sdk.billingclient.impl.data.repository.PurchaseRepository;
import ru.rustore.sdk.billingclient.impl.data.repository.RuStoreRepositoryHolder;
import ru.rustore.sdk.billingclient.impl.data.repository.ServiceRepository;
import ru.rustore.sdk.billingclient.impl.di.RuStoreComponent;
import ru.rustore.sdk.billingclient.impl.domain.model.BackendConfig;
import ru.rustore.sdk.billingclient.impl.domain.model.ServiceConfig;

public final class RuStoreBackendUrlProvider implements BackendUrlProvider {
    public final RuStoreRepositoryHolder repository;

    /**
     * The repository holder is fetched from the component singleton at construction, so the
     * component must be available before this provider is created.
     */
    public RuStoreBackendUrlProvider() {
        this.repository = (RuStoreRepositoryHolder) RuStoreComponent.Companion
                .getInstance().ruStoreRepositoryHolder.getValue();
    }

    @Override
    public final String baseUrl(PaylibContext paylibContext) {
        // Delegates to the interface's default implementation, passing this provider and the
        // context.
        return BackendUrlProvider.DefaultImpls.baseUrl(this, paylibContext);
    }

    @Override
    public final String getBaseUrl() {
        int ordinal = ((ServiceRepository) RuStoreComponent.Companion
                .getInstance().serviceRepository.getValue()).getEnvironment().ordinal();
        String baseUrl;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            ServiceConfig serviceConfig = ((PurchaseDataRepository) RuStoreComponent.Companion
                    .getInstance().purchaseDataRepository.getValue()).getServiceConfig();
            if (serviceConfig != null) {
                baseUrl = serviceConfig.baseUrl;
            } else {
                baseUrl = null;
            }
        } else {
            DataSourceCache backendConfigCache = ((PurchaseRepository) RuStoreComponent.Companion
                    .getInstance().purchaseRepository.getValue()).backendConfigCache;
            BackendConfig backendConfig;
            // Reads the cached config while holding the cache object's lock, so the read is
            // synchronized with any writer that locks the same object.
            synchronized (backendConfigCache) {
                backendConfig = backendConfigCache.backendConfig;
            }
            if (backendConfig != null) {
                baseUrl = backendConfig.baseUrl;
            } else {
                baseUrl = null;
            }
        }
        // Reached in either environment when the chosen config is absent or its URL field is null.
        if (baseUrl == null) {
            // null check on the base URL holder
            this.repository.baseUrlHolder.getClass();
            baseUrl = "https://smartpay.ecom.sberbank.ru:8443/rustore/mobile/";
        }
        return baseUrl;
    }
}

/*
 * Builds the payment tools object for dependency injection by taking a payment dependencies object
 * plus network, logging and platform tools from four providers and passing them to the component's
 * provide method. get() resolves all four providers on each call and keeps no instance itself, so
 * any caching or scoping has to come from whatever wraps this factory. The static create method
 * and the constructor take the same arguments. The static providePaymentTools is the single place
 * where the component is invoked and its result is null-checked.
 */
package com.obvator.paylib.paylibsdk.client.di;

import com.obvator.paylib.payliblogging.api.di.PaylibLoggingTools;
import com.obvator.paylib.paylibnetwork.api.di.PaylibNetworkTools;
import com.obvator.paylib.paylibpayment.api.di.PaylibPaymentTools;
import com.obvator.paylib.paylibpayment.impl.di.PaylibPaymentDependencies;
import com.obvator.paylib.paylibplatform.api.di.PaylibPlatformTools;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaylibPaymentToolsFactory implements Factory<PaylibPaymentTools> {
  public final PaylibSdkComponent component;

  public final Provider<PaylibPaymentDependencies> dependenciesProvider;

  public final Provider<PaylibNetworkTools> networkToolsProvider;

  public final Provider<PaylibLoggingTools> loggingToolsProvider;

  public final Provider<PaylibPlatformTools> platformToolsProvider;

  public PaylibPaymentToolsFactory(PaylibSdkComponent component,
      Provider<PaylibPaymentDependencies> dependenciesProvider,
      Provider<PaylibNetworkTools> networkToolsProvider,
      Provider<PaylibLoggingTools> loggingToolsProvider,
      Provider<PaylibPlatformTools> platformToolsProvider) {
    this.component = component;
    this.dependenciesProvider = dependenciesProvider;
    this.networkToolsProvider = networkToolsProvider;
    this.loggingToolsProvider = loggingToolsProvider;
    this.platformToolsProvider = platformToolsProvider;
  }

  @Override
  public PaylibPaymentTools get() {
    // The providers are resolved in parameter order on every call, so an unscoped provider may
    // build a fresh object each time.
    return providePaymentTools(component, dependenciesProvider.get(), networkToolsProvider.get(), loggingToolsProvider.get(), platformToolsProvider.get());
  }

  public static PaylibPaymentToolsFactory create(PaylibSdkComponent component,
      Provider<PaylibPaymentDependencies> dependenciesProvider,
      Provider<PaylibNetworkTools> networkToolsProvider,
      Provider<PaylibLoggingTools> loggingToolsProvider,
      Provider<PaylibPlatformTools> platformToolsProvider) {
    return new PaylibPaymentToolsFactory(component, dependenciesProvider, networkToolsProvider, loggingToolsProvider, platformToolsProvider);
  }

  public static PaylibPaymentTools providePaymentTools(PaylibSdkComponent instance,
      PaylibPaymentDependencies dependencies, PaylibNetworkTools networkTools,
      PaylibLoggingTools loggingTools, PaylibPlatformTools platformTools) {
    // checkNotNullFromProvides throws a NullPointerException if the component returns null, so a
    // null result fails here instead of reaching the places where it is injected.
    return Preconditions.checkNotNullFromProvides(instance.providePaylibPaymentTools(dependencies, networkTools, loggingTools, platformTools));
  }
}

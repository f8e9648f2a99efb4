/*
 * Builds the platform tools object for dependency injection from a single platform dependencies
 * provider, in the same pattern as the payment tools factory: get() resolves the provider on each
 * call and passes it through the static provide method to the component.
 */
package com.obvator.paylib.paylibsdk.client.di;

import com.obvator.paylib.paylibplatform.api.di.PaylibPlatformTools;
import com.obvator.paylib.paylibplatform.impl.di.PaylibPlatformDependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaylibPlatformToolsFactory implements Factory<PaylibPlatformTools> {
  public final PaylibSdkComponent component;

  public final Provider<PaylibPlatformDependencies> dependenciesProvider;

  public PaylibPlatformToolsFactory(PaylibSdkComponent component,
      Provider<PaylibPlatformDependencies> dependenciesProvider) {
    this.component = component;
    this.dependenciesProvider = dependenciesProvider;
  }

  @Override
  public PaylibPlatformTools get() {
    return providePlatformTools(component, dependenciesProvider.get());
  }

  public static PaylibPlatformToolsFactory create(PaylibSdkComponent component,
      Provider<PaylibPlatformDependencies> dependenciesProvider) {
    return new PaylibPlatformToolsFactory(component, dependenciesProvider);
  }

  public static PaylibPlatformTools providePlatformTools(PaylibSdkComponent instance,
      PaylibPlatformDependencies dependencies) {
    // A null returned by the component's provide method becomes a NullPointerException here
    // instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.providePaylibPlatformTools(dependencies));
  }
}

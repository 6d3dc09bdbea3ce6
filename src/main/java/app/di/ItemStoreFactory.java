/*
 * Builds an ItemStore from a Context provider and a DataRepository provider; get reads both
 * providers on every call and passes them to newInstance, so each call makes a new store.
 */
package app.di;

import android.content.Context;

import factory.Factory;
import provider.Provider;

public final class ItemStoreFactory implements Factory<ItemStore> {
  private final Provider<Context> contextProvider;

  private final Provider<DataRepository> repositoryProvider;

  public ItemStoreFactory(Provider<Context> contextProvider,
      Provider<DataRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ItemStore get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static ItemStoreFactory create(Provider<Context> contextProvider,
      Provider<DataRepository> repositoryProvider) {
    return new ItemStoreFactory(contextProvider, repositoryProvider);
  }

  /**
   * The repository arrives as Object and is cast, so any other type throws ClassCastException
   * here.
   */
  public static ItemStore newInstance(Context context, Object repository) {
    return new ItemStore(context, (DataRepository) repository);
  }
}

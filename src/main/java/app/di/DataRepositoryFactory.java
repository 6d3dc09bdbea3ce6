/*
 * Builds a DataRepository from a Context and two PrefsStore providers, one passed as prefs and one
 * as cache. get reads every provider afresh and passes the values to newInstance, so each call
 * makes a new repository.
 */
package app.di;

import android.content.Context;

import factory.Factory;
import prefs.PrefsStore;
import provider.Provider;

public final class DataRepositoryFactory implements Factory<DataRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<PrefsStore> prefsProvider;

  private final Provider<PrefsStore> cacheProvider;

  public DataRepositoryFactory(Provider<Context> contextProvider,
      Provider<PrefsStore> prefsProvider, Provider<PrefsStore> cacheProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public DataRepository get() {
    // Both stores have type PrefsStore, so a swapped prefs and cache order would still compile
    // without error.
    return newInstance(contextProvider.get(), prefsProvider.get(), cacheProvider.get());
  }

  public static DataRepositoryFactory create(Provider<Context> contextProvider,
      Provider<PrefsStore> prefsProvider, Provider<PrefsStore> cacheProvider) {
    return new DataRepositoryFactory(contextProvider, prefsProvider, cacheProvider);
  }

  public static DataRepository newInstance(Context context, PrefsStore prefs, PrefsStore cache) {
    return new DataRepository(context, prefs, cache);
  }
}

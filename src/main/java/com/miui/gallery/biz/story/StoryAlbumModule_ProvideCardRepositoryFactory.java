/*
 * Dagger provider for CardRepository: it obtains a CoroutineDispatcherProvider and passes it to
 * the shared StoryAlbumModule instance to build the repository.
 */
package com.miui.gallery.biz.story;

import com.miui.gallery.biz.story.data.source.CardRepository;
import com.miui.gallery.util.concurrent.CoroutineDispatcherProvider;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class StoryAlbumModule_ProvideCardRepositoryFactory implements Provider<CardRepository> {
  private final Provider<CoroutineDispatcherProvider> dispatcherProvider;

  public StoryAlbumModule_ProvideCardRepositoryFactory(Provider<CoroutineDispatcherProvider> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CardRepository get() {
    return provideCardRepository(dispatcherProvider.get());
  }

  public static CardRepository provideCardRepository(CoroutineDispatcherProvider provider) {
    // checkNotNullFromProvides throws if the module returns null, so callers never receive a null
    // repository.
    return Preconditions.checkNotNullFromProvides(StoryAlbumModule.INSTANCE.provideCardRepository(provider));
  }
}

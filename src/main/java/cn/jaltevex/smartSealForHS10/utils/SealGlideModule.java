package cn.jaltevex.smartSealForHS10.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide的应用模块，由它生成GlideApp、GlideRequest和GlideOptions
 */
@GlideModule
public final class SealGlideModule extends AppGlideModule {
}

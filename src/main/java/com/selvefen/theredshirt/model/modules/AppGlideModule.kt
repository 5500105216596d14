package com.selvefen.theredshirt.model.modules

import com.bumptech.glide.annotation.GlideModule

/**
 * Application-wide Glide module; keeps Glide's default configuration.
 */
@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()

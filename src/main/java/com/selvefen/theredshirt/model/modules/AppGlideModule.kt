package com.selvefen.theredshirt.model.modules

/**
 * Application-wide Glide module; keeps Glide's default configuration.
 */
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()

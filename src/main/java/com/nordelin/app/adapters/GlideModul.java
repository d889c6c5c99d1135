package com.nordelin.app.adapters;

import com.bumptech.glide.module.AppGlideModule;

/**
 * This {@link AppGlideModule} implementation and the associated {@code @GlideExtension} classes allow you to control
 * the way Glide fetches, decodes, and caches resources, adjust default request options, and integrate with other libraries
 * at compile time using the generated Glide API (which can be used in place of the typical {@link com.bumptech.glide.Glide} API throughout
 * your entire project to ensure your customized defaults are used everywhere). To get started:
 *
 * <ul>
 *     <li>Extend {@link AppGlideModule} (this is the only one required class)</li>
 *     <li>If you'd like to change Glide's defaults, do so using
 *     {@link AppGlideModule#applyOptions(android.content.Context, com.bumptech.glide.GlideBuilder)}
 *     </li>
 *     <li>Manually add any of the integration
 *     <a href="https://github.com/bumptech/glide/tree/master/integration">libraries</a> you want to use</li>
 *     <li>Add any {@link com.bumptech.glide.annotation.GlideExtension @GlideExtension} classes you want</li>
 *     <li>Build your project</li>
 *     <li>Rebuild your project if your IDE complains that it can't find the generated
 *     GlideApp class and/or uses the non-generated API instead</li>
 * </ul>
 *
 *
 * <p>See this <a href="http://bumptech.github.io/glide/doc/configuration.html">Glide v4 configuration and customization
 * documentation</a> for details and instructions for each step.
 */
@com.bumptech.glide.annotation.GlideModule
public class GlideModul extends AppGlideModule {}
